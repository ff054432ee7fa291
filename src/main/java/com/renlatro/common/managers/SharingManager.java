/*
 * Shows a full-screen share sheet that sends text, an image or HTML through one of nine providers,
 * each drawn as a tile in a layout found by name. getInstance creates the single instance.
 * initialize then fills the provider map, looks up view and style ids, and records which provider
 * apps are installed, and showSharingProviders relies on all of that. Every tile shares one click
 * listener, which reads the provider key from the tile's tag. It then starts a pinned share
 * intent, opens a web share URL, or shows a notice in the sheet's hidden action bar through
 * showMessage. Shares sent by SMS or through a chooser are logged to Answers.
 */
package com.renlatro.common.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatro.common.asynctasks.LongTaskHandler;
import com.renlatro.common.controls.UserActionBarController;
import com.renlatro.common.entities.SharingProvider;
import com.renlatro.common.events.ShareEvent;
import com.renlatro.common.helpers.Common;
import com.renlatro.common.interfaces.ILogger;
import com.renlatro.common.interfaces.ILongTask;

import java.util.HashMap;
import java.util.Map;

import com.crashlytics.android.answers.Answers;

public class SharingManager {

    /**
     * Provider keys: they index sharingProviders, become each tile's tag, and pick the event name
     * in getShareEvent.
     */
    public static final int SHARETYPE_FACEBOOK = 1;
    public static final int SHARETYPE_TWITTER = 2;
    public static final int SHARETYPE_GOOGLEPLUS = 3;
    public static final int SHARETYPE_WHATSAPP = 4;
    public static final int SHARETYPE_PININTEREST = 5;
    public static final int SHARETYPE_EMAIL = 6;
    public static final int SHARETYPE_TUMBLR = 7;
    public static final int SHARETYPE_MESSAGE = 8;
    public static final int SHARETYPE_OTHER = 9;

    /**
     * Content kinds passed as shareType. TEXT builds its own ACTION_SEND intent, while IMAGE and
     * HTML send the caller's generalIntent.
     */
    public static final int INTENT_SHARE_TYPE_TEXT = 1;
    public static final int INTENT_SHARE_TYPE_IMAGE = 2;
    public static final int INTENT_SHARE_TYPE_HTML = 3;

    private static SharingManager instance;
    /**
     * Filled by initializeSharingManager and keyed by the SHARETYPE constants.
     */
    Map<Integer, SharingProvider> sharingProviders;
    Resources resources;
    String packageName;
    int layoutId;
    int animationStyleId;
    /**
     * Set only at the end of initializeSharingManager, so it stays false while a background setup
     * is still running.
     */
    private boolean isInitialized;
    /**
     * View ids inside the share layout, resolved by name in initializeSharingManager; they hold
     * Java's default 0 until then.
     */
    int actionBarId, actionBarMessageId, actionBarButtonId, cancelButtonId, headerTitleId;
    PackageManager packageManager;
    DecelerateInterpolator decelerateInterpolator;
    OvershootInterpolator overshootInterpolator;

    /**
     * Only the first call's context supplies the resources, package name and package manager;
     * later calls return the same instance whatever context they pass. The overshoot tension of 10
     * gives a strong bounce when a tile springs back to full size.
     */
    public static synchronized SharingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharingManager();
            instance.sharingProviders = new HashMap<Integer, SharingProvider>();
            instance.resources = context.getResources();
            instance.packageName = context.getPackageName();
            instance.packageManager = context.getPackageManager();
            instance.decelerateInterpolator = new DecelerateInterpolator();
            instance.overshootInterpolator = new OvershootInterpolator(10);
        }

        return instance;
    }

    /**
     * An empty package id counts as not installed, so the Other provider is never pinned to an
     * app. A NameNotFoundException means the app is absent.
     */
    private boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return info != null;
    }

    /**
     * Runs setup once, either on the calling thread or on the thread pool through LongTaskHandler.
     * In the background case this returns before setup finishes, so showSharingProviders must not
     * run until it has completed.
     */
    public void initialize(ILogger logger, boolean runInBackground) {
        if (isInitialized) return;

        if (!runInBackground) {
            initializeSharingManager();
            return;
        }

        LongTaskHandler task = new LongTaskHandler(logger);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ILongTask() {
            @Override
            public void doTask() {
                initializeSharingManager();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Each provider pairs three things: the package id used to test installation and to pin the
     * intent, a URL prefix used when the app is absent (empty where there is no web fallback), and
     * the id of its tile view in the share layout.
     */
    private void initializeSharingManager() {
        sharingProviders.put(SHARETYPE_FACEBOOK, new SharingProvider("com.facebook.katana", "https://www.facebook.com/sharer/sharer.php?u=", resources.getIdentifier("share_icon_facebook", "id", packageName)));
        sharingProviders.put(SHARETYPE_TWITTER, new SharingProvider("com.twitter.android", "https://twitter.com/share?url=", resources.getIdentifier("share_icon_twitter", "id", packageName)));
        sharingProviders.put(SHARETYPE_GOOGLEPLUS, new SharingProvider("com.google.android.apps.plus", "https://plus.google.com/share?url=", resources.getIdentifier("share_icon_google", "id", packageName)));
        sharingProviders.put(SHARETYPE_WHATSAPP, new SharingProvider("com.whatsapp", "", resources.getIdentifier("share_icon_whatsapp", "id", packageName)));
        sharingProviders.put(SHARETYPE_PININTEREST, new SharingProvider("com.pinterest", "https://pinterest.com/pin/create/button/?url=", resources.getIdentifier("share_icon_pinterest", "id", packageName)));
        sharingProviders.put(SHARETYPE_EMAIL, new SharingProvider("com.google.android.gm", "", resources.getIdentifier("share_icon_email", "id", packageName)));
        sharingProviders.put(SHARETYPE_TUMBLR, new SharingProvider("com.tumblr", "http://www.tumblr.com/share/link?url=", resources.getIdentifier("share_icon_tumblr", "id", packageName)));
        sharingProviders.put(SHARETYPE_MESSAGE, new SharingProvider("com.android.providers.telephony", "", resources.getIdentifier("share_icon_message", "id", packageName)));
        sharingProviders.put(SHARETYPE_OTHER, new SharingProvider("", "", resources.getIdentifier("share_icon_other", "id", packageName)));

        cancelButtonId = resources.getIdentifier("share_cancel", "id", packageName);
        headerTitleId = resources.getIdentifier("share_layout_header_title", "id", packageName);
        actionBarId = resources.getIdentifier("actionBar", "id", packageName);
        actionBarMessageId = resources.getIdentifier("Actionbar_message", "id", packageName);
        actionBarButtonId = resources.getIdentifier("Actionbar_button", "id", packageName);
        layoutId = resources.getIdentifier("share_layout", "layout", packageName);
        animationStyleId = resources.getIdentifier("DialogAnimation", "style", packageName);

        // Installation is checked only here, so this instance does not notice an app installed or
        // removed afterwards.
        for (SharingProvider provider : sharingProviders.values()) {
            provider.setIsPackageFoundOnDevice(isAppInstalled(provider.getPackageId()));
        }

        isInitialized = true;
    }

    /**
     * Text-only shortcut; no caller intent is needed because the text branch builds its own.
     */
    public void showSharingProviders(String subject, final String text, final String packageName, final String applicationName, final Activity activity) {
        showSharingProviders(subject, text, packageName, applicationName, null, INTENT_SHARE_TYPE_TEXT, activity);
        return;
    }

    /**
     * Wires the sheet's close button, its header and every provider tile. Each key in the map
     * needs a LinearLayout with its id in the layout, or the null tile throws here.
     */
    private void setListeners(final Dialog dialog, View viewLayout, String applicationName, View.OnClickListener onClickListener) {
        ImageView imageViewClose = (ImageView) viewLayout.findViewById(cancelButtonId);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView headerTitle = (TextView) viewLayout.findViewById(headerTitleId);
        headerTitle.setText(applicationName.toUpperCase());

        for (Integer i : sharingProviders.keySet()) {
            int id = sharingProviders.get(i).getLayoutId();

            LinearLayout layout = (LinearLayout) viewLayout.findViewById(id);
            // The tag carries the provider key that the shared click listener reads back.
            layout.setTag(i);
            layout.animate().setDuration(200);
            // Returning true consumes every touch event, so the click listener fires only through
            // performClick on ACTION_UP. A tile shrinks to 90% on press and springs back with
            // overshoot on release, each over 200 ms.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.animate().setInterpolator(decelerateInterpolator).scaleX(0.9f).scaleY(0.9f);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        view.animate().setInterpolator(overshootInterpolator).scaleX(1f).scaleY(1f);
                        view.performClick();
                    }

                    return true;
                }
            });
            layout.setOnClickListener(onClickListener);
        }

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Applies the animation style resolved by name to the sheet's window.
        wmlp.windowAnimations = animationStyleId;
    }

    /**
     * Builds the Answers event for a share. An unknown provider or share value leaves the method
     * or type empty. contentId joins the raw numbers, so the email provider with HTML gives
     * "Share6_3".
     */
    private ShareEvent getShareEvent(int providerType, int shareType) {
        ShareEvent event = new ShareEvent();
        String shareName = "";
        switch (providerType) {
            case SHARETYPE_FACEBOOK:
                shareName = "Facebook";
                break;
            case SHARETYPE_TWITTER:
                shareName = "Twitter";
                break;
            case SHARETYPE_GOOGLEPLUS:
                shareName = "Google+";
                break;
            case SHARETYPE_WHATSAPP:
                shareName = "WhatsApp";
                break;
            case SHARETYPE_PININTEREST:
                shareName = "PinInterest";
                break;
            case SHARETYPE_EMAIL:
                shareName = "Email";
                break;
            case SHARETYPE_TUMBLR:
                shareName = "Tumblr";
                break;
            case SHARETYPE_MESSAGE:
                shareName = "Message";
                break;
            case SHARETYPE_OTHER:
                shareName = "Other";
                break;
        }

        String shareTypeName = "";
        switch (shareType) {
            case INTENT_SHARE_TYPE_TEXT:
                shareTypeName = "text";
                break;
            case INTENT_SHARE_TYPE_IMAGE:
                shareTypeName = "image";
                break;
            case INTENT_SHARE_TYPE_HTML:
                shareTypeName = "html";
                break;
        }

        event.setMethod(shareName);
        event.setName("ContentShare");
        event.setType(shareTypeName);
        event.setContentId("Share" + providerType + "_" + shareType);

        return event;
    }

    /**
     * Builds and shows the share sheet. requestFeature has to be called before setContentView,
     * which is why the window is configured right after construction. generalIntent is required
     * for IMAGE and HTML. For an installed provider its package is set in place, so the caller's
     * Intent keeps that target afterwards.
     */
    public void showSharingProviders(String subject, final String text, final String packageName, final String applicationName, final Intent generalIntent, final int shareType, final Activity activity) {
        final Dialog dialog = new Dialog(activity);

        final LayoutInflater liLayout = LayoutInflater.from(activity);
        View viewLayout = liLayout.inflate(layoutId, null);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LinearLayout actionBarLayout = (LinearLayout) viewLayout.findViewById(actionBarId);
        // Stays hidden until showMessage displays a notice in it.
        actionBarLayout.setVisibility(View.GONE);

        // Checks on a tap run in this order: the SMS case, then refused provider and type
        // combinations, then pinning to an installed app, then a web URL, then a download offer.
        // Only an installed provider or Other reaches the chooser at the end.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int value = (Integer) view.getTag();
                    SharingProvider provider = sharingProviders.get(value);

                    Intent shareIntent = null;
                    if (shareType == INTENT_SHARE_TYPE_TEXT) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        shareIntent.setType("text/plain");
                    }

                    // Text sent to Message skips the chooser and goes through Common.sendViaSMS.
                    if (value == SHARETYPE_MESSAGE && shareType == INTENT_SHARE_TYPE_TEXT) {
                        dialog.dismiss();
                        Common.sendViaSMS(text, activity);
                        Answers.getInstance().logShare(getShareEvent(value, shareType));
                        return;
                    }

                    if (value == SHARETYPE_MESSAGE && shareType == INTENT_SHARE_TYPE_IMAGE) {
                        showMessage(actionBarLayout, "Please select other sharing options.", "", null);
                        return;
                    }

                    // HTML content is accepted only by Email and Other.
                    if (value != SHARETYPE_EMAIL && shareType == INTENT_SHARE_TYPE_HTML && value != SHARETYPE_OTHER) {
                        showMessage(actionBarLayout, "Please select Email or Other.", "", null);
                        return;
                    }

                    // For HTML, only Email gets a target package. Other is never found installed,
                    // so its intent stays unpinned and the chooser lists every matching app.
                    if (provider.isPackageFoundOnDevice()) {
                        if (shareType == INTENT_SHARE_TYPE_TEXT) {
                            shareIntent.setPackage(provider.getPackageId());
                        } else if (shareType == INTENT_SHARE_TYPE_IMAGE) {
                            generalIntent.setPackage(provider.getPackageId());
                        } else if (value == SHARETYPE_EMAIL) {
                            generalIntent.setPackage(provider.getPackageId());
                        }
                    } else if (TextUtils.isEmpty(provider.getShareURL()) == false && TextUtils.isEmpty(packageName) == false) {
                        dialog.dismiss();
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(provider.getShareURL() + packageName));
                            activity.startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                        return;
                    } else if (value != SHARETYPE_OTHER) {
                        showMessage(actionBarLayout, "Application is not available. Select Other or download the application.", "Download", new UserActionBarController.ActionListener() {
                            @Override
                            public void onAction(Parcelable data) {
                                try {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + provider.getPackageId()));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        });
                        return;
                    }

                    // The chooser is titled with applicationName. Any other shareType value starts
                    // nothing but is still logged.
                    dialog.dismiss();
                    switch (shareType) {
                        case INTENT_SHARE_TYPE_TEXT:
                            activity.startActivity(Intent.createChooser(shareIntent, applicationName));
                            break;
                        case INTENT_SHARE_TYPE_IMAGE:
                        case INTENT_SHARE_TYPE_HTML:
                            activity.startActivity(Intent.createChooser(generalIntent, applicationName));
                            break;
                    }

                    Answers.getInstance().logShare(getShareEvent(value, shareType));
                } catch (Exception e) {
                    // Any exception in the steps above leaves the sheet open with this notice; for
                    // example, a null generalIntent for IMAGE or HTML ends up here.
                    showMessage(actionBarLayout, "Some error occurred. Please use other sharing options.", "", null);
                }
            }
        };

        dialog.setContentView(viewLayout);

        setListeners(dialog, viewLayout, applicationName, onClickListener);

        dialog.show();
    }

    /**
     * Holds the bar currently shown so the next message can hide it first. It is shared by every
     * sheet this single instance opens.
     */
    UserActionBarController messageBarController;

    private void showMessage(LinearLayout layout, String message, String actionButtonText, UserActionBarController.ActionListener listener) {
        // Hiding the previous bar first keeps two notices from overlapping.
        if (messageBarController != null) {
            messageBarController.hideMessageBar(true);
        }

        // A fresh controller is built for each message because the layout passed in belongs to the
        // sheet that is open now.
        messageBarController = new UserActionBarController(layout, listener, actionBarMessageId, actionBarButtonId, 0);
        messageBarController.setHideTime(2500);
        messageBarController.showMessageBar(true, message, null, actionButtonText);
    }
}
