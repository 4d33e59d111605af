/*
 * Holds one calendar feed's name, slug, icon name and two enable flags, and exposes them as a
 * CalendarLayer. The layer methods map onto the boxed fields, and getIconDrawable turns the icon
 * name into a tinted drawable resource.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import au.jalverix.anmfvic.shiftplanner.R;
import au.com.prirerex.utils.ImageUtils;
import au.com.prirerex.utils.Utils;

/**
 * Boxed Boolean flags may be null, and the toggles and isEnabled unbox them, so they need a value
 * first.
 */
@SuppressWarnings("unused")
public class Feed implements CalendarLayer {

    private Long id;
    private String name;
    private String slug;
    private String icon;
    private Boolean enabled;
    private Boolean enabledEventsFilter;

    public Feed() {

    }

    public Feed(Long id) {
        this.id = id;
    }

    public Feed(Long id, String name, String slug, String icon, Boolean enabled, Boolean enabledEventsFilter) {
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.icon = icon;
        this.enabled = enabled;
        this.enabledEventsFilter = enabledEventsFilter;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getEnabledEventsFilter() {
        return enabledEventsFilter;
    }

    public void setEnabledEventsFilter(Boolean enabledEventsFilter) {
        this.enabledEventsFilter = enabledEventsFilter;
    }

    /**
     * Flips the flag in place; a null enabled unboxes to a NullPointerException.
     */
    public static void toggleEnabled(Feed currentFeed) {
        currentFeed.setEnabled(!currentFeed.getEnabled());
    }

    public static void toggleEnabledEventsFilter(Feed currentFeed) {
        currentFeed.setEnabledEventsFilter(!currentFeed.getEnabledEventsFilter());
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        // A blank icon falls back to "calendar"; otherwise the name is lowercased with spaces as
        // underscores, e.g. "Shift Work" becomes "shift_work".
        String fileName = Utils.blank(this.getIcon()) ? "calendar" : this.getIcon().toLowerCase().replaceAll(" ", "_");
        Resources res = context.getResources();
        int color = res.getColor(R.color.anmfblue);

        // Returns null when no image matches the name; the tint is applied only to a found
        // drawable.
        Drawable icon = ImageUtils.getDrawableImage(context, fileName);
        if (icon != null) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        return icon;
    }

    @Override
    public String getLabel() {
        return this.getName();
    }

    @Override
    public boolean isEnabled() {
        // Unboxes enabled, so a null value throws.
        return this.getEnabled();
    }

    @Override
    public void setEnabled(boolean state) {
        // Boolean.valueOf makes the call resolve to the Boolean setter; passing the primitive
        // would pick this same method and recurse.
        this.setEnabled(Boolean.valueOf(state));
    }
}
