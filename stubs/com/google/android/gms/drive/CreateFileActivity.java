// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// the save screen. It shows the file's title and, on OK, stores the prepared contents as a new
// file and returns its DriveId.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;

/**
 * Save screen built in code: the title (android.R.id.edit) and an OK button
 * (android.R.id.button1). Back cancels.
 */
public class CreateFileActivity extends Activity {
    static final String EXTRA_ACTIVITY_TITLE = "activity_title";
    static final String EXTRA_TITLE          = "title";
    static final String EXTRA_MIME_TYPE      = "mime_type";
    static final String EXTRA_CONTENTS       = "contents";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        setTitle(in.getStringExtra(EXTRA_ACTIVITY_TITLE));
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText title = new EditText(this);
        title.setId(android.R.id.edit);
        title.setText(in.getStringExtra(EXTRA_TITLE));
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(title.getText().toString())
                    .setMimeType(in.getStringExtra(EXTRA_MIME_TYPE))
                    .build();
            try {
                DriveId driveId = DriveResourceClient.save(this, null, in.getByteArrayExtra(EXTRA_CONTENTS), changeSet);
                setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, driveId));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
        ll.addView(title);
        ll.addView(ok);
        setContentView(ll);
    }
}
