// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// options of the save screen (CreateFileActivity): its title, the file's metadata and the
// prepared contents.
package com.google.android.gms.drive;

/**
 * Options for DriveClient.newCreateFileActivityIntentSender.
 */
public class CreateFileActivityOptions {
    final String activityTitle;
    final MetadataChangeSet metadata;
    final DriveContents contents;

    private CreateFileActivityOptions(String activityTitle, MetadataChangeSet metadata, DriveContents contents) {
        this.activityTitle = activityTitle;
        this.metadata      = metadata;
        this.contents      = contents;
    }

    public static class Builder {
        private String activityTitle;
        private MetadataChangeSet metadata;
        private DriveContents contents;

        public Builder setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
            return this;
        }

        public Builder setInitialMetadata(MetadataChangeSet metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setInitialDriveContents(DriveContents contents) {
            this.contents = contents;
            return this;
        }

        public CreateFileActivityOptions build() {
            return new CreateFileActivityOptions(activityTitle, metadata, contents);
        }
    }
}
