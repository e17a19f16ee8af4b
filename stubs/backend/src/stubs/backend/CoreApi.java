// Backend stand-in for tests/start (not the real backend): version check, OTP login, tokens, self, preferences.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The login chain. Collections: users (primaryNumber/username = the 10-digit phone, companyId,
 * passwordHash), companies (parentCompany links), preferences ({companyId,key,module,value}; a
 * company inherits the keys it does not set from its parent chain), appVersions, clients.
 */
public final class CoreApi {
    private static final String[] PROFILE_FIELDS = {"firstName", "lastName", "emailAddress", "panNumber", "gender", "image"};
    private static final String[] ADDRESS_FIELDS = {"line1", "line2", "landmark", "locality", "city", "state", "pincode", "country"};

    private final Store store;

    private CoreApi(Store store) {
        this.store = store;
    }

    public static void register(Router router, Store store) {
        CoreApi api = new CoreApi(store);
        router.post("management/mobile-app-version-check", api::versionCheck).noAuth();
        router.post("oauth/request-otp", api::requestOtp).noAuth();
        router.post("oauth/token", api::token).noAuth();
        router.get("oauth/logout", api::logout);
        router.get("users/self", api::self);
        router.put("users/self", api::updateSelf);
        router.put("users/update-fcm", api::updateFcm);
        router.put("users/password", api::setPassword);
        router.get("users/password/reset", api::passwordResetOtp).noAuth();
        router.put("users/password/validate", api::passwordResetValidate).noAuth();
        router.put("users/validate-otp", api::validateOtp).noAuth();
        router.get("company/{id}/preferences", api::preferences);
    }

    // ---- version check ----

    Reply versionCheck(Request req) throws JSONException {
        String packageName = req.require("packageName");
        Object code = req.json().opt("versionCode");
        int versionCode;
        try {
            versionCode = (int) Double.parseDouble(String.valueOf(code));
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "versionCode is required");
        }
        JSONObject app = store.findBy("appVersions", "packageName", packageName);
        if (app == null) throw Reply.fail(500, "Invalid App Version");
        int minimum = app.optInt("minimumVersionCode", 0);
        int latest = Math.max(minimum, app.optInt("latestVersionCode", minimum));
        boolean force = versionCode < minimum;
        JSONObject data = new JSONObject();
        data.put("packageName", packageName);
        data.put("versionCode", versionCode);
        data.put("forceUpgrade", force);
        data.put("recommendUpgrade", !force && versionCode < latest);
        data.put("minimumVersionCode", minimum);
        data.put("latestVersionCode", latest);
        data.put("latestVersionName", app.optString("latestVersionName", ""));
        return Reply.ok(data);
    }

    // ---- OTP and tokens ----

    Reply requestOtp(Request req) throws JSONException {
        String phone = validPhone(req.require("username"));
        JSONObject user = userByPhone(phone);
        if (user == null) throw Reply.fail(404, "This mobile number is not registered");
        if ("inactive".equalsIgnoreCase(Store.str(user, "status"))) throw Reply.fail(403, "This user is deactivated");
        return Reply.ok(sendOtp(phone));
    }

    Reply token(Request req) {
        JSONObject body = req.json();
        String clientId = Store.str(body, "client_id");
        if (clientId != null) {
            JSONObject client = store.findBy("clients", "clientId", clientId);
            if (client == null || !String.valueOf(Store.str(client, "clientSecret")).equals(Store.str(body, "client_secret"))) {
                return Reply.oauthError("invalid_client", "Invalid client credentials");
            }
        }
        String grant = Store.str(body, "grant_type");
        if (grant == null) grant = body.has("refresh_token") && !body.has("username") ? "refresh_token" : "password";
        switch (grant) {
            case "password":
            case "otp": {
                String phone = Store.phone(Store.str(body, "username"));
                if (phone == null) return Reply.oauthError("invalid_request", "Mobile number is required");
                JSONObject user = userByPhone(phone);
                if (user == null) return Reply.oauthError("invalid_grant", "This mobile number is not registered");
                String otp = Store.str(body, "otp");
                String password = Store.str(body, "password");
                if (otp == null && password == null) return Reply.oauthError("invalid_request", "OTP is required");
                boolean ok = passwordMatches(user, password) || passwordMatches(user, otp)
                        || (otp != null && store.verifyOtp(phone, otp))
                        || (password != null && store.verifyOtp(phone, password));
                if (!ok) return Reply.oauthError("invalid_grant", "Invalid or expired OTP");
                String userId = Store.str(user, "_id");
                store.modify("users", userId, u -> u.put("lastLogin", Store.now()));
                return Reply.json(200, store.issueTokens(userId));
            }
            case "refresh_token": {
                String refreshToken = Store.str(body, "refresh_token");
                if (refreshToken == null) return Reply.oauthError("invalid_request", "refresh_token is required");
                JSONObject tokens = store.refreshTokens(refreshToken);
                if (tokens == null) return Reply.oauthError("invalid_grant", "Invalid refresh token");
                return Reply.json(200, tokens);
            }
            default:
                return Reply.oauthError("unsupported_grant_type", "Unsupported grant type " + grant);
        }
    }

    Reply logout(Request req) throws JSONException {
        store.revokeSession(req.token());
        return Reply.ok(new JSONObject().put("message", "Logged out"));
    }

    // ---- the user ----

    Reply self(Request req) {
        return Reply.ok(selfView(req.user()));
    }

    /** Takes the profile fields from the body (the app sends its whole Self); the rest is ignored. */
    Reply updateSelf(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject changes = new JSONObject();
        for (String field : PROFILE_FIELDS) {
            if (!body.has(field)) continue;
            Object value = body.get(field);
            changes.put(field, value == JSONObject.NULL ? JSONObject.NULL : String.valueOf(value).trim());
        }
        String firstName = Store.str(changes, "firstName");
        if (changes.has("firstName") && (firstName == null || firstName.isEmpty())) throw Reply.fail(400, "First name is required");
        String email = Store.str(changes, "emailAddress");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw Reply.fail(400, "Invalid email address");
        }
        String pan = Store.str(changes, "panNumber");
        if (pan != null && !pan.isEmpty()) {
            if (!pan.toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]")) throw Reply.fail(400, "Invalid PAN number");
            changes.put("panNumber", pan.toUpperCase());
        }
        JSONObject address = body.optJSONObject("address");
        JSONObject user = req.user();
        if (address != null) {
            JSONObject merged = user.optJSONObject("address") == null ? new JSONObject() : user.getJSONObject("address");
            for (String field : ADDRESS_FIELDS) {
                if (address.has(field)) merged.put(field, address.isNull(field) ? "" : String.valueOf(address.get(field)).trim());
            }
            String pincode = merged.optString("pincode", "");
            if (!pincode.isEmpty() && !pincode.matches("[1-9][0-9]{5}")) throw Reply.fail(400, "Invalid pincode");
            changes.put("address", merged);
        }
        return Reply.ok(selfView(store.update("users", req.userId(), changes)));
    }

    Reply updateFcm(Request req) throws JSONException {
        String fcmToken = req.require("fcmToken");
        store.modify("users", req.userId(), u -> u.put("fcmToken", fcmToken));
        return Reply.ok(new JSONObject().put("fcmToken", fcmToken));
    }

    Reply setPassword(Request req) {
        String password = checkPassword(Store.str(req.json(), "password"));
        String userId = req.userId();
        JSONObject user = store.modify("users", userId, u -> {
            u.put("passwordHash", hash(userId, password));
            u.put("setUpDone", true);
        });
        return Reply.ok(selfView(user));
    }

    Reply passwordResetOtp(Request req) throws JSONException {
        String phone = validPhone(req.query("phone"));
        if (userByPhone(phone) == null) throw Reply.fail(404, "This mobile number is not registered");
        return Reply.ok(sendOtp(phone));
    }

    Reply passwordResetValidate(Request req) throws JSONException {
        JSONObject body = req.json();
        return resetWithOtp(Store.str(body, "username"), Store.str(body, "otp"), Store.str(body, "password"));
    }

    Reply validateOtp(Request req) throws JSONException {
        JSONObject body = req.json();
        return resetWithOtp(Store.str(body, "phone"), Store.str(body, "otp"), Store.str(body, "password"));
    }

    private Reply resetWithOtp(String rawPhone, String otp, String rawPassword) throws JSONException {
        String phone = validPhone(rawPhone);
        if (otp == null || otp.trim().isEmpty()) throw Reply.fail(400, "otp is required");
        String password = checkPassword(rawPassword);
        JSONObject user = userByPhone(phone);
        if (user == null) throw Reply.fail(404, "This mobile number is not registered");
        if (!store.verifyOtp(phone, otp)) throw Reply.fail(400, "Invalid or expired OTP");
        String userId = Store.str(user, "_id");
        store.modify("users", userId, u -> {
            u.put("passwordHash", hash(userId, password));
            u.put("setUpDone", true);
        });
        return Reply.ok(new JSONObject().put("message", "Password updated"));
    }

    // ---- preferences ----

    /**
     * The company's preferences, then those of its parents for keys (per module) it does not set.
     * Only the caller's company and its parents can be read.
     */
    Reply preferences(Request req) throws JSONException {
        String id = req.param("id");
        if (store.find("companies", id) == null) throw Reply.fail(404, "Company not found");
        if (!companyChain(Store.str(req.user(), "companyId")).contains(id)) {
            throw Reply.fail(403, "You cannot view the preferences of this company");
        }
        JSONArray out = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (String companyId : companyChain(id)) {
            for (JSONObject pref : store.list("preferences", p -> companyId.equals(Store.str(p, "companyId")))) {
                if (!seen.add(pref.optString("module").toLowerCase() + "/" + pref.optString("key"))) continue;
                pref.remove("companyId");
                pref.put("organizationId", companyId);
                if (!pref.has("canEdit")) pref.put("canEdit", true);
                if (!pref.has("canView")) pref.put("canView", true);
                out.put(pref);
            }
        }
        return Reply.ok(out);
    }

    // ---- views and helpers ----

    /** The user as users/self answers it: no secrets, the company joined in. */
    JSONObject selfView(JSONObject user) {
        JSONObject view = Store.copy(user);
        view.remove("passwordHash");
        view.remove("fcmToken");
        String companyId = Store.str(user, "companyId");
        JSONObject company = companyId == null ? null : store.find("companies", companyId);
        if (company == null) throw Reply.fail(500, "The user has no company");
        String parentId = Store.str(company, "parentCompany");
        JSONObject parent = parentId == null ? null : store.find("companies", parentId);
        if (parent != null) {
            if (!company.has("parentEnrolmentType")) Reply.put(company, "parentEnrolmentType", parent.optString("enrolmentType"));
            if (!company.has("parentOrganization")) Reply.put(company, "parentOrganization", parentId);
        } else if (!company.has("parentEnrolmentType")) {
            Reply.put(company, "parentEnrolmentType", company.optString("enrolmentType"));
        }
        Reply.put(view, "company", company);
        if (!view.has("organizationId")) Reply.put(view, "organizationId", companyId);
        if (!view.has("permissions")) Reply.put(view, "permissions", new JSONArray());
        if (!view.has("role")) Reply.put(view, "role", new JSONArray());
        Reply.put(view, "setUpDone", Store.bool(user, "setUpDone"));
        Reply.put(view, "isClientAdmin", Store.bool(user, "isClientAdmin"));
        return view;
    }

    /** The company id followed by its parents' ids. */
    List<String> companyChain(String companyId) {
        Set<String> chain = new LinkedHashSet<>();
        String id = companyId;
        while (id != null && chain.add(id)) {
            JSONObject company = store.find("companies", id);
            id = company == null ? null : Store.str(company, "parentCompany");
        }
        return new ArrayList<>(chain);
    }

    JSONObject userByPhone(String phone) {
        if (phone == null) return null;
        return store.first("users", u -> phone.equals(Store.phone(Store.str(u, "primaryNumber")))
                || phone.equals(Store.phone(Store.str(u, "username"))));
    }

    private JSONObject sendOtp(String phone) throws JSONException {
        String otp = store.issueOtp(phone);
        System.out.println("OTP for " + phone + ": " + otp);
        return new JSONObject().put("username", phone).put("otpExpiringAt", store.otpExpiry(phone));
    }

    private static String validPhone(String raw) {
        String phone = Store.phone(raw);
        if (phone == null || !phone.matches("[6-9][0-9]{9}")) throw Reply.fail(400, "Please enter a valid 10 digit mobile number");
        return phone;
    }

    /** The app's own rule (LoginOrSetupFragment): 8-20 characters with upper, lower and a digit. */
    private static String checkPassword(String password) {
        if (password == null || password.isEmpty()) throw Reply.fail(400, "password is required");
        if (password.length() < 8 || password.length() > 20 || !password.matches(".*[A-Z].*")
                || !password.matches(".*[a-z].*") || !password.matches(".*[0-9].*")) {
            throw Reply.fail(400, "Password must be 8 to 20 characters with an uppercase letter, a lowercase letter and a digit");
        }
        return password;
    }

    private static boolean passwordMatches(JSONObject user, String password) {
        String stored = Store.str(user, "passwordHash");
        return password != null && stored != null && stored.equals(hash(Store.str(user, "_id"), password));
    }

    private static String hash(String userId, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((userId + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
