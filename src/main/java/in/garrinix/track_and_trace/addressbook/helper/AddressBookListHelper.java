/*
 * Fetches paged lists from the server, stores them in PrivateExchange for other screens to read,
 * and reports only success or failure to the caller through BranchListCallBack. getData loads
 * address-book entries from the v3 address-book endpoint in pages of 20. getBranchAddressesData
 * loads a company's active branches that have an address, dropping any branch whose id matches the
 * current member's organization. Each call first runs checkUrl so that BASE_URL is loaded from
 * "my_prefs", then builds the URL and either queues an authenticated GET with Volley or, when
 * offline, fails at once. A count above zero appends the new page to the list already stored,
 * while zero or less replaces it.
 */
package in.garrinix.track_and_trace.addressbook.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.addressbook.model.AddressBook;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookListHelper {

    /**
     * Called without a null check on every path, including the listeners and the offline branch,
     * so the caller must pass a non-null callback.
     */
    private BranchListCallBack callback;
    /**
     * Used for string resources, preferences and the network check.
     */
    private Context context;
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;
    /**
     * Preferences read by getBranchAddressesData to find the current member's organization id.
     */
    private StorageUtils storageUtils = null;


    /**
     * Success carries no data. Failure gets the HTTP code and message from NetworkErrorHandler, or
     * -1 with the network-unavailable text when no network is available or no response arrives,
     * or -1 with the reply's message when it has success false or no data.
     */
    public interface BranchListCallBack {
        void onAddressListSuccess();
        void onAddressListFailed(int errorCode, String errorMessage);
    }

    /**
     * Builds the storage and network helpers from context. Both null checks pass on every
     * construction because the fields start out null.
     */
    public AddressBookListHelper(BranchListCallBack callback, Context context) {

        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }

        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
    }

    /**
     * count is sent as the skip value. When searchText is non-null it is trimmed and sent as q.
     * Example: BASE_URL ".../v1/", count 20 and searchText " pune " give
     * ".../v3/address-book?q=pune&skip=20&limit=20".
     */
    public void getData(final int count, String searchText) {

        // checkUrl must run before BASE_URL is read below, otherwise the URL would be built from
        // an empty BASE_URL.
        checkUrl();

        showProgressBar();




            String url = PrivateExchange.BASE_URL;
            // String.replace turns every occurrence of "v1" in BASE_URL into "v3".
            url = url.replace("v1", "v3");
            String url0 = url+"address-book";

        if (searchText != null) {
            url0 = url0 + "?q=" + searchText.trim();
        }
        // count is also the page offset, in pages of 20
        url0 = url0 + (searchText != null ? "&" : "?") + "skip=" + count + "&limit=20";
        // Only spaces are percent-encoded here, so "new york" becomes q=new%20york, and other
        // characters in searchText go into the query unchanged.
        url0 = url0.trim().replace(" ", "%20");

            // The request is built before the network check, so its listeners run only if it is
            // queued below.
            JsonObjectRequest jsObjRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    hideProgressBar();

                    try {
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean. That case lands in the catch below, and no callback runs.
                        Boolean success = response.getBoolean("success");

                        if (success == true) {
                            ArrayList<AddressBook> addressBookArrayList = new ArrayList<>();

                            // With count 0 the page starts from an empty list. Otherwise the
                            // stored list is fetched and the new entries are appended, so 20
                            // stored entries plus 15 returned leave 35.
                            if (count > 0) {
                                addressBookArrayList = PrivateExchange.getAddressBookArrayList();
                            }

                            // The list is stored and reported only when "data" is present. A reply
                            // without it, or with success false, reports a failure.
                            if (response.has("data")) {
                                Gson gson = new Gson();
                                JSONArray array = response.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    if (jsonObject != null) {
                                        AddressBook object = gson.fromJson(jsonObject.toString(), AddressBook.class);
                                        addressBookArrayList.add(object);
                                    }
                                }

                                // The list is stored before the callback fires, so the success
                                // handler can read the full list from PrivateExchange.
                                PrivateExchange.setAddressBookArrayList(addressBookArrayList);
                                callback.onAddressListSuccess();

                            } else {
                                callback.onAddressListFailed(-1, response.optString("message"));
                            }

                        } else {
                            callback.onAddressListFailed(-1, response.optString("message"));
                        }





                    } catch (JSONException e) {
                        // A reply that fails to parse ends here: the progress bar is hidden and
                        // the caller gets neither success nor failure.
                        e.printStackTrace();
                        hideProgressBar();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    hideProgressBar();
                    // Errors that carry no response, such as a Volley timeout, are reported with
                    // -1 and the network-unavailable text.
                    if (error == null || error.networkResponse == null) {
                        callback.onAddressListFailed(-1, context.getString(R.string.error_network_unavailable));
                    }
                    // A reply with a body is turned into an HTTP code and message by
                    // NetworkErrorHandler.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                        try {
                            String errorResponse = new String(error.networkResponse.data, "UTF-8");
                            // Any exception thrown by NetworkErrorHandler or by the callback is
                            // logged through logException and not passed back to the caller.
                            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                            callback.onAddressListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                            PrivateExchange.getmInstance().logException(ne);
                        } catch (Exception je) {
                            je.printStackTrace();
                            PrivateExchange.getmInstance().logException(je);
                        }



                    }


                }
            }, url0 );


            // When offline, the failure is reported synchronously before getData returns, and no
            // request is sent.
            if (isNetworkConnected()) {
                PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequest);

            } else {

                callback.onAddressListFailed(-1, context.getString(R.string.error_network_unavailable));
                hideProgressBar();

            }


    }

    /**
     * Loads the active branches of companyId that have an address into PrivateExchange's branch
     * list. count is sent as skip, with a fixed limit of 1000.
     */
    public void getBranchAddressesData(String companyId, final int count, String searchText) {

        checkUrl();

        showProgressBar();
        // Trimming happens before Uri.encode, so surrounding spaces do not become part of the name
        // filter.
        if (searchText != null) {
            searchText = searchText.trim();
        }


        // Example: companyId "c1", count 0, searchText "pune" gives
        // ".../company/c1/get-branches?skip=0&limit=1000&hasAddress=true&status=Active&name=pune".
        // Unlike getData, the version in BASE_URL is kept. The name is percent-encoded and left
        // out when searchText is null.
        String url0 = PrivateExchange.BASE_URL + "company/" + companyId + "/get-branches?skip=" + count + "&limit=1000&hasAddress=true&status=Active" + (searchText != null ? "&name=" + Uri.encode(searchText) : "");
        JsonObjectRequest jsObjRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                hideProgressBar();

                try {
                    Boolean success = response.getBoolean("success");

                    if (success == true) {
                        ArrayList<Branch> branchArrayList = new ArrayList<>();

                        // Same append rule as getData: count 0 replaces the stored branch list,
                        // and a positive count extends it.
                        if (count > 0) {
                            branchArrayList = PrivateExchange.getBranchArrayList();
                        }
                        Gson gson = new Gson();
                        if (response.has("data")) {
                            JSONArray array = response.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                if (jsonObject != null) {

                                    Branch object = gson.fromJson(jsonObject.toString(), Branch.class);
                                    // The organization id is read again from preferences for each
                                    // branch and compared ignoring case, so a stored "AB12" drops
                                    // a branch whose id is "ab12".
                                    String organizationId = storageUtils.getStringValue("pref_current_member_organization_id", "");
                                    // skip the current member's own organization
                                    if (!object.get_id().equalsIgnoreCase(organizationId)) {
                                        branchArrayList.add(object);
                                    }

                                }
                            }

                            // Stored before onAddressListSuccess so that the handler reads the
                            // updated branch list.
                            PrivateExchange.setBranchArrayList(branchArrayList);
                            callback.onAddressListSuccess();

                        } else {
                            callback.onAddressListFailed(-1, response.optString("message"));
                        }

                    } else {
                        callback.onAddressListFailed(-1, response.optString("message"));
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
                // Only errors that carry response data are reported here. Unlike getData, there is
                // no separate branch for errors without a response.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onAddressListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                        PrivateExchange.getmInstance().logException(ne);
                    } catch (Exception je) {
                        je.printStackTrace();
                        PrivateExchange.getmInstance().logException(je);
                    }


                }


            }
        }, url0 );


        // When offline, the failure is reported synchronously and no request is sent.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequest);

        } else {

            callback.onAddressListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();

        }
    }



    // true when the value under the key cannot be parsed as a LatestLocationId object
    private static boolean isString(JSONObject jsonObject, String stringCheck) {
        // getJSONObject throws JSONException when the key is missing or holds a non-object such as
        // a plain string, and Gson throws when the object's shape does not fit LatestLocationId.
        // Either case sets result to true.
        boolean result = false;
        Gson gson = new Gson();
        try {
            LatestLocationId latestLocationId = gson.fromJson(jsonObject.getJSONObject(stringCheck).toString(), LatestLocationId.class);
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
            result = true;
        }
        return result;
    }

    // true when the value under the key cannot be parsed as a Parking object
    private boolean isStringParking(JSONObject jsonObject, String stringCheck) {
        // Same test as isString, with Parking as the target type.
        boolean result = false;
        Gson gson = new Gson();
        try {
            Parking parking = gson.fromJson(jsonObject.getJSONObject(stringCheck).toString(), Parking.class);
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
            result = true;
        }
        return result;
    }


    /**
     * Loads BASE_URL from "pref_base_url" in "my_prefs" only when BASE_URL is empty, so a URL
     * already set on the static PrivateExchange field is kept.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storage = new StorageUtils(context,"my_prefs");
            PrivateExchange.setBaseUrl(storage.getStringValue("pref_base_url", ""));

        }
    }

    private void hideProgressBar() {

    }

    private void showProgressBar() {

    }

    /**
     * Recreates the NetworkAvailability helper if it was cleared, then asks it whether a network
     * is available.
     */
    public boolean isNetworkConnected() {

        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        return networkAvailability.isNetworkAvailable();
    }



}
