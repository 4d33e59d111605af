/*
 * Maps EventRegistration to the EVENT_REGISTRATION SQLite table through greenDAO's AbstractDao.
 * Properties gives each column an ordinal. createTable and dropTable manage the schema, and
 * bindValues writes an entity into a prepared statement by the same positions. The two readEntity
 * methods rebuild entities from a cursor in that order, and updateKeyAfterInsert copies the new
 * row id back into the entity. The ordinals, the column order in createTable, the bind indexes
 * (ordinal + 1) and the cursor offsets (offset + ordinal) must all stay in step, or values land in
 * the wrong fields.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * Keyed by the Long id, which is stored as the SQLite _id column.
 */
public class EventRegistrationDao extends AbstractDao<EventRegistration, Long> {

    public static final String TABLENAME = "EVENT_REGISTRATION";

    /**
     * Properties of entity EventRegistration.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * First argument is the ordinal matching the column's position; the boolean marks the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Event_uid = new Property(1, String.class, "event_uid", false, "EVENT_UID");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
        public final static Property Event = new Property(4, byte[].class, "event", false, "EVENT");
        public final static Property Status = new Property(5, String.class, "status", false, "STATUS");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        public final static Property BluetoothUUID = new Property(7, String.class, "bluetoothUUID", false, "BLUETOOTH_UUID");
        public final static Property UpdateTag = new Property(8, String.class, "updateTag", false, "UPDATE_TAG");
        public final static Property GeofenceTriggered = new Property(9, Boolean.class, "geofenceTriggered", false, "GEOFENCE_TRIGGERED");
        public final static Property GeofenceLastAdded = new Property(10, java.util.Date.class, "geofenceLastAdded", false, "GEOFENCE_LAST_ADDED");
    }


    public EventRegistrationDao(DaoConfig config) {
        super(config);
    }
    
    public EventRegistrationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the table and index statements are skipped when they already exist,
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EVENT_UID is NOT NULL and UNIQUE, so saving a second row for the same event uid fails at
        // the database.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_REGISTRATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EVENT_UID' TEXT NOT NULL UNIQUE ," + // 1: event_uid
                "'SUMMARY' TEXT," + // 2: summary
                "'DATE' INTEGER," + // 3: date
                "'EVENT' BLOB," + // 4: event
                "'STATUS' TEXT," + // 5: status
                "'MESSAGE' TEXT," + // 6: message
                "'BLUETOOTH_UUID' TEXT," + // 7: bluetoothUUID
                "'UPDATE_TAG' TEXT," + // 8: updateTag
                "'GEOFENCE_TRIGGERED' INTEGER," + // 9: geofenceTriggered
                "'GEOFENCE_LAST_ADDED' INTEGER);"); // 10: geofenceLastAdded
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EVENT_REGISTRATION_EVENT_UID" +
                " ON EVENT_REGISTRATION" +
                " (EVENT_UID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table throws an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_REGISTRATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventRegistration entity) {
        // Clears earlier bindings so any field that is null here is left unbound and stored as
        // NULL, rather than reusing a value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check; Android's bindString throws IllegalArgumentException on
        // null, so event_uid must be set before saving.
        stmt.bindString(2, entity.getEvent_uid());
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as epoch milliseconds in an INTEGER column.
            stmt.bindLong(4, date.getTime());
        }
 
        byte[] event = entity.getEvent();
        if (event != null) {
            stmt.bindBlob(5, event);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }
 
        String bluetoothUUID = entity.getBluetoothUUID();
        if (bluetoothUUID != null) {
            stmt.bindString(8, bluetoothUUID);
        }
 
        String updateTag = entity.getUpdateTag();
        if (updateTag != null) {
            stmt.bindString(9, updateTag);
        }
 
        Boolean geofenceTriggered = entity.getGeofenceTriggered();
        if (geofenceTriggered != null) {
            // Boolean stored as 1 or 0; null leaves the column NULL.
            stmt.bindLong(10, geofenceTriggered ? 1L: 0L);
        }
 
        java.util.Date geofenceLastAdded = entity.getGeofenceLastAdded();
        if (geofenceLastAdded != null) {
            stmt.bindLong(11, geofenceLastAdded.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at the cursor's base offset; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventRegistration readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column ordinals.
        // Each nullable column is checked with isNull first, so NULL becomes null rather than 0 or
        // an empty value.
        EventRegistration entity = new EventRegistration( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // event_uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // date
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // event
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // message
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bluetoothUUID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // updateTag
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // geofenceTriggered
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)) // geofenceLastAdded
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventRegistration entity, int offset) {
        // Refills an existing instance in place, with the same column mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEvent_uid(cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setEvent(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBluetoothUUID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdateTag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGeofenceTriggered(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setGeofenceLastAdded(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EventRegistration entity, long rowId) {
        // SQLite's row id for the inserted row becomes the entity's id, so later updates and
        // deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventRegistration entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets greenDAO run UPDATE statements for entities of this type.
        return true;
    }
    
}
