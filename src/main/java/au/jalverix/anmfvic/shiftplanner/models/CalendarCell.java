package au.jalverix.anmfvic.shiftplanner.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of one calendar cell plus the styled spans laid over it. The text starts empty, so
 * the first span can start at getText().length().
 */
public class CalendarCell {

    private String text = "";
    private List<CalendarCellItem> items = new ArrayList<CalendarCellItem>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The list itself, so callers add spans to it directly.
     */
    public List<CalendarCellItem> getItems() {
        return items;
    }
}
