/*
 * Tests a meter's file features in the entries screen: JSON backup and its import, CSV export of
 * every reading or of monthly sums, and the autosync file rewritten after a reading is deleted.
 * Each test starts with one meter holding readings of 100 and 410 a month apart, and a temporary
 * folder exposed as a tree Uri through TestDocumentsProvider. A menu item opens an AlertDialog.
 * chooseFile presses its file button and answers the picker that button launched, so the
 * activity's result handling runs as after a real pick. Malformed input must leave the stored
 * readings and the meter untouched.
 */
package com.renravel.juicecounter.entries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aditya.filebrowser.FileChooser;
import com.google.gson.Gson;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestDocumentsProvider;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.lib.IEHelper;
import com.renravel.juicecounter.lib.IEType;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.sys.Dater;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Export, backup and import of a meter's data, and the autosync of a changed reading. */
@RunWith(RobolectricTestRunner.class)
public class EntriesFilesTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context c = RuntimeEnvironment.getApplication();
    private IMeter meter;
    private File dir;
    private Uri tree;
    private ActivityEntriesTabs activity;

    @Before
    public void open() throws Exception {
        // Fixes the zone so that times like "2024-01-01 12:00" convert to the same stored seconds,
        // and back to the same strings, on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        meter = TestSupport.meter(c, TestSupport.group(c, "Home").getId(), "Power", "kWh");
        // Jan 100 and Feb 410; stored() lists them newest first, so index 0 is the February
        // reading.
        TestSupport.reading(c, meter.getId(), "2024-01-01 12:00", 100);
        TestSupport.reading(c, meter.getId(), "2024-02-01 12:00", 410);
        dir = temp.newFolder("docs");
        // Registered again for every test because each test gets a new folder and a new
        // application.
        tree = TestDocumentsProvider.install(dir);
    }

    private ActivityEntriesTabs start() {
        Intent intent = new Intent(c, ActivityEntriesTabs.class).putExtra("meterId", meter.getId());
        activity = Robolectric.buildActivity(ActivityEntriesTabs.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private AlertDialog menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        TestSupport.idle();
        // The cast relies on the clicked menu item opening an AlertDialog; otherwise the cast
        // fails.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks "file" in the chooser dialog and answers the picker it starts with data. */
    private Intent chooseFile(AlertDialog dialog, Uri data) {
        dialog.findViewById(R.id.d_choose_file).performClick();
        // Null if the click started no activity for result, which makes the next line fail.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers RESULT_OK with data as the picked Uri to the activity, matched by the intent it
        // started.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(data));
        TestSupport.idle();
        // Returned so callers can check which picker was used: a tree picker for writing,
        // FileChooser for reading.
        return picker.intent;
    }

    private String read(String name) throws Exception {
        // Reads straight from the folder, not through the provider, so it checks what actually
        // landed on disk.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private List<IEntry> stored() {
        return DbAdapterAll.entryAllForMeter(c, meter.getId());
    }

    @Test
    public void backupWritesJsonAndImportRestoresTheReadings() throws Exception {
        start();
        AlertDialog backup = menu(R.id.menu_entries_backup);
        assertEquals(".bk.json", ((TextView) backup.findViewById(R.id.d_df_ext)).getText().toString());
        Intent picker = chooseFile(backup, tree);
        // Backup asks for a folder, is answered with the tree Uri, and names the file from the
        // meter title plus the suggested extension: Power.bk.json.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        assertEquals(activity.getString(R.string.entries_toast_exported), TestSupport.lastToast());
        IMeterEntries saved = new Gson().fromJson(read("Power.bk.json"), IMeterEntries.class);
        assertEquals("Power", saved.getMeter().getTitle());
        assertEquals(2, saved.getEntries().size());

        // Deletes the newest reading (410) and adds 999 in March, so the import has something to
        // undo.
        DbAdapterAll.removeEntry(c, stored().get(0).getId());
        TestSupport.reading(c, meter.getId(), "2024-03-01 12:00", 999);

        AlertDialog dialog = menu(R.id.menu_entries_import);
        assertEquals(View.GONE, dialog.findViewById(R.id.d_df_enter_filename).getVisibility());
        // Import uses FileChooser and is answered with a plain file Uri, not a provider Uri.
        picker = chooseFile(dialog, Uri.fromFile(new File(dir, "Power.bk.json")));
        assertEquals(FileChooser.class.getName(), picker.getComponent().getClassName());
        assertEquals(activity.getString(R.string.toast_imported), TestSupport.lastToast());
        // Two readings, 410 and 100, with the 999 gone: the import replaced the stored readings
        // instead of adding to them.
        assertEquals(2, stored().size());
        assertEquals(410, stored().get(0).getValue(), 1e-9);
        assertEquals("2024-02-01 12:00", stored().get(0).getDteS("yyyy-MM-dd HH:mm"));
        assertEquals(100, stored().get(1).getValue(), 1e-9);
        RecyclerView rv = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentEntriesList) rv = ((FragmentEntriesList) f).getRecyclerView();
        }
        // Three rows: the summary header plus one row for each reading's day.
        assertEquals(3, rv.getAdapter().getItemCount());

        // a file that is no backup leaves the readings alone
        Files.write(new File(dir, "bad.json").toPath(), "{ nope".getBytes(StandardCharsets.UTF_8));
        // Malformed JSON gives the generic error toast and leaves the count at 2.
        chooseFile(menu(R.id.menu_entries_import), Uri.fromFile(new File(dir, "bad.json")));
        assertEquals(activity.getString(R.string.error_swr), TestSupport.lastToast());
        assertEquals(2, stored().size());
    }

    @Test
    public void importWithAnUnreadableDateKeepsTheOpenMeterAndItsReadings() throws Exception {
        start();
        // The first date is readable and the second is written in a dotted day-first form.
        Files.write(new File(dir, "dates.json").toPath(), ("{\"entries\":[{\"date\":\"2024-03-01\",\"value\":500},"
                + "{\"date\":\"01.08.2024\",\"value\":600}]}").getBytes(StandardCharsets.UTF_8));
        chooseFile(menu(R.id.menu_entries_import), Uri.fromFile(new File(dir, "dates.json")));
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Another toast follows the date error, so the error is looked up one before the last.
        assertEquals(activity.getString(R.string.error_unsupported_date_format),
                ((TextView) toasts.get(toasts.size() - 2).getView()).getText().toString());
        // The whole import is dropped, not just the bad row: the title and both original readings
        // remain.
        assertEquals("Power", DbAdapterAll.meterGetById(c, meter.getId()).getTitle());
        assertEquals(2, stored().size());
        assertEquals(410, stored().get(0).getValue(), 1e-9);
    }

    @Test
    public void anUnreadableDateFailsAsAParseErrorNotANullPointer() {
        // Both Dater conversions must wrap the ParseException in an IllegalArgumentException for
        // the same unreadable text.
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> Dater.dateToUnixSecs("01.08.2024", Dater.SHORT)).getCause() instanceof ParseException);
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> Dater.dateToUnix("01.08.2024", Dater.SHORT)).getCause() instanceof ParseException);
    }

    @Test
    public void exportWritesAllReadingsOrMonthlySumsAsCsv() throws Exception {
        start();
        AlertDialog all = menu(R.id.menu_entries_export);
        assertEquals(".all.csv", ((TextView) all.findViewById(R.id.d_df_ext)).getText().toString());
        chooseFile(all, tree);
        // One line per reading, newest first, with date and value separated by a tab.
        assertEquals("2024-02-01 12:00\t410.0\n2024-01-01 12:00\t100.0\n", read("Power.all.csv"));

        AlertDialog monthly = menu(R.id.menu_entries_export);
        ((Spinner) monthly.findViewById(R.id.d_df_spinner)).setSelection(1);
        TestSupport.idle();
        chooseFile(monthly, tree);
        // January runs from 100 to the first value of February, 410
        assertEquals("02.2024\t0\n01.2024\t310\n", read("Power.mon.csv"));
    }

    @Test
    public void aChangedReadingRewritesTheAutosyncFile() throws Exception {
        // Feb 2 makes 420.25 the newest reading, so deleting the newest row removes it.
        TestSupport.reading(c, meter.getId(), "2024-02-02 12:00", 420.25);
        IEType ie = new IEType(IEType.DIST_FILE, IEType.TYPE_JSON, meter, false);
        ie.setFilename("auto.json");
        // Creates the autosync file in the tree. By the time the meter is updated, the file
        // already holds all three readings.
        meter.setAutosaveFile(IEHelper.autosynToNewFile(c, tree, ie));
        meter.setAutosave_filename("auto.json");
        meter.update(c);
        assertTrue(read("auto.json").contains("420.25"));
        start();

        // delete the newest reading: the file gets shorter than before and must still parse
        View newest = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentEntriesList) {
                // Position 0 is the summary header, so 1 is the newest day, the 420.25 reading on
                // Feb 2.
                newest = ((FragmentEntriesList) f).getRecyclerView().findViewHolderForAdapterPosition(1).itemView;
            }
        }
        newest.performLongClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // Parsing the whole file catches bytes left over from the longer earlier content.
        IMeterEntries synced = new Gson().fromJson(read("auto.json"), IMeterEntries.class);
        assertEquals(2, synced.getEntries().size());
        assertFalse(read("auto.json").contains("420.25"));
        assertTrue(read("auto.json").contains("410.0"));
    }

    @Test
    public void anEmptyCsvImportKeepsTheReadings() {
        // An empty CSV returns false and stores nothing; the callback does nothing here.
        assertFalse(IEHelper.createFromCsv(c, () -> { }, "", meter.getId()));
        assertEquals(2, stored().size());
    }
}
