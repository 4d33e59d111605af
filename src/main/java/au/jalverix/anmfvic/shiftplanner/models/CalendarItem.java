package au.jalverix.anmfvic.shiftplanner.models;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.R;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.ImageUtils;
import au.com.prirerex.utils.Utils;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry on a day of the shift planner: a shift, a note, a union event or an event from a
 * device calendar. Items sort by date, then by start time.
 */
public class CalendarItem implements Comparable<CalendarItem>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "CalendarItem";

    public enum Type { SHIFT, NOTE, EVENT, DEVICE_CALENDAR }

    /**
     * Orders the items of one day by their start time of day. All-day entries count as midnight;
     * items without a time, such as notes, come after every timed item.
     */
    public static final Comparator<CalendarItem> TIME_START_COMPARATOR =
            (a, b) -> Integer.compare(a.startMinuteOfDay(), b.startMinuteOfDay());

    /**
     * Start of the day; items are grouped by it, so it must not carry a time of day.
     */
    public Date date;
    public String label;
    public String subLabel;
    /** Never null; empty when there is no link. */
    public String url = "";
    public int color;
    /** Null for rows that are not calendar entries, such as "Make a Note". */
    public Type type;

    /**
     * The event JSON. JSONObject is not serializable, so it is written as text by writeObject.
     */
    protected transient JSONObject object = new JSONObject();

    /** Drawable name; never null, empty when there is no icon. */
    private String icon = "";

    // device calendar entries
    private Date timeStart;
    private Date timeEnd;
    private boolean allDay;

    // The source of the item; entities are not serializable, and only events are ever serialized.
    private transient Shift shift;
    private transient Note note;
    private Event event;

    public CalendarItem() {

    }

    public CalendarItem(Shift shift) {
        this.type = Type.SHIFT;
        this.shift = shift;
        this.date = shift.getDate();

        ShiftType shiftType = shift.getShiftType();
        if (shiftType != null) {
            this.label = shiftType.getTitle();
            this.color = shiftType.getColour() == null ? 0 : shiftType.getColour();
        }
    }

    public CalendarItem(Note note) {
        this.type = Type.NOTE;
        this.note = note;
        this.date = note.getDate();
        this.label = note.getSummary();
        this.icon = "ic_make_note";
    }

    /**
     * Reads an event from the feed: "date" as a day, "summary", "icon" and "url". Every event
     * gets the app blue.
     */
    public CalendarItem(JSONObject object, Context context) {
        this.type = Type.EVENT;
        this.object = object;
        this.date = JsonModel.getDate(object, "date");
        this.label = get("summary");
        setIcon(get("icon"));
        this.url = get("url") == null ? "" : get("url");
        this.color = context.getResources().getColor(R.color.anmfblue);
    }

    /**
     * Shows an event on the planner. The item shares the event's JSON, so get() reads the event's
     * values.
     */
    public CalendarItem(Event event, Context context) {
        this.type = Type.EVENT;
        this.event = event;
        this.object = event.object;
        this.date = event.date;
        this.label = event.label;
        this.icon = event.getIcon();
        this.url = event.url;
        this.color = context.getResources().getColor(R.color.anmfblue);
    }

    /**
     * The value as text, or null when the key is missing or JSON null.
     */
    public String get(String key) {
        Object value = JsonModel.getValueOrNull(object, key);
        return value == null ? null : value.toString();
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, String value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon == null ? "" : icon;
    }

    /**
     * Shifts use their type's icon. Other items look up the icon by name, "calendar" for a blank
     * one as Feed does, and tint it with color when one is set. Returns null for an unknown name.
     */
    public Drawable getIconDrawable(Context context) {
        ShiftType shiftType = getShiftType();
        if (shiftType != null) {
            if (shiftType.getIconDrawable() == null) {
                shiftType.setIconDrawable(context);
            }
            return shiftType.getIconDrawable();
        }

        Drawable drawable = ImageUtils.getDrawableImage(context, Utils.blank(icon) ? "calendar" : icon);
        if (drawable != null && color != 0) {
            // mutate so the tint does not reach other users of the same image
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    public void setTimeStart(Date timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(Date timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public boolean isToday() {
        return date != null && DateUtils.isToday(date);
    }

    /**
     * "09:00 - 17:00" for shifts, device entries and events; blank for notes.
     */
    public String getTimeLabel() {
        if (type == Type.SHIFT && getShiftType() != null) {
            return getShiftType().getTimes();
        } else if (type == Type.DEVICE_CALENDAR) {
            if (allDay) {
                return "All day";
            }
            String end = DateUtils.format(timeEnd, "HH:mm");
            return DateUtils.format(timeStart, "HH:mm") + (end.length() > 0 ? " - " + end : "");
        } else if (type == Type.EVENT) {
            return getEventTime();
        }
        return "";
    }

    /**
     * The shift type's details or the event venue; blank otherwise.
     */
    public String getExtraDetails() {
        if (type == Type.SHIFT && getShiftType() != null) {
            return getShiftType().getExtraDetails();
        } else if (type == Type.EVENT) {
            String venue = get("venue_name");
            return venue == null ? "" : venue;
        }
        return "";
    }

    public String getEventTime() {
        return event == null ? "" : event.getEventTime();
    }

    public String getAddress() {
        return event == null ? "" : event.getAddress();
    }

    /**
     * Only shifts and notes can be deleted from the planner.
     */
    public boolean isDeletable() {
        return type == Type.SHIFT || type == Type.NOTE;
    }

    public boolean isOnCall() {
        return type == Type.SHIFT && getShiftType() != null
                && ShiftTypeType.ON_CALL.name().equals(getShiftType().getType());
    }

    public boolean isMemberPreregistered() {
        return type == Type.EVENT && JsonModel.getBoolean(object, "member_preregistered");
    }

    /**
     * 0 when the item is not a stored shift.
     */
    public long getShiftId() {
        return shift == null || shift.getId() == null ? 0 : shift.getId();
    }

    /**
     * The instance the DAO session holds, so it can be compared by reference. Null for items that
     * are not shifts.
     */
    public ShiftType getShiftType() {
        return shift == null ? null : shift.getShiftType();
    }

    public Note getNote() {
        return note;
    }

    public static int numberShifts(List<CalendarItem> items) {
        int count = 0;
        if (items != null) {
            for (CalendarItem item : items) {
                if (item.type == Type.SHIFT) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Removes the first shift of that type on that date, leaving any others.
     */
    public static void deleteItem(List<CalendarItem> items, Date date, ShiftType shiftType) {
        for (Iterator<CalendarItem> iter = items.iterator(); iter.hasNext(); ) {
            CalendarItem item = iter.next();
            if (item.type == Type.SHIFT && item.getShiftType() == shiftType && date.equals(item.date)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Items without a date come first.
     */
    @Override
    public int compareTo(CalendarItem other) {
        if (date == null || other.date == null) {
            return date == other.date ? 0 : (date == null ? -1 : 1);
        }
        int byDate = date.compareTo(other.date);
        return byDate != 0 ? byDate : TIME_START_COMPARATOR.compare(this, other);
    }

    private int startMinuteOfDay() {
        Date start = null;
        if (type == Type.DEVICE_CALENDAR) {
            if (allDay) {
                return 0;
            }
            start = timeStart;
        } else if (type == Type.SHIFT && getShiftType() != null) {
            start = getShiftType().getTstart();
        } else if (type == Type.EVENT) {
            start = JsonModel.getTime(object, "time_start");
        }

        if (start == null) {
            return Integer.MAX_VALUE;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(object == null ? null : object.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            object = json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
