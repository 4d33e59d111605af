/*
 * Marks a Context that ToastUtils casts to before showing a toast; its only member is a static
 * constant field.
 */
package au.com.prirerex.utils;

import android.widget.Toast;

public interface ToastHandler {
	public static Toast toast = null;
}
