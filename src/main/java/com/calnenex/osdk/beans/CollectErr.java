/*
 * Error passed to RecordCallback.startFailed when startRecord cannot begin.
 */
package com.calnenex.osdk.beans;

public class CollectErr extends ErrInfo {

    public CollectErr(int code) {
        super(code);
    }

    public CollectErr(int code, String msg) {
        super(code, msg);
    }
}
