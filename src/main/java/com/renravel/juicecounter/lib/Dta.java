/*
 * Turns a list of meter readings into one interpolated value per day, then groups those daily
 * values by month and by year. The constructor and invalidate both copy the entries, reverse them
 * and rebuild everything through toDailyItems. That method rounds each date down to a whole U_DAY
 * and spreads the change between consecutive readings evenly over the days between them. Month
 * lists become IMonthlyRow objects sorted newest first. invalidate replaces the daily list but
 * clears and refills the monthly list and the maps in place.
 */
package com.renravel.juicecounter.lib;

import android.util.Log;

import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.entries.IMonthlyRow;
import com.renravel.juicecounter.meter.IMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Dta {
    private static final String TAG = "xx_DTA";
    private static final int U_DAY = 86400; // Seconds per day

    private ArrayList<DtaItem> dailyItems       = new ArrayList<>();
    private ArrayList<IMonthlyRow> monthlyItems = new ArrayList<>();
    /**
     * Keys come from DtaItem.getYearMonthId; the comparator below needs them to split on "_" into
     * two integers.
     */
    Map<String, ArrayList<Double>> monthRawItems = new HashMap<>();
    Map<String, ArrayList<Double>> yearRawItems  = new HashMap<>();

    private ArrayList<IEntry> rawItems   = new ArrayList<>();

    private final IMeter meter;

    /**
     * The list is rebuilt from new IEntry(i) objects, so reversing it here leaves the caller's
     * list in its own order.
     */
    public Dta(final IMeter meter, final ArrayList<IEntry> rawItems) {
        for (IEntry i: rawItems) {
            this.rawItems.add(new IEntry(i));
        }
        this.meter = meter;
        // After reversal, toDailyItems fills days only where each date is not before the previous
        // one. A list given oldest first therefore yields just the first day.
        Collections.reverse(this.rawItems);
        toDailyItems();
    }

    public void invalidate(final ArrayList<IEntry> rawItems) {
        this.rawItems = new ArrayList<>();
        for (IEntry i: rawItems) {
            this.rawItems.add(new IEntry(i));
        }
        Collections.reverse(this.rawItems);
        toDailyItems(); // run again
    }

    private void toDailyItems() {

            // START Helper, it reduces the entries on Hour / 0 Level
            // Entries that are within the next 24 Hours are set as 0 hour/minute/seconds
            for (IEntry e: rawItems) {
                // e.g. 90000 becomes 86400, so readings taken on the same day share one date.
                e.setDte((e.getDte() / U_DAY) * U_DAY);
            }
            // END reducer

        dailyItems = new ArrayList<>();
        monthlyItems.clear();
        monthRawItems.clear();
        yearRawItems.clear();

        // Empty input leaves every collection empty, and the getters then return empty results.
        if(rawItems == null || rawItems.size() == 0) {
            return;
        }

        double diff;
        // The first reading seeds the daily list, its month list and its year list unchanged.
        DtaItem dtaI = new DtaItem(rawItems.get(0).getDte(), rawItems.get(0).getValue());
        dailyItems.add(dtaI);
        ArrayList<Double> monthArr = new ArrayList<>();
        monthArr.add(dtaI.getValue());
        monthRawItems.put(dtaI.getYearMonthId(), monthArr);

        ArrayList<Double> yearArr = new ArrayList<>();
        yearArr.add(dtaI.getValue());
        yearRawItems.put(String.valueOf(dtaI.getYear()), yearArr);

        for (int i = 1; i < rawItems.size(); i++) {
            // Reset for each pair of readings, so the month-carry step below fires only when the
            // month changes between two days of the same gap.
            String lastMonthId = null;
            int dte_start    = rawItems.get(i - 1).getDte();
            double val_start = rawItems.get(i - 1).getValue();
            int dte_end      = rawItems.get(i).getDte();
            double val_end   = rawItems.get(i).getValue();
            diff = val_end - val_start;
            // Integer division on dates already rounded to whole days, so the gap is exact. For
            // readings 100 on day 0 and 130 on day 3, dailyAverage is 10 and the days get 110, 120
            // and 130. When two readings share a day, the while loop runs zero times, so the
            // zero-day average is never used.
            double daysDiff = ((dte_end - dte_start) / U_DAY);
            double dailyAverage = diff / daysDiff;
            int day = rawItems.get(i - 1).getDte() + U_DAY;
            while(day <= rawItems.get(i).getDte()) {
                val_start += dailyAverage;

                dtaI = new DtaItem(day, val_start);
                dailyItems.add(dtaI);
                String monthKey = dtaI.getYearMonthId();
                if(monthRawItems.get(monthKey) == null) {
                    monthRawItems.put(monthKey, new ArrayList<Double>());
                }
                ArrayList<Double> arr = monthRawItems.get(monthKey);
                arr.add(dtaI.getValue());
                monthRawItems.put(monthKey, arr);

                // On the first day of a new month, the value is also appended to the previous
                // month's list, so that list also holds the opening value of the next month.
                if(lastMonthId != null && lastMonthId.equalsIgnoreCase(monthKey) == false) {
                    arr = monthRawItems.get(lastMonthId);
                    arr.add(dtaI.getValue());
                    monthRawItems.put(lastMonthId, arr);
                }

                String yearId = String.valueOf(dtaI.getYear());
                if(yearRawItems.get(yearId) == null) {
                    yearRawItems.put(yearId, new ArrayList<Double>());
                }
                ArrayList<Double> yearArr2 = yearRawItems.get(yearId);
                yearArr2.add(dtaI.getValue());
                yearRawItems.put(yearId, yearArr2);

                day += U_DAY;
                lastMonthId = monthKey;
            }
        }

        // HashMap order is arbitrary, which is why the rows are sorted afterwards.
        for (Map.Entry<String, ArrayList<Double>> entry : monthRawItems.entrySet()) {
            String monthId = entry.getKey();
            ArrayList<Double> vals = entry.getValue();
            monthlyItems.add(new IMonthlyRow(meter, monthId, vals));
        }

        // Descending: each key becomes first part times 100 plus second, so "6_1" (601) sorts
        // before "5_12" (512).
        Collections.sort(monthlyItems, new Comparator<IMonthlyRow>() {
            @Override
            public int compare(IMonthlyRow o1, IMonthlyRow o2) {
                String[] mContent = o1.getMonthId().split("_");
                String[] mContent2 = o2.getMonthId().split("_");
                Integer int1 = Integer.valueOf(mContent[0]) * 100 + Integer.valueOf(mContent[1]);
                Integer int2 = Integer.valueOf(mContent2[0]) * 100 + Integer.valueOf(mContent2[1]);
                return int2.compareTo(int1);
            }
        });
    }

    /**
     * Signed last minus first in oldest-to-newest order, so a rising meter gives a positive value.
     * One entry returns its raw value, and none returns 0.
     */
    public double getDifferenceAll() {
        if(rawItems.size() == 0) {
            return 0;
        }
        if(rawItems.size() == 1) {
            return rawItems.get(0).getValue(); // only 1 entry
        }
        return rawItems.get(rawItems.size() - 1).getValue() - rawItems.get(0).getValue();
    }

    public void logData() {
        for (DtaItem dta: dailyItems) {
            Log.d(TAG, "D: " + dta.toS());
        }
        Log.d(TAG, monthRawItems.toString());
        Log.d(TAG, yearRawItems.toString());
    }

    public ArrayList<DtaItem> getDailyItems() {
        return dailyItems;
    }

    public ArrayList<IMonthlyRow> getMonthlyItems() {
        return monthlyItems;
    }

    /**
     * Keys are year numbers as strings; each list holds that year's daily values, the first
     * reading included.
     */
    public Map<String, ArrayList<Double>> getYearRawItems() {
        return yearRawItems;
    }
}
