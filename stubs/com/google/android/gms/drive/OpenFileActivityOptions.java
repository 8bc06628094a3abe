// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// options of the file picker (OpenFileActivity): the MIME types it lists.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for DriveClient.newOpenFileActivityIntentSender. The picker returns the chosen
 * DriveId in the extra EXTRA_RESPONSE_DRIVE_ID.
 */
public class OpenFileActivityOptions {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    final ArrayList<String> mimeTypes;

    private OpenFileActivityOptions(ArrayList<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public static class Builder {
        private final ArrayList<String> mimeTypes = new ArrayList<>();

        public Builder setMimeType(List<String> mimeTypes) {
            this.mimeTypes.clear();
            this.mimeTypes.addAll(mimeTypes);
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(mimeTypes);
        }
    }
}
