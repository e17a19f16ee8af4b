// Backend stand-in for tests/start (not the real backend): the in-memory store, seeded from data files.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Collections of JSON objects keyed by name ("users", "companies", ...), loaded by merging every
 * data/*.json file (each an object of collection name to array of objects; a record whose _id is
 * already present is merged into it). Also holds the pending OTPs and the issued tokens. Every
 * method is synchronized and hands out copies, so callers never share state with the store.
 */
public final class Store {
    public static final long OTP_TTL_MS = 10 * 60 * 1000L;
    public static final int OTP_MAX_ATTEMPTS = 5;
    public static final int ACCESS_TOKEN_TTL_S = 3600;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static int idCounter = RANDOM.nextInt(1 << 20);

    private final Map<String, List<JSONObject>> collections = new LinkedHashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, AccessToken> accessTokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    /** A change applied to a stored record under the store's lock. */
    public interface Change {
        void apply(JSONObject record) throws JSONException;
    }

    private static final class Otp {
        final String code;
        final long expiresAt;
        int attempts;

        Otp(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Session {
        final String userId;
        final String refreshToken;

        Session(String userId, String refreshToken) {
            this.userId = userId;
            this.refreshToken = refreshToken;
        }
    }

    private static final class AccessToken {
        final Session session;
        long expiresAt;

        AccessToken(Session session, long expiresAt) {
            this.session = session;
            this.expiresAt = expiresAt;
        }
    }

    // ---- loading ----

    /** The data directory: system property backend.data, default stubs/backend/data (project root). */
    public static Path dataDir() {
        return Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
    }

    /** A store seeded from every *.json file of {@link #dataDir()}. */
    public static Store load() {
        return load(dataDir());
    }

    public static Store load(Path dir) {
        Store store = new Store();
        if (!Files.isDirectory(dir)) throw new IllegalStateException("No data directory " + dir.toAbsolutePath());
        TreeSet<Path> files = new TreeSet<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : stream) files.add(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) store.loadFile(file);
        return store;
    }

    /** Merges one data file; keys starting with "_" (comments) are skipped. */
    public synchronized void loadFile(Path file) {
        try {
            merge(new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad data file " + file + ": " + e.getMessage(), e);
        }
    }

    /** Merges {collection: [records]}: new records are added, records with a known _id are merged. */
    public synchronized void merge(JSONObject seed) throws JSONException {
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String name = it.next();
            if (name.startsWith("_")) continue;
            JSONArray records = seed.getJSONArray(name);
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                String id = str(record, "_id");
                JSONObject existing = id == null ? null : raw(name, id);
                if (existing != null) {
                    for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        existing.put(key, record.get(key));
                    }
                } else {
                    insert(name, record);
                }
            }
        }
    }

    // ---- collections ----

    /** Copies of every record of a collection (empty when unknown). */
    public synchronized List<JSONObject> list(String collection) {
        return list(collection, r -> true);
    }

    public synchronized List<JSONObject> list(String collection, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject record : records(collection)) {
            if (filter.test(record)) out.add(copy(record));
        }
        return out;
    }

    public synchronized int count(String collection, Predicate<JSONObject> filter) {
        int n = 0;
        for (JSONObject record : records(collection)) if (filter.test(record)) n++;
        return n;
    }

    /** A copy of the record with this _id, or null. */
    public synchronized JSONObject find(String collection, String id) {
        JSONObject record = raw(collection, id);
        return record == null ? null : copy(record);
    }

    /** A copy of the first matching record, or null. */
    public synchronized JSONObject first(String collection, Predicate<JSONObject> filter) {
        for (JSONObject record : records(collection)) if (filter.test(record)) return copy(record);
        return null;
    }

    /** The first record whose (dotted) field equals value, compared as strings. */
    public synchronized JSONObject findBy(String collection, String field, Object value) {
        String wanted = value == null ? null : String.valueOf(value);
        return first(collection, r -> wanted != null && wanted.equals(str(r, field)));
    }

    /**
     * Stores a copy of doc, giving it a new 24-hex _id when it has none and created/modified
     * timestamps when missing; returns a copy of what was stored.
     */
    public synchronized JSONObject insert(String collection, JSONObject doc) {
        JSONObject record = copy(doc);
        try {
            if (str(record, "_id") == null) record.put("_id", newId());
            String now = now();
            if (!record.has("created")) record.put("created", now);
            if (!record.has("modified")) record.put("modified", now);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        records(collection).add(record);
        return copy(record);
    }

    /**
     * Sets each top-level field of changes on the record (JSONObject.NULL removes the field; _id and
     * created are kept), bumps modified and returns a copy, or null when there is no such record.
     */
    public synchronized JSONObject update(String collection, String id, JSONObject changes) {
        return modify(collection, id, record -> {
            for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.equals("_id") || key.equals("created")) continue;
                Object value = changes.get(key);
                if (value == JSONObject.NULL) record.remove(key);
                else record.put(key, copyValue(value));
            }
        });
    }

    /** Runs change on the stored record under the lock, bumps modified, returns a copy (or null). */
    public synchronized JSONObject modify(String collection, String id, Change change) {
        JSONObject record = raw(collection, id);
        if (record == null) return null;
        try {
            change.apply(record);
            record.put("modified", now());
        } catch (JSONException e) {
            throw Reply.fail(400, "Bad request: " + e.getMessage());
        }
        return copy(record);
    }

    /** Removes the record; false when there was none. */
    public synchronized boolean remove(String collection, String id) {
        return records(collection).removeIf(r -> id != null && id.equals(str(r, "_id")));
    }

    /** Names of the loaded collections. */
    public synchronized List<String> collections() {
        return new ArrayList<>(collections.keySet());
    }

    private List<JSONObject> records(String collection) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    private JSONObject raw(String collection, String id) {
        if (id == null) return null;
        for (JSONObject record : records(collection)) if (id.equals(str(record, "_id"))) return record;
        return null;
    }

    // ---- paging, search, sorting (for the area APIs) ----

    /** items[skip, skip+limit) as a JSONArray; limit <= 0 means all the rest. */
    public static JSONArray page(List<JSONObject> items, int skip, int limit) {
        JSONArray out = new JSONArray();
        int from = Math.max(0, skip);
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        for (int i = from; i < to; i++) out.put(items.get(i));
        return out;
    }

    /**
     * The items where any of the (dotted) fields contains q, ignoring case; array fields match on
     * any element. A null or blank q keeps every item.
     */
    public static List<JSONObject> search(List<JSONObject> items, String q, String... fields) {
        if (q == null || q.trim().isEmpty()) return items;
        String needle = q.trim().toLowerCase();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : items) {
            for (String field : fields) {
                Object value = get(item, field);
                String text = value instanceof JSONArray ? joinStrings((JSONArray) value) : value == null ? null : value.toString();
                if (text != null && text.toLowerCase().contains(needle)) {
                    out.add(item);
                    break;
                }
            }
        }
        return out;
    }

    /** Sorts in place by a (dotted) field: numbers numerically, the rest as strings; missing last. */
    public static List<JSONObject> sortBy(List<JSONObject> items, String field, boolean descending) {
        Comparator<JSONObject> cmp = (a, b) -> {
            Object x = get(a, field), y = get(b, field);
            if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
            int c = x instanceof Number && y instanceof Number
                    ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                    : x.toString().compareTo(y.toString());
            return descending ? -c : c;
        };
        items.sort(cmp);
        return items;
    }

    public static JSONArray toArray(List<JSONObject> items) {
        JSONArray out = new JSONArray();
        for (JSONObject item : items) out.put(item);
        return out;
    }

    // ---- value helpers ----

    /** A dotted path ("company.name", "drivers.0.phone"); null when missing or JSON null. */
    public static Object get(JSONObject o, String path) {
        Object cur = o;
        for (String part : path.split("\\.")) {
            if (cur instanceof JSONObject) {
                cur = ((JSONObject) cur).opt(part);
            } else if (cur instanceof JSONArray && part.matches("\\d+")) {
                cur = ((JSONArray) cur).opt(Integer.parseInt(part));
            } else {
                return null;
            }
            if (cur == null || cur == JSONObject.NULL) return null;
        }
        return cur;
    }

    /** get() as a string, or null. */
    public static String str(JSONObject o, String path) {
        Object value = get(o, path);
        return value == null ? null : value.toString();
    }

    public static boolean bool(JSONObject o, String path) {
        Object value = get(o, path);
        return value instanceof Boolean ? (Boolean) value : value != null && value.toString().equalsIgnoreCase("true");
    }

    public static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object copyValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return copy((JSONObject) value);
        if (value instanceof JSONArray) return new JSONArray(value.toString());
        return value;
    }

    private static String joinStrings(JSONArray array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) sb.append(array.opt(i)).append('\n');
        return sb.toString();
    }

    /** A new 24-hex id: 8 hex of epoch seconds + 16 hex of counter and randomness. */
    public static synchronized String newId() {
        idCounter = (idCounter + 1) & 0xFFFFFF;
        long seconds = System.currentTimeMillis() / 1000;
        long rest = RANDOM.nextLong() << 24 | idCounter;
        return String.format("%08x%016x", seconds & 0xFFFFFFFFL, rest);
    }

    /** Now as ISO-8601 UTC with milliseconds, e.g. 2024-05-01T10:15:30.123Z. */
    public static String now() {
        return iso(System.currentTimeMillis());
    }

    public static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.MILLIS).toString();
    }

    /** The last 10 digits of a phone number (drops +91, spaces, dashes); null when none. */
    public static String phone(String raw) {
        if (raw == null) return null;
        String digits = raw.replaceAll("\\D", "");
        if (digits.isEmpty()) return null;
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- OTPs ----

    /**
     * The OTP for a phone: the pending one while it is valid (10 minutes from issue), else a new
     * random 6-digit code.
     */
    public synchronized String issueOtp(String phone) {
        String key = phone(phone);
        Otp otp = otps.get(key);
        if (otp == null || otp.expiresAt <= System.currentTimeMillis()) {
            otp = new Otp(String.format("%06d", RANDOM.nextInt(1_000_000)), System.currentTimeMillis() + OTP_TTL_MS);
            otps.put(key, otp);
        }
        return otp.code;
    }

    /** The valid pending OTP for a phone number, or null (for tests). */
    public synchronized String pendingOtp(String phone) {
        Otp otp = otps.get(phone(phone));
        return otp == null || otp.expiresAt <= System.currentTimeMillis() ? null : otp.code;
    }

    /** When the pending OTP expires (ISO), or null. */
    public synchronized String otpExpiry(String phone) {
        Otp otp = otps.get(phone(phone));
        return otp == null ? null : iso(otp.expiresAt);
    }

    /**
     * Checks a code against the pending OTP. A match uses it up; after 5 wrong tries the OTP is
     * dropped and a new one must be requested.
     */
    public synchronized boolean verifyOtp(String phone, String code) {
        String key = phone(phone);
        Otp otp = otps.get(key);
        if (otp == null || otp.expiresAt <= System.currentTimeMillis()) {
            otps.remove(key);
            return false;
        }
        if (code != null && otp.code.equals(code.trim())) {
            otps.remove(key);
            return true;
        }
        if (++otp.attempts >= OTP_MAX_ATTEMPTS) otps.remove(key);
        return false;
    }

    // ---- tokens ----

    /** Starts a session for the user: {access_token, refresh_token, token_type, expires_in}. */
    public synchronized JSONObject issueTokens(String userId) {
        Session session = new Session(userId, randomHex(24));
        sessions.put(session.refreshToken, session);
        return newAccessToken(session);
    }

    /** A new access token for the session of a refresh token (which stays valid), or null. */
    public synchronized JSONObject refreshTokens(String refreshToken) {
        Session session = refreshToken == null ? null : sessions.get(refreshToken);
        return session == null ? null : newAccessToken(session);
    }

    private JSONObject newAccessToken(Session session) {
        String token = randomHex(24);
        accessTokens.put(token, new AccessToken(session, System.currentTimeMillis() + ACCESS_TOKEN_TTL_S * 1000L));
        JSONObject out = new JSONObject();
        Reply.put(out, "access_token", token);
        Reply.put(out, "refresh_token", session.refreshToken);
        Reply.put(out, "token_type", "Bearer");
        Reply.put(out, "expires_in", ACCESS_TOKEN_TTL_S);
        return out;
    }

    /** The user id of a valid access token, or null (unknown, expired or revoked). */
    public synchronized String userForToken(String accessToken) {
        AccessToken token = accessTokens.get(accessToken);
        if (token == null || token.expiresAt <= System.currentTimeMillis()) return null;
        return sessions.containsKey(token.session.refreshToken) ? token.session.userId : null;
    }

    /** True when the token was issued and its session is live but the token has expired. */
    public synchronized boolean tokenExpired(String accessToken) {
        AccessToken token = accessTokens.get(accessToken);
        return token != null && token.expiresAt <= System.currentTimeMillis()
                && sessions.containsKey(token.session.refreshToken);
    }

    /** Expires every access token issued so far (refresh tokens stay valid), so the app refreshes. */
    public synchronized void expireAccessTokens() {
        for (AccessToken token : accessTokens.values()) token.expiresAt = 0;
    }

    /** Ends the session of an access token: it, its refresh token and its other access tokens stop working. */
    public synchronized void revokeSession(String accessToken) {
        AccessToken token = accessTokens.get(accessToken);
        if (token == null) return;
        sessions.remove(token.session.refreshToken);
        accessTokens.values().removeIf(t -> t.session == token.session);
    }
}
