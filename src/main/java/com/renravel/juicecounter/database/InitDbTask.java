package com.renravel.juicecounter.database;

import android.content.Context;
import android.os.AsyncTask;

import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.entries.IEntryOld;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.main.MainActivity;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.juicecounter.meter.IProvider;
import com.renravel.vlib.db.DbAdapter;
import com.renravel.vlib.sys.Mem;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Brings the database to Global.DB_VERSION off the main thread, then hands over to
 * MainActivity.dbInitFinished. The rows of an older version are read by the ...Save loaders before
 * DbHelper.onUpgrade drops the tables, and are written back afterwards.
 */
public class InitDbTask extends AsyncTask<Void, Void, Integer> {

    private final WeakReference<MainActivity> wrActivity;
    private final Context context;

    public InitDbTask(WeakReference<MainActivity> wrActivity) {
        this.wrActivity = wrActivity;
        this.context = wrActivity.get().getApplicationContext();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int version = Global.getDbVersion(context);
        // -1 means a fresh install: there is nothing to carry over, the tables are only created.
        if (version != -1 && version < Global.DB_VERSION) {
            upgrade();
        } else {
            openAtCurrentVersion();
        }
        Mem.set(context, "database", Global.DB_VERSION);
        return 1;
    }

    @Override
    protected void onPostExecute(Integer ok) {
        MainActivity activity = wrActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.dbInitFinished(ok);
        }
    }

    private void upgrade() {
        List<IMeter> meters = DbAdapterAll.meterGetAllSave(context);
        List<IEntry> entries = DbAdapterAll.entryGetAllSave(context);
        List<IEntryOld> entriesOld = DbAdapterAll.entryOldGetAllSave(context);
        List<IProvider> providers = DbAdapterAll.providerGetAllSave(context);

        // Readings of the provider era carry providerId where meterId is now.
        Map<String, String> providerIds = new HashMap<>();
        for (IEntryOld old : entriesOld) {
            providerIds.put(old.getId(), old.getProviderId());
        }
        for (IEntry e : entries) {
            if (e.getMeterId() == null || e.getMeterId().isEmpty()) {
                e.setMeterId(providerIds.get(e.getId()));
            }
        }

        Set<String> meterIds = new HashSet<>();
        for (IMeter m : meters) {
            meterIds.add(m.getId());
        }
        for (IProvider p : providers) {
            if (!meterIds.add(p.getId())) continue;
            IMeter m = new IMeter();
            m.setId(p.getId());
            m.setTitle(p.getTitle());
            m.setColor(p.getColor());
            m.setUnits(p.getUnits());
            m.setTarif_costs(p.getTarif_costs());
            m.setTarif_costs_fix(p.getTarif_costs_fix());
            m.setTarif_costs_fix_period(p.getTarif_costs_fix_period());
            m.setTarif_costs_currency(p.getTarif_costs_currency());
            meters.add(m);
        }

        // Opening at DB_VERSION runs onUpgrade, which drops and recreates every table.
        openAtCurrentVersion();

        // Meters show only inside an existing group, and the upgrade has dropped every group.
        if (meters.size() > 0) {
            IGroup group = new IGroup();
            group.save(context);
            for (IMeter m : meters) {
                m.setGroupId(group.getId());
                DbAdapterAll.MeterUpdate(context, m);
            }
        }
        DbAdapterAll.entriesUpdate(context, entries);
    }

    private void openAtCurrentVersion() {
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() != null) {
                dba.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
