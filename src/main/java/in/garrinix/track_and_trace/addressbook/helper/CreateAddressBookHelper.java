/*
 * Creates, updates and removes address-book entries on the server's v3 address-book endpoint,
 * sending the caller's JSONObject as the body, and reports results through CreateAddressCallBack.
 * addAddress POSTs to the collection, updateAddress PUTs to the entry's id, and deleteAddress also
 * PUTs, to a remove path with the id. Each method runs checkUrl first so that BASE_URL is loaded
 * from "my_prefs", builds the request, and queues it on PrivateExchange's Volley queue only when a
 * network is available. Otherwise it reports -1 with the network-unavailable text at once. All
 * three methods share the same success and failure callbacks, and only a create passes back a
 * parsed entry.
 */
package in.garrinix.track_and_trace.addressbook.helper;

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
import in.garrinix.track_and_trace.addressbook.model.AddressBook;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAddressBookHelper {

    /**
     * onResponse checks this for null, but the error listener and the offline branch call it
     * directly, so a null callback is tolerated only for server replies.
     */
    private CreateAddressCallBack callback;
    private Context context;
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils = null;

    /**
     * Success is shared by create, update and delete: only addAddress passes an entry, and the
     * other two pass null. Failure gets -1 with the whole reply as text when success is false, -1
     * with the network-unavailable text when offline or when no response arrives, and otherwise
     * the code and message from NetworkErrorHandler.
     */
    public interface CreateAddressCallBack {
        void onAddressCreateSuccess(AddressBook object);
        void onAddressCreateFailed(int errorCode, String errorMsg) ;
    }

    /**
     * Builds the storage and network helpers from context. Both null checks pass on every
     * construction because the fields start out null.
     */
    public CreateAddressBookHelper(CreateAddressCallBack callback, Context context) {

        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }

        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        this.callback = callback;
        this.context = context;
    }

    /**
     * POSTs jsonObject as the body. A BASE_URL of ".../v1/" gives ".../v3/address-book".
     */
    public void addAddress(JSONObject jsonObject) {

        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL;
        // String.replace turns every occurrence of "v1" in BASE_URL into "v3".
        url = url.replace("v1", "v3");
        String url0 = url+"address-book";
        url0 = url0.trim().replace(" ", "%20");
        JsonObjectRequest jsObjRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {

                    // A missing or non-boolean "success" throws JSONException, which is caught
                    // below without any callback.
                    Boolean success = response.getBoolean("success");
                    if (success == true) {

                        Gson gson = new Gson();
                        // The entry is parsed from "data" with Gson. Without "data" the success is
                        // reported with a null entry, as update and delete do.
                        if (response.has("data")) {
                            JSONObject object = response.getJSONObject("data");
                            AddressBook addressBook = gson.fromJson(object.toString(), AddressBook.class);
                            if (callback != null) {
                                callback.onAddressCreateSuccess(addressBook);
                            }
                        } else if (callback != null) {
                            callback.onAddressCreateSuccess(null);
                        }

                    } else if (callback != null) {
                        // The failure text is the whole reply's JSON, not only its "message" field
                        // as the list helper sends.
                        callback.onAddressCreateFailed(-1, response.toString());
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

                // Errors without a response, such as a Volley timeout, are reported with code -1.
                if (error == null || error.networkResponse == null) {
                    callback.onAddressCreateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
                // A reply with a body yields its HTTP code and message through
                // NetworkErrorHandler. Exceptions raised there or by the callback are logged, not
                // reported.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onAddressCreateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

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
        }, url0, jsonObject);


        // When offline, the failure is reported synchronously before addAddress returns, and no
        // request is sent.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequest);

        } else {
            callback.onAddressCreateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();

        }


    }

    /**
     * PUTs jsonObject to ".../v3/address-book/<_id>". Only spaces in _id are encoded, so "a 1"
     * becomes "a%201".
     */
    public void updateAddress(JSONObject jsonObject, String _id) {

        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL;
        url = url.replace("v1", "v3");
        String url0 = url+"address-book"+"/"+_id;
        url0 = url0.trim().replace(" ", "%20");
        JsonObjectRequest jsObjRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {

                    Boolean success = response.getBoolean("success");
                    if (success == true) {

                        if (callback != null) {
                            // Nothing from the update reply is parsed, and success passes null.
                            callback.onAddressCreateSuccess(null);
                        }

                    } else if (callback != null) {
                        // As with create, the whole reply's JSON is the failure text.
                        callback.onAddressCreateFailed(-1, response.toString());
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

                // Errors with no response are reported as -1 with the network-unavailable text.
                if (error == null || error.networkResponse == null) {
                    callback.onAddressCreateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onAddressCreateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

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
        }, url0, jsonObject);


        // When offline, the failure is reported synchronously and no request is sent.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequest);

        } else {
            callback.onAddressCreateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();

        }
    }


    /**
     * Removal is sent as a PUT, not a DELETE, to ".../v3/address-book/remove/<_id>", and
     * jsonObject still goes as the body.
     */
    public void deleteAddress(JSONObject jsonObject, String _id) {

        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL;
        url = url.replace("v1", "v3");
        String url0 = url+"address-book"+"/remove"+"/"+_id;
        url0 = url0.trim().replace(" ", "%20");
        JsonObjectRequest jsObjRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {

                    Boolean success = response.getBoolean("success");
                    if (success == true) {

                        if (callback != null) {
                            // The delete reply is not parsed, and success passes null just as
                            // update does.
                            callback.onAddressCreateSuccess(null);
                        }

                    } else if (callback != null) {
                        callback.onAddressCreateFailed(-1, response.toString());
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

                if (error == null || error.networkResponse == null) {
                    // Errors with no response are reported as -1 with the network-unavailable
                    // text.
                    callback.onAddressCreateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onAddressCreateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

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
        }, url0, jsonObject);


        // When offline, the failure is reported synchronously and no request is sent.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequest);

        } else {
            callback.onAddressCreateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();

        }
    }






    /**
     * Loads BASE_URL from "pref_base_url" in "my_prefs" only when BASE_URL is empty. Every request
     * method calls this before reading BASE_URL.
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
