/*
 * Keeps locally stored EventRegistration rows in step with events: lookups by event UID or beacon
 * UUID, create-or-refresh from an Event, plain update and delete, and a purge of rows not stamped
 * with the latest refresh tag. It also builds the Volley request that registers the member for an
 * event, whose reply is handled by EventRegistrationResponse and EventRegistrationError.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.callbacks.EventRegistrationError;
import au.jalverix.anmfvic.shiftplanner.callbacks.EventRegistrationResponse;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.jalverix.anmfvic.shiftplanner.models.EventRegistration;
import au.jalverix.anmfvic.shiftplanner.models.EventRegistrationDao;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventRegistrationController {

    public static EventRegistration getEventRegistration(DaoSession ds, String eventUUID) {
        QueryBuilder<EventRegistration> qb = ds.getEventRegistrationDao().queryBuilder();
        qb.where(EventRegistrationDao.Properties.Event_uid.eq(eventUUID));
        // greenDAO's unique() gives null for no match and throws if more than one row shares the
        // UID.
        return qb.unique();
    }

    public static boolean eventExists(DaoSession ds, String eventUUID) {
        QueryBuilder<EventRegistration> qb = ds.getEventRegistrationDao().queryBuilder();
        qb.where(EventRegistrationDao.Properties.Event_uid.eq(eventUUID));
        EventRegistration eventRegistration=qb.unique();
        return eventRegistration != null;
    }

    /**
     * A fresh registration is built from the event first; if a row already exists for the UID it
     * is replaced by the stored row, refreshed from the event and updated, otherwise the fresh one
     * is inserted.
     */
    public static EventRegistration getOrCreate(DaoSession ds, Event event) {

        EventRegistration er = null;
        EventRegistrationDao eventRegistrationDao = ds.getEventRegistrationDao();
        er = new EventRegistration(event);

        if (EventRegistrationController.eventExists(ds, event.getUid())) {
            er = EventRegistrationController.getEventRegistration(ds, event.getUid());
            er.fromEvent(event);
            eventRegistrationDao.update(er);
        } else {
            eventRegistrationDao.insert(er);
        }
        return er;
    }

    public static void updateRegistration(DaoSession ds, EventRegistration registration) {
        EventRegistrationDao eventRegistrationDao = ds.getEventRegistrationDao();
        eventRegistrationDao.update(registration);
    }

    public static void deleteAll(DaoSession ds) {
        ds.getEventRegistrationDao().deleteAll();
    }

    public static List<EventRegistration> getEventRegistrations(DaoSession ds) {
        return ds.getEventRegistrationDao().loadAll();
    }

    public static EventRegistration getEventRegByBluetooth(DaoSession ds, String uuid) {
        QueryBuilder<EventRegistration> qb = ds.getEventRegistrationDao().queryBuilder();
        qb.where(EventRegistrationDao.Properties.BluetoothUUID.eq(uuid));
        // limit(1) keeps unique() from throwing when several rows share a beacon UUID.
        return qb.limit(1).unique();
    }

    public static Request getRegisterForEventRequest(Context context, Event event, final EventRegistrationResponse response, EventRegistrationError error) {
        // Sends a GET to the event's register endpoint with an empty JSON body and the stored
        // token headers.
        String url = "https://events.example/api/v1/events/" + event.get("uid") + "/register";
        Map params = new HashMap();
        Map<String, String> headers = ShiftPlannerSharedPrefs.getTokenHeaders(context);
        return VolleyHttpUtils.get(url, new JSONObject(params), headers, response, error);
    }


    public static void cleanUpEventRegistrations(DaoSession ds, String tag) {
        EventRegistrationDao eventRegistrationDao = ds.getEventRegistrationDao();
        QueryBuilder<EventRegistration> qb = eventRegistrationDao.queryBuilder();
        // Deletes every row whose tag differs from the one given; in SQL a NULL tag never matches
        // the inequality, so untagged rows stay.
        qb.where(EventRegistrationDao.Properties.UpdateTag.notEq(tag));
        for(EventRegistration eventReg : qb.list() ) {
            eventRegistrationDao.delete(eventReg);
        }
    }

}
