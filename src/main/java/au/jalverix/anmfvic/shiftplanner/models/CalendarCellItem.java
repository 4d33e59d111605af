package au.jalverix.anmfvic.shiftplanner.models;

import android.graphics.Typeface;
import android.text.Layout;

/**
 * One styled span of a CalendarCell: the characters from start (inclusive) to end (exclusive) of
 * the cell text, with a relative size, an alignment, a typeface and a colour.
 */
public class CalendarCellItem {

    private int start;
    private int end;
    private float size;
    private Layout.Alignment alignment;
    private Typeface typeface;
    private int color;

    public CalendarCellItem() {

    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Relative to the normal text size, e.g. 0.5f is half size.
     */
    public void setSize(float size) {
        this.size = size;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
