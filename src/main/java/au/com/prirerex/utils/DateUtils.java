/*
 * Static helpers that parse and format dates with SimpleDateFormat, spell out minute durations,
 * and compare or adjust calendar fields. Parsing and formatting default to the dd/MM/yyyy pattern.
 * Every call builds a new formatter in the default locale and time zone, so no formatter is shared
 * between threads. The time-zone helpers copy wall-clock fields into another calendar rather than
 * converting the instant.
 */
package au.com.prirerex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{

   /**
    * Get a date from a string of the format: dd/MM/yyyy
    */
   public static Date getDate(String s)
   {
      SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
      // If parsing fails, the current date and time is returned after the stack trace prints.
      // SimpleDateFormat is lenient by default, so a day of 32 rolls into the next month instead
      // of failing.
      Date d = new Date();
      try
      {
         d = formatter.parse(s);
      }
      catch (ParseException e)
      {
         e.printStackTrace();
      }

      return d;
   }

   public static Date getDate(String s, SimpleDateFormat format) throws Exception
   {
      try
      {
         return format.parse(s);
      }
      catch (ParseException e)
      {
         e.printStackTrace();
         // Callers get a checked Exception whose cause is the ParseException.
         throw new Exception(e);
      }
   }

   public static Date getDate(String s, String format) throws Exception
   {
      return DateUtils.getDate(s, new SimpleDateFormat(format));
   }

   public static String format(Date date)
   {
      return DateUtils.format(date, new SimpleDateFormat("dd/MM/yyyy"));
   }

   public static String format(Date date, String format)
   {
      return DateUtils.format(date, new SimpleDateFormat(format));
   }

   public static String format(Date date, SimpleDateFormat format)
   {
      if (date != null)
      {
         return format.format(date);
      }

      // A null date formats as the empty string.
      return "";
   }

   public static String format(Date date, SimpleDateFormat format, String _default)
   {
      if (date != null)
      {
         return DateUtils.format(date, format);
      }

      // Only a null date yields _default. Otherwise the result equals format(date, format).
      return _default;
   }

   /**
    * Splits a minute count into whole hours and the remaining minutes and chooses singular or
    * plural words. Traces: 125 gives "2 hours 5 minutes", 61 gives "1 hour 1 minute", 60 gives "60
    * minutes" because the test is strictly greater than 60, and 0 gives "0 minutes".
    */
   public static String hoursAndMinutesFromMinutes(int minutes)
   {

      int hours = 0;

      // do hours
      if (minutes > 60)
      {
         // minutes / 60 is already integer division, e.g. 125 / 60 = 2.
         hours = (int) Math.floor(minutes / 60);
      }

      if (hours > 0)
      {
         minutes = minutes - (hours * 60);
      }

      String hrs = "hours", mins = "minutes";
      if (hours == 1)
      {
         hrs = "hour";
      }
      if (minutes == 1)
      {
         mins = "minute";
      }

      if (hours > 0 && minutes > 0)
      {
         return String.format("%d %s %d %s", hours, hrs, minutes, mins);
      }
      else if (hours > 0)
      {
         return String.format("%d %s", hours, hrs);
      }
      else
      {
         return String.format("%d %s", minutes, mins);
      }

   }

   /**
    * Returns 0 when either date is null. Otherwise it truncates toward zero, so 90.5 minutes apart
    * gives 90, and an end before the start gives a negative count.
    */
   public static Integer minutesBetweenDates(Date date_start, Date date_end)
   {
      Integer minutes = 0;
      if (date_start != null && date_end != null)
      {
         minutes = (int) ((date_end.getTime() - date_start.getTime()) / 1000) / 60;
      }
      return minutes;
   }

   /**
    * Fields are read in tz and then interpreted in newTz when getTime computes the instant. A wall
    * time of 09:00 in the first zone therefore becomes 09:00 in the second, which is a different
    * instant. ERA is not copied.
    */
   public static Date shiftTimeZone(Date date, TimeZone tz, TimeZone newTz)
   {

      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.setTimeZone(tz);

      Calendar newCal = Calendar.getInstance();
      int fieldsToSet[] = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
            Calendar.MILLISECOND };
      for (int field : fieldsToSet)
      {
         newCal.set(field, cal.get(field));
      }
      newCal.setTimeZone(newTz);

      return newCal.getTime();
   }

   /**
    * Like the Date version, but it reads fields in cal's own zone and returns the calendar. The
    * new calendar's instant is computed in newTz the first time it is read.
    */
   public static Calendar shiftTimeZone(Calendar cal, TimeZone newTz)
   {

      Calendar newCal = Calendar.getInstance();
      int fieldsToSet[] = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
            Calendar.MILLISECOND };
      for (int field : fieldsToSet)
      {
         newCal.set(field, cal.get(field));
      }
      newCal.setTimeZone(newTz);

      return newCal;
   }

   public static boolean isSameDay(Date date1, Date date2)
   {
      if (date1 == null || date2 == null)
      {
         throw new IllegalArgumentException("The dates must not be null");
      }
      Calendar cal1 = Calendar.getInstance();
      cal1.setTime(date1);
      Calendar cal2 = Calendar.getInstance();
      cal2.setTime(date2);
      return isSameDay(cal1, cal2);
   }

   public static boolean isSameDay(Calendar cal1, Calendar cal2)
   {
      if (cal1 == null || cal2 == null)
      {
         throw new IllegalArgumentException("The dates must not be null");
      }
      // Compares era, year and day of year, each in its calendar's own zone, so two calendars in
      // different zones can disagree for the same instant.
      return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
   }

   public static boolean isToday(Date date)
   {
      // Compares against the current time in the default time zone.
      return isSameDay(date, Calendar.getInstance().getTime());
   }

   /**
    * Truncates to midnight in the default time zone.
    */
   public static Date atStartOfDay(Date date)
   {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);

      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);

      return cal.getTime();
   }

}
