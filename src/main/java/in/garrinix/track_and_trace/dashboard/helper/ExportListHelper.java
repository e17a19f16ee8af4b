/*
 * Fetches paged export lists from several server endpoints and collects the rows in one list held
 * statically by PrivateExchange, then reports the outcome through ExportListCallBack. Each public
 * fetch method follows the same path: it shows the shared progress dialog, reloads the base URL if
 * it is empty, builds a GET URL with limit=20 and skip set to the caller's count, and wraps it in
 * an authenticated Volley request. The request is queued only when the network check passes. The
 * response handler either starts a fresh list (count 0) or appends to the stored one, and stores
 * the merged list before firing the success callback, so a listener can read
 * PrivateExchange.getExportArrayList() from inside OnExportListSuccess.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.ExportPOJO;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One helper serves one screen: its context feeds both the dialog and the storage lookups, and
 * every result from it goes to the single callback given at construction.
 */
public class ExportListHelper {
    /**
     * Used for the ProgressDialog, string resources, preference stores and the network check, so
     * it has to be a context that can host a dialog.
     */
    private Context context;
    private ExportListCallBack callback;
    /**
     * Created on first use and then reused, so overlapping requests from the same helper share one
     * dialog, and the first response to arrive dismisses it.
     */
    private ProgressDialog progress;
    /**
     * Reads the default preference store, which supplies the branch id for the phone-tracking
     * list.
     */
    StorageUtils storageUtils;
    /**
     * Built lazily by isNetworkConnected rather than in the constructor.
     */
    private NetworkAvailability networkAvailability;
    /**
     * Only storageUtils is created here; the dialog and network checker are made on demand.
     */
    public ExportListHelper(ExportListCallBack callback, Context context) {
        this.context = context;
        this.callback = callback;
        this.storageUtils = new StorageUtils(this.context);
    }

    /**
     * Loads a page of the branch's phone-tracking export list. Passing count 0 starts over, and a
     * positive count appends the page to the rows already stored.
     */
    public void getExportList(final int count) {
        // The dialog is shown before the network check below, so an offline call briefly shows and
        // then hides it before reporting failure.
        showProgressBar();
        // Must run before the URL is built, since the URL is concatenated from the static BASE_URL
        // at this point.
        checkUrl();
        // When no organization id is stored, the branchId query parameter is sent with no value.
        String branchId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        // Paging is offset-based: count is the number of rows already held. For example, after two
        // full pages the caller passes 40, and the server skips those 40 rows.
        String url = PrivateExchange.BASE_URL + "phone-tracking/tracking-export-list?branchId=" + branchId + "&limit=20&skip=" + count;
        // The listener below runs only after the queued request completes. It reads count through
        // the final parameter captured when the request was made.
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> tempList = new ArrayList<>();
                    // A positive count means a continuation page, so the previous rows are copied
                    // first. If the stored list is null, the merge starts from an empty list.
                    if (count > 0) {
                        if (null != PrivateExchange.getExportArrayList())
                            tempList.addAll(PrivateExchange.getExportArrayList());
                    } else {
                        // The reset happens before success is checked, so a failed first page
                        // still leaves the stored list empty rather than holding a previous
                        // screen's rows.
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    }
                    // When success is false or data is absent, the failure callback fires. The
                    // dialog is hidden first.
                    if (response.getBoolean("success") && response.has("data")) {
                        // A missing "success" key makes getBoolean throw JSONException, which
                        // takes the catch path below with the parser's message.
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element must be a JSON object, because getJSONObject
                            // throws otherwise. Gson maps its fields onto ExportPOJO by name.
                            ExportPOJO exportPOJO = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportPOJO.class);
                            tempList.add(exportPOJO);
                        }
                        // The merged list replaces the stored one in a single set. For example, 20
                        // stored rows plus a 20-row page give a stored list of 40.
                        PrivateExchange.setExportArrayList(tempList);
                        // The list is stored before this call, so the callback sees the rows of
                        // this page.
                        callback.OnExportListSuccess();
                    } else {
                        callback.OnExportListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    // hideProgressBar was also called at the start of the try block. A second call
                    // is harmless because it dismisses the dialog only while it is showing.
                    hideProgressBar();
                    e.printStackTrace();
                    // Every failure from this helper reports -1 as its code, so callers can tell
                    // failures apart only by the message.
                    callback.OnExportListFailed(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // Converts the Volley error, such as a timeout or an HTTP error status, into a
                // message through the app's shared error handler.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnExportListFailed(-1,errorModel.getErrorMessage());
            }
        }, url);

        // The request object is already built at this point, but it is dropped without being sent
        // when there is no connection.
        if (!isNetworkConnected()) {
            hideProgressBar();
            callback.OnExportListFailed(-1,"Network Unavailable");
            return;
        }
        // The request goes onto the app-wide queue held by the PrivateExchange singleton. The
        // callbacks fire later, asynchronously.
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
    }

    /**
     * Pages the active-vehicles export. It takes no branch or date filter, and merges rows the
     * same way as getExportList, including the reset when count is 0.
     */
    public void getExportListForActVeh(final int count) {
        showProgressBar();
        checkUrl();
        // Only the paging parameters are sent, so what the list contains is decided entirely on
        // the server side.
        String url = PrivateExchange.BASE_URL + "trips/active-vehicles-export-list?limit=20&skip=" + count;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> tempList = new ArrayList<>();
                    if (count > 0) {
                        if (null != PrivateExchange.getExportArrayList())
                            tempList.addAll(PrivateExchange.getExportArrayList());
                    } else {
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    }
                    // When success is true but no "data" key is present, the failure callback is
                    // called with the server message, even though the flag reported success.
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExportPOJO exportPOJO = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportPOJO.class);
                            tempList.add(exportPOJO);
                        }
                        PrivateExchange.setExportArrayList(tempList);
                        callback.OnExportListSuccess();
                    } else {
                        callback.OnExportListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callback.OnExportListFailed(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnExportListFailed(-1,errorModel.getErrorMessage());
            }
        }, url);

        if (!isNetworkConnected()) {
            hideProgressBar();
            callback.OnExportListFailed(-1,"Network Unavailable");
            return;
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
    }

    /**
     * Pages the ideal-time device export. The merge rules and callbacks match the other list
     * methods.
     */
    public void getExportListForIdealTime(final int count) {
        showProgressBar();
        checkUrl();
        // This list comes from the devices endpoint, not the phone-tracking one.
        String url = PrivateExchange.BASE_URL + "devices/ideal-time-export-list?limit=20&skip=" + count;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> tempList = new ArrayList<>();
                    if (count > 0) {
                        if (null != PrivateExchange.getExportArrayList())
                            tempList.addAll(PrivateExchange.getExportArrayList());
                    } else {
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    }
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExportPOJO exportPOJO = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportPOJO.class);
                            tempList.add(exportPOJO);
                        }
                        PrivateExchange.setExportArrayList(tempList);
                        callback.OnExportListSuccess();
                    } else {
                        callback.OnExportListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callback.OnExportListFailed(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnExportListFailed(-1,errorModel.getErrorMessage());
            }
        }, url);

        if (!isNetworkConnected()) {
            hideProgressBar();
            callback.OnExportListFailed(-1,"Network Unavailable");
            return;
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
    }

    /**
     * Pages the export of phone-tracking entries that are awaiting consent, with the same reset
     * and append behaviour on count.
     */
    public void getExportListForAwaiting(final int count) {
        showProgressBar();
        checkUrl();
        // No branch id is added here, unlike getExportList.
        String url = PrivateExchange.BASE_URL + "phone-tracking/consent-awaiting-export-list?limit=20&skip=" + count;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> tempList = new ArrayList<>();
                    if (count > 0) {
                        if (null != PrivateExchange.getExportArrayList())
                            tempList.addAll(PrivateExchange.getExportArrayList());
                    } else {
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    }
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExportPOJO exportPOJO = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportPOJO.class);
                            tempList.add(exportPOJO);
                        }
                        PrivateExchange.setExportArrayList(tempList);
                        callback.OnExportListSuccess();
                    } else {
                        callback.OnExportListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callback.OnExportListFailed(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnExportListFailed(-1,errorModel.getErrorMessage());
            }
        }, url);

        if (!isNetworkConnected()) {
            hideProgressBar();
            callback.OnExportListFailed(-1,"Network Unavailable");
            return;
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
    }

    /**
     * Pages the trip export for the given type and day range. type is final only because of the
     * declaration; the listener does not read it.
     */
    public void getExportListForTripTransit(String fromDay, String toDay, final String type, final int count) {
        showProgressBar();
        checkUrl();
        // fromDay, toDay and type are concatenated without URL encoding, so they must not contain
        // characters such as '&' or spaces.
        String url = PrivateExchange.BASE_URL + "phone-tracking/api-trip-export-list?limit=20&skip=" + count+"&type=" + type
                + "&isExport=true"
                + "&fromDay="+fromDay
                +"&toDay="+toDay;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> tempList = new ArrayList<>();
                    if (count > 0) {
                        if (null != PrivateExchange.getExportArrayList())
                            tempList.addAll(PrivateExchange.getExportArrayList());
                    } else {
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    }
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExportPOJO exportPOJO = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportPOJO.class);
                            tempList.add(exportPOJO);
                        }
                        PrivateExchange.setExportArrayList(tempList);
                        callback.OnExportListSuccess();
                    } else {
                        callback.OnExportListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callback.OnExportListFailed(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnExportListFailed(-1,errorModel.getErrorMessage());
            }
        }, url);

        if (!isNetworkConnected()) {
            hideProgressBar();
            callback.OnExportListFailed(-1,"Network Unavailable");
            return;
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
    }

    /**
     * Pages the alerts export, filtered by mail type, mode and day range. It writes into the same
     * static list as the other methods, so calling a different list method with count 0 replaces
     * these rows.
     */
    public void getExportListForAlerts(String fromDay, String toDay,String mailType,String mode,final int count) {
        showProgressBar();
        checkUrl();
        // isExport=true is sent together with the date range, as in the trip and distance-count
        // requests.
        String url = PrivateExchange.BASE_URL + "metrics/alerts/export/list?limit=20&skip=" + count
                +"&mailType="+mailType
                + "&mode=" + mode
                + "&isExport=true"
                + "&fromDay="+fromDay
                +"&toDay="+toDay;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> tempList = new ArrayList<>();
                    if (count > 0) {
                        if (null != PrivateExchange.getExportArrayList())
                            tempList.addAll(PrivateExchange.getExportArrayList());
                    } else {
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    }
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExportPOJO exportPOJO = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportPOJO.class);
                            tempList.add(exportPOJO);
                        }
                        PrivateExchange.setExportArrayList(tempList);
                        callback.OnExportListSuccess();
                    } else {
                        callback.OnExportListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callback.OnExportListFailed(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnExportListFailed(-1,errorModel.getErrorMessage());
            }
        }, url);

        if (!isNetworkConnected()) {
            hideProgressBar();
            callback.OnExportListFailed(-1,"Network Unavailable");
            return;
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
    }

    /**
     * Pages the alerts export for a single month-end day. The day is derived from fromDay, so the
     * toDay and mode arguments are not sent as given.
     */
    public void getExportListForbranchWise(String fromDay, String toDay, final String alertType,String mode,final int count) {
        showProgressBar();
        // toDay is overwritten with the last day of fromDay's month, formatted as an ISO-style
        // timestamp. If parsing fails, it is the empty string returned by getValidFromDate.
        toDay = getValidFromDate(fromDay);
        checkUrl();
        // Both fromDay and toDay carry the same derived month-end value, which narrows the range
        // to one instant. Unlike the other alerts calls, no mode or isExport parameter is added.
        String url = PrivateExchange.BASE_URL + "metrics/alerts/export/list?limit=20&skip=" + count+"&alertType=" + alertType
                + "&fromDay="+toDay
                +"&toDay="+toDay;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> tempList = new ArrayList<>();
                    if (count > 0) {
                        if (null != PrivateExchange.getExportArrayList())
                            tempList.addAll(PrivateExchange.getExportArrayList());
                    } else {
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    }
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExportPOJO exportPOJO = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportPOJO.class);
                            tempList.add(exportPOJO);
                        }
                        PrivateExchange.setExportArrayList(tempList);
                        callback.OnExportListSuccess();
                    } else {
                        callback.OnExportListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callback.OnExportListFailed(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnExportListFailed(-1,errorModel.getErrorMessage());
            }
        }, url);

        if (!isNetworkConnected()) {
            hideProgressBar();
            callback.OnExportListFailed(-1,"Network Unavailable");
            return;
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
    }

    /**
     * Returns the last day of the month of a "year-month-…" string, at midnight, as
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Only the first two dash-separated fields are read.
     */
    private String getValidFromDate(String fromDay) {
        String fromSubDate = fromDay;
        // The split expects at least two parts. Input with no dash makes str[1] throw, and the
        // catch block then returns an empty result.
        String[] str = fromSubDate.split("-");
        String formattedDateToSubtract = "";
        try {
            // A non-numeric month throws NumberFormatException, which is handled by the same
            // catch.
            int month = Integer.parseInt(str[1]);
            // Moving to the next month lets day 0 roll back to the last day of the requested
            // month. With month 12 the value becomes 13, and lenient parsing rolls it into January
            // of the next year, so day 0 still lands on the 31st of December.
            month = month + 1;
            String time = " 0:0:00";
            // day 0 of the following month is parsed leniently as the last day of the given month
            fromSubDate = str[0] + "-" + month + "-0" + time;
            // SimpleDateFormat is lenient by default, which is what allows month 13 and day 0 to
            // be accepted here.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The 'Z' is a quoted literal, so the timestamp is written in the device's default
            // time zone, with a Z appended rather than converted to UTC.
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // For example, input month 02 produces "yyyy-3-0 0:0:00", which parses to the last day
            // of February, 28 or 29 depending on the year.
            Date date = inputFormat.parse(fromSubDate);
            Calendar calBegin = Calendar.getInstance();
            calBegin.setTime(date);
            formattedDateToSubtract = outputFormat.format(calBegin.getTime());
        } catch (Exception e) {
            // Any parse or index failure is only logged, so the caller receives the initial empty
            // string.
            e.printStackTrace();
        }
        // The result is either a full timestamp or empty. There is no partial form.
        return formattedDateToSubtract;
    }

    /**
     * Pages the alerts export filtered by alert type and mode over the given days. It uses the
     * same endpoint as getExportListForAlerts, but filters by alertType where that method uses
     * mailType.
     */
    public void getExportListForDistCount(String fromDay, String toDay, final String alertType,String mode,final int count) {
        showProgressBar();
        checkUrl();
        // Unlike getExportListForbranchWise, this method passes fromDay and toDay through
        // unchanged.
        String url = PrivateExchange.BASE_URL + "metrics/alerts/export/list?limit=20&skip=" + count+"&alertType=" + alertType
                + "&mode=" + mode
                + "&isExport=true"
                + "&fromDay="+fromDay
                +"&toDay="+toDay;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                try {
                    hideProgressBar();
                    Gson gson = new Gson();
                    ArrayList<ExportPOJO> tempList = new ArrayList<>();
                    if (count > 0) {
                        if (null != PrivateExchange.getExportArrayList())
                            tempList.addAll(PrivateExchange.getExportArrayList());
                    } else {
                        PrivateExchange.setExportArrayList(new ArrayList<ExportPOJO>());
                    }
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExportPOJO exportPOJO = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportPOJO.class);
                            tempList.add(exportPOJO);
                        }
                        PrivateExchange.setExportArrayList(tempList);
                        callback.OnExportListSuccess();
                    } else {
                        callback.OnExportListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callback.OnExportListFailed(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnExportListFailed(-1,errorModel.getErrorMessage());
            }
        }, url);

        if (!isNetworkConnected()) {
            hideProgressBar();
            callback.OnExportListFailed(-1,"Network Unavailable");
            return;
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);

    }

    /**
     * Restores the static base URL from the "my_prefs" store when it has been cleared, for example
     * after the process was recreated and static state was lost.
     */
    private void checkUrl() {
        // The check runs only when the URL is empty, so a base URL that is already set is never
        // overwritten from preferences.
        if(PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            // This is a separate named store from the storageUtils field, which was opened without
            // a store name.
            StorageUtils mystorageUtils = new StorageUtils(context, "my_prefs");
            // If nothing was saved, the default keeps BASE_URL empty, and the request URL then
            // holds only the path.
            String url = mystorageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(url);
        }
    }

    /**
     * Public so that callers can check connectivity before starting a fetch. The check itself is
     * delegated to NetworkAvailability.
     */
    public boolean isNetworkConnected() {
        // The checker is created on the first call and reused on every later call.
        if( networkAvailability== null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Any failure while showing the dialog, for example when the context can no longer host a
     * window, is caught and logged to the app's exception logger, so the fetch continues without a
     * dialog.
     */
    private void showProgressBar() {
        try {
            // The dialog is built once per helper, and touches outside it do not cancel it.
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            // Always true after the block above. The message is reset on each show so that it
            // follows the current string resource.
            if (progress != null) {
                // show() is called on every fetch, and calling it on an already visible dialog
                // leaves it showing.
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch(Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses the dialog only if it is currently visible, so the repeated calls from the
     * response, catch and error paths do nothing after the first one.
     */
    private void hideProgressBar() {
        try {
            // The context is checked before touching the dialog, and both try layers swallow any
            // exception, so hiding the dialog never interrupts delivery of the callback.
            if (context != null) {
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener contract for every fetch method. Exactly one of the two methods is called per
     * fetch.
     */
    public interface ExportListCallBack {
        /**
         * The rows are already stored in PrivateExchange's export list when this is called; the
         * method itself carries no data.
         */
        void OnExportListSuccess();
        /**
         * errorCode is -1 for every failure in this helper. errorMsg comes from the server
         * message, the JSON parser, the network error handler, or the fixed "Network Unavailable"
         * text.
         */
        void OnExportListFailed(int errorCode, String errorMsg);
    }

}
