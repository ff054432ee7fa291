/*
 * Gathers static helpers that share no state: connectivity and SIM checks, a Volley retry policy,
 * error wrapping with the request URL, query-string building, gzip plus Base64 packing, e-mail,
 * SMS and share intents, toast replacement, and screen size and density queries. Each method works
 * only on its arguments and the Android services it asks for.
 */
package com.renlatro.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.renlatro.common.entities.ShareType;
import com.renlatro.common.managers.SharingManager;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Shared static helpers: network state, URL query text, compression, sharing and e-mail intents,
 * toasts and screen facts.
 */
public class Common {
    /**
     * Timeout of one attempt, in milliseconds.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    public static boolean IsOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isSimAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a SIM in the ready state counts; absent, locked or unknown states give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static DefaultRetryPolicy getDefaultRetryPolicy() {
        // One attempt of 30 s with zero retries, so the backoff multiplier never comes into play.
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * The exception wrapped with the request's URL when there is a request, else as it is.
     */
    public static Exception getRenlaTroException(BaseHttpRequest request, Exception ex) {
        // Without a request there is no URL to add, so the original exception passes through
        // unchanged.
        if (request == null) return ex;
        return new Exception("Request failed: " + request.getCompleteUrl(), ex);
    }

    /**
     * "?name=value&..." with names and values URL-encoded (UTF-8); "" when there are none.
     */
    public static String getUrl(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair gets '?' and later ones '&', in the map's iteration order: {q=a b,
            // n=1} gives ?q=a+b&n=1, since URLEncoder writes a space as '+'.
            sb.append(sb.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * GZIP of the UTF-8 text, as Base64 text without line breaks.
     */
    public static String compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes("UTF-8"));
        // Closing finishes the gzip stream and writes its trailer; reading the bytes before this
        // would give an incomplete stream.
        gzip.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static void d(String tag, String message) {
        // A null tag falls back to "Common", and String.valueOf turns a null message into the text
        // null, so Log never receives nulls.
        Log.d(tag == null ? "Common" : tag, String.valueOf(message));
    }

    public static void sendEmail(Activity activity, String subject, String body, String to) {
        // ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps. The address also goes
        // in EXTRA_EMAIL for apps that read only the extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Shares through the SharingManager dialog when one is given, else through the system
     * chooser. intentShareType is one of SharingManager.INTENT_SHARE_TYPE_*, 0 meaning text.
     * shareType names whose application is shared.
     */
    public static void share(Activity activity, String subject, String text, int intentShareType, ShareType shareType, String packageName,
                             SharingManager sharingManager, String title) {
        // With a manager, its dialog takes over and the system chooser is skipped.
        if (sharingManager != null) {
            sharingManager.showSharingProviders(subject, text, packageName, title, null,
                    intentShareType == 0 ? SharingManager.INTENT_SHARE_TYPE_TEXT : intentShareType, activity);
            return;
        }
        // The fallback sends plain text with the subject and body, and the title heads the
        // chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void sendViaSMS(String text, Activity activity) {
        // An empty smsto URI leaves the recipient for the user to pick; sms_body is the extra SMS
        // apps read for the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        activity.startActivity(intent);
    }

    /**
     * A new, not yet shown toast with the message; the old toast is cancelled.
     */
    public static Toast showToast(Context context, Toast toast, String message, boolean lengthShort) {
        // Cancelling first keeps toasts from queueing up. The caller keeps the returned toast,
        // calls show on it and passes it back on the next call.
        killToast(toast);
        return Toast.makeText(context, message, lengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    public static void killToast(Toast toast) {
        if (toast != null) toast.cancel();
    }

    public static int getScreenSize(Context context) {
        // Masking keeps only the size bits, giving one of the SCREENLAYOUT_SIZE_* values.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isTablet(Context context) {
        // Both LARGE and XLARGE count as a tablet, because the size constants rise with screen
        // size.
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenDensity(Context context) {
        // Dots per inch as a density bucket such as 160 or 320, not the physical density.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Lossy and lossless WebP decode from Android 4.0 on.
     */
    public static boolean isWebPSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
