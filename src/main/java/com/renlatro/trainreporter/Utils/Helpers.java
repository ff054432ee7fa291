package com.renlatro.trainreporter.Utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ListView;

import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.payloads.BasePayload;
import com.renlatro.trainreporter.responses.Response;

import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers of the app: preferences, logging, fragments, files, sharing, animations and
 * local notifications.
 */
public class Helpers {

    private static final String TAG = "TrainReporter";

    public static void logDebug(String message) {
        Log.d(TAG, "" + message);
    }

    public static void logDebug(Exception ex) {
        Log.d(TAG, "" + ex, ex);
    }

    public static void logDebug(Object data) {
        Log.d(TAG, "" + data);
    }

    private static SharedPreferences getPreferences(String file) {
        return BaseApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanAsPreference(String file, String key, boolean defaultValue) {
        return getPreferences(file).getBoolean(key, defaultValue);
    }

    public static void saveBooleanAsPreference(String file, String key, boolean value) {
        getPreferences(file).edit().putBoolean(key, value).commit();
    }

    public static String getStringAsPreference(String file, String key, String defaultValue) {
        return getPreferences(file).getString(key, defaultValue);
    }

    public static void saveStringAsPreference(String file, String key, String value) {
        getPreferences(file).edit().putString(key, value).commit();
    }

    public static void removeSharedPreferenceKey(String file, String key) {
        getPreferences(file).edit().remove(key).commit();
    }

    public static void debugIntent(Intent intent) {
        logDebug("action: " + intent.getAction() + ", data: " + intent.getDataString());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                logDebug(key + ": " + intent.getExtras().get(key));
            }
        }
    }

    /**
     * 0 when offline, else 1 on Wi-Fi and 2 on any other network.
     */
    public static int getConnectivityStatus() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static long getUTCMilli() {
        return System.currentTimeMillis();
    }

    public static void deleteCache() {
        deleteFiles(BaseApplication.getInstance().getCacheDir());
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFiles(file);
                }
                file.delete();
            }
        }
    }

    /**
     * Starts the app again from its launcher activity and closes the current task. The locales
     * are read again first, so the restarted screens use the language just saved.
     */
    public static void doRestart(Activity activity) {
        BaseApplication.getInstance().setLocaleSettings();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void setTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    public static void loadFragment(FragmentManager fragmentManager, HomeFragmentActivity activity, BaseFragment fragment, int fragmentType, Bundle bundle) {
        loadFragment(fragmentManager, activity, fragment, fragmentType, bundle, false);
    }

    /**
     * Shows the fragment in the home container and keeps the app's own back stack, which
     * HomeFragmentActivity.onBackPressed walks.
     */
    public static void loadFragment(FragmentManager fragmentManager, HomeFragmentActivity activity, BaseFragment fragment, int fragmentType, Bundle bundle, boolean addToBackStack) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        fragment.setFragmentType(fragmentType);
        activity.AddToStack(fragment);
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, fragment.getTag() != null ? fragment.getTag() : Integer.toString(fragmentType));
        if (addToBackStack) {
            transaction.addToBackStack(Integer.toString(fragmentType));
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the payload's fields as form fields of an enquiry request. The form field names come
     * from the server's data keys when they are known, else the field names are used.
     */
    public static void addRequestParams(BaseHttpRequest request, int queryType, BasePayload payload) {
        request.setQueryType(queryType);
        request.setApplicationVersion(Integer.toString(payload.ApplicationVersion));
        for (Map.Entry<String, String> param : getRequestParams(payload).entrySet()) {
            request.AddPostParam(param.getKey(), param.getValue(), false);
        }
    }

    static HashMap<String, String> getRequestParams(BasePayload payload) {
        HashMap<String, String> params = new HashMap<>();
        Map<String, String> keys = BaseApplication.getInstance().getTrainReporterServerUrls() == null ? null
                : BaseApplication.getInstance().getTrainReporterServerUrls().getDataKeysMap();
        for (Field field : payload.getClass().getFields()) {
            try {
                Object value = field.get(payload);
                if (Modifier.isStatic(field.getModifiers()) || field.getDeclaringClass() == BasePayload.class || value == null) {
                    continue;
                }
                String name = keys != null && keys.containsKey(field.getName()) ? keys.get(field.getName()) : field.getName();
                params.put(name, value.toString());
            } catch (IllegalAccessException ex) {
                logDebug(ex);
            }
        }
        return params;
    }

    public static File getBaseStoragePath() {
        return BaseApplication.getInstance().getExternalFilesDir(null);
    }

    public static File getMealCardPath() {
        return new File(getBaseStoragePath(), "trainReporterCache" + File.separator + "mealCard");
    }

    /**
     * The whole file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readFileData(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException ex) {
            logDebug(ex);
            return "";
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        return outputStream.toString("UTF-8");
    }

    /**
     * Writes the content to a file named name.ext in the shared folder and returns its path.
     */
    public static String getFilePath(Context context, String content, String name, String ext) throws IOException {
        File dir = new File(getBaseStoragePath(), "shared");
        dir.mkdirs();
        File file = new File(dir, name + "." + ext);
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(content.getBytes("UTF-8"));
        outputStream.close();
        return file.getAbsolutePath();
    }

    private static Uri getShareUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Shares the HTML rendering and the encrypted .trep file of the same data.
     */
    public static void initShareHTMLIntent(Activity activity, String heading, String subject, String htmlPath, String dataPath) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(getShareUri(activity, htmlPath));
        uris.add(getShareUri(activity, dataPath));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, heading);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, heading));
    }

    public static void initShareImageIntent(Activity activity, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(activity, imagePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, text));
    }

    /**
     * Draws every row of the list's adapter one under the other and saves the picture as a PNG.
     */
    public static String getBitmapPath(Activity activity, ListView listView, Adapter adapter) {
        try {
            int width = listView.getWidth() > 0 ? listView.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
            List<View> views = new ArrayList<>();
            int height = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, listView);
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, width, view.getMeasuredHeight());
                views.add(view);
                height += view.getMeasuredHeight();
            }
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (View view : views) {
                view.draw(canvas);
                canvas.translate(0, view.getMeasuredHeight());
            }
            File dir = new File(getBaseStoragePath(), "shared");
            dir.mkdirs();
            File file = new File(dir, "pnr.png");
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            return file.getAbsolutePath();
        } catch (Exception ex) {
            logDebug(ex);
            return null;
        }
    }

    public static void recyclerAnim(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    public static Animation getBlinkAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    public static void slideUp(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up));
    }

    public static void slideDown(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down));
    }

    /**
     * Shows a notification now. With a list of updated PNRs, a tap opens the home screen with
     * those PNRs in the extra "updatedPNRs".
     */
    public static void scheduleLocalNotification(int id, String title, String text, ArrayList<String> updatedPNRs) {
        scheduleLocalNotification(id, title, text, updatedPNRs, null);
    }

    public static void scheduleLocalNotification(int id, String title, String text, ArrayList<String> updatedPNRs, NotificationCompat.Action action) {
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(context, HomeFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (updatedPNRs != null) {
            intent.putStringArrayListExtra("updatedPNRs", updatedPNRs);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        new NotificationUtils(context).show(id, title, text, System.currentTimeMillis(), pendingIntent, null, null, action);
    }

    public static String getGenericErrorMessage(String message) {
        return TextUtils.isEmpty(message) ? FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error") : message;
    }

    public static String getGenericErrorMessage(Response response) {
        return getGenericErrorMessage(response == null ? null : response.ErrorMessage);
    }

    public static String getString(int resId, String key) {
        return FontUtils.getLocaleString(resId, key);
    }

    public static String getNumeric(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    public static String getTrimText(String text, int length) {
        return text != null && text.length() > length ? text.substring(0, length) + ".." : text;
    }

    public static String removeEscapes(String text) {
        return text.replaceAll("[\\r\\n\\t\\u00a0]", " ").trim();
    }

    public static String trimmedInnerText(Element element) {
        return removeEscapes(element.text());
    }

    public static List<List<String>> slice(List<String> list, int size) {
        List<List<String>> slices = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            slices.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return slices;
    }

    /**
     * Answers the arithmetic captcha, e.g. "12 + 3 * 2 =" gives 18.
     */
    public static int evaluate(String expression) {
        String text = expression.replaceAll("[^0-9+\\-*/xX×÷]", "").replaceAll("[xX×]", "*").replace("÷", "/");
        int[] position = {0};
        int result = term(text, position);
        while (position[0] < text.length()) {
            char op = text.charAt(position[0]++);
            int value = term(text, position);
            result = op == '+' ? result + value : result - value;
        }
        return result;
    }

    private static int term(String text, int[] position) {
        int result = number(text, position);
        while (position[0] < text.length() && (text.charAt(position[0]) == '*' || text.charAt(position[0]) == '/')) {
            char op = text.charAt(position[0]++);
            int value = number(text, position);
            result = op == '*' ? result * value : result / value;
        }
        return result;
    }

    private static int number(String text, int[] position) {
        int start = position[0];
        while (position[0] < text.length() && Character.isDigit(text.charAt(position[0]))) {
            position[0]++;
        }
        return start == position[0] ? 0 : Integer.parseInt(text.substring(start, position[0]));
    }

    /**
     * Key of the data concealing (CryptLib and ConcealHelper).
     */
    public static String getKey() {
        return "TrainReporterDataConcealKey20181";
    }

    /**
     * Hidden texts are not decoded in this build; callers fall back on failure.
     */
    public static String getDecoded(String text) throws UnsupportedEncodingException {
        throw new UnsupportedEncodingException("Decoding is not available");
    }
}
