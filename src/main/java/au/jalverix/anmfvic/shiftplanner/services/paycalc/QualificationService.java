/*
 * Loads the pay calculator qualifications list from the server with the same token headers and
 * queuing path as the other pay calculator services. On success it builds the list with a leading
 * "N/A" entry, adds one Qualification per JSON object (code, name, category, rank), and sorts the
 * whole list by sortKey. It then hands the list to the done listener. JSON errors and Volley
 * errors are reported through the error listener as message strings, and the listeners are stored
 * on the instance before the request is queued.
 */
package au.jalverix.anmfvic.shiftplanner.services.paycalc;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Qualification;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualificationService extends BaseService {
    public QualificationService(Context context, VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener) {
        super(context, addToRequestQueueListener);
    }

    public void loadQualifications(DoneListener<Qualification> doneListener, ErrorListener errorListener){
        this.onDone = doneListener;
        this.onError = errorListener;
        // try to load data from the server
        JsonArrayRequest request = VolleyHttpUtils.getArray("https://api.shiftplanner.example/api/v1/paycalc/qualifications", null, ShiftPlannerSharedPrefs.getTokenHeaders(context), response, error);
        // The request is queued under the tag "employers".
        addToRequestQueueListener.AddToRequestQueue(request, "employers", false);
    }

    private Response.Listener<JSONArray> response = response -> {
        try {
            // always include an "N/A" qualification
            List<Qualification> qualifications = new ArrayList<>();
            // The "N/A" entry has an empty code and null category and no rank assigned, so its
            // final position comes from sortKey like every other entry rather than from being
            // added first.
            Qualification qualification = new Qualification();
            qualification.setCategory(null);
            qualification.setCode("");
            qualification.setName("N/A");
            qualifications.add(qualification);

            // A null response still produces a one-item list containing only "N/A".
            if(response != null) {
                for (int x = 0; x < response.length(); x++) {
                    JSONObject jsonObject = response.getJSONObject(x);

                    Qualification quals = new Qualification();
                    quals.setCode(jsonObject.getString("code"));
                    quals.setName(jsonObject.getString("name"));
                    quals.setCategory(jsonObject.getString("category"));
                    // getInt throws JSONException for a missing or non-numeric "rank", which drops
                    // the whole list and reports the error instead.
                    quals.setRank(jsonObject.getInt("rank"));
                    qualifications.add(quals);
                }
            }

            // Sorting includes the "N/A" entry, so callers cannot rely on it being at index 0.
            Collections.sort(qualifications, (qual1, qual2) -> qual1.sortKey().compareTo(qual2.sortKey()));

            onDone.done(qualifications);
        }
        catch(JSONException ex){
            onError.error(ex.getMessage());
        }
    };

    Response.ErrorListener error = error -> {
        onError.error(error.getMessage());
    };


}
