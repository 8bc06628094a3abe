// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// a stored file and the modes it can be opened in.
package com.google.android.gms.drive;

/**
 * A file of the stand-in's folder.
 */
public class DriveFile {
    public static final int MODE_READ_ONLY  = 1;
    public static final int MODE_WRITE_ONLY = 2;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
