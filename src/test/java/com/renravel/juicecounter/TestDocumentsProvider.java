/*
 * A DocumentsProvider for tests whose document ids are absolute file paths, so code that uses the
 * Storage Access Framework works against a temporary folder. install registers it with Robolectric
 * under a fixed authority and returns a tree Uri whose root id is the folder's path. Every later
 * call turns the id it gets back into a File to query, list, open, create or rename. Cursors are
 * built fresh on each query, and the files themselves are the only state between calls.
 */
package com.renravel.juicecounter;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/** A folder picker's answer in tests: documents over a plain folder, document id = path. */
public class TestDocumentsProvider extends DocumentsProvider {
    /**
     * The one authority used both to register the provider and to build the tree Uri, so the two
     * always agree.
     */
    static final String AUTHORITY = "com.renravel.juicecounter.test.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    /** Registers the provider and returns the tree Uri of dir. */
    public static Uri install(File dir) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // Both read and write access require MANAGE_DOCUMENTS, the permission document providers
        // are declared with.
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        // create(info) attaches a new instance under info.authority, so resolver calls for that
        // authority reach this class.
        Robolectric.buildContentProvider(TestDocumentsProvider.class).create(info);
        // The tree's root document id is the folder's absolute path; createDocument and
        // queryChildDocuments later turn it back into a File.
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Returns an empty cursor, because callers are handed the tree Uri directly and never
        // browse roots.
        return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor c = new MatrixCursor(COLUMNS);
        File f = new File(documentId);
        // A directory reports the directory MIME type and anything else reports text/plain. Write,
        // create-in-directory and rename are always flagged, and the size is File.length() of the
        // path.
        c.addRow(new Object[]{documentId, f.getName(),
                f.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain",
                Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_RENAME, f.length()});
        return c;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor c = new MatrixCursor(COLUMNS);
        // listFiles returns null for a missing path or a non-directory, and that case becomes an
        // empty cursor.
        File[] files = new File(parentDocumentId).listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Child ids are absolute paths, matching the id scheme. Every child is reported as
            // text/plain with no flags, subfolders included.
            c.addRow(new Object[]{f.getAbsolutePath(), f.getName(), "text/plain", 0, f.length()});
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // parseMode turns Storage Access Framework mode strings such as "r", "w" or "rwt" into
        // ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(new File(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File f = new File(parentDocumentId, displayName);
        try {
            // A false result for a name that already exists is not checked, so the existing file's
            // path is returned as the new id. An IOException is rethrown as FileNotFoundException
            // to fit the declared exception.
            f.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return f.getAbsolutePath();
    }

    @Override
    public String renameDocument(String documentId, String displayName) {
        File to = new File(new File(documentId).getParentFile(), displayName);
        // The file is renamed within its own folder. If renameTo fails, the old id comes back
        // unchanged.
        return new File(documentId).renameTo(to) ? to.getAbsolutePath() : documentId;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        // Parenthood is decided by string prefix, so any path under the folder from install counts
        // as a child of the tree root.
        return documentId.startsWith(parentDocumentId);
    }
}
