/*
 * Fragment base that puts a vertical LinearLayout under pull-to-refresh for subclasses to fill
 * with views. Views are found in onCreateView, then onActivityCreated sets the refresh listener
 * and posts the first load with the spinner showing; the subclass ends each load with
 * refreshFinished, since nothing else stops the spinner.
 */
package com.renravel.vlib.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renravel.vlib.R;

public abstract class SwipeRefreshVertical extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mVll;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is fixed here, so the swipe_refresh_layout and lib_vll lookups always use
        // this one resource.
        View mainView = inflater.inflate(R.layout.fragment_swipe_refresh_vll, null);
        mSwipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        mVll = mainView.findViewById(R.id.lib_vll);
        onInitAfterView();
        return mainView;
    }

    protected void onInitAfterView(){

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        onBuildAtRefresh();
                    }
                }
        );
        // Posting defers turning on the spinner and calling onBuildAtFirstLoad to the view's
        // message queue.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onBuildAtFirstLoad();
            }
        });
    }

    /**
     * A pull reruns the first load unless a subclass overrides this.
     */
    protected void onBuildAtRefresh(){
        onBuildAtFirstLoad();
    }

    protected void setBgColor(){
        getVerticalLinearLayout().setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    /**
     * Sets the container's colour directly; setBgColor does the same with white.
     */
    public void setBackground(@ColorInt int color){
        mVll.setBackgroundColor(color);
    }

    @Override
    public Context getContext(){
        return context;
    }

    public void refreshFinished(){
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Subclasses add their content views to this container.
     */
    public LinearLayout getVerticalLinearLayout(){
        return mVll;
    }

    public abstract void onBuildAtFirstLoad();
}
