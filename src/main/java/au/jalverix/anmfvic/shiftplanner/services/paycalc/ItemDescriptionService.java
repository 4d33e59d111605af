/*
 * Fetches pay calculator item descriptions as a JSON array, sending the headers from
 * ShiftPlannerSharedPrefs.getTokenHeaders. Each array element's "code" and "description" become an
 * ItemDescription, and the list goes to the done listener in array order. JSON parse failures and
 * Volley errors both go to the error listener as a message string. load must store the listeners
 * before queuing, because both response lambdas read onDone and onError when they run.
 */
package au.jalverix.anmfvic.shiftplanner.services.paycalc;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.ItemDescription;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDescriptionService extends BaseService {
    public ItemDescriptionService(Context context, VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener) {
        super(context, addToRequestQueueListener);
    }

    public void load(DoneListener<ItemDescription> doneListener, ErrorListener errorListener){
        this.onDone = doneListener;
        this.onError = errorListener;
        // try to load data from the server
        JsonArrayRequest request = VolleyHttpUtils.getArray("https://api.shiftplanner.example/api/v1/paycalc/item_descriptions", null, ShiftPlannerSharedPrefs.getTokenHeaders(context), response, error);
        addToRequestQueueListener.AddToRequestQueue(request, "itemDescriptions", false);
    }

    private Response.Listener<JSONArray> response = response -> {
        try {
            List<ItemDescription> descriptions = new ArrayList<>();

            // An empty array gives an empty list. A missing "code" or "description" makes
            // getString throw, which discards every parsed item and reports only the error.
            for (int x = 0; x < response.length(); x++) {
                JSONObject jsonObject = response.getJSONObject(x);

                ItemDescription description = new ItemDescription();
                description.setCode(jsonObject.getString("code"));
                description.setDescription(jsonObject.getString("description"));
                descriptions.add(description);
            }

            onDone.done(descriptions);
        }
        catch(JSONException ex){
            onError.error(ex.getMessage());
        }
    };

    Response.ErrorListener error = error -> {
        // Passes the Volley error's own message unchanged to the stored error listener.
        onError.error(error.getMessage());
    };
}
