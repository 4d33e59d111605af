/*
 * Checks shift reminders, which are alarms scheduled per shift and which show a notification when
 * they fire. Tests either turn reminders on through the settings screen or set the stored
 * preferences before start-up. They then add a shift by choosing Early in the planner's shift menu
 * and tapping a day. Each shift's alarm is found by its pending intent's request code, which
 * matches the shift id, so a test can check that the alarm exists, is gone, or fires at a given
 * time.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.models.Shift;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    /**
     * Shared with the app under test, so preferences and system services are the app's own.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists the scheduled alarms and can fire one on demand.
     */
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void withRemindersOnAndThirtyMinutesANewShiftIsRemindedThirtyMinutesBeforeItsStart() {
        MainActivity activity = startApp();
        // Settings entry 2 is the reminder screen, with its check box and minutes row.
        activity.OnSettingsMenuSelected(2);
        idle();
        click(activity, R.id.check_box);
        chooseMinutes(activity, "30");
        assertTrue(((CheckBox) activity.findViewById(R.id.check_box)).isChecked());
        // Goes back to the planner before adding the shift, so the new shift is scheduled under
        // the new settings.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // Tomorrow is used so the start time is still in the future and an alarm is set.
        Shift shift = tapDay(activity, day(1));
        ScheduledAlarm alarm = alarm(shift);
        // Thirty minutes is 30 × 60,000 = 1,800,000 ms before the shift's start.
        assertEquals(shift.getStartTime().getTime() - 30 * 60000L, alarm.getTriggerAtMs());

        shadowOf(alarmManager).fireAlarm(alarm);
        idle();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the shift id as an int.
        Notification notification = shadowOf(notificationManager).getNotification(shift.getId().intValue());
        assertEquals("Early", shadowOf(notification).getContentTitle().toString());
        assertEquals("07:00 - 15:30", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void removingTheShiftOrTurningRemindersOffCancelsItsReminder() {
        // Set in preferences before the app starts, so no settings screen is needed.
        remindersOn(30);
        MainActivity activity = startApp();
        Date tomorrow = day(1);
        Shift shift = tapDay(activity, tomorrow);
        assertNotNull(alarm(shift));

        // Tapping the day again with Early chosen removes the shift.
        cell(activity, tomorrow).performClick();
        assertNull(alarm(shift));

        // A third tap adds a new shift with a new id, so it is loaded again before its alarm is
        // looked up.
        cell(activity, tomorrow).performClick();
        shift = ShiftController.getShifts(context, tomorrow, tomorrow).get(0);
        assertNotNull(alarm(shift));
        activity.OnSettingsMenuSelected(2);
        idle();
        // Unticking reminders cancels the alarms of the shifts already stored.
        click(activity, R.id.check_box);
        assertNull(alarm(shift));
    }

    @Test
    public void aShiftThatHasAlreadyStartedSchedulesNothing() {
        remindersOn(30);
        MainActivity activity = startApp();

        // Yesterday's shift has already started, so no alarm is set for it.
        Shift shift = tapDay(activity, day(-1));
        assertNull(alarm(shift));
    }

    @Test
    public void changingTheMinutesReschedulesTheStoredShifts() {
        remindersOn(30);
        // Stored before start-up, straight through the controller, with type 1, Early.
        Shift shift = ShiftController.newShift(context, new Shift(null, day(1), 1L));
        MainActivity activity = startApp();
        activity.OnSettingsMenuSelected(2);
        idle();
        // The settings screen shows the stored 30 minutes.
        assertEquals("30 Minutes", ((TextView) activity.findViewById(R.id.minutesText)).getText().toString());

        chooseMinutes(activity, "60");
        // Choosing a new value reschedules the stored shift, now 60 × 60,000 = 3,600,000 ms before
        // its start.
        assertEquals(shift.getStartTime().getTime() - 60 * 60000L, alarm(shift).getTriggerAtMs());
    }

    // ---------------------------------------------------------------- helpers

    private void remindersOn(int minutes) {
        // toggleReminderEnabled flips the stored flag. These tests need it off beforehand, so one
        // flip turns it on.
        ShiftPlannerSharedPrefs.toggleReminderEnabled(context);
        ShiftPlannerSharedPrefs.setReminderMinutes(context, minutes);
    }

    private static void chooseMinutes(MainActivity activity, String minutes) {
        click(activity, R.id.reminderMinutes);
        String[] choices = activity.getResources().getStringArray(R.array.reminder_array);
        // Picks the dialog item by its label's position in the same string array the dialog lists.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(choices).indexOf(minutes));
        idle();
    }

    /** The alarm scheduled for the shift's reminder, or null. */
    private ScheduledAlarm alarm(Shift shift) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The request code is an int and the id a Long, which is unboxed for the comparison.
            if (shadowOf(alarm.operation).getRequestCode() == shift.getId()) {
                return alarm;
            }
        }
        return null;
    }

    /** Opens the planner at the day's year, chooses Early in the shift menu and taps the day: the shift added. */
    private Shift tapDay(MainActivity activity, Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // Stores the year first, so the planner opens on the year that holds the day, which may
        // not be this year's.
        ShiftPlannerSharedPrefs.setYear(context, calendar.get(Calendar.YEAR));
        click(activity, R.id.icon_calendar);
        shiftMenuItem(activity, "Early").performClick();
        idle();
        cell(activity, day).performClick();
        // The first shift stored on that day, the one just added.
        return ShiftController.getShifts(context, day, day).get(0);
    }

    /** The day so many days from today, at midnight. */
    private static Date day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        // Cleared to midnight to match the dates the planner stores for its days.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
}
