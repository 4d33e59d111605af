package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.prirerex.utils.ToastHandler;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftPlannerFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftTypesFragment;
import au.jalverix.anmfvic.shiftplanner.models.LinkInterface;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;

import java.util.List;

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
        ShiftPlannerFragment.OnShowShiftDetailsFragmentListener {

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
        }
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
        Log.d(TAG, "action " + action);
    }

    @Override
    public void externalBrowserIntent(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void checkMemberDetails(boolean refresh) {
    }

    @Override
    public void SectionClicked(int id) {
        switch (id) {
            case 1:
                showShiftPlanner();
                break;
            case 4:
                externalBrowserIntent(ShiftPlannerConfig.NEWS_URL);
                break;
            default:
                Log.d(TAG, "no screen for section " + id);
        }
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

    /** The settings screen is not in the app yet. */
    @Override
    public void showSettingsFragment() {
        Log.d(TAG, "no settings screen yet");
    }

    /** The shift type editor is not in the app yet. */
    @Override
    public void OnShiftTypeSelected(int shiftTypeId) {
        Log.d(TAG, "no shift type editor yet for type " + shiftTypeId);
    }

    /** Without the shift type editor no new type has been made. */
    public ShiftType popNewShiftType() {
        return null;
    }

    /** The shift details screen is not in the app yet. */
    @Override
    public void showShiftDetailsFragment(long shiftId) {
        Log.d(TAG, "no shift details screen yet for shift " + shiftId);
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
}
