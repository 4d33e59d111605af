/*
 * Reads and writes the member's settings and session data in one Android preferences file named by
 * PREF_IDENTIFIER, through the SharedPrefUtils helpers. Most getters first check that the key
 * exists and return a fixed default of false, 0 or null when it does not, so a new install or a
 * signed-out user reads as unset. Sign-out clears the whole file, and the stored member number and
 * token are read again on each call that builds request headers. Toggling reminders also resets
 * notifications through ShiftController, and the device calendar set is seeded from the device's
 * calendars the first time it is read.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.com.prirerex.utils.CalendarUtils;
import au.com.prirerex.utils.SharedPrefUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShiftPlannerSharedPrefs {

    /**
     * Clear shared prefs
     */
    public static void signOut(Context context) {
        // Removes every key in the file, including the token, member number, calendar choices and
        // device token, so each getter falls back to its unset behaviour.
        SharedPrefUtils.clearAll(context, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    /**
     * Determines if the user is signed in
     */
    public static boolean isSignedIn(Context context) {
        // Both checks must pass: the key must exist and the saved token must have a non-zero
        // length. The exists test comes first, so getToken runs only once the key is there.
        return SharedPrefUtils.exists(context, ShiftPlannerConfig.PREF_TOKEN, ShiftPlannerConfig.PREF_IDENTIFIER) && getToken(context).length() > 0;
    }

    /**
     * Get the member number stored in shared prefs
     */
    public static String getMemberNumber(Context context) {
        return SharedPrefUtils.getString(context, ShiftPlannerConfig.PREF_MEMBER_NUMBER, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static String getXMEMBEREMAIL(Context context) {
        // Builds the X-MEMBER-EMAIL header value by appending a fixed domain suffix to the stored
        // member number. It is built fresh on each call and never saved.
        return getMemberNumber(context) + "@api.example";
    }

    /**
     * Set the member number in shared prefs
     */
    public static void setMemberNumber(Context context, String memberNumber) {
        SharedPrefUtils.setValue(context, ShiftPlannerConfig.PREF_MEMBER_NUMBER, memberNumber, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    /**
     * Set the X-MEMBER-TOKEN in shared prefs
     */
    public static void setToken(Context context, String token) {
        SharedPrefUtils.setValue(context, ShiftPlannerConfig.PREF_TOKEN, token, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    /**
     * Get the X-MEMBER-TOKEN stored in shared prefs
     */
    public static String getToken(Context context) {
        return SharedPrefUtils.getString(context, ShiftPlannerConfig.PREF_TOKEN, ShiftPlannerConfig.PREF_IDENTIFIER);
    }


    /**
     * Toggle whether the Local Calendars feature is enabled
     */
    public static boolean toggleLocalCalendarEnabled(Context context) {
        // Flips the flag as localCalendarEnabled reads it, enabled when nothing is saved, and reads
        // it back.
        SharedPrefUtils.setBoolean(context, ShiftPlannerConfig.PREF_CALENDARS_ENABLED, !localCalendarEnabled(context), ShiftPlannerConfig.PREF_IDENTIFIER);
        return SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_CALENDARS_ENABLED, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    /**
     * is the local calendars feature enabled?
     */
    public static boolean localCalendarEnabled(Context context) {
        // Defaults to true when nothing is saved, so local calendars start enabled on a new
        // install and after sign-out.
        return SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_CALENDARS_ENABLED, ShiftPlannerConfig.PREF_IDENTIFIER, true);
    }

    /**
     * returns a list of the calendar ids that are enabled
     */
    public static Set<String> deviceCalendarEnabledIds(Context context) {
        Set<String> deviceCalendarEnabledIds = SharedPrefUtils.getStringSet(context, ShiftPlannerConfig.PREF_DEVICE_CALENDAR_ENABLED_IDS, ShiftPlannerConfig.PREF_IDENTIFIER);
        // Null means no set has been saved yet. The set is then seeded once and saved: with every
        // device calendar's _id when local calendars are enabled, or as an empty set otherwise.
        // Later reads return the saved set and skip the calendar query.
        if (deviceCalendarEnabledIds == null) {
            deviceCalendarEnabledIds = new HashSet<>();
            List<Map<String, String>> deviceCalendars;
            if (localCalendarEnabled(context)) {
                deviceCalendars = CalendarUtils.getCalendars(context, null);
                for (Map<String, String> calendar : deviceCalendars) {
                    deviceCalendarEnabledIds.add(calendar.get("_id"));
                }
            }
            SharedPrefUtils.setStringSet(context, ShiftPlannerConfig.PREF_DEVICE_CALENDAR_ENABLED_IDS, deviceCalendarEnabledIds, ShiftPlannerConfig.PREF_IDENTIFIER);
        }
        return deviceCalendarEnabledIds;
    }

    /**
     * Set a particular calendar id to be enabled or disabled
     */
    public static void setDeviceCalendarEnabled(Context context, String calendarId, boolean isEnabled) {
        // Works on the set from deviceCalendarEnabledIds, so a first call also seeds it. A save
        // happens only when the state changes; enabling an id that is already present, or
        // disabling one that is absent, writes nothing.
        Set<String> deviceCalendarEnabledIds = deviceCalendarEnabledIds(context);
        if (deviceCalendarEnabledIds.contains(calendarId)) {
            if (!isEnabled) {
                deviceCalendarEnabledIds.remove(calendarId);
                SharedPrefUtils.setStringSet(context, ShiftPlannerConfig.PREF_DEVICE_CALENDAR_ENABLED_IDS, deviceCalendarEnabledIds, ShiftPlannerConfig.PREF_IDENTIFIER);
            }
        } else {
            if (isEnabled) {
                deviceCalendarEnabledIds.add(calendarId);
                SharedPrefUtils.setStringSet(context, ShiftPlannerConfig.PREF_DEVICE_CALENDAR_ENABLED_IDS, deviceCalendarEnabledIds, ShiftPlannerConfig.PREF_IDENTIFIER);
            }
        }
    }

    /**
     * Have we shown the intro for the shift planner?
     */
    public static boolean shiftPlannerIntroShown(Context context) {
        return SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_SHIFT_PLANNER_INTRO_SHOWN, ShiftPlannerConfig.PREF_IDENTIFIER, false);
    }

    /**
     * Set that we have shown the intro for the shift planner
     */
    public static void setShiftPlannerIntroShown(Context context, boolean shiftPlannerIntroShown) {
        SharedPrefUtils.setBoolean(context, ShiftPlannerConfig.PREF_SHIFT_PLANNER_INTRO_SHOWN, shiftPlannerIntroShown, ShiftPlannerConfig.PREF_IDENTIFIER);
    }


    /**
     * Get the year stored in shared prefs
     */
    public static Integer getYear(Context context) {
        // Returns a boxed Integer so callers can tell an unset year, which is null, from a saved
        // one.
        if (!SharedPrefUtils.exists(context, ShiftPlannerConfig.PREF_YEAR, ShiftPlannerConfig.PREF_IDENTIFIER)) {
            // No saved value
            return null;
        }
        return SharedPrefUtils.getInt(context, ShiftPlannerConfig.PREF_YEAR, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    /**
     * Set the year in shared prefs
     */
    public static void setYear(Context context, int year) {
        SharedPrefUtils.setInt(context, ShiftPlannerConfig.PREF_YEAR, year, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static boolean getReminderEnabled(Context context) {
        // Unlike localCalendarEnabled, the reminder, financial, terms and geofence flags default
        // to false when their key is missing.
        if (!SharedPrefUtils.exists(context, ShiftPlannerConfig.PREF_REMINDER_ENABLED, ShiftPlannerConfig.PREF_IDENTIFIER)) {
            // No saved value
            return false;
        }
        return SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_REMINDER_ENABLED, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static boolean getFinancial(Context context) {
        if (!SharedPrefUtils.exists(context, ShiftPlannerConfig.PREF_FINANCIAL, ShiftPlannerConfig.PREF_IDENTIFIER)) {
            // No saved value
            return false;
        }
        return SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_FINANCIAL, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static void setFinancial(Context context, boolean financial) {
        SharedPrefUtils.setBoolean(context, ShiftPlannerConfig.PREF_FINANCIAL, financial, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static boolean toggleReminderEnabled(Context context) {
        // The flipped value is saved before notifications are reset, then read back as the result.
        SharedPrefUtils.setBoolean(context, ShiftPlannerConfig.PREF_REMINDER_ENABLED, !SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_REMINDER_ENABLED, ShiftPlannerConfig.PREF_IDENTIFIER), ShiftPlannerConfig.PREF_IDENTIFIER);

        ShiftController.resetAllNotifications(context);

        return SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_REMINDER_ENABLED, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static int getReminderMinutes(Context context) {
        // Returns 0 when never set; a saved value is returned as stored, with no range check.
        if (!SharedPrefUtils.exists(context, ShiftPlannerConfig.PREF_REMINDER_MINUTES, ShiftPlannerConfig.PREF_IDENTIFIER)) {
            // No saved value
            return 0;
        }

        return SharedPrefUtils.getInt(context, ShiftPlannerConfig.PREF_REMINDER_MINUTES, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static void setReminderMinutes(Context context, int minutes) {
        SharedPrefUtils.setInt(context, ShiftPlannerConfig.PREF_REMINDER_MINUTES, minutes, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static boolean getTermsAccepted(Context context) {
        if (!SharedPrefUtils.exists(context, ShiftPlannerConfig.PREF_TERMS_ACCEPTED, ShiftPlannerConfig.PREF_IDENTIFIER)) {
            // No saved value
            return false;
        }

        return SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_TERMS_ACCEPTED, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static void setTermsAccepted(Context context, boolean accepted) {
        SharedPrefUtils.setBoolean(context, ShiftPlannerConfig.PREF_TERMS_ACCEPTED, accepted, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static boolean getGeofencesAdded(Context context) {
        if (!SharedPrefUtils.exists(context, ShiftPlannerConfig.PREF_GEOFENCES_ADDED, ShiftPlannerConfig.PREF_IDENTIFIER)) {
            // No saved value
            return false;
        }

        return SharedPrefUtils.getBoolean(context, ShiftPlannerConfig.PREF_GEOFENCES_ADDED, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static void setGeofencesAdded(Context context, boolean set) {
        SharedPrefUtils.setBoolean(context, ShiftPlannerConfig.PREF_GEOFENCES_ADDED, set, ShiftPlannerConfig.PREF_IDENTIFIER);
    }


    /**
     * Get the date that this device last checked if this member had an active membership
     */
    public static Date getLastDateMembershipChecked(Context context) {
        // Returns null when no check has been recorded, so callers can tell "never checked" apart
        // from a saved date.
        if (!SharedPrefUtils.exists(context, ShiftPlannerConfig.PREF_MEMBERSHIP_CHECKED, ShiftPlannerConfig.PREF_IDENTIFIER)) {
            // No saved date
            return null;
        }
        return SharedPrefUtils.getDate(context, ShiftPlannerConfig.PREF_MEMBERSHIP_CHECKED, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    /**
     * Set the date in shared prefs
     */
    public static void setLastDateMembershipChecked(Context context, Date date) {
        SharedPrefUtils.setDate(context, ShiftPlannerConfig.PREF_MEMBERSHIP_CHECKED, date, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    /**
     * Returns a map of http request headers
     */
    public static Map<String, String> getTokenHeaders(Context context) {
        // Builds a new map on each call, filled from the prefs at that moment: a JSON content
        // type, any accept type, gzip or deflate encoding, and the member email and token. After
        // signOut the last two come from the cleared file.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("X-MEMBER-EMAIL", getXMEMBEREMAIL(context));
        headers.put("X-MEMBER-TOKEN", getToken(context));
        return headers;

    }

    /**
     * Cache the device registration token
     */
    public static void setDeviceToken(Context context, String token) {
        // Stored in the same file, so signOut also clears the cached device token.
        SharedPrefUtils.setValue(context, ShiftPlannerConfig.PREF_DEVICE_TOKEN, token, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static String getDeviceToken(Context context) {
        return SharedPrefUtils.getString(context, ShiftPlannerConfig.PREF_DEVICE_TOKEN, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static void setNotificationVer(Context context, int version) {
        SharedPrefUtils.setInt(context, ShiftPlannerConfig.PREF_NOTIFICATION_VER, version, ShiftPlannerConfig.PREF_IDENTIFIER);
    }

    public static int getNotificationVer(Context context) {
        // Unlike the other int getters, this one makes no exists check, so a missing key gives
        // whatever SharedPrefUtils.getInt returns by default.
        return SharedPrefUtils.getInt(context, ShiftPlannerConfig.PREF_NOTIFICATION_VER, ShiftPlannerConfig.PREF_IDENTIFIER);
    }
}
