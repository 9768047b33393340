package com.dramevik.lawcase.snapo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dramevik.lawcase.MainActivity;
import com.dramevik.lawcase.R;
import com.dramevik.lawcase.XindianActivity;
import com.ecgdevice.core.EcgDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {
    private XindianActivity activity;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(XindianActivity.class).setup().get();
    }

    private String click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        assertEquals(1000, EcgDevice.getInstance().getProcessor().filter(1000));
        click(R.id.chk_filter);
        assertEquals(0, EcgDevice.getInstance().getProcessor().filter(1000));
    }
}
