/*
 * Drives recording end to end through EcgOpenApiHelper, with samples fed into EcgDevice via
 * EcgDeviceTest.feed. A dynamic-proxy RecordCallback logs the order of record* callbacks and keeps
 * the latest arguments of every callback by name. Results are checked against the callback data,
 * the record file, RecordDao and the database row read directly with SQLite. Robolectric gives
 * each test its own app, with MainActivity set up first.
 */
package com.calnenex.osdk.device;

import static com.ecgdevice.core.EcgDeviceTest.ecg;
import static com.ecgdevice.core.EcgDeviceTest.feed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.SdkContext;
import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.db.RecordDao;
import com.dramevik.lawcase.MainActivity;
import com.ecgdevice.core.EcgChannel;
import com.ecgdevice.core.EcgDevice;
import com.ecgdevice.record.RecordResult;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private final EcgOpenApiHelper helper = EcgOpenApiHelper.getInstance();
    private final List<String> calls = new ArrayList<String>();
    private final Map<String, Object[]> args = new HashMap<String, Object[]>();

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        EcgDevice.getInstance().setChannel(new EcgChannel(SdkContext.context));
        // The handler returns null for every method, which only suits void callbacks. Names
        // matching record.* are appended to calls, and args keeps only the latest arguments for
        // each name.
        helper.setRecordCallback((EcgOpenApiCallback.RecordCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EcgOpenApiCallback.RecordCallback.class}, (proxy, method, a) -> {
                    if (method.getName().matches("record.*")) {
                        calls.add(method.getName());
                    }
                    args.put(method.getName(), a);
                    return null;
                }));
    }

    private int failure() {
        // Removes the startFailed arguments so each failure is read once; if no failure is stored,
        // this throws and fails the test.
        return ((CollectErr) args.remove("startFailed")[0]).getCode();
    }

    private String row(String id) {
        Cursor c = SQLiteDatabase.openDatabase(SdkContext.context.getDatabasePath(RecordDao.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT data_file_status, duration, size FROM record WHERE id = ?", new String[]{id});
        // Joins status, duration and size with spaces, or returns null when the record has no row.
        return c.moveToFirst() ? c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) : null;
    }

    @Test
    public void timedRecordStopsAtItsLengthAndIsKept() {
        // Started before the device is connected, so startFailed comes with 20003.
        helper.startRecord(EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_30);
        assertEquals(20003, failure());
        EcgDevice.getInstance().onConnected(500);
        helper.startRecord(EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_30);
        // A second start while the first runs fails with 20005.
        helper.startRecord(EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_30);
        assertEquals(20005, failure());
        feed(ecg(500, 35, 1250));

        // The timed record ends on its own during the feed, without stopRecord.
        assertTrue(!helper.isRunningRecord());
        assertEquals(Arrays.asList("recordStart", "recordTime", "recordEnd", "recordStatistics"),
                Arrays.asList(calls.get(0), calls.get(30), calls.get(31), calls.get(32)));
        assertEquals(30, args.get("recordTime")[0]);
        Object[] stats = args.get("recordStatistics");
        String id = (String) args.get("recordEnd")[0];
        // Two bytes per sample: 30 s at 500 Hz is 30000 bytes, the same size the database row
        // holds.
        assertEquals(30 * 500 * 2, new File((String) stats[0]).length());
        assertEquals(stats[0], RecordDao.getInstance().queryItems(id).get(0).filePath);
        assertEquals("12 30 30000", row(id));
        // 48 is what getHeartRate gives for a mean RR of 1250 ms.
        assertEquals(48, stats[1]);
        assertArrayEquals(new int[]{100, 0, 0}, (int[]) stats[2]);
        assertArrayEquals(new int[]{100, 0, 0}, (int[]) stats[3]);
        assertEquals(1, stats[4]);
    }

    @Test
    public void manualRecordCountsAnIrregularRhythm() {
        EcgDevice.getInstance().onConnected(500);
        helper.startRecord(EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_MANUAL);
        // The record is manual, so it is still running after the feed and ends only on stopRecord.
        feed(ecg(500, 40, 600, 1000));
        assertTrue(helper.isRunningRecord());
        assertTrue(helper.stopRecord());

        assertEquals(40, args.get("recordTime")[0]);
        Object[] stats = args.get("recordStatistics");
        // 75 is what getHeartRate gives for a mean RR of 800 ms.
        assertEquals(75, stats[1]);
        assertArrayEquals(new int[]{0, 100, 0}, (int[]) stats[2]);
        assertTrue(((int[]) stats[3])[2] >= 85);
        assertEquals(3, stats[4]);
    }

    /**
     * Builds a result with size left at 0, which shows as the last field of the stored row.
     */
    private RecordResult result(Record record, String item, int duration) {
        RecordResult result = new RecordResult();
        result.id = Long.parseLong(record.id);
        result.items = Arrays.asList(item);
        result.duration = duration;
        return result;
    }

    @Test
    public void finishRecordRejectsBadResults() {
        // Each rejected result (null, no items list, an empty list, a null path, a zero duration)
        // returns null and leaves no row for its record.
        assertNull(RecordSession.finishRecord(null));
        Record record = RecordSession.startRecord();
        RecordResult noItems = result(record, null, 5);
        noItems.items = null;
        assertNull(RecordSession.finishRecord(noItems));
        assertNull(row(record.id));
        record = RecordSession.startRecord();
        noItems = result(record, null, 5);
        noItems.items = new ArrayList<String>();
        assertNull(RecordSession.finishRecord(noItems));
        assertNull(row(record.id));
        record = RecordSession.startRecord();
        assertNull(RecordSession.finishRecord(result(record, null, 5)));
        assertNull(row(record.id));
        record = RecordSession.startRecord();
        assertNull(RecordSession.finishRecord(result(record, "f", 0)));
        assertNull(row(record.id));

        record = RecordSession.startRecord();
        // A valid result is stored with data_file_status 12 and the given duration.
        assertEquals(12, RecordSession.finishRecord(result(record, "f", 5)).dataFileStatus);
        assertEquals("12 5 0", row(record.id));
        // Finishing the same record again returns null, and its row is gone.
        assertNull(RecordSession.finishRecord(result(record, "f", 5)));
        assertNull(row(record.id));
    }
}
