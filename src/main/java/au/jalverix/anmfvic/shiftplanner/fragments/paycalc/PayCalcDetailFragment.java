/*
 * Shows the line items of one pay period in a list, with its gross earnings as a footer row; the
 * period arrives as a serialized argument. Tapping an item records it as the selection and shows
 * its description alert. Descriptions are fetched once through a service on the application's
 * request queue and then cached in a field, so later taps reuse them. A flag blocks duplicate
 * requests while the first fetch is pending, and it is cleared on failure so the next tap retries.
 */
package au.jalverix.anmfvic.shiftplanner.fragments.paycalc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.adapters.PayItemArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayItem;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayPeriod;
import au.jalverix.anmfvic.shiftplanner.services.paycalc.ItemDescriptionService;
import au.com.prirerex.utils.VolleyHttpUtils;

import java.util.List;

public class PayCalcDetailFragment extends BaseFragment {
    public static final String TAG = "PayCalcDetailFragment";
    private static final String ARG_PAY_PERIOD = "PAY_PERIOD";

    private PayPeriod payPeriod;
    /**
     * Overwritten by every tap and read only when the alert is shown, so if several taps arrive
     * during a pending load the alert shows the last one.
     */
    private PayItem selectedPayItem;
    /**
     * Null until the first successful load, then reused for the fragment's lifetime and never
     * fetched again.
     */
    private List<ItemDescription> itemDescriptions;

    /** Set while the first load is pending, so further taps start no more requests. */
    private boolean loadingItemDescriptions;

    private ArrayAdapter arrayAdapter;

    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;

    public PayCalcDetailFragment() {
    }

    public static PayCalcDetailFragment newInstance(PayPeriod payPeriod) {
        PayCalcDetailFragment fragment = new PayCalcDetailFragment();
        Bundle args = new Bundle();
        // The period travels as a Serializable in the arguments, so it survives the framework
        // recreating the fragment.
        args.putSerializable(ARG_PAY_PERIOD, payPeriod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_calc_detail, container, false);
        setupListView(inflater, view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            payPeriod = (PayPeriod)getArguments().getSerializable(ARG_PAY_PERIOD);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Taken from the application context, not the activity, so the application class must
            // implement the listener.
            addToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AddToRequestQueueListener");
        }
    }

    private void setupListView(LayoutInflater inflater, View parent) {
        ListView listView = (ListView)parent.findViewById(R.id.list_view);
        listView.setEmptyView(parent.findViewById(android.R.id.empty));
        // Relies on onCreate having read payPeriod from the arguments; the fragment lifecycle runs
        // onCreate before onCreateView.
        arrayAdapter = new PayItemArrayAdapter(getContext(), payPeriod.getItems());

        View grossEarningsFooter = inflater.inflate(R.layout.pay_calc_gross_earnings, null, false);
        TextView textView = (TextView)grossEarningsFooter.findViewById(R.id.gross_earnings);
        textView.setText(payPeriod.formattedGrossEarnings());
        // The footer takes position items.size(), for example position 3 when there are three
        // items, and the click handler below filters that position out.
        listView.addFooterView(grossEarningsFooter);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Ignore taps on the footer row
            if (i >= payPeriod.getItems().size()) return;
            selectedPayItem = payPeriod.getItems().get(i);
            loadItemDescriptions();
        });
    }

    private void loadItemDescriptions() {
        // While the first load is still pending, a further tap only changes the item its alert
        // shows.
        if(itemDescriptions == null) {
            if (loadingItemDescriptions) return;
            loadingItemDescriptions = true;
            ItemDescriptionService itemDescriptionService = new ItemDescriptionService(getContext(), addToRequestQueueListener);
            itemDescriptionService.load(descriptions -> {
                this.itemDescriptions = descriptions;
                showItemDescriptionAlert();
            }, error -> {
                // Clearing the flag only on failure lets the next tap start a new request; on
                // success itemDescriptions is set, so the flag is no longer consulted.
                loadingItemDescriptions = false;
                showError(error);
            });
        }
        else {
            showItemDescriptionAlert();
        }
    }

    private void showItemDescriptionAlert() {
        Helper.showItemDescriptionAlert(getContext(), selectedPayItem, itemDescriptions);
    }
}
