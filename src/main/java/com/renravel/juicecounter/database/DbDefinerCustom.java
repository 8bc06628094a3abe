package com.renravel.juicecounter.database;

import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.juicecounter.meter.IProvider;
import com.renravel.vlib.db.DbDefiner;

import java.util.Arrays;
import java.util.List;

/**
 * The app database: its name, its version and the item classes that get a table each.
 */
public class DbDefinerCustom implements DbDefiner {

    @Override
    public String getDbName() {
        return Global.DB_NAME;
    }

    @Override
    public int getDbVersion() {
        return Global.DB_VERSION;
    }

    /**
     * IProvider stays listed so that providerGetAllSave can still read the JuiceProvider table of
     * an older database.
     */
    @Override
    public List<Class> getItemClasses() {
        return Arrays.<Class>asList(IMeter.class, IEntry.class, IGroup.class, IProvider.class);
    }
}
