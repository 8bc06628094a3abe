/*
 * Fills the fragment's main vertical layout with one meter card for each meter in the group
 * currently set in Global, loaded through DbAdapterAll. When that group has no meters, it shows a
 * single empty-state view with the group's icon and title instead. onBuild runs the same
 * rebuildView that outside callers can use to refresh.
 */
package com.renravel.juicecounter.start;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.main.MainActivity;
import com.renravel.juicecounter.meter.CardMeterInList;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.fragment.LinerLayoutFragment;

import java.util.List;

public class FragmentStartOverview extends LinerLayoutFragment {

    /**
     * The arguments bundle stays empty, and the shown code never reads it.
     */
    public static FragmentStartOverview newInstance() {
        Bundle args = new Bundle();
        FragmentStartOverview fragment = new FragmentStartOverview();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBuild() {
        rebuildView();
    }

    public void rebuildView() {
        // Clearing first lets rebuildView run repeatedly without stacking duplicate cards.
        getMainLL().removeAllViews();
        List<IMeter> meters = DbAdapterAll.meterGetAllGroup(getContext(), Global.getGroupSet(getContext()));
        if (meters.size() == 0) {
            Log.d("xxxxxxxxx","GROUPPP");
            IGroup group = Global.getGroupSetObj(getContext());
            // With no group object set, the layout is left empty, with neither cards nor the
            // empty-state view.
            if (group != null) {
                Log.d("xxxxxxxxx","GROUPPP:"+group.getId());
                View inflated = LayoutInflater.from(getContext()).inflate(R.layout.fragment_overview_empty, null);
                ImageView icon = inflated.findViewById(R.id.f_o_empty_icon);
                group.setIconDrawable(getContext(),icon);
                ((TextView)inflated.findViewById(R.id.f_o_empty_title)).setText(group.getTitle());
                getMainLL().addView(inflated);
            }
        }
        else {
            for (IMeter item : meters) {
                // The cast requires the host activity to be MainActivity, or it throws
                // ClassCastException.
                getMainLL().addView(new CardMeterInList((MainActivity) getActivity(), item));
            }
        }
    }
}
