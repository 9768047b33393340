/*
 * Error handed to sendFailed, from local checks or from the server's response.
 */
package com.calnenex.osdk.beans;

public class SendErr extends ErrInfo {

    public SendErr(int code) {
        super(code);
    }

    public SendErr(int code, String msg) {
        super(code, msg);
    }
}
