/*
 * Keeps all device-level state in static fields and wires the ECG core, the device listener
 * handlers and the Bluetooth controller together. init must run first: it fetches the core and
 * device singletons, enables real-time mode and registers the connect, data and record handlers on
 * the device. Callers then scan with startDiscovery, connect with connectBluetooth, and start or
 * stop recording. The scanning, connecting, connected, recording and paused flags gate these
 * calls, and disconnect clears them together. Channel commands pause the stream, wait, act and
 * then resume it.
 */
package com.calnenex.osdk.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.ecgdevice.core.EcgChannel;
import com.ecgdevice.core.EcgDevice;
import com.ecgdevice.core.EcgSettings;
import com.calnenex.bluetooth.BluetoothController;
import com.calnenex.bluetooth.BluetoothControllerImpl;
import com.calnenex.core.EcgCore;
import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.SdkContext;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;
import com.calnenex.osdk.util.Logger;
import com.calnenex.osdk.util.RecordIdGenerator;

import java.io.IOException;
import java.util.HashMap;

/**
 * 设备控制器，负责组装各个设备级（非记录级）部件
 */
public class DeviceController {
    private static final String TAG = "DeviceController";

    /**
     * Set by init; every method that touches the core or the device assumes init has already run.
     */
    private static EcgCore ecgManager;

    private static BluetoothController bluetoothManager;

    private static boolean scanning;//是否在扫描设备
    private static boolean connecting;//是否正在连接设备
    /**
     * connected is set only through setConnected and cleared in disconnect; stopRecording,
     * disconnect and connectBluetooth read it.
     */
    private static boolean connected;//连接标志

    /**
     * This class only clears it; being protected, other classes in this package can set it.
     */
    protected static boolean connectedFlag;//另一个连接标志

    private static boolean recording;//录制标志
    private static boolean paused;//暂停标志

    /**
     * Replaced by the settings' scale in applySettings.
     */
    public static float ecgScale = 1f;//波形放大倍数

    /**
     * Only stored and returned here, with a default of 500 ms.
     */
    private static int pollIntervalMs = 500;//轮询时长，毫秒

    private static EcgSettings ecgSettings;//波形配置对象

    private static EcgDevice ecgDevice;

    public static void init(Context appContext) {

        //初始化Manager
        ecgManager = EcgCore.getInstance();
        ecgManager.init(appContext);
        ecgSettings = EcgSettings.getInstance();//波形配置对象

        ecgDevice = EcgCore.getDevice();

        //一个实时波形，用于接收回调
        ecgManager.setRealTime(true);
        // The normal read timeout is 100000; extendReadTimeout raises it to 400000, and
        // connectBluetooth restores 100000.
        ecgManager.setReadTimeout(100000);
        // The three handlers are singletons, so setConnectCallback and setRecordCallback later
        // change what these registered listeners report to.
        ecgDevice.addListener(ConnectHandler.getInstance());//连接回调
        ecgDevice.addListener(EcgDataHandler.getInstance());//录制回调
        ecgDevice.addListener(RecordHandler.getInstance());//录制回调

    }

    public static void applySettings(EcgSettings settings) {
        Logger.info(TAG, "ecg采样率:" + settings.getEcgSampleRate() + ",acc采样率:" +settings.getAccSampleRate());

        // The new settings replace the shared singleton before the config is pushed, so
        // EcgSettings.getInstance() below returns them. If pushing the config or resetting the
        // processor throws, the exception is only printed, and ecgSettings and ecgScale stay
        // updated.
        ecgSettings = settings;
        EcgSettings.setInstance(ecgSettings);
        ecgScale = ecgSettings.getScale();
        try {
            EcgCore.setConfig( EcgSettings.getInstance().getConfig() );
            EcgDevice.getInstance().getProcessor().reset();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始主动录制
     */
    public static synchronized boolean startRecording() {

        try {
            // A database record is created first and its id is converted into the device's numeric
            // record id. The data path is the SDK record directory plus the record's creation
            // time. This method does not check connected. Any exception clears recording and
            // returns false.
            Record record = RecordSession.startRecord();
            long recordId = RecordIdGenerator.toRecordId(record.id);
            ecgDevice.startRecord(recordId, SdkContext.getRecordDir() + "/" + record.createRecordTime);
            recording = true;
            Logger.info(TAG, "手动 开始记录");
            return true;

        }
        catch (Exception e) {
            Logger.error(TAG, e);
            recording = false;
            return false;
        }
    }

    /**
     * 停止主动录制
     */
    public static synchronized boolean stopRecording() {

        // When not connected or not recording, a call does nothing and still reports success, so a
        // second call returns true.
        if(!connected || !recording) {
            return true;
        }
        // Flags are cleared before stopRecord, so they read as stopped even when stopRecord throws
        // and false is returned.
        recording = false;
        paused = false;
        try {

            ecgDevice.stopRecord();
            Logger.info(TAG, "主动 结束记录");
            return true;

        }
        catch (IOException e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    public static void extendReadTimeout() {
        ecgManager.setReadTimeout(400000);
    }

    /**
     * 断开连接
     */
    public static synchronized void disconnect(ConnectErr err) {
        // Also cancels a pending connection: it proceeds when either connected or connecting is
        // set.
        if(!connected && !connecting) {
            Log.e("disconnect", "断开连接失败：设备没有连接");
            return;
        }
        Logger.info(TAG, "断开连接--" + err.getMsg());

        // All flags are cleared before the device is shut down, so callers see a disconnected
        // state even if shutdown fails.
        stopDiscovery();
        ConnectHandler.getInstance().reset();
        scanning = false;
        connecting = false;
        connected = false;
        recording = false;
        paused = false;
        connectedFlag = false;

        // Read after reset. When it is non-null, the error is delivered through SdkContext.handler
        // instead of on the calling thread.
        final EcgOpenApiCallback.ConnectCallback connectCallback = ConnectHandler.getInstance().getCallback();

        try {
            // The shutdown steps share one try, so a failure in one step skips the rest, and the
            // exception is only logged.
            ecgDevice.stop();
            ecgDevice.getChannel().close();
            ecgDevice.release();
            ecgDevice.stopRecord();
        }
        catch (Exception e) {
            Logger.error(TAG, e);
        }

        if (connectCallback != null) {
            SdkContext.handler.post(new DisconnectNotifier(connectCallback, err));
        }
    }

    /**
     * Does nothing unless the channel exists and is open. The option is sent between pauseStream
     * and resumeStream with a 200 ms sleep on each side. An interrupt is ignored, so it does not
     * skip resumeStream.
     */
    public static void setDeviceOption(boolean state) {
        EcgChannel channel = ecgDevice.getChannel();

        if (channel != null && channel.isOpen()) {

            channel.pauseStream();

            try {
                Thread.sleep(200);
            }
            catch (InterruptedException e) {
                //ignore
            }

            channel.setOption(state);

            try {
                Thread.sleep(200);
            }
            catch (InterruptedException e) {
                //ignore
            }

            channel.resumeStream();
        }
    }

    /**
     * Returns false when the channel is missing or closed, or when requestStatus fails; otherwise
     * it returns readStatus after a 200 ms wait. The stream stays paused for the sleeps: 400 ms
     * when the request fails, 600 ms when it succeeds.
     */
    public static boolean queryStatus() {
        EcgChannel channel = ecgDevice.getChannel();

        boolean state = false;

        if (channel != null && channel.isOpen()) {
            channel.pauseStream();

            try {
                Thread.sleep( 200 );
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            if( channel.requestStatus() ){
                try {
                    Thread.sleep( 200 );
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                state = channel.readStatus() ;
            }

            try {
                Thread.sleep( 200 );
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            channel.resumeStream();
        }
        return state;
    }

    //------------------------------外部接口------------------------------//

    /**
     * 创建蓝牙控制器
     */
    public static synchronized BluetoothController createBluetoothController(EcgOpenApiCallback.BluetoothCallback callback) {
        // The controller is built once over the core's Bluetooth adapter and then reused. Each
        // call only replaces its listener, so only the latest callback receives scan events.
        if(bluetoothManager == null) {
            bluetoothManager = new BluetoothControllerImpl(ecgManager.getBluetoothAdapter());//默认实现
        }
        bluetoothManager.setListener(new BluetoothCallbackAdapter(callback));
        return bluetoothManager;
    }

    /**
     * 获得手机蓝牙可用状态
     */
    public static boolean isBluetoothAvailable() {
        // Reports true until createBluetoothController has been called.
        return bluetoothManager != null ? bluetoothManager.isAvailable() : true;
    }

    /**
     * 启用蓝牙
     */
    public static void enableBluetooth() {
        // Requires createBluetoothController to have run, because bluetoothManager is used here
        // without a null check.
        if(bluetoothManager.getAdapter() != null) {
            bluetoothManager.getAdapter().enable();
        }
    }

    /**
     * 开始搜索蓝牙
     */
    public static synchronized void startDiscovery() {
        // Stops any running scan and cancels an unfinished connection with error 80010 before
        // scanning again; scanning is set only when a controller exists.
        stopDiscovery();
        if(connecting) {
            disconnect(new ConnectErr(80010, "开始搜索蓝牙，取消正在连接中的设备（还未连接上）"));
        }
        if(bluetoothManager != null) {
            bluetoothManager.startDiscovery();
            scanning = true;
        }
    }

    /**
     * 停止搜索蓝牙
     */
    public static synchronized void stopDiscovery() {
        if(bluetoothManager != null) {
            // The controller is told to stop only when this class has recorded a running scan.
            if(scanning) {
                bluetoothManager.stopDiscovery();
                scanning = false;
            }
        }
    }

    /**
     * 连接蓝牙
     */
    public static void connectBluetooth(String address, int typeId) {
        // Refuses while connecting, connected or recording, logging and returning without any
        // callback.
        stopDiscovery();
        if(connecting || connected || recording) {
            Log.e(TAG, "连接蓝牙 - " + address + " 失败,当前状态异常，取消连接!");
            return;
        }
        Logger.info(TAG, "连接蓝牙 - " + address + ", 类型：" + typeId);

        ecgManager.setReadTimeout(100000);

        ecgManager.connect(address, typeId);
        // Set after connect is issued; it stays true until setConnecting(false) or disconnect
        // clears it.
        connecting = true;
    }

    /**
     * 外部调用者设置连接回调
     */
    public static void setConnectCallback(EcgOpenApiCallback.ConnectCallback callback) {
        ConnectHandler.getInstance().setCallback(callback);
    }

    /**
     * 外部调用者设置录制回调
     */
    public static void setRecordCallback(EcgOpenApiCallback.RecordCallback callback) {
        // The same callback goes to both the data handler and the record handler.
        EcgDataHandler.getInstance().setCallback(callback);
        RecordHandler.getInstance().setCallback(callback);
    }

    /**
     * 判断设备是否连接
     */
    public static boolean isConnected() {
        return connected;
    }

    public static void setConnected() {
        connected = true;
    }

    /**
     * 判断是否记录中
     */
    public static boolean isRecording() {
        return recording;
    }

    public static void setRecording(boolean isRecording) {
        recording = isRecording;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    public static boolean isConnectedFlag() {
        return connectedFlag;
    }

    public static void clearConnectedFlag() {
        connectedFlag = false;
    }

    public static void clearScanning() {
        scanning = false;
    }

    public static void setConnecting(boolean isConnecting) {
        connecting = isConnecting;
    }

    public static int getPollInterval() {
        return pollIntervalMs;
    }

    public static void setPollInterval(int pollInterval) {
        pollIntervalMs = pollInterval;
    }

    public static EcgSettings getEcgSettings() {
        return ecgSettings;
    }

    public static EcgDevice getEcgDevice() {
        return ecgDevice;
    }

    public static EcgCore getEcgManager() {
        return ecgManager;
    }

    public static void setBrowser(RealTimeEcgBrowser browser) {
        // Stored on the data handler singleton, not in this class.
        EcgDataHandler.getInstance().browser = browser;
    }

    /**
     * 判断usb状态
     */
    public static boolean hasUsbDevice(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for(UsbDevice device : deviceList.values()) {
            int vid = device.getVendorId();
            int pid = device.getProductId();
            // Only a device with vendor id 0x0403 and product id 0x6015 counts; any other attached
            // USB device is ignored.
            if(vid == 0x0403 && pid == 0x6015) {
                return true;
            }
        }
        return false;
    }



    /**
     * Forwards scan events to the caller's callback and tolerates a null callback. onDeviceFound
     * always passes 0 as the second argument. onFinished clears scanning even with no callback, so
     * a later stopDiscovery skips the controller call.
     */
    private final static class BluetoothCallbackAdapter implements BluetoothController.BluetoothListener {
        EcgOpenApiCallback.BluetoothCallback callback;

        public BluetoothCallbackAdapter(EcgOpenApiCallback.BluetoothCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onStart() {
            if(this.callback != null) {
                this.callback.start();
            }
        }

        @Override
        public final void onDeviceFound(BluetoothDevice device) {
            if(this.callback != null) {
                this.callback.foundNewDevice(device, 0);
            }
        }

        @Override
        public final void onFinished() {
            if(this.callback != null) {
                this.callback.finished();
            }
            clearScanning();
        }
    }

}
