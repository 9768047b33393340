package com.calnenex.osdk.util;

import com.calnenex.osdk.beans.UserInfo;

/**
 * Holds the logged-in user.
 */
public final class UserManager {
    private static final UserManager instance = new UserManager();
    private final UserInfo userInfo = new UserInfo();

    public static UserManager getInstance() {
        return instance;
    }

    public String getUserId() {
        return userInfo.userId;
    }
}
