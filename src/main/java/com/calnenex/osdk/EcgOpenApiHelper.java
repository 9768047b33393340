/*
 * Fronts the whole SDK as one eager singleton. init stores the app context and server URL. Each
 * account and report call runs on a new worker thread that builds a request, posts it through
 * exchange and maps the outcome to its callback. Device, recording and display calls pass straight
 * to DeviceController and its handlers. Server calls share UserManager for login state and the
 * user id, and init must come first, since device calls and the record folder read
 * SdkContext.context.
 */
package com.calnenex.osdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.LoginErr;
import com.calnenex.osdk.beans.QueryErr;
import com.calnenex.osdk.beans.RegisterErr;
import com.calnenex.osdk.beans.RegisterInfo;
import com.calnenex.osdk.beans.ReplyErr;
import com.calnenex.osdk.beans.SendErr;
import com.calnenex.osdk.beans.UserInfo;
import com.calnenex.osdk.device.ConnectHandler;
import com.calnenex.osdk.device.DeviceController;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;
import com.calnenex.osdk.network.base.HttpClient;
import com.calnenex.osdk.network.base.ParsedBody;
import com.calnenex.osdk.network.request.LoginRequest;
import com.calnenex.osdk.network.request.QueryReportRequest;
import com.calnenex.osdk.network.request.RegisterRequest;
import com.calnenex.osdk.network.request.ReplyReportRequest;
import com.calnenex.osdk.network.request.RequestBase;
import com.calnenex.osdk.network.request.UploadRecordRequest;
import com.calnenex.osdk.network.response.JsonValueReader;
import com.calnenex.osdk.network.response.LoginResponse;
import com.calnenex.osdk.network.response.RegisterResponse;
import com.calnenex.osdk.network.response.ReportResponse;
import com.calnenex.osdk.network.response.ResponseBase;
import com.calnenex.osdk.util.Logger;
import com.calnenex.osdk.util.StringUtils;
import com.calnenex.osdk.util.UserManager;
import com.dramevik.lawcase.snapo.utils.EcgDataSource;
import com.dramevik.lawcase.snapo.utils.EcgFile;
import com.ecgdevice.core.EcgChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's facade: the only SDK class the app calls.
 */
public class EcgOpenApiHelper {
    private static final EcgOpenApiHelper instance = new EcgOpenApiHelper();
    private static final String OSDK_VERSION = "2.1.0";

    public enum RECORD_MODE {
        /**
         * Example: RECORD_MODE_600 asks startRecord for a 600 s, ten-minute record, and
         * RECORD_MODE_MANUAL passes 0.
         */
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

    /**
     * Read and set only inside the synchronized init, so concurrent first calls still set up the
     * SDK once and later calls with another context are ignored.
     */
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
        // The order matters: readServerUrl and DeviceController.init take SdkContext.context,
        // which SdkContext.init has just set to the application context.
        SdkContext.init(context);
        SdkContext.serverUrl = readServerUrl(SdkContext.context);
        DeviceController.init(SdkContext.context);
        initialized = true;
    }

    private static String readServerUrl(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle or key falls back to the empty string, so serverUrl is
            // never null.
            return meta == null ? "" : meta.getString("com.calnenex.osdk.SERVER_URL", "");
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back the same way when the package lookup fails.
            return "";
        }
    }

    public String getOsdkVer() {
        return OSDK_VERSION;
    }

    // ------------------------------ account ------------------------------

    public boolean isAutoLogin() {
        return UserManager.getInstance().isAutoLogin();
    }

    public void setAutoLogin(boolean autoLogin) {
        UserManager.getInstance().setAutoLogin(autoLogin);
    }

    /**
     * Failures give 10008 when the server was not reached and the server's own error from
     * toLoginErr otherwise; UserManager is touched only on success.
     */
    public void login(String userName, String password, EcgOpenApiCallback.LoginCallback callback) {
        background(() -> {
            LoginRequest request = new LoginRequest();
            request.userName = userName;
            request.password = password;
            LoginResponse response = new LoginResponse(new JsonValueReader());
            if (!exchange(request, null, response)) {
                callback.loginFailed(new LoginErr(10008));
            } else if (!response.isSuccess()) {
                callback.loginFailed(response.toLoginErr());
            } else {
                UserInfo user = new UserInfo();
                user.userName = userName;
                user.password = password;
                user.token = response.token;
                user.userId = response.userId;
                user.userState = response.userState;
                // loginTime is the local clock in ms when the answer arrived, not a server time.
                user.loginTime = System.currentTimeMillis();
                UserManager.getInstance().login(user);
                callback.loginOk();
            }
        });
    }

    /**
     * On success no user is stored; UserManager is not touched here.
     */
    public void registerUser(RegisterInfo info, EcgOpenApiCallback.RegisterCallback callback) {
        background(() -> {
            RegisterRequest request = new RegisterRequest();
            request.userName = info.userName;
            request.password = info.password;
            request.sex = info.sex;
            request.age = info.age;
            request.phone = info.phone;
            request.email = info.email;
            RegisterResponse response = new RegisterResponse(new JsonValueReader());
            if (!exchange(request, null, response)) {
                callback.registerFailed(new RegisterErr(10008));
            } else if (!response.isSuccess()) {
                callback.registerFailed(response.toRegisterErr());
            } else {
                callback.registerOk();
            }
        });
    }

    public void loginOut() {
        UserManager.getInstance().loginOut();
    }

    /** True while a user is logged in (kept across starts with auto-login). */
    public boolean isLogin() {
        return UserManager.getInstance().isLogin();
    }

    // ------------------------------ reports ------------------------------

    /** The callback hears 50002 (no such file), 50003 (unreadable) or 10009 before any request. */
    public void sendEcg(String path, String deviceSN, boolean isTest, String userName, String age, String sex,
                        String notifyUrl, EcgOpenApiCallback.SendCallback callback) {
        background(() -> {
            // Mapping a null path first keeps File's constructor from receiving null, which it
            // rejects with NullPointerException.
            File file = new File(StringUtils.isEmpty(path) ? "" : path);
            if (!file.isFile()) {
                callback.sendFailed(new SendErr(50002));
                return;
            }
            // The file is checked before login, so a bad path reports 50002 even when no one is
            // logged in.
            if (!isLogin()) {
                callback.sendFailed(new SendErr(10009));
                return;
            }
            UploadRecordRequest request = new UploadRecordRequest();
            try {
                // Reading the ECG file gives its start time and length in seconds; an IOException
                // here or in md5 reports 50003, and no request is sent.
                EcgDataSource source = EcgFile.read(file);
                request.fileStartTime = String.valueOf(source.getDataStartTime());
                request.fileTimeLong = String.valueOf(source.getSeconds());
                // md5 reads the whole file a second time, separately from EcgFile.read.
                request.fileMd5 = md5(file);
            } catch (IOException e) {
                callback.sendFailed(new SendErr(50003));
                return;
            }
            request.userId = UserManager.getInstance().getUserId();
            request.deviceSn = deviceSN;
            request.isTestReport = isTest;
            request.userName = userName;
            request.userAge = age;
            request.userSex = sex;
            request.notifyUrl = notifyUrl;
            ReportResponse response = new ReportResponse(new JsonValueReader());
            // The file goes along with the fields; a null toReport means the server answered with
            // an error, which toSendErr describes.
            if (!exchange(request, file, response)) {
                callback.sendFailed(new SendErr(10008));
            } else if (response.toReport() == null) {
                callback.sendFailed(response.toSendErr());
            } else {
                callback.sendOk(response.toReport());
            }
        });
    }

    public void queryEcg(String reportId, EcgOpenApiCallback.QueryCallback callback) {
        background(() -> {
            QueryReportRequest request = new QueryReportRequest();
            request.reportId = reportId;
            ReportResponse response = new ReportResponse(new JsonValueReader());
            // The request is built first but sent only after these checks, in this order, so an
            // empty id gives 60001 even when logged out.
            if (StringUtils.isEmpty(reportId)) {
                callback.queryFailed(new QueryErr(60001));
            } else if (!isLogin()) {
                callback.queryFailed(new QueryErr(10009));
            } else if (!exchange(request, null, response)) {
                callback.queryFailed(new QueryErr(10008));
            } else if (response.toReport() == null) {
                callback.queryFailed(response.toQueryErr());
            } else {
                callback.queryOk(response.toReport());
            }
        });
    }

    public void replyEcg(String reportId, String content, EcgOpenApiCallback.ReplyCallback callback) {
        background(() -> {
            ReplyReportRequest request = new ReplyReportRequest();
            request.reportId = reportId;
            request.replyContent = content;
            ReportResponse response = new ReportResponse(new JsonValueReader());
            // The checks run in order: 70001 for an empty id, 70002 for empty content, 10009 when
            // logged out, then 10008 when the server is not reached.
            if (StringUtils.isEmpty(reportId)) {
                callback.replyFailed(new ReplyErr(70001));
            } else if (StringUtils.isEmpty(content)) {
                callback.replyFailed(new ReplyErr(70002));
            } else if (!isLogin()) {
                callback.replyFailed(new ReplyErr(10009));
            } else if (!exchange(request, null, response)) {
                callback.replyFailed(new ReplyErr(10008));
            } else if (response.toReport() == null) {
                callback.replyFailed(response.toReplyErr());
            } else {
                callback.replyOk(response.toReport());
            }
        });
    }

    /** The account and report calls talk to the server on a worker thread; callbacks come from it. */
    private static void background(Runnable task) {
        // Each call gets its own thread, so overlapping calls run in parallel and their callbacks
        // may arrive in any order.
        new Thread(task, "osdk-server").start();
    }

    /** Posts the request (multipart with the file when given) into response; false when the server was not reached. */
    private static boolean exchange(RequestBase request, File file, ResponseBase response) {
        ParsedBody body;
        try {
            body = file == null ? HttpClient.post(request) : HttpClient.post(request, file);
        } catch (IOException e) {
            Logger.warn("EcgOpenApiHelper", "server not reached: " + e);
            // Only a transport IOException maps to false, which every caller turns into 10008.
            return false;
        }
        try {
            response.parse(body);
        } catch (Exception e) {
            // A body that fails to parse is rethrown unchecked; it ends the worker thread rather
            // than reaching the caller as false.
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Every Java platform must provide MD5, so the catch below is not expected to run.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            // BigInteger(1, …) treats the digest as positive, and %032x pads to 32 hex digits, so
            // a digest that starts with a zero byte keeps its leading zeros.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
        // Empty while the device has no channel, that is, before EcgCore.connect has set one.
        return channel == null ? "" : channel.getDeviceId();
    }

    public int getEcgSample() {
        return ConnectHandler.getInstance().getSampleRate();
    }

    public DEVICE getDeviceType() {
        // USB is chosen whenever hasUsbDevice reports one; otherwise the dual-mode Bluetooth type
        // is returned.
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
        // Applies the settings that withBaseLine(open) returns from the shared EcgSettings.
        DeviceController.applySettings(com.ecgdevice.core.EcgSettings.getInstance().withBaseLine(open));
    }

    /** Starts a record of the mode's length; the RecordCallback hears startFailed when it cannot. */
    public void startRecord(RECORD_MODE mode) {
        com.calnenex.osdk.device.RecordHandler handler = com.calnenex.osdk.device.RecordHandler.getInstance();
        // The checks run in this order: 20003 with no connection, 20005 while a record runs, then
        // 20004 if DeviceController cannot start one.
        if (!DeviceController.isConnected()) {
            handler.startFailed(new com.calnenex.osdk.beans.CollectErr(20003, "No device connected"));
        } else if (DeviceController.isRecording()) {
            handler.startFailed(new com.calnenex.osdk.beans.CollectErr(20005, "A record is running"));
        } else {
            // The length reaches the handler before recording starts, so it is in place when the
            // record begins.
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
