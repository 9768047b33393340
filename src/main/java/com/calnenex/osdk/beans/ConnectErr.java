/*
 * Error given to ConnectCallback.deviceSocketDisconnect; close() passes code 80010.
 */
package com.calnenex.osdk.beans;

public class ConnectErr extends ErrInfo {

    public ConnectErr(int code) {
        super(code);
    }

    public ConnectErr(int code, String msg) {
        super(code, msg);
    }
}
