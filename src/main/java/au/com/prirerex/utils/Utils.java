/*
 * Static helpers for strings and colors: testing whether a string is blank, joining the non-blank
 * strings with commas, and telling whether an Android color int is light or dark.
 */
package au.com.prirerex.utils;

import android.graphics.Color;

import java.util.List;

public class Utils {

	public static boolean blank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean notBlank(String str) {
        return !blank(str);
    }

    /**
     * Blank entries are skipped and the rest are appended untrimmed, separated by ", ". For
     * example, a, null, " ", b gives "a, b", and an empty list gives "". The varargs version below
     * behaves the same way.
     */
    public static String join(List<String>list) {
        String strList = "";
        for(String str : list) {
            if(notBlank(str)) {
                if(strList.length() > 0)
                    strList += ", ";
                strList += str;
            }
        } // for
        return strList;
    }

    public static String join(String... list) {
        String strList = "";
        for(String str : list) {
            if(notBlank(str)) {
                if(strList.length() > 0)
                    strList += ", ";
                strList += str;
            }
        } // for
        return strList;
    }

    public static boolean isColorDark(int color){
        // Darkness is one minus the weighted luminance of the 0–255 channels, scaled to 0–1. White
        // gives 0 (light), black gives 1 (dark), and exactly 0.5 counts as dark.
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }
}
