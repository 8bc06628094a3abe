/*
 * Feeds a RecyclerView exactly one centred text row whose text is the string resource given at
 * construction, so a list can show a message where data would be.
 */
package com.renravel.vlib.views;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter with a single row that shows a message instead of data.
 */
public class NoDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A string resource id, not the text itself; it is resolved when each row is bound.
     */
    private final int stringId;

    public NoDataAdapter(int stringId) {
        this.stringId = stringId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(32, 64, 32, 64);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the TextView built in code;
        // the padding values are in pixels.
        return new RecyclerView.ViewHolder(tv) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(stringId);
    }

    @Override
    public int getItemCount() {
        // Always one row, so onBindViewHolder only sees position 0 and ignores it.
        return 1;
    }
}
