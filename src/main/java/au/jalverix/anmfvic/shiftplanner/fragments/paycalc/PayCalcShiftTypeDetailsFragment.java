/*
 * Edits the pay details of one shift type: its type and its qualification level, each chosen from
 * a dialog, with the employer config id passed in the arguments. The shift type is reloaded from
 * ShiftTypeController on every resume, while the user's picks are kept in separate fields. The
 * view therefore shows each pick if one was made and the stored value otherwise. Done validates
 * the employer config id, copies the picks onto the shift type, saves it and asks the host to
 * return to the pay calculator. Back leaves without saving.
 */
package au.jalverix.anmfvic.shiftplanner.fragments.paycalc;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.adapters.QualificationArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.adapters.ShiftTypeTypeArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.ShiftTypeType;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Qualification;
import au.jalverix.anmfvic.shiftplanner.services.paycalc.QualificationService;
import au.com.prirerex.utils.VolleyHttpUtils;

import java.util.List;

public class PayCalcShiftTypeDetailsFragment extends BaseFragment {
    public static final String TAG = "ChooseEmployerConfigF";
    private static final String ARG_SHIFT_TYPE_ID = "shiftTypeId";
    private static final String ARG_EMPLOYER_CONFIG_ID = "employerConfigId";

    private ShiftType shiftType;
    /**
     * The root of the inflated layout, kept so setupInput and setValue can find rows within it.
     */
    private View view;
    /**
     * Null until the user picks from the dialog; null means the stored type is kept.
     */
    private ShiftTypeType selectedShiftTypeType;
    private Listener listener;
    /**
     * Null until the user picks from the dialog; null means the stored qualification is kept.
     */
    private Qualification selectedQualification;
    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;

    public static PayCalcShiftTypeDetailsFragment newInstance(long shiftTypeId, long employerConfigId) {
        PayCalcShiftTypeDetailsFragment fragment = new PayCalcShiftTypeDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SHIFT_TYPE_ID, shiftTypeId);
        args.putLong(ARG_EMPLOYER_CONFIG_ID, employerConfigId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pay_calc_shift_type_details, container, false);
        // The label inside the details section row is reused here as the section header.
        TextView header = (TextView)view.findViewById(R.id.details_section).findViewById(R.id.label);
        header.setText("SHIFT TYPE DETAILS");

        setupInput(R.id.shift_type, "Type");
        setupInput(R.id.qualification, "Qualification level");

        view.findViewById(R.id.qualification).setOnClickListener(v -> loadQualifications());
        view.findViewById(R.id.shift_type).setOnClickListener(v -> selectTypeDialog());

        return view;
    }

    private void updateView() {
        // With no pick made on this screen, the stored label from shiftType is shown.
        String text = (selectedShiftTypeType == null) ? shiftType.getTypeLabel() : selectedShiftTypeType.toString();
        setValue(R.id.shift_type, text);

        text = (selectedQualification == null) ? shiftType.getQualificationName() : selectedQualification.getName();
        setValue(R.id.qualification, text);
    }

    private void setupInput(int id, String label) {
        View view = this.view.findViewById(id);
        TextView textView = (TextView)view.findViewById(R.id.label);
        textView.setText(label);
    }

    private void setValue(int id, String value) {
        View view = this.view.findViewById(id);
        TextView textView = (TextView)view.findViewById(R.id.value);
        textView.setText(value);
    }

    private ShiftType getShiftType() {
        long id = getArguments().getLong(ARG_SHIFT_TYPE_ID);
        // Read fresh from the controller on each resume, so in-memory changes from an earlier
        // visit, such as the employer config cleared by Back, are dropped.
        return ShiftTypeController.getType(id, getContext());
    }

    private void updateHeader() {
        View parent = getView();
        View header = parent.findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);

        // Set on the in-memory copy before the banner is built from shiftType; nothing is
        // persisted here.
        shiftType.setEmployerConfigId(getEmployerConfigId());

        Helper.setupShiftTypeBanner(header, shiftType);

        TextView headerTextView = (TextView)getView().findViewById(R.id.text);
        headerTextView.setText("Complete these details for this shift type");
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);

        MainActivity activity = (MainActivity)getActivity();
        // Switches the action bar before setupActionBar looks up its cancel and done views.
        activity.showCancelDoneActionBar();
        setupActionBar();

        // Must come before updateHeader and updateView, which both read shiftType.
        shiftType = getShiftType();
        updateHeader();
        updateView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            addToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AddToRequestQueueListener");
        }

        try {
            listener = (Listener)context;
        }
        catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement .Listener");
        }
    }

    private void setupActionBar() {
        MainActivity activity = ((MainActivity)getActivity());
        View customView = activity.getSupportActionBar().getCustomView();
        TextView cancel = (TextView)customView.findViewById(R.id.cancel);
        cancel.setText("Back");
        View done = customView.findViewById(R.id.done);

        cancel.setOnClickListener(view1 -> {
            // Only the in-memory copy is cleared and nothing is saved, so the stored shift type is
            // unchanged.
            shiftType.setEmployerConfig(null);
            getActivity().onBackPressed();
        });
        done.setOnClickListener(view12 -> validateAndSave());
    }

    private void selectTypeDialog() {
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.select_shift_type));

        ArrayAdapter<ShiftTypeType> arrayAdapter = new ShiftTypeTypeArrayAdapter(getContext(), ShiftTypeType.values());

        builder.setAdapter(arrayAdapter, (dialog, position) -> {
            // position indexes ShiftTypeType.values(), the same array the adapter shows, so dialog
            // row 0 is the first enum constant.
            selectedShiftTypeType = ShiftTypeType.values()[position];
            updateView();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void loadQualifications() {
        // Each tap creates a new service and a new request; nothing is cached between taps.
        QualificationService qualificationService = new QualificationService(getContext(), addToRequestQueueListener);
        // A failed load shows its error, and no dialog opens.
        qualificationService.loadQualifications(this::selectQualificationDialog,
                error -> showError(error));
    }

    private void selectQualificationDialog(List<Qualification> qualifications) {
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.select_qualification));

        ArrayAdapter<Qualification> arrayAdapter = new QualificationArrayAdapter(getContext(), qualifications);
        builder.setAdapter(arrayAdapter, (dialog, position) -> {
            // position indexes the same list that was given to the adapter.
            selectedQualification = qualifications.get(position);
            updateView();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private long getEmployerConfigId() {
        // Bundle.getLong yields 0 when the key is absent, and validateAndSave rejects 0.
        return getArguments().getLong(ARG_EMPLOYER_CONFIG_ID);
    }

    private void validateAndSave() {
        try {
            long employerConfigId = getEmployerConfigId();
            // Zero or negative ids are rejected; for example, 0 gives "Bad employer config id -
            // 0", which the catch below shows, and nothing is saved.
            if (employerConfigId <= 0) {
                throw new Exception("Bad employer config id - " + employerConfigId);
            }
            shiftType.setEmployerConfigId(employerConfigId);

            // When no type was picked, the stored type is kept; otherwise the enum constant's name
            // is stored.
            if(selectedShiftTypeType != null) shiftType.setType(selectedShiftTypeType.name());

            // Likewise the stored qualification is kept; picking N/A stores its empty code.
            if (selectedQualification != null) {
                shiftType.setQualificationName(selectedQualification.getName());
                shiftType.setQualificationCode(selectedQualification.getCode());
            }

            // Reached only when the id check passes; any exception from here is shown through
            // showError, and the host is then not notified.
            ShiftTypeController.updateShiftType(getContext(), shiftType);
            listener.returnToPayCalc();
        }
        catch(Exception e) {
            showError(e.getMessage());
        }
    }

    public interface Listener {
        void returnToPayCalc();
    }
}
