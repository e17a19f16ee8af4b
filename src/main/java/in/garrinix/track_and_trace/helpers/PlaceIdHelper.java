/*
 * Looks up one place by its id through the Google Places details endpoint and turns the JSON
 * result into an Address for the caller. fetchDetail builds the GET request, queues it only when
 * NetworkAvailability reports a connection, and routes the reply: an "ok" status hands the result
 * object to placeCallback, which fills the Address from address_components, geometry and
 * formatted_address and then calls onSuccess. The other outcomes shown call onFailure with a
 * message string. Each report carries the TYPE given to the constructor, so one helper serves one
 * lookup with its id fixed at construction.
 */
package in.garrinix.track_and_trace.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.models.Address;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceIdHelper {
    private Context context;
    private GetPlaceCallback callback;
    /**
     * Opaque tag from the caller, passed back unchanged with every onSuccess and onFailure so one
     * callback can tell several lookups apart.
     */
    private int TYPE;
    /**
     * Appended to the query string as the placeid parameter exactly as given, with no encoding.
     */
    private String id;
    private NetworkAvailability networkAvailability;

    public PlaceIdHelper(Context context, GetPlaceCallback callback, int TYPE, String id) {
        this.context = context;
        this.callback = callback;
        this.TYPE = TYPE;
        this.id = id;

        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
    }

    /**
     * Builds the request first and checks connectivity after, so an offline device gets the
     * "Network Unavailable" failure synchronously and nothing is queued.
     */
    public void fetchDetail() {
        RequestQueue mRequestQueue = PrivateExchange.getmInstance().getmRequestQueue();
        JsonObjectRequest detailRequest = PrivateExchange.getmInstance().GET_RequestNoAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    // The comparison ignores case, so "OK" counts as success; any other status
                    // text, such as an error status from the service, is passed on as the failure
                    // message.
                    if (status.equalsIgnoreCase("ok")) {
                        placeCallback(TYPE, response.getJSONObject("result"));
                    } else
                        callback.onFailure(TYPE, status);

                } catch (JSONException je) {
                    // A reply whose status or result cannot be read is logged here and passed to
                    // logException, and neither callback method is called for it.
                    Log.e("placeCallback", je.toString());
                    PrivateExchange.getmInstance().logException(je);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkErrorHandler.getErrorModel(error, context);
                // When the server answered, the failure message is its HTTP status as text, e.g.
                // 404 gives "404"; errors with no response, such as a timeout, get the fixed
                // message instead.
                if (error.networkResponse != null) {
                    callback.onFailure(TYPE, error.networkResponse.statusCode + "");
                } else
                    callback.onFailure(TYPE, "something went wrong");
            }
        }, "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + id + "&key=" + ApiConstants.GOOGLE_MAP_SERVER_KEY_);

        if (isNetworkConnected()) {
            mRequestQueue.add(detailRequest);
        } else
            callback.onFailure(TYPE, "Network Unavailable");
    }

    /**
     * Fills the Address in three passes (components, coordinates, address lines) and only reports
     * success if none of the required reads throws.
     */
    private void placeCallback(final int type, JSONObject response) {
        Address address = new Address();
        JSONArray addressComponent;
        try {
            // address_components is required: if it is missing, getJSONArray throws and the catch
            // below reports onFailure with an empty message.
            addressComponent = response.getJSONArray("address_components");
            final int resultSize = addressComponent.length();
            for (int i = 0; i < resultSize; i++) {
                JSONObject addressObj = new JSONObject();
                String addressType;
                addressObj = addressComponent.getJSONObject(i);
                JSONArray postalArray = new JSONArray();
                postalArray = addressObj.getJSONArray("types");
                // only the first recognised type of each component is used
                for (int j = 0; j < postalArray.length(); j++) {
                    addressType = postalArray.getString(j);
                    if (addressType != null && addressType.toLowerCase().equals("floor")) {
                        address.setFloor(addressObj.getString("long_name"));
                        break;
                    } else if (addressType != null && addressType.toLowerCase().equals("street_number")) {
                        address.setStreet_number(addressObj.getString("long_name"));
                        break;
                    } else if (addressType != null && addressType.toLowerCase().equals("route")) {
                        // Route and country take short_name while every other field takes
                        // long_name, so the country field holds the short country code, e.g. "IN",
                        // not the full country name.
                        address.setRoute(addressObj.getString("short_name"));
                        break;
                    } else if (addressType != null && addressType.toLowerCase().equals("sublocality_level_1")) {
                        // The first-level sublocality fills the locality field, while the locality
                        // type fills the city field; the city value is reused below to split the
                        // formatted address.
                        address.setLocality(addressObj.getString("long_name"));
                        break;
                    } else if (addressType != null && addressType.toLowerCase().equals("locality")) {
                        address.setCity(addressObj.getString("long_name"));
                        break;
                    } else if (addressType != null && addressType.toLowerCase().equals("administrative_area_level_1")) {
                        address.setState(addressObj.getString("long_name"));
                        break;
                    } else if (addressType != null && addressType.toLowerCase().equals("postal_code")) {
                        address.setPincode(addressObj.getString("long_name"));
                        break;
                    } else if (addressType != null && addressType.toLowerCase().equals("country")) {
                        address.setCountryCode(addressObj.getString("short_name"));
                        break;
                    }

                }
            }

            //GeoPoint
            if (response.has("geometry")) {
                // Each level is checked with has, so a result without geometry, location, lat or
                // lng simply leaves those coordinates unset instead of failing.
                JSONObject geoCodeObj = response.getJSONObject("geometry");
                if (geoCodeObj.has("location")) {
                    JSONObject locObj = geoCodeObj.getJSONObject("location");
                    if (locObj.has("lat"))
                        address.setLat(locObj.getDouble("lat"));
                    if (locObj.has("lng"))
                        address.setLng(locObj.getDouble("lng"));
                }
            }
            //Address Line
            if (response.has("formatted_address")) {
                address.setFormatted_address(response.getString("formatted_address"));
                String formatted_address = response.getString("formatted_address");
                // Only the text before the first occurrence of the city name is split into two
                // lines; without a city, or when the city text is absent from formatted_address,
                // line1 and line2 are never set.
                if (address.getCity() != null && formatted_address.contains(address.getCity())) {
                    String[] addressArray;
                    String line1 = "";
                    String line2 = "";
                    String addressLine = formatted_address.substring(0, formatted_address.indexOf(address.getCity()));
                    addressLine = addressLine.trim();
                    // split drops trailing empty strings, so the trailing comma left before the
                    // city adds no extra piece: "12, Main Road, Sector 5, Andheri," gives four
                    // pieces.
                    addressArray = addressLine.split(",");
                    if (addressArray != null) {
                        //line1
                        if (addressArray.length > 2) {
                            // mid rounds up; with the four pieces above, mid is (4+1)/2 = 2, so
                            // line1 is pieces 0 to 2 ("12, Main Road, Sector 5") and line2 is
                            // piece 3 (" Andheri").
                            int mid = (addressArray.length + 1) / 2;
                            StringBuffer sb1 = new StringBuffer();
                            StringBuffer sb2 = new StringBuffer();
                            // The bound is inclusive, so line1 takes mid+1 pieces; for three
                            // pieces mid is 2, line1 takes all three and line2 stays empty, and
                            // mid never passes the last index.
                            for (int i = 0; i <= mid; i++) {
                                if (sb1.length() > 0) {
                                    sb1.append(",");
                                }
                                sb1.append(addressArray[i]);
                            }
                            line1 = sb1.toString();

                            //line2
                            for (int i = mid + 1; i < addressArray.length; i++) {
                                if (sb2.length() > 0) {
                                    sb2.append(",");
                                }
                                sb2.append(addressArray[i]);
                            }
                            line2 = sb2.toString();
                        } else if (addressArray.length == 2) {
                            line1 = addressArray[0];
                            line2 = addressArray[1];
                        } else {
                            // A single piece includes the case where the city starts the address:
                            // the prefix is empty, split yields one empty string, and both lines
                            // end up empty.
                            line1 = addressArray[0];
                            line2 = "";
                        }
                        address.setLine1(line1);
                        address.setLine2(line2);
                    }
                }
            }
            Log.d("Address", address.toString());
            // The callback runs on Volley's delivery thread, which by default is the main thread,
            // so the caller may touch views directly.
            callback.onSuccess(type, address);
        } catch (JSONException e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
            // Any JSON read failure in this method ends here with an empty message, so callers
            // cannot distinguish it from other empty-message failures.
            callback.onFailure(type, "");
        }
    }

    //Network Availability
    public boolean isNetworkConnected() {
        // Creates the checker lazily in case the field was cleared; the constructor normally has
        // already set it.
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    //Callback Interface
    public interface GetPlaceCallback {
        /**
         * Called once per successful lookup with the filled Address; fields whose component types
         * were absent stay at their Address defaults.
         */
        void onSuccess(int type, Address address);

        /**
         * errorString is a service status, an HTTP code as text, a fixed message, or empty,
         * depending on where the lookup failed.
         */
        void onFailure(int type, String errorString);
    }


}
