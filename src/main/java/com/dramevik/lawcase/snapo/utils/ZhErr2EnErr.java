/*
 * Turns a numeric result code into a message taken from the app's string resources, so the wording
 * follows whatever language those resources resolve to. The single static method picks a resource
 * id in a switch and then loads the text through the context from MainActivity.getEcgContext().
 * Codes are grouped in ranges: 1xxxx, 2xxxx, 3xxxx, 4xxxx, 5xxxx, 6xxxx, 7xxxx and 8xxxx. Any code
 * without a case gets a generic fallback string that includes the raw number, and no exception is
 * thrown.
 */
package com.dramevik.lawcase.snapo.utils;

import com.dramevik.lawcase.MainActivity;
import com.dramevik.lawcase.R;

/**
 * Holds no state; only the static lookup below is used.
 */
public class ZhErr2EnErr {
    /**
     * 将错误码转换为信息
     */
    public static String internationaInfo(int returnValue) {
        // -1 marks "no match"; app resource ids are positive, so it cannot clash with a real id.
        int index = -1;
        // Case order has no effect on the result, and the compiler rejects duplicate labels, so
        // each code maps to exactly one resource.
        switch (returnValue) {
            // 系统相关
            case 10001:
                // Example: 10001 sets index to sys_osdk_init_error, and the method returns that
                // string's text in the current locale.
                index = R.string.sys_osdk_init_error;
                break;
            case 10002:
                index = R.string.sys_param_missing_or_format_err;
                break;
            case 10003:
                index = R.string.sys_app_authorize_failed;
                break;
            case 10004:
                index = R.string.sys_account_frozen;
                break;
            case 10005:
                index = R.string.sys_package_mismatch;
                break;
            case 10006:
                index = R.string.sys_token_invalidation;
                break;
            case 10007:
                index = R.string.sys_server_error;
                break;
            case 10008:
                index = R.string.sys_network_err;
                break;
            case 10009:
                index = R.string.sys_not_login;
                break;
            case 10010:
                index = R.string.sys_repeat_commit;
                break;
            case 10011:
                index = R.string.sys_unknown_error;
                break;
            case 10012:
                index = R.string.sys_user_abnormal_state;
                break;


            // 注册相关
            case 30011:
                index = R.string.register_err_user_name;
                break;
            case 30012:
                index = R.string.register_err_password;
                break;
            case 30013:
                index = R.string.register_err_age;
                break;
            case 30014:
                index = R.string.register_err_sex;
                break;
            case 30015:
                index = R.string.register_err_phone;
                break;
            case 30016:
                index = R.string.register_err_email;
                break;
            // 30001 is listed after the 3001x codes, but that placement changes nothing in the
            // lookup.
            case 30001:
                index = R.string.register_user_exist;
                break;


            // 登录相关
            case 40001:
                index = R.string.login_account_pwd_mismatch;
                break;
            case 40002:
                index = R.string.login_user_not_exist;
                break;

            // 设备连接
            case 80001:
                index = R.string.connect_fail_active;
                break;
            case 80002:
                index = R.string.connect_fail_device_sn_empty;
                break;
            case 80003:
                index = R.string.connect_fail_not_support_device;
                break;
            case 80004:
                index = R.string.connect_fail_usb_device_out;
                break;
            case 80010:
                index = R.string.connect_fail_other_err;
                break;


            // 回复报告相关错误
            case 70001:
                index = R.string.reply_no_report_id;
                break;
            case 70002:
                index = R.string.reply_no_content;
                break;
            case 70003:
                index = R.string.reply_no_report;
                break;
            case 70004:
                index = R.string.reply_can_not_reply;
                break;
            case 70005:
                // This range also contains a success entry, so the returned text is not always an
                // error message.
                index = R.string.reply_success;
                break;
            case 70006:
                index = R.string.reply_replied;
                break;
            case 70007:
                index = R.string.reply_expired;
                break;
            case 70008:
                index = R.string.reply_failed;
                break;


            // 查询报告相关错误
            case 60001:
                index = R.string.query_no_report_id;
                break;
            case 60002:
                index = R.string.query_no_report;
                break;
            case 60003:
                index = R.string.query_not_reply;
                break;
            case 60004:
                index = R.string.query_replied;
                break;
            case 60005:
                index = R.string.query_expired;
                break;
            case 60006:
                index = R.string.query_failed;
                break;

            // 发送报告相关错误
            case 50001:
                index = R.string.send_user_info_empty;
                break;
            case 50002:
                index = R.string.send_file_not_exist;
                break;
            case 50003:
                index = R.string.send_file_read_error;
                break;
            case 50004:
                index = R.string.send_file_format_md5;
                break;
            case 50005:
                index = R.string.send_file_format_error;
                break;
            case 50006:
                index = R.string.send_file_duration_limit;
                break;
            case 50007:
                index = R.string.send_not_support_read_ecg;
                break;
            case 50008:
                index = R.string.send_file_upload_fail;
                break;
            case 50009:
                index = R.string.send_create_report_fail;
                break;
            case 50010:
                index = R.string.send_report_fail;
                break;
            case 50011:
                // As in the reply range, a success code sits among the failures here.
                index = R.string.send_success;
                break;
            case 50012:
                index = R.string.send_not_reply;
                break;
            case 50013:
                index = R.string.send_replied;
                break;
            /*  录制流程错误提示语   */
            case 20003:
                // Only 20003 to 20005 have cases, so 20001 and 20002 reach the generic fallback.
                index = R.string.record_not_connected;
                break;
            case 20004:
                index = R.string.record_not_find_data;
                break;
            case 20005:
                index = R.string.record_is_running;
                break;
        }
        // The switch has no default branch, so any unlisted code, including zero or a negative
        // value, leaves index at -1 and lands here.
        if (index == -1) {
            // Example: 12345 is not listed, so the result is "error：" followed by 12345. The
            // separator in the literal is a full-width colon, not an ASCII one.
            return "error：" + returnValue;
        } else {
            // getString resolves the id against the context's current configuration, and it
            // depends on getEcgContext returning a usable context at call time.
            return MainActivity.getEcgContext().getString(index);
        }
    }
}
