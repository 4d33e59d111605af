/*
 * Shows one shift, found by the id in its arguments, with a header banner and a list of the pay
 * items calculated for it. On each resume it takes one of three paths. A shift whose type belongs
 * to the OTHER employer config gets a fixed message. A shift whose types need migration shows a
 * setup button that hands the shift to the host through Listener. Otherwise PayCalc runs and fills
 * payItems and the gross earnings footer when it is done. Tapping an item loads the item
 * descriptions once, caches them, and shows an alert for that item.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.adapters.PayItemArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.Helper;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.ItemDescription;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayCalc;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayItem;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayPeriod;
import au.jalverix.anmfvic.shiftplanner.services.paycalc.ItemDescriptionService;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.Utils;
import au.com.prirerex.utils.VolleyHttpUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShiftDetailsFragment extends BaseFragment {
    public static final String TAG = "ShiftDetailsFragment";

    private static final String ARG_SHIFT_ID = "SHIFT_ID";

    @BindView(R.id.header)
    View header;
    private Listener listener;

    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.setup)
    View setupButton;
    @BindView(android.R.id.empty)
    View emptyView;
    @BindView(R.id.empty_message)
    TextView emptyMessage;
    private ArrayAdapter arrayAdapter;
    /**
     * The adapter is built over this same list, so it is changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<PayItem> payItems = new ArrayList<>();

    private TextView grossEarnings;
    /**
     * Set before loadItemDescriptions, so a description load that finishes later still shows the
     * item that was tapped.
     */
    private PayItem selectedPayItem;
    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;
    /**
     * Stays null until the first successful load, then serves every later tap without another
     * request.
     */
    private List<ItemDescription> itemDescriptions;
    /**
     * Stays null until the first calculation finishes; the click handler uses this to ignore taps
     * made before results arrive.
     */
    private PayPeriod payPeriod;

    public interface Listener {
        void showPayCalc(Shift shift);
    }

    /**
     * The id is kept in the arguments Bundle so it survives re-creation of the fragment;
     * getShiftId reads it back.
     */
    public static ShiftDetailsFragment newInstance(long shiftId) {
        ShiftDetailsFragment fragment = new ShiftDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SHIFT_ID, shiftId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shift_details, container, false);
        ButterKnife.bind(this, rootView);

        // Both setup steps use views bound by ButterKnife just above, so binding has to come
        // first.
        setupShiftBanner();
        setupListView(inflater, rootView);

        setupButton.setOnClickListener((view) -> runPayCalcSetup());

        return rootView;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // This listener comes from the application context, while Listener below comes from
            // the context itself.
            addToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AddToRequestQueueListener");
        }

        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement .Listener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);
        setTitle("Shift Details");
        // Hidden on every resume, so only runOrMigrate can show it again.
        setupButton.setVisibility(View.GONE);
        Long employerConfId = getShift().getShiftType().getEmployerConfigId();
        // employerConfId is a Long; the null check comes first because comparing it with ==
        // unboxes it.
        if (employerConfId != null && employerConfId == EmployerConfig.OTHER_ID) {
            setEmptyMessage(R.string.pay_calc_other_shift);
        } else {
            runOrMigrate();
        }
    }

    private void setEmptyMessage(int message) {
        emptyMessage.setText(message);
    }

    private PayCalc payCalc() {
        // Each call builds a new PayCalc, so no calculator state carries over between runs.
        return new PayCalc(getContext(), addToRequestQueueListener);
    }

    private void runOrMigrate() {
        // Migration is checked against the shift's date. A non-empty result shows the setup path;
        // an empty one runs the calculation.
        List<ShiftType> shiftTypes = payCalc().getShiftTypesRequireMigration(getShift().getDate());
        if (!shiftTypes.isEmpty()) {
            setupButton.setVisibility(View.VISIBLE);
            setEmptyMessage(R.string.pay_calc_empty_shift_mode);
        } else {
            runPayCalc();
        }
    }

    private void runPayCalc() {
        // This message appears in the list's empty view until results fill the list.
        setEmptyMessage(R.string.pay_calc_loading);
        try {
            Shift shift = getShift();

            payCalc().run(new PayCalc.Listener() {
                @Override
                public void done(List<PayPeriod> payPeriods) {
                    Log.d(TAG, "Done!");

                    // Only the first returned pay period is used.
                    payPeriod = payPeriods.get(0);
                    payItems.clear();
                    payItems.addAll(payPeriod.getItems());
                    // grossEarnings is the footer TextView created in setupListView, so this
                    // callback relies on onCreateView having run.
                    grossEarnings.setText(payPeriod.formattedGrossEarnings());
                    arrayAdapter.notifyDataSetChanged();
                }

                @Override
                public void error(String error) {
                    Log.e(TAG, error);
                    showError(error);
                }
            }, shift);
        } catch (JSONException e) {
            // A JSONException thrown while starting the run is shown in the same way as an error
            // from the callback.
            showError(e.getMessage());
        }
    }

    private void runPayCalcSetup() {
        listener.showPayCalc(getShift());
    }

    private long getShiftId() {
        return getArguments().getLong(ARG_SHIFT_ID);
    }

    private Shift getShift() {
        return ShiftController.getShift(getContext(), getShiftId());
    }

    private void setupShiftBanner() {
        Shift shift = getShift();

        TextView title = (TextView) header.findViewById(R.id.title);
        title.setText(shift.getShiftType().getTitle());

        TextView subtitle = (TextView) header.findViewById(R.id.subtitle);
        subtitle.setText(shift.getShiftType().getExtraDetails());
        // The subtitle is hidden when the shift type has no extra details.
        subtitle.setVisibility(Utils.blank(shift.getShiftType().getExtraDetails()) ? View.GONE : View.VISIBLE);

        TextView times = (TextView) header.findViewById(R.id.times);
        // The date is shown as the day without a leading zero, the full month name and a
        // four-digit year, in upper case, followed by the shift type's times.
        times.setText(DateUtils.format(shift.getDate(), "d MMMM yyyy").toUpperCase() + ", " +
                shift.getShiftType().getTimes());

        ImageView icon = (ImageView) header.findViewById(R.id.icon);
        icon.setImageDrawable(shift.getShiftType().getIconDrawable());
    }

    private void setupListView(LayoutInflater inflater, View rootView) {
        listView.setEmptyView(emptyView);
        arrayAdapter = new PayItemArrayAdapter(getContext(), payItems);
        View footer = inflater.inflate(R.layout.pay_calc_gross_earnings, null, false);
        grossEarnings = (TextView) footer.findViewById(R.id.gross_earnings);
        TextView remarks = (TextView) footer.findViewById(R.id.remarks);
        remarks.setText("Refer to the Pay Calculator for additional allowances calculated across a pay period.");
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footer);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Ignore clicks on the footer or before results are loaded
            if (payPeriod == null || position >= payPeriod.getItems().size()) {
                return;
            }
            // payPeriod's items hold the same contents as payItems, so the tapped position maps
            // straight to an item.
            selectedPayItem = payPeriod.getItems().get(position);
            loadItemDescriptions();
        });
    }

    private void loadItemDescriptions() {
        // The first tap fetches the descriptions and shows the alert from the callback; later taps
        // reuse the cache.
        if (itemDescriptions == null) {
            new ItemDescriptionService(getContext(), addToRequestQueueListener).load(itemDescriptions -> {
                this.itemDescriptions = itemDescriptions;
                showItemDescriptionAlert();
            }, error -> {
                showError(error);
            });
        } else {
            showItemDescriptionAlert();
        }
    }

    private void showItemDescriptionAlert() {
        Helper.showItemDescriptionAlert(getContext(), selectedPayItem, itemDescriptions);
    }
}
