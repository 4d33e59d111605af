/*
 * Keeps the in-memory calendar model behind the planner screens: shifts, notes and device calendar
 * entries become CalendarItem objects held both in one flat list and in a map from day to that
 * day's items, plus a list of dates with items. Every add goes through addItem so both views stay
 * in step, while deletions and shift toggles update them and call NoteController or
 * ShiftController. getCalendarCell then turns one day's items into styled text spans for a grid
 * cell, using the application's shift icon typeface.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.models.CalendarCell;
import au.jalverix.anmfvic.shiftplanner.models.CalendarCellItem;
import au.jalverix.anmfvic.shiftplanner.models.CalendarItem;
import au.jalverix.anmfvic.shiftplanner.models.CellInfo;
import au.jalverix.anmfvic.shiftplanner.models.Note;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class CalendarItemController {
    private static final String TAG="CalendarItemController";

    /**
     * One entry per added item, so a day with three items appears three times; deletions do not
     * remove entries.
     */
    public ArrayList<Date> selectedDates= new ArrayList<Date>();
    public ArrayList<CalendarItem> calendarItems= new ArrayList<CalendarItem>();
    /**
     * Keyed by the item's date field, so a lookup only matches when the caller passes a Date with
     * exactly the same millisecond value.
     */
    public HashMap<Date, List<CalendarItem>> shiftsByDate = new HashMap<Date, List<CalendarItem>>();
    private  List<Shift> shifts;
    /**
     * Replacing the shifts rebuilds every collection, dropping notes and device entries added
     * earlier.
     */
    public void setShifts(List<Shift> shifts) {
        this.shifts=shifts;
        populateSelectedDates();
    }

    public void populateSelectedDates() {
        this.selectedDates= new ArrayList<Date>();
        this.calendarItems.clear();
        this.shiftsByDate=new HashMap<Date, List<CalendarItem>>();
        for( Shift shift : shifts ) {
            addItem(new CalendarItem(shift));
        }
    }

    /**
     * Each map needs numeric "begin" and "end" millisecond strings; a missing or non-numeric value
     * throws and stops the loop with earlier entries already added.
     */
    public void addCalendarItems(List<Map<String, String>> calendarItems) {
        for ( Map<String, String> calItem : calendarItems ) {
            CalendarItem it = new CalendarItem();
            it.type=CalendarItem.Type.DEVICE_CALENDAR;
            // begin
            Calendar beginDate = Calendar.getInstance();
            beginDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            Long begin = Long.parseLong(calItem.get("begin"));
            beginDate.setTimeInMillis(begin);
            // The day key comes from the begin instant passed through DateUtils.atStartOfDay,
            // while the start and end times keep the raw instants.
            it.date = DateUtils.atStartOfDay(beginDate.getTime());

            it.setTimeStart(new Date(Long.parseLong(calItem.get("begin"))));
            it.setTimeEnd(new Date(Long.parseLong(calItem.get("end"))));

            it.setAllDay("1".equals(calItem.get("allDay")));
            it.label=calItem.get("title");
            it.setIcon("circle_icon");
            // A blank colour falls back to red; otherwise the string must parse as a decimal int
            // or a NumberFormatException is thrown.
            it.color = Utils.blank(calItem.get("calendar_color")) ? Color.RED : Integer.parseInt(calItem.get("calendar_color"));
            addItem(it);
        }
    }


    public void addNotes(List<Note> noteList) {
        for (Note note : noteList) {
            addNote(note);
        }
    }

    /**
     * Sorts after every single note, so addNotes over n notes sorts n times; addItem alone does
     * not sort.
     */
    public void addNote(Note note) {
        CalendarItem calendarItem = new CalendarItem(note);
        calendarItem.type=CalendarItem.Type.NOTE;
        addItem(calendarItem);
        sort();
    }

    public void sort() {
        Collections.sort(calendarItems);
    }

    public void addItems(List<CalendarItem> calendarItems) {
        for ( CalendarItem calendarItem : calendarItems) {
            addItem(calendarItem);
        }
        sort();
    }
    /**
     * Appends to the flat list, the day bucket (created on first use) and selectedDates; it does
     * not sort.
     */
    public void addItem(CalendarItem calendarItem) {
        this.calendarItems.add(calendarItem);
        if(shiftsByDate.containsKey(calendarItem.date))
            shiftsByDate.get(calendarItem.date).add(calendarItem);
        else {
            List<CalendarItem> calendarShiftWraps = new ArrayList<CalendarItem>();
            calendarShiftWraps.add(calendarItem);
            shiftsByDate.put(calendarItem.date,calendarShiftWraps);
        }
        selectedDates.add(calendarItem.date);
    }

    //Delete by label
    public void deleteItem(CalendarItem calendarItem) {
        Log.d(TAG, "delete" + calendarItem.date);
        // Only the first item in the day bucket with the same label is removed, while removal from
        // the flat list relies on CalendarItem equality.
        if(shiftsByDate.containsKey(calendarItem.date))
            for (ListIterator<CalendarItem> iter = shiftsByDate.get(calendarItem.date).listIterator(); iter.hasNext(); ) {
                CalendarItem ci = iter.next();
                if (ci.date.equals(calendarItem.date) && ci.label.equals(calendarItem.label)) {
                    Log.d(TAG, "delete");
                    iter.remove();
                    break;
                }
            }
        calendarItems.remove(calendarItem);
    }

    /**
     * Removes only the first SHIFT item of that type on that day, comparing the type by reference;
     * the flat list is left to the caller.
     */
    public void removeFromShiftsByDate(Date date, ShiftType shiftType) {
        Log.d(TAG, "delete removeShift "+date);
            if(shiftsByDate.containsKey(date))
                for (ListIterator<CalendarItem> iter = shiftsByDate.get(date).listIterator(); iter.hasNext(); ) {
                    CalendarItem ci = iter.next();
                    if (ci.date.equals(date) &&  ci.getShiftType() ==shiftType && ci.type == CalendarItem.Type.SHIFT) {
                        Log.d(TAG, "delete removeShift done");
                        iter.remove();
                        break;
                    }
                }
    }

    public void deleteNote(Context context, CalendarItem calendarItem) {
        NoteController.deleteNote(context, calendarItem.getNote());
        deleteItem(calendarItem);
    }

    /**
     * Calls toggleShift first, so the shift's own removal path runs, then deleteItem drops the
     * item by date and label.
     */
    public void deleteShift(Context context, CalendarItem calendarItem) {
        toggleShift(context, calendarItem.date, calendarItem.getShiftType());
        deleteItem(calendarItem);
    }

    /**
     * A null shift from ShiftController is treated as removal and drops the item from both views;
     * any other result is added as a new item, and the flat list is re-sorted either way.
     */
    public void toggleShift(Context context, Date date, ShiftType shiftType) {
            Shift shift = ShiftController.toggleShift(context, date, shiftType);
            if (shift == null) {
                Log.d(TAG, "deleteitem");
                CalendarItem.deleteItem(this.calendarItems, date, shiftType);
                removeFromShiftsByDate(date, shiftType);
            } else {
                CalendarItem calendarItem = new CalendarItem(shift);
                Log.d(TAG, "newitem" );
                addItem(calendarItem);
            }
            Collections.sort(calendarItems);
    }

    /**
     * Returns the live bucket, so changes by the caller alter the controller's state; a day with
     * no items gets a new empty list.
     */
    public List<CalendarItem> getItemsByDate(Date date) {
        if(shiftsByDate.containsKey(date))
            return shiftsByDate.get(date);
        else
            return new ArrayList<CalendarItem>();
    }
    public List<CalendarItem> getSortedItemsByDate(Date date) {
        List<CalendarItem> items = new ArrayList<CalendarItem>();
        if(shiftsByDate.containsKey(date)) {
            items.addAll(shiftsByDate.get(date));
            Collections.sort(items, CalendarItem.TIME_START_COMPARATOR);
            return items;
        } else
            return new ArrayList<CalendarItem>();
    }


    /**
     * Counts only SHIFT and NOTE items, so device calendar entries alone do not make
     * hasShiftsNotes true.
     */
    public int numberShiftNotes(Date date) {
        int count=0;
        List<CalendarItem> items = getItemsByDate(date);
        if(items != null) {
            for( CalendarItem item : items) {
                if(item.type== CalendarItem.Type.SHIFT || item.type== CalendarItem.Type.NOTE)
                    count++;
            }
        }
        return count;
    }

    public boolean hasShiftsNotes(Date date) {
        return numberShiftNotes(date) > 0;
    }

    public CellInfo getCellInfo(Date date) {
        CellInfo cellInfo = new CellInfo();
        cellInfo.setItems(getItemsByDate(date));
        cellInfo.setDay(date.getDate());
        return cellInfo;
    }

    /**
     * Builds text in parts: the day number line at 0.7 size, a line for the extras glyph, up to
     * four shift icons laid out two per line, then three newlines of padding. Each span records
     * start and end offsets into the text as it grows.
     */
    public CalendarCell getCalendarCell(Context context, Date date) {
        CalendarCell cell = new CalendarCell();
        String dateText = Integer.toString(date.getDate()) + "\n";
        CalendarCellItem si = new CalendarCellItem();
        si.setStart(cell.getText().length());
        cell.setText(dateText);
        si.setEnd(cell.getText().length());
        si.setSize(0.7f);
        cell.getItems().add(si);

        List<CalendarItem> shifts = this.getItemsByDate(date);
        int numberOfShifts = CalendarItem.numberShifts(shifts);
        // Extras are flagged when there are more than two shifts or any item that
        // CalendarItem.numberShifts does not count; e.g. two shifts plus one note gives hasExtras
        // true.
        boolean hasExtras = numberOfShifts > 2;
        if (shifts.size() > numberOfShifts)
            hasExtras = true;
        CalendarCellItem dots = createDotsCellItem(cell, hasExtras, context);
        cell.getItems().add(dots);
        if (shifts != null) {
            int i = 0;
            Typeface font = null;
            for (CalendarItem calendarItem : shifts) {
                // Items without a shift type are skipped and do not advance i, so only the first
                // four typed items are drawn.
                if (calendarItem.getShiftType() != null && i < 4) {
                    // Even positions get normal alignment and a trailing space, odd ones opposite
                    // alignment and a newline, pairing icons per line; a lone shift is centered
                    // and larger instead.
                    boolean right = (i % 2) == 0;
                    CalendarCellItem csi = new CalendarCellItem();
                    String sIcon = calendarItem.getShiftType().getShiftIcon().getFontChar();

                    sIcon = Html.fromHtml(sIcon).toString();
                    csi.setStart(cell.getText().length());
                    //Alignment.
                    if (numberOfShifts == 1) {
                        csi.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        csi.setSize(1.4f);
                    } else {
                        csi.setAlignment(right ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_OPPOSITE);
                        csi.setSize(1.2f);
                    }
                    cell.setText(cell.getText() + sIcon + (right ? " " : "\n"));
                    csi.setEnd(cell.getText().length());
                    font = ((ShiftPlannerApplication) context.getApplicationContext()).getShiftIconTypeFace();
                    csi.setTypeface(font);
                    csi.setColor(calendarItem.getShiftType().getColour());
                    cell.getItems().add(csi);

                    i++;
                }
            }
        }

        cell.setText(cell.getText() + "\n\n\n");
        return cell;
    }

    /**
     * Appends an icon-font glyph and newline when hasExtras, otherwise a space and newline so the
     * line count stays the same; the span is small and blue.
     */
    private CalendarCellItem createDotsCellItem(CalendarCell cell, boolean hasExtras, Context context) {
        CalendarCellItem dots = new CalendarCellItem();
        Typeface font= ((ShiftPlannerApplication) context.getApplicationContext()).getShiftIconTypeFace();
        dots.setTypeface(font);
        dots.setStart(cell.getText().length());
        String sDots;
        if (hasExtras) {
            sDots = Html.fromHtml("&#xf115;") + "\n";
            cell.setText(cell.getText() + sDots);
        } else {
            sDots = " " + "\n";
            cell.setText(cell.getText() + sDots);
        }
        dots.setEnd(cell.getText().length());
        dots.setSize(0.5f);

        dots.setColor(Color.BLUE);
        return dots;
    }

}
