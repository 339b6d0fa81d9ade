package com.teltetra.fg;

/**
 * 页面之间（如 Fragment 与宿主 Activity）互相通知的回调。
 */
public interface ICallListener {
    /**
     * @param type 通知类型
     * @param obj  附带的数据
     */
    void call(int type, Object obj);
}
