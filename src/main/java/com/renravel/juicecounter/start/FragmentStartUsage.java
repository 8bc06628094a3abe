/*
 * Shows usage cards for the meters of the group currently set in Global, with one CardUsageGroup
 * for each unit of measure. A spinner offers "all time" plus each year that has entries, and a
 * switch picks totals or monthly averages. Both listeners store the choice in fields and call
 * initCards, which regroups the meters and replaces every card. onBuild must look up the spinner
 * and switch before rebuildView, because initSpinner attaches listeners to them.
 */
package com.renravel.juicecounter.start;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.juicecounter.usage.CardUsageGroup;
import com.renravel.vlib.fragment.LinerLayoutFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentStartUsage extends LinerLayoutFragment {

    private Spinner spinner;
    private Switch switcher;
    /**
     * The defaults, totals over all years, match the switch unchecked and the spinner at position
     * 0.
     */
    private int displayType = CardUsageGroup.DISPLAY_TYPE_ALL;
    private String yearSelected = CardUsageGroup.YEARS_ALL;
    /**
     * Recreated on every initCards call, so it always holds the grouping behind the cards on
     * screen.
     */
    private ArrayList<ArrayList<IMeter>> metersByUnits;

    public static FragmentStartUsage newInstance() {
        Bundle args = new Bundle();
        FragmentStartUsage fragment = new FragmentStartUsage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBuild() {
        // These views come from getView, so the layout given by onLayoutSet must already be
        // inflated.
        spinner = getView().findViewById(R.id.fragment_usage_spinner);
        switcher = getView().findViewById(R.id.fragment_usage_switch);

        rebuildView();
    }

    public void rebuildView() {
        // No cards are built here directly; they appear once a spinner selection or a switch
        // change calls initCards.
        initSpinner();
    }

    private void initSpinner() {
        String allYears = getString(R.string.spinner_all_time);
        List<IEntry> entries = DbAdapterAll.entryAllGroupByYear(getContext(), Global.getGroupSet(getContext()));
        final List<String> spinnerArray = new ArrayList<>();
        // The localized all-time label occupies index 0, so each year sits one position after its
        // entry.
        spinnerArray.add(allYears);
        for (IEntry yearE : entries) {
            // Each year-grouped entry adds its date as a four-digit year string, which later
            // serves as the year key for CardUsageGroup.
            spinnerArray.add(yearE.getDteS("yyyy"));
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getContext(), R.layout.big_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);

        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to the YEARS_ALL constant rather than the label text, which
                // differs by language.
                if (position == 0) {
                    yearSelected = CardUsageGroup.YEARS_ALL;
                } else {
                    yearSelected = spinnerArray.get(position);
                }
                initCards();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    displayType = CardUsageGroup.DISPLAY_TYPE_MONTHLY;
                    initCards();
                } else {
                    // The toggle is disabled
                    displayType = CardUsageGroup.DISPLAY_TYPE_ALL;
                    initCards();
                }
            }
        });
    }

    private void initCards(){
        metersByUnits = new ArrayList<>();
        // Grouping only compares each meter with the one before it, so it relies on this query
        // returning meters sorted by units. For example, units kWh, kWh, m3 give the groups [kWh,
        // kWh] and [m3]. The case-insensitive match puts "kWh" and "KWH" in the same group.
        List<IMeter> meters = DbAdapterAll.meterOrderByUnits(getContext(),Global.getGroupSet(getContext()));

        int index = 0;
        for (IMeter meter : meters){
            if (index == 0){
                ArrayList<IMeter> metersTmp = new ArrayList<>();
                metersTmp.add(meter);
                metersByUnits.add(metersTmp);
            }
            else {
                if(meter.getUnits().equalsIgnoreCase(meters.get(index-1).getUnits())){
                    ArrayList<IMeter> metersTmp = metersByUnits.get(metersByUnits.size()-1);
                    metersTmp.add(meter);
                }
                else{ //other unit
                    ArrayList<IMeter> metersTmp = new ArrayList<>();
                    metersTmp.add(meter);
                    metersByUnits.add(metersTmp);
                }
            }
            index++;
        }
        getMainLL().removeAllViews();

        for (ArrayList<IMeter> metersTmp: metersByUnits){
            // Every group holds at least one meter, which CardUsageGroup needs because it reads
            // meters.get(0).
            getMainLL().addView(new CardUsageGroup(getContext(),metersTmp,yearSelected,displayType));
        }
    }

    @Override
    protected int onLayoutSet() {
        return R.layout.fragment_usage;
    }
}
