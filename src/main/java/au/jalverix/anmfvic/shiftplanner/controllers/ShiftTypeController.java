/*
 * Keeps an in-memory list of shift types loaded from the database, seeds the shift type table from
 * the bundled shiftTypes.json asset, and writes single changes back. Reads go through
 * getShiftTypes, which loads the list on first use. Update, save and delete each reload the whole
 * list and then reset notifications through ShiftController, so the cache and the notifications
 * follow the database. loadData needs the icon table seeded first, because each JSON entry looks
 * up its icon by name through ShiftTypeIconController.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;
import au.jalverix.anmfvic.shiftplanner.models.ShiftIcon;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.ShiftTypeDao;
import au.com.prirerex.utils.FileUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShiftTypeController {

    private static final String TAG = ShiftTypeController.class.getSimpleName();
    /**
     * Shared by all callers and null until the first load. Each load replaces the list as a whole
     * rather than editing it.
     */
    private static List<ShiftType> sTypes;

    public static void loadShiftTypes(Context context) {
        DaoSession session = DaoHelper.getDaoSession(context);
        ShiftTypeDao dao = session.getShiftTypeDao();
        sTypes = dao.loadAll();
        for (ShiftType type : sTypes) {
            // Each cached type resolves its icon drawable here, so list items are ready to display
            // without further lookups.
            type.setIconDrawable(context);
        }
   }


    public static List<ShiftType> getShiftTypes(Context context) {
        // Loads only while the field is null. Once loaded, even an empty list stays cached until a
        // write or an explicit loadShiftTypes replaces it.
        if(sTypes == null) {
            loadShiftTypes(context);
        }
        return sTypes;
    }

    /**
     * Reads straight from the database and bypasses the cached list, so the result reflects the
     * table even when the cache is stale.
     */
    public static ShiftType getType(long id, DaoSession session) {
        ShiftTypeDao dao = session.getShiftTypeDao();
        return dao.load(id);
    }
    public static ShiftType getType(long id, Context context) {
        return getType(id, DaoHelper.getDaoSession(context));
    }

    public static void refreshType(ShiftType type, Context context) {
        DaoSession session = DaoHelper.getDaoSession(context);
        ShiftTypeDao dao = session.getShiftTypeDao();
        // Overwrites the given entity's fields with the stored row in place. The cached list is
        // not reloaded.
        dao.refresh(type);
    }

    public static void loadData(Context context, DaoSession session) {
        ShiftTypeDao dao = session.getShiftTypeDao();
        // The table is emptied before the asset is read. If the asset is missing the table stays
        // empty, and if parsing fails partway only the entries inserted before the failure remain.
        dao.deleteAll();

        AssetManager assets = context.getAssets();
        try {
            InputStream is = assets.open("shiftTypes.json");
            String jSon;
            jSon = FileUtils.getStringFromInputStream(is);
            JSONArray array = new JSONArray(jSon);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                ShiftType st = new ShiftType();
                // Ids come from the JSON rather than being generated, so every reseed gives each
                // shift type the same id.
                st.setId(object.getLong("id"));
                st.setName(object.getString("name"));
                st.setType(object.getString("type"));

                // The icon named in the entry must already be stored. If no icon has that name the
                // lookup gives null, getId throws, and the outer catch ends the seed.
                ShiftIcon icon = ShiftTypeIconController.getIconByName(session, object.getString("icon"));
                st.setShiftIconId(icon.getId());

                // The hex string is parsed as a long and then narrowed to int, so 8-digit ARGB
                // values still fit. For example, "FF2196F3" parses to 4280391411, and the cast
                // keeps the low 32 bits, giving -14575885, which has the same bits as 0xFF2196F3.
                int color = (int) Long.parseLong(object.getString("colour"), 16);
                st.setColour(color);

                // All four time fields are optional. A missing or non-integer value stays 0, and
                // its exception is printed without skipping the entry.
                int tstartHr = 0;
                int tstartMn = 0;
                int tendHr = 0;
                int tendMn = 0;
                if (object.has("startTimeHour")) {
                    try {
                        tstartHr = object.getInt("startTimeHour");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (object.has("startTimeMinutes")) {
                    try {
                        tstartMn = object.getInt("startTimeMinutes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (object.has("endTimeHour")) {
                    try {
                        tendHr = object.getInt("endTimeHour");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (object.has("endTimeMinutes")) {
                    try {
                        tendMn = object.getInt("endTimeMinutes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only the hour and minute are meaningful. The deprecated setters work in the
                // device's local time zone on whatever day epoch 0 falls on there.
                Date t = new Date(0);
                t.setHours(tstartHr);
                t.setMinutes(tstartMn);
                st.setTstart(t);
                // A new Date is built instead of reusing t, so the start and end times are never
                // the same object.
                t = new Date(0);
                t.setHours(tendHr);
                t.setMinutes(tendMn);
                st.setTend(t);

                dao.insert(st);
            }
        } catch (Exception ex) {
            // Any failure is logged once and ends the loop. This includes a missing asset, bad
            // JSON, a missing required key, or an unknown icon.
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    public static void updateShiftType(Context context, ShiftType shiftType) {
        DaoSession session = DaoHelper.getDaoSession(context);
        ShiftTypeDao dao = session.getShiftTypeDao();
        dao.update(shiftType);
        loadShiftTypes(context);
        ShiftController.resetAllNotifications(context);
    }

    public static void saveShiftType(Context context, ShiftType shiftType) {
        DaoSession session = DaoHelper.getDaoSession(context);
        ShiftTypeDao dao = session.getShiftTypeDao();
        dao.insert(shiftType);
        loadShiftTypes(context);
        ShiftController.resetAllNotifications(context);
    }

    public static void deleteShiftType(Context context, ShiftType shiftType) {
        DaoSession session = DaoHelper.getDaoSession(context);
        ShiftTypeDao dao = session.getShiftTypeDao();
        dao.delete(shiftType);
        loadShiftTypes(context);
        ShiftController.resetAllNotifications(context);
    }

    /**
     * Counts shift types linked to the given employer config with a SQL count, without loading the
     * rows. config must not be null.
     */
    public static long countEmployerConfig(Context context, EmployerConfig config) {
        DaoSession session = DaoHelper.getDaoSession(context);
        ShiftTypeDao dao = session.getShiftTypeDao();
        QueryBuilder<ShiftType> query = dao.queryBuilder();
        query.where(ShiftTypeDao.Properties.EmployerConfigId.eq(config.getId()));
        return query.buildCount().count();
    }

}
