/*
 * Wraps one device calendar row as a layer that can be shown or hidden and drawn with a coloured
 * circle icon. The row is held as a map from CalendarContract column names to string values.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract;

import au.jalverix.anmfvic.shiftplanner.R;
import au.com.prirerex.utils.ImageUtils;

import java.util.Map;

public class DeviceCalendar implements CalendarLayer {

    private final Map<String, String> data;

    public DeviceCalendar(Map<String, String> data) {
        this.data = data;
    }

    @Override
    public String getLabel() {
        return data.get(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
    }

    /**
     * Kept only in memory and false until setEnabled is called; it is never read from the map.
     */
    private boolean enabled;
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getId() {
        return data.get(CalendarContract.Calendars._ID);
    }

    public String getAccount() {
        return data.get(CalendarContract.Calendars.ACCOUNT_NAME);
    }

    public Integer getColour() {
        // The colour arrives as a decimal string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        return data.get(CalendarContract.Calendars.CALENDAR_COLOR) == null
                ? null : Integer.parseInt(data.get(CalendarContract.Calendars.CALENDAR_COLOR));
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        Drawable drawable = ImageUtils.getDrawableImage(context, "circle_icon");
        Integer colour = getColour();
        // SRC_ATOP paints the colour over the circle's opaque pixels only; calendars without a
        // colour fall back to the app blue.
        drawable.setColorFilter((colour == null)?context.getResources().getColor(R.color.anmfblue):colour, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

}
