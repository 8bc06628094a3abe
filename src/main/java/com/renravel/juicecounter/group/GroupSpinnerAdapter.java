/*
 * Feeds a spinner whose rows show a group's title and icon instead of the plain strings passed to
 * ArrayAdapter. ArrayAdapter takes its item count from objects, while each row reads groups at the
 * same position, so groups needs an entry for every position of objects, in the same order.
 */
package com.renravel.juicecounter.group;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravel.juicecounter.R;

import java.util.List;

public class GroupSpinnerAdapter extends ArrayAdapter<String> {
    List<IGroup> groups;
    Activity activity;
    public GroupSpinnerAdapter(Activity context, int textViewResourceId,
                      String[] objects, List<IGroup> groups) {
        super(context, textViewResourceId, objects);
        this.groups = groups;
        activity = context;

    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }
    /**
     * Inflates a new row on every call, ignoring convertView, and serves both the closed spinner
     * and its drop-down list.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View mySpinner = inflater.inflate(R.layout.group_spinner, parent, false);
        TextView main_text = mySpinner.findViewById(R.id.spinner_text);
        main_text.setVisibility(View.VISIBLE);
        main_text.setText(groups.get(position).getTitle());
        ImageView left_icon = mySpinner.findViewById(R.id.spinner_icon);
        groups.get(position).setIconDrawable(activity, left_icon);
        return mySpinner;
    }
}
