/*
 * Builds the GET request for the signed-in member's events, authenticated with the token headers
 * kept in shared preferences. Success goes to the caller's listener. Failures go through
 * VolleyHttpUtils.getErrorResponse with the caller's error callback.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyEventController {
        public static Request getMyEventsRequest(Context context,
                                                 Response.Listener<JSONObject> listener, VolleyHttpUtils.ErrorCallback errorCallback) {
        // This is empty, so the request carries an empty JSON object.
        HashMap<String, String> params = new HashMap<>();

        Map<String, String> headers = ShiftPlannerSharedPrefs.getTokenHeaders(context);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (error.networkResponse != null) {
                    VolleyLog.e("response.data: %s", error.networkResponse.statusCode);
                }
            }
        };

        String url = "https://shiftplanner.example/api/v1/events/my_events";
        // The same URL is passed both to the request and to the error handler built for it.
        return VolleyHttpUtils.get(url, new JSONObject(params), headers, listener,
                VolleyHttpUtils.getErrorResponse(url, errorCallback));
    }


}
