/*
 * Base of every error the callbacks receive. The one-argument constructor leaves the message
 * empty, and toString joins code and message, so 80010 with "closed" gives 80010:closed.
 */
package com.calnenex.osdk.beans;

/**
 * An error code of the SDK with its message; the app turns the code into text (ZhErr2EnErr).
 */
public class ErrInfo {
    private int code;
    private String msg;

    public ErrInfo(int code) {
        this(code, "");
    }

    public ErrInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
