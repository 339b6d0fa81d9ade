package com.teltetra.exchange;

/**
 * 自定义等待对话框可实现的接口：页面销毁时调用 clear() 释放资源。
 */
public interface IDiaLog {
    /**
     * 释放对话框占用的资源
     */
    void clear();
}
