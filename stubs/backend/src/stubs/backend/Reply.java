// Backend stand-in for tests/start (not the real backend): the response shapes, in one place.
package stubs.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An HTTP status plus a JSON body. Success is {"success":true,"data":...} with 200; an error is
 * {"success":false,"error":{"status":code,"message":"..."}} with that status, which is what the
 * app's NetworkErrorHandler parses (error.message and success are required, error.status optional).
 */
public final class Reply {
    public final int status;
    public final JSONObject body;
    /** A file's bytes and type, sent in place of the JSON body when set. */
    public byte[] bytes;
    public String contentType;

    private Reply(int status, JSONObject body) {
        this.status = status;
        this.body = body;
    }

    /** 200 with the bytes as they are, of that content type. */
    public static Reply file(String contentType, byte[] bytes) {
        Reply reply = new Reply(200, new JSONObject());
        reply.contentType = contentType;
        reply.bytes = bytes;
        return reply;
    }

    /** {"success":true,"data":data}; data is any JSON value (a List or Map is wrapped), or null. */
    public static Reply ok(Object data) {
        JSONObject body = new JSONObject();
        put(body, "success", true);
        put(body, "data", data);
        return new Reply(200, body);
    }

    /** {"success":true,"data":page,"resultSize":total}, the list shape the app pages through. */
    public static Reply list(Object page, int total) {
        return ok(page).with("resultSize", total);
    }

    /** The skip/limit query parameters applied to items (no limit = all), with resultSize = all matches. */
    public static Reply page(Request request, List<JSONObject> items) {
        return page(request, items, 0);
    }

    /** As page, for the lists the app reads in pages of 20: a request without a limit gets 20 items. */
    public static Reply page(Request request, List<JSONObject> items, int defaultLimit) {
        int skip = request.queryInt("skip", 0);
        int limit = request.queryInt("limit", defaultLimit);
        return list(Store.page(items, skip, limit), items.size());
    }

    /** {"success":false,"error":{"status":status,"message":message}} with that HTTP status. */
    public static Reply error(int status, String message) {
        JSONObject error = new JSONObject();
        put(error, "status", status);
        put(error, "message", message);
        JSONObject body = new JSONObject();
        put(body, "success", false);
        put(body, "error", error);
        return new Reply(status, body);
    }

    /** Any body as is (for example the OAuth token answers, which are not wrapped). */
    public static Reply json(int status, JSONObject body) {
        return new Reply(status, body);
    }

    /** The OAuth error shape {"error":code,"error_description":description}, HTTP 400. */
    public static Reply oauthError(String code, String description) {
        JSONObject body = new JSONObject();
        put(body, "error", code);
        put(body, "error_description", description);
        return new Reply(400, body);
    }

    /** Adds a top-level field next to success/data (for example resultSize or a data.code). */
    public Reply with(String key, Object value) {
        put(body, key, value);
        return this;
    }

    /** Thrown by handlers to answer with an error; the router turns it into {@link #error}. */
    public static Failure fail(int status, String message) {
        return new Failure(error(status, message));
    }

    /** Thrown by handlers to answer with any prepared reply (for example an OAuth error). */
    public static Failure fail(Reply reply) {
        return new Failure(reply);
    }

    public static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final Reply reply;

        Failure(Reply reply) {
            super(reply.body.toString(), null, false, false);
            this.reply = reply;
        }
    }

    /** Puts a value, wrapping Lists/Maps/arrays into JSON and null into JSONObject.NULL. */
    static void put(JSONObject o, String key, Object value) {
        try {
            Object wrapped = value == null ? null : JSONObject.wrap(value);
            o.put(key, wrapped == null ? JSONObject.NULL : wrapped);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
