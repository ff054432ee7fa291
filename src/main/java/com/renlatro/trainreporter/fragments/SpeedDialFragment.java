/*
 * Shows speed-dial actions in a two-column grid and opens the screen for a tapped action. A tap
 * uses its position to index the list from getSpeedDialActions, so that list's order has to match
 * the order the adapter shows. Id 12 goes to the food order page. Every other id loads its
 * fragment, showing an interstitial first when the settings flag is on. Creating the view also
 * sends tracking and tries an interstitial. Ad failures are only logged.
 */
package com.renlatro.trainreporter.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.common.managers.AdMobManager;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.adapters.SpeedDialActionAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.entities.SpeedDialActionOption;
import com.renlatro.trainreporter.ui.controls.RecyclerTouchListener;

import java.util.List;

public class SpeedDialFragment extends BaseFragment {
    View rootView;

    /*Recycler View*/
    RecyclerView recyclerView;

    SpeedDialActionAdapter actionAdapter;
    List<SpeedDialActionOption> actionOptions;

    /**
     * Needs rootView already inflated, so it is called after the inflate in onCreateView.
     */
    void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        updateRecyclerLayout();
        // Tells the RecyclerView its size does not depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);
    }

    private void updateRecyclerLayout() {
        actionAdapter = new SpeedDialActionAdapter(mActivity);
        recyclerView.setAdapter(actionAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_speed_dial, container, false);
        this.setNavigationId(0);
        this.setFragmentType(17);
        super.onCreate(savedInstanceState);

        setupRecyclerView();
        // Fetched after the grid is set up; the touch handler reads it only when an item is
        // tapped.
        actionOptions = BaseApplication.getInstance().getSpeedDialActions();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, recyclerView, new IClickHandler() {
            @Override
            public void onItemClicked(View view, int position) {
                int id = actionOptions.get(position).getHomeActionOption().getId();
                // 12 opens the food order page instead of a fragment
                if (id == 12) {
                    startActivityFromURLForFoodOrder("speed_dial", "", "");
                } else {
                    // An ad failure is caught and logged, so the fragment for the id still loads.
                    if (BaseApplication.getInstance().getApplicationSettings().isUseMntes()) {
                        try {
                            AdMobManager.getInstance().showInterstital(mActivity, "TrainReporterPrefFile");
                        } catch (Exception e) {
                            Helpers.logDebug(e);
                            logException(e);
                        }
                    }
                    loadFragment(id);
                }
            }

            @Override
            public void onItemLongClicked(View view, int position) {

            }

            @Override
            public void onButtonAction(View view, int position) {

            }
        }));
        sendTrack();
        // This attempt does not check the settings flag; a failure is logged and the view is still
        // returned.
        try {
            AdMobManager.getInstance().showInterstital(mActivity, "TrainReporterPrefFile");
        } catch (Exception e) {
            Helpers.logDebug(e);
            logException(e);
        }
        setNativeAdd(rootView);
        return rootView;
    }

}
