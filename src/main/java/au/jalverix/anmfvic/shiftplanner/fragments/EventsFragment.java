/*
 * Lists events for the event feeds the user has enabled, and passes item clicks, the filter menu
 * action and check-ins up to the host activity through interfaces that onAttach requires. On each
 * onResume, getEvents either empties the list when no feed is enabled or starts an EventController
 * request built from the enabled feed string and the stored token headers. Its callback refills
 * the shared events list, refreshes the adapter, scrolls to the first event dated today or later,
 * and hides the progress bar. The events list is the same instance the adapter was built over, so
 * every update changes it in place. The application object can also push a finished list through
 * eventsCallback, which is registered in onResume and cleared in onDetach.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.adapters.EventDetailedArrayAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.EventController;
import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.models.CalendarItem;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.com.prirerex.utils.ConnectivityUtils;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.ToastUtils;
import au.com.prirerex.utils.Utils;
import au.com.prirerex.utils.VolleyErrorUtil;
import au.com.prirerex.utils.VolleyHttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The type Events fragment.
 */
public class EventsFragment extends BaseFragment
    implements VolleyHttpUtils.ErrorCallback {
    private static final String TAG = "EventsFragment";
    /**
     * The M add to request queue listener.
     */

    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;
    /**
     * Handed to the adapter in getDatesArrayAdapter, so it must already be set when onCreateView
     * runs; onAttach sets it before that point in the fragment lifecycle.
     */
    private CheckInClickedListener mCheckInClickedListener;
    /**
     * Raw-typed adapter over events; each change to events must be followed by
     * notifyDataSetChanged for the rows to update.
     */
    ArrayAdapter arrayAdapter;
    /**
     * The one list instance shared with the adapter; it is cleared and refilled but never
     * reassigned, because the adapter would keep showing a replaced list.
     */
    private List < Event > events = new ArrayList < >();
    /**
     * Set inside financialDialog so later onResume calls on this instance, including the one made
     * from gotError, do not show the dialog again.
     */
    boolean dialogShown = false;

    /**
     * Holds the latest request task without keeping it alive once the task finishes.
     */
    private WeakReference < EventController > asyncTaskWeakRef;
    private OnShowEventDetailsListener showEventDetailsListener;
    private OnShowEventsFilterListener showEventsFilterListener;

    /**
     * Instantiates a new Events fragment.
     */
    public EventsFragment() {
    }

    /**
     * New instance events fragment.
     *
     * @return the events fragment
     */
    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.events_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem itemSelected) {
        // Returns false even after handling the filter action, so the selection is reported as not
        // consumed.
        if (itemSelected.getItemId() == R.id.action_filter) {
            showEventsFilterListener.showEventsFilter();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked and the filter action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        View emptyView = view.findViewById(android.R.id.empty);
        // The ListView shows this view whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        arrayAdapter = getDatesArrayAdapter();
        listView.setAdapter(arrayAdapter);

        AdapterView.OnItemClickListener itemClickListener
            = (parent, view1, position, id) -> {

            // The position indexes events directly, because the adapter is built over this same
            // list and adds no header rows.
            Event calitem = events.get(position);

            // Only eventbrite events open a details screen; clicks on other rows do nothing.
            if (calitem.isEventbrite()) {
                showEventDetailsListener.showEventDetails(calitem);
            }
        };

        listView.setOnItemClickListener(itemClickListener);

        return view;
    }

    private void getEvents() {
        Log.d(TAG, "getEvents");
        // Hides the empty view while loading; getView() is non-null here because this runs from
        // onResume, after onCreateView.
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);

        //if no event locations are chosen display no events
        if (Utils.blank(FeedController.getEnabledEventsFilterFeedsString
            (getActivity()))) {
            // With no feed chosen, no request is sent; the list is emptied at once and
            // notifyDataSetChanged lets the ListView re-evaluate the empty view hidden above.
            events.clear();
            arrayAdapter.notifyDataSetChanged();
            hideProgressBar();
        } else {

            // The enabled feed string is appended as the slugs query parameter.
            String url = "https://api.rosterapp.example/api/v1/events/calendar?slugs=" +
                FeedController.getEnabledEventsFilterFeedsString(getActivity());
            Map < String, String > authorizationHeaders =
                ShiftPlannerSharedPrefs.getTokenHeaders(getContext());
            // The callback gets CalendarItem entities and casts each one to Event, so any item
            // that is not an Event throws ClassCastException.
            EventController asyncTask = new EventController(getActivity(),
                entities -> {
                    Log.d(TAG, "" + String.valueOf(entities));

                    events.clear();
                    for (CalendarItem calendarItem : entities) {
                        Event event = (Event) calendarItem;
                        events.add(event);
                    }

                    arrayAdapter.notifyDataSetChanged();
                    // Scrolls only after notifyDataSetChanged, so the rows the selection refers to
                    // already exist.
                    scrollListToDate(events);
                    hideProgressBar();
                }, url, authorizationHeaders);
            asyncTaskWeakRef = new WeakReference < >(asyncTask);
            asyncTask.execute();
        }
    }

    /**
     * Checks for a null view because the request callback can arrive after the fragment's view is
     * gone.
     */
    private void hideProgressBar() {
        View view = getView();
        if (view != null) {
            view.findViewById(
                android.R.id.progress)
                .setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog(TAG);
        // Reloads on every resume, so returning from the filter screen shows the new feed
        // selection.
        getEvents();
        //Show dialog if they are unfinancial
        if (dialogShown == false && ShiftPlannerSharedPrefs.getFinancial(getContext())
            == false) {
            financialDialog();
        }

        ShiftPlannerApplication application =
            (ShiftPlannerApplication) getActivity().getApplication();
        // Registers this fragment's callback with the application; onDetach clears it again.
        application.setEventsCallback(eventsCallback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mAddToRequestQueueListener =
                (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement AddToRequestQueueListener");
        }
        // Each of the next three casts throws with a message naming the missing interface, so a
        // host that lacks one fails as soon as it attaches the fragment.
        try {
            /**
             * The holder activity must implement this
             * interface so we can pass up back events
             */
            mCheckInClickedListener =
                (CheckInClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement CheckInClickedListener");
        }

        try {
            showEventDetailsListener =
                (OnShowEventDetailsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement OnShowEventDetailsListener");
        }

        try {
            showEventsFilterListener =
                (OnShowEventsFilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement OnShowEventsFilterListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the detail and filter listeners; the check-in and request-queue references are
        // left as they are.
        showEventDetailsListener = null;
        showEventsFilterListener = null;

        ShiftPlannerApplication application =
            (ShiftPlannerApplication) getActivity().getApplication();
        application.setEventsCallback(null);
    }

    private ArrayAdapter getDatesArrayAdapter() {
        // The adapter receives the events list itself, not a copy, which is what lets in-place
        // updates appear.
        return new EventDetailedArrayAdapter(getContext(), events, mCheckInClickedListener);
    }

    /**
     * Financial dialog.
     */
    public void financialDialog() {
        // The flag is set before the dialog is shown, so it counts as shown whether or not the
        // user taps OK.
        dialogShown = true;
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(getString(R.string.anmf));
        bld.setMessage(getString(R.string.events_non_financial_member_notification_dialog));
        bld.setPositiveButton(getResources().getString(R.string.ok),
            (dialog, which) -> {
                dialog.dismiss();
            });
        bld.show();
    }

    @Override
    public void gotError(VolleyErrorUtil error) {
        Log.d(TAG, "got Error " + error);
        // A non-zero code is shown with its message. A zero code is treated as having no HTTP
        // status: the user sees a no-internet toast when offline and the error message otherwise.
        if (error.code != 0) {
            ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, error.message);

            // A 401 while signed in clears the stored sign-in and calls onResume again, which
            // refetches events with the headers now stored and may show the financial dialog.
            if (error.code == 401) {
                if (ShiftPlannerSharedPrefs.isSignedIn(getActivity())) {
                    ShiftPlannerSharedPrefs.signOut(getActivity());
                    onResume();
                }
            }
        } else {
            if (!ConnectivityUtils.isOnline(getActivity())) {
                ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD,
                    getResources().getString(R.string.no_internet));
            } else {
                ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, error.message);
            }
        }
    }

    /**
     * Counts the events that come before the first event dated at or after midnight today; events
     * with a null date count as earlier. For example, dates yesterday, null, today give 2. If no
     * event qualifies, it returns the list size.
     */
    private int initialListViewIndex(List < Event > im) {
        Date atStartOfDay = DateUtils.atStartOfDay(new Date());
        int ret = 0;
        for (Event event : im) {
            Log.d(TAG, "Date: " + event.date);
            if (event.date != null && event.date.compareTo(atStartOfDay) >= 0) {
                break;
            }
            ret++;
        }

        return ret;
    }

    private void scrollListToDate(List < Event > im) {
        View view = getView();
        if (view != null) {
            // Uses the view null check above as its guard; getView() is called again here.
            ListView lv = (ListView) getView().findViewById(R.id.list_view);
            lv.setSelection(initialListViewIndex(im));
        }
    }

    /**
     * Replaces the list contents from the application's result without scrolling or touching the
     * progress bar.
     */
    EventsCallback eventsCallback = new EventsCallback() {
        @Override
        public void complete(List < Event > values) {
            events.clear();
            events.addAll(values);
            arrayAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The interface On show events filter listener.
     */
    public interface OnShowEventsFilterListener {
        /**
         * Show events filter.
         */
        void showEventsFilter();
    }

    /**
     * The interface On show event details listener.
     */
    public interface OnShowEventDetailsListener {
        /**
         * Show event details.
         *
         * @param event the event
         */
        void showEventDetails(Event event);
    }

    /**
     * The interface Events callback.
     */
    public interface EventsCallback {
        /**
         * Complete.
         *
         * @param values the values
         */
        void complete(List < Event > values);
    }

}
