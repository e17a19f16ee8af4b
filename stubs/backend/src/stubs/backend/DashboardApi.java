// Backend stand-in for tests/start (not the real backend): dashboard counts and metrics, drill-down lists, exports.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Everything the dashboards show is computed here from the store: trips (shaped as TripsApi
 * documents them: status, isActive, modes, created, time_start/time_end, eta_estimated,
 * distance_total/distance_remaining, visible_to, trip_location_ids, trip_vehicle_ids[].tracking_source_ids[]),
 * devices and their fixes (MapsApi's devices {companyId, imei, onlineStatus, branchId} and deviceLocations
 * {clientDeviceId, imei, speed, created, locationInfo}; a device's own latestLocationId when it has no fixes),
 * idleTimes ({trip_id, trackingSourceId, startTime, endTime, formattedAddress}) and branches.
 * Collections of its own:
 * <pre>
 * alerts               raised alerts {company_id, trip_id, type (Destination | Geofence | Phone Switch Off |
 *                      Out Of Coverage | Periodic | Fixed), created, distance{travelled,remaining}, geofence{insideAt,outsideAt}}
 * phoneTrackingCredits {companyId, credits, startDate, endDate, created}
 * exportFields         {type (the report), key, header, optional, selected}
 * exports              generated reports {company_id, kind, type, mailType, alertType, mode, status, created,
 *                      createdBy{firstName,lastName}, body{fromDay,toDay,query{..}}, skipFields, resultBlobName, file (Base64 CSV)}
 * </pre>
 * Date ranges are the app's fromDay/toDay ISO instants; a trip belongs to a range by its created time.
 * A branchId keeps the trips whose visible_to holds it.
 */
public final class DashboardApi {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    private static final long HOUR = 3600_000L, MINUTE = 60_000L;
    /** A location older than this marks a device or driver inactive. */
    private static final long INACTIVE_AFTER = 6 * HOUR;

    private final Store store;

    private DashboardApi(Store store) {
        this.store = store;
    }

    public static void register(Router router, Store store) {
        DashboardApi api = new DashboardApi(store);
        // cards
        router.get("v3/phone-tracking/{org}/trip-stats", req -> api.tripStats(req, req.param("org")));
        router.get("v3/phone-tracking/trip-stats", req -> api.tripStats(req, null));
        router.get("metrics/device/average", req -> api.average(req, "gps"));
        router.get("metrics/driver/average", req -> api.average(req, "driver"));
        router.get("metrics/device/status", api::deviceStatus);
        router.get("metrics/driver/status", api::driverStatus);
        router.get("devices/total-ideal-time", api::idleTotal);
        router.get("metrics/alerts/counts", api::alertCounts);
        router.get("metrics/eta/counts", api::etaCounts);
        router.get("v3/metrics/eta-aging-count", req -> Reply.ok(api.etaAging(req).size()));
        router.get("phone-tracking/{org}/trip-transit-time-stats", api::transitStats);
        router.get("phone-tracking/{org}/trip-distance-stats", api::distanceStats);
        router.get("metrics/distance/kms", api::distanceKms);
        router.get("v3/phone-tracking/{org}/ages-of-trips", api::ages);
        router.get("phone-tracking/{org}/company-stats", api::companyStats);
        router.get("phone-tracking/{org}/date-filter", api::dateFilter);
        router.get("phone-tracking-credits/pings/count", api::pingsCount);
        router.get("v3/phone-tracking/{org}/get-consent-awaiting-count", req -> Reply.ok(String.valueOf(api.consentAwaiting(req).size())));
        router.get("trips/total-active-vehicles", req -> Reply.ok(String.valueOf(api.activeVehicles(req).size())));
        router.get("phone-tracking/by-company-stats", api::byCompanyStats);
        router.post("phone-tracking-credits/add", api::addCredits);
        // drill-down lists
        router.get("v3/phone-tracking/{org}/ages-of-trips-list", req -> Reply.ok(api.agesList(req)));
        router.get("phone-tracking/{org}/trip-list", req -> Reply.ok(api.agesList(req)));
        router.get("v3/phone-tracking/{org}/get-consent-awaiting-list", req -> Reply.page(req, api.consentAwaiting(req), 20));
        router.get("trips/total-active-vehicles-list", req -> Reply.page(req, api.activeVehicles(req)));
        router.get("metrics/alerts/list", req -> Reply.ok(api.alertList(req, req.query("mailType"))));
        router.get("metrics/distance/list", req -> Reply.page(req, NewTripApi.objects(api.distanceList(req)), 20));
        router.get("metrics/eta/list", req -> Reply.page(req, NewTripApi.objects(api.etaList(req)), 20));
        router.get("v3/metrics/eta-aging-list", req -> Reply.page(req, api.etaAging(req)));
        router.get("devices/total-ideal-time-list", req -> Reply.page(req, api.idleList(req)));
        router.get("metrics/pings/list", req -> Reply.ok(api.branchPings(req)));
        router.get("phone-tracking/{org}/trip-stats-list", api::tripStatsList);
        // phone tracking actions
        router.put("phone-tracking/{id}/update-frequency", api::updateFrequency);
        router.put("phone-tracking/{id}/update-tracking", api::updateTracking);
        // exports: fields, generation, lists, downloads
        router.get("metrics/{org}/export-fields", req -> Reply.ok(Store.toArray(store.list("exportFields",
                f -> req.query("type", "").equals(Store.str(f, "type"))))));
        router.post("phone-tracking/{org}/export-tracking", req -> api.export(req, "tracking", api.agesList(req)));
        router.get("trips/export-active-vehicles", req -> api.export(req, "activeVehicles", api.activeVehicles(req)));
        router.post("devices/export-ideal-time", req -> api.export(req, "idleTime", api.idleList(req)));
        router.post("phone-tracking/{org}/export-consent-awaiting", req -> api.export(req, "consentAwaiting", api.consentAwaiting(req)));
        router.get("metrics/pings/export", req -> api.export(req, "alerts", api.branchPings(req)));
        router.post("metrics/alerts/export", req -> api.export(req, "alerts", "distance_stats".equals(req.query("alertType"))
                ? api.distanceList(req) : api.alertList(req, req.query("mailType"))));
        router.post("metrics/eta/export", req -> api.export(req, "alerts", api.etaList(req)));
        router.get("phone-tracking/tracking-export-list", req -> api.exportList(req, "tracking"));
        router.get("trips/active-vehicles-export-list", req -> api.exportList(req, "activeVehicles"));
        router.get("devices/ideal-time-export-list", req -> api.exportList(req, "idleTime"));
        router.get("phone-tracking/consent-awaiting-export-list", req -> api.exportList(req, "consentAwaiting"));
        router.get("phone-tracking/api-trip-export-list", req -> api.exportList(req, "apiTrip"));
        router.get("metrics/alerts/export/list", req -> api.exportList(req, "alerts"));
        for (String path : new String[]{"phone-tracking/{id}/tracking-download", "trips/{id}/active-vehicles-download",
                "devices/{id}/ideal-time-download", "eta/{id}/withInTime-download"}) {
            router.get(path, api::download);
        }
    }

    // ---- the dashboard cards ----

    /** [{totalCount, InProgress, Active, Inactive}] of the trips created in the range; Active = in progress with tracking allowed. */
    Reply tripStats(Request req, String org) throws JSONException {
        List<JSONObject> trips = inRange(trips(req, org, req.query("type")), req);
        int inProgress = 0, active = 0;
        for (JSONObject t : trips) {
            if (!inProgress(t)) continue;
            inProgress++;
            if (sources(t).stream().anyMatch(s -> "allowed".equalsIgnoreCase(s.optString("consent"))
                    || "Tracking".equalsIgnoreCase(s.optString("status")))) active++;
        }
        JSONObject stats = new JSONObject().put("totalCount", trips.size()).put("InProgress", inProgress)
                .put("Active", active).put("Inactive", inProgress - active);
        return Reply.ok(new JSONArray().put(stats));
    }

    /** {totalMts, movingDuration (ms), calculatedAvgSpeed (km/h)} over the mode's trips in the range. */
    Reply average(Request req, String mode) throws JSONException {
        double km = 0;
        long moving = 0;
        for (JSONObject t : inRange(trips(req, null, mode), req)) {
            km += travelledKm(t);
            long start = ms(first(t, "time_start", "created"));
            long end = Store.bool(t, "isActive") ? System.currentTimeMillis() : ms(first(t, "time_end", "modified"));
            long idle = 0;
            for (JSONObject i : idleTimes(t)) idle += idleMs(i);
            if (start > 0 && end > start) moving += Math.max(0, end - start - idle);
        }
        double speed = moving > 0 ? km / (moving / (double) HOUR) : 0;
        return Reply.ok(new JSONObject().put("totalMts", Math.round(km * 1000)).put("movingDuration", moving)
                .put("calculatedAvgSpeed", Math.round(speed * 10) / 10.0));
    }

    /** Running (speed > 0), parked and inactive (offline, or no fresh location) devices of the company. */
    Reply deviceStatus(Request req) throws JSONException {
        String company = company(req, null);
        String branch = req.query("branchId");
        List<JSONObject> locations = new ArrayList<>();
        for (JSONObject d : store.list("devices", d -> company.equals(Store.str(d, "companyId")))) {
            if (branch != null && !branch.isEmpty() && !branch.equals(Store.str(d, "branchId"))) continue;
            JSONObject fix = latestFix(d.optString("_id"), d.optString("imei"));
            if (fix == null) fix = d.optJSONObject("latestLocationId");
            locations.add(d.has("onlineStatus") && !Store.bool(d, "onlineStatus") ? null : fix);
        }
        return Reply.ok(statusCounts(locations));
    }

    /** The same split for the drivers tracked on the trips in progress. */
    Reply driverStatus(Request req) throws JSONException {
        List<JSONObject> locations = new ArrayList<>();
        for (JSONObject t : trips(req, null, "driver")) {
            if (!inProgress(t)) continue;
            for (JSONObject s : sources(t)) {
                if (!"driver".equalsIgnoreCase(s.optString("mode"))) continue;
                JSONObject at = s.optJSONObject("latest_location_id");
                locations.add(at != null ? at : t.optJSONObject("latest_location_id"));
            }
        }
        return Reply.ok(statusCounts(locations));
    }

    private JSONObject statusCounts(List<JSONObject> locations) throws JSONException {
        int running = 0, parked = 0, inactive = 0;
        long now = System.currentTimeMillis();
        for (JSONObject at : locations) {
            long seen = at == null ? -1 : ms(Store.str(at, "created"));
            if (seen < 0 || now - seen > INACTIVE_AFTER) inactive++;
            else if (number(at.opt("speed")) > 0) running++;
            else parked++;
        }
        return new JSONObject().put("activeCount", running).put("parkingCount", parked).put("inActiveCount", inactive);
    }

    /** The total idle time of the type's trips in the range, as text ("1 hr 35 mins"). */
    Reply idleTotal(Request req) {
        long total = 0;
        for (JSONObject i : idleRows(req)) total += idleMs(i);
        return Reply.ok(duration(total));
    }

    /** Alert counts by type ("Destination", "Geofence", "Phone Switch Off", "Out Of Coverage", "Periodic", "Fixed"). */
    Reply alertCounts(Request req) throws JSONException {
        JSONObject counts = new JSONObject();
        for (String type : new String[]{"Destination", "Geofence", "Phone Switch Off", "Out Of Coverage", "Periodic", "Fixed"}) {
            counts.put(type, 0);
        }
        for (JSONObject a : alerts(req)) counts.put(a.optString("type"), counts.optInt(a.optString("type")) + 1);
        return Reply.ok(counts);
    }

    /** {"true": arrived within their ETA, "false": arrived after it}, for the mode's trips arrived in the range. */
    Reply etaCounts(Request req) throws JSONException {
        int within = 0, outside = 0;
        for (JSONObject t : arrivedWithEta(req)) {
            if (ms(arrival(t)) <= ms(t.optString("eta_estimated"))) within++;
            else outside++;
        }
        return Reply.ok(new JSONObject().put("true", within).put("false", outside));
    }

    /** lessTransientTime: minutes by which the phone trips completed in the range beat their expected transit time. */
    Reply transitStats(Request req) throws JSONException {
        long saved = 0;
        for (JSONObject row : transitRows(req, "lessTransitTime")) saved += row.getLong("savedMinutes");
        return Reply.ok(new JSONObject().put("lessTransientTime", saved));
    }

    /** lessDistance / moreDistance: km short of or beyond the planned distance, over the completed phone trips. */
    Reply distanceStats(Request req) throws JSONException {
        double less = 0, more = 0;
        for (JSONObject t : completed(inRange(trips(req, req.param("org"), "phone"), req))) {
            double gap = travelledKm(t) - t.optDouble("distance_total", 0);
            if (gap < 0) less -= gap;
            else more += gap;
        }
        return Reply.ok(new JSONObject().put("lessDistance", round1(less)).put("moreDistance", round1(more)));
    }

    Reply distanceKms(Request req) throws JSONException {
        double km = 0;
        for (JSONObject t : inRange(trips(req, null, req.query("mode", "phone")), req)) km += travelledKm(t);
        return Reply.ok(new JSONObject().put("totalMts", Math.round(km * 1000)));
    }

    /** Phone tracking still running, by the day (India time) it ends: today, tomorrow, the day after, 3-6 days, 7 or more. */
    Reply ages(Request req) throws JSONException {
        JSONObject counts = new JSONObject();
        for (String day : new String[]{"today", "tomorrow", "dayAfterTomorrow", "afterThreeDays", "afterSevenDays"}) {
            counts.put(day, endingOn(req, day).size());
        }
        return Reply.ok(counts);
    }

    /** The credit period in force (or the one asked by fromDate/toDate): credits given, pings used, the credits list. */
    Reply companyStats(Request req) throws JSONException {
        String company = company(req, req.param("org"));
        List<JSONObject> credits = credits(company);
        String from = req.query("fromDate"), to = req.query("toDate");
        if (from == null || to == null) {
            JSONObject current = null;
            long now = System.currentTimeMillis();
            for (JSONObject c : credits) {
                if (current == null || ms(c.optString("startDate")) <= now && ms(c.optString("endDate")) >= now) current = c;
            }
            if (current == null) return Reply.ok(new JSONArray());
            from = current.optString("startDate");
            to = current.optString("endDate");
        }
        int given = 0;
        JSONArray list = new JSONArray();
        for (JSONObject c : credits) {
            if (!from.equals(c.optString("startDate")) || !to.equals(c.optString("endDate"))) continue;
            given += c.optInt("credits");
            list.put(new JSONObject().put("credits", String.valueOf(c.optInt("credits"))).put("created", c.optString("created")));
        }
        JSONObject stats = new JSONObject().put("credits", given).put("pings", pingsUsed(req, company, from, to))
                .put("startDate", from).put("endDate", to).put("creditList", list);
        return Reply.ok(new JSONArray().put(stats));
    }

    /** The credit periods of the company, newest first: [{fromDate, toDate}]. */
    Reply dateFilter(Request req) throws JSONException {
        JSONArray out = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject c : Store.sortBy(credits(company(req, req.param("org"))), "startDate", true)) {
            String key = c.optString("startDate") + "/" + c.optString("endDate");
            if (seen.contains(key)) continue;
            seen.add(key);
            out.put(new JSONObject().put("fromDate", c.optString("startDate")).put("toDate", c.optString("endDate")));
        }
        return Reply.ok(out);
    }

    /** Pings used in the month fromDay (yyyy-MM). */
    Reply pingsCount(Request req) {
        String[] month = monthRange(req.query("fromDay"));
        return Reply.ok(pingsUsed(req, company(req, null), month[0], month[1]));
    }

    /** Exchange view: every member company with its credits and pings of the period in force. */
    Reply byCompanyStats(Request req) throws JSONException {
        String exchange = company(req, null);
        JSONArray out = new JSONArray();
        for (JSONObject c : store.list("companies", c -> exchange.equals(Store.str(c, "parentCompany")))) {
            String id = c.optString("_id");
            int given = 0;
            String start = null, end = null;
            JSONArray list = new JSONArray();
            for (JSONObject credit : credits(id)) {
                given += credit.optInt("credits");
                start = credit.optString("startDate");
                end = credit.optString("endDate");
                list.put(new JSONObject().put("credits", String.valueOf(credit.optInt("credits"))).put("created", credit.optString("created")));
            }
            int used = pingsUsed(req, id, null, null);
            out.put(new JSONObject().put("_id", id).put("companyId", id).put("companyName", c.optString("name"))
                    .put("credits", given).put("pings", used).put("remainingCredits", given - used)
                    .put("startDate", start == null ? JSONObject.NULL : start).put("endDate", end == null ? JSONObject.NULL : end)
                    .put("creditList", list));
        }
        return Reply.ok(out);
    }

    Reply addCredits(Request req) throws JSONException {
        JSONObject body = req.json();
        String company = req.require("companyId");
        int credits = (int) number(body.opt("credits"));
        if (credits <= 0) throw Reply.fail(400, "credits must be a positive number");
        if (store.find("companies", company) == null) throw Reply.fail(404, "Company not found");
        String start = req.require("startDate"), end = req.require("endDate");
        if (ms(start) < 0 || ms(end) < 0 || ms(end) < ms(start)) throw Reply.fail(400, "The end date must follow the start date");
        return Reply.ok(store.insert("phoneTrackingCredits", new JSONObject().put("companyId", company)
                .put("credits", credits).put("startDate", start).put("endDate", end)));
    }

    // ---- the drill-down lists (rows shaped as the app's list models) ----

    /** DashBoardTrip rows of the phone tracking ending on the dayType. */
    JSONArray agesList(Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject[] ts : endingOn(req, req.query("dayType", "today"))) {
            JSONObject t = ts[0], s = ts[1];
            JSONObject at = s.optJSONObject("latest_location_id") != null ? s.optJSONObject("latest_location_id") : t.optJSONObject("latest_location_id");
            JSONObject location = new JSONObject();
            if (at != null && at.optJSONObject("locationInfo") != null) {
                JSONObject info = at.getJSONObject("locationInfo");
                location.put("name", info.optString("name")).put("formattedAddress", info.optString("formattedAddress", info.optString("name")));
            }
            JSONObject frequency = s.optJSONObject("frequency");
            out.put(new JSONObject().put("_id", t.optString("_id")).put("tripId", t.optString("unique_id"))
                    .put("trackingSourceId", s.optString("_id")).put("pings_planned", s.optInt("pings_planned"))
                    .put("pings_used", s.optInt("pings_used")).put("distance_remaining", t.optString("distance_remaining"))
                    .put("location", location).put("trip_location_ids", t.optJSONArray("trip_location_ids"))
                    .put("frequency", frequency == null ? JSONObject.NULL : new JSONObject()
                            .put("hour", String.valueOf(frequency.optInt("hour"))).put("minute", String.valueOf(frequency.optInt("minute"))))
                    .put("tracking_started_at", s.optString("tracking_started_at")).put("tracking_ended_at", iso(trackingEnd(s)))
                    .put("driver_name", s.optString("display_name")).put("driver_phone", s.optString("unique_id"))
                    .put("is_slot_frequency", t.optBoolean("is_slot_frequency")));
        }
        return out;
    }

    /** ConsentAwaiting rows: phone numbers on trips in progress whose consent is still pending. */
    List<JSONObject> consentAwaiting(Request req) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : trips(req, req.param("org"), "phone")) {
            if (!inProgress(t)) continue;
            for (JSONObject s : sources(t)) {
                if (!"phone".equalsIgnoreCase(s.optString("mode")) || !"pending".equalsIgnoreCase(s.optString("consent"))) continue;
                String since = first(s, "tracking_started_at", "created");
                out.add(common(t, new JSONObject().put("_id", s.optString("_id")).put("unique_id", s.optString("unique_id"))
                        .put("carrier", s.optString("carrier")).put("tracking_started_at", since)
                        .put("duration", duration(System.currentTimeMillis() - Math.max(0, ms(since))))));
            }
        }
        return out;
    }

    /** ActiveVehicle rows: the GPS devices tracking the trips in progress. */
    List<JSONObject> activeVehicles(Request req) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : trips(req, null, "gps")) {
            if (!inProgress(t)) continue;
            for (JSONObject v : array(t, "trip_vehicle_ids")) {
                for (JSONObject s : array(v, "tracking_source_ids")) {
                    if (!"gps".equalsIgnoreCase(s.optString("mode"))) continue;
                    JSONObject at = s.optJSONObject("latest_location_id") != null ? s.optJSONObject("latest_location_id")
                            : latestFix("", s.optString("unique_id")) != null ? latestFix("", s.optString("unique_id")) : t.optJSONObject("latest_location_id");
                    out.add(new JSONObject().put("_id", s.optString("_id")).put("uniqueId", s.optString("unique_id"))
                            .put("name", v.optString("registration_permit_number", s.optString("display_name")))
                            .put("mode", "gps").put("startTime", s.optString("tracking_started_at")).put("status", s.optString("status"))
                            .put("totalDistance", Math.round(travelledKm(t) * 1000)).put("companyId", t.optString("company_id"))
                            .put("pingsUsed", s.optInt("pings_used"))
                            .put("latestLocationId", at == null ? new JSONObject() : new JSONObject().put("locationInfo", at.optJSONObject("locationInfo"))));
                }
            }
        }
        return out;
    }

    /** AlertsCount rows of one mailType (Destination, Geofence, Phone-Off = switch off + out of coverage, Distance = periodic + fixed). */
    JSONArray alertList(Request req, String mailType) throws JSONException {
        List<String> types = "Phone-Off".equalsIgnoreCase(mailType) ? List.of("Phone Switch Off", "Out Of Coverage")
                : "Distance".equalsIgnoreCase(mailType) ? List.of("Periodic", "Fixed") : List.of(String.valueOf(mailType));
        JSONArray out = new JSONArray();
        for (JSONObject a : Store.sortBy(alerts(req), "created", true)) {
            if (!types.contains(a.optString("type"))) continue;
            JSONObject t = store.find("trips", a.optString("trip_id"));
            JSONObject s = source(t, a.optString("mode"));
            JSONObject row = common(t, new JSONObject().put("_id", a.optString("_id")).put("created", a.optString("created"))
                    .put("tripId", t.optString("unique_id")).put("registrationPermitNumber", vehicle(t))
                    .put("trackingStartTime", s == null ? t.optString("time_start") : s.optString("tracking_started_at"))
                    .put("phoneNumber", s == null ? "" : s.optString("unique_id")).put("driverName", s == null ? "" : s.optString("display_name")));
            if (a.has("distance")) row.put("distance", a.get("distance"));
            if (a.has("geofence")) row.put("geofence", a.get("geofence"));
            out.put(row);
        }
        return out;
    }

    /** DistCount rows: the distance each of the mode's trips in the range has covered. */
    JSONArray distanceList(Request req) throws JSONException {
        JSONArray out = new JSONArray();
        String mode = req.query("mode", "phone");
        for (JSONObject t : inRange(trips(req, null, mode), req)) {
            JSONObject s = source(t, mode);
            JSONObject row = common(t, new JSONObject().put("_id", t.optString("_id"))
                    .put("tripId", new JSONObject().put("tripId", t.optString("unique_id")))
                    .put("registrationPermitNumber", vehicle(t)).put("uniqueId", s == null ? "" : s.optString("unique_id"))
                    .put("distance", round1(travelledKm(t)) + " Kms"));
            if (s != null) {
                row.put("trackingSource", new JSONObject().put("tracking_started_at", s.optString("tracking_started_at"))
                        .put("tracking_ended_at", s.optString("tracking_ended_at", t.optString("time_end"))).put("status", s.optString("status")));
            }
            JSONObject at = t.optJSONObject("latest_location_id");
            if (at != null && at.optJSONObject("locationInfo") != null) {
                JSONObject info = at.getJSONObject("locationInfo");
                row.put("latestLocation", new JSONArray().put(new JSONObject().put("locationInfo",
                        new JSONObject().put("formattedAddress", info.optString("formattedAddress", info.optString("name"))))));
            }
            out.put(row);
        }
        return out;
    }

    /** ETACount rows of the trips that arrived within (withInTime=true) or after their ETA. */
    JSONArray etaList(Request req) throws JSONException {
        boolean within = !"false".equalsIgnoreCase(req.query("withInTime"));
        JSONArray out = new JSONArray();
        for (JSONObject t : arrivedWithEta(req)) {
            long late = ms(arrival(t)) - ms(t.optString("eta_estimated"));
            if ((late <= 0) != within) continue;
            out.put(etaRow(t).put("time_end", arrival(t)).put("eta_actual", arrival(t))
                    .put("variance_in_time", (late > 0 ? "+" : "-") + duration(Math.abs(late))));
        }
        return out;
    }

    /** ETACount rows of the trips in progress whose ETA passed from..to hours ago (no to: from hours or more). */
    List<JSONObject> etaAging(Request req) throws JSONException {
        double from = number(req.query("from", "0"));
        String toText = req.query("to");
        double to = toText == null || toText.isEmpty() ? Double.MAX_VALUE : number(toText);
        long now = System.currentTimeMillis();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : trips(req, null, req.query("type"))) {
            long eta = ms(t.optString("eta_estimated", null));
            if (!inProgress(t) || eta < 0 || eta > now) continue;
            double hours = (now - eta) / (double) HOUR;
            if (hours < from || hours >= to) continue;
            double speed = Math.max(number(t.opt("speed_average")), 40);
            long revised = now + Math.round(number(t.opt("distance_remaining")) / speed * HOUR);
            out.add(etaRow(t).put("eta_actual", iso(revised)).put("variance", duration(now - eta)));
        }
        return out;
    }

    /** IdleTime rows: every idle stop of the type's trips in the range. */
    List<JSONObject> idleList(Request req) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : idleRows(req)) {
            JSONObject t = store.find("trips", i.optString("trip_id"));
            JSONObject s = null;
            for (JSONObject x : sources(t)) if (x.optString("_id").equals(i.optString("trackingSourceId"))) s = x;
            out.add(common(t, new JSONObject().put("clientDeviceName", s == null ? "" : s.optString("display_name"))
                    .put("imei", s == null ? "" : s.optString("unique_id")).put("duration", duration(idleMs(i)))
                    .put("locationInfo", new JSONObject().put("name", i.optString("formattedAddress")))
                    .put("parking", new JSONObject().put("created", i.optString("startTime")).put("modified", i.optString("endTime")))
                    .put("attachedVehicle", new JSONObject().put("registrationPermitNumber", vehicle(t)))));
        }
        return out;
    }

    /** BranchPingsModel rows for the month fromDay (yyyy-MM): pings each branch's phone trips used; name filters the branches. */
    JSONArray branchPings(Request req) throws JSONException {
        String company = company(req, null);
        String[] month = monthRange(req.query("fromDay"));
        String name = req.query("name", "").trim().toLowerCase();
        JSONArray out = new JSONArray();
        for (JSONObject b : Store.sortBy(store.list("branches", b -> company.equals(Store.str(b, "companyId"))), "name", false)) {
            if (!b.optString("name").toLowerCase().contains(name)) continue;
            int used = 0;
            for (JSONObject t : inRange(store.list("trips", t -> company.equals(Store.str(t, "company_id"))
                    && contains(t.optJSONArray("visible_to"), b.optString("_id"))), month[0], month[1])) {
                for (JSONObject s : sources(t)) if ("phone".equalsIgnoreCase(s.optString("mode"))) used += s.optInt("pings_used");
            }
            out.put(new JSONObject().put("company", b.optString("name")).put("usedCredits", used).put("credits", used));
        }
        return out;
    }

    /** TripTransit rows (type lessTransitTime | shortDistance | longDistance), or with isExport=true a report of them. */
    Reply tripStatsList(Request req) throws JSONException {
        String type = req.query("type", "lessTransitTime");
        List<JSONObject> rows = new ArrayList<>();
        if ("lessTransitTime".equals(type)) {
            for (JSONObject r : transitRows(req, type)) {
                r.remove("savedMinutes");
                rows.add(r);
            }
        } else {
            for (JSONObject t : completed(inRange(trips(req, req.param("org"), "phone"), req))) {
                double planned = t.optDouble("distance_total", 0), travelled = travelledKm(t);
                if ("shortDistance".equals(type) ? travelled >= planned : travelled <= planned) continue;
                rows.add(transitRow(t).put("totalDistance", String.valueOf(round1(planned)))
                        .put("travelledDistance", String.valueOf(round1(travelled))).put("variance", String.valueOf(round1(Math.abs(travelled - planned)))));
            }
        }
        if (Boolean.TRUE.equals(req.queryBool("isExport"))) return export(req, "apiTrip", rows);
        return Reply.page(req, rows, 20);
    }

    // ---- phone tracking actions ----

    /** {frequency{hour,minute}} for the tracking {id} (a tracking source id). */
    Reply updateFrequency(Request req) throws JSONException {
        JSONObject frequency = req.json().optJSONObject("frequency");
        if (frequency == null) throw Reply.fail(400, "frequency is required");
        return Reply.ok(changeSource(req.param("id"), s -> s.put("frequency", frequency)));
    }

    /** A new end for the tracking of trip {id}: endDate (yyyy-MM-dd) plus endHour/endMinute, and noOfPings. */
    Reply updateTracking(Request req) throws JSONException {
        JSONObject body = req.json();
        String sourceId = req.require("trackingSourceId");
        LocalDate day;
        try {
            day = LocalDate.parse(req.require("endDate").substring(0, 10));
        } catch (RuntimeException e) {
            throw Reply.fail(400, "endDate is not a date");
        }
        long end = day.atTime(body.optInt("endHour"), body.optInt("endMinute")).atZone(IST).toInstant().toEpochMilli();
        if (end <= System.currentTimeMillis()) throw Reply.fail(400, "The end must be in the future");
        JSONObject trip = store.find("trips", req.param("id"));
        if (trip == null) throw Reply.fail(404, "Trip not found");
        String[] done = {null};
        store.modify("trips", trip.optString("_id"), t -> forSource(t, sourceId, s -> {
            s.put("tracking_ended_at", iso(end));
            if (body.has("noOfPings")) s.put("pings_planned", s.optInt("pings_used") + body.optInt("noOfPings"));
            done[0] = s.optString("_id");
        }));
        if (done[0] == null) throw Reply.fail(404, "No such tracking on this trip");
        return Reply.ok(new JSONObject().put("trackingSourceId", done[0]).put("endDate", iso(end)));
    }

    // ---- exports ----

    /**
     * Generates a report of rows now: a CSV of the fields of the report type less skipFields (query or
     * body), stored Finished with who asked and the range/query it covers. data is the export record.
     */
    Reply export(Request req, String kind, Object rowsObject) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        if (rowsObject instanceof JSONArray) for (int i = 0; i < ((JSONArray) rowsObject).length(); i++) rows.add(((JSONArray) rowsObject).getJSONObject(i));
        else for (Object o : (List<?>) rowsObject) rows.add((JSONObject) o);
        String skip = req.query("skipFields", Store.str(req.json(), "skipFields"));
        List<String> skipped = skip == null ? List.of() : List.of(skip.split(","));
        List<String> columns = new ArrayList<>();
        for (String key : rows.isEmpty() ? List.<String>of() : keys(rows.get(0))) if (!skipped.contains(key)) columns.add(key);
        StringBuilder csv = new StringBuilder(String.join(",", columns)).append('\n');
        for (JSONObject row : rows) {
            List<String> cells = new ArrayList<>();
            for (String c : columns) cells.add(csvCell(row.opt(c)));
            csv.append(String.join(",", cells)).append('\n');
        }
        JSONObject query = new JSONObject();
        for (Map.Entry<String, List<String>> e : req.query.entrySet()) query.put(e.getKey(), e.getValue().get(0));
        JSONObject user = req.user();
        String company = company(req, null);
        String alertType = "distance_stats".equals(req.query("alertType")) ? "distance_stats"
                : req.path.startsWith("metrics/eta/") ? ("false".equals(req.query("withInTime")) ? "Expected Time of ArrivalOutside" : "Expected Time of ArrivalWithinTime")
                : req.path.startsWith("metrics/pings/") ? "BranchWisePingsList" : req.query("alertType");
        String name = kind + "-" + Instant.now().toEpochMilli() + ".csv";
        JSONObject record = new JSONObject().put("company_id", company).put("kind", kind).put("status", "Finished")
                .put("type", req.query("type", "")).put("mailType", req.query("mailType", "")).put("alertType", alertType == null ? "" : alertType)
                .put("mode", req.query("mode", "")).put("created", iso(System.currentTimeMillis()))
                .put("createdBy", new JSONObject().put("firstName", user.optString("firstName")).put("lastName", user.optString("lastName")))
                .put("body", new JSONObject().put("query", query)).put("skipFields", skip == null ? "" : skip)
                .put("rows", rows.size()).put("resultBlobName", name)
                .put("file", Base64.getEncoder().encodeToString(csv.toString().getBytes(StandardCharsets.UTF_8)));
        if (req.query("fromDay") != null) record.getJSONObject("body").put("fromDay", req.query("fromDay")).put("toDay", req.query("toDay"));
        JSONObject stored = store.insert("exports", record);
        stored.remove("file");
        return Reply.ok(stored);
    }

    /** The company's reports of one kind, newest first, paged; alert reports also by mailType/alertType and mode; api-trip ones by type. */
    Reply exportList(Request req, String kind) {
        String company = company(req, null);
        Predicate<JSONObject> match = e -> company.equals(Store.str(e, "company_id")) && kind.equals(Store.str(e, "kind"));
        for (String field : kind.equals("alerts") ? new String[]{"mailType", "alertType", "mode"}
                : kind.equals("apiTrip") ? new String[]{"type"} : new String[0]) {
            String wanted = req.query(field);
            if (wanted != null && !wanted.isEmpty()) match = match.and(e -> wanted.equals(Store.str(e, field)));
        }
        List<JSONObject> found = Store.sortBy(store.list("exports", match), "created", true);
        found.forEach(e -> e.remove("file"));
        return Reply.page(req, found);
    }

    /** {file: Base64 content, resultBlobName} of one of the company's finished reports (not wrapped in data). */
    Reply download(Request req) throws JSONException {
        JSONObject export = store.find("exports", req.param("id"));
        if (export == null || !company(req, null).equals(Store.str(export, "company_id"))) throw Reply.fail(404, "Report not found");
        if (!"Finished".equalsIgnoreCase(export.optString("status"))) throw Reply.fail(409, "The report is not ready yet");
        return Reply.json(200, new JSONObject().put("success", true).put("file", export.getString("file"))
                .put("resultBlobName", export.getString("resultBlobName")));
    }

    // ---- selections ----

    private String company(Request req, String org) {
        return org != null && !org.isEmpty() ? org : String.valueOf(Store.str(req.user(), "companyId"));
    }

    /** The company's trips (org, else the caller's), of a mode when given, of the branchId when asked. */
    private List<JSONObject> trips(Request req, String org, String mode) {
        String company = company(req, org);
        String branch = req.query("branchId");
        return store.list("trips", t -> company.equals(Store.str(t, "company_id"))
                && (mode == null || mode.isEmpty() || contains(t.optJSONArray("modes"), mode))
                && (branch == null || branch.isEmpty() || contains(t.optJSONArray("visible_to"), branch)));
    }

    private List<JSONObject> inRange(List<JSONObject> trips, Request req) {
        return inRange(trips, req.query("fromDay"), req.query("toDay"));
    }

    private static List<JSONObject> inRange(List<JSONObject> items, String from, String to) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : items) if (within(Store.str(t, "created"), from, to)) out.add(t);
        return out;
    }

    private static boolean within(String when, String from, String to) {
        long at = ms(when);
        return at >= 0 && (from == null || ms(from) < 0 || at >= ms(from)) && (to == null || ms(to) < 0 || at <= ms(to));
    }

    private static boolean inProgress(JSONObject t) {
        return Store.bool(t, "isActive") && !"Completed".equalsIgnoreCase(t.optString("status"));
    }

    private static List<JSONObject> completed(List<JSONObject> trips) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : trips) if (!inProgress(t)) out.add(t);
        return out;
    }

    private List<JSONObject> alerts(Request req) {
        String company = company(req, null);
        String mode = req.query("mode"), branch = req.query("branchId");
        return store.list("alerts", a -> {
            if (!company.equals(Store.str(a, "company_id")) || !within(Store.str(a, "created"), req.query("fromDay"), req.query("toDay"))) return false;
            if (mode != null && !mode.isEmpty() && !mode.equalsIgnoreCase(a.optString("mode"))) return false;
            JSONObject t = store.find("trips", a.optString("trip_id"));
            return t != null && (branch == null || branch.isEmpty() || contains(t.optJSONArray("visible_to"), branch));
        });
    }

    /** The mode's trips with an ETA that arrived in the range. */
    private List<JSONObject> arrivedWithEta(Request req) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : trips(req, null, req.query("mode"))) {
            if (ms(t.optString("eta_estimated", null)) >= 0 && within(arrival(t), req.query("fromDay"), req.query("toDay"))) out.add(t);
        }
        return out;
    }

    /** The type's idle stops that started in the range. */
    private List<JSONObject> idleRows(Request req) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : trips(req, null, req.query("type"))) {
            for (JSONObject i : idleTimes(t)) if (within(i.optString("startTime"), req.query("fromDay"), req.query("toDay"))) out.add(i);
        }
        return Store.sortBy(out, "startTime", true);
    }

    private List<JSONObject> idleTimes(JSONObject t) {
        return store.list("idleTimes", i -> t.optString("_id").equals(Store.str(i, "trip_id")));
    }

    /** Completed phone trips in the range that took less than their expected transit time, as TripTransit rows (+savedMinutes). */
    private List<JSONObject> transitRows(Request req, String type) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : completed(inRange(trips(req, req.param("org"), "phone"), req))) {
            long start = ms(t.optString("time_start")), eta = ms(t.optString("eta_estimated", null)), end = ms(arrival(t));
            if (start < 0 || eta < 0 || end < 0 || end - start >= eta - start) continue;
            out.add(transitRow(t).put("expTransitTime", dayHourMin(eta - start)).put("tripEndTime", dayHourMin(end - start))
                    .put("variance", dayHourMin(eta - end)).put("savedMinutes", (eta - end) / MINUTE));
        }
        return out;
    }

    private JSONObject transitRow(JSONObject t) throws JSONException {
        JSONObject s = source(t, "phone");
        JSONObject at = t.optJSONObject("latest_location_id");
        JSONObject row = new JSONObject().put("tripId", t.optString("unique_id")).put("vehicleId", vehicle(t))
                .put("origin", place(t, true)).put("destination", place(t, false))
                .put("lastLocation", at == null || at.optJSONObject("locationInfo") == null ? "" : at.getJSONObject("locationInfo").optString("name"))
                .put("transpoterName", Store.str(t, "transporter_id.name") == null ? "" : Store.str(t, "transporter_id.name"));
        if (s != null) row.put("driverDetails", new JSONObject().put("name", s.optString("display_name")).put("phoneNumber", s.optString("unique_id")));
        return row;
    }

    private JSONObject etaRow(JSONObject t) throws JSONException {
        return common(t, new JSONObject().put("tripId", t.optString("unique_id")).put("registrationPermitNumber", vehicle(t))
                .put("time_start", t.optString("time_start")).put("eta_estimated", t.optString("eta_estimated")));
    }

    /** origin, destination and branch names of the trip. */
    private JSONObject common(JSONObject t, JSONObject row) throws JSONException {
        String branch = "";
        JSONArray visible = t == null ? null : t.optJSONArray("visible_to");
        if (visible != null && visible.length() > 0) {
            JSONObject b = store.find("branches", visible.optString(0));
            if (b != null) branch = b.optString("name");
        }
        return row.put("origin", place(t, true)).put("destination", place(t, false)).put("branch", branch);
    }

    /** [trip, phone source] of the phone tracking that is still running and ends on the dayType. */
    private List<JSONObject[]> endingOn(Request req, String dayType) {
        List<String> days = List.of("today", "tomorrow", "dayAfterTomorrow", "afterThreeDays", "afterSevenDays");
        int wanted = days.indexOf(dayType);
        LocalDate today = LocalDate.now(IST);
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject t : trips(req, req.param("org"), "phone")) {
            if (!inProgress(t)) continue;
            for (JSONObject s : sources(t)) {
                long end = trackingEnd(s);
                if (!"phone".equalsIgnoreCase(s.optString("mode")) || "Completed".equalsIgnoreCase(s.optString("status"))
                        || end < System.currentTimeMillis()) continue;
                long daysLeft = ChronoUnit.DAYS.between(today, Instant.ofEpochMilli(end).atZone(IST).toLocalDate());
                int bucket = daysLeft <= 2 ? (int) daysLeft : daysLeft < 7 ? 3 : 4;
                if (bucket == wanted) out.add(new JSONObject[]{t, s});
            }
        }
        return out;
    }

    /** When a phone's tracking ends: its tracking_ended_at, else after its planned pings at its frequency. */
    private static long trackingEnd(JSONObject s) {
        long end = ms(s.optString("tracking_ended_at", null));
        if (end >= 0) return end;
        JSONObject f = s.optJSONObject("frequency");
        long every = f == null ? HOUR : f.optInt("hour") * HOUR + f.optInt("minute") * MINUTE;
        return Math.max(0, ms(s.optString("tracking_started_at", null))) + s.optInt("pings_planned") * Math.max(every, MINUTE);
    }

    /** A device's newest fix (maps' deviceLocations, by clientDeviceId or imei), or null. */
    private JSONObject latestFix(String deviceId, String imei) {
        List<JSONObject> fixes = store.list("deviceLocations", f -> deviceId.equals(Store.str(f, "clientDeviceId"))
                || !imei.isEmpty() && imei.equals(Store.str(f, "imei")));
        return fixes.isEmpty() ? null : Store.sortBy(fixes, "created", true).get(0);
    }

    private List<JSONObject> credits(String company) {
        return store.list("phoneTrackingCredits", c -> company.equals(Store.str(c, "companyId")));
    }

    /** Pings used by the company's phone trips created between from and to (either may be null). */
    private int pingsUsed(Request req, String company, String from, String to) {
        int used = 0;
        for (JSONObject t : inRange(trips(req, company, "phone"), from, to)) {
            for (JSONObject s : sources(t)) if ("phone".equalsIgnoreCase(s.optString("mode"))) used += s.optInt("pings_used");
        }
        return used;
    }

    /** [first instant, last instant] of the month yyyy-MM (India time); the current month when absent. */
    private static String[] monthRange(String month) {
        YearMonth m;
        try {
            m = month == null || month.isEmpty() ? YearMonth.now(IST) : YearMonth.parse(month.substring(0, 7));
        } catch (RuntimeException e) {
            throw Reply.fail(400, "fromDay must be a month (yyyy-MM)");
        }
        return new String[]{iso(m.atDay(1).atStartOfDay(IST).toInstant().toEpochMilli()),
                iso(m.plusMonths(1).atDay(1).atStartOfDay(IST).toInstant().toEpochMilli() - 1)};
    }

    // ---- trip parts ----

    private static List<JSONObject> array(JSONObject o, String field) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o == null ? null : o.optJSONArray(field);
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private static List<JSONObject> sources(JSONObject t) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : array(t, "trip_vehicle_ids")) out.addAll(array(v, "tracking_source_ids"));
        return out;
    }

    private static JSONObject source(JSONObject t, String mode) {
        List<JSONObject> all = sources(t);
        for (JSONObject s : all) if (mode != null && mode.equalsIgnoreCase(s.optString("mode"))) return s;
        return all.isEmpty() ? null : all.get(0);
    }

    private static void forSource(JSONObject t, String sourceId, Store.Change change) throws JSONException {
        for (JSONObject s : sources(t)) if (sourceId.equals(s.optString("_id"))) change.apply(s);
    }

    private JSONObject changeSource(String sourceId, Store.Change change) throws JSONException {
        JSONObject trip = store.first("trips", t -> sources(t).stream().anyMatch(s -> sourceId.equals(s.optString("_id"))));
        if (trip == null) throw Reply.fail(404, "Tracking not found");
        store.modify("trips", trip.optString("_id"), t -> forSource(t, sourceId, change));
        return new JSONObject().put("trackingSourceId", sourceId);
    }

    private static String vehicle(JSONObject t) {
        for (JSONObject v : array(t, "trip_vehicle_ids")) if (!v.optString("registration_permit_number").isEmpty()) return v.optString("registration_permit_number");
        return "";
    }

    /** The name of the trip's origin (lowest display_order) or final drop-off. */
    private static String place(JSONObject t, boolean origin) {
        JSONObject best = null;
        for (JSONObject l : array(t, "trip_location_ids")) {
            if (best == null || (origin ? l.optInt("display_order") < best.optInt("display_order") : l.optInt("display_order") >= best.optInt("display_order"))) best = l;
        }
        return best == null ? "" : best.optString("name", best.optString("formatted_address"));
    }

    /** When the trip reached its destination: time_end, else the last drop-off's arrived_at. */
    private static String arrival(JSONObject t) {
        String end = t.optString("time_end", null);
        if (end != null) return end;
        List<JSONObject> locations = array(t, "trip_location_ids");
        return locations.isEmpty() ? null : locations.get(locations.size() - 1).optString("arrived_at", null);
    }

    /** Distance covered: the latest location's distanceTravelled (km), else planned less remaining. */
    private static double travelledKm(JSONObject t) {
        JSONObject at = t.optJSONObject("latest_location_id");
        if (at != null && at.has("distanceTravelled")) return number(at.opt("distanceTravelled"));
        double total = t.optDouble("distance_total", 0);
        return inProgress(t) ? Math.max(0, total - number(t.opt("distance_remaining"))) : total;
    }

    private static long idleMs(JSONObject i) {
        long start = ms(i.optString("startTime", null)), end = ms(i.optString("endTime", null));
        if (start < 0) return 0;
        return Math.max(0, (end < 0 ? System.currentTimeMillis() : end) - start);
    }

    // ---- values ----

    private static String first(JSONObject o, String... fields) {
        for (String f : fields) if (Store.str(o, f) != null) return Store.str(o, f);
        return null;
    }

    private static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) if (value.equalsIgnoreCase(a.optString(i))) return true;
        return false;
    }

    private static double number(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static long ms(String iso) {
        if (iso == null || iso.isEmpty()) return -1;
        try {
            return Instant.parse(iso).toEpochMilli();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    /** "2 days 3 hrs", "1 hr 35 mins", "40 mins". */
    static String duration(long ms) {
        long mins = ms / MINUTE, days = mins / 1440, hours = mins % 1440 / 60, rest = mins % 60;
        if (days > 0) return days + (days == 1 ? " day " : " days ") + hours + (hours == 1 ? " hr" : " hrs");
        if (hours > 0) return hours + (hours == 1 ? " hr " : " hrs ") + rest + " mins";
        return rest + " mins";
    }

    private static JSONObject dayHourMin(long ms) throws JSONException {
        long mins = Math.abs(ms) / MINUTE;
        return new JSONObject().put("day", mins / 1440).put("hour", mins % 1440 / 60).put("min", mins % 60);
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    private static String csvCell(Object value) {
        String text = value == null || value == JSONObject.NULL ? "" : value.toString();
        return text.contains(",") || text.contains("\"") || text.contains("\n") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }
}
