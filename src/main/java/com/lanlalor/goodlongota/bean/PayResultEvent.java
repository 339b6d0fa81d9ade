package com.lanlalor.goodlongota.bean;

/**
 * 微信支付结果（EventBus 事件）：code 0 成功，-1 错误，-2 用户取消（同 BaseResp.errCode）
 */
public class PayResultEvent {
    public int code;

    public PayResultEvent(int code) {
        this.code = code;
    }
}
