package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dramevik.stubs.RecorderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealTimeTest {

    static String text(XindianActivity app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    @Test
    public void collectTabShowsTheRecordersReadings() throws Exception {
        RecorderStandIn recorder = new RecorderStandIn("SN0005", 250, 72);
        recorder.setBattery(2);
        XindianActivity app = Link.start(recorder, RecorderStandIn.ADDRESS).get();
        Link.waitFor(() -> text(app, R.id.tv_hr).equals("72") && text(app, R.id.tv_battery).equals("2/3"));
        assertEquals(833, Integer.parseInt(text(app, R.id.tv_rr)), 4);
        assertEquals("100%", text(app, R.id.tv_rhythm_percent));
        assertTrue(text(app, R.id.tv_acc).matches("x:-?\\d+ y:0 z:1000"));
    }
}
