package com.calnenex.osdk.network.base;

/**
 * A server reply: the HTTP status and the body text.
 */
public class ParsedBody {
    public int statusCode;
    public String content;

    public ParsedBody(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }
}
