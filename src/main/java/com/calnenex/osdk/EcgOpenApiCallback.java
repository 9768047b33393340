/*
 * Groups the interfaces the app implements to hear results of account calls, Bluetooth scans, the
 * connection, recording and report calls. The helper's server calls invoke their callbacks on a
 * worker thread, so implementations must switch threads before touching the UI. Each failure
 * method gets an ErrInfo subclass that carries a numeric code.
 */
package com.calnenex.osdk;

import android.bluetooth.BluetoothDevice;

import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.ConnectErr;
import com.calnenex.osdk.beans.LoginErr;
import com.calnenex.osdk.beans.QueryErr;
import com.calnenex.osdk.beans.RegisterErr;
import com.calnenex.osdk.beans.ReplyErr;
import com.calnenex.osdk.beans.Report;
import com.calnenex.osdk.beans.SendErr;

/**
 * The callbacks through which the SDK answers the app.
 */
public interface EcgOpenApiCallback {

    interface LoginCallback {
        void loginOk();

        void loginFailed(LoginErr errInfo);
    }

    interface RegisterCallback {
        void registerOk();

        void registerFailed(RegisterErr errInfo);
    }

    interface BluetoothCallback {
        void start();

        void foundNewDevice(BluetoothDevice device, int rssi);

        void finished();
    }

    interface ConnectCallback {
        void deviceSocketConnect(int sampleFreq);

        void deviceSocketDisconnect(ConnectErr connectErrBean);
    }

    interface RecordCallback {
        void recordTime(int second);

        void recordStatistics(String path, int average, int[] results, int[] weights, int rhythmType);

        void recordStart(String id);

        void recordEnd(String id);

        void heartRate(int value);

        void addAccelerate(short x, short y, short z);

        void addAccelerateVector(float vector);

        void leadOff(boolean leadOff);

        void ecg(int[] buffer);

        void RR(int value);

        /**
         * Hears 20003 with no connection, 20005 while a record runs, or 20004 when the helper's
         * startRecord cannot begin.
         */
        void startFailed(CollectErr collectErrBean);

        void battery(int value);
    }

    /**
     * sendFailed gets the local codes 50002, 50003, 10009 or 10008, or the server's own error.
     */
    interface SendCallback {
        void sendOk(Report report);

        void sendFailed(SendErr sendErr);
    }

    interface QueryCallback {
        void queryOk(Report report);

        void queryFailed(QueryErr queryErr);
    }

    interface ReplyCallback {
        void replyOk(Report report);

        void replyFailed(ReplyErr replyErr);
    }
}
