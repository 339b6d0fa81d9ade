/*
 * Holds a server reply as a success flag, message text and two payloads kept as raw JSON text.
 * parse builds it from response text and returns null when that text is not a JSON object.
 */
package com.lanlalor.goodlongota.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应答：{"success":true,"msg":"…","obj":…,"attributes":{…}}。
 * obj、attributes 是JSON时保存为JSON文本。
 */
public class ReturnBean {
    /** 是否成功 */
    private boolean success;
    /** 提示信息 */
    private String msg;
    /** 数据：JSON数组/对象文本，或普通值 */
    private String obj;
    /** 附加数据：JSON对象文本 */
    private String attributes;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    /**
     * 解析应答 {"success":…,"msg":…,"obj":…,"attributes":…}，obj、attributes 取为文本
     *
     * @return 应答；不是JSON对象时为null
     */
    public static ReturnBean parse(String content) {
        try {
            JSONObject object = new JSONObject(content);
            ReturnBean returnBean = new ReturnBean();
            // A missing or non-boolean success counts as failure; org.json also accepts the string
            // "true".
            returnBean.setSuccess(object.optBoolean("success", false));
            returnBean.setMsg(object.optString("msg"));
            // isNull is true for a missing key and for JSON null, and both become "". optString
            // alone would turn JSON null into "null". A nested value such as [{"id":"1"}] is kept
            // as its JSON text.
            returnBean.setObj(object.isNull("obj") ? "" : object.optString("obj"));
            returnBean.setAttributes(object.isNull("attributes") ? "" : object.optString("attributes"));
            return returnBean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
