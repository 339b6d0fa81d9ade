/*
 * FragmentActivity version of the loading-dialog base: it listens to its own ExchangeBase, made in
 * onCreate. It shows the optional dialog in beforeThreadRun and hides it in onAfterUIRun or
 * onCancelLoad when exchangeBase's connect count is zero. onPause stops exchangeBase if autoStop
 * is set, and onDestroy dismisses and, for IDiaLog dialogs, clears the dialog. Both flags start as
 * true and are changed only through their setters.
 */
package com.teltetra;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.teltetra.exchange.ExchangeBase;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.exchange.IDiaLog;
import com.teltetra.exchange.IExchangeListener;

public class WWBaseFragmentActivity extends FragmentActivity
        implements IExchangeListener {
    /**
     * 标记 弹出对话框 或 隐藏对话框是否出发自动关闭Dialog
     */
    boolean dialogDismissAutoStop = false;
    /**
     * Default true: onPause stops exchangeBase unless a caller sets it false.
     */
    private boolean autoStop = true;
    /**
     * Default true. False keeps beforeThreadRun, onAfterUIRun and onCancelLoad from touching the
     * dialog.
     */
    private boolean dialogIsShow = true;
    private Dialog loadingDialog = null;
    /**
     * Null before onCreate. onPause and the hiding checks call into it, so onCreate must come
     * first.
     */
    public ExchangeBase exchangeBase;
    @Override
    public void beforeThreadRun() {
        if (dialogIsShow && loadingDialog != null) {
            // Skipped when dialogIsShow is false or no dialog has been set.
            loadingDialog.show();
        }

    }

    /**
     * 获取当前的进度对话框
     *
     * @return
     */
    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * 不可见时是否自动停止进程
     *
     * @return
     */
    public boolean isAutoStop() {
        return autoStop;
    }

    /**
     * 弹出对话框 或 隐藏对话框是否出发自动关闭Dialog
     *
     * @return
     */
    public boolean isDialogDismissAutoStop() {
        return dialogDismissAutoStop;
    }

    /**
     * 获取等待对话框是否显示
     *
     * @return
     */
    public boolean isDialogIsShow() {
        return dialogIsShow;
    }

    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        // hide() leaves the dialog usable for the next show and does not fire its dismiss
        // listener. A connect count of 1 keeps it visible; 0 hides it.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing()&&this.exchangeBase.getConnectCount()==0) {
            loadingDialog.hide();
        }
    }

    @Override
    public void onCancelLoad(String exception) {
        // Same rule as onAfterUIRun; the exception text is not used.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing()&&this.exchangeBase.getConnectCount()==0) {
            loadingDialog.hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new ExchangeBase for each onCreate, so each created instance has its own.
        exchangeBase = new ExchangeBase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and cleared even when dialogIsShow was turned off after it showed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            if(loadingDialog instanceof IDiaLog){
                ((IDiaLog) loadingDialog).clear();
            }
        }
    }

    @Override
    public void onParseDataRun(ExchangeBean bean) {

    }

    /**
     * 暂停时按设置自动停止进程
     */
    @Override
    public void onPause() {
        super.onPause();
        // With autoStop false, exchangeBase is not stopped on pause.
        if (autoStop) {
            exchangeBase.stop();
        }
    }

    /**
     * 设置不可见时是否自动停止进程
     *
     * @param autoStop 设置值 默认 true
     */
    public void setAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    /**
     * 设置 弹出对话框 或 隐藏对话框是否出发自动关闭Dialog
     *
     * @param dismissAutoStop
     */
    public void setDialogDismissAutoStop(boolean dismissAutoStop) {
        this.dialogDismissAutoStop = dismissAutoStop;
    }

    /**
     * 设置等待对话框是否显示
     *
     * @param dialogIsShow 设置值 默认 true
     */
    public void setDialogIsShow(boolean dialogIsShow) {
        this.dialogIsShow = dialogIsShow;
    }

    /**
     * 设置新的等待显示的对话框
     *
     * @param loadingDialog
     */
    public void setLoadingDialog(Dialog loadingDialog) {
        // The earlier dialog is not dismissed or detached. Only the new dialog gets the listener,
        // which is handed this activity.
        this.loadingDialog = loadingDialog;
        // null removes the dialog: there is no listener to set then.
        if (loadingDialog != null) {
            this.loadingDialog.setOnDismissListener(new WWBaseFragmentActivityDismissListener(this));
        }
    }
}
