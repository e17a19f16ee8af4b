/*
 * Signs a user in through a chain of Volley requests, each started from the previous one's success
 * handler. An OTP or a stored refresh token is posted to oauth/token and the returned tokens are
 * saved. Then users/self is read and its profile and organisation ids are stored, and company
 * preferences are fetched twice: first for the organisation chosen by the admin flag, then for the
 * member organisation. A separate path, fetchLoginOtp, only asks the server to send an OTP and
 * reports through GetLoginOTP. Every step shares the "my_prefs" store, the static state on
 * PrivateExchange and the new_parent_org_id field, which checkSelf sets and fetchOrgPref reads, so
 * fetchOrgPref relies on checkSelf having run on the same instance.
 */
package in.garrinix.track_and_trace.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.Login;
import in.garrinix.track_and_trace.models.Refresh;
import in.garrinix.track_and_trace.preferences.EstimatedTimeOfArrival;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;
import in.garrinix.track_and_trace.preferences.TimeValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the inputs and callbacks for one login attempt. The constructor used decides which
 * callback exists, so each public method has to be paired with a constructor that supplies the
 * callback it reports to.
 */
public class LoginHelper {

    /**
     * Receives the results of loginUsingOtp, refreshLogin, checkSelf, fetchOrgPref and
     * fetchOrgPrefForVehicle. It is set only by the two onLogin constructors, which also store the
     * same object in loginCallback.
     */
    private onLogin callback;
    /**
     * Set only by the GetLoginOTP constructor. fetchLoginOtp and its two listeners report through
     * it.
     */
    private GetLoginOTP fetchOtpCallback;
    private int loginFlag;
    private Context context;

    /**
     * Holds the same object as callback whenever an onLogin constructor is used. LoginFailure
     * reports through this narrower view.
     */
    private LoginCallback loginCallback;

    /**
     * Wraps the "my_prefs" store that checkUrl also reads for the base URL. Every token, profile
     * value and mirrored preference is written through it.
     */
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;

    /**
     * Sent as the username of the OTP request and, together with otp, put into the token request
     * body through the Login model.
     */
    private String mobileNumber;
    private String otp;

    /**
     * Filled from the company object in checkSelf. enrolmentType picks which switch branch stores
     * the organisation ids.
     */
    private String enrolmentType, parentEnrolmentType;
    private boolean isBroker = false;

    /**
     * Parent company id taken from checkSelf; it is an empty string for an exchange company
     * without one. For non-admin users fetchOrgPref asks for this organisation's preferences, so
     * checkSelf must have filled it on this instance first.
     */
    private String new_parent_org_id;

    /**
     * Used for the OTP request. Only fetchOtpCallback is set and callback stays null, so methods
     * that report through callback need one of the onLogin constructors.
     */
    public LoginHelper(GetLoginOTP callback, Context context, String mobileNumber) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.fetchOtpCallback = callback;
        this.context = context;
        this.mobileNumber = mobileNumber;
    }

    /**
     * Used for OTP sign-in. loginUsingOtp posts mobileNumber and otp, and each later step of the
     * chain reports to callback.
     */
    public LoginHelper(onLogin callback, Context context, String mobileNumber, String otp, int loginFlag) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
        this.loginCallback = callback;
        this.mobileNumber = mobileNumber;
        this.otp = otp;
        this.loginFlag = loginFlag;
    }

    /**
     * Takes no number or OTP, which fits refreshLogin (it reads the refresh token from storage) or
     * starting at checkSelf.
     */
    public LoginHelper(onLogin callback, Context context, int loginFlag) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.callback = callback;
        this.loginCallback = callback;
        this.context = context;
        this.loginFlag = loginFlag;
    }

    /**
     * Sets no callback at all, so no step that reports through callback or fetchOtpCallback can be
     * started from this instance.
     */
    public LoginHelper(Context context, String mobileNumber, int loginFlag) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.mobileNumber = mobileNumber;
        this.otp = otp;
        this.loginFlag = loginFlag;
    }

    /**
     * Also sets no callback; it only stores the credentials and loginFlag.
     */
    public LoginHelper(Context context, String mobileNumber, String otp, int loginFlag) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.mobileNumber = mobileNumber;
        this.otp = otp;
        this.loginFlag = loginFlag;
    }


    /**
     * Starts the login chain with the mobile number and OTP. The request is built before the
     * network check. Without a network the request is not queued, and the callback gets
     * hideProgressBar, a snack and onFailure in that order.
     */
    public void loginUsingOtp() {

        // Runs first because the URL below is built from PrivateExchange.BASE_URL.
        checkUrl();

        String url = PrivateExchange.BASE_URL + "oauth/token";

        Login login = new Login(mobileNumber, otp);
        JSONObject jsonRequest = null;
        Gson gson = new Gson();
        try {
            // The Volley request takes a JSONObject body, so Gson's JSON for the Login model is
            // parsed again into one. If that parse fails, the only callback made is
            // hideProgressBar.
            jsonRequest = new JSONObject(gson.toJson(login));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonRequest != null) {
            JsonObjectRequest jsonObjectRequest =
                    PrivateExchange.getmInstance().POST_Request(new LoginSuccess(), new LoginFailure(), url, jsonRequest);

            if (isNetworkConnected()) {
                PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
            } else {
                callback.hideProgressBar();
                callback.showSnack("Network Unavailable");
                callback.onFailure();
            }
        } else {
            callback.hideProgressBar();
        }
    }

    /**
     * Uses the same endpoint, handlers and network handling as loginUsingOtp. The body is a
     * Refresh model holding the token saved by an earlier saveToken, so a successful refresh runs
     * the same checkSelf chain.
     */
    public void refreshLogin() {

        checkUrl();

        String url = PrivateExchange.BASE_URL + "oauth/token";

        Refresh refresh = new Refresh();
        // The stored value is null when no token has been saved yet.
        refresh.setRefresh_token(storageUtils.getStringValue("pref_refresh_token", null));
        JSONObject jsonRequest = null;
        Gson gson = new Gson();
        try {
            jsonRequest = new JSONObject(gson.toJson(refresh));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonRequest != null) {
            JsonObjectRequest jsonObjectRequest =
                    PrivateExchange.getmInstance().POST_Request(new LoginSuccess(), new LoginFailure(), url, jsonRequest);

            if (isNetworkConnected()) {
                PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
            } else {
                callback.hideProgressBar();
                callback.showSnack("Network Unavailable");
                callback.onFailure();
            }
        } else {
            callback.hideProgressBar();
        }
    }

    /**
     * Shared by both token requests. It reads both tokens, stores them, and only then starts
     * checkSelf, so the profile request runs after the new access token is set on PrivateExchange.
     */
    private class LoginSuccess implements Response.Listener {

        @Override
        public void onResponse(Object response) {

            JSONObject jsonResponse = (JSONObject) response;
            try {
                String accessToken = jsonResponse.getString("access_token");
                String refreshToken = jsonResponse.getString("refresh_token");

                saveToken(accessToken, refreshToken);
                checkSelf();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a failed token request, and the progress bar is hidden first in every branch. A JSON
     * body with error_description shows that text as a snack; a JSON body without it shows the
     * message from NetworkErrorHandler. A body that is not JSON, or no network response at all,
     * ends in onFailure with no snack. The caller therefore sees either a snack or onFailure,
     * never both.
     */
    private class LoginFailure implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

            loginCallback.hideProgressBar();

            if (error.networkResponse != null) {
                String data = "";
                try {
                    data = new String(error.networkResponse.data, "UTF-8");
                    JSONObject jsonData = new JSONObject(data);
                    String serverError = "";

                    if (jsonData.has("error_description")) {
                        serverError = jsonData.getString("error_description");

                    } else {
                        serverError = NetworkErrorHandler.getErrorModel(error, context).getErrorMessage();
                    }

                    loginCallback.showSnack(serverError);

                } catch (UnsupportedEncodingException | JSONException exception) {
                    loginCallback.onFailure();
                    exception.printStackTrace();
                }
            } else {
                loginCallback.onFailure();
            }
        }
    }

    public void getLogin() {

    }

    /**
     * Puts the access token on PrivateExchange in memory and persists both tokens. refreshLogin
     * later reads pref_refresh_token back from the store.
     */
    private void saveToken(String accessToken, String refreshToken) {

        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (storageUtils != null) {
            PrivateExchange.getmInstance().setmAccessToken(accessToken);
            storageUtils.setValue("pref_token", accessToken);
            storageUtils.setValue("pref_refresh_token", refreshToken);

        }
    }

    /**
     * Asks the server to send an OTP to mobileNumber. The body is {"username": mobileNumber}, and
     * the request is built with POST_RequestNoAuthorization.
     */
    public void fetchLoginOtp() {

        checkUrl();

        String url = PrivateExchange.BASE_URL + "oauth/request-otp";

        // The custom event is logged before the network check, so it is recorded even when the
        // request is never queued.
        PrivateExchange.getmInstance().logCustom("LoginEvent -- OTP");

        JSONObject requestOtp = new JSONObject();
        try {
            requestOtp.put("username", mobileNumber);

            JsonObjectRequest jsonObjectRequest =
                    PrivateExchange.getmInstance().POST_RequestNoAuthorization(new FetchLoginOtpSuccess(), new FetchLoginOtpFailure(), url, requestOtp);

            if (isNetworkConnected()) {
                PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
            } else {
                // This path has only the GetLoginOTP callback, so a missing network is reported
                // through onFetchOtpError rather than a snack.
                fetchOtpCallback.onFetchOtpError("Network Unavailable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class FetchLoginOtpSuccess implements Response.Listener {

        @Override
        public void onResponse(Object response) {

            JSONObject jsonResponse = (JSONObject) response;
            try {
                // Only success:true calls onFetchOtpSuccess. false or a missing flag calls
                // onFetchOtpError.
                boolean status = jsonResponse.getBoolean("success");
                if (status) {
                    fetchOtpCallback.onFetchOtpSuccess();
                } else {
                    fetchOtpCallback.onFetchOtpError("Unable to send OTP");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                fetchOtpCallback.onFetchOtpError("Unable to send OTP");
            }
        }
    }

    /**
     * Whatever the error body holds, the message passed to onFetchOtpError always comes from
     * NetworkErrorHandler.getErrorModel. A failure while decoding the body is only printed and
     * logged through PrivateExchange.logException.
     */
    private class FetchLoginOtpFailure implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                String responseBody = null;
                try {
                    responseBody = new String(error.networkResponse.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    PrivateExchange.getmInstance().logException(e);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    PrivateExchange.getmInstance().logException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    PrivateExchange.getmInstance().logException(e);
                }
            }
            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
            fetchOtpCallback.onFetchOtpError(errorModel.getErrorMessage());
        }
    }

    /**
     * Reads the signed-in user's profile, stores it, then calls fetchOrgPref. The raw response is
     * saved before any parsing, so pref_self_string is kept even when a required field is missing.
     * Required fields are data.permissions, data.role (objects with a name), data.firstName,
     * data.lastName, and data.company with enrolmentType, parentEnrolmentType, _id, name and
     * clientCode. If any is missing, a JSONException is thrown, which hides the progress bar and
     * calls onFailure.
     */
    public void checkSelf() {

        checkUrl();

        String url = PrivateExchange.BASE_URL + "users/self";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                storageUtils.setValue("pref_self_string", response.toString());

                Set<String> setPermissions = new HashSet<>();
                Set<String> userRoleHashSet = new HashSet<>();
                try {
                    JSONObject dataObject = response.getJSONObject("data");
                    JSONArray arrayPermissions = dataObject.getJSONArray("permissions");
                    JSONArray role = dataObject.getJSONArray("role");
                    String name = dataObject.getString("firstName");
                    String lastName = dataObject.getString("lastName");
                    // These two flags default to false when the key is absent, unlike the required
                    // fields read above.
                    boolean setUpDone = false;
                    if (dataObject.has("setUpDone")) {
                        setUpDone = dataObject.getBoolean("setUpDone");
                    }
                    boolean isClientAdmin = false;
                    if (dataObject.has("isClientAdmin")) {
                        isClientAdmin = dataObject.getBoolean("isClientAdmin");
                    }

                    // The HashSets drop duplicate permissions and role names, and they do not keep
                    // the server's order.
                    for (int i = 0; i < arrayPermissions.length(); i++) {
                        String permission = arrayPermissions.getString(i);
                        setPermissions.add(permission);
                    }

                    for (int i = 0; i < role.length(); i++) {
                        JSONObject jsonObject = role.getJSONObject(i);
                        userRoleHashSet.add(jsonObject.getString("name"));
                    }

                    JSONObject jsonObjectCompany = response.getJSONObject("data").getJSONObject("company");

                    // Written only when present; otherwise whatever pref_visible_org_id held
                    // before stays in the store.
                    if (response.getJSONObject("data").has("organizationId")) {
                        String visibleOrganization = response.getJSONObject("data").getString("organizationId");
                        storageUtils.setValue("pref_visible_org_id", visibleOrganization);
                    }

                    enrolmentType = jsonObjectCompany.getString("enrolmentType");
                    parentEnrolmentType = jsonObjectCompany.getString("parentEnrolmentType");

                    String currentParentOrgId = jsonObjectCompany.getString("_id");
                    storageUtils.setValue("pref_user_parent_org_id", currentParentOrgId);

                    if (jsonObjectCompany.has("gstNumber")) {
                        String gstNumber = jsonObjectCompany.getString("gstNumber");
                        storageUtils.setValue("pref_gstin", gstNumber);
                    }

                    // Lower-casing makes the match case-insensitive, so "Client" and "CLIENT" both
                    // take the first branch. Any other type skips both branches and stores none of
                    // their keys, but saveUserInformation below still writes pref_organization_id
                    // and pref_parent_organization_id.
                    switch (enrolmentType.toLowerCase()) {
                        case "client":

                            // The client branch reads parentCompany with getString and so requires
                            // it; without it, the JSONException ends the chain in onFailure. This
                            // branch alone stores the user's own _id, as pref_company_id.
                            String current_org_id = response.getJSONObject("data").getJSONObject("company").getString("_id");
                            String current_company_id = response.getJSONObject("data").getString("_id");
                            storageUtils.setValue("pref_company_id", current_company_id);
                            new_parent_org_id = response.getJSONObject("data").getJSONObject("company").getString("parentCompany");
                            // pref_organization_id and pref_parent_organization_id set in either
                            // branch are written again later by saveUserInformation. They receive
                            // the company _id and the company's parentOrganization (or null), and
                            // those later writes are the ones that stay.
                            storageUtils.setValue("pref_current_member_organization_id", current_org_id);
                            storageUtils.setValue("pref_parent_organization_id", new_parent_org_id);
                            storageUtils.setValue("pref_organization_id", current_org_id);
                            storageUtils.setValue("pref_parent_organization_name", response.getJSONObject("data").getJSONObject("company").getString("name"));
                            PrivateExchange.getmInstance().setCurrentOrganizationId(current_org_id);

                            break;
                        case "exchange":

                            current_org_id = response.getJSONObject("data").getJSONObject("company").getString("_id");
                            // The exchange branch accepts a missing parentCompany and stores an
                            // empty string for it.
                            if (response.getJSONObject("data").getJSONObject("company").has("parentCompany")) {
                                new_parent_org_id = response.getJSONObject("data").getJSONObject("company").getString("parentCompany");
                            } else {
                                new_parent_org_id = "";
                            }
                            storageUtils.setValue("pref_current_member_organization_id", current_org_id);
                            storageUtils.setValue("pref_parent_organization_id", new_parent_org_id);
                            storageUtils.setValue("pref_organization_id", current_org_id);
                            storageUtils.setValue("pref_parent_organization_name", response.getJSONObject("data").getJSONObject("company").getString("name"));
                            PrivateExchange.getmInstance().setCurrentOrganizationId(current_org_id);

                            break;
                    }

                    String name1 = jsonObjectCompany.getString("name");
                    String client_code = jsonObjectCompany.getString("clientCode");
                    // Optional company and user fields stay null when absent and are passed on to
                    // saveUserInformation as null.
                    String parent_organization = null;
                    if (jsonObjectCompany.has("parentOrganization")) {
                        parent_organization = jsonObjectCompany.getString("parentOrganization");
                    }
                    String member_organization_id = null;
                    if (jsonObjectCompany.has("_id")) {
                        member_organization_id = jsonObjectCompany.getString("_id");
                    }
                    String imageurl = null;
                    if (response.getJSONObject("data").has("image")) {
                        imageurl = response.getJSONObject("data").getString("image");
                    }
                    String gender = null;
                    if (response.getJSONObject("data").has("gender")) {
                        gender = response.getJSONObject("data").getString("gender");
                    }
                    String username = null;
                    if (response.getJSONObject("data").has("username")) {
                        username = response.getJSONObject("data").getString("username");
                    }
                    String email_address = null;
                    if (response.getJSONObject("data").has("emailAddress")) {
                        email_address = response.getJSONObject("data").getString("emailAddress");
                    }

                    String pan_number = null;
                    if (response.getJSONObject("data").has("panNumber")) {
                        pan_number = response.getJSONObject("data").getString("panNumber");
                    }

                    Set<String> setAddress = new LinkedHashSet<>();

                    String user_id = null;
                    if (dataObject.has("_id")) {
                        user_id = dataObject.getString("_id");
                    }

                    // Argument order decides what is stored. The empty string goes to
                    // pref_user_parent_id, parent_organization fills both
                    // pref_user_parent_parent_id and pref_parent_organization_id, and
                    // member_organization_id (the company _id) fills pref_organization_id.
                    saveUserInformation(setPermissions, userRoleHashSet, enrolmentType, name, lastName, "", name1, client_code, parent_organization, imageurl, setAddress, gender,
                            username, email_address, pan_number, parent_organization, member_organization_id, user_id, setUpDone, isClientAdmin);

                    // Called only after the values that fetchOrgPref reads are in place:
                    // pref_is_client_admin, pref_current_member_organization_id and
                    // new_parent_org_id.
                    fetchOrgPref();


                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.hideProgressBar();
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every failure of the profile request hides the progress bar and ends in
                // onFailure, whatever the status code.
                callback.hideProgressBar();

                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject data = new JSONObject(responseBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    int statusCode = error.networkResponse.statusCode;
                }
                callback.onFailure();
            }
        }, url);

        // With no network the request is not queued, and the callback gets hideProgressBar, a
        // snack and onFailure.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.hideProgressBar();
            callback.showSnack("Network Unavailable");
            callback.onFailure();
        }


    }

    /**
     * Saves the organisations array as one JSON string under pref_member_organization and sets
     * isBroker.
     */
    private void saveBrokerMembers(JSONArray organizations) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (storageUtils != null) {
            storageUtils.setValue("pref_member_organization", organizations.toString());
            isBroker = true;
        }
    }

    /**
     * Writes each profile value under its own fixed key and hands clientCode to PrivateExchange.
     * Values are stored as given, without checks. Two of these keys were also written in
     * checkSelf's switch, and because these writes come later, they replace those values.
     */
    private void saveUserInformation(Set<String> permissions, Set<String> role, String enrolmentType, String firstName, String lastName, String dateOfRegistration, String name, String clientCode, String parent_organization, String imageUrl, Set<String> setAddress, String gender, String username, String email_address, String pan_number, String parent_parent_id, String parent_organization_id, String user_id, boolean setUpDone, boolean isClientAdmin) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }

        if (storageUtils != null) {

            storageUtils.setValue("pref_is_setup_done", setUpDone);
            storageUtils.setValue("pref_is_client_admin", isClientAdmin);

            storageUtils.setValue("pref_permission", permissions);
            storageUtils.setValue("pref_role_names", role);
            storageUtils.setValue("pref_enrolment_type", enrolmentType);
            storageUtils.setValue("pref_user_fistname", firstName);
            storageUtils.setValue("pref_user_id", user_id);
            storageUtils.setValue("pref_user_lastname", lastName);
            storageUtils.setValue("pref_user_parent_id", dateOfRegistration);
            storageUtils.setValue("pref_user_parent_name", name);
            storageUtils.setValue("pref_user_parent_clientcode", clientCode);
            storageUtils.setValue("pref_user_parent_parent_id", parent_organization);
            storageUtils.setValue("pref_user_imageurl", imageUrl);
            storageUtils.setValue("pref_user_address", setAddress);
            storageUtils.setValue("pref_user_gender", gender);
            storageUtils.setValue("pref_user_username", username);
            storageUtils.setValue("pref_user_pan", pan_number);
            storageUtils.setValue("pref_user_email", email_address);
            storageUtils.setValue("pref_parent_organization_id", parent_parent_id);
            storageUtils.setValue("pref_organization_id", parent_organization_id);

            PrivateExchange.getmInstance().setmClientCode(clientCode);

        }
    }

    /**
     * Fetches company preferences for one organisation, gives each entry a typed value field on
     * Preferences, sorts them by module through savePreferences, then starts
     * fetchOrgPrefForVehicle for the member organisation. When pref_is_client_admin is true, the
     * organisation is pref_current_member_organization_id; otherwise it is new_parent_org_id. For
     * example, with admin false, parent "P1" and member "M1", this requests company/P1/preferences
     * and then company/M1/preferences.
     */
    public void fetchOrgPref() {

        checkUrl();

        boolean isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        String finalOrgId = storageUtils.getStringValue("pref_current_member_organization_id", "");

        String orgId = "";
        if (isClientAdmin) {
            orgId = finalOrgId;
        } else {
            orgId = new_parent_org_id;
            // This write comes after, and replaces, the value saveUserInformation stored under the
            // same key.
            storageUtils.setValue("pref_parent_organization_id", orgId);
        }
        // An exchange without a parent company reads its own preferences.
        if ("".equals(orgId)) {
            orgId = finalOrgId;
        }

        String url = PrivateExchange.BASE_URL + "company/" + orgId + "/preferences";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                try {

                    // With success false nothing is saved and onFailure() runs.
                    if (response.getBoolean("success")) {
                        JSONArray array = response.getJSONArray("data");
                        Log.d("preferences",array.toString());
                        ArrayList<Preferences> preferencesArrayList = new ArrayList<>();
                        // Gson maps each entry first. The raw value is then checked by runtime
                        // type, because the single value key carries booleans, objects, numbers,
                        // strings or arrays depending on the preference.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject preferenceObject = array.getJSONObject(i);
                            Preferences preferences = gson.fromJson(preferenceObject.toString(), Preferences.class);

                            if (preferenceObject.has("value")) {

                                if (preferenceObject.get("value") instanceof Boolean) {
                                    preferences.setValueBoolean(preferenceObject.getBoolean("value"));
                                } else if (preferenceObject.get("value") instanceof JSONObject) {
                                    JSONObject jsonObject = preferenceObject.getJSONObject("value");
                                    // An object can match both shapes, and then both fields are
                                    // set. An object matching neither shape gets no typed field.
                                    if (jsonObject.has("hours") && jsonObject.has("minutes")) {
                                        TimeValue timeValue = gson.fromJson(jsonObject.toString(), TimeValue.class);
                                        preferences.setValueTime(timeValue);
                                    }
                                    // eta is here
                                    if (jsonObject.has("hoursPerDay") && jsonObject.has("kmph")) {
                                        EstimatedTimeOfArrival timeOfArrival = gson.fromJson(jsonObject.toString(), EstimatedTimeOfArrival.class);
                                        preferences.setEstimated_time_of_arrival(timeOfArrival);
                                    }
                                } else if (preferenceObject.get("value") instanceof Integer) {
                                    String valueString = String.valueOf(preferenceObject.getDouble("value"));
                                    preferences.setValueString(valueString);
                                } else if (preferenceObject.get("value") instanceof Double) {
                                    String valueString = String.valueOf(preferenceObject.getDouble("value"));
                                    preferences.setValueString(valueString);
                                } else if (preferenceObject.get("value") instanceof String) {
                                    preferences.setValueString(preferenceObject.getString("value"));
                                } else if (preferenceObject.get("value") instanceof JSONArray) {
                                    JSONArray jsonArray = preferenceObject.getJSONArray("value");

                                    // An array value on an entry without a key gets no typed
                                    // field.
                                    if (preferenceObject.has("key")) {
                                        // fixed_alerts arrays are read as numbers, so [5, 10]
                                        // becomes ["5.0", "10.0"]. A non-numeric element throws
                                        // JSONException, and the whole response then ends in
                                        // onFailure.
                                        if (preferenceObject.getString("key").equalsIgnoreCase("fixed_alerts")) {
                                            if (jsonArray.length() > 0) {
                                                ArrayList<String> arrayList = new ArrayList<>();
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    arrayList.add(String.valueOf(jsonArray.getDouble(j)));
                                                }
                                                preferences.setValueArray(arrayList);
                                            }
                                        } else {
                                            // Other arrays are split by element type. Strings go
                                            // to valueArray, objects with frequency, from and to
                                            // become TimeSlotValue entries, and anything else is
                                            // skipped. For example, ["a", {frequency, from, to},
                                            // 3] gives valueArray ["a"] and one time slot. An
                                            // empty array sets neither list.
                                            if (jsonArray.length() > 0) {
                                                ArrayList<String> arrayList = new ArrayList<>();
                                                ArrayList<TimeSlotValue> timeSlotArrayList = new ArrayList<>();
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    if (jsonArray.get(j) instanceof String) {
                                                        String arrayValue = jsonArray.getString(j);
                                                        arrayList.add(arrayValue);
                                                    } else if (jsonArray.get(j) instanceof JSONObject) {
                                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                                        if (jsonObject.has("frequency") && jsonObject.has("from") && jsonObject.has("to")) {
                                                            TimeSlotValue value = gson.fromJson(jsonObject.toString(), TimeSlotValue.class);
                                                            if (value != null) {
                                                                timeSlotArrayList.add(value);
                                                            }
                                                        }
                                                    }
                                                }

                                                preferences.setValueArray(arrayList);
                                                preferences.setTimeSlotValues(timeSlotArrayList);
                                            }
                                        }
                                    }
                                }

                            }
                            // Every entry is kept, including those whose value matched no branch.
                            preferencesArrayList.add(preferences);
                        }

                        savePreferences(preferencesArrayList);
                        // onSuccess follows once the vehicle preferences are in.
                        fetchOrgPrefForVehicle(finalOrgId);
                    } else {
                        callback.onFailure();
                    }

                } catch (JSONException e) {
                    callback.onFailure();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every error path ends in onFailure; the status code does not change the outcome.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject data = new JSONObject(responseBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode != 401) {
                        callback.onFailure();
                    } else {
                        callback.onFailure();
                    }

                } else {
                    callback.onFailure();
                }

            }
        }, url);

        // Here the network check comes after the request is built, and it reports only onFailure,
        // with no snack.
        if (!isNetworkConnected()) {
            callback.onFailure();
            return;
        }

        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Second preferences request, for the member organisation id that fetchOrgPref passes in. Only
     * boolean, object and array values get typed fields; string and number values keep whatever
     * Gson mapped. Time slots from all array entries are pooled into one list and attached to the
     * time_slot_frequency entry of the phone tracking list saved by the first fetch. Then the
     * vehicle list is replaced and onSuccess is called.
     */
    public void fetchOrgPrefForVehicle(String orgId) {
        checkUrl();

        String url = PrivateExchange.BASE_URL + "company/" + orgId + "/preferences";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                try {

                    if (response.getBoolean("success")) {
                        JSONArray array = response.getJSONArray("data");
                        Log.d("preferences",array.toString());
                        // The pool is shared by all entries, so slots from several preferences end
                        // up in the same list.
                        ArrayList<TimeSlotValue> timeSlotArrayList = new ArrayList<>();
                        Preferences preferences1 = new Preferences();
                        ArrayList<Preferences> preferencesArrayList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject preferenceObject = array.getJSONObject(i);
                            Preferences preferences = gson.fromJson(preferenceObject.toString(), Preferences.class);

                            if (preferenceObject.has("value")) {

                                if (preferenceObject.get("value") instanceof Boolean) {
                                    preferences.setValueBoolean(preferenceObject.getBoolean("value"));
                                } else if (preferenceObject.get("value") instanceof JSONObject) {
                                    JSONObject jsonObject = preferenceObject.getJSONObject("value");
                                    if (jsonObject.has("hours") && jsonObject.has("minutes")) {
                                        TimeValue timeValue = gson.fromJson(jsonObject.toString(), TimeValue.class);
                                        preferences.setValueTime(timeValue);
                                    }

                                    // eta is here
                                    if (jsonObject.has("hoursPerDay") && jsonObject.has("kmph")) {
                                        EstimatedTimeOfArrival timeOfArrival = gson.fromJson(jsonObject.toString(), EstimatedTimeOfArrival.class);
                                        preferences.setEstimated_time_of_arrival(timeOfArrival);
                                    }
                                } else if (preferenceObject.get("value") instanceof JSONArray) {
                                    JSONArray jsonArray = preferenceObject.getJSONArray("value");

                                    if (jsonArray.length() > 0) {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            if (jsonArray.get(j) instanceof JSONObject) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(j);

                                                if (jsonObject.has("frequency") && jsonObject.has("from") && jsonObject.has("to")) {
                                                    TimeSlotValue value = gson.fromJson(jsonObject.toString(), TimeSlotValue.class);
                                                    if (value != null) {
                                                        timeSlotArrayList.add(value);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                                preferencesArrayList.add(preferences);
                        }

                        // Works on the list savePreferences stored from the first fetch. Only the
                        // first entry whose key is time_slot_frequency receives the pooled slots,
                        // and a missing or empty list is left as it is.
                        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
                            ArrayList<Preferences> arrayList = PrivateExchange.getPreferencesPhoneTracking();
                            if (arrayList.size() > 0) {
                                for (int i = 0; i < arrayList.size(); i++) {
                                    Preferences phonePrefs = arrayList.get(i);
                                    if (phonePrefs.getKey().equalsIgnoreCase("time_slot_frequency")) {
                                        phonePrefs.setTimeSlotValues(timeSlotArrayList);
                                        break;
                                    }
                                }

                                PrivateExchange.setPreferencesPhoneTracking(arrayList);
                            }
                        }

                        // Replaces only the vehicle list. Vehicle preferences therefore come from
                        // the member organisation, while every other module keeps the values from
                        // the first fetch.
                        savePreferencesForVehicle(preferencesArrayList);

                        callback.onSuccess();
                    }

                } catch (JSONException e) {
                    callback.onFailure();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject data = new JSONObject(responseBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode != 401) {
                        callback.onFailure();
                    } else {
                        callback.onFailure();
                    }

                } else {
                    callback.onFailure();
                }

            }
        }, url);

        if (!isNetworkConnected()) {
            callback.onFailure();
            return;
        }

        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Called at the start of every request method. When the static BASE_URL is empty, it is
     * refilled from pref_base_url. If nothing is stored either, it stays empty and request URLs
     * are bare paths such as "oauth/token".
     */
    private void checkUrl() {

        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }


    /**
     * Checked before each request is queued. The checker is created here if it is still null.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Sorts the first fetch's preferences into module lists by case-insensitive module name and
     * replaces all ten lists on PrivateExchange, some of which may be empty. A null or empty input
     * changes nothing, so lists from an earlier login stay. Entries with a null or unlisted module
     * are dropped.
     */
    private void savePreferences(ArrayList<Preferences> preferences) {

        if (preferences != null) {
            if (preferences.size() > 0) {
                ArrayList<Preferences> preferencesGPS = new ArrayList<>();
                ArrayList<Preferences> preferencesDriverApp = new ArrayList<>();
                ArrayList<Preferences> preferencesPhoneTracking = new ArrayList<>();
                ArrayList<Preferences> preferencesTrips = new ArrayList<>();
                ArrayList<Preferences> preferencesVehicles = new ArrayList<>();
                ArrayList<Preferences> preferencesTracking = new ArrayList<>();
                ArrayList<Preferences> preferencesBranches = new ArrayList<>();
                ArrayList<Preferences> preferencesCustomers = new ArrayList<>();
                ArrayList<Preferences> preferencesGeneral = new ArrayList<>();
                ArrayList<Preferences> preferencesTransporter = new ArrayList<>();

                for (int i = 0; i < preferences.size(); i++) {
                    Preferences preferenceObject = preferences.get(i);
                    if (preferenceObject.getModule() != null) {

                        // The module names all differ, so each entry lands in at most one list.
                        if (preferenceObject.getModule().equalsIgnoreCase("general")) {
                            preferencesGeneral.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("Driver App")) {
                            preferencesDriverApp.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("GPS")) {
                            preferencesGPS.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("Phone Tracking")) {
                            preferencesPhoneTracking.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("Trips")) {
                            preferencesTrips.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("Vehicle")) {
                            preferencesVehicles.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("Tracking")) {
                            preferencesTracking.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("Branch")) {
                            preferencesBranches.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("Customers")) {
                            preferencesCustomers.add(preferenceObject);
                        }
                        if (preferenceObject.getModule().equalsIgnoreCase("Transporters")) {
                            preferencesTransporter.add(preferenceObject);
                        }
                    }
                }

                PrivateExchange.setPreferencesGps(preferencesGPS);
                PrivateExchange.setPreferencesDriverApp(preferencesDriverApp);
                PrivateExchange.setPreferencesPhoneTracking(preferencesPhoneTracking);
                PrivateExchange.setPreferencesTrips(preferencesTrips);
                PrivateExchange.setPreferencesVehicles(preferencesVehicles);
                PrivateExchange.setPreferencesTracking(preferencesTracking);
                PrivateExchange.setPreferencesBranches(preferencesBranches);
                PrivateExchange.setPreferencesCustomers(preferencesCustomers);
                PrivateExchange.setPreferenceGeneral(preferencesGeneral);
                PrivateExchange.setPreferenceTransporter(preferencesTransporter);

                // Four trip keys are mirrored outside the module lists. The two labels and the
                // mandatory flag go to the store, and the country list goes to
                // PrivateExchange.setCountryList.
                for (int i = 0; i < preferencesTrips.size(); i++) {
                    Preferences tripPreferences = preferencesTrips.get(i);
                    if (tripPreferences.getKey().equalsIgnoreCase("label_for_trans_doc_no")) {
                        try {
                            String labelForTransDocNo = tripPreferences.getValueString();
                            storageUtils.setValue("pref_trans_doc_number", labelForTransDocNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (tripPreferences.getKey().equalsIgnoreCase("label_for_cargo_type")) {
                        try {
                            String labelForCargoType = tripPreferences.getValueString();
                            storageUtils.setValue("pref_cargo_type", labelForCargoType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (tripPreferences.getKey().equalsIgnoreCase("force_trans_doc_no")) {
                        try {
                            // The flag is written in both cases, so a false from the server clears
                            // an earlier true.
                            if (tripPreferences.isValueBoolean()) {
                                storageUtils.setValue("pref_trans_doc_mand", true);
                            } else {
                                storageUtils.setValue("pref_trans_doc_mand", false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (tripPreferences.getKey().equalsIgnoreCase("countries_for_trips")) {
                        ArrayList<String> valueArray = tripPreferences.getValueArray();
                        // An empty country list gets a single "IN" entry as its default. A null
                        // list leaves the previous country list on PrivateExchange unchanged.
                        if (valueArray != null && valueArray.size() == 0) {
                            valueArray.add("IN");
                        }

                        if (valueArray != null) {
                            PrivateExchange.setCountryList(valueArray);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps only entries whose module is Vehicle, compared case-insensitively. With a non-empty
     * input the vehicle list is always replaced, even by an empty list; a null or empty input
     * leaves the first fetch's list in place.
     */
    private void savePreferencesForVehicle(ArrayList<Preferences> preferences) {

        if (preferences != null) {
            if (preferences.size() > 0) {
                ArrayList<Preferences> preferencesVehicles = new ArrayList<>();

                for (int i = 0; i < preferences.size(); i++) {
                    Preferences preferenceObject = preferences.get(i);
                    if (preferenceObject.getModule() != null) {

                        if (preferenceObject.getModule().equalsIgnoreCase("Vehicle")) {
                            preferencesVehicles.add(preferenceObject);
                        }
                    }
                }
                PrivateExchange.setPreferencesVehicles(preferencesVehicles);
            }
        }
    }

    /**
     * Callback for the full login chain. onSuccess is called after fetchOrgPrefForVehicle stores
     * its preferences, and failures in this class go through the inherited no-argument onFailure.
     */
    public interface onLogin extends LoginCallback {

        void onSuccess();

        void onFailure(String msg);

        void showOrganizationSelectorPopup();
    }

    /**
     * Used only on the fetchLoginOtp path. onFetchOtpError receives text that is ready to show,
     * either a fixed message or one from NetworkErrorHandler.
     */
    public interface GetLoginOTP {
        void onFetchOtpError(String message);

        void onFetchOtpSuccess();
    }

    /**
     * Progress, snack and failure reporting for the token and profile steps. LoginFailure calls it
     * through loginCallback.
     */
    public interface LoginCallback {

        void showProgressBar();

        void hideProgressBar();

        void showSnack(String message);

        void onFailure();
    }

}
