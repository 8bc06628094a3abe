/*
 * Opens on the monthly chart layout for the meter named by the "meterId" intent extra and closes
 * at once when that extra is missing. It fills axisData with day labels and sets the toolbar title
 * from the meter. Then it loads the meter's per-day maximum entries into a Dta and asks it for
 * monthly rows.
 */
package com.renravel.juicecounter.charts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.lib.Dta;
import com.renravel.juicecounter.meter.IMeter;

import java.util.ArrayList;

public class ActivityDailyChart extends AppCompatActivity {

    private String meterId;
    private Toolbar toolbar;
    String[] axisData;
    private Dta dta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts_monthly);

        meterId = getIntent().getStringExtra("meterId");
        if (meterId == null) {
            finish();
            return;
        }

        // Day labels 1..31.
        axisData = new String[31];
        for (int i = 1; i < 32; i++) {
            // Index i - 1 holds day i, so axisData[0] is "1" and axisData[30] is "31".
            axisData[i - 1] = String.valueOf(i);
        }


        IMeter meter = DbAdapterAll.meterGetById(this, meterId);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(meter.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<IEntry> Entries = (ArrayList<IEntry>) DbAdapterAll.entryAllForMeterGroupByDate(this, this.meterId);
        // Entries are one per local date, carrying that day's highest value, newest first.
        dta = new Dta(meter, Entries);

        dta.getMonthlyItems();

    }
}
