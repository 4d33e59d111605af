/*
 * Renders a list of Event objects as detailed cells, each with an optional date heading, an icon,
 * summary, time, venue, CPD hours and a check-in area. getView inflates a cell or reuses a
 * recycled one, caches its subviews in a ViewHolder kept in the view's tag, then runs the header,
 * icon and detail steps in turn. A date heading is drawn only where an event's date differs from
 * the row before it, so the list has to be ordered by date for each date to get one heading.
 * Check-in taps are passed, with the row's event, to the listener given at construction.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.Utils;
import au.com.prirerex.utils.ViewUtils;

import java.util.List;

public class EventDetailedArrayAdapter extends ArrayAdapter {
	/**
	 * Used both as the resource handed to ArrayAdapter and as the layout inflated for new cells in
	 * getView.
	 */
	private static int CELL_LAYOUT = R.layout.event_cell_detailed;
    /**
     * Receives check-in taps; it is only wired up for events on today's date.
     */
    private BaseFragment.CheckInClickedListener checkInClickedListener;
	
	public EventDetailedArrayAdapter(Context context, List<Event> objects, BaseFragment.CheckInClickedListener checkInClickedListener) {
		super(context, CELL_LAYOUT, objects);
        this.checkInClickedListener = checkInClickedListener;
	}
	
	public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        Event prevEvent = null;
        // Row 0 always gets a heading; later rows get one only when their date is not equal to the
        // previous item's date, e.g. dates A, A, B put headings on rows 0 and 2.
        Event event = (Event) getItem(position);
        if (position > 0) prevEvent = (Event) getItem(position - 1);
        boolean showSectionHeading = prevEvent == null || !prevEvent.date.equals(event.date);
        
        // Set up view
        if (view == null) {
            // Views are only inflated when the list has none to recycle; a recycled view already
            // carries its ViewHolder in its tag.
            view = inflater.inflate(CELL_LAYOUT, null);
            holder = makeHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        // Every configure step sets visibility in both branches, because a recycled cell keeps
        // whatever state the last row it showed left behind.
        configureSectionHeader(holder, showSectionHeading, event);
        configureIcon(holder, event);
        configureBasicDetails(holder, event);
        
        return view;
    }

    /**
     * Fills the text fields, then decides whether to show the check-in button and status line,
     * which only preregistered members see.
     */
    private void configureBasicDetails(ViewHolder holder, final Event event) {
    	holder.eventSummary.setText(event.label);
        holder.eventTimeInfo.setText(event.getEventTime());
        holder.eventVenueInfo.setText(Utils.join(event.getVenueName(), event.getCity()));
        // A blank CPD value hides the field; otherwise a value of 6 shows as "6 CPD hours".
        if (Utils.blank(event.getCpdHours())) {
            holder.eventCpdHours.setVisibility(View.GONE);
        } else {
            holder.eventCpdHours.setText(event.getCpdHours() + " CPD hours");
            holder.eventCpdHours.setVisibility(View.VISIBLE);
        }

        // Set up Bluetooth indicator
        String statusMessage = "";
        if (event.memberPreregistered()) {
            boolean bluetoothEnabled = ((ShiftPlannerApplication) getContext().getApplicationContext()).isBluetoothAvailable();
            if (bluetoothEnabled) {
                statusMessage = "Bluetooth is on; auto check-in enabled";
            } else {
                statusMessage = "Please turn on Bluetooth for automatic check-in on arrival";
            }

            // The button label depends on whether the registration status is already known.
            if (event.registrationStatusDetermined()) {
                holder.checkin.setText(getContext().getResources().getString(R.string.registration_view));
            } else {
                holder.checkin.setText(getContext().getResources().getString(R.string.checkin));
            }

            // Only events happening today get a usable button; others stay visible but dimmed to
            // 0.2 alpha and disabled.
            if (event.isToday()) {
                ViewUtils.setAlpha(holder.checkin, 1f);
                holder.checkin.setEnabled(true);
                // The lambda captures this row's event, so each time the cell is bound the shared
                // button is pointed at the event now shown.
                holder.checkin.setOnClickListener(view -> checkInClickedListener.showEventRegistrationFragment(event));
            } else {
                ViewUtils.setAlpha(holder.checkin, 0.2f);
                holder.checkin.setEnabled(false);
            }

            holder.checkin.setVisibility(View.VISIBLE);
        } else {
            holder.checkin.setVisibility(View.GONE);
        }
        // The status line is shown only when one of the Bluetooth messages above was chosen.
        if (Utils.blank(statusMessage)) {
            holder.statusMessage.setVisibility(View.GONE);
        } else {
            holder.statusMessage.setText(statusMessage);
            holder.statusMessage.setVisibility(View.VISIBLE);
        }
    }

    private void configureIcon(ViewHolder holder, Event event) {
        // An empty icon name hides the image.
        if (event.getIcon().length() > 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(event.getIconDrawable(getContext()));
        } else {
            holder.icon.setVisibility(View.GONE);
            // Clearing the drawable stops a recycled cell from keeping the previous row's icon.
            holder.icon.setImageDrawable(null);
        }
    }
    
    private void configureSectionHeader(ViewHolder holder, boolean showSectionHeading, Event event) {
		if (showSectionHeading) {
	    	// The pattern gives the full month name, the day without padding and a four-digit
	    	// year.
	    	holder.sectionHeading.setText(DateUtils.format(event.date, "MMMM d, yyyy"));
	    	holder.sectionHeadingHolder.setVisibility(View.VISIBLE);
		} else {
			holder.sectionHeadingHolder.setVisibility(View.GONE);
		}
    }
	
	
    /**
     * Looks each subview up once per inflated cell, so later bindings skip findViewById.
     */
    private ViewHolder makeHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.sectionHeading = (TextView) view.findViewById(R.id.section_heading);
        holder.sectionHeadingHolder = (View) view.findViewById(R.id.section_heading_holder);
        holder.eventSummary = (TextView) view.findViewById(R.id.event_summary);
        holder.eventTimeInfo = (TextView) view.findViewById(R.id.event_time_info);
        holder.eventVenueInfo = (TextView) view.findViewById(R.id.event_venue_info);
        holder.eventCpdHours = (TextView) view.findViewById(R.id.event_cpd_hours);
        holder.statusMessage = (TextView) view.findViewById(R.id.status_message);
        holder.checkin = (Button) view.findViewById(R.id.button_checkin);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        return holder;
    }

    class ViewHolder {
        TextView sectionHeading;
        View sectionHeadingHolder;
        TextView eventSummary;
        TextView eventTimeInfo;
        TextView eventVenueInfo;
        TextView eventCpdHours;
        TextView statusMessage;
        Button checkin;
        ImageView icon;
    }
}
