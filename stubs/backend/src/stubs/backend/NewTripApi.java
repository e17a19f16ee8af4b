// Backend stand-in for tests/start (not the real backend): trip categories, transporters, templates.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Collections (all scoped by the caller's company through company_id): tripCategories and
 * transporters ({_id, name}), tripTemplates ({_id, name, origin, destinations[], branches[],
 * cargo_category_id, distance_total, createdBy}); templates count as used by the trips whose
 * template_id names them.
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
}
