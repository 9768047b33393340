/*
 * Base for parsed server replies. parse stores the body and then calls the subclass's parseFields,
 * which pulls values out of the body's JSON through the JsonReader given to the constructor. A
 * null body is ignored, leaving getBody null and getCode 0.
 */
package com.calnenex.osdk.network.base;

/**
 * 请求结果内容
 */
public abstract class BaseResponse {
    private JsonReader reader;
    private ParsedBody body;

    public BaseResponse(JsonReader reader) {

        this.reader = reader;
    }

    /**
     * 指定 ParsedBody，将解析结果通过基类封装提供给子类，并由子类解析具体字段。
     */
    public final void parse(ParsedBody body) throws Exception {
        if (null != body) {
            this.body = body;
            parseFields();
        }
    }

    /**
     * 指导子类实现对具体字段的解析
     */
    public abstract void parseFields();

    /**
     * 读取单个字段的值
     */
    protected final String readValue(String fieldName, String json) {
        return reader.readValue(fieldName, json);
    }

    /**
     * 获取请求的原始数据。
     */
    public final ParsedBody getBody() {
        return this.body;
    }


    public final int getCode() {
        return (null == body) ? 0 : body.statusCode;
    }

    /**
     * 判断字符串是否为空，参数为null、长度为0、"[]"或"{}"，都判为空
     */
    public static boolean isBlank(String str) {
        // Only exact strings count as blank; for example " " or "[ ]" are not blank.
        if (str == null) {
            return true;
        }
        if (str.equals("")) {
            return true;
        }
        if (str.equals("[]")) {
            return true;
        }
        if (str.equals("{}")) {
            return true;
        }
        return false;
    }

}
