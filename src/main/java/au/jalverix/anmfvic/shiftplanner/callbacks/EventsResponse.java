/*
 * Processes a fetched events list: builds an Event from each entry, and for events the member is
 * pre-registered for whose registration status is not yet settled, syncs the stored registration.
 * For those events it collects one event per beacon UUID for today and a geofence for each
 * registration not yet triggered. Every event in one response is stamped with the same timestamp
 * tag, so stored registrations not refreshed by this response can be purged afterwards. The
 * optional callback then receives the event list, and the geofences and beacon map stay readable
 * through the getters.
 */
package au.jalverix.anmfvic.shiftplanner.callbacks;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerConfig;
import au.jalverix.anmfvic.shiftplanner.controllers.EventRegistrationController;
import au.jalverix.anmfvic.shiftplanner.fragments.EventsFragment;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.jalverix.anmfvic.shiftplanner.models.EventRegistration;

import com.android.volley.Response;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EventsResponse implements Response.Listener<JSONObject> {
    Context mContext;
    /**
     * Rebuilt on each response that carries an "events" array; read through getGeofences after
     * onResponse has run.
     */
    ArrayList<Geofence> geofences = new ArrayList<Geofence>();
    /**
     * Beacon UUID to event; the first qualifying event seen for a UUID is kept and later ones are
     * ignored.
     */
    HashMap<String, Event> bluetoothEvents = new HashMap<String, Event>();
    EventsFragment.EventsCallback mCallback =null;
    List<Event> events = new ArrayList<Event>();

    public EventsResponse(Context context) {
        this.mContext = context;
    }
    public EventsResponse(Context context, EventsFragment.EventsCallback callback) {
        this.mContext = context;
        this.mCallback=callback;
    }


    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("events")) {
                geofences = new ArrayList<Geofence>();
                bluetoothEvents = new HashMap<String, Event>();
                // One tag shared by every event in this response; registrations whose tag differs
                // are purged by the clean-up below.
                String timeStamp = new Date().getTime()+"";

                for (int i = 0; i < jsonObject.getJSONArray("events").length(); i++) {
                    // A bad event is skipped, so the others, the clean-up and the callback still run.
                    try {
                        JSONObject evObj = jsonObject.getJSONArray("events").getJSONObject(i);
                        Event ev = new Event(evObj, mContext);
                        events.add(ev);
                        ev.put("tag", timeStamp);
                        // Dont process events that you are not pre-registered for.
                        if (ev.memberPreregistered() && !ev.registrationStatusDetermined()) {
                             //get the event registration record

                            EventRegistration eventReg = EventRegistrationController.getOrCreate(DaoHelper.getDaoSession(mContext), ev);

                            //add bluetooth event if it has a beacon, isn't already added and is today
                            if (ev.getBeaconUuid() != null && !bluetoothEvents.containsKey(ev.getBeaconUuid()) && eventReg.isToday()) {
                                bluetoothEvents.put(ev.getBeaconUuid(), ev);
                            }

                            // A geofence is offered only until the registration records a trigger;
                            // the last-added time and the stored row are updated even when no
                            // geofence could be built.
                            if (!eventReg.getGeofenceTriggered()) {
                                if (EventRegistration.getGeofence(ev.getUid(), ev.get("summary"), ev.getLatitude(), ev.getLongitude(), ShiftPlannerConfig.CHECKIN_MIN_DISTANCE) != null) {
                                    geofences.add(EventRegistration.getGeofence(ev.getUid(), ev.get("summary"), ev.getLatitude(), ev.getLongitude(), ShiftPlannerConfig.CHECKIN_MIN_DISTANCE));
                                }
                                eventReg.setGeofenceLastAdded(new Date());
                                EventRegistrationController.updateRegistration(DaoHelper.getDaoSession(mContext), eventReg);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // clean up
                EventRegistrationController.cleanUpEventRegistrations(DaoHelper.getDaoSession(mContext), timeStamp);
            }

            // Runs also when the reply has no "events" key, passing the list as it stands.
            if( mCallback != null ) {
                mCallback.complete(events);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<Geofence> getGeofences() {
        return geofences;
    }
    public List<Event>getEvents() {
        return events;
    }
    public HashMap<String, Event> getBluetoothEvents() {
        return bluetoothEvents;
    }
}
