package com.renravel.juicecounter.entries;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renravel.juicecounter.R;

import java.util.ArrayList;

/**
 * Lists the readings of one day (time, value and units) and shows itself when built. Tapping a
 * row edits that reading, its delete icon deletes it; both close the dialog first.
 */
public class DialogMultipleTimesList {
    private AlertDialog dialog;

    public DialogMultipleTimesList(Context context, ArrayList<IEntry> items, String units, final DialogMultipleTimesListListener listener) {
        View v = View.inflate(context, R.layout.dialog_multiple_times_list, null);
        LinearLayout list = v.findViewById(R.id.d_mt_list);

        for (final IEntry entry : items) {
            View row = View.inflate(context, R.layout.i_multiple_times_row, null);
            TextView time = row.findViewById(R.id.i_mt_time);
            TextView value = row.findViewById(R.id.i_mt_value);
            ImageView delete = row.findViewById(R.id.i_mt_delete);

            time.setText(entry.getDteS("HH:mm"));
            value.setText(entry.getValue() + " " + units);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    listener.onEdit(entry);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    listener.onDelete(entry);
                }
            });

            list.addView(row);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // All readings share one day, so the first one's date is the title.
        if (items.size() > 0) {
            builder.setTitle(items.get(0).getDteS("dd MMM yyyy"));
        }
        builder.setView(v);
        builder.setNegativeButton(R.string.button_cancel, null);
        // The click listeners use this field; no click can arrive before the dialog is shown.
        this.dialog = builder.show();
    }

    public interface DialogMultipleTimesListListener {
        void onDelete(IEntry entry);
        void onEdit(IEntry entry);
    }
}
