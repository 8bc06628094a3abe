// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// the folder that new files go into; the stand-in has just its one folder.
package com.google.android.gms.drive;

/**
 * The stand-in's folder of the app on the device.
 */
public class DriveFolder {
    DriveFolder() {
    }
}
