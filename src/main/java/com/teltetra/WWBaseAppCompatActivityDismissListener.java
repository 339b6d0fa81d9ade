/*
 * Stops all requests of its activity when that activity's waiting dialog is dismissed, but only if
 * the activity asked for this.
 */
package com.teltetra;

import android.content.DialogInterface;

/**
 * WWBaseAppCompatActivity 的等待对话框关闭监听：对话框关闭时，若设置了 dialogDismissAutoStop，则停止该页面的所有连接。
 */
class WWBaseAppCompatActivityDismissListener implements DialogInterface.OnDismissListener {
    private final WWBaseAppCompatActivity owner;

    WWBaseAppCompatActivityDismissListener(WWBaseAppCompatActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // hide() 不会触发这里，只有 dismiss()（如返回键取消、onDestroy）才会。
        if (owner.isDialogDismissAutoStop() && owner.exchangeBase != null) {
            // Skipped when no exchange object exists yet, for example when the dialog closes
            // before any request starts.
            owner.exchangeBase.stop();
        }
    }
}
