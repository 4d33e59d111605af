package au.jalverix.anmfvic.shiftplanner.models;

import java.util.List;

/**
 * What the calendar draws in the cell for one day: the day of the month and that day's items.
 */
public class CellInfo {

    private int day;
    private List<CalendarItem> items;

    public CellInfo() {

    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<CalendarItem> getItems() {
        return items;
    }

    public void setItems(List<CalendarItem> items) {
        this.items = items;
    }
}
