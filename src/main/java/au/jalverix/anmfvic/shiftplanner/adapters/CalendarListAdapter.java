/*
 * Renders calendar items in a ListView and, when sections are on, groups consecutive items that
 * share a date under one date heading. getView reuses row views through a ViewHolder kept in the
 * view's tag. It hides the time and detail labels when their text is blank, shows a garbage icon
 * on deletable items and tints on-call rows. Taps on the row and on the secondary action view go
 * to the ItemClickListener, which may be null. Each item is compared only with the one before it,
 * so each date gets a single heading only if the list is already sorted by date.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.CalendarItem;
import au.jalverix.anmfvic.shiftplanner.views.HashBackgroundRelativeLayout;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.Utils;

import java.util.List;

public class CalendarListAdapter extends ArrayAdapter {
    /**
     * Callbacks for a tap on the whole row (primaryAction) and on the row's secondary action view
     * (secondaryAction). Each receives the item the row showed when it was bound.
     */
    public interface ItemClickListener {
        void primaryAction(CalendarItem calendarItem);
        void secondaryAction(CalendarItem calendarItem);
    }

    /**
     * Used only to get the layout inflater in getView; icons are loaded with getContext().
     */
    Context context;
    private int layoutResourceId;
    /**
     * When false, no row ever shows a heading, whatever the dates.
     */
    private boolean sectionsEnabled;
    private ItemClickListener listener;

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        HashBackgroundRelativeLayout itemHolder;
        TextView sectionHeading;
        View sectionHeadingHolder;
        ImageView icon;
        TextView titleLabel;
        TextView extraDetailsLabel;
        TextView timeLabel;
        View secondaryAction;
        ImageView disclosure;
    }

    public CalendarListAdapter(final Context context, int layoutResourceId, List<CalendarItem> data, boolean sectionsEnabled, ItemClickListener listener) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.sectionsEnabled = sectionsEnabled;
        this.listener = listener;
    }

    private ViewHolder makeHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.itemHolder =  view.findViewById(R.id.itemHolder);
        viewHolder.sectionHeading =  view.findViewById(R.id.section_heading);
        viewHolder.sectionHeadingHolder = view.findViewById(R.id.section_heading_holder);
        viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.titleLabel = (TextView) view.findViewById(R.id.titleLabel);
        viewHolder.extraDetailsLabel = (TextView) view.findViewById(R.id.extraDetailsLabel);
        viewHolder.timeLabel = (TextView) view.findViewById(R.id.timeLabel);
        viewHolder.secondaryAction = (View) view.findViewById(R.id.secondary_action);
        viewHolder.disclosure = (ImageView) view.findViewById(R.id.disclosure);
        return viewHolder;
    }

    /**
     * Hides the heading by setting its holder's height to 0 rather than changing visibility, and
     * restores wrap-content height to show it. Both branches set new params every time because a
     * recycled row may arrive in either state. A date that is today reads "Today" in its own
     * colour; other dates use the full month name, day and four-digit year.
     */
    private void configureSectionHeader(ViewHolder holder, boolean shouldShow, CalendarItem calendarItem) {
        if (shouldShow) {
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
            holder.sectionHeadingHolder.setLayoutParams(layoutParams);

            if (DateUtils.isToday(calendarItem.date)) {
                holder.sectionHeading.setText("Today");
                holder.sectionHeading.setTextColor(Color.argb(255, 60, 136, 237));
            } else {
                holder.sectionHeading.setText(DateUtils.format(calendarItem.date, "MMMM d, yyyy"));
                holder.sectionHeading.setTextColor(Color.argb(255, 12, 74, 156));
            }
        } else {
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, 0, 0, 0);
            holder.sectionHeadingHolder.setLayoutParams(layoutParams);
            holder.sectionHeading.setText("");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is taken from the application context, not from the parent view.
        LayoutInflater inflater = (LayoutInflater)
                context.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final CalendarItem item = (CalendarItem) getItem(position); // the item at this position in the list
        CalendarItem previousItem = null;

        if (position > 0) {
            previousItem = (CalendarItem) getItem(position - 1); // get the previous item so that we know whether we need to configure for a break or not
        }

        // The first row always gets a heading, and later rows get one only when the date differs
        // from the row above. For dates [A, A, B], rows 0 and 2 get headings and row 1 does not.
        // previousItem.date must not be null.
        boolean showHeading = ((previousItem != null) && previousItem.date.equals(item.date)) ? false : true; // should we show or hide break headings?

        ViewHolder holder = null;

        if (convertView == null) {
            // With a null parent, the layout_ attributes on the row layout's root are not applied.
            convertView = inflater.inflate(layoutResourceId, null); // inflate the layout which you have created before
            holder = makeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // section headings are only shown when sections are enabled
        configureSectionHeader(holder, showHeading && sectionsEnabled, item);

        holder.titleLabel.setText(item.label);
        String timeLabel = item.getTimeLabel();

        // A blank time, as Utils.blank decides, collapses the label with GONE so it takes no
        // space. A non-blank time sets VISIBLE again because the recycled row may have been
        // hidden.
        if (Utils.blank(timeLabel)) {
            holder.timeLabel.setVisibility(View.GONE);
        } else {
            holder.timeLabel.setVisibility(View.VISIBLE);
            holder.timeLabel.setText(timeLabel);
        }

        String extraDetails = item.getExtraDetails();

        if (Utils.blank(extraDetails)) {
            holder.extraDetailsLabel.setVisibility(View.GONE);
        } else {
            holder.extraDetailsLabel.setVisibility(View.VISIBLE);
            holder.extraDetailsLabel.setText(extraDetails);

        }

        // The icon is set on every bind, so a recycled row does not keep the previous item's
        // image.
        holder.icon.setImageDrawable(item.getIconDrawable(getContext()));

        // show a delete icon for deletable items
        if (item.isDeletable()) {
            holder.disclosure.setVisibility(View.VISIBLE);
            holder.disclosure.setImageResource(R.drawable.ic_garbage_icon);
        } else {
            holder.disclosure.setVisibility(View.GONE);
        }

        // On-call rows get the hash background and a translucent fill. Other rows are set back to
        // plain white explicitly because the row may be recycled.
        holder.itemHolder.setHashEnabled(item.isOnCall());
        holder.itemHolder.setBackgroundColor(item.isOnCall() ? Color.argb(59, 169, 203, 242) : Color.WHITE);

        // Both listeners are replaced on every bind and capture this position's item. When the
        // listener is null, taps do nothing.
        holder.itemHolder.setOnClickListener(v -> {
            if (listener != null) {
                listener.primaryAction(item);
            }
        });

        holder.secondaryAction.setOnClickListener(v -> {
            if (listener != null) {
                listener.secondaryAction(item);
            }
        });

        return convertView;
    }

    /**
     * The ListView treats rows for member-preregistered items as disabled for its own selection
     * and item clicks. The click listeners set on the row's views in getView are separate from
     * this.
     */
    @Override
    public boolean isEnabled(int position) {
        CalendarItem item = (CalendarItem) getItem(position);
        return !(item.isMemberPreregistered());
    }

}
