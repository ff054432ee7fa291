/*
 * Decides when to ask the user to rate the app, and shows the rating dialog. The short
 * appRaterLaunched overload looks up the dialog's layout and view ids by name in the calling
 * package and hands them to the full overload. The full overload keeps a launch counter and a
 * first-launch timestamp in a private SharedPreferences store, and calls showRateDialog once both
 * thresholds are met. showRateDialog builds the dialog on the UI thread and receives the store's
 * editor, so choosing "No, thanks" writes the flag that stops later prompts. rateApplication opens
 * the store page by itself.
 */
package com.renlatro.common.managers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatro.common.common.BaseCommonActivity;

public class AppsRater {

    /**
     * Ids come from Resources.getIdentifier, which returns 0 for a name that is not found. A 0 is
     * not checked here; it only surfaces when showRateDialog builds the dialog, where failures are
     * caught and logged.
     */
    public static void appRaterLaunched(
            final BaseCommonActivity activity,
            final int launchesBeforeLaunchPrompt,
            final int daysBeforeLaunchPrompt,
            final String appName,
            final String packageName,
            final String dataStoreName,
            final boolean forceShowPrompt,
            final int themeResId
    ) {
        final Resources resources = activity.getResources();
        final String packageNameCalling = activity.getPackageName();
        int layoutId = resources.getIdentifier("ratedialog", "layout", packageNameCalling);
        int titleId = resources.getIdentifier("tvRateDialogHeading", "id", packageNameCalling);
        int buttonNow = resources.getIdentifier("btnRate", "id", packageNameCalling);
        int buttonLater = resources.getIdentifier("btnNotNow", "id", packageNameCalling);
        int btnNoThanks = resources.getIdentifier("btnNoThanks", "id", packageNameCalling);

        appRaterLaunched(activity, launchesBeforeLaunchPrompt, daysBeforeLaunchPrompt, appName, packageName, dataStoreName, layoutId, titleId, buttonNow, buttonLater, btnNoThanks, forceShowPrompt, themeResId);
    }

    /**
     * Meant to run once per launch. Each call that gets past the early returns counts one launch,
     * so calling it more often brings the prompt sooner.
     */
    public static void appRaterLaunched(
            final BaseCommonActivity activity,
            final int launchesBeforeLaunchPrompt,
            final int daysBeforeLaunchPrompt,
            final String appName,
            final String packageName,
            final String dataStoreName,
            final int layoutId,
            final int titleId,
            final int buttonNow,
            final int buttonLater,
            final int btnNoThanks,
            final boolean forceShowPrompt,
            final int themeResId
    ) {
        // All counters live in the store named by dataStoreName. This one editor collects the
        // changes made in this call and is also handed to the dialog.
        final SharedPreferences prefs = activity.getSharedPreferences(dataStoreName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // A forced prompt ignores the dontshowagain flag and the counters. It returns before
        // apply, so it neither counts as a launch nor moves the first-launch time.
        if (forceShowPrompt) {
            showRateDialog(activity, editor, appName, packageName, layoutId, titleId, buttonNow, buttonLater, btnNoThanks, true, themeResId);
            return;
        }

        // Once the user has picked "No, thanks", nothing is counted or shown again unless the
        // prompt is forced.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // A stored 0 means no first launch has been recorded yet. The first counted launch stamps
        // the current time, and the day threshold is measured from it.
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= launchesBeforeLaunchPrompt) {
            // The day threshold is converted to milliseconds in long arithmetic, so 3 days gives
            // 259,200,000 ms. The launch count is never reset, so once it reaches the threshold
            // every later launch passes the outer test and only this day check spaces out the
            // prompts.
            if (System.currentTimeMillis() >= date_firstLaunch + (daysBeforeLaunchPrompt * 24L * 60 * 60 * 1000)) {
                // Restarting the clock when the prompt shows makes the next prompt wait another
                // full daysBeforeLaunchPrompt. With 5 launches and 3 days: launch 5 on day 4
                // prompts, launch 6 on day 5 does not, and the first launch on or after day 7
                // prompts again.
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                showRateDialog(activity, editor, appName, packageName, layoutId, titleId, buttonNow, buttonLater, btnNoThanks, true, themeResId);
            }
        }

        // apply stores the count and date asynchronously. A "No, thanks" click can only come after
        // this, so its commit through the same editor adds just the dontshowagain flag.
        editor.apply();
    }

    public static void rateApplication(final BaseCommonActivity activity, final String packageName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    activity.getLogger().log(e);
                }
            }
        });
    }

    /**
     * Builds and shows the prompt inside runOnUiThread, so any thread may call it.
     * showDisableOption chooses between three buttons (Rate Now, Later, No, thanks) and two (Rate
     * Now, Not now) with the third hidden. editor may be null, in which case "No, thanks" only
     * closes the dialog.
     */
    public static void showRateDialog(
            final BaseCommonActivity activity,
            final SharedPreferences.Editor editor,
            final String appName,
            final String packageName,
            final int layoutId,
            final int titleId,
            final int buttonNow,
            final int buttonLater,
            final int btnNoThanks,
            final boolean showDisableOption,
            final int themeResId
    ) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Dialog dialog = new Dialog(activity, themeResId);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setTitle("Rate " + appName);

                    final Resources resources = activity.getResources();
                    final LayoutInflater liLayout = LayoutInflater.from(activity);
                    // The layout's root must be a LinearLayout; otherwise the cast throws and the
                    // outer catch logs it.
                    LinearLayout ll = (LinearLayout) liLayout.inflate(resources.getLayout(layoutId), null);
                    TextView tvTitle = (TextView) ll.findViewById(titleId);
                    tvTitle.setText("If you like  " + appName + ", please rate it. Thanks for your support!");

                    Button btnRate = (Button) ll.findViewById(buttonNow);
                    btnRate.setText("Rate Now");
                    btnRate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException e) {
                                activity.getLogger().log(e);
                            }
                            // The dialog closes whether or not the store page could be opened.
                            dialog.dismiss();
                        }
                    });

                    if (showDisableOption) {
                        Button btnLater = (Button) ll.findViewById(buttonLater);
                        btnLater.setText("Later");
                        btnLater.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        Button buttonNoThanks = (Button) ll.findViewById(btnNoThanks);
                        buttonNoThanks.setText("No, thanks");
                        buttonNoThanks.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (editor != null) {
                                    editor.putBoolean("dontshowagain", true);
                                    // commit writes synchronously, so the flag is stored before
                                    // the dialog closes and the next non-forced appRaterLaunched
                                    // call returns early.
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                        });
                    } else {
                        Button btnLater = (Button) ll.findViewById(buttonLater);
                        btnLater.setText("Not now");
                        btnLater.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        Button buttonNoThanks = (Button) ll.findViewById(btnNoThanks);
                        buttonNoThanks.setVisibility(View.GONE);
                    }

                    dialog.setContentView(ll);
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    int width = resources.getDisplayMetrics().widthPixels;
                    // The window is set to 90% of the screen width, for example 972 px on a 1080
                    // px wide display.
                    lp.width = (int) (width * 0.9);
                    dialog.show();
                } catch (Exception ex) {
                    // Any failure while building or showing the dialog is only logged. If logging
                    // itself throws, that is swallowed too, so no exception leaves the UI-thread
                    // Runnable.
                    try {
                        activity.getLogger().log(ex);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
