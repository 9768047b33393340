package com.dramevik.lawcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.dramevik.lawcase.snapo.utils.Preference;
import com.dramevik.stubs.RecorderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** What the recorder link's screen tests share. */
final class Link {

    /** The app started with Bluetooth on and the recorder listening; savedMac, if any, is kept first. */
    static ActivityController<XindianActivity> start(RecorderStandIn recorder, String savedMac) throws IOException {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The shadow adapter is switched on so the app finds Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (savedMac != null) {
            Preference.getInstance().setBluetoothMac(savedMac);
        }
        recorder.start();
        return Robolectric.buildActivity(XindianActivity.class).setup();
    }

    static String status(XindianActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_device_status)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and idles the main looper each time so posted UI work runs. It fails
        // after 10 s. A condition that is already true returns at once, without any idling.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the action and waits for the worker threads it starts. */
    static void settle(Runnable action) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default "Thread-" name are joined, each for up to 10 s.
            // Threads named otherwise, or started after this scan, are not waited for.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
                assertFalse(thread.isAlive());
            }
        }
        // A second idle runs what the joined threads posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
