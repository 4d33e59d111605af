/*
 * Renders PayItem rows with an icon, description, breakdown and formatted total, reusing recycled
 * cells through a ViewHolder kept in the view tag. The icon is picked by building a drawable name
 * from the item's code and looking it up by name, with a shared fallback image when no drawable of
 * that name is found.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayItem;
import au.com.prirerex.utils.ImageUtils;

import java.util.List;

public class PayItemArrayAdapter extends ArrayAdapter {
	private static int CELL_LAYOUT = R.layout.pay_item_cell;
	
	public PayItemArrayAdapter(Context context, List<PayItem> objects) {
		super(context, CELL_LAYOUT, objects);
	}
	
	/**
	 * Inflates or recycles the cell, then sets the icon before the text fields.
	 */
	public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        PayItem payItem = (PayItem) getItem(position);
        
        // Set up view
        if (view == null) {
            view = inflater.inflate(CELL_LAYOUT, null);
            holder = makeHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        configureIcon(holder, payItem);
        configureBasicDetails(holder, payItem);
        
        return view;
    }

    /**
     * Each text field is reset on every call, so values from a recycled row never remain.
     */
    private void configureBasicDetails(ViewHolder holder, final PayItem payItem) {
    	holder.description.setText(payItem.getDescription());
        holder.breakdown.setText(payItem.getBreakdown());
        holder.total.setText(payItem.getTotalFormatted());
    }

	private void configureIcon(ViewHolder holder, PayItem payItem) {
		// Items with an empty code get no icon; the drawable is also cleared so a recycled cell
		// keeps no old image.
		if (payItem.getCode().length() > 0) {
    		holder.icon.setVisibility(View.VISIBLE);
	    	holder.icon.setImageDrawable(drawableForCode(payItem.getCode()));
        } else {
        	holder.icon.setVisibility(View.GONE);
        	holder.icon.setImageDrawable(null);
        }
	}

    /**
     * Builds the name from the lowercased code, e.g. code "OT" looks up "ic_pay_calc_ot"; a null
     * code goes straight to the fallback name.
     */
    private Drawable drawableForCode(String code) {
        String drawableName = code == null ? "ic_pay_calc_fallback" : "ic_pay_calc_" + code.toLowerCase();
        Drawable image = ImageUtils.getDrawableImage(getContext(), drawableName);
        // A lookup that returns null, such as a code with no matching drawable, falls back to the
        // generic pay icon.
        if (image == null) image = ImageUtils.getDrawableImage(getContext(), "ic_pay_calc_fallback");
        return image;
    }

    private ViewHolder makeHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.description = (TextView) view.findViewById(R.id.description);
        holder.breakdown = (TextView) view.findViewById(R.id.breakdown);
        holder.total = (TextView) view.findViewById(R.id.total);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        return holder;
    }

    class ViewHolder {
        TextView description;
        TextView breakdown;
        TextView total;
        ImageView icon;
    }
}
