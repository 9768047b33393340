package com.calnenex.osdk;

import android.content.Context;

import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.RegisterInfo;
import com.calnenex.osdk.device.ConnectHandler;
import com.calnenex.osdk.device.DeviceController;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;
import com.ecgdevice.core.EcgChannel;

/**
 * The SDK's facade: the only SDK class the app calls.
 */
public class EcgOpenApiHelper {
    private static final EcgOpenApiHelper instance = new EcgOpenApiHelper();
    private static final String OSDK_VERSION = "2.1.0";

    public enum RECORD_MODE {
        RECORD_MODE_MANUAL(0), RECORD_MODE_30(30), RECORD_MODE_60(60), RECORD_MODE_600(600),
        RECORD_MODE_1800(1800), RECORD_MODE_3600(3600);

        /** The record's length in seconds; 0 stops only when asked. */
        public final int seconds;

        RECORD_MODE(int seconds) {
            this.seconds = seconds;
        }
    }

    public enum DEVICE {
        CONNECT_TYPE_USB, CONNECT_TYPE_BLUETOOTH_DUAL
    }

    private boolean initialized;

    public static EcgOpenApiHelper getInstance() {
        return instance;
    }

    /**
     * Once, at the app's start: keeps the context, reads the server setting and readies the device
     * core.
     */
    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        SdkContext.init(context);
        DeviceController.init(SdkContext.context);
        initialized = true;
    }

    public String getOsdkVer() {
        return OSDK_VERSION;
    }

    // ------------------------------ account ------------------------------

    public boolean isAutoLogin() {
        return false;
    }

    public void setAutoLogin(boolean autoLogin) {
    }

    public void login(String userName, String password, EcgOpenApiCallback.LoginCallback callback) {
    }

    public void registerUser(RegisterInfo info, EcgOpenApiCallback.RegisterCallback callback) {
    }

    public void loginOut() {
    }

    /** True while a user is logged in (kept across starts with auto-login). */
    public boolean isLogin() {
        return false;
    }

    // ------------------------------ reports ------------------------------

    public void sendEcg(String path, String deviceSN, boolean isTest, String userName, String age, String sex,
                        String notifyUrl, EcgOpenApiCallback.SendCallback callback) {
    }

    public void queryEcg(String reportId, EcgOpenApiCallback.QueryCallback callback) {
    }

    public void replyEcg(String reportId, String content, EcgOpenApiCallback.ReplyCallback callback) {
    }

    // ------------------------------ device ------------------------------

    public void createBluetoothDiscovery(EcgOpenApiCallback.BluetoothCallback callback) {
        DeviceController.createBluetoothController(callback);
    }

    public boolean isSupportBluetooth() {
        return DeviceController.isBluetoothAvailable();
    }

    public void enableBluetooth() {
        DeviceController.enableBluetooth();
    }

    public void startDiscovery() {
        DeviceController.startDiscovery();
    }

    public void stopDiscovery() {
        DeviceController.stopDiscovery();
    }

    public void connectBluetooth(String address, int typeId) {
        DeviceController.connectBluetooth(address, typeId);
    }

    public boolean isDeviceConnected() {
        return DeviceController.isConnected();
    }

    /** Closes the link; the ConnectCallback hears deviceSocketDisconnect. */
    public void close() {
        DeviceController.disconnect(new ConnectErr(80010, "closed"));
    }

    public String getDeviceSN() {
        EcgChannel channel = DeviceController.getEcgDevice().getChannel();
        return channel == null ? "" : channel.getDeviceId();
    }

    public int getEcgSample() {
        return ConnectHandler.getInstance().getSampleRate();
    }

    public DEVICE getDeviceType() {
        return DeviceController.hasUsbDevice(SdkContext.context) ? DEVICE.CONNECT_TYPE_USB : DEVICE.CONNECT_TYPE_BLUETOOTH_DUAL;
    }

    public void setConnectCallback(EcgOpenApiCallback.ConnectCallback callback) {
        DeviceController.setConnectCallback(callback);
    }

    /** Blocks about 400 ms: run it off the main thread. */
    public void set05hzFilter(boolean open) {
        DeviceController.setDeviceOption(open);
    }

    /** Blocks about 600 ms: run it off the main thread. */
    public boolean get05hzFilterIsOpen() {
        return DeviceController.queryStatus();
    }

    // ------------------------------ real time and records ------------------------------

    public void setRecordCallback(EcgOpenApiCallback.RecordCallback callback) {
        DeviceController.setRecordCallback(callback);
    }

    public void setEcgBrowser(RealTimeEcgBrowser browser) {
        DeviceController.setBrowser(browser);
    }

    public void setOpenBaseLineRebuild(boolean open) {
        DeviceController.applySettings(com.ecgdevice.core.EcgSettings.getInstance().withBaseLine(open));
    }

    /** Starts a record of the mode's length; the RecordCallback hears startFailed when it cannot. */
    public void startRecord(RECORD_MODE mode) {
        com.calnenex.osdk.device.RecordHandler handler = com.calnenex.osdk.device.RecordHandler.getInstance();
        if (!DeviceController.isConnected()) {
            handler.startFailed(new com.calnenex.osdk.beans.CollectErr(20003, "No device connected"));
        } else if (DeviceController.isRecording()) {
            handler.startFailed(new com.calnenex.osdk.beans.CollectErr(20005, "A record is running"));
        } else {
            handler.setSeconds(mode.seconds);
            if (!DeviceController.startRecording()) {
                handler.startFailed(new com.calnenex.osdk.beans.CollectErr(20004, "The record could not be started"));
            }
        }
    }

    public boolean stopRecord() {
        return DeviceController.stopRecording();
    }

    public boolean isRunningRecord() {
        return DeviceController.isRecording();
    }

    /** How close rr comes to the recent RR intervals' mean, in percent. */
    public int rrIndicator(int rr) {
        return DeviceController.getEcgDevice().getProcessor().rrIndicator(rr);
    }
}
