/*
 * Shows short custom toasts across the full width near the top of the screen, tinted by a status
 * colour or an explicit colour. displayToast maps a status to a colour resource and delegates to
 * displayToastCustom, which inflates the toast layout, sets the message and shows it.
 */
package au.com.prirerex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import anmfvic.asn.au.shiftplanner.R;

public class ToastUtils
{
   /**
    * Any status other than TOAST_GOOD, not just TOAST_BAD, gets the bad background.
    */
   public static int TOAST_GOOD = 1;
   public static int TOAST_BAD = 0;

   public static void displayToast(Context context, int status, String message)
   {
      int background = 0;
      if (status == TOAST_GOOD)
      {
         background = context.getResources().getColor(R.color.alert_background_good);
      }
      else
      {
         background = context.getResources().getColor(R.color.alert_background_bad);
      }

      displayToastCustom(context, background, message);
   }

   public static void displayToastCustom(Context context, int background, String message)
   {
      Toast toast = null;
      // The context must implement ToastHandler, or this cast throws ClassCastException.
      ToastHandler th = ((ToastHandler) context);
      if (th.toast != null)
      {
         th.toast.cancel();
      }

      toast = new Toast(context);

      toast.setDuration(Toast.LENGTH_SHORT);
      LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with no parent, so layout parameters on the layout's root element are not
      // applied.
      View view = li.inflate(R.layout.toast, null);
      view.setBackgroundColor(background);

      TextView tvMessage = (TextView) view.findViewById(R.id.textView);
      tvMessage.setText(message);
      toast.setView(view);
      // The y offset equals the default material action bar height in pixels, which moves the
      // toast below a bar at the top.
      int actionBarHeight = context
            .getResources()
            .getDimensionPixelSize(androidx.appcompat.R.dimen.abc_action_bar_default_height_material);

      toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, actionBarHeight);

      toast.show();
   }

}
