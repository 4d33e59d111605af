/*
 * Stores and looks up shifts and keeps their notifications in step with the database. newShift
 * pairs each insert with createNotification, and deleteShift pairs each delete with
 * cancelNotification. toggleShift goes through them, so a tap either removes a day's shifts of a
 * type or adds one. loadData instead replaces every shift with the contents of the shifts.json
 * asset. It writes through the DAO directly and does not touch notifications.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftDao;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.FileUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShiftController {

    private static final String TAG = "ShiftController";

    /** Gets all saved shifts. */
    public static List<Shift> getShifts(Context context) {
        return DaoHelper.getDaoSession(context).getShiftDao().loadAll();
    }

    /** Gets all saved shifts that fall on or between the given dates (inclusive). */
    public static List<Shift> getShifts(Context context, Date startDate, Date endDate) {
        ShiftDao dao = DaoHelper.getDaoSession(context).getShiftDao();
        QueryBuilder<Shift> qb = dao.queryBuilder();
        // Successive where calls are combined with AND.
        qb.where(ShiftDao.Properties.Date.le(endDate));
        qb.where(ShiftDao.Properties.Date.ge(startDate));
        return qb.list();
    }

    /**
     * Deletes every shift before reading the asset. Any failure, from a missing file to an item
     * without date or shiftTypeId, is logged and ends the loop. The wipe stays, and items inserted
     * before the failure are kept.
     */
    public static void loadData(Context context, DaoSession daoSession) {
        ShiftDao dao = daoSession.getShiftDao();
        dao.deleteAll();

        AssetManager assets = context.getAssets();
        try {
            InputStream is;
            is = assets.open("shifts.json");

            String dataString = FileUtils.getStringFromInputStream(is);
            JSONArray data = new JSONArray(dataString);

            for (int i = 0; i < data.length(); i++) {
                JSONObject item = (JSONObject) data.get(i);
                Shift shift = new Shift();
                shift.setDate(DateUtils.getDate(item.getString("date")));
                shift.setShiftTypeId(item.getLong("shiftTypeId"));
                dao.insert(shift);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /** If shifts of the given type already exist on the given date, deletes them and returns null; otherwise creates a new shift. */
    public static Shift toggleShift(Context context, Date date, ShiftType type) {
        // Changes the caller's Date in place. That same object is both the lookup key below and
        // the date stored on a new shift.
        date.setHours(0);
        date.setMinutes(0);

        DaoSession daoSession = DaoHelper.getDaoSession(context);
        ShiftDao dao = daoSession.getShiftDao();

        dao.queryBuilder();
        // LOG_SQL and LOG_VALUES are static, so once set they log the SQL and bound values of
        // every later query in the process.
        QueryBuilder.LOG_SQL = true;

        dao.queryBuilder();
        QueryBuilder.LOG_VALUES = true;

        QueryBuilder.LOG_SQL = true;
        QueryBuilder<Shift> qb = dao.queryBuilder();
        qb.where(ShiftDao.Properties.Date.eq(date));
        qb.where(ShiftDao.Properties.ShiftTypeId.eq(type.getId()));
        List<Shift> shifts = qb.list();
        // Any match removes all matching shifts and returns null, so callers can tell a removal
        // from an addition by the result.
        if (shifts.size() > 0) {
            Log.d(TAG, "delete Shift");
            ShiftController.deleteShifts(context, shifts);
            return null;
        } else {
            Log.d(TAG, "new Shift");
            Shift shift = new Shift();
            shift.setDate(date);
            shift.setShiftType(type);
            return newShift(context, shift);
        }
    }

    public static Shift getShift(DaoSession daoSession, long shiftId) {
        return daoSession.getShiftDao().load(shiftId);
    }

    public static Shift getShift(Context context, long shiftId) {
        return getShift(DaoHelper.getDaoSession(context), shiftId);
    }

    /**
     * insert returns the new row id. The notification is created after the insert, and the shift
     * is then loaded back by that id.
     */
    public static Shift newShift(Context context, Shift shift) {
        DaoSession daoSession = DaoHelper.getDaoSession(context);
        long id = daoSession.getShiftDao().insert(shift);

        shift.createNotification(context);

        return getShift(context, id);
    }

    public static void deleteShifts(Context context, List<Shift> shifts) {
        for (Shift shift : shifts) {
            deleteShift(context, shift);
        }
    }

    public static void deleteShift(Context context, Shift shift) {
        // Each delete cancels the shift's notification before its row is removed.
        shift.cancelNotification(context);

        DaoSession daoSession = DaoHelper.getDaoSession(context);
        daoSession.getShiftDao().delete(shift);
    }

    /** Cancels and recreates all notifications. */
    public static void resetAllNotifications(Context context) {
        // Covers every stored shift, past ones included, since getShifts loads them all with no
        // filter.
        List<Shift> shifts = getShifts(context);

        for (Shift shift : shifts) {
            shift.cancelNotification(context);
            shift.createNotification(context);
        }
    }


    public static boolean shiftTypeInUse(Context context, ShiftType shiftType) {
        // A type with no id cannot be matched by any shift's ShiftTypeId, so the query is skipped.
        if (shiftType.getId() == null) return false;

        ShiftDao shiftDao = DaoHelper.getDaoSession(context).getShiftDao();
        QueryBuilder<Shift> qb = shiftDao.queryBuilder();
        qb.where(ShiftDao.Properties.ShiftTypeId.eq(shiftType.getId()));

        // count runs a counting query without loading the shifts.
        return qb.count() > 0;
    }
}
