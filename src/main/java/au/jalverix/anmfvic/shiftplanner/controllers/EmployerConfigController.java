/*
 * Static data-access helpers for EmployerConfig rows: each call fetches the DAO session for the
 * context and performs one greenDAO operation, loading all rows or one by primary key, or
 * inserting, updating or deleting the given entity.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;

import java.util.List;

public class EmployerConfigController {

    public static List<EmployerConfig> getEmployerConfigs(Context context) {
        DaoSession ds = DaoHelper.getDaoSession(context);
        return  ds.getEmployerConfigDao().loadAll();
    }

    /**
     * greenDAO returns null when no row has this key.
     */
    public static EmployerConfig getEmployerConfig(long id, Context context) {
        DaoSession ds = DaoHelper.getDaoSession(context);
        return ds.getEmployerConfigDao().load(id);
    }

    /**
     * Insert is for new entities; rows already stored go through updateEmployerConfig, which
     * matches on the entity's key.
     */
    public static void saveEmployerConfig(Context context, EmployerConfig employerConfig) {
        DaoSession ds = DaoHelper.getDaoSession(context);
        ds.getEmployerConfigDao().insert(employerConfig);
    }
    public static void updateEmployerConfig(Context context, EmployerConfig employerConfig) {
        DaoSession ds = DaoHelper.getDaoSession(context);
        ds.getEmployerConfigDao().update(employerConfig);
    }

    public static void deleteEmployerConfig(Context context, EmployerConfig employerConfig) {
        DaoSession ds = DaoHelper.getDaoSession(context);
        ds.getEmployerConfigDao().delete(employerConfig);
    }
}
