// Backend stand-in for tests/start (not the real backend): trip lists, detail and every action on a trip.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The trips collection. A record is shaped exactly as the app reads a trip (trips.v2.model.Trip
 * through TripsDataHelper/TripByIdDataHelper and DataHelper.parseTripVehicles), plus a few fields
 * of the stand-in's own (marked *):
 * <pre>
 * {_id, unique_id (display id), created, company_id, status ("In Progress", "Completed" when
 *  every drop-off is reached, "Finished" once ended; the status filter "Completed" takes both),
 *  isActive (true until the trip is ended; ended trips are the archived list, "end=true"),
 *  time_start, time_end*, eta_estimated (ISO or absent), eta_actual*, distance_total (number, km),
 *  distance_remaining (string), speed_average (string), modes ["phone"|"gps"|"driver"],
 *  trans_doc_number [..], pings_used, pings_planned, is_slot_frequency, no_actions, auto_end,
 *  remarks, visible_to [branch ids] (the branchId filter),
 *  trip_category_id {_id,name}, transporter_id {_id,name}, customer_id {_id,customerName},
 *  cargo_category_id {_id,name},
 *  trip_location_ids [{name, formatted_address, address_line_1, address_line_2, city, state,
 *     country, pincode, location [lng,lat], companyId, display_order (0 = origin), display_id,
 *     status, arrived_at, eta_estimated, eta_actual, distance, distance_total, distance_remaining,
 *     ewayBillNumber, eway_bill_expiry_date, driver_pods [image urls], driver_signature,
 *     driver_comments, driver_expenses, driver_rating}],
 *  trip_vehicle_ids [{_id, trip_id, company_id, registration_permit_number, vehicle_id*,
 *     eta_estimated, status, speed_average (number), company_vehicle_id {vehicleCategoryId {_id,name}},
 *     tracking_source_ids [{_id, display_name, unique_id (phone or IMEI), trip_id, trip_vehicle_id,
 *        mode, carrier, pings_planned, pings_used, consent, status, driver_status, company_driver_id,
 *        is_continuous_tracking, tracking_started_at, tracking_ended_at, frequency {hour,minute},
 *        slot_frequency [], latest_location_id {...as below}}]}],
 *  latest_location_id {_id, speed, course, location [lng,lat], uniqueId, mode,
 *     registrationPermitNumber, locationInfo {name, formattedAddress}, created},
 *  alerts* {the get-alerts data: origin_alerts_emails, destination_alerts_emails,
 *     destination_alerts_radius, idle_time_alerts_emails, idle_time_alerts_hours,
 *     idle_time_alerts_minutes, idle_time_alerts_radius, phone_off_alerts_emails,
 *     distance_alerts_status ("Active" | "Paused"), distance_alerts_emails,
 *     distance_alerts_phone_numbers, distance_alerts_type ("Fixed" | "Periodic"), distance_frequencies},
 *  share_link* (the tracking link, one per trip), replacements* [{vehicleId, reason, at}]}
 * </pre>
 * Other collections here: pings {trip_id, lat, lng, display_name, unique_id, formatted_address,
 * created}; idleTimes {trip_id, trackingSourceId, startTime, endTime, duration, formattedAddress,
 * location [lng,lat], markerColor}; tripEvents (the trip log) {trip_id, created, message, type};
 * sharedLinks {tripId, url, sentTo [..], via, created}; vehicles {registrationPermitNumber,
 * companyId, vehicleCategoryId (a vehicle type), deviceId (GPS), broker, chassisNumber, isOwn,
 * drivers}; vehicleCategories (categories {name}; vehicle types {name, parent = a category's id,
 * maxCapacity, description}; enabled); carriers {name, number}; tripStatuses {type "consent" |
 * "tracking", key, value}.
 */
public final class TripsApi {
    private final Store store;

    private TripsApi(Store store) {
        this.store = store;
    }

    public static void register(Router router, Store store) {
        TripsApi api = new TripsApi(store);
        router.get("v3/trips", api::list);
        router.get("v3/trips/{id}", api::byId);
        router.post("v3/trips/{id}/end-trip", api::endTrip);
        router.post("v2/trips/add-pings/{id}", api::addPings);
        router.put("v3/trips/{id}/update-details", api::updateDetails);
        router.put("v3/trips/{id}/change-frequency-type", api::changeFrequencyType);
        router.put("v3/trips/{id}/replace-vehicle", api::replaceVehicle);
        router.put("v1/trips/{id}/extend-validity", api::extendValidity);
        router.put("v3/trips/{id}/update-trip-locations", api::updateLocations);
        router.put("v1/trips/{id}/update-trip-locations", api::updateEnds);
        router.get("v3/trips/{id}/get-alerts", api::getAlerts);
        router.put("v3/trips/{id}/set-alerts", api::setAlerts);
        router.put("v3/trips/{id}/delete-alerts", api::deleteAlerts);
        router.put("v3/trips/{id}/pause-alerts", req -> api.pauseAlerts(req, "Paused"));
        router.put("v3/trips/{id}/resume-alerts", req -> api.pauseAlerts(req, "Active"));
        router.post("v3/trips/share-link/create", api::shareLink);
        router.post("v3/trips/share-link/send-mail", req -> api.sendLink(req, "email"));
        router.post("v3/trips/share-link/send-sms", req -> api.sendLink(req, "sms"));
        router.get("v3/trips/{id}/pings", api::pings);
        router.get("v3/trips/{id}/idle-time-history", api::idleTimes);
        router.get("v3/trips/{id}/idle-time-history-markers", api::idleTimeMarkers);
        router.get("v2/event/list/{id}", api::events);
        router.get("v1/trips/get-status", api::trackingStatuses);
        router.get("v1/carriers/get-carriers", req -> Reply.ok(Store.toArray(store.list("carriers"))));
        router.get("v1/vehicles/available-vehicle", api::availableVehicles);
        router.post("v1/vehicles", api::addVehicle);
        router.get("v1/vehicles/categories/enabled/list", api::vehicleCategories);
    }

    // ---- lists and detail ----

    /** Active trips (archived with end=true) of the caller's company, filtered as the query asks, newest first. */
    Reply list(Request req) throws JSONException {
        boolean ended = Boolean.TRUE.equals(req.queryBool("end"));
        String company = Store.str(req.user(), "companyId");
        List<Predicate<JSONObject>> filters = new ArrayList<>();
        filters.add(t -> company != null && company.equals(Store.str(t, "company_id")));
        filters.add(t -> Store.bool(t, "isActive") != ended);
        String status = req.query("status");
        if (status != null && !status.isEmpty()) filters.add(t -> status.equalsIgnoreCase(Store.str(t, "status"))
                || status.equalsIgnoreCase("Completed") && "Finished".equalsIgnoreCase(Store.str(t, "status")));
        List<String> types = req.queryAll("type");
        if (!types.isEmpty()) filters.add(t -> anyIn(t.optJSONArray("modes"), types));
        String branch = req.query("branchId");
        if (branch != null && !branch.isEmpty()) filters.add(t -> anyIn(t.optJSONArray("visible_to"), List.of(branch)));
        List<String> consent = req.queryAll("consent_in"), tracking = req.queryAll("tracking_in"),
                drivers = req.queryAll("driverStatus"), alerts = req.queryAll("alerts_in");
        if (!consent.isEmpty()) filters.add(t -> sources(t).stream().anyMatch(s -> consent.contains(s.optString("consent"))));
        if (!tracking.isEmpty()) filters.add(t -> sources(t).stream().anyMatch(s -> tracking.contains(s.optString("status"))));
        if (!drivers.isEmpty()) filters.add(t -> sources(t).stream().anyMatch(s -> drivers.contains(s.optString("driver_status"))));
        if (!alerts.isEmpty()) filters.add(t -> alerts.contains(alertStatus(t)));
        for (String[] ref : new String[][]{{"transporter_id", "transporter_id._id"}, {"customer_id", "customer_id._id"},
                {"trip_category_id", "trip_category_id._id"}}) {
            List<String> ids = req.queryAll(ref[0]);
            if (!ids.isEmpty()) filters.add(t -> ids.contains(Store.str(t, ref[1])));
        }
        String from = req.query("fromDay"), to = req.query("toDay");
        if (from != null || to != null) filters.add(t -> within(Store.str(t, "created"), from, to));
        String expFrom = req.query("expiryFromDate"), expTo = req.query("expiryToDate");
        if (expFrom != null || expTo != null)
            filters.add(t -> locations(t).stream().anyMatch(l -> within(Store.str(l, "eway_bill_expiry_date"), expFrom, expTo)));
        List<JSONObject> trips = store.list("trips", t -> filters.stream().allMatch(f -> f.test(t)));
        String search = req.query("search");
        if (search != null && !search.trim().isEmpty()) {
            String needle = search.trim().toLowerCase();
            trips.removeIf(t -> !searchText(t).contains(needle));
        }
        Store.sortBy(trips, "created", true);
        trips.forEach(this::view);
        return Reply.page(req, trips);
    }

    Reply byId(Request req) throws JSONException {
        return Reply.ok(view(trip(req)));
    }

    // ---- actions ----

    /** Ends an active trip: it leaves the active list for the archived one. {confirm} is the actual arrival. */
    Reply endTrip(Request req) throws JSONException {
        JSONObject trip = trip(req);
        if (!Store.bool(trip, "isActive")) throw Reply.fail(400, "Trip is already ended");
        String confirm = Store.str(req.json(), "confirm");
        if (confirm != null && confirm.compareTo(Store.iso(System.currentTimeMillis() + 6 * 3600_000L)) > 0)
            throw Reply.fail(400, "Arrival time cannot be in the future");
        JSONObject ended = store.modify("trips", trip.optString("_id"), t -> {
            t.put("isActive", false);
            t.put("status", "Finished");
            t.put("time_end", Store.now());
            if (confirm != null) t.put("eta_actual", confirm);
            for (JSONObject s : sources(t)) {
                if (!s.has("tracking_ended_at")) s.put("tracking_ended_at", Store.now());
                s.put("status", "Completed");
            }
        });
        log(ended, "Trip ended" + (confirm != null ? ", arrival confirmed at " + confirm : ""), "end_trip");
        return Reply.ok(view(ended));
    }

    /** Adds pings to a trip by its first vehicle's id (or the trip id): 1 to 100. */
    Reply addPings(Request req) throws JSONException {
        String id = req.param("id");
        JSONObject trip = store.first("trips", t -> id.equals(Store.str(t, "_id")) || vehicles(t).stream().anyMatch(v -> id.equals(v.optString("_id"))));
        if (trip == null) throw Reply.fail(404, "Trip not found");
        int pings = req.json().optInt("pings", 0);
        if (pings <= 0 || pings > 100) throw Reply.fail(400, "pings must be between 1 and 100");
        JSONObject changed = store.modify("trips", trip.optString("_id"), t -> {
            t.put("pings_planned", t.optInt("pings_planned") + pings);
            for (JSONObject s : sources(t)) s.put("pings_planned", s.optInt("pings_planned") + pings);
        });
        log(changed, pings + " pings added", "add_pings");
        return Reply.ok(new JSONObject().put("_id", id).put("pings_planned", changed.optInt("pings_planned")));
    }

    Reply updateDetails(Request req) throws JSONException {
        JSONArray numbers = req.json().optJSONArray("trans_doc_number");
        if (numbers == null || numbers.length() == 0) throw Reply.fail(400, "trans_doc_number is required");
        JSONObject changed = store.update("trips", trip(req).optString("_id"), new JSONObject().put("trans_doc_number", numbers));
        log(changed, "Document numbers updated", "update_trip_details");
        return Reply.ok(view(changed));
    }

    Reply changeFrequencyType(Request req) throws JSONException {
        JSONObject body = req.json();
        if (!body.has("isSlotFrequency")) throw Reply.fail(400, "isSlotFrequency is required");
        JSONObject changed = store.update("trips", trip(req).optString("_id"),
                new JSONObject().put("is_slot_frequency", body.getBoolean("isSlotFrequency")));
        log(changed, changed.optBoolean("is_slot_frequency") ? "Time-slot frequency on" : "Time-slot frequency off", "time_slot");
        return Reply.ok(new JSONObject().put("_id", changed.optString("_id")).put("is_slot_frequency", changed.optBoolean("is_slot_frequency")));
    }

    /** Puts another vehicle of the company on the trip's first vehicle slot. */
    Reply replaceVehicle(Request req) throws JSONException {
        JSONObject trip = trip(req);
        if (!Store.bool(trip, "isActive")) throw Reply.fail(400, "Trip is already ended");
        String vehicleId = req.require("vehicleId"), reason = req.require("reason");
        JSONObject vehicle = store.find("vehicles", vehicleId);
        if (vehicle == null) throw Reply.fail(404, "Vehicle not found");
        JSONObject changed = store.modify("trips", trip.optString("_id"), t -> {
            JSONObject slot = vehicles(t).isEmpty() ? null : vehicles(t).get(0);
            if (slot == null) throw Reply.fail(400, "The trip has no vehicle");
            slot.put("registration_permit_number", vehicle.optString("registrationPermitNumber"));
            slot.put("vehicle_id", vehicleId);
            if (vehicle.opt("vehicleCategoryId") != null)
                slot.put("company_vehicle_id", new JSONObject().put("vehicleCategoryId", category(vehicle.opt("vehicleCategoryId"))));
            JSONArray log = t.optJSONArray("replacements") == null ? new JSONArray() : t.getJSONArray("replacements");
            t.put("replacements", log.put(new JSONObject().put("vehicleId", vehicleId).put("reason", reason).put("at", Store.now())));
        });
        log(changed, "Vehicle replaced by " + vehicle.optString("registrationPermitNumber") + ": " + reason, "replace_vehicle");
        return Reply.ok(new JSONObject().put("_id", changed.optString("_id"))
                .put("registrationPermitNumber", vehicle.optString("registrationPermitNumber")));
    }

    /** Extends the e-way bill expiry of every drop-off of the trip. */
    Reply extendValidity(Request req) throws JSONException {
        String expiry = req.require("expiryDate");
        if (expiry.compareTo(Store.now().substring(0, 10)) < 0) throw Reply.fail(400, "Expiry date cannot be in the past");
        JSONObject changed = store.modify("trips", trip(req).optString("_id"), t -> {
            for (JSONObject l : locations(t)) if (l.optInt("display_order") != 0) l.put("eway_bill_expiry_date", expiry);
        });
        return Reply.ok(new JSONObject().put("_id", changed.optString("_id")).put("eWayBillDetails", new JSONObject().put("expiryDate", expiry)));
    }

    /**
     * Replaces the trip's drop-offs (and the origin when it moved). Without "optimize", a route
     * that a nearest-first order would shorten is not saved: the answer is routeOptimized with
     * that order, and the app sends again with optimize true (that order) or false (its own).
     * A drop-off at the place of a stored one keeps its status and proof of delivery.
     */
    Reply updateLocations(Request req) throws JSONException {
        JSONObject trip = trip(req);
        if (!Store.bool(trip, "isActive")) throw Reply.fail(400, "Trip is already ended");
        JSONObject body = req.json();
        JSONArray destinations = body.optJSONArray("destinations");
        if (destinations == null || destinations.length() == 0) throw Reply.fail(400, "At least one drop-off is required");
        List<JSONObject> drops = new ArrayList<>();
        for (int i = 0; i < destinations.length(); i++) {
            JSONObject d = destinations.getJSONObject(i);
            JSONArray loc = d.optJSONArray("location");
            if (loc == null || loc.length() != 2) throw Reply.fail(400, "Each drop-off needs a location");
            drops.add(d);
        }
        JSONObject origin = locations(trip).stream().filter(l -> l.optInt("display_order") == 0).findFirst().orElse(new JSONObject());
        JSONObject sentOrigin = body.optJSONObject("origin");
        if (sentOrigin != null && sentOrigin.has("location") && distance(origin.optJSONArray("location"), sentOrigin.optJSONArray("location")) > 1e-10)
            origin = place(sentOrigin, origin).put("display_order", 0).put("display_id", "P");
        JSONArray from = origin.optJSONArray("location");
        List<JSONObject> nearest = new ArrayList<>(drops);
        nearest.sort((a, b) -> Double.compare(distance(from, a.optJSONArray("location")), distance(from, b.optJSONArray("location"))));
        if (!body.has("optimize") && !nearest.equals(drops))
            return Reply.ok(new JSONObject().put("routeOptimized", true).put("destinations", Store.toArray(nearest)));
        JSONArray stored = new JSONArray().put(origin);
        for (int i = 0; i < drops.size(); i++) {
            JSONObject sent = drops.get(i);
            JSONObject old = locations(trip).stream().filter(l -> l.optInt("display_order") != 0
                    && distance(l.optJSONArray("location"), sent.optJSONArray("location")) < 1e-10).findFirst().orElse(null);
            stored.put(place(sent, old == null ? new JSONObject().put("status", "Active") : old)
                    .put("display_order", i + 1).put("display_id", "D" + (i + 1)));
        }
        JSONObject changed = store.update("trips", trip.optString("_id"), new JSONObject().put("trip_location_ids", stored));
        log(changed, "Drop-offs updated (" + drops.size() + ")", "update_trip_locations");
        return Reply.ok(new JSONObject().put("routeOptimized", false).put("destinations", Store.toArray(drops)));
    }

    /** The older screens' edit: {from} moves the origin, {to} the last drop-off ({location [lng,lat], locationInfo {name}}). */
    Reply updateEnds(Request req) throws JSONException {
        JSONObject trip = trip(req);
        if (!Store.bool(trip, "isActive")) throw Reply.fail(400, "Trip is already ended");
        JSONObject body = req.json();
        String end = body.has("from") ? "from" : body.has("to") ? "to" : null;
        JSONObject sent = end == null ? null : body.optJSONObject(end);
        JSONArray loc = sent == null ? null : sent.optJSONArray("location");
        if (loc == null || loc.length() != 2) throw Reply.fail(400, "A location is required");
        String name = Store.str(sent, "locationInfo.name");
        JSONObject changed = store.modify("trips", trip.optString("_id"), t -> {
            List<JSONObject> all = locations(t);
            if (all.isEmpty()) throw Reply.fail(400, "The trip has no locations");
            JSONObject l = end.equals("from") ? all.get(0) : all.get(all.size() - 1);
            l.put("location", loc).put("name", name).put("formatted_address", name).put("address_line_1", name);
        });
        log(changed, (end.equals("from") ? "Origin" : "Destination") + " changed to " + name, "update_trip_locations");
        return Reply.ok(new JSONObject().put("_id", changed.optString("_id")));
    }

    /** A stored location from what the app sent (its field names), on top of base. */
    private static JSONObject place(JSONObject sent, JSONObject base) throws JSONException {
        JSONObject l = Store.copy(base);
        for (String key : new String[]{"location", "address_line_1", "city", "state", "pincode", "country", "eway_bill_expiry_date", "consignment_numbers"})
            if (sent.has(key)) l.put(key, sent.get(key));
        if (sent.has("eway_bill_number")) l.put("ewayBillNumber", sent.get("eway_bill_number"));
        if (sent.has("company_id")) l.put("companyId", sent.get("company_id"));
        String line = sent.optString("address_line_1", sent.optString("locality", l.optString("name")));
        l.put("name", line);
        l.put("formatted_address", line + ", " + l.optString("city") + ", " + l.optString("state") + " " + l.optString("pincode") + ", " + l.optString("country", "India"));
        return l;
    }

    // ---- alerts ----

    Reply getAlerts(Request req) throws JSONException {
        JSONObject alerts = trip(req).optJSONObject("alerts");
        return Reply.ok(alerts == null ? new JSONObject() : alerts);
    }

    /** Saves the whole alert set the app sends (AllAlerts); e-mail addresses and numbers are checked. */
    Reply setAlerts(Request req) throws JSONException {
        JSONObject trip = trip(req);
        JSONObject alerts = Store.copy(req.json());
        alerts.remove("tripId");
        for (String key : keys(alerts)) {
            JSONArray values = alerts.optJSONArray(key);
            if (values == null) continue;
            for (int i = 0; i < values.length(); i++) {
                String v = values.optString(i);
                if (key.endsWith("_emails") && !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Reply.fail(400, "Invalid email address " + v);
                if (key.endsWith("_phone_numbers") && !v.matches("[6-9][0-9]{9}")) throw Reply.fail(400, "Invalid phone number " + v);
            }
        }
        if (!alerts.has("distance_alerts_status") && alerts.has("distance_alerts_type")) alerts.put("distance_alerts_status", "Active");
        log(store.update("trips", trip.optString("_id"), new JSONObject().put("alerts", alerts)), "Trip alerts saved", "update_trip_alerts");
        return Reply.ok(alerts);
    }

    /** Drops one alert section ({field}: distance_alerts, origin_alerts, ... idle_time_alerts). */
    Reply deleteAlerts(Request req) throws JSONException {
        String field = req.require("field");
        JSONObject changed = store.modify("trips", trip(req).optString("_id"), t -> {
            JSONObject alerts = t.optJSONObject("alerts");
            if (alerts == null) return;
            for (String key : keys(alerts))
                if (key.startsWith(field) || field.equals("distance_alerts") && key.equals("distance_frequencies")) alerts.remove(key);
        });
        log(changed, "Trip alerts removed: " + field, "delete_trip_alerts");
        return Reply.ok(changed.optJSONObject("alerts") == null ? new JSONObject() : changed.optJSONObject("alerts"));
    }

    Reply pauseAlerts(Request req, String status) throws JSONException {
        JSONObject trip = trip(req);
        JSONObject alerts = trip.optJSONObject("alerts");
        if (alerts == null || !alerts.has("distance_alerts_type")) throw Reply.fail(400, "No distance alert is set on this trip");
        log(store.modify("trips", trip.optString("_id"), t -> t.getJSONObject("alerts").put("distance_alerts_status", status)),
                "Distance alerts " + status.toLowerCase(), status.equals("Paused") ? "pause_trip_alerts" : "resume_trip_alerts");
        return Reply.ok(new JSONObject().put("distance_alerts_status", status));
    }

    // ---- sharing ----

    /** The tracking link of a trip: made once, the same link after. */
    Reply shareLink(Request req) throws JSONException {
        JSONObject trip = store.find("trips", req.require("tripId"));
        if (trip == null) throw Reply.fail(404, "Trip not found");
        String url = Store.str(trip, "share_link");
        if (url == null) {
            url = "https://track.garrinix.in/share/" + UUID.randomUUID();
            String link = url;
            store.modify("trips", trip.optString("_id"), t -> t.put("share_link", link));
        }
        return Reply.ok(new JSONObject().put("url", url));
    }

    Reply sendLink(Request req, String via) throws JSONException {
        JSONObject body = req.json();
        String url = req.require("url");
        JSONObject trip = store.first("trips", t -> url.equals(Store.str(t, "share_link")));
        if (trip == null) throw Reply.fail(404, "Unknown tracking link");
        JSONArray to = body.optJSONArray(via.equals("email") ? "emailAddress" : "phoneNumber");
        if (to == null || to.length() == 0) throw Reply.fail(400, "Add at least one recipient");
        for (int i = 0; i < to.length(); i++) {
            String v = to.optString(i);
            boolean ok = via.equals("email") ? v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : Store.phone(v) != null && Store.phone(v).matches("[6-9][0-9]{9}");
            if (!ok) throw Reply.fail(400, "Invalid " + (via.equals("email") ? "email address " : "phone number ") + v);
        }
        store.insert("sharedLinks", new JSONObject().put("tripId", trip.optString("_id")).put("url", url).put("via", via).put("sentTo", to));
        log(trip, "Tracking link sent by " + via + " to " + to.join(", ").replace("\"", ""), "share_link");
        return Reply.ok(new JSONObject().put("message", "Tracking link sent"));
    }

    // ---- histories ----

    Reply pings(Request req) throws JSONException {
        String id = trip(req).optString("_id");
        return Reply.page(req, Store.sortBy(store.list("pings", p -> id.equals(Store.str(p, "trip_id"))), "created", true));
    }

    Reply idleTimes(Request req) throws JSONException {
        String id = trip(req).optString("_id");
        return Reply.page(req, Store.sortBy(store.list("idleTimes", p -> id.equals(Store.str(p, "trip_id"))), "startTime", true));
    }

    Reply idleTimeMarkers(Request req) throws JSONException {
        String id = trip(req).optString("_id");
        return Reply.ok(Store.toArray(store.list("idleTimes", p -> id.equals(Store.str(p, "trip_id")))));
    }

    Reply events(Request req) throws JSONException {
        String id = req.param("id");
        if (store.find("trips", id) == null) throw Reply.fail(404, "Trip not found");
        return Reply.page(req, Store.sortBy(store.list("tripEvents", e -> id.equals(Store.str(e, "trip_id"))), "created", true), 20);
    }

    /** data[0] = {consent: [...]}, data[1] = {tracking: [...]}; key is the label the app shows, value the code it sends. */
    Reply trackingStatuses(Request req) throws JSONException {
        JSONArray data = new JSONArray();
        for (String type : new String[]{"consent", "tracking"}) {
            JSONArray list = new JSONArray();
            for (JSONObject s : store.list("tripStatuses", s -> type.equals(Store.str(s, "type"))))
                list.put(new JSONObject().put("key", s.optString("value")).put("value", s.optString("key")));
            data.put(new JSONObject().put(type, list));
        }
        return Reply.ok(data);
    }

    // ---- vehicles ----

    /** The company's vehicles not in an active trip, searched by number (and type gps: with a device). */
    Reply availableVehicles(Request req) throws JSONException {
        String company = Store.str(req.user(), "companyId");
        List<String> busy = new ArrayList<>();
        for (JSONObject t : store.list("trips", t -> Store.bool(t, "isActive")))
            for (JSONObject v : vehicles(t)) busy.add(v.optString("registration_permit_number"));
        String type = req.query("type");
        List<JSONObject> items = store.list("vehicles", v -> company.equals(Store.str(v, "companyId"))
                && !busy.contains(v.optString("registrationPermitNumber"))
                && (!"gps".equalsIgnoreCase(type) || v.has("deviceId")));
        items = Store.search(items, req.query("registrationPermitNumber"), "registrationPermitNumber");
        Store.sortBy(items, "registrationPermitNumber", false);
        for (JSONObject v : items) if (v.has("vehicleCategoryId")) v.put("vehicleCategoryId", category(v.get("vehicleCategoryId")));
        return Reply.page(req, items);
    }

    Reply addVehicle(Request req) throws JSONException {
        JSONObject body = req.json();
        String number = req.require("registrationPermitNumber").toUpperCase().replaceAll("\\s", "");
        if (!number.matches("[A-Z]{2}[0-9]{1,2}[A-Z]{0,3}[0-9]{4}")) throw Reply.fail(400, "Invalid vehicle number " + number);
        String company = Store.str(req.user(), "companyId");
        if (store.first("vehicles", v -> number.equals(Store.str(v, "registrationPermitNumber"))) != null)
            throw Reply.fail(409, "Vehicle " + number + " already exists");
        String categoryId = Store.str(body, "vehicleCategoryId");
        if (categoryId != null && store.find("vehicleCategories", categoryId) == null) throw Reply.fail(404, "Vehicle category not found");
        JSONObject vehicle = Store.copy(body).put("registrationPermitNumber", number).put("companyId", company);
        return Reply.ok(store.insert("vehicles", vehicle));
    }

    /** Vehicle types (parent = their category's id) matching name_like, with their categories (no parent). */
    Reply vehicleCategories(Request req) throws JSONException {
        List<JSONObject> enabled = store.list("vehicleCategories", c -> !c.has("enabled") || Store.bool(c, "enabled"));
        List<JSONObject> types = Store.search(store.list("vehicleCategories", c -> c.has("parent") && enabled.stream()
                .anyMatch(e -> e.optString("_id").equals(c.optString("_id")))), req.query("name_like"), "name", "description");
        List<String> parents = new ArrayList<>();
        for (JSONObject t : types) parents.add(t.optString("parent"));
        List<JSONObject> items = new ArrayList<>(types);
        for (JSONObject c : enabled) if (!c.has("parent") && parents.contains(c.optString("_id"))) items.add(c);
        Store.sortBy(items, "name", false);
        return Reply.ok(new JSONObject().put("list", Store.toArray(items)));
    }

    // ---- helpers ----

    private JSONObject trip(Request req) throws JSONException {
        JSONObject trip = store.find("trips", req.param("id"));
        if (trip == null) throw Reply.fail(404, "Trip not found");
        if (!String.valueOf(Store.str(req.user(), "companyId")).equals(Store.str(trip, "company_id")))
            throw Reply.fail(403, "You cannot view this trip");
        return trip;
    }

    /** The trip as the app reads it: the stand-in's own fields left out. */
    private JSONObject view(JSONObject trip) {
        for (String own : new String[]{"alerts", "share_link", "replacements"}) trip.remove(own);
        return trip;
    }

    private void log(JSONObject trip, String message, String type) {
        try {
            store.insert("tripEvents", new JSONObject().put("trip_id", trip.optString("_id")).put("message", message).put("type", type));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject category(Object ref) throws JSONException {
        if (ref instanceof JSONObject) return (JSONObject) ref;
        JSONObject c = store.find("vehicleCategories", String.valueOf(ref));
        return c == null ? new JSONObject() : c;
    }

    static List<JSONObject> vehicles(JSONObject trip) {
        return objects(trip.optJSONArray("trip_vehicle_ids"));
    }

    static List<JSONObject> locations(JSONObject trip) {
        return objects(trip.optJSONArray("trip_location_ids"));
    }

    static List<JSONObject> sources(JSONObject trip) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : vehicles(trip)) out.addAll(objects(v.optJSONArray("tracking_source_ids")));
        return out;
    }

    /** Live objects of an array (changes to them change the array). */
    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        if (array != null) for (int i = 0; i < array.length(); i++) if (array.opt(i) instanceof JSONObject) out.add(array.optJSONObject(i));
        return out;
    }

    /** "Active" when a distance alert is set and not paused, else "Inactive" (the alert status filter). */
    static String alertStatus(JSONObject trip) {
        JSONObject alerts = trip.optJSONObject("alerts");
        if (alerts == null) return "Inactive";
        return "Active".equals(alerts.optString("distance_alerts_status")) ? "Active" : "Inactive";
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static boolean anyIn(JSONArray values, List<String> wanted) {
        if (values == null) return false;
        for (int i = 0; i < values.length(); i++)
            for (String w : wanted) if (w.equalsIgnoreCase(values.optString(i))) return true;
        return false;
    }

    /** ISO timestamps compared as text; a day-only bound covers that whole day. */
    private static boolean within(String value, String from, String to) {
        if (value == null) return false;
        if (from != null && !from.isEmpty() && value.compareTo(from) < 0) return false;
        return to == null || to.isEmpty() || value.compareTo(to.length() == 10 ? to + "T23:59:59.999Z" : to) <= 0;
    }

    private static String searchText(JSONObject trip) {
        StringBuilder sb = new StringBuilder();
        sb.append(trip.optString("unique_id")).append('\n').append(Store.str(trip, "customer_id.customerName")).append('\n');
        JSONArray docs = trip.optJSONArray("trans_doc_number");
        for (int i = 0; docs != null && i < docs.length(); i++) sb.append(docs.optString(i)).append('\n');
        for (JSONObject v : vehicles(trip)) sb.append(v.optString("registration_permit_number")).append('\n');
        for (JSONObject s : sources(trip)) sb.append(s.optString("display_name")).append(' ').append(s.optString("unique_id")).append('\n');
        for (JSONObject l : locations(trip)) sb.append(l.optString("name")).append(' ').append(l.optString("city")).append('\n');
        return sb.toString().toLowerCase();
    }

    private static double distance(JSONArray a, JSONArray b) {
        if (a == null || b == null) return Double.MAX_VALUE;
        double dx = a.optDouble(0) - b.optDouble(0), dy = a.optDouble(1) - b.optDouble(1);
        return dx * dx + dy * dy;
    }
}
