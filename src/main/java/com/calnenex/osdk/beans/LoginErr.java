/*
 * Error handed to loginFailed, such as 10008 when the server was not reached.
 */
package com.calnenex.osdk.beans;

public class LoginErr extends ErrInfo {

    public LoginErr(int code) {
        super(code);
    }

    public LoginErr(int code, String msg) {
        super(code, msg);
    }
}
