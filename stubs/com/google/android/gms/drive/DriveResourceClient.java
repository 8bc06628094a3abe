// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// reads and writes the files, kept in getFilesDir()/drive-standin/<id> with their title, MIME type
// and star in the stand-in's SharedPreferences. Its tasks are complete when returned.
package com.google.android.gms.drive;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Files of the stand-in's folder: create, open, commit.
 */
public class DriveResourceClient {
    private final Context context;

    DriveResourceClient(Context context) {
        this.context = context;
    }

    public Task<DriveFolder> getRootFolder() {
        dir(context).mkdirs();
        return Tasks.forResult(new DriveFolder());
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(null, null));
    }

    /**
     * Stores a new file with the given metadata and contents (none when null).
     */
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            byte[] bytes = contents == null ? new byte[0] : contents.outputStream.toByteArray();
            return Tasks.forResult(save(context, null, bytes, changeSet).asDriveFile());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Fails with FileNotFoundException when no file has this id.
     */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        try {
            File f = new File(dir(context), file.getDriveId().id);
            if(!f.exists()){
                throw new FileNotFoundException(f.getPath());
            }
            return Tasks.forResult(new DriveContents(file.getDriveId(),
                    mode == DriveFile.MODE_READ_ONLY ? new FileInputStream(f) : null));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Replaces the file's bytes by what was written to the contents, and applies the metadata.
     */
    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
        try {
            save(context, contents.driveId.id, contents.outputStream.toByteArray(), changeSet);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardContents(DriveContents contents) {
        try {
            if(contents.inputStream != null) contents.inputStream.close();
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Writes the bytes under id (a new id when null) and stores the metadata that is set.
     */
    static DriveId save(Context context, String id, byte[] bytes, MetadataChangeSet changeSet) throws IOException {
        if(id == null) id = UUID.randomUUID().toString();
        dir(context).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir(context), id))) {
            out.write(bytes);
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if(changeSet != null && changeSet.title != null) editor.putString(id + ".title", changeSet.title);
        if(changeSet != null && changeSet.mimeType != null) editor.putString(id + ".mime", changeSet.mimeType);
        if(changeSet != null && changeSet.starred != null) editor.putBoolean(id + ".starred", changeSet.starred);
        editor.apply();
        return new DriveId(id);
    }

    /**
     * Ids of the stored files of the given MIME types, sorted.
     */
    static List<String> ids(Context context, List<String> mimeTypes) {
        List<String> ids = new ArrayList<>();
        String[] names = dir(context).list();
        if(names == null) return ids;
        Arrays.sort(names);
        for(String id : names){
            if(mimeTypes.contains(prefs(context).getString(id + ".mime", null))) ids.add(id);
        }
        return ids;
    }

    static String title(Context context, String id) {
        return prefs(context).getString(id + ".title", id);
    }

    private static File dir(Context context) {
        return new File(context.getFilesDir(), "drive-standin");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("drive-standin", Context.MODE_PRIVATE);
    }
}
