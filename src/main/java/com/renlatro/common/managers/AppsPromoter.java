/*
 * Picks one app to promote from the settings' Details and shows a dialog for it.
 * appPromoterLaunched walks the entries in order, marks the chosen one in the preference file and
 * hands it to showPromoDialog on the UI thread. showPromoDialog inflates the layout, loads the
 * image through the given Volley queue and wires up the two buttons. Only the first matching entry
 * is acted on in each call.
 */
package com.renlatro.common.managers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renlatro.common.common.BaseCommonActivity;
import com.renlatro.trainreporter.common.TrainReporterApplicationSettings;

import java.util.Map;

/**
 * Cross-promotion prompt. Each entry of the settings' Details is a JSON object with "PackageName",
 * "Title" and "ImageUrl". The first entry that is not this app and was not promoted before is
 * shown once (recorded in the preference file as "promoted_" + package); force shows the first
 * other entry whatever was recorded.
 */
public class AppsPromoter {

    public static void appPromoterLaunched(final BaseCommonActivity activity, TrainReporterApplicationSettings settings, String prefFile,
                                           String packageName, final int layoutId, final int headingId, final int btnCheckId,
                                           final int btnNotNowId, final int imageViewId, final RequestQueue requestQueue,
                                           boolean force, final int themeId) {
        final SharedPreferences prefs = activity.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        for (Object detail : settings.getDetails()) {
            // Entries that are not maps carry no keys to read, so they are skipped.
            if (!(detail instanceof Map)) continue;
            Map<?, ?> entry = (Map<?, ?>) detail;
            // The cast assumes a text value; a PackageName that is not a String throws
            // ClassCastException.
            final String promoted = (String) entry.get("PackageName");
            if (TextUtils.isEmpty(promoted) || promoted.equals(packageName)) continue;
            // The recorded flag is checked only when force is false, so force still skips this app
            // and empty names.
            if (!force && prefs.getBoolean("promoted_" + promoted, false)) continue;

            // The mark is written before the dialog is posted, so an entry counts as promoted even
            // if the activity is finishing and the dialog never appears.
            prefs.edit().putBoolean("promoted_" + promoted, true).apply();
            final String title = (String) entry.get("Title");
            final String imageUrl = (String) entry.get("ImageUrl");
            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
            // dialog is always built there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPromoDialog(activity, promoted, title, imageUrl, layoutId, headingId, btnCheckId, btnNotNowId, imageViewId, requestQueue, themeId);
                }
            });
            return;
        }
    }

    static void showPromoDialog(final BaseCommonActivity activity, final String promoted, String title, String imageUrl, int layoutId,
                                int headingId, int btnCheckId, int btnNotNowId, int imageViewId, RequestQueue requestQueue, int themeId) {
        // A finishing activity cannot show a dialog window, so nothing is built.
        if (activity.isFinishing()) return;
        final Dialog dialog = new Dialog(activity, themeId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        ((TextView) view.findViewById(headingId)).setText(title);
        final ImageView imageView = (ImageView) view.findViewById(imageViewId);
        if (!TextUtils.isEmpty(imageUrl)) {
            // A max width and height of 0 keep the decoded size; RGB_565 uses two bytes per pixel
            // and has no alpha.
            requestQueue.add(new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed download hides the image view rather than leaving it empty.
                    imageView.setVisibility(View.GONE);
                }
            }));
        } else {
            imageView.setVisibility(View.GONE);
        }
        view.findViewById(btnCheckId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // The market URI opens the store page for the promoted package. If no app can
                    // handle it, the exception goes to the activity's logger.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promoted)));
                } catch (ActivityNotFoundException e) {
                    activity.getLogger().log(e);
                }
            }
        });
        view.findViewById(btnNotNowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
