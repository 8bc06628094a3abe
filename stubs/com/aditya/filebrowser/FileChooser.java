// Stand-in for com.adityak:browsemyfiles (not served by any registry): the activity that
// MainActivity starts for a result. It lists the folders and files of the device storage, enters
// a tapped folder, and returns a tapped file as the result's data Uri.fromFile(file) with
// RESULT_OK. Single selection (the only Constants.SELECTION_MODES value) is its only mode.
package com.aditya.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooser extends Activity {
    private File root;
    private File current;
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = Environment.getExternalStorageDirectory();
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                    finish();
                }
            }
        });
        setContentView(list);
        open(root);
    }

    /**
     * Lists the folder: ".." (its parent) first unless it is the storage root, then folders,
     * then files, each group by name.
     */
    private void open(File dir) {
        current = dir;
        setTitle(dir.getPath());
        files.clear();
        adapter.clear();
        if (!dir.equals(root)) {
            files.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] children = dir.listFiles();
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File child : children) {
            files.add(child);
            adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
        }
    }

    /**
     * Back goes up one folder; at the storage root it cancels.
     */
    @Override
    public void onBackPressed() {
        if (current.equals(root)) {
            super.onBackPressed();
        } else {
            open(current.getParentFile());
        }
    }
}
