package com.calnenex.osdk.ecgbrowser;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows a stored recording. SKELETON: comes with the review issue.
 */
public class DataSourceEcgBrowser extends RealTimeEcgBrowser {

    public interface DataSourceIndex {
        void updateIndex(int index, int startTime, int endTime);
    }

    public interface DataSourceReader {
        int getSample();

        int getSeconds();

        int[] getInterceptEcgData(int lead);
    }

    public DataSourceEcgBrowser(Context context) {
        super(context);
    }

    public DataSourceEcgBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSourceIndex(DataSourceIndex index) {
    }

    public void setDataSourceReader(DataSourceReader reader) {
    }

    public void setOffsetTimeTo(int second) {
    }

    public void setOpenTouch(boolean open) {
    }
}
