/*
 * Mutable holder for one request and its outcome. The caller fills url, action and postContent
 * before ExchangeBase.start. The worker then sets callBackContent on success or exception on
 * failure, and the same object reaches the parse and UI callbacks, where parseBean is for the
 * listener to fill.
 */
package com.teltetra.exchange;

/**
 * 一次连接的数据：请求地址、动作标记、提交内容，以及返回内容和解析结果。
 */
public class ExchangeBean {
    /** 请求地址 */
    private String url;
    /** 动作标记，回调时用来区分请求 */
    private String action;
    /** 提交的表单内容（k=v&k=v，UTF-8编码） */
    private String postContent;
    /** 服务器返回的原始内容 */
    private String callBackContent;
    /** 解析后的结果 */
    private Object parseBean;
    /** 连接失败时的异常信息，成功时为null */
    private String exception;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getCallBackContent() {
        return callBackContent;
    }

    public void setCallBackContent(String callBackContent) {
        this.callBackContent = callBackContent;
    }

    public Object getParseBean() {
        return parseBean;
    }

    public void setParseBean(Object parseBean) {
        this.parseBean = parseBean;
    }

    public String getException() {
        return exception;
    }

    /**
     * ExchangeBase treats any non-null value as a failure and never clears the field, so a bean
     * reused for another request keeps an old value unless it is reset.
     */
    public void setException(String exception) {
        this.exception = exception;
    }
}
