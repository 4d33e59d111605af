/*
 * Walks the planner's settings screens through the running activity and checks both the views and
 * the stored data. One group adds, edits and deletes shift types with the type editor. Another
 * lists the calendar feeds, the union feeds and the calendars the device's provider reports, and
 * stores their toggles. Others cover the start-of-week choice and the About screen's registrations
 * and logs. Reads often clear the session cache or go through the controllers, so they show what
 * was saved rather than what is on screen.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.controllers.LogController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.fragments.AboutFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EditShiftTypesFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftTypesFragment;
import au.jalverix.anmfvic.shiftplanner.models.EventRegistration;
import au.jalverix.anmfvic.shiftplanner.models.Feed;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;

import com.android.providers.calendar.CalendarProvider;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The planner's settings: the shift types and their editor, the calendar feeds and the start of
 * the week; and the About screen. The seeded types Early, Night and On Call all have shifts.
 */
public class SettingsTest extends AppTest {

    /**
     * The colour stored for the item at index 3 of the colour picker.
     */
    private static final int GREEN = 0xFF2E7D32;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTypeAddedFromThePlannerShowsInItsShiftMenuAndTheList() {
        MainActivity activity = startApp();
        click(activity, R.id.icon_calendar);
        click(activity, R.id.add_shift);
        assertTrue(shown(activity) instanceof EditShiftTypesFragment);

        ((EditText) activity.findViewById(R.id.shiftName_text)).setText("Late");
        ((EditText) activity.findViewById(R.id.shiftLocation_text)).setText("Ward 5");
        // Times are set through each row's time dialog. 14:00 to 22:30 shows as "14:00 - 22:30".
        setTime(activity, R.id.shiftStartTime_row, 14, 0);
        setTime(activity, R.id.shiftEndTime_row, 22, 30);
        pick(activity, R.id.shiftType_row, 2);        // ADO
        pick(activity, R.id.shiftQualification_row, 3); // after N/A, EN1, EN5: RN1
        pick(activity, R.id.shiftImage_row, 1);       // shift_night
        pick(activity, R.id.shiftColour_row, 3);      // Green
        assertEquals("ADO", text(activity, R.id.shiftType_text));
        assertEquals("Registered Nurse Grade 2 Year 1", text(activity, R.id.shiftQualification_text));
        clickActionBar(activity, R.id.done);

        // Back on the planner, whose menu opens on the new type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View item = shiftMenuItem(activity, "Late");
        assertTrue(item.findViewById(R.id.shift_detail).isShown());
        assertEquals("14:00 - 22:30", ((TextView) item.findViewById(R.id.shift_time_label)).getText().toString());
        // The action bar's custom view is hidden while the shift menu is open.
        assertFalse(activity.getSupportActionBar().getCustomView().isShown());

        openSetting(activity, 0);
        // Index 3 is the new type, after the three seeded ones. Location and qualification show
        // because it has both.
        assertEquals("Late | Ward 5, Registered Nurse Grade 2 Year 1 | 14:00 - 22:30", typesListed(activity).get(3));
        // Read through the controller to prove the values were stored.
        ShiftType late = ShiftTypeController.getShiftTypes(context).get(3);
        assertEquals("ADO", late.getType());
        assertEquals("RN1", late.getQualificationCode());
        assertEquals("shift_night", late.getShiftIcon().getIconName());
        assertEquals(GREEN, (int) late.getColour());
    }

    @Test
    public void editingATypeSavesIt() {
        MainActivity activity = openShiftTypes();
        tapType(activity, 0);
        assertEquals("Early", text(activity, R.id.shiftName_text));
        assertEquals("07:00", text(activity, R.id.shiftStartTime_text));

        ((EditText) activity.findViewById(R.id.shiftName_text)).setText("Early Ward 3");
        setTime(activity, R.id.shiftEndTime_row, 15, 0);
        clickActionBar(activity, R.id.done);

        assertTrue(shown(activity) instanceof ShiftTypesFragment);
        assertEquals("Early Ward 3 | 07:00 - 15:00", typesListed(activity).get(0));
        // Clears the session's cached entities, so the next read comes from the database.
        DaoHelper.getDaoSession(context).clear();
        assertEquals("Early Ward 3", ShiftTypeController.getType(1L, context).getName());
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingIsSaved() {
        MainActivity activity = openShiftTypes();
        tapType(activity, 0);
        ((EditText) activity.findViewById(R.id.shiftName_text)).setText("  ");
        clickActionBar(activity, R.id.done);

        // The editor stays open with an error toast.
        assertEquals(context.getString(R.string.shift_type_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof EditShiftTypesFragment);
        // Cancelling leaves the stored type unchanged.
        clickActionBar(activity, R.id.cancel);
        assertEquals("Early | 07:00 - 15:30", typesListed(activity).get(0));
        DaoHelper.getDaoSession(context).clear();
        assertEquals("Early", ShiftTypeController.getType(1L, context).getName());
    }

    @Test
    public void aTypeNoShiftUsesCanBeDeletedButOneInUseCannot() {
        // A type no shift uses. Its times are set only because a type needs them.
        ShiftType spare = new ShiftType();
        spare.setName("Spare");
        spare.setType("REGULAR");
        spare.setTstart(new Date(0));
        spare.setTend(new Date(0));
        ShiftTypeController.saveShiftType(context, spare);
        MainActivity activity = openShiftTypes();

        tapType(activity, 0);
        // Early has shifts, so the editor hides its delete button.
        assertFalse(activity.findViewById(R.id.deleteTypeButton).isShown());
        clickActionBar(activity, R.id.cancel);

        // Index 3 is Spare, after the three seeded types.
        tapType(activity, 3);
        click(activity, R.id.deleteTypeButton);
        assertTrue(shown(activity) instanceof ShiftTypesFragment);
        assertEquals(3, typesListed(activity).size());
        assertNull(ShiftTypeController.getType(spare.getId(), context));
    }

    @Test
    @Config(qualifiers = "h720dp") // tall enough for all eight rows
    public void calendarFeedsListTheUnionFeedsAndEachAccountsCalendarsAndStoreToggles() {
        // Registers a calendar provider, so the device calendars can be read. Without it the next
        // test sees only the union feeds.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        long work = addDeviceCalendar("Work", "nurse@work.example");
        addDeviceCalendar("Family", "nurse@home.example");
        MainActivity activity = startApp();
        // The union feeds load after start-up, and the wait ends once all three are stored.
        waitFor(() -> FeedController.getFeeds(context).size() == 3);
        click(activity, R.id.icon_calendar);
        openSetting(activity, 1);

        RecyclerView feeds = activity.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < feeds.getChildCount(); i++) {
            View row = feeds.getChildAt(i);
            CheckBox check = row.findViewById(R.id.check_box);
            // A row with no check box is a section heading, marked "#" here.
            rows.add(check == null ? "# " + ((TextView) row).getText()
                    : ((TextView) row.findViewById(R.id.item)).getText() + (check.isChecked() ? " on" : " off"));
        }
        assertEquals(Arrays.asList("# Union Calendars", "ANMF Events on", "Education off", "Public Holidays off",
                "# nurse@home.example", "Family on", "# nurse@work.example", "Work on"), rows);

        // Row 2 is Education, which turns on. Row 7 is Work, which turns off.
        feeds.getChildAt(2).findViewById(R.id.check_box).performClick();
        feeds.getChildAt(7).findViewById(R.id.check_box).performClick();
        assertTrue(feed("education").getEnabled());
        // The enabled device calendars are stored as id strings, so the id is turned into a string
        // to look it up.
        assertFalse(ShiftPlannerSharedPrefs.deviceCalendarEnabledIds(context).contains("" + work));
    }

    @Test
    public void calendarFeedsListTheUnionFeedsWhenTheDeviceCalendarsCannotBeRead() {
        MainActivity activity = startApp();
        waitFor(() -> FeedController.getFeeds(context).size() == 3);
        click(activity, R.id.icon_calendar);
        openSetting(activity, 1);
        // Four rows: one heading and the three union feeds.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void choosingMondayAsTheStartOfWeekIsStoredAndShown() {
        MainActivity activity = startApp();
        click(activity, R.id.icon_calendar);
        openSetting(activity, 3);
        // Item 1 of the start-of-week dialog is Monday.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        ListView settings = activity.findViewById(R.id.settingsList);
        assertEquals("Monday", text(settings.getAdapter().getView(3, null, settings), R.id.value));
        // The stored choice is what the calendar picker reads for its first weekday.
        assertEquals(Calendar.MONDAY, CalendarPickerView.getPreferredFirstDayOfWeek(context));

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Back on the planner, the header's first label is the new first weekday.
        assertEquals("Mon", ((TextView) ((ViewGroup) activity.findViewById(R.id.header_view)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aboutListsTheEventRegistrationsAndTheLogsAndClearEmptiesTheLogs() {
        EventRegistration registration = new EventRegistration();
        registration.setEvent_uid("anmf-delegates-today");
        registration.setSummary("Delegates meeting");
        DaoHelper.getDaoSession(context).getEventRegistrationDao().insert(registration);
        LogController.log(context, "GPS", "true");
        MainActivity activity = startApp();

        click(activity, R.id.icon_about);
        assertTrue(shown(activity) instanceof AboutFragment);
        String about = text(activity, R.id.events);
        // The registration's text comes first, followed by a blank line.
        assertTrue(about.startsWith(registration + "\n\n"));
        // The GPS section lists the log just written.
        assertTrue(about.contains("GPS:\n" + LogController.getOrCreate(context, "GPS").getLogs().get(0) + "\n"));

        click(activity, R.id.clearLogs);
        // After clearing, every log section is still listed, but each one is empty.
        assertEquals(registration + "\n\n\nisOnline:\n\nGPS:\n\nNTWRK:\n\nlocation:\n", text(activity, R.id.events));
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity openShiftTypes() {
        MainActivity activity = startApp();
        click(activity, R.id.icon_calendar);
        openSetting(activity, 0);
        return activity;
    }

    /** Each row of the shift type list: its name, its details where it has them, and its times. */
    private static List<String> typesListed(MainActivity activity) {
        ListView list = activity.findViewById(R.id.shiftTypesList);
        List<String> rows = new ArrayList<>();
        // Leaves out the footer rows the adapter counts.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The extra details appear only when the row makes them visible.
            String details = row.findViewById(R.id.shiftTypeExtraDetails).getVisibility() == View.VISIBLE
                    ? " | " + text(row, R.id.shiftTypeExtraDetails) : "";
            rows.add(text(row, R.id.shiftTypeName) + details + " | " + text(row, R.id.shiftTypeTimes));
        }
        return rows;
    }

    private static void tapType(MainActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.shiftTypesList)).performItemClick(position);
        idle();
    }

    /** Taps the row and picks an item from the dialog it opens, which may wait for the stand-in. */
    private static void pick(MainActivity activity, int row, int item) {
        // The dialog may open only after its items arrive, so dialogAfterClicking waits for it.
        AlertDialog dialog = (AlertDialog) dialogAfterClicking(activity.findViewById(row));
        shadowOf(dialog).clickOnItem(item);
        idle();
    }

    private Feed feed(String slug) {
        for (Feed feed : FeedController.getFeeds(context)) {
            if (feed.getSlug().equals(slug)) {
                return feed;
            }
        }
        // Fails the test when no feed has that slug.
        throw new AssertionError("no feed " + slug);
    }

    private long addDeviceCalendar(String name, String account) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFD32F2F);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        // The provider returns the new row's URI, whose last path segment is its id.
        return Long.parseLong(context.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
    }
}
