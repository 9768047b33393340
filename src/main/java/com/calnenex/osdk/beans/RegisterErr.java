/*
 * Error handed to registerFailed: 10008 locally, or built from the server's response.
 */
package com.calnenex.osdk.beans;

public class RegisterErr extends ErrInfo {

    public RegisterErr(int code) {
        super(code);
    }

    public RegisterErr(int code, String msg) {
        super(code, msg);
    }
}
