/*
 * Maps EmployerConfig objects to the EMPLOYER_CONFIG SQLite table for greenDAO. The Properties
 * ordinals, the column order in createTable, the bind indexes in bindValues and the cursor offsets
 * in readEntity all follow the same sequence. A column added or moved must therefore change all
 * four together. Dates travel as epoch milliseconds and Booleans as 0 or 1, with SQL NULL standing
 * for a null field in both directions.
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
 * DAO for table "EMPLOYER_CONFIG".
*/
public class EmployerConfigDao extends AbstractDao<EmployerConfig, Long> {

    public static final String TABLENAME = "EMPLOYER_CONFIG";

    /**
     * Properties of entity EmployerConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property records its ordinal, Java type, field name, whether it is the primary key,
         * and its column name; only Id is the key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EmployerId = new Property(1, String.class, "employerId", false, "EMPLOYER_ID");
        public final static Property EmployerName = new Property(2, String.class, "employerName", false, "EMPLOYER_NAME");
        public final static Property PayCode = new Property(3, String.class, "payCode", false, "PAY_CODE");
        public final static Property EmploymentType = new Property(4, String.class, "employmentType", false, "EMPLOYMENT_TYPE");
        public final static Property NominalPayPeriodStartDate = new Property(5, java.util.Date.class, "nominalPayPeriodStartDate", false, "NOMINAL_PAY_PERIOD_START_DATE");
        public final static Property PhoneAllowance = new Property(6, Boolean.class, "phoneAllowance", false, "PHONE_ALLOWANCE");
        public final static Property UniformAllowance = new Property(7, Boolean.class, "uniformAllowance", false, "UNIFORM_ALLOWANCE");
        public final static Property LaundryAllowance = new Property(8, Boolean.class, "laundryAllowance", false, "LAUNDRY_ALLOWANCE");
        public final static Property CupDayHoliday = new Property(9, java.util.Date.class, "cupDayHoliday", false, "CUP_DAY_HOLIDAY");
    };


    /**
     * Builds the DAO without a session; the two-argument form ties it to a DaoSession.
     */
    public EmployerConfigDao(DaoConfig config) {
        super(config);
    }
    
    public EmployerConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias for SQLite's rowid, which is the
        // value updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "'EMPLOYER_CONFIG' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EMPLOYER_ID' TEXT," + // 1: employerId
                "'EMPLOYER_NAME' TEXT," + // 2: employerName
                "'PAY_CODE' TEXT," + // 3: payCode
                "'EMPLOYMENT_TYPE' TEXT," + // 4: employmentType
                "'NOMINAL_PAY_PERIOD_START_DATE' INTEGER," + // 5: nominalPayPeriodStartDate
                "'PHONE_ALLOWANCE' INTEGER," + // 6: phoneAllowance
                "'UNIFORM_ALLOWANCE' INTEGER," + // 7: uniformAllowance
                "'LAUNDRY_ALLOWANCE' INTEGER," + // 8: laundryAllowance
                "'CUP_DAY_HOLIDAY' INTEGER);"); // 9: cupDayHoliday
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EMPLOYER_CONFIG'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EmployerConfig entity) {
        // Clearing first matters because a null field is simply not bound. Without this, a reused
        // statement would carry the previous entity's value for that field instead of NULL.
        stmt.clearBindings();
 
        // SQLite bind indexes are 1-based, so each column binds at its Property ordinal plus one.
        // A null id is left unbound, so SQLite assigns a new row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String employerId = entity.getEmployerId();
        if (employerId != null) {
            stmt.bindString(2, employerId);
        }
 
        String employerName = entity.getEmployerName();
        if (employerName != null) {
            stmt.bindString(3, employerName);
        }
 
        String payCode = entity.getPayCode();
        if (payCode != null) {
            stmt.bindString(4, payCode);
        }
 
        String employmentType = entity.getEmploymentType();
        if (employmentType != null) {
            stmt.bindString(5, employmentType);
        }
 
        java.util.Date nominalPayPeriodStartDate = entity.getNominalPayPeriodStartDate();
        if (nominalPayPeriodStartDate != null) {
            stmt.bindLong(6, nominalPayPeriodStartDate.getTime());
        }
 
        // For example, phoneAllowance TRUE binds 1 at index 7, FALSE binds 0, and null leaves
        // index 7 as NULL.
        Boolean phoneAllowance = entity.getPhoneAllowance();
        if (phoneAllowance != null) {
            stmt.bindLong(7, phoneAllowance ? 1l: 0l);
        }
 
        Boolean uniformAllowance = entity.getUniformAllowance();
        if (uniformAllowance != null) {
            stmt.bindLong(8, uniformAllowance ? 1l: 0l);
        }
 
        Boolean laundryAllowance = entity.getLaundryAllowance();
        if (laundryAllowance != null) {
            stmt.bindLong(9, laundryAllowance ? 1l: 0l);
        }
 
        java.util.Date cupDayHoliday = entity.getCupDayHoliday();
        if (cupDayHoliday != null) {
            stmt.bindLong(10, cupDayHoliday.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column that holds this entity's first column; the key is read from
        // it, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EmployerConfig readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the full constructor. Any nonzero stored flag reads as true,
        // so a stored 2 would also give true.
        EmployerConfig entity = new EmployerConfig( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // employerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // employerName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // payCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // employmentType
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // nominalPayPeriodStartDate
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // phoneAllowance
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // uniformAllowance
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // laundryAllowance
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)) // cupDayHoliday
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EmployerConfig entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructor
        // form above and overwriting every field, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmployerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmployerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPayCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmploymentType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNominalPayPeriodStartDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setPhoneAllowance(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setUniformAllowance(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setLaundryAllowance(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCupDayHoliday(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
     }
    
    @Override
    protected Long updateKeyAfterInsert(EmployerConfig entity, long rowId) {
        // Copies SQLite's row id into the entity so it can be updated or deleted by key straight
        // after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EmployerConfig entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that rows of this entity can be updated in place.
        return true;
    }
    
}
