/*
 * Parses a registration reply using only the common fields and maps failures to RegisterErr.
 */
package com.calnenex.osdk.network.response;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.beans.RegisterErr;
import com.calnenex.osdk.network.base.JsonReader;

/**
 * 注册响应
 */
public final class RegisterResponse extends ResponseBase {

    private String userId;

    public RegisterResponse(JsonReader reader) {
        super(reader);
    }

    @Override
    public final void parseFields() {
        super.parseFields();

    }

    @Override
    public final String toString() {
        return super.toString() + "==[" + this.getClass().getSimpleName() + " user_id:" + userId + "]";
    }

    public final RegisterErr toRegisterErr( ) {

        ErrInfo err = this.toErrInfo();
        if(err!=null){
            return new RegisterErr( err.getCode(),err.getMsg() );
        }

        // After the general errors, 903 maps to 30001 and 904 to 10007 with a server-error
        // message; other codes give 10011 carrying the code.
        switch(code) {
            case 903:
                return new RegisterErr(30001  );
            case 904:
                return new RegisterErr( 10007,"服务器错误:904"  );
            default:
                return new RegisterErr( 10011, "未知错误:"+code  );
        }
    }
}
