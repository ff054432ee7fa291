package com.renlatro.trainreporter;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.fragments.SpeedDialFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Base of the app's tests: the stand-in server is up, and helpers wait for the app's background work. */
public abstract class AppTestSupport {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.start();
    }

    /**
     * Statics outlive a test in this JVM: activities of earlier tests are never destroyed (a fresh default bus keeps
     * them from this test's events), and FileProvider keeps the previous test's files folder (each test has its own).
     */
    @Before
    public void freshStatics() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Launches the manifest's launcher activity and lets its start-up requests finish. */
    protected static HomeFragmentActivity launchHome() {
        HomeFragmentActivity activity = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** Runs the main looper until the condition holds (background threads and network replies go on meanwhile). */
    protected static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; stand-in requests: " + StandInServer.requests);
            }
            idle(50);
        }
    }

    /** Runs the main looper for a while, so that pending requests and tasks complete. */
    protected static void settle(Activity activity) {
        idle(1500);
    }

    protected static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The screen shown in the home activity's container. */
    protected static Fragment current(HomeFragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(HomeFragmentActivity home, int id) {
        return (T) current(home).getView().findViewById(id);
    }

    protected static RecyclerView drawer(HomeFragmentActivity home) {
        return home.findViewById(R.id.drawerMenu);
    }

    /** How many requests the stand-in has had whose line contains this part. */
    protected static int count(String part) {
        int n = 0;
        for (Object request : StandInServer.requests.toArray()) if (String.valueOf(request).contains(part)) n++;
        return n;
    }

    /** The first shown view under root whose text is this one, or null. */
    protected static View byText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row at a position of a list, as a finger would (down, then up). */
    protected static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** Taps the home grid entry with this label, back on the home screen first. */
    protected static void openFromHome(HomeFragmentActivity home, String label) {
        if (!(current(home) instanceof SpeedDialFragment)) {
            home.onBackPressed();
            idle(300);
        }
        int position = 0;
        while (!label.equals(BaseApplication.getInstance().getHomeActionOptions().get(position).getText())) position++;
        tapRow(view(home, R.id.recyclerView), position);
        idle(200);
    }

    /** A finger swipe to the right over the row of a list that holds the view. */
    protected static void swipe(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        RecyclerView list = (RecyclerView) v.getParent();
        float x = v.getLeft() + 10, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + list.getWidth(), y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        idle(300);
    }
}
