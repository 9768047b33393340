/*
 * Common reply layer: parseFields reads data, code, msg and mark from the body JSON. toErrInfo
 * turns general failures into ErrInfo, so subclasses map only their own codes.
 */
package com.calnenex.osdk.network.response;

import com.calnenex.osdk.beans.ErrInfo;
import com.calnenex.osdk.network.base.BaseResponse;
import com.calnenex.osdk.network.base.JsonReader;
import com.calnenex.osdk.util.NumberUtils;

/**
 * 接口返回结果的通用父类。
 * 此类中对等封装已知的几个基本字段，方便子类调用。
 * <p/>
 * 解析：读取 code，data，msg，mark 四个字段。
 * 后续操作：提供getStatusCode() isSuccess() 等方法便于调用。
 */
public class ResponseBase extends BaseResponse {
    protected String mark;
    protected String data; //数据集合，如用户信息
    //返回码
    protected int code;
    protected String msg;

    public final int getStatusCode() {
        return code;
    }

    public ResponseBase(JsonReader reader) {
        super(reader);
    }

    @Override
    public void parseFields() {

        String json = getBody().content;
        // data keeps the raw text of the data field, which subclasses pass back to readValue to
        // get nested values.
        data = readValue("data", json);
        code = NumberUtils.toInt(readValue("code", json));
        msg = readValue("msg", json);
        mark = readValue("mark", json);

    }

    @Override
    public String toString() {
        return "[ " + this.getClass().getSimpleName() + ":: code:" + code + ", data:" + data + ", msg:" + msg
                + ", mark:" + mark + " ]";
    }

    /**
     * 获取本包返回码，判断是否成功
     */
    public final boolean isSuccess() {
        // Looks only at the JSON code, not at the body's status code.
        return 200 == code ? true : false;
    }


    /**
     * 将通用错误统一转换给errInfo
     */
    protected final ErrInfo toErrInfo() {
        // Two codes are checked. getCode is the body's status code and code is the server code
        // from the JSON. Any status other than 200 gives 10007; for example, status 500 gives
        // "服务器错误 code:500".
        if (this.getCode() != 200) {
            return new ErrInfo(10007, "服务器错误 code:" + getCode() );
        }

        // With status 200, the listed server codes map to general errors, for example 900 to
        // 10003. Any other code returns null, which leaves the mapping to the subclass.
        switch (code) {
            case 0:
                return new ErrInfo(10007);
            case 900:
                return new ErrInfo(10003);
            case 901:
                return new ErrInfo(10004);
            case 902:
                return new ErrInfo(10005);
            case 910:
                return new ErrInfo(10006);
            case 950:
                return new ErrInfo(10002);
            case 951:
                return new ErrInfo(10010);

        }
        return null;
    }


}
