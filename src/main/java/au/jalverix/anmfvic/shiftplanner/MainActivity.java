package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.prirerex.utils.ToastHandler;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.CalculationFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.DosageCalculatorFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.models.Calculation;
import au.jalverix.anmfvic.shiftplanner.models.LinkInterface;

import java.util.List;

/**
 * The one activity: shows the main menu and maps each section and action to its screen.
 */
public class MainActivity extends AppCompatActivity implements ToastHandler,
        BaseFragment.OnExternalLinkClicked, BaseFragment.CheckMemberDetails,
        MainFragment.OnSectionClickedListener,
        BaseFragment.OnCalculatorClickedListener {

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
            case 2:
                showDosageCalculatorFragment();
                break;
            case 4:
                externalBrowserIntent(ShiftPlannerConfig.NEWS_URL);
                break;
            default:
                Log.d(TAG, "no screen for section " + id);
        }
    }

    private void showDosageCalculatorFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, DosageCalculatorFragment.newInstance())
                .addToBackStack(null).commit();
    }

    /** Puts back the plain bar once the calculation screen is left. */
    private final FragmentManager.OnBackStackChangedListener calculationBarRestorer = () -> {
        if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof CalculationFragment)) {
            restoreActionBar();
        }
    };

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
        manager.removeOnBackStackChangedListener(calculationBarRestorer);
        manager.addOnBackStackChangedListener(calculationBarRestorer);
    }
}
