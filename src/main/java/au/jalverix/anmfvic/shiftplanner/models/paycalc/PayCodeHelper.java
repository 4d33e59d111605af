/*
 * Downloads the list of pay codes with a GET request and delivers them through the callbacks
 * supplied to fetch. Each reply element yields a PayCode holding only its code. The same list
 * instance is cleared and refilled on every reply and handed to onSuccess.
 */
package au.jalverix.anmfvic.shiftplanner.models.paycalc;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCodeHelper {

    /**
     * Shared across fetches: a caller that keeps the list passed to success will see it cleared
     * and refilled by a later reply.
     */
    List<PayCode> payCodes = new ArrayList<>();
    private Context context;

    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;
    private OnSuccess onSuccess;
    private OnError onError;

    public PayCodeHelper(Context context, VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener) {
        this.context = context;
        this.addToRequestQueueListener = addToRequestQueueListener;
    }

    /**
     * Replaces the stored callbacks, so a reply to an earlier fetch that is still pending reports
     * to the latest ones.
     */
    public void fetch(OnSuccess onSuccess, OnError onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
        JsonArrayRequest request = VolleyHttpUtils.getArray("https://api.example/api/v1/paycalc/pay_codes", null, ShiftPlannerSharedPrefs.getTokenHeaders(context), response, error);
        addToRequestQueueListener.AddToRequestQueue(request, "employers", false);
    }

    public interface OnSuccess {
        void success(List<PayCode> payCodes);
    }
    public interface OnError {
        void error(String message);
    }

    /**
     * If an element lacks code, the JSONException ends parsing with the list partly filled and
     * reports only through onError.
     */
    private Response.Listener<JSONArray> response = jsonArray -> {
        try {
            payCodes.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonPayCode = jsonArray.getJSONObject(i);
                PayCode payCode = new PayCode();
                payCode.setCode(jsonPayCode.getString("code"));
                payCodes.add(payCode);
            }
            onSuccess.success(payCodes);
        } catch (JSONException e) {
            if (onError != null) onError.error(e.getMessage());
        }
    };
    /**
     * onError is optional, and without it a failed request is reported nowhere.
     */
    Response.ErrorListener error = error -> {
        if (onError != null) onError.error(error.getMessage());
    };
}
