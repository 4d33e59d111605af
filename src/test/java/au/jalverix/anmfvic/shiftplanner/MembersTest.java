/*
 * Robolectric tests of member sign-in and sign-out, the member card and its QR code, the main
 * menu's server links, stored feeds and push messages. Tests start the app with the inherited
 * startApp, or through an ActivityController when they must pause and resume it, sign in through
 * the same form a member uses, and then check UI text, shared preferences, the stored Member and
 * the server's recorded state. Where the timing of a server answer matters, the request queue is
 * stopped, the UI is driven, and the queue is restarted and drained with finishRequests.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.prirerex.utils.SharedPrefUtils;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.SignInWebFragment;
import au.jalverix.anmfvic.shiftplanner.models.Feed;
import au.jalverix.anmfvic.shiftplanner.models.FeedDao;
import au.jalverix.anmfvic.shiftplanner.models.Member;
import au.jalverix.anmfvic.shiftplanner.services.MyFirebaseMessagingService;

import com.google.android.gms.location.GeofencingClient;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MembersTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives null when no toast has been shown; otherwise the text is read from R.id.textView
     * inside the toast's own view.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView)).getText().toString();
    }

    /** Opens the sign-in screen from the main menu and submits the two fields. */
    private static void submitSignIn(MainActivity activity, String number, String password) {
        click(activity, R.id.login_button);
        assertTrue(shown(activity) instanceof SignInWebFragment);
        ((TextView) activity.findViewById(R.id.username_text)).setText(number);
        ((TextView) activity.findViewById(R.id.password_text)).setText(password);
        click(activity, R.id.loginButton);
    }

    /**
     * Like submitSignIn but waits for the main menu, so it suits only credentials the server
     * accepts; a refused sign-in never brings the main menu back.
     */
    private static void signIn(MainActivity activity, String number, String password) {
        submitSignIn(activity, number, password);
        waitFor(() -> shown(activity) instanceof MainFragment);
    }

    /**
     * Calls the server's my_details endpoint directly with the given headers and returns only the
     * HTTP status, so a test can see whether a token is still accepted apart from the app.
     * IOException is rethrown unchecked so the call fits inside a waitFor lambda.
     */
    private static int myDetailsStatus(Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/api/v1/members/my_details").openConnection();
            headers.forEach(connection::setRequestProperty);
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * An empty password is refused before any request: the toast is read at once without waiting,
     * the form stays shown and no sign-in is stored.
     */
    @Test
    public void signInWithAnEmptyFieldIsRefusedWithoutAsking() {
        MainActivity activity = startApp();
        submitSignIn(activity, "100001", "");
        assertEquals("Please enter your member number and password.", toastText());
        assertTrue(activity.findViewById(R.id.loginButton).isShown());
        assertFalse(ShiftPlannerSharedPrefs.isSignedIn(activity));
    }

    /**
     * The 401 status appears in the toast text. A second attempt is then sent and the form is left
     * at once; draining the requests must leave the main menu showing, though the late answer
     * arrives after its fragment is gone.
     */
    @Test
    public void aWrongPasswordIsRejected() throws Exception {
        MainActivity activity = startApp();
        submitSignIn(activity, "100001", "wrong");
        waitFor(() -> "Sign in failed (401)".equals(toastText()));
        assertTrue(shown(activity) instanceof SignInWebFragment);
        assertFalse(ShiftPlannerSharedPrefs.isSignedIn(activity));

        // Leaving before the next answer arrives.
        activity.findViewById(R.id.loginButton).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        finishRequests();
        assertTrue(shown(activity) instanceof MainFragment);
    }

    /**
     * The QR bitmap is read back as ARGB pixels, binarised and decoded with ZXing, and its text
     * must be exactly the member number.
     */
    @Test
    public void signInFlipsTheCardToTheMemberAndItsQrCode() throws Exception {
        MainActivity activity = startApp();
        signIn(activity, "100002", "ben-en");
        assertEquals("Logout", text(activity, R.id.login_button));
        click(activity, R.id.icon_member_card);
        assertEquals("100002", text(activity, R.id.member_number));
        assertEquals("Ben Okafor", text(activity, R.id.member_name));
        assertEquals("Enrolled Nurse", text(activity, R.id.member_type));
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("100002", new QRCodeReader().decode(image).getText());
    }

    /**
     * The |= over every device entry passes if any one entry matches both the stored token and
     * member 100002; other entries are ignored.
     */
    @Test
    public void signInSendsTheDeviceTokenToTheServer() throws Exception {
        MainActivity activity = startApp();
        signIn(activity, "100002", "ben-en");
        waitFor(() -> ShiftPlannerSharedPrefs.getDeviceToken(activity) != null);
        String token = ShiftPlannerSharedPrefs.getDeviceToken(activity);
        JSONArray devices = serverState().getJSONArray("devices");
        boolean found = false;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            found |= device.getString("token").equals(token) && device.getString("member_number").equals("100002");
        }
        assertTrue(found);
    }

    /**
     * Member 100002 has two preregistered events, and their ids must come in exactly this order.
     */
    @Test
    public void signInRegistersGeofencesForThePreregisteredEvents() {
        MainActivity activity = startApp();
        signIn(activity, "100002", "ben-en");
        waitFor(() -> GeofencingClient.getRegisteredRequestIds().size() == 2);
        assertEquals(Arrays.asList("anmf-safe-staffing", "edu-wound-care"), GeofencingClient.getRegisteredRequestIds());
    }

    @Test
    public void logoutSignsOutHereAndAtTheServerAndBlanksTheCard() throws Exception {
        resetServer();
        MainActivity activity = startApp();
        signIn(activity, "100001", "alice-rn");
        finishRequests();
        waitFor(() -> ShiftPlannerSharedPrefs.getDeviceToken(activity) != null);
        // The auth headers are captured before logout so the same token can be tried against the
        // server afterwards.
        Map<String, String> headers = ShiftPlannerSharedPrefs.getTokenHeaders(activity);
        assertEquals(200, myDetailsStatus(headers));
        // The menu's member details answer only after the logout.
        requestQueue().stop();
        activity.checkMemberDetails(false);
        click(activity, R.id.login_button);
        requestQueue().start();
        finishRequests();
        assertFalse(ShiftPlannerSharedPrefs.isSignedIn(activity));
        assertEquals("Login", text(activity, R.id.login_button));
        assertEquals("", text(activity, R.id.member_name));
        assertEquals(null, Member.load(activity));
        waitFor(() -> myDetailsStatus(headers) == 401);
        assertEquals(0, serverState().getJSONArray("devices").length());
    }

    @Test
    public void myDetailsRefreshesTheStoredMember() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        signIn(controller.get(), "100001", "alice-rn");
        // The saved member has only a number and a short name and no member type, both in storage
        // and in the application; pausing and resuming must fetch my_details and replace both.
        Member stale = new Member(new JSONObject("{\"member_number\":\"100001\",\"name\":\"A. Nguyen\"}"));
        stale.save(app);
        ((ShiftPlannerApplication) app).setMember(stale);
        controller.pause().resume();
        waitFor(() -> "Alice Nguyen".equals(text(controller.get(), R.id.member_name)));
        assertEquals("Registered Nurse", Member.load(app).getMemberType());
    }

    @Test
    public void aStaleTokenSignsOut() {
        // A member number and token are written to preferences before the app starts, so it opens
        // as signed in; when the token is not accepted, the app must sign out and show Login.
        SharedPrefUtils.setValue(app, ShiftPlannerConfig.PREF_MEMBER_NUMBER, "100001", ShiftPlannerConfig.PREF_IDENTIFIER);
        SharedPrefUtils.setValue(app, ShiftPlannerConfig.PREF_TOKEN, "stale", ShiftPlannerConfig.PREF_IDENTIFIER);
        MainActivity activity = startApp();
        waitFor(() -> !ShiftPlannerSharedPrefs.isSignedIn(activity));
        assertEquals("Login", text(activity, R.id.login_button));
    }

    @Test
    public void theServersLinksShowOnTheMainMenuAndOpenInTheBrowser() {
        MainActivity activity = startApp();
        LinearLayout cms = activity.findViewById(R.id.cms_view);
        // The main menu adds one child per link; the first is labelled Member portal, and clicking
        // it starts an ACTION_VIEW intent on its URL.
        waitFor(() -> cms.getChildCount() == 3);
        assertEquals("Member portal", ((TextView) cms.getChildAt(0).findViewById(R.id.label)).getText().toString());
        cms.getChildAt(0).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://members.portal.example/", browser.getDataString());
    }

    @Test
    public void afterTheLinksFailToLoadTheMenuAsksForThemAgain() throws Exception {
        // A PUT to the __fail path is answered with 200, and the first links load after it leaves
        // the menu with no links; visiting the drugs section and coming back must ask again and
        // fill all three.
        HttpURLConnection failNext = (HttpURLConnection) new URL("https://api.example/__fail/api/v1/links").openConnection();
        failNext.setRequestMethod("PUT");
        assertEquals(200, failNext.getResponseCode());
        MainActivity activity = startApp();
        finishRequests();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.cms_view)).getChildCount());
        click(activity, R.id.icon_drugs);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.cms_view)).getChildCount() == 3);
    }

    @Test
    public void feedsAreStoredWithOnlyAnmfeventsOn() {
        startApp();
        FeedDao feeds = DaoHelper.getDaoSession(app).getFeedDao();
        // After the first start all three feeds are stored, and only anmfevents is both enabled
        // and ticked in the events filter.
        waitFor(() -> feeds.count() == 3);
        for (Feed feed : feeds.loadAll()) {
            boolean on = feed.getSlug().equals("anmfevents");
            assertEquals(on, feed.getEnabled());
            assertEquals(on, feed.getEnabledEventsFilter());
        }
    }

    @Test
    public void aPushMessageShowsInTheAppInFrontAndOtherwiseAsANotification() {
        // The same push is delivered twice, each time by a new service with a new start id: with
        // the activity resumed it shows as an in-app dialog, and after pause as a notification
        // whose title is the eventUid and whose text is the message.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/members")
                .putExtra("eventUid", "anmf-delegates-today")
                .putExtra("message", "Doors open at 9");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Doors open at 9", shadowOf(dialog).getMessage().toString());

        controller.pause();
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Doors open at 9", shadowOf(notification).getContentText().toString());
        assertEquals("anmf-delegates-today", shadowOf(notification).getContentTitle().toString());
    }
}
