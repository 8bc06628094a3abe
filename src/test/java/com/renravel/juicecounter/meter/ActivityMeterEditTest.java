/*
 * Robolectric tests for ActivityMeterEdit, which adds, edits and deletes meters and syncs a meter
 * to a file. The add test starts the editor from MainActivity's menu and checks the limits that
 * apply before it opens. The other tests open the editor directly with a "meterId" extra through
 * openEditor and set its fields through package-visible members. The autosync test installs
 * TestDocumentsProvider on a temporary folder and answers the folder-picker request with that
 * tree's Uri, so the sync file is written to real disk.
 */
package com.renravel.juicecounter.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestDocumentsProvider;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.main.MainActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Adding, editing and deleting a meter, and autosync to a file.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMeterEditTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards; autosync writes its file there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The menu refuses a new meter until a group exists, and refuses it again once a free user
     * holds three meters; in both cases a toast shows and no activity is started.
     */
    @Test
    public void addMeterFromMainMenu() {
        MainActivity main = TestSupport.startMain();
        ShadowActivity shadowMain = shadowOf(main);

        shadowMain.clickMenuItem(R.id.menu_add_new_meter);
        assertEquals(main.getString(R.string.create_group_first), TestSupport.lastToast());
        assertNull(shadowMain.getNextStartedActivityForResult());

        IGroup home = TestSupport.group(main, "Home");
        shadowMain.clickMenuItem(R.id.menu_add_new_meter);
        ShadowActivity.IntentForResult started = shadowMain.getNextStartedActivityForResult();
        assertEquals(ActivityMeterEdit.class.getName(), started.intent.getComponent().getClassName());
        // MainActivity starts the editor for a result with request code 7477.
        assertEquals(7477, started.requestCode);

        ActivityMeterEdit edit = Robolectric.buildActivity(ActivityMeterEdit.class, started.intent).setup().get();
        TestSupport.idle();
        // An empty title is refused and nothing is stored.
        shadowOf(edit).clickMenuItem(R.id.menu_meter_edit_save);
        assertEquals(edit.getString(R.string.meter_edit_error_title), TestSupport.lastToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, DbAdapterAll.meterGetAll(edit).size());

        edit.titleEt.setText("Power");
        edit.unitsEt.setText("kWh");
        shadowOf(edit).clickMenuItem(R.id.menu_meter_edit_save);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        IMeter saved = DbAdapterAll.meterGetAll(edit).get(0);
        assertEquals("Power", saved.getTitle());
        // The new meter goes into the only group, Home, since the intent carries no meterId.
        assertEquals(home.getId(), saved.getGroupId());

        // Handing RESULT_OK back to MainActivity makes it show the new meter, found by its title
        // anywhere in the view tree.
        shadowMain.receiveResult(started.intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertNotNull(findText(main.getWindow().getDecorView(), "Power"));

        // A free user with 3 meters gets no editor.
        TestSupport.meter(main, home.getId(), "Water", "m3");
        TestSupport.meter(main, home.getId(), "Gas", "m3");
        shadowMain.clickMenuItem(R.id.menu_add_new_meter);
        assertEquals(main.getString(R.string.error_upgrade_more_meters), TestSupport.lastToast());
        assertNull(shadowMain.getNextStartedActivityForResult());
    }

    /**
     * Every field is changed and saved, then the editor is reopened to check that the stored
     * values come back, gas fields included.
     */
    @Test
    public void editEveryFieldIncludingGas() {
        MainActivity main = TestSupport.startMain();
        IGroup home = TestSupport.group(main, "Home");
        IGroup office = TestSupport.group(main, "Office");
        IMeter meter = TestSupport.meter(main, home.getId(), "Gas", "m3");

        ActivityMeterEdit edit = openEditor(meter.getId());
        assertEquals("Gas", edit.titleEt.getText().toString());
        assertEquals("m3", edit.unitsEt.getText().toString());
        // Group spinner position 0 is Home and 1 is Office, following their creation order; the
        // gas section stays hidden until the meter type is gas.
        assertEquals(0, edit.groupSpinner.getSelectedItemPosition());
        assertEquals(View.GONE, edit.costsGasLL.getVisibility());

        // Picking the gas type shows the gas costs section and changes the costs hint to the gas
        // unit text.
        edit.meterTypeSpinner.setSelection(IMeter.TYPE_METER_GAS);
        TestSupport.idle();
        assertEquals(View.VISIBLE, edit.costsGasLL.getVisibility());
        assertEquals(edit.getString(R.string.meter_edit_costs_unit_gas), edit.costsHint.getHint().toString());

        edit.titleEt.setText("Heating");
        edit.unitsEt.setText("m³");
        edit.costs.setText("0.08");
        edit.costsFix.setText("120");
        edit.costsFixPeriod.setSelection(IMeter.FCP_YEAR);
        edit.costsCurrency.setText("CHF");
        edit.deviceId.setText("G-42");
        edit.calorificValueEt.setText("11.2");
        edit.conversionValueEt.setText("");
        edit.groupSpinner.setSelection(1);
        edit.shape.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestSupport.idle();
        shadowOf(edit).clickMenuItem(R.id.menu_meter_edit_save);
        assertTrue(edit.isFinishing());

        IMeter saved = DbAdapterAll.meterGetById(edit, meter.getId());
        assertEquals("Heating", saved.getTitle());
        assertEquals("m³", saved.getUnits());
        assertEquals(0.08, saved.getTarif_costs(), 1e-9);
        assertEquals(120, saved.getTarif_costs_fix(), 1e-9);
        assertEquals(IMeter.FCP_YEAR, saved.getTarif_costs_fix_period());
        assertEquals("CHF", saved.getTarif_costs_currency());
        assertEquals("G-42", saved.getDeviceId());
        assertEquals(IMeter.TYPE_METER_GAS, saved.getMeter_type());
        assertEquals(11.2, saved.getGas_calorific(), 1e-9);
        assertEquals(0, saved.getGas_convertion(), 1e-9);
        assertEquals(office.getId(), saved.getGroupId());
        assertEquals(0xFFF44336, saved.getColorResource());

        // Opening it again shows the stored values, gas fields included.
        ActivityMeterEdit again = openEditor(meter.getId());
        assertEquals("Heating", again.titleEt.getText().toString());
        assertEquals("CHF", again.costsCurrency.getText().toString());
        assertEquals(1, again.groupSpinner.getSelectedItemPosition());
        assertEquals(IMeter.FCP_YEAR, again.costsFixPeriod.getSelectedItemPosition());
        assertEquals(View.VISIBLE, again.costsGasLL.getVisibility());
        assertEquals("11.2", again.calorificValueEt.getText().toString());
    }

    /**
     * The first delete click only opens a confirmation, so the meter survives until its positive
     * button; then the meter and its readings are gone and the editor finishes with RESULT_OK.
     */
    @Test
    public void deleteAfterConfirming() {
        MainActivity main = TestSupport.startMain();
        IGroup home = TestSupport.group(main, "Home");
        IMeter meter = TestSupport.meter(main, home.getId(), "Power", "kWh");
        TestSupport.reading(main, meter.getId(), "2024-01-01 10:00", 100);

        ActivityMeterEdit edit = openEditor(meter.getId());
        shadowOf(edit).clickMenuItem(R.id.menu_meter_edit_delete);
        assertNotNull(DbAdapterAll.meterGetById(edit, meter.getId()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertNull(DbAdapterAll.meterGetById(edit, meter.getId()));
        assertEquals(0, DbAdapterAll.entryAllForMeter(edit, meter.getId()).size());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /**
     * Turning on autosync opens a chooser dialog: cancelling it turns the switch back off, while
     * picking a folder writes the meter as "<title>.bk.json" and stores the meter with that file
     * as its autosave target.
     */
    @Test
    public void autosyncNewMeterToFile() throws Exception {
        MainActivity main = TestSupport.startMain();
        TestSupport.group(main, "Home");
        File dir = tmp.newFolder();
        Uri tree = TestDocumentsProvider.install(dir);

        // Built without an intent, the editor works on a new meter, so the stored meter checked
        // below is the one autosync created.
        ActivityMeterEdit edit = Robolectric.buildActivity(ActivityMeterEdit.class).setup().get();
        TestSupport.idle();
        edit.titleEt.setText("Water");

        // Cancel in the chooser turns the switch back off.
        edit.autosyncSwitch.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(edit.autosyncSwitch.isChecked());

        edit.autosyncSwitch.setChecked(true);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.d_choose_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // The file choice asks the system folder picker for a document tree, and the result
        // carries the provider's tree Uri.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

        File written = new File(dir, "Water.bk.json");
        assertTrue(written.exists());
        assertTrue(FileUtils.readFileToString(written, StandardCharsets.UTF_8).contains("\"Water\""));
        IMeter stored = DbAdapterAll.meterGetAll(edit).get(0);
        // The meter stores its autosave target as a value starting with "FILE::" together with the
        // file name, and the switch's label shows the file name after "FILE:" and a line break.
        assertTrue(stored.getAutosave().startsWith("FILE::"));
        assertEquals("Water.bk.json", stored.getAutosave_filename());
        assertEquals("FILE:\nWater.bk.json", edit.autosyncTxt.getText().toString());
    }

    /**
     * Builds the editor for an existing meter from the "meterId" extra and runs pending work so
     * the fields are filled before the test reads them.
     */
    private ActivityMeterEdit openEditor(String meterId) {
        Intent intent = new Intent().putExtra("meterId", meterId);
        ActivityMeterEdit edit = Robolectric.buildActivity(ActivityMeterEdit.class, intent).setup().get();
        TestSupport.idle();
        return edit;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text; contentEquals
     * compares styled CharSequence text as well, and null means nothing matched.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
