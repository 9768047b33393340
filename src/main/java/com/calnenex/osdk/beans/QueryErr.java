/*
 * Error handed to queryFailed: 60001, 10009, 10008 or the server's own.
 */
package com.calnenex.osdk.beans;

public class QueryErr extends ErrInfo {

    public QueryErr(int code) {
        super(code);
    }

    public QueryErr(int code, String msg) {
        super(code, msg);
    }
}
