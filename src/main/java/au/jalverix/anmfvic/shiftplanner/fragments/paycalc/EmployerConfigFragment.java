/*
 * Edits one employer configuration for the pay calculator: the employer, pay code, employment
 * type, fortnightly pay period start, cup day holiday and two allowance switches. onCreate either
 * loads the config through EmployerConfigController or builds a new one. onCreateView labels the
 * rows, wires their handlers and fills in the values. Each dialog or switch writes straight into
 * the shared employerConfig field and calls updateView to redraw the rows. The employer is chosen
 * on another screen and arrives through MainActivity.popEmployer when this screen resumes. Done or
 * Next validates, then inserts or updates the config, and either goes back or moves on to the
 * shift type details.
 */
package au.jalverix.anmfvic.shiftplanner.fragments.paycalc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.controllers.EmployerConfigController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;
import au.jalverix.anmfvic.shiftplanner.models.EmploymentType;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Employer;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayCode;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayCodeHelper;
import au.com.prirerex.utils.Utils;
import au.com.prirerex.utils.VolleyHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EmployerConfigFragment extends BaseFragment {

    /**
     * Name passed to trackerLog each time the screen resumes.
     */
    public static final String TAG = "PayCalcDetailFragment";
    private static final String ARG_EMPLOYER_CONFIG_ID = "EMPLOYER_CONFIG_ID";
    private static final String ARG_SHIFT_TYPE_ID = "SHIFT_TYPE_ID";
    /**
     * The config being edited. Dialogs and switches change it in memory, and only saveEntity
     * writes it to storage.
     */
    private EmployerConfig employerConfig;
    private View view;
    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;
    private Listener listener;
    /**
     * Set by loadAndShowPayCodePrompt just before the prompt opens. checkPayCode matches the typed
     * code against this list.
     */
    private List<PayCode> payCodes;

    /**
     * An employerConfigId of -1 asks for a new config. A shiftTypeId of -1 means no shift type,
     * which hides the header, changes the button labels and makes a save return to the previous
     * screen.
     */
    public static EmployerConfigFragment newInstance(long employerConfigId, long shiftTypeId) {
        EmployerConfigFragment fragment = new EmployerConfigFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_EMPLOYER_CONFIG_ID, employerConfigId);
        args.putLong(ARG_SHIFT_TYPE_ID, shiftTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because setupInput, setValue, setSection and
        // setInfo all search inside it.
        view = inflater.inflate(R.layout.fragment_employer_config, container, false);
        setupView();
        // setupView has already set labels and handlers, so this only fills in the current values.
        if (employerConfig != null) {
            updateView();
        }


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            long employerConfigId = getArguments().getLong(ARG_EMPLOYER_CONFIG_ID);
            // A config built here gets initCupDayHoliday before any field is shown.
            if (employerConfigId == -1) {
                employerConfig = new EmployerConfig();
                employerConfig.initCupDayHoliday();
            } else {
                employerConfig = (EmployerConfigController.getEmployerConfig(employerConfigId, getContext()));
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);
        updateHeader();
        // Runs on every resume so that an employer picked on the employer list, and left in
        // MainActivity, is copied into the config when this screen comes back.
        updateEmployer();
        ((MainActivity) getActivity()).showCancelDoneActionBar();
        // The custom action bar view belongs to MainActivity, so its title and buttons are
        // relabelled and rebound on every resume.
        setupActionBar();
    }


    /**
     * Confirms that the containing Activity has implemented the required callback interface
     *
     * @param context The context this Fragment is attached to
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The application context must implement AddToRequestQueueListener and the activity must
        // implement Listener. If either is missing, attaching fails with a ClassCastException that
        // names the context.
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

    private void updateHeader() {
        ShiftType shiftType = getShiftType();
        View headerView = getView().findViewById(R.id.header);
        if (shiftType == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            Helper.setupShiftTypeBanner(headerView, shiftType);
        }
        TextView textView = getView().findViewById(R.id.text);
        textView.setText("Complete these details based on your enterprise agreement with this employer");

    }

    private String getTitle() {
        if (getShiftType() == null) {
            // A config without an id has never been stored, so its title is "New Employer"; with a
            // shift type the title is always the setup wording.
            return employerConfig.getId() == null ? "New Employer" : "Edit Employer";
        } else {
            return "Pay Calculator Setup";
        }
    }

    private void setupActionBar() {
        View actionBarView = ((MainActivity) getActivity()).getSupportActionBar().getCustomView();
        TextView cancel = actionBarView.findViewById(R.id.cancel);
        TextView done = actionBarView.findViewById(R.id.done);
        TextView title = actionBarView.findViewById(R.id.action_bar_title);
        title.setText(getTitle());

        cancel.setText(getShiftType() == null ? "Cancel" : "Back");
        cancel.setOnClickListener(view -> getActivity().onBackPressed());
        done.setText(getShiftType() == null ? "Done" : "Next");
        done.setOnClickListener(view -> validateAndSave());
    }

    private long getShiftTypeId() {
        return getArguments().getLong(ARG_SHIFT_TYPE_ID);
    }

    private ShiftType getShiftType() {
        long id = getShiftTypeId();
        // -1 means no shift type; any other id is looked up again on each call rather than cached.
        return id == -1 ? null : ShiftTypeController.getType(getShiftTypeId(), getContext());
    }

    /**
     * The steps run in order: update, validate, save. validate throws a single Exception carrying
     * every message, which is caught and shown through showError, so nothing is saved or navigated
     * while any required field is missing.
     */
    private void validateAndSave() {
        try {
            updateEntity();
            validate();
            saveEntity();
            if (getShiftType() == null) {
                getActivity().onBackPressed();
            } else {
                // The config's id is read after saveEntity, and Next passes it on together with
                // the shift type id.
                listener.showPayCalcShiftTypeDetails(getShiftTypeId(), employerConfig.getId());
            }

        } catch (Exception exception) {
            showError(exception.getMessage());
        }
    }

    /**
     * Collects a message for every missing required field so the user sees them all at once. For
     * example, a config with no pay code and no employment type raises one Exception whose text
     * joins both messages. The two allowance switches are never checked.
     */
    private void validate() throws Exception {
        List<String> errors = new ArrayList<>();
        if (Utils.blank(employerConfig.getEmployerId())) {
            errors.add("Please select an Employer");
        }
        if (Utils.blank(employerConfig.getPayCode())) {
            errors.add("Please set a Pay Code");
        }
        if (Utils.blank(employerConfig.getEmploymentType())) {
            errors.add("Please select an Employment Type");
        }
        if (employerConfig.getNominalPayPeriodStartDate() == null) {
            errors.add("Please set a Pay Period Start Date");
        }
        if (employerConfig.getCupDayHoliday() == null) {
            errors.add("Please set a Cup Day Holiday");
        }
        if (errors.size() > 0) {
            throw new Exception(Utils.join(errors));
        }
    }

    private void updateEntity() {

    }

    /**
     * A null id means the config was never stored, so it is inserted; otherwise the stored row is
     * updated.
     */
    private void saveEntity() {
        if (employerConfig.getId() == null) {
            EmployerConfigController.saveEmployerConfig(getContext(), employerConfig);
        } else {
            EmployerConfigController.updateEmployerConfig(getContext(), employerConfig);
        }
    }

    /**
     * Each row is an included layout found by id. Its label is set here, and click handlers open
     * the matching picker.
     */
    private void setupView() {

        setupInput(R.id.employer_id, "Employer");

        setSection(R.id.section_pay_details, "PAY DETAILS");
        setupInput(R.id.pay_code, "Pay Code");
        setupInput(R.id.employment_type, "Employment Type");
        setupInput(R.id.nominal_pay_period_start_date, "Pay Period Start");
        setInfo(R.id.pay_period_info, "Pay periods are fortnightly cycles. Please provide an example of when your pay period begins.");

        setSection(R.id.section_employer_details, "EMPLOYER DETAILS");
        setupInput(R.id.cup_day_holiday, "Cup Day Holiday");
        setInfo(R.id.cup_day_info, "If your employer acknowledges Cup Holiday on a different day, please select which date it falls on.");

        setSection(R.id.section_other_allowances, "OTHER ALLOWANCES");
        setupInput(R.id.uniform_allowance, "Uniform Allowance", R.drawable.ic_pay_calc_uniform_allowance);
        setupInput(R.id.laundry_allowance, "Laundry Allowance", R.drawable.ic_pay_calc_laundry_allowance);

        // A click fetches the valid pay codes before the prompt is shown.
        view.findViewById(R.id.pay_code).setOnClickListener(view -> {
            loadAndShowPayCodePrompt();
        });

        View employerField = view.findViewById(R.id.employer_id);
        // The employer is chosen on a separate screen with showOther false; the choice comes back
        // through updateEmployer on resume.
        employerField.setOnClickListener(view -> listener.showEmployer(getShiftTypeId(), false));

        View employmentTypeView = view.findViewById(R.id.employment_type);
        employmentTypeView.setOnClickListener(view -> selectEmploymentTypeDialog(employmentTypeView));

        // The lambda reads the config's date when clicked, so the dialog opens on the latest value
        // and not on the value at setup time.
        view.findViewById(R.id.nominal_pay_period_start_date)
                .setOnClickListener(view -> showDateDialog(employerConfig.getNominalPayPeriodStartDate(),
                        R.id.nominal_pay_period_start_date));
        view.findViewById(R.id.cup_day_holiday)
                .setOnClickListener(view -> showDateDialog(employerConfig.getCupDayHoliday(),
                        R.id.cup_day_holiday));

        // Switch changes go straight into the config. Because updateView's setChecked can fire
        // these listeners, it writes back the same value.
        Switch uniform = view.findViewById(R.id.uniform_allowance).findViewById(R.id.switch_value);
        uniform.setOnCheckedChangeListener((buttonView, isChecked) -> employerConfig.setUniformAllowance(isChecked));
        Switch laundry = view.findViewById(R.id.laundry_allowance).findViewById(R.id.switch_value);
        laundry.setOnCheckedChangeListener((buttonView, isChecked) -> employerConfig.setLaundryAllowance(isChecked));

        View delete = view.findViewById(R.id.delete);
        delete.setOnClickListener(view -> deleteEmployerConfig());
        // Only saved configs that no shift type uses can be deleted
        boolean showDelete = employerConfig.getId() != null && ShiftTypeController.countEmployerConfig(getContext(), employerConfig) == 0;
        delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        // The separator follows the delete button's visibility.
        view.findViewById(R.id.delete_separator).setVisibility(showDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws every row from the config. It is called after each dialog so that all rows stay in
     * step with the in-memory values.
     */
    private void updateView() {
        setValue(R.id.employer_id, employerConfig.getEmployerName());
        setValue(R.id.pay_code, employerConfig.getPayCode());
        setValue(R.id.employment_type, employerConfig.getEmploymentTypeLabel());
        setValue(R.id.nominal_pay_period_start_date, employerConfig.formattedNominalPayPeriodStartDate());
        setValue(R.id.cup_day_holiday, employerConfig.formattedCupDayHoliday());
        setValue(R.id.uniform_allowance, employerConfig.getUniformAllowance());
        setValue(R.id.laundry_allowance, employerConfig.getLaundryAllowance());
    }

    /**
     * Looks up the label inside the row's own layout, since every row reuses the same child ids.
     */
    private void setupInput(int id, String label) {
        View view = this.view.findViewById(id);
        TextView labelView = view.findViewById(R.id.label);
        labelView.setText(label);
    }

    /**
     * Same as the two-argument form, but also sets the row's icon.
     */
    private void setupInput(int id, String label, int drawable) {
        View view = this.view.findViewById(id);
        TextView labelView = view.findViewById(R.id.label);
        labelView.setText(label);
        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(drawable);

    }

    private void setValue(int id, String value) {
        View view = this.view.findViewById(id);
        TextView valueView = view.findViewById(R.id.value);
        valueView.setText(value);
    }

    private void setValue(int id, Boolean value) {
        View view = this.view.findViewById(id);
        Switch valueView = view.findViewById(R.id.switch_value);
        // A null Boolean is shown as unchecked.
        valueView.setChecked(value == null ? false : value);
    }

    private void setSection(int id, String title) {
        View sectionView = view.findViewById(id);
        TextView titleView = sectionView.findViewById(R.id.label);
        titleView.setText(title);
    }

    private void setInfo(int id, String text) {
        View view = this.view.findViewById(id);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(text);
    }

    // Show dialog for entry of pay code
    private void showPayCodePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Enter your pay code");
        builder.setMessage("A three or four character code, this can be found on your payslip.");

        final EditText input = new EditText(getContext());
        input.setText(employerConfig.getPayCode());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Input is uppercased before matching, so "abc" is checked as "ABC". Only a listed code is
        // stored; a blank entry and an unknown code get different errors and leave the old code in
        // place. updateView runs in every case.
        builder.setPositiveButton("OK", (dialog, which) -> {
            String code = input.getText().toString().toUpperCase();
            if (checkPayCode(code)) {
                employerConfig.setPayCode(code);
            } else if (Utils.blank(code)) {
                showError("Please enter pay code.");
            } else {
                showError(code + " is not a valid pay code.");
            }
            updateView();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    private void selectEmploymentTypeDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.select_employment_type));
        builder.setAdapter(getEmploymentTypeArrayAdapter(), (dialog, which) -> {
            // "which" is a position in the adapter, which is built from the same
            // EmploymentType.values() array, so the index maps back to the shown type. The enum
            // name is what gets stored.
            EmploymentType type = EmploymentType.values()[which];
            employerConfig.setEmploymentType(type.name());
            updateView();
        });
        builder.create().show();
    }

    /**
     * An anonymous ArrayAdapter that inflates list_cell_simple rows and keeps a ViewHolder in each
     * row's tag, so recycled rows skip findViewById. Each row shows the enum's toString.
     */
    private ArrayAdapter getEmploymentTypeArrayAdapter() {
        return new ArrayAdapter<EmploymentType>(
                getActivity().getApplicationContext(),
                R.layout.list_cell_simple,
                Arrays.asList(EmploymentType.values())) {

            class ViewHolder {
                TextView label;
            }

            ViewHolder holder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = convertView;
                if (row == null) {
                    row = inflater.inflate(R.layout.list_cell_simple, null);
                    holder = new ViewHolder();
                    holder.label = row.findViewById(R.id.label);
                    row.setTag(holder);
                } else {
                    holder = (ViewHolder) row.getTag();
                }

                EmploymentType employmentType = getItem(position);
                holder.label.setText(employmentType.toString());

                return row;
            }
        };
    }

    /**
     * The dialog opens on initialDate, or on the current date when it is null. Calendar.MONTH is
     * zero-based, which is what DatePickerDialog takes, so the month is passed through unchanged.
     */
    private void showDateDialog(Date initialDate, int field) {
        GregorianCalendar initialCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        if (initialDate != null) {
            initialCalendar.setTime(initialDate);
        }
        int year = initialCalendar.get(Calendar.YEAR);
        int month = initialCalendar.get(Calendar.MONTH);
        int day = initialCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), (datePicker, newYear, newMonth, newDay) -> {
            // Starts from the current time in the default time zone, sets the picked year, month
            // and day, and zeroes the hour, minute, second and millisecond, so stored dates are at
            // local midnight.
            GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
            calendar.set(Calendar.YEAR, newYear);
            calendar.set(Calendar.MONTH, newMonth);
            calendar.set(Calendar.DAY_OF_MONTH, newDay);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The row id given to showDateDialog decides which date of the config receives the
            // pick; any other id changes nothing.
            if (field == R.id.nominal_pay_period_start_date) {
                employerConfig.setNominalPayPeriodStartDate(calendar.getTime());
            } else if (field == R.id.cup_day_holiday) {
                employerConfig.setCupDayHoliday(calendar.getTime());
            }
            updateView();
        }, year, month, day);
        dialog.show();
    }

    /**
     * popEmployer yields null when no employer is waiting, and the config is then left unchanged.
     */
    private void updateEmployer() {
        Employer employer = ((MainActivity) getActivity()).popEmployer();
        if (employer != null) {
            employerConfig.setEmployerId(employer.getId());
            employerConfig.setEmployerName(employer.getName());
            updateView();
        }
    }

    private void deleteEmployerConfig() {
        // Deletes the stored config and leaves the screen. setupView shows this button only for a
        // stored config that no shift type counts.
        EmployerConfigController.deleteEmployerConfig(getContext(), employerConfig);
        getActivity().onBackPressed();
    }

    /**
     * The fetch is asynchronous, and a new helper is made on each click. On success the list is
     * stored before the prompt opens, so the OK handler matches against fresh codes; on failure
     * only the error is shown and no prompt appears.
     */
    private void loadAndShowPayCodePrompt() {
        PayCodeHelper helper = new PayCodeHelper(getContext(), addToRequestQueueListener);

        helper.fetch(
                payCodes -> {
                    this.payCodes = payCodes;
                    showPayCodePrompt();
                },
                error -> showError(error));
    }

    /**
     * A linear scan with an exact, case-sensitive String.equals. Since the prompt uppercases the
     * input, a match needs the code to be listed in upper case.
     */
    private boolean checkPayCode(String code) {
        for (PayCode payCode : payCodes) {
            if (code.equals(payCode.getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Navigation callbacks implemented by the host activity, which onAttach casts the context to.
     */
    public interface Listener {
        void showEmployer(long shiftTypeId, boolean showOther);

        void showPayCalcShiftTypeDetails(long shiftTypeId, long employerConfigId);
    }

}
