// Backend stand-in for tests/start (not the real backend): branches, geofences and the address book.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collections: branches ({_id, name, companyId, status, address{name, line1, line2, city, state,
 * location[lng,lat]}}), trips (visible_to[] holds the branch ids a trip is shown to), geofences
 * (as the app's GeoFence: {_id, name, companyId (the company or one of its branches), isGlobal,
 * type, tagType, location[lat,lng] and radius in km for a circle, coordinates[[lat,lng]...]}),
 * tripZones ({_id: trip id, geoZoneIds[]}: the geofences attached to a trip), addressBook (as the
 * app's AddressBook: {_id, name, completeAddress, line1, line2, landmark, locality, city, state,
 * pincode, country, countryShort, coordinates[lng,lat]}, plus the owner's companyId).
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
        router.get("geo-zones", api::geofences);
        router.post("geo-zones", api::createGeofence);
        router.put("geo-zones/change-global", api::changeGlobal);
        router.put("geo-zones/{id}/remove", api::removeGeofence);
        router.post("geo-zones/route-fence", api::routeFence);
        router.get("v3/zones/{tripId}", api::tripZones);
        router.get("v3/zones/{tripId}/available-zones", api::availableZones);
        router.put("v3/zones/{tripId}/attach-trip", api::attachToTrip);
        router.put("geo-zones/{tripId}/remove-trip-device", api::removeFromTrip);
        router.get("v3/address-book", api::addresses);
        router.post("v3/address-book", api::createAddress);
        router.put("v3/address-book/{id}", api::updateAddress);
        router.put("v3/address-book/remove/{id}", api::removeAddress);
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

    // ---- geofences ----

    /** The caller's company and the ids of its branches: the owners whose geofences it sees. */
    private Set<String> owners(Request req) {
        String companyId = Store.str(req.user(), "companyId");
        Set<String> owners = new HashSet<>();
        owners.add(companyId);
        for (JSONObject b : store.list("branches", b -> companyId.equals(Store.str(b, "companyId")))) owners.add(Store.str(b, "_id"));
        return owners;
    }

    private List<JSONObject> visibleGeofences(Request req) {
        Set<String> owners = owners(req);
        return Store.sortBy(store.list("geofences", g -> owners.contains(Store.str(g, "companyId"))), "created", false);
    }

    private JSONObject geofence(Request req, String id) {
        JSONObject g = id == null ? null : store.find("geofences", id);
        if (g == null || !owners(req).contains(Store.str(g, "companyId"))) throw Reply.fail(404, "Geofence not found");
        return g;
    }

    Reply geofences(Request req) {
        return Reply.ok(Store.toArray(visibleGeofences(req)));
    }

    /**
     * A circle {location[lat,lng], radius km} or a polygon {corners[[lat,lng]...], closed}, named
     * uniquely. A refused geofence is answered with HTTP 200 and the error body, which is where
     * the app looks for the reason (GeofenceDataHelper reads "data" or "error.message").
     */
    Reply createGeofence(Request req) throws JSONException {
        try {
            return Reply.ok(store.insert("geofences", newGeofence(req)));
        } catch (Reply.Failure refused) {
            return Reply.json(200, refused.reply.body);
        }
    }

    private JSONObject newGeofence(Request req) throws JSONException {
        JSONObject body = req.json();
        String name = req.require("name");
        String companyId = Store.str(req.user(), "companyId");
        if (store.first("geofences", g -> companyId.equals(Store.str(g, "companyId")) && name.equalsIgnoreCase(Store.str(g, "name"))) != null) {
            throw Reply.fail(400, "A geofence named " + name + " already exists");
        }
        JSONObject fence = new JSONObject().put("name", name).put("companyId", companyId).put("isGlobal", false)
                .put("tagType", body.optString("tagType", "Fence"));
        String type = req.require("type");
        if (type.equals("circle")) {
            JSONArray location = body.optJSONArray("location");
            double radius = body.optDouble("radius", 0);
            if (location == null || location.length() != 2 || !point(location.optDouble(0), location.optDouble(1))) {
                throw Reply.fail(400, "location must be [latitude, longitude]");
            }
            if (!(radius > 0)) throw Reply.fail(400, "radius must be more than 0");
            fence.put("type", type).put("location", location).put("radius", radius).put("coordinates", new JSONArray());
        } else if (type.equals("polygon")) {
            JSONArray corners = body.optJSONArray("corners");
            Set<String> distinct = new HashSet<>();
            for (int i = 0; corners != null && i < corners.length(); i++) {
                JSONArray c = corners.optJSONArray(i);
                if (c == null || c.length() != 2 || !point(c.optDouble(0), c.optDouble(1))) throw Reply.fail(400, "Each corner must be [latitude, longitude]");
                distinct.add(c.optDouble(0) + "," + c.optDouble(1));
            }
            if (distinct.size() < 3) throw Reply.fail(400, "A polygon needs at least 3 corners");
            if (!corners.get(0).toString().equals(corners.get(corners.length() - 1).toString())) {
                throw Reply.fail(400, "The polygon must end at its first corner");
            }
            fence.put("type", type).put("coordinates", corners);
        } else {
            throw Reply.fail(400, "type must be circle or polygon");
        }
        return fence;
    }

    private static boolean point(double lat, double lng) {
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
    }

    /** The app sends its whole GeoFence; only isGlobal is taken from it. */
    Reply changeGlobal(Request req) throws JSONException {
        JSONObject body = req.json();
        String id = geofence(req, req.require("_id")).getString("_id");
        if (!(body.opt("isGlobal") instanceof Boolean)) throw Reply.fail(400, "isGlobal must be true or false");
        return Reply.ok(store.update("geofences", id, new JSONObject().put("isGlobal", body.getBoolean("isGlobal"))));
    }

    /** Removes the geofence and takes it off every trip. */
    Reply removeGeofence(Request req) throws JSONException {
        String id = geofence(req, req.param("id")).getString("_id");
        store.remove("geofences", id);
        for (JSONObject zones : store.list("tripZones", z -> contains(z.optJSONArray("geoZoneIds"), id))) {
            store.modify("tripZones", zones.getString("_id"), z -> z.getJSONArray("geoZoneIds").remove(indexOf(z.getJSONArray("geoZoneIds"), id)));
        }
        return Reply.ok(new JSONObject().put("_id", id));
    }

    /**
     * A corridor 1 km either side of the straight line between the two ends (there is no road
     * network here): the left edge from start to end, the right edge back, closed; points as
     * [lng, lat].
     */
    Reply routeFence(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject start = body.optJSONObject("startLocation"), end = body.optJSONObject("endLocation");
        if (start == null || end == null || !start.has("lat") || !start.has("lng") || !end.has("lat") || !end.has("lng")) {
            throw Reply.fail(400, "startLocation and endLocation {lat, lng} are required");
        }
        double lat1 = start.getDouble("lat"), lng1 = start.getDouble("lng"), lat2 = end.getDouble("lat"), lng2 = end.getDouble("lng");
        if (!point(lat1, lng1) || !point(lat2, lng2)) throw Reply.fail(400, "Invalid coordinates");
        double kmLng = 111.32 * Math.cos(Math.toRadians((lat1 + lat2) / 2)), kmLat = 110.57;
        double dx = (lng2 - lng1) * kmLng, dy = (lat2 - lat1) * kmLat, length = Math.hypot(dx, dy);
        if (length < 0.01) throw Reply.fail(400, "The start and the end are the same place");
        double halfWidth = 1.0, offLng = -dy / length * halfWidth / kmLng, offLat = dx / length * halfWidth / kmLat;
        int steps = 10;
        JSONArray ring = new JSONArray();
        for (int side = 1; side >= -1; side -= 2) {
            for (int i = 0; i <= steps; i++) {
                double t = (double) (side == 1 ? i : steps - i) / steps;
                ring.put(new JSONArray().put(round(lng1 + t * (lng2 - lng1) + side * offLng)).put(round(lat1 + t * (lat2 - lat1) + side * offLat)));
            }
        }
        ring.put(ring.get(0));
        return Reply.ok(ring);
    }

    private static double round(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    // ---- a trip's geofences ----

    private JSONArray tripZoneIds(String tripId) {
        if (store.find("trips", tripId) == null) throw Reply.fail(404, "Trip not found");
        JSONObject zones = store.find("tripZones", tripId);
        return zones == null || zones.optJSONArray("geoZoneIds") == null ? new JSONArray() : zones.optJSONArray("geoZoneIds");
    }

    Reply tripZones(Request req) {
        JSONArray ids = tripZoneIds(req.param("tripId"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : visibleGeofences(req)) if (contains(ids, Store.str(g, "_id"))) out.add(g);
        return Reply.ok(Store.toArray(out));
    }

    /** The caller's non-global geofences that the trip does not have yet. */
    Reply availableZones(Request req) {
        JSONArray ids = tripZoneIds(req.param("tripId"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : visibleGeofences(req)) if (!Store.bool(g, "isGlobal") && !contains(ids, Store.str(g, "_id"))) out.add(g);
        return Reply.ok(Store.toArray(out));
    }

    Reply attachToTrip(Request req) throws JSONException {
        String tripId = req.param("tripId");
        JSONArray ids = tripZoneIds(tripId);
        JSONArray zones = req.json().optJSONArray("zones");
        if (zones == null || zones.length() == 0) throw Reply.fail(400, "zones is required");
        for (int i = 0; i < zones.length(); i++) {
            String id = geofence(req, zones.optString(i)).getString("_id");
            if (!contains(ids, id)) ids.put(id);
        }
        if (store.find("tripZones", tripId) == null) store.insert("tripZones", new JSONObject().put("_id", tripId));
        return Reply.ok(store.update("tripZones", tripId, new JSONObject().put("geoZoneIds", ids)));
    }

    Reply removeFromTrip(Request req) throws JSONException {
        String tripId = req.param("tripId");
        JSONArray ids = tripZoneIds(tripId);
        JSONArray zone = req.json().optJSONArray("zone");
        if (zone == null || zone.length() == 0) throw Reply.fail(400, "zone is required");
        for (int i = 0; i < zone.length(); i++) {
            int at = indexOf(ids, zone.optString(i));
            if (at < 0) throw Reply.fail(404, "The geofence is not on this trip");
            ids.remove(at);
        }
        return Reply.ok(store.update("tripZones", tripId, new JSONObject().put("geoZoneIds", ids)));
    }

    private static int indexOf(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) if (values.optString(i).equals(value)) return i;
        return -1;
    }

    private static boolean contains(JSONArray values, String value) {
        return indexOf(values, value) >= 0;
    }

    // ---- address book ----

    private static final String[] ADDRESS_FIELDS = {"name", "completeAddress", "line1", "line2", "landmark", "locality",
            "city", "state", "pincode", "country", "countryShort"};

    /** The caller's company's entries matching q (name or any address part), by name, then skip/limit. */
    Reply addresses(Request req) {
        String companyId = Store.str(req.user(), "companyId");
        List<JSONObject> found = Store.sortBy(store.list("addressBook", a -> companyId.equals(Store.str(a, "companyId"))), "name", false);
        found = Store.search(found, req.query("q"), "name", "completeAddress", "line1", "line2", "locality", "city", "state", "pincode");
        for (JSONObject a : found) a.remove("companyId");
        return Reply.page(req, found);
    }

    /** The entry from the body, checked; id is the entry being changed (null for a new one). */
    private JSONObject addressFrom(Request req, String id) throws JSONException {
        JSONObject body = req.json(), entry = new JSONObject();
        for (String field : ADDRESS_FIELDS) entry.put(field, body.optString(field, "").trim());
        String name = req.require("name");
        for (String field : new String[]{"locality", "city", "state"}) {
            if (entry.getString(field).isEmpty()) throw Reply.fail(400, field + " is required");
        }
        String pincode = entry.getString("pincode");
        if (!pincode.isEmpty() && !pincode.matches("[1-9][0-9]{5}")) throw Reply.fail(400, "Invalid pincode");
        JSONArray coordinates = body.optJSONArray("coordinates");
        if (coordinates != null && coordinates.length() > 0) {
            if (coordinates.length() != 2 || !point(coordinates.optDouble(1), coordinates.optDouble(0))) {
                throw Reply.fail(400, "coordinates must be [longitude, latitude]");
            }
            entry.put("coordinates", coordinates);
        }
        String companyId = Store.str(req.user(), "companyId");
        entry.put("companyId", companyId);
        if (store.first("addressBook", a -> companyId.equals(Store.str(a, "companyId")) && !Store.str(a, "_id").equals(id)
                && name.equalsIgnoreCase(Store.str(a, "name"))) != null) {
            throw Reply.fail(400, "An address named " + name + " already exists");
        }
        return entry;
    }

    private String ownAddress(Request req) {
        JSONObject entry = store.find("addressBook", req.param("id"));
        if (entry == null || !Store.str(req.user(), "companyId").equals(Store.str(entry, "companyId"))) {
            throw Reply.fail(404, "Address not found");
        }
        return req.param("id");
    }

    Reply createAddress(Request req) throws JSONException {
        JSONObject entry = store.insert("addressBook", addressFrom(req, null));
        entry.remove("companyId");
        return Reply.ok(entry);
    }

    Reply updateAddress(Request req) throws JSONException {
        String id = ownAddress(req);
        JSONObject entry = addressFrom(req, id);
        if (!entry.has("coordinates")) entry.put("coordinates", JSONObject.NULL);
        return Reply.ok(store.update("addressBook", id, entry));
    }

    Reply removeAddress(Request req) throws JSONException {
        String id = ownAddress(req);
        store.remove("addressBook", id);
        return Reply.ok(new JSONObject().put("_id", id));
    }
}
