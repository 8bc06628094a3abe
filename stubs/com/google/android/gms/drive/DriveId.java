// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// the id of a stored file (its file name in the stand-in's folder). Parcelable, because the
// picker returns it as an Intent extra.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id of a file in the stand-in's folder. The string form is the id itself.
 */
public class DriveId implements Parcelable {
    final String id;

    DriveId(String id) {
        this.id = id;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public String encodeToString() {
        return id;
    }

    public static DriveId decodeFromString(String s) {
        return new DriveId(s);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
