/*
 * A Volley retry policy that renews an expired session once and re-sends the request with the new
 * token. Other failures are handed to DefaultRetryPolicy's usual timeout and backoff handling.
 * Each constructor records the request, its listeners, URL and, where given, body and method. It
 * also stores a type number (1 to 5) that later picks which JsonObjectRequest to rebuild. On an
 * AuthFailureError, retry blocks on SessionRefreshHelper.refreshSessionBlocking to fetch fresh
 * tokens. It then removes the failed request from the shared queue's current set and queues a copy
 * that carries the new Bearer token and the imei-number header. State kept on the policy makes a
 * second auth failure throw instead of refreshing again.
 */
package in.garrinix.track_and_trace.Constants;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.PrivateExchange;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenRetryPolicy extends DefaultRetryPolicy {

    private Response.Listener<JSONObject> responseListener;
    private Response.ErrorListener errorListener;

    /**
     * currentRequestInstance is the request this policy is attached to, taken out of the queue on
     * an auth failure; requestCopy is its replacement, which gets Volley's default retry policy
     * rather than this one.
     */
    private JsonObjectRequest currentRequestInstance, requestCopy;
    private Context context;

    private String url;
    /**
     * Used only by constructor types 3, 4 and 5; type 1 and type 2 leave it 0 and let
     * JsonObjectRequest choose the method.
     */
    private int requestType;   // GET, POST, DELETE. PUT
    private JSONArray requestArrayData;
    private JSONObject requestObjectData;

    /**
     * Set only when the refresh returned a non-null token; decides which error the second auth
     * failure throws.
     */
    private boolean isSessionRefreshed = false;
    /**
     * Stays 1 for the GET constructor, which never assigns it; every other constructor sets its
     * own number, and retry switches on it.
     */
    private int requestContructorType = 1;

    /**
     * Counts auth-failure retries on this policy object only; DefaultRetryPolicy keeps its own
     * separate count for other errors.
     */
    private int numberOfRetries = 0;

    /*
     * This constructor is for GET request
     * */
    public TokenRetryPolicy(Context context,
                            JsonObjectRequest request,
                            int timeoutMs,
                            int maxNumRetries,
                            float backoffMultiplier,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener,
                            String url) {

        // Type 1: the copy is rebuilt with a null body, which Volley's two-argument-URL
        // JsonObjectRequest sends as GET.
        super(timeoutMs, maxNumRetries, backoffMultiplier);
        this.context = context;
        this.currentRequestInstance = request;
        this.responseListener = listener;
        this.errorListener = errorListener;
        this.url = url;
    }

    /*
    * This constructor is for requests of the given method.
    * The request body should be a JSONArray
    * */
    public TokenRetryPolicy(Context context,
                            JsonObjectRequest request,
                            int timeoutMs,
                            int maxNumRetries,
                            float backoffMultiplier,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener,
                            String url,
                            JSONArray requestArrayData,
                            int requestType) {

        // Type 3: the body array is converted to a string when the copy is built, so
        // requestArrayData must be non-null.
        super(timeoutMs, maxNumRetries, backoffMultiplier);
        this.requestContructorType = 3;
        this.context = context;
        this.currentRequestInstance = request;
        this.responseListener = listener;
        this.errorListener = errorListener;
        this.url = url;
        this.requestArrayData = requestArrayData;
        this.requestType = requestType;
    }

    /*
     * This constructor is for post request.
     * The request body should be a JSONObject
     * */
    public TokenRetryPolicy(Context context,
                            JsonObjectRequest request,
                            int timeoutMs,
                            int maxNumRetries,
                            float backoffMultiplier,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener,
                            String url,
                            JSONObject requestObjectData) {

        // Type 2: the copy is built with this object as body; Volley sends that constructor as
        // POST when the body is non-null.
        super(timeoutMs, maxNumRetries, backoffMultiplier);
        this.requestContructorType = 2;
        this.context = context;
        this.currentRequestInstance = request;
        this.responseListener = listener;
        this.errorListener = errorListener;
        this.url = url;
        this.requestObjectData = requestObjectData;
    }

    /*
     * This constructor is for requests of the given method.
     * The request body should be a JSONObject
     * */
    public TokenRetryPolicy(Context context,
                            JsonObjectRequest request,
                            int timeoutMs,
                            int maxNumRetries,
                            float backoffMultiplier,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener,
                            String url,
                            JSONObject requestObjectData,
                            int requestType) {

        // Type 4: like type 3 but with a JSONObject body, which must be non-null for the copy's
        // toString.
        super(timeoutMs, maxNumRetries, backoffMultiplier);
        this.requestContructorType = 4;
        this.context = context;
        this.currentRequestInstance = request;
        this.responseListener = listener;
        this.errorListener = errorListener;
        this.url = url;
        this.requestObjectData = requestObjectData;
        this.requestType = requestType;
    }

    /*
     * This constructor is for requests of the given method without a body
     * */
    public TokenRetryPolicy(Context context,
                            JsonObjectRequest request,
                            int timeoutMs,
                            int maxNumRetries,
                            float backoffMultiplier,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener,
                            String url,
                            int requestType) {
        // Type 5: method only, no body.
        super(timeoutMs, maxNumRetries, backoffMultiplier);
        this.requestContructorType = 5;
        this.context = context;
        this.currentRequestInstance = request;
        this.responseListener = listener;
        this.errorListener = errorListener;
        this.url = url;
        this.requestType = requestType;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {

        // Only authentication failures take this branch; they never reach DefaultRetryPolicy, so
        // maxNumRetries and the backoff multiplier do not limit them.
        if (error instanceof AuthFailureError) {

            String accessToken = null;

            // For example, the first auth failure finds 0 here, refreshes and leaves the counter
            // at 1. A second failure on the same policy then throws: the status-230 error if the
            // refresh had produced a token, or otherwise the original error.
            if (numberOfRetries > 0) {
                if (isSessionRefreshed)
                    throw new VolleyError(new NetworkResponse(230, null, null, false));
                else
                    throw error;
            } else {
                // refresh session and retry
                SessionRefreshHelper mHelper = new SessionRefreshHelper(context, null);
                // Runs on the Volley thread that called retry and waits for the token response.
                // The helper's callback is null, which is acceptable because its blocking path
                // never calls it. The result is null when there was no stored refresh token, no
                // network, or the request failed.
                accessToken = mHelper.refreshSessionBlocking();
                if (accessToken != null)
                    isSessionRefreshed = true;
            }
            // Reflection reaches the queue's private set of in-flight requests, so the failed
            // original is dropped from that set before its copy is added. A missing field or
            // refused access is only printed, and the copy is queued regardless.
            try {
                // remove the request instance from the request queue
                Field mField = RequestQueue.class.getDeclaredField("mCurrentRequests");
                mField.setAccessible(true);
                Set<Request<?>> mSet = ((Set<Request<?>>) mField.get(PrivateExchange.getmInstance().getmRequestQueue()));
                mSet.remove(currentRequestInstance);
                Log.d("debug", "sdfsf");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // create a request object with refreshed token and resume the operation
            switch (requestContructorType) {

                // Each case captures the token in a final local so the anonymous request's
                // getHeaders can use it; the headers are built again on every send.
                case 1:
                    final String currentAccessToken = accessToken;
                    requestCopy = new JsonObjectRequest(url, null, responseListener, errorListener) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("Authorization", "Bearer " + currentAccessToken);
                            params.put("imei-number", PrivateExchange.getmInstance().getImeiNumber());
                            return params;
                        }
                    };
                    break;

                // Uses the stored requestObjectData exactly as it was given to the constructor.
                case 2:
                    final String mAccessToken = accessToken;
                    requestCopy = new JsonObjectRequest(url, requestObjectData, responseListener, errorListener) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", "Bearer " + mAccessToken);
                            headers.put("imei-number", PrivateExchange.getmInstance().getImeiNumber());
                            return headers;
                        }
                    };
                    break;

                // Method and body come from the type 3 constructor.
                case 3:
                    final String mainAccessToken = accessToken;
                    requestCopy = new JsonObjectRequest(requestType, url, requestArrayData.toString(), responseListener, errorListener) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", "Bearer " + mainAccessToken);
                            headers.put("imei-number", PrivateExchange.getmInstance().getImeiNumber());
                            return headers;
                        }
                    };
                    break;

                // Method and body come from the type 4 constructor.
                case 4:
                    final String refreshedAccessToken = accessToken;
                    requestCopy = new JsonObjectRequest(requestType, url, requestObjectData.toString(), responseListener, errorListener) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", "Bearer " + refreshedAccessToken);
                            headers.put("imei-number", PrivateExchange.getmInstance().getImeiNumber());
                            return headers;
                        }
                    };
                    break;

                // Method comes from the type 5 constructor; no body is sent.
                case 5:
                    final String renewedAccessToken = accessToken;
                    requestCopy = new JsonObjectRequest(requestType, url, responseListener, errorListener) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", "Bearer " + renewedAccessToken);
                            headers.put("imei-number", PrivateExchange.getmInstance().getImeiNumber());
                            return headers;
                        }
                    };
                    break;
            }

            // add the new request object to request queue
            PrivateExchange.getmInstance().getmRequestQueue().add(requestCopy);
            // retry then returns without throwing, and the copy that was just queued carries the
            // work forward with the original listeners.
            numberOfRetries++;  // increment number of retries so that we can differentiate the request
            // is to be retried or to be failed

        } else {
            // Other errors follow DefaultRetryPolicy: each call grows the timeout by the
            // multiplier and throws once maxNumRetries is used up. For example, 1000 ms with
            // multiplier 1 becomes 2000 ms.
            super.retry(error);
        }
    }

}
