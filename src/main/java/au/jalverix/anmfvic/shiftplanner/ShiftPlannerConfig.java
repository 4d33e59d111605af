/*
 * Holds the app's fixed settings as compile-time constants: server endpoint path strings, the name
 * of one preferences file and the keys stored in it, date and time patterns, outside page
 * addresses, and values used for geofence check-in and Bluetooth messages. Nothing here changes at
 * run time. The preference helpers pass PREF_IDENTIFIER as the file name and the PREF_ keys as
 * entries within it, and sign-out clears that whole file.
 */
package au.jalverix.anmfvic.shiftplanner;

public class ShiftPlannerConfig {

    public static final String API_URL = "https://api.example";

    public static final String FEEDS_PATH = "api/v1/feeds";

    public static final String LINKS_PATH = "api/v1/links";

    public static final String EVENTS_PATH = "api/v1/events";

    public static final String EVENTS_CALENDAR_PATH = "api/v1/events/calendar";

    public static final String DEVICE_TOKEN_PATH = "api/v1/devices/new";

    public static final String DEVICE_TOKEN_DELETE_PATH = "api/v1/devices/delete";

    public static final String SIGNIN_PATH = "/api/v1/members/sign_in";

    public static final String SIGNOUT_PATH = "/api/v1/members/sign_out";

    public static final String MEMBER_DETAILS_PATH = "/api/v1/members/my_details";

    public static final String PAY_CALC_CALCULATION_SET_PATH = "/api/v1/paycalc/calculation_set";

    public static final String PAY_CALC_EMPLOYERS_PATH = "/api/v1/paycalc/employers";

    public static final String PAY_CALC_ITEM_DESCRIPTIONS_PATH = "/api/v1/paycalc/item_descriptions";

    public static final String PAY_CALC_PAY_CODES_PATH = "/api/v1/paycalc/pay_codes";

    public static final String PAY_CALC_QUALIFICATIONS_PATH = "/api/v1/paycalc/qualifications";

    public static final String FORGOT_PASSWORD_URL = "https://account.example/ForgotPassword";

    public static final String PREF_MEMBER_NUMBER = "ShiftPlannerMemberNumber";

    public static final String PREF_YEAR = "ShiftPlannerYear";

    public static final String PREF_REMINDER_ENABLED = "ShiftPlannerEnabled";

    public static final String PREF_REMINDER_MINUTES = "ShiftPlannerReminderMinutes";

    public static final String PREF_FINANCIAL = "ShiftPlannerFinancial";

    /**
     * Name of the preferences file, not a key. Every getter and setter in the shared-prefs helper
     * passes it as the file, and signing out clears everything stored under it, so any new PREF_
     * key added here is wiped on sign-out too.
     */
    public static final String PREF_IDENTIFIER = "ShiftPlannerSharedPreferences";

    /**
     * Key for the member token that isSignedIn checks and getTokenHeaders sends as X-MEMBER-TOKEN.
     */
    public static final String PREF_TOKEN = "ShiftPlannerToken";

    public static final String PREF_FIRST_DAY_OF_WEEK = "PrefFirstDayOfWeek";

    public static final String PREF_CALENDARS_ENABLED = "ShiftPlannerCalendarsEnabled";

    /**
     * Key for a string set of device calendar ids. When it is missing, the first read fills it
     * with every device calendar id, or with none when local calendars are off, and saves it.
     */
    public static final String PREF_DEVICE_CALENDAR_ENABLED_IDS = "ShiftPlannerDeviceCalendarEnabledIds";

    public static final String PREF_SHIFT_PLANNER_INTRO_SHOWN = "ShiftPlannerShiftPlannerIntroShown";

    public static final String PREF_TERMS_ACCEPTED = "ShiftPlannerTermsAccepted";

    public static final String PREF_REGISTRATION_COMPLETE = "ShiftPlannerRegistrationComplete";

    public static final String PREF_DEREGISTRATION_COMPLETE = "ShiftPlannerDeRegistrationComplete";

    public static final String PREF_GEOFENCES_ADDED = "ShiftPlannerGeofencesAdded";

    public static final String PREF_MEMBER = "ShiftPlannerMember";

    public static final String PREF_MEMBERSHIP_CHECKED = "ShiftPlannerMembershipChecked";

    public static final String PREF_SENT_TOKEN_TO_SERVER = "ShiftPlannerTokenToServer";

    public static final String PREF_NOTIFICATION_VER = "NotificationVer";

    public static final String PREF_DEVICE_TOKEN = "ShiftPlannerDeviceToken";

    /**
     * In the usual Java date pattern letters this gives the full month name, an unpadded day and a
     * four-digit year. SHORT_DATE_FORMAT drops the year, and TIME_FORMAT is 24-hour with two-digit
     * hours and minutes.
     */
    public static final String DATE_FORMAT = "MMMM d, yyyy";

    public static final String SHORT_DATE_FORMAT = "d MMMM";

    public static final String TIME_FORMAT = "HH:mm";

    public static final String MY_EVENTS = "my_events";

    public static final String NEWS_URL = "https://news.example/categories/latest";

    public static final String DISCLAIMER_URL = "http://info.example/app/disclaimer";

    public static final String GEOFENCE_STRING = "You have arrived @ ";
    /**
     * Compare geofences to see if within 200m
     */
    public static final float CHECKIN_MIN_DISTANCE = 200.0f;

    public static final int LOCATION_REFRESH_DISTANCE = 5;

    public static final int LOCATION_REFRESH_TIME = 1000;

    /**
     * As a static final boolean, code guarded by if (DEV_MODE) is left out at compile time while
     * this stays false.
     */
    public static final boolean DEV_MODE = false;

    public static final String BLUETOOTH_ON = "Bluetooth is on; auto check-in enabled";

    public static final String BLUETOOTH_OFF = "Please turn on Bluetooth for automatic check-in on arrival";

}
