/*
 * Robolectric tests of the events section: listing events from the feeds ticked in the filter,
 * opening an event's details, and checking a member in by GPS fix, geofence or beacon sighting.
 * Each test starts the app with the inherited startApp, optionally signs in with a member number
 * and password, then drives the UI by clicks, real touch events and menu items, waiting with
 * waitFor or idle. Location and notifications are faked through Robolectric shadows of the
 * application's LocationManager and NotificationManager, and the tests that read serverState call
 * resetServer first. Helpers build on each other: openFilter and checkIn need the list that
 * openEvents returns, and signIn must come first when a member is needed.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.fragments.EventDetailsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EventRegistrationFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EventsFilterFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EventsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.jalverix.anmfvic.shiftplanner.models.Feed;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTest extends AppTest {

    /**
     * Coordinates of today's event: fix measures its distances from them, and the details map's
     * marker must match them to within 1e-9 degrees.
     */
    private static final double LATITUDE = -37.8253;
    private static final double LONGITUDE = 144.9530;
    /**
     * The welcome text a successful check-in of member 100001 produces, checked both as a
     * notification body and as the check-in screen's result.
     */
    private static final String WELCOME_ALICE = "You are registered for Annual Delegates Conference. Welcome, Alice Nguyen.";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Goes from the main menu's login button to the sign-in form, submits both fields and returns
     * only once the main menu is shown again, so callers continue as a signed-in member.
     */
    private static void signIn(MainActivity activity, String number, String password) {
        click(activity, R.id.login_button);
        ((TextView) activity.findViewById(R.id.username_text)).setText(number);
        ((TextView) activity.findViewById(R.id.password_text)).setText(password);
        click(activity, R.id.loginButton);
        waitFor(() -> shown(activity) instanceof MainFragment);
    }

    /** Opens section 5 once the feeds are stored, and waits for its events. */
    private static ListView openEvents(MainActivity activity) {
        waitFor(() -> !FeedController.getFeeds(activity).isEmpty());
        click(activity, R.id.icon_events);
        assertTrue(shown(activity) instanceof EventsFragment);
        ListView list = activity.findViewById(R.id.list_view);
        // Returns only after rows exist, so callers can read or click position 0 straight away.
        waitFor(() -> list.getCount() > 0);
        return list;
    }

    /** Opens the events, then their filter, and gives its list of feeds. */
    private static ListView openFilter(MainActivity activity) {
        openEvents(activity);
        // The filter's feed list uses the same list_view id, so the lookup below finds it rather
        // than the events list, but only after idle has let the fragment change finish.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        return activity.findViewById(R.id.list_view);
    }

    /**
     * Collects each row's label in adapter order; every item must be an Event or the cast fails.
     */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(((Event) list.getItemAtPosition(i)).label);
        }
        return labels;
    }

    /** Opens the check-in screen of the list's first event, today's, with its Check in button. */
    private static void checkIn(MainActivity activity, ListView list) {
        // Builds a fresh row for position 0 with no recycled view and clicks its Check in button,
        // so this relies on the adapter attaching the button's listener when it binds the row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_checkin).performClick();
        idle();
        assertTrue(shown(activity) instanceof EventRegistrationFragment);
    }

    /**
     * Opens the check-in screen of a listed event as its Check in button does, signed out: the
     * shared server keeps members' results, and a kept result skips the location check.
     */
    private static void openCheckIn(MainActivity activity, int position) {
        // Calls the activity directly instead of clicking, so no sign-in is needed; the tests
        // below use position 0 for today's event and 1 for one on another day.
        activity.showEventRegistrationFragment((Event) openEvents(activity).getItemAtPosition(position));
        idle();
    }

    private void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Gives the device a GPS fix the given distance north of today's event. */
    private void fix(int metresNorth) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // A degree of latitude is about 111195 metres on a spherical Earth, so 100 metres north
        // adds 100 / 111195 ≈ 0.000899 degrees; longitude is unchanged, so the offset is purely
        // north-south.
        location.setLatitude(LATITUDE + metresNorth / 111195.0);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners on the shadow LocationManager, and idle then runs the
        // app's callbacks before the test asserts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A finger's tap on the list at the middle of the view, one of its rows or inside one. */
    private static void tap(ListView list, View view) {
        // The view's window position is converted to coordinates relative to the list, which reads
        // touch events in its own space: a 100×60 view at window (40, 300) in a list at (0, 200)
        // is tapped at (90, 130).
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        // Down and up share a start time and the up comes 50 ms later, a tap rather than a long
        // press; idling the main looper for a second then runs the click handling the list has
        // queued.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Reads the registrationResult text inside the check-in screen's viewFlipper.
     */
    private static String result(MainActivity activity) {
        return text(activity.findViewById(R.id.viewFlipper), R.id.registrationResult);
    }

    /**
     * With the education feed also enabled, its workshop joins the anmfevents events, and the list
     * opens scrolled to position 1, so today's conference is the first row in view.
     */
    @Test
    public void theEventsOfTheChosenFeedsShowFromToday() {
        MainActivity activity = startApp();
        waitFor(() -> FeedController.feedExists(activity, "education") != null);
        Feed education = FeedController.feedExists(activity, "education");
        education.setEnabledEventsFilter(true);
        FeedController.updateFeed(activity, education);
        ListView list = openEvents(activity);
        assertEquals(List.of("Wound Care Workshop", "Annual Delegates Conference", "Safe Staffing Forum"), labels(list));
        assertEquals(1, list.getFirstVisiblePosition());
    }

    /**
     * Real touch events are used rather than performClick, so the list's own hit-testing decides
     * the outcome: a tap on the summary opens the details, and a tap on the same row's Check in
     * button opens the check-in screen.
     */
    @Test
    public void aTapOnAPreregisteredMembersRowOpensTheDetailsAndOnItsButtonCheckIn() {
        MainActivity activity = startApp();
        signIn(activity, "100001", "alice-rn");
        ListView list = openEvents(activity);
        View row = list.getChildAt(0);
        assertTrue(row.findViewById(R.id.button_checkin).isEnabled());
        tap(list, row.findViewById(R.id.event_summary));
        assertTrue(shown(activity) instanceof EventDetailsFragment);

        activity.onBackPressed();
        idle();
        // The list is fetched again after Back so the tap goes to the list now on screen.
        list = activity.findViewById(R.id.list_view);
        tap(list, list.getChildAt(0).findViewById(R.id.button_checkin));
        assertTrue(shown(activity) instanceof EventRegistrationFragment);
    }

    /**
     * Binds every feed row into one recycled view, as the list does when scrolling, then checks
     * that the anmfevents filter flag is still on: rebinding a row for another feed must not save
     * that feed's checkbox state.
     */
    @Test
    public void everyFeedInTheFilterShowsItsIconAndARowShownAgainForAnotherFeedSavesNothing() {
        MainActivity activity = startApp();
        ListView feeds = openFilter(activity);
        // Header rows are subtracted so only the feeds themselves are counted.
        assertEquals(3, feeds.getCount() - feeds.getHeaderViewsCount());
        View row = null;
        for (int i = feeds.getHeaderViewsCount(); i < feeds.getCount(); i++) {
            row = feeds.getAdapter().getView(i, row, feeds);
            assertNotNull(((ImageView) row.findViewById(R.id.feed_icon)).getDrawable());
        }
        assertTrue(FeedController.feedExists(activity, "anmfevents").getEnabledEventsFilter());
    }

    @Test
    public void arrivingAtTodaysEventChecksTheMemberInOnce() throws Exception {
        resetServer();
        MainActivity activity = startApp();
        signIn(activity, "100001", "alice-rn");
        // The geofence for today's event must be registered before any fix is given. No
        // notification may follow the fix 1000 m away, and exactly one follows the fix 100 m away.
        waitFor(() -> GeofencingClient.getRegisteredRequestIds().contains("anmf-delegates-today"));
        fix(1000);
        assertTrue(notifications().isEmpty());

        fix(100);
        waitFor(() -> notifications().size() == 1);
        assertEquals("You have arrived @ Annual Delegates Conference", shadowOf(notifications().get(0)).getContentTitle().toString());
        assertEquals(WELCOME_ALICE, shadowOf(notifications().get(0)).getContentText().toString());
        // The server's record for member 100001 and event anmf-delegates-today is read directly,
        // to show the check-in reached it.
        assertEquals("CONFIRMED", serverState().getJSONObject("registrations").getJSONObject("100001")
                .getJSONObject("anmf-delegates-today").getString("status"));

        // Out of the fence and in again: the status is determined, so there is no second check-in.
        fix(1000);
        fix(100);
        ListView list = openEvents(activity);
        // Row 0 is today's event; once registered, its button reads View registration instead of
        // offering check-in, and the notification count stays at one.
        assertEquals("View registration", text(list.getAdapter().getView(0, null, list), R.id.button_checkin));
        assertEquals(1, notifications().size());
    }

    @Test
    public void aSightingOfTodaysEventsBeaconChecksTheMemberIn() throws Exception {
        resetServer();
        // Bluetooth scan permission and an enabled adapter are set up before the app starts, and
        // the sighting is queued before sign-in; the welcome notification must then arrive without
        // any location fix.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity activity = startApp();
        UUID uuid = UUID.fromString("6a1f3c2e-8b4d-4e5f-9a7c-2d3e4f5a6b7c");
        // 27 bytes in all: the 6-byte prefix as given, the 16-byte UUID written as two longs, the
        // 2-byte values 1 and 2, then the signed byte -59.
        byte[] advertisement = ByteBuffer.allocate(27).put(new byte[] {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) 1).putShort((short) 2).put((byte) -59).array();
        // -60 is the received signal strength and 0 the timestamp passed to the ScanResult.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advertisement), -60, 0));

        signIn(activity, "100001", "alice-rn");
        waitFor(() -> notifications().size() == 1);
        assertEquals(WELCOME_ALICE, shadowOf(notifications().get(0)).getContentText().toString());
    }

    /**
     * Member 100003 is not financial: the notice appears on first opening the events, and after a
     * round trip through the filter the latest dialog is still the same object, so no second
     * notice was built.
     */
    @Test
    public void aMemberWhoIsNotFinancialSeesTheNoticeOnce() {
        MainActivity activity = startApp();
        signIn(activity, "100003", "chloe-sn");
        openEvents(activity);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.events_non_financial_member_notification_dialog),
                shadowOf(notice).getMessage().toString());
        notice.dismiss();
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        assertTrue(shown(activity) instanceof EventsFilterFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof EventsFragment);
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Only checked boxes are clicked, because a click toggles and would tick an unticked feed
     * again; each row is built fresh with no recycled view.
     */
    @Test
    public void untickingEveryFeedEmptiesTheList() {
        MainActivity activity = startApp();
        ListView feeds = openFilter(activity);
        for (int i = feeds.getHeaderViewsCount(); i < feeds.getCount(); i++) {
            CheckBox box = feeds.getAdapter().getView(i, null, feeds).findViewById(R.id.check_box);
            if (box.isChecked()) {
                box.performClick();
            }
        }
        activity.onBackPressed();
        idle();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(0, list.getCount());
        // android.R.id.empty is the list's empty view, shown only when the adapter has no rows.
        assertTrue(activity.findViewById(android.R.id.empty).isShown());
    }

    /**
     * With only the default anmfevents feed ticked, position 0 is today's conference, so the map
     * marker sits on LATITUDE and LONGITUDE.
     */
    @Test
    public void anEventbriteEventShowsItsDetailsTicketsAndDescription() {
        MainActivity activity = startApp();
        ListView list = openEvents(activity);
        list.performItemClick(null, 0, 0);
        idle();
        EventDetailsFragment details = (EventDetailsFragment) shown(activity);
        View view = details.getView();
        assertEquals("Annual Delegates Conference", text(view, R.id.event_summary));
        // Only the end of the time text is fixed, because the date before the newline is the day
        // the test runs.
        assertTrue(text(view, R.id.event_time_info).endsWith("\n09:30 - 16:30"));
        assertEquals("Convention Centre, 1 Convention Centre Place, South Wharf, VIC, 3006", text(view, R.id.event_venue_info));
        assertEquals("6 CPD hours", text(view, R.id.event_cpd_hours));
        assertEquals("Free", text(view, R.id.event_ticket_price));
        // A one-element array holds the map, because the getMapAsync lambda can only assign into
        // an effectively final variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getChildFragmentManager().findFragmentById(R.id.event_map)).getMapAsync(m -> map[0] = m);
        idle();
        LatLng marker = map[0].getMarkers().get(0).getPosition();
        assertEquals(LATITUDE, marker.latitude, 1e-9);
        assertEquals(LONGITUDE, marker.longitude, 1e-9);
        // assertSame requires the camera to target the marker's own LatLng instance, not merely an
        // equal one.
        assertSame(marker, map[0].getCameraTarget());

        view.findViewById(R.id.register).performClick();
        idle();
        Intent tickets = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://events.example/e/delegates#tickets", tickets.getDataString());
        // The EXTRA_SESSION extra is set by CustomTabsIntent, so the ticket link opens as a custom
        // tab on the event's #tickets URL rather than as a plain view intent.
        assertTrue(tickets.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        view.findViewById(R.id.read_more).performClick();
        assertEquals("Delegates from every workplace meet to set the year's campaigns.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
    }

    @Test
    public void onTheDayAFixNearTheEventChecksTheMemberIn() {
        allowLocation();
        MainActivity activity = startApp();
        signIn(activity, "100001", "alice-rn");
        ListView list = openEvents(activity);
        // Member 100001 gets no dialog on opening the events, unlike the non-financial notice; a
        // fix 50 m away then completes the check-in.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        checkIn(activity, list);
        fix(50);
        waitFor(() -> result(activity).equals(WELCOME_ALICE));
    }

    @Test
    public void leavingTheCheckInBeforeItsAnswerArrivesKeepsTheAppRunning() throws Exception {
        resetServer();
        allowLocation();
        MainActivity activity = startApp();
        signIn(activity, "100001", "alice-rn");
        checkIn(activity, openEvents(activity));
        // The request waits until the screen is left.
        requestQueue().stop();
        fix(50);
        activity.getSupportFragmentManager().popBackStackImmediate();
        requestQueue().start();
        finishRequests();
        assertTrue(shown(activity) instanceof EventsFragment);
    }

    @Test
    public void aMemberWhoIsNotFinancialIsNotCheckedIn() {
        allowLocation();
        MainActivity activity = startApp();
        signIn(activity, "100003", "chloe-sn");
        checkIn(activity, openEvents(activity));
        // The fix is close enough, so the refusal shown is about membership, not distance.
        fix(50);
        waitFor(() -> result(activity).equals("Your membership is not financial. Please renew it before registering."));
    }

    @Test
    public void aFixTooFarAwayAsksToComeCloser() {
        allowLocation();
        MainActivity activity = startApp();
        // Opened signed out at today's event; 1000 m is beyond the 200 m limit in the message, and
        // a retry button is offered.
        openCheckIn(activity, 0);
        fix(1000);
        assertEquals("You need to be within 200 metres of the event to check in.", result(activity));
        assertTrue(activity.findViewById(R.id.retry).isShown());
    }

    @Test
    public void withLocationOffTheSettingsAreOffered() {
        allowLocation();
        // Location permission is held but location is switched off, so the check-in screen
        // prompts, and its positive button must open the location source settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity activity = startApp();
        openCheckIn(activity, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable Location", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void onAnotherDayRegistrationIsNotOpen() {
        MainActivity activity = startApp();
        // Position 1 is on another day, so the day-of-event refusal is shown without any fix being
        // given.
        openCheckIn(activity, 1);
        assertEquals("Something went wrong.\nCheck-in is only open on the day of the event.", result(activity));
    }
}
