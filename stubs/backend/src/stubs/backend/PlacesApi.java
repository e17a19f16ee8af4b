// Backend stand-in for tests/start (not the real backend): branches, geofences and the address book.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Collections: branches ({_id, name, companyId, status, address{name, line1, line2, city, state,
 * location[lng,lat]}}), trips (visible_to[] holds the branch ids a trip is shown to).
 */
public final class PlacesApi {
    private final Store store;

    private PlacesApi(Store store) {
        this.store = store;
    }

    public static void register(Router router, Store store) {
        PlacesApi api = new PlacesApi(store);
        router.get("company/{id}/get-branches", api::branches);
        router.post("v3/trips/{id}/add-branch-to-trip", api::addBranchToTrip);
    }

    // ---- branches ----

    /** A company's branches: status, name (contains, any case) and hasAddress filters, then skip/limit. */
    Reply branches(Request req) {
        String companyId = req.param("id");
        if (store.find("companies", companyId) == null) throw Reply.fail(404, "Company not found");
        String status = req.query("status");
        Boolean hasAddress = req.queryBool("hasAddress");
        List<JSONObject> found = store.list("branches", b -> companyId.equals(Store.str(b, "companyId"))
                && (status == null || status.isEmpty() || status.equalsIgnoreCase(Store.str(b, "status")))
                && (hasAddress == null || hasAddress == (Store.get(b, "address.name") != null)));
        found = Store.search(Store.sortBy(found, "name", false), req.query("name"), "name");
        return Reply.page(req, found);
    }

    Reply addBranchToTrip(Request req) throws JSONException {
        String branchId = req.require("branchId");
        if (store.find("branches", branchId) == null && store.find("companies", branchId) == null) {
            throw Reply.fail(404, "Branch not found");
        }
        JSONObject trip = store.modify("trips", req.param("id"), t -> {
            JSONArray visible = t.optJSONArray("visible_to");
            if (visible == null) t.put("visible_to", visible = new JSONArray());
            for (int i = 0; i < visible.length(); i++) {
                if (branchId.equals(visible.optString(i))) throw Reply.fail(400, "The branch is already on this trip");
            }
            visible.put(branchId);
        });
        if (trip == null) throw Reply.fail(404, "Trip not found");
        return Reply.ok(new JSONObject().put("message", "Branch added to the trip"));
    }
}
