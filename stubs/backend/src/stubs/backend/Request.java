// Backend stand-in for tests/start (not the real backend): one parsed request as handlers see it.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Method, path (after /v1|v2|v3/), the version used, {param} values, query parameters, headers
 * (names lower-case) and the JSON body (a JSONObject, a JSONArray, or null when empty). After auth
 * the caller's user id and token are set.
 */
public final class Request {
    public final String method;
    public final String version;
    public final String path;
    public final Map<String, List<String>> query;
    public final Map<String, String> headers;
    public final Object body;
    final Map<String, String> params;
    final Store store;
    String userId;
    String token;

    Request(String method, String version, String path, Map<String, List<String>> query,
            Map<String, String> headers, Object body, Map<String, String> params, Store store) {
        this.method = method;
        this.version = version;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
        this.params = params;
        this.store = store;
    }

    /** A {name} segment of the route pattern. */
    public String param(String name) {
        return params.get(name);
    }

    /** The first value of a query parameter, or null. */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String query(String name, String fallback) {
        String value = query(name);
        return value == null ? fallback : value;
    }

    /** Every value of a repeated query parameter; comma-separated values are split too. */
    public List<String> queryAll(String name) {
        List<String> out = new ArrayList<>();
        for (String value : query.getOrDefault(name, Collections.emptyList())) {
            for (String part : value.split(",")) {
                if (!part.isEmpty()) out.add(part);
            }
        }
        return out;
    }

    public int queryInt(String name, int fallback) {
        String value = query(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "Invalid value for " + name + ": " + value);
        }
    }

    /** true/false query flags; absent or empty gives null. */
    public Boolean queryBool(String name) {
        String value = query(name);
        if (value == null || value.isEmpty()) return null;
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    /** A header by case-insensitive name, or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The body as an object; an empty body gives {}; an array body is a 400. */
    public JSONObject json() {
        if (body == null) return new JSONObject();
        if (body instanceof JSONObject) return (JSONObject) body;
        throw Reply.fail(400, "Expected a JSON object body");
    }

    /** The body as an array; an empty body gives []; an object body is a 400. */
    public JSONArray jsonArray() {
        if (body == null) return new JSONArray();
        if (body instanceof JSONArray) return (JSONArray) body;
        throw Reply.fail(400, "Expected a JSON array body");
    }

    /** A required non-empty string field of the object body, else a 400 naming it. */
    public String require(String field) {
        String value = Store.str(json(), field);
        if (value == null || value.trim().isEmpty()) throw Reply.fail(400, field + " is required");
        return value.trim();
    }

    /** The authenticated caller's user id (null on a no-auth route without a valid token). */
    public String userId() {
        return userId;
    }

    /** The caller's access token as sent. */
    public String token() {
        return token;
    }

    /** A copy of the caller's user record; a 401 when there is none. */
    public JSONObject user() {
        JSONObject user = userId == null ? null : store.find("users", userId);
        if (user == null) throw Reply.fail(401, "Unauthorized");
        return user;
    }
}
