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
import au.jalverix.anmfvic.shiftplanner.models.LinkInterface;

import java.util.List;

/**
 * The one activity: shows the main menu and maps each section and action to its screen.
 */
public class MainActivity extends AppCompatActivity implements ToastHandler,
        BaseFragment.OnExternalLinkClicked, BaseFragment.CheckMemberDetails,
        MainFragment.OnSectionClickedListener {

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
            case 4:
                externalBrowserIntent(ShiftPlannerConfig.NEWS_URL);
                break;
            default:
                Log.d(TAG, "no screen for section " + id);
        }
    }
}
