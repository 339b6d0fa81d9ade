/*
 * Gives every screen shared status-bar coloring, a loading dialog, one request round trip,
 * content/empty view switching and a login check. A request built in goHttp goes out through
 * exchangeBase. onParseDataRun turns the reply text into a ReturnBean on the same ExchangeBean.
 * onAfterUIRun then passes a successful reply to httpPostBack with the original action, or shows a
 * toast. Subclasses call initCommonView once their layout is set, and override loadData and
 * httpPostBack.
 */
package com.lanlalor.goodlongota.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.teltetra.WWBaseAppCompatActivity;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;

import java.util.HashMap;

/**
 * 所有页面的基类：状态栏颜色、等待对话框、网络请求（goHttp → httpPostBack）、内容/空页面切换、登录判断。
 */
public class BaseActivity extends WWBaseAppCompatActivity {
    /** 登录页的请求码 */
    private static final int REQUEST_LOGIN = 100;

    /**
     * getClass() is evaluated on the runtime object, so each subclass logs under its own simple
     * name, such as "LoginActivity" rather than "BaseActivity".
     */
    public String TAG = getClass().getSimpleName();
    /** 状态栏颜色资源id，子类在 super.onCreate 之前赋值；为0时状态栏透明，由页面的 status_bar_view 占位 */
    public int color = 0;
    /** 等待对话框 */
    public Dialog loadingProgressDialog;

    /** 内容view（列表） */
    private View contentView;
    /** 空数据/出错时显示的view（布局中的 error_view_frame） */
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists from API 21 and only paints the bar when the window draws
        // system-bar backgrounds and is not translucent, hence clearing one flag and adding the
        // other first.
        if (color != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, color));
        }
        super.onCreate(savedInstanceState);
        // The same Dialog is kept here and handed to the parent class through setLoadingDialog, so
        // showDialog and hideDialog act on the dialog the parent was given.
        loadingProgressDialog = createLoadingDialog();
        setLoadingDialog(loadingProgressDialog);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The check is done here rather than in onCreate because the subclass layout is set by
        // now, so findViewById can tell whether the status_bar_view placeholder exists.
        super.onPostCreate(savedInstanceState);
        // 没有设置颜色、且布局里有状态栏占位view的页面：内容延伸到状态栏下面，状态栏透明
        if (color == 0 && findViewById(R.id.status_bar_view) != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // LAYOUT_FULLSCREEN lets content extend behind the visible status bar, and
            // LAYOUT_STABLE keeps the insets unchanged when system bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 创建等待对话框：转圈 + “加载中...”
     */
    private Dialog createLoadingDialog() {
        Dialog dialog = new Dialog(this, R.style.dialog);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 20 dp to pixels; at density 3.0 this gives 60 px, and at 2.625 the 52.5 is
        // truncated to 52 by the int cast.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // ARGB value: alpha 0xb0 (176 of 255) over black gives a semi-transparent dark panel
        // behind the spinner and text.
        layout.setBackgroundColor(0xb0000000);
        layout.addView(new ProgressBar(this));
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setTextColor(Color.WHITE);
        layout.addView(textView);
        dialog.setContentView(layout);
        // Only outside touches are ignored; the dialog stays cancelable, so the back key can still
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 显示等待对话框（setDialogIsShow(false) 的页面自己控制显示时用）
     */
    public void showDialog() {
        // Nothing is shown for a finishing activity, and the isShowing check makes repeated calls
        // do nothing.
        if (loadingProgressDialog != null && !isFinishing() && !loadingProgressDialog.isShowing()) {
            loadingProgressDialog.show();
        }
    }

    /**
     * 关闭等待对话框
     */
    public void hideDialog() {
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停时连接已被停止，不会再有回调来关闭对话框
        if (isAutoStop() && isDialogIsShow() && exchangeBase.getConnectCount() == 0
                && loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            // hide() rather than dismiss() keeps the dialog's window, so a later showDialog brings
            // the same dialog back.
            loadingProgressDialog.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面已销毁，未完成的请求结果不再回调
        exchangeBase.stop();
    }

    /**
     * 发起网络请求，成功后回调 httpPostBack(action, returnBean)
     *
     * @param url    请求地址 Common.HTTP_*
     * @param action 动作标记，回调时原样带回
     * @param params 请求参数
     */
    public void goHttp(String url, String action, HashMap<String, String> params) {
        ExchangeBean bean = new ExchangeBean();
        bean.setUrl(url);
        // The action travels on the bean and returns unchanged to httpPostBack, letting one
        // subclass tell its requests apart.
        bean.setAction(action);
        bean.setPostContent(DataUtils.setData(params));
        exchangeBase.start(this, bean);
    }

    @Override
    public void onParseDataRun(ExchangeBean bean) {
        super.onParseDataRun(bean);
        // parse returns null for text that is not a JSON object; that null fails the instanceof
        // test in onAfterUIRun.
        bean.setParseBean(ReturnBean.parse(bean.getCallBackContent()));
    }

    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        // A transport error ends handling here, so neither httpPostBack nor any toast below runs
        // for it.
        if (bean.getException() != null) {
            // 网络异常，已在 onCancelLoad 中提示
            return;
        }
        if (bean.getParseBean() instanceof ReturnBean) {
            ReturnBean returnBean = (ReturnBean) bean.getParseBean();
            // Only success true reaches httpPostBack. On false the server msg is shown, or the
            // generic text when msg is empty, which parse also yields for a missing key.
            if (returnBean.isSuccess()) {
                httpPostBack(bean.getAction(), returnBean);
            } else {
                // 请求被拒绝：提示服务器的原因
                ToastUtils.showTextToast(this, "".equals(returnBean.getMsg()) ? "请求失败" : returnBean.getMsg());
            }
        } else {
            ToastUtils.showTextToast(this, "数据解析失败");
        }
    }

    @Override
    public void onCancelLoad(String exception) {
        super.onCancelLoad(exception);
        ToastUtils.showTextToast(this, "网络连接失败，请检查网络设置");
    }

    /**
     * 请求成功的回调，子类按 action 处理
     *
     * @param action     goHttp 的动作标记
     * @param returnBean 应答
     */
    public void httpPostBack(String action, ReturnBean returnBean) {

    }

    /**
     * 加载页面数据，子类实现
     */
    public void loadData() {

    }

    /**
     * 首次加载或重新加载页面数据
     */
    public void isLoadData() {
        // Used for both first load and reload. It only forwards to loadData, so subclasses
        // override loadData.
        loadData();
    }

    /**
     * 设置内容view，空数据view为布局中的 error_view_frame（没有时不切换）
     *
     * @param content 内容view
     */
    public void initCommonView(View content) {
        contentView = content;
        // The lookup searches the activity's current content, so the layout must already be set.
        errorView = findViewById(R.id.error_view_frame);
        showView(0);
    }

    /**
     * 切换显示
     *
     * @param type 0 显示内容，其他（2 空数据）显示 error_view_frame
     */
    public void showView(int type) {
        // If error_view_frame is absent or initCommonView has not run, switching does nothing.
        if (contentView == null || errorView == null) {
            return;
        }
        // Any non-zero type, such as 2, hides the content and shows the error view.
        contentView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否已登录；未登录时打开登录页（请求码100），返回false
     */
    public boolean isLogin() {
        // An empty id counts as logged out. The login page's result returns to this activity's
        // onActivityResult under REQUEST_LOGIN.
        if (!"".equals(UserInfoBean.getInstance().getId(this))) {
            return true;
        }
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        return false;
    }

    /**
     * 状态栏高度（px）
     */
    public int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such resource, and the height is then
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 虚拟导航栏高度（px），没有导航栏时为0
     */
    public int getNavigationBarHeight(Context context) {
        int showId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing or false platform flag gives 0 even if a navigation_bar_height dimension
        // exists.
        if (showId <= 0 || !context.getResources().getBoolean(showId)) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
