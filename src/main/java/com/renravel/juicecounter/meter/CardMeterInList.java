/*
 * Builds one card in the main meter list. The constructor adds the meter layout, binds its views,
 * tints the card's left side with the meter's colour, then posts a task on the main looper that
 * loads the meter's entries from the database and fills the texts through build. build shows the
 * first entry and the monthly average, or an empty message when there are no entries, and installs
 * two click handlers. Both handlers start an activity on the hosting MainActivity with the meter
 * id under "meterId" and request code 7477.
 */
package com.renravel.juicecounter.meter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.ActivityEntriesTabs;
import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.lib.F;
import com.renravel.juicecounter.main.MainActivity;
import com.renravel.vlib.card.CardExtender;

import java.util.List;

public class CardMeterInList extends CardExtender {

    @BindView(R.id.i_plv_title)
    TextView title;
    @BindView(R.id.i_plv_consumption)
    TextView consumption;
    @BindView(R.id.i_plv_units)
    TextView units;
    @BindView(R.id.i_plv_consumption_month)
    TextView consumptionMonth;
    @BindView(R.id.i_plv_units_month)
    TextView unitsMonth;
    @BindView(R.id.i_plv_last_updated)
    TextView lastUpdated;
    @BindView(R.id.i_plv_more)
    ImageView more;
    @BindView(R.id.card_ll)
    LinearLayout cardLL;


    private IMeter meter;
    private MainActivity activity;

    /**
     * addLayout must run before ButterKnife.bind, because binding searches this card for the meter
     * layout's ids and throws if they are missing.
     */
    public CardMeterInList(final MainActivity context, final IMeter meter) {
        super(context);
        CardView cv = findViewById(R.id.card_view);
        this.meter = meter;
        this.activity = context;
        this.addLayout(R.layout.i_meter_listview);
        ButterKnife.bind(this);
        cardLL.setBackgroundColor(meter.getColorResource());//Set color for left card side
        // Posting defers the database read and build until after the constructor returns; the
        // handler uses the main looper, so the read still runs on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                List<IEntry> list = DbAdapterAll.entryAllForMeter(getContext(), meter.getId());
                build(list);
            }
        });
    }

    private void build(List<IEntry> entries) {
        if(entries.size() != 0){
            // The first list element is shown as the current reading and supplies the last-updated
            // date, so the display depends on the order entryAllForMeter returns.
            consumption.setText(entries.get(0).getValueS());
            units.setText(meter.getUnits());

            consumptionMonth.setText(F.doubleToStringP(F.getMonthAverage(getContext(), entries)));
            unitsMonth.setText(meter.getUnits());
            // Appends to the label's current text, so the layout's text acts as the prefix; a
            // second build call would append another date.
            lastUpdated.setText(lastUpdated.getText().toString() + ": " + entries.get(0).getDteS("dd MMM"));
        }else{
            // With no entries, the consumption and unit views keep their layout text, and only
            // this label changes.
            lastUpdated.setText(R.string.error_nothing_to_display);
        }
        // The title is set in both branches.
        title.setText(meter.getTitle());

        more.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // The menu is built and inflated anew on each tap; MenuBuilder and MenuPopupHelper
                // are restricted appcompat classes, which is why the lint check is suppressed
                // above.
                MenuBuilder menuBuilder = new MenuBuilder(getContext());
                MenuInflater inflater = new MenuInflater(getContext());
                inflater.inflate(R.menu.menu_popup_meter, menuBuilder);

                MenuPopupHelper optionsMenu = new MenuPopupHelper(getContext(), menuBuilder, v);
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        if (item.getItemId() == R.id.menu_popup_schedule_edit) {
                            Intent intentEdit = new Intent(getContext(), ActivityMeterEdit.class);
                            intentEdit.putExtra("meterId", meter.getId());
                            activity.startActivityForResult(intentEdit, 7477);
                            return true;
                        }
                        // Any other menu item is reported as unhandled.
                        return false;
                    }
                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                    }
                });

                optionsMenu.show();

            }
        });

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the card opens the entries screen for this meter.
                Intent i = new Intent(getContext(), ActivityEntriesTabs.class);
                i.putExtra("meterId", meter.getId());
                // Both launches use request code 7477, so MainActivity receives the same code
                // whichever screen returns.
                activity.startActivityForResult(i, 7477);
            }
        });
    }


    /**
     * Supplies the outer card frame to CardExtender; the meter content is added separately by
     * addLayout in the constructor.
     */
    @Override
    protected int setLayoutId() {
        return R.layout.card_layout_cardview;
    }

}
