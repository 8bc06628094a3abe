/*
 * Abstract LinearLayout that inflates a subclass-chosen layout into itself, then offers helpers to
 * fill text views and to append inflated sub-layouts into the card_ll container.
 */
package com.renravel.vlib.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravel.vlib.R;

public abstract class CardExtender extends LinearLayout{
    private View mainLayout;
    /**
     * Initialized before the constructor body runs, so the subclass's setLayoutId executes before
     * that subclass's own fields are assigned and must not depend on them.
     */
    private final int card_extender_layout = setLayoutId();
    protected abstract int setLayoutId();

    public CardExtender(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(card_extender_layout, this);
    }

    public void setTV(int id, int value){
        TextView view = findViewById(id);
        view.setText(String.valueOf(value));
    }
    public void setTV(int id, String value){
        TextView view = findViewById(id);
        view.setText(value);
    }

    public View addLayout(int layoutResId){
        LinearLayout lv = findViewById(R.id.card_ll);
        View subLayout = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        lv.addView(subLayout);
        return subLayout;
    }
}
