/*
 * Robolectric tests of what the app does at launch: the main menu and sign-in prompt shown to a
 * signed-out user, the rows a fresh install seeds, and the upgrade of older databases to schema
 * version 121. The upgrade tests build the old tables with raw SQL and the DAOs' createTable
 * calls, set an old user version and close the database before startApp(), so the app opens that
 * file itself and runs its upgrade. The assertions then read through DaoHelper's session.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import au.jalverix.anmfvic.shiftplanner.fragments.EditShiftTypesFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;
import au.jalverix.anmfvic.shiftplanner.models.EventRegistrationDao;
import au.jalverix.anmfvic.shiftplanner.models.LoggingDao;
import au.jalverix.anmfvic.shiftplanner.models.MemberStoreDao;
import au.jalverix.anmfvic.shiftplanner.models.NoteDao;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftDao;
import au.jalverix.anmfvic.shiftplanner.models.ShiftIconDao;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTest {

    @Test
    public void startsOnTheMainMenu() {
        MainActivity activity = startApp();
        assertTrue(shown(activity) instanceof MainFragment);
        for (int id : new int[]{R.id.icon_calendar, R.id.icon_drugs, R.id.icon_pay_calc,
                R.id.icon_news, R.id.icon_events, R.id.icon_member_card}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // "Login" on the button shows the app started signed out.
        assertEquals("Login", ((TextView) activity.findViewById(R.id.login_button)).getText().toString());
    }

    @Test
    public void memberCardAsksASignedOutUserToSignIn() {
        MainActivity activity = startApp();
        click(activity, R.id.icon_member_card);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Membership Card is for members. Please log in.", shadowOf(dialog).getMessage().toString());
        // Displayed child 0 means the flipper has not moved away from the menu while the prompt is
        // up.
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    @Test
    public void firstInstallSeedsIconsShiftTypesAndShifts() {
        startApp();
        DaoSession session = DaoHelper.getDaoSession(RuntimeEnvironment.getApplication());
        assertEquals(3, session.getShiftIconDao().loadAll().size());
        List<ShiftType> types = session.getShiftTypeDao().loadAll();
        assertEquals(3, types.size());
        // loadAll lists the seeded types so that Night comes second.
        ShiftType night = types.get(1);
        assertEquals("Night", night.getName());
        assertEquals("REGULAR", night.getType());
        assertEquals("shift_night", night.getShiftIcon().getIconName());
        assertEquals(0xFF6A1B9A, (int) night.getColour());
        assertEquals("21:00 - 07:30", night.getTimes());
        List<Shift> shifts = session.getShiftDao().loadAll();
        assertEquals(4, shifts.size());
        // The third seeded shift is a Night shift on a fixed date, formatted day first.
        assertEquals("10/12/2026", new SimpleDateFormat("dd/MM/yyyy").format(shifts.get(2).getDate()));
        assertEquals("Night", shifts.get(2).getShiftType().getName());
    }

    @Test
    public void anOlderDatabaseIsUpgradedStepByStep() {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the same file the app uses, so the app finds this database already there at
        // startup.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DaoHelper.DB_NAME), null);
        // The old SHIFT_TYPE has no TYPE column; the ADO row has zero start and end times, which
        // the upgrade must replace.
        db.execSQL("CREATE TABLE 'SHIFT_TYPE' ('_id' INTEGER PRIMARY KEY, 'COLOUR' INTEGER, 'NAME' TEXT,"
                + " 'TSTART' INTEGER, 'TEND' INTEGER, 'SHIFT_ICON_ID' INTEGER)");
        db.execSQL("INSERT INTO SHIFT_TYPE VALUES (1, 0, 'Early', 0, 3600000, 1), (2, 0, 'ADO', 0, 0, 1)");
        // The old FEED table has no events-filter column.
        db.execSQL("CREATE TABLE 'FEED' ('_id' INTEGER PRIMARY KEY, 'NAME' TEXT, 'SLUG' TEXT, 'ENABLED' INTEGER)");
        db.execSQL("INSERT INTO FEED VALUES (1, 'Events', 'anmfevents', 1), (2, 'Holidays', 'holidays', 1)");
        // The other tables are created with the DAOs' own statements, so the upgrade only has to
        // change SHIFT_TYPE and FEED.
        ShiftDao.createTable(db, false);
        ShiftIconDao.createTable(db, false);
        NoteDao.createTable(db, false);
        EventRegistrationDao.createTable(db, false);
        MemberStoreDao.createTable(db, false);
        LoggingDao.createTable(db, false);
        // Version 117 is where the upgrade starts; closing the database lets the app open it
        // cleanly.
        db.setVersion(117);
        db.close();

        startApp();
        DaoSession session = DaoHelper.getDaoSession(context);
        List<ShiftType> types = session.getShiftTypeDao().loadAll();
        // The ordinary row becomes REGULAR and the ADO row becomes type ADO.
        assertEquals("REGULAR", types.get(0).getType());
        assertEquals("ADO", types.get(1).getType());
        // The ADO times are rewritten: -10800000 ms is 3 hours before the epoch and 19800000 ms is
        // 5.5 hours after it.
        assertEquals(-10800000L, types.get(1).getTstart().getTime());
        assertEquals(19800000L, types.get(1).getTend().getTime());
        // Only the anmfevents feed gets its events filter set; the holidays feed keeps null.
        assertEquals(Boolean.TRUE, session.getFeedDao().load(1L).getEnabledEventsFilter());
        assertNull(session.getFeedDao().load(2L).getEnabledEventsFilter());
        // The employer config table exists after the upgrade and starts empty.
        assertEquals(0, session.getEmployerConfigDao().loadAll().size());
        assertEquals(121, session.getDatabase().getVersion());
    }

    @Test
    public void aDatabaseFromBeforeShiftTypesHadATableIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DaoHelper.DB_NAME), null);
        // Version 101 has no SHIFT_TYPE table at all, only feeds and shifts.
        db.execSQL("CREATE TABLE 'FEED' ('_id' INTEGER PRIMARY KEY, 'NAME' TEXT, 'SLUG' TEXT, 'ENABLED' INTEGER)");
        db.execSQL("INSERT INTO FEED VALUES (1, 'Events', 'anmfevents', 1)");
        ShiftDao.createTable(db, false);
        // Two shifts of type 1, at the epoch and 86400000 ms (one day) later; both must survive.
        db.execSQL("INSERT INTO SHIFT VALUES (1, 0, 1), (2, 86400000, 1)");
        db.setVersion(101);
        db.close();

        MainActivity activity = startApp();
        DaoSession session = DaoHelper.getDaoSession(context);
        assertEquals(121, session.getDatabase().getVersion());
        assertEquals(2, session.getShiftDao().loadAll().size());
        assertEquals(Boolean.TRUE, session.getFeedDao().load(1L).getEnabledEventsFilter());

        // The new install's icons and shift types are there: in the planner's menu, in Settings >
        // Shift Types, and a new type can be added from there.
        click(activity, R.id.icon_calendar);
        List<String> menu = new ArrayList<>();
        // Menu entries carry their ShiftType in the view tag and are read in layout order.
        for (View item : descendants(activity.findViewById(R.id.shift_menu_items))) {
            if (item.getTag() instanceof ShiftType) {
                menu.add(((ShiftType) item.getTag()).getName());
            }
        }
        assertEquals(Arrays.asList("Early", "Night", "On Call"), menu);
        // Setting 0 opens Shift Types.
        openSetting(activity, 0);
        ListView types = activity.findViewById(R.id.shiftTypesList);
        // Footer views are subtracted so the count is the shift types alone.
        assertEquals(3, types.getAdapter().getCount() - types.getFooterViewsCount());
        click(activity, R.id.new_entity_button);
        assertTrue(shown(activity) instanceof EditShiftTypesFragment);
        ((EditText) activity.findViewById(R.id.shiftName_text)).setText("Late");
        ((EditText) activity.findViewById(R.id.shiftLocation_text)).setText("Ward 5");
        // The start and end rows are set to 14:00 and 22:30.
        setTime(activity, R.id.shiftStartTime_row, 14, 0);
        setTime(activity, R.id.shiftEndTime_row, 22, 30);
        clickActionBar(activity, R.id.done);
        types = activity.findViewById(R.id.shiftTypesList);
        assertEquals(4, types.getAdapter().getCount() - types.getFooterViewsCount());
        // The new type takes id 4, after the three seeded types.
        ShiftType late = session.getShiftTypeDao().load(4L);
        assertEquals("Late", late.getName());
        assertEquals("Ward 5", late.getLocation());
    }
}
