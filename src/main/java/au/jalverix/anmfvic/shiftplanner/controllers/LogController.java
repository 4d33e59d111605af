/*
 * Keeps a short rolling history of log entries per label. Each label maps to one Logging row,
 * which getOrCreate finds or inserts, and whose list holds ShiftPlannerLog entries. addLog appends
 * a new entry, trims the list to the five most recent and writes the row back. logLocation and log
 * only build the entry, stamping it with the current time.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.Logging;
import au.jalverix.anmfvic.shiftplanner.models.LoggingDao;
import au.jalverix.anmfvic.shiftplanner.models.ShiftPlannerLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class LogController {
    public static void logLocation(Context context, String latitude, String longitude) {
        ShiftPlannerLog log = new ShiftPlannerLog();
        // The time is stored as the text of Date.toString, not as a date value.
        log.setDate(new Date().toString());
        log.setLabel("location");
        log.setStatus("latitude: " + latitude + " longitude: " + longitude);
        addLog(context, log);
    }

    public static void log(Context context, String label, String status) {
        ShiftPlannerLog log = new ShiftPlannerLog();
        log.setDate(new Date().toString());
        log.setLabel(label);
        log.setStatus(status);
        addLog(context, log);
    }

    /**
     * Both branches append. When the list already held five, the loop removes from index 0 until
     * five remain, so a sixth entry pushes out the oldest.
     */
    public static void addLog(Context context, ShiftPlannerLog log) {
        LoggingDao loggingDao = DaoHelper.getDaoSession(context).getLoggingDao();
        // getOrCreate inserts the row if the label is new, which the update at the end relies on.
        Logging logging = getOrCreate(context, log.getLabel());
        Log.d("LogController", "logging.getLogs().size() " + logging.getLogs().size());
        List<ShiftPlannerLog> logs = logging.getLogs();
        if (logs.size() < 5) {
            logs.add(log);
        } else {
            logs.add(log);
            while (logs.size() > 5) {
                logs.remove(0);
            }
        }
        logging.setLogs(logs);

        loggingDao.update(logging);
        Log.d("LogController", "logging " + logging.toString());
    }

    public static Logging getOrCreate(Context context, String label) {
        LoggingDao loggingDao = DaoHelper.getDaoSession(context).getLoggingDao();
        QueryBuilder<Logging> qb = loggingDao.queryBuilder();
        qb.where(LoggingDao.Properties.Key.eq(label));
        Logging logging = qb.unique();

        if (logging == null) {
            logging = new Logging();
            logging.setKey(label);
            loggingDao.insert(logging);
        }
        return logging;
    }

    /**
     * Also inserts an empty row for a label that has none yet.
     */
    public static String getLogs(Context context, String label) {
        Logging logging = getOrCreate(context, label);
        return logging.toString();
    }

    public static void clearLogs(Context context) {
        LoggingDao loggingDao = DaoHelper.getDaoSession(context).getLoggingDao();
        loggingDao.deleteAll();
    }
}
