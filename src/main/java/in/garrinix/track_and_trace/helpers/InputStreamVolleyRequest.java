/*
 * Fetches a file through Volley and hands back its bytes unchanged. On Volley's worker thread,
 * parseNetworkResponse keeps the headers and wraps the body. deliverResponse then passes those
 * bytes to the listener. getParams supplies the form parameters that Volley sends with the
 * request.
 */
package in.garrinix.track_and_trace.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request for a file: the listener gets the response body as raw bytes (a report, a POD
 * image). params, when given, are sent as the request's form parameters.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;
    private final Map<String, String> mParams;
    /** The headers of the last response, for callers that want the file name or type. */
    public Map<String, String> responseHeaders;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        // Every request goes to the network; a fetched file is not kept in Volley's cache.
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Stored before success is returned, so the headers are already set when the listener
        // runs; a later response on the same object overwrites them.
        responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
