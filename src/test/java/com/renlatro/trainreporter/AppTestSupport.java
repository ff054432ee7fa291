package com.renlatro.trainreporter;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;

import java.lang.reflect.Field;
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
}
