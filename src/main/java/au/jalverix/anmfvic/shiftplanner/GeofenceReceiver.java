package au.jalverix.anmfvic.shiftplanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.callbacks.EventRegistrationError;
import au.jalverix.anmfvic.shiftplanner.callbacks.EventRegistrationResponse;
import au.jalverix.anmfvic.shiftplanner.controllers.EventRegistrationController;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.jalverix.anmfvic.shiftplanner.models.EventRegistration;

import com.android.volley.VolleyError;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONObject;

/**
 * Checks the member in on arrival at a pre-registered event: on entering the event's geofence,
 * whose request id is the event uid, and through checkIn on a sighting of the event's beacon.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    private static final String TAG = "GeofenceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                checkIn(context, EventRegistrationController.getEventRegistration(
                        DaoHelper.getDaoSession(context), geofence.getRequestId()));
            }
        }
    }

    /**
     * Registers the member for the stored registration's event, as the check-in screen does,
     * unless its status is already determined; on the server's answer the geofence counts as
     * triggered and the member is told the answer.
     */
    public static void checkIn(Context context, EventRegistration registration) {
        if (registration == null || (registration.getStatus() != null && registration.getStatus().length() != 0
                && !registration.getStatus().equals(EventRegistration.ERROR))) {
            return;
        }
        ShiftPlannerApplication application = (ShiftPlannerApplication) context.getApplicationContext();
        Event event = SerializationUtils.deserialize(registration.getEvent());
        EventRegistrationResponse response = new EventRegistrationResponse(application, event) {
            @Override
            public void onResponse(JSONObject jsonObject) {
                super.onResponse(jsonObject);
                EventRegistration stored = EventRegistrationController.getEventRegistration(
                        DaoHelper.getDaoSession(application), event.getUid());
                stored.setGeofenceTriggered(true);
                EventRegistrationController.updateRegistration(DaoHelper.getDaoSession(application), stored);
                application.showNotification(hasError() ? getErrorMessage() : event.getEventRegistrationMessage(),
                        ShiftPlannerConfig.GEOFENCE_STRING + event.label, null, null);
            }
        };
        EventRegistrationError error = new EventRegistrationError() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                Log.d(TAG, "check-in failed " + getErrorMessage());
            }
        };
        application.AddToRequestQueue(EventRegistrationController.getRegisterForEventRequest(application, event,
                response, error), "registerEvent" + event.get("uid"), false);
    }
}
