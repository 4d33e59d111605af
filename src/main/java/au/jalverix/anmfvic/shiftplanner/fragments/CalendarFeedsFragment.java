/*
 * Lists calendar layers in one RecyclerView: the app's feeds first, under a fixed "Union
 * Calendars" heading, then the device's visible calendars, under one heading per run of the same
 * account. Feeds come from FeedController; device calendars come from CalendarUtils rows, each
 * marked enabled from ids saved in ShiftPlannerSharedPrefs. Both kinds go into one CalendarLayer
 * list for CalendarFeedAdapter, which SimpleSectionedRecyclerViewAdapter wraps to insert headings
 * at given item positions.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.adapters.CalendarFeedAdapter;
import au.jalverix.anmfvic.shiftplanner.adapters.SimpleSectionedRecyclerViewAdapter;
import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.models.CalendarLayer;
import au.jalverix.anmfvic.shiftplanner.models.DeviceCalendar;
import au.jalverix.anmfvic.shiftplanner.models.Feed;
import au.com.prirerex.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarFeedsFragment extends Fragment {
    private static final String TAG = "CalendarFeedsFragment";

    List<Feed> feeds;

	public static CalendarFeedsFragment newInstance() {
		return new CalendarFeedsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
        // Loaded on each view creation, before setupRecyclerView, which reads this field.
        feeds = FeedController.getFeeds(getActivity());
        for (Feed feed : feeds) {
            Log.d(TAG, feed.getName() + " " + feed.getEnabled());
        }
		View view = inflater.inflate(R.layout.fragment_calendar_feeds,
				container, false);
		setupRecyclerView(view);
		return view;
	}

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        List<CalendarLayer> calendarLayers = new ArrayList<>();
        calendarLayers.addAll(feeds);
        CalendarFeedAdapter baseAdapter = new CalendarFeedAdapter(calendarLayers);

        List<SimpleSectionedRecyclerViewAdapter.Section> sections =
                new ArrayList<>();

        // Section positions are item indexes in calendarLayers, so the feed heading at 0 sits
        // before the first feed.
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(0,"Union Calendars"));

        // Device calendars start right after the feeds. Example: three feeds and calendars from
        // accounts A, A, B give headings at 0, 3 and 5.
        int i = feeds.size();
        String previousAccount = null;
        for (DeviceCalendar deviceCalendar : deviceCalendars()) {
            // A heading is added only when the account differs from the previous calendar's, so
            // calendars share a heading only when they arrive next to each other.
            if (previousAccount == null || !previousAccount.equals(deviceCalendar.getAccount())) {
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(i,deviceCalendar.getAccount()));
            }
            calendarLayers.add(deviceCalendar);
            previousAccount = deviceCalendar.getAccount();
            i++;
        }

        //Add your adapter to the sectionAdapter
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
        SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new
                SimpleSectionedRecyclerViewAdapter(getContext(),R.layout.section,R.id.section_text, baseAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        recyclerView.setAdapter(mSectionedAdapter);
    }

    /**
     * Keeps only rows whose visible column is "1", in the order CalendarUtils returns them, and
     * marks each enabled when its _id is among the saved ids.
     */
    private List<DeviceCalendar> deviceCalendars() {
        Set<String> ids = ShiftPlannerSharedPrefs.deviceCalendarEnabledIds(getContext());
        List<DeviceCalendar> visibleCalendars = new ArrayList<>();
        for (Map<String, String> values : CalendarUtils.getCalendars(getContext(), null)) {
            if ("1".equals(values.get("visible"))) {
                DeviceCalendar deviceCalendar = new DeviceCalendar(values);
                deviceCalendar.setEnabled(ids.contains(values.get("_id")));
                visibleCalendars.add(deviceCalendar);
            }
        }
        return visibleCalendars;
    }
}
