/*
 * Shows a line chart of monthly sums for one meter, for a year picked from a spinner; the meter
 * comes from the "meterId" intent extra. onCreate loads the meter for the toolbar title and its
 * entries (one per local calendar day, holding that day's highest value). It wraps them in a Dta
 * and only then calls setupSpinner, because the spinner's years come from that Dta. Each spinner
 * selection calls setupCharts, which filters Dta's monthly rows by year and redraws the LineView.
 * The toolbar's up arrow finishes the activity.
 */
package com.renravel.juicecounter.charts;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.entries.IMonthlyRow;
import com.renravel.juicecounter.lib.Dta;
import com.renravel.juicecounter.meter.IMeter;

import im.dacer.androidcharts.LineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityChartsMonthly extends AppCompatActivity {

    private String meterId;
    private Toolbar toolbar;
    private LineView lineView;
    private Dta dta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts_monthly);

        // Without a meter id there is nothing to load, so the activity closes before any database
        // access.
        meterId = getIntent().getStringExtra("meterId");
        if (meterId == null) {
            finish();
            return;
        }

        IMeter meter = DbAdapterAll.meterGetById(this, meterId);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(meter.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Entries arrive grouped per local date with the day's maximum value, newest day first.
        ArrayList<IEntry> Entries = (ArrayList<IEntry>) DbAdapterAll.entryAllForMeterGroupByDate(this, this.meterId);
        dta = new Dta(meter, Entries);


        // Must follow the Dta construction, since the spinner reads its years from dta.
        setupSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate; it closes the activity, and other items
        // get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Spinner iniciatize
     */
    private void setupSpinner() {
        Spinner spinner = findViewById(R.id.a_c_m_spinner);
        final List<String> spinnerArray =  new ArrayList<>();
        // Year labels are the keys of Dta's year map, in that map's iteration order; each key is
        // the text later matched against month ids.
        for (String key : dta.getYearRawItems().keySet()) {
            spinnerArray.add(key);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Android also reports the initial selection, so the first year's chart is drawn
                // without any user action.
                setupCharts(spinnerArray.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Show value in chart.
     *
     * @param year selected year.
     */
    private void setupCharts(String year) {
        // Initialize chart.
        lineView = null;
        lineView = findViewById(R.id.line_view);

        ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
        ArrayList<Integer> values = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        for (IMonthlyRow item : dta.getMonthlyItems()) {
            // calc(this) runs on every monthly row, including rows of other years, before the year
            // filter.
            item.calc(this);
            // A row is kept when its month id contains the year text as a substring; its value and
            // label are added together, so both lists stay paired by index.
            if (item.getMonthId().contains(year)) {
                values.add(item.getSumAsInt());
                labels.add(item.getMonthYearFormated("MMM"));
            }
        }

        // Set data items to list.
        if (values.size() > 0 && values.size() == labels.size()) {
            // When no month matches, nothing below runs and the view is left as it was, so a
            // previously drawn chart stays on screen.
            Collections.reverse(values);
            // Both lists are reversed alike, so the plotted order flips while each label keeps its
            // sum.
            Collections.reverse(labels);

            // Each inner list is one line series; here there is a single series.
            dataList.add(values);

            // Show chart
            lineView.setVisibility(View.VISIBLE);

            lineView.setDrawDotLine(false); //optional
            lineView.setShowPopup(1); //optional
            lineView. setBottomTextList(labels);

            // One ARGB color, opaque red, for the single series.
            int[] color = {0xffFF0000};
            lineView.setColorArray(color);
            lineView.setDataList(dataList);
        }
    }

}
