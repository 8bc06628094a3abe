// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// the contents of a file opened for reading (a stream over the stored file) or for writing
// (a buffer that createFile or commitContents stores).
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contents of a stored file, or new contents when driveId is null.
 */
public class DriveContents {
    final DriveId driveId;
    final InputStream inputStream;
    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    DriveContents(DriveId driveId, InputStream inputStream) {
        this.driveId     = driveId;
        this.inputStream = inputStream;
    }

    /**
     * The stored bytes; null unless opened with MODE_READ_ONLY.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
