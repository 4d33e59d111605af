/*
 * Static view helpers shared by the pay calculator screens. One fills a shift type banner inside a
 * header layout: title, an optional subtitle, times and icon. The other finds a pay item's code in
 * a list of descriptions and shows the matching text in an alert titled with the item's
 * description.
 */
package au.jalverix.anmfvic.shiftplanner.fragments.paycalc;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.paycalc.PayItem;
import au.com.prirerex.utils.Utils;

import java.util.List;

public class Helper {
    public static void setupShiftTypeBanner(View headerView, ShiftType shiftType) {

        TextView titleView = headerView.findViewById(R.id.title);
        titleView.setText(shiftType.getTitle());

        TextView subtitleView = headerView.findViewById(R.id.subtitle);
        subtitleView.setText(shiftType.getExtraDetails());
        // The subtitle row is hidden when the extra details are blank, so the banner closes up.
        subtitleView.setVisibility(Utils.blank(shiftType.getExtraDetails()) ? View.GONE : View.VISIBLE);

        TextView timesView = headerView.findViewById(R.id.times);
        timesView.setText(shiftType.getTimes());

        ImageView iconView = headerView.findViewById(R.id.icon);
        iconView.setImageDrawable(shiftType.getIconDrawable());
    }

    public static void showItemDescriptionAlert(Context context, PayItem payItem, List<ItemDescription> itemDescriptions) {
        String description = getItemDescriptionForCode(payItem.getCode(), itemDescriptions);
        // Nothing is shown when no description matches the item's code.
        if (description != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(payItem.getDescription());
            builder.setMessage(description);
            builder.setPositiveButton(context.getResources().getString(R.string.ok), null);
            builder.show();
        }

    }

    /**
     * Scans the whole list and keeps the last match, so duplicate codes resolve to the later
     * entry. Returns null when no code matches.
     */
    private static String getItemDescriptionForCode(String code, List<ItemDescription> itemDescriptions) {
        ItemDescription description = null;
        for (ItemDescription itemDescription : itemDescriptions) {
            if (itemDescription.getCode().equals(code)) {
                description = itemDescription;
            }
        }
        return description != null ? description.getDescription() : null;
    }

}
