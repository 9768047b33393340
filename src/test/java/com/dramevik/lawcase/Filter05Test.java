package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.calnenex.osdk.EcgOpenApiHelper;
import com.dramevik.lawcase.snapo.utils.Preference;
import com.dramevik.stubs.RecorderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Filter05Test {

    @Test
    public void switchesTheRecordersFilterAndReadsItBackOrForcesItOffWithoutADevice() throws Exception {
        XindianActivity app = Link.start(new RecorderStandIn("SN0005", 500, 60), RecorderStandIn.ADDRESS).get();
        Link.waitFor(EcgOpenApiHelper.getInstance()::isDeviceConnected);
        RadioGroup tabs = app.findViewById(R.id.rg_tabs);
        CheckBox filter05 = app.findViewById(R.id.chk_filter_05);
        // Each step goes through Link.settle, because the tab switches and clicks start worker
        // threads whose results land on the main looper. The box starts unchecked.
        Link.settle(() -> tabs.check(R.id.tab_setting));
        assertFalse(filter05.isChecked());

        // on: read back on, so it stays checked and warns that the other filter is on too
        Link.settle(filter05::performClick);
        assertTrue(filter05.isChecked());
        assertEquals(app.getString(R.string.filter_warn), ShadowToast.getTextOfLatestToast());

        // off, then shown again: the state read from the recorder is off
        Link.settle(filter05::performClick);
        // Switching to collect and back to settings is what makes the settings tab show its state
        // again.
        Link.settle(() -> tabs.check(R.id.tab_collect));
        Link.settle(() -> tabs.check(R.id.tab_setting));
        assertFalse(filter05.isChecked());
        assertFalse(Preference.getInstance().getFilter05());

        // Closing inside settle lets the disconnect finish before the click, so the click meets no
        // connected device.
        Link.settle(EcgOpenApiHelper.getInstance()::close);
        Link.settle(filter05::performClick);
        assertFalse(filter05.isChecked());
        assertEquals(app.getString(R.string.no_connection_device), ShadowToast.getTextOfLatestToast());
    }
}
