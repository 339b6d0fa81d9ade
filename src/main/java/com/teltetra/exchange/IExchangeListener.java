package com.teltetra.exchange;

/**
 * 连接过程的回调。
 */
public interface IExchangeListener {
    /**
     * 连接开始之前调用（UI线程）
     */
    void beforeThreadRun();

    /**
     * 收到返回数据后调用（工作线程），在这里解析数据
     *
     * @param bean 本次连接
     */
    void onParseDataRun(ExchangeBean bean);

    /**
     * 每次连接结束后调用（UI线程），成功与否都会调用
     *
     * @param bean 本次连接
     */
    void onAfterUIRun(ExchangeBean bean);

    /**
     * 网络异常、连接失败时调用（UI线程），之后仍会调用 onAfterUIRun
     *
     * @param exception 异常信息
     */
    void onCancelLoad(String exception);
}
