/*
 * Robolectric tests for the usage tab's per-unit pie cards, meter import through the file chooser,
 * the rate dialog and the first-meter hint. The usage tests store readings across two years and
 * several units, then check the card sums and labels after changing the year spinner and the
 * monthly switch. The import test writes a real meter export and an invalid JSON file to external
 * storage and feeds the chooser's result back into MainActivity. The rate and hint tests count
 * activity results and menu refreshes to check when each prompt appears and that it stays gone
 * once answered.
 */
package com.renravel.juicecounter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aditya.filebrowser.FileChooser;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.lib.IEHelper;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.juicecounter.usage.CardUsageGroup;
import com.renravel.vlib.sys.Mem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UsageImportAndHintsTest {
    private final Context c = RuntimeEnvironment.getApplication();

    /** The usage card whose header starts with the units, or null. */
    private static CardUsageGroup card(MainActivity activity, String units) {
        for (CardUsageGroup card : TestSupport.views(activity.getWindow().getDecorView(), CardUsageGroup.class)) {
            if (((TextView) card.findViewById(R.id.c_usage_header)).getText().toString().startsWith(units + " ")) {
                return card;
            }
        }
        return null;
    }

    private static String cardSum(MainActivity activity, String units) {
        return ((TextView) card(activity, units).findViewById(R.id.c_usage_sum)).getText().toString();
    }

    /**
     * Meters are grouped by unit, so the kWh card sums Power A and Power B and the m3 card holds
     * Water; Garage's meter belongs to another group and gives no card.
     */
    @Test
    public void usageTabShowsOnePieCardPerUnitAndFiltersByYearAndMonthly() {
        IGroup home = TestSupport.group(c, "Home");
        IMeter a = TestSupport.meter(c, home.getId(), "Power A", "kWh");
        TestSupport.reading(c, a.getId(), "2023-12-22 12:00", 0);
        TestSupport.reading(c, a.getId(), "2024-01-01 12:00", 100);
        TestSupport.reading(c, a.getId(), "2024-01-11 12:00", 400);
        IMeter b = TestSupport.meter(c, home.getId(), "Power B", "kWh");
        TestSupport.reading(c, b.getId(), "2024-01-01 12:00", 0);
        TestSupport.reading(c, b.getId(), "2024-01-11 12:00", 100);
        IMeter water = TestSupport.meter(c, home.getId(), "Water", "m3");
        TestSupport.reading(c, water.getId(), "2024-01-01 12:00", 10);
        TestSupport.reading(c, water.getId(), "2024-01-06 12:00", 20);
        TestSupport.meter(c, TestSupport.group(c, "Garage").getId(), "Other", "l");
        Global.setGroup(c, home.getId());
        MainActivity activity = TestSupport.startMain();

        List<CardUsageGroup> cards = TestSupport.views(activity.getWindow().getDecorView(), CardUsageGroup.class);
        assertEquals(2, cards.size());
        // Over all years, Power A adds 400 − 0 = 400 and Power B adds 100 − 0 = 100, which makes
        // 500; Water adds 20 − 10 = 10.
        assertEquals("500 kWh", cardSum(activity, "kWh"));
        assertEquals("10 m3", cardSum(activity, "m3"));
        List<TextView> labels = TestSupport.views(card(activity, "kWh").findViewById(R.id.c_usage_group_labels), TextView.class);
        // The tests read the meter labels at positions 1 and 3 of the label area; 400 / 500 gives
        // 80% and 100 / 500 gives 20%.
        assertEquals("Power A\n80%\n400kWh", labels.get(1).getText().toString());
        assertEquals("Power B\n20%\n100kWh", labels.get(3).getText().toString());

        Spinner years = activity.findViewById(R.id.fragment_usage_spinner);
        int pos2024 = -1;
        // The spinner's items are year strings; the loop finds the position of "2024", keeping the
        // last match.
        for (int i = 0; i < years.getCount(); i++) {
            if ("2024".equals(years.getItemAtPosition(i))) pos2024 = i;
        }
        years.setSelection(pos2024);
        TestSupport.idle();
        // In 2024 Power A's readings run from 100 to 400, giving 300, plus Power B's 100, so the
        // December 2023 reading drops out.
        assertEquals("400 kWh", cardSum(activity, "kWh"));

        ((Switch) activity.findViewById(R.id.fragment_usage_switch)).setChecked(true);
        TestSupport.idle();
        // (400 - 100) + (100 - 0) over 11 daily values each, times 30.436 days per month
        assertEquals("1106.8 kWh", cardSum(activity, "kWh"));
    }

    /**
     * Meters with no readings still appear with 0% and a zero amount and add nothing to the sums.
     */
    @Test
    public void usageCountsAMeterWithoutReadingsAsZero() {
        IGroup home = TestSupport.group(c, "Home");
        IMeter a = TestSupport.meter(c, home.getId(), "Power A", "kWh");
        TestSupport.reading(c, a.getId(), "2024-01-01 12:00", 0);
        TestSupport.reading(c, a.getId(), "2024-01-11 12:00", 100);
        TestSupport.meter(c, home.getId(), "Power B", "kWh");
        TestSupport.meter(c, home.getId(), "Water", "m3");
        MainActivity activity = TestSupport.startMain();
        List<TextView> labels = TestSupport.views(card(activity, "m3").findViewById(R.id.c_usage_group_labels), TextView.class);
        assertEquals("Water\n0%\n0m3", labels.get(1).getText().toString());

        ((Switch) activity.findViewById(R.id.fragment_usage_switch)).setChecked(true);
        TestSupport.idle();
        // 100 over 11 daily values, times 30.436 days per month
        assertEquals("276.7 kWh", cardSum(activity, "kWh"));
    }

    /** Opens the file chooser from the main menu, taps the entries named in path, returns its result. */
    private static Intent chooseFile(MainActivity activity, ShadowActivity.IntentForResult request, String... path) {
        // The menu's result request must target FileChooser; that activity is then built from the
        // same intent, so its result can be read back.
        assertEquals(FileChooser.class.getName(), request.intent.getComponent().getClassName());
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, request.intent).setup().get();
        ListView list = TestSupport.views(chooser.getWindow().getDecorView(), ListView.class).get(0);
        // Each name must equal a list item exactly, with directories written with a trailing slash
        // as in "backup/"; the taps go deeper one level at a time.
        for (String name : path) {
            int position = -1;
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(list.getItemAtPosition(i))) position = i;
            }
            list.performItemClick(null, position, position);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent();
    }

    /**
     * A valid export file creates a second meter, with copies of its readings, in the current
     * group; a file that is not a meter export only shows the error toast.
     */
    @Test
    public void meterIsImportedFromAJsonFileChosenInTheFileChooserAndABadFileIsRefused() throws Exception {
        IGroup home = TestSupport.group(c, "Home");
        IMeter water = TestSupport.meter(c, home.getId(), "Water", "m3");
        TestSupport.reading(c, water.getId(), "2024-03-01 08:00", 100);
        TestSupport.reading(c, water.getId(), "2024-03-31 08:00", 160);
        File dir = new File(Environment.getExternalStorageDirectory(), "backup");
        dir.mkdirs();
        // The export comes from IEHelper.meterAndEntriesAsJsonString, so the imported file has the
        // same format the app writes.
        Files.write(new File(dir, "water.json").toPath(),
                IEHelper.meterAndEntriesAsJsonString(c, water.getId()).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.json").toPath(),
                "not a meter".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = TestSupport.startMain();

        shadowOf(activity).clickMenuItem(R.id.menu_file_import);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = chooseFile(activity, request, "backup/", "water.json");
        assertEquals(new File(dir, "water.json").getPath(), picked.getData().getPath());
        // The chooser's result intent is handed back to MainActivity as the result for its own
        // request intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);
        TestSupport.idle();

        assertEquals(activity.getString(R.string.toast_imported), TestSupport.lastToast());
        List<IMeter> meters = DbAdapterAll.meterGetAllForGroup(activity, home.getId());
        assertEquals(2, meters.size());
        // The original and the imported meter share a title, so the imported one is told apart by
        // an id that differs from water's.
        IMeter imported = meters.get(0).getId().equals(water.getId()) ? meters.get(1) : meters.get(0);
        assertEquals("Water", imported.getTitle());
        assertEquals(2, DbAdapterAll.entryAllForMeter(activity, imported.getId()).size());

        shadowOf(activity).clickMenuItem(R.id.menu_file_import);
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, chooseFile(activity, request, "notes.json"));
        TestSupport.idle();
        assertEquals(activity.getString(R.string.error_swr), TestSupport.lastToast());
        // Still two meters in total: the invalid file added none.
        assertEquals(2, DbAdapterAll.meterGetAll(activity).size());
    }

    /** One activity result for MainActivity: the meter editor opened from the menu and left. */
    private static void returnFromMeterEditor(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_add_new_meter);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        TestSupport.idle();
    }

    /**
     * Three results show no new dialog and the fourth shows the rate dialog; after "no" sets the
     * "rated" value in Mem to 1, four more results show no new dialog.
     */
    @Test
    public void rateSuggestionShowsOnTheFourthResultUntilAnswered() {
        TestSupport.group(c, "Home");
        MainActivity activity = TestSupport.startMain();
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) returnFromMeterEditor(activity);
        assertSame(before, ShadowDialog.getLatestDialog());

        returnFromMeterEditor(activity);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(activity.getString(R.string.rate_no), rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(rate.isShowing());
        assertEquals(1, Mem.get(activity, "rated", 0));

        for (int i = 0; i < 4; i++) returnFromMeterEditor(activity);
        // assertSame with the earlier rate dialog proves no dialog was created after it.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstMeterHintPointsAtAddMeterUntilTapped() {
        MainActivity activity = TestSupport.startMain();
        List<FancyShowCaseView> hints = TestSupport.views(activity.getWindow().getDecorView(), FancyShowCaseView.class);
        assertEquals(1, hints.size());
        List<TextView> texts = TestSupport.views(hints.get(0), TextView.class);
        assertEquals(activity.getString(R.string.inview_add_first_meter), texts.get(0).getText().toString());
        hints.get(0).performClick();
        assertEquals(0, TestSupport.views(activity.getWindow().getDecorView(), FancyShowCaseView.class).size());

        TestSupport.meter(c, TestSupport.group(c, "Home").getId(), "Water", "m3");
        // Refreshing the options menu is the point where the hint could be shown again; once a
        // meter exists it is not.
        activity.invalidateOptionsMenu();
        TestSupport.idle();
        assertEquals(0, TestSupport.views(activity.getWindow().getDecorView(), FancyShowCaseView.class).size());
    }
}
