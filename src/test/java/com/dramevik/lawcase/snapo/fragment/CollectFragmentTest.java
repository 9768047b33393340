/*
 * Checks the collect tab on the main screen: the messages for buttons pressed out of order, the
 * setting that switches the baseline filter, and the message when a finished record cannot be
 * written. Each click advances the main looper by three seconds of fake time and then reads the
 * latest toast. If the click showed no toast, that is an older one.
 */
package com.dramevik.lawcase.snapo.fragment;

import static com.ecgdevice.core.EcgDeviceTest.ecg;
import static com.ecgdevice.core.EcgDeviceTest.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramevik.lawcase.MainActivity;
import com.dramevik.lawcase.R;
import com.dramevik.lawcase.XindianActivity;
import com.calnenex.osdk.SdkContext;
import com.ecgdevice.core.EcgChannel;
import com.ecgdevice.core.EcgDevice;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {
    private XindianActivity activity;

    @Before
    public void setUp() {
        // The launcher runs first, as when the app starts, and only then is the main screen built
        // on its own.
        Robolectric.buildActivity(MainActivity.class).setup();
        activity = Robolectric.buildActivity(XindianActivity.class).setup().get();
    }

    private String click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void harmlessMistakesOnlyTellTheUser() {
        assertEquals(activity.getString(R.string.connect_device_first), click(R.id.tv_start_record));
        assertEquals(activity.getString(R.string.start_recording), click(R.id.tv_stop_record));
    }

    @Test
    public void filterSettingSwitchesTheBaselineFilter() {
        click(R.id.tab_setting);
        click(R.id.chk_filter);
        // With the filter off, a steady 1000 passes unchanged; with it on, the same input comes
        // out as 0 because the offset is removed. So one click from the start turns the filter
        // off.
        assertEquals(1000, EcgDevice.getInstance().getProcessor().filter(1000));
        click(R.id.chk_filter);
        assertEquals(0, EcgDevice.getInstance().getProcessor().filter(1000));
    }

    @Test
    public void aRecordThatCannotBeSavedSaysSo() throws Exception {
        File root = new File(XindianActivity.getRootDir());
        // Moving the storage folder away and putting a plain file at its path makes anything
        // created beneath it fail. The assert confirms that both steps took effect.
        assertTrue(root.renameTo(new File(root.getPath() + ".old")) && root.createNewFile());
        EcgDevice.getInstance().setChannel(new EcgChannel(SdkContext.context));
        // A channel plus onConnected at 500 Hz lets the record start without a real connection.
        EcgDevice.getInstance().onConnected(500);
        click(R.id.tv_start_record); // no storage permission granted
        assertTrue(activity.getCollectFragment().getOsdkHelper().isRunningRecord());
        // Two seconds at 500 Hz with one beat per second gives 1000 samples, fed in 40 packets of
        // 25.
        feed(ecg(500, 2, 1000));
        assertEquals(activity.getString(R.string.save_record_fail), click(R.id.tv_stop_record));
        activity.getCollectFragment().getOsdkHelper().close(); // the SDK's state outlives this test
    }
}
