// Backend stand-in for tests/start (not the real backend): tracking maps, bird view, device and trip histories.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collections: devices (the client GPS devices: {_id, name, imei, companyId, type, status,
 * onlineStatus, registrationPermitNumber, odometer (metres), branchId?, deviceId {hardware: _id,
 * imei, name, deviceModel, simNumber, status, onlineStatus}}) and deviceLocations (the fixes of a
 * device: {_id, clientDeviceId, imei, location [lng,lat], speed (km/h), course, distanceTravelled
 * (metres from the previous fix), created, locationInfo {name, formattedAddress, admin1Name,
 * admin2Name, zipCode, city, state}}). A fix's parking ({created, modified, duration}) and
 * parkingDuration (that duration, ms as text) are computed: it is parked from the first of a run
 * of fixes at speed 0; a moving fix's movingObJect (the same shape) and movingDuration (ms, as
 * text) count from the first of a run of moving fixes, as the
 * app's LatestLocationId reads them. A device's latest location is its
 * newest fix. Trips (the trips area's collection, trips.v2.model.Trip JSON) and their pings
 * ({trip_id, unique_id, lat, lng, formatted_address, created}) give the phone and driver-app
 * vehicles; a trip's GPS source is the device whose imei is the source's unique_id.
 * liveUpdateRequests records the app's requests for live updates ({companyId, kind, sim}).
 */
public final class MapsApi {
    private static final long MINUTE = 60_000L;
    /** A gap longer than this between two fixes counts as inactive time. */
    private static final long INACTIVE_GAP = 30 * MINUTE;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Store store;

    private MapsApi(Store store) {
        this.store = store;
    }

    public static void register(Router router, Store store) {
        MapsApi api = new MapsApi(store);
        api.dateSeededFixes();
        router.get("v2/trips/{orgId}/trip-bird-view", api::tripBirdView);
        router.get("v2/trips/gps-bird-view-details", api::gpsBirdViewDetails);
        router.get("v1/trips/{id}/trip-device-details", api::tripDeviceDetails);
        router.get("v1/trips/{id}/driver/history", api::driverHistory);
        router.get("v3/trips/{id}/history", api::tripHistory);
        router.get("v3/trips/{id}/history/{phone}", api::phoneHistory);
        // GET devices is also the new-trip device picker's (NewTripApi, unversioned): the admin map's
        // request (type=...) is answered here, any other goes on to the picker through v2
        router.get("v1/devices", req -> req.query("type") != null ? api.adminDevices(req)
                : router.dispatch("GET", "v2", "devices", req.query, req.headers, req.body));
        router.get("v1/devices/history", api::deviceHistory);
        router.get("v1/devices/metrics", api::odometerMetrics);
        router.get("v1/devices/{id}", req -> Reply.ok(api.deviceView(api.device(req.param("id")))));
        router.put("v1/devices/{id}/client-device", api::rename);
        router.put("v1/devices/{id}/client-device-odometer", api::odometer);
        router.get("v1/metrics/device/average/{id}", api::averageMetrics);
        router.put("v1/phone-tracking/live-tracking-updates-for-trips", api::liveUpdates);
        router.put("v1/phone-tracking/{sim}/live-tracking-updates-bird-view", api::liveUpdates);
        router.put("v1/phone-tracking/{sim}/live-tracking-updates", api::liveUpdates);
        router.get("v3/bird-view/markers", api::markers);
        router.get("v3/bird-view", api::birdView);
        router.get("v3/bird-view/{id}", api::birdViewRow);
    }

    /** Seeded fixes give their age in minutes: they are dated from the stand-in's start. */
    private void dateSeededFixes() {
        long now = System.currentTimeMillis();
        for (JSONObject fix : store.list("deviceLocations", f -> f.has("minutesAgo"))) {
            store.modify("deviceLocations", Store.str(fix, "_id"), f -> {
                f.put("created", iso(now - f.getLong("minutesAgo") * MINUTE));
                f.remove("minutesAgo");
            });
        }
    }

    // ---- time and geometry ----

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static long millis(String iso) {
        return iso == null ? 0 : Instant.parse(iso).toEpochMilli();
    }

    /** A query time: epoch milliseconds or ISO. */
    private static long time(Request req, String name, long fallback) {
        String value = req.query(name);
        if (value == null || value.isEmpty()) return fallback;
        if (value.matches("\\d+")) return Long.parseLong(value);
        try {
            return millis(value);
        } catch (RuntimeException e) {
            throw Reply.fail(400, "Invalid " + name + ": " + value);
        }
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---- devices and their fixes ----

    private String company(Request req) {
        return Store.str(req.user(), "companyId");
    }

    /** The device's IMEI: its own, else its hardware's. */
    private static String imei(JSONObject device) {
        return device.has("imei") ? Store.str(device, "imei") : Store.str(device, "deviceId.imei");
    }

    private JSONObject deviceByImei(String imei) {
        return imei == null ? null : store.first("devices", d -> imei.equals(imei(d)));
    }

    private JSONObject device(String idOrImei) {
        JSONObject device = store.first("devices", d -> idOrImei.equals(Store.str(d, "_id")) || idOrImei.equals(imei(d)));
        if (device == null) throw Reply.fail(404, "Device not found");
        return device;
    }

    /** The device's fixes, oldest first, each with its computed parking when stopped. */
    private List<JSONObject> fixes(String deviceId) throws JSONException {
        List<JSONObject> fixes = Store.sortBy(store.list("deviceLocations", f -> deviceId.equals(Store.str(f, "clientDeviceId"))), "created", false);
        String stopStart = null, moveStart = null;
        for (JSONObject fix : fixes) {
            if (fix.optDouble("speed", 0) > 0) {
                stopStart = null;
                if (moveStart == null) moveStart = Store.str(fix, "created");
                long moving = millis(Store.str(fix, "created")) - millis(moveStart);
                fix.put("movingObJect", new JSONObject().put("created", moveStart).put("modified", Store.str(fix, "created")).put("duration", moving))
                        .put("movingDuration", String.valueOf(moving));
                continue;
            }
            moveStart = null;
            if (stopStart == null) stopStart = Store.str(fix, "created");
            long duration = millis(Store.str(fix, "created")) - millis(stopStart);
            fix.put("parking", new JSONObject().put("created", stopStart).put("modified", Store.str(fix, "created")).put("duration", duration))
                    .put("parkingDuration", String.valueOf(duration));
        }
        return fixes;
    }

    /** The newest fix; a device with no fixes keeps the latestLocationId its record holds, if any. */
    private JSONObject latestFix(JSONObject device) throws JSONException {
        List<JSONObject> fixes = fixes(Store.str(device, "_id"));
        return fixes.isEmpty() ? device.optJSONObject("latestLocationId") : fixes.get(fixes.size() - 1);
    }

    /** A fix as the app's LatestLocationId reads it. */
    private static JSONObject fixView(JSONObject fix, JSONObject device) throws JSONException {
        JSONObject view = Store.copy(fix);
        view.put("mode", "gps").put("onlineStatus", device.optBoolean("onlineStatus"));
        if (!view.has("imei")) view.put("imei", imei(device));
        return view;
    }

    /** The active trip of the device's company whose GPS source is this device, or null. */
    private JSONObject tripOfDevice(JSONObject device) {
        String imei = imei(device);
        if (imei == null) return null;
        String company = Store.str(device, "companyId");
        return store.first("trips", t -> Store.bool(t, "isActive") && String.valueOf(company).equals(Store.str(t, "company_id"))
                && sources(t, "gps").stream().anyMatch(s -> imei.equals(Store.str(s, "unique_id"))));
    }

    /** The devices/{id} answer: the device with its latest fix, parking, vehicle and trip ETA. */
    private JSONObject deviceView(JSONObject device) throws JSONException {
        JSONObject view = Store.copy(device);
        view.put("imei", imei(device));
        if (!view.has("name") && device.has("deviceId")) view.put("name", Store.str(device, "deviceId.name"));
        JSONObject latest = latestFix(device);
        if (latest != null) {
            view.put("latestLocationId", fixView(latest, device));
            if (latest.has("parking")) view.put("parking", latest.getJSONObject("parking"));
            if (latest.optInt("course") != 0) view.put("course", latest.optInt("course"));
        }
        if (device.has("registrationPermitNumber")) {
            view.put("attachedVehicle", new JSONObject().put("registrationPermitNumber", device.getString("registrationPermitNumber")));
        }
        JSONObject trip = tripOfDevice(device);
        if (trip != null && trip.has("eta_estimated")) {
            view.put("tripVehicle", new JSONObject().put("expectedTimeofArrival", new JSONObject().put("estimated", trip.getString("eta_estimated"))));
        }
        return view;
    }

    Reply adminDevices(Request req) throws JSONException {
        String company = company(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject device : store.list("devices", d -> company.equals(Store.str(d, "companyId")))) out.add(deviceView(device));
        return Reply.ok(Store.toArray(out));
    }

    Reply rename(Request req) throws JSONException {
        String name = req.require("name");
        JSONObject device = device(req.param("id"));
        return Reply.ok(deviceView(store.update("devices", Store.str(device, "_id"), new JSONObject().put("name", name))));
    }

    /** The odometer arrives in metres (the app sends km x 1000). */
    Reply odometer(Request req) throws JSONException {
        Object value = req.json().opt("distanceTravelled");
        double metres;
        try {
            metres = Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "distanceTravelled must be a number");
        }
        if (metres < 0) throw Reply.fail(400, "distanceTravelled must not be negative");
        JSONObject device = device(req.param("id"));
        store.update("devices", Store.str(device, "_id"), new JSONObject().put("odometer", Math.round(metres)));
        return Reply.ok(new JSONObject().put("distanceTravelled", Math.round(metres)));
    }

    Reply odometerMetrics(Request req) throws JSONException {
        String imei = req.query("imei");
        if (imei == null) throw Reply.fail(400, "imei is required");
        return Reply.ok(new JSONObject().put("distanceTravelled", device(imei).optLong("odometer")));
    }

    /** The fixes between from and to, the stops of 3 minutes or more, no geofence crossings. */
    Reply deviceHistory(Request req) throws JSONException {
        String id = req.query("device");
        if (id == null) throw Reply.fail(400, "device is required");
        JSONObject device = device(id);
        long from = time(req, "from", 0), to = time(req, "to", System.currentTimeMillis());
        List<JSONObject> fixes = new ArrayList<>();
        for (JSONObject fix : fixes(Store.str(device, "_id"))) {
            long at = millis(Store.str(fix, "created"));
            if (at >= from && at <= to) fixes.add(fixView(fix, device));
        }
        return Reply.ok(history(fixes));
    }

    private static JSONObject history(List<JSONObject> fixes) throws JSONException {
        JSONArray parked = new JSONArray();
        for (int i = 0; i < fixes.size(); i++) {
            JSONObject parking = fixes.get(i).optJSONObject("parking");
            boolean lastOfStop = i == fixes.size() - 1 || fixes.get(i + 1).optJSONObject("parking") == null;
            if (parking != null && lastOfStop && parking.getLong("duration") >= 3 * MINUTE) {
                parked.put(new JSONObject().put("coOrdinates", new JSONObject()).put("locationInfo", fixes.get(i).opt("locationInfo"))
                        .put("duration", parking.getLong("duration")).put("created", parking.getString("created")));
            }
        }
        return new JSONObject().put("polyLines", new JSONArray()).put("deviceHistory", Store.toArray(fixes)).put("parkedHistory", parked)
                .put("geooFenceIntersections", new JSONObject().put("inside", new JSONArray()).put("outside", new JSONArray()));
    }

    /**
     * Metrics of the fixes between fromDay and toDay: time between fixes counts as moving (the
     * earlier fix moving), parked (stopped) or inactive (a gap of more than 30 minutes), in ms.
     */
    Reply averageMetrics(Request req) throws JSONException {
        JSONObject device = device(req.param("id"));
        long from = time(req, "fromDay", 0), to = time(req, "toDay", System.currentTimeMillis());
        long moving = 0, parked = 0, inactive = 0, metres = 0;
        int maxSpeed = 0;
        JSONObject previous = null;
        for (JSONObject fix : fixes(Store.str(device, "_id"))) {
            long at = millis(Store.str(fix, "created"));
            if (at < from || at > to) continue;
            if (previous != null) {
                long gap = at - millis(Store.str(previous, "created"));
                if (gap > INACTIVE_GAP) inactive += gap;
                else if (previous.optDouble("speed", 0) > 0) moving += gap;
                else parked += gap;
                metres += fix.optLong("distanceTravelled");
            }
            maxSpeed = Math.max(maxSpeed, (int) Math.round(fix.optDouble("speed", 0)));
            previous = fix;
        }
        JSONObject metrics = new JSONObject().put("movingDuration", moving).put("parkedDuration", parked).put("inactiveDuration", inactive)
                .put("totalMts", metres).put("maxSpeed", maxSpeed);
        if (moving > 0) metrics.put("avgSpeed", metres / 1000.0 / (moving / 3600000.0));
        return Reply.ok(metrics);
    }

    /**
     * The app asks the server to publish fresh positions on the vehicle channel; the stand-in has
     * no PubNub to publish on, so it records the request (liveUpdateRequests) and says what it covers.
     */
    Reply liveUpdates(Request req) throws JSONException {
        String company = company(req);
        String kind = req.path.endsWith("for-trips") ? "trips" : req.path.endsWith("bird-view") ? "bird-view" : "tracking";
        store.insert("liveUpdateRequests", new JSONObject().put("companyId", company).put("kind", kind).put("sim", req.param("sim")));
        int trips = store.count("trips", t -> Store.bool(t, "isActive") && company.equals(Store.str(t, "company_id")));
        return Reply.ok(new JSONObject().put("message", "Live updates requested for " + trips + " trips"));
    }

    // ---- trips: sources, pings ----

    private static List<JSONObject> sources(JSONObject trip, String mode) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray vehicles = trip.optJSONArray("trip_vehicle_ids");
        for (int i = 0; vehicles != null && i < vehicles.length(); i++) {
            JSONArray sources = vehicles.optJSONObject(i).optJSONArray("tracking_source_ids");
            for (int j = 0; sources != null && j < sources.length(); j++) {
                JSONObject source = sources.optJSONObject(j);
                if (mode == null || mode.equals(Store.str(source, "mode"))) out.add(source);
            }
        }
        return out;
    }

    private JSONObject trip(String id) {
        JSONObject trip = store.find("trips", id);
        if (trip == null) throw Reply.fail(404, "Trip not found");
        return trip;
    }

    /** A trip's pings of one phone (by its unique_id), oldest first. */
    private List<JSONObject> pings(String tripId, String phone) {
        return Store.sortBy(store.list("pings", p -> tripId.equals(Store.str(p, "trip_id")) && phone.equals(Store.str(p, "unique_id"))), "created", false);
    }

    /** A ping as a fix (DeviceLastLocation / LatestLocationId), distance from the previous one. */
    private static JSONObject pingFix(JSONObject ping, JSONObject previous, String mode) throws JSONException {
        double metres = previous == null ? 0 : metres(previous.optDouble("lat"), previous.optDouble("lng"), ping.optDouble("lat"), ping.optDouble("lng"));
        return new JSONObject().put("_id", Store.str(ping, "_id")).put("location", new JSONArray().put(ping.optDouble("lng")).put(ping.optDouble("lat")))
                .put("created", Store.str(ping, "created")).put("speed", 0).put("course", 0).put("mode", mode)
                .put("tripId", Store.str(ping, "trip_id")).put("distanceTravelled", Math.round(metres))
                .put("locationInfo", new JSONObject().put("name", Store.str(ping, "formatted_address")).put("formattedAddress", Store.str(ping, "formatted_address")));
    }

    private static List<JSONObject> pingFixes(List<JSONObject> pings, String mode) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < pings.size(); i++) out.add(pingFix(pings.get(i), i == 0 ? null : pings.get(i - 1), mode));
        return out;
    }

    /** The latest fix of a phone or driver-app source: its newest ping, else the trip's latest location. */
    private JSONObject sourceFix(JSONObject trip, JSONObject source) throws JSONException {
        String phone = Store.str(source, "unique_id");
        List<JSONObject> pings = pings(Store.str(trip, "_id"), phone);
        if (!pings.isEmpty()) {
            return pingFix(pings.get(pings.size() - 1), pings.size() > 1 ? pings.get(pings.size() - 2) : null, Store.str(source, "mode"));
        }
        JSONObject latest = trip.optJSONObject("latest_location_id");
        if (latest == null || !phone.equals(Store.str(latest, "uniqueId"))) return null;
        return Store.copy(latest).put("tripId", Store.str(trip, "_id")).put("mode", Store.str(source, "mode"));
    }

    private static JSONObject vehicleOf(JSONObject trip, JSONObject source) {
        JSONArray vehicles = trip.optJSONArray("trip_vehicle_ids");
        for (int i = 0; vehicles != null && i < vehicles.length(); i++) {
            if (String.valueOf(Store.str(source, "trip_vehicle_id")).equals(Store.str(vehicles.optJSONObject(i), "_id"))) return vehicles.optJSONObject(i);
        }
        return vehicles != null && vehicles.length() > 0 ? vehicles.optJSONObject(0) : new JSONObject();
    }

    private static JSONObject place(JSONObject trip, boolean last) {
        JSONArray locations = trip.optJSONArray("trip_location_ids");
        if (locations == null || locations.length() == 0) return null;
        return locations.optJSONObject(last ? locations.length() - 1 : 0);
    }

    // ---- the tracking map (trip-bird-view) and the live lookups ----

    /** The organisation's GPS devices, and the phone and driver-app sources of its active trips. */
    Reply tripBirdView(Request req) throws JSONException {
        String company = req.param("orgId");
        JSONArray out = new JSONArray();
        for (JSONObject device : store.list("devices", d -> company.equals(Store.str(d, "companyId")))) {
            JSONObject item = new JSONObject().put("mode", "gps").put("clientDeviceId", deviceView(device));
            JSONObject trip = tripOfDevice(device);
            if (trip != null && trip.has("eta_estimated")) {
                item.put("expectedTimeofArrival", new JSONObject().put("estimated", trip.getString("eta_estimated")));
            }
            if (device.has("registrationPermitNumber")) item.put("registrationPermitNumber", device.getString("registrationPermitNumber"));
            out.put(item);
        }
        for (JSONObject trip : store.list("trips", t -> Store.bool(t, "isActive") && company.equals(Store.str(t, "company_id")))) {
            for (JSONObject source : sources(trip, null)) {
                if (!"gps".equals(Store.str(source, "mode"))) out.put(sourceItem(trip, source));
            }
        }
        return Reply.ok(out);
    }

    private JSONObject sourceItem(JSONObject trip, JSONObject source) throws JSONException {
        JSONObject vehicle = vehicleOf(trip, source);
        JSONObject fix = sourceFix(trip, source);
        JSONObject tripVehicle = new JSONObject().put("_id", Store.str(vehicle, "_id")).put("company", Store.str(trip, "company_id"));
        if (fix != null) tripVehicle.put("latestLocationId", fix);
        if (trip.has("eta_estimated")) tripVehicle.put("expectedTimeofArrival", new JSONObject().put("estimated", trip.getString("eta_estimated")));
        JSONObject from = place(trip, false), to = place(trip, true);
        if (from != null && from.has("location")) tripVehicle.put("from", new JSONObject().put("location", from.get("location")));
        if (to != null && to.has("location")) tripVehicle.put("to", new JSONObject().put("location", to.get("location")));
        JSONArray phones = new JSONArray();
        for (JSONObject other : sources(trip, null)) {
            if (!"gps".equals(Store.str(other, "mode"))) phones.put(new JSONObject().put("name", Store.str(other, "display_name")).put("phoneNumber", Store.str(other, "unique_id")));
        }
        double total = fix == null ? 0 : pingFixes(pings(Store.str(trip, "_id"), Store.str(source, "unique_id")), "").stream().mapToLong(f -> f.optLong("distanceTravelled")).sum();
        JSONObject item = new JSONObject().put("_id", Store.str(source, "_id")).put("mode", Store.str(source, "mode"))
                .put("tripId", Store.str(trip, "_id")).put("uniqueId", Store.str(trip, "unique_id"))
                .put("name", Store.str(source, "display_name")).put("phoneNumber", Store.str(source, "unique_id"))
                .put("imei", Store.str(source, "unique_id")).put("registrationPermitNumber", Store.str(vehicle, "registration_permit_number")).put("consent", Store.str(source, "consent"))
                .put("onlineStatus", fix != null).put("inTrip", true).put("totalDistance", String.valueOf(Math.round(total)))
                .put("averageSpeed", Store.str(trip, "speed_average")).put("tripVehicle", tripVehicle).put("sources", phones);
        if (from != null) item.put("pickUpAddress", new JSONObject().put("name", Store.str(from, "name")));
        if (to != null) item.put("dropAddress", new JSONObject().put("name", Store.str(to, "name")));
        return item;
    }

    /** TrackingLive's lookup of a GPS device's new fix. */
    Reply gpsBirdViewDetails(Request req) throws JSONException {
        String id = req.query("clientDeviceId");
        if (id == null) throw Reply.fail(400, "clientDeviceId is required");
        JSONObject device = device(id);
        JSONObject latest = latestFix(device);
        JSONObject data = new JSONObject().put("clientDeviceId", Store.str(device, "_id"));
        if (latest != null) data.put("latestLocationId", fixView(latest, device));
        return Reply.ok(new JSONArray().put(data));
    }

    /** A trip vehicle (by its id, or a trip by its id) with its mode, trip and latest location. */
    Reply tripDeviceDetails(Request req) throws JSONException {
        String id = req.param("id");
        JSONObject trip = store.first("trips", t -> id.equals(Store.str(t, "_id"))
                || sources(t, null).stream().anyMatch(s -> id.equals(Store.str(s, "trip_vehicle_id"))));
        if (trip == null) throw Reply.fail(404, "Trip vehicle not found");
        JSONObject source = sources(trip, null).stream().filter(s -> id.equals(Store.str(s, "trip_vehicle_id"))).findFirst()
                .orElse(sources(trip, null).isEmpty() ? new JSONObject() : sources(trip, null).get(0));
        JSONObject vehicle = Store.copy(vehicleOf(trip, source));
        String mode = Store.str(source, "mode");
        vehicle.put("mode", mode).put("tripId", new JSONObject().put("_id", Store.str(trip, "_id")).put("uniqueId", Store.str(trip, "unique_id")));
        JSONObject fix = null;
        if ("gps".equals(mode)) {
            JSONObject device = deviceByImei(Store.str(source, "unique_id"));
            JSONObject latest = device == null ? null : latestFix(device);
            if (latest != null) fix = fixView(latest, device);
        } else if (mode != null) {
            fix = sourceFix(trip, source);
        }
        if (fix != null) vehicle.put("latestLocationId", fix);
        JSONArray phones = new JSONArray();
        for (JSONObject other : sources(trip, null)) {
            if (!"gps".equals(Store.str(other, "mode"))) phones.put(new JSONObject().put("name", Store.str(other, "display_name")).put("phoneNumber", Store.str(other, "unique_id")));
        }
        return Reply.ok(new JSONObject().put("tripVehicle", vehicle).put("phoneSource", phones));
    }

    // ---- trip histories ----

    /** A driver-app phone's pings of a trip between from and to, in the devices/history shape. */
    Reply driverHistory(Request req) throws JSONException {
        String phone = req.query("phone");
        if (phone == null || phone.isEmpty() || phone.equals("null")) throw Reply.fail(400, "phone is required");
        JSONObject trip = trip(req.param("id"));
        long from = time(req, "from", 0), to = time(req, "to", System.currentTimeMillis());
        List<JSONObject> fixes = new ArrayList<>();
        for (JSONObject fix : pingFixes(pings(Store.str(trip, "_id"), phone), "driver")) {
            long at = millis(Store.str(fix, "created"));
            if (at >= from && at <= to) fixes.add(fix);
        }
        return Reply.ok(history(fixes));
    }

    /** One phone's pings of a trip: data.list.deviceHistory. */
    Reply phoneHistory(Request req) throws JSONException {
        JSONObject trip = trip(req.param("id"));
        List<JSONObject> fixes = pingFixes(pings(Store.str(trip, "_id"), req.param("phone")), "phone");
        return Reply.ok(new JSONObject().put("list", new JSONObject().put("deviceHistory", Store.toArray(fixes))));
    }

    /** The trip's history by source: the GPS route, the driver-app routes and the phones' pings. */
    Reply tripHistory(Request req) throws JSONException {
        JSONObject trip = trip(req.param("id"));
        long start = trip.has("time_start") ? millis(trip.getString("time_start")) : millis(Store.str(trip, "created"));
        JSONObject data = new JSONObject();
        JSONObject drivers = new JSONObject(), phones = new JSONObject();
        for (JSONObject source : sources(trip, null)) {
            String key = Store.str(source, "unique_id"), mode = Store.str(source, "mode");
            List<JSONObject> fixes = new ArrayList<>();
            if ("gps".equals(mode)) {
                JSONObject device = deviceByImei(key);
                if (device == null) continue;
                for (JSONObject fix : fixes(Store.str(device, "_id"))) {
                    if (millis(Store.str(fix, "created")) >= start) fixes.add(fix);
                }
            } else {
                fixes = pingFixes(pings(Store.str(trip, "_id"), key), mode);
            }
            JSONArray markers = new JSONArray();
            JSONArray distances = new JSONArray();
            long distance = 0;
            for (int i = 0; i < fixes.size(); i++) {
                JSONObject fix = fixes.get(i);
                distance += fix.optLong("distanceTravelled");
                distances.put(distance);
                markers.put(marker(fix, i, mode));
            }
            if ("phone".equals(mode)) {
                phones.put(key, new JSONObject().put("markers", markers).put("bounds", new JSONObject()));
                continue;
            }
            JSONObject route = new JSONObject().put("key", key).put("mode", mode).put("distance", distance)
                    .put("deviceHistory", markers).put("deviceDistanceHistory", distances).put("bounds", new JSONObject());
            if (markers.length() > 0) route.put("marker", markers.get(markers.length() - 1));
            if ("gps".equals(mode)) data.put("gps", route);
            else drivers.put(key, route);
        }
        if (drivers.length() > 0) data.put("driver", drivers);
        if (phones.length() > 0) data.put("phone", phones);
        return Reply.ok(data);
    }

    private static JSONObject marker(JSONObject fix, int order, String mode) throws JSONException {
        JSONArray location = fix.getJSONArray("location");
        boolean parked = fix.has("parking") && fix.getJSONObject("parking").optLong("duration") >= 3 * MINUTE;
        boolean moving = fix.optDouble("speed", 0) > 0;
        JSONObject info = fix.optJSONObject("locationInfo");
        return new JSONObject().put("_id", Store.str(fix, "_id")).put("order", order).put("course", fix.optInt("course"))
                .put("created", Store.str(fix, "created")).put("formattedAddress", info == null ? null : Store.str(info, "formattedAddress"))
                .put("isMoving", moving).put("isParked", parked).put("isInactive", false)
                .put("lat", location.getDouble(1)).put("lng", location.getDouble(0)).put("speed", fix.optDouble("speed", 0))
                .put("markerColor", parked ? "orange" : "green").put("mode", mode);
    }

    // ---- bird view ----

    /** A bird-view row and what its filters look at. */
    private static final class Row {
        JSONObject json;
        JSONObject trip;
        boolean online;
        boolean parked;
        String branchId;
        List<String> modes = new ArrayList<>();
    }

    /**
     * Every vehicle of the company: its GPS devices (with the active trip they track, if any), and
     * the vehicles of active trips tracked only by phone or driver app.
     */
    private List<Row> rows(String company) throws JSONException {
        Map<String, Row> rows = new LinkedHashMap<>();
        for (JSONObject device : store.list("devices", d -> company.equals(Store.str(d, "companyId")))) {
            JSONObject fix = latestFix(device);
            Row row = row(Store.str(device, "_id"), Store.str(device, "registrationPermitNumber"), tripOfDevice(device), fix, "gps",
                    device.optBoolean("onlineStatus"));
            row.branchId = Store.str(device, "branchId");
            rows.put(Store.str(device, "_id"), row);
        }
        for (JSONObject trip : store.list("trips", t -> Store.bool(t, "isActive") && company.equals(Store.str(t, "company_id")))) {
            for (JSONObject source : sources(trip, null)) {
                String mode = Store.str(source, "mode");
                if ("gps".equals(mode) && deviceByImei(Store.str(source, "unique_id")) != null) continue;
                JSONObject vehicle = vehicleOf(trip, source);
                String id = Store.str(vehicle, "_id");
                Row existing = rows.get(id);
                if (existing != null) {
                    existing.modes.add(mode);
                    existing.json.put("modes", new JSONArray(existing.modes));
                    continue;
                }
                JSONObject fix = "gps".equals(mode) ? null : sourceFix(trip, source);
                rows.put(id, row(id, Store.str(vehicle, "registration_permit_number"), trip, fix, mode, fix != null));
            }
        }
        return new ArrayList<>(rows.values());
    }

    private static Row row(String id, String registration, JSONObject trip, JSONObject fix, String mode, boolean online) throws JSONException {
        Row row = new Row();
        row.trip = trip;
        row.online = online;
        row.modes.add(mode);
        row.parked = fix != null && fix.has("parking") && fix.getJSONObject("parking").optLong("duration") >= 3 * MINUTE;
        String color = !online ? "red" : row.parked ? "orange" : "green";
        row.json = new JSONObject().put("_id", id).put("registration_permit_number", registration).put("modes", new JSONArray(row.modes))
                .put("color_code", !online ? "#FFEBEE" : row.parked ? "#FFF3E0" : "#E8F5E9");
        if (trip != null) {
            row.json.put("trip_id", trip);
            JSONObject last = place(trip, true);
            if (last != null && last.has("variance_in_time")) row.json.put("variance", last.getString("variance_in_time"));
        }
        if (fix != null) {
            JSONObject location = new JSONObject().put("_id", Store.str(fix, "_id")).put("location", fix.get("location"))
                    .put("speed", String.valueOf(fix.opt("speed"))).put("course", fix.optInt("course")).put("mode", mode)
                    .put("created", Store.str(fix, "created")).put("locationInfo", fix.opt("locationInfo"))
                    .put("distanceTravelled", String.valueOf(fix.optLong("distanceTravelled"))).put("markerColor", color)
                    .put("isMoving", online && !row.parked).put("isParked", row.parked).put("registration_permit_number", registration);
            row.json.put("latest_location_id", location).put("created", Store.str(fix, "created"));
        }
        return row;
    }

    private Row row(Request req, String id) throws JSONException {
        for (Row row : rows(company(req))) if (id.equals(Store.str(row.json, "_id"))) return row;
        throw Reply.fail(404, "Vehicle not found");
    }

    Reply markers(Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (Row row : rows(company(req))) {
            JSONObject location = row.json.optJSONObject("latest_location_id");
            if (location == null) continue;
            JSONArray lngLat = location.getJSONArray("location");
            out.put(new JSONObject().put("_id", Store.str(row.json, "_id")).put("lat", lngLat.getDouble(1)).put("lng", lngLat.getDouble(0))
                    .put("mode", location.getString("mode")).put("course", location.optInt("course")).put("markerColor", location.getString("markerColor")));
        }
        return Reply.ok(out);
    }

    Reply birdViewRow(Request req) throws JSONException {
        return Reply.ok(row(req, req.param("id")).json);
    }

    /** The rows the filters keep (modes, offline, non-trip, ETA passed, idle, trip fields, search), paged. */
    Reply birdView(Request req) throws JSONException {
        List<String> modes = req.queryAll("modes");
        long now = System.currentTimeMillis();
        List<JSONObject> kept = new ArrayList<>();
        for (Row row : rows(company(req))) {
            JSONObject trip = row.trip;
            if (!modes.isEmpty() && row.modes.stream().noneMatch(modes::contains)) continue;
            if (Boolean.TRUE.equals(req.queryBool("hide_offline")) && !row.online) continue;
            if (Boolean.TRUE.equals(req.queryBool("hide_non_trip_vehicles")) && trip == null) continue;
            if (Boolean.TRUE.equals(req.queryBool("eta_outside")) && (trip == null || !trip.has("eta_estimated") || millis(trip.getString("eta_estimated")) > now)) continue;
            if (Boolean.TRUE.equals(req.queryBool("idle_vehicles_only")) && !row.parked) continue;
            if (!matches(req.query("branch_id"), trip, "visible_to", row.branchId)) continue;
            if (!matches(req.query("customer_id"), trip, "customer_id._id", null)) continue;
            if (!matches(req.query("transporter_id"), trip, "transporter_id._id", null)) continue;
            if (!matches(req.query("trip_category_id"), trip, "trip_category_id._id", null)) continue;
            kept.add(row.json);
        }
        return Reply.page(req, Store.search(kept, req.query("search"), "registration_permit_number", "trip_id.unique_id"));
    }

    /** No wanted id keeps the row; else the trip's field (an id or a list of ids) or the row's own id must hold it. */
    private static boolean matches(String wanted, JSONObject trip, String field, String own) {
        if (wanted == null || wanted.isEmpty()) return true;
        if (wanted.equals(own)) return true;
        Object value = trip == null ? null : Store.get(trip, field);
        if (value instanceof JSONArray) return value.toString().contains("\"" + wanted + "\"");
        return value != null && wanted.equals(value.toString());
    }
}
