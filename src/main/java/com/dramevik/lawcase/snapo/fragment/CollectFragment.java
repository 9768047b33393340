/*
 * Runs a live ECG collection screen. It binds the shared EcgOpenApiHelper singleton to a
 * RealTimeEcgBrowser trace and to two callback objects, connects to a device over Bluetooth, and
 * starts and stops recordings. Connection comes either automatically from the saved MAC or through
 * a device-picker activity. Most helper callbacks post Messages to mDisplayHandler on the main
 * looper, which updates the readings. While a record runs, raw ECG packets gather in an
 * EcgDataSource; at the end they are written to a timestamped .ecg file, and that path plus the
 * statistics form reviewFileBundle for the host activity.
 */
package com.dramevik.lawcase.snapo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.dramevik.lawcase.R;
import com.dramevik.lawcase.XindianActivity;
import com.dramevik.lawcase.snapo.ui.BluetoothDeviceListActivity;
import com.dramevik.lawcase.snapo.utils.CommUtil;
import com.dramevik.lawcase.snapo.utils.EcgDataSource;
import com.dramevik.lawcase.snapo.utils.EcgFile;
import com.dramevik.lawcase.snapo.utils.Preference;
import com.dramevik.lawcase.snapo.utils.ZhErr2EnErr;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.EcgOpenApiHelper;
import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.ecgbrowser.EcgBrowserInteractive;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * 实时数据采集图
 */

public class CollectFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed to startActivityForResult for the device list, and matched in onActivityResult before
     * the picked device is read.
     */
    public static final int REQUEST_CODE = 1000;//请求码
    /**
     * Message "what" codes for mDisplayHandler, one per case in handleMessage. For ECG_GAIN_SPEED,
     * arg1 holds the gain and arg2 the speed, each ten times the value shown.
     */
    public static final int ECG_GAIN_SPEED = 10001;    //ECG 速度和增益
    public static final int ECG_HEART = 10002;    //心率
    public static final int ECG_RR = 10003;    //RR
    public static final int ECG_BATTERY = 10004;
    /**
     * ECG_COUNTER carries the elapsed record seconds from recordTime in arg1.
     */
    public static final int ECG_COUNTER = 10006;
    public static final int ECG_SHOW_DATA = 10007;    //显示可以查看数据
    public static final int ECG_STATISTICS_RESULT = 10008;    //心率报告
    public static final int ECG_ACC = 10009;    //三轴加速度
    public static final int LEAD_LOST = 10010;    //脫落
    /**
     * Static, so it is shared by every instance. It is stamped when the lead reconnects, and a new
     * lead-off dialog waits until more than 5000 ms have passed since then. Its start value of 0
     * lets the first drop pass the time check.
     */
    public static long leadLostTime = 0;                    // 脱落的时间
    public static boolean isUsbPlugIn = false;

    /**
     * Set by a cast in onCreate, so the host must be an XindianActivity. Toasts, the root
     * directory and the review screen all go through it.
     */
    private XindianActivity activity;


    private TextView mHRTV;//心率
    private TextView mRRTV;//RR
    private TextView mBatteryTV;
    private TextView mAccTV;             //三轴
    private TextView mSpeedTV;
    private TextView mGainTV;
    private TextView mDeviceStatusTV;
    private TextView mCounterTV;
    private TextView mRhythmPercentTV;         //心率稳定值

    private TextView mStartRecordTV;   //开始采集
    private TextView mStopRecordTV;   //停止采集
    private TextView mConnectTV;            //链接
    private TextView mDisconnectTV;         //断开链接

    private RealTimeEcgBrowser mEcgBrowser;
    private AlertDialog mConnectDialog;
    private AlertDialog mLeadLostDialog;
    private ProgressDialog mWaitDialog;
    private EcgOpenApiHelper mOsdkHelper;


    /**
     * Counts ecg packets since recordStart; it is only logged at recordEnd.
     */
    private int countEcg = 0;
    /**
     * Sample rate reported by the device, set on connect and passed to each new EcgDataSource.
     */
    private int ecgSample = 0;
    /**
     * Non-null only from a successful recordStart until recordEnd, so ecg() keeps packets only
     * while a record is open.
     */
    private EcgDataSource demoData = null;
    /**
     * Path of the last saved .ecg file, or "" after a failed save; recordStatistics copies it into
     * the bundle.
     */
    private String showDataFile;
    /**
     * True while the handler is showing the lead-off dialog; it blocks showing it again until the
     * lead reconnects.
     */
    public boolean isShowWarn = false;

    // 采集文件相关
    private String deviceSN = "";

    /**
     * showReview needs both this flag and reviewFileBundle. recordStart resets both, so nothing
     * from the previous record can open a review.
     */
    private boolean isSaveFileOk = false;
    private Bundle reviewFileBundle;
    // 采集设备
    private BluetoothDevice device;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (XindianActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first because initEcgBrowser and initSdk use mEcgBrowser. The helper
        // is a singleton, so it may already be connected from an earlier view; then the UI is
        // filled without reconnecting. Otherwise an automatic Bluetooth connection is tried.
        View view = inflater.inflate(R.layout.fragment_collect, container, false);
        initView(view);
        initEcgBrowser();
        initSdk();
        if (mOsdkHelper.isDeviceConnected()) {
            updateUi(true);
        } else {
            updateUi(false);
            autoConnectBluetooth();
        }
        return view;
    }

    protected void initView(View view) {
        TextView tv_top_title = view.findViewById(R.id.tv_top_title);
        tv_top_title.setText(R.string.collection);
        mHRTV = view.findViewById(R.id.tv_hr);
        mRRTV = view.findViewById(R.id.tv_rr);
        mBatteryTV = view.findViewById(R.id.tv_battery);
        mCounterTV = view.findViewById(R.id.tv_counter);
        mSpeedTV = view.findViewById(R.id.tv_speed);
        mGainTV = view.findViewById(R.id.tv_gain);
        mRhythmPercentTV = view.findViewById(R.id.tv_rhythm_percent);
        mDeviceStatusTV = view.findViewById(R.id.tv_device_status);
        mAccTV = view.findViewById(R.id.tv_acc);

        mBatteryView = view.findViewById(R.id.view_battery);
        mAccView = view.findViewById(R.id.view_acc);

        mEcgBrowser = view.findViewById(R.id.ecgBrowser);
        // Routes gain and speed changes from the browser to mDisplayHandler, which updates the two
        // labels.
        mEcgBrowser.setEcgBrowserInteractive(mEcgBrowserInteractive);

        mStartRecordTV = view.findViewById(R.id.tv_start_record);
        mStopRecordTV = view.findViewById(R.id.tv_stop_record);
        mConnectTV = view.findViewById(R.id.tv_connect);
        mDisconnectTV = view.findViewById(R.id.tv_disconnect);

        mStartRecordTV.setOnClickListener(this);
        mStopRecordTV.setOnClickListener(this);
        mConnectTV.setOnClickListener(this);
        mDisconnectTV.setOnClickListener(this);

        // Not cancelable. It is closed by recordStart, by startFailed, or when the storage
        // permission is refused.
        mWaitDialog = new ProgressDialog(activity);
        mWaitDialog.setMessage(getString(R.string.warn_collect));
        mWaitDialog.setIndeterminate(true);
        mWaitDialog.setCancelable(false);

        // Shown while a Bluetooth connection is in progress and dismissed in both connect
        // callbacks.
        mConnectDialog = new AlertDialog.Builder(activity).setTitle(R.string.warn)
                .setMessage(getString(R.string.connect_bluetooth_device)).create();

        mLeadLostDialog = new AlertDialog.Builder(activity).setTitle(R.string.lead_off_tip)
                .setMessage(getString(R.string.lead_off_tip_warn)).setPositiveButton(R.string.confirm, null).create();

        // Starting state shows every control; updateUi hides the Bluetooth-only ones once a USB
        // device is connected.
        mConnectTV.setVisibility(View.VISIBLE);
        mDisconnectTV.setVisibility(View.VISIBLE);
        mBatteryView.setVisibility(View.VISIBLE);
        mAccView.setVisibility(View.VISIBLE);
        mDeviceStatusTV.setText(R.string.not_connected);

    }

    /**
     * Bound to the main looper, so view updates from helper callbacks run on the UI thread
     * whichever thread posts them.
     */
    Handler mDisplayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ECG_GAIN_SPEED:
                    int speed = msg.arg2;
                    int gain = msg.arg1;
                    // Values are tenths, so speed 250 shows "25.0 mm/s" and gain 100 shows "10.0
                    // mm/mV".
                    float s = (float) speed / 10;
                    float g = (float) gain / 10;
                    mSpeedTV.setText(getString(R.string.speed) + s + " mm/s");
                    mGainTV.setText(getString(R.string.gain) + g + " mm/mV");
                    break;
                case ECG_HEART:
                    int hr = msg.arg1;
                    // Only 1 to 355 is shown as a number. A value of 0, for example, shows "---".
                    if (hr >= 1 && hr <= 355) {
                        mHRTV.setText(hr + "");
                    } else {
                        mHRTV.setText("---");
                    }
                    break;
                case ECG_RR:
                    // An RR of 10000 or more counts as no reading and blanks both fields. A value
                    // such as 800 shows "800" and rrIndicator(800) followed by "%".
                    if (msg.arg1 >= 10000) {
                        mRRTV.setText("---");
                        mRhythmPercentTV.setText("---");
                    } else {
                        mRRTV.setText(msg.arg1 + "");
                        mRhythmPercentTV.setText(mOsdkHelper.rrIndicator(msg.arg1) + "%");
                    }
                    break;
                case ECG_BATTERY:
                    // Shown as a level out of 3: a value of 2 gives "2/3", and 0 gives the
                    // low-power text followed by "0/3".
                    mBatteryTV.setText(msg.arg1 + "/3");
                    if (msg.arg1 == 0) {
                        mBatteryTV.setText(getString(R.string.not_enough_power) + mBatteryTV.getText());
                    }
                    break;
                case ECG_ACC:
                    String content = (String) msg.obj;
                    // A null payload keeps the previous acceleration text.
                    if (content != null) {
                        mAccTV.setText(content);
                    }
                    break;
                case ECG_COUNTER:
                    int s2 = msg.arg1;
                    mCounterTV.setText(s2 + "");
                    break;
                case ECG_SHOW_DATA:
                    // Readings and the trace are wiped before the review is tried; speed, gain and
                    // device status stay.
                    clearValue();
                    showReview();
                    break;
                case LEAD_LOST:
                    Boolean isLeadOff = (Boolean) msg.obj;
                    // Lead messages are dropped when no record runs; the return leaves
                    // handleMessage entirely.
                    if (!mOsdkHelper.isRunningRecord()) {
                        return;
                    }
                    if (isLeadOff) {
                        // Example: the lead reconnects at time t and drops again at t+3000. Since
                        // 3000 is not above 5000, no dialog is shown. A lead-off message arriving
                        // after t+5000 shows it.
                        if (!mLeadLostDialog.isShowing() && !isShowWarn && (System.currentTimeMillis() - leadLostTime) > 5000) {
                            isShowWarn = true;
                            mLeadLostDialog.show();
                        }
                    } else {
                        // A reconnect closes the dialog, clears the flag and restarts the 5000 ms
                        // quiet window.
                        mLeadLostDialog.dismiss();
                        isShowWarn = false;
                        leadLostTime = System.currentTimeMillis();
                    }
                    break;
            }
        }
    };
    private View mBatteryView;
    private View mAccView;

    public void initEcgBrowser() {
        // Defaults used before any device is known; updateUi later replaces the 200 sample rate
        // with the device's rate.
        mEcgBrowser.setSpeedAndGain(25, 10);
        mEcgBrowser.setSample(200);
        mEcgBrowser.showFps(false);
        mEcgBrowser.clearEcg();
        setScreenSize();
    }

    public void initSdk() {
        mOsdkHelper = EcgOpenApiHelper.getInstance();
        // Baseline rebuild follows the saved filter setting; setFilter reapplies it after the
        // setting changes.
        mOsdkHelper.setOpenBaseLineRebuild(Preference.getInstance().getFilter());
        mOsdkHelper.setEcgBrowser(mEcgBrowser);
        mOsdkHelper.setRecordCallback(mRecordCallback);
        // Same singleton as mOsdkHelper, so both callbacks live on the shared helper until
        // onDestroy clears them.
        EcgOpenApiHelper.getInstance().setConnectCallback(mConnectCallback);
    }

    /**
     * With no Bluetooth adapter nothing happens. With the adapter on, it connects to the saved
     * MAC. With it off, this call only turns the adapter on and does not connect.
     */
    public void autoConnectBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                Log.i("自动连接蓝牙设备", "蓝牙已打开");
                connectBluetooth(Preference.getInstance().getBluetoothMac(),
                        Preference.getInstance().getBluetoothType());
            } else {
                Log.i("自动连接蓝牙设备", "蓝牙未打开，开启蓝牙");
                // 未授予蓝牙连接权限时不开启蓝牙 (the permission exists from API 31 on)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                bluetoothAdapter.enable();
            }
        }
    }

    public void connectBluetooth(String mac, int blueToothDeviceType) {
        // An empty MAC (never saved, or cleared after a USB connection) skips both the dialog and
        // the connect.
        if (!TextUtils.isEmpty(mac)) {
            mConnectDialog.show();
            mOsdkHelper.connectBluetooth(mac, blueToothDeviceType);
        }
    }

    public void setFilter() {
        // Null guard lets this run before onCreateView has called initSdk.
        if (mOsdkHelper != null) {
            mOsdkHelper.setOpenBaseLineRebuild(Preference.getInstance().getFilter());
        }
    }

    public void startRecord(final EcgOpenApiHelper.RECORD_MODE mode) {
        // On API 23 to 28 the record starts only once the permission is granted. If it is
        // refused, nothing starts and the wait dialog is closed. From API 29 on it is not asked:
        // the app's own folder needs none, and newer systems refuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // android 6.0 动态权限
            // The subscriber runs after the permission dialog closes, so mode is final in order to
            // be captured here.
            new FastPermissions(this).
                    need(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                    subscribe(new FastPermissions.Subscribe() {
                        @Override
                        public void onResult(int requestCode, boolean allPermitted, String[] permissions) {
                            if (allPermitted) {
                                mOsdkHelper.startRecord(mode);
                            } else {
                                mWaitDialog.dismiss();
                            }
                        }
                    }).request(1);
        } else {
            // Below API 23 or from API 29 on, the record starts at once with no permission
            // request.
            mOsdkHelper.startRecord(mode);
        }
    }

    /**
     * When connected, it reads the device SN and sample rate. A USB device hides the
     * Bluetooth-only controls and clears the saved MAC, so autoConnectBluetooth will skip. A dual
     * Bluetooth device stores the device picked in onActivityResult for the next automatic
     * connect; device stays null after an automatic connect, so the saved values are kept. When
     * disconnected, it stops a running record before resetting the display.
     */
    private void updateUi(boolean connect) {
        if (connect) {
            activity.toast(getString(R.string.device_connection));
            mDeviceStatusTV.setText(getString(R.string.device_no) + mOsdkHelper.getDeviceSN());
            deviceSN = mOsdkHelper.getDeviceSN();

            ecgSample = mOsdkHelper.getEcgSample();
            mEcgBrowser.setSample(ecgSample);
            // Any other device type leaves visibility and the saved MAC unchanged.
            if (mOsdkHelper.getDeviceType() == EcgOpenApiHelper.DEVICE.CONNECT_TYPE_USB) {
                mBatteryView.setVisibility(View.GONE);
                mAccView.setVisibility(View.GONE);
                mConnectTV.setVisibility(View.GONE);
                mDisconnectTV.setVisibility(View.GONE);

                Preference.getInstance().setBluetoothMac("");
                Preference.getInstance().setBluetoothType(0);
            } else if (mOsdkHelper.getDeviceType() == EcgOpenApiHelper.DEVICE.CONNECT_TYPE_BLUETOOTH_DUAL) {
                mBatteryView.setVisibility(View.VISIBLE);
                mAccView.setVisibility(View.VISIBLE);
                mConnectTV.setVisibility(View.VISIBLE);
                mDisconnectTV.setVisibility(View.VISIBLE);
                if (device != null) {
                    Preference.getInstance().setBluetoothMac(device.getAddress());
                    Preference.getInstance().setBluetoothType(device.getType());
                }
            }
        } else {
            if (mOsdkHelper.isRunningRecord()) {
                mOsdkHelper.stopRecord();
            }
            mDeviceStatusTV.setText(R.string.disconnected);
            mBatteryView.setVisibility(View.VISIBLE);
            mAccView.setVisibility(View.VISIBLE);
            mConnectTV.setVisibility(View.VISIBLE);
            mDisconnectTV.setVisibility(View.VISIBLE);
            clearValue();
        }
    }

    /**
     * Blanks the live readings and the trace; the speed, gain and device status labels are left as
     * they are.
     */
    public void clearValue() {
        mHRTV.setText("");
        mRRTV.setText("");
        mAccTV.setText("");
        mBatteryTV.setText("");
        mRhythmPercentTV.setText("");
        mCounterTV.setText("");
        mEcgBrowser.clearEcg();
    }

    /**
     * ECG_SHOW_DATA is posted after the file is saved and again after statistics arrive. The
     * review opens only for a message handled once both the flag and the bundle are set, and only
     * while the activity is not finishing and the fragment is not detached.
     */
    public void showReview() {
        if (isSaveFileOk && reviewFileBundle != null && !activity.isFinishing() && !isDetached()) {
            activity.showReview(reviewFileBundle);
        }
    }

    EcgBrowserInteractive mEcgBrowserInteractive = new EcgBrowserInteractive() {
        @Override
        public void onChangeGainAndSpeed(int gain, int speed) {
            mDisplayHandler.obtainMessage(ECG_GAIN_SPEED, gain, speed).sendToTarget();
        }
    };

    /**
     * Both methods call updateUi directly rather than through mDisplayHandler.
     */
    EcgOpenApiCallback.ConnectCallback mConnectCallback = new EcgOpenApiCallback.ConnectCallback() {
        @Override
        public void deviceSocketConnect(int sampleFreq) {
            mConnectDialog.dismiss();
            ecgSample = sampleFreq;
            updateUi(true);
        }

        @Override
        public void deviceSocketDisconnect(ConnectErr connectErrBean) {
            mConnectDialog.dismiss();
            // The toast adds the text ZhErr2EnErr gives for the error code after the device-lost
            // message.
            activity.toast(activity.getString(R.string.device_lost) + "," + ZhErr2EnErr.internationaInfo(connectErrBean.getCode()));
            updateUi(false);
        }
    };

    /**
     * Feeds live values to mDisplayHandler and raw packets to demoData, and saves the file when a
     * record ends.
     */
    EcgOpenApiCallback.RecordCallback mRecordCallback = new EcgOpenApiCallback.RecordCallback() {
        @Override
        public void recordTime(int second) {
            Log.v("recordTime", "second=" + second);
            mDisplayHandler.obtainMessage(ECG_COUNTER, second, -1).sendToTarget();
        }

        @Override
        public void recordStatistics(String path, int average, int[] results, int[] weights, int rhythmType) {
            // The bundle takes showDataFile, the path set by recordEnd, not the path argument. It
            // names the new file only if recordEnd saved before this call. A null path shows a
            // data-error toast and builds no bundle.
            if (path != null) {
                reviewFileBundle = new Bundle();
                reviewFileBundle.putString("ECG_FILE", showDataFile);
                reviewFileBundle.putString("DEVICE_SN", deviceSN);
                reviewFileBundle.putInt("AVG_HR", average);
                reviewFileBundle.putInt("RHYTHM_TYPE", rhythmType);
                reviewFileBundle.putIntArray("HR_PERCENT", results);
                reviewFileBundle.putIntArray("RHYTHM_PERCENT", weights);
                mDisplayHandler.obtainMessage(ECG_SHOW_DATA).sendToTarget();
            } else {
                activity.toast(getString(R.string.data_err));
            }
        }

        @Override
        public void recordStart(String id) {
            Log.v("recordStart", "id=" + id);
            // Per-record reset: the packet count, the wait dialog, and the previous record's
            // review state.
            countEcg = 0;
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }

            reviewFileBundle = null;
            isSaveFileOk = false;
            try {
                // A new data source, given the start time and the device sample rate. If
                // construction throws, a toast shows the rate used.
                demoData = new EcgDataSource(System.currentTimeMillis(), ecgSample);//初始化文件
            } catch (Exception e) {
                e.printStackTrace();
                activity.toast("创建记录失败，ecgSample：" + ecgSample);
            }
        }

        @Override
        public void recordEnd(String id) {
            Log.v("recordEnd", countEcg + "");

            // A null id only changes the toast; the file below is saved whenever demoData exists.
            if (id == null) {
                activity.toast(getString(R.string.close_record_undata));
            } else {
                activity.toast(getString(R.string.record_over));
            }
            if (demoData != null) {
                String rootDir = XindianActivity.getRootDir();
                File dir = new File(rootDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file is named by the current time in milliseconds plus ".ecg", inside the
                // root directory created above if needed.
                String filePath = rootDir + "/" + System.currentTimeMillis() + ".ecg";

                File demoFile = new File(filePath);
                // Any file already under that name is deleted before writing.
                if (demoFile.exists()) {
                    demoFile.delete();
                }
                try {
                    // If write throws, isSaveFileOk keeps the false set in recordStart and the
                    // save failure is shown as for a short write.
                    isSaveFileOk = EcgFile.write(demoFile, demoData);
                    if (isSaveFileOk) {
                        showDataFile = filePath;
                        // The first chance to open the review; it succeeds only if statistics have
                        // already built the bundle.
                        mDisplayHandler.obtainMessage(ECG_SHOW_DATA).sendToTarget();
                    } else {
                        showDataFile = "";
                        activity.toast(getString(R.string.save_record_fail));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showDataFile = "";
                    activity.toast(getString(R.string.save_record_fail));
                }
                // Cleared so that ecg() stops collecting until the next recordStart.
                demoData = null;
            }
        }

        @Override
        public void heartRate(int value) {
            mDisplayHandler.obtainMessage(ECG_HEART, value, -1).sendToTarget();
        }

        @Override
        public void addAccelerate(short x, short y, short z) {
            // Formats the axes as one string; x=12, y=-3, z=1000 gives "x:12 y:-3 z:1000".
            mDisplayHandler.obtainMessage(ECG_ACC, "x:" + x + " y:" + y + " z:" + z).sendToTarget();
        }

        @Override
        public void addAccelerateVector(float vector) {

        }

        @Override
        public void leadOff(boolean leadOff) {
            // The boolean is boxed into obj, and the handler casts it back to Boolean.
            mDisplayHandler.obtainMessage(LEAD_LOST, leadOff).sendToTarget();
        }

        @Override
        public void ecg(final int[] buffer) {
            // Runs outside mDisplayHandler, appending each packet straight to the open data
            // source.
            countEcg++;
            if (demoData != null) {
                demoData.addPackage(buffer);
            }
        }

        @Override
        public void RR(int value) {
            mDisplayHandler.obtainMessage(ECG_RR, value, -1).sendToTarget();
        }

        @Override
        public void startFailed(CollectErr collectErrBean) {
            // Closes the wait dialog and shows the collect error's message after the start-failure
            // text.
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            activity.toast(getString(R.string.start_record_fail) + "：" + collectErrBean.getMsg());
        }

        @Override
        public void battery(int value) {
            mDisplayHandler.obtainMessage(ECG_BATTERY, value, -1).sendToTarget();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_record: // 开始采集
                // Start needs a connected device and no running record, and both are checked at
                // the tap. The start then runs 3000 ms later while the non-cancelable wait dialog
                // is shown.
                if (!mOsdkHelper.isDeviceConnected()) {
                    activity.toast(getString(R.string.connect_device_first));
                    return;
                }
                if (mOsdkHelper.isRunningRecord()) {
                    activity.toast(getString(R.string.recording));
                    return;
                }
                mWaitDialog.show();
                mDisplayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRecord(getRecordMode());
                    }
                }, 3000);
                break;
            case R.id.tv_stop_record:// 结束采集
                if (!mOsdkHelper.isRunningRecord()) {
                    activity.toast(getString(R.string.start_recording));
                    return;
                }
                // A false return from stopRecord gives the file-error toast.
                if (!mOsdkHelper.stopRecord()) {
                    activity.toast(getString(R.string.file_err));
                }
                break;
            case R.id.tv_connect: // 选择设备连接
                // Choosing a device needs no connection and no running record; the pick comes back
                // in onActivityResult.
                if (mOsdkHelper.isDeviceConnected()) {
                    activity.toast(getString(R.string.device_connectioned));
                    return;
                }
                if (mOsdkHelper.isRunningRecord()) {
                    activity.toast(getString(R.string.recording));
                    return;
                }
                Intent intent = new Intent(activity, BluetoothDeviceListActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.tv_disconnect: // 断开设备
                // Closing happens only when connected; otherwise only a toast appears.
                if (mOsdkHelper.isDeviceConnected()) {
                    mOsdkHelper.close();
                } else {
                    activity.toast(getString(R.string.device_unconnection));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // Stored so updateUi can save this device's address and type once a dual Bluetooth
            // connection is reported.
            device = data
                    .getParcelableExtra("BluetoothDeviceObject");
            if (device != null) {
                connectBluetooth(device.getAddress(), device.getType());
            } else {
                activity.toast(getString(R.string.no_bluetooth_mac));
            }
        }
    }

    public RealTimeEcgBrowser getEcgBrowser() {
        return mEcgBrowser;
    }

    public EcgOpenApiHelper getOsdkHelper() {
        return mOsdkHelper;
    }

    /**
     * Maps the saved setting to a mode: 0 is manual, and 30, 60, 600, 1800 and 3600 map to their
     * own modes. Any other value, such as 45, falls back to RECORD_MODE_30.
     */
    public EcgOpenApiHelper.RECORD_MODE getRecordMode() {
        EcgOpenApiHelper.RECORD_MODE recordMode;
        switch (Preference.getInstance().getRecordMode()) {
            case 0:
                recordMode = EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_MANUAL;
                break;
            case 30:
                recordMode = EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_30;
                break;
            case 60:
                recordMode = EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_60;
                break;
            case 600:
                recordMode = EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_600;
                break;
            case 1800:
                recordMode = EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_1800;
                break;
            case 3600:
                recordMode = EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_3600;
                break;
            default:
                recordMode = EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_30;
                break;
        }
        return recordMode;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing is immediate. Hiding is posted to mDisplayHandler, so messages already queued
        // are handled before the trace becomes invisible.
        if (!hidden) {
            mEcgBrowser.setVisibility(View.VISIBLE);
        } else {
            mDisplayHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEcgBrowser.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Passes the screen size from Preference, based on CommUtil's measured device size, together
     * with the pixel width and height, so the trace can scale to the display.
     */
    public void setScreenSize() {
        if (mEcgBrowser != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mEcgBrowser.setScreenDPI(Preference.getInstance().getScreenSize(CommUtil.getScreenSizeOfDevice()), dm.widthPixels, dm.heightPixels);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOsdkHelper.setEcgBrowser(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment also closes any device connection, and the shared helper no
        // longer holds this fragment's callbacks.
        if (mOsdkHelper.isDeviceConnected()) {
            mOsdkHelper.close();
        }
        mOsdkHelper.setRecordCallback(null);
        mOsdkHelper.setConnectCallback(null);
    }
}
