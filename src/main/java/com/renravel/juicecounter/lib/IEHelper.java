/*
 * Moves one meter and its entries between the database and files, as JSON or as tab-separated
 * text. Export paths read the meter and entries through DbAdapterAll, turn each entry's unix time
 * into date text and serialize with a Gson that drops the fields listed in NoIdStrategy. They then
 * write either to a new document in a user-picked tree or, for autosync, over an existing document
 * URI. Import paths read a file, stream or string, assign fresh ids, delete the meter's current
 * entries and store the parsed ones. Import and export entry points catch failures and return
 * false or null, most of them also logging to Rollbar.
 */
package com.renravel.juicecounter.lib;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.entries.IMeterEntries;
import com.renravel.juicecounter.entries.IMonthlyRow;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.sys.Dater;
import com.rollbar.android.Rollbar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Import / Export Helper
 */
public class IEHelper {

    private final static String TAG = "xx_IEHelper";

    /**
     * Writes a new document named ie.getFilename() into the tree at treeUri, holding the meter's
     * JSON or CSV. The meter is looked up before any content is written; if it is missing, the
     * empty document is deleted again and false is returned. For CSV, a data export format of
     * DATA_EXPORT_MONTHES gives one summed line per month, and any other value, including the
     * default 0, gives one line per entry.
     */
    public static boolean writeToFile(Context context, Uri treeUri, IEType ie)
    {
        try {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.setExclusionStrategies(new NoIdStrategy()).create();

            DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
            DocumentFile newFile = pickedDir.createFile("text/plain", ie.getFilename());
            OutputStream out = context.getContentResolver().openOutputStream(newFile.getUri());
            IMeter meter = DbAdapterAll.meterGetById(context, ie.getMeterId());
            if (meter == null) {
                BeautifulToast.redToast(context, R.string.error_meter_not_set);
                out.close();
                newFile.delete();
                return false;
            }
            String toWrite;
            if (ie.isJsonNotCsv()) {
                toWrite = meterAndEntriesAsJsonString(context, ie.getMeterId());
            } else {
                ArrayList<IEntry> entries = (ArrayList<IEntry>) DbAdapterAll.entryAllForMeter(context, ie.getMeterId());
                for (IEntry e : entries) {
                    // Fills each entry's date text from its stored unix time before the entries
                    // are formatted.
                    e.unixToDate();
                }

                if (ie.getDataExportFormat() == IEType.DATA_EXPORT_MONTHES) {
                    toWrite = entriesToMonthlyCsv(context, meter, entries);
                } else {
                    toWrite = entriesToCsv(entries);
                }
            }
            // getBytes() without a charset uses the platform default, while the autosync paths
            // encode UTF-8 explicitly.
            out.write(toWrite.getBytes());
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Creates a fresh autosync document in the picked tree, writes the meter and its entries as
     * JSON and returns the new document's URI string, or null on any failure. Uri.parse, as used
     * in autosynToExistingFile, turns that string back into the document URI.
     */
    public static String autosynToNewFile(Context context, Uri treeUri, IEType ie) {
        try {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.setExclusionStrategies(new NoIdStrategy()).create();
            DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
            DocumentFile newFile = pickedDir.createFile("text/plain", ie.getFilename());
            // Sets the display name to exactly ie.getFilename(), whatever name the provider gave
            // the document when creating it.
            newFile.renameTo(ie.getFilename());
            OutputStream out = context.getContentResolver().openOutputStream(newFile.getUri(), "w");
            String toWrite = meterAndEntriesAsJsonString(context, ie.getMeterId());
            InputStream is = new ByteArrayInputStream(toWrite.getBytes(StandardCharsets.UTF_8));
            // Copies the UTF-8 bytes in 1024-byte chunks; for a 2500-byte JSON string the loop
            // writes 1024, 1024 and 452 bytes and stops when read returns -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            is.close();
            out.close();
            return newFile.getUri().toString();
        } catch (Exception e) {
            Rollbar.instance().error(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites the autosync document whose URI string is filename with the meter's current JSON.
     * Mode "wt" truncates the document, so a shorter new export leaves no bytes of the older one
     * at its end. Any exception, including a URI that no longer resolves, shows the file-not-found
     * toast and returns false.
     */
    public static boolean autosynToExistingFile(Context context, String filename, String meterId)
    {
        try {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.setExclusionStrategies(new NoIdStrategy()).create();
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(filename), "wt");
            OutputStream out = new FileOutputStream(pfd.getFileDescriptor());

            IMeter meter = DbAdapterAll.meterGetById(context, meterId);
            if (meter == null) {
                BeautifulToast.redToast(context, R.string.error_meter_not_set);
                out.close();
                pfd.close();
                return false;
            }

            String toWrite = meterAndEntriesAsJsonString(context, meterId);
            InputStream is = new ByteArrayInputStream(toWrite.getBytes(StandardCharsets.UTF_8));
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            pfd.close();
            is.close();
            return true;
        } catch (Exception e) {
            Rollbar.instance().error(e);
            BeautifulToast.redToast(context, R.string.error_autosync_file_not_found);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the path part of fileUri as a local file and imports it into meterId. TYPE_JSON goes
     * to createFromString, and every other filetype goes to createFromCsv, so the URI must name a
     * file readable through java.io.
     */
    public static boolean createFromFile(
            Context context,
            MeterEntryReloadable classReloadableActivity,
            Uri fileUri, String meterId, int filetype)
    {
        String sRes = null;
        try {
            sRes = getStringFromFile (fileUri.getPath());
            if (filetype == IEType.TYPE_JSON) {
                return createFromString(context, classReloadableActivity, sRes, meterId);
            } else {
                return createFromCsv(context, classReloadableActivity, sRes, meterId);
            }
        } catch (Exception ex) {
            Rollbar.instance().error(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Imports JSON of the shape meterAndEntriesAsJsonString writes. With meterId null, the meter
     * in the data is saved as a new meter with a fresh id in the current group; otherwise the
     * entries go to the existing meter meterId and the meter in the data is ignored. If the data
     * holds no entries list, existing entries stay and only the reload runs.
     */
    public static boolean createFromString(Context context, MeterEntryReloadable classReloadableActivity, String data, String meterId) {
        try {
            Log.d(TAG, data);
            // Plain Gson without NoIdStrategy reads every field present; the ids that exports
            // leave out are assigned below.
            Gson gson = new Gson();
            IMeterEntries meter_entries = gson.fromJson(data, IMeterEntries.class);
            IMeter meter;
            if (meterId == null) {
                meter = meter_entries.getMeter();
                if (meter == null) {
                    BeautifulToast.redToast(context, R.string.error_meter_not_set);
                    return false;
                }

                // save meter and set groupId to current group!
                meter.newId();
                meter.setGroupId(Global.getGroupSet(context));
                meter.update(context);
            } else {
                meter = DbAdapterAll.meterGetById(context, meterId);
                if (meter == null) {
                    BeautifulToast.redToast(context, R.string.error_meter_not_set);
                    return false;
                }
            }

            List<IEntry> entries = meter_entries.getEntries();
            if (entries != null) {
                for (IEntry e : entries) {
                    e.setMeterId(meter.getId());
                    e.newId();
                    e.dateToUnix();
                    // One date that can't be converted ends the import before the replace step
                    // below runs; a meter that this import created is removed again.
                    if (!e.dateToUnix()) {
                        BeautifulToast.redToast(context, R.string.error_unsupported_date_format);
                        if (meterId == null) DbAdapterAll.removeMeterAllEntries(context, meter.getId());
                        return false;
                    }
                }
                // Replaces rather than merges: afterwards the meter holds only the imported
                // entries.
                DbAdapterAll.removeEntrisForMeterId(context, meter.getId());
                DbAdapterAll.entriesUpdate(context, entries);
            }

            // Makes the calling screen reread entries once the import has been stored.
            classReloadableActivity.reloadEntries();
        } catch (Exception ex) {
            Rollbar.instance().error(ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Imports tab-separated lines of date and value into meterId, replacing its entries. Empty
     * lines are skipped, and a non-empty line without a tab stops the import with a toast. A
     * missing value column or a non-numeric value throws, which also returns false.
     */
    public static boolean createFromCsv(Context context, MeterEntryReloadable classReloadable, String data, String meterId) {
        try {
            Log.d(TAG, data);
            String[] lines = data.split(System.getProperty("line.separator"));
            // Checks data.isEmpty() because splitting an empty string yields one empty element, so
            // lines.length is 1, not 0.
            if (lines.length == 0 || data.isEmpty()) {
                BeautifulToast.yellowToast(context, R.string.error_file_empty);
                return false;
            }

            ArrayList<IEntry> entries = new ArrayList<IEntry>();
            for (String line : lines) {
                if (line.length() == 0) continue;
                if (!line.contains("\t")) {
                    BeautifulToast.yellowToast(context, R.string.error_csv_format_not_supported);
                    return false;
                }
                
                String[] fields = line.split("\t");
                String dte;
                String format="yyyy-MM-dd";
                // A colon marks a time part, as in the yyyy-MM-dd HH:mm lines that entriesToCsv
                // writes. The filters strip every other character, so a trailing carriage return
                // or quotes around the date disappear before parsing.
                if (fields[0].contains(":")) {
                    format="yyyy-MM-dd HH:m";
                    dte = fields[0].replaceAll("[^0-9-: ]+","");
                } else {
                    dte = fields[0].replaceAll("[^0-9-]+","");
                }
                int dte_unix = Dater.dateToUnixSecs(dte, format);
                double value = Double.valueOf(fields[1]);

                IEntry r = new IEntry(meterId);
                r.setDte(dte_unix);
                r.setValue(value);
                entries.add(r);
            }

            // Old entries are removed only after every line has parsed, so any failure above keeps
            // them.
            DbAdapterAll.removeEntrisForMeterId(context, meterId);
            DbAdapterAll.entriesUpdate(context, entries);
        } catch (Exception ex) {
            Rollbar.instance().error(ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the whole stream as UTF-8 and always imports it as JSON; closing the stream is left to
     * the caller.
     */
    public static boolean createFromInputStream(AppCompatActivity activity, MeterEntryReloadable classReloadableActivity, InputStream is, String meter_id) {
        try {
            String sRes = new String(IOUtils.toByteArray(is), StandardCharsets.UTF_8);
            return createFromString(activity, classReloadableActivity, sRes, meter_id);
        } catch (IOException e) {
            Rollbar.instance().error(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads with the platform default charset and joins lines with "\n". As a result, "\r\n"
     * endings become "\n", a non-empty result always ends in "\n", and an empty stream gives "".
     * createFromCsv then splits on the system line separator, which on Android is "\n".
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
          sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
      }

      /**
       * Exceptions from opening or reading go to the caller, which createFromFile turns into
       * false.
       */
      public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();        
        return ret;
      }

      /**
       * Builds the JSON document used by export and autosync: the meter plus all its entries. Each
       * entry's unix time is first turned into date text, because NoIdStrategy drops the raw dte
       * field along with ids and meter links. Returns null if the meter does not exist or reading
       * fails; createFromString reverses this with dateToUnix and fresh ids.
       */
      public static String meterAndEntriesAsJsonString(Context context, String meter_id) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.setExclusionStrategies(new NoIdStrategy()).create();
        try {
            IMeter meter = DbAdapterAll.meterGetById(context, meter_id);
            if (meter == null) {
                Log.d(TAG, "meter is null + "+meter_id);
                return null;
            }
            List<IEntry> entries = DbAdapterAll.entryAllForMeter(context, meter_id);
            for (IEntry e : entries) e.unixToDate();
            IMeterEntries meter_and_entries = new IMeterEntries();
            meter_and_entries.setMeter(meter);
            meter_and_entries.setEntries(entries);
            return gson.toJson(meter_and_entries);
        } catch (Exception e) {
            Rollbar.instance().error(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serializes only the entries of meter_id under the same exclusions; the meter is left unset,
     * and Gson omits null fields by default.
     */
    public static String entriesToJson(Context context, String meter_id) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.setExclusionStrategies(new NoIdStrategy()).create();
        try {
            List<IEntry> entries = DbAdapterAll.entryAllForMeter(context, meter_id);
            IMeterEntries meter_and_entries = new IMeterEntries();
            meter_and_entries.setEntries(entries);
            return gson.toJson(meter_and_entries);
        } catch (Exception e) {
            Rollbar.instance().error(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces one line per entry: the date formatted as yyyy-MM-dd HH:mm, a tab, the value and
     * "\n". A value of 12.5, for example, ends its line with a tab, 12.5 and "\n". createFromCsv
     * accepts this shape back.
     */
    public static String entriesToCsv(ArrayList<IEntry> entries) {
        try {
            String toWrite = "";
            for (IEntry entry : entries) {
                toWrite += entry.getDteS("yyyy-MM-dd HH:mm")+"\t"+entry.getValue()+"\n";
            }
            return toWrite;
        } catch (Exception e) {
            Rollbar.instance().error(e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes one line per monthly row from Dta: the row's month label, a tab and its sum, each row
     * computed with calc(context) before being read. The Dta is built outside the try, so an
     * exception there reaches the caller, where writeToFile returns false.
     */
    public static String entriesToMonthlyCsv(Context context, IMeter meter, ArrayList<IEntry> entries) {
        Dta dta = new Dta(meter, entries);
        try {
            String toWrite = "";
            Log.d(TAG, "MI: "+dta.getMonthlyItems().toString());
            for (IMonthlyRow mi : dta.getMonthlyItems()) {
                mi.calc(context);
                toWrite += mi.getMonthYearAsStrForExport()+"\t"+mi.getSumAsString()+"\n";
            }
            return toWrite;
        } catch (Exception e) {
            Rollbar.instance().error(e);
            e.printStackTrace();
            return null;
        }
    }

}
