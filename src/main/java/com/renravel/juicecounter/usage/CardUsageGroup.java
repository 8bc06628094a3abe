/*
 * A card that shows, for one group of meters sharing a unit, a pie chart of each meter's share of
 * usage, one label per meter and the group total. The constructor loads each meter's entries,
 * wraps them in Dta and picks one value per meter according to displayType and selectedYear. Those
 * values are summed and turned into percentages for PieHelper items. Any exception while building
 * is sent to Rollbar and shown as a red toast, leaving whatever was already added on the card.
 */
package com.renravel.juicecounter.usage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.lib.BeautifulToast;
import com.renravel.juicecounter.lib.Dta;
import com.renravel.juicecounter.lib.F;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.card.CardExtender;
import com.rollbar.android.Rollbar;

import im.dacer.androidcharts.PieHelper;
import im.dacer.androidcharts.PieView;

import java.util.ArrayList;

public class CardUsageGroup extends CardExtender {

    /**
     * A marker meaning "no year filter", compared case-insensitively against the selected year
     * string.
     */
    public static String YEARS_ALL = "years_all";
    public static int DISPLAY_TYPE_MONTHLY = 11;
    public static int DISPLAY_TYPE_ALL = 12;

    @BindView(R.id.c_usage_header)
    TextView headerTv;
    @BindView(R.id.c_usage_sum)
    TextView sumTv;
    @BindView(R.id.c_usage_group_labels)
    LinearLayout labels;

    public CardUsageGroup(Context context, ArrayList<IMeter> meters, String selectedYear, int displayType)  {
        super(context);

        // The content layout must be added before ButterKnife.bind, because binding looks up the
        // annotated views inside it.
        addLayout(R.layout.c_usage_group);
        ButterKnife.bind(this);

        // The header uses the first meter's units for the whole group, so meters must not be
        // empty.
        headerTv.setText(meters.get(0).getUnits() + " - " + getContext().getString(R.string.inview_meters_plural));

        PieView pieView = findViewById(R.id.pie_view);
        ArrayList<PieHelper> pieHelperArrayList = new ArrayList<>();

        try {
            // Gets exactly one value per meter, in the same order as meters, so the index in the
            // pie loop matches meters.
            ArrayList<Double> differences = new ArrayList<Double>();

            for (IMeter meter : meters) {
                ArrayList<IEntry> entries = (ArrayList<IEntry>) DbAdapterAll.entryAllForMeterGroupByDate(getContext(), meter.getId());
                Dta dta = new Dta(meter, entries);

                Log.d("xxxxxxx","raw years "+dta.getYearRawItems().get(selectedYear));

                Log.d("xxxxxxx","calc for meter: "+meter.getTitle());
                // There are four cases: ALL with YEARS_ALL uses the whole difference, ALL with a
                // year uses calcSumYear, MONTHLY with YEARS_ALL uses calcMonthlyAll, and MONTHLY
                // with a year uses calcMonthlyYear.
                if (displayType == DISPLAY_TYPE_ALL){
                    if(selectedYear.equalsIgnoreCase(YEARS_ALL)){
                        differences.add(dta.getDifferenceAll());
                    }
                    else{
                        differences.add(calcSumYear(dta,selectedYear));
                    }
                }
                else{
                    if(selectedYear.equalsIgnoreCase(YEARS_ALL)){
                        differences.add(calcMonthlyAll(dta));
                    }
                    else{
                        differences.add(calcMonthlyYear(dta,selectedYear));
                    }
                }
                Log.d("xxxxxxxxxx","XX array: "+differences.toString());
            }

            //calc total
            double total = 0;
            for (double difference : differences){
                total = total + difference;
            }

            //create pie helper
            int index =   0;
            for (double difference : differences){
                // Share of the group total in percent, e.g. differences 30 and 10 give 75% and
                // 25%. A total of 0 gives every meter 0%.
                double percent = total == 0 ? 0 : (float) (difference*100/total);
                pieHelperArrayList.add(new PieHelper((float) percent,meters.get(index).getColorResource()));

                View view = LayoutInflater.from(getContext()).inflate(R.layout.i_pie_label,null);
                TextView tv = view.findViewById(R.id.i_pie_label_dot);
                TextView info = view.findViewById(R.id.i_pie_label_txt);

                // The label has three lines: the title, the percent followed by %, and the value
                // followed directly by the units.
                info.setText(meters.get(index).getTitle()+"\n"+F.doubleToStringP(percent)+"%\n"+F.doubleToStringP(difference)+meters.get(index).getUnits());

                tv.setTextColor(meters.get(index).getColorResource());
                info.setTextColor(meters.get(index).getColorResource());
                labels.addView(view);

                index++;
            }

            pieView.setDate(pieHelperArrayList);
            pieView.showPercentLabel(true);
            // The total is followed by a space and the first meter's units.
            sumTv.setText(F.doubleToStringP(total)+" "+meters.get(0).getUnits());

        } catch (Exception e) {
            Rollbar.instance().error(e);
            e.printStackTrace();
            BeautifulToast.redToast(getContext(), R.string.error_swr);
        }
    }

    /**
     * Returns the last value of the year's list minus its first. For example, 100, 120 and 130
     * give 30, and an empty list gives 0.
     */
    private double calcSumYear(Dta dta, String year){
        int itemsNr = dta.getYearRawItems().get(year).size();
        if (itemsNr==0){return 0;}
        Double firstValue = dta.getYearRawItems().get(year).get(0);
        Double lastValue = dta.getYearRawItems().get(year).get(itemsNr-1);

        return lastValue - firstValue;
    }

    /**
     * Average monthly usage within a year: (last - first) * 30.436 (days per month) / number of days
     */
    private double calcMonthlyYear(Dta dta, String year){
        double sum = 0;
        try {
            int itemsNr = dta.getYearRawItems().get(year).size();
            Double firstValue = dta.getYearRawItems().get(year).get(0);
            Double lastValue = dta.getYearRawItems().get(year).get(itemsNr - 1);

            // Here "days" is the count of the year's items, the same number as itemsNr.
            int days = dta.getYearRawItems().get(year).size();
            if (days == 0) {
                return 0;
            }

            // For example, first value 100, last value 160 and 60 items give 60 * 30.436 / 60 =
            // 30.436.
            sum = (lastValue - firstValue) * (30.436) / days;
        }
        catch (Exception e){
            Rollbar.instance().error(e);
            e.printStackTrace();
        }
        // If an exception is caught, sum is still 0, so this meter adds 0 instead of aborting the
        // card.
        return sum;
    }

    /**
     * Average monthly usage overall: total difference * 30.436 (days per month) / number of days
     */
    private double calcMonthlyAll(Dta dta){
        double sum = 0;
        try {
            sum = dta.getDifferenceAll();
            // For example, a difference of 300 over 90 daily items gives 300 * 30.436 / 90, about
            // 101.45.
            int days = dta.getDailyItems().size();
            if (days == 0) {
                return 0;
            }
            sum = (sum) * (30.436) / days;
        }
        catch (Exception e){
            Rollbar.instance().error(e);
            e.printStackTrace();
            return 0;
        }
        return sum;
    }

    @Override
    protected int setLayoutId() {
        // This is the outer card frame; addLayout places c_usage_group inside it.
        return R.layout.card_layout_cardview_shadow;
    }

}
