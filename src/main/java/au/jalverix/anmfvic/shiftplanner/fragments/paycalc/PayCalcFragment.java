/*
 * Hosts the pay calculator screen, which picks one of two modes on every resume. If any shift
 * types still need pay details, it lists them as a setup step, and a tap asks the host activity to
 * choose an employer config for that type. Types are checked for one shift's date, or for all when
 * the shift id is -1. Otherwise it runs the pay calculation asynchronously and lists the resulting
 * pay periods, and each period opens its detail through the host. When opened for a single shift
 * whose types need no setup, it pops itself off the back stack instead.
 */
package au.jalverix.anmfvic.shiftplanner.fragments.paycalc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.adapters.PayPeriodArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.adapters.ShiftTypeArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayCalc;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayPeriod;
import au.com.prirerex.utils.VolleyHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PayCalcFragment extends BaseFragment {
    public static final String TAG = "PayCalcFragment";
    private static final String ARG_SHIFT_ID = "SHIFT_ID";

    /**
     * This same list instance is handed to PayPeriodArrayAdapter, so results are copied into it in
     * place rather than replacing the reference.
     */
    private List<PayPeriod> payPeriods = new ArrayList<>();
    private ArrayAdapter arrayAdapter;
    private PayCalcFragmentListener listener;
    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;
    /**
     * Refetched in onCreate and on every resume, so returning from the setup screens picks up the
     * types that were completed there.
     */
    private List<ShiftType> shiftTypesToMigrate = new ArrayList<>();
    /**
     * Filled lazily by getShift and left null when the shift id is -1.
     */
    private Shift shift;

    public PayCalcFragment() {
    }

    public static PayCalcFragment newInstance(long shiftId) {
        PayCalcFragment fragment = new PayCalcFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SHIFT_ID, shiftId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_calc, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadShiftTypesToMigrate();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);
        loadShiftTypesToMigrate();
        // The settings menu is offered only once no shift types need setup.
        setHasOptionsMenu(shiftTypesToMigrate.isEmpty());

        View view = getView();
        if(shiftTypesToMigrate.isEmpty()) {
            // Opened for one shift with nothing left to set up, so no calculation is shown and the
            // fragment just returns to the previous screen.
            if(isShiftMode()) {
                goBack();
            }
            else {
                updateTitle("Pay Calculator");
                // This runs on every resume; the remarks footer is added to the ListView only once.
                setupPayCalc(view);
                runPayCalc();
            }
        }
        else {
            updateTitle("Pay Calculator Setup");
            setupMigration(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed: the application class must implement the request queue
            // listener, and the host context must implement PayCalcFragmentListener.
            addToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AddToRequestQueueListener");
        }

        try {
            listener = (PayCalcFragmentListener)context;
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PayCalcFragmentListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pay_calc_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_settings) listener.showPayCalcSettings();
        return false;
    }

    public interface PayCalcFragmentListener {
        void showChooseEmployerConfig(long shiftTypeId);
        void showPayCalcSettings();
        void showPayDetail(PayPeriod payPeriod);
    }

    private void goBack() {
        getParentFragmentManager().popBackStack();
    }

    private boolean isShiftMode() {
        return getShift() != null;
    }

    private void updateTitle(String title) {
        setTitle(title);
        ((MainActivity)getActivity()).restoreActionBar();
    }

    private void loadShiftTypesToMigrate() {
        // Passes the shift's date when opened for a shift, or null otherwise, so PayCalc decides
        // which types need migration for that date or overall.
        shiftTypesToMigrate = payCalc().getShiftTypesRequireMigration((getShift() == null) ? null : getShift().getDate());
    }

    private Shift getShift() {
        // A null field means either not looked up yet or no shift, so with id -1 the arguments are
        // read again on every call.
        if(shift == null) {
            long shiftId = getArguments().getLong(ARG_SHIFT_ID);
            // -1 means no specific shift was given
            if(shiftId == -1) shift = null;
            else shift = ShiftController.getShift(getContext(), shiftId);
        }

        return shift;
    }

    private void setupPayCalc(View view) {
        View header = view.findViewById(R.id.header);
        // The header only carries the setup message, so it is hidden in calculation mode; the same
        // layout serves both modes.
        header.setVisibility(View.GONE);

        ListView listView = (ListView)view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(android.R.id.empty));

        View remarksFooter = LayoutInflater.from(getContext()).inflate(R.layout.pay_calc_remarks, null);
        TextView remarks = (TextView)remarksFooter.findViewById(R.id.remarks);
        remarks.setText("Any shift with the employer set to 'Other' will be excluded from the Pay Calculator.");
        if (listView.getFooterViewsCount() == 0) listView.addFooterView(remarksFooter);

        // A new adapter is built on each resume over the same payPeriods list, so the previous
        // results stay visible until the new run finishes.
        arrayAdapter = new PayPeriodArrayAdapter(getContext(), payPeriods);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            // Ignore taps on the footer row
            if (i >= payPeriods.size()) return;
            PayPeriod payPeriod = payPeriods.get(i);
            listener.showPayDetail(payPeriod);
        });
    }

    private void setupMigration(View view) {
        hideProgressBar();

        View header = view.findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);

        TextView headerTextView = (TextView) header.findViewById(R.id.text);
        final String text = "To use the Pay Calculator, we need some additional details for the shift types that are "
                + "currently in your shift planner.";
        headerTextView.setText(text);

        ListView listView = (ListView)view.findViewById(R.id.list_view);
        // Positions map straight to indices in shiftTypesToMigrate.
        arrayAdapter = new ShiftTypeArrayAdapter(getContext(), shiftTypesToMigrate);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            ShiftType shiftType = shiftTypesToMigrate.get(i);
            listener.showChooseEmployerConfig(shiftType.getId());
        });
    }

    private PayCalc payCalc() {
        // A new PayCalc is built on each call with the current context and request queue listener;
        // no instance is kept between calls.
        return new PayCalc(getContext(), addToRequestQueueListener);
    }

    private void runPayCalc() {
        try {
            PayCalc payCalc = payCalc();
            // run can throw JSONException before it starts, and the catch below shows its message;
            // results and errors arrive later through the listener.
            payCalc.run(new PayCalc.Listener() {
                @Override
                public void done(List periods) {
                    Log.d(TAG, "Done!");
                    // The contents are replaced in place, so the adapter, which holds this same
                    // list, shows the new periods once it is notified.
                    payPeriods.clear();
                    payPeriods.addAll(periods);
                    arrayAdapter.notifyDataSetChanged();
                    hideProgressBar();
                }

                @Override
                public void error(String error) {
                    Log.e(TAG, error);
                    hideProgressBar();
                    showError(error);
                }
            }, getShift());
        }
        catch(JSONException e) {
            showError(e.getMessage());
        }
    }

    private void hideProgressBar() {
        View view = getView();
        // The calculation callback can arrive after the view has been destroyed, when getView
        // returns null and there is nothing to hide.
        if(view == null) return;
        View progress = view.findViewById(android.R.id.progress);
        progress.setVisibility(View.GONE);
    }
}
