package com.calnenex.osdk.device;

import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.beans.ConnectErr;

/**
 * Tells the app, on the handler's thread, that the link is gone.
 */
public class DisconnectNotifier implements Runnable {
    private final EcgOpenApiCallback.ConnectCallback callback;
    private final ConnectErr err;

    public DisconnectNotifier(EcgOpenApiCallback.ConnectCallback callback, ConnectErr err) {
        this.callback = callback;
        this.err = err;
    }

    @Override
    public void run() {
        callback.deviceSocketDisconnect(err);
    }
}
