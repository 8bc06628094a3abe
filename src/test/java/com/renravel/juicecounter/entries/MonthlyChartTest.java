/*
 * Checks, under Robolectric with the default time zone forced to UTC, that a meter's entry screen
 * lists one row per calendar month and that its chart button opens the monthly chart with sums for
 * each year. The @Before method builds a group, a meter with a tariff and four readings through
 * TestSupport, starts ActivityEntriesTabs for that meter, selects the second tab and keeps the
 * FragmentMonthlyList it finds there. Both tests read from that fragment. The cumulative readings
 * rise by 310 over each full month, so December and January each sum to 310 and the half-filled
 * February sums to 140.
 */
package com.renravel.juicecounter.entries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.charts.ActivityChartsMonthly;
import com.renravel.juicecounter.meter.IMeter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import im.dacer.androidcharts.LineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The monthly tab's rows and the monthly chart it opens. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyChartTest {
    /**
     * Application context passed to every TestSupport call and to meter.update during setup.
     */
    private final Context c = RuntimeEnvironment.getApplication();
    private ActivityEntriesTabs activity;
    private FragmentMonthlyList monthly;

    /** 10 kWh a day from 1 Dec 2023 to 15 Feb 2024, at 0.50 EUR per kWh; monthly tab shown. */
    @Before
    public void openMonthlyTab() {
        // UTC makes the noon timestamps fall on the intended calendar days whatever the machine's
        // zone, so month boundaries in the rows and in the chart stay fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        IMeter meter = TestSupport.meter(c, TestSupport.group(c, "Home").getId(), "Power", "kWh");
        meter.setTarif_costs(0.5);
        meter.setTarif_costs_currency("EUR");
        // The tariff and currency set on the object are written back here, because the activity is
        // given only the meter id and loads the meter from storage.
        meter.update(c);
        // Cumulative counter values are 0, 310, 620 and 760, so December adds 310, January adds
        // 310 and the first half of February adds 140.
        TestSupport.reading(c, meter.getId(), "2023-12-01 12:00", 0);
        TestSupport.reading(c, meter.getId(), "2024-01-01 12:00", 310);
        TestSupport.reading(c, meter.getId(), "2024-02-01 12:00", 620);
        TestSupport.reading(c, meter.getId(), "2024-02-15 12:00", 760);

        Intent intent = new Intent(c, ActivityEntriesTabs.class).putExtra("meterId", meter.getId());
        activity = Robolectric.buildActivity(ActivityEntriesTabs.class, intent).setup().get();
        // Runs queued main-looper work so the pager, fragments and lists are built before the tabs
        // are queried.
        TestSupport.idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Asserts the label before selecting, so a reordered tab layout fails here rather than
        // later with a null fragment.
        assertEquals("monthly", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        TestSupport.idle();
        // The fragment is found by type among those the manager holds; if none matches, monthly
        // stays null and both tests fail with a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMonthlyList) monthly = (FragmentMonthlyList) f;
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Rows are newest first. February gives 140 kWh × 0.5 = 70 EUR, and its 4.6 kWh per day × 0.5
     * gives 2.3 EUR per day. January gives 310 × 0.5 = 155 EUR.
     */
    @Test
    public void oneRowPerMonthNewestFirstWithSumAverageAndCosts() {
        RecyclerView rv = monthly.getRecyclerView();
        assertEquals(3, rv.getAdapter().getItemCount());
        View feb = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("February 2024", text(feb, R.id.i_monthly_month));
        assertEquals("140", text(feb, R.id.i_monthly_sum));
        assertEquals("kWh", text(feb, R.id.i_monthly_sum_units));
        assertEquals("4.6 kWh / day", text(feb, R.id.i_monthly_consump_avr));
        assertEquals("2.3 EUR / day", text(feb, R.id.i_monthly_cost_avr));
        assertEquals("70", text(feb, R.id.i_monthly_cost_sum));
        assertEquals("EUR", text(feb, R.id.i_monthly_cost_sum_units));
        View jan = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("January 2024", text(jan, R.id.i_monthly_month));
        assertEquals("310", text(jan, R.id.i_monthly_sum));
        assertEquals("155", text(jan, R.id.i_monthly_cost_sum));
        assertEquals("December 2023", text(rv.findViewHolderForAdapterPosition(2).itemView, R.id.i_monthly_month));
    }

    @Test
    public void chartButtonOpensTheYearSpinnerAndTheYearsMonthlySums() {
        // Under Robolectric the click only records the started intent. The test then builds
        // ActivityChartsMonthly from that same intent, so the chart sees the extras the list
        // passed.
        monthly.getView().findViewById(R.id.floating_chart).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChartsMonthly.class.getName(), started.getComponent().getClassName());
        ActivityChartsMonthly chart = Robolectric.buildActivity(ActivityChartsMonthly.class, started).setup().get();
        TestSupport.idle();

        Spinner years = chart.findViewById(R.id.a_c_m_spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < years.getCount(); i++) items.add((String) years.getItemAtPosition(i));
        // The entries go through a TreeSet, so the check ignores order and duplicates and requires
        // exactly the two years that hold readings.
        assertEquals(Arrays.asList("2023", "2024"), new ArrayList<>(new TreeSet<>(items)));

        LineView line = chart.findViewById(R.id.line_view);
        // Selecting a year refills the LineView. Its bottomTexts and dataList fields are read by
        // reflection and compared.
        years.setSelection(items.indexOf("2024"));
        TestSupport.idle();
        assertEquals(Arrays.asList("Jan", "Feb"), ReflectionHelpers.getField(line, "bottomTexts"));
        // 2024 has January at 310 and February at 140, so there is one series with two points.
        // 2023 holds only December's 310.
        assertEquals(Arrays.asList(Arrays.asList(310, 140)), ReflectionHelpers.getField(line, "dataList"));

        years.setSelection(items.indexOf("2023"));
        TestSupport.idle();
        assertEquals(Arrays.asList("Dec"), ReflectionHelpers.getField(line, "bottomTexts"));
        assertEquals(Arrays.asList(Arrays.asList(310)), ReflectionHelpers.getField(line, "dataList"));
    }
}
