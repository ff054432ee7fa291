package com.renlatro.trainreporter;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: launches the app against the stand-in, prints the screen's texts, writes a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends AppTestSupport {

    @Test
    public void startsOnTheHomeGrid() throws Exception {
        HomeFragmentActivity activity = launchHome();
        // The check runs on the request list's whole string, so any logged request that contains
        // GetMasterTrains ends the wait.
        waitFor(() -> StandInServer.requests.toString().contains("GetMasterTrains"), 15000);
        settle(activity);
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("[start] stand-in requests: " + StandInServer.requests);
        System.out.println("[start] screen texts: " + texts);
        // The width and height are read only after settle, because a view that has not been laid
        // out reports zero, and createBitmap rejects a zero size.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start-screen.png");
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("[start] screen picture: " + out.getAbsolutePath());
        // The list itself is the failure message, so a failed run shows what was on screen.
        assertTrue(texts.toString(), texts.contains("PNR status"));
    }
}
