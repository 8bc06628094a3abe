// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// gives IntentSenders for the stand-in's picker (OpenFileActivity) and save screen
// (CreateFileActivity).
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Opens the Drive screens; start the senders with startIntentSenderForResult.
 */
public class DriveClient {
    private final Context context;

    DriveClient(Context context) {
        this.context = context;
    }

    /**
     * A picker of the stored files of the options' MIME types. It returns the chosen DriveId in
     * OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID.
     */
    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(context, OpenFileActivity.class)
                .putStringArrayListExtra(OpenFileActivity.EXTRA_MIME_TYPES, options.mimeTypes);
        return Tasks.forResult(sender(intent));
    }

    /**
     * A screen that saves the prepared contents as a new file with the options' metadata.
     */
    public Task<IntentSender> newCreateFileActivityIntentSender(CreateFileActivityOptions options) {
        Intent intent = new Intent(context, CreateFileActivity.class)
                .putExtra(CreateFileActivity.EXTRA_ACTIVITY_TITLE, options.activityTitle)
                .putExtra(CreateFileActivity.EXTRA_TITLE, options.metadata.title)
                .putExtra(CreateFileActivity.EXTRA_MIME_TYPE, options.metadata.mimeType)
                .putExtra(CreateFileActivity.EXTRA_CONTENTS, options.contents.outputStream.toByteArray());
        return Tasks.forResult(sender(intent));
    }

    private IntentSender sender(Intent intent) {
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
