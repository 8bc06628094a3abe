/*
 * Shows an info page for the app. onCreate sets up the toolbar with an up arrow and opens a
 * spinner dialog. It then fetches a markdown document over HTTP with Fuel, from a path picked by
 * the device locale. On success Markwon renders the text into the text view, and on failure a red
 * toast appears; both callbacks close the spinner. The up arrow finishes the activity.
 */
package com.renravel.juicecounter.info;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.lib.BeautifulToast;

import dmax.dialog.SpotsDialog;

import ru.noties.markwon.Markwon;

/**
 * Used for Info / FAQ Page
 */

public class ActivityInfo extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Base address; getLocaleUrl appends the markdown file name to it.
     */
    String url = "https://info.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.inview_app_info));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final TextView markdownView = findViewById(R.id.a_i_md_view);
        final AlertDialog loading = new SpotsDialog.Builder().setContext(this).build();
        loading.show();

        // The request runs asynchronously, so onCreate returns with the spinner still showing
        // until one of the two callbacks dismisses it.
        Fuel.get(getLocaleUrl(), null).responseString(new Handler<String>() {
            @Override
            public void success(Request request, Response response, String s) {
                Markwon.create(ActivityInfo.this).setMarkdown(markdownView, s);
                loading.dismiss();
            }

            @Override
            public void failure(Request request, Response response, FuelError fuelError) {
                Log.d("xx_APPINFO", fuelError.toString());
                BeautifulToast.redToast(ActivityInfo.this, R.string.error_loading_content);
                loading.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home; it closes the activity and
            // reports the event as handled.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String getLocaleUrl() {
        // The test is a substring match on the lowercased locale string, e.g. de_DE becomes de_de
        // and gets de_index.md, while en_US gets index.md.
        String lang = getResources().getConfiguration().locale.toString().toLowerCase();
        if(lang.contains("de")) {
            return url + "/de_index.md";
        }
        return url + "/index.md";
    }
}
