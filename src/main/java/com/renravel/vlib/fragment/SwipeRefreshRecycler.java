/*
 * Fragment base showing a RecyclerView under pull-to-refresh. onCreateView inflates the layout and
 * wires a vertical LinearLayoutManager; onActivityCreated paints the background, routes each pull
 * to onBuildAtRefresh and posts the first load with the spinner already showing. Subclasses load
 * data in onBuildAtFirstLoad and must then call refreshFinished or drawError, since nothing else
 * stops the spinner.
 */
package com.renravel.vlib.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renravel.vlib.R;
import com.renravel.vlib.views.NoDataAdapter;

public abstract class SwipeRefreshRecycler extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mMainLayout;
    private Context context;
    private RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout from an overridden onLayoutSet needs the swipe_refresh_layout, lib_recycled and
        // main_layout ids, or the setLayoutManager call throws on a null recycler.
        View mainView = inflater.inflate(onLayoutSet(), null);
        mSwipeRefreshLayout = mainView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = mainView.findViewById(R.id.lib_recycled);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mMainLayout = mainView.findViewById(R.id.main_layout);
        onInitAfterView();
        return mainView;
    }

    protected int onLayoutSet(){
        return R.layout.fragment_swipe_refresh_recycler;
    }


    protected void onInitAfterView(){

    }

    /**
     * Replaces any current adapter with a NoDataAdapter built from the string resource id and
     * stops the spinner.
     */
    public void drawError(int stringId){
        NoDataAdapter adapter = new NoDataAdapter(stringId);
        getRecyclerView().setAdapter(adapter);
        refreshFinished();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBgColor();
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        onBuildAtRefresh();
                    }
                }
        );
        // Posted rather than run directly, so turning on the spinner and starting the first load
        // happen from the view's message queue after this callback returns.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onBuildAtFirstLoad();
            }
        });
    }

    /**
     * Defaults to repeating the first load; override for a different refresh.
     */
    protected void onBuildAtRefresh(){
        onBuildAtFirstLoad();
    }


    /**
     * White by default; called from onActivityCreated, so overrides run after the views exist.
     */
    protected void setBgColor(){
        getMainLayout().setBackgroundColor(Color.parseColor("#FFFFFF"));
    }


    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    @Override
    public Context getContext(){
        return context;
    }

    public void refreshFinished(){
        mSwipeRefreshLayout.setRefreshing(false);
    }


    public RecyclerView getRecyclerView(){
        return mRecyclerView;
    }

    public abstract void onBuildAtFirstLoad();

    public LinearLayout getMainLayout() {
        return mMainLayout;
    }
}
