/*
 * Shows one static HTML page in a WebView, chosen by the navigation id stored in the fragment
 * arguments. Id 9 is the meal card: if the Meal_Card_Rate preference is set, its HTML is read on a
 * background task and loaded with a base URL; otherwise the network and permissions are checked, a
 * progress dialog is shown and MealCardDownloadService is started. The two bus event handlers then
 * call showMealCard again, to retry or to load the card. Ids 1, 2, 7 and 8 load a page under
 * staticAssetRootPath, directly by URL when the current locale is the default and through a file
 * read otherwise.
 */
package com.renlatro.trainreporter.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.greenrobot.eventbus.Subscribe;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.IntentServiceBuilder;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.events.LocaleChangeEvent;
import com.renlatro.trainreporter.events.PermissionGrantedEvent;
import com.renlatro.trainreporter.services.MealCardDownloadService;

import java.io.File;

public class StaticDataFragment extends BaseFragment {

    /**
     * Both are copied from the arguments in onCreateView before any loader runs; the loaders and
     * click handling depend on navigationId.
     */
    private int fragmentType;
    private int navigationId;

    /**
     * Both values are kept in the fragment arguments, so a recreated fragment has them too.
     * onCreateView reads them to pick the page and the load path.
     */
    public static StaticDataFragment getInstance(int navigationId, int pageType) {
        StaticDataFragment staticDataFragment = new StaticDataFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("pageType", pageType);
        arguments.putInt("navigationId", navigationId);
        staticDataFragment.setArguments(arguments);
        return staticDataFragment;
    }

    /**
     * Assigned in onCreateView; the async onCompleted callbacks and event handlers use it later,
     * so they assume the view still exists.
     */
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_static_data, container, false);
        fragmentType = getArguments().getInt("pageType");
        navigationId = getArguments().getInt("navigationId");

        setNavigationId(navigationId);
        setFragmentType(fragmentType);

        super.onCreate(savedInstanceState);

        webView = (WebView) rootView.findViewById(R.id.static_data);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Navigation id 9 is the meal card page
        if (navigationId == 9) {
            // With overview mode and wide viewport on, a scale of 1 makes the wide meal card open
            // zoomed out to the screen width. Pinch zoom stays available because built-in zoom is
            // on and only its buttons are hidden.
            webView.setInitialScale(1);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
        }

        WebViewClient webClient = getWebClient(new BaseFragment.IWebPageLoaded() {
            @Override
            public void onLoaded() {
                dismissProgressDialog();
            }
        });

        webView.setWebViewClient(webClient);

        if (navigationId == 9) {
            showMealCard();
        } else {
            // The default locale loads the page URL directly. Any other locale reads the same file
            // into a string first and loads it as data.
            if (getCurrentLocale().isDefault()) {
                loadHTMLFromAssets();
            } else {
                loadHTMLFromExternalStorage();
            }
        }

        // This registration lets the LocaleChangeEvent and PermissionGrantedEvent handlers below
        // call back into showMealCard while the page is shown. It is undone in onDestroyView.
        bus.register(this);

        sendTrack();

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must hold an Integer id; any other tag type, or no tag, makes this cast
                // throw.
                int fabId = (int) v.getTag();
                closeFloatingAction(false);

                switch (fabId) {
                    case 2048: {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:1800111139"));
                            startActivity(intent);
                        } catch (Exception e) {
                            showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                            logException(e);
                        }
                    }
                    break;
                    case 4096: {
                        // If the preference was never saved, the empty default is passed on as the
                        // URL.
                        final String url = Helpers.getStringAsPreference("TrainReporterPrefFile", "Meal_Card_Rate_Web_Url", "");

                        startActivityFromURL(url);
                    }
                    break;
                }
            }
        };

        setNativeAdd(rootView);

        return rootView;
    }

    public void showMealCard() {
        final boolean isRated = Helpers.getBooleanAsPreference("TrainReporterPrefFile",
                "Meal_Card_Rate", false);

        if (isRated) {
            loadMealCard();
        } else {
            //Check Network connection
            boolean networkErrorOccurred = showNetworkError();
            if (networkErrorOccurred) {
                return;
            }

            // If permission is not granted here, the PermissionGrantedEvent handler below calls
            // showMealCard again once the user answers.
            if (!sharePermissions()) {
                return;
            }

            // This dialog is closed either by the page-loaded callback or by the LocaleChangeEvent
            // handler.
            setProgressDialog();
            showProgressDialog();

            new IntentServiceBuilder.Builder().serviceClass(MealCardDownloadService.class).build().start();
        }
    }

    /**
     * Shared by both background loaders: doTask stores the file contents here and onCompleted
     * reads them.
     */
    String pageHtml;

    private void loadMealCard() {
        final String path = Helpers.getMealCardPath().getAbsolutePath();

        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                pageHtml = Helpers.readFileData(path + File.separator + "meal_card.html");
            }

            @Override
            public void onCompleted() {
                // A base URL of the meal card directory with a trailing separator lets relative
                // links in meal_card.html resolve against files stored beside it. The history URL
                // is about:blank.
                webView.loadDataWithBaseURL("file:///" + path + File.separator, pageHtml, "text/html", "utf-8", "about:blank");
                // Within this class, only a loaded meal card triggers this call.
                showFloatingButton(false);
            }
        });
    }

    private void loadHTMLFromExternalStorage() {
        String html = "";

        // Any id other than 1, 2, 7 or 8 leaves html empty, and that empty path is what gets read.
        switch (navigationId) {
            case 1:
                html = staticAssetRootPath() + "/static_data/about.html";
                break;
            case 2:
                html = staticAssetRootPath() + "/static_data/help.html";
                break;
            case 7:
                html = staticAssetRootPath() + "/static_data/helpline.html";
                break;
            case 8:
                html = staticAssetRootPath() + "/static_data/railways_wifi.html";
                break;
        }

        final String path = html;

        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                pageHtml = Helpers.readFileData(path);
            }

            @Override
            public void onCompleted() {
                // The static_data directory is the base URL, so relative resources resolve the
                // same way as when the page is loaded directly by URL.
                webView.loadDataWithBaseURL("file:///" + staticAssetRootPath() + "/static_data/", pageHtml, "text/html", "utf-8", "about:blank");
            }
        });
    }

    public void loadHTMLFromAssets() {
        // Unlisted ids load nothing, so the WebView stays blank.
        switch (navigationId) {
            case 1:
                webView.loadUrl("file:///" + staticAssetRootPath() + "/static_data/about.html");
                break;
            case 2:
                webView.loadUrl("file:///" + staticAssetRootPath() + "/static_data/help.html");
                break;
            case 7:
                webView.loadUrl("file:///" + staticAssetRootPath() + "/static_data/helpline.html");
                break;
            case 8:
                webView.loadUrl("file:///" + staticAssetRootPath() + "/static_data/railways_wifi.html");
                break;
        }
    }

    @Subscribe
    public void onEvent(final LocaleChangeEvent event) {
        logDebug(event);

        // Subscribers run on the posting thread by default, so the UI work is moved to the main
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                // On error, the user gets a retry action that repeats the whole check-and-download
                // path.
                if (event.isErrorOccurred()) {
                    showNotificationWithRetry(FontUtils.getLocaleString(R.string.ga_message_error_generic_error,
                            "ga_message_error_generic_error"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMealCard();
                        }
                    });
                } else {
                    // Setting the flag first makes the next showMealCard take the loadMealCard
                    // branch instead of starting another download.
                    Helpers.saveBooleanAsPreference("TrainReporterPrefFile", "Meal_Card_Rate", true);

                    showMealCard();
                }
            }
        });
    }

    @Subscribe
    public void onEvent(final PermissionGrantedEvent event) {
        logDebug(event);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A denial gives a retry that runs the permission check again. A grant resumes
                // straight away.
                if (!event.isGranted()) {
                    showNotificationWithRetry(FontUtils.getLocaleString(R.string.ga_message_grant_external_storage,
                            "ga_message_grant_external_storage"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMealCard();
                        }
                    });
                } else {
                    showMealCard();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onCreateView. EventBus throws if the same subscriber
        // registers twice, so a recreated view needs this cleanup.
        bus.unregister(this);

        super.onDestroyView();
    }
}
