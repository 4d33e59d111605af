/*
 * Volley success listener for an event registration request: it passes the JSON reply to the event
 * so the stored registration is updated, then keeps a result flag, an error flag and a message for
 * the caller to read once the response has arrived.
 */
package au.jalverix.anmfvic.shiftplanner.callbacks;

import android.content.Context;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.Event;

import com.android.volley.Response;

import org.json.JSONObject;

public class EventRegistrationResponse implements Response.Listener<JSONObject> {
    Context mContext;
    Event mEvent;
    boolean result=false;
    boolean hasError=false;
    String errorMessage="";

    public EventRegistrationResponse(Context context, Event event) {
        this.mContext=context;
        this.mEvent=event;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Log.d("RegistrationResponse", jsonObject + "");
        try {
            if(jsonObject.has("registration")) {
                result = mEvent.updateRegistration(DaoHelper.getDaoSession(mContext), jsonObject);
            }

            // A reply without a "registration" key leaves result false, so it is also reported as
            // a bad response.
            if(!result) {
                hasError=true;
                errorMessage="bad response";
            }
            // Checked last, so a server error message replaces "bad response" when both apply.
            if (jsonObject.has("error")) {
                hasError=true;
                errorMessage = jsonObject.getJSONObject("error").getString("message");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Parsing failures, such as an error object without a "message", also end up here.
            hasError=true;
            errorMessage=ex.getMessage();
        }
    }

    public boolean getResult() {
        return result;
    }
    public boolean hasError() {
        return hasError;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public Event getEvent() {return mEvent; }
}
