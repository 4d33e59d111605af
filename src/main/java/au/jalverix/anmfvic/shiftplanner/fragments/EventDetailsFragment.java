/*
 * Shows one Event passed in when the fragment is created: its text fields, an optional image,
 * optional CPD hours and a map marker. Taps are sent to the host activity or open a custom tab.
 * newInstance stores the event in the arguments bundle, and onCreate reads it back before
 * onCreateView runs populateUi, which needs event to be set. onAttach rejects any host that does
 * not implement OnFragmentInteractionListener, and onDetach clears it. Views are bound in
 * onCreateView and released in onDestroyView through the stored Unbinder.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.com.prirerex.utils.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

/**
 * A fragment for viewing event details
 */
public class EventDetailsFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Bundle key that newInstance writes and onCreate reads, so the event is restored whenever the
     * fragment is recreated from its arguments.
     */
    private static final String ARG_EVENT = "event";
    /**
     * Set only in onCreate; populateUi and onMapReady read it without a null check, so the
     * fragment must be created through newInstance.
     */
    private Event event;
    /**
     * Non-null only between onAttach and onDetach; the read-more handler relies on that window.
     */
    private OnFragmentInteractionListener onInteractionListener;
    /**
     * Holds the bindings made in onCreateView so onDestroyView can clear them.
     */
    private Unbinder unbinder;

    @BindView(R.id.event_summary)
    TextView eventSummary;
    @BindView(R.id.event_image)
    ImageView eventImage;
    @BindView(R.id.event_time_info)
    TextView eventTimeInfo;
    @BindView(R.id.event_venue_info)
    TextView eventVenue;
    @BindView(R.id.event_cpd_hours_row)
    View eventCpdHoursRow;
    @BindView(R.id.event_cpd_hours)
    TextView eventCpdHours;
    @BindView(R.id.event_ticket_price)
    TextView eventTicketPrice;
    @BindView(R.id.event_description_preview)
    TextView eventDescriptionPreview;

    /**
     * Empty constructor required for fragment subclasses
     */
    public EventDetailsFragment() {
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @param event the event whose details will be displayed.
     *
     * @return a new Details Fragment
     */
    public static EventDetailsFragment newInstance(Event event) {
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle args = new Bundle();
        // The Event is stored as Serializable, so every field it carries must be serializable too.
        args.putSerializable(ARG_EVENT, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            event = (Event) getArguments().getSerializable(ARG_EVENT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            onInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            // Throwing at attach time surfaces a host without the listener at once, instead of
            // failing later on a read-more tap.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onInteractionListener = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        // Binding must come before populateUi, which writes to the bound fields.
        unbinder = ButterKnife.bind(this, view);
        populateUi();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets go of the views and their click listeners while the fragment waits on the back stack.
        unbinder.unbind();
    }

    private void populateUi() {
        eventSummary.setText(event.label);
        eventTimeInfo.setText(event.getFriendlyDateString() + "\n" + event.getEventTime());
        eventVenue.setText(event.getVenueFullDetails());

        // A blank value hides the whole row rather than showing a bare label; hours of "2" display
        // as "2 CPD hours".
        if(Utils.blank(event.getCpdHours())) {
            eventCpdHoursRow.setVisibility(View.GONE);
        } else {
            eventCpdHours.setText(event.getCpdHours() + " CPD hours");
        }

        eventDescriptionPreview.setText(event.getEventbriteDescriptionPlain());
        eventTicketPrice.setText(event.getEventbriteTicketPrice());

        // Without an image URL the view is hidden; otherwise Picasso loads the image
        // asynchronously into it.
        if (Utils.blank(event.getEventbriteImageUrl())) {
            eventImage.setVisibility(View.GONE);
        } else {
            Picasso.get().load(event.getEventbriteImageUrl()).into(eventImage);
        }

        // The map is a child fragment inside this layout, so it is found through the child
        // fragment manager after inflation.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.event_map);

        // Passes this fragment as the callback, so onMapReady runs once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Drops a marker at the event's coordinates and centres the camera there, leaving the zoom
        // level unchanged.
        LatLng location = new LatLng(event.getLatitude(), event.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(location));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
    }

    @OnClick(R.id.read_more)
    public void readMoreClicked() {
        // Hands the displayed event to the host, which decides how to show the extended details.
        onInteractionListener.showEventDetailsMore(event);
    }

    @OnClick(R.id.register)
    public void registerClicked() {
        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(getResources().getColor(R.color.anmfblue))
                .build();

        // Appending "#tickets" opens the page at its tickets anchor, so a URL ending "/event/1"
        // becomes "/event/1#tickets".
        tabsIntent.intent.setData(Uri.parse(event.url + "#tickets"));

        // Launched with request code 3000 through the fragment, so any result is routed back to
        // this fragment.
        startActivityForResult(tabsIntent.intent, 3000);
    }

    /**
     * This interface must be implemented by the EventDetailsFragment's containing activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the same Event this fragment is displaying.
         */
        void showEventDetailsMore(Event event);
    }

}
