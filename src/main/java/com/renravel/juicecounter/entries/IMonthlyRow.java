/*
 * Summarises one month of meter readings: calc takes the spread between the highest and lowest
 * value as the month's consumption, then derives a per-day average, a cost total via
 * F.costsWithMonthFix and a per-day cost. calc must run before any string getter or getSumAsInt,
 * since it sets dif, the averages and the context they use; before that they are null. monthId is
 * split into year and month to build the month labels.
 */
package com.renravel.juicecounter.entries;

import android.content.Context;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.lib.F;
import com.renravel.juicecounter.meter.IMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class IMonthlyRow {
    private String monthId;
    private Double dif;
    private Double consumpAvg;
    private Double costsSum;
    private Double costsAvg;
    private ArrayList<Double> values;
    private Context context;
    private IMeter meter;
    public IMonthlyRow (IMeter meter, String monthId, ArrayList<Double> values) {
        this.meter = meter;
        this.monthId = monthId;
        this.values = values;
    }

    public void calc(Context context) {
        this.context = context;
        Double max=findMax(values);
        Double min=findMin(values);
        // Example: values 100, 160 and 130 give max 160, min 100, dif 60 and consumpAvg 60 /
        // 30.436 ≈ 1.97 per day. An empty or null list gives 0 for both ends, so dif is 0.
        dif = max-min;
        consumpAvg = dif/30.436;
        costsSum = F.costsWithMonthFix(meter,dif);
        // Per day over the same mean month length as consumpAvg.
        costsAvg = costsSum/30.436;
    }

    public String getMonthId() {
        return monthId;
    }

    public void setMonthId(String monthId) {
        this.monthId = monthId;
    }

    public ArrayList<Double> getValues() {
        return values;
    }

    public void setValues(ArrayList<Double> values) {
        this.values = values;
    }


    public String getMonthYearAsStr() {
        String[] pts = monthId.split("_");
        // monthId is read as year, underscore, month, and the parts become day 01 of that month; a
        // monthId without an underscore makes pts[1] throw.
        DateTime dateTime = DateTime.parse("01/"+pts[1]+"/"+pts[0],
                DateTimeFormat.forPattern("dd/MM/yyyy"));
        return dateTime.toString("MMMM yyyy");
    }

    public String getMonthYearAsStrForExport() {
        String[] pts = monthId.split("_");
        DateTime dateTime = DateTime.parse("01/"+pts[1]+"/"+pts[0],
                DateTimeFormat.forPattern("dd/MM/yyyy"));
        return dateTime.toString("MM.yyyy");
    }

    public String getMonthYearFormated(String format) {
        String[] pts = monthId.split("_");
        DateTime dateTime = DateTime.parse("01/"+pts[1]+"/"+pts[0],
                DateTimeFormat.forPattern("dd/MM/yyyy"));
        return dateTime.toString(format);
    }


    public String getSumAsString() {
        return F.doubleToStringP(dif);
    }

    public String getConsumpDifAsString() {
        return F.doubleToStringP(consumpAvg)+" "+meter.getUnits()+" / "+context.getString(R.string.inview_day);
    }

    public String getAvgCostsAsString() {
        return F.doubleToStringP(costsAvg)+" "+meter.getTarif_costs_currency()+" / "+context.getString(R.string.inview_day);
    }

    public String getSumCostsAsString() {
        return F.doubleToStringP(costsSum);
    }


    public static Double findMin(List<Double> numbers) {
        if (numbers == null || numbers.size() == 0) return 0.0;
        // Sorting a copy leaves the caller's list, such as the row's values, in its original
        // order.
        Collections.sort(numbers=new ArrayList<>(numbers));
        return numbers.get(0);
    }

    public static Double findMax(List<Double> numbers) {
        if (numbers == null || numbers.size() == 0) return 0.0;
        Collections.sort(numbers=new ArrayList<>(numbers));
        return numbers.get(numbers.size()-1);
    }

    public Integer getSumAsInt() {
        // intValue drops the fraction, so 60.9 becomes 60.
        return dif.intValue();
    }
}
