/*
 * Exercises GoogleDriveAdapter end to end under Robolectric: import from the main menu, export
 * from a meter's entry screen, and autosync switched on in the meter editor. Each path goes
 * through a sign-in screen and, where needed, a Drive file picker or file creator. The private
 * helpers operate those screens as a user would. signIn presses the sign-in button and hands the
 * result either to the host activity or straight to an adapter. senderIntent turns a recorded
 * IntentSender request into a startable intent. storeDriveFile and readDriveFile reach file
 * contents through DriveResourceClient directly. The last two tests check that the loading dialog
 * is closed when a sign-in has no follow-up work, or when a rewrite has no file to write to.
 */
package com.renravel.juicecounter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.drive.CreateFileActivity;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivity;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.ActivityEntriesTabs;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.main.MainActivity;
import com.renravel.juicecounter.meter.ActivityMeterEdit;
import com.renravel.juicecounter.meter.IMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Drive import, export and autosync through GoogleDriveAdapter and the Drive stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    @Test
    public void driveImportIsPremiumOnlyAndAddsTheStoredMeter() throws Exception {
        MainActivity main = TestSupport.startMain();
        IGroup old = TestSupport.group(main, "Old");
        IMeter gas = TestSupport.meter(main, old.getId(), "Gas", "m3");
        TestSupport.reading(main, gas.getId(), "2024-01-01 10:00", 100);
        TestSupport.reading(main, gas.getId(), "2024-02-01 10:00", 140);
        // The export JSON of the meter in Old is saved as a Drive file titled gas.bk.json, so the
        // picker lists it later.
        storeDriveFile(main, "gas.bk.json", IEHelper.meterAndEntriesAsJsonString(main, gas.getId()));
        // Home is created after the file is stored, and the imported meter is expected to land
        // there, not in Old.
        IGroup home = TestSupport.group(main, "Home");
        ShadowActivity shadowMain = shadowOf(main);

        // A free user gets the premium notice and no sign-in.
        shadowMain.clickMenuItem(R.id.menu_drive_import);
        assertTrue(dialogShows(main.getString(R.string.premium_dialog_msg)));
        // While premium is off, no sign-in screen may be launched.
        assertNull(shadowMain.getNextStartedActivityForResult());

        Global.setPremium(main, true);
        // A cancelled sign-in only shows the red toast.
        shadowMain.clickMenuItem(R.id.menu_drive_import);
        // The adapter starts sign-in for a result with RC_SIGN_IN. receiveResult delivers the
        // cancel through the activity's normal result path.
        ShadowActivity.IntentForResult signIn = shadowMain.getNextStartedActivityForResult();
        assertEquals(GoogleDriveAdapter.RC_SIGN_IN, signIn.requestCode);
        shadowMain.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(main.getString(R.string.error_login_failed), TestSupport.lastToast());

        shadowMain.clickMenuItem(R.id.menu_drive_import);
        // A successful sign-in on the import path leads to the file picker, which is recorded as
        // an IntentSender request with RC_SELECT_FILE.
        signIn(main, null);
        ShadowActivity.IntentSenderRequest pick = shadowMain.getLastIntentSenderRequest();
        assertEquals(GoogleDriveAdapter.RC_SELECT_FILE, pick.requestCode);
        // The picker is built from the intent saved inside the request. Clicking row 0 sets its
        // result, which is then handed to main as if the picker had returned.
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class, senderIntent(pick)).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        assertEquals("gas.bk.json", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        shadowMain.callOnActivityResult(pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.idle();

        assertEquals(main.getString(R.string.toast_imported), TestSupport.lastToast());
        List<IMeter> inHome = DbAdapterAll.meterGetAll(main);
        // Keeps only the meters of Home, so the source meter in Old is not counted. The single
        // copy must carry both readings.
        inHome.removeIf(m -> !home.getId().equals(m.getGroupId()));
        assertEquals(1, inHome.size());
        assertEquals("Gas", inHome.get(0).getTitle());
        assertEquals(2, DbAdapterAll.entryAllForMeter(main, inHome.get(0).getId()).size());
    }

    @Test
    public void driveExportWritesTheReadings() throws Exception {
        MainActivity main = TestSupport.startMain();
        IGroup home = TestSupport.group(main, "Home");
        IMeter power = TestSupport.meter(main, home.getId(), "Power", "kWh");
        TestSupport.reading(main, power.getId(), "2024-01-01 10:00", 1234.5);
        Global.setPremium(main, true);

        // Export starts from the Power meter's entries screen. The export dialog's d_choose_drive
        // view selects Drive, and sign-in follows.
        ActivityEntriesTabs tabs = Robolectric.buildActivity(ActivityEntriesTabs.class,
                new Intent().putExtra("meterId", power.getId())).setup().get();
        TestSupport.idle();
        shadowOf(tabs).clickMenuItem(R.id.menu_entries_export);
        ShadowDialog.getLatestDialog().findViewById(R.id.d_choose_drive).performClick();
        signIn(tabs, null);

        // After sign-in the adapter requests a file creator with RC_CODE_CREATOR, and the name it
        // suggests starts with the meter title.
        ShadowActivity.IntentSenderRequest create = shadowOf(tabs).getLastIntentSenderRequest();
        assertEquals(GoogleDriveAdapter.RC_CODE_CREATOR, create.requestCode);
        CreateFileActivity saver = Robolectric.buildActivity(CreateFileActivity.class, senderIntent(create)).setup().get();
        assertTrue(((EditText) saver.findViewById(android.R.id.edit)).getText().toString().startsWith("Power"));
        saver.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(saver).getResultCode());
        // The creator returns the new file's DriveId under EXTRA_RESPONSE_DRIVE_ID. Reading that
        // file back must show the reading's value, 1234.5.
        DriveId id = shadowOf(saver).getResultIntent().getParcelableExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
        assertTrue(readDriveFile(tabs, id).contains("1234.5"));
    }

    @Test
    public void driveAutosyncCreatesTheFileAndRewritesItOnChange() throws Exception {
        MainActivity main = TestSupport.startMain();
        IGroup home = TestSupport.group(main, "Home");
        IMeter water = TestSupport.meter(main, home.getId(), "Water", "m3");
        TestSupport.reading(main, water.getId(), "2024-01-01 10:00", 10);
        Global.setPremium(main, true);

        ActivityMeterEdit edit = Robolectric.buildActivity(ActivityMeterEdit.class,
                new Intent().putExtra("meterId", water.getId())).setup().get();
        TestSupport.idle();
        ((Switch) edit.findViewById(R.id.a_pd_autosync)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.d_choose_drive).performClick();
        signIn(edit, null);

        IMeter synced = DbAdapterAll.meterGetById(edit, water.getId());
        // Autosync state is kept on the meter: an autosave marker starting with DRIVE::, a
        // filename built as title plus .bk.json, and the file's DriveId encoded as a string.
        assertTrue(synced.getAutosave().startsWith("DRIVE::"));
        assertEquals("Water.bk.json", synced.getAutosave_filename());
        DriveId id = DriveId.decodeFromString(synced.getAutosaveDrive());
        assertTrue(readDriveFile(edit, id).contains("\"Water\""));
        // 777 is the value added below, so it must be absent before the rewrite and present after
        // it.
        assertFalse(readDriveFile(edit, id).contains("777"));

        // A new reading rewrites the file; the account is signed in already.
        ActivityEntriesTabs tabs = Robolectric.buildActivity(ActivityEntriesTabs.class,
                new Intent().putExtra("meterId", water.getId())).setup().get();
        TestSupport.idle();
        shadowOf(tabs).clickMenuItem(R.id.menu_entries_add);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.d_entry_value)).setText("777");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // No second sign-in may be started; the rewrite reuses the account signed in earlier.
        assertNull(shadowOf(tabs).getNextStartedActivityForResult());
        assertTrue(readDriveFile(tabs, id).contains("777"));
    }

    /**
     * signIn() is called on a bare adapter, and its result goes back to that adapter alone. With
     * no operation pending, either no dialog exists or the latest one is already dismissed.
     */
    @Test
    public void aSignInWithNothingToDoLeavesNoLoadingDialog() {
        MainActivity main = TestSupport.startMain();
        GoogleDriveAdapter adapter = new GoogleDriveAdapter(main);
        adapter.signIn();
        signIn(main, adapter);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
    }

    @Test
    public void aRewriteWithoutADriveIdClosesTheLoadingDialog() {
        MainActivity main = TestSupport.startMain();
        IMeter water = TestSupport.meter(main, TestSupport.group(main, "Home").getId(), "Water", "m3");
        GoogleDriveAdapter adapter = new GoogleDriveAdapter(main);
        // The meter has no autosync set and the first IEType argument is null, so the rewrite has
        // no Drive file to open. It must show error_file_not_found and dismiss its loading dialog.
        adapter.signInWithCode(GoogleDriveAdapter.RC_SIGN_IN_TO_REWRITE, new IEType(null, water));
        signIn(main, adapter);
        assertEquals(main.getString(R.string.error_file_not_found), TestSupport.lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Signs in on the stand-in's screen that host started and hands its result back to host, or
     * to adapter alone when one is given.
     */
    private static void signIn(Activity host, GoogleDriveAdapter adapter) {
        // getNextStartedActivityForResult consumes the recorded start, so each call handles one
        // sign-in. The code is RC_SIGN_IN whatever operation follows.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(GoogleDriveAdapter.RC_SIGN_IN, started.requestCode);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        signIn.findViewById(android.R.id.button1).performClick();
        if (adapter == null) {
            // receiveResult matches the result to the start intent and routes it through the
            // host's onActivityResult, as a real return would.
            shadowOf(host).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        } else {
            // When an adapter is given, the host is bypassed and the adapter's own
            // fromActivityResult receives the request code, result code and data.
            adapter.fromActivityResult(started.requestCode, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        }
        TestSupport.idle();
    }

    private static Intent senderIntent(ShadowActivity.IntentSenderRequest request) {
        // The request holds only an IntentSender; the intent saved in its PendingIntent is what a
        // launch would start, so the test builds that activity itself.
        return shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
    }

    private static void storeDriveFile(Activity a, String title, String text) throws Exception {
        // Passes a null account and uses the client only for direct content access from the test.
        DriveResourceClient client = Drive.getDriveResourceClient(a, null);
        DriveContents contents = client.createContents().getResult();
        contents.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(title).setMimeType("text/plain").build();
        // The file goes into the root folder as plain text with the given title, which the picker
        // later shows as the row label.
        client.createFile(client.getRootFolder().getResult(), changeSet, contents);
    }

    private static String readDriveFile(Activity a, DriveId id) throws Exception {
        DriveContents contents = Drive.getDriveResourceClient(a, null)
                .openFile(id.asDriveFile(), DriveFile.MODE_READ_ONLY).getResult();
        return new String(IOUtils.toByteArray(contents.getInputStream()), StandardCharsets.UTF_8);
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog currently showing counts, and one of its text views must match the whole
        // text exactly.
        if (dialog == null || !dialog.isShowing()) return false;
        for (TextView tv : TestSupport.views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(tv.getText())) return true;
        }
        return false;
    }
}
