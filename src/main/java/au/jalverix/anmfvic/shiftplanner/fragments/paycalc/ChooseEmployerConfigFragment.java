/*
 * Lists the saved employer configurations so one can be picked, optionally for a shift type id
 * passed in the arguments, where -1 means there is none. Each onResume refreshes the shift type
 * header, refills the list from EmployerConfigController and notifies the adapter. Choosing a row
 * either closes the screen when there is no shift type or asks the host Listener to show pay
 * calculation details for that shift type and employer config, and a footer button asks the
 * Listener to show a new employer. The host must implement Listener, which onAttach checks.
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
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;

import java.util.ArrayList;
import java.util.List;

public class ChooseEmployerConfigFragment extends BaseFragment
{
    public static final String TAG = "ChooseEmployerConfigFragment";
    private static final String ARG_SHIFT_TYPE_ID = "shiftTypeId";
    /**
     * The same list instance is given to the adapter in onCreateView and refilled in place in
     * onResume, so notifyDataSetChanged is enough to show new contents.
     */
    private List<EmployerConfig> employerConfigs = new ArrayList<>();
    /**
     * Kept so that onResume can notify the adapter after refilling the list.
     */
    private ArrayAdapter arrayAdapter;
    private Listener listener;


    public ChooseEmployerConfigFragment()
    {
    }


    /**
     * The id is read back through getArguments() without a null check, so instances must be
     * created here.
     */
    public static ChooseEmployerConfigFragment newInstance(long shiftTypeId)
    {
        ChooseEmployerConfigFragment fragment = new ChooseEmployerConfigFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SHIFT_TYPE_ID, shiftTypeId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_choose_employer_config, container, false);
        ListView listView = (ListView)view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        // The footer is added before setAdapter, which older Android versions require for
        // ListView.
        addFooter(listView);
        listView.setAdapter(arrayAdapter = new EmployerConfigArrayAdapter(getContext(), employerConfigs, R.layout.list_cell_title_subtitle));
        listView.setOnItemClickListener((parent, clickedView, position, id) ->
        {
            // Positions index employerConfigs directly because the footer is the only extra view
            // and it sits below the rows.
            EmployerConfig employerConfig = employerConfigs.get(position);
            // With no shift type (id -1) there is nothing to set up, so this screen just closes.
            if (getShiftTypeId() == -1L)
                getActivity().onBackPressed();
            else
                listener.showPayCalcShiftTypeDetails(getShiftType().getId(), employerConfig.getId());
        });
        return view;
    }


    private void addFooter(ListView listView)
    {
        View footer = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pay_calc_settings_footer, null, false);
        TextView newEntityButton = (TextView)footer.findViewById(R.id.new_entity_button);
        newEntityButton.setText("Add New Employer");
        listView.addFooterView(footer);
        // Passes the current shift type id, which may be -1, with isNew set to true.
        newEntityButton.setOnClickListener(view -> listener.showEmployer(getShiftTypeId(), true));
    }


    private long getShiftTypeId()
    {
        // getLong returns 0 if the key is missing.
        return getArguments().getLong(ARG_SHIFT_TYPE_ID);
    }


    private ShiftType getShiftType()
    {
        long shiftTypeId = getShiftTypeId();
        // -1 means no shift type
        if (shiftTypeId == -1L)
            return null;
        // Looked up fresh on each call, so updateHeader and row clicks see the current stored
        // shift type.
        return ShiftTypeController.getType(shiftTypeId, getContext());
    }


    private void updateHeader()
    {
        ShiftType type = getShiftType();
        View header = getView().findViewById(R.id.header);
        // With no shift type, the header is hidden and only the list is shown.
        if (type == null)
        {
            header.setVisibility(View.GONE);
        }
        else
        {
            header.setVisibility(View.VISIBLE);
            // Helper fills the banner view from the shift type before the prompt text is set.
            Helper.setupShiftTypeBanner(header, type);

            TextView text = (TextView)getView().findViewById(R.id.text);   // TODO Localise
            text.setText("Select the employer for this shift type");
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        trackerLog("ChooseEmployerConfigFragment");
        updateHeader();
        // Clearing before addAll stops rows from repeating across resumes.
        employerConfigs.clear();
        employerConfigs.addAll(EmployerConfigController.getEmployerConfigs(getActivity()));
        arrayAdapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // Throws if the host context does not implement Listener, so later calls to listener
            // can assume it is set.
            listener = (Listener)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement .Listener");
        }
    }


    /**
     * Implemented by the host activity; it receives the chosen employer config id or a request to
     * add a new employer.
     */
    public interface Listener
    {
        void showPayCalcShiftTypeDetails(long shiftTypeId, long employerConfigId);
        void showEmployer(long shiftTypeId, boolean isNew);
    }
}
