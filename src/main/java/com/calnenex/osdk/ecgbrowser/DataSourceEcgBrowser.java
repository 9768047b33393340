package com.calnenex.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows a stored recording one screen at a time on the same paper, speed and gain as the
 * real-time view. The window moves with setOffsetTimeTo or, while touch is open, by dragging;
 * each move is told to the DataSourceIndex.
 */
public class DataSourceEcgBrowser extends RealTimeEcgBrowser {

    /**
     * Where the window is: index is the 1-based number of its first second (the seek bar's
     * position, which seeks to index - 1), startTime and endTime the seconds where it starts and
     * ends.
     */
    public interface DataSourceIndex {
        void updateIndex(int index, int startTime, int endTime);
    }

    /** One recording: its sample rate, whole seconds and the samples of a lead in microvolts. */
    public interface DataSourceReader {
        int getSample();

        int getSeconds();

        int[] getInterceptEcgData(int lead);
    }

    private DataSourceIndex dataSourceIndex;
    private int[] data = new int[0];
    /** The first sample shown. */
    private int offset;
    private boolean openTouch = true;
    private float lastX;

    public DataSourceEcgBrowser(Context context) {
        super(context);
    }

    public DataSourceEcgBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSourceIndex(DataSourceIndex index) {
        this.dataSourceIndex = index;
    }

    /** Shows lead 0 of the reader from its start, at the reader's sample rate. */
    public void setDataSourceReader(DataSourceReader reader) {
        sample = reader.getSample();
        data = reader.getInterceptEcgData(0);
        moveTo(0);
    }

    /** Moves the window to start at that second, or as near as the recording allows. */
    public void setOffsetTimeTo(int second) {
        moveTo(second * sample);
    }

    /** While open, dragging the waveform scrolls it. */
    public void setOpenTouch(boolean open) {
        this.openTouch = open;
    }

    private void moveTo(int first) {
        offset = Math.max(0, Math.min(first, data.length - windowSamples()));
        if (dataSourceIndex != null) {
            int start = offset / sample;
            dataSourceIndex.updateIndex(start + 1, start, Math.min(offset + windowSamples(), data.length) / sample);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!openTouch) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging to the left brings later samples in, one sample per sample width moved.
            moveTo(offset + Math.round((lastX - event.getX()) * sample / (pxPerMm * speed)));
        }
        lastX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPaper(canvas, getWidth(), getHeight(), pxPerMm);
        drawTrace(canvas, data, offset, Math.min(offset + windowSamples(), data.length), 0, getHeight() / 2f);
    }
}
