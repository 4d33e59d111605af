/*
 * Static wrappers around named SharedPreferences files. appKey is the file name and mode 0 is
 * private. Each call opens the file by name, so the same key under different appKeys refers to
 * separate values. Most setters use apply, which updates memory at once and writes to disk in the
 * background, while setStringSet and clearAll use commit, which blocks until the write finishes.
 */
package au.com.prirerex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SharedPrefUtils {

	public static String getString(Context context, String key, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return prefs.getString(key, null);
	}
	
	public static int getInt(Context context, String key, String appKey){
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		// Returns 0 when the key is absent, so a stored 0 and a missing key look the same; use
		// exists to tell them apart.
		return prefs.getInt(key, 0);
	}
	
	public static boolean exists(Context context, String key, String appKey){
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		return prefs.contains(key);
	}
	
	public static boolean getBoolean(Context context, String key, String appKey) {
		// Defaults to false when the key is absent.
		return getBoolean(context, key, appKey, false);
	}
	
	public static boolean getBoolean(Context context, String key, String appKey, boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		
		return prefs.getBoolean(key, defaultValue);
	}
	
	public static void setBoolean(Context context, String key, boolean value, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(key, value);
		editor.apply();
	}
	
	 public static void setValue(Context context, String key, String value, String appKey)
	    {
	        SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE); 
	        SharedPreferences.Editor editor = prefs.edit();

	        editor.putString(key, value);
	        editor.apply();
	    }
	 
	 public static void setInt(Context context, String key, int value, String appKey)
	 {
	     SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE); 
	     SharedPreferences.Editor editor = prefs.edit();

	     editor.putInt(key, value);
	     editor.apply();
	 }
	 
	 /**
	  * Writes through putBoolean just as setBoolean does, so either setter can be read back with
	  * getBoolean.
	  */
	 public static void setValue(Context context, String key, boolean value, String appKey)
	    {
	        SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE); 
	        SharedPreferences.Editor editor = prefs.edit();

	        editor.putBoolean(key, value);
	        editor.apply();
	    }

    public static void setDate(Context context, String key, Date value, String appKey)
    {
        SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (value == null) {
            // A null date removes the key instead of storing a sentinel.
            editor.remove(key);
        } else {
            editor.putLong(key, value.getTime());
        }

        editor.apply();
    }

    public static Date getDate(Context context, String key, String appKey){
        SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
        // An absent key gives 0, so getDate returns the epoch Date; check exists to tell this from
        // a stored value.
        long time = prefs.getLong(key, 0);
        return new Date(time);
    }

    public static void setStringSet(Context context, String key, Set<String> value, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putStringSet(key, value);
		// commit writes synchronously on the calling thread and returns only after the write.
		editor.commit();
	}
	
	public static Set<String> getStringSet(Context context, String key, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		Set<String> set = prefs.getStringSet(key, null);
		if (set != null) {
			// Returns a copy, so callers can change it without touching the set the preferences
			// object holds. Absent keys give null, not an empty set.
			return new HashSet<String>(set);
		}
		return null;
	}
	
	public static void clearAll(Context context, String appKey) {
	
		// clear shared prefs
		SharedPreferences prefs = context.getSharedPreferences(appKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Removes every key in this appKey file only.
		editor.clear();
		editor.commit();

	}

}
