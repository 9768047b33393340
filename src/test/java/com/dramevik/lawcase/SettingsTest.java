package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.dramevik.lawcase.snapo.ui.SettingRecordModeActivity;
import com.dramevik.lawcase.snapo.ui.SettingScreenSizeActivity;
import com.dramevik.lawcase.snapo.utils.Preference;
import com.calnenex.osdk.EcgOpenApiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private XindianActivity main;

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        main = Robolectric.buildActivity(XindianActivity.class).setup().get();
        main.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent open(int viewId) {
        main.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void screenSizeIsDraggedSavedAndReturned() {
        Intent intent = open(R.id.view_screen_size);
        SettingScreenSizeActivity size = Robolectric.buildActivity(SettingScreenSizeActivity.class, intent).setup().get();
        android.view.View slip = size.findViewById(R.id.ssv_view);
        slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 110, 0));
        slip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100000, 110, 0));
        shadowOf(Looper.getMainLooper()).idle();
        slip.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 200, android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals("14.0" + size.getString(R.string.inch), ((TextView) size.findViewById(R.id.tv_how_size)).getText().toString());
        assertEquals(14f, Preference.getInstance().getScreenSize(0), 0f);
        size.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(size).getResultCode());
    }

    @Test
    public void recordModeChoiceIsSavedAndUsedByTheCollectTab() {
        Intent intent = open(R.id.view_record_mode);
        SettingRecordModeActivity mode = Robolectric.buildActivity(SettingRecordModeActivity.class, intent).setup().get();
        assertTrue(((android.widget.RadioButton) mode.findViewById(R.id.rb_mode_30)).isChecked());
        mode.findViewById(R.id.rb_mode_600).performClick();
        assertEquals(600, Preference.getInstance().getRecordMode());
        assertEquals(EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_600, main.getCollectFragment().getRecordMode());
    }

    @Test
    public void sdkVersionIsToasted() {
        main.findViewById(R.id.view_sdk_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EcgOpenApiHelper.getInstance().getOsdkVer(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keepScreenOnSwitchesTheWindowFlag() {
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((main.getWindow().getAttributes().flags & flag) != 0);
        main.findViewById(R.id.chk_keep_screen_on).performClick();
        assertEquals(0, main.getWindow().getAttributes().flags & flag);
        assertEquals(false, Preference.getInstance().getScreenOn());
    }

    @Test
    public void crashIsLoggedUnderTheRootDir() throws Exception {
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("test crash");
            }
        });
        crashing.start();
        crashing.join();
        java.io.File[] logs = new java.io.File(XindianActivity.getRootDir(), "crash_log").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash_"));
        String text = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()));
        assertTrue(text.contains("version=1.0.0"));
        assertTrue(text.contains("IllegalStateException: test crash"));
    }
}
