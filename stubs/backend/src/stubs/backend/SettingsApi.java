// Backend stand-in for tests/start (not the real backend): notifications and file uploads.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;

/**
 * Collections: notifications ({userId, title, content, created, read}), files ({userId, path,
 * contentType, size, data}). The profile itself (users/self) is in CoreApi.
 */
public final class SettingsApi {
    private final Store store;

    private SettingsApi(Store store) {
        this.store = store;
    }

    public static void register(Router router, Store store) {
        SettingsApi api = new SettingsApi(store);
        router.get("users/notifications/all", api::notifications);
        router.get("users/notifications/count", api::unreadCount);
        router.post("files/base64", api::uploadBase64);
        router.get("files/{name}", api::file).noAuth();
    }

    /** The caller's notifications, newest first, paged by skip/limit; the page sent counts as read. */
    Reply notifications(Request req) throws JSONException {
        String userId = req.userId();
        List<JSONObject> mine = Store.sortBy(store.list("notifications", n -> userId.equals(Store.str(n, "userId"))), "created", true);
        JSONArray page = Store.page(mine, req.queryInt("skip", 0), req.queryInt("limit", 0));
        for (int i = 0; i < page.length(); i++) {
            JSONObject n = page.getJSONObject(i);
            if (!n.optBoolean("read")) store.modify("notifications", n.getString("_id"), r -> r.put("read", true));
        }
        return Reply.list(page, mine.size());
    }

    Reply unreadCount(Request req) throws JSONException {
        String userId = req.userId();
        int count = store.count("notifications", n -> userId.equals(Store.str(n, "userId")) && !Store.bool(n, "read"));
        return Reply.ok(new JSONObject().put("count", count));
    }

    /** [{data: base64, contentType, path: "name.ext"}] → data: [the URL of each stored file]. */
    Reply uploadBase64(Request req) throws JSONException {
        JSONArray files = req.jsonArray();
        if (files.length() == 0) throw Reply.fail(400, "No files sent");
        JSONArray urls = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            String path = Store.str(file, "path");
            Object data = file.opt("data");
            if (path == null || !path.contains(".")) throw Reply.fail(400, "path with an extension is required");
            // Line breaks (Android's Base64.DEFAULT) are allowed; anything else outside the alphabet is not.
            if (!(data instanceof String) || !((String) data).matches("[A-Za-z0-9+/=\\s]+")) throw Reply.fail(400, "data must be a base64 string");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode((String) data);
            } catch (IllegalArgumentException e) {
                throw Reply.fail(400, "data is not base64");
            }
            JSONObject stored = store.insert("files", new JSONObject().put("userId", req.userId()).put("path", path)
                    .put("contentType", Store.str(file, "contentType")).put("size", bytes.length)
                    .put("data", Base64.getEncoder().encodeToString(bytes)));
            urls.put("http://" + req.header("Host") + "/" + req.version + "/files/" + stored.getString("_id")
                    + path.substring(path.lastIndexOf('.')));
        }
        return Reply.ok(urls);
    }

    /** The stored bytes of an uploaded file, by the name its URL gives ({id}.{ext}), with its content type. */
    Reply file(Request req) {
        String name = req.param("name");
        JSONObject file = store.find("files", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        if (file == null) throw Reply.fail(404, "File not found");
        return Reply.file(Store.str(file, "contentType"), Base64.getDecoder().decode(file.optString("data")));
    }
}
