// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// the title, MIME type and star to set on a stored file; null values leave the stored ones.
package com.google.android.gms.drive;

/**
 * Metadata to store with a file.
 */
public class MetadataChangeSet {
    final String title;
    final String mimeType;
    final Boolean starred;

    private MetadataChangeSet(String title, String mimeType, Boolean starred) {
        this.title    = title;
        this.mimeType = mimeType;
        this.starred  = starred;
    }

    public static class Builder {
        private String title;
        private String mimeType;
        private Boolean starred;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            this.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType, starred);
        }
    }
}
