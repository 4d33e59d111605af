/*
 * Lists employers in single-line title rows, using each employer's toString as the title, and
 * marks at most one row as selected. The marked row is the one whose position equals the index
 * given to setSelectedIndex. The default of -1 matches no position, so nothing is marked until an
 * index is set. Row views are recycled through a ViewHolder stored in each view's tag.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Employer;

import java.util.List;

public class EmployerArrayAdapter extends ArrayAdapter {
    /**
     * One static layout used both by the superclass and by getView's own inflation.
     */
    private static int CELL_LAYOUT = R.layout.list_cell_title;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;

    class ViewHolder {
        TextView title;
        View selected;
    }

    public EmployerArrayAdapter(Context context, List<Employer> data) {
        super(context, CELL_LAYOUT, data);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Employer item = (Employer) getItem(position); //gives the selected item in this position in the spinner
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(CELL_LAYOUT, null); // inflate the layout which you have created before
            holder = makeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // basic details extraction
        configureBasicDetails(holder, item, position == selectedIndex);

        return convertView;
    }

    private void configureBasicDetails(ViewHolder holder, Employer item, boolean isSelected) {
        holder.title.setText(item.toString());
        // INVISIBLE rather than GONE keeps the marker's space, so titles line up whether or not a
        // row is selected.
        holder.selected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    private ViewHolder makeHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title =  view.findViewById(R.id.title);
        viewHolder.selected =  view.findViewById(R.id.selected);
        return viewHolder;
    }

    /**
     * This only stores the index; rows show the new marker the next time they are bound, for
     * example after notifyDataSetChanged. An out-of-range index such as -1 marks no row.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
