/*
 * Walks the app's start as a user would see it: it builds the launcher, then each activity from
 * the intent the previous one started, until one starts nothing. It saves a 1080x1920 PNG of every
 * screen after the launcher. The report server listens on 18080 for the whole walk and is stopped
 * afterwards even if the walk fails.
 */
package com.dramevik.lawcase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dramevik.stubs.ReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host, Robolectric (README): launches MainActivity, follows the screens it
 * opens and leaves a PNG of each in target/screens/, with the server stand-in on the manifest's
 * SERVER_URL (127.0.0.1:18080). Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private ReportServer server;

    @Before
    public void startServer() throws Exception {
        server = ReportServer.start(18080);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            // The started class must be an Activity, or asSubclass throws.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            // Idling runs what the new screen posted during setup, so the picture shows its
            // settled state and any activity it starts is queued before next is read.
            shadowOf(activity.getMainLooper()).idle();
            save(activity);
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    static File save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view gets an exact 1080x1920 measure and layout, so the picture has that size
        // and the views have real bounds to draw in.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; an existing folder is fine, and any other failure
        // surfaces when the file is opened.
        dir.mkdirs();
        // Files are named by the activity's simple class name, so a screen visited twice keeps
        // only its last picture.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
        return png;
    }
}
