/*
 * Shows one year of shifts, notes, feed events and device-calendar entries, either as a month grid
 * or as a scrollable list, and lets the user toggle shifts, write notes and delete items. The view
 * model holds the year, the shift types, the events and the intro and adding-shift flags. The
 * CalendarItemController holds the items both views read, so each change to it is followed by
 * validateAndUpdate on the grid and notifyDataSetChanged on the list adapter. Each resume rebuilds
 * the year view, loads local data, requests the remote event feed and reloads shift types, and the
 * feed response adds its events and scrolls both views to today. A cell tap either toggles the
 * selected shift type on that date or opens a bottom action sheet, and the note and delete dialogs
 * it leads to can reopen that sheet.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.adapters.CalendarListAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.CalendarItemController;
import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.controllers.NoteController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftMenuController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.models.CalendarItem;
import au.jalverix.anmfvic.shiftplanner.models.CellInfo;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.jalverix.anmfvic.shiftplanner.models.Note;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.viewmodels.ShiftPlannerViewModel;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarRowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Decorates every grid cell itself through decorate, passes link requests on to the base dialog,
 * and receives the shift menu's type-selection and add-shift callbacks.
 */
public class ShiftPlannerFragment extends BaseFragment implements CalendarCellDecorator, BaseFragment.ExternalLinkDialog,
        ShiftMenuController.Listener {
    private static final String ARG_YEAR = "year";
    private static final String TAG = "ShiftPlannerFragment";

    /**
     * True while the grid is shown. It outlives view rebuilds because setupSwitchButtons reads it
     * on each resume, and it also decides whether a confirmed delete reopens the action sheet.
     */
    private boolean showCalendar = true;
    private ShiftPlannerViewModel viewModel;
    /**
     * Recreated on each createViewForYear over itemController.calendarItems itself, so items added
     * to the controller appear after notifyDataSetChanged without a new adapter.
     */
    private ArrayAdapter arrayAdapter;
    private CalendarPickerView calendar;

    private BaseFragment.NotificationsListener mNotificationsListener;
    private OnYearChangedListener mOnYearChangedListener;
    private OnShowSettingsFragmentListener showSettingsFragmentListener;
    private OnShowShiftDetailsFragmentListener showShiftDetailsFragmentListener;
    private ShiftTypesFragment.OnShiftTypeSelectedListener shiftTypeSelectedListener;
    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;

    /**
     * The sheet from the latest actionSheet call; the sheet's item listeners dismiss whichever
     * dialog this field holds when they run.
     */
    Dialog actionSheetDialog;
    /**
     * Created anew in onCreateView and shared by the grid decorator, the list adapter and the
     * action sheet, so all three show the same items.
     */
    private CalendarItemController itemController;
    /**
     * Null means cell taps open the action sheet; otherwise taps toggle a shift of this type. Only
     * onShiftTypeSelected changes it.
     */
    private ShiftType selectedType = null;
    private GestureLibrary gLibrary;
    private ShiftMenuController shiftMenu;

    /**
     * The year travels in the arguments and onCreate copies it into the view model; the
     * no-argument factory leaves the view model's own year in place.
     */
    public static ShiftPlannerFragment newInstance(int year) {
        ShiftPlannerFragment fragment = new ShiftPlannerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        fragment.setArguments(args);
        return fragment;
    }

    public static ShiftPlannerFragment newInstance() {
        return new ShiftPlannerFragment();
    }

    /**
     * The view model is scoped to this fragment, so the argument year is written into it on every
     * creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ShiftPlannerViewModel.class);

        if (getArguments() != null) {
            viewModel.setYear(getArguments().getInt(ARG_YEAR));
        }

        setHasOptionsMenu(true);
    }

    /**
     * The calendar is set up here and again by createViewForYear on each resume; the shift menu is
     * built once per view and gets types at once only if the view model already holds them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shiftplanner, container, false);
        itemController = new CalendarItemController();

        initializeCalendar(view);
        setUpShiftMenu(view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shift_planner_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the settings item is handled; false is returned for every item, so other handlers still
     * receive the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            showSettingsFragmentListener.showSettingsFragment();
        }

        return false;
    }

    /**
     * Shows the intro overlay with its dismiss control hidden. A tap on the overlay closes it only
     * once a shift type is selected, and at that point it records that the intro was shown and
     * restores the menu's default duration.
     */
    private void runIntro() {
        viewModel.setIntroRunning(true);
        View intro = getView().findViewById(R.id.intro);
        getView().findViewById(R.id.intro_dismiss).setVisibility(View.GONE);

        intro.setVisibility(View.VISIBLE);
        intro.setOnClickListener(v -> {
            if (selectedType != null) {
                ShiftPlannerSharedPrefs.setShiftPlannerIntroShown(getContext(), true);
                intro.setVisibility(View.GONE);
                shiftMenu.setDuration(ShiftMenuController.DEFAULT_DURATION);
                viewModel.setIntroRunning(false);
            }
        });

        // One second later, on the thread running onResume, the shift menu opens slowly over 500
        // with no type preselected.
        new Handler().postDelayed(() -> {
            shiftMenu.setDuration(500);
            shiftMenu.animateOpen(null);
        }, 1000);
    }

    private void setUpShiftMenu(View view) {
        shiftMenu = new ShiftMenuController(view, this);
        shiftMenu.setup();
        if (viewModel.getTypes() != null) {
            shiftMenu.updateTypes(viewModel.getTypes());
        }
    }

    /**
     * Linear scan giving the position of the first item dated today or later. Items with a null
     * date are counted as earlier, so items dated yesterday, null and today give 2. If no such
     * item exists, the result equals the list size.
     */
    private int initialListViewIndex() {
        Date today = DateUtils.atStartOfDay(new Date());
        int index = 0;
        for (CalendarItem item : itemController.calendarItems) {
            if (item.date != null && item.date.compareTo(today) >= 0) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Rebuilds the grid, the view switch, the list adapter and the gesture handling on the given
     * root view. If the gesture library fails to load, the whole activity finishes.
     */
    public View createViewForYear(View viewForYear) {
        initializeCalendar(viewForYear);
        setupSwitchButtons(viewForYear);

        ListView listView = viewForYear.findViewById(R.id.list_view);
        arrayAdapter = getDatesArrayAdapter();
        listView.setAdapter(arrayAdapter);

        gLibrary = GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
        if (!gLibrary.load()) {
            getActivity().finish();
        }

        GestureOverlayView gestures = viewForYear.findViewById(R.id.gestures);
        // Each resume builds the year again on the same overlay, so the earlier listener goes.
        gestures.removeAllOnGesturePerformedListeners();
        gestures.addOnGesturePerformedListener((overlay, gesture) -> {
            ArrayList<Prediction> predictions = gLibrary.recognize(gesture);

            // We want at least one prediction
            if (predictions.isEmpty()) { return; }

            // Only the first prediction is checked, and its score must exceed 1.0 before a swipe
            // counts.
            Prediction prediction = predictions.get(0);
            // We want at least some confidence in the result
            if (prediction.score > 1.0) {
                // Swiping changes the displayed year
                switch (prediction.name ) {
                    // Asks the host to show the next year, so year Y becomes Y + 1; reuse is
                    // passed as false for both swipes.
                    case "Swipe Left":
                        int nextYear = viewModel.getYear() + 1;
                        mOnYearChangedListener.showShiftPlannerFragment(nextYear, false);
                        break;
                    case "Swipe Right":
                        int prevYear = viewModel.getYear() - 1;
                        mOnYearChangedListener.showShiftPlannerFragment(prevYear, false);
                        break;
                }
            }
        });

        return viewForYear;
    }

    /**
     * Order: rebuild the view, fill itemController with local data, start the asynchronous feed
     * request, scroll the grid, then reload shift types into the menu. The feed response later
     * adds its events and scrolls again.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);
        createViewForYear(getView());
        viewModel.populateData(getActivity(), itemController);
        getFeed();
        scrollToDate();

        viewModel.setTypes(ShiftTypeController.getShiftTypes(getActivity()));
        shiftMenu.updateTypes(viewModel.getTypes());

        // The flag is set by onAddShiftClicked before the host's shift type screen opens. Coming
        // back counts the intro as done, and 300 ms later the menu opens on the type the activity
        // hands over.
        if (viewModel.isAddingShift()) {
            viewModel.setIntroRunning(false);
            ShiftPlannerSharedPrefs.setShiftPlannerIntroShown(getContext(), true);

            viewModel.setAddingShift(false);
            ShiftType newShiftType = ((MainActivity) getActivity()).popNewShiftType();
            new Handler().postDelayed(() -> {
                shiftMenu.setDuration(ShiftMenuController.DEFAULT_DURATION);
                shiftMenu.animateOpen(newShiftType);
            }, 300);
        } else if (!ShiftPlannerSharedPrefs.shiftPlannerIntroShown(getContext())) {
            runIntro();
        }
    }

    /**
     * Scrolls the grid to today only when the shown range starts in the current year; for any
     * other year the grid keeps its initial position.
     */
    public void scrollToDate() {
        Calendar start = viewModel.getStartYear();
        Calendar now = viewModel.getThisYear();
        if (start.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            Date today = new Date();
            Log.d(TAG, "onResume scrollToDate " + today);
            calendar.scrollToDate(today);
            calendar.validateAndUpdate();
        }
    }

    /**
     * Puts the list's first visible row at the first item dated today or later.
     */
    private void scrollListToDate() {
        ListView listView = getView().findViewById(R.id.list_view);
        listView.setSelection(initialListViewIndex());
    }

    /**
     * Clears the queue, year-change and notifications listeners; a feed response arriving after
     * detach is skipped by the isAdded check in getFeed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mAddToRequestQueueListener = null;
        mOnYearChangedListener = null;
        mNotificationsListener = null;
    }

    /**
     * Requests the year's events for the enabled feed slugs with the stored token headers and an
     * empty JSON body. The response is handled only while the fragment is attached. Each event is
     * appended to the view model's events and wrapped as a CalendarItem, and the whole batch goes
     * to the controller once the loop ends.
     */
    public void getFeed() {
        String url;

        url = "https://calendar-api.example/api/v1/events/calendar?year=" + viewModel.getYear() + "&slugs=" + FeedController.getEnabledFeedsString(getActivity());

        HashMap<String, String> params = new HashMap<>();
        Map<String, String> headers = ShiftPlannerSharedPrefs.getTokenHeaders(getActivity());
        Response.Listener<JSONObject> listener = object -> {
            if (isAdded()) {
                Log.d(TAG, object.toString());
                List<CalendarItem> items = new ArrayList<>();
                try {
                    if (object.has("events")) {
                        for (int ii=0; ii < object.getJSONArray("events").length(); ii++) {
                            JSONObject json = object.getJSONArray("events").getJSONObject(ii);

                            Event event = new Event(json, getActivity().getApplication());
                            viewModel.getEvents().add(event);
                            items.add(new CalendarItem(event, getActivity()));
                        }
                    }
                    // An exception inside the loop jumps past this line, so events parsed before
                    // it stay in the view model but none of the batch reaches the controller, and
                    // only the list is refreshed.
                    itemController.addItems(items);
                    arrayAdapter.notifyDataSetChanged();
                    calendar.validateAndUpdate();
                    scrollToDate();
                    scrollListToDate();
                } catch (Exception e) {
                    e.printStackTrace();
                    arrayAdapter.notifyDataSetChanged();
                }
            }
        };

        JsonObjectRequest request = VolleyHttpUtils.get(url, new JSONObject(params), headers, listener,
                VolleyHttpUtils.getErrorResponse(url, this));
        // The request is queued under the tag calendarEventsFeed through the application object
        // captured in onAttach.
        mAddToRequestQueueListener.AddToRequestQueue(request, "calendarEventsFeed", false);
    }

    /**
     * Implemented by the host activity to show the planner for another year; swipes pass reuse as
     * false.
     */
    public interface OnYearChangedListener {
        void showShiftPlannerFragment(int year, boolean reuse);
    }

    public interface OnShowShiftDetailsFragmentListener {
        void showShiftDetailsFragment(long shiftId);
    }

    public interface OnShowSettingsFragmentListener {
        void showSettingsFragment();
    }

    /**
     * The host activity must implement the year-change, notifications, settings, shift type
     * selection and shift details interfaces, and the application object must queue requests. A
     * missing one throws during attach and names the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mOnYearChangedListener = (OnYearChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnYearChangedListener");
        }

        if (!(context instanceof BaseFragment.NotificationsListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement MainActivity.NotificationsListener");
        }
        mNotificationsListener = (BaseFragment.NotificationsListener) context;

        try {
            mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddToRequestQueueListener");
        }

        try {
            showSettingsFragmentListener = (OnShowSettingsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnShowSettingsFragmentListener");
        }

        try {
            shiftTypeSelectedListener = (ShiftTypesFragment.OnShiftTypeSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ShiftTypesFragment.OnShiftTypeSelectedListener");
        }

        try {
            showShiftDetailsFragmentListener = (OnShowShiftDetailsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnShowShiftDetailsFragmentListener");
        }
    }

    /**
     * Records the current time as this year, binds the picker and fills the range from the view
     * model's start and end years. The date is preselected only when the range starts in the
     * current year. Every date is selectable, and this fragment decorates each cell.
     */
    public void initializeCalendar(View view) {
        Calendar.getInstance().add(Calendar.YEAR, 1);
        Calendar.getInstance().add(Calendar.YEAR, -1);
        viewModel.setThisYear(Calendar.getInstance());

        calendar = view.findViewById(R.id.calendar_view);
        // Copies each weekday label of the row the picker reports into the child at the same
        // position of the fixed header_view, which stays in place above the grid.
        calendar.setListener((calendarRowView) -> {
            CalendarRowView header = getView().findViewById(R.id.header_view);
            header.setIsDowRow(true);

            if (calendarRowView != null) {
                for (int ii=0; ii < calendarRowView.getChildCount(); ii++) {
                    TextView pickerLabel = (TextView) calendarRowView.getChildAt(ii);
                    TextView headerLabel = (TextView) header.getChildAt(ii);
                    headerLabel.setText(pickerLabel.getText());
                }
            }
        });

        Calendar start = viewModel.getStartYear();
        Calendar now = viewModel.getThisYear();
        Calendar endYear = viewModel.getEndYear();
        if (start.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            calendar.init(start.getTime(), endYear.getTime())
                    .inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(new Date());
        } else {
            calendar.init(start.getTime(), endYear.getTime())
                    .inMode(CalendarPickerView.SelectionMode.SINGLE);
        }

        calendar.setDecorators(Arrays.asList(this));
        calendar.setDateSelectableFilter((date) -> true);
        calendar.setOnInvalidDateSelectedListener((date) -> {
            // Nothing
        });
        // With a selected type, the tap toggles that shift on the date and refreshes both views;
        // otherwise the date's action sheet opens. Returning true marks the tap as handled here.
        calendar.setCellClickInterceptor((date) -> {
            if (selectedType != null) {
                itemController.toggleShift(getActivity(), date, selectedType);

                arrayAdapter.notifyDataSetChanged();
                calendar.validateAndUpdate();
            } else {
                actionSheet(date);
            }

            return true;
        });

        calendar.validateAndUpdate();
    }

    /**
     * Restores the view recorded in showCalendar, then each button switches the views and records
     * the new choice.
     */
    private void setupSwitchButtons(View view) {
        RadioButton rBCal = view.findViewById(R.id.switchButtonCalendar);
        RadioButton rBList = view.findViewById(R.id.switchButtonList);

        if (showCalendar) {
            rBCal.setChecked(true);
            setCalButtonActive(view);
        } else {
            rBList.setChecked(true);
            setListButtonActive(view);
        }

        rBCal.setOnClickListener((buttonView) -> {
            setCalButtonActive(view);
            showCalendar = true;
        });
        rBList.setOnClickListener((buttonView) -> {
            setListButtonActive(view);
            showCalendar = false;
        });
    }

    /**
     * Detaching the empty view keeps the list's placeholder from showing while the grid is up, and
     * the placeholder is also hidden directly.
     */
    private void setCalButtonActive(View view) {
        view.findViewById(R.id.calendar_view).setVisibility(View.VISIBLE);

        ListView rList = view.findViewById(R.id.list_view);
        rList.setEmptyView(null);
        rList.setVisibility(View.GONE);

        view.findViewById(R.id.list_view_empty).setVisibility(View.GONE);
        view.findViewById(R.id.listViewHolder).setVisibility(View.GONE);

        view.findViewById(R.id.header_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.shift_menu).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the grid, its weekday header and the shift menu, closing the menu first, and shows the
     * list with its empty placeholder attached.
     */
    private void setListButtonActive(View view) {
        view.findViewById(R.id.calendar_view).setVisibility(View.GONE);

        ListView rList = view.findViewById(R.id.list_view);
        rList.setVisibility(View.VISIBLE);
        rList.setEmptyView(view.findViewById(R.id.list_view_empty));

        view.findViewById(R.id.listViewHolder).setVisibility(View.VISIBLE);

        view.findViewById(R.id.header_view).setVisibility(View.GONE);
        shiftMenu.close();
        view.findViewById(R.id.shift_menu).setVisibility(View.GONE);
    }

    /**
     * Primary action: a note opens its edit dialog without reopening the sheet, a shift opens its
     * details by id, and other types do nothing. Secondary action: the delete dialog opens only
     * for deletable items.
     */
    private ArrayAdapter getDatesArrayAdapter() {
        return new CalendarListAdapter(
                getActivity().getApplication(),
                R.layout.calendar_list_cell,
                itemController.calendarItems,
                true,
                new CalendarListAdapter.ItemClickListener() {
                    @Override
                    public void primaryAction(CalendarItem calendarItem) {
                        if (calendarItem.type == CalendarItem.Type.NOTE) {
                            showNoteDialog(calendarItem.date, calendarItem, false);
                        } else if (calendarItem.type == CalendarItem.Type.SHIFT) {
                            showShiftDetailsFragmentListener.showShiftDetailsFragment(calendarItem.getShiftId());
                        }
                    }

                    @Override
                    public void secondaryAction(CalendarItem calendarItem) {
                        if (calendarItem.isDeletable()) {
                            showDeleteShiftNoteDialog(calendarItem);
                        }
                    }
                }
        );
    }

    /**
     * Called by the picker for each cell. It sets defaults, then maps the date's items. A null
     * type gives a red icon, and an on-call shift gives shading and a tint instead of an icon.
     * Other shifts and events give icons in their own colour, and a note turns on the bottom bar.
     * A device-calendar entry adds a dot, and any other type a magenta icon.
     */
    @Override
    public void decorate(CalendarCellView cellView, Date date) {
        cellView.setText("");
        cellView.setBottomBar(false);

        boolean isOnCall = false;
        List<CalendarCellView.Icon> icons = new ArrayList<>();
        List<Integer> dots = new ArrayList<>();
        CellInfo info = itemController.getCellInfo(date);

        cellView.setDay("" + info.getDay());
        for (CalendarItem item : info.getItems()) {
            if (item.type == null) {
                icons.add(new CalendarCellView.Icon(item.getIconDrawable(getContext()),Color.RED));
                continue;
            }
            switch (item.type) {
                case SHIFT: {
                    if (item.isOnCall()) {
                        isOnCall = true;
                    } else {
                        icons.add(new CalendarCellView.Icon(item.getIconDrawable(getContext()), item.color));
                    }
                    break;
                }
                case NOTE:
                    cellView.setBottomBar(true);
                    break;
                case EVENT: {
                    icons.add(new CalendarCellView.Icon(item.getIconDrawable(getContext()), item.color));
                    break;
                }
                case DEVICE_CALENDAR:
                    dots.add(item.color);
                    break;
                default: {
                    icons.add(new CalendarCellView.Icon(item.getIconDrawable(getContext()),Color.MAGENTA));
                    break;
                }
            }
        }

        cellView.setShade(isOnCall);
        if (isOnCall) {
            // Alpha 59 of 255 is about 23 percent opacity, so the light blue only tints the
            // on-call cell.
            cellView.setBackgroundColor(Color.argb(59, 169, 203, 242));
        }
        cellView.setDots(dots);
        cellView.setIcons(icons);
    }

    /**
     * Titles the dialog as new or edit depending on whether an item is given, and shows the date
     * formatted like "MMMM d, yyyy". The field starts with the existing note's summary, or empty
     * for a new note.
     */
    public void showNoteDialog(Date date, CalendarItem existingItem, final boolean reopenActionSheet) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        builder.setTitle(existingItem == null ? R.string.new_note_title : R.string.edit_note_title);
        builder.setMessage(DateUtils.format(date, "MMMM d, yyyy"));

        final EditText input = new EditText(getActivity());
        input.setText(existingItem == null ? "" : existingItem.getNote().getSummary());
        input.setSingleLine(true);
        builder.setView(input);

        builder.setPositiveButton(getActivity().getString(R.string.ok), (dialogInterface, which) -> { });
        builder.setNeutralButton(getActivity().getString(R.string.cancel), null);

        final AlertDialog dialog = builder.create();
        // getButton returns null until the dialog has been shown, so show must come before the
        // handler below is replaced.
        dialog.show();

        // Replaces the default handler so the dialog stays open when the note is empty
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                setOnClickListener((view) -> {
                    String note = input.getText().toString().trim();

                    if (!note.isEmpty()) {
                        Log.d(TAG, "dialog on click " + note);

                        Note n;

                        if (existingItem == null) {
                            n = new Note();
                        } else {
                            n = existingItem.getNote();
                        }

                        // Only hour and minute are zeroed, on the caller's own Date object;
                        // seconds and milliseconds stay, and the sheet reopened below gets this
                        // same object.
                        date.setHours(0);
                        date.setMinutes(0);
                        n.setDate(date);
                        n.setSummary(note);

                        // A new note is saved, then added to the controller. An existing note is
                        // updated in place and its item's label set to the new summary, so the
                        // list shows it without a reload.
                        if (existingItem == null) {
                            NoteController.saveNote(getActivity(), n);
                            itemController.addNote(n);
                        } else {
                            NoteController.updateNote(getActivity(), n);
                            existingItem.label = n.getSummary();
                        }

                        calendar.validateAndUpdate();
                        arrayAdapter.notifyDataSetChanged();

                        dialog.dismiss();

                        if (reopenActionSheet) {
                            actionSheet(date);
                        }
                    }
                });
    }

    /**
     * On yes, the item is deleted through the controller when it is a shift or a note, and other
     * types are left alone. Notifications are then refreshed and both views redrawn. With the grid
     * shown, the date's sheet reopens so it lists the remaining items.
     */
    public void showDeleteShiftNoteDialog(final CalendarItem item) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.confirm_delete));

        // Yes button
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
            if (item.type == CalendarItem.Type.SHIFT) {
                itemController.deleteShift(getActivity(), item);
            } else if (item.type == CalendarItem.Type.NOTE) {
                itemController.deleteNote(getActivity(), item);
            }
            mNotificationsListener.updateNotifications();
            calendar.validateAndUpdate();
            arrayAdapter.notifyDataSetChanged();

            if (showCalendar) {
                actionSheet(item.date);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Builds a new bottom sheet each call from the date's sorted items plus a synthetic "Make a
     * Note" entry appended last.
     */
    public void actionSheet(Date date) {
        actionSheetDialog = new Dialog(getActivity());
        actionSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.actionsheet, null);

        ListView list_view = view.findViewById(R.id.list_view);
        List<CalendarItem> items = itemController.getSortedItemsByDate(date);

        final CalendarItem addNote = new CalendarItem();
        addNote.date = date;
        addNote.label = "Make a Note";
        addNote.setIcon("ic_make_note");
        addNote.color = Color.argb(255, 75, 143, 235);
        items.add(addNote);

        list_view.setAdapter(new CalendarListAdapter(
                getActivity().getApplication(),
                R.layout.calendar_list_cell,
                items,
                false,
                new CalendarListAdapter.ItemClickListener() {
                    @Override
                    public void primaryAction(final CalendarItem calendarItem) {
                        // Each branch dismisses the sheet before leaving it. The synthetic entry
                        // is matched by identity rather than by type, after the device-calendar
                        // and note checks.
                        if (calendarItem.type == CalendarItem.Type.DEVICE_CALENDAR) {
                            actionSheetDialog.dismiss();
                            openDeviceCalendarApp(calendarItem.date);
                        } else if (calendarItem.type == CalendarItem.Type.NOTE) {
                            actionSheetDialog.dismiss();
                            showNoteDialog(calendarItem.date, calendarItem, true);
                        } else if (calendarItem == addNote) {
                            actionSheetDialog.dismiss();
                            showNoteDialog(calendarItem.date, null, true);
                        } else if (calendarItem.type == CalendarItem.Type.SHIFT) {
                            actionSheetDialog.dismiss();
                            showShiftDetailsFragmentListener.showShiftDetailsFragment(calendarItem.getShiftId());
                        }
                    }

                    @Override
                    public void secondaryAction(CalendarItem calendarItem) {
                        // The delete dialog is shown first and the sheet dismissed after;
                        // confirming the delete opens a new sheet when the grid is visible.
                        if (calendarItem.isDeletable()) {
                            showDeleteShiftNoteDialog(calendarItem);
                            actionSheetDialog.dismiss();
                        }
                    }
                }));

        // set content view to custom layout we have made
        actionSheetDialog.setContentView(view);

        // Set Animation to the dialog top up and down
        actionSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Log.i(TAG, "Action Sheet created");

        // Set dialog at bottom of screen
        actionSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        // Full width, half the screen height
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // Full width and half the display height, so a display 2000 pixels tall gives a sheet 1000
        // pixels tall.
        actionSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height / 2);

        // The colour is fully transparent, so the dialog window shows no frame behind the
        // custom layout.
        ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
        // An inset of 0 on every side leaves the transparent background edge to edge.
        InsetDrawable horizontalMarginInset = new InsetDrawable(backgroundColor, 0);
        actionSheetDialog.getWindow().setBackgroundDrawable(horizontalMarginInset);

        // finally show it
        actionSheetDialog.show();
    }

    // Opens the device's calendar app and navigates to the provided date
    private void openDeviceCalendarApp(Date date) {
        // Flags the activity before leaving the app; the flag is skipped when the fragment has no
        // activity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setDontGoHomeOnResume(true);
        }

        // Builds the calendar provider's time URI, with the date's epoch milliseconds appended
        // after the time segment.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, date.getTime());

        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(builder.build()));
    }

    /**
     * Passes the link on to the base fragment's external URL dialog.
     */
    @Override
    public void externalLinkDialog(String url) {
        externalUrlDialog(url);
    }

    /**
     * Called by the shift menu; null clears the selection, so cell taps go back to opening the
     * action sheet. During the intro, a chosen type shows the dismiss control and the second intro
     * text, and the overlay tap can then close it.
     */
    @Override
    public void onShiftTypeSelected(ShiftType shiftType) {
        selectedType = shiftType;
        if (viewModel.isIntroRunning() && selectedType != null) {
            View dismiss = getView().findViewById(R.id.intro_dismiss);
            TextView text = getView().findViewById(R.id.intro_text);
            dismiss.setVisibility(View.VISIBLE);
            text.setText(R.string.shift_planner_intro_2);
        }
    }

    /**
     * Sets the adding flag that the next onResume reads, then passes -1 to the host's shift type
     * selection listener.
     */
    @Override
    public void onAddShiftClicked() {
        viewModel.setAddingShift(true);
        shiftTypeSelectedListener.OnShiftTypeSelected(-1);
    }
}
