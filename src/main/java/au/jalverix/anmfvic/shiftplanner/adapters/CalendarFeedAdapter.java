/*
 * Shows a list of calendar layers in a RecyclerView, each row holding an icon, a label and a
 * checkbox that turns the layer on or off. Rows are inflated from the feeds cell layout and bound
 * from the list passed to the constructor, which the adapter keeps by reference rather than
 * copying. A checkbox tap writes the change back. Feeds are saved through FeedController, and
 * device calendars through ShiftPlannerSharedPrefs under their calendar id.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.controllers.FeedController;
import au.jalverix.anmfvic.shiftplanner.models.CalendarLayer;
import au.jalverix.anmfvic.shiftplanner.models.DeviceCalendar;
import au.jalverix.anmfvic.shiftplanner.models.Feed;

import java.util.List;

public class CalendarFeedAdapter extends RecyclerView.Adapter<CalendarFeedAdapter.ViewHolder> {
    /**
     * Read on every bind and for the item count, so the owner must notify the adapter after
     * changing this list.
     */
    private List<CalendarLayer> data;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            label = (TextView) view.findViewById(R.id.item);
            checkBox = view.findViewById(R.id.check_box);
        }
    }

    public CalendarFeedAdapter(List<CalendarLayer> data) {
        this.data = data;
    }


    @Override
    public CalendarFeedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feeds_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CalendarLayer item = data.get(position);
        holder.label.setText(item.getLabel());
        holder.checkBox.setChecked(item.isEnabled());
        Drawable drawable = item.getIconDrawable(holder.icon.getContext());
        // A layer with no icon of its own falls back to the generic calendar drawable. SRC_ATOP
        // tints it in the app's blue, so the colour replaces the drawable's own while its shape is
        // kept.
        if (drawable == null) {
            holder.icon.setImageResource(R.drawable.calendar);
            holder.icon.getDrawable().setColorFilter(holder.icon.getContext().getResources().getColor(R.color.anmfblue), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.icon.setImageDrawable(drawable);
        }
        // The listener is set again on each bind, so a recycled row always acts on the item it now
        // shows. A layer that is neither a Feed nor a DeviceCalendar toggles on screen, but
        // nothing is saved.
        holder.checkBox.setOnClickListener(view -> {
            if (item instanceof Feed) {
                Feed feed = ((Feed)item);
                // Flip the feed's state, persist it, then rebind every row so each checkbox
                // matches the stored state.
                Feed.toggleEnabled(feed);
                FeedController.updateFeed(view.getContext(), feed);
                notifyDataSetChanged();
            } else if (item instanceof DeviceCalendar) {
                DeviceCalendar calendar = ((DeviceCalendar)item);
                // The device calendar item itself is not changed. The checkbox's new checked state
                // is stored under the calendar id instead.
                ShiftPlannerSharedPrefs.setDeviceCalendarEnabled(view.getContext(), calendar.getId(), holder.checkBox.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
