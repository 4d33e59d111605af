package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import au.com.prirerex.utils.ToastHandler;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftDetailsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.ChooseEmployerConfigFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.EmployerConfigFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.EmployerFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcDetailFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcSettingsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcShiftTypeDetailsFragment;
import au.jalverix.anmfvic.shiftplanner.models.LinkInterface;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Employer;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayPeriod;

import java.util.List;

/**
 * The one activity: shows the main menu and maps each section and action to its screen.
 */
public class MainActivity extends AppCompatActivity implements ToastHandler,
        BaseFragment.OnExternalLinkClicked, BaseFragment.CheckMemberDetails,
        MainFragment.OnSectionClickedListener,
        ShiftDetailsFragment.Listener,
        PayCalcFragment.PayCalcFragmentListener,
        PayCalcSettingsFragment.Listener,
        ChooseEmployerConfigFragment.Listener,
        EmployerFragment.Listener,
        EmployerConfigFragment.Listener,
        PayCalcShiftTypeDetailsFragment.Listener {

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
        getSupportFragmentManager().addOnBackStackChangedListener(this::payCalcBackStackChanged);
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
            case 4:
                externalBrowserIntent(ShiftPlannerConfig.NEWS_URL);
                break;
            case 6:
                showPayCalcScreen(PayCalcFragment.newInstance(-1L), PayCalcFragment.TAG);
                break;
            default:
                Log.d(TAG, "no screen for section " + id);
        }
    }

    // Pay calculator (section 6) and shift details

    /** The employer picked on the employer list, kept until the employer config screen takes it. */
    private Employer selectedEmployer;

    /**
     * Shows a pay calculator screen in place of the current one, which comes back on Back. The
     * pay calculator itself goes in under PayCalcFragment.TAG, so returnToPayCalc finds it.
     */
    private void showPayCalcScreen(Fragment fragment, String name) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(name)
                .commit();
    }

    /**
     * The lists of employers and employer configs neither set a title nor put up their own bar,
     * so coming to them from a screen with the cancel/done bar brings back the plain one, whose
     * buttons would otherwise still act for the screen left.
     */
    private void payCalcBackStackChanged() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof PayCalcSettingsFragment || shown instanceof ChooseEmployerConfigFragment
                || shown instanceof EmployerFragment) {
            restoreActionBar();
        }
    }

    public void showShiftDetailsFragment(long shiftId) {
        showPayCalcScreen(ShiftDetailsFragment.newInstance(shiftId), null);
    }

    /** Opens the pay calculator for one shift, to finish setting up the types around its date. */
    @Override
    public void showPayCalc(Shift shift) {
        showPayCalcScreen(PayCalcFragment.newInstance(shift.getId()), PayCalcFragment.TAG);
    }

    @Override
    public void showChooseEmployerConfig(long shiftTypeId) {
        showPayCalcScreen(ChooseEmployerConfigFragment.newInstance(shiftTypeId), null);
    }

    @Override
    public void showPayCalcSettings() {
        showPayCalcScreen(PayCalcSettingsFragment.newInstance(), null);
    }

    @Override
    public void showPayDetail(PayPeriod payPeriod) {
        showPayCalcScreen(PayCalcDetailFragment.newInstance(payPeriod), null);
    }

    /** Edits an employer config from the settings, where no shift type is being set up. */
    @Override
    public void showEmployerConfig(long id) {
        showEmployerConfig(id, -1L);
    }

    @Override
    public void showEmployerConfig(long configId, long shiftTypeId) {
        showPayCalcScreen(EmployerConfigFragment.newInstance(configId, shiftTypeId), null);
    }

    @Override
    public void showEmployer(long shiftTypeId, boolean showOther) {
        showPayCalcScreen(EmployerFragment.newInstance(shiftTypeId, showOther), null);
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
        showPayCalcScreen(PayCalcShiftTypeDetailsFragment.newInstance(shiftTypeId, employerConfigId), null);
    }

    /** Goes back to the latest pay calculator, closing the setup screens above it. */
    @Override
    public void returnToPayCalc() {
        getSupportFragmentManager().popBackStack(PayCalcFragment.TAG, 0);
    }
}
