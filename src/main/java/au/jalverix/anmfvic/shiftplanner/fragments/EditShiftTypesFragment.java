/*
 * Lets the user create a new shift type or edit a stored one. onCreate either loads the stored
 * type for the argument id or builds a default one, and onCreateView fills the form from it and
 * connects each row to a picker dialog. Every picker writes its choice straight into the shared
 * `type` field and then refreshes its own label. Time picks arrive through onTimeSet, are written
 * into whichever field `visiblePicker` holds, and are read back into `type`. The done button reads
 * the form into `type`, then saves or updates it, tells the host activity about new types, and
 * goes back; onAttach must succeed first because it casts the host to the listener interfaces.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.adapters.QualificationArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.adapters.ShiftTypeTypeArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.EmployerConfigController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeColourController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeIconController;
import au.jalverix.anmfvic.shiftplanner.models.ColourInfo;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;
import au.jalverix.anmfvic.shiftplanner.models.ShiftIcon;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.ShiftTypeType;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Qualification;
import au.jalverix.anmfvic.shiftplanner.services.paycalc.QualificationService;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.ImageUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements OnTimeSetListener so every TimePickerDialog opened by showTimeDialog reports back
 * here, and setTime routes the result to the field in `visiblePicker`.
 */
public class EditShiftTypesFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "EditShiftTypesFragment";

    /**
     * Sentinel employer id stored on the type when the "Other" entry is chosen;
     * populateEmployerText turns it back into the label "Other" instead of looking it up.
     */
    private static final Long OTHER_EMPLOYER_CONFIG_ID = -1L;
    /**
     * A single placeholder entry shared by all instances because it is static;
     * employerConfigSelected recognises it by object identity, not by its field values.
     */
    private static final EmployerConfig OTHER_EMPLOYER = new EmployerConfig();
    /**
     * Identity sentinel: if employerConfigSelected receives this exact object it clears the type's
     * employer config instead of storing an id.
     */
    private static final EmployerConfig RESET = new EmployerConfig();

    private static final String ARG_TYPEID = "typeId";

    /**
     * Taken from the application context in onAttach and passed to QualificationService when
     * qualifications are loaded.
     */
    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;

    /**
     * The one object every dialog, populate method and save path reads and writes; deleteType sets
     * it to null.
     */
    public ShiftType type;
    /**
     * Keeps -1 when the fragment was created without arguments.
     */
    public int typeId = -1;
    /**
     * Stays true unless a stored type with the requested id was found. It decides between save and
     * update, whether the host is notified, whether delete is offered, and whether onDetach
     * refreshes the type.
     */
    private boolean newType = true;


    private OnNewShiftTypeCreatedListener onNewShiftTypeCreatedListener;
    private List<ShiftIcon> icons;
    private List<ColourInfo> colours;
    /**
     * Target of the next onTimeSet; a time row's click sets it before the picker opens, so it is
     * null until the user taps a time row.
     */
    TextView visiblePicker;


    /**
     * 24-hour pattern used both to show and to parse the times, so the text in the form reads back
     * into the same Date; 7:05 pm shows as "19:05".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    // ---- Static Methods ----

    public static EditShiftTypesFragment newInstance() {
        // No arguments are set, so onCreate leaves newType true and builds a default type.
        return new EditShiftTypesFragment();
    }

    /**
     * Stores the id in the arguments bundle; if no stored type matches that id, onCreate still
     * treats the screen as a new type.
     */
    public static EditShiftTypesFragment newInstance(int typeId) {
        EditShiftTypesFragment fragment = new EditShiftTypesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPEID, typeId);
        fragment.setArguments(args);
        return fragment;
    }

    public EditShiftTypesFragment() {
        // Required empty public constructor
    }

    // ---- Fragment Life Cycle Methods ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the type is resolved because a new type takes the first colour and first
        // icon, so both lists must be non-empty here.
        icons = ShiftTypeIconController.getShiftIcons(getActivity());
        colours = ShiftTypeColourController.getShiftColours(getActivity());

        Log.d(TAG, "icons " + icons);

        if (getArguments() != null) {
            typeId = getArguments().getInt(ARG_TYPEID);
            type = ShiftTypeController.getType(typeId, getActivity());
            // Edit mode only when the lookup returned a type whose id equals the requested one; a
            // null result leaves newType true.
            if (type != null && typeId == type.getId()) {
                newType = false;
            }
        }

        // Defaults for a fresh type: first colour, first icon and REGULAR. The colour must be set
        // because the icon list adapter tints with it.
        if (newType) {
            type = new ShiftType();
            type.setColour(colours.get(0).getColour());
            ShiftIcon icon = ShiftTypeIconController.getIconByName(getActivity(), icons.get(0).getIconName());
            type.setShiftIcon(icon);
            // Called after setShiftIcon, the same order selectIconsDialog uses, so the drawable
            // follows the icon just chosen.
            type.setIconDrawable(getActivity());
            type.setType(ShiftTypeType.REGULAR.name());
        }

        // Casts the activity to MainActivity and needs its custom action bar view to contain
        // cancel and done views.
        setupActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_editshifttypes, container, false);

        // Fills every field from `type` before the click handlers are attached.
        populateView(view);

        setupTimeFields(view);

        TableRow shiftEmployerConfig = (TableRow) view.findViewById(R.id.shiftEmployer_row);
        shiftEmployerConfig.setOnClickListener((v) -> selectEmployerConfigDialog(v));

        TableRow shiftTypeType = (TableRow) view.findViewById(R.id.shiftType_row);
        shiftTypeType.setOnClickListener((v) -> selectTypeDialog(v));

        TableRow shiftQualification = (TableRow) view.findViewById(R.id.shiftQualification_row);
        // Each tap starts a fresh qualification load; the picker appears only when that load
        // succeeds.
        shiftQualification.setOnClickListener((v) -> {
            loadQualifications();
        });

        TableRow shiftImage = (TableRow) view.findViewById(R.id.shiftImage_row);
        shiftImage.setOnClickListener((v) -> selectIconsDialog(v));

        TableRow shiftColour = (TableRow) view.findViewById(R.id.shiftColour_row);
        shiftColour.setOnClickListener((v) -> selectColoursDialog(v));

        View deleteTypeButton = view.findViewById(R.id.deleteTypeButton);
        View deleteTypeButtonDivider = view.findViewById(R.id.deleteTypeButtonDivider);
        // Delete is offered only for stored types that no shift uses. INVISIBLE rather than GONE
        // keeps the space the button and divider take in the layout.
        if (newType || ShiftController.shiftTypeInUse(getActivity(), type)) {
            deleteTypeButton.setVisibility(View.INVISIBLE);
            deleteTypeButtonDivider.setVisibility(View.INVISIBLE);
        } else {
            deleteTypeButton.setOnClickListener((v) -> {
                deleteType();
                // deleteType has already nulled `type`, so the onDetach that follows going back
                // skips the refresh.
                getActivity().onBackPressed();
            });
        }

        return view;

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The application object, not the activity, has to provide the request queue listener;
            // a failed cast is rethrown with a message naming the context.
            addToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddToRequestQueueListener");
        }

        try {
            // The hosting activity itself must implement OnNewShiftTypeCreatedListener.
            onNewShiftTypeCreatedListener = (OnNewShiftTypeCreatedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnNewShiftTypeCreatedListener");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnNewShiftTypeCreatedListener {
        /**
         * Called only for new types, after they have been saved and before the fragment goes back.
         */
        void newShiftTypeCreated(ShiftType type);
    }


    // --------- Private Methods ------------

    private void setupActionBar() {

        // Works only while hosted by MainActivity with a custom action bar view; cancel just goes
        // back without reading the form.
        View customView = ((MainActivity) getActivity()).getSupportActionBar().getCustomView();
        View cancelImage = customView.findViewById(R.id.cancel);
        View doneImage = customView.findViewById(R.id.done);

        cancelImage.setOnClickListener((view) -> {
            getActivity().onBackPressed();
        });

        doneImage.setOnClickListener((view) -> {
            validateAndSave();
        });
    }


    /**
     * Clearing `type` after the delete stops onDetach from refreshing a type that no longer
     * exists.
     */
    public void deleteType() {
        ShiftTypeController.deleteShiftType(getActivity(), type);
        type = null;
    }


    /**
     * Any exception thrown while copying the form into `type` is shown as a short toast and keeps
     * the user on the screen. Only a clean copy leads to save, the new-type callback and going
     * back.
     */
    private void validateAndSave() {
        boolean validationError = true;
        try {
            populateShiftType();
            validationError = false;
        } catch (Exception e) {
            e.printStackTrace();
            ((MainActivity) getActivity()).displayToast(Toast.LENGTH_SHORT, getResources().getString(R.string.shift_type_error));
        }

        if (!validationError) {
            saveType();
            // The callback receives the same object that saveType has just stored.
            if (newType) {
                onNewShiftTypeCreatedListener.newShiftTypeCreated(type);
            }
            getActivity().onBackPressed();
        }
    }


    /**
     * Chooses insert or update from newType, which was fixed in onCreate.
     */
    public void saveType() {
        if (newType) {
            ShiftTypeController.saveShiftType(getActivity(), type);
        } else {
            ShiftTypeController.updateShiftType(getActivity(), type);
        }
    }

    /**
     * Copies name, location and both times into `type` before it checks the name. A blank name
     * therefore still updates every field and then throws, which validateAndSave and setTime rely
     * on.
     */
    private void populateShiftType() throws Exception {

        boolean validationError = false;

        // name
        TextView nameText = (TextView) getView().findViewById(R.id.shiftName_text);
        type.setName(nameText.getText().toString().trim());
        // The name is trimmed first, so a name of only spaces, such as "   ", counts as empty and
        // fails.
        validationError = type.getName().length() == 0;


        // location
        TextView locationText = (TextView) getView().findViewById(R.id.shiftLocation_text);
        type.setLocation(locationText.getText().toString().trim());

        // start time
        TextView startHoursText = (TextView) getView().findViewById(R.id.shiftStartTime_text);
        // Parsed with the same HH:mm format used for display, so "06:30" becomes a Date at 06:30.
        Date tstart = DateUtils.getDate(startHoursText.getText().toString(), timeFormat);
        type.setTstart(tstart);


        // end time
        TextView endHoursText = (TextView) getView().findViewById(R.id.shiftEndTime_text);
        Date tend = DateUtils.getDate(endHoursText.getText().toString(), timeFormat);
        type.setTend(tend);

        // Thrown only after every field has been written to `type`.
        if (validationError) {
            throw new Exception();
        }

    }


    private void populateView(View view) {

        // Name
        TextView shiftName_text = (TextView) view.findViewById(R.id.shiftName_text);
        shiftName_text.setText(type.getName());
        // Puts initial focus on the name field, which is the only required entry.
        shiftName_text.requestFocus();

        populateEmployerText(view);

        // Location
        TextView shiftLocation_text = (TextView) view.findViewById(R.id.shiftLocation_text);
        shiftLocation_text.setText(type.getLocation());

        populateShiftTypeText(view);

        populateQualificationText(view);


        // Start Time
        TextView shiftStartTime_text = (TextView) view.findViewById(R.id.shiftStartTime_text);
        shiftStartTime_text.setText(DateUtils.format(type.getTstart(), timeFormat).toLowerCase());

        // End Time
        TextView shiftEndTime_text = (TextView) view.findViewById(R.id.shiftEndTime_text);
        shiftEndTime_text.setText(DateUtils.format(type.getTend(), timeFormat).toLowerCase());

        populateDisplaySection(view);

        populateImageView(view);

        if (type.getColour() != null) {
            ImageView colourImage = (ImageView) view.findViewById(R.id.shiftColourImage);
            GradientDrawable drawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.rectangle);
            drawable.setColor(type.getColour());
            colourImage.setImageDrawable(drawable);
        }

        View displayRow = view.findViewById(R.id.section_display_row);
        View colourRow = view.findViewById(R.id.shiftColour_row);
        View imageRow = view.findViewById(R.id.shiftImage_row);

        // The type is stored as the enum's name string, so an ON_CALL type hides the display
        // section, colour row and image row.
        boolean isOncall = ShiftTypeType.ON_CALL.name().equals(type.getType());

        displayRow.setVisibility(isOncall ? View.GONE : View.VISIBLE);
        colourRow.setVisibility(isOncall ? View.GONE : View.VISIBLE);
        imageRow.setVisibility(isOncall ? View.GONE : View.VISIBLE);

    }

    /**
     * A null or 0 id shows "click to set" and the sentinel shows "Other". Any other id is looked
     * up, and if no config is found the raw id is shown, so id 42 with no match displays "42".
     */
    private void populateEmployerText(View view) {
        TextView shiftEmployerConfig_text = (TextView) view.findViewById(R.id.shiftEmployer_text);
        String employerText = "click to set";
        if (type.getEmployerConfigId() != null && type.getEmployerConfigId() != 0L) {
            if (type.getEmployerConfigId() == OTHER_EMPLOYER_CONFIG_ID) {
                employerText = "Other";
            } else {
                EmployerConfig employerConfig = EmployerConfigController.getEmployerConfig(type.getEmployerConfigId(), getContext());
                employerText = employerConfig == null ? "" + type.getEmployerConfigId() : employerConfig.getEmployerName();
            }
        }

        shiftEmployerConfig_text.setText(employerText);
    }

    private void populateShiftTypeText(View view) {
        TextView shiftType_text = (TextView) view.findViewById(R.id.shiftType_text);
        shiftType_text.setText(type.getTypeLabel());
    }

    private void populateQualificationText(View view) {
        TextView shiftQualification_text = (TextView) view.findViewById(R.id.shiftQualification_text);
        shiftQualification_text.setText(type.getQualificationName());
    }

    private void populateDisplaySection(View view) {
        populateImageView(view);

        if (type.getColour() != null) {
            ImageView colourImage = (ImageView) view.findViewById(R.id.shiftColourImage);
            GradientDrawable drawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.rectangle);
            drawable.setColor(type.getColour());
            colourImage.setImageDrawable(drawable);
        }

        View displayRow = view.findViewById(R.id.section_display_row);
        View colourRow = view.findViewById(R.id.shiftColour_row);
        View imageRow = view.findViewById(R.id.shiftImage_row);

        boolean isOncall = ShiftTypeType.ON_CALL.name().equals(type.getType());

        displayRow.setVisibility(isOncall ? View.GONE : View.VISIBLE);
        colourRow.setVisibility(isOncall ? View.GONE : View.VISIBLE);
        imageRow.setVisibility(isOncall ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses the drawable cached on `type`, so it is skipped until an icon has been assigned.
     */
    private void populateImageView(View view) {
        if (type.getShiftIcon() != null) {
            ImageView shiftTypeImage = (ImageView) view.findViewById(R.id.shiftTypeImage);
            Drawable activeImage = type.getIconDrawable();
            shiftTypeImage.setImageDrawable(activeImage);
        }
    }

    /**
     * Fills the caller's list in place with "Other" first and then the stored configs, and the
     * caller keeps that list to map clicked positions. With two stored employers the list holds
     * three items, and position 2 is the second employer.
     */
    private ArrayAdapter prepareEmployerConfigArrayAdapter(List<EmployerConfig> employers) {
        // Sets the name on the shared static placeholder each time the list is built.
        OTHER_EMPLOYER.setEmployerName("Other");
        employers.add(OTHER_EMPLOYER);
        RESET.setEmployerName("RESET - (DEBUG VERSION ONLY)");
        employers.addAll(EmployerConfigController.getEmployerConfigs(getContext()));
        return getGenericArrayAdapter(employers);
    }

    private void selectEmployerConfigDialog(View view) {

        // Reuses a generic message-plus-list layout; the list and message views come from it, not
        // from the builder's own list.
        View dialogLayout = getLayoutInflater().inflate(R.layout.list_msg_dialog, null);
        ((TextView) dialogLayout.findViewById(R.id.message)).setText("The employer field is only required if you intend to use the Pay Calculator. Add a new employer from the settings menu in the pay calculator.");

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.select_employer_config));

        // Kept in a local so the click handler indexes the same list the adapter displays.
        List<EmployerConfig> employers = new ArrayList<>();
        ArrayAdapter arrayAdapter = prepareEmployerConfigArrayAdapter(employers);

        ListView listView = (ListView) dialogLayout.findViewById(R.id.list_view);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Set on the ListView rather than the builder, so the dialog is dismissed by hand after a
        // pick.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            employerConfigSelected(employers.get(position));
            dialog.dismiss();
        });
    }

    /**
     * Sentinels are matched with ==, so only the exact static objects take the special branches;
     * every other entry is treated as a stored EmployerConfig.
     */
    private void employerConfigSelected(Object object) {
        if (object == OTHER_EMPLOYER) {
            type.setEmployerConfigId(OTHER_EMPLOYER_CONFIG_ID);
        } else if (object == RESET) {
            type.setEmployerConfig(null);
        } else {
            type.setEmployerConfigId(((EmployerConfig) object).getId());
        }
        populateEmployerText(getView());
    }


    /**
     * Called from the load's success callback. `which` indexes the same list the adapter shows,
     * and both code and name are stored so the label can be drawn without another lookup.
     */
    private void selectQualificationDialog(List<Qualification> qualifications) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.select_qualification));

        QualificationArrayAdapter adapter = new QualificationArrayAdapter(getContext(), qualifications);
        DialogInterface.OnClickListener dialogClickListener = (DialogInterface dialog, int which) -> {
            Qualification qualification = qualifications.get(which);
            type.setQualificationCode(qualification.getCode());
            type.setQualificationName(qualification.getName());
            populateQualificationText(getView());
        };
        builder.setAdapter(adapter, dialogClickListener);

        builder.create().show();
    }


    /**
     * `which` indexes ShiftTypeType.values() in the order the adapter shows. The enum name is
     * stored, which is the string populateView compares against ON_CALL.
     */
    private void selectTypeDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.select_shift_type));

        DialogInterface.OnClickListener dialogClickListener = (DialogInterface dialog, int which) -> {
            // Only the type label is refreshed here; row visibility is recalculated in
            // populateView and populateDisplaySection.
            type.setType(ShiftTypeType.values()[which].name());
            populateShiftTypeText(getView());
        };
        builder.setAdapter(new ShiftTypeTypeArrayAdapter(getContext(), ShiftTypeType.values()), dialogClickListener);
        builder.create().show();
    }


    /**
     * The chosen icon's drawable is rebuilt, and populateDisplaySection then redraws the icon and
     * colour swatch.
     */
    private void selectIconsDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.select_shift_icons));

        DialogInterface.OnClickListener dialogClickListener = (DialogInterface dialog, int which) -> {
            type.setShiftIcon(icons.get(which));
            type.setIconDrawable(getActivity());
            populateDisplaySection(getView());
        };
        builder.setAdapter(getIconsArrayAdapter(), dialogClickListener);
        builder.create().show();
    }

    /**
     * The new colour is also what the icon list adapter uses to tint icons the next time it is
     * opened.
     */
    private void selectColoursDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getResources().getString(R.string.select_shift_colour));

        DialogInterface.OnClickListener dialogClickListener = (DialogInterface dialog, int which) -> {
            type.setColour(colours.get(which).getColour());
            populateDisplaySection(getView());
        };
        builder.setAdapter(getColoursArrayAdapter(), dialogClickListener);
        builder.create().show();
    }


    /**
     * Each row records its target text field in `visiblePicker` before opening the picker. A
     * missing time is set to now, so the picker opens at the current time and `type` keeps that
     * value even if the dialog is cancelled.
     */
    private void setupTimeFields(View view) {

        TableRow startTime_row = (TableRow) view.findViewById(R.id.shiftStartTime_row);
        startTime_row.setOnClickListener((View v) -> {
            visiblePicker = (TextView) getActivity().findViewById(R.id.shiftStartTime_text);
            if (type.getTstart() == null) {
                type.setTstart(new Date());
            }
            hideSoftKeyboard();
            showTimeDialog(type.getTstart());
        });


        TableRow endTime_row = (TableRow) view.findViewById(R.id.shiftEndTime_row);
        endTime_row.setOnClickListener((View v) -> {
            visiblePicker = (TextView) getActivity().findViewById(R.id.shiftEndTime_text);
            if (type.getTend() == null) {
                type.setTend(new Date());
            }
            hideSoftKeyboard();
            showTimeDialog(type.getTend());
        });
    }

    /**
     * Needs a focused view because its window token is what the input method manager is asked to
     * hide; with nothing focused it does nothing.
     */
    private void hideSoftKeyboard() {
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Opens a 24-hour picker at the hour and minute of the given date; 19:05 opens at 19 and 5.
     * The fragment itself receives the result.
     */
    private void showTimeDialog(Date date) {

        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        if (calendar != null) {
            calendar.setTime(date);
        }

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        hideSoftKeyboard();


        TimePickerDialog timePickerDialog = new TimePickerDialog(this.getActivity(), this, hours, minutes, true);
        timePickerDialog.show();
    }


    /**
     * Existing types that were not deleted are handed to ShiftTypeController.refreshType on
     * detach; new and deleted types skip this.
     */
    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        if (!newType && type != null) {
            ShiftTypeController.refreshType(type, getActivity());
        }

        super.onDetach();
    }


    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        setTime(hourOfDay, minute);
    }

    /**
     * Builds today's date at the chosen hour and minute, with seconds taken from now, and writes
     * it as HH:mm into the target field. It then re-reads the whole form into `type`. A blank name
     * still throws, but the times have already been copied, and the exception is only printed.
     */
    private void setTime(int hours, int minutes) {

        Date date = new Date();
        date.setHours(hours);
        date.setMinutes(minutes);

        visiblePicker.setText(DateUtils.format(date, timeFormat).toLowerCase());

        try {
            populateShiftType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ------------ List and Spinner Adapters ------------

    /**
     * Custom array adapter for the employer config list dialog
     */
    private ArrayAdapter getGenericArrayAdapter(List<EmployerConfig> objectList) {

        // Title shows the employer name and subtitle the employment type label; the "Other"
        // placeholder goes through the same rows.
        return new ArrayAdapter<EmployerConfig>(//
                        getActivity().getApplicationContext(), //
                        R.layout.list_cell_title_subtitle, objectList) {

                    // One holder field reused for each row: getView reassigns it before use, so it
                    // only carries the current row's views.
                    ViewHolder holder;


                    class ViewHolder {
                        TextView title;
                        TextView subtitle;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        LayoutInflater mInflater = (LayoutInflater)
                                getActivity().getApplicationContext().getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);

                        EmployerConfig config = getItem(position);

                        View view = null;

                        // Inflates only when there is no recycled row; the holder kept in the
                        // view's tag spares the findViewById calls when the row is reused.
                        if (convertView == null) {
                            view = mInflater.inflate(R.layout.list_cell_title_subtitle, null);

                            holder = new ViewHolder();
                            holder.title = (TextView) view.findViewById(R.id.title);
                            holder.subtitle = (TextView) view.findViewById(R.id.subtitle);

                            view.setTag(holder);

                        } else {
                            view = convertView;
                            holder = (ViewHolder) convertView.getTag();
                        }

                        holder.title.setText(config.getEmployerName());
                        holder.subtitle.setText(config.getEmploymentTypeLabel());
                        return view;
                    }

                };
    }


    /**
     * Each icon is tinted with the type's current colour, so the choices preview in the colour
     * already picked. This needs `type.getColour()` to be non-null, which onCreate ensures for new
     * types.
     */
    private ArrayAdapter getIconsArrayAdapter() {
        return new ArrayAdapter<ShiftIcon>(//
                        getActivity().getApplicationContext(), //
                        R.layout.list_cell_shift_icons, icons) {

                    ViewHolder holder;

                    class ViewHolder {
                        ImageView image;
                    }


                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        LayoutInflater mInflater = (LayoutInflater)
                                getActivity().getApplicationContext().getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);

                        ShiftIcon icon = getItem(position);

                        View view;

                        if (convertView == null) {
                            view = mInflater.inflate(R.layout.list_cell_shift_icons, null);

                            holder = new ViewHolder();
                            holder.image = (ImageView) view.findViewById(R.id.iconImage);

                            view.setTag(holder);

                        } else {
                            view = convertView;
                            holder = (ViewHolder) convertView.getTag();
                        }

                        // Tint the icon with the shift type's current colour
                        Drawable iconImage = ImageUtils.getDrawableImage(getActivity(), icon.getIconName());
                        // SRC_ATOP keeps the icon's own alpha shape and paints the tint over its
                        // opaque pixels.
                        iconImage.setColorFilter(type.getColour().intValue(), PorterDuff.Mode.SRC_ATOP);
                        holder.image.setImageDrawable(iconImage);
                        return view;
                    }

                };
    }


    /**
     * Each row shows the colour's label beside a swatch whose background is the colour itself,
     * using the same `colours` list that selectColoursDialog indexes.
     */
    private ArrayAdapter getColoursArrayAdapter() {
        return new ArrayAdapter<ColourInfo>(//
                        getActivity().getApplicationContext(), //
                        R.layout.list_cell_shift_colours, colours) {

                    ViewHolder holder;

                    class ViewHolder {
                        TextView label;
                        ImageView image;
                    }


                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        LayoutInflater mInflater = (LayoutInflater)
                                getActivity().getApplicationContext().getSystemService(
                                        Context.LAYOUT_INFLATER_SERVICE);

                        ColourInfo colourInfo = getItem(position);

                        View view = null;

                        if (convertView == null) {
                            view = mInflater.inflate(R.layout.list_cell_shift_colours, null);

                            holder = new ViewHolder();
                            holder.image = (ImageView) view.findViewById(R.id.colourImage);
                            holder.label = (TextView) view.findViewById(R.id.label);

                            view.setTag(holder);

                        } else {
                            view = convertView;
                            holder = (ViewHolder) convertView.getTag();
                        }

                        holder.label.setText(colourInfo.getLabel());
                        holder.image.setBackgroundColor(colourInfo.getColour());

                        return view;
                    }

                };
    }


    /**
     * A new service is created for each load. Success passes the list straight to the picker, and
     * failure is only logged, so the user sees no dialog and no message.
     */
    private void loadQualifications() {
        new QualificationService(getContext(), addToRequestQueueListener).loadQualifications(qualifications -> {
            selectQualificationDialog(qualifications);
        }, failureResponse -> {
            Log.e(TAG, failureResponse);
        });
    }

}
