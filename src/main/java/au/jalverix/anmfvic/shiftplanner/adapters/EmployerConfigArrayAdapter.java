/*
 * Lists employer configurations in a row layout chosen by the caller. The employer name is the
 * title and, when the layout has a subtitle view, the employment type is the subtitle. Each
 * getView call either reuses a recycled row's ViewHolder from its tag or inflates the given layout
 * and builds one.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;

import java.util.List;

public class EmployerConfigArrayAdapter extends ArrayAdapter {
    /**
     * The same layout id passed to the superclass; getView inflates it directly.
     */
    private int cellLayout;

    class ViewHolder {
        TextView title;
        TextView subtitle;
    }

    public EmployerConfigArrayAdapter(Context context, List<EmployerConfig> data, int layout) {
        super(context, layout, data);
        cellLayout = layout;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        EmployerConfig item = (EmployerConfig) getItem(position); //gives the selected item in this position in the spinner
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(cellLayout, null); // inflate the layout which you have created before
            holder = makeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // basic details extraction
        configureBasicDetails(holder, item);

        return convertView;
    }

    private void configureBasicDetails(ViewHolder holder, EmployerConfig item) {
        holder.title.setText(item.getEmployerName());
        // findViewById gives null when the caller's layout has no R.id.subtitle view, so a
        // title-only layout works with the same adapter.
        if (holder.subtitle != null) {
            holder.subtitle.setText(item.getEmploymentTypeLabel());
        }
    }

    private ViewHolder makeHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.title =  view.findViewById(R.id.title);
        // Null when the layout has no subtitle view; configureBasicDetails checks for this.
        viewHolder.subtitle =  view.findViewById(R.id.subtitle);
        return viewHolder;
    }
}
