/*
 * Builds authenticated REST calls for the tracking dashboard, report exports and trip controls,
 * puts them on the shared Volley request queue held by PrivateExchange, and hands the parsed
 * results to one of three listener interfaces. Each request method follows the same sequence:
 * restore the base URL if it is empty, assemble the URL (sometimes adding a branch filter or a
 * skipped-field list), build a GET, POST or PUT request through PrivateExchange, check
 * connectivity, and enqueue. Which listener receives results depends on the constructor used, so
 * an instance serves only the methods tied to that listener. The trip list and the export list are
 * also written into shared state on PrivateExchange, and callers read them from there after a
 * no-argument success signal.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.model.DashBoardTrip;
import in.garrinix.track_and_trace.dashboard.model.ExportPOJO;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is tied to whichever listener its constructor received, and the other two listener
 * fields stay null. Every request method calls its own listener on its failure paths without a
 * null check, so call only the methods that match the constructor that was used.
 */
public class DashBoardHelper {
    /**
     * Used to open preferences, check connectivity, map Volley errors through NetworkErrorHandler
     * and load localized error strings.
     */
    private Context context;
    private ProgressDialog progress;
    /**
     * Receives results from the trip-list, stop-tracking, frequency and end-date calls. It is set
     * only by the first constructor.
     */
    private onPhoneTrackingEndingCallback phoneTrackingEndingCallback;
    /**
     * Backed by the "my_prefs" preferences. The request methods read the current organization id
     * from it under "pref_current_member_organization_id".
     */
    private StorageUtils storageUtils;
    /**
     * Created eagerly by the constructors and lazily again by isNetworkConnected, so it is never
     * null when checked.
     */
    private NetworkAvailability networkAvailability;
    /**
     * Receives the dashboard metric, status and statistics results. It is set only by the
     * constructor that also takes a branch.
     */
    private onDashBoardInterface callBack;
    /**
     * When it is non-null and has an id, addBranchtoUrl adds it as a branchId query parameter to
     * the dashboard URLs. Otherwise those URLs go out without a branch filter.
     */
    Branch branch;
    /**
     * Receives the export list and every generated report. It is set only by the second
     * constructor.
     */
    private exportListCallBack exportListCallBack;

    /**
     * Constructor for the trip list and the tracking-control calls. initializeSupportingFunctions
     * runs last so that storageUtils is ready before any request reads the organization id.
     */
    public DashBoardHelper(Context context, onPhoneTrackingEndingCallback phoneTrackingEndingCallback) {
        this.context = context;
        this.phoneTrackingEndingCallback = phoneTrackingEndingCallback;
        initializeSupportingFunctions();
    }

    /**
     * Constructor for the paginated export list and the generateReport family. Those methods call
     * exportListCallBack on both their success and failure paths.
     */
    public DashBoardHelper(Context context, exportListCallBack exportListCallBack) {
        this.context = context;
        this.exportListCallBack = exportListCallBack;
        initializeSupportingFunctions();
    }
    /**
     * Constructor for the dashboard metrics. The branch may be null, and in that case
     * addBranchtoUrl leaves every URL unchanged.
     */
    public DashBoardHelper(Context context, onDashBoardInterface callBack, Branch branch) {
        this.context = context;
        this.callBack = callBack;
        this.branch = branch;
        initializeSupportingFunctions();
    }
    /**
     * Comma-free or not, this value is passed through untouched. When it is null, reports carry no
     * skipFields entry. It stays on the instance, so a value set once applies to every later
     * report call until it is replaced.
     */
    String skipFileds;

    /**
     * Call this before a generateReport method for the value to take effect. POST reports put it
     * into the JSON body, and GET reports append it to the query string.
     */
    public void setSkipFileds(String skipFileds) {
        this.skipFileds = skipFileds;
    }

    /**
     * Every request method calls this before it reads PrivateExchange.BASE_URL. Without it, a
     * process restarted with an empty base URL would build URLs that hold only the path.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            // Reloads the base URL from the "pref_base_url" preference. If that preference is
            // absent, the default "" keeps BASE_URL empty and the check repeats on the next call.
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Creates NetworkAvailability on demand, so it works even if the constructors did not create
     * it. The result only decides whether a failure callback is raised for the offline case.
     */
    private boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Every constructor calls this. The null checks make repeat calls harmless and keep any
     * instances that already exist.
     */
    private void initializeSupportingFunctions() {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
    }

    /**
     * Fetches the trips for a day type, converts each entry into a DashBoardTrip and stores the
     * list on PrivateExchange. It then signals the listener through the no-argument onSuccessData,
     * and the listener must read the trips from PrivateExchange.
     */
    public void getPhoneTrackingEndingList(String dayType) {
        showProgressBar();
        checkUrl();
        // If no organization is stored, the default "" leaves the path segment and the companyId
        // value empty.
        String orgId = storageUtils.getStringValue("pref_current_member_organization_id", "");

        // String.replace swaps every "v1" in the base URL for "v3", not only the version segment.
        // For example, a base ending in "/v1/" becomes "/v3/" and then gets
        // "phone-tracking/<org>/ages-of-trips-list?companyId=<org>&dayType=<dayType>". All values
        // are joined as they are, so they must already be URL-safe.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "phone-tracking/" + orgId + "/ages-of-trips-list?companyId=" + orgId + "&dayType=" + dayType;

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    // getJSONArray throws a JSONException when "data" is missing or is not an
                    // array. The catch below turns that into onFailureData with code -1.
                    JSONArray data = response.getJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<DashBoardTrip> trips = new ArrayList<>();
                    // Gson maps each element on its own by round-tripping it through its JSON
                    // text. Three elements give a list of three DashBoardTrip objects in response
                    // order, and an empty array gives an empty list.
                    for (int i = 0; i < data.length(); i++) {
                        DashBoardTrip obj1 = gson.fromJson(data.getJSONObject(i).toString(), DashBoardTrip.class);
                        trips.add(obj1);
                    }
                    // The list replaces whatever was stored before and is published before the
                    // callback fires, so the listener always reads this response's trips.
                    PrivateExchange.setDashBoardTrips(trips);
                    // Only this success call is null-checked. The failure calls in this method
                    // dereference the listener directly.
                    if (phoneTrackingEndingCallback != null) {
                        phoneTrackingEndingCallback.onSuccessData();
                    }
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    phoneTrackingEndingCallback.onFailureData(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // NetworkErrorHandler turns the VolleyError into an ErrorModel, and only its
                // message is passed on. The code reported is always -1.
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                phoneTrackingEndingCallback.onFailureData(-1, em.getErrorMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            phoneTrackingEndingCallback.onFailureData(-1, "Network Unavailable");
        }
        // Adding the request to the queue starts it. The response and error listeners above run
        // later, when the request completes.
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Same endpoint family as getPhoneTrackingEndingList, but it uses the unmodified base URL and
     * the organization id passed in instead of the stored one. The raw "data" array is handed to
     * onSuccessData(JSONArray) without parsing or storing it.
     */
    public void getPhoneTrackingEndingListByCompany(String dayType, String organiztionId) {
        showProgressBar();
        checkUrl();

        // For example, the base + "phone-tracking/42/trip-list?companyId=42&dayType=today" when
        // organiztionId is "42" and dayType is "today".
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + organiztionId + "/trip-list?companyId=" + organiztionId + "&dayType=" + dayType;

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                   JSONArray data = response.getJSONArray("data");
                    if (data != null)
                        phoneTrackingEndingCallback.onSuccessData(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    phoneTrackingEndingCallback.onFailureData(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                phoneTrackingEndingCallback.onFailureData(-1, em.getErrorMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            phoneTrackingEndingCallback.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Loads one page of exports, 20 per request, using count as the server offset. It merges the
     * page into the list held by PrivateExchange and then calls onSuccessData, and the caller
     * reads the merged list from PrivateExchange.
     */
    public void getExportList(final int count) {
        showProgressBar();
        checkUrl();
        String orgId = storageUtils.getStringValue("pref_current_member_organization_id", "");

        // The limit is fixed at 20, and skip is the number of items the caller already has. For
        // example, count 40 asks for items 41 to 60.
        String url = PrivateExchange.BASE_URL + "phone-tracking/tracking-export-list?branchId=" + orgId + "&limit=20&skip=" + count;

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> list = new ArrayList<>();
                    // A positive count appends to what is stored. With 20 stored and count 20, the
                    // new list holds those 20 and then the new page. A count of 0 first resets the
                    // stored list to empty, which starts a fresh listing.
                    if (count > 0) {
                        if (PrivateExchange.getExportArrayList() != null)
                            list.addAll(PrivateExchange.getExportArrayList());
                    } else
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    // If "success" is false or "data" is absent, no callback fires at all. For
                    // count 0, the stored list stays the empty one set just above. A missing
                    // "success" key throws and ends in onFailureData.
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            ExportPOJO obj1 = gson.fromJson(data.getJSONObject(i).toString(), ExportPOJO.class);
                            list.add(obj1);
                        }
                        // Written back before the callback so that the listener sees the merged
                        // list.
                        PrivateExchange.setExportArrayList(list);
                        exportListCallBack.onSuccessData();
                    }
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onFailureData(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onFailureData(-1, em.getErrorMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Sends the JSON body with PUT to "<base>phone-tracking/<trackingId>/update-frequency". The
     * listener gets onUpdateFreqSuccess only when the reply has success=true.
     */
    public void updateFrequency(final JSONObject object, String trackingId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + trackingId + "/update-frequency";
        JsonObjectRequest request = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    // A reply with success=false, or one with no "success" key, ends without any
                    // listener call. The JSON case is only logged.
                    if (response.getBoolean("success")) {
                        phoneTrackingEndingCallback.onUpdateFreqSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // The failure listener is reached only when the error carries a response body. A
                // timeout or a connection failure with no networkResponse produces no callback.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel em;
                        em = NetworkErrorHandler.getErrorModel(error, context);
                        // The HTTP status code comes from ErrorModel, so the listener can tell one
                        // server rejection from another, for example 400 from 404. Any exception
                        // raised while building the model is logged through PrivateExchange
                        // instead.
                        phoneTrackingEndingCallback.onFreqFailure(em.getHttpCode(), em.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException en) {
                        en.printStackTrace();
                        PrivateExchange.getmInstance().logException(en);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
            }
        }, url, object);

        // This request is queued only when the device is online. Offline, the listener gets code
        // -1 with the localized network-unavailable string and nothing is sent.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            phoneTrackingEndingCallback.onFreqFailure(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }

    /**
     * Posts the body to the v3 "trips/<tripId>/stop-tracking" endpoint. The base URL's "v1" is
     * replaced by "v3" exactly as in getPhoneTrackingEndingList.
     */
    public void stopTracking(final JSONObject object, String tripId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId + "/stop-tracking";
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        // The original request body, not the server reply, is passed back. This
                        // lets the caller identify which trip was stopped.
                        phoneTrackingEndingCallback.onStopTrackingSucces(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel em;
                        em = NetworkErrorHandler.getErrorModel(error, context);
                        // Carries the HTTP status code from the error body. The no-body case and
                        // the success=false case make no call, as in updateFrequency.
                        phoneTrackingEndingCallback.onStopTrackingFailure(em.getHttpCode(), em.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException en) {
                        en.printStackTrace();
                        PrivateExchange.getmInstance().logException(en);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
            }
        }, url, object);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            // Offline, the request is never queued, so this is the only callback the listener
            // receives for the call.
            phoneTrackingEndingCallback.onStopTrackingFailure(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }

    /**
     * Uses PUT on "<base>phone-tracking/<tripId>/update-tracking". The success and error handling
     * mirror updateFrequency, reporting through the end-date callbacks.
     */
    public void updateEndDate(final JSONObject object, String tripId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + tripId + "/update-tracking";
        JsonObjectRequest request = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        // Echoes the request body, so the listener can apply the new end date
                        // locally without parsing the reply.
                        phoneTrackingEndingCallback.onEndDateUpdateSuccess(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel em;
                        em = NetworkErrorHandler.getErrorModel(error, context);
                        phoneTrackingEndingCallback.onEndDateUpdateFailure(em.getHttpCode(), em.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException en) {
                        en.printStackTrace();
                        PrivateExchange.getmInstance().logException(en);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
            }
        }, url, object);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            phoneTrackingEndingCallback.onEndDateUpdateFailure(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }

    /**
     * Asks the server to generate a tracking export for the stored organization and day type. The
     * optional skipFields value goes into the POST body, and the reply's "data" object goes to
     * onGenerateRreport.
     */
    public void generateReport(String dayType) {
        showProgressBar();
        checkUrl();
        String orgId = storageUtils.getStringValue("pref_current_member_organization_id", "");

        String url = PrivateExchange.BASE_URL + "phone-tracking/" + orgId + "/export-tracking?dayType=" + dayType + "&companyId=" + orgId;
        JSONObject object = new JSONObject();
        // When skipFileds is null, the body is sent as an empty JSON object.
        if (skipFileds != null) {
            try {
                object.put("skipFields", skipFileds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // JSONObject.getJSONObject throws when "data" is missing or is not an object. So a
        // successful reply without a data object ends in onErrorReport with code -1.
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                // Server and parse errors arrive through onErrorReport. The offline case below
                // uses onFailureData, so listeners must handle both.
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url, object);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Generates the active-vehicle export with GET. skipFields cannot go in a body here, so it
     * travels as a query parameter.
     */
    public void generateReportForActVeh() {
        showProgressBar();
        checkUrl();
        storageUtils.getStringValue("pref_current_member_organization_id", "");
        String url = PrivateExchange.BASE_URL + "trips/export-active-vehicles?type=gps";
        if (skipFileds != null) {
            // The URL already contains "?type=gps", so the extra parameter is joined with "&".
            url=url+"&skipFields=" + skipFileds;
        }
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Posts to "devices/export-ideal-time" with the given day range and type in the query and
     * optional skipFields in the body. The values are joined as they are, so date strings must
     * already be URL-safe.
     */
    public void generateReportForIdealTime(String fromDate,String toDate,String type) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/export-ideal-time?fromDay="+fromDate+"&toDay="+toDate+"&type="+type;
        JSONObject object = new JSONObject();
        if (skipFileds != null) {
            try {
                object.put("skipFields", skipFileds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url,object);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Consent-awaiting export for the stored organization. It takes no date parameters, and
     * skipFields goes in the POST body.
     */
    public void generateReportForConsentAwaiting() {
        showProgressBar();
        checkUrl();
        String orgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + orgId + "/export-consent-awaiting?companyId=" + orgId;
        JSONObject object = new JSONObject();
        if (skipFileds != null) {
            try {
                object.put("skipFields", skipFileds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url, object);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Uses the trip-stats-list endpoint with isExport=true and GET. skipFields is appended to the
     * query string after the date range.
     */
    public void generateReportForTripTransit(String fromDate,String toDate,String type) {
        showProgressBar();
        checkUrl();
        String orgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + orgId + "/trip-stats-list?type="+type+"&isExport=true&fromDay=" + fromDate + "&toDay=" + toDate;
        if (skipFileds != null) {
            url=url+"&skipFields=" + skipFileds;
        }
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    // Last day of the given month: day 0 of the following month, parsed leniently
    private String getValidFromDate(String date)
    {
        // Stays "" when parsing fails, so callers can receive an empty string.
        String result="";
        // The input must contain at least two dash-separated parts with a numeric second part.
        // Otherwise this throws ArrayIndexOutOfBoundsException or NumberFormatException, and
        // neither is caught here.
        String[] split=date.split("-");
        try {
            int month=Integer.parseInt(split[1]);
            // For example, "yyyy-03-15" gives month 4, and "yyyy-12-01" gives month 13.
            month=month+1;
            // Day 0 with midnight time. The day of the input string is dropped entirely, and only
            // its year and month matter.
            String frmDate=split[0]+"-"+month+"-0 0:0:00";
            // SimpleDateFormat is lenient by default, so day 0 rolls back to the last day of the
            // previous month, and month 13 rolls into January of the next year. "yyyy-4-0"
            // therefore means the last day of March, and "yyyy-13-0" means December 31.
            SimpleDateFormat inputFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The quoted T and Z are emitted literally. Milliseconds always print as 000 because
            // the parsed time has none, for example "yyyy-03-31T00:00:00.000Z".
            SimpleDateFormat outPutFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date fromDate=inputFormat.parse(frmDate);
            Calendar cal=Calendar.getInstance();
            cal.setTime(fromDate);
            result=outPutFormat.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Branch-wise pings export over GET. fromDate is first converted to the month-end timestamp,
     * and skipFields, when set, is appended to the query.
     */
    public void generateReportForBranchwisePings(String fromDate,String toDate,String type) {
        showProgressBar();
        checkUrl();

        // If the conversion failed, this is "", and the date parameters are sent with empty
        // values.
        String validFromDate=getValidFromDate(fromDate);
        String url = PrivateExchange.BASE_URL + "metrics/pings/export?type="+type+"&fromDay=" + validFromDate + "&toDay=" + validFromDate;
        if (skipFileds != null) {
            url=url+"&skipFields=" + skipFileds;
        }
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Alerts-count export. The range, mailType and mode go in the query with isExport=true, and
     * skipFields goes in the POST body.
     */
    public void generateReportForAlertsCount(String fromDate,String toDate,String mailType,String mode) {
        showProgressBar();
        checkUrl();
        storageUtils.getStringValue("pref_current_member_organization_id", "");
        String url = PrivateExchange.BASE_URL + "metrics/alerts/export?mailType="+mailType+"&mode="+mode+"&isExport=true&fromDay=" + fromDate + "&toDay=" + toDate;
        JSONObject object = new JSONObject();
        if (skipFileds != null) {
            try {
                object.put("skipFields", skipFileds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url,object);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * ETA export. The timeType argument only selects the value of the withInTime flag; the other
     * query parameters are the same in both branches.
     */
    public void generateReportForETACount(String fromDate,String toDate,String timeType,String mode) {
        showProgressBar();
        checkUrl();
        storageUtils.getStringValue("pref_current_member_organization_id", "");
        String url =PrivateExchange.BASE_URL;
        // The comparison ignores case, so "WITHINTIME" also sends withInTime=true. Any other
        // value, including "", sends false, and a null timeType throws here.
        if(timeType.equalsIgnoreCase("withInTime"))
            url =url+ "metrics/eta/export?withInTime=true&mode="+mode+"&isExport=true&fromDay=" + fromDate + "&toDay=" + toDate;
        else
            url =url+ "metrics/eta/export?withInTime=false&mode="+mode+"&isExport=true&fromDay=" + fromDate + "&toDay=" + toDate;
        JSONObject object = new JSONObject();
        if (skipFileds != null) {
            try {
                object.put("skipFields", skipFileds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url,object);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Shares the "metrics/alerts/export" endpoint with generateReportForAlertsCount but filters by
     * alertType instead of mailType.
     */
    public void generateReportForDistCount(String fromDate,String toDate,String alertType,String mode) {
        showProgressBar();
        checkUrl();
        storageUtils.getStringValue("pref_current_member_organization_id", "");

        String url = PrivateExchange.BASE_URL + "metrics/alerts/export?alertType="+alertType+"&mode="+mode+"&isExport=true&fromDay=" + fromDate + "&toDay=" + toDate;
        JSONObject object = new JSONObject();
        if (skipFileds != null) {
            try {
                object.put("skipFields", skipFileds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        exportListCallBack.onGenerateRreport(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    exportListCallBack.onErrorReport(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                exportListCallBack.onErrorReport(-1, em.getErrorMessage());
            }
        }, url,object);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            exportListCallBack.onFailureData(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Listener for the trip-list and tracking-control calls. Every failure code from this class is
     * either -1 or the HTTP status taken from an error body.
     */
    public interface onPhoneTrackingEndingCallback {
        /**
         * Receives the unparsed "data" array from getPhoneTrackingEndingListByCompany.
         */
        void onSuccessData(JSONArray array);

        /**
         * Raised by getPhoneTrackingEndingList after the trips are stored on PrivateExchange. It
         * carries no data, so read the trips from there.
         */
        void onSuccessData();

        /**
         * The code is always -1. The message comes from JSON parsing, from NetworkErrorHandler or
         * from the literal "Network Unavailable".
         */
        void onFailureData(int code, String message);

        /**
         * Raised only by updateFrequency. The code is the HTTP status from the error body, or -1
         * when offline.
         */
        void onFreqFailure(int code, String message);

        void onUpdateFreqSuccess();

        /**
         * The argument is the request body that updateEndDate or stopTracking sent, not the server
         * reply.
         */
        void onStopTrackingSucces(JSONObject jsonObject);

        void onStopTrackingFailure(int code, String message);

        void onEndDateUpdateSuccess(JSONObject jsonObject);

        void onEndDateUpdateFailure(int code, String message);

    }

    /**
     * Listener for the export list and every generateReport method.
     */
    public interface exportListCallBack {
        /**
         * Raised after getExportList has stored the merged page list on PrivateExchange.
         */
        void onSuccessData();

        /**
         * Raised for getExportList errors and for the offline case of every generateReport method.
         * Its code is always -1.
         */
        void onFailureData(int code, String message);

        void onDownloadData(JSONObject object);

        /**
         * Receives the "data" object of a report reply.
         */
        void onGenerateRreport(JSONObject object);

        /**
         * Receives parse and server errors from the generateReport methods, always with code -1.
         */
        void onErrorReport(int code, String message);


    }

    private void showProgressBar() {

    }

    private void hideProgressBar() {

    }

    /**
     * Driver averages over a day range. The URL already has a query string, so any branch filter
     * is joined with "&".
     */
    public void getDriverVehicleMetrics(String fromDay,String toDay) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/driver/average?fromDay="+fromDay+"&toDay="+toDay;
        url=addBranchtoUrl(url,true);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    // The "data" object from the reply is passed on, and a missing or non-object
                    // "data" ends in onVehicleMetricsFailure.
                    if (data != null)
                        callBack.onVehicleMetricsSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onVehicleMetricsFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onVehicleMetricsFailure(-1, em.getErrorMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onVehicleMetricsFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Device averages. It reports through the same onVehicleMetrics callbacks as
     * getDriverVehicleMetrics, so a listener that issues both cannot tell the replies apart by
     * callback.
     */
    public void getDashBoardVehicleMetrics(String fromDay,String toDay) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/device/average?fromDay="+fromDay+"&toDay="+toDay;
        url=addBranchtoUrl(url,true);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        callBack.onVehicleMetricsSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onVehicleMetricsFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onVehicleMetricsFailure(-1, em.getErrorMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onVehicleMetricsFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Driver status has no query string of its own, so addBranchtoUrl is told to start one with
     * "?".
     */
    public void getDriverVehicleStatus() {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/driver/status";
        url=addBranchtoUrl(url,false);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        callBack.onVehicleStatusSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onVehicleStatusFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                // The message passed on is the VolleyError's own message, not the mapped
                // ErrorModel text.
                callBack.onVehicleStatusFailure(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onVehicleStatusFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Device status. It uses the same URL pattern and the same onVehicleStatus callbacks as
     * getDriverVehicleStatus.
     */
    public void getDashBoardVehicleStatus() {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/device/status";
        url=addBranchtoUrl(url,false);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    if (data != null)
                        callBack.onVehicleStatusSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onVehicleStatusFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onVehicleStatusFailure(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onVehicleStatusFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Listener for the dashboard metrics. Each pair of success and failure methods is raised by
     * one or more request methods of this class, and every failure code passed is -1.
     */
    public interface onDashBoardInterface {
        void onVehicleMetricsSuccess(JSONObject data);

        void onVehicleMetricsFailure(int code, String message);

        void onVehicleStatusSuccess(JSONObject data);

        void onVehicleStatusFailure(int code, String message);

        void onIdealGpsFailure(int code, String message);

        void onIdealGpsSuccess(JSONObject data);

        void onAlertsFailure(int code, String message);

        void onAlertsSuccess(JSONObject data);

        void onETACountFailure(int code, String message);

        void onETACountSuccess(JSONObject data);

        void onTransitTimeFailure(int code, String message);

        void onTransitTimeSuccess(JSONObject data);

        void onDistMisMatchTimeFailure(int code, String message);

        void onDistMisMatchTimeSuccess(JSONObject data);

        void onDistCountSuccess(JSONObject data);

        void onDistCountFailure(int code, String message);

        /**
         * Raised by both getDashBoardTripStatistics and getDashBoardSimTripStatistics with the
         * reply's "data" array.
         */
        void onTripsStatisticsSuccess(JSONArray data);

        void onTripsStatisticsFailed(int code, String message);

        void onTripsAgesSuccess(JSONObject data);

        void onTripsAgesFailed(int code, String message);

        void onTripsOrgStatsSuccess(JSONArray data);

        void onTripsOrgStatsFailed(int code, String message);

        void onTripsDateFilterSuccess(JSONArray data);

        void onTripsDateFilterFailed(int code, String message);
        /**
         * Receives the integer "data" value from getDashboardBranchPingsCount.
         */
        void onBrnachPingsCountSuccess(int data);

        void onBrnachPingsCountFailed(int code, String message);

    }

    /**
     * Idle-time totals for a range and type. Unlike the metric methods, it passes the whole reply,
     * not its "data" field, to onIdealGpsSuccess.
     */
    public void getIdealTime(String fromDay,String toDay,String type) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/total-ideal-time?fromDay="+fromDay+"&toDay="+toDay+"&type="+type;
        url=addBranchtoUrl(url,true);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    // Because the listener is called inside this try block, an exception thrown by
                    // the listener itself is caught below and reported as onIdealGpsFailure.
                    callBack.onIdealGpsSuccess(response);
                } catch (Exception e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onIdealGpsFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onIdealGpsFailure(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onIdealGpsFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Transit-time statistics for one trip over a day range. The full reply goes to
     * onTransitTimeSuccess, and a branch filter is appended with "&".
     */
    public void getTransitTime(String fromDay,String toDay,String tripId) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/"+tripId+"/trip-transit-time-stats?fromDay="+fromDay+"&toDay="+toDay;
        url=addBranchtoUrl(url,true);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    callBack.onTransitTimeSuccess(response);
                } catch (Exception e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onTransitTimeFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onTransitTimeFailure(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onTransitTimeFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Distance totals. The mode is fixed to "phone", and the full reply goes to
     * onDistCountSuccess.
     */
    public void getDistCount(String fromDay,String toDay,String type) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/distance/kms?mode=phone&fromDay="+fromDay+"&toDay="+toDay;
        url=addBranchtoUrl(url,true);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    callBack.onDistCountSuccess(response);
                } catch (Exception e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onDistCountFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onDistCountFailure(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onDistCountFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * ETA counts for the given mode and range. The full reply goes to onETACountSuccess.
     */
    public void getETACount(String fromDay,String toDay,String type,String mode) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/eta/counts?mode="+mode+"&fromDay="+fromDay+"&toDay="+toDay;
        url=addBranchtoUrl(url,true);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    callBack.onETACountSuccess(response);
                } catch (Exception e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onETACountFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onETACountFailure(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onETACountFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Distance statistics for one trip. Listener exceptions are caught and rerouted to the failure
     * callback, as in getIdealTime.
     */
    public void getDistMisMatchTime(String fromDay,String toDay,String tripId) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/"+tripId+"/trip-distance-stats?fromDay="+fromDay+"&toDay="+toDay;
        url=addBranchtoUrl(url,true);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    callBack.onDistMisMatchTimeSuccess(response);
                } catch (Exception e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onDistMisMatchTimeFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onDistMisMatchTimeFailure(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onDistMisMatchTimeFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Alert counts for the given mode and range, passed on as the full reply.
     */
    public void getAlertsTime(String fromDay,String toDay,String mode) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/alerts/counts?mode="+mode+"&fromDay="+fromDay+"&toDay="+toDay;
        url=addBranchtoUrl(url,true);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    callBack.onAlertsSuccess(response);
                } catch (Exception e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onAlertsFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onAlertsFailure(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onAlertsFailure(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Trip statistics from the v3 base. With a tripId, the path names the trip and adds the type.
     * With a null tripId, it asks for all trips and sends no type.
     */
    public void getDashBoardTripStatistics(String tripId, String fromDay, String today, String type) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL.replace("v1", "v3");
        // For example, tripId "7" gives "phone-tracking/7/trip-stats?fromDay=..&toDay=..&type=..",
        // and null gives "phone-tracking/trip-stats?fromDay=..&toDay=..".
        if (tripId != null) {
            url = url + "phone-tracking/" + tripId + "/trip-stats?fromDay=" + fromDay + "&toDay=" + today + "&type=" + type;
        } else
            url = url + "phone-tracking/trip-stats?fromDay=" + fromDay + "&toDay=" + today;
        url=addBranchtoUrl(url,true);

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONArray data = response.getJSONArray("data");
                    callBack.onTripsStatisticsSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onTripsStatisticsFailed(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onTripsStatisticsFailed(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onTripsStatisticsFailed(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Same two URL shapes as getDashBoardTripStatistics, but the type is always "phone" regardless
     * of tripId.
     */
    public void getDashBoardSimTripStatistics(String tripId, String fromDay, String today) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL.replace("v1", "v3");
        if (tripId != null) {
            url = url + "phone-tracking/" + tripId + "/trip-stats?fromDay=" + fromDay + "&toDay=" + today;
        } else
            url = url + "phone-tracking/trip-stats?fromDay=" + fromDay + "&toDay=" + today;
        url=addBranchtoUrl(url,true);
        // Appended after the branch filter. The URL already has a query string in both branches,
        // so "&" is correct either way.
        url = url + "&type=phone";

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONArray data = response.getJSONArray("data");
                    callBack.onTripsStatisticsSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onTripsStatisticsFailed(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onTripsStatisticsFailed(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onTripsStatisticsFailed(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Trip-age buckets from the v3 base for the given organization. The "data" object goes to
     * onTripsAgesSuccess.
     */
    public void getDashBoardTripAges(String organizationId) {
        showProgressBar();
        checkUrl();

        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "phone-tracking/" + organizationId + "/ages-of-trips?&companyId=" + organizationId;
        url=addBranchtoUrl(url,true);

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONObject data = response.getJSONObject("data");
                    callBack.onTripsAgesSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onTripsAgesFailed(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onTripsAgesFailed(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onTripsAgesFailed(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Company statistics on the v1 base without a date range. The "data" array goes to
     * onTripsOrgStatsSuccess.
     */
    public void getDashBoardOrgStatistics(String organizationId) {
        showProgressBar();
        checkUrl();

        String url = PrivateExchange.BASE_URL + "phone-tracking/" + organizationId + "/company-stats?&companyId=" + organizationId;
        url=addBranchtoUrl(url,true);

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONArray data = response.getJSONArray("data");
                    callBack.onTripsOrgStatsSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onTripsOrgStatsFailed(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onTripsOrgStatsFailed(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onTripsOrgStatsFailed(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * The same endpoint and callbacks as getDashBoardOrgStatistics, but the range uses the query
     * names fromDate and toDate, not fromDay and toDay.
     */
    public void getDashBoardOrgStatisticsWithDates(String organizationId, String fromDate, String toDate) {
        showProgressBar();
        checkUrl();

        String url = PrivateExchange.BASE_URL + "phone-tracking/" + organizationId + "/company-stats?&companyId=" + organizationId +
                "&fromDate=" + fromDate + "&toDate=" + toDate;
        url=addBranchtoUrl(url,true);

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONArray data = response.getJSONArray("data");
                    callBack.onTripsOrgStatsSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onTripsOrgStatsFailed(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onTripsOrgStatsFailed(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onTripsOrgStatsFailed(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Ping-credit count from the given day. The URL is built only from fromDate and the optional
     * branch.
     */
    public void getDashboardBranchPingsCount(String organizationId, String fromDate) {
        showProgressBar();
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking-credits/pings/count?fromDay=" + fromDate;
        url=addBranchtoUrl(url,true);

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    // JSONObject.getInt also accepts numeric strings such as "12". A missing or
                    // non-numeric value throws and ends in onBrnachPingsCountFailed.
                    int data = response.getInt("data");
                    callBack.onBrnachPingsCountSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onBrnachPingsCountFailed(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onBrnachPingsCountFailed(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onBrnachPingsCountFailed(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
    /**
     * Date-filter options for the organization. The "data" array goes to onTripsDateFilterSuccess.
     */
    public void getDashBoardDateFilter(String organizationId) {
        showProgressBar();
        checkUrl();

        String url = PrivateExchange.BASE_URL + "phone-tracking/" + organizationId + "/date-filter?&organizationId=" + organizationId;
        url=addBranchtoUrl(url,true);

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    JSONArray data = response.getJSONArray("data");
                    callBack.onTripsDateFilterSuccess(data);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onTripsDateFilterFailed(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel em = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onTripsDateFilterFailed(-1, error.getMessage());
            }
        }, url);

        if (isNetworkConnected()) {

        } else {
            hideProgressBar();
            callBack.onTripsDateFilterFailed(-1, "Network Unavailable");
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }
   /**
    * Adds branchId only when a branch with an id is set. paramcnt says whether the URL already has
    * a query string: true joins with "&", false starts the query with "?".
    */
   private String addBranchtoUrl(String url,boolean paramcnt){
        if(branch!=null && branch.get_id()!=null){
            // For example, "metrics/driver/average?fromDay=a&toDay=b" with branch id "5" becomes
            // "...&toDay=b&branchId=5".
            if(paramcnt) {
                url= url+ "&branchId="+ branch.get_id();
            }
            else {
                // For example, "metrics/device/status" becomes "metrics/device/status?branchId=5".
                url= url+ "?branchId="+branch.get_id();
            }
        }
        // Without a branch or a branch id, the URL comes back unchanged.
        return  url;
   }
}
