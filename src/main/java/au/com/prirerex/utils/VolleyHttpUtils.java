/*
 * Builds Volley requests for JSON objects, JSON arrays and form-encoded strings, each with
 * caller-supplied headers and listeners, and builds an error listener that turns Volley failures
 * into a VolleyErrorUtil sent to a callback. Every builder returns a request without queuing it,
 * so the caller must add it to a RequestQueue before anything is sent. All requests share one
 * retry setting: a 30-second timeout and no retries. The JSON object requests accept non-JSON
 * bodies by wrapping them, while the array request passes null for them.
 */
package au.com.prirerex.utils;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttpUtils {

    /**
     * POST and PUT differ only in the method code they pass to dataCall.
     */
    public static JsonObjectRequest postCall(
            String url, JSONObject params, final Map<String, String> setHeaders,
            Response.Listener onSuccessListener, Response.ErrorListener onErrorListener) {

        return dataCall(Request.Method.POST, url, params, setHeaders, onSuccessListener, onErrorListener);
    }

    public static JsonObjectRequest putCall(String url, JSONObject params, final Map<String, String> setHeaders,
                                             Response.Listener onSuccessListener, Response.ErrorListener onErrorListener) {

        return dataCall(Request.Method.PUT, url, params, setHeaders, onSuccessListener, onErrorListener);
    }

    /**
     * The shared builder for JSON object requests with any Volley method code. The delete and get
     * builders repeat the same body with a fixed method.
     */
    public static JsonObjectRequest dataCall(int requestAction, String url, JSONObject params, final Map<String, String> setHeaders,
                                             Response.Listener onSuccessListener, Response.ErrorListener onErrorListener) {


        JsonObjectRequest requestObj = new JsonObjectRequest(requestAction,
                url,
                params,
                onSuccessListener,
                onErrorListener
        ) {


            // a body that is not JSON is wrapped as {"response": body}
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // str starts empty and is assigned before the JSON parse, so the JSONException
                // branch below sees the full decoded body.
                String str ="";
                try {
                    // Decodes with the charset named in the Content-Type header and falls back to
                    // UTF-8 when none is given.
                    str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                   VolleyLog.d("response.data: %s", str);

                    // Plain text or an empty body makes this throw, and the catch below then
                    // reports a success, not an error.
                    JSONObject jsonObject = new JSONObject(str);

                    // Cache headers are parsed so that Volley can cache the result according to
                    // the response headers.
                    return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name is the only parse failure here that reaches the
                    // error listener.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    // For example, a plain-text body OK reaches the success listener as an object
                    // whose response key holds "OK". Listeners can tell it apart from a parsed
                    // object only by that key.
                    Map<String, String> mAPI = new HashMap<String, String>();
                    mAPI.put("response", str);
                    JSONObject objResponse = new JSONObject(mAPI);
                    return Response.success(objResponse, HttpHeaderParser.parseCacheHeaders(response));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The caller's map is returned exactly as given, with nothing added.
                return setHeaders;
            }


        };


        // A 30000 ms initial timeout, zero retries and a backoff multiplier of 1, so each request
        // is tried once and fails if no response arrives within 30 seconds.
        requestObj.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1f));

        return requestObj;
    }

    /**
     * Same parsing, headers and retry policy as dataCall, with the method fixed to DELETE.
     */
    public static JsonObjectRequest delete(String url, JSONObject params, final Map<String, String> setHeaders,
                                             Response.Listener onSuccessListener, Response.ErrorListener onErrorListener) {


        JsonObjectRequest requestObj = new JsonObjectRequest(Request.Method.DELETE,
                url,
                params,
                onSuccessListener,
                onErrorListener
        ) {


            // a body that is not JSON is wrapped as {"response": body}
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Decoding, logging and the non-JSON wrapping match dataCall's parser exactly.
                String str ="";
                try {
                    str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    VolleyLog.d("response.data: %s", str);

                    JSONObject jsonObject = new JSONObject(str);

                    return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    Map<String, String> mAPI = new HashMap<String, String>();
                    mAPI.put("response", str);
                    JSONObject objResponse = new JSONObject(mAPI);
                    return Response.success(objResponse, HttpHeaderParser.parseCacheHeaders(response));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return setHeaders;
            }


        };


        requestObj.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1f));

        return requestObj;
    }


    /**
     * The same request as delete but sent as GET, with params handed to the request as in the
     * other builders.
     */
    public static JsonObjectRequest get(String url, JSONObject params, final Map<String, String> setHeaders,
                                        Response.Listener onSuccessListener, Response.ErrorListener onErrorListener) {

        JsonObjectRequest requestObj = new JsonObjectRequest(Request.Method.GET,
                url,
                params,
                onSuccessListener,
                onErrorListener
        ) {


            // a body that is not JSON is wrapped as {"response": body}
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                String str ="";
                try {
                    str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    VolleyLog.d("response.data: %s", str);

                    JSONObject jsonObject = new JSONObject(str);

                    return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    Map<String, String> mAPI = new HashMap<String, String>();
                    mAPI.put("response", str);
                    JSONObject objResponse = new JSONObject(mAPI);
                    return Response.success(objResponse, HttpHeaderParser.parseCacheHeaders(response));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return setHeaders;
            }


        };


        requestObj.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1f));

        return requestObj;



    }


    /**
     * The array counterpart of get, whose success listener receives a JSONArray parsed with the
     * same charset handling.
     */
    public static JsonArrayRequest getArray(String url, JSONObject params, final Map<String, String> setHeaders,
                                            final Response.Listener onSuccessListener, Response.ErrorListener onErrorListener) {

        JsonArrayRequest requestObj = new JsonArrayRequest(Request.Method.GET,
                url,
                params,
                onSuccessListener,
                onErrorListener
        ) {


            // a body that is not a JSON array yields a null result
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                try {
                    String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    VolleyLog.d("response.data: %s", str);

                    JSONArray jsonResponse = new JSONArray(str);

                    return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    // A body that is not an array, including a JSON object, reaches the success
                    // listener as a null result, and no error is raised.
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return setHeaders;
            }


        };


        requestObj.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1f));

        return requestObj;



    }

    /**
     * Sent as POST, so Volley sends getParams as a form body.
     */
    public static StringRequest stringPostCall(String url, final HashMap<String, String> setParams, final HashMap<String, String> setHeaders,
                                               Response.Listener stringListener, Response.ErrorListener onErrorListener) {

        // The success listener gets the body as a String, decoded by StringRequest's default
        // parsing, which the override below leaves unchanged.
        StringRequest requestObj = new StringRequest(Request.Method.POST, url,
                stringListener,
                onErrorListener
        ) {


            @Override
            protected Map<String, String> getParams() {
                return setParams;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return setHeaders;
            }


        };


        requestObj.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                1f));

        return requestObj;

    }


    /**
     * A hook for handing a built request to a queue with a tag and a cache flag. This class
     * declares it but never calls it.
     */
    public interface AddToRequestQueueListener{
        void AddToRequestQueue(Request request, String strTag, boolean bCache);
    }


    /**
     * Returns an error listener bound to one URL. The listener logs the URL and stack trace, then
     * reports a VolleyErrorUtil through mErrorCallback.
     */
    public static Response.ErrorListener getErrorResponse(final String mUrl, final ErrorCallback mErrorCallback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("getErrorResponse", "mUrl " + mUrl);
                error.printStackTrace();

                // When there is an HTTP response, its status code goes into the error and the
                // message names it. For example, a 404 from /items gives "Unexpected response code
                // 404 for /items". Only the other branch sets the url field.
                if (error.networkResponse != null) {
                    String strMessage = "Unexpected response code " + error.networkResponse.statusCode + " for " + mUrl;
                    mErrorCallback.gotError(new VolleyErrorUtil(error.networkResponse.statusCode, strMessage));
                } else {
                    // With no response, for example after a timeout, the status is 0 and the
                    // message is Volley's own, which may be null.
                    VolleyErrorUtil err = new VolleyErrorUtil(0, error.getMessage());
                    err.url = mUrl;
                    mErrorCallback.gotError(err);
                }
            }
        };
    }
    /**
     * Receives each error built by the listener that getErrorResponse returns.
     */
    public interface ErrorCallback{
        public void gotError(VolleyErrorUtil error);
    }

}
