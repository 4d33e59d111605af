/*
 * Reads event instances from the device calendar provider for a time window, limited to chosen
 * calendars. getEventsForCalendars asks getCalendars for the rows of the requested ids, then runs
 * doReadCalendarEvents once per calendar and concatenates the results. Every row becomes a map
 * from provider column name to string value. Event maps also copy their calendar's colour fields,
 * under keys that match the calendar map's column names.
 */
package au.com.prirerex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarUtils
{

   public static String TAG = "CalendarUtils";

   /**
    * Results are grouped by calendar in getCalendars order, which is by account name, and within
    * each calendar by start time, latest first. A null calendarIds reads events from every
    * calendar the provider returns.
    */
   public static List<Map<String, String>> getEventsForCalendars(Activity activity, Calendar start, Calendar end, Set<String> calendarIds)
   {
      List<Map<String, String>> allEvents = new ArrayList<Map<String, String>>();
      for (Map<String, String> calendarInfo : getCalendars(activity, calendarIds))
      {
         allEvents.addAll(doReadCalendarEvents(activity, start, end, calendarInfo));

      }
      return allEvents;
   }

   private static List<Map<String, String>> doReadCalendarEvents(Context _context, Calendar start, Calendar end, Map<String, String> calendarInfo)
   {
      List<Map<String, String>> listOfEvents = new ArrayList<Map<String, String>>();

      // The loop below reads values by these positions and uses the names as map keys, so order
      // and keys must stay in step.
      String[] EVENT_PROJECTION = new String[] {
            Instances.CALENDAR_ID,      //0.          
            Instances.TITLE,            //1
            Instances.DESCRIPTION,      //2
            Instances.BEGIN,            //3
            Instances.END,              //4
            Instances.EVENT_LOCATION,   //5
            Instances.ALL_DAY,          //6        
      };

      // With null calendarInfo the selection stays null, and instances from all calendars in the
      // window are returned without colour fields.
      String selection = null;

      if (calendarInfo != null)
      {
         // The id comes from the calendar map's Calendars._ID entry, whose column name is "_id".
         selection = Instances.CALENDAR_ID + " = " + calendarInfo.get("_id");
      }

      Cursor cursor = null;
      ContentResolver contentResolver = _context.getContentResolver();
      // The start and end epoch milliseconds become path segments, and the provider expands
      // recurring events into instances in that range, e.g. start 1000 and end 2000 give
      // ".../when/1000/2000".
      String query = "content://com.android.calendar/instances/when/" + start.getTimeInMillis() + "/" + end.getTimeInMillis();
      try
      {
         final Uri uri = Uri.parse(query);
         cursor = contentResolver.query(uri, EVENT_PROJECTION, selection, null, "begin DESC");

      }
      catch (SecurityException e)
      {
         e.printStackTrace();
         // Without calendar read permission the query throws SecurityException, and an empty list
         // is returned.
         return listOfEvents;
      }
      if (cursor == null)
      {
         return listOfEvents;
      }

      cursor.moveToFirst();
      Log.d("TAG", "cursor count " + cursor.getCount());

      if (cursor != null && cursor.moveToFirst())
      {
         do
         {
            Map<String, String> event = new HashMap<String, String>();

            event.put(EVENT_PROJECTION[0], cursor.getString(0));
            event.put(EVENT_PROJECTION[1], cursor.getString(1));
            event.put(EVENT_PROJECTION[2], cursor.getString(2));
            // Begin and end are stored only when present, as epoch milliseconds in string form, so
            // consumers must handle a missing key.
            if (cursor.getString(3) != null)
            {
               event.put(EVENT_PROJECTION[3], cursor.getString(3));
            }
            if (cursor.getString(4) != null)
            {
               event.put(EVENT_PROJECTION[4], cursor.getString(4));
            }
            event.put(EVENT_PROJECTION[5], cursor.getString(5));
            event.put(EVENT_PROJECTION[6], cursor.getString(6));

            if (calendarInfo != null)
            {
               // The calendar map stores Calendars.CALENDAR_COLOR and CALENDAR_COLOR_KEY under
               // their column names "calendar_color" and "calendar_color_index", which these
               // lookups read back.
               event.put("calendar_color", calendarInfo.get("calendar_color"));
               event.put("calendar_color_index", calendarInfo.get("calendar_color_index"));
            }

            listOfEvents.add(event);
         }
         while (cursor.moveToNext());
      }
      cursor.close();

      return listOfEvents;
   }

   /**
    * Returns one map per calendar row, keyed by the column names in the projection and ordered by
    * account name. A null calendarIds means all calendars.
    */
   public static List<Map<String, String>> getCalendars(Context _context, Set<String> calendarIds)
   {
      String[] CALENDAR_PROJECTION = new String[] {
            Calendars._ID,
            Calendars.CALENDAR_DISPLAY_NAME,
            Calendars.CALENDAR_COLOR,
            Calendars.CALENDAR_COLOR_KEY,
            Calendars.ACCOUNT_NAME,
            Calendars.VISIBLE,
      };

      String selection = null;

      String[] args = null;
      if (calendarIds != null)
      {
         if (calendarIds.isEmpty())
         {
            return new ArrayList<Map<String, String>>();
         }
         selection = "";
         // Builds one "_id = ?" per id joined by OR, e.g. two ids give "_id = ? OR _id = ?", and
         // the args array fills the placeholders in the set's iteration order.
         for (int i = 0; i < calendarIds.size(); i++)
         {
            if (selection.length() > 0)
            {
               selection = selection + " OR ";
            }
            selection = selection + Calendars._ID + " = ?";
         }
         args = calendarIds.toArray(new String[0]);
      }

      ContentResolver contentResolver = _context.getContentResolver();
      final Uri uri = Uri.parse("content://com.android.calendar/calendars");
      Cursor cursor = null;
      try
      {
         cursor = contentResolver.query(uri, CALENDAR_PROJECTION, selection, args, Calendars.ACCOUNT_NAME);
      }
      catch (SecurityException e)
      {
         // Without calendar read permission, as with no calendar provider, no calendars are returned.
         e.printStackTrace();
      }
      if (cursor == null)
      {
         return new ArrayList<Map<String, String>>();
      }

      cursor.moveToFirst();

      List<Map<String, String>> calendars = new ArrayList<Map<String, String>>();

      Log.d("TAG", "cursor count calendars " + cursor.getCount());

      String[] calNames = new String[cursor.getCount()];
      // The loop is bounded by getCount, not by moveToNext's result. It relies on the earlier
      // moveToFirst so that the first pass reads the first row, and each pass then advances the
      // cursor by one.
      for (int i = 0; i < calNames.length; i++)
      {

         Map<String, String> calendar = new HashMap<String, String>();

         calendar.put(CALENDAR_PROJECTION[0], cursor.getString(0));
         calendar.put(CALENDAR_PROJECTION[1], cursor.getString(1));
         calendar.put(CALENDAR_PROJECTION[2], cursor.getString(2));
         calendar.put(CALENDAR_PROJECTION[3], cursor.getString(3));
         calendar.put(CALENDAR_PROJECTION[4], cursor.getString(4));
         calendar.put(CALENDAR_PROJECTION[5], cursor.getString(5));

         cursor.moveToNext();

         calendars.add(calendar);

      }
      cursor.close();

      return calendars;
   }
}
