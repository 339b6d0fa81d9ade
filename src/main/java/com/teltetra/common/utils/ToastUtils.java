package com.teltetra.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具。
 */
public class ToastUtils {

    /**
     * 显示一条短提示
     *
     * @param context 上下文
     * @param text    提示内容
     */
    public static void showTextToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
