package com.calnenex.osdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnenex.osdk.SdkContext;
import com.calnenex.osdk.beans.UserInfo;

/**
 * Holds the logged-in user. With auto-login on, the user is kept in the SDK's preferences and comes
 * back at the next start; loginOut clears it.
 */
public final class UserManager {
    private static final UserManager instance = new UserManager();
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private final UserInfo userInfo = new UserInfo();
    private boolean loaded;

    public static UserManager getInstance() {
        return instance;
    }

    public synchronized String getUserId() {
        load();
        return userInfo.userId;
    }

    public synchronized boolean isLogin() {
        load();
        return !userInfo.isEmpty();
    }

    public boolean isAutoLogin() {
        return prefs().getBoolean(KEY_AUTO_LOGIN, false);
    }

    public synchronized void setAutoLogin(boolean autoLogin) {
        load();
        prefs().edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
        keep();
    }

    public synchronized void login(UserInfo user) {
        load();
        userInfo.copy(user);
        keep();
    }

    public synchronized void loginOut() {
        load();
        userInfo.clear();
        keep();
    }

    /** Writes the user when auto-login is on, else drops the kept one (the password is never kept). */
    private void keep() {
        SharedPreferences.Editor editor = prefs().edit();
        if (isAutoLogin() && !userInfo.isEmpty()) {
            editor.putString("user_name", userInfo.userName).putString("token", userInfo.token)
                    .putString("user_id", userInfo.userId).putString("user_state", userInfo.userState)
                    .putLong("login_time", userInfo.loginTime);
        } else {
            editor.remove("user_name").remove("token").remove("user_id").remove("user_state").remove("login_time");
        }
        editor.apply();
    }

    /** Once: takes back the user kept at an earlier start. */
    private void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        SharedPreferences prefs = prefs();
        if (isAutoLogin()) {
            userInfo.userName = prefs.getString("user_name", "");
            userInfo.token = prefs.getString("token", "");
            userInfo.userId = prefs.getString("user_id", "");
            userInfo.userState = prefs.getString("user_state", "");
            userInfo.loginTime = prefs.getLong("login_time", 0);
        }
    }

    private static SharedPreferences prefs() {
        return SdkContext.context.getSharedPreferences("osdk_user", Context.MODE_PRIVATE);
    }
}
