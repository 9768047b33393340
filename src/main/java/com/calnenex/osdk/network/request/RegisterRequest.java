package com.calnenex.osdk.network.request;

import java.util.LinkedHashMap;

public final class RegisterRequest extends RequestBase {

    public String userName = "";
    public String password = "";
    public String sex = "";
    public int age = 0;
    public String phone = "";   //为空或手机号
    public String email = "";   //为空或邮箱

    @Override
    public final LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("user_name", userName);
        map.put("password", password);
        map.put("sex", sex);
        map.put("age", String.valueOf(age));
        map.put("phone", phone);
        map.put("email", email);
        return map;
    }

    @Override
    public final String getPath() {
        return "/sdk/user/register";
    }
}
