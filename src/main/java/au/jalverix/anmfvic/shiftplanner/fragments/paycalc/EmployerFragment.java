/*
 * Shows employers fetched from the pay calculator web service and reports the one tapped. onResume
 * sends the request through the application's Volley queue. The response callback rebuilds the
 * shared employers list in place, optionally adds a "not on this list" entry, sorts the list by
 * name and refreshes the adapter that onCreateView bound to the same list. A real employer is
 * handed to the activity's Listener and, when a shift type id was given, the activity is also
 * asked to open a new employer config. The special entry instead clears the shift type's employer
 * config and shows a message.
 */
package au.jalverix.anmfvic.shiftplanner.fragments.paycalc;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.adapters.EmployerArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Employer;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployerFragment extends BaseFragment {

    public static final String TAG = "EmployerFragment";
    private static final String ARG_SHIFT_TYPE_ID = "shiftTypeId";
    private static final String ARG_SHOW_OTHER = "showOther";
    /**
     * Matched by reference in employerSelected, so only this exact instance takes the
     * other-employer path. Each constructor call resets its id to null and sets its label.
     */
    private static final Employer OTHER_EMPLOYER = new Employer();
    private List<Employer> employers = new ArrayList<>();
    private EmployerArrayAdapter arrayAdapter;
    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;
    private Listener listener;
    /**
     * Clears and refills the list object the adapter already holds rather than replacing it, so
     * notifyDataSetChanged is enough to redraw. The progress bar is hidden before parsing.
     */
    private Response.Listener response = (Response.Listener<JSONArray>) jsonArray -> {
        hideProgressBar();
        try {
            employers.clear();
            if (getShowOther()) {
                employers.add(OTHER_EMPLOYER);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject employerJson = jsonArray.getJSONObject(i);
                Employer employer = new Employer();
                employer.setId(employerJson.getString("id"));
                employer.setName(employerJson.getString("name"));
                employers.add(employer);
                // Names are compared with String.compareTo, which is case-sensitive, and the other
                // entry is sorted by its label along with the rest.
                Comparator<Employer> employerComparator = (e1, e2) -> e1.getName().compareTo(e2.getName());
                Collections.sort(employers, employerComparator);
            }
            arrayAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // The entries read so far are shown, so the rows match the list that taps read.
            arrayAdapter.notifyDataSetChanged();
        }
    };
    /**
     * On failure only the progress bar is hidden, and the list keeps whatever it held before.
     */
    Response.ErrorListener error = error -> {
        hideProgressBar();
    };

    public EmployerFragment() {
        OTHER_EMPLOYER.setId(null);
        OTHER_EMPLOYER.setName("My employer is not on this list");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param shiftTypeId Id of the shift type, or -1 for none.
     * @param showOther   Whether to offer the "not on this list" entry.
     * @return A new instance of fragment EmployerFragment.
     */
    public static EmployerFragment newInstance(long shiftTypeId, boolean showOther) {
        EmployerFragment fragment = new EmployerFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SHIFT_TYPE_ID, shiftTypeId);
        args.putBoolean(ARG_SHOW_OTHER, showOther);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employer, container, false);

        ListView listView = view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        // The adapter wraps the same employers list that the response callback refills.
        arrayAdapter = new EmployerArrayAdapter(getContext(), employers);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener((adapterView, view1, position, id) -> {
            // The tapped row is marked as selected and redrawn before the choice is handled.
            arrayAdapter.setSelectedIndex(position);
            arrayAdapter.notifyDataSetChanged();
            employerSelected(employers.get(position));

        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);
        updateHeader();
        // Reloads the employers on every resume, so the list is fetched each time the screen is
        // shown.
        loadData();

    }


    /**
     * Confirms that the containing Activity has implemented the required callback interface
     *
     * @param context The context this Fragment is attached to
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            addToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context
                    .getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddToRequestQueueListener");
        }
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement .Listener");
        }
    }

    private void employerSelected(Employer employer) {
        // Compared by reference to the shared instance, not by id or name.
        if (employer == OTHER_EMPLOYER) {
            ShiftType shiftType = getShiftType();
            // -1 is stored as the shift type's employer config id, when there is a shift type, and
            // saved before the message appears. OK then returns to the pay calculator, and Cancel
            // just closes the dialog.
            if (shiftType != null) {
                shiftType.setEmployerConfigId(EmployerConfig.OTHER_ID);
                ShiftTypeController.updateShiftType(getContext(), shiftType);
            }
            showOtherEmployerDialog();
        } else {
            listener.employerSelected(employer);
            // Only when a shift type id was given does the activity also open a config screen,
            // with -1 as the config id.
            if (getShiftType() != null) {
                listener.showEmployerConfig(-1L, getShiftTypeId());
            }
        }
    }

    private void updateHeader() {
        ShiftType shiftType = getShiftType();
        View headerView = getView().findViewById(R.id.header);
        if (shiftType == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            Helper.setupShiftTypeBanner(headerView, shiftType);
        }
    }

    private long getShiftTypeId() {
        return getArguments().getLong(ARG_SHIFT_TYPE_ID);
    }

    private boolean getShowOther() {
        return getArguments().getBoolean(ARG_SHOW_OTHER);
    }

    private ShiftType getShiftType() {
        long id = getShiftTypeId();
        return id == -1 ? null : ShiftTypeController.getType(getShiftTypeId(), getContext());
    }

    private void loadData() {
        JsonArrayRequest request = VolleyHttpUtils.getArray(
                "https://paycalc.example/api/v1/paycalc/employers",
                null,
                ShiftPlannerSharedPrefs.getTokenHeaders(getContext()),
                response, error);
        addToRequestQueueListener.AddToRequestQueue(request, "employers", false);
    }

    // Private Methods
    private void hideProgressBar() {
        // getView() is null when the response arrives after the view has been destroyed, so the
        // progress bar is only touched while the view exists.
        View view = getView();
        if (view != null) {
            view.findViewById(android.R.id.progress).setVisibility(View.GONE);
        }
    }

    private void showOtherEmployerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(null);
        builder.setMessage(R.string.pay_calc_other_employer_message);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            listener.returnToPayCalc();
        });
        builder.create().show();
    }

    public interface Listener {
        void employerSelected(Employer employer);

        void returnToPayCalc();

        void showEmployerConfig(long configId, long shiftTypeId);
    }

}
