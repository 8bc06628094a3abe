/*
 * Lists one row per month from Dta.getMonthlyItems, plus a floating button that opens the monthly
 * chart activity for the meter. The meter and Dta come from newInstance or, when meterId is null,
 * are rebuilt from DbAdapterAll using the "meterId" argument. A refresh always reloads them and
 * calls invalidateRV, which installs a new adapter. Each bind lets the month row compute its
 * figures with the context before its formatted strings are read.
 */
package com.renravel.juicecounter.entries;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.charts.ActivityChartsMonthly;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.lib.Dta;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.fragment.SwipeRefreshRecycler;

import java.util.ArrayList;
import java.util.List;

public class FragmentMonthlyList extends SwipeRefreshRecycler {

    private String meterId;
    private IMeter meter;
    /**
     * Package-private, unlike the other fields; like them it is lost when the fragment is
     * recreated, since only meterId is in the arguments.
     */
    Dta dta;

    /**
     * Only meterId is stored in the arguments; the first Bundle is replaced by the second.
     */
    public static FragmentMonthlyList newInstance(String meterId, IMeter meter, Dta dta){
        Bundle args = new Bundle();
        FragmentMonthlyList f = new FragmentMonthlyList();
        f.setArguments(args);

        f.meterId = meterId;
        f.meter = meter;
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
            List<IEntry> entries = DbAdapterAll.entryAllForMeterGroupByDate(getContext(), meterId);

            dta = new Dta(meter, (ArrayList<IEntry>) entries);
        }

        // The button comes from the layout given by onLayoutSet; that layout must contain
        // floating_chart or this call returns null.
        FloatingActionButton floating_chart = getView().findViewById(R.id.floating_chart);
        floating_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityChartsMonthly.class);
                // The chart activity gets the id from the loaded meter under the "meterId" key.
                intent.putExtra("meterId", meter.getId());
                startActivity(intent);
            }
        });

        invalidateRV(meter, dta);
    }

    @Override
    protected void onBuildAtRefresh() {
        if(meterId == null){
            meterId = getArguments().getString("meterId");
        }

        // Reloads on every refresh, so changes made in other tabs appear in the monthly rows.
        meter = DbAdapterAll.meterGetById(getContext(), meterId);
        List<IEntry> entries = DbAdapterAll.entryAllForMeterGroupByDate(getContext(), meterId);

        dta = new Dta(meter, (ArrayList<IEntry>) entries);
        dta.logData();

        invalidateRV(meter, dta);
    }

    public void invalidateRV(IMeter meter, Dta dta){
        this.meter = meter;
        this.dta = dta;

        // The rows are exactly Dta's monthly items, so a new Dta is needed for any change to show.
        RecyclerAdapter adapter = new RecyclerAdapter(dta.getMonthlyItems());

        getRecyclerView().setAdapter(null);
        getRecyclerView().setAdapter(adapter);

        refreshFinished();
    }


    @Override
    protected int onLayoutSet(){
        return R.layout.fragment_monthly_fab;
    }


    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<IMonthlyRow> items;

        RecyclerAdapter(List<IMonthlyRow> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_monthly_row, parent, false);
            ResultViewHolder vh = new ResultViewHolder(v);

            // Non-recyclable holders are dropped once they scroll away, so each bind writes into a
            // freshly inflated row, at the cost of one inflation per row shown.
            vh.setIsRecyclable(false);

            return vh;

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            IMonthlyRow item = items.get(i);
            // calc runs on every bind, including when a row scrolls back into view, before any of
            // its getters are read.
            item.calc(getContext());

            ResultViewHolder holder = ((ResultViewHolder)viewHolder);

            holder.month.setText(item.getMonthYearAsStr());
            holder.value_avg.setText(item.getConsumpDifAsString());

            holder.value_month_sum.setText(item.getSumAsString());
            holder.value_month_sum_units.setText(meter.getUnits());

            holder.costs_avg_day.setText(item.getAvgCostsAsString());

            holder.costs_sum.setText(item.getSumCostsAsString());
            holder.costs_sum_units.setText(meter.getTarif_costs_currency());

            // Only the last month row shows the footer.
            if (i == items.size()-1) {
                holder.footer.setVisibility(View.VISIBLE);
            }else{
                holder.footer.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        private boolean isPositionFooter(int position) {
            return position == (getItemCount() - 1);
        }

        private boolean isPositionHeader(int position){
            return position == 0;
        }

        public final class ResultViewHolder extends RecyclerView.ViewHolder{
            TextView value_avg;
            TextView value_month_sum, value_month_sum_units;
            TextView costs_avg_day, costs_sum, costs_sum_units;
            TextView month;
            LinearLayout footer;

            public ResultViewHolder(@NonNull View itemView) {
                super(itemView);


                month               = itemView.findViewById(R.id.i_monthly_month);

                value_avg           = itemView.findViewById(R.id.i_monthly_consump_avr);
                value_month_sum     = itemView.findViewById(R.id.i_monthly_sum);
                value_month_sum_units=itemView.findViewById(R.id.i_monthly_sum_units);

                costs_avg_day       = itemView.findViewById(R.id.i_monthly_cost_avr);

                costs_sum           = itemView.findViewById(R.id.i_monthly_cost_sum);
                costs_sum_units     = itemView.findViewById(R.id.i_monthly_cost_sum_units);



                // Uses the same footer id as the entry rows, so i_monthly_row must declare a view
                // with i_er_footer.
                footer = itemView.findViewById(R.id.i_er_footer);
            }
        }

    }
}
