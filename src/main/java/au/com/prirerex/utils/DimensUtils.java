package au.com.prirerex.utils;

import android.content.Context;

public class DimensUtils {

    /**
     * Scales by the screen density and rounds, e.g. 100dp on a 2.0 density screen gives 200.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
