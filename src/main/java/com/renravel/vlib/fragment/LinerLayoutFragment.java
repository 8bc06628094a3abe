/*
 * Fragment base that inflates a layout, keeps its main_layout LinearLayout for subclasses to fill,
 * and calls onBuild once the hosting activity is created; onInitAfterView runs earlier, inside
 * onCreateView.
 */
package com.renravel.vlib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renravel.vlib.R;

public abstract class LinerLayoutFragment extends Fragment {
    private LinearLayout mMainLayout;
    private Context context;
    private int setLayout;
    private LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so getMainLL can inflate again later; any layout returned by onLayoutSet must
        // contain R.id.main_layout.
        this.inflater = inflater;
        this.setLayout = onLayoutSet();
        View mainView = inflater.inflate(setLayout, null);
        mMainLayout = mainView.findViewById(R.id.main_layout);

        onInitAfterView();
        return mainView;
    }

    protected void onInitAfterView(){

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onBuild();
    }

    protected int onLayoutSet(){
        return R.layout.fragment_linear_layout;
    }


    /**
     * When mMainLayout is null this inflates a fresh, detached copy of the layout, which requires
     * onCreateView to have run so inflater and setLayout are set.
     */
    public LinearLayout getMainLL(){
        if(mMainLayout == null) {
            View mainView = inflater.inflate(setLayout, null);
            mMainLayout = mainView.findViewById(R.id.main_layout);
        }
        return mMainLayout;
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    /**
     * Returns the context saved in onAttach, null before attachment.
     */
    @Override
    public Context getContext() {
        return context;
    }

    public abstract void onBuild();
}
