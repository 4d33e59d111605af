package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.prirerex.utils.ToastHandler;
import au.com.prirerex.utils.VolleyHttpUtils;
import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.controllers.MyDetailsController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.fragments.AboutFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.CalculationFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.CalendarFeedsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.DosageCalculatorFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EditShiftTypesFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EventDetailsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EventRegistrationFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EventsFilterFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.EventsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ReminderFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.SettingsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftPlannerFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftTypesFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.SignInWebFragment;
import au.jalverix.anmfvic.shiftplanner.models.Calculation;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.jalverix.anmfvic.shiftplanner.models.Feed;
import au.jalverix.anmfvic.shiftplanner.models.LinkInterface;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftDetailsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.ChooseEmployerConfigFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.EmployerConfigFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.EmployerFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcDetailFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcSettingsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcShiftTypeDetailsFragment;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Employer;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayPeriod;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The one activity: shows the main menu and maps each section and action to its screen.
 */
public class MainActivity extends AppCompatActivity implements ToastHandler,
        BaseFragment.OnExternalLinkClicked, BaseFragment.CheckMemberDetails,
        MainFragment.OnSectionClickedListener,
        ShiftPlannerFragment.OnYearChangedListener,
        BaseFragment.NotificationsListener,
        ShiftPlannerFragment.OnShowSettingsFragmentListener,
        ShiftTypesFragment.OnShiftTypeSelectedListener,
        ShiftPlannerFragment.OnShowShiftDetailsFragmentListener,
        BaseFragment.OnCalculatorClickedListener,
        BaseFragment.OnSettingsMenuSelectedListener,
        EventsFragment.OnShowEventsFilterListener,
        EventsFragment.OnShowEventDetailsListener,
        BaseFragment.CheckInClickedListener,
        EventDetailsFragment.OnFragmentInteractionListener,
        SignInWebFragment.OnFragmentInteractionListener,
        ShiftDetailsFragment.Listener,
        PayCalcFragment.PayCalcFragmentListener,
        PayCalcSettingsFragment.Listener,
        ChooseEmployerConfigFragment.Listener,
        EmployerFragment.Listener,
        EmployerConfigFragment.Listener,
        PayCalcShiftTypeDetailsFragment.Listener,
        EditShiftTypesFragment.OnNewShiftTypeCreatedListener {

    private static final String TAG = "MainActivity";

    public List<LinkInterface> links;
    private String linksString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MainFragment.newInstance()).commit();
            fetchFeeds();
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this::restorePlainBar);
    }

    /**
     * Shows a screen in place of the current one, which comes back on Back. The pay calculator
     * goes in under PayCalcFragment.TAG, so returnToPayCalc finds it.
     */
    private void showScreen(Fragment fragment, String name) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(name)
                .commit();
    }

    public Typeface getTypeFace() {
        return Typeface.DEFAULT;
    }

    public String getLinksString() {
        return linksString;
    }

    public void setLinksString(String linksString) {
        this.linksString = linksString;
    }

    public void trackFragment(Fragment fragment) {
        Log.d(TAG, "showing " + fragment.getClass().getSimpleName());
    }

    /**
     * After each change of screen, puts back the plain bar unless the screen shown uses the custom
     * one, whose buttons would otherwise still act for the screen left.
     */
    private void restorePlainBar() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(shown instanceof CalculationFragment || shown instanceof EmployerConfigFragment
                || shown instanceof PayCalcShiftTypeDetailsFragment
                || shown instanceof EditShiftTypesFragment)) {
            restoreActionBar();
        }
    }

    /** Puts back the plain title bar after a screen with a custom one. */
    public void restoreActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
    }

    /** Puts the custom bar with cancel, title, reset and done in place of the title bar. */
    public void showCancelDoneActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setCustomView(R.layout.actionbar_cancel_done);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
    }

    public void membershipRequiredDialog(String sectionName) {
        new AlertDialog.Builder(this)
                .setTitle(sectionName)
                .setMessage(getString(R.string.membership_required, sectionName))
                .setPositiveButton(R.string.login, (dialog, which) -> onAction(100))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Action 100 signs in and 101 signs out. */
    public void onAction(int action) {
        switch (action) {
            case 100:
                showScreen(SignInWebFragment.newInstance(), null);
                break;
            case 101:
                signOut();
                break;
            default:
                Log.d(TAG, "action " + action);
        }
    }

    @Override
    public void externalBrowserIntent(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void checkMemberDetails(boolean refresh) {
        if (!ShiftPlannerSharedPrefs.isSignedIn(this)) {
            return;
        }
        // Only the main menu asks; it shows the refreshed card, and its gotError signs out on 401.
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        ShiftPlannerApplication application = (ShiftPlannerApplication) getApplication();
        application.AddToRequestQueue(MyDetailsController.getRequest(this, response -> {
            // An answer that arrives after signing out stores no member.
            if (ShiftPlannerSharedPrefs.isSignedIn(application)) {
                MyDetailsController.updateMemberDetails(application, response);
                mainFragment.updateMembershipCardView();
            }
        }, mainFragment), "my_details", false);
    }

    @Override
    public void SectionClicked(int id) {
        switch (id) {
            case 1:
                showShiftPlanner();
                break;
            case 2:
                showScreen(DosageCalculatorFragment.newInstance(), null);
                break;
            case 3:
                showScreen(AboutFragment.newInstance(), null);
                break;
            case 4:
                externalBrowserIntent(ShiftPlannerConfig.NEWS_URL);
                break;
            case 5:
                showScreen(EventsFragment.newInstance(), null);
                break;
            case 6:
                showScreen(PayCalcFragment.newInstance(-1L), PayCalcFragment.TAG);
                break;
            default:
                Log.d(TAG, "no screen for section " + id);
        }
    }

    @Override
    public void OnSettingsMenuSelected(int position) {
        switch (position) {
            case 0:
                showScreen(ShiftTypesFragment.newInstance(), null);
                break;
            case 1:
                showScreen(CalendarFeedsFragment.newInstance(), null);
                break;
            case 2:
                showScreen(ReminderFragment.newInstance(), null);
                break;
            default:
                Log.d(TAG, "no screen for setting " + position);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /** Shows a push message that arrives while the app is in front. */
    private final BroadcastReceiver pushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(intent.getStringExtra("message"))
                    .setPositiveButton(R.string.ok, null);
            if (url != null) {
                builder.setNeutralButton(intent.getStringExtra("urlLabel"), (dialog, which) -> externalBrowserIntent(url));
            }
            builder.show();
        }
    };

    /** Sends this device's push token to the server for the signed-in member, and keeps it. */
    private final BroadcastReceiver registrationCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            JSONObject body = new JSONObject(Collections.singletonMap("device", Collections.singletonMap("token", token)));
            String url = ShiftPlannerConfig.API_URL + "/" + ShiftPlannerConfig.DEVICE_TOKEN_PATH;
            ((ShiftPlannerApplication) getApplication()).AddToRequestQueue(VolleyHttpUtils.postCall(url, body,
                    ShiftPlannerSharedPrefs.getTokenHeaders(MainActivity.this),
                    response -> ShiftPlannerSharedPrefs.setDeviceToken(MainActivity.this, token),
                    error -> Log.d(TAG, "device token not sent " + error)), "device_token", false);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        ((ShiftPlannerApplication) getApplication()).mainActivityForeground = true;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.registerReceiver(pushMessageReceiver, new IntentFilter("push_message"));
        broadcasts.registerReceiver(registrationCompleteReceiver,
                new IntentFilter(ShiftPlannerConfig.PREF_REGISTRATION_COMPLETE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ShiftPlannerApplication) getApplication()).mainActivityForeground = false;
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.unregisterReceiver(pushMessageReceiver);
        broadcasts.unregisterReceiver(registrationCompleteReceiver);
    }

    /**
     * Action 101: the server forgets this device's push token, then signs the member out, both
     * with the token headers read before the preferences are cleared. Then the app forgets the
     * member and redraws the main menu signed out with a blank card by running its onResume, as
     * BaseFragment.gotError does.
     */
    private void signOut() {
        ShiftPlannerApplication application = (ShiftPlannerApplication) getApplication();
        Map<String, String> headers = ShiftPlannerSharedPrefs.getTokenHeaders(this);
        JSONObject body = new JSONObject(Collections.singletonMap("device",
                Collections.singletonMap("token", ShiftPlannerSharedPrefs.getDeviceToken(this))));
        Runnable signOutAtServer = () -> application.AddToRequestQueue(VolleyHttpUtils.delete(
                ShiftPlannerConfig.API_URL + ShiftPlannerConfig.SIGNOUT_PATH, null, headers,
                response -> Log.d(TAG, "signed out"), error -> Log.d(TAG, "sign out failed " + error)), "sign_out", false);
        application.AddToRequestQueue(VolleyHttpUtils.postCall(
                ShiftPlannerConfig.API_URL + "/" + ShiftPlannerConfig.DEVICE_TOKEN_DELETE_PATH, body, headers,
                response -> signOutAtServer.run(), error -> signOutAtServer.run()), "device_token_delete", false);
        ShiftPlannerSharedPrefs.signOut(this);
        MyDetailsController.clearMemberDetails(this);
        application.setMember(null);
        getSupportFragmentManager().findFragmentById(R.id.container).onResume();
    }

    /** Stores the union's event feeds; new ones start off except anmfevents. */
    private void fetchFeeds() {
        Response.Listener<JSONObject> listener = response -> {
            List<Feed> feeds = new ArrayList<>();
            try {
                JSONArray array = response.getJSONArray("feeds");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject feed = array.getJSONObject(i);
                    feeds.add(new Feed(null, feed.getString("name"), feed.getString("slug"),
                            feed.getString("icon"), null, null));
                }
            } catch (JSONException e) {
                Log.e(TAG, "bad feeds", e);
                return;
            }
            FeedController.updateFeeds(this, feeds);
        };
        String url = ShiftPlannerConfig.API_URL + "/" + ShiftPlannerConfig.FEEDS_PATH;
        ((ShiftPlannerApplication) getApplication()).AddToRequestQueue(VolleyHttpUtils.get(url, new JSONObject(),
                ShiftPlannerSharedPrefs.getTokenHeaders(this), listener,
                error -> Log.d(TAG, "feeds failed " + error)), "feeds", false);
    }

    @Override
    public void showCalculationFragment(int id, boolean addToBackstack) {
        FragmentManager manager = getSupportFragmentManager();
        if (!addToBackstack) {
            // The fresh calculation takes the current one's place, so back still leads to the menu.
            manager.popBackStackImmediate();
        }
        manager.beginTransaction()
                .replace(R.id.container, CalculationFragment.newInstance(Calculation.create(id)))
                .addToBackStack(null).commit();
        // The calculation screen uses the title and, once calculated, reset.
        showCancelDoneActionBar();
        View bar = getSupportActionBar().getCustomView();
        bar.findViewById(R.id.cancel).setVisibility(View.GONE);
        bar.findViewById(R.id.done).setVisibility(View.GONE);
        ((TextView) bar.findViewById(R.id.action_bar_title)).setText(R.string.menu_drugs);
    }

    // Pay calculator (section 6) and shift details

    /** The employer picked on the employer list, kept until the employer config screen takes it. */
    private Employer selectedEmployer;

    @Override
    public void showShiftDetailsFragment(long shiftId) {
        showScreen(ShiftDetailsFragment.newInstance(shiftId), null);
    }

    /** Opens the pay calculator for one shift, to finish setting up the types around its date. */
    @Override
    public void showPayCalc(Shift shift) {
        showScreen(PayCalcFragment.newInstance(shift.getId()), PayCalcFragment.TAG);
    }

    @Override
    public void showChooseEmployerConfig(long shiftTypeId) {
        showScreen(ChooseEmployerConfigFragment.newInstance(shiftTypeId), null);
    }

    @Override
    public void showPayCalcSettings() {
        showScreen(PayCalcSettingsFragment.newInstance(), null);
    }

    @Override
    public void showPayDetail(PayPeriod payPeriod) {
        showScreen(PayCalcDetailFragment.newInstance(payPeriod), null);
    }

    /** Edits an employer config from the settings, where no shift type is being set up. */
    @Override
    public void showEmployerConfig(long id) {
        showEmployerConfig(id, -1L);
    }

    @Override
    public void showEmployerConfig(long configId, long shiftTypeId) {
        showScreen(EmployerConfigFragment.newInstance(configId, shiftTypeId), null);
    }

    @Override
    public void showEmployer(long shiftTypeId, boolean showOther) {
        showScreen(EmployerFragment.newInstance(shiftTypeId, showOther), null);
    }

    /** Keeps the employer for popEmployer and leaves the employer list. */
    @Override
    public void employerSelected(Employer employer) {
        selectedEmployer = employer;
        getSupportFragmentManager().popBackStack();
    }

    /** The employer picked since the last call, or null; it is handed out once. */
    public Employer popEmployer() {
        Employer employer = selectedEmployer;
        selectedEmployer = null;
        return employer;
    }

    @Override
    public void showPayCalcShiftTypeDetails(long shiftTypeId, long employerConfigId) {
        showScreen(PayCalcShiftTypeDetailsFragment.newInstance(shiftTypeId, employerConfigId), null);
    }

    /** Goes back to the latest pay calculator, closing the setup screens above it. */
    @Override
    public void returnToPayCalc() {
        getSupportFragmentManager().popBackStack(PayCalcFragment.TAG, 0);
    }

    // Shift planner

    /** Set while the user is away in another app the planner opened. */
    private boolean dontGoHomeOnResume;
    /** Set when the activity comes back after the user left the app. */
    private boolean restarted;

    /** Section 1: the planner for the year last swiped to, or this year. */
    private void showShiftPlanner() {
        Integer year = ShiftPlannerSharedPrefs.getYear(this);
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                .replace(R.id.container, year == null ? ShiftPlannerFragment.newInstance() : ShiftPlannerFragment.newInstance(year))
                .addToBackStack(null).commit();
    }

    /**
     * The swipes: the year shown is replaced in place, its back stack entry by the new year's, so
     * Back still returns to the main menu. Every caller passes reuse false.
     */
    @Override
    public void showShiftPlannerFragment(int year, boolean reuse) {
        ShiftPlannerSharedPrefs.setYear(this, year);
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                .replace(R.id.container, ShiftPlannerFragment.newInstance(year))
                .addToBackStack(null).commit();
    }

    @Override
    public void updateNotifications() {
        ShiftController.resetAllNotifications(this);
    }

    public void setDontGoHomeOnResume(boolean dontGoHomeOnResume) {
        this.dontGoHomeOnResume = dontGoHomeOnResume;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * Coming back after leaving the app shows the main menu, unless the user went to an app the
     * planner opened.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (restarted && !dontGoHomeOnResume) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        restarted = false;
        dontGoHomeOnResume = false;
    }

    /** Request 2000 is the planner's for READ_CALENDAR: once granted, the planner is rebuilt with the device calendars. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (requestCode == 2000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && shown instanceof ShiftPlannerFragment) {
            getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
            getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        }
    }

    @Override
    public void showEventsFilter() {
        showScreen(EventsFilterFragment.newInstance(), null);
    }

    @Override
    public void showEventDetails(Event event) {
        showScreen(EventDetailsFragment.newInstance(event), null);
    }

    /**
     * Check-in needs a location fix; the permission is asked for here, and the screen asks for
     * fixes again when it resumes after the question.
     */
    @Override
    public void showEventRegistrationFragment(Event event) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, 3001);
        }
        showScreen(EventRegistrationFragment.newInstance(event), null);
    }

    /** The event's whole Eventbrite description. */
    @Override
    public void showEventDetailsMore(Event event) {
        new AlertDialog.Builder(this)
                .setTitle(event.label)
                .setMessage(Html.fromHtml(event.getEventbriteDescription()))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // Shift types and settings

    /** The type made last on the shift type editor, kept until the planner takes it. */
    private ShiftType newShiftType;

    /** The planner's settings menu. */
    @Override
    public void showSettingsFragment() {
        showScreen(SettingsFragment.newInstance(), null);
    }

    /**
     * Opens the shift type editor on a new type for -1, or on the type with this id. The editor
     * wires cancel and done on the custom bar in its onCreate, so the bar goes in first.
     */
    @Override
    public void OnShiftTypeSelected(int shiftTypeId) {
        showCancelDoneActionBar();
        showScreen(shiftTypeId == -1 ? EditShiftTypesFragment.newInstance()
                : EditShiftTypesFragment.newInstance(shiftTypeId), null);
    }

    @Override
    public void newShiftTypeCreated(ShiftType type) {
        newShiftType = type;
    }

    /** The type made since the last call, or null if none was; it is handed out once. */
    public ShiftType popNewShiftType() {
        ShiftType type = newShiftType;
        newShiftType = null;
        return type;
    }

    public void displayToast(int duration, String message) {
        Toast.makeText(this, message, duration).show();
    }

    /** The main menu's About row (android:onClick in fragment_main): section 3, which no icon takes. */
    public void aboutClicked(View row) {
        SectionClicked(3);
    }
}
