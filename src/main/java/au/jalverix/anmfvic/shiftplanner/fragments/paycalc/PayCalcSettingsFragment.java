/*
 * Lists the saved employer configurations, with a footer button for adding one. Tapping a row or
 * the button asks the host activity, which must implement Listener, to open the config form for
 * that id. On each resume the list is reloaded from EmployerConfigController and copied into the
 * field the adapter holds, so edits made on the form show up on return.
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
import au.jalverix.anmfvic.shiftplanner.adapters.EmployerConfigArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.EmployerConfigController;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;

import java.util.ArrayList;
import java.util.List;

public class PayCalcSettingsFragment extends BaseFragment {
    public static final String TAG = "PayCalcSettingsFragment";

    private Listener listener;
    /**
     * Backs the adapter; onResume refills this same instance in place rather than replacing it.
     */
    private List<EmployerConfig> employerConfigs = new ArrayList<>();
    private ArrayAdapter arrayAdapter;

    public PayCalcSettingsFragment() {
    }

    public static PayCalcSettingsFragment newInstance() {
        return new PayCalcSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_calc_settings, container, false);
        ListView listView = (ListView)view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(android.R.id.empty));

        // The footer takes position employerConfigs.size(), for example position 2 with two
        // configs, and the click handler below skips that position.
        addFooter(listView);

        arrayAdapter = new EmployerConfigArrayAdapter(getContext(), employerConfigs, R.layout.list_cell_title_subtitle);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            // Ignore taps on the footer row
            if (i >= employerConfigs.size()) return;
            EmployerConfig employerConfig = employerConfigs.get(i);
            listener.showEmployerConfig(employerConfig.getId());
        });

        return view;
    }

    private void addFooter(ListView listView) {
        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the ListView attaches the footer itself through
        // addFooterView.
        View footer = layoutInflater.inflate(R.layout.pay_calc_settings_footer, null, false);
        TextView button = (TextView) footer.findViewById(R.id.new_entity_button);
        button.setText("Add New Employer");
        listView.addFooterView(footer);
        // -1 opens the form for a new employer
        button.setOnClickListener(v -> listener.showEmployerConfig(-1));
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);
        // Cleared and refilled in place, so the adapter created in onCreateView shows the current
        // list after notifyDataSetChanged.
        employerConfigs.clear();
        employerConfigs.addAll(EmployerConfigController.getEmployerConfigs(getActivity()));
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (Listener)context;
        }
        catch(ClassCastException e) {
            // The host context must implement Listener, or attaching fails with this exception.
            throw new ClassCastException(context.toString() + " must implement " + "PayCalcSettingsFragment.Listener");
        }
    }

    public interface Listener {
        void showEmployerConfig(long id);
    }
}
