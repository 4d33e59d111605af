/*
 * Renders ShiftType entries as banner cells with an icon, title, optional extra-details subtitle
 * and times. getView inflates or recycles a cell, caches its subviews in a ViewHolder held in the
 * view tag, then sets the icon before the text fields.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.com.prirerex.utils.Utils;

import java.util.List;

public class ShiftTypeArrayAdapter extends ArrayAdapter {
	private static int CELL_LAYOUT = R.layout.pay_calc_shift_banner;
	
	public ShiftTypeArrayAdapter(Context context, List<ShiftType> objects) {
		super(context, CELL_LAYOUT, objects);
	}
	
	/**
	 * Inflation only happens when there is no view to recycle; the holder then lives in the view's
	 * tag for reuse.
	 */
	public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        ShiftType shiftType = (ShiftType) getItem(position);
        
        // Set up view
        if (view == null) {
            view = inflater.inflate(CELL_LAYOUT, null);
            holder = makeHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        configureIcon(holder, shiftType);
        configureBasicDetails(holder, shiftType);
        
        return view;
    }

    /**
     * Blank extra details clear and hide the subtitle, so a recycled cell never shows the previous
     * shift's text or leaves an empty gap.
     */
    private void configureBasicDetails(ViewHolder holder, final ShiftType shiftType) {
    	holder.title.setText(shiftType.getTitle());
        if (Utils.blank(shiftType.getExtraDetails())) {
            holder.subtitle.setText("");
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setText(shiftType.getExtraDetails());
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        // Times are always written, replacing any value left from the row this cell last showed.
        holder.times.setText(shiftType.getTimes());
    }

	private void configureIcon(ViewHolder holder, ShiftType shiftType) {
        // The drawable is replaced on every bind, whatever the shift type returns, so no old icon
        // is kept.
        holder.icon.setImageDrawable(shiftType.getIconDrawable());
	}

    private ViewHolder makeHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
        holder.times = (TextView) view.findViewById(R.id.times);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        return holder;
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView times;
        ImageView icon;
    }
}
