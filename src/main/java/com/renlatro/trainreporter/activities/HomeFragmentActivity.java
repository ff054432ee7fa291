/*
 * Hosts the app's main screen. onCreate builds the toolbar, the navigation drawer and the floating
 * action menus for each screen, and shows the first fragment. It then starts backend requests for
 * server URLs, settings, notifications and locales, and subscribes to push topics. Request
 * callbacks chain further work: the notification response starts the master-train sync and the
 * notification dialog, and a successful locale reconciliation ends by showing the first-launch
 * change log. Screens change through navigateTo and a fragment stack kept on BaseApplication,
 * which onBackPressed pops. EventBus events drive the ad timer, the PNR screen reload and the
 * delete-with-undo snackbar.
 */
package com.renlatro.trainreporter.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatro.common.asynctasks.LongTaskHandler;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ShareType;
import com.renlatro.common.helpers.Common;
import com.renlatro.common.helpers.Json;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.common.managers.AdMobManager;
import com.renlatro.common.managers.AppsPromoter;
import com.renlatro.common.managers.AppsRater;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.IntentServiceBuilder;
import com.renlatro.trainreporter.Utils.NotificationUtils;
import com.renlatro.trainreporter.Utils.SnackBarNotification;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.common.BaseActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.ReleaseConstants;
import com.renlatro.trainreporter.common.TrainReporterApplicationSettings;
import com.renlatro.trainreporter.common.TrainReporterSettings;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.customtab.CustomTabActivityHelper;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.database.KeyValueDbHelper;
import com.renlatro.trainreporter.entities.FloatingButtonContainer;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.entities.MasterTrain;
import com.renlatro.trainreporter.entities.Notification;
import com.renlatro.trainreporter.events.AdsChangeEvent;
import com.renlatro.trainreporter.events.ItemDeletedEvent;
import com.renlatro.trainreporter.events.ItemPermanentDeletedEvent;
import com.renlatro.trainreporter.events.ItemRestoredEvent;
import com.renlatro.trainreporter.events.PNRStatusUpdatedEvent;
import com.renlatro.trainreporter.events.SnackBarDismissedEvent;
import com.renlatro.trainreporter.fragments.NavigationDrawerFragment;
import com.renlatro.trainreporter.fragments.PNRStatus1;
import com.renlatro.trainreporter.fragments.PreferencesFragment;
import com.renlatro.trainreporter.fragments.SpeedDialFragment;
import com.renlatro.trainreporter.fragments.StaticDataFragment;
import com.renlatro.trainreporter.payloads.FetchMasterTrainData;
import com.renlatro.trainreporter.responses.LocaleResponse;
import com.renlatro.trainreporter.responses.MasterTrainResponse;
import com.renlatro.trainreporter.responses.TrainReporterServerUrlsResponse;
import com.renlatro.trainreporter.services.LocaleDownloadService;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.helper.StringUtil;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import org.greenrobot.eventbus.EventBus;

/**
 * Activity that owns navigation for the whole app. It registers itself on BaseApplication as the
 * home activity in onCreate and onResume, and clears that reference in onDestroy. EventBus
 * registration is paired between onCreate and onDestroy, and the network receiver between onStart
 * and onStop.
 */
public class HomeFragmentActivity extends BaseActivity {
    /**
     * Drawer fragment looked up in onCreate. navigateTo and onBackPressed keep its selected item
     * in step with currentNavigationId.
     */
    NavigationDrawerFragment navigationDrawer;
    /**
     * Fetched again in onResume as well as in onCreate, and passed to Helpers.loadFragment for
     * every fragment swap.
     */
    FragmentManager fragmentManager;

    RelativeLayout floatingMenuContainer;
    /**
     * Preference key for the first-launch flag. onCreate appends the version code, so each new
     * version counts as a first launch again; for example, version code 57 gives
     * "isFirstLaunch_57". Because this is an instance field, a recreated activity starts again
     * from the bare key and never gets two suffixes.
     */
    public String IS_FIRST_LAUNCH = "isFirstLaunch";
    /**
     * True only when the versioned key had not been stored yet. It chooses the full or the
     * incremental master-train endpoint, selects the first-launch notification, and keeps
     * interstitial ads from showing.
     */
    boolean isFirstLaunch;
    /**
     * Starts at -1 and is set by navigateTo or onBackPressed to the id that the drawer highlights.
     */
    int currentNavigationId = -1;
    /**
     * Set by the first back press at the bottom of the fragment stack and cleared 2000 ms later. A
     * second press inside that window finishes the activity.
     */
    private boolean backPressedToExitOnce = false;
    /**
     * Chosen on a background thread by showCustomNotification, then read on the UI thread by its
     * dialog and button handlers.
     */
    Notification currentNotification;
    private Toolbar toolbar;
    /**
     * Filled from the File_Content intent extra and exposed through the getter, with no further
     * processing in this class.
     */
    private String importedFileContent;
    /**
     * Starts equal to isFirstLaunch and is cleared on the first call to showFirstTimeChanges, so
     * the change log opens at most once per activity instance.
     */
    boolean shouldShowChanges;
    /**
     * Set after the receiver's retry of getBaseUrls and never reset in this class, so connectivity
     * broadcasts trigger at most one retry.
     */
    private boolean isConnected;
    /**
     * Becomes true only after a server-URL response with IsSuccess. Once it is set, the network
     * receiver stops retrying.
     */
    boolean serverUrlsLoaded;
    /**
     * Retries getBaseUrls when a connectivity or Wi-Fi broadcast arrives and four conditions hold:
     * the status is not 0, the URLs are still missing, onCreate has run, and no retry has happened
     * yet. The receiver is registered in onStart and unregistered in onStop.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Helpers.debugIntent(intent);
            if (Helpers.getConnectivityStatus() != 0 && !serverUrlsLoaded && isAppInitialized) {
                if (!isConnected) {
                    getBaseUrls();
                    isConnected = true;
                }
            }
        }
    };
    /**
     * Binds the Custom Tabs service in onStart and unbinds it in onStop. Its connection callback
     * is set in onCreate.
     */
    private CustomTabActivityHelper customTabActivityHelper;
    /**
     * Repeating ad timer created in setTimer from houseKeeping and cancelled in onDestroy.
     */
    private Timer timer;

    public String getImportedFileContent() {
        return importedFileContent;
    }

    public void setImportedFileContent(String importedFileContent) {
        this.importedFileContent = importedFileContent;
    }

    /**
     * The stack lives on BaseApplication rather than in the activity. onCreate replaces it with an
     * empty stack and onDestroy clears it.
     */
    public Stack<BaseFragment> getFragmentStack() {
        return BaseApplication.getInstance().getFragmentStack();
    }

    /**
     * Runs when the existing activity receives a new intent. setIntent makes later getIntent calls
     * return it, and the same extras handling as in onCreate follows.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        checkForUpdatedPNR(intent);
    }

    /**
     * Acts on extras that notifications or other apps deliver. Each key is checked on its own, so
     * one intent can trigger several actions. A null intent does nothing.
     */
    private void checkForUpdatedPNR(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("updatedPNRs")) {
                // getExtras is non-null here because hasExtra returned true. The updated PNR list
                // is stored first, then the alarm service is started with alarm_type 6.
                setUpdatedPNR(intent.getExtras().getStringArrayList("updatedPNRs"));
                new IntentServiceBuilder.Builder().serviceClass(TrainReporterAlarmService.class)
                        .put("alarm_type", 6).build().start();
            }
            if (intent.hasExtra("pnrToOrderFood")) {
                String pnr = intent.getExtras().getString("pnrToOrderFood");
                // Clears shown notifications before opening the food-order page for the PNR taken
                // from the extra.
                NotificationUtils.clearNotifications();
                startActivityFromURLForFoodOrder("pnr_journey_wish_notification", pnr, "");
            }
            if (intent.hasExtra("newsUrl")) {
                // The news extra is opened as a URL after clearing notifications, just like the
                // food-order path.
                NotificationUtils.clearNotifications();
                startActivityFromURL(intent.getExtras().getString("newsUrl"));
            }
            if (intent.hasExtra("File_Content")) {
                // The imported content is only stored here; other code reads it through
                // getImportedFileContent.
                setImportedFileContent(intent.getExtras().getString("File_Content"));
            }
        }
    }

    /**
     * Runs all topic subscriptions in a background task so that startup is not held up by them.
     * Debug builds also join a separate debug topic.
     */
    private void subscribeToChannels() {

        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                FirebaseMessaging.getInstance().subscribeToTopic("main_tr");
                FirebaseMessaging.getInstance().subscribeToTopic("tr_news");
                FirebaseMessaging.getInstance().subscribeToTopic("tr_silent");

                // Leave the channels of earlier versions before joining the current one
                for (int i = 10; i <= BaseApplication.getInstance().getVersionCode(); i++) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("tr_version_" + i);
                }
                // With version code 12, the loop leaves tr_version_10, tr_version_11 and
                // tr_version_12, and this line then rejoins tr_version_12. The current version's
                // topic is therefore the last request. Version codes below 10 are never
                // unsubscribed.
                FirebaseMessaging.getInstance().subscribeToTopic("tr_version_" + BaseApplication.getInstance().getVersionCode());
                if (BaseApplication.getInstance().isDebug()) {
                    subscribeToDebugChannel();
                }
            }

            @Override
            public void onCompleted() {

            }
        });


    }

    /**
     * Configures the buttons of one floating menu. The buttons, viewTags and icons arrays are read
     * at the same index, so all three must have the same length; a shorter viewTags or icons array
     * throws ArrayIndexOutOfBoundsException. Each button gets a localized label when getTextId
     * maps it, then its tag and icon, and is appended to the container's button list.
     */
    private void initializeFloatingButtons(FloatingButtonContainer floatingMenuContainer, int[] buttons, int[] viewTags, MaterialIcons[] icons) {
        ArrayList<FloatingActionButton> floatingActionButtons = floatingMenuContainer.getFloatingActionButtons();
        for (int i = 0; i < buttons.length; i++) {
            // The lookup runs inside the menu view, not the whole activity. Ids such as
            // trainSchedule, trainStatus and refresh occur in several menus, and an activity-wide
            // lookup would always return the same view.
            FloatingActionButton floatingActionButton = (FloatingActionButton) floatingMenuContainer.getFloatingActionMenu().findViewById(buttons[i]);
            int textId = getTextId(buttons[i]);
            // getTextId returns 0 for ids it does not map, and in that case the button keeps the
            // label from the layout.
            if (textId != 0) {
                floatingActionButton.setLabelText(KeyValueDbHelper.getInstance().get(textId, getResources().getResourceEntryName(textId)));
            }
            // The tags passed by initializeFloatingMenus are all powers of two: 1, 2, 4 and so on
            // up to 4096.
            floatingActionButton.setTag(viewTags[i]);
            floatingActionButton.setImageDrawable(FontIconHelper.getFontDrawable(HomeFragmentActivity.this, icons[i]));
            floatingActionButtons.add(floatingActionButton);

        }
    }

    /**
     * Builds six floating menus. Each is wrapped in a FloatingButtonContainer and stored in a new
     * SparseArray under an integer key: 7, 9, 3, 11, 12 or 20. The method also sets the icons of
     * the separate alarm and food-order buttons. It must run after setContentView, because every
     * view is found by id.
     */
    private void initializeFloatingMenus() {
        setFloatingActionButton((FloatingActionButton) findViewById(R.id.floatActionButton));
        getFloatingActionButton().setImageDrawable(FontIconHelper.getFontDrawable(HomeFragmentActivity.this, MaterialIcons.md_alarm_on));

        setOrderFood((FloatingActionButton) findViewById(R.id.orderFood));
        getOrderFood().setImageDrawable(FontIconHelper.getFontDrawable(HomeFragmentActivity.this, MaterialIcons.md_local_dining));

        FloatingActionMenu pnrFloatingMenu = (FloatingActionMenu) findViewById(R.id.pnrFloatingMenu);
        // A new SparseArray replaces any earlier one, so calling this again discards containers
        // built before.
        setFloatingActionMenusContainer(new SparseArray<FloatingButtonContainer>());
        SparseArray<FloatingButtonContainer> container = getFloatingActionMenusContainer();
        FloatingButtonContainer pnrFloatingContainer = new FloatingButtonContainer();
        pnrFloatingContainer.setFloatingActionMenu(pnrFloatingMenu);
        // Every menu built here closes when the user touches outside it.
        pnrFloatingContainer.getFloatingActionMenu().setClosedOnTouchOutside(
                true);
        // Seven PNR actions. Tags pair with buttons by position: R.id.refresh gets 4, R.id.sms
        // gets 8, and R.id.seatMap gets 16.
        initializeFloatingButtons(pnrFloatingContainer, new int[]{R.id.refresh, R.id.sms, R.id.trainSchedule, R.id
                        .trainStatus, R.id.share, R.id.pnrSchedule, R.id.seatMap},
                new int[]{4, 8, 128, 32, 2, 1, 16},
                new MaterialIcons[]{MaterialIcons.md_refresh, MaterialIcons.md_message, MaterialIcons.md_today, MaterialIcons
                        .md_track_changes, MaterialIcons.md_share, MaterialIcons.md_alarm_off, MaterialIcons
                                .md_airline_seat_recline_extra});

        container.put(7, pnrFloatingContainer);


        FloatingButtonContainer trainScheduleContainer = new FloatingButtonContainer();
        FloatingActionMenu trainScheduleFloatingMenu = (FloatingActionMenu) findViewById(R.id.trainScheduleFloatingMenu);
        trainScheduleContainer.setFloatingActionMenu(trainScheduleFloatingMenu);
        trainScheduleContainer.getFloatingActionMenu().setClosedOnTouchOutside(
                true);

        // Two buttons, with tags 32 and 2. They share their ids with buttons in the PNR menu and
        // are told apart only by the menu they were found in.
        initializeFloatingButtons(trainScheduleContainer, new int[]{R.id.trainStatus, R.id.share}, new int[]{32, 2},
                new MaterialIcons[]{MaterialIcons.md_track_changes, MaterialIcons.md_share});
        container.put(9, trainScheduleContainer);
        FloatingButtonContainer trainStatusContainer = new FloatingButtonContainer();
        FloatingActionMenu trainStatusFloatingMenu = (FloatingActionMenu) findViewById(R.id.trainStatusFloatingMenu);
        trainStatusContainer.setFloatingActionMenu(trainStatusFloatingMenu);
        trainStatusContainer.getFloatingActionMenu().setClosedOnTouchOutside(
                true);

        initializeFloatingButtons(trainStatusContainer, new int[]{R.id.refresh, R.id.trainSchedule}, new int[]{4, 128},
                new MaterialIcons[]{MaterialIcons.md_refresh, MaterialIcons.md_today});
        container.put(3, trainStatusContainer);

        FloatingButtonContainer seatDetailsContainer = new FloatingButtonContainer();
        FloatingActionMenu seatDetailsFloatingMenu = (FloatingActionMenu) findViewById(R.id.trainSeatDetailsFloatingMenu);
        seatDetailsContainer.setFloatingActionMenu(seatDetailsFloatingMenu);
        seatDetailsContainer.getFloatingActionMenu().setClosedOnTouchOutside(
                true);

        // Four buttons with tags 128, 32, 256 and 1024, in the order the ids are listed.
        initializeFloatingButtons(seatDetailsContainer, new int[]{R.id.trainSchedule, R.id.trainStatus, R.id
                .fairDetails, R.id.orderFood}, new int[]{128, 32, 256, 1024},
                new MaterialIcons[]{MaterialIcons.md_today, MaterialIcons.md_track_changes,
                MaterialIcons.md_account_balance_wallet, MaterialIcons.md_local_dining});
        container.put(11, seatDetailsContainer);


        FloatingButtonContainer fairDetailsContainer = new FloatingButtonContainer();
        FloatingActionMenu fairDetailsFloatingMenu = (FloatingActionMenu) findViewById(R.id.trainFairDetailsFloatingMenu);
        fairDetailsContainer.setFloatingActionMenu(fairDetailsFloatingMenu);
        fairDetailsContainer.getFloatingActionMenu().setClosedOnTouchOutside(
                true);

        // Same layout as the seat-details menu, except the third button is seatDetails with tag 64
        // instead of fairDetails.
        initializeFloatingButtons(fairDetailsContainer, new int[]{R.id.trainSchedule, R.id.trainStatus, R.id
                .seatDetails, R.id.orderFood}, new int[]{128, 32, 64, 1024},
                new MaterialIcons[]{MaterialIcons.md_today, MaterialIcons
                        .md_track_changes, MaterialIcons.md_airline_seat_recline_extra,
                MaterialIcons.md_local_dining});
        container.put(12, fairDetailsContainer);

        FloatingButtonContainer mealContainer = new FloatingButtonContainer();
        FloatingActionMenu mealFloatingMenu = (FloatingActionMenu) findViewById(R.id.mealCardFloatingMenu);
        mealContainer.setFloatingActionMenu(mealFloatingMenu);
        mealContainer.getFloatingActionMenu().setClosedOnTouchOutside(
                true);

        // The two buttons get the largest tags, 2048 and 4096.
        initializeFloatingButtons(mealContainer, new int[]{R.id.complainAction, R.id.checkOnBrowser}, new int[]{2048, 4096},
                new MaterialIcons[]{MaterialIcons.md_warning, MaterialIcons.md_open_in_browser});
        container.put(20, mealContainer);
    }

    /**
     * Maps a floating button id to its label string resource. It returns 0 for ids it does not
     * know, and the caller treats 0 as "keep the layout label".
     */
    private int getTextId(int buttonId) {
        switch (buttonId) {
            case R.id.refresh:
                return R.string.ga_refresh;
            case R.id.sms:
                return R.string.ga_sendSMS;
            case R.id.trainSchedule:
                return R.string.ga_trainSchedule;
            case R.id.trainStatus:
                return R.string.ga_trainStatus;
            case R.id.share:
                return R.string.ga_share;
            case R.id.pnrSchedule:
                return R.string.ga_pnrStatusAlert;
            case R.id.seatMap:
                return R.string.ga_seatMap;
            case R.id.fairDetails:
                return R.string.ga_fairDetails;
            case R.id.seatDetails:
                return R.string.ga_seatDetails;
            case R.id.orderFood:
                return R.string.ga_orderFood;
            case R.id.complainAction:
                return R.string.ga_floating_lodge_complain;
            case R.id.checkOnBrowser:
                return R.string.ga_floating_check_on_web;
            default:
                return 0;
        }
    }

    /**
     * Runs the chores that follow startup on the thread-pool executor: interstitial ads, the
     * repeating ad timer, the app promoter dialog and the rate-app prompt. The promoter and rater
     * each have their own try/catch, so a failing promoter does not skip the rater. The outer
     * catch logs anything else.
     */
    private void houseKeeping(boolean isFirstLaunch) {
        new LongTaskHandler(getLogger()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ILongTask[]{new
                ILongTask() {
                    @Override
                    public void doTask() {
                        try {

                            showInterstitialAds(HomeFragmentActivity.this.isFirstLaunch);
                            // setTimer reads getAdsDelayInSeconds. Timer.schedule throws
                            // IllegalArgumentException for a period of 0 or less. In that case the
                            // outer catch logs it, and the promoter and rater steps after this
                            // line do not run.
                            setTimer();

                            // The promoter runs only when the settings carry a non-empty details
                            // list.
                            if (BaseApplication.getInstance().getApplicationSettings().getDetails() != null && BaseApplication.getInstance()
                                    .getApplicationSettings().getDetails().size() > 0) {
                                try {
                                    AppsPromoter.appPromoterLaunched(HomeFragmentActivity.this, BaseApplication
                                            .getInstance().getApplicationSettings(), "TrainReporterPrefFile", BaseApplication.getInstance()
                                            .getCurrentPackageName(), R.layout.promodialog, R.id.tvPromoHeading, R.id.btnCheck,
                                            R.id.btnNotNow, R.id.imgView, BaseApplication.getInstance()
                                                    .getRequestQueue(), false, R.style.customDialog);
                                } catch (Exception e) {
                                    logException(e);
                                }
                            }
                            try {
                                // The launch and day thresholds for the prompt come from the
                                // server settings, together with the preference file name and the
                                // dialog layout ids.
                                AppsRater.appRaterLaunched(HomeFragmentActivity.this, BaseApplication.getInstance()
                                                .getApplicationSettings().getLaunchesUntilPromt(), BaseApplication.getInstance()
                                                .getApplicationSettings().getDaysUntilPromt(), getString(R.string.app_name),
                                        BaseApplication
                                                .getInstance()
                                                .getCurrentPackageName(), "TrainReporterPrefFile", R.layout.ratedialog, R
                                                .id.tvRateDialogHeading, R.id.btnRate,
                                        R.id.btnNotNow, R.id.btnNoThanks, false, R.style.customDialog);

                            } catch (Exception e) {

                                logException(e);
                            }
                        } catch (Exception e) {
                            Helpers.logDebug(e);
                            logException(e);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                }});
    }

    /**
     * Order matters here. The layout must be set before any findViewById. The fragment stack and
     * the drawer must exist before navigateTo(0) uses them. The versioned first-launch flag must
     * be read before the requests whose callbacks rely on it are started.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customTabActivityHelper = new CustomTabActivityHelper();
        boolean needInit = true;
        // Set before onStart registers the network receiver, so the receiver may act from its
        // first broadcast.
        isAppInitialized = true;
        // Removes the window's own background drawable, so only the layout is drawn behind the
        // content.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.a_home);


        initializeDetails();
        setCoordinatorLayout((CoordinatorLayout) findViewById(R.id.coordinator_layout));
        setAppBarLayout((AppBarLayout) this.findViewById(R.id.appBarLayout));
        floatingMenuContainer = (RelativeLayout) findViewById(R.id.floatingActionMenuContainer);
        setDebug(true);
        setLogCategory("TrainReporterLogCategory");
        // A new empty stack on each creation. AddToStack, onBackPressed and getFragmentStack all
        // work on this shared instance.
        BaseApplication.getInstance().setFragmentStack(new Stack<BaseFragment>());
        fragmentManager = getSupportFragmentManager();
        BaseApplication.getInstance().setHomeActivity(this);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.ic_launcher);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Helpers.setTitle(HomeFragmentActivity.this, getString(R.string.app_name));
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id
                .fragment_navigation_drawer);
        navigationDrawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawerLayout), toolbar);
        // Example: with version code 57 the key becomes "isFirstLaunch_57", and a missing key
        // reads as true.
        IS_FIRST_LAUNCH += "_" + Integer.toString(BaseApplication.getInstance().getVersionCode());
        isFirstLaunch = Helpers.getBooleanAsPreference("TrainReporterPrefFile", IS_FIRST_LAUNCH, true);
        shouldShowChanges = isFirstLaunch;

        // The flag is stored as false right away, so later launches of the same version skip this
        // block. Then the journey-wish alarm is started and the old database is removed in the
        // background.
        if (isFirstLaunch) {
            Helpers.saveBooleanAsPreference("TrainReporterPrefFile", IS_FIRST_LAUNCH, false);
            setJourneyWisher();
            deleteOldDbIfExists();
        }
        // The floating menus stay hidden while they are built and become visible after
        // houseKeeping has been started.
        floatingMenuContainer.setVisibility(View.INVISIBLE);
        initializeFloatingMenus();

        // Only a fresh start loads the first fragment. After recreation, the fragment manager
        // restores the fragments that were shown.
        if (savedInstanceState == null) {
            navigateTo(0);
        }


        if (savedInstanceState != null) {
            needInit = false;
        }

        // Receives false after recreation and true on a fresh start.
        houseKeeping(needInit);
        floatingMenuContainer.setVisibility(View.VISIBLE);
        // Each of these requests sets up its own callbacks, and none waits for another here. The
        // master-train sync and the notification dialog start from getNotifications' callbacks.
        getBaseUrls();
        getSettings();
        getNotifications();
        subscribeToChannels();
        // When the Custom Tabs service connects after binding in onStart, the food-order page is
        // prepared with mayLaunchUrl. Failures are only logged.
        customTabActivityHelper.setConnectionCallback(new CustomTabActivityHelper.ConnectionCallback() {
                                                          @Override
                                                          public void onCustomTabsConnected() {
                                                              try {
                                                                  customTabActivityHelper.mayLaunchUrl(Uri.parse("http://omitra.in/services/FoodOnPnr.html"), null, null);
                                                              } catch (Exception e) {
                                                                  logException(e);
                                                              }
                                                          }

                                                          @Override
                                                          public void onCustomTabsDisconnected() {

                                                          }
                                                      }
        );

        // Handles the extras of the launching intent; intents that arrive later come through
        // onNewIntent.
        checkForUpdatedPNR(getIntent());
        getLocales();
        // Registered after the views and fields that the event handlers touch have been set up,
        // and unregistered in onDestroy.
        EventBus.getDefault().register(HomeFragmentActivity.this);


    }

    /**
     * Runs only on the first launch of a version, and does the database removal on a background
     * task.
     */
    private void deleteOldDbIfExists() {
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                BaseApplication.getInstance().getDataBaseHelper().deleteOldDb();
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Fetches server notifications for this package, sending the current UTC time in milliseconds
     * and the version name. Both outcomes reapply the debug flag from BaseApplication unless
     * ReleaseConstants overrides it, and both start syncMasterTrains. The master-train sync
     * therefore begins only after this request has finished.
     */
    private void getNotifications() {
        BaseHttpRequest call = new BaseHttpRequest(HomeFragmentActivity.this, RequestParam.NONE, RequestMethod.GET,
                "http://www.appbackend.example/home/NotificationPerApplication", true);

        call.AddParam("applicationPackageId", BaseApplication.getInstance().getCurrentPackageName());
        Helpers.logDebug("Current Millis: " + Long.toString(Helpers.getUTCMilli()));
        call.AddParam("currentDate", Long.toString(Helpers.getUTCMilli()));
        call.AddParam("isProduction", "1");
        call.AddParam("version", BaseApplication.getInstance().getVersionName());
        try {
            call.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse data) {
                    if (!ReleaseConstants.isOverrideDebugSetting()) {
                        setDebug(BaseApplication.getInstance().isDebug());
                    }
                    syncMasterTrains();
                    // With a null response, the sync still starts but no notification dialog is
                    // attempted.
                    if (data != null) {
                        NotificationsContainer container = null;
                        try {
                            // A ClassNotFoundException leaves the container null. The background
                            // step then inserts nothing but still removes expired notifications.
                            container = data.getTypedObject(NotificationsContainer.class);
                        } catch (ClassNotFoundException e) {
                            logException(e);
                        }
                        final NotificationsContainer finalContainer = container;
                        TaskHelper.runLongTask(new ILongTask() {
                            @Override
                            public void doTask() {
                                // A notification is inserted only when no stored row has its Id,
                                // so repeated fetches do not create duplicates.
                                if (finalContainer != null && finalContainer.Notifications != null && finalContainer.Notifications.size() > 0) {
                                    for (Notification notification : finalContainer.Notifications) {
                                        if (getNotification(notification.Id) == null) {
                                            insertNotification(notification);
                                        }
                                    }
                                }
                                // Expiry uses the same UTC millisecond clock as currentDate. A
                                // notification whose EndDate is 5000 is deleted once getUTCMilli()
                                // returns 5001 or more.
                                for (Notification notification : getAllNotificationsToDelete()) {
                                    if (notification.EndDate < Helpers.getUTCMilli()) {
                                        deleteNotification(notification);
                                    }
                                }
                            }

                            @Override
                            public void onCompleted() {
                                // Runs after the inserts and deletes, so the dialog chooses from
                                // the updated rows.
                                showNotification();
                            }
                        });


                    }
                }

                @Override
                public void onError(ErrorData data) {
                    // On error, the dialog is still attempted from the rows already stored.
                    showNotification();
                    if (!ReleaseConstants.isOverrideDebugSetting()) {
                        setDebug(BaseApplication.getInstance().isDebug());
                    }
                    syncMasterTrains();
                    handleError(data);

                }
            }, false, BaseApplication.getInstance()
                    .getRequestQueue());

        } catch (Exception e) {
            // Failures while sending the request are logged; in that case neither callback runs,
            // so the master-train sync does not start from here.
            logException(null, e);
        }
    }

    /**
     * Loads the server settings for this package, version and current locale language, and stores
     * them on BaseApplication. Force update, ads, the promoter, the rater and the demo navigation
     * read them from there. Until the response arrives, those readers see whatever settings
     * BaseApplication already holds.
     */
    private void getSettings() {


        BaseHttpRequest call = new BaseHttpRequest(HomeFragmentActivity.this, RequestParam.NONE, RequestMethod.GET,
                "http://tr.appbackend.example/api/settings", true);

        call.AddParam("applicationPackageId", BaseApplication.getInstance().getCurrentPackageName());
        call.AddParam("version", BaseApplication.getInstance().getVersionName());
        call.AddParam("locale", BaseApplication.getInstance().getCurrentLocale().Language);

        try {
            call.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse data) {

                    if (data != null) {
                        TrainReporterSettings settings = null;
                        try {
                            settings = data.getTypedObject(TrainReporterSettings.class);
                        } catch (ClassNotFoundException e) {
                            logException(e);
                        }

                        // A failed type conversion or a null body leaves the stored settings
                        // unchanged.
                        if (settings != null) {
                            Helpers.logDebug("Application Settings: " + settings.toString());
                            BaseApplication.getInstance().setApplicationSettings(settings.settings);
                        }
                    }
                }

                @Override
                public void onError(ErrorData data) {
                    handleError(data);
                }
            }, false, BaseApplication.getInstance()
                    .getRequestQueue());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Loads the server URL set. On success it sets serverUrlsLoaded, stores the URLs on
     * BaseApplication and, when present, decodes the DataKeys JSON into a string map. Errors are
     * not handled here; the network receiver can retry once after connectivity changes.
     */
    private void getBaseUrls() {
        BaseHttpRequest call = new BaseHttpRequest(HomeFragmentActivity.this, RequestParam.NONE, RequestMethod.GET,
                "http://www.appbackend.example/trainreporter/GetServerUrls", true);

        call.AddParam("applicationPackageId", BaseApplication.getInstance().getCurrentPackageName());
        call.AddParam("version", BaseApplication.getInstance().getVersionName());


        try {
            call.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse data) {
                    if (data != null) {
                        TrainReporterServerUrlsResponse serverUrlsResponse = null;
                        try {
                            serverUrlsResponse = data.getTypedObject(TrainReporterServerUrlsResponse.class);
                            // A response without IsSuccess leaves serverUrlsLoaded false, so the
                            // receiver may still retry.
                            if (serverUrlsResponse != null && serverUrlsResponse.IsSuccess) {
                                serverUrlsLoaded = true;
                                Helpers.logDebug("Server Urls: " + " " + serverUrlsResponse.toString());
                                BaseApplication.getInstance().setTrainReporterServerUrls(serverUrlsResponse.Data);
                                if (!TextUtils.isEmpty(serverUrlsResponse.Data.getDataKeys())) {
                                    // The Gson TypeToken keeps the generic Map<String, String>
                                    // type for deserialization. For example, a DataKeys value of
                                    // {"a":"b"} becomes a map with one entry.
                                    java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
                                    }.getType();

                                    Map<String, String> dataKeys = Json.deSerialize(serverUrlsResponse.Data.getDataKeys(), type);
                                    BaseApplication.getInstance().getTrainReporterServerUrls().setDataKeysMap(dataKeys);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure in parsing or storing is logged, and serverUrlsLoaded
                            // keeps the value it had reached at that point.
                            logException(e);
                        }

                    }
                }

                @Override
                public void onError(ErrorData data) {

                }
            }, false, BaseApplication.getInstance()
                    .getRequestQueue());

        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Starts the alarm service with alarm_type 4. It is called only on the first launch of a
     * version.
     */
    private void setJourneyWisher() {
        new IntentServiceBuilder.Builder().serviceClass(TrainReporterAlarmService.class)
                .put("alarm_type", 4).build().start();
    }

    /**
     * A forced update takes priority: when its dialog is shown, the custom notification is
     * skipped.
     */
    private void showNotification() {
        if (showForceUpdate()) {
            return;
        }
        showCustomNotification();
    }

    /**
     * Opens the short change log once per activity instance, and only when the instance started as
     * a first launch. The flag is cleared before showChanges, so a failure is not retried.
     */
    private void showFirstTimeChanges() {
        if (shouldShowChanges) {
            shouldShowChanges = false;
            try {
                showChanges(true);
            } catch (Exception e) {
                logException(e);
            }
        }

    }

    /**
     * Returns true only when it has built and shown a dialog that cannot be dismissed. That
     * requires the settings to demand a force update and the installed version code to be below
     * the live one. Missing settings throw, which is caught, logged and returns false.
     */
    private boolean showForceUpdate() {
        Dialog dialog = null;
        boolean shouldShow = false;
        try {
            TrainReporterApplicationSettings settings = BaseApplication.getInstance().getApplicationSettings();
            int version = BaseApplication.getInstance().getVersionCode();
            // Example: with isForceUpdate true, installed code 40 and live version 42, the dialog
            // is shown. With installed code 42 or higher, or with isForceUpdate false, it returns
            // false at once.
            if (!settings.isForceUpdate() || version >= settings.getCurrentLiveVersion()) {
                shouldShow = false;
                return shouldShow;
            }
            dialog = new Dialog(HomeFragmentActivity.this, R.style.Dialog_No_Border);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(HomeFragmentActivity.this).inflate(R.layout.custom_dialog, null);
            LinearLayout shortMessageLayout = (LinearLayout) v.findViewById(R.id.cadllMain);
            shortMessageLayout.setBackgroundResource(R.drawable.btn_style_roundcorner);
            CardView btnOK = (CardView) v.findViewById(R.id.btnOK);
            CardView btnCancel = (CardView) v.findViewById(R.id.btnCancel);
            TextView okText = (TextView) v.findViewById(R.id.btnOKText);
            TextView title = (TextView) v.findViewById(R.id.tvTitle);
            TextView message = (TextView) v.findViewById(R.id.tvText);
            title.setText(FontUtils.getLocaleString(R.string.ga_text_update_train_reporter, "ga_text_update_train_reporter"));
            message.setText(FontUtils.getLocaleString(R.string.ga_text_message_update_tr, "ga_text_message_update_tr"));
            okText.setText(FontUtils.getLocaleString(R.string.ga_action_update, "ga_action_update"));
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The update button opens this package's rating page and leaves the dialog
                    // open.
                    AppsRater.rateApplication(HomeFragmentActivity.this, BaseApplication.getInstance().getCurrentPackageName());
                }
            });

            btnCancel.setVisibility(View.GONE);
            dialog.setContentView(v);
            // Set only after the view is fully built, so an exception during building returns
            // false and lets showCustomNotification run.
            shouldShow = true;

            // Together with the hidden cancel button, these two calls keep back presses and
            // outside touches from closing the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            logException(e);
        }
        return shouldShow;

    }

    /**
     * Picks a notification on a background task and shows it in a dialog when the task completes.
     * On the first launch of a version it takes the first stored notification flagged
     * IsShowOnFirstLaunch; otherwise getAvailableNotification chooses. The chosen notification is
     * passed to updateNotification before anything is shown.
     */
    public void showCustomNotification() {
        try {
            Helpers.logDebug("Show custom notification 1");
            TaskHelper.runLongTask(new ILongTask() {
                @Override
                public void doTask() {
                    if (isFirstLaunch) {
                        ArrayList<Notification> allNotifications = getAllNotifications();
                        for (Notification notification : allNotifications) {
                            if (notification.IsShowOnFirstLaunch) {
                                currentNotification = notification;
                                break;
                            }
                        }
                    } else {
                        currentNotification = getAvailableNotification();
                    }
                    if (currentNotification != null) {
                        updateNotification(currentNotification);
                    }
                }

                @Override
                public void onCompleted() {
                    if (currentNotification != null) {
                        // A finishing activity cannot host a dialog, so nothing is shown.
                        if (isFinishing()) {
                            return;
                        }
                        Helpers.logDebug(currentNotification.toString());
                        boolean shouldShow = true;
                        // Operation 4 runs without a dialog: the cache is deleted, the
                        // notification is updated again, and the method returns.
                        if (currentNotification.Data != null && currentNotification.Data.Operation == 4) {
                            try {
                                shouldShow = false;
                                Helpers.deleteCache();
                                updateNotification(currentNotification);
                            } catch (Exception e) {
                                logException(e);
                            }
                        }
                        if (!shouldShow) {
                            return;
                        }
                        final Dialog dialog = new Dialog(HomeFragmentActivity.this, R.style.Dialog_No_Border);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        View v = LayoutInflater.from(HomeFragmentActivity.this).inflate(R.layout.custom_dialog, null);
                        LinearLayout shortMessageLayout = (LinearLayout) v.findViewById(R.id.cadllMain);
                        shortMessageLayout.setBackgroundResource(R.drawable.btn_style_roundcorner);
                        final CardView btnOK = (CardView) v.findViewById(R.id.btnOK);
                        final CardView btnCancel = (CardView) v.findViewById(R.id.btnCancel);
                        TextView okText = (TextView) v.findViewById(R.id.btnOKText);
                        TextView title = (TextView) v.findViewById(R.id.tvTitle);
                        TextView message = (TextView) v.findViewById(R.id.tvText);
                        title.setText(currentNotification.Title);
                        message.setText(currentNotification.Text);
                        // Without Data, the button text from the layout stays and, below, the
                        // cancel button is hidden.
                        if (currentNotification.Data != null) {
                            okText.setText(currentNotification.Data.ButtonText);
                        }
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (currentNotification.Data != null) {
                                    // Operation 1 opens the rating page, 2 shares a store link
                                    // built from the package name, 3 opens Data.URL with
                                    // ACTION_VIEW, and 5 goes to navigation id 6, the feedback
                                    // email. Any other value only closes the dialog.
                                    switch (currentNotification.Data.Operation) {
                                        case 1:
                                            AppsRater.rateApplication(HomeFragmentActivity.this, BaseApplication.getInstance().getCurrentPackageName());
                                            break;
                                        case 2:
                                            Common.share(HomeFragmentActivity.this, getString(R.string.shareSubject), getString(R.string
                                                            .shareText).replace
                                                            ("{0}", "http://play.google.com/store/apps/details?id="
                                                                    + BaseApplication.getInstance().getCurrentPackageName()),
                                                    0, ShareType.GAMESAPPS4UAPP, BaseApplication.getInstance().getCurrentPackageName
                                                            (), sharingManager, "Share " + getString(R.string.app_name));
                                            break;
                                        case 3:
                                            try {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                // A URL that cannot be parsed or has no handling app
                                                // is logged together with the notification.
                                                i.setData(Uri.parse(currentNotification.Data.URL));
                                                startActivity(i);
                                            } catch (Exception e) {
                                                logMessage(currentNotification.toString());
                                                logException(e);
                                            }
                                            break;
                                        case 5:
                                            navigateTo(6);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Every button press closes the dialog, including after the share,
                                // view or email actions.
                                dialog.dismiss();
                            }
                        });
                        btnCancel.setVisibility(currentNotification.Data == null ? View.GONE : View.VISIBLE);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setContentView(v);
                        dialog.show();
                    }
                }
            });


        } catch (Exception e) {
            if (currentNotification != null) {
                logMessage(currentNotification.toString());
            }
            logException(e);
        }
    }

    /**
     * Reconciles the stored locale settings with the server list on a background task. Local
     * locales missing from the server list are deleted. Locales that are not default are updated
     * or inserted, and stale downloads are fetched again. BaseApplication then reloads its
     * in-memory list.
     */
    private void getLocales() {
        BaseHttpRequest call = new BaseHttpRequest(HomeFragmentActivity.this, RequestParam.NONE, RequestMethod.GET,
                "http://www.appbackend.example/trainreporter/locales", true);

        call.AddParam("applicationPackageId", BaseApplication.getInstance().getCurrentPackageName());
        call.AddParam("version", BaseApplication.getInstance().getVersionName());


        try {
            call.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse data) {
                    if (data != null) {
                        LocaleResponse localeResponse = null;
                        try {
                            localeResponse = data.getTypedObject(LocaleResponse.class);
                        } catch (ClassNotFoundException e) {
                            logException(e);
                        }
                        if (localeResponse != null && localeResponse.IsSuccess) {
                            final LocaleResponse finalLocaleReponse = localeResponse;
                            new LongTaskHandler(getLogger()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ILongTask[]{new
                                    ILongTask() {
                                        @Override
                                        public void doTask() {
                                            try {
                                                List<LocaleSetting> remoteSettings = finalLocaleReponse.Data;
                                                DataBaseHelper helper = BaseApplication.getInstance().getDataBaseHelper();
                                                ArrayList<LocaleSetting> localSettings = BaseApplication.getInstance().getLocaleSettings();
                                                List<String> localeToRemoveFromDB = new ArrayList<>();
                                                // Example: local {en, hi, ta} against remote {en,
                                                // hi} marks only ta for removal. The inner loop
                                                // keeps scanning after a match, which does not
                                                // change the result.
                                                for (LocaleSetting local : localSettings) {
                                                    boolean isFound = false;
                                                    for (LocaleSetting remote : remoteSettings) {
                                                        if (remote.Language.equals(local.Language)) {
                                                            isFound = true;

                                                        }
                                                    }
                                                    if (!isFound) {
                                                        localeToRemoveFromDB.add(local.Language);
                                                    }
                                                }
                                                for (String l : localeToRemoveFromDB) {
                                                    helper.deleteLocaleSetting(l);
                                                }
                                                // Default locales are never inserted or updated from
                                                // the server list.
                                                for (LocaleSetting remote : remoteSettings) {
                                                    if (remote.isDefault()) {
                                                        continue;
                                                    }
                                                    LocaleSetting local = helper.getLocaleSetting(remote.Language);
                                                    if (local != null) {
                                                        // Only RetryUrl is copied from the server entry. The
                                                        // stored download state and version stay as they
                                                        // were, so the comparison below is still possible.
                                                        local.RetryUrl = remote.RetryUrl;
                                                        helper.updateLocaleSetting(local);
                                                        // Only a locale already downloaded in an older
                                                        // version is refreshed. For example, downloaded
                                                        // version 2 against remote version 3 starts
                                                        // LocaleDownloadService with download=true. Locales
                                                        // that were never downloaded are not fetched here.
                                                        if (local.IsDownloaded && local.DownloadedVersion < remote.Version) {
                                                            new IntentServiceBuilder.Builder().serviceClass(LocaleDownloadService.class)
                                                                    .put("locale", local.Language).put("download",
                                                                    true).build().start();
                                                        }

                                                    } else {
                                                        // A remote locale unknown on the device is stored as
                                                        // it arrived, with the server's values.
                                                        helper.insertLocaleSetting(remote);
                                                    }
                                                }
                                                // Reloads BaseApplication's list from the database,
                                                // so the deletions and inserts above take effect in
                                                // memory.
                                                BaseApplication.getInstance().setLocaleSettings();
                                            } catch (Exception e) {
                                                logException(e);
                                            }
                                        }

                                        @Override
                                        public void onCompleted() {
                                            // The change log is reached only through a successful
                                            // locale response, after reconciliation has finished.
                                            showFirstTimeChanges();
                                        }
                                    }});

                        }

                    }
                }

                @Override
                public void onError(ErrorData data) {

                }
            }, false, BaseApplication.getInstance()
                    .getRequestQueue());
        } catch (Exception e) {
            logException(e);
        }


    }

    /**
     * Binds the Custom Tabs service and registers the network receiver for the time the activity
     * is visible; onStop undoes both.
     */
    public void onStart() {
        super.onStart();
        customTabActivityHelper.bindCustomTabsService(this);
        this.registerReceiver(this.networkReceiver, this.networkIntentFilter);
    }

    /**
     * Listens for connectivity and Wi-Fi state broadcasts; the receiver checks the actual status
     * itself.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        return filter;
    }

    /**
     * Mirrors onStart. Unbinding and unregistering happen before super.onStop.
     */
    public void onStop() {
        customTabActivityHelper.unbindCustomTabsService(this);
        unregisterReceiver(networkReceiver);
        super.onStop();

    }

    /**
     * Instance fields are initialized when the object is constructed, so this filter exists before
     * onStart even though it is declared below the methods.
     */
    private IntentFilter networkIntentFilter = getIntentFilter();
    /**
     * Switched to true at the start of onCreate; until then the network receiver ignores
     * broadcasts.
     */
    private boolean isAppInitialized = false;

    /**
     * The sync time is stored as text. "0" is returned when no sync has been recorded yet.
     */
    private String getLastSyncTime() {
        return Helpers.getStringAsPreference("TrainReporterPrefFile", "LAST_MASTER_TABLE_SYNC", "0");
    }

    private void setLastSyncTime(String syncTime) {
        Helpers.saveStringAsPreference("TrainReporterPrefFile", "LAST_MASTER_TABLE_SYNC", syncTime);
    }

    /**
     * Sends a POST carrying the first-launch flag, the version code and the last sync time. A
     * first launch uses the full endpoint, and later launches use the incremental one. Returned
     * trains that are not yet stored are bulk inserted in the background. The response's FetchTime
     * then becomes the new last sync time.
     */
    private void syncMasterTrains() {
        BaseHttpRequest call = new BaseHttpRequest(HomeFragmentActivity.this, RequestParam.NONE, RequestMethod.POST,
                "http://www.appbackend.example/trainreporter/" + (isFirstLaunch ? "GetMasterTrains" : "GetSyncMasterTrains"), true);
        FetchMasterTrainData fetchMasterTrainData = new FetchMasterTrainData();
        fetchMasterTrainData.IsFirst = isFirstLaunch;
        fetchMasterTrainData.ApplicationVersion = BaseApplication.getInstance().getVersionCode();
        fetchMasterTrainData.LastSyncTime = getLastSyncTime();
        call.AddPostParam("data", fetchMasterTrainData, true);
        try {
            call.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse data) {

                    if (data != null) {
                        MasterTrainResponse masterTrainResponse = null;
                        try {
                            masterTrainResponse = data.getTypedObject(MasterTrainResponse.class);
                            if (masterTrainResponse != null && masterTrainResponse.IsSuccess) {
                                final MasterTrainResponse finalMasterTrainResponse = masterTrainResponse;
                                new LongTaskHandler(getLogger()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ILongTask[]{new
                                        ILongTask() {
                                            @Override
                                            public void doTask() {
                                                try {
                                                    DataBaseHelper helper = BaseApplication.getInstance().getDataBaseHelper();
                                                    ArrayList<String> numbers = new ArrayList<>();
                                                    // Each train number is SQL-quoted with
                                                    // sqlEscapeString, and the list is joined with
                                                    // commas. For example, numbers A1 and B2 become
                                                    // "'A1','B2'", which is used to fetch the rows
                                                    // already stored.
                                                    for (MasterTrain entry : finalMasterTrainResponse.Data.Trains) {
                                                        numbers.add(DatabaseUtils.sqlEscapeString(String.valueOf(entry.Number)));
                                                    }
                                                    ArrayList<MasterTrain> dbTrains = helper.getTrainsFromNumber(StringUtil.join(numbers,
                                                            ","));
                                                    ArrayList<MasterTrain> toBeInserted = new ArrayList<>();
                                                    for (MasterTrain train : finalMasterTrainResponse.Data.Trains) {
                                                        boolean shouldInsert = true;
                                                        // Stored rows are matched ignoring case, so a stored
                                                        // "a1" stops "A1" from being inserted again.
                                                        for (MasterTrain dbTrain : dbTrains) {
                                                            if (dbTrain.Number.equalsIgnoreCase(train.Number)) {
                                                                shouldInsert = false;
                                                                break;

                                                            }
                                                        }
                                                        if (shouldInsert) {
                                                            toBeInserted.add(train);
                                                        }

                                                    }
                                                    // The bulk insert is skipped when every returned
                                                    // train already exists.
                                                    if (toBeInserted.size() > 0) {
                                                        helper.bulkInsertMasterTrains(toBeInserted);
                                                    }
                                                    // The sync time advances only after the insert step
                                                    // succeeds. Any exception above skips this line, so
                                                    // the next sync sends the older time again.
                                                    setLastSyncTime(finalMasterTrainResponse.Data.FetchTime + "");

                                                } catch (Exception e) {
                                                    // The raw response is logged to help trace the parse
                                                    // or database failure.
                                                    logMessage(data.getRawData());
                                                    Helpers.logDebug(e);
                                                    logException(e);
                                                }
                                            }

                                            @Override
                                            public void onCompleted() {

                                            }
                                        }});

                            }
                        } catch (Exception e) {
                            logMessage(data.getRawData());
                            Helpers.logDebug(e);
                            logException(e);
                        }
                    }
                }

                @Override
                public void onError(ErrorData data) {
                    handleError(data);
                }
            }, false, BaseApplication.getInstance()
                    .getRequestQueue());
        } catch (Exception e) {
            Helpers.logDebug(e);
            logException(e);
        }

    }

    /**
     * Switches the screen for a drawer id. Toasts, floating menus and the drawer are closed, and
     * the action bar is shown first. Ids that load a fragment go through Helpers.loadFragment with
     * a fragment type number. The chosen id is then stored on BaseApplication and highlighted in
     * the drawer.
     */
    public void navigateTo(int navigationTo) {
        killToast();
        BaseFragment selectedFragment = null;
        currentNavigationId = navigationTo;
        BaseApplication.getInstance().showActionBar(this, true);
        hideFloatingActionMenu();
        navigationDrawer.hideDrawer();

        switch (navigationTo) {
            case 0:
                selectedFragment = new SpeedDialFragment();
                Helpers.loadFragment(fragmentManager, this, selectedFragment, 17, null);
                break;

            // Cases 6, 5 and 3 open an email, a store search or the demo instead of loading a
            // fragment. They restore the previous navigation id, so the drawer keeps its earlier
            // selection.
            case 6:
                currentNavigationId = BaseApplication.getInstance().getPreviousNavigationId();
                Common.sendEmail(HomeFragmentActivity.this, "Feedback for " + getString(R.string.app_name), "",
                        "feedback@appbackend.example");
                break;
            case 5:
                currentNavigationId = BaseApplication.getInstance().getPreviousNavigationId();

                try {
                    // Without an app that can handle the store search, the
                    // ActivityNotFoundException is logged and nothing opens.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:ExamplePublisher")));
                } catch (ActivityNotFoundException e) {
                    logException(e);
                }
                break;
            case 3:
                currentNavigationId = BaseApplication.getInstance().getPreviousNavigationId();
                // The server setting chooses between the in-app demo activity and opening
                // getDemoURL in an outside viewer.
                if (BaseApplication.getInstance().getApplicationSettings().isUseEmbeddedYouTubeView()) {
                    Intent i = new Intent(HomeFragmentActivity.this, DemoActivity.class);
                    startActivity(i);
                } else {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BaseApplication.getInstance().getApplicationSettings()
                            .getDemoURL()));
                    startActivity(myIntent);
                }
                break;
            case 4:
                selectedFragment = new PreferencesFragment();
                Helpers.loadFragment(fragmentManager, this, selectedFragment, 2, null, true);
                break;
            case 1:
                // The second argument to getInstance equals the fragment type passed to
                // loadFragment: 4, 5, 19, 18 and 20 for ids 1, 2, 7, 8 and 9.
                selectedFragment = StaticDataFragment.getInstance(1, 4);
                Helpers.loadFragment(fragmentManager, this, selectedFragment, 4, null, true);
                break;
            case 2:
                selectedFragment = StaticDataFragment.getInstance(2, 5);
                Helpers.loadFragment(fragmentManager, this, selectedFragment, 5, null, true);
                break;

            case 7:
                selectedFragment = StaticDataFragment.getInstance(7, 19);
                Helpers.loadFragment(fragmentManager, this, selectedFragment, 19, null, true);
                break;

            case 8:
                selectedFragment = StaticDataFragment.getInstance(8, 18);
                Helpers.loadFragment(fragmentManager, this, selectedFragment, 18, null, true);
                break;

            case 9:
                selectedFragment = StaticDataFragment.getInstance(9, 20);
                Helpers.loadFragment(fragmentManager, this, selectedFragment, 20, null, true);
                break;

        }
        // Ids without a case load nothing but are still recorded and highlighted.
        BaseApplication.getInstance().setCurrentNavigationId(currentNavigationId);
        navigationDrawer.setSelected(currentNavigationId);

    }

    /**
     * Pushes the fragment only when its type differs from the type at the top of the stack.
     * Loading two fragments of type 4 in a row leaves one entry, so one back press is enough to
     * leave that screen.
     */
    public void AddToStack(BaseFragment fragment) {
        BaseFragment last = null;
        if (getFragmentStack().size() > 0) {
            last = getFragmentStack().peek();
        }
        if (last == null || fragment.getFragmentType() != last.getFragmentType()) {
            getFragmentStack().push(fragment);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Inflates the menu resource; titles and icons are set in onPrepareOptionsMenu, because they
     * depend on the current locale.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Runs again after each invalidateOptionsMenu, including the one in onResume, so titles follow
     * locale changes. Icons are 36-size font drawables in white.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.sharethisapp).setTitle(FontUtils.getLocaleString(R.string.ga_share, "ga_share"));
        menu.findItem(R.id.sharethisapp).setIcon(FontIconHelper.getFontDrawable(HomeFragmentActivity.this, MaterialIcons.md_share, 36,
                R.color.white));

        menu.findItem(R.id.ratethisapp).setTitle(FontUtils.getLocaleString(R.string.ga_rate, "ga_rate"));
        menu.findItem(R.id.ratethisapp).setIcon(FontIconHelper.getFontDrawable(HomeFragmentActivity.this, MaterialIcons.md_stars, 36,
                R.color.white));

        menu.findItem(R.id.menu_whats_new).setTitle(FontUtils.getLocaleString(R.string.ga_menu_whats_new, "ga_menu_whats_new"));
        menu.findItem(R.id.menu_whats_new).setIcon(FontIconHelper.getFontDrawable(HomeFragmentActivity.this, MaterialIcons
                .md_new_releases, 36, R.color.white));

        menu.findItem(R.id.menu_full_change_log).setTitle(FontUtils.getLocaleString(R.string.ga_menu_full_changelog, "ga_menu_full_changelog"));
        menu.findItem(R.id.menu_full_change_log).setIcon(FontIconHelper.getFontDrawable(HomeFragmentActivity.this, MaterialIcons
                .md_info, 36, R.color.white));
        return true;
    }

    /**
     * Handles the change log, rating and sharing menu items. Any exception shows a localized error
     * notification of type 2 and is logged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case R.id.menu_full_change_log:
                    showChanges(false);
                    break;
                case R.id.menu_whats_new:
                    showChanges(true);
                    break;
                case R.id.ratethisapp:
                    AppsRater.rateApplication(HomeFragmentActivity.this, BaseApplication.getInstance().getCurrentPackageName());
                    break;
                case R.id.sharethisapp:
                    Common.share(HomeFragmentActivity.this, getString(R.string.shareSubject), getString(R.string.shareText).replace
                                    ("{0}", "http://play.google.com/store/apps/details?id="
                                            + BaseApplication.getInstance().getCurrentPackageName()),
                            0, ShareType.GAMESAPPS4UAPP, BaseApplication.getInstance().getCurrentPackageName(), sharingManager, "Share "
                                    + getString(
                                    R.string.app_name));
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            showTrainReporterNotification(FontUtils.getLocaleString(R.string.ga_message_error_options, "ga_message_error_options"),
                    true, 2);
            logException(e);
        }
        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows an interstitial only when ReleaseConstants enables ads and this is not a first launch.
     * The count comes from the server settings.
     */
    void showInterstitialAds(boolean isFirstLaunch) {
        if (ReleaseConstants.showAds() && !isFirstLaunch) {
            try {
                AdMobManager.getInstance().showInterstitialAds(HomeFragmentActivity.this, null, BaseApplication.getInstance
                        ().getApplicationSettings().getInterstitialCount(), "TrainReporterPrefFile");
            } catch (Exception e) {

                logException(e);
            }
        }
    }

    /**
     * Schedules a repeating task whose first delay and period both equal the ad delay from
     * settings. A delay of 60 seconds fires after 60000 ms and every 60000 ms after that.
     */
    private void setTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. It only posts an event when the app is visible and no
                // earlier ad has been shown, and leaves the showing to the event handler.
                if (BaseApplication.isActivityVisible() && !AdMobManager.getInstance().isPreviousAdsShown()) {
                    logDebug("ads is being pulled");
                    EventBus.getDefault().post(new AdsChangeEvent());
                }
            }
        }, BaseApplication.getInstance().getApplicationSettings().getAdsDelayInSeconds() * 1000, BaseApplication.getInstance().getApplicationSettings().getAdsDelayInSeconds() * 1000);
    }

    /**
     * Has the default thread mode, so it runs on the posting thread, which is the Timer thread;
     * the ad is therefore shown through runOnUiThread.
     */
    @Subscribe
    public void onEvent(AdsChangeEvent event) {
        logDebug(event);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitialAds(isFirstLaunch);
            }
        });
    }

    /**
     * Cancels the timer, unregisters from EventBus, marks the app paused, drops the home activity
     * reference and empties the shared fragment stack.
     */
    @Override
    public void onDestroy() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            networkReceiver = null;
            EventBus.getDefault().unregister(HomeFragmentActivity.this);
            BaseApplication.activityPaused();
            BaseApplication.getInstance().setHomeActivity(null);
            if (BaseApplication.getInstance().getFragmentStack() != null) {
                BaseApplication.getInstance().getFragmentStack().clear();
            }

        } catch (Exception e) {

        }
        // Reached even if cleanup above throws, because the catch block swallows the exception.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Marks the app as not visible, which keeps the ad timer from posting events.
        super.onPause();
        killToast();
        BaseApplication.activityPaused();
    }

    /**
     * Re-registers this instance as the home activity, rebuilds the options menu and marks the app
     * visible. A pending toast message stored on BaseApplication is shown 1000 ms later and then
     * cleared, so it appears only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentManager = getSupportFragmentManager();
        BaseApplication.getInstance().setHomeActivity(this);

        ActivityCompat.invalidateOptionsMenu(HomeFragmentActivity.this);
        BaseApplication.activityResumed();
        if (navigationDrawer != null) {
            navigationDrawer.getDrawerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(BaseApplication.getAvailableToastMessage())) {
                        showTrainReporterNotification(BaseApplication.getAvailableToastMessage(), BaseApplication.getInstance()
                                .getAvailableToastType());
                        BaseApplication.setAvailableToastMessage(null);
                    }

                }
            }, 1000);
        }

    }

    /**
     * With more than one fragment on the stack, the top is popped and the new top is shown, either
     * by its own back handler or by reloading it. The drawer selection is then synced with that
     * fragment's navigation id. At the bottom of the stack, two presses within 2000 ms finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentStack() != null) {
            killToast();
            Helpers.logDebug("Current size: " + Integer.toString(getFragmentStack().size()));

            if (getFragmentStack().size() > 1) {
                getFragmentStack().pop();
                BaseFragment lastFragment = getFragmentStack().peek();
                // A fragment with its own back handler decides what to display. Otherwise it is
                // reloaded with its fragment type and its floating button is shown again.
                if (lastFragment.iBackPressButtonHandler != null) {
                    lastFragment.handleBackButton();
                } else {
                    Helpers.loadFragment(fragmentManager, this, lastFragment, lastFragment.getFragmentType(), null);
                    lastFragment.showFloatingButton(true);
                }

                currentNavigationId = lastFragment.getNavigationId();
                navigationDrawer.setSelected(currentNavigationId);
                BaseApplication.getInstance().setCurrentNavigationId(currentNavigationId);
                navigationDrawer.hideDrawer();
                return;
            }
            // At the bottom of the stack, the two station lists held by BaseApplication are
            // cleared before the exit check.
            BaseApplication.getInstance().clearTrainBetweenStationList();
            BaseApplication.getInstance().clearLiveStationsList();
            if (backPressedToExitOnce) {
                finish();
            } else {
                backPressedToExitOnce = true;
                showTrainReporterNotification(FontUtils.getLocaleString(R.string.ga_message_error_exit, "ga_message_error_exit"),
                        1);

                // Clears the exit flag after 2000 ms, so a later single press shows the hint
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedToExitOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Builds a long snackbar with the undo action in the primary color on the coordinator layout
     * and stores it on the activity.
     */
    public void setItemDeletedSnackBar(View.OnClickListener listener) {
        setSnackbar(new SnackBarNotification.Builder()
                .backgroundColor(ColorHelper.getInstance().getPrimary())
                .text(FontUtils.getLocaleString(R.string.ga_message_item_deleted, "ga_message_item_deleted"))
                .view(getCoordinatorLayout())
                .length(Snackbar.LENGTH_LONG)
                .actionText(FontUtils.getLocaleString(R.string.ga_action_undo, "ga_action_undo"))
                .onClickListener(listener)
                .build().snackbar());
        // Overrides LENGTH_LONG with a 2000 ms duration after the snackbar is built.
        getSnackbar().setDuration(2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SnackBarDismissedEvent event) {
        killToast();
    }

    /**
     * Delivered on the posting thread, so the PNR status fragment of type 6 is loaded through
     * runOnUiThread.
     */
    @Subscribe
    public void onEvent(final PNRStatusUpdatedEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpers.loadFragment(fragmentManager, HomeFragmentActivity.this, new PNRStatus1(), 6, null);
            }
        });

    }

    /**
     * Shows an undo snackbar for a deleted item and lets the dismiss reason decide its fate. A
     * dismissal by the action posts ItemRestoredEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ItemDeletedEvent event) {
        killToast();
        // The listener does nothing itself; restoration comes from the dismiss callback set below.
        setItemDeletedSnackBar(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        getSnackbar().setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int dismissEvent) {
                // Any other dismissal, such as a timeout, a swipe or replacement by another
                // snackbar, makes the deletion permanent according to item type: 0 is a PNR
                // detail, 1 a train schedule, 2 a reminder. Other types are left alone.
                if (dismissEvent == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    EventBus.getDefault().post(new ItemRestoredEvent("", event.getType()));
                } else {
                    switch (event.getType()) {
                        case 0:
                            TaskHelper.runLongTask(new ILongTask() {
                                @Override
                                public void doTask() {
                                    BaseApplication.getInstance().getDataBaseHelper().deletePNRDetail(event.getId());
                                }

                                @Override
                                public void onCompleted() {
                                    // Posted only after the database delete has run, so listeners
                                    // handle an item whose row is already removed.
                                    EventBus.getDefault().post(new ItemPermanentDeletedEvent(event.getId(), event.getType()));
                                }
                            });

                            break;
                        case 1:
                            TaskHelper.runLongTask(new ILongTask() {
                                @Override
                                public void doTask() {
                                    BaseApplication.getInstance().getDataBaseHelper().deleteTrainSchedule(event.getId());
                                }

                                @Override
                                public void onCompleted() {
                                    EventBus.getDefault().post(new ItemPermanentDeletedEvent(event.getId(), event.getType()));
                                }
                            });
                            break;
                        case 2:
                            TaskHelper.runLongTask(new ILongTask() {
                                @Override
                                public void doTask() {
                                    BaseApplication.getInstance().getDataBaseHelper().deleteReminder(event.getId());
                                }

                                @Override
                                public void onCompleted() {
                                    EventBus.getDefault().post(new ItemPermanentDeletedEvent(event.getId(), event.getType()));
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onShown(Snackbar snackbar) {

            }
        });
        // Shown after the callback is attached, so every dismissal reaches it.
        getSnackbar().show();
    }
}
