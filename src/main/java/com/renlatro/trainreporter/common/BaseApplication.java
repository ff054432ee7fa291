/*
 * Holds process-wide state reached through the static getInstance. onCreate sets the instance,
 * then builds the logger, retry policy, settings, URL set, fragment stack and date formatter, and
 * loads the locales. Heavier services are created on first request in synchronized getters, so
 * concurrent callers share one instance. Spinner labels and the codes sent to the server live in
 * parallel arrays: getLabels turns them into localized lists, and getCode maps a label back by
 * comparing text. The rest is storage that activities and fragments set and read, such as
 * navigation ids, toast details and cached result lists with their bundles.
 */
package com.renlatro.trainreporter.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.renlatro.common.interfaces.ILogger;
import com.renlatro.common.managers.SharingManager;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.HomeActionOption;
import com.renlatro.trainreporter.entities.LiveStationDetail;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.entities.SpeedDialActionOption;
import com.renlatro.trainreporter.entities.TrainBetweenStationDetail;
import com.renlatro.trainreporter.entities.TrainReporterServerUrls;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * The application: shared services (database, request queue, logger), the settings and server URLs
 * in force, the current locale, and state kept across fragments.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so every getInstance caller relies on the application having been
     * created first.
     */
    private static BaseApplication instance;
    /**
     * One flag for the whole process: whichever of activityResumed or activityPaused ran last
     * decides it.
     */
    private static boolean activityVisible;
    /**
     * Static, unlike its companion availableToastType, which lives on the instance.
     */
    private static String availableToastMessage;

    // Indian Railways class, quota and train type codes, each with the string of its label.
    private static final String[] CLASS_CODES = {"1A", "2A", "3A", "3E", "CC", "EC", "FC", "SL", "2S"};
    /**
     * Paired by index with CLASS_CODES, so the two arrays must keep the same length and order;
     * ga_tr_sleeper_class at index 7 maps to "SL".
     */
    private static final int[] CLASS_LABELS = {R.string.ga_tr_first_ac_class, R.string.ga_tr_second_ac_class,
            R.string.ga_tr_third_ac_class, R.string.ga_tr_third_ac_economy_class, R.string.ga_tr_chair_car_class,
            R.string.ga_tr_executive_class, R.string.ga_tr_first_class, R.string.ga_tr_sleeper_class,
            R.string.ga_tr_second_sitting_class};
    private static final String[] QUOTA_CODES = {"GN", "TQ", "PT", "LD", "SS", "HP"};
    /**
     * Paired the same way with QUOTA_CODES; ga_tr_quota_tatkal at index 1 maps to "TQ".
     */
    private static final int[] QUOTA_LABELS = {R.string.ga_tr_quota_general, R.string.ga_tr_quota_tatkal,
            R.string.ga_tr_quota_premium_tatkal, R.string.ga_tr_quota_ladies, R.string.ga_tr_quota_senior_citizen,
            R.string.ga_tr_quota_handicapped};
    private static final String[] TRAIN_TYPE_CODES = {"ALL", "RAJ", "SHT", "DRNT", "GR", "SF", "EXP", "PAS"};
    /**
     * Index 0 pairs ga_tr_type_all with "ALL", and the rest follow the order of TRAIN_TYPE_CODES.
     */
    private static final int[] TRAIN_TYPE_LABELS = {R.string.ga_tr_type_all, R.string.ga_tr_type_rajdhani,
            R.string.ga_tr_type_shatabdi, R.string.ga_tr_type_duronto, R.string.ga_tr_type_garib_rath,
            R.string.ga_tr_type_superfast, R.string.ga_tr_type_express, R.string.ga_tr_type_passenger};
    // Seat-map spinner: position 0 is the prompt, positions 1-8 are the pages of
    // TrainSeatMapFragment/TrainSeatCalculateFragment; the codes are the PNR classes of each page.
    private static final String[] SEAT_MAP_CODES = {"", "SL", "GR", "3A", "2A", "EC", "CC", "CCNEW", "2S"};
    /**
     * getSeatMap starts at index 1, so the empty code never enters its map.
     */
    private static final int[] SEAT_MAP_LABELS = {R.string.ga_tr_map_select_type, R.string.ga_tr_map_sleeper,
            R.string.ga_tr_map_garib_rath, R.string.ga_tr_map_third_ac, R.string.ga_tr_map_second_ac,
            R.string.ga_tr_map_executive_chair_car, R.string.ga_tr_map_chair_car, R.string.ga_tr_map_chair_car_new,
            R.string.ga_tr_map_second_sitting};

    /**
     * Created on first use by getDataBaseHelper, which setLocaleSettings also goes through during
     * startup.
     */
    private DataBaseHelper dataBaseHelper;
    private RequestQueue requestQueue;
    private DefaultRetryPolicy defaultRetryPolicy;
    private ILogger logger;
    private SharingManager sharingManager;
    private FirebaseAnalytics fireBaseAnalytics;
    private TrainReporterApplicationSettings applicationSettings;
    private TrainReporterServerUrls trainReporterServerUrls;
    private LocaleSetting currentLocale;
    private ArrayList<LocaleSetting> localeSettings;
    /**
     * Created empty in onCreate. setFragmentStack replaces the object, so code holding the old
     * reference does not see later pushes.
     */
    private Stack<BaseFragment> fragmentStack;
    private HomeFragmentActivity homeActivity;
    /**
     * Plain storage; only the setters change these ids.
     */
    private int previousNavigationId;
    private int currentNavigationId;
    private int availableToastType;
    private List<HomeActionOption> homeActionOptions;
    private List<SpeedDialActionOption> speedDialActions;
    private ArrayList<LiveStationDetail> liveStationDetailsList;
    private Bundle liveStationsBundle;
    private ArrayList<TrainBetweenStationDetail> trainBetweenStationDetailsList;
    private Bundle trainBetweenStationsBundle;
    /**
     * Pattern "MMM d, yyyy h:mm:ss a": abbreviated month, unpadded day, four-digit year and a
     * 12-hour time with seconds and AM/PM marker. The English locale makes month names and markers
     * read in English whatever the device language.
     */
    private DateTimeFormatter dateTimeFormatterForPNRStatus;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static String getAvailableToastMessage() {
        return availableToastMessage;
    }

    public static void setAvailableToastMessage(String message) {
        availableToastMessage = message;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run during the rest of onCreate can already reach the application
        // through getInstance.
        instance = this;
        logger = new ILogger() {
            @Override
            public void log(String data) {
                // String.valueOf turns a null message into the text "null".
                Log.d("TrainReporter", String.valueOf(data));
            }

            @Override
            public void log(Exception ex) {
                Log.e("TrainReporter", "", ex);
            }
        };
        // Initial timeout of 30000 ms with Volley's default retry count and backoff; StatusHelper
        // also reads getCurrentTimeout from this policy for its own connections.
        defaultRetryPolicy = new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        applicationSettings = new TrainReporterApplicationSettings();
        trainReporterServerUrls = new TrainReporterServerUrls();
        fragmentStack = new Stack<>();
        dateTimeFormatterForPNRStatus = DateTimeFormat.forPattern("MMM d, yyyy h:mm:ss a").withLocale(Locale.ENGLISH);
        // Runs last, and it opens the database through getDataBaseHelper at startup.
        setLocaleSettings();
    }

    /**
     * synchronized so threads calling at the same moment still get one helper; only the first call
     * creates it.
     */
    public synchronized DataBaseHelper getDataBaseHelper() {
        if (dataBaseHelper == null) {
            dataBaseHelper = new DataBaseHelper(this);
        }
        return dataBaseHelper;
    }

    /**
     * Volley's queue with its disk cache in the app's cache folder.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public DefaultRetryPolicy getDefaultRetryPolicy() {
        return defaultRetryPolicy;
    }

    public ILogger getLogger() {
        return logger;
    }

    public synchronized SharingManager getSharingManager() {
        if (sharingManager == null) {
            // Initialized with the logger once, on the first call only.
            sharingManager = SharingManager.getInstance(this);
            sharingManager.initialize(logger, true);
        }
        return sharingManager;
    }

    public synchronized FirebaseAnalytics getFireBaseAnalytics() {
        if (fireBaseAnalytics == null) {
            fireBaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return fireBaseAnalytics;
    }

    public TrainReporterApplicationSettings getApplicationSettings() {
        return applicationSettings;
    }

    public void setApplicationSettings(TrainReporterApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    public TrainReporterServerUrls getTrainReporterServerUrls() {
        return trainReporterServerUrls;
    }

    public void setTrainReporterServerUrls(TrainReporterServerUrls trainReporterServerUrls) {
        this.trainReporterServerUrls = trainReporterServerUrls;
    }

    public LocaleSetting getCurrentLocale() {
        return currentLocale;
    }

    public ArrayList<LocaleSetting> getLocaleSettings() {
        return localeSettings;
    }

    /**
     * Reloads the locales from the database. The selected one becomes current; without a
     * selection the default language is.
     */
    public void setLocaleSettings() {
        ArrayList<LocaleSetting> settings = getDataBaseHelper().getAllLocaleSettings();
        LocaleSetting selected = null;
        for (LocaleSetting setting : settings) {
            // && binds tighter than ||, so a selected entry always wins and a default entry is
            // taken only while nothing is chosen yet. [default A, selected B] ends on B, [selected
            // A, default B] stays on A, and with several selected entries the last one wins.
            if (setting.IsSelected || selected == null && setting.isDefault()) {
                selected = setting;
            }
        }
        if (selected == null) {
            // This fallback is not added to the list, so getLocaleSettings may not contain the
            // current locale.
            selected = new LocaleSetting();
            selected.Id = LocaleSetting.DEFAULT_ID;
            selected.Language = LocaleSetting.DEFAULT_LANGUAGE;
        }
        // Replaces the list object rather than updating it, so a list obtained earlier keeps its
        // old entries.
        localeSettings = settings;
        currentLocale = selected;
    }

    public Stack<BaseFragment> getFragmentStack() {
        return fragmentStack;
    }

    public void setFragmentStack(Stack<BaseFragment> fragmentStack) {
        this.fragmentStack = fragmentStack;
    }

    public HomeFragmentActivity getHomeActivity() {
        return homeActivity;
    }

    public void setHomeActivity(HomeFragmentActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    public int getPreviousNavigationId() {
        return previousNavigationId;
    }

    public void setPreviousNavigationId(int previousNavigationId) {
        this.previousNavigationId = previousNavigationId;
    }

    public int getCurrentNavigationId() {
        return currentNavigationId;
    }

    public void setCurrentNavigationId(int currentNavigationId) {
        this.currentNavigationId = currentNavigationId;
    }

    public int getAvailableToastType() {
        return availableToastType;
    }

    public void setAvailableToastType(int availableToastType) {
        this.availableToastType = availableToastType;
    }

    public String getCurrentPackageName() {
        return getPackageName();
    }

    /**
     * On failure an empty PackageInfo is returned, so getVersionCode gives 0 and getVersionName
     * gives null.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            logger.log(e);
            return new PackageInfo();
        }
    }

    /**
     * Each call queries the package manager again; nothing is cached.
     */
    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public boolean isDebug() {
        // Read from the TrainReporterPrefFile preferences on every call, with false passed as the
        // fallback.
        return Helpers.getBooleanAsPreference("TrainReporterPrefFile", "TR_ISDEBUG", false);
    }

    public int getWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void showActionBar(Activity activity, boolean show) {
        // Does nothing for an activity that is not an AppCompatActivity or has no support action
        // bar.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (show) actionBar.show();
                else actionBar.hide();
            }
        }
    }

    /**
     * Closes the floating menus and the message bar of the home activity.
     */
    public void hideAllOnFragmentChanges() {
        // Does nothing until setHomeActivity has stored a home activity.
        if (homeActivity != null) {
            homeActivity.closeFloatingActionMenu(true);
            homeActivity.killToast();
        }
    }

    public DateTimeFormatter getDateTimeFormatterForPNRStatus() {
        return dateTimeFormatterForPNRStatus;
    }

    public synchronized List<HomeActionOption> getHomeActionOptions() {
        // Built once, with labels in the locale current at the first call, so later locale changes
        // do not relabel the cached list. The ids run 1 to 12 in display order.
        if (homeActionOptions == null) {
            homeActionOptions = new ArrayList<>();
            addHomeAction(1, R.string.ga_home_pnr_status, R.string.ga_home_pnr_status_desc, MaterialIcons.md_confirmation_number);
            addHomeAction(2, R.string.ga_home_train_status, R.string.ga_home_train_status_desc, MaterialIcons.md_track_changes);
            addHomeAction(3, R.string.ga_home_train_schedule, R.string.ga_home_train_schedule_desc, MaterialIcons.md_today);
            addHomeAction(4, R.string.ga_home_trains_between, R.string.ga_home_trains_between_desc, MaterialIcons.md_swap_horiz);
            addHomeAction(5, R.string.ga_home_reminders, R.string.ga_home_reminders_desc, MaterialIcons.md_alarm_add);
            addHomeAction(6, R.string.ga_home_live_station, R.string.ga_home_live_station_desc, MaterialIcons.md_location_city);
            addHomeAction(7, R.string.ga_home_seat_availability, R.string.ga_home_seat_availability_desc, MaterialIcons.md_event_seat);
            addHomeAction(8, R.string.ga_home_fare, R.string.ga_home_fare_desc, MaterialIcons.md_attach_money);
            addHomeAction(9, R.string.ga_home_seat_map, R.string.ga_home_seat_map_desc, MaterialIcons.md_airline_seat_recline_extra);
            addHomeAction(10, R.string.ga_home_seat_locator, R.string.ga_home_seat_locator_desc, MaterialIcons.md_search);
            addHomeAction(11, R.string.ga_home_irctc, R.string.ga_home_irctc_desc, MaterialIcons.md_android);
            addHomeAction(12, R.string.ga_home_order_food, R.string.ga_home_order_food_desc, MaterialIcons.md_local_dining);
        }
        return homeActionOptions;
    }

    private void addHomeAction(int id, int text, int description, MaterialIcons icon) {
        // Appends to homeActionOptions, so it only works once getHomeActionOptions has created
        // that list.
        homeActionOptions.add(new HomeActionOption(id, getLabel(text), getLabel(description), icon, 0));
    }

    public synchronized List<SpeedDialActionOption> getSpeedDialActions() {
        if (speedDialActions == null) {
            speedDialActions = new ArrayList<>();
            // One speed-dial entry per home action in the same order, each wrapping the same
            // option object; the list is built once, like the home list.
            for (HomeActionOption option : getHomeActionOptions()) {
                speedDialActions.add(new SpeedDialActionOption(option));
            }
        }
        return speedDialActions;
    }

    private String getLabel(int resId) {
        // The resource's entry name, such as "ga_home_fare" for R.string.ga_home_fare, is passed
        // along with its id.
        return FontUtils.getLocaleString(resId, getResources().getResourceEntryName(resId));
    }

    private ArrayList<String> getLabels(int[] resIds) {
        ArrayList<String> labels = new ArrayList<>();
        for (int resId : resIds) {
            labels.add(getLabel(resId));
        }
        return labels;
    }

    private String getCode(String label, String[] codes, int[] resIds) {
        // Resolves every label again on each call and compares the text exactly, so the label
        // passed in must come from the same locale as the list it was picked from. The text of
        // QUOTA_LABELS[1] returns "TQ", unmatched text returns "", and the first match wins.
        for (int i = 0; i < resIds.length; i++) {
            if (getLabel(resIds[i]).equals(label)) {
                return codes[i];
            }
        }
        return "";
    }

    public ArrayList<String> getClassesWithoutAll() {
        // The class list has no "all" entry, and its labels come back in CLASS_CODES order.
        return getLabels(CLASS_LABELS);
    }

    public ArrayList<String> getQuota() {
        return getLabels(QUOTA_LABELS);
    }

    public ArrayList<String> getTrainTypes() {
        return getLabels(TRAIN_TYPE_LABELS);
    }

    public ArrayList<String> getSeatMaps() {
        return getLabels(SEAT_MAP_LABELS);
    }

    public String getClassCode(String label) {
        return getCode(label, CLASS_CODES, CLASS_LABELS);
    }

    public String getQuotaCode(String label) {
        return getCode(label, QUOTA_CODES, QUOTA_LABELS);
    }

    public String getTrainTypeCode(String label) {
        return getCode(label, TRAIN_TYPE_CODES, TRAIN_TYPE_LABELS);
    }

    /**
     * PNR class code to seat-map label.
     */
    public Map<String, String> getSeatMap() {
        // LinkedHashMap keeps spinner order. Starting at 1 leaves out the prompt and gives eight
        // entries, such as "SL" mapped to the sleeper label.
        Map<String, String> seatMap = new LinkedHashMap<>();
        for (int i = 1; i < SEAT_MAP_CODES.length; i++) {
            seatMap.put(SEAT_MAP_CODES[i], getLabel(SEAT_MAP_LABELS[i]));
        }
        return seatMap;
    }

    public ArrayList<LiveStationDetail> getLiveStationDetailsList() {
        return liveStationDetailsList;
    }

    public void setLiveStationDetailsList(ArrayList<LiveStationDetail> liveStationDetailsList) {
        this.liveStationDetailsList = liveStationDetailsList;
    }

    public Bundle getLiveStationsBundle() {
        return liveStationsBundle;
    }

    public void setLiveStationsBundle(Bundle liveStationsBundle) {
        this.liveStationsBundle = liveStationsBundle;
    }

    /**
     * Drops the cached list and its bundle in one step.
     */
    public void clearLiveStationsList() {
        liveStationDetailsList = null;
        liveStationsBundle = null;
    }

    public ArrayList<TrainBetweenStationDetail> getTrainBetweenStationDetailsList() {
        return trainBetweenStationDetailsList;
    }

    public void setTrainBetweenStationDetailsList(ArrayList<TrainBetweenStationDetail> trainBetweenStationDetailsList) {
        this.trainBetweenStationDetailsList = trainBetweenStationDetailsList;
    }

    public Bundle getTrainBetweenStationsBundle() {
        return trainBetweenStationsBundle;
    }

    public void setTrainBetweenStationsBundle(Bundle trainBetweenStationsBundle) {
        this.trainBetweenStationsBundle = trainBetweenStationsBundle;
    }

    /**
     * Drops the trains-between-stations list and its bundle together, as clearLiveStationsList
     * does for live stations.
     */
    public void clearTrainBetweenStationList() {
        trainBetweenStationDetailsList = null;
        trainBetweenStationsBundle = null;
    }
}
