/*
 * Shows Qualification rows in a sectioned cell, with a category label above the first row of each
 * category. Each row compares its category label with that of the previous item, so qualifications
 * of one category must be adjacent.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.Qualification;

import java.util.List;

public class QualificationArrayAdapter extends ArrayAdapter<Qualification> {

    public QualificationArrayAdapter(Context context, List<Qualification> list) {
        super(context, R.layout.list_cell_sectioned, list);
    }

    /**
     * Reassigned on every getView call, so between calls it only refers to the holder of the row
     * bound last.
     */
    ViewHolder holder;

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.list_cell_sectioned, null);
            holder = new ViewHolder();
            holder.sectionLabel = view.findViewById(R.id.section_label);
            holder.label = view.findViewById(R.id.label);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        Qualification previous = null;
        if  (position > 0) previous = getItem(position - 1);
        Qualification qualification = getItem(position);
        holder.label.setText(qualification.toString());
        // The label shows only for a qualification that has a category and either comes first or
        // has a different category label from the previous row; text is always set and visibility
        // hides it otherwise.
        boolean makeSectionLabelVisible = qualification.getCategory() != null && (previous == null || !qualification.getCategoryLabel().equals(previous.getCategoryLabel()));
        holder.sectionLabel.setText(qualification.getCategoryLabel());
        holder.sectionLabel.setVisibility(makeSectionLabelVisible ? View.VISIBLE : View.GONE);

        return view;
    }

    class ViewHolder {
        TextView sectionLabel;
        TextView label;
    }
}
