/*
 * Checks app start-up against real SQLite files under Robolectric. The first test starts with no
 * database: a loading layout shows until background work creates the database and the main screen.
 * The second starts over a version-2 database whose separate provider table and provider readings
 * must end up as meters in one group. The third has the vlib DbAdapter build tables while one
 * listed class declares no table name. The tests open the database file directly with
 * SQLiteDatabase, either to list its tables or to lay down the old schema before MainActivity
 * runs.
 */
package com.renravel.juicecounter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.meter.CardMeterInList;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.db.DbAdapter;
import com.renravel.vlib.db.DbDefiner;
import com.renravel.vlib.db.DbDescriptor;
import com.renravel.vlib.sys.Mem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsLoadingThenCreatesTheDatabaseAndTheMainScreen() {
        // AsyncTasks are collected in pending instead of run, so the activity stays in its loading
        // state and drawer_layout is absent.
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.findViewById(R.id.drawer_layout));

        // Runs the captured tasks on the test thread over a copy of the list, so tasks added while
        // running are not picked up; idling then delivers their posted results.
        for (Runnable r : new ArrayList<>(pending)) r.run();
        TestSupport.idle();

        // After creation the stored version must equal DB_VERSION.
        assertEquals(Global.DB_VERSION, Global.getDbVersion(activity));
        List<String> tables = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                activity.getDatabasePath(Global.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        db.close();
        // Meters, EntryValues and XGroup must exist; on failure the message shows the full table
        // list.
        assertTrue(tables.toString(), tables.contains("Meters") && tables.contains("EntryValues") && tables.contains("XGroup"));

        assertEquals("Meter Readings", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("meters", tabs.getTabAt(0).getText().toString());
        assertEquals("usage", tabs.getTabAt(1).getText().toString());
        LinearLayout drawerList = activity.findViewById(R.id.main_drawer_group_list);
        assertNotNull(drawerList.findViewById(R.id.btn_get_premium));
        assertNotNull(drawerList.findViewById(R.id.main_info_ll));
        assertEquals(View.GONE, activity.findViewById(R.id.adMob).getVisibility());
    }

    @Test
    public void upgradeKeepsMetersProvidersAndReadingsOfTheOlderVersion() {
        Context c = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(c.getDatabasePath(Global.DB_NAME), null);
        // Old schema: Meters and JuiceProvider share the same tariff columns, and each EntryValues
        // row points at one of them through meterId or providerId, leaving the other empty.
        String tariffColumns = "id text PRIMARY KEY, title text, color text, units text, updated_at integer, "
                + "created_at integer, deviceId text, tarif_costs real, tarif_costs_fix real, "
                + "tarif_costs_fix_period integer, tarif_costs_currency text";
        db.execSQL("CREATE TABLE Meters (" + tariffColumns + ")");
        db.execSQL("CREATE TABLE JuiceProvider (" + tariffColumns + ")");
        db.execSQL("CREATE TABLE EntryValues (id text PRIMARY KEY, meterId text, providerId text, dte Integer, "
                + "value Real, created_at integer, updated_at integer)");
        db.execSQL("INSERT INTO Meters (id, title, color, units, created_at, tarif_costs) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"m1", "Water", "#2196F3", "m3", 1, 2.5});
        db.execSQL("INSERT INTO JuiceProvider (id, title, color, units, created_at, tarif_costs) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"p1", "Power", "#F44336", "kWh", 2, 0.3});
        db.execSQL("INSERT INTO EntryValues VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{"e1", "m1", "", 1700000000, 10, 1, 1});
        db.execSQL("INSERT INTO EntryValues VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{"e2", "", "p1", 1700086400, 500, 1, 1});
        // Both the file's own version and the app's stored "database" value are set to 2, so
        // start-up treats the file as version 2 and upgrades it.
        db.setVersion(2);
        db.close();
        Mem.set(c, "database", 2);

        MainActivity activity = TestSupport.startMain();

        assertEquals(Global.DB_VERSION, Global.getDbVersion(activity));
        // After the upgrade a current group exists and gives the toolbar its title. The former
        // meter m1 and the former provider p1 are both meters in it.
        IGroup group = Global.getGroupSetObj(activity);
        assertNotNull(group);
        assertEquals(group.getTitle(), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        List<IMeter> meters = DbAdapterAll.meterGetAllForGroup(activity, group.getId());
        assertEquals(2, meters.size());
        // p1 keeps its id, units and tariff, and its reading of 500 is now found under meter id
        // p1.
        IMeter power = DbAdapterAll.meterGetById(activity, "p1");
        assertEquals("kWh", power.getUnits());
        assertEquals(0.3, power.getTarif_costs(), 1e-9);
        assertEquals(2.5, DbAdapterAll.meterGetById(activity, "m1").getTarif_costs(), 1e-9);
        assertEquals(10, DbAdapterAll.entryAllForMeter(activity, "m1").get(0).getValue(), 1e-9);
        assertEquals(500, DbAdapterAll.entryAllForMeter(activity, "p1").get(0).getValue(), 1e-9);
        // Both meters appear on the main screen as cards.
        assertEquals(2, TestSupport.views(activity.getWindow().getDecorView(), CardMeterInList.class).size());
    }

    /**
     * Has a DbDescriptor column but declares no table name; it sits between IMeter and IGroup in
     * the definer's class list.
     */
    static class NoTable {
        @DbDescriptor("TEXT")
        String id;
    }

    @Test
    public void aClassWithoutTableNameLeavesTheOtherTablesOnCreateAndUpgrade() throws Exception {
        DbDefiner definer = new DbDefiner() {
            public String getDbName() { return "other.db"; }
            public int getDbVersion() { return 1; }
            public List<Class> getItemClasses() { return Arrays.<Class>asList(IMeter.class, NoTable.class, IGroup.class); }
        };
        // Version 1 creates other.db and its tables, and version 2 reopens the same file and
        // upgrades it. Both passes must still contain Meters and XGroup.
        for (int version = 1; version <= 2; version++) {
            DbAdapter dba = new DbAdapter(RuntimeEnvironment.getApplication(), definer).open(version);
            List<String> tables = new ArrayList<>();
            try (Cursor c = dba.getDb().rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
                while (c.moveToNext()) tables.add(c.getString(0));
            }
            dba.close();
            assertTrue(version + ": " + tables, tables.contains("Meters") && tables.contains("XGroup"));
        }
    }
}
