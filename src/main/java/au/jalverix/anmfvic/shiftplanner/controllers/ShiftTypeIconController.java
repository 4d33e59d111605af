/*
 * Keeps a lazily loaded static list of shift icons and rebuilds the icon table from the icons.json
 * asset. It also finds icons by exact name, which ShiftTypeController's seeding depends on. It can
 * list the icon names as an array in the same order as the cached list.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;
import android.content.res.AssetManager;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;
import au.jalverix.anmfvic.shiftplanner.models.ShiftIcon;
import au.jalverix.anmfvic.shiftplanner.models.ShiftIconDao;
import au.com.prirerex.utils.FileUtils;

import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Caches the shift icons and seeds them from icons.json.
 */
public class ShiftTypeIconController {

    /**
     * Null until the first load. Each loadShiftIcons call replaces it with a fresh list.
     */
    private static List<ShiftIcon> icons;

    public static List<ShiftIcon> getShiftIcons(Context context) {
        if(icons == null) {
            loadShiftIcons(context);
        }
        return icons;
    }

    public static void loadShiftIcons(Context context) {
        DaoSession session = DaoHelper.getDaoSession(context);
        ShiftIconDao dao = session.getShiftIconDao();
        icons = dao.loadAll();
    }

    public static void loadData(Context context, DaoSession session) {

        AssetManager assets = context.getAssets();
        ShiftIconDao dao = session.getShiftIconDao();
        // The table is emptied before the asset is parsed. A failure partway leaves only the icons
        // inserted so far.
        dao.deleteAll();

        try {
            InputStream is = assets.open("icons.json");
            String jSon;
            jSon = FileUtils.getStringFromInputStream(is);
            JSONArray array = new JSONArray(jSon);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                ShiftIcon icon = new ShiftIcon();
                icon.setFontChar(object.getString("fontChar"));
                icon.setIconName(object.getString("iconName"));

                dao.insert(icon);
            }
        } catch (Exception ex) {
            // The exception is only printed, not rethrown. Callers carry on, and later icon
            // lookups by name may find nothing.
            ex.printStackTrace();
        }
    }

    public static ShiftIcon getIconByName(Context context, String name) {
        DaoSession session = DaoHelper.getDaoSession(context);
        return getIconByName(session, name);
    }

    public static ShiftIcon getIconByName(DaoSession session, String name) {
        ShiftIconDao dao = session.getShiftIconDao();

        // limit(1) keeps unique() from failing when several icons share a name, and the first
        // match is returned. If no icon matches, the result is null.
        return dao.queryBuilder().where(ShiftIconDao.Properties.IconName.eq(name)).limit(1).unique();
    }

    public static CharSequence[] getShiftIconsCharSeq(Context context) {
        // Index i of the returned array matches icons.get(i), so a choice picked by position maps
        // back to the icon.
        icons = getShiftIcons(context);
        CharSequence[] iconNames = new CharSequence[icons.size()];
        int i = 0;

        for (ShiftIcon icon : icons) {
            iconNames[i] = icon.getIconName();
            i++;
        }

        return iconNames;
    }


}
