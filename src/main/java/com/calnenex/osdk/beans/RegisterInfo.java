/*
 * Holds the registration fields a caller fills in and checks them locally. checkParams tests the
 * fields one at a time and returns the code of the first failure, or 30010 when every check
 * passes.
 */
package com.calnenex.osdk.beans;

import com.calnenex.osdk.util.StringUtils;

public class RegisterInfo {

    public static final String MALE = "1"; //性别 男性
    public static final String FAMALE = "2";//性别 女性

    public String userName;                    //用户名
    public String password;                    //用户密码
    public String sex = MALE;                 //用户性别
    public int age = 0;                       //用户年龄(0-120之间)
    public String phone;                      //手机号(为空或手机号格式)
    public String email;                      //邮箱号(为空或邮箱格式)

    private static final boolean debug = false;

    /**
     * 对参数进行初步的有效性校验。主要是校验必要数据是否为空、数据格式是否符合基本要求。
     *
     * @return 正常：30010 异常：错误码
     */
    public int checkParams() {

        // The order is user name, password, sex, age, phone, email, so only the first bad field is
        // reported. For example, an empty userName with age 200 returns 30011, not 30013. Sex is
        // checked before age, so 30014 can be returned ahead of 30013.
        if (StringUtils.isEmpty(userName) || StringUtils.isInvalid(userName, debug)) {
          return 30011;
        }
        if (StringUtils.isEmpty(password) || StringUtils.isInvalid(password, debug)) {
          return 30012;
        }
        if (!(MALE.equals(sex) || FAMALE.equals(sex))) {
          return 30014;
        }
        if (!(age >= 0 && age <= 120)) {
          return 30013;
        }
        // Phone and email are optional: an empty value passes, and a non-empty one must pass the
        // format check.
        if (!(StringUtils.isEmpty(phone) || StringUtils.isPhone(phone))) {
          return 30015;
        }
        if (!(StringUtils.isEmpty(email) || (!StringUtils.isInvalid(email, debug)) && StringUtils.isEmail(email))) {
          return 30016;
        }

        return 30010;
    }
}
