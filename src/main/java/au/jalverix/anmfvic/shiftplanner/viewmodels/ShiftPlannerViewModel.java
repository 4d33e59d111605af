/*
 * Keeps the calendar screen's state in a ViewModel: the selected year, its first and last
 * instants, shift types, events, and flags for adding a shift and for the running intro.
 * populateData fills a CalendarItemController in a fixed order. It loads user shifts within the
 * year bounds, then loads device calendar events when READ_CALENDAR is granted, or requests that
 * permission once if it is not. Notes are added last on every call. The year bounds are built
 * lazily by their getters, and populateData reads the fields directly, so a getter or setter must
 * have run first.
 */
package au.jalverix.anmfvic.shiftplanner.viewmodels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.lifecycle.ViewModel;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.controllers.CalendarItemController;
import au.jalverix.anmfvic.shiftplanner.controllers.NoteController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.com.prirerex.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShiftPlannerViewModel extends ViewModel {
    private static final String TAG = "ShiftPlannerViewModel";
    private Integer year;

    /**
     * Starts as an empty list, but setEvents may replace it with null.
     */
    private List<Event> events = new ArrayList<>();

    public Integer getYear() {
        // A null or zero year falls back to the current year, so setYear(0) behaves like clearing
        // the year.
        if(year == null || year == 0){
            year = Calendar.getInstance().get(Calendar.YEAR);
        }
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public boolean isAddingShift() {
        return addingShift;
    }

    public void setAddingShift(boolean addingShift) {
        this.addingShift = addingShift;
    }

    private boolean addingShift;
    private boolean introRunning;
    private Calendar startYear;
    private Calendar endYear;

    public boolean isIntroRunning() {
        return introRunning;
    }

    public void setIntroRunning(boolean introRunning) {
        this.introRunning = introRunning;
    }


    /**
     * Built lazily as 00:00:00.000 on 1 January of getYear(); later year changes do not reset it
     * unless it is replaced through the setter.
     */
    public Calendar getStartYear() {
        if(startYear == null) {
            startYear = Calendar.getInstance();
            startYear.set(Calendar.MONTH, Calendar.JANUARY);
            startYear.set(Calendar.DAY_OF_MONTH, 1);
            startYear.set(Calendar.YEAR, getYear());
            startYear.set(Calendar.HOUR_OF_DAY, 0);
            startYear.set(Calendar.MINUTE, 0);
            startYear.set(Calendar.SECOND, 0);
            startYear.set(Calendar.MILLISECOND, 0);
        }
        return startYear;
    }

    public void setStartYear(Calendar startYear) {
        this.startYear = startYear;
    }

    /**
     * Day is set before month; setting day 31 while in a 30-day month would roll over, but moving
     * to month 11 leaves 31 December as intended, at 23:59:59.999.
     */
    public Calendar getEndYear() {
        if(endYear == null) {
            endYear = Calendar.getInstance();
            endYear.set(Calendar.DAY_OF_MONTH, 31);
            endYear.set(Calendar.MONTH, Calendar.DECEMBER);
            endYear.set(Calendar.YEAR, getYear());
            endYear.set(Calendar.HOUR_OF_DAY, 23);
            endYear.set(Calendar.MINUTE, 59);
            endYear.set(Calendar.SECOND, 59);
            endYear.set(Calendar.MILLISECOND, 999);
        }
        return endYear;
    }

    public void setEndYear(Calendar endYear) {
        this.endYear = endYear;
    }

    public Calendar getThisYear() {
        return thisYear;
    }

    public void setThisYear(Calendar thisYear) {
        this.thisYear = thisYear;
    }

    private Calendar thisYear;

    private List<ShiftType> types;

    public List<ShiftType> getTypes() {
        return types;
    }

    public void setTypes(List<ShiftType> types) {
        this.types = types;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    /**
     * Ensures the permission dialog is requested at most once per ViewModel; after a denial, later
     * calls skip both the request and the device calendar load.
     */
    private boolean permissionRequested;

    /**
     * startYear and endYear must already be set, through getStartYear/getEndYear or their setters,
     * or the shift query below throws a NullPointerException. context must be a MainActivity for
     * the permission request and an Activity for the device calendar query.
     */
    public void populateData(Context context, CalendarItemController controller) {
        // load the user defined shifts and populate the controller with them
        controller.setShifts(ShiftController.getShifts(context, new Date(startYear.getTimeInMillis()), new Date(endYear.getTimeInMillis())));

        boolean permissionGranted = context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;

        // On the first call without permission, the request is sent and device events are skipped
        // for this pass; they appear only on a later populateData call after the grant.
        if(!permissionRequested && !permissionGranted) {
            permissionRequested = true;
            ((MainActivity) context).requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, 2000);
        }
        else if(permissionGranted) {
            // load the device calendars
            Set<String> selectedDeviceCalendarIds = ShiftPlannerSharedPrefs.deviceCalendarEnabledIds(context);

            // With no device calendars enabled in preferences, the device query is skipped
            // entirely.
            if (!selectedDeviceCalendarIds.isEmpty()) {

                List<Map<String, String>> data = CalendarUtils.getEventsForCalendars((Activity) context, startYear, endYear, selectedDeviceCalendarIds);

                // A null result from the calendar query adds nothing, and the method still goes on
                // to load notes.
                if (data != null) {
                    // populate the controller with events
                    controller.addCalendarItems(data);
                }

            }
        }


        // load the notes
        controller.addNotes(NoteController.getNotes(context));

    }
}
