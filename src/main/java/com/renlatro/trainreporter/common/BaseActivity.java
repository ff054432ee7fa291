/*
 * Shared base for the app's activities. It pulls the logger, settings, sharing manager and
 * database helper from the application singleton, styles the action bar and progress view, and
 * shows colored snackbar messages. It also manages the floating action menus and the food-order
 * button, shows changelog dialogs in a WebView, and opens web pages in custom tabs. onCreate does
 * not call initializeDetails, so subclasses must call it themselves; it sets the logger and UI
 * handler that later calls use. onResume re-runs initializeDataBaseSettings on every resume, which
 * rebuilds the crypt helper from the stored settings.
 */
package com.renlatro.trainreporter.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.renlatro.common.common.BaseCommonActivity;
import com.renlatro.common.controls.Animators;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ProgressViewParameter;
import com.renlatro.common.helpers.Common;
import com.renlatro.common.helpers.CryptLib;
import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.ILogger;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.common.managers.SharingManager;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.SnackBarNotification;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.common.fonts.TypefaceCache;
import com.renlatro.trainreporter.customtab.CustomTabActivityHelper;
import com.renlatro.trainreporter.entities.DatabaseApplicationSetting;
import com.renlatro.trainreporter.entities.FloatingButtonContainer;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.entities.Notification;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.FirebaseMessaging;
import android.support.customtabs.CustomTabsIntent;
import unnamed.ProgressDrawable;

@SuppressLint("Registered")
public class BaseActivity extends BaseCommonActivity {

    FloatingActionButton orderFood;
    /**
     * Keyed by int and starts non-null, but the setter accepts null, which is why the menu methods
     * check for null before looping.
     */
    SparseArray<FloatingButtonContainer> floatingActionMenusContainer = new SparseArray<>();
    public SharingManager sharingManager;
    private ILogger logger;
    /**
     * Holds the snackbar on screen, so killToast can dismiss it before the next message replaces
     * it.
     */
    private Snackbar snackbar;
    public ArrayList<String> getUpdatedPNR() {
        return updatedPNR;
    }

    public void setUpdatedPNR(ArrayList<String> updatedPNR) {
        this.updatedPNR = updatedPNR;
    }

    /**
     * Stays null until setUpdatedPNR is called; nothing in this class fills it.
     */
    private ArrayList<String> updatedPNR;

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    public Snackbar getSnackbar(){return snackbar;}
    public void setSnackbar(Snackbar snackbar){
        this.snackbar = snackbar;
    }

    public FloatingActionMenu getCurrentActiveMenu() {
        return currentActiveMenu;
    }

    public void setCurrentActiveMenu(FloatingActionMenu currentActiveMenu) {
        this.currentActiveMenu = currentActiveMenu;
    }

    private FloatingActionMenu currentActiveMenu;

    public SparseArray<FloatingButtonContainer> getFloatingActionMenusContainer() {
        return floatingActionMenusContainer;
    }

    public void setFloatingActionMenusContainer(SparseArray<FloatingButtonContainer> floatingActionMenusContainer) {
        this.floatingActionMenusContainer = floatingActionMenusContainer;
    }

    /**
     * Null until initializeDetails runs.
     */
    private Handler uiHandler;

    public Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before logMessage or logException, because the logger is assigned only here. The
     * action-bar styling is skipped when there is no support action bar. The Handler is bound to
     * the calling thread's looper.
     */
    public void initializeDetails() {
        ActionBar actionBar = getSupportActionBar();
        logger = BaseApplication.getInstance().getLogger();
        setLogger(logger);
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.ic_launcher);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        uiHandler = new Handler();
        ProgressViewParameter viewParameter = new ProgressViewParameter();
        viewParameter.setAnimationType(2);
        viewParameter.setRingWidth(getResources().getDimensionPixelSize(R.dimen.unit_5));
        viewParameter.setOutlineColor(ColorHelper.getInstance().getPrimaryDark());
        viewParameter.setRingColor(ColorHelper.getInstance().getAccent());
        viewParameter.setCenterColor(ColorHelper.getInstance().getPrimary());
        viewParameter.setLayoutId(R.layout.transparent_progress_dialog);
        viewParameter.setImageViewId(R.id.imageView);
        viewParameter.setDisableBlackBackground(BaseApplication.getInstance().getApplicationSettings().isDisableBlackBackground());
        viewParameter.setStyleId(R.style.TransparentProgressDialog);
        // The drawable is built from the values just stored in viewParameter, and it must exist
        // before the animator, because Animators.getAnimator receives it along with the animation
        // type.
        ProgressDrawable pd = new ProgressDrawable.Builder().ringWidth(viewParameter.getRingWidth()).outlineColor(viewParameter.getOutlineColor()).ringColor(viewParameter.getRingColor()).centerColor(viewParameter.getCenterColor()).build();
        viewParameter.setCircularProgressDrawable(pd);
        viewParameter.setAnimator(Animators.getAnimator(viewParameter.getAnimationType(), pd, viewParameter));
        setProgressViewParameter(viewParameter);
        setProgressDialogThemeId(R.style.TransparentProgressDialog);
        setProgressViewColor(ColorHelper.getInstance().getAccent());
        sharingManager = BaseApplication.getInstance().getSharingManager();
    }
    public void initializeDataBaseSettings() {
        initializeMetaSettings();

    }

    /**
     * Creates a new CryptLib on each call and loads its conceal key from the stored database
     * setting, so a key changed in the database takes effect on the next resume.
     */
    public void initializeMetaSettings() {
        setCustomTypeFace(TypefaceCache.normal());
        setCryptLib(new CryptLib());
        DatabaseApplicationSetting databaseApplicationSetting = BaseApplication.getInstance().getDataBaseHelper().getDatabaseApplicationSetting();
        getCryptLib().setDataConcealKey(databaseApplicationSetting.getDataConcealer());
        setDefaultRetryPolicy(BaseApplication.getInstance().getDefaultRetryPolicy());
    }

    public void changeVisibilityOfOrderFood(int visibility, boolean hide) {
        // When food ordering is disabled in the settings, the button is forced to GONE whatever
        // arguments are passed.
        if (BaseApplication.getInstance().getApplicationSettings().isDisableFoodOrdering())
            orderFood.setVisibility(View.GONE);
        else {
            // View.VISIBLE selects one button call and any other value the other; both receive the
            // inverted hide flag.
            if (visibility == View.VISIBLE)
                orderFood.show(!hide);
            else orderFood.hide(!hide);
        }
    }

    public FloatingActionButton getOrderFood() {
        return orderFood;
    }

    public void setOrderFood(FloatingActionButton orderFood) {
        this.orderFood = orderFood;
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    public void setFloatingActionButton(FloatingActionButton floatingActionButton) {
        this.floatingActionButton = floatingActionButton;
    }

    private FloatingActionButton floatingActionButton;

    /**
     * Walks the SparseArray by index (0 to size-1) with valueAt and closes only the menus that are
     * open, passing the flag straight to close.
     */
    public void closeFloatingActionMenu(boolean now) {
        if (getFloatingActionMenusContainer() != null) {
            for (int i = 0; i < getFloatingActionMenusContainer().size(); i++) {
                FloatingButtonContainer items = getFloatingActionMenusContainer().valueAt(i);
                if (items.getFloatingActionMenu().isOpened()) {
                    items.getFloatingActionMenu().close(now);
                }
            }
        }
    }

    /**
     * Closes any open menus first, then hides every menu, clears the active menu, and hides both
     * the single floating button and the food-order button. For example,
     * changeVisibilityOfOrderFood(GONE, true) ends up calling orderFood.hide(false).
     */
    public void hideFloatingActionMenu() {
        if (getFloatingActionMenusContainer() != null) {
            closeFloatingActionMenu(false);
            for (int i = 0; i < getFloatingActionMenusContainer().size(); i++) {
                FloatingButtonContainer items = getFloatingActionMenusContainer().valueAt(i);
                items.getFloatingActionMenu().hideMenu(false);
            }
            setCurrentActiveMenu(null);
            getFloatingActionButton().setVisibility(View.GONE);
            changeVisibilityOfOrderFood(View.GONE, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void logDebug(Object obj) {
        // Objects are serialized to JSON so that their fields appear in the debug log.
        Helpers.logDebug(Json.serialize(obj));
    }
    public void logDebug(Exception ex) {
        Helpers.logDebug(ex);
    }
    public void logDebug(String msg) {
        Helpers.logDebug(msg);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Generic errors show a localized red message for the long duration. Specific errors go
     * through the two-argument overload, which means red (type 2) and short length. A type
     * matching neither case does nothing.
     */
    public void handleError(ErrorData data) {
        switch (data.getErrorType()) {
            case Generic:
                String message = FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error");
                SnackBarNotification notification = new SnackBarNotification.Builder()
                        .backgroundColor(ColorHelper.getInstance().getRed())
                        .text(message)
                        .view(coordinatorLayout)
                        .length(Snackbar.LENGTH_LONG)
                        .build();
                snackbar = notification.snackbar();
                notification.show();
                break;
            case Specific:
                showTrainReporterNotification(Helpers.getGenericErrorMessage(data.getMessage()), 2);
                break;
        }

    }

    /**
     * Defaults to the short snackbar length.
     */
    public void showTrainReporterNotification(String message, int type) {
        showTrainReporterNotification(message, true, type);
    }

   public void killToast()
    {
        if(snackbar != null)
        {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Does nothing when no coordinator layout has been set. Type 0 gives the primary color, 1 the
     * accent, 2 red, and any other value keeps the primary default. The previous snackbar is
     * dismissed first, so only one message shows at a time.
     */
    public void showTrainReporterNotification(String message, boolean shortLength, int type) {
        if (coordinatorLayout == null) return;
        int color = ColorHelper.getInstance().getPrimary();
        switch (type) {
            case 0:
                color = ColorHelper.getInstance().getPrimary();
                break;
            case 1:
                color = ColorHelper.getInstance().getAccent();
                break;
            case 2:
                color = ColorHelper.getInstance().getRed();
                break;
        }
        killToast();
        SnackBarNotification notification = new SnackBarNotification.Builder()
                .backgroundColor(color)
                .text(message)
                .view(coordinatorLayout)
                .length(shortLength ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG)
                .build();
        snackbar = notification.snackbar();
        notification.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation.
        initializeDataBaseSettings();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void logMessage(String message) {
        logger.log(message);
    }

    public void logException(Exception ex) {
        // Passes a null request because no HTTP request is involved in this overload.
        logger.log(Common.getRenlaTroException(null, ex));
    }

    public void logException(BaseHttpRequest request, Exception ex) {
        logger.log(Common.getRenlaTroException(request, ex));
    }

    /**
     * These notification methods delegate straight to the application's database helper.
     */
    public void insertNotification(Notification notification) {
        BaseApplication.getInstance().getDataBaseHelper().insertNotification(notification);
    }

    public void updateNotification(Notification notification) {
        BaseApplication.getInstance().getDataBaseHelper().updateNotification(notification);
    }

    public void deleteNotification(Notification notification) {
        BaseApplication.getInstance().getDataBaseHelper().deleteNotification(notification);
    }

    public Notification getAvailableNotification() {
        return BaseApplication.getInstance().getDataBaseHelper().getNotification();
    }

    public Notification getNotification(int Id) {
        return BaseApplication.getInstance().getDataBaseHelper().getNotification(Id);
    }

    public ArrayList<Notification> getAllNotificationsToDelete() {
        return BaseApplication.getInstance().getDataBaseHelper().getAllNotificationsToDelete();
    }

    public ArrayList<Notification> getAllNotifications() {
        return BaseApplication.getInstance().getDataBaseHelper().getAllNotifications();
    }

    public void subscribeToDebugChannel() {
        // Subscribes this device to a fixed messaging topic.
        FirebaseMessaging.getInstance().subscribeToTopic("tr_debug");
    }

    public LocaleSetting getCurrentLocale() {
        return BaseApplication.getInstance().getCurrentLocale();
    }

    /**
     * The default locale gives "android_asset", so the changelog base URL becomes the file URL of
     * android_asset/static_data/. Any other locale gives the absolute path of that locale's data
     * directory.
     */
    public String staticAssetRootPath() {
        String filePath = "";
        LocaleSetting locale = getCurrentLocale();
        if (locale.isDefault()) {
            filePath = "android_asset";
        } else filePath = LocaleSetting.getLocaleDataPath(locale).getAbsolutePath();
        return filePath;
    }

    /**
     * Used for non-default locales. The file is read in the long task's doTask and loaded in
     * onCompleted, where the dialog is built the same way as in showChangesWebview.
     */
    public void showChangesFromExternalStorage(final boolean whatsNew) {
        try {
            if (isFinishing()) return;
            final WebView webView = new WebView(this);
            final String path = whatsNew ? staticAssetRootPath() + "/static_data/whatisnew.html" : staticAssetRootPath() + "/static_data/changelog.html";
            // A one-element array lets the anonymous task store its result, since captured locals
            // must be effectively final.
            final String[] content = new String[1];
            TaskHelper.runLongTask(new ILongTask() {
                @Override
                public void doTask() {
                    content[0] = Helpers.readFileData(path);
                }

                @Override
                public void onCompleted() {
                    // The base URL points into static_data, so relative links in the HTML resolve
                    // against the same folder the file came from.
                    webView.loadDataWithBaseURL("file:///" + staticAssetRootPath() + "/static_data/", content[0], "text/html", "utf-8", "about:blank");
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(FontUtils.getLocaleString(whatsNew ? R.string.ga_changelog_title : R.string.ga_changelog_full_title, whatsNew ? "ga_changelog_title" : "ga_changelog_full_title"))
                            .setView(webView);
                    builder.setCancelable(false);
                    if (whatsNew) {
                        builder.setPositiveButton(FontUtils.getLocaleString(R.string.ga_changelog_show_full, "ga_changelog_show_full"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (id == DialogInterface.BUTTON_POSITIVE) {
                                            showChanges(false);
                                        }
                                    }
                                });
                        builder.setNegativeButton(FontUtils.getLocaleString(R.string.ga_action_ok, "ga_action_ok"),
                                null);
                    } else builder.setNegativeButton(FontUtils.getLocaleString(R.string.ga_action_ok, "ga_action_ok"),
                            null);
                    builder.show();
                }
            });
        } catch (Exception ex)

        {
            logException(ex);
        }
    }

    /**
     * Picks the reader by locale: bundled assets for the default locale, the locale's data
     * directory otherwise.
     */
    public void showChanges(final boolean whatsNew) {

        if (getCurrentLocale().isDefault())
            showChangesFromAssets(whatsNew);
        else showChangesFromExternalStorage(whatsNew);

    }

    public void showChangesFromAssets(final boolean whatsNew) {
        try {
            if (isFinishing()) return;
            final String[] content = new String[1];
            TaskHelper.runLongTask(new ILongTask() {
                @Override
                public void doTask() {
                    BufferedReader bufferedReader = null;
                    String path = whatsNew ? "static_data/whatisnew.html" : "static_data/changelog.html";
                    try {
                        StringBuilder buf = new StringBuilder();
                        InputStream inputStream = BaseActivity.this.getAssets().open(path);
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        String line;
                        // readLine drops line terminators, so the lines are joined with no
                        // separators between them.
                        while ((line = bufferedReader.readLine()) != null)
                            buf.append(line);
                        content[0] = buf.toString();
                    } catch (IOException e) {
                        // the content stays unset when the asset cannot be read
                    } finally {
                        // Closing the reader also closes the asset stream it wraps, and a failure
                        // while closing is ignored.
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException x) {
                            }
                        }
                    }

                }

                @Override
                public void onCompleted() {
                    final WebView webView = new WebView(BaseActivity.this);
                    webView.loadDataWithBaseURL("file:///" + staticAssetRootPath() + "/static_data/", content[0], "text/html", "utf-8", "about:blank");
                    showChangesWebview(whatsNew, webView);
                }
            });
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. In "what's new" mode the positive
     * button reopens the dialog with the full changelog through showChanges(false). The OK button
     * has no listener and only dismisses the dialog.
     */
    public void showChangesWebview(final boolean whatsNew, WebView webView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(FontUtils.getLocaleString(whatsNew ? R.string.ga_changelog_title : R.string.ga_changelog_full_title, whatsNew ? "ga_changelog_title" : "ga_changelog_full_title")).
                setView(webView);
        builder.setCancelable(false);
        if (whatsNew) {
            builder.setPositiveButton(FontUtils.getLocaleString(R.string.ga_changelog_show_full, "ga_changelog_show_full"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (id == DialogInterface.BUTTON_POSITIVE) {
                        showChanges(false);
                    }
                }
            });
            builder.setNegativeButton(FontUtils.getLocaleString(R.string.ga_action_ok, "ga_action_ok"),
                    null);
        } else builder.setNegativeButton(FontUtils.getLocaleString(R.string.ga_action_ok, "ga_action_ok"),
                null);
        builder.show();
    }

    /**
     * The order URL is built first. The backend GET reports version, source, and the PNR and train
     * number when they are non-empty. The page is then opened, and opening it does not wait for or
     * depend on the request's result.
     */
    public void startActivityFromURLForFoodOrder(String source, String pnr, String trainNumber) {
        final String url = getOMitraOrderUrl(source, pnr, trainNumber);
        BaseHttpRequest request = new BaseHttpRequest(this, RequestParam.NONE, RequestMethod.GET, "http://backend.example/app/omitraFoodOrder", true);
        request.AddParam("applicationVersion", "" + BaseApplication.getInstance().getVersionCode());
        request.AddParam("source", source);
        if (!TextUtils.isEmpty(pnr))
            request.AddParam("pnr", pnr);
        if (!TextUtils.isEmpty(trainNumber))
            request.AddParam("trainNumber", trainNumber);
        try {
            request.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse response) {
                }

                @Override
                public void onError(ErrorData error) {

                }
            }, false, BaseApplication.getInstance().getRequestQueue());
        } catch (Exception ex) {
            logException(ex);

        }
        startActivityFromURL(url);
    }

    /**
     * Opens the URL in a styled custom tab. When no custom-tab provider is available, the fallback
     * sends a plain ACTION_VIEW intent. If anything throws, the URL and exception are logged and a
     * plain ACTION_VIEW is launched directly.
     */
    public void startActivityFromURL(String url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right);
            builder.setToolbarColor(ColorHelper.getInstance().getPrimary());
            builder.addDefaultShareMenuItem();
            builder.setSecondaryToolbarColor(ColorHelper.getInstance().getPrimaryDark());
            builder.setShowTitle(false);
            CustomTabsIntent config = builder.build();
            CustomTabActivityHelper.openCustomTab(this, config,
                    Uri.parse(url),
                    new CustomTabActivityHelper.CustomTabFallback() {
                        @Override
                        public void openUri(Activity activity, Uri uri) {
                            Intent launchWebIntent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(launchWebIntent);
                        }
                    });
        } catch (Exception ex) {
            logMessage(url);
            logException(ex);
            Intent launchWebIntent = new Intent(Intent.ACTION_VIEW);
            launchWebIntent.setData(Uri.parse(url));
            startActivity(launchWebIntent);
        }
    }

    /**
     * Wraps a notification list so it can be serialized as one object; toString returns its JSON
     * form.
     */
    public static class NotificationsContainer extends BaseObject {
        public List<Notification> Notifications;

        @Override
        public String toString() {
            return Json.serialize(this);
        }
    }

    /**
     * PNR and train number are added only when non-empty. If building the query string throws, the
     * base URL without parameters is returned.
     */
    private String getOMitraOrderUrl(String source, String pnr, String trainNumber) {
        String url = "";
        Map<String, String> params = new HashMap<>();
        params.put("p_name", "YOUR_PARTNER_NAME");
        params.put("p_token", "YOUR_PARTNER_TOKEN");
        params.put("p_source", source);
        if (!TextUtils.isEmpty(pnr))
            params.put("pnr", pnr);
        if (!TextUtils.isEmpty(trainNumber))
            params.put("train_no", trainNumber);
        try {
            url = "http://omitra.in/services/FoodOnPnr.html" + Common.getUrl(params);
        } catch (Exception ex) {
            logException(ex);
            url = "http://omitra.in/services/FoodOnPnr.html";
        }
        return url;
    }

    public void hideSoftKeyboard() {
        // Only when a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly. Clearing
            // focus afterwards leaves no view holding input focus.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }
    }
}
