package au.jalverix.anmfvic.shiftplanner.models;

import au.com.prirerex.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Null-safe typed reads from a JSONObject. A key that is missing or holds JSON null counts as
 * absent, and no reader throws.
 */
public class JsonModel {

    /** Feed dates are plain days, e.g. "2024-03-01". */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** Feed times are ISO-8601 instants, with or without milliseconds, e.g. "1970-01-01T09:30:00.000Z". */
    private static final String[] TIME_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX" };

    public static boolean has(JSONObject obj, String key) {
        return obj != null && obj.has(key) && !obj.isNull(key);
    }

    /**
     * Returns the raw value, or null when the key is missing or JSON null, so the result can be
     * cast straight to the expected type.
     */
    public static Object getValueOrNull(JSONObject obj, String key) {
        return has(obj, key) ? obj.opt(key) : null;
    }

    /**
     * Accepts a boolean or the strings "true" and "false"; anything else, or an absent key, gives
     * false.
     */
    public static boolean getBoolean(JSONObject obj, String key) {
        return has(obj, key) && obj.optBoolean(key);
    }

    /**
     * Accepts a number or a numeric string; anything else, or an absent key, gives 0.0.
     */
    public static double getDouble(JSONObject obj, String key) {
        return has(obj, key) ? obj.optDouble(key, 0.0) : 0.0;
    }

    /**
     * Reads a "yyyy-MM-dd" day as midnight in the default time zone. Returns null when the key is
     * absent or the text does not parse.
     */
    public static Date getDate(JSONObject obj, String key) {
        if (!has(obj, key)) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(obj.optString(key));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Reads an ISO-8601 instant and keeps its UTC wall-clock time: the result shows the same
     * hours and minutes when formatted in the default time zone, so "09:30:00.000Z" formats as
     * "09:30" on any device. Returns null when the key is absent or the text does not parse.
     */
    public static Date getTime(JSONObject obj, String key) {
        if (!has(obj, key)) {
            return null;
        }
        String value = obj.optString(key);
        for (String format : TIME_FORMATS) {
            try {
                Date instant = new SimpleDateFormat(format).parse(value);
                return DateUtils.shiftTimeZone(instant, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
