/*
 * Home screen that lists action options in a RecyclerView, shown either as a two-column grid or as
 * a single-column list. The chosen layout is stored as a boolean preference. The list and grid
 * icons write that preference and then call updateRecyclerLayout, which rebuilds the view from it.
 * Tapping an item looks up the option at that position in the application's home action options.
 * It then either starts the food-order flow or loads the fragment matching that option's id.
 */
package com.renlatro.trainreporter.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.adapters.HomeActionAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.entities.HomeActionOption;
import com.renlatro.trainreporter.ui.controls.RecyclerTouchListener;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.List;

public class HomeFragment extends BaseFragment
{
    private static String LAYOUT_SETTING="Is_Layout_grid";


    HomeActionAdapter adapter;
    RecyclerView recyclerView;
    View rootView;

    /**
     * Must run after rootView has been inflated, because the RecyclerView is looked up inside it.
     */
    void setupRecyclerView() {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        updateRecyclerLayout();
        recyclerView.setHasFixedSize(true);
    }
    /**
     * Reads the layout preference, defaulting to grid (true) when nothing is saved, and passes
     * that mode to a new adapter. Each toggle therefore replaces both the adapter and the layout
     * manager instead of changing them in place.
     */
    private void updateRecyclerLayout(){
        boolean grid=Helpers.getBooleanAsPreference("TR_Application_Data",LAYOUT_SETTING,true);
        adapter = new HomeActionAdapter(mActivity,grid);
        recyclerView.setAdapter(adapter);
        // With true, items sit two to a row; with false, each item takes its own row.
        if (grid)
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        else
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * Click positions are used as indexes into this list, so its order must match the order of the
     * items the adapter shows.
     */
    List<HomeActionOption> actionOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_home, container, false);
        setNavigationId(0);
        setFragmentType(1);
        super.onCreate(savedInstanceState);

        setupRecyclerView();
        actionOptions = BaseApplication.getInstance().getHomeActionOptions();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity,recyclerView, new IClickHandler() {
            @Override
            public void onItemClicked(View view, int position) {
                // Option id 12 goes to startActivityFromURLForFoodOrder, and every other id is
                // handed to loadFragment.
                int id=actionOptions.get(position).getId();
                if (id==12)
                    startActivityFromURLForFoodOrder("home","","");
                else
                    loadFragment(id);
            }

            @Override
            public void onItemLongClicked(View view, int position) {

            }

            @Override
            public void onButtonAction(View view, int position) {

            }
        }));

        sendTrack();
        ImageView linear=(ImageView)rootView.findViewById(R.id.linear);
        ImageView grid=(ImageView)rootView.findViewById(R.id.grid);

        linear.setImageDrawable(FontIconHelper.getFontDrawable(mActivity,MaterialIcons.md_list));
        grid.setImageDrawable(FontIconHelper.getFontDrawable(mActivity,MaterialIcons.md_grid_on));
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference has to be saved first, because updateRecyclerLayout reads the
                // mode back from it rather than taking it as an argument.
                Helpers.saveBooleanAsPreference("TR_Application_Data",LAYOUT_SETTING,false);
                updateRecyclerLayout();
            }
        });
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helpers.saveBooleanAsPreference("TR_Application_Data",LAYOUT_SETTING,true);
                updateRecyclerLayout();
            }
        });
        setNativeAdd(rootView);
        return rootView;
    }
}
