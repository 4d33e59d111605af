/*
 * Lists the stored feeds, one row each, with a name, an icon and a check box bound to the feed's
 * events-filter flag. Ticking or clearing a box sets the flag and saves the feed through
 * FeedController straight away. The list is filled once, when the view is created, with a header
 * row above the feed rows.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.models.Feed;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class EventsFilterFragment extends BaseFragment {

    private List<Feed> feeds;

    /**
     * Bound by ButterKnife in onCreateView, so it is null until then; populateUi runs after the
     * bind.
     */
    @BindView( R.id.list_view )
    ListView listView;

    public static EventsFilterFragment newInstance() {
        return new EventsFilterFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_filter, container, false);
        ButterKnife.bind(this, view);
        populateUi();
        return view;
    }

    private void populateUi() {
        // Feeds are loaded afresh each time the view is created, and the adapter keeps this list.
        feeds = FeedController.getFeeds( getActivity() );

        ArrayAdapter<Feed> arrayAdapter = getArrayAdapter();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View header = inflater.inflate(R.layout.event_filter_header, null, false);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        listView.addHeaderView( header );
        listView.setAdapter(arrayAdapter);
    }

    private ArrayAdapter<Feed> getArrayAdapter() {
        return new ArrayAdapter<Feed>(getActivity().getApplicationContext(), R.layout.event_filter_cell, feeds) {

            class ViewHolder {
                TextView item;
                ImageView icon;
                CheckBox checkBox;
            }
            // A single holder field shared by all rows and overwritten on each getView call; it is
            // only read within the call that sets it.
            ViewHolder holder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                LayoutInflater vi = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final Feed feed = getItem(position);
                // A new row is inflated and its views are looked up once and stored as its tag; a
                // recycled row reuses that tag.
                if (convertView == null) {
                    convertView = vi.inflate(R.layout.event_filter_cell, null);
                    holder = new ViewHolder();
                    holder.item = (TextView)convertView.findViewById(R.id.item);
                    holder.icon = (ImageView) convertView.findViewById( R.id.feed_icon);
                    holder.checkBox = (CheckBox) convertView.findViewById( R.id.check_box);
                    convertView.setTag(holder);
                } else
                    holder = (ViewHolder) convertView.getTag();

                holder.item.setText(feed.getName());
                holder.icon.setImageDrawable(feed.getIconDrawable(getContext()));
                // A feed with no stored filter value shows as unchecked. The listener of the feed
                // the row showed before is taken off first, so setting the state saves nothing.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(feed.getEnabledEventsFilter() == null ? false : feed.getEnabledEventsFilter() );
                // The listener is replaced on every bind, so a recycled row saves changes to the
                // feed it currently shows.
                holder.checkBox.setOnCheckedChangeListener( (compoundButton, b) -> {
                    feed.setEnabledEventsFilter( b );
                    FeedController.updateFeed( getActivity(), feed );
                });

                return convertView;
            }
        };
    }
}
