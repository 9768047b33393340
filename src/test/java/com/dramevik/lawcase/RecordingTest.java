package com.dramevik.lawcase;

import static com.dramevik.lawcase.RealTimeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.db.RecordDao;
import com.dramevik.lawcase.snapo.utils.EcgFile;
import com.dramevik.lawcase.snapo.utils.Preference;
import com.dramevik.stubs.RecorderStandIn;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private XindianActivity app;

    /**
     * Clicks, then advances the main looper by 3 s of virtual time so delayed posts run. It
     * returns the latest toast, which may be an older one if the click raised none.
     */
    private String click(int id) {
        app.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ShadowToast.getTextOfLatestToast();
    }

    /** The review's file once the review tab shows a file other than before. */
    private File reviewed(String before) throws InterruptedException {
        // Comparing with before stops a file that was already loaded from satisfying the wait.
        Link.waitFor(() -> !text(app, R.id.tv_file_name).equals(before) && text(app, R.id.tv_file_status).equals(app.getString(R.string.loading_sucess)));
        return new File(text(app, R.id.tv_file_name));
    }

    @Test
    public void timedAndManualRecordsOpenTheReview() throws Exception {
        RecorderStandIn recorder = new RecorderStandIn("SN0006", 500, 60);
        app = Link.start(recorder, RecorderStandIn.ADDRESS).get();
        EcgOpenApiHelper helper = EcgOpenApiHelper.getInstance();
        Link.waitFor(helper::isDeviceConnected);

        recorder.setSpeed(30);
        click(R.id.tv_start_record);
        File timed = reviewed(text(app, R.id.tv_file_name));
        // The timed record lands directly in the root directory. Its 30 s matches the 30 mode that
        // SettingsTest finds checked on a fresh start.
        assertEquals(XindianActivity.getRootDir(), timed.getParent());
        assertEquals(30, EcgFile.read(timed).getSeconds());
        assertEquals("60(bpm)", text(app, R.id.tv_avg_hr));
        assertEquals(app.getString(R.string.result_level01), text(app, R.id.tv_result_tip));
        // One record row is expected. simpleQueryForString reads its single column,
        // data_file_status and duration joined by a space.
        assertEquals("12 30", SQLiteDatabase.openDatabase(app.getDatabasePath(RecordDao.DB_NAME).getPath(), null, 0)
                .compileStatement("SELECT data_file_status || ' ' || duration FROM record").simpleQueryForString());

        recorder.setSpeed(1);
        // Mode 0 makes the next start a record that runs until tv_stop_record is clicked.
        Preference.getInstance().setRecordMode(0);
        click(R.id.tab_collect);
        click(R.id.tv_start_record);
        assertTrue(helper.isRunningRecord());
        // A second start while recording is refused with the recording toast.
        assertEquals(app.getString(R.string.recording), click(R.id.tv_start_record));
        // The dialog showing now is kept, so the wait below can tell a new lead-off dialog apart
        // from it.
        Dialog waiting = ShadowDialog.getLatestDialog();
        recorder.setLeadOff(true);
        Link.waitFor(() -> ShadowDialog.getLatestDialog() != waiting && ShadowDialog.getLatestDialog().isShowing());
        recorder.setLeadOff(false);
        // The "0" prefix makes an empty counter parse as 0 instead of throwing.
        Link.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && Integer.parseInt("0" + text(app, R.id.tv_counter)) >= 3);
        click(R.id.tv_stop_record);
        assertTrue(reviewed(timed.getPath()).exists());
    }
}
