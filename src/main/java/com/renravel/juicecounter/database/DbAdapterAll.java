package com.renravel.juicecounter.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.entries.IEntryOld;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.juicecounter.meter.IProvider;
import com.renravel.vlib.db.DbAdapter;
import com.renravel.vlib.sys.Dater;
import com.renravel.vlib.sys.Mem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static queries over the app database. Each call opens its own connection and closes it only on
 * the success path. When open() fails, a call returns an empty list, null or nothing.
 */
public class DbAdapterAll  {

    /**
     * Quote a value as an escaped SQL string literal.
     *
     * @param value Value.
     * @return Quoted literal.
     */
    private static String quote(String value) {
        // A null value becomes the text literal 'null', not SQL NULL, so a null id only matches
        // rows whose column holds that text. Other values have their quotes doubled, so they
        // cannot end the literal.
        return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Load all meters from database.
     *
     * @param context Contect.
     * @return List of meters.
     */
    public static List<IMeter> meterGetAll(Context context) {
        List<IMeter> meters = new ArrayList<>();
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            // A null from open() means there is no connection. Callers then get an empty list,
            // never null.
            if (dba.open() == null) {
                return meters;
            }

            meters = dba.getObjects(IMeter.class, "", " ORDER by created_at");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return meters;
    }

    /**
     * Load all meters from database for specific group
     *
     * @param context Contect.
     * @return List of meters.
     */
    public static List<IMeter> meterGetAllGroup(Context context, String groupId) {
        List<IMeter> meters = new ArrayList<>();
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return meters;
            }

            // Same filter as meterGetAllForGroup, apart from a trailing space.
            meters = dba.getObjects(IMeter.class, " WHERE groupId = " + quote(groupId), " ORDER by created_at");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return meters;
    }

    /**
     * Load all meters from database for specific group
     *
     * @param context Contect.
     * @return List of meters.
     */
    public static List<IMeter> meterGetAllForGroup(Context context, String groupId) {
        List<IMeter> meters = new ArrayList<>();
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return meters;
            }

            // entryAllGroupByYear builds its meter id list from this query.
            meters = dba.getObjects(IMeter.class, " WHERE groupId = " + quote(groupId) + " ", " ORDER by created_at");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return meters;
    }

    /**
     * Load all meters from database.
     *
     * @param ctx Context.
     * @return List of meters.
     */
    public static List<IMeter> meterGetAllSave(Context ctx) {
        List<IMeter> meters = new ArrayList<>();
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            // Opens with the value stored under "database" (default -1) instead of the plain
            // open() used elsewhere.
            if (dba.open(Mem.get(ctx, "database", -1)) == null) {
                return meters;
            }
            meters = dba.getObjects(IMeter.class, "", " ORDER by created_at");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return meters;
    }

    /**
     * Load all meters from database order by units.
     *
     * @param ctx Context.
     * @return List of meters.
     */
    public static List<IMeter> meterOrderByUnits(Context ctx, String groupId) {
        List<IMeter> meters = new ArrayList<>();
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (dba.open(Mem.get(ctx, "database", -1)) == null) {
                return meters;
            }
            // Sorted by units, unlike the other meter lists, which sort by created_at.
            meters = dba.getObjects(IMeter.class, " WHERE groupId = " + quote(groupId), " ORDER by units");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return meters;
    }

    /**
     * Load one meter from database.
     *
     * @param context Contect.
     * @param id    Meter Id.
     * @return IMeter object.
     */
    public static IMeter meterGetById(Context context, String id) {
        IMeter meter = null;
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return meter;
            }
            // Null when the open fails or no row matches, so callers must check before use.
            meter = dba.getObject(IMeter.class, " WHERE id = " + quote(id) + " ", " LIMIT 1");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return meter;
    }

    /**
     * Update item to database.
     *
     * @param context Context.
     * @param meter   Meter object.
     */
    public static void MeterUpdate(Context context, IMeter meter) {
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return;
            }

            dba.replaceOneItem(meter);
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save list of items to database.
     * @param context Context.
     * @param entries List of items.
     */
    public static void entriesUpdate(Context context, List<IEntry> entries) {
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return;
            }
            // Writes the whole list through one connection.
            dba.replaceItems(entries);
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save meter value to database.
     * @param context Context.
     * @param entry    Item object.
     */
    public static void entryUpdate(Context context, IEntry entry) {
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return;
            }
            dba.replaceOneItem(entry);
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save group item to database.
     * @param context Context.
     * @param group    Group item bject.
     */
    public static void groupUpdate(Context context, IGroup group) {
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return;
            }
            dba.replaceOneItem(group);
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load all entries for meter from database.
     * @param context Contect.
     * @param meterId Meter Id.
     * @return List of items.
     */
    public static List<IEntry> entryAllForMeter(Context context, String meterId) {
        List<IEntry> entries = new ArrayList<>();
        DbAdapter db = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (db.open() == null) {
                return entries;
            }
                // Newest dte first.
                entries = db.getObjects(IEntry.class, " WHERE meterId = " + quote(meterId), " ORDER by dte DESC");
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Load max value for meter grouped by date from database.
     * @param context       Contect.
     * @param meterId   Meter Id.
     * @return List of items.
     */
    public static List<IEntry> entryAllForMeterGroupByDate(Context context, String meterId) {
        List<IEntry> entries = new ArrayList<>();
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return entries;
            }
            // datetime() gives 'YYYY-MM-DD HH:MM:SS' in local time. SQLite treats start 0 as
            // before the first character, so substr(…, 0, 11) keeps ten characters, the local day
            // 'YYYY-MM-DD'.
            String table = "SELECT *, MAX(value), substr(datetime(dte, 'unixepoch', 'localtime'), 0, 11) AS xx FROM EntryValues";
            String where = " WHERE meterId = " + quote(meterId);
            // With a single MAX aggregate, SQLite fills the other columns of * from the row
            // holding the maximum. Each local day therefore yields its highest reading, newest day
            // first.
            String order = " GROUP by xx ORDER by xx DESC";
            entries = dba.getObjects(IEntry.class, table, where, order);
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Load max value for meters in one year grouped by date
     * @param context       Contect.
     * @param meterId   Meter Id.
     * @return List of items.
     */
    public static List<IEntry> entryAllForMeterGroupByDateForYear(Context context, String meterId, String year) {
        List<IEntry> entries = new ArrayList<>();
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return entries;
            }
            String table = "SELECT *, MAX(value) FROM EntryValues";
            // substr(…, 0, 5) keeps the first four characters, the local year, and compares them
            // as text with the quoted year.
            String where = " WHERE meterId = " + quote(meterId) + " AND substr(datetime(dte, 'unixepoch', 'localtime'), 0, 5) = " + quote(year);
            // Groups by the exact timestamp, not by day, so only readings that share one dte are
            // merged.
            String order = " GROUP by dte ORDER by dte DESC";
            entries = dba.getObjects(IEntry.class, table, where, order);
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Load entries of the group's meters, one per year.
     *
     * @param ctx   Context.
     * @param groupId Group ID.
     * @return List of items.
     */
    public static List<IEntry> entryAllGroupByYear(Context ctx, String groupId) {

        // This uses two connections: one for the meter list, then one for the entries.
        List<IMeter> meters = DbAdapterAll.meterGetAllForGroup(ctx, groupId);

        List<String> arr = new ArrayList<>();
        for (IMeter meter : meters) {
            arr.add(quote(meter.getId()));
        }

        // With no meters the list is empty. SQLite accepts IN () and matches no rows.
        String str = " WHERE meterId IN (" + TextUtils.join(", ", arr)  + ") ";

        List<IEntry> entries = new ArrayList<>();
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return entries;
            }

            // There is no aggregate here, so each year's row comes from an arbitrary entry of any
            // of the group's meters. Only the year key xx is fixed.
            String table = "SELECT *, substr(datetime(dte, 'unixepoch', 'localtime'), 0, 5) AS xx FROM EntryValues";
            entries = dba.getObjects(IEntry.class, table, str, " GROUP BY xx ORDER BY xx DESC");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Get entry for one date.
     * @param ctx       Context.
     * @param meterId   Meter ID.
     * @param dte       Date.
     * @return IEntry object.
     */
    public static IEntry entryForMeterDate(Context ctx, String meterId, int dte) {
        IEntry entry = null;
        DbAdapter db = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (db.open() == null) {
                return entry;
            }
            // Exact match on dte. If several rows share it, the first one returned wins.
            entry = db.getObject(IEntry.class, " WHERE meterId = " + quote(meterId) + " AND dte=" + dte + " ", " ORDER by dte DESC");
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Load all values.
     * @param ctx       Context.
     * @return List of items.
     */
    public static List<IEntry> entryGetAllSave(Context ctx) {
        List<IEntry> entries = new ArrayList<>();
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (dba.open(Mem.get(ctx, "database", -1)) == null) {
                return entries;
            }
            // No ordering, so rows come in whatever order SQLite returns them.
            entries = dba.getObjects(IEntry.class, "", "");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Load all values of old implementation.
     * @param ctx       Context.
     * @return List of items.
     */
    public static List<IEntryOld> entryOldGetAllSave(Context ctx) {
        List<IEntryOld> entries = new ArrayList<>();
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (dba.open(Mem.get(ctx, "database", -1)) == null) {
                return entries;
            }
            // Reads the old entry table through the stored "database" value, unordered.
            entries = dba.getObjects(IEntryOld.class, "", "");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Load all values.
     * @param ctx       Context.
     * @return List of items.
     */
    public static List<IEntry> entryGetAll(Context ctx) {
        List<IEntry> entries = new ArrayList<>();
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return entries;
            }
            entries = dba.getObjects(IEntry.class, "", " ORDER by dte DESC ");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Load all entries for one year and meter from database.
     *
     * @param ctx   Context.
     * @param meterId Meter ID.
     * @param year   Year requested.
     * @return List of items.
     */
    public static List<IEntry> entryGetAllForMeterYear(Context ctx, String meterId, int year) {
        List<IEntry> entries = new ArrayList<>();
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return entries;
            }
            // Divided by 1000 to match dte, which the 'unixepoch' queries treat as unix seconds.
            long start = Dater.dateToUnix(year + "-01-01", "yyyy-MM-dd") / 1000;
            long end = Dater.dateToUnix((year + 1) + "-01-01", "yyyy-MM-dd") / 1000;
            // From the year's first moment up to, not including, the next year's. The whole numbers
            // are formatted straight into the SQL.
            String str = " AND dte >= %s AND dte < %s";
            str = String.format(str, start, end);

            entries = dba.getObjects(IEntry.class, " WHERE meterId = " + quote(meterId) + " " + str, " ORDER by dte");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Load last entry for meter.
     * @param ctx Context.
     * @param meterId  Meter ID.
     * @return IEntry object.
     */
    public static IEntry entryGetLastForMeter(Context ctx, String meterId) {
        IEntry entry = null;
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return entry;
            }
            // "Last" means the highest value, not the newest date. On a tie, LIMIT 1 picks any one
            // of the rows.
            entry = dba.getObject(IEntry.class, " WHERE meterId = " + quote(meterId) + " AND value = (SELECT MAX(value) FROM EntryValues WHERE meterId = " + quote(meterId) + ")", " LIMIT 1");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Remove all entries for meter from database and remove meter from database.
     * @param ctx Context.
     * @param meterId Meter ID.
     */
    public static void removeMeterAllEntries(Context ctx, String meterId) {
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            DbAdapter opened = dba.open();
            if (opened == null) {
                return;
            }
            SQLiteDatabase db = opened.getDb();
            // Entries are deleted first, then the meter. The two statements share no transaction,
            // so a failure between them leaves the meter without its entries.
            db.execSQL("DELETE FROM EntryValues WHERE meterId = " + quote(meterId));
            db.execSQL("DELETE FROM Meters WHERE id = " + quote(meterId));
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove one entry.
     * @param ctx    Context.
     * @param entryId Entry ID.
     */
    public static void removeEntry(Context ctx, String entryId) {
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            DbAdapter opened = dba.open();
            if (opened == null) {
                return;
            }
            // Deletes by entry id only, so the meter and its other entries are untouched.
            opened.getDb().execSQL("DELETE FROM EntryValues WHERE id = " + quote(entryId));
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove all entries for meter.
     * @param ctx Context.
     * @param meterId Meter ID.
     */
    public static void removeEntrisForMeterId(Context ctx, String meterId) {
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            DbAdapter opened = dba.open();
            if (opened == null) {
                return;
            }
            // Clears the readings but keeps the Meters row, unlike removeMeterAllEntries.
            opened.getDb().execSQL("DELETE FROM EntryValues WHERE meterId = " + quote(meterId));
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads providers through the same stored "database" value as the other loaders ending in
     * Save.
     */
    @Deprecated
    public static List<IProvider> providerGetAllSave(Context ctx) {
        List<IProvider> items = new ArrayList<>();
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            if (dba.open(Mem.get(ctx, "database", -1)) == null) {
                return items;
            }
            items = dba.getObjects(IProvider.class, "", "");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Load all group from database.
     *
     * @return List of groups.
     */
    public static List<IGroup> groupAll(Context context) {
        List<IGroup> entries = new ArrayList<>();
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return entries;
            }
            // Ascending updated_at, so the least recently updated group comes first.
            entries = dba.getObjects(IGroup.class, " ", " ORDER by updated_at");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Load one group from database.
     *
     * @param context Contect.
     * @param id    Group Id.
     * @return IGroup object.
     */
    public static IGroup groupGetById(Context context, String id) {
        IGroup group = null;
        DbAdapter dba = new DbAdapter(context, new DbDefinerCustom());
        try {
            if (dba.open() == null) {
                return group;
            }
            group = dba.getObject(IGroup.class, " WHERE id = " + quote(id) + " ", " LIMIT 1");
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Remove group from database.
     * @param ctx    Context.
     * @param id Group ID.
     */
    public static void groupRemove(Context ctx, String id) {
        DbAdapter dba = new DbAdapter(ctx, new DbDefinerCustom());
        try {
            DbAdapter opened = dba.open();
            if (opened == null) {
                return;
            }
            // Deletes only the group row. Meters whose groupId points to it are left as they are.
            opened.getDb().execSQL("DELETE FROM XGroup WHERE id = " + quote(id));
            dba.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
