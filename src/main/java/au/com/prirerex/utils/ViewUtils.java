/*
 * A static wrapper that sets a view's opacity.
 */
package au.com.prirerex.utils;

import android.view.View;

public class ViewUtils {
    public static void setAlpha(View view, float fAlpha)
    {
        view.setAlpha(fAlpha);
    }
}
