package au.jalverix.anmfvic.shiftplanner;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.models.DaoMaster;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;

/**
 * Holds the one DaoSession of the process, opened through ShiftPlannerOpenHelper, so that every
 * caller shares greenDAO's identity scope. Safe to call from background threads.
 */
public class DaoHelper {
    public static final String DB_NAME = "shiftplanner-db";

    private static DaoSession daoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            Context appContext = context.getApplicationContext();
            ShiftPlannerOpenHelper helper = new ShiftPlannerOpenHelper(appContext, DB_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }
}
