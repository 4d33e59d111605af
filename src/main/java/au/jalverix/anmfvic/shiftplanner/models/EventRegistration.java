/*
 * Stores the local registration state for one event as a greenDAO entity, one row per event uid.
 * It holds the server's status and message, a serialized copy of the event, a beacon id, an update
 * tag and geofence bookkeeping. fromEvent fills the event-derived columns from an Event, and
 * getGeofence turns coordinates into a location-services Geofence.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import au.com.prirerex.utils.DateUtils;

import com.google.android.gms.location.Geofence;

import java.util.Date;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Plain entity; EventRegistrationDao maps each field to a column and builds instances through the
 * all-fields constructor.
 */
public class EventRegistration {

    /**
     * Status values that Event compares against with equals(); they are public, non-final and
     * mutable.
     */
    public static String CONFIRMED = "CONFIRMED";

    public static String WARNING = "WARNING";

    public static String UNSUCCESSFUL = "UNSUCCESSFUL";

    public static String NOT_ALLOWED = "NOT_ALLOWED";

    public static String ERROR = "ERROR";


    private Long id;
    /** Not-null value. */
    private String event_uid;
    private String summary;
    private java.util.Date date;
    /**
     * Whole Event serialized by fromEvent; it is stored as a BLOB.
     */
    private byte[] event;
    private String status;
    private String message;
    private String bluetoothUUID;
    private String updateTag;
    private Boolean geofenceTriggered;
    private java.util.Date geofenceLastAdded;

    public EventRegistration() {
    }

    public EventRegistration(Long id) {
        this.id = id;
    }

    public EventRegistration(Long id, String event_uid, String summary, java.util.Date date, byte[] event, String status, String message, String bluetoothUUID, String updateTag, Boolean geofenceTriggered, java.util.Date geofenceLastAdded) {
        this.id = id;
        this.event_uid = event_uid;
        this.summary = summary;
        this.date = date;
        this.event = event;
        this.status = status;
        this.message = message;
        this.bluetoothUUID = bluetoothUUID;
        this.updateTag = updateTag;
        this.geofenceTriggered = geofenceTriggered;
        this.geofenceLastAdded = geofenceLastAdded;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getEvent_uid() {
        return event_uid;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setEvent_uid(String event_uid) {
        this.event_uid = event_uid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public byte[] getEvent() {
        return event;
    }

    public void setEvent(byte[] event) {
        this.event = event;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBluetoothUUID() {
        return bluetoothUUID;
    }

    public void setBluetoothUUID(String bluetoothUUID) {
        this.bluetoothUUID = bluetoothUUID;
    }

    public String getUpdateTag() {
        return updateTag;
    }

    public void setUpdateTag(String updateTag) {
        this.updateTag = updateTag;
    }

    public Boolean getGeofenceTriggered() {
        return geofenceTriggered;
    }

    public void setGeofenceTriggered(Boolean geofenceTriggered) {
        this.geofenceTriggered = geofenceTriggered;
    }

    public java.util.Date getGeofenceLastAdded() {
        return geofenceLastAdded;
    }

    public void setGeofenceLastAdded(java.util.Date geofenceLastAdded) {
        this.geofenceLastAdded = geofenceLastAdded;
    }

    /**
     * fromEvent runs first, then geofenceTriggered starts as false instead of null.
     */
    public EventRegistration(Event event) {
        fromEvent(event);
        this.setGeofenceTriggered(false);
    }

    public void fromEvent(Event event) {
        // SerializationUtils.serialize takes a Serializable, so Event must be Serializable through
        // its supertypes for this call to compile.
        byte[] serialized = SerializationUtils.serialize(event);
        this.setSummary(event.get("summary"));
        this.setDate(JsonModel.getDate(event.object, "date"));
        this.setEvent_uid(event.getUid());
        this.setEvent(serialized);
        this.setUpdateTag(event.get("tag"));

        // Copies the beacon uuid only when the event has one, so refreshing from an event without
        // it keeps the stored value.
        if (event.get("beacon_uuid") != null) {
            this.setBluetoothUUID(event.get("beacon_uuid"));
        }
    }

    /**
     * Returns null when GeofenceModel rejects the values, so callers must check before registering
     * the geofence.
     */
    public static Geofence getGeofence(String uid, String venueName, double latitude, double longitude, float meters) {
        GeofenceModel geofence = new GeofenceModel(uid, venueName, latitude, longitude, meters);
        if (geofence.isValid()) {
            return geofence.getGeoFence();
        } else {
            return null;
        }
    }

    public boolean isToday() {
        Date actual = this.getDate();
        Date now = new Date();

        // Compares the stored date with the current time after formatting both with
        // DateUtils.format's default pattern, so which parts of the date count depends on that
        // pattern.
        if (DateUtils.format(actual).equals(DateUtils.format(now))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves out the serialized event bytes.
     */
    @Override
    public String toString() {
        return "EventRegistration{" +
                "id=" + id +
                ", event_uid='" + event_uid + '\'' +
                ", summary='" + summary + '\'' +
                ", date=" + date +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", bluetoothUUID='" + bluetoothUUID + '\'' +
                ", updateTag='" + updateTag + '\'' +
                ", geofenceTriggered=" + geofenceTriggered +
                ", geofenceLastAdded=" + geofenceLastAdded +
                '}';
    }
}
