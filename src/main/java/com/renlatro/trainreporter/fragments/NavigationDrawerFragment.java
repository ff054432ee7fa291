/*
 * Builds the navigation drawer's menu as a RecyclerView fed by DrawerAdapter, and on a tap stores
 * the previous and new navigation ids in the BaseApplication singleton before calling navigateTo
 * with the new id. The host calls setUp with the DrawerLayout and Toolbar. setUp attaches an
 * ActionBarDrawerToggle whose callbacks rebuild the options menu, move the floating button and
 * fade the toolbar while the drawer moves. onResume re-highlights the entry for the stored current
 * navigation id, so the highlight follows navigation made elsewhere.
 */
package com.renlatro.trainreporter.fragments;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.adapters.DrawerAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.ui.controls.RecyclerTouchListener;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class NavigationDrawerFragment extends BaseFragment {

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View containerView;
    /**
     * Becomes true when onCreate gets a non-null saved state, meaning the fragment is being
     * recreated rather than created fresh.
     */
    private boolean mFromSavedInstance;

    RecyclerView drawerMenu;
    DrawerAdapter drawerAdapter;
    View drawerView;
    HomeFragmentActivity homeActivity;

    public View getDrawerView() {
        return drawerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFromSavedInstance = true;
        }
        // The host must be a HomeFragmentActivity, otherwise this cast throws ClassCastException
        // when the fragment is created.
        homeActivity = (HomeFragmentActivity) mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerMenu = (RecyclerView) drawerView.findViewById(R.id.drawerMenu);
        ImageView drawerImage =  (ImageView) drawerView.findViewById(R.id.imageView);
        // Draws a 72-size white transit icon from the Material icon font as the drawer header
        // image.
        drawerImage.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_directions_transit, 72, R.color.white));
        drawerAdapter = new DrawerAdapter(mActivity);
        drawerMenu.setAdapter(drawerAdapter);
        drawerMenu.setLayoutManager(new LinearLayoutManager(mActivity));
        drawerMenu.addOnItemTouchListener(new RecyclerTouchListener(mActivity, drawerMenu, new IClickHandler() {
            @Override
            public void onItemClicked(View view, int position) {
                // The row position is turned into the adapter's option id, and that id is what
                // gets stored and navigated to. The previous id must be saved before the current
                // one is overwritten, or both would hold the new value.
                int optionId = drawerAdapter.getOptionItemId(position);
                // Keep track of Previous Screen
                BaseApplication.getInstance().setPreviousNavigationId(BaseApplication.getInstance().getCurrentNavigationId());
                // Save the current or latest navigation id
                BaseApplication.getInstance().setCurrentNavigationId(optionId);
                // Navigate to required place
                navigateTo(optionId);
            }

            // Long clicks and button actions on drawer rows do nothing.
            @Override
            public void onItemLongClicked(View view, int position) {

            }

            @Override
            public void onButtonAction(View view, int position) {

            }
        }));

        return drawerView;
    }

    /**
     * Needs setUp to have run first, since mDrawerLayout is only assigned there.
     */
    public void hideDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * onResume passes the stored navigation id to this same adapter method.
     */
    public void setSelected(int position) {
        drawerAdapter.setSelected(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the highlight from the application-wide current id each time the screen
        // returns.
        drawerAdapter.setSelected(BaseApplication.getInstance().getCurrentNavigationId());
    }


    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = mActivity.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The two string resources are the open and close descriptions the toggle reports.
        mDrawerToggle = new ActionBarDrawerToggle(mActivity, drawerLayout, toolbar, R.string.ga_drawer_open, R.string.ga_drawer_closed) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Each drawer callback logs any exception instead of letting it escape into the
                // drawer's event handling.
                try {
                    LogDebug("onDrawerOpened");
                    super.onDrawerOpened(drawerView);
                    // Asks the activity to rebuild its options menu for the new drawer state.
                    mActivity.invalidateOptionsMenu();
                    closeFloatingAction(false);
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    // When the drawer closes, the application hides everything it hides on
                    // fragment changes.
                    LogDebug("onDrawerClosed");
                    super.onDrawerClosed(drawerView);
                    mActivity.invalidateOptionsMenu();
                    BaseApplication.getInstance().hideAllOnFragmentChanges();
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                try {
                    // Toolbar alpha is 1 - slideOffset / 2, so offset 0 gives 1.0, 0.5 gives 0.75
                    // and a fully open drawer gives 0.5; the toolbar never drops below half
                    // opacity.
                    super.onDrawerSlide(drawerView, slideOffset);
                    //Move Floating button on slide
                    translateFloatingButton(slideOffset);
                    //Set Toolbar Opacity
                    toolbar.setAlpha(1 - slideOffset / 2);
                } catch (Exception e) {
                    logException(e);
                }
            }
        };

        // Registering the toggle as a listener is what routes the open, close and slide events to
        // the overrides above.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer layout has settled, making the toggle
        // icon match the drawer's real open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDrawerToggle.syncState();
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }


}
