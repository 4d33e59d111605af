/*
 * Wraps one calendar event held as JSON and adds the member's registration state for it. On
 * construction it writes any registration status and message from the JSON into the local
 * EventRegistration table, then reads that row back into two cached fields. Registration updates
 * from a server response or from plain strings go through EventRegistrationController. Each update
 * refreshes the cached fields, and the status setters also copy the new values into the JSON keys.
 * The remaining methods format times, dates and addresses from JSON keys for display.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.controllers.EventRegistrationController;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.Utils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * JSON-backed event; the cached status and message start empty and are filled from the stored
 * registration row, not read from JSON on each call.
 */
@SuppressWarnings("unused")
public class Event extends CalendarItem {

    /**
     * Built by parsing an HTML entity into a Spanned, so it can be set straight into a text view;
     * paired with UNSUCCESSFUL_COLOR below.
     */
    public static Spanned UNSUCCESSFUL_ICON = Html.fromHtml("&#xf106;");
    public static int UNSUCCESSFUL_COLOR = R.color.registration_red;

    public static Spanned SUCCESSFUL_ICON = Html.fromHtml("&#xf109;");
    public static int SUCCESSFUL_COLOR = R.color.registration_green;

    private String eventRegistrationStatus = "";
    private String eventRegistrationMessage = "";

    public Event() {

    }

    /**
     * Order matters: the server values are saved first, then the row is reloaded. When either JSON
     * value is null, updateRegistration writes nothing and the row from an earlier session still
     * fills the cached fields.
     */
    public Event(JSONObject object, Context context) {
        super(object, context);
        updateRegistration(DaoHelper.getDaoSession(context), get("member_registration_status"), get("member_registration_status_message"));

        EventRegistration reg = loadEventRegistration(DaoHelper.getDaoSession(context));

        if (reg != null) {
            eventRegistrationMessage = reg.getMessage();
            eventRegistrationStatus = reg.getStatus();
        }

    }

    public String getUid() {
        return get("uid");
    }

    /**
     * Treats a missing key as false instead of failing on the lookup.
     */
    public boolean memberPreregistered() {
        return JsonModel.has(this.object, "member_preregistered")
                ? JsonModel.getBoolean(this.object, "member_preregistered")
                : false;
    }

    /**
     * Returns "" when time_start is absent; otherwise the time as 24-hour "HH:mm", e.g. "09:05".
     */
    public String getTimeStart() {
        Calendar cal = Calendar.getInstance();
        Date d = JsonModel.getTime(object, "time_start");
        String result = "";
        if (d != null) {
            cal.setTimeInMillis(d.getTime());
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));

            result = DateUtils.format(cal.getTime(), "HH:mm");
        }

        return  result;
    }

    public String getTimeEnd() {
        Calendar cal = Calendar.getInstance();
        Date d = JsonModel.getTime(object, "time_end");
        String result = "";
        if (d != null) {
            cal.setTimeInMillis(d.getTime());
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));

            result = DateUtils.format(cal.getTime(), "HH:mm");
        }

        return  result;
    }

    public Date getTimeStartAsDate() {
        return JsonModel.getTime(object, "time_start");
    }

    /**
     * Day number and full month name, a comma, then the start time; the time part is empty when
     * time_start is missing.
     */
    public String getDateTimeStart() {
        return DateUtils.format(JsonModel.getDate(object, "date"), "d MMMM") + ", " + this.getTimeStart();
    }

    @Override
    public String getEventTime() {
        // Adds the " - " separator only when there is an end time: "09:00" and "17:00" give "09:00
        // - 17:00", and "09:00" with no end gives "09:00".
        return getTimeStart() + (getTimeEnd().length() > 0 ? " - " : "") + getTimeEnd();
    }

    public String getFriendlyDateString() {
        return DateUtils.format(JsonModel.getDate(object, "date"), "MMMM d, yyyy");
    }

    public String getEventbriteDescription() {
        return get("eventbrite_description");
    }

    /**
     * Trims because removeHtml leaves a space where each tag was.
     */
    public String getEventbriteDescriptionPlain() {
        return removeHtml(get("eventbrite_description")).trim();
    }

    /**
     * Strips HTML by regex rather than by parsing; entities other than &nbsp; and &amp; are left
     * in the text.
     */
    private String removeHtml(String in) {
        // replace complete html tags with spaces
        in = in.replaceAll("<(.*?)\\>", " ");
        // replace an unclosed tag running to the end of a line
        in = in.replaceAll("<(.*?)\\\n", " ");
        // replace everything up to the first leftover '>'
        in = in.replaceFirst("(.*?)\\>", " ");
        // remove leftover &nbsp;
        in = in.replaceAll("&nbsp;", " ");
        // remove leftover &amp;
        in = in.replaceAll("&amp;", " ");
        return in;
    }

    /**
     * True when any one of the three Eventbrite keys holds non-blank text.
     */
    public boolean isEventbrite() {
        return Utils.notBlank(getEventbriteId()) ||
               Utils.notBlank(getEventbriteDescription()) ||
               Utils.notBlank(getEventbriteTicketPrice());
    }

    private String getEventbriteId() {
        return get("eventbrite_id");
    }

    public String getEventbriteImageUrl() {
        return get("eventbrite_image");
    }

    public String getEventbriteTicketPrice() {
        return get("eventbrite_ticket_price");
    }

    public String getCpdHours() {
        return get("cpd_hours");
    }

    public String getVenueName() {
        return get("venue_name");
    }

    public String getCity() {
        return get("city");
    }

    public String getState() {
        return get("state");
    }

    public String getPostcode() {
        return get("postcode");
    }

    /**
     * Each part is added only when its key exists, with a trailing space before the next part.
     * Unit "3", number "12" and street "Example St" give "3 12 Example St"; trim drops the space
     * left when street is absent.
     */
    public String getStreetLine() {
        String address = "";
        address += JsonModel.has(object, "unit_number") ? get("unit_number") + " ": "";
        address += JsonModel.has(object, "street_number") ? get("street_number") + " ": "";
        address += JsonModel.has(object, "street") ? get("street") : "";

        return address.trim();
    }

    @Override
    public String getAddress() {
        String address = "";
        address += JsonModel.has(object, "unit_number") ? get("unit_number") + " ": "";
        address += JsonModel.has(object, "street_number") ? get("street_number") + " ": "";
        address += JsonModel.has(object, "street") ? get("street") : "";
        // A newline always separates the street line from the locality line, even when the street
        // line is empty.
        address = address.trim() + "\n";
        address += JsonModel.has(object, "city") ? get("city") + ", ": "";
        address += JsonModel.has(object, "state") ? get("state") + " ": "";
        // The postcode keeps a trailing space, e.g. "12 Example St\nTown, ST 1234 ".
        address += JsonModel.has(object, "postcode") ? get("postcode") + " ": "";

        return address;
    }

    public String getVenueFullDetails() {
        return Utils.join(getVenueName(), getStreetLine(), getCity(), getState(), getPostcode());
    }

    /**
     * 0.0 stands for a missing coordinate, so callers cannot tell it apart from a real zero
     * longitude or latitude.
     */
    public double getLongitude() {
        return JsonModel.has(object, "longitude") ? JsonModel.getDouble(object, "longitude") : 0.0;
    }

    public double getLatitude() {
        return JsonModel.has(object, "latitude") ? JsonModel.getDouble(object, "latitude") : 0.0;
    }

    public boolean registrationStatusDetermined() {
        // Reads the JSON key rather than the cached field; the setters below keep the two in step.
        String status = (String) JsonModel.getValueOrNull(object, "member_registration_status");
        Log.d("regStatusDetermined", "status: " + status);
        // Null, empty and ERROR all count as not yet determined.
        return status != null && status.length() != 0 && !status.equals(EventRegistration.ERROR);
    }

    /**
     * Looks the row up by this event's uid. The EVENT_UID column is UNIQUE, so unique() finds at
     * most one row and returns null when there is none.
     */
    public EventRegistration loadEventRegistration(DaoSession daoSession) {
        String uid = get("uid");
        QueryBuilder<EventRegistration> q = daoSession.getEventRegistrationDao().queryBuilder();
        q.where(EventRegistrationDao.Properties.Event_uid.eq(uid));

        return q.unique();
    }

    public boolean updateRegistration(DaoSession daoSession, JSONObject response) {
        try {
            JSONObject registration = response.getJSONObject("registration");
            EventRegistration eventRegistration = EventRegistrationController.getOrCreate(daoSession, this);
            eventRegistration.setStatus(registration.getString("status"));
            // Caps the message at 255 characters: a 300-character message keeps its first 255, and
            // a 40-character one is kept whole.
            eventRegistration.setMessage(registration.getString("message").substring(0, Math.min(255, registration.getString("message").length())));

            EventRegistrationController.updateRegistration(daoSession, eventRegistration);
            // The setters copy the new values into both the JSON keys and the cached fields.
            this.setEventRegistrationMessage(eventRegistration.getMessage());
            this.setEventRegistrationStatus(eventRegistration.getStatus());

            return true;
        } catch (Exception e) {
            // Any failure, such as a missing "registration", "status" or "message" key, is logged
            // and reported as false; fields set on the entity before the failure are not saved.
            e.printStackTrace();
            return false;
        }

    }

    public boolean updateRegistration(DaoSession daoSession, String status, String message) {
        // The controller lookup runs before the null check, so it happens even when false is
        // returned.
        EventRegistration registration = EventRegistrationController.getOrCreate(daoSession, this);

        // Both values must be non-null for anything to be written.
        if (status != null && message != null) {
            registration.setStatus(status);
            registration.setMessage(message);

            EventRegistrationController.updateRegistration(daoSession, registration);
            // Assigns the fields directly, so unlike the setters this leaves the JSON keys as they
            // were.
            this.eventRegistrationMessage = registration.getMessage();
            this.eventRegistrationStatus = registration.getStatus();
            return true;
        }

        return false;
    }

    public String getEventRegistrationStatus() {
        return eventRegistrationStatus;
    }

    public void setEventRegistrationStatus(String eventRegistrationStatus) {
        // Writes the JSON key first so registrationStatusDetermined, which reads JSON, agrees with
        // the cached field.
        put("member_registration_status", eventRegistrationStatus);
        this.eventRegistrationStatus = eventRegistrationStatus;
    }

    public String getEventRegistrationMessage() {
        return eventRegistrationMessage;
    }

    /**
     * label comes from the superclass; the result is the label, a space, then the cached message.
     */
    public String getEventRegistrationNotificationString() {
        return label + " " + getEventRegistrationMessage();
    }

    public void setEventRegistrationMessage(String eventRegistrationMessage) {
        put("member_registration_status_message", eventRegistrationMessage);
        this.eventRegistrationMessage = eventRegistrationMessage;
    }

    public String getBeaconUuid() {
        return get("beacon_uuid");
    }

    /**
     * Only CONFIRMED counts as success.
     */
    public boolean eventRegistrationSuccessful() {
        return this.getEventRegistrationStatus() != null && this.getEventRegistrationStatus().equals(EventRegistration.CONFIRMED);
    }

    /**
     * NOT_ALLOWED, UNSUCCESSFUL and WARNING count as failure. ERROR, null and any other value fall
     * in neither this nor the success check.
     */
    public boolean eventRegistrationUnsuccessful() {
        return this.getEventRegistrationStatus() != null && (
                this.getEventRegistrationStatus().equals(EventRegistration.NOT_ALLOWED)
                || this.getEventRegistrationStatus().equals(EventRegistration.UNSUCCESSFUL)
                || this.getEventRegistrationStatus().equals(EventRegistration.WARNING)
        );
    }

}
