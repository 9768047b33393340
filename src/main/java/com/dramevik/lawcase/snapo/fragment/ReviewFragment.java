/*
 * Loads one ECG recording into a scrolling waveform browser, shows its analysis figures, and lets
 * the user send, query and reply to a report through an open ECG API helper or save the trace as a
 * PNG. Inputs come from a Bundle that the host sets with setBundle before the fragment is created
 * or shown; with no file path in it, a bundled asset is loaded instead. File reading runs on plain
 * worker threads, while every view update is passed back to the UI thread. The last load stores
 * the path and device serial in fields, and the send and PNG actions read them later. A seek bar
 * and the browser keep each other in step through two listeners, and gain and speed changes reach
 * the labels through a main-looper Handler.
 */
package com.dramevik.lawcase.snapo.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dramevik.lawcase.R;
import com.dramevik.lawcase.XindianActivity;
import com.dramevik.lawcase.snapo.utils.CommUtil;
import com.dramevik.lawcase.snapo.utils.EcgDataSource;
import com.dramevik.lawcase.snapo.utils.EcgFile;
import com.dramevik.lawcase.snapo.utils.EcgPicHelper;
import com.dramevik.lawcase.snapo.utils.Preference;
import com.dramevik.lawcase.snapo.utils.ZhErr2EnErr;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.beans.QueryErr;
import com.calnenex.osdk.beans.ReplyErr;
import com.calnenex.osdk.beans.Report;
import com.calnenex.osdk.beans.SendErr;
import com.calnenex.osdk.ecgbrowser.DataSourceEcgBrowser;
import com.calnenex.osdk.ecgbrowser.EcgBrowserInteractive;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReviewFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView before initView runs, because loadEcgFile, which initView calls,
     * posts its UI updates through it.
     */
    private Activity activity;
    /**
     * Returned by getEcgBrowser as a RealTimeEcgBrowser, so the data-source browser is used
     * through that type outside this fragment.
     */
    private DataSourceEcgBrowser mEcgBrowser;
    /**
     * Starts true, matching touch being open; each tap on the lock icon flips it and passes the
     * new value to the browser.
     */
    private boolean isOpenTouch = true;
    private ImageView mLockIV;
    private SeekBar mSeekBar;
    private TextView mSpeedTV;
    private TextView mGainTV;
    /**
     * An empty string means the waveform came from an asset; savePng then reads its own asset, and
     * sendEcg gets the empty path.
     */
    private String ecgFilePath = "";
    /**
     * Filled from the bundle only when a file path is present, and cleared on the asset path so a
     * send never pairs a new file with an old serial.
     */
    private String deviceSN = "";
    private TextView mStartTimeTV;
    private TextView mRecordLengthTV;
    private TextView mFileNameTV;
    private TextView mFileStatusTV;
    private TextView mPngPathTV;
    private Button mGeneratePngBtn;
    private View mAnalysisResultView;
    private EditText mReportIdEdt;
    private EditText mReplyReportIdEdt;
    private EditText mReplyContentEdt;
    private TextView mAvgHRTV;
    private TextView mRhythmPercentTV;
    private TextView mHRPercentTV;
    private TextView mResultTipTV;
    private CheckBox mTestCB;
    private TextView mSendResultTV;
    private TextView mQueryResultTV;
    private TextView mReplyResultTV;
    private Button mSendBtn;
    private Button mQueryBtn;
    private Button mReplyBtn;
    /**
     * Supplies ECG_FILE, DEVICE_SN, AVG_HR, RHYTHM_PERCENT, HR_PERCENT and RHYTHM_TYPE; it is read
     * again on every load, so a new bundle takes effect the next time the fragment is shown.
     */
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        initView(view);

        return view;
    }

    /**
     * Binds views and listeners and sets browser defaults of speed 25, gain 10 and 500 samples per
     * second, then starts the first load. The listeners are attached before loadEcgFile so that
     * index and gain callbacks from the new data source reach the seek bar and labels.
     */
    protected void initView(View view) {
        TextView mTitleTV = view.findViewById(R.id.tv_top_title);
        mTitleTV.setText(R.string.review);
        mSpeedTV = view.findViewById(R.id.tv_speed);
        mGainTV = view.findViewById(R.id.tv_gain);
        mLockIV = view.findViewById(R.id.iv_lock);
        mLockIV.setOnClickListener(this);
        mSeekBar = view.findViewById(R.id.ecg_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mStartTimeTV = view.findViewById(R.id.tv_start_time);
        mRecordLengthTV = view.findViewById(R.id.tv_record_length);
        mFileNameTV = view.findViewById(R.id.tv_file_name);
        mFileStatusTV = view.findViewById(R.id.tv_file_status);
        mPngPathTV = view.findViewById(R.id.tv_png_path);
        mGeneratePngBtn = view.findViewById(R.id.btn_generate_png);
        mGeneratePngBtn.setOnClickListener(this);
        mAnalysisResultView = view.findViewById(R.id.view_analysis_result);
        mAvgHRTV = view.findViewById(R.id.tv_avg_hr);
        mRhythmPercentTV = view.findViewById(R.id.tv_rhythm_percent);
        mHRPercentTV = view.findViewById(R.id.tv_hr_percent);
        mResultTipTV = view.findViewById(R.id.tv_result_tip);
        mTestCB = view.findViewById(R.id.chk_test);
        mSendResultTV = view.findViewById(R.id.tv_send_result);
        mQueryResultTV = view.findViewById(R.id.tv_query_result);
        mReplyResultTV = view.findViewById(R.id.tv_reply_result);
        mReportIdEdt = view.findViewById(R.id.edt_report_id);
        mReplyReportIdEdt = view.findViewById(R.id.edt_reply_report_id);
        mReplyContentEdt = view.findViewById(R.id.edt_reply_content);
        mSendBtn = view.findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(this);
        mQueryBtn = view.findViewById(R.id.btn_query);
        mQueryBtn.setOnClickListener(this);
        mReplyBtn = view.findViewById(R.id.btn_reply);
        mReplyBtn.setOnClickListener(this);
        mEcgBrowser = view.findViewById(R.id.DataSourceEcgBrowser);
        // Gain and speed changes from the browser come back through this interface and reach
        // mDisplayHandler.
        mEcgBrowser.setEcgBrowserInteractive(mEcgBrowserInteractive);
        mEcgBrowser.setDataSourceIndex(mDataSourceIndex); // set history dataSource event
        // These defaults hold until a data source is opened; openDataSource then replaces the
        // sample rate with the file's own rate.
        mEcgBrowser.setSpeedAndGain(25f, 10f);
        mEcgBrowser.setSample(500);
        mEcgBrowser.showFps(false);
        // Clears any waveform left over before the asynchronous load finishes.
        mEcgBrowser.clearEcg();
        // Calibration is applied before loading so the first drawn trace already uses the device's
        // screen size.
        setScreenSize();
        loadEcgFile();
    }

    /**
     * Clears the send, query and reply inputs and results and re-checks the test box, so a newly
     * shown record does not display answers from the previous one. The analysis labels are left
     * alone because the next load rewrites or hides them.
     */
    public void reset() {
        mPngPathTV.setText(R.string.create_ecg_picture_path);
        mTestCB.setChecked(true);
        mSendResultTV.setText("");
        mReportIdEdt.setText("");
        mQueryResultTV.setText("");
        mReplyReportIdEdt.setText("");
        mReplyContentEdt.setText("");
        mReplyResultTV.setText("");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, the browser is made invisible on the main looper; when shown, it is made
        // visible again and the current bundle is reloaded after the form is reset.
        if (hidden) {
            mDisplayHandler.post(new Runnable() {

                @Override
                public void run() {
                    mEcgBrowser.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            mEcgBrowser.setVisibility(View.VISIBLE);
            reset();
            loadEcgFile();
        }
    }

    /**
     * Loads on a new thread so that file parsing does not block the UI; each branch posts its
     * label updates back through runOnUiThread. A non-empty ECG_FILE means bundle is non-null
     * here, so the later getInt and getIntArray calls in that branch read the same bundle.
     */
    private void loadEcgFile() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // A missing bundle or a missing key both give an empty name, which selects the
                // asset branch below.
                String fileName = bundle == null ? "" : bundle.getString("ECG_FILE");
                Log.i(ReviewFragment.class.getSimpleName(), "fileName:" + fileName);
                try {
                    if (!TextUtils.isEmpty(fileName)) {
                        ecgFilePath = fileName;
                        // The path and serial come from the bundle. The asset branch clears both,
                        // so a later send or PNG does not use an earlier file.
                        deviceSN = bundle == null ? "" : bundle.getString("DEVICE_SN");
                        // Throws on a read failure before any label is changed, so the catch below
                        // shows only the fail status.
                        openFile(fileName);
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mFileNameTV.setText(fileName);
                                mAnalysisResultView.setVisibility(View.VISIBLE);
                                mAvgHRTV.setText((bundle.getInt("AVG_HR") + "(bpm)"));
                                // RHYTHM_PERCENT and HR_PERCENT must each hold at least three
                                // ints; index 0 is shown first, followed by indexes 1 and 2 after
                                // their labels.
                                int tmp[] = bundle.getIntArray("RHYTHM_PERCENT");
                                mRhythmPercentTV.setText(tmp[0] + "%，" + getString(R.string.result_rhythm_01)
                                        + "：" + tmp[1] + "%，" + getString(R.string.result_rhythm_02) + "：" + tmp[2] + "%");
                                tmp = bundle.getIntArray("HR_PERCENT");
                                mHRPercentTV.setText(tmp[0] + "%，" + getString(R.string.result_rr_01) + "："
                                        + tmp[1] + "%，" + getString(R.string.result_rr_02) + "："
                                        + tmp[2] + "%");
                                // RHYTHM_TYPE 2 and 3 select their own tip strings; 1, any other
                                // value, or a missing key (getInt returns 0) falls to the
                                // level-one tip.
                                int level = bundle.getInt("RHYTHM_TYPE");
                                String resultTip = getString(R.string.result_level01);
                                switch (level) {
                                    case 2:
                                        resultTip = getString(R.string.result_level02);
                                        break;
                                    case 3:
                                        resultTip = getString(R.string.result_level03);
                                        break;
                                    case 1:
                                    default:
                                        resultTip = getString(R.string.result_level01);
                                        break;
                                }
                                mResultTipTV.setText(resultTip);
                                mFileStatusTV.setText(R.string.loading_sucess);
                            }
                        });
                    } else {
                        ecgFilePath = "";
                        deviceSN = "";
                        openAssets("1441073164541.ecg");
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // An asset has no analysis in the bundle, so the result panel is
                                // hidden instead of showing stale figures.
                                mAnalysisResultView.setVisibility(View.GONE);
                                mFileNameTV.setText("assets/1441073164541.ecg");
                                mFileStatusTV.setText(R.string.loading_sucess);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Exceptions not caught inside openAssets arrive here, a broken or missing
                    // file among them, and they change nothing but the status label.
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFileStatusTV.setText(R.string.loading_fail);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * An IOException from the read reaches the caller's catch, which shows the fail status.
     */
    private void openFile(String fname) throws Exception {

        // Parses the whole file into a data source, then hands it to openDataSource, which wires
        // it to the views on the UI thread.
        EcgDataSource dataSource = EcgFile.read(new File(fname));

        openDataSource(dataSource);
    }

    /**
     * An asset that cannot be opened leaves the stream null, and nothing is opened. A parse error
     * leaves dataSource null, which openDataSource skips.
     */
    private void openAssets(String fname) throws Exception {
        Resources resources = getResources();

        InputStream ecgs = null;
        try {
            ecgs = resources.getAssets().open(fname);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        EcgDataSource dataSource = null;

        if (ecgs != null) {
            try {
                dataSource = EcgFile.read(ecgs);
            } catch (IOException e) {
                e.printStackTrace();
            }
            openDataSource(dataSource);
        }
    }

    // ============================================================================================
    // DataSource
    private void openDataSource(final EcgDataSource dataSourceReader) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dataSourceReader != null) {
                    long startTime = dataSourceReader.getDataStartTime();
                    int seconds = dataSourceReader.getSeconds();
                    // The seek bar's range is the record length in seconds, so each progress step
                    // is one second; a 30-second file gives a range of 0 to 30.
                    mSeekBar.setMax(seconds);
                    mRecordLengthTV.setText(seconds + "");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    mStartTimeTV.setText(sdf.format(new Date(startTime)));
                    // The sample rate is set before the reader so the browser scales the new data
                    // with the file's own rate, not the default of 500.
                    mEcgBrowser.setSample(dataSourceReader.getSample());
                    mEcgBrowser.setDataSourceReader(dataSourceReader);
                }
            }
        });

    }

    // ============================================================================================
    // SeekBar
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Seeks only when the drag ends, not on every change. Progress minus one, clamped at zero,
        // becomes the time offset: progress 10 seeks to 9, and progress 0 gives -1 and is clamped
        // to 0.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int offset = seekBar.getProgress() - 1;
            if (offset < 0) offset = 0;
            mEcgBrowser.setOffsetTimeTo(offset);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.e("onProgressChanged", progress + "");
        }
    };
    // ============================================================================================
    // EcgBrowserInteractive
    EcgBrowserInteractive mEcgBrowserInteractive = new EcgBrowserInteractive() {
        // Posted through the Handler with gain as arg1 and speed as arg2, so the labels are
        // updated on the main looper whatever thread the browser calls from.
        @Override
        public void onChangeGainAndSpeed(int gain, int speed) {
            mDisplayHandler.obtainMessage(ECG_GAIN_SPEED, gain, speed).sendToTarget();
        }
    };

    // ============================================================================================
    // 修改波形速度 ECG_GAIN_SPEED 0x2711
    public static final int ECG_GAIN_SPEED = 10001;
    Handler mDisplayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == ECG_GAIN_SPEED) {
                // Both values arrive as ints that are divided by ten for display: an arg2 of 250
                // shows as 25.0 mm/s and an arg1 of 100 as 10.0 mm/mV.
                float speed = msg.arg2 / 10f;
                float gain = msg.arg1 / 10f;
                mSpeedTV.setText(getString(R.string.speed) + speed + " mm/s");
                mGainTV.setText(getString(R.string.gain) + gain + " mm/mV");
            }
        }
    };
    // ============================================================================================
    // DataSourceIndex
    DataSourceEcgBrowser.DataSourceIndex mDataSourceIndex = new DataSourceEcgBrowser.DataSourceIndex() {

        // Moves the seek bar as the browser scrolls. An end time within one second of the maximum
        // pins it to the end; for example, with a maximum of 30, an endTime of 29 sets progress
        // 30. A start time of 0 pins it to 0, and any other position uses the index.
        @Override
        public void updateIndex(int index, int startTime, int endTime) {
            if (endTime >= mSeekBar.getMax() - 1) {
                mSeekBar.setProgress(mSeekBar.getMax());
            } else if (startTime == 0) {
                mSeekBar.setProgress(startTime);
            } else {
                mSeekBar.setProgress(index);
            }

        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Sends whatever path and serial the last load stored, with the test flag taken
                // from the checkbox; the callbacks move to the UI thread with runOnUiThread before
                // writing mSendResultTV.
                EcgOpenApiHelper.getInstance().sendEcg(ecgFilePath,
                        deviceSN,
                        mTestCB.isChecked(),
                        getString(R.string.test_account),
                        "55",
                        "1",
                        "http://www.mhealth365.cn",
                        new EcgOpenApiCallback.SendCallback() {

                            @Override
                            public void sendOk(final Report report) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = getString(R.string.send_value) + report.getReportStatus()
                                                + getString(R.string.return_code_value);

                                        // Codes 50011, 50012 and 50013 each append their own
                                        // status string; any other code shows only the number,
                                        // followed by the report id.
                                        switch (report.getReportStatus()) {
                                            case 50011:
                                                result += getString(R.string.sent_success);
                                                break;
                                            case 50012:
                                                result += getString(R.string.sent_no_reply);
                                                break;
                                            case 50013:
                                                result += getString(R.string.sent_and_reply);
                                                break;
                                            default:
                                                break;
                                        }
                                        result += getString(R.string.report_id) + report.getReportId();
                                        mSendResultTV.setText(result);
                                    }
                                });
                            }

                            @Override
                            public void sendFailed(final SendErr sendErr) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The failure text is the numeric code followed by the
                                        // message that ZhErr2EnErr.internationaInfo gives for that
                                        // code.
                                        mSendResultTV.setText(getString(R.string.send_value) + sendErr.getCode()
                                                + getString(R.string.return_code_value) + ZhErr2EnErr.internationaInfo(sendErr.getCode()));
                                    }
                                });
                            }
                        });
                break;
            case R.id.btn_query:
                // The id is trimmed but not checked, so an empty id is still passed to queryEcg,
                // and the callback decides the outcome.
                String queryReportId = mReportIdEdt.getText().toString().trim();
                EcgOpenApiHelper.getInstance().queryEcg(queryReportId, new EcgOpenApiCallback.QueryCallback() {

                    @Override
                    public void queryOk(final Report report) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String result = "";
                                // Only 60003, 60004 and 60005 get a status text; other codes leave
                                // result empty, so the line shows just the code.
                                switch (report.getReportStatus()) {
                                    case 60003:
                                        result = getString(R.string.sent_no_reply);
                                        break;
                                    case 60004:
                                        result = getString(R.string.sent_and_reply);
                                        break;
                                    case 60005:
                                        result = getString(R.string.expired);
                                        break;
                                }
                                result = getString(R.string.search_value) + report.getReportStatus()
                                        + getString(R.string.return_code_value) + result;
                                // The report id and reply content are appended only when
                                // non-empty, so a query with no reply yet omits the reply part.
                                if (!TextUtils.isEmpty(report.getReportId())) {
                                    result += getString(R.string.report_id) + report.getReportId();
                                }
                                if (!TextUtils.isEmpty(report.getReplyContent())) {
                                    result += getString(R.string.diagnostic_reply) + report.getReplyContent();
                                }
                                mQueryResultTV.setText(result);
                            }
                        });
                    }

                    @Override
                    public void queryFailed(final QueryErr queryErr) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mQueryResultTV.setText(getString(R.string.search_value) + queryErr.getCode()
                                        + getString(R.string.return_code_value) + ZhErr2EnErr.internationaInfo(queryErr.getCode()));
                            }
                        });
                    }
                });
                break;
            case R.id.btn_reply:
                // Both fields are trimmed and passed as they are; the callback reports success or
                // an error code.
                String reportId = mReplyReportIdEdt.getText().toString().trim();
                String replyContent = mReplyContentEdt.getText().toString().trim();
                EcgOpenApiHelper.getInstance().replyEcg(reportId, replyContent, new EcgOpenApiCallback.ReplyCallback() {

                    @Override
                    public void replyOk(final Report report) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String result = getString(R.string.reply_value) + report.getReportStatus()
                                        + getString(R.string.return_code_value);
                                // 70005 and 70006 append their own status strings; other codes
                                // show only the number before the report id.
                                switch (report.getReportStatus()) {
                                    case 70005:
                                        result += getString(R.string.reply_success);
                                        break;
                                    case 70006:
                                        result += getString(R.string.replyed);
                                        break;
                                    default:
                                        break;
                                }
                                result += getString(R.string.report_id) + report.getReportId();
                                String time = "";
                                try {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // The reply time is in seconds; appending "000" turns it into
                                    // milliseconds before parsing, so a value of 5 becomes 5000
                                    // ms. If parsing fails, for instance on "null000", time stays
                                    // empty and the rest of the text is still shown.
                                    time = format.format(new Date(Long.parseLong(report.getReplyTime() + "000")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                result += getString(R.string.diagnostic_reply_time) + time + getString(R.string.diagnostic_reply) + report.getReplyContent();
                                mReplyResultTV.setText(result);
                            }
                        });
                    }

                    @Override
                    public void replyFailed(final ReplyErr replyErr) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mReplyResultTV.setText(getString(R.string.reply_value) + replyErr.getCode()
                                        + getString(R.string.return_code_value) + ZhErr2EnErr.internationaInfo(replyErr.getCode()));
                            }
                        });
                    }
                });
                break;
            case R.id.btn_generate_png:
                savePng();
                break;
            case R.id.iv_lock:
                // Touch starts open, so the first tap locks it; the icon shows unlock while touch
                // is open and lock while it is closed.
                isOpenTouch = !isOpenTouch;
                mEcgBrowser.setOpenTouch(isOpenTouch);
                mLockIV.setBackgroundResource(isOpenTouch ? R.drawable.ic_unlock : R.drawable.ic_lock);
                break;
            default:
                break;
        }
    }

    //根据屏幕大小选择校准参数
    public void setScreenSize() {
        // Skipped until initView has bound the browser. It passes the stored setting for this
        // device's screen size together with the pixel width and height, which the browser uses
        // for calibration.
        if (mEcgBrowser != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mEcgBrowser.setScreenDPI(Preference.getInstance().getScreenSize(CommUtil.getScreenSizeOfDevice()), dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * Re-reads the recording on a worker thread rather than reusing the browser's source: the
     * stored path when it is set, otherwise a separate bundled asset. Any failure, from opening
     * the stream to saving, ends in the catch and shows the fail text.
     */
    private void savePng() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EcgDataSource mDataSourceReader = EcgFile
                            .read(TextUtils.isEmpty(ecgFilePath) ? activity.getApplicationContext().getAssets().
                                    open("60hr500hz1mv.ecg") : new FileInputStream
                                    (new File(ecgFilePath)));

                    //获取某个通道下的心电数据
                    int[] ecgLead = mDataSourceReader.getInterceptEcgData(0);
                    EcgPicHelper mEcgPicHelper = new EcgPicHelper(150);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    //设置姓名 字段
                    mEcgPicHelper.name = "测试";
                    //设置心率 字段
                    mEcgPicHelper.hr = "98";
                    //设置性别 字段
                    mEcgPicHelper.gender = "男";
                    //设置年龄 字段
                    mEcgPicHelper.age = "50";
                    //设置采样率 字段
                    mEcgPicHelper.ecgSampleHz = mDataSourceReader.getSample();
                    //设置测量时间 字段
                    mEcgPicHelper.measureTime = sdf.format(new Date(mDataSourceReader.getDataStartTime()));
                    //获取Bitmap
                    Bitmap bitmap = mEcgPicHelper.drawEcgBitmap(ecgLead);
                    // 保存成Png图片
                    final String tempPath = XindianActivity.getRootDir() + "/" + System.currentTimeMillis() + ".png";
                    // The fail text appears when the save returns false or anything here throws.
                    final boolean result = mEcgPicHelper.saveBitmapWithPng(tempPath, bitmap);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                mPngPathTV.setText(getString(R.string.create_ecg_picture_path) + tempPath);
                            } else {
                                mPngPathTV.setText(getString(R.string.create_ecg_picture_fail));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPngPathTV.setText(getString(R.string.create_ecg_picture_fail));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns the same browser bound in initView, or null before the view has been created.
     */
    public RealTimeEcgBrowser getEcgBrowser() {
        return mEcgBrowser;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Must be called before the fragment is created or shown for the file to be used; loadEcgFile
     * reads this field each time it runs.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
