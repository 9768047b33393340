/*
 * Checks the review tab on the main screen: which recording it shows with its details and analysis
 * panel, how the waveform view answers the seek bar, dragging and the lock, PNG export, and
 * failures to save or load. Results appear asynchronously, so each step waits through waitFor,
 * which polls a view's text while advancing fake main-looper time. The status is blanked between
 * loads so that an earlier load cannot satisfy a wait. The drawn view and the PNG are checked by
 * their pixels, which needs the native graphics mode.
 */
package com.dramevik.lawcase.snapo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calnenex.osdk.ecgbrowser.DataSourceEcgBrowser;
import com.dramevik.lawcase.MainActivity;
import com.dramevik.lawcase.R;
import com.dramevik.lawcase.XindianActivity;
import com.dramevik.lawcase.snapo.utils.EcgDataSource;
import com.dramevik.lawcase.snapo.utils.EcgFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewFragmentTest {
    private XindianActivity activity;
    private View review;

    @Before
    public void startAndLoadTheReviewTab() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        activity = Robolectric.buildActivity(XindianActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The main screen holds several fragments. review is the root view of the
            // ReviewFragment, and it stays null if none is attached, so every later lookup fails.
            if (f instanceof ReviewFragment) review = f.getView();
        }
        // the hidden tab loads once when made; its status is cleared so each next load can be awaited
        waitFor(() -> text(R.id.tv_file_status).equals(activity.getString(R.string.loading_sucess)));
        ((TextView) review.findViewById(R.id.tv_file_status)).setText("");
    }

    private void showTab() throws Exception {
        activity.findViewById(R.id.tab_review).performClick();
        waitFor(() -> text(R.id.tv_file_status).equals(activity.getString(R.string.loading_sucess)));
    }

    @Test
    public void withNoRecordingTheSampleAssetIsShown() throws Exception {
        showTab();
        // The bundled asset is 60 s long. Its shown start time is the number in its name read as
        // milliseconds since the epoch and formatted in the China locale.
        assertEquals("60", text(R.id.tv_record_length));
        assertEquals("assets/1441073164541.ecg", text(R.id.tv_file_name));
        assertEquals(activity.getString(R.string.loading_sucess), text(R.id.tv_file_status));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(1441073164541L)),
                text(R.id.tv_start_time));
        assertEquals(View.GONE, review.findViewById(R.id.view_analysis_result).getVisibility());
        // More trace-dark pixels than half the view's width means a trace was drawn across it, not
        // just the paper.
        assertTrue(darkPixels(browserPixels(), 0) > browser().getWidth() / 2);
    }

    @Test
    public void aHandedOverRecordingIsShownWithItsAnalysis() throws Exception {
        File file = new File(XindianActivity.getRootDir(), "rec.ecg");
        // The asset is copied into storage so that the handed-over path names a real file, which
        // shows as 10 s long.
        EcgFile.write(file, EcgFile.read(activity.getAssets().open("60hr500hz1mv.ecg")));
        activity.showReview(recording(file));
        waitFor(() -> text(R.id.tv_file_status).equals(activity.getString(R.string.loading_sucess)));
        assertEquals(file.getPath(), text(R.id.tv_file_name));
        assertEquals("10", text(R.id.tv_record_length));
        assertEquals(View.VISIBLE, review.findViewById(R.id.view_analysis_result).getVisibility());
        // The average rate of 60, the first entry of each percent array and rhythm type 2 from
        // recording appear as 60(bpm), 90%, 80% and the level-two tip.
        assertEquals("60(bpm)", text(R.id.tv_avg_hr));
        assertTrue(text(R.id.tv_hr_percent).startsWith("90%"));
        assertTrue(text(R.id.tv_rhythm_percent).startsWith("80%"));
        assertEquals(activity.getString(R.string.result_level02), text(R.id.tv_result_tip));

        // shown again with no file: the send no longer takes the recording shown before
        activity.findViewById(R.id.tab_collect).performClick();
        activity.showReview(new Bundle());
        waitFor(() -> text(R.id.tv_file_name).equals("assets/1441073164541.ecg"));
        review.findViewById(R.id.btn_send).performClick();
        waitFor(() -> text(R.id.tv_send_result).startsWith(activity.getString(R.string.send_value) + 50002));
    }

    @Test
    public void theSeekBarMovesTheWaveformAndFollowsIt() throws Exception {
        showTab();
        SeekBar bar = review.findViewById(R.id.ecg_seekbar);
        int[] before = browserPixels();
        bar.setProgress(30);
        // The stop-tracking callback is called directly after setProgress, as the end of a user's
        // drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(30, bar.getProgress());
        assertFalse(Arrays.equals(before, browserPixels()));
        // Dragging 300 px to the left brings later samples into view, and the seek bar follows to
        // a point past 30.
        drag(400, 100);
        assertTrue(bar.getProgress() > 30);
    }

    @Test
    public void theLockStopsDraggingAndSwapsItsIcon() throws Exception {
        showTab();
        SeekBar bar = review.findViewById(R.id.ecg_seekbar);
        View lock = review.findViewById(R.id.iv_lock);
        lock.performClick();
        // Icons are compared only by their top-left pixel.
        assertEquals(icon(R.drawable.ic_lock), iconColor(lock));
        drag(400, 100);
        // While locked, the drag changes nothing, so the bar stays at its starting 0.
        assertEquals(0, bar.getProgress());
        lock.performClick();
        assertEquals(icon(R.drawable.ic_unlock), iconColor(lock));
        drag(400, 100);
        assertTrue(bar.getProgress() > 0);
    }

    @Test
    public void thePngHoldsTheTraceAndItsPathIsShown() throws Exception {
        showTab();
        review.findViewById(R.id.btn_generate_png).performClick();
        String prefix = activity.getString(R.string.create_ecg_picture_path) + XindianActivity.getRootDir();
        waitFor(() -> text(R.id.tv_png_path).startsWith(prefix));
        // The shown text is the label followed by the full path, and the path begins with the root
        // dir. Cutting prefix length minus root length removes just the label: a 5-character label
        // leaves the path from index 5.
        String path = text(R.id.tv_png_path).substring(prefix.length() - XindianActivity.getRootDir().length());
        Bitmap png;
        try (FileInputStream in = new FileInputStream(path)) {
            png = BitmapFactory.decodeStream(in);
        }
        int[] pixels = new int[png.getWidth() * png.getHeight()];
        png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        // below the header: the 10 s row of the 60 bpm asset runs across the width
        assertTrue(darkPixels(pixels, pixels.length / 2) > png.getWidth());
    }

    @Test
    public void aFailedSaveIsShown() throws Exception {
        File root = new File(XindianActivity.getRootDir());
        // As in the collect test, the storage folder becomes a plain file, so the PNG cannot be
        // written.
        assertTrue(root.renameTo(new File(root.getPath() + ".old")) && root.createNewFile());
        showTab();
        review.findViewById(R.id.btn_generate_png).performClick();
        waitFor(() -> text(R.id.tv_png_path).equals(activity.getString(R.string.create_ecg_picture_fail)));
    }

    @Test
    public void aBrokenFileShowsLoadingFailed() throws Exception {
        File file = new File(XindianActivity.getRootDir(), "broken.ecg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20]); // a header with sample rate 0
        }
        // Loading the 20 zero bytes fails. The sample asset shown before stays in place, without
        // analysis.
        activity.showReview(recording(file));
        waitFor(() -> text(R.id.tv_file_status).equals(activity.getString(R.string.loading_fail)));
        assertEquals("assets/1441073164541.ecg", text(R.id.tv_file_name));
        assertEquals(View.GONE, review.findViewById(R.id.view_analysis_result).getVisibility());
    }

    @Test
    public void theWindowStaysInsideTheRecordingAndReportsWhereItIs() {
        DataSourceEcgBrowser view = new DataSourceEcgBrowser(activity);
        view.setScreenDPI(10f, 1524, 2032); // 254 px per inch: 500 px at 25 mm/s show 2 s
        view.layout(0, 0, 500, 200);
        List<String> told = new ArrayList<>();
        view.setDataSourceIndex((index, start, end) -> told.add(index + " " + start + " " + end));
        EcgDataSource source = new EcgDataSource(0, 500);
        source.addPackage(new int[10 * 500]);
        view.setDataSourceReader(source);
        // At 254 px per inch and 25 mm/s, the 500 px view holds a 2 s window over 10 s of zeros.
        // Offsets are clamped to 0..8: 3 gives 3 to 5, -2 gives 0 to 2, and 9 gives 8 to 10. One
        // extra 0 to 2 report comes first, and the reported index is one more than the start each
        // time.
        view.setOffsetTimeTo(3);
        view.setOffsetTimeTo(-2);
        view.setOffsetTimeTo(9);
        assertEquals(Arrays.asList("1 0 2", "4 3 5", "1 0 2", "9 8 10"), told);
    }

    /** What the collect tab hands over after a record. */
    private static Bundle recording(File file) {
        // The collect-side keys, with the values the analysis assertions above expect.
        Bundle bundle = new Bundle();
        bundle.putString("ECG_FILE", file.getPath());
        bundle.putString("DEVICE_SN", "SN1");
        bundle.putInt("AVG_HR", 60);
        bundle.putInt("RHYTHM_TYPE", 2);
        bundle.putIntArray("HR_PERCENT", new int[]{90, 6, 4});
        bundle.putIntArray("RHYTHM_PERCENT", new int[]{80, 15, 5});
        return bundle;
    }

    private DataSourceEcgBrowser browser() {
        return review.findViewById(R.id.DataSourceEcgBrowser);
    }

    private String text(int id) {
        return ((TextView) review.findViewById(id)).getText().toString();
    }

    private int[] browserPixels() {
        View view = browser();
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Trace-dark pixels from index from on; the paper is white and pink. */
    private static int darkPixels(int[] pixels, int from) {
        int n = 0;
        for (int i = from; i < pixels.length; i++) {
            // A pixel counts when red, green and blue are all below 100, so white and pink, both
            // high in red, never count. Passing from lets a caller skip the top part of an image.
            if ((pixels[i] >> 16 & 0xff) < 100 && (pixels[i] >> 8 & 0xff) < 100 && (pixels[i] & 0xff) < 100) {
                n++;
            }
        }
        return n;
    }

    private void drag(float fromX, float toX) {
        View view = browser();
        long t = SystemClock.uptimeMillis();
        // A down, a move to toX and an up, all at the same height and 50 and 60 ms after the down,
        // make one horizontal drag starting at fromX.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    private static int iconColor(View view) {
        // The background must be a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
    }

    private int icon(int id) {
        return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s of real time, failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives work on other threads time to finish.
            Thread.sleep(10);
            // fake time, so the first frame lays the shown tab out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
