package au.jalverix.anmfvic.shiftplanner.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A source of calendar entries that the user can switch on or off, such as a union feed or a
 * calendar on the device.
 */
public interface CalendarLayer {

    /**
     * May return null; the feeds list then shows the generic calendar image.
     */
    Drawable getIconDrawable(Context context);

    String getLabel();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
