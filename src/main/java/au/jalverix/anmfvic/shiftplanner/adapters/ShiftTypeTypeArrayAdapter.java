/*
 * Shows ShiftTypeType values from an array as single-label rows, each label set from the value's
 * toString and views reused through a ViewHolder stored in the tag.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.ShiftTypeType;

public class ShiftTypeTypeArrayAdapter extends ArrayAdapter<ShiftTypeType> {

    /**
     * Takes an array rather than a List; ArrayAdapter wraps it for position lookups.
     */
    public ShiftTypeTypeArrayAdapter(Context context, ShiftTypeType[] list) {
        super(context, R.layout.list_cell_simple, list);
    }

    /**
     * Overwritten on each getView call, so it only refers to the holder of the row bound last.
     */
    ViewHolder holder;

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.list_cell_simple, null);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.label);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        ShiftTypeType shiftTypeType = getItem(position);
        // The label text comes entirely from toString, so changing that method changes what each
        // row shows.
        holder.label.setText(shiftTypeType.toString());

        return view;
    }

    class ViewHolder {
        TextView label;
    }
}
