/*
 * Shows one meter's readings in a RecyclerView where position 0 is a summary header card and every
 * later position is one entry row. The meter, entry list and Dta come either from newInstance or,
 * when meterId is null, from DbAdapterAll using the "meterId" argument. A pull-to-refresh reloads
 * them and merges the day groups with all raw entries. invalidateRV stores the list, computes
 * trends and installs a fresh adapter. Each row compares its entry with the next list item for
 * value, day gap and trend. The header's spinner switches the summary between all-time figures
 * from the entry list and one year's figures from Dta.
 */
package com.renravel.juicecounter.entries;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.lib.Dta;
import com.renravel.juicecounter.lib.F;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.fragment.SwipeRefreshRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries tab
 * - summary header with a period selector (all time or a single year)
 * - list of all entries of the meter
 */
public class FragmentEntriesList extends SwipeRefreshRecycler {
    /**
     * Fields filled by newInstance are not in the Bundle, so after the system recreates the
     * fragment they are null; a null meterId is the signal the build methods use to reload from
     * the database.
     */
    private String meterId;
    private IMeter meter;
    private List<IEntry> entries;
    private Dta dta;

    /**
     * Only meterId goes into the arguments; the first Bundle is replaced by the second one. meter,
     * entries and dta live only in fields and are rebuilt from the database on recreation.
     */
    public static FragmentEntriesList newInstance(String meterId, IMeter meter, List<IEntry> entries, Dta dta){
        Bundle args = new Bundle();
        FragmentEntriesList f = new FragmentEntriesList();
        f.setArguments(args);

        f.meterId = meterId;
        f.meter = meter;
        f.entries = entries;
        f.dta = dta;

        args = new Bundle();
        args.putString("meterId", meterId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onBuildAtFirstLoad(){
        if(meterId == null){
            meterId = getArguments().getString("meterId");

            meter = DbAdapterAll.meterGetById(getContext(), meterId);
            entries = DbAdapterAll.entryAllForMeterGroupByDate(getContext(), meterId);

            // The cast requires entryAllForMeterGroupByDate to return an ArrayList, otherwise a
            // ClassCastException is thrown.
            dta = new Dta(meter, (ArrayList<IEntry>) entries);
        }

        invalidateRV(meter, entries);
    }

    @Override
    protected void onBuildAtRefresh() {
        if(meterId == null){
            meterId = getArguments().getString("meterId");
        }

        // Reloads on every refresh, even when the fields are set, so edits and deletions made
        // elsewhere show up.
        meter = DbAdapterAll.meterGetById(getContext(), meterId);
        entries = DbAdapterAll.entryAllForMeterGroupByDate(getContext(), meterId);


        // Dta is built from the date-grouped list before entries is replaced below, so the
        // header's per-year figures come from the grouped entries, not the mapped ones.
        dta = new Dta(meter, (ArrayList<IEntry>) entries);
        // Combines every raw entry of the meter with the grouped list; the result becomes the row
        // list and the input for the trends.
        entries = F.entryHelperGroupAllMapping(
                DbAdapterAll.entryAllForMeter(getContext(), meterId),
                entries
        );

        invalidateRV(meter, entries);

    }

    /**
     * The adapter is replaced rather than notified, so the header and every row are bound anew
     * with the new meter and list. drawResultViewHolder reads trends.get(i) with the row's list
     * index, so the trend list must be indexed like entries.
     */
    public void invalidateRV(IMeter meter, List<IEntry> entries){
        this.meter = meter;
        this.entries = entries;

        List<Trend> trends = F.calculateTrends(entries);

        RecyclerAdapter adapter = new RecyclerAdapter(entries);
        adapter.setTrends(trends);

        getRecyclerView().setAdapter(null);
        getRecyclerView().setAdapter(adapter);

        refreshFinished();
    }


    /**
     * Positions are shifted by one: position 0 is the header and position p shows items.get(p -
     * 1), both when drawing and in the click handlers.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        private List<IEntry> items;
        private List<Trend> trends;

        RecyclerAdapter(List<IEntry> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == TYPE_HEADER){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_cardview_shadow, parent, false);
                return new HeaderViewHolder(v);
            }else{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_entry_row, parent, false);
                return new ItemViewHolder(v);
            }
        }

        @Override
        public int getItemCount() {
            // One extra position for the header, so 3 entries give 4 positions and an empty list
            // still shows the header.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if(isPositionHeader(position)){
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        }

        public void setTrends(List<Trend> trends) {
            this.trends = trends;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {


            if (viewHolder instanceof HeaderViewHolder) {
                drawHeaderViewHolder(viewHolder, i);
            }else{
                drawResultViewHolder(viewHolder, i);
            }

        }

        /**
         * Fills one entry row; after the shift, i is the index into items and into trends.
         */
        private void drawResultViewHolder(RecyclerView.ViewHolder viewHolder, int i){
            i -= 1; // shift 1 for header

            IEntry entry = items.get(i);

            final ItemViewHolder holder = ((ItemViewHolder)viewHolder);

            holder.value.setText(String.valueOf(entry.getValue()));
            holder.value_unit.setText(String.valueOf(
                    meter.getUnits()
            ));

            // The last item has no following entry to compare with, so its difference, day gap,
            // daily and trend fields are not set.
            if(i != items.size() - 1) {
                IEntry entry_diff = items.get(i + 1);
                int day_diff;

                // The difference is this entry minus the following list item, e.g. 1250 and 1200
                // give 50.
                double diff = entry.getValue() - entry_diff.getValue();
                // getDte is handled as seconds, and integer division truncates: a 36-hour gap
                // (129600 s) shows as 1 day, 172800 s as 2 days.
                day_diff = (entry.getDte() - entry_diff.getDte()) / 60 / 60 / 24;

                holder.diff.setText(F.doubleToStringP(diff));
                holder.diff_unit.setText(meter.getUnits());

                // A gap of 1 day or less, including 0, uses the singular string.
                String days_diff_string = (day_diff > 1) ? getString(R.string.inview_days) : getString(R.string.inview_day);
                holder.dte_diff.setText(day_diff + " " + days_diff_string);

                holder.daily.setText(
                        getString(R.string.inview_daily_str, trends.get(i).getDiffS(), meter.getUnits()));
                holder.trend.setText(
                        getString(R.string.inview_trend_str, trends.get(i).getTrendS(), meter.getUnits())
                );
                // A trend of exactly zero is grey, a negative one green and a positive one red.
                if (trends.get(i).trend == 0) {
                    holder.trend.setTextColor(
                            ContextCompat.getColor(getContext(), R.color.md_grey_500)
                    );
                }else {
                    if (trends.get(i).trend < 0) {
                        holder.trend.setTextColor(
                                ContextCompat.getColor(getContext(), R.color.md_green_500)
                        );
                    } else {
                        holder.trend.setTextColor(
                                ContextCompat.getColor(getContext(), R.color.md_red_500)
                        );
                    }

                }
            }

            // The footer is shown only under the last row, where i + 1 equals the list size.
            if (i+1 == items.size()) {
                holder.footer.setVisibility(View.VISIBLE);
            }else{
                holder.footer.setVisibility(View.GONE);
            }

            holder.dte.setText(entry.getDteS("dd MMM yyyy HH:mm"));

            // getMoreForDay counts this entry's day group; with 3 readings on the day the badge
            // reads "+2", and with a single reading it is hidden.
            if(entry.getMoreForDay().size() > 1) {
                holder.dte_badge.setVisibility(View.VISIBLE);
                holder.dte_badge.setText("+" + (entry.getMoreForDay().size() - 1));
            }else{
                holder.dte_badge.setVisibility(View.GONE);
            }


        }

        /**
         * Rebuilds the period spinner on each bind: "all time" at index 0, then each year key from
         * Dta in the map's own order. The summary texts are filled only from the selection
         * listener; the Spinner reports its initial selection at index 0, which runs calcAllTime.
         */
        private void drawHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i){
            final HeaderViewHolder holder = ((HeaderViewHolder)viewHolder);


            final String all_time = getString(R.string.spinner_all_time);

            List<String> spinnerArray =  new ArrayList<String>();


            spinnerArray.add(all_time);
            for(String year : dta.getYearRawItems().keySet() ) {
                spinnerArray.add(year);
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinner.setAdapter(spinnerArrayAdapter);

            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if(pos == 0) {
                        calcAllTime(holder);
                    }else{
                        String val = holder.spinner.getSelectedItem().toString();
                        // Only four-character labels such as "2023" are taken as years; any other
                        // value leaves the summary as it was.
                        if(val.length() == 4) {
                            calcYear(holder, val);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Appends two inflated sub-layouts to the card's card_ll: the period selector first, then
         * the two-column summary. This is done once per holder, so rebinding never adds them
         * again.
         */
        public final class HeaderViewHolder extends RecyclerView.ViewHolder{
            Spinner spinner;

            TextView year_juice;
            TextView year_costs;
            TextView month_juice;
            TextView month_costs;

            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);

                LinearLayout card_ll         = itemView.findViewById(R.id.card_ll);


                View view1 = LayoutInflater.from(getContext()).inflate(R.layout.i_period_summary,null);
                card_ll.addView(view1);
                spinner = view1.findViewById(R.id.i_period_spinner);

                View view2 = LayoutInflater.from(getContext()).inflate(R.layout.i_toolbar_summary_2c,null);
                card_ll.addView(view2);
                year_juice = view2.findViewById(R.id.a_tb_sum_year_juice);
                month_juice = view2.findViewById(R.id.a_tb_sum_month_juice);
                year_costs = view2.findViewById(R.id.a_tb_sum_year_cost);
                month_costs = view2.findViewById(R.id.a_tb_sum_month_cost);
            }
        }

        /**
         * Click and long-click listeners cover the whole row; both handlers map the adapter
         * position back to items with pos - 1.
         */
        public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
            TextView value, value_unit, diff, diff_unit, daily, trend;
            TextView dte, dte_diff, dte_badge;
            LinearLayout footer;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);



                value = itemView.findViewById(R.id.i_er_value);
                value_unit = itemView.findViewById(R.id.i_er_value_unit);
                diff = itemView.findViewById(R.id.i_er_diff);
                diff_unit = itemView.findViewById(R.id.i_er_diff_unit);

                daily = itemView.findViewById(R.id.i_er_diff_daily);
                trend = itemView.findViewById(R.id.i_er_diff_trend);

                dte = itemView.findViewById(R.id.i_er_dte);
                dte_diff = itemView.findViewById(R.id.i_er_dte_dif);
                dte_badge = itemView.findViewById(R.id.i_er_dte_badge);

                footer = itemView.findViewById(R.id.i_er_footer);
            }

            @Override
            public void onClick(View v) {
                final int pos = getAdapterPosition();
                final IEntry entry = items.get(pos - 1);

                // Days with several readings open a list dialog so the user picks which reading to
                // edit or delete; a single reading goes straight to the activity's editor. Both
                // paths need the host activity to be ActivityEntriesTabs for the cast.
                if(entry.getMoreForDay().size() > 1) {
                    new DialogMultipleTimesList(
                            getContext(), entry.getMoreForDay(), meter.getUnits(),
                            new DialogMultipleTimesList.DialogMultipleTimesListListener() {
                                @Override
                                public void onDelete(IEntry _entry) {
                                    askAndDelete(_entry);
                                }

                                @Override
                                public void onEdit(IEntry _entry) {
                                    ((ActivityEntriesTabs) getActivity()).dialogCreateEditEntry(_entry);
                                }
                            });
                }else {
                    ((ActivityEntriesTabs) getActivity()).dialogCreateEditEntry(entry);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                final int pos = getAdapterPosition();

                // on long click - delete entry
                final IEntry entry = items.get(pos - 1);

                // Returning false leaves the long press unconsumed, so readings on multi-reading
                // days can only be deleted through the list dialog's onDelete.
                if(entry.getMoreForDay().size() > 1){
                    return false;
                }

                askAndDelete(entry);

                return true;
            }

            /**
             * Asks for confirmation. On OK the entry is removed by id, then the activity reloads
             * the entries and syncs; the cancel button only closes the dialog.
             */
            private void askAndDelete(final IEntry item){
                AlertDialog dialog = new AlertDialog
                        .Builder(getContext())
                        .create();

                dialog.setTitle(getString(R.string.dialog_title_delete_item));

                dialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DbAdapterAll.removeEntry(getContext(), item.getId());
                                ((ActivityEntriesTabs)getActivity()).reloadEntries();
                                ((ActivityEntriesTabs)getActivity()).syncData();
                            }
                        });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                dialog.show();
            }
        }

        private boolean isPositionHeader(int position){
            return position == 0;
        }


        /**
         * An empty list leaves the header untouched. The cost views are shown when either the
         * per-unit or the fixed tariff is positive.
         */
        private void calcAllTime(HeaderViewHolder holder){
            if(items.size() == 0){
                return;
            }

            if(meter.getTarif_costs() > 0 || meter.getTarif_costs_fix() > 0) {
                holder.month_costs.setVisibility(View.VISIBLE);
                holder.year_costs.setVisibility(View.VISIBLE);
                double juice = F.getFullConsumptionDif(items);

                // The day count handed to costsWithDaysFix is F.getDaysDiff plus 2.
                int days = F.getDaysDiff(items) + 2;

                holder.year_juice.setText(juice + " " + meter.getUnits());

                double costs = F.costsWithDaysFix(meter, juice, days);
                holder.year_costs.setText(F.doubleToStringP(costs) + " " + meter.getTarif_costs_currency());

                double month_juice = F.getMonthAverage(getContext(), items);
                holder.month_juice.setText(F.doubleToStringP(month_juice) + " " + meter.getUnits());

                double month_costs = F.costsWithMonthFix(meter, month_juice);
                holder.month_costs.setText(F.doubleToStringP(month_costs) + " " + meter.getTarif_costs_currency());


            }else{
                // Without a tariff the cost views are removed from the layout, and the total uses
                // the first element of the string form from getFullConsumptionDifAsS.
                holder.month_costs.setVisibility(View.GONE);
                holder.year_costs.setVisibility(View.GONE);

                String summ[] = F.getFullConsumptionDifAsS(getContext(), items);
                holder.year_juice.setText(summ[0] + " " + meter.getUnits());

                double month_juice = F.getMonthAverage(getContext(), items);
                holder.month_juice.setText(F.doubleToStringP(month_juice) + " " + meter.getUnits());
            }
        }


        /**
         * Uses the year's stored values from Dta. The consumption is the last value minus the
         * first, and the number of values serves as the day count d.
         */
        private void calcYear(HeaderViewHolder holder, String year){

            // full consumption
            int size = dta.getYearRawItems().get(year).size();
            Double first =dta.getYearRawItems().get(year).get(0);
            Double last = dta.getYearRawItems().get(year).get(size - 1);

            // dif
            double dif = last - first;
            // days
            int d = dta.getYearRawItems().get(year).size();

            if(d == 0){
                return;
            }


            // With a tariff, the yearly cost is computed from dif and d. Without one, the cost
            // views are hidden with INVISIBLE, which keeps their space, unlike calcAllTime's GONE.
            if(meter.getTarif_costs() > 0 || meter.getTarif_costs_fix() > 0) {
                holder.month_costs.setVisibility(View.VISIBLE);
                holder.year_costs.setVisibility(View.VISIBLE);

                holder.year_juice.setText(F.doubleToStringP(dif)  + " " + meter.getUnits());

                double costs = F.costsWithDaysFix(meter, dif, d);
                holder.year_costs.setText(F.doubleToStringP(costs) + " " + meter.getTarif_costs_currency());

            }else{
                holder.month_costs.setVisibility(View.INVISIBLE);
                holder.year_costs.setVisibility(View.INVISIBLE);
                holder.year_juice.setText(F.doubleToStringP(dif)  + " " + meter.getUnits());
            }
                // 30.436 days per month on average
                double avg_per_month = dif * 30.436 / d;
                // Example: 365 values running from 1000 to 4650 give dif 3650 and 3650 * 30.436 /
                // 365 = 304.36 per month. The monthly cost text is written even when its view is
                // hidden.
                holder.month_juice.setText(F.doubleToStringP(avg_per_month) + " " + meter.getUnits());
                double costs_per_month = F.costsWithMonthFix(meter, avg_per_month);
                holder.month_costs.setText(F.doubleToStringP(costs_per_month) + " " + meter.getTarif_costs_currency());
        }
    }
}
