/*
 * Shows a menu of four dosage calculators; tapping a holder passes that calculator's constant,
 * with true, to the host's showCalculationFragment. The host is cast to
 * OnCalculatorClickedListener in onAttach, and a web link opens an external page through a handler
 * this class inherits. The keyboard is hidden each time the menu resumes.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import au.jalverix.anmfvic.shiftplanner.R;

public class DosageCalculatorFragment extends BaseFragment {
    private final static String TAG = "DosageCalculator";

    /**
     * Each menu holder passes one of these values to showCalculationFragment to pick the
     * calculation to open.
     */
    public static int ORAL_MEDICATION = 0;
    public static int IVIMSC_MEDICATION = 1;
    public static int INFUSION_PUMP = 2;
    public static int DRIP_GRAVITY_FEED = 3;

    private OnCalculatorClickedListener mCalculatorClickedListener;

    public static DosageCalculatorFragment newInstance() {
        return new DosageCalculatorFragment();
    }

    public DosageCalculatorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, with a message naming the host, when it does not implement
        // OnCalculatorClickedListener, so the click handlers can use the listener directly.
        try {
            mCalculatorClickedListener = (OnCalculatorClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnCalculatorClickedListener");
        }

        Log.i(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View mainView = inflater.inflate(R.layout.fragment_dosage_calculator,
                container, false);


        ((RelativeLayout) mainView.findViewById(R.id.oralMedicationHolder)).setOnClickListener(
            v -> { mCalculatorClickedListener
                    .showCalculationFragment(ORAL_MEDICATION, true); });

        ((RelativeLayout) mainView.findViewById(R.id.IVIMSCMedicationHolder)).setOnClickListener(
            v -> {mCalculatorClickedListener
                    .showCalculationFragment(IVIMSC_MEDICATION, true);});

        ((RelativeLayout) mainView.findViewById(R.id.InfusionPumpHolder)).setOnClickListener(
            v -> { mCalculatorClickedListener
                    .showCalculationFragment(INFUSION_PUMP, true); });

        ((RelativeLayout) mainView.findViewById(R.id.DripGravityFeedHolder)).setOnClickListener(
            v -> {mCalculatorClickedListener
                    .showCalculationFragment(DRIP_GRAVITY_FEED, true);});

        (mainView.findViewById(R.id.WebLink)).setOnClickListener(
                v -> {mOnExternalLinkClicked.externalBrowserIntent("http://www.nursing-union.example/app/disclaimer");});


        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // hideKeyboard runs on every resume, so a soft keyboard still up when this menu returns is
        // asked to close.
        trackerLog(TAG);
        hideKeyboard();
    }
}
