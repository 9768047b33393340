package com.calnenex.osdk.network.request;

import java.util.LinkedHashMap;

/**
 * A form request to the server: its parameters and its path under the base URL.
 */
public abstract class RequestBase {

    public abstract LinkedHashMap<String, String> getParams();

    public abstract String getPath();
}
