/*
 * Error handed to replyFailed: 70001, 70002, 10009, 10008 or the server's own.
 */
package com.calnenex.osdk.beans;

public class ReplyErr extends ErrInfo {

    public ReplyErr(int code) {
        super(code);
    }

    public ReplyErr(int code, String msg) {
        super(code, msg);
    }
}
