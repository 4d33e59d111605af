/*
 * Renders events in a ListView, with each row holding two alternative layouts. The normal one
 * shows an icon, a label, times and a link button. The registration one, for events the member has
 * preregistered for, shows an address, a Bluetooth check-in hint and a check-in button. getView
 * picks a layout by memberPreregistered, shrinks the other to zero height, adds a date heading
 * when the date differs from the row above, then fills the chosen layout. The context passed to
 * the constructor must be the ShiftPlannerApplication instance, since the typeface and Bluetooth
 * state are read from it by cast.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.CalendarItem;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.ViewUtils;

import java.util.List;

public class EventArrayAdapter extends ArrayAdapter {

    Dialog mDialog;
    List<Event> events;
    Context context;

    /**
     * Receives the event when the check-in button is tapped on a row for today's event.
     */
    BaseFragment.CheckInClickedListener mCheckInClickedListener;
    /**
     * Opens external links, called with the url of the event or item on the row.
     */
    BaseFragment.ExternalLinkDialog mExternalLinkDialog;

    class ViewHolder {
        TextView label;
        TextView sectionHeading;
        View sectionHeadingHolder;

        TextView shiftTimesLabel;

        ImageView calendarListImage;
        TextView disclosure;

        View normalLayout;

        View registrable;
        ImageView registrableImage;
        TextView registrableDateLabel;
        TextView registrableTime;
        TextView registrableAddress;
        TextView checkin;
        TextView registrableDisclosure;
    }

    /**
     * layoutResourceId goes only to the superclass; getView always inflates R.layout.event_cell.
     * Rows are read from data through getItem.
     */
    public EventArrayAdapter(final Context context, int layoutResourceId, List<Event> data, BaseFragment.CheckInClickedListener checkInClickedListener, List<Event> events, Dialog dialog, BaseFragment.ExternalLinkDialog externalLinkDialog) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.mCheckInClickedListener = checkInClickedListener;
        this.events = events;
        this.mDialog = dialog;
        this.mExternalLinkDialog = externalLinkDialog;
    }

    /**
     * Builds the holder once per inflated row and styles both disclosure labels at the same time,
     * so recycled rows keep that styling without redoing it.
     */
    private ViewHolder makeHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.label = view.findViewById(R.id.dateLabel);
        viewHolder.sectionHeading =  view.findViewById(R.id.sectionHeading);
        viewHolder.sectionHeadingHolder = view.findViewById(R.id.sectionHeadingHolder);
        viewHolder.calendarListImage =  view.findViewById(R.id.calendarListImage);
        viewHolder.shiftTimesLabel = (TextView) view.findViewById(R.id.shiftTimesLabel);
        viewHolder.disclosure = (TextView) view.findViewById(R.id.disclosure);
        // use the shifts font for the disclosure
        viewHolder.disclosure.setTypeface(((ShiftPlannerApplication)context).getShiftIconTypeFace());
        // Adds SUBPIXEL_TEXT_FLAG to the flags already on the view instead of replacing them.
        viewHolder.disclosure.setPaintFlags(viewHolder.disclosure.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        viewHolder.normalLayout =  view.findViewById(R.id.normalLayout);


        viewHolder.registrable = view.findViewById(R.id.registrable);
        viewHolder.registrableImage = view.findViewById(R.id.registrableImage);
        viewHolder.registrableDateLabel = view.findViewById(R.id.registrableDateLabel);
        viewHolder.registrableTime = view.findViewById(R.id.registrableTime);
        viewHolder.registrableAddress = view.findViewById(R.id.registrableAddress);
        viewHolder.checkin = view.findViewById(R.id.checkin);
        viewHolder.registrableDisclosure = view.findViewById(R.id.registrableDisclosure);
        viewHolder.registrableDisclosure.setTypeface(((ShiftPlannerApplication)context).getShiftIconTypeFace());
        viewHolder.registrableDisclosure.setPaintFlags(viewHolder.disclosure.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        return viewHolder;
    }

    /**
     * Switches a row to the registration layout by giving it wrap-content height and shrinking the
     * normal layout to zero height. Both views stay in the hierarchy, so every bind must call this
     * or showNormal to undo a recycled row's previous state.
     */
    private void showRegistrable(ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
        holder.registrable.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
        holder.normalLayout.setLayoutParams(layoutParams);
    }

    /**
     * Mirror of showRegistrable: the normal layout gets wrap-content height and the registration
     * layout zero height.
     */
    private void showNormal(ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
        holder.normalLayout.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
        holder.registrable.setLayoutParams(layoutParams);
    }

    /**
     * Uses the same zero-height technique for the heading. The date is shown with the full month
     * name, day and four-digit year.
     */
    private void configureSectionHeader(ViewHolder holder, boolean shouldShow, CalendarItem calendarItem) {
        if (shouldShow) {
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
            holder.sectionHeadingHolder.setLayoutParams(layoutParams);

            holder.sectionHeading.setText(DateUtils.format(calendarItem.date, "MMMM d, yyyy"));
        } else {
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
            holder.sectionHeadingHolder.setLayoutParams(layoutParams);
            holder.sectionHeading.setText("");
        }
    }

    /**
     * Fills the registration layout. event.getIcon() and event.url are read with length(), so
     * neither may be null; an empty value hides the image or the link.
     */
    private void configureRegistrable(final ViewHolder holder, final Event event) {

        if (event.getIcon().length() > 0) {
            holder.registrableImage.setVisibility(View.VISIBLE);
            holder.registrableImage.setImageDrawable(event.getIconDrawable(context));
        } else {
            holder.registrableImage.setVisibility(View.GONE);
            holder.registrableImage.setImageDrawable(null);
        }

        holder.registrableDateLabel.setText(event.label);

        holder.registrableTime.setText(event.getEventTime());

        // The address goes on the first line and the Bluetooth hint on the second. Bluetooth state
        // is read only when the row is bound, so the hint changes only after the row is rebound.
        String address = event.getAddress() + "\n";


        ShiftPlannerApplication application = (ShiftPlannerApplication)context;
        // determine Bluetooth availability before setting the address label
        address += (application.isBluetoothAvailable()) ? "Bluetooth is on; auto check-in enabled" : "Please turn on Bluetooth for automatic check-in on arrival";
        holder.registrableAddress.setText(address);


        // The link button is shown and clickable only when the event has a url, and it opens that
        // url through the link dialog callback.
        if (event.url.length() > 0) {
            holder.registrableDisclosure.setVisibility(View.VISIBLE);
            holder.registrableDisclosure.setEnabled(true);
            holder.registrableDisclosure.setOnClickListener(view -> {
                if (event.url.length() > 0) {
                    mExternalLinkDialog.externalLinkDialog(event.url);
                }
            });

        } else {
            // This disables the view but leaves any earlier click listener on it; a later event
            // with a url enables it again.
            holder.registrableDisclosure.setVisibility(View.INVISIBLE);
            holder.registrableDisclosure.setEnabled(false);
        }

        // Once registration status is known, the button uses the view-registration string; until
        // then it uses the check-in string.
        if (event.registrationStatusDetermined()) {
            holder.checkin.setText(context.getResources().getString(R.string.registration_view));
        } else {
            holder.checkin.setText(context.getResources().getString(R.string.checkin));
        }

        // only allow checkin when on the day for the event
        if (!event.isToday()) {
            // On any other day the button is faded to 20% opacity and disabled. A disabled view
            // delivers no clicks, so a listener left from an earlier bind of a recycled row does
            // not fire.
            ViewUtils.setAlpha(holder.checkin, 0.20f);
            holder.checkin.setEnabled(false);
        } else {
            ViewUtils.setAlpha(holder.checkin, 1.0f);
            holder.checkin.setEnabled(true);

            // registrant wants to sign in or view event status
            holder.checkin.setOnClickListener(view -> {
                // Passes along the event this row was bound with.
                mCheckInClickedListener.showEventRegistrationFragment(event);
            });
        }
    }

    /**
     * Fills the normal layout. item.url and item.getIcon() must not be null, and an empty value
     * hides the link or the image. The times label is always shown with subLabel.
     */
    private void configureNormal(ViewHolder holder, CalendarItem item) {

        // The link button is shown and clickable only when the item has a url.
        if (item.url.length() > 0) {
            holder.disclosure.setVisibility(View.VISIBLE);
            holder.disclosure.setEnabled(true);
            holder.disclosure.setOnClickListener(view -> {
                if (item.url.length() > 0) {
                    mExternalLinkDialog.externalLinkDialog(item.url);
                }
            });

        } else {
            holder.disclosure.setVisibility(View.INVISIBLE);
            holder.disclosure.setEnabled(false);
        }

        if (item.getIcon().length() > 0) {
            holder.calendarListImage.setVisibility(View.VISIBLE);
            holder.calendarListImage.setImageDrawable(item.getIconDrawable(context));
        } else {
            holder.calendarListImage.setVisibility(View.GONE);
            holder.calendarListImage.setImageDrawable(null);
        }

        holder.label.setText(item.label);

        holder.shiftTimesLabel.setVisibility(View.VISIBLE);
        holder.shiftTimesLabel.setText(item.subLabel);

        if (item.url.length() > 0) {
            holder.disclosure.setVisibility(View.VISIBLE);
        } else {
            holder.disclosure.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getItem returns Object in this raw ArrayAdapter, so every element of data must be an
        // Event.
        Event item = (Event) getItem(position); // the item at this position in the list
        Event previousItem = null;

        if (position > 0) {
            previousItem = (Event) getItem(position - 1); // get the previous item so that we know whether we need to configure for a break or not
        }

        // The first row always gets a heading, and later rows get one only when their date differs
        // from the row above. For dates [A, A, B], rows 0 and 2 get headings. previousItem.date
        // must not be null.
        boolean showHeading = ((previousItem != null) && previousItem.date.equals(item.date)) ? false : true; // should we show or hide break headings?

        ViewHolder holder = null;

        if (convertView == null) {
            // Always uses the event cell layout, whatever layout id went to the constructor. With
            // a null parent, the root's XML layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.event_cell, null); // inflate the layout which you have created before
            holder = makeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // check to see whether registrable layout or normal is to be shown
        if (item.memberPreregistered()) {
            // The layout choice runs on every bind because a recycled row may still hold the other
            // layout's heights.
            showRegistrable(holder);
        } else {
            showNormal(holder);
        }

        configureSectionHeader(holder, showHeading, item);


        if (item.memberPreregistered()) {
            // Uses the same test as the layout switch above, so the part that gets filled is the
            // part made visible.
            configureRegistrable(holder, item);
        } else {
            configureNormal(holder, item);
        }

        return convertView;
    }

    /**
     * The ListView treats preregistered events as disabled, so it gives them no selection or item
     * clicks. Their check-in and link buttons handle taps instead.
     */
    @Override
    public boolean isEnabled(int position) {
        Event item = (Event) getItem(position);
        return !(item.memberPreregistered());
    }

}
