/*
 * Renders PayPeriod rows showing gross earnings, date range and employer name, grouped under month
 * headings. getView compares each period's monthCategory with the previous item's to decide
 * whether this row opens a new group, then fills the header and details through a ViewHolder
 * cached in the view tag. Grouping only works when periods of the same month sit next to each
 * other in the list.
 */
package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayPeriod;

import java.util.List;

public class PayPeriodArrayAdapter extends ArrayAdapter {
	private static int CELL_LAYOUT = R.layout.pay_period_cell;
	
	public PayPeriodArrayAdapter(Context context, List<PayPeriod> objects) {
		super(context, CELL_LAYOUT, objects);
	}
	
	public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        PayPeriod payPeriod = (PayPeriod) getItem(position);
        PayPeriod prevPayPeriod = null;
        if (position > 0) prevPayPeriod = (PayPeriod) getItem(position - 1);
        // The first row always starts a group; later rows start one when their monthCategory
        // string differs from the previous row's, compared with equals and so case-sensitively.
        boolean showSectionHeader = prevPayPeriod == null || !prevPayPeriod.monthCategory().equals(payPeriod.monthCategory());
        
        // Set up view
        if (view == null) {
            // A fresh cell needs its holder built once; recycled cells reuse the one stored in
            // their tag.
            view = inflater.inflate(CELL_LAYOUT, null);
            holder = makeHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        configureSectionHeader(holder, showSectionHeader, payPeriod);
        configureBasicDetails(holder, payPeriod);
        
        return view;
    }

	/**
	 * The heading text is uppercased for display only; the grouping test above compares the raw
	 * strings.
	 */
	private void configureSectionHeader(ViewHolder holder, boolean showSectionHeader, PayPeriod payPeriod) {
		if (showSectionHeader) {
			holder.sectionHeading.setText(payPeriod.monthCategory().toUpperCase());
			holder.sectionHeadingHolder.setVisibility(View.VISIBLE);
		} else {
			// Hiding the whole holder view removes the heading's space, not just its text.
			holder.sectionHeadingHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * All three fields are overwritten on every bind, so recycled cells show only the current
	 * period.
	 */
	private void configureBasicDetails(ViewHolder holder, final PayPeriod payPeriod) {
    	holder.grossEarnings.setText(payPeriod.formattedGrossEarnings());
    	holder.datePeriod.setText(payPeriod.formattedDatePeriod());
    	holder.employerName.setText(payPeriod.getEmployerName());
    }

    private ViewHolder makeHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.sectionHeading = (TextView) view.findViewById(R.id.section_heading);
        holder.sectionHeadingHolder = (View) view.findViewById(R.id.section_heading_holder);
        holder.grossEarnings = (TextView) view.findViewById(R.id.gross_earnings);
        holder.datePeriod = (TextView) view.findViewById(R.id.date_period);
        holder.employerName = (TextView) view.findViewById(R.id.employer_name);
        return holder;
    }

    class ViewHolder {
        TextView sectionHeading;
        View sectionHeadingHolder;
        TextView grossEarnings;
        TextView datePeriod;
        TextView employerName;
    }
}
