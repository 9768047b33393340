/*
 * Describes the record upload call: its path, and form parameters built from the public fields in
 * a fixed order that LinkedHashMap preserves.
 */
package com.calnenex.osdk.network.request;

import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;

public final class UploadRecordRequest extends RequestBase {

    public String userId = "";
    public String fileStartTime = "";
    public String fileTimeLong = "";
    public String fileMd5 = "";
    public String deviceSn = "";
    public String userName = "";
    public String userAge = "";
    public String userSex = "";
    public String notifyUrl = "";
    public boolean isTestReport = false;  //是否是测试报告,true是测试报告,false不是测试报告


    @Override
    public final LinkedHashMap<String, String> getParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("user_id", userId);
        map.put("notfiy_url", notifyUrl);
        map.put("file_start_time", fileStartTime);
        map.put("file_time_long", fileTimeLong);
        // The flag goes out as "1" or "0", and an empty or null age or sex is sent as "0".
        map.put("is_test_report", isTestReport?"1":"0");
        map.put("file_md5", fileMd5);
        // Joins "android", the OS release and a fixed SDK tag; for example, release 10 gives
        // "android10(sdk2.1.0)".
        map.put("terminal_platform",
                "android" + Build.VERSION.RELEASE + "(sdk2.1.0)");
        map.put("device_sn", deviceSn);
        map.put("user_name", userName);
        map.put("user_age", TextUtils.isEmpty(userAge)?"0":userAge);
        map.put("user_sex", TextUtils.isEmpty(userSex)?"0":userSex);
        return map;
    }


    @Override
    public final String getPath() {
        return "/sdk/record/send";
    }

}
