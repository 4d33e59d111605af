/*
 * Ties together the nine entity DAOs of the greenDAO schema. Static helpers create or drop every
 * table, and the open helpers call them when Android creates or upgrades the SQLite file. The
 * constructor registers each DAO class so that newSession can pass their configs to a DaoSession.
 * The same nine DAOs appear in each list, so adding an entity means adding it to createAllTables,
 * dropAllTables and the constructor alike.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 121): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on existing installs,
     * with the stored version as oldVersion.
     */
    public static final int SCHEMA_VERSION = 121;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        EmployerConfigDao.createTable(db, ifNotExists);
        ShiftTypeDao.createTable(db, ifNotExists);
        ShiftDao.createTable(db, ifNotExists);
        ShiftIconDao.createTable(db, ifNotExists);
        FeedDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        EventRegistrationDao.createTable(db, ifNotExists);
        MemberStoreDao.createTable(db, ifNotExists);
        LoggingDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        EmployerConfigDao.dropTable(db, ifExists);
        ShiftTypeDao.dropTable(db, ifExists);
        ShiftDao.dropTable(db, ifExists);
        ShiftIconDao.dropTable(db, ifExists);
        FeedDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        EventRegistrationDao.dropTable(db, ifExists);
        MemberStoreDao.dropTable(db, ifExists);
        LoggingDao.dropTable(db, ifExists);
    }
    
    /**
     * Stays abstract because it supplies no onUpgrade body, so subclasses choose how to migrate.
     * onCreate only runs on an empty database, so tables are created without IF NOT EXISTS.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS stops the drop from failing when an older schema lacked one of the tables;
            // onCreate then rebuilds them all empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig stored in daoConfigMap. DaoSession looks these
        // configs up by class, so a DAO left out here fails there.
        registerDaoClass(EmployerConfigDao.class);
        registerDaoClass(ShiftTypeDao.class);
        registerDaoClass(ShiftDao.class);
        registerDaoClass(ShiftIconDao.class);
        registerDaoClass(FeedDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(EventRegistrationDao.class);
        registerDaoClass(MemberStoreDao.class);
        registerDaoClass(LoggingDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so one row loaded twice in a session yields
        // the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
