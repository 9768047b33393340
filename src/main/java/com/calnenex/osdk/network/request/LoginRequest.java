package com.calnenex.osdk.network.request;

import java.util.LinkedHashMap;

public final class LoginRequest extends RequestBase {

    public String userName = "";
    public String password = "";

    @Override
    public final LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("user_name", userName);
        map.put("password", password);
        return map;
    }

    @Override
    public final String getPath() {
        return "/sdk/user/login";
    }
}
