// Backend stand-in for tests/start (not the real backend): trip categories, transporters, templates.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collections (all scoped by the caller's company through company_id): tripCategories and
 * transporters ({_id, name}), tripTemplates ({_id, name, origin, destinations[], branches[],
 * cargo_category_id, distance_total, createdBy}); templates count as used by the trips whose
 * template_id names them. customers, cargoCategories, devices and drivers (v1 shapes, companyId).
 * A new trip goes into trips shaped as TripsApi documents it (plus template_id); its drivers are
 * the phone tracking sources of trip_vehicle_ids[0] (company_driver_id = the driver's _id); a
 * source is tracked while its status is "Active" (the app reads toTrack from the status alone),
 * "Not Started" before and "Completed" after.
 * trackingLog records each start and stop {trip_id, trackingSourceId, phoneNumber, carrier,
 * event, at}; consentLinks each consent link sent.
 */
public final class NewTripApi {
    private final Store store;

    private NewTripApi(Store store) {
        this.store = store;
    }

    public static void register(Router router, Store store) {
        NewTripApi api = new NewTripApi(store);
        router.get("v3/trips/category/list", req -> api.nameList(req, "tripCategories", "name"));
        router.post("tripCategory", req -> api.create(req, "tripCategories",
                new JSONObject().put("name", req.require("category"))));
        router.get("v3/transporters", req -> api.nameList(req, "transporters", "name"));
        router.post("v3/transporters", req -> api.create(req, "transporters",
                new JSONObject().put("name", req.require("name"))));
        router.get("v3/trips/templates/list", api::templates);
        router.get("v3/trips/templates/most-used", api::mostUsedTemplates);
        router.post("v3/trips/templates/create", api::createTemplate);
        router.post("v3/trips/templates/{id}/update", api::updateTemplate);
        router.post("v3/trips/templates/{id}/delete", api::deleteTemplate);
        router.get("customers", api::customers);
        router.get("cargo-categories/enabled/all", api::cargoCategories);
        router.get("devices", api::devices);
        router.get("drivers", api::drivers);
        router.post("drivers", api::createDriver);
        router.put("drivers/{id}/add-phone", api::addDriverPhone);
        router.post("v3/trips", api::createTrip);
        router.post("v3/locations/optimize-way-points", api::optimizeWayPoints);
        router.post("hlr", api::hlr);
        router.post("v3/trips/{id}/start-tracking", api::startTracking);
        router.post("v3/trips/{id}/stop-tracking", api::stopTracking);
        router.put("v3/trips/{id}/get-location", api::getLocation);
        router.put("v1/trips/{id}/update-driver", api::changeNumber);
        router.post("v3/trips/share-link/consent", api::sendConsent);
        router.get("phone-tracking/{org}/trip-slot-frequency-calculation", api::slotPings);
        router.get("v3/trips/{id}/drivers", api::tripDrivers);
        router.put("v3/trips/{id}/drivers", api::updateTripDrivers);
    }

    // ---- shared ----

    static String company(Request req) {
        return Store.str(req.user(), "companyId");
    }

    List<JSONObject> ofCompany(Request req, String collection) {
        return ofCompany(req, collection, "company_id");
    }

    /** The v1 collections (customers, devices, drivers ...) name the company companyId. */
    List<JSONObject> ofCompany(Request req, String collection, String companyField) {
        String company = company(req);
        return store.list(collection, r -> company.equals(Store.str(r, companyField)));
    }

    /** The company's record of a collection by id, else a 404. */
    JSONObject owned(Request req, String collection, String id) {
        JSONObject record = store.find(collection, id);
        if (record == null || !company(req).equals(Store.str(record, "company_id"))) {
            throw Reply.fail(404, "Not found");
        }
        return record;
    }

    /** {data: {list: page, total}} of the company's records whose field contains name_like. */
    Reply nameList(Request req, String collection, String field) throws JSONException {
        List<JSONObject> items = Store.sortBy(Store.search(ofCompany(req, collection), req.query("name_like"), field), field, false);
        JSONArray page = Store.page(items, req.queryInt("skip", 0), req.queryInt("limit", 0));
        return Reply.ok(new JSONObject().put("list", page).put("total", items.size()));
    }

    Reply create(Request req, String collection, JSONObject record) throws JSONException {
        record.put("company_id", company(req)).put("createdBy", req.userId());
        return Reply.ok(store.insert(collection, record));
    }

    // ---- pickers of a new trip ----

    Reply customers(Request req) throws JSONException {
        List<JSONObject> items = Store.sortBy(Store.search(ofCompany(req, "customers", "companyId"),
                req.query("customerName_like"), "customerName"), "customerName", false);
        JSONArray page = Store.page(items, req.queryInt("skip", 0), req.queryInt("limit", 0));
        return Reply.ok(new JSONObject().put("list", page).put("total", items.size()));
    }

    Reply cargoCategories(Request req) throws JSONException {
        List<JSONObject> items = ofCompany(req, "cargoCategories", "companyId");
        items.removeIf(c -> c.has("enabled") && !Store.bool(c, "enabled"));
        items = Store.sortBy(Store.search(items, req.query("name_like"), "name"), "name", false);
        JSONArray page = Store.page(items, req.queryInt("skip", 0), req.queryInt("limit", 0));
        return Reply.ok(new JSONObject().put("list", page).put("total", items.size()));
    }

    /** The company's devices; inTrip=false keeps those not on a trip. */
    Reply devices(Request req) {
        Boolean inTrip = req.queryBool("inTrip");
        List<JSONObject> items = ofCompany(req, "devices", "companyId");
        if (inTrip != null) items.removeIf(d -> Store.bool(d, "inTrip") != inTrip);
        return Reply.page(req, Store.sortBy(items, "deviceId.name", false));
    }

    /**
     * The company's drivers searched by name: withoutVehicle=true keeps those with no vehicle,
     * engagementStatus_in the available ones, and driverIds adds those drivers to them.
     */
    Reply drivers(Request req) {
        List<String> statuses = req.queryAll("engagementStatus_in");
        List<String> ids = req.queryAll("driverIds");
        List<JSONObject> items = ofCompany(req, "drivers", "companyId");
        if (Boolean.TRUE.equals(req.queryBool("withoutVehicle"))) items.removeIf(d -> Store.str(d, "vehicleId") != null);
        if (!statuses.isEmpty()) {
            items.removeIf(d -> !statuses.contains(Store.str(d, "engagementStatus")) && !ids.contains(Store.str(d, "_id")));
        }
        return Reply.page(req, Store.sortBy(Store.search(items, req.query("name"), "name", "phones"), "name", false));
    }

    /** {firstName, lastName, aadharNumber?, phones[{number, carrier?}], vehicleId?}: a new available driver. */
    Reply createDriver(Request req) throws JSONException {
        JSONObject body = req.json();
        String firstName = req.require("firstName");
        String lastName = body.optString("lastName", "").trim();
        JSONArray phones = body.optJSONArray("phones");
        if (phones == null || phones.length() == 0) throw Reply.fail(400, "At least one phone number is required");
        JSONArray stored = new JSONArray();
        for (int i = 0; i < phones.length(); i++) {
            String number = Store.phone(phones.getJSONObject(i).optString("number"));
            if (number == null || !number.matches("[6-9][0-9]{9}")) throw Reply.fail(400, "Invalid phone number " + phones.getJSONObject(i).optString("number"));
            if (store.first("drivers", d -> hasPhone(d, number)) != null) {
                throw Reply.fail(409, "A driver with the number " + number + " exists already");
            }
            stored.put(new JSONObject().put("number", number).put("carrier", phones.getJSONObject(i).optString("carrier", "")));
        }
        String aadhar = body.optString("aadharNumber", "");
        if (!aadhar.isEmpty() && !aadhar.matches("[0-9]{12}")) throw Reply.fail(400, "Invalid Aadhaar number");
        JSONObject driver = new JSONObject().put("firstName", firstName).put("lastName", lastName)
                .put("name", (firstName + " " + lastName).trim()).put("phones", stored)
                .put("engagementStatus", "Available").put("companyId", company(req));
        if (!aadhar.isEmpty()) driver.put("aadharNumber", aadhar);
        if (body.has("vehicleId")) driver.put("vehicleId", body.get("vehicleId"));
        return Reply.ok(store.insert("drivers", driver));
    }

    static boolean hasPhone(JSONObject driver, String number) {
        JSONArray phones = driver.optJSONArray("phones");
        for (int i = 0; phones != null && i < phones.length(); i++) {
            if (number.equals(Store.phone(phones.optJSONObject(i) == null ? null : phones.optJSONObject(i).optString("number")))) return true;
        }
        return false;
    }

    // ---- templates ----

    /** The stored template as the app reads it: company_id and createdBy expanded to objects. */
    JSONObject templateView(JSONObject template) throws JSONException {
        JSONObject company = store.find("companies", Store.str(template, "company_id"));
        if (company != null) {
            template.put("company_id", new JSONObject().put("_id", company.get("_id")).put("name", company.opt("name")));
        }
        JSONObject user = store.find("users", Store.str(template, "createdBy"));
        if (user != null) {
            template.put("createdBy", new JSONObject().put("_id", user.get("_id"))
                    .put("firstName", user.opt("firstName")).put("lastName", user.opt("lastName")));
        }
        return template;
    }

    Reply templates(Request req) throws JSONException {
        List<JSONObject> items = Store.sortBy(Store.search(ofCompany(req, "tripTemplates"), req.query("name_like"), "name"), "created", true);
        JSONArray page = Store.page(items, req.queryInt("skip", 0), req.queryInt("limit", 0));
        for (int i = 0; i < page.length(); i++) templateView(page.getJSONObject(i));
        return Reply.list(page, items.size());
    }

    /** The company's templates that trips were made from, most trips first (at most 5). */
    Reply mostUsedTemplates(Request req) throws JSONException {
        List<JSONObject> items = ofCompany(req, "tripTemplates");
        for (JSONObject template : items) {
            String id = Store.str(template, "_id");
            template.put("usedCount", store.count("trips", t -> id.equals(Store.str(t, "template_id"))));
        }
        items.removeIf(t -> t.optInt("usedCount") == 0);
        JSONArray out = new JSONArray();
        for (JSONObject template : Store.sortBy(items, "usedCount", true)) {
            if (out.length() < 5) out.put(templateView(template));
        }
        return Reply.ok(out);
    }

    /** Checks the template body and expands cargo_category_id and branches ids to {_id, name}. */
    JSONObject templateFields(Request req) throws JSONException {
        JSONObject body = req.json();
        req.require("name");
        if (body.optJSONObject("origin") == null) throw Reply.fail(400, "origin is required");
        JSONArray destinations = body.optJSONArray("destinations");
        if (destinations == null || destinations.length() == 0) throw Reply.fail(400, "At least one destination is required");
        JSONObject fields = new JSONObject();
        for (String key : new String[]{"name", "origin", "destinations", "distance_total"}) {
            if (body.has(key)) fields.put(key, body.get(key));
        }
        Object cargo = body.opt("cargo_category_id");
        if (cargo instanceof String) fields.put("cargo_category_id", named(store.find("cargoCategories", (String) cargo), "name"));
        JSONArray branchIds = body.optJSONArray("branches");
        if (branchIds != null) {
            JSONArray branches = new JSONArray();
            for (int i = 0; i < branchIds.length(); i++) {
                JSONObject branch = store.find("branches", branchIds.optString(i));
                if (branch != null) branches.put(named(branch, "name"));
            }
            fields.put("branches", branches);
        }
        return fields;
    }

    /** {_id, field} of a record, or JSON null when there is none. */
    static Object named(JSONObject record, String field) throws JSONException {
        return record == null ? JSONObject.NULL : new JSONObject().put("_id", record.get("_id")).put(field, record.opt(field));
    }

    Reply createTemplate(Request req) throws JSONException {
        return Reply.ok(templateView(create(req, "tripTemplates", templateFields(req)).body.getJSONObject("data")));
    }

    Reply updateTemplate(Request req) throws JSONException {
        owned(req, "tripTemplates", req.param("id"));
        return Reply.ok(templateView(store.update("tripTemplates", req.param("id"), templateFields(req))));
    }

    Reply deleteTemplate(Request req) {
        owned(req, "tripTemplates", req.param("id"));
        store.remove("tripTemplates", req.param("id"));
        return Reply.ok(new JSONObject());
    }

    // ---- a new trip ----

    /** A company preference (module, key) of the company or, failing that, of its parent chain. */
    Object preference(String company, String module, String key) {
        for (String id = company; id != null; ) {
            String c = id;
            JSONObject pref = store.first("preferences", p -> c.equals(Store.str(p, "companyId"))
                    && module.equals(Store.str(p, "module")) && key.equals(Store.str(p, "key")));
            if (pref != null) return pref.opt("value");
            JSONObject parent = store.find("companies", id);
            id = parent == null ? null : Store.str(parent, "parentCompany");
        }
        return null;
    }

    /** The company's default phone frequency {hour, minute} (Phone Tracking "frequency", else 1 h). */
    JSONObject defaultFrequency(String company) throws JSONException {
        Object value = preference(company, "Phone Tracking", "frequency");
        JSONObject time = value instanceof JSONObject ? (JSONObject) value : new JSONObject().put("hours", 1);
        return new JSONObject().put("hour", time.optInt("hours")).put("minute", time.optInt("minutes"));
    }

    static double km(JSONArray a, JSONArray b) {
        if (a == null || b == null || a.length() < 2 || b.length() < 2) return 0;
        double lat1 = Math.toRadians(a.optDouble(1)), lat2 = Math.toRadians(b.optDouble(1));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.optDouble(0) - a.optDouble(0));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The destinations in visiting order, each time the nearest one left (from the origin on). */
    static List<JSONObject> nearestFirst(JSONObject origin, List<JSONObject> destinations) {
        List<JSONObject> left = new ArrayList<>(destinations), ordered = new ArrayList<>();
        JSONArray at = origin.optJSONArray("location");
        while (!left.isEmpty()) {
            JSONObject next = left.get(0);
            for (JSONObject d : left) if (km(at, d.optJSONArray("location")) < km(at, next.optJSONArray("location"))) next = d;
            left.remove(next);
            ordered.add(next);
            at = next.optJSONArray("location");
        }
        return ordered;
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) out.add(array.optJSONObject(i));
        return out;
    }

    /** A stop as the request gives it: it needs a [lng, lat] location. */
    static JSONObject stop(JSONObject given, String what) throws JSONException {
        JSONArray location = given == null ? null : given.optJSONArray("location");
        if (location == null || location.length() != 2) throw Reply.fail(400, what + " needs a location");
        JSONObject stop = new JSONObject();
        for (String key : new String[]{"name", "formatted_address", "address_line_1", "locality", "city", "state", "country", "pincode", "location"}) {
            if (given.has(key)) stop.put(key, given.get(key));
        }
        if (!stop.has("formatted_address") && stop.has("name")) stop.put("formatted_address", stop.get("name"));
        if (given.has("company_id")) stop.put("companyId", given.get("company_id"));
        if (given.has("eway_bill_number")) stop.put("ewayBillNumber", given.get("eway_bill_number"));
        if (given.has("eway_bill_expiry_date")) stop.put("eway_bill_expiry_date", given.get("eway_bill_expiry_date"));
        if (given.has("consignment_numbers")) stop.put("consignment_numbers", given.get("consignment_numbers"));
        return stop.put("status", "Pending");
    }

    Reply optimizeWayPoints(Request req) throws JSONException {
        JSONObject body = req.json();
        JSONObject origin = stop(body.optJSONObject("origin"), "The origin");
        List<JSONObject> destinations = new ArrayList<>();
        for (JSONObject d : objects(body.optJSONArray("destinations"))) destinations.add(stop(d, "Every destination"));
        if (destinations.isEmpty()) throw Reply.fail(400, "At least one destination is required");
        JSONArray out = new JSONArray();
        for (JSONObject d : nearestFirst(origin, destinations)) {
            d.remove("status");
            if (d.has("ewayBillNumber")) d.put("eway_bill_number", d.remove("ewayBillNumber"));
            out.put(d);
        }
        return Reply.ok(out);
    }

    /** {_id, field} of the company's record in a collection, or nothing when no id is given. */
    Object reference(Request req, String collection, String id, String field, String companyField) throws JSONException {
        if (id == null || id.isEmpty()) return null;
        JSONObject record = store.find(collection, id);
        if (record == null || !company(req).equals(Store.str(record, companyField))) throw Reply.fail(404, collection + " " + id + " not found");
        return named(record, field);
    }

    /** A phone tracking source of a driver; it waits for the driver's consent and a start. */
    JSONObject phoneSource(String company, JSONObject driver, JSONObject phone) throws JSONException {
        return new JSONObject().put("_id", Store.newId()).put("display_name", driver.optString("name"))
                .put("unique_id", Store.phone(phone.optString("number", phone.optString("phoneNumber")))).put("mode", "phone")
                .put("carrier", phone.optString("carrier", "")).put("company_driver_id", driver.optString("_id"))
                .put("pings_planned", 0).put("pings_used", 0).put("consent", "pending").put("pending_at", Store.now())
                .put("status", "Not Started").put("toTrack", false).put("is_continuous_tracking", false)
                .put("frequency", defaultFrequency(company)).put("slot_frequency", new JSONArray())
                .put("auto_end", false).put("no_actions", false);
    }

    /**
     * {origin, destinations[], optimize?, registration_permit_number, device_id?, drivers[ids],
     * customer_id?, cargo_category_id?, transporter_id?, trip_category_id?, branches[ids]?,
     * template_id?}: a new trip; the device goes on the trip and the drivers are engaged.
     */
    Reply createTrip(Request req) throws JSONException {
        JSONObject body = req.json();
        String company = company(req);
        JSONObject origin = stop(body.optJSONObject("origin"), "The origin");
        List<JSONObject> destinations = new ArrayList<>();
        for (JSONObject d : objects(body.optJSONArray("destinations"))) destinations.add(stop(d, "Every destination"));
        if (destinations.isEmpty()) throw Reply.fail(400, "At least one destination is required");
        boolean optimize = Store.bool(body, "optimize");
        if (optimize) destinations = nearestFirst(origin, destinations);
        String number = req.require("registration_permit_number").toUpperCase();

        String tripId = Store.newId(), vehicleId = Store.newId();
        JSONArray sources = new JSONArray(), modes = new JSONArray();
        String deviceRecordId = null;
        String deviceId = body.optString("device_id", "");
        if (!deviceId.isEmpty()) {
            JSONObject device = store.first("devices", d -> deviceId.equals(Store.str(d, "deviceId._id")) && company.equals(Store.str(d, "companyId")));
            if (device == null) throw Reply.fail(404, "Device not found");
            if (Store.bool(device, "inTrip")) throw Reply.fail(409, "The device " + Store.str(device, "deviceId.name") + " is on a trip already");
            deviceRecordId = device.getString("_id");
            JSONObject gps = new JSONObject().put("_id", Store.newId()).put("display_name", Store.str(device, "deviceId.name"))
                    .put("unique_id", Store.str(device, "deviceId.imei")).put("mode", "gps").put("status", "Active")
                    .put("toTrack", true).put("tracking_started_at", Store.now()).put("consent", "allowed");
            if (device.optJSONObject("latestLocationId") != null) gps.put("latest_location_id", device.getJSONObject("latestLocationId"));
            sources.put(gps);
            modes.put("gps");
        }
        List<String> driverIds = new ArrayList<>();
        for (int i = 0; body.optJSONArray("drivers") != null && i < body.getJSONArray("drivers").length(); i++) {
            String id = body.getJSONArray("drivers").getString(i);
            JSONObject driver = store.find("drivers", id);
            if (driver == null || !company.equals(Store.str(driver, "companyId"))) throw Reply.fail(404, "Driver " + id + " not found");
            for (JSONObject phone : objects(driver.optJSONArray("phones"))) sources.put(phoneSource(company, driver, phone));
            driverIds.add(id);
        }
        if (!driverIds.isEmpty()) modes.put("phone");
        if (sources.length() == 0) throw Reply.fail(400, "A device or a driver is required to track the trip");
        for (int i = 0; i < sources.length(); i++) {
            sources.getJSONObject(i).put("trip_id", tripId).put("trip_vehicle_id", vehicleId);
        }

        JSONArray stops = new JSONArray().put(origin.put("display_order", 0).put("display_id", "P"));
        double total = 0;
        JSONArray at = origin.optJSONArray("location");
        for (int i = 0; i < destinations.size(); i++) {
            JSONObject d = destinations.get(i).put("display_order", i + 1).put("display_id", "D" + (i + 1));
            total += km(at, d.optJSONArray("location"));
            at = d.optJSONArray("location");
            stops.put(d);
        }
        total = Math.round(total * 10) / 10.0;
        int last = store.list("trips").stream().mapToInt(t -> {
            String u = Store.str(t, "unique_id");
            return u != null && u.matches("TRP-\\d+") ? Integer.parseInt(u.substring(4)) : 1000;
        }).max().orElse(1000);
        JSONObject trip = new JSONObject().put("_id", tripId).put("unique_id", "TRP-" + (last + 1)).put("company_id", company)
                .put("status", "In Progress").put("isActive", true).put("time_start", Store.now())
                .put("distance_total", total).put("distance_remaining", String.valueOf(total)).put("speed_average", "0")
                .put("modes", modes).put("trans_doc_number", new JSONArray()).put("pings_used", 0).put("pings_planned", 0)
                .put("is_slot_frequency", false).put("no_actions", false).put("auto_end", false).put("remarks", "")
                .put("visible_to", body.optJSONArray("branches") == null ? new JSONArray() : body.getJSONArray("branches"))
                .put("created_by", req.userId()).put("trip_location_ids", stops)
                .put("trip_vehicle_ids", new JSONArray().put(new JSONObject().put("_id", vehicleId).put("trip_id", tripId)
                        .put("company_id", company).put("registration_permit_number", number).put("status", "Pending")
                        .put("speed_average", 0).put("company_vehicle_id", new JSONObject()).put("tracking_source_ids", sources)));
        trip.putOpt("customer_id", reference(req, "customers", body.optString("customer_id"), "customerName", "companyId"));
        trip.putOpt("cargo_category_id", reference(req, "cargoCategories", body.optString("cargo_category_id"), "name", "companyId"));
        trip.putOpt("transporter_id", reference(req, "transporters", body.optString("transporter_id"), "name", "company_id"));
        trip.putOpt("trip_category_id", reference(req, "tripCategories", body.optString("trip_category_id"), "name", "company_id"));
        if (!body.optString("template_id").isEmpty()) trip.put("template_id", owned(req, "tripTemplates", body.getString("template_id")).get("_id"));

        JSONObject stored = store.insert("trips", trip);
        if (deviceRecordId != null) store.update("devices", deviceRecordId, new JSONObject().put("inTrip", true).put("tripId", tripId));
        for (String id : driverIds) store.update("drivers", id, new JSONObject().put("engagementStatus", "Engaged"));
        stored.put("routeOptimized", optimize);
        if (optimize) stored.put("destinations", Store.toArray(destinations));
        return Reply.ok(stored);
    }

    // ---- a trip's drivers and their phones ----

    /** The company's trip, else a 404. */
    JSONObject trip(Request req) {
        JSONObject trip = store.find("trips", req.param("id"));
        if (trip == null || !company(req).equals(Store.str(trip, "company_id"))) throw Reply.fail(404, "Not found");
        return trip;
    }

    static List<JSONObject> sources(JSONObject trip) {
        JSONObject vehicle = trip.optJSONArray("trip_vehicle_ids") == null ? null : trip.optJSONArray("trip_vehicle_ids").optJSONObject(0);
        return vehicle == null ? new ArrayList<>() : objects(vehicle.optJSONArray("tracking_source_ids"));
    }

    /** Changes the trip's source with this _id (or, without one, this phone number) under the store's lock. */
    JSONObject changeSource(Request req, String sourceId, String phone, Store.Change change) throws JSONException {
        JSONObject trip = trip(req);
        String number = Store.phone(phone);
        boolean[] found = {false};
        JSONObject changed = store.modify("trips", trip.getString("_id"), t -> {
            for (JSONObject s : sources(t)) {
                boolean match = sourceId != null && !sourceId.isEmpty() ? sourceId.equals(s.optString("_id"))
                        : number != null && number.equals(s.optString("unique_id"));
                if (match && !found[0]) {
                    found[0] = true;
                    change.apply(s);
                }
            }
        });
        if (!found[0]) throw Reply.fail(404, "Not found");
        return changed;
    }

    /** Tracked as the app reads it (TrackingSourceIdsNew.isToTrack): status Active or Pending. */
    static boolean tracked(JSONObject source) {
        String status = source.optString("status");
        return status.equalsIgnoreCase("Active") || status.equalsIgnoreCase("Pending") || status.equalsIgnoreCase("Tracking");
    }

    void log(String tripId, JSONObject body, String event) throws JSONException {
        store.insert("trackingLog", new JSONObject().put("trip_id", tripId).put("trackingSourceId", body.optString("trackingSourceId"))
                .put("phoneNumber", Store.phone(body.optString("phoneNumber"))).put("carrier", body.optString("carrier", null)).put("event", event).put("at", Store.now()));
    }

    /** {phoneNumber}: the carrier of a known number (a driver's phone); success false when unknown. */
    Reply hlr(Request req) throws JSONException {
        String number = Store.phone(req.require("phoneNumber"));
        if (number == null || number.length() != 10) throw Reply.fail(400, "Invalid phone number");
        String carrier = "";
        for (JSONObject driver : store.list("drivers", d -> hasPhone(d, number))) {
            for (JSONObject phone : objects(driver.optJSONArray("phones"))) {
                if (number.equals(Store.phone(phone.optString("number")))) carrier = phone.optString("carrier", "");
            }
        }
        return Reply.ok(new JSONObject().put("success", !carrier.isEmpty()).put("network", carrier));
    }

    /** {trackingSourceId, phoneNumber, endTime, name, carrier, isSlotFrequency, frequency?}: the phone is tracked until endTime. */
    Reply startTracking(Request req) throws JSONException {
        JSONObject body = req.json();
        String carrier = req.require("carrier");
        String end = body.optString("endTime", "");
        JSONObject frequency = body.optJSONObject("frequency");
        changeSource(req, body.optString("trackingSourceId"), body.optString("phoneNumber"), s -> {
            if (tracked(s)) throw Reply.fail(409, "Tracking has started already");
            JSONObject f = frequency != null ? frequency : s.optJSONObject("frequency");
            long minutes = f == null ? 60 : Math.max(1, f.optInt("hour") * 60L + f.optInt("minute"));
            long until = end.isEmpty() ? 0 : java.time.Instant.parse(end).toEpochMilli() - System.currentTimeMillis();
            s.put("toTrack", true).put("status", "Active").put("carrier", carrier).put("tracking_started_at", Store.now())
                    .put("is_continuous_tracking", end.isEmpty()).put("next_request_time", Store.iso(System.currentTimeMillis() + minutes * 60000))
                    .put("pings_planned", until > 0 ? (int) Math.ceil(until / 60000.0 / minutes) : 0).remove("reason_for_finish");
            if (!end.isEmpty()) s.put("tracking_ended_at", end);
            if (frequency != null) s.put("frequency", frequency);
        });
        log(req.param("id"), body, "started");
        return Reply.ok(new JSONObject().put("message", "Tracking started"));
    }

    Reply stopTracking(Request req) throws JSONException {
        JSONObject body = req.json();
        changeSource(req, body.optString("trackingSourceId"), body.optString("phoneNumber"), s -> {
            if (!tracked(s)) throw Reply.fail(409, "Tracking is not on");
            s.put("toTrack", false).put("status", "Completed").put("tracking_ended_at", Store.now())
                    .put("reason_for_finish", "Stopped by user").remove("next_request_time");
        });
        log(req.param("id"), body, "stopped");
        return Reply.ok(new JSONObject().put("message", "Tracking stopped"));
    }

    /** {tripId, phoneNumber, carrier?, trackingSourceId?}: asks the tracked phone for its location now. */
    Reply getLocation(Request req) throws JSONException {
        JSONObject body = req.json();
        changeSource(req, body.optString("trackingSourceId"), body.optString("phoneNumber"), s -> {
            if (!tracked(s)) throw Reply.fail(409, "The phone is not tracked");
            s.put("next_request_time", Store.now()).put("location_requested_at", Store.now());
        });
        return Reply.ok(new JSONObject().put("message", "Location requested"));
    }

    /** {tripId, driverId, updateNumber, number}: the driver's number on the trip (and on the driver) changes. */
    Reply changeNumber(Request req) throws JSONException {
        JSONObject body = req.json();
        String now = Store.phone(req.require("updateNumber"));
        if (now == null || !now.matches("[6-9][0-9]{9}")) throw Reply.fail(400, "Invalid phone number");
        String old = Store.phone(req.require("number"));
        if (sources(trip(req)).stream().anyMatch(s -> now.equals(s.optString("unique_id")))) throw Reply.fail(409, "The number is on the trip already");
        changeSource(req, null, old, s -> {
            if (tracked(s) || s.has("tracking_started_at")) throw Reply.fail(409, "Tracking has started on this number");
            s.put("unique_id", now).put("carrier", "").put("consent", "pending").put("pending_at", Store.now());
        });
        String driverId = body.optString("driverId");
        store.modify("drivers", driverId, d -> {
            for (JSONObject phone : objects(d.optJSONArray("phones"))) {
                if (old.equals(Store.phone(phone.optString("number")))) phone.put("number", now).put("carrier", "");
            }
        });
        return Reply.ok(new JSONObject().put("message", "Number updated"));
    }

    /** {tripId, phoneNumber, sendType sms|whatsApp|mail, emailAddress?}: a consent link goes to the phone's owner. */
    Reply sendConsent(Request req) throws JSONException {
        JSONObject body = req.json();
        String type = req.require("sendType");
        if (!type.equals("sms") && !type.equals("whatsApp") && !type.equals("mail")) throw Reply.fail(400, "Invalid sendType");
        if (type.equals("mail") && !body.optString("emailAddress").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Reply.fail(400, "Invalid email address");
        JSONObject trip = store.find("trips", req.require("tripId"));
        if (trip == null || !company(req).equals(Store.str(trip, "company_id"))) throw Reply.fail(404, "Not found");
        String number = Store.phone(req.require("phoneNumber"));
        JSONObject source = sources(trip).stream().filter(s -> number.equals(s.optString("unique_id"))).findFirst().orElse(null);
        if (source == null) throw Reply.fail(404, "Not found");
        String status = type.equals("whatsApp") ? "sent" : source.optString("whatsapp_consent_link_status", null);
        if (type.equals("whatsApp")) {
            store.modify("trips", trip.getString("_id"), t -> {
                for (JSONObject s : sources(t)) if (number.equals(s.optString("unique_id"))) s.put("whatsapp_consent_link_status", "sent");
            });
        }
        store.insert("consentLinks", new JSONObject().put("trip_id", trip.get("_id")).put("phoneNumber", number)
                .put("sendType", type).putOpt("emailAddress", body.optString("emailAddress", null)));
        String to = type.equals("mail") ? body.getString("emailAddress") : number;
        return Reply.ok(new JSONObject().put("message", "Consent link sent to " + to)
                .put("data", new JSONObject().put("trackingSourceId", source.get("_id")).putOpt("whatsAppConsentLinkStatus", status)));
    }

    /** ?endDate: the pings from now to endDate at the company's time-slot frequencies, as text. */
    Reply slotPings(Request req) throws JSONException {
        String endDate = req.query("endDate", "");
        long end;
        try {
            end = java.time.Instant.parse(endDate).toEpochMilli();
        } catch (RuntimeException e) {
            throw Reply.fail(400, "Invalid endDate");
        }
        Object slots = preference(company(req), "Phone Tracking", "time_slot_frequency");
        int pings = 0;
        java.time.ZoneId zone = java.time.ZoneId.of("Asia/Kolkata");
        for (long t = System.currentTimeMillis(); t < end; pings++) {
            int minute = java.time.Instant.ofEpochMilli(t).atZone(zone).getHour() * 60 + java.time.Instant.ofEpochMilli(t).atZone(zone).getMinute();
            long every = 60;
            for (JSONObject slot : objects(slots instanceof JSONArray ? (JSONArray) slots : null)) {
                int from = slot.getJSONObject("from").optInt("hour") * 60 + slot.getJSONObject("from").optInt("minute");
                int to = slot.getJSONObject("to").optInt("hour") * 60 + slot.getJSONObject("to").optInt("minute");
                if (from <= to ? minute >= from && minute < to : minute >= from || minute < to) {
                    every = Math.max(1, slot.getJSONObject("frequency").optInt("hour") * 60L + slot.getJSONObject("frequency").optInt("minute"));
                }
            }
            t += every * 60000;
        }
        return Reply.ok(String.valueOf(pings));
    }

    /** The trip's drivers: its phone sources grouped by company_driver_id. */
    Reply tripDrivers(Request req) throws JSONException {
        Map<String, JSONObject> drivers = new LinkedHashMap<>();
        for (JSONObject s : sources(trip(req))) {
            if (!"phone".equals(s.optString("mode"))) continue;
            String id = s.optString("company_driver_id", s.optString("_id"));
            JSONObject driver = drivers.computeIfAbsent(id, k -> new JSONObject());
            if (!driver.has("_id")) driver.put("_id", id).put("name", s.optString("display_name")).put("existing", true).put("phones", new JSONArray());
            driver.getJSONArray("phones").put(new JSONObject().put("phoneNumber", s.optString("unique_id")).put("carrier", s.optString("carrier"))
                    .put("frequency", s.optJSONObject("frequency")).put("startTime", s.optString("tracking_started_at", null))
                    .put("endTime", s.optString("tracking_ended_at", null)).put("noOfPings", s.optInt("pings_planned"))
                    .put("toTrack", tracked(s)).put("active", true).put("enabled", true));
        }
        return Reply.ok(new JSONArray(drivers.values()));
    }

    /**
     * [{_id, name, existing, phones[{phoneNumber, carrier, frequency, endTime | endDate+endHour+endMinute,
     * noOfPings, toTrack, active, enabled}]}]: the trip's phone drivers become these; a phone that is
     * not active (or a driver left out) leaves the trip, a new toTrack phone starts tracking.
     */
    Reply updateTripDrivers(Request req) throws JSONException {
        JSONObject trip = trip(req);
        String company = company(req);
        JSONObject vehicle = trip.getJSONArray("trip_vehicle_ids").getJSONObject(0);
        Map<String, JSONObject> old = new LinkedHashMap<>();
        JSONArray kept = new JSONArray();
        for (JSONObject s : sources(trip)) {
            if ("phone".equals(s.optString("mode"))) old.put(s.optString("company_driver_id") + "/" + s.optString("unique_id"), s);
            else kept.put(s);
        }
        JSONArray drivers = req.jsonArray();
        for (JSONObject d : objects(drivers)) {
            JSONObject driver = store.find("drivers", d.optString("_id"));
            if (driver == null || !company.equals(Store.str(driver, "companyId"))) throw Reply.fail(404, "Driver " + d.optString("_id") + " not found");
            for (JSONObject p : objects(d.optJSONArray("phones"))) {
                if (!p.optBoolean("active")) continue;
                String number = Store.phone(p.optString("phoneNumber"));
                if (number == null || number.length() != 10) throw Reply.fail(400, "Invalid phone number " + p.optString("phoneNumber"));
                JSONObject s = old.remove(driver.getString("_id") + "/" + number);
                if (s == null) {
                    s = phoneSource(company, driver, new JSONObject().put("number", number).put("carrier", p.optString("carrier", "")))
                            .put("trip_id", trip.get("_id")).put("trip_vehicle_id", vehicle.get("_id"));
                    store.update("drivers", driver.getString("_id"), new JSONObject().put("engagementStatus", "Engaged"));
                }
                if (p.optJSONObject("frequency") != null) s.put("frequency", p.getJSONObject("frequency"));
                if (p.optBoolean("toTrack") && !tracked(s)) {
                    s.put("toTrack", true).put("status", "Active").put("tracking_started_at", Store.now()).put("pings_planned", p.optInt("noOfPings"));
                    if (!p.optString("carrier").isEmpty()) s.put("carrier", p.getString("carrier"));
                    if (!p.optString("endTime").isEmpty()) s.put("tracking_ended_at", p.getString("endTime"));
                    log(trip.getString("_id"), new JSONObject().put("trackingSourceId", s.get("_id")).put("phoneNumber", number).put("carrier", s.optString("carrier")), "started");
                } else if (!p.optBoolean("toTrack") && tracked(s)) {
                    s.put("toTrack", false).put("status", "Completed").put("tracking_ended_at", Store.now());
                    log(trip.getString("_id"), new JSONObject().put("trackingSourceId", s.get("_id")).put("phoneNumber", number), "stopped");
                }
                kept.put(s);
            }
        }
        JSONObject changed = store.modify("trips", trip.getString("_id"), t -> t.getJSONArray("trip_vehicle_ids").getJSONObject(0).put("tracking_source_ids", kept));
        return Reply.ok(changed);
    }

    /** {phone}: one more number of the driver. */
    Reply addDriverPhone(Request req) throws JSONException {
        String number = Store.phone(req.require("phone"));
        if (number == null || !number.matches("[6-9][0-9]{9}")) throw Reply.fail(400, "Invalid phone number");
        if (store.first("drivers", d -> hasPhone(d, number)) != null) throw Reply.fail(409, "A driver with the number " + number + " exists already");
        JSONObject driver = store.find("drivers", req.param("id"));
        if (driver == null || !company(req).equals(Store.str(driver, "companyId"))) throw Reply.fail(404, "Not found");
        store.modify("drivers", req.param("id"), d -> d.getJSONArray("phones").put(new JSONObject().put("number", number).put("carrier", "")));
        return Reply.ok(new JSONObject().put("message", "Phone added"));
    }
}
