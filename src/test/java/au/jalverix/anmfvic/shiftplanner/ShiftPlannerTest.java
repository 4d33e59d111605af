/*
 * Robolectric tests of the shift planner reached from the main menu's calendar icon. Each test
 * seeds shifts, notes, feeds or device-calendar rows through the app's controllers, DAOs and
 * content resolver, opens the planner, and then reads back what the day cells, action-sheet
 * dialogs and list rows show. A day cell is found by date and inspected by walking its
 * descendants: ImageView tints give shift and event icon colours, and GradientDrawable backgrounds
 * give device-calendar dot colours. Dates come from day(), which lands on local midnight so they
 * equal the stored dates. The sheet helpers read the latest dialog, so they only work after the
 * click that opens it.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.controllers.NoteController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftPlannerFragment;
import au.jalverix.anmfvic.shiftplanner.models.Feed;
import au.jalverix.anmfvic.shiftplanner.models.Note;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;

import com.android.providers.calendar.CalendarProvider;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShiftPlannerTest extends AppTest {

    /**
     * Read once when the class loads, from the device clock, so assertions on "January YEAR" and
     * on next year follow the year the run happens in.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Expected icon tints of the seeded Early and Night shift types; NIGHT is the same colour
     * StartupTest checks for the seeded Night type.
     */
    private static final int EARLY = 0xFF2196F3;
    private static final int NIGHT = 0xFF6A1B9A;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void opensOnThisYearWithItsShiftsAndTheYearsEventsFromTheServer() {
        // The feed is saved with its last two flags null, not the false that keeps it off in
        // listModeShowsTheSameItemsByDate, so its events can reach the planner.
        FeedController.updateFeeds(context, Collections.singletonList(new Feed(null, "ANMF Events", "anmfevents", "calendar", null, null)));
        // Truncated to midnight so the stored shift's date and the cell lookup use the same Date.
        Date today = day(new Date());
        // Shift type id 2 is the Night type, as the NIGHT assertion in
        // theYearRunsFromTheFirstMomentOfTheFirstOfJanuary relies on.
        addShift(today, 2);

        MainActivity activity = openPlanner();

        // The planner opens on January of the current year whatever today's month is.
        assertEquals("January " + YEAR, monthTitle(activity));
        // Covers every shift stored for the year, seeded ones included: an ON_CALL shift tints the
        // cell background, and any other shift adds an icon tinted with its type colour.
        for (Shift shift : ShiftController.getShifts(context, day(YEAR, Calendar.JANUARY, 1), day(YEAR, Calendar.DECEMBER, 31))) {
            ShiftType type = shift.getShiftType();
            CalendarCellView cell = cell(activity, shift.getDate());
            if (type.getType().equals("ON_CALL")) {
                assertEquals(Color.argb(59, 169, 203, 242), ((ColorDrawable) cell.getBackground()).getColor());
            } else {
                assertTrue(iconColours(cell).contains(type.getColour()));
            }
        }
        int blue = context.getColor(R.color.anmfblue);
        // Server events arrive after the screen is drawn, hence waitFor; the list must be exactly
        // the Night icon followed by one event icon in anmfblue, in that order.
        waitFor(() -> iconColours(cell(activity, today)).equals(Arrays.asList(NIGHT, blue)));
    }

    @Test
    public void theYearRunsFromTheFirstMomentOfTheFirstOfJanuary() {
        // Midnight at the very start of the year: if the planner's range began any later, this
        // shift would be left out and the cell would have no icons.
        Date newYear = day(YEAR, Calendar.JANUARY, 1);
        addShift(newYear, 2);
        MainActivity activity = openPlanner();
        assertEquals(Collections.singletonList(NIGHT), iconColours(cell(activity, newYear)));
    }

    @Test
    public void anEventWithNoIconShowsTheCalendarIconOnItsDay() {
        FeedController.updateFeeds(context, Collections.singletonList(new Feed(null, "ANMF Events", "anmfevents", "calendar", null, null)));
        Calendar forum = Calendar.getInstance();
        forum.add(Calendar.DAY_OF_MONTH, 7); // the Safe Staffing Forum, whose icon is blank
        MainActivity activity = openPlanner();
        // When a week ahead falls in next year, the planner is first swiped left (x 300 to 20) to
        // show that year.
        if (forum.get(Calendar.YEAR) > YEAR) {
            swipe(activity, 300, 20);
        }
        int blue = context.getColor(R.color.anmfblue);
        // contains, not equals, because other items can share the day.
        waitFor(() -> iconColours(cell(activity, day(forum.getTime()))).contains(blue));
    }

    @Test
    public void withAShiftTypeChosenTappingADayAddsItAndTappingAgainRemovesIt() {
        MainActivity activity = openPlanner();
        // Choosing a type from the shift menu makes a tap on a day toggle a shift of that type.
        chooseShiftType(activity, "Early");
        Date day = day(YEAR, Calendar.JUNE, 15);

        cell(activity, day).performClick();
        assertEquals(Collections.singletonList(EARLY), iconColours(cell(activity, day)));
        // The shift is checked in the database as well as on screen.
        assertEquals("Early", ShiftController.getShifts(context, day, day).get(0).getShiftType().getName());

        // A second tap with the same type chosen removes the shift again.
        cell(activity, day).performClick();
        assertEquals(Collections.emptyList(), iconColours(cell(activity, day)));
        assertEquals(0, ShiftController.getShifts(context, day, day).size());
    }

    @Test
    public void withNoTypeChosenADaysActionSheetMakesEditsAndDeletesNotesAndDeletesShifts() {
        Date day = day(YEAR, Calendar.JUNE, 15);
        // Type id 1 is Early, the name the sheet's first row shows.
        addShift(day, 1);
        MainActivity activity = openPlanner();

        // With no type chosen, tapping a day opens the action sheet: shifts first, then notes,
        // with "Make a Note" last.
        cell(activity, day).performClick();
        idle();
        assertEquals(Arrays.asList("Early", "Make a Note"), sheetRows());
        // Row 1 is "Make a Note" here; once a note exists it sits at row 1 and "Make a Note" moves
        // to row 2.
        tapSheetRow(1);
        answerNoteDialog("Bring badge");
        assertEquals(Arrays.asList("Early", "Bring badge", "Make a Note"), sheetRows());
        CalendarCellView cell = cell(activity, day);
        assertTrue(cell.getChildAt(cell.getChildCount() - 1).isShown()); // the note's bar at the foot of the day

        // Row 1 is now the note, so this tap edits it rather than making a new one.
        tapSheetRow(1);
        answerNoteDialog("Bring badge and pen");
        assertEquals(Arrays.asList("Early", "Bring badge and pen", "Make a Note"), sheetRows());
        // The edited text is what the first stored note now holds.
        assertEquals("Bring badge and pen", NoteController.getNotes(context).get(0).getSummary());

        // The note (row 1) is deleted before the shift (row 0), so the indexes stay valid after
        // each deletion.
        deleteSheetRow(1);
        assertEquals(Arrays.asList("Early", "Make a Note"), sheetRows());
        deleteSheetRow(0);
        assertEquals(Collections.singletonList("Make a Note"), sheetRows());
        assertEquals(0, ShiftController.getShifts(context, day, day).size());
        assertEquals(Collections.emptyList(), iconColours(cell(activity, day)));
    }

    @Test
    public void aDeletedNoteStaysGoneWhenThePlannerOpensAgain() {
        Date day = day(YEAR, Calendar.JUNE, 15);
        // The note is stored before the planner opens, and no shift falls on that day, so the note
        // is row 0.
        NoteController.saveNote(context, new Note(null, day, "Bring badge"));
        MainActivity activity = openPlanner();
        cell(activity, day).performClick();
        idle();
        deleteSheetRow(0);
        // Leaving for the main menu and opening the planner again makes the sheet come from a
        // fresh planner screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        click(activity, R.id.icon_calendar);

        cell(activity, day).performClick();
        idle();
        assertEquals(Collections.singletonList("Make a Note"), sheetRows());
    }

    @Test
    public void listModeShowsTheSameItemsByDate() {
        // Seeded shifts are removed so the list holds only the rows added below.
        DaoHelper.getDaoSession(context).getShiftDao().deleteAll();
        // Added out of date order, so the expected rows prove that the list sorts by date.
        addShift(day(YEAR, Calendar.MARCH, 5), 2);
        addShift(day(YEAR, Calendar.MARCH, 2), 1);
        NoteController.saveNote(context, new Note(null, day(YEAR, Calendar.MARCH, 2), "Pay day"));
        // The union's events feed is kept off, so the list holds only these items.
        DaoHelper.getDaoSession(context).getFeedDao().insert(new Feed(null, "ANMF Events", "anmfevents", "calendar", false, false));
        MainActivity activity = openPlanner();

        click(activity, R.id.switchButtonList);
        ListView list = activity.findViewById(R.id.list_view);
        assertTrue(list.isShown());
        assertFalse(activity.findViewById(R.id.calendar_view).isShown());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so their number does not depend on how
            // many fit on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.section_heading) + " | " + text(row, R.id.titleLabel));
        }
        // A date heading appears only on the first row of its day: the Pay day note after the
        // Early shift on the same date has an empty heading.
        assertEquals(Arrays.asList("March 2, " + YEAR + " | Early", " | Pay day", "March 5, " + YEAR + " | Night"), rows);
    }

    @Test
    public void aLeftSwipeShowsTheNextYearAndARightSwipeThePreviousOne() {
        MainActivity activity = openPlanner();

        // The finger moves from x 300 to x 20, a leftward drag.
        swipe(activity, 300, 20);
        assertEquals("January " + (YEAR + 1), monthTitle(activity));
        swipe(activity, 20, 300);
        assertEquals("January " + YEAR, monthTitle(activity));

        // Back from the planner returns to the main menu fragment.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void onceReadCalendarIsGrantedTheEnabledDeviceCalendarsShowAsDotsAndRows() {
        // Registers CalendarProvider under the calendar authority, so the app's calendar queries
        // reach its in-memory tables.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // The two calendars get different colours, so the dot colours show which calendar's events
        // are drawn.
        long work = addDeviceCalendar("Work", 0xFFD32F2F);
        long family = addDeviceCalendar("Family", 0xFF388E3C);
        Date day = day(YEAR, Calendar.JUNE, 15);
        // 10 × 3600000 ms puts the meeting at 10:00 on the day; the birthday is at 12:00.
        addDeviceEvent(work, "Team meeting", day.getTime() + 10 * 3600000L);
        addDeviceEvent(family, "Birthday", day.getTime() + 12 * 3600000L);
        // Family is switched off in the app's settings, so only Work's event should show.
        ShiftPlannerSharedPrefs.setDeviceCalendarEnabled(context, "" + family, false);
        // The controller is kept so the activity's lifecycle can be driven later.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        click(activity, R.id.icon_calendar);

        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No dots until the permission is granted.
        assertEquals(Collections.emptyList(), dotColours(cell(activity, day)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The result callback is called directly, after granting in the shadow, so the planner
        // reacts to the grant now.
        activity.onRequestPermissionsResult(2000, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        assertEquals(Collections.singletonList(0xFFD32F2F), dotColours(cell(activity, day)));
        cell(activity, day).performClick();
        idle();
        assertEquals(Arrays.asList("Team meeting", "Make a Note"), sheetRows());
        tapSheetRow(0);
        Intent calendarApp = shadowOf(activity).getNextStartedActivity();
        // The calendar app is opened at the day's midnight in milliseconds, not at the event's
        // 10:00 start.
        assertEquals("content://com.android.calendar/time/" + day.getTime(), calendarApp.getDataString());

        // Back from the calendar app the planner is still there; back from anywhere else, the menu.
        app.pause().stop().restart().start().resume();
        idle();
        assertTrue(shown(activity) instanceof ShiftPlannerFragment);
        app.pause().stop().restart().start().resume();
        idle();
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void theFirstRunIntroShowsUntilAShiftTypeIsChosen() {
        MainActivity activity = openPlanner();
        View intro = activity.findViewById(R.id.intro);
        assertTrue(intro.isShown());
        // Before a type is chosen the intro has no dismiss control, and tapping it does not hide
        // it.
        assertFalse(activity.findViewById(R.id.intro_dismiss).isShown());

        intro.performClick();
        assertTrue(intro.isShown());

        chooseShiftType(activity, "Early");
        // Choosing a type switches the intro to its second text and shows the dismiss control.
        assertEquals(context.getString(R.string.shift_planner_intro_2), text(activity.findViewById(R.id.intro), R.id.intro_text));
        assertTrue(activity.findViewById(R.id.intro_dismiss).isShown());
        intro.performClick();
        assertFalse(intro.isShown());

        // Once dismissed, the intro stays hidden after leaving and opening the planner again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        click(activity, R.id.icon_calendar);
        assertFalse(activity.findViewById(R.id.intro).isShown());
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity openPlanner() {
        // Starts on the main menu and taps the calendar icon, the route a user takes into the
        // planner.
        MainActivity activity = startApp();
        click(activity, R.id.icon_calendar);
        return activity;
    }

    private void addShift(Date date, long shiftTypeId) {
        // A null id lets the DAO assign one.
        ShiftController.newShift(context, new Shift(null, date, shiftTypeId));
    }

    private void chooseShiftType(MainActivity activity, String name) {
        // shiftMenuItem finds the planner menu entry by the type's name.
        shiftMenuItem(activity, name).performClick();
        idle();
    }

    private static Date day(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Keeps only the year, month and day of the given date.
        return day(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static Date day(int year, int month, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included; without it set() would keep the
        // current time of day, and two calls for the same day would give different Dates.
        day.clear();
        day.set(year, month, dayOfMonth);
        return day.getTime();
    }

    private static String monthTitle(MainActivity activity) {
        // The first child of calendar_view holds the months; the first child of the first month
        // holds its title TextView.
        ViewGroup months = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.calendar_view)).getChildAt(0);
        return ((TextView) ((ViewGroup) months.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private static List<Integer> iconColours(CalendarCellView cell) {
        List<Integer> colours = new ArrayList<>();
        for (View view : descendants(cell)) {
            if (view instanceof ImageView) {
                // Colours are listed in the cell's layout order, which the exact-list assertions
                // depend on.
                colours.add(((ImageView) view).getImageTintList().getDefaultColor());
            }
        }
        return colours;
    }

    private static List<Integer> dotColours(CalendarCellView cell) {
        List<Integer> colours = new ArrayList<>();
        for (View view : descendants(cell)) {
            // Dots are the views with a GradientDrawable background; each one's fill colour is
            // recorded.
            if (view.getBackground() instanceof GradientDrawable) {
                colours.add(((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
            }
        }
        return colours;
    }

    private static ListView sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog was dismissed, rather than reading a stale sheet.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.list_view);
    }

    private static List<String> sheetRows() {
        ListView list = sheet();
        List<String> rows = new ArrayList<>();
        // Only child views are read, that is, the rows laid out on screen, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.titleLabel));
        }
        return rows;
    }

    private static void tapSheetRow(int row) {
        // itemHolder is the row's main tap target; secondary_action, used by deleteSheetRow, is
        // its delete control.
        sheet().getChildAt(row).findViewById(R.id.itemHolder).performClick();
        idle();
    }

    private static void deleteSheetRow(int row) {
        sheet().getChildAt(row).findViewById(R.id.secondary_action).performClick();
        idle();
        // The delete control opens a confirmation alert, and its positive button completes the
        // deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void answerNoteDialog(String note) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(note);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drags a finger across the middle of the calendar from one x to the other. */
    private static void swipe(MainActivity activity, float fromX, float toX) {
        View gestures = activity.findViewById(R.id.gestures);
        // Every event shares one down time; ten moves follow 20 ms apart, then the up at 220 ms.
        // For 300 to 20 the moves fall at x 272, 244, … 20, all at y 200.
        long down = SystemClock.uptimeMillis();
        gestures.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 10; i++) {
            gestures.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, 200, 0));
        }
        gestures.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, toX, 200, 0));
        // One second of main-looper time lets the page change settle before the title is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    private long addDeviceCalendar(String name, int colour) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, colour);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "nurse@mail.example");
        // The new calendar's id is the last path segment of the URI the insert returns.
        return Long.parseLong(context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
    }

    private void addDeviceEvent(long calendarId, String title, long start) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        // Each event lasts one hour from its start.
        values.put(CalendarContract.Events.DTEND, start + 3600000L);
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }
}
