/*
 * Connects an activity to Google Sign-In and the Drive Android API so that meter data can be
 * imported from, exported to, and automatically synced into Drive text files. Sign-in runs through
 * the host activity: startActivityForResult sends the result back there, and the activity must
 * pass it on to fromActivityResult. The action to run after sign-in is kept in codeToDo and
 * ieType, and proceedWithGlobalCode dispatches it once clients exist. Every Drive call is an
 * asynchronous Task chain, and its success and failure listeners dismiss the shared loading
 * dialog. Import casts the activity to MeterEntryReloadable, so the host must implement it.
 */
package com.renravel.juicecounter.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.drive.CreateFileActivityOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.meter.IMeter;
import com.rollbar.android.Rollbar;

import dmax.dialog.SpotsDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

public class GoogleDriveAdapter {
    public static final String TAG    = "xx_GoogleDriveAdapter";
    public static final String FILE_PREFIX = "00000.energy.tracker-";

    /**
     * Request code for the Google sign-in activity; fromActivityResult matches it to read the
     * chosen account.
     */
    public static final int RC_SIGN_IN                 = 1235;
    /**
     * Request code for the Drive file picker; its result is routed to loadFileAndToDb.
     */
    public static final int RC_SELECT_FILE             = 1236;
    /**
     * The RC_SIGN_IN_TO_* values are not activity request codes but values of codeToDo, selecting
     * which action proceedWithGlobalCode runs after sign-in.
     */
    public static final int RC_SIGN_IN_TO_READ         = 12399;
    public static final int RC_SIGN_IN_TO_WRITE        = 12235;
    public static final int RC_SIGN_IN_TO_SYNC         = 12390;
    /**
     * Request code passed when launching the Drive create-file screen in requestFileToWrite.
     */
    public static final int RC_CODE_CREATOR            = 13399;
    public static final int RC_SIGN_IN_TO_REWRITE      = 12035;

    private static final String MIME_TYPE_TEXT         = "text/plain";
    private static final String MIME_TYPE_FILE         = "application/vnd.google-apps.file"; // Drive
    AppCompatActivity activity;

    /**
     * Built in init together with the sign-in client, so init must have run before anything calls
     * show or dismiss on it.
     */
    private AlertDialog loading;
    /**
     * Zero means no pending action; proceedWithGlobalCode resets it to zero so a later sign-in
     * result does not repeat an earlier action.
     */
    private int codeToDo = 0;
    private GoogleSignInClient    mGoogleSignInClient;
    /**
     * Both Drive clients are set only by initializeDriveClient, so the Drive methods below need a
     * completed signIn or signInWithCode first.
     */
    private DriveClient           mDriveClient;
    private DriveResourceClient   mDriveResourceClient;
    private GoogleSignInAccount   signedInAccount;
    private onCustomBackupListener onCustomBackupListener;
    /**
     * Describes the current import or export (meter id, meter, filename, format, Drive id); set by
     * signInWithCode and read later by the async callbacks.
     */
    private  IEType  ieType;

    /**
     * Callback for automatic sync: onDriveIdReceived reports the filename and encoded id of a
     * newly created backup file, and onErrorHandle reports a failure to create it.
     */
    public interface onCustomBackupListener {
        void onDriveIdReceived(String filename, String driveId);
        void onErrorHandle(Exception e);
    }

    /******************************************************************************************
     *
     * USER FUNCTIONS
     *
     *******************************************************************************************/
    public GoogleDriveAdapter(AppCompatActivity activity) {
        // No Google objects are built here; init creates them lazily on first sign-in.
        this.activity = activity;
    }

    /**
     * Guarded by the null check on mGoogleSignInClient, so repeated calls keep the same client and
     * dialog; Drive.SCOPE_FILE limits access to files this app created or the user opened with it.
     */
    public void init(){
        if(mGoogleSignInClient == null) {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .build();

            mGoogleSignInClient   = GoogleSignIn.getClient(this.activity, signInOptions);
            loading = new SpotsDialog.Builder().setContext(activity).build();
        }
    }

    /**
     * With a cached account the Drive clients are built at once; otherwise the sign-in screen
     * opens and the work continues in fromActivityResult with RC_SIGN_IN.
     */
    public void signIn(){
        init();
        signedInAccount = getSignedInAccount();
        if(signedInAccount == null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }else{
            Log.w(TAG, "IS signed IN, returned account" + signedInAccount.getDisplayName());
            initializeDriveClient();
        }
    }

    /**
     * if not SIGN IN YET, sign in, then continues doing the planned thing
     * @param codeToDo
     * @param ieType
     */
    public void signInWithCode(int codeToDo, IEType ieType){
        // Stored before sign-in because with no cached account the action can only run later, when
        // fromActivityResult receives the sign-in result.
        this.codeToDo = codeToDo;
        this.ieType   = ieType;
        init();
        signedInAccount = getSignedInAccount();
        if(signedInAccount == null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }else{
            Log.w(TAG, "IS signed IN, returned account" + signedInAccount.getDisplayName());
            initializeDriveClient();
            // Already signed in, so the stored action runs immediately with no round trip through
            // the activity result.
            proceedWithGlobalCode();
        }
    }

    /**
     * Runs the action chosen by codeToDo, for example RC_SIGN_IN_TO_SYNC calls
     * createNewDriveBackup, which on success writes data through modifyExistingDriveBackup. The
     * loading dialog is shown for any non-zero code and is dismissed by the listeners of the
     * chosen action.
     */
    private void proceedWithGlobalCode(){
        if(codeToDo != 0) loading.show();
        if(codeToDo == RC_SIGN_IN_TO_READ) requestFileToRead();
        else if(codeToDo == RC_SIGN_IN_TO_WRITE) requestFileToWrite();
        else if(codeToDo == RC_SIGN_IN_TO_SYNC) {
            Log.d(TAG, "AUTOSYNC METER: " + ieType.getMeterId());
            createNewDriveBackup();
        }
        else if(codeToDo == RC_SIGN_IN_TO_REWRITE) modifyExistingDriveBackup();
        // Reset as soon as the async work has been started, not when it finishes.
        codeToDo = 0;
    }

    /**
     * @return the last signed in account, or null
     */
    public GoogleSignInAccount getSignedInAccount(){
        // Reads the account cached by Google Sign-In without opening any screen, so null simply
        // means the user must go through the sign-in intent.
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this.activity);
        if(acc != null) {
            Log.w(TAG, "LAST Google sign account:" + acc.getDisplayName());
            return acc;
        }
        return null;
    }

    /******************************************************************************************
     *
     * Google ACTION RESULT CONTINUES HERE
     *
     *******************************************************************************************/
    public void fromActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked here; getResult(ApiException.class) throws when sign-in was
        // cancelled or failed, which sends control to the catch block instead of proceeding.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                signedInAccount = getAccountTask.getResult(ApiException.class);
                Log.w(TAG, "Google sign in Result. account:" + signedInAccount.getDisplayName());
                initializeDriveClient();
                proceedWithGlobalCode();
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Log.w(TAG, "RC_SIGN_IN failed", e);
                BeautifulToast.redToast(this.activity, R.string.error_login_failed);
                e.printStackTrace();
                Rollbar.instance().error(e);
            }
        }
        // Any exception from the import start, such as a failed cast of the activity, is caught
        // here so the loading dialog is still dismissed.
        if (requestCode == RC_SELECT_FILE) {
            try {
                loadFileAndToDb(resultCode, data);
            }catch(Exception e){
                Rollbar.instance().error(e, "RC_SELECT_FILE failed");
                Log.w(TAG, "RC_SELECT_FILE failed", e);
                loading.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Both clients are bound to signedInAccount, so this must run after that field is set, whether
     * from the cache or from the sign-in result.
     */
    private void initializeDriveClient() {
        mDriveClient         = Drive.getDriveClient(this.activity.getApplicationContext(), signedInAccount);
        mDriveResourceClient = Drive.getDriveResourceClient(this.activity.getApplicationContext(), signedInAccount);
        getRootFolder();
    }

    /**
     * Only logs whether the root folder is reachable; the result is not kept. The listeners are
     * registered with the activity, so they are removed when it stops.
     */
    private void getRootFolder() {
        Task<DriveFolder> getRootFolderTask = mDriveResourceClient.getRootFolder();
        getRootFolderTask
                .addOnSuccessListener(activity,
                        new OnSuccessListener<DriveFolder>() {
                            @Override
                            public void onSuccess(DriveFolder driveFolder) {
                                Log.d(TAG, "Root folder found\n");
                            }
                        })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "root folder not found, error: " + e.toString() + "\n");
                    }
                });
    }

    /******************************************************************************************
     *
     * Import
     *
     *******************************************************************************************/
    public void requestFileToRead(){
        // Checks the cached account only; mDriveClient must already have been built by a sign-in
        // call for the next step to work.
        if(getSignedInAccount() == null){
            BeautifulToast.redToast(this.activity, R.string.error_user_not_signed_in);
            Log.d(TAG, "requestFileToRead: user not signed in");
            return;
        }
        // The picker offers only text/plain files, the MIME type that exports and backups are
        // written with.
        OpenFileActivityOptions openOptions =
                new OpenFileActivityOptions.Builder()
                        .setMimeType(Collections.singletonList(MIME_TYPE_TEXT))
                        .build();
        mDriveClient
                .newOpenFileActivityIntentSender(openOptions)
                .addOnSuccessListener(new OnSuccessListener<IntentSender>() {
                    @Override
                    public void onSuccess(IntentSender intentSender) {
                        try {
                            // The picked file comes back through the activity result with
                            // RC_SELECT_FILE; the loading dialog stays up until loadFileAndToDb
                            // finishes.
                            activity.startIntentSenderForResult( intentSender, RC_SELECT_FILE, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Rollbar.instance().error(e);
                            e.printStackTrace();
                            Log.w(TAG, "Unable to send intent.", e);
                            loading.dismiss();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to create OpenFileActivityIntent.", e);
                        loading.dismiss();
                    }
                });
    }

    /**
     * Reads the whole picked file into memory as UTF-8 text, then imports it as JSON or as CSV
     * according to ieType.isJsonNotCsv.
     */
    public void loadFileAndToDb(int resultCode, Intent data){
        if(resultCode == AppCompatActivity.RESULT_OK) {
            DriveId driveId = (DriveId) data.getParcelableExtra(
                    OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
            // A missing Drive id in an OK result gives the generic error toast instead of opening
            // a file.
            if(driveId == null){
                BeautifulToast.redToast(this.activity, R.string.error_swr);
                loading.dismiss();
                return;
            }
            mDriveResourceClient
                    .openFile(driveId.asDriveFile(), DriveFile.MODE_READ_ONLY)
                    .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                        @Override
                        public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                            DriveContents          driveContents      = task.getResult();
                            InputStream            inputStream        = driveContents.getInputStream();
                            byte[]                 buffer             = IOUtils.toByteArray(inputStream);
                            final String           content            = new String(buffer, "UTF-8");
                            Log.d(TAG, "content: " + content);

                            // JSON import passes the selected meter id, or null when ieType has no
                            // meter, letting IEHelper decide the target.
                            if(ieType.isJsonNotCsv()){
                                boolean success = IEHelper.createFromString(
                                        activity, (MeterEntryReloadable) activity, content,
                                        ieType.getMeter() == null ? null : ieType.getMeter().getId());
                                if(success == false){
                                    BeautifulToast.redToast(activity, R.string.error_swr);
                                    mDriveResourceClient.discardContents(driveContents);
                                    return null;
                                }else{
                                    BeautifulToast.greenToast(activity, R.string.toast_imported);
                                }
                            }else{
                                // CSV import always reads its target meter id from
                                // ieType.getMeter().
                                boolean success = IEHelper.createFromCsv(
                                        activity, (MeterEntryReloadable) activity, content,
                                        ieType.getMeter().getId());
                                if(success == false){
                                    BeautifulToast.redToast(activity, R.string.error_swr);
                                    mDriveResourceClient.discardContents(driveContents);
                                    return null;
                                }else{
                                    BeautifulToast.greenToast(activity, R.string.toast_imported);
                                    ((MeterEntryReloadable) activity).reloadEntries();
                                }
                            }
                            loading.dismiss();
                            // The file was opened read-only, so its contents are discarded,
                            // closing them without writing anything back.
                            return mDriveResourceClient.discardContents(driveContents);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            loading.dismiss();
                            e.printStackTrace();
                        }
                    });
        }else{
            BeautifulToast.redToast(activity, R.string.error_swr);
            loading.dismiss();
        }
    }

     /******************************************************************************************
     *
     * Export
     *
     *******************************************************************************************/
    public void requestFileToWrite(){
        // Builds new Drive contents, writes the export into them, and then opens the Drive
        // create-file screen with those contents attached, so the user picks the folder and can
        // change the name.
        mDriveResourceClient.createContents()
                .continueWithTask(new Continuation<DriveContents, Task<IntentSender>>() {
                    @Override
                    public Task<IntentSender> then(@NonNull Task<DriveContents> task) {
                        if (!task.isSuccessful()) {
                            // Passing the exception on through Tasks.forException sends it to the
                            // failure listener at the end of the chain.
                            return Tasks.forException(task.getException());
                        }

                        Log.i("xxxxxxxiii", "New contents created.");
                        // Otherwise, we can write our data to the new contents.
                        try {
                            DriveContents driveContents = task.getResult();
                            OutputStream outputStream = driveContents.getOutputStream();
                            Writer       writer       = new OutputStreamWriter(outputStream);

                            // The meter itself is loaded because the monthly CSV layout needs it
                            // as well as the entries.
                            IMeter meter =  DbAdapterAll.meterGetById(activity, ieType.getMeterId());
                            String csvOrJson;
                            if(ieType.isJsonNotCsv()){
                                csvOrJson = IEHelper.meterAndEntriesAsJsonString(activity, ieType.getMeterId());
                            }else{
                                ArrayList<IEntry> entries = (ArrayList<IEntry>) DbAdapterAll.entryAllForMeter(activity, ieType.getMeterId());
                                for(IEntry e : entries){
                                    // Each entry is converted with unixToDate before any CSV
                                    // formatting.
                                    e.unixToDate();
                                }
                                // DATA_EXPORT_MONTHES selects the monthly CSV layout; any other
                                // code gives the plain entry list.
                                if(ieType.getDataExportFormat() == IEType.DATA_EXPORT_MONTHES){
                                    csvOrJson = IEHelper.entriesToMonthlyCsv(activity, meter, entries);
                                }else{
                                    csvOrJson = IEHelper.entriesToCsv(entries);
                                }
                            }
                            writer.write(csvOrJson);
                            // Closing the writer flushes the text into the Drive contents; it must
                            // happen before the contents are attached to the create-file options.
                            writer.close();

                            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                    .setMimeType(MIME_TYPE_TEXT)
                                    .setTitle(ieType.getFilename())
                                    .build();

                            CreateFileActivityOptions createFileActivityOptions =
                                    new CreateFileActivityOptions.Builder()
                                            .setActivityTitle("Save Meter as JSON")
                                            .setInitialMetadata(changeSet)
                                            .setInitialDriveContents(driveContents)
                                            .build();
                            return mDriveClient.newCreateFileActivityIntentSender(createFileActivityOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Rollbar.instance().error(e);
                            loading.dismiss();
                            return null;
                        }
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<IntentSender>() {
                    @Override
                    public void onSuccess(IntentSender intentSender) {
                        Log.i(TAG, "New CreateActivityIntent created.");
                        try {
                            activity.startIntentSenderForResult(
                                    intentSender, RC_CODE_CREATOR, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Rollbar.instance().error(e, "Failed to launch file chooser.");
                            e.printStackTrace();
                            Log.e(TAG, "Failed to launch file chooser.", e);
                        }
                        // The dialog is dismissed once the launch has been tried, whether or not
                        // the create-file screen opened.
                        loading.dismiss();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        loading.dismiss();
                        e.printStackTrace();
                        Log.e(TAG, "Failed to create file.", e);
                    }
                });
    }

    /**
     * Creates an empty, starred text file in the Drive root named after ieType.getFilename(), then
     * reports its id and fills it through modifyExistingDriveBackup.
     */
    private void createNewDriveBackup(){
        Log.d(TAG, "createNewDriveBackup: start");
        mDriveResourceClient
                .getRootFolder()
                .continueWithTask(task1 -> {
                    DriveFolder parent = task1.getResult();
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(ieType.getFilename())
                            .setMimeType(MIME_TYPE_TEXT)
                            .setStarred(true)
                            .build();
                    // Null initial contents create the file with no data; the export is written by
                    // the follow-up modify step.
                    return mDriveResourceClient.createFile(parent, changeSet, null);
                })
                .addOnSuccessListener(new OnSuccessListener<DriveFile>() {
                    @Override
                    public void onSuccess(DriveFile driveFile) {
                        loading.dismiss();
                        // encodeToString gives the string form that is stored in ieType and later
                        // turned back into a DriveId by decodeFromString in
                        // modifyExistingDriveBackup.
                        String driveId = driveFile.getDriveId().encodeToString();
                        Log.d(TAG, "created: " + driveId);
                        // With no listener set, the file is still created but the id is not stored
                        // and nothing is written into it.
                        if(onCustomBackupListener!=null) {
                            onCustomBackupListener.onDriveIdReceived(ieType.getFilename(), driveId);
                            ieType.setDriveId(driveId);
                            modifyExistingDriveBackup();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        loading.dismiss();
                        e.printStackTrace();
                        Log.e(TAG, "Error while trying to create file.", e);
                        if(onCustomBackupListener!=null) {
                            onCustomBackupListener.onErrorHandle(e);
                        }
                    }
                });
    }


    /**
     * Overwrites the backup named by ieType.getDriveId() with the meter and its entries as JSON,
     * whatever export format ieType selects.
     */
    private void modifyExistingDriveBackup(){
        String driveId = this.ieType.getDriveId();
        // A null id means no backup file is known yet; a toast is shown and nothing is opened.
        if(driveId == null){
            BeautifulToast.redToast(this.activity, R.string.error_file_not_found);
            loading.dismiss();
            return;
        }
        DriveId myDriveId = DriveId.decodeFromString(driveId);
        mDriveResourceClient
                .openFile(myDriveId.asDriveFile(), DriveFile.MODE_WRITE_ONLY)
                .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                        DriveContents driveContents = task.getResult();
                        OutputStream outputStream = driveContents.getOutputStream();
                        Writer       writer       = new OutputStreamWriter(outputStream);
                        writer.write(IEHelper.meterAndEntriesAsJsonString(activity, ieType.getMeterId()));
                        writer.close();
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(ieType.getFilename())
                                .setMimeType(MIME_TYPE_TEXT)
                                .build();
                        // Committing also sets the title and MIME type again, so a file renamed in
                        // Drive gets ieType.getFilename() back.
                        return mDriveResourceClient.commitContents(driveContents, changeSet);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loading.dismiss();
                        Log.d(TAG, "Drive file modified " + driveId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        loading.dismiss();
                        // Failures anywhere in open, write or commit all land here and show the
                        // autosync file-not-found toast.
                        Log.w(TAG, "Couldn't open drive file. Maybe deleted by user.");
                        BeautifulToast.redToast(activity, R.string.error_autosync_file_not_found);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Must be set before a sync runs, because createNewDriveBackup continues to the write step
     * only when a listener exists.
     */
    public void setOnCustromBackupListener(onCustomBackupListener onCustomBackupListener){
        this.onCustomBackupListener = onCustomBackupListener;
    }
}
