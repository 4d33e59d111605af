/*
 * Brings an existing local database up to the current schema version step by step, and fills a new
 * one with starting data. onUpgrade tests oldVersion against each version at which the schema
 * changed. Missing tables are created, and columns are added with ALTER TABLE only where the table
 * was not just created at full width. Shift icons and shift types are seeded through a DaoSession
 * built on the same open database, which is why the Context is kept.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeIconController;
import au.jalverix.anmfvic.shiftplanner.models.DaoMaster;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfigDao;
import au.jalverix.anmfvic.shiftplanner.models.EventRegistrationDao;
import au.jalverix.anmfvic.shiftplanner.models.FeedDao;
import au.jalverix.anmfvic.shiftplanner.models.LoggingDao;
import au.jalverix.anmfvic.shiftplanner.models.MemberStoreDao;
import au.jalverix.anmfvic.shiftplanner.models.NoteDao;
import au.jalverix.anmfvic.shiftplanner.models.ShiftIconDao;
import au.jalverix.anmfvic.shiftplanner.models.ShiftTypeDao;

import com.rollbar.android.Rollbar;

public class ShiftPlannerOpenHelper extends DaoMaster.OpenHelper {
    private static final String TAG = "ShiftPlannerOpenHelper";
    Context context;

    public ShiftPlannerOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);

        // A FEED table created here already has every current column, so its ALTER TABLE steps run
        // only in the else branch, for versions 101 to 117. Adding a column that already exists
        // would make SQLite throw.
        if (oldVersion < 101) {
            FeedDao.createTable(db, true);
        }
        else if (oldVersion < 118){
            db.execSQL("ALTER TABLE 'FEED' ADD 'ENABLED_EVENTS_FILTER' INTEGER");
            ContentValues contentValues = new ContentValues();
            // Only feeds with the matching slug get the new filter flag set; other rows keep null.
            contentValues.put("ENABLED_EVENTS_FILTER", "1");
            db.update("FEED", contentValues, "slug = ?", new String[]{"anmfevents"});

            db.execSQL("ALTER TABLE 'FEED' ADD 'ICON' STRING");

        }

        if (oldVersion < 102) {
            // The ShiftType table is created with every column, so the later ALTER TABLE steps for
            // it run only for installs from 102 on, which had the older table. Icons and shift
            // types are seeded as on a new install; the member's shifts stay.
            ShiftTypeDao.createTable(db, false);
            ShiftIconDao.createTable(db, true);
            DaoSession daoSession = new DaoMaster(db).newSession();
            ShiftTypeIconController.loadData(context, daoSession);
            ShiftTypeController.loadData(context, daoSession);
        }

        if (oldVersion < 103) {
            NoteDao.createTable(db, false);
        }

        // Before 114 these three tables are dropped and rebuilt with their current columns, losing
        // their rows. That is why the BLUETOOTH_UUID and UPDATE_TAG steps below apply only from
        // 114 and from 114 or 115.
        if (oldVersion < 114) {
            EventRegistrationDao.dropTable(db, true);
            EventRegistrationDao.createTable(db, false);
            MemberStoreDao.dropTable(db, true);
            MemberStoreDao.createTable(db, false);
            LoggingDao.dropTable(db, true);
            LoggingDao.createTable(db, false);

        }
        // Example: from 114 both this step and UPDATE_TAG run, from 115 only UPDATE_TAG runs, and
        // from 113 neither runs, because the table was just rebuilt.
        if (oldVersion == 114) {
            db.execSQL("ALTER TABLE 'EVENT_REGISTRATION' ADD 'BLUETOOTH_UUID' TEXT");
        }
        if (oldVersion > 113 && oldVersion < 116) {
            db.execSQL("ALTER TABLE 'EVENT_REGISTRATION' ADD 'UPDATE_TAG' TEXT");
        }

        if (oldVersion >= 102 && oldVersion < 119) {
            Rollbar.instance().info("Running migration for v119");
            db.execSQL("ALTER TABLE 'SHIFT_TYPE' ADD 'TYPE' TEXT");
        }


        if (oldVersion >= 102 && oldVersion < 120) {
            Rollbar.instance().info("Running migration for v120");
            db.execSQL("ALTER TABLE 'SHIFT_TYPE' ADD 'LOCATION' TEXT");
        }

        // migrate121 comes last because its UPDATE statements need the TYPE column. For 102 to 118
        // that column is added just above, and below 102 it comes with the freshly created
        // ShiftType table.
        if (oldVersion < 121) {
            migrate121(db, oldVersion);
        }
    }

    private void migrate121(SQLiteDatabase db, int oldVersion) {
        Rollbar.instance().info("Running migration for v121");

        // Below 102, ShiftType was created with these columns already, so only older tables get
        // them added.
        if (oldVersion >= 102) {
            db.execSQL("ALTER TABLE 'SHIFT_TYPE' ADD 'QUALIFICATION_CODE' TEXT");
            db.execSQL("ALTER TABLE 'SHIFT_TYPE' ADD 'QUALIFICATION_NAME' TEXT");
            db.execSQL("ALTER TABLE 'SHIFT_TYPE' ADD 'EMPLOYER_CONFIG_ID' INTEGER");
        }
        // The true flag makes creation skip the table if it already exists.
        EmployerConfigDao.createTable(db, true);
        // Shift types with no type default to REGULAR, and any named ADO is then marked ADO. ADO
        // rows whose start equals their end get fixed start and end values.
        db.execSQL("UPDATE SHIFT_TYPE SET TYPE = 'REGULAR' WHERE TYPE = '' OR TYPE IS NULL");
        db.execSQL("UPDATE SHIFT_TYPE SET TYPE = 'ADO' WHERE NAME = 'ADO'");
        db.execSQL("UPDATE SHIFT_TYPE SET TSTART = -10800000, TEND = 19800000 WHERE NAME = 'ADO' AND TSTART = TEND");
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // super.onCreate creates every table of the generated schema, so the seeding below writes
        // into existing tables. The order icons, shift types, then shifts follows the schema's
        // links: ShiftType refers to ShiftIcon, and Shift refers to ShiftType.
        super.onCreate(db);
        final DaoMaster daoMaster = new DaoMaster(db);
        final DaoSession daoSession = daoMaster.newSession();


        ShiftTypeIconController.loadData(context, daoSession);
        Log.d(TAG, "Icons Complete");
        ShiftTypeController.loadData(context, daoSession);
        Log.d(TAG, "ShiftType Complete");
        ShiftController.loadData(context, daoSession);
        Log.d(TAG, "Shift Complete");
    }

}
