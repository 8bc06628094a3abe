// Stand-in for the Google Drive Android API (com.google.android.gms.drive; no registry serves it):
// the file picker. It lists the titles of the stored files of the asked MIME types and returns
// the chosen file's DriveId.
package com.google.android.gms.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker built in code: a list (android.R.id.list) of file titles. Back cancels.
 */
public class OpenFileActivity extends Activity {
    static final String EXTRA_MIME_TYPES = "mime_types";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open file");
        final List<String> ids = DriveResourceClient.ids(this,
                getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES));
        List<String> titles = new ArrayList<>();
        for(String id : ids){
            titles.add(DriveResourceClient.title(this, id));
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(
                    OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, new DriveId(ids.get(position))));
            finish();
        });
        setContentView(list);
    }
}
