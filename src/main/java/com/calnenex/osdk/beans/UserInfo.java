/*
 * Holds the logged-in user's session fields, which all start as empty strings. copy overwrites
 * them from another instance and clear resets them. equals and isEmpty both judge identity by
 * userName alone.
 */
package com.calnenex.osdk.beans;

public class UserInfo {

    public String userName="";
    public String password="";
    public String token="";
    public String userId="";
    public String userState="";

    public long loginTime;

    public void copy(UserInfo userInfo) {

        userName = userInfo.userName;
        password = userInfo.password;
        token = userInfo.token;
        userId = userInfo.userId;
        userState = userInfo.userState;
        loginTime = userInfo.loginTime;
    }

    public void clear() {

        userName = "";
        password = "";
        token = "";
        userId = "";
        userState = "";
        loginTime = 0;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        // Equal only when the other instance's userName is non-empty and matches this one. Token,
        // userId and the other fields are ignored, and two instances with empty names are never
        // equal.
        if (o instanceof UserInfo) {

            UserInfo userInfo = (UserInfo) o;

            if (userInfo.userName == null || userInfo.userName.equals("")) {
                return false;
            }
            if (userInfo.userName.equals(userName)) {
                return true;
            } else {
                return false;
            }

        } else {

            return false;
        }
    }

    public boolean isEmpty() {

        // Empty means userName is the empty string; a null userName, for example one brought in by
        // copy, would throw here.
        if (userName.equals("")) {
            return true;
        } else {
            return false;
        }
    }
}
