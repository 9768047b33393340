/*
 * Parses a login reply: it takes token, user_id and user_state from the data object when data is
 * not blank, and maps failures to LoginErr.
 */
package com.calnenex.osdk.network.response;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.LoginErr;
import com.calnenex.osdk.network.base.JsonReader;

/**
 * 登录响应
 */
public final class LoginResponse extends ResponseBase {
    //用于处理登录的其他信息的字段，往往是用户信息
    public String token = "";
    public String userId = "";
    public String userState = "";

    public LoginResponse(JsonReader reader) {
        super(reader);
    }


    @Override
    public final void parseFields() {
        super.parseFields();

        if (!isBlank(data)) {
            this.token = this.readValue("token", data);
            this.userId = this.readValue("user_id", data);
            this.userState = this.readValue("user_state", data);
        }
    }

    @Override
    public final String toString() {
        return super.toString() + "-[ token:" + token + ", user_id:" + userId + ", user_state:" + userState + " ]";
    }

    public final LoginErr toLoginErr( ) {

        ErrInfo err = this.toErrInfo();// 处理通用错误
        if(err!=null){
            return new LoginErr( err.getCode(),err.getMsg() );
        }

        // Reached only when toErrInfo found no general error. Server code 905 maps to 40001, 906
        // to 40002, and any other value to 10011 with the code in the message.
        switch(code) {
            case 905:
                return new LoginErr( 40001  );
            case 906:
                return new LoginErr( 40002  );
            default:
                return new LoginErr( 10011, "未知错误:"+code  );
        }
    }
}
