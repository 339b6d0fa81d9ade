/*
 * Gives home-page tab fragments the same round trip as the activity base. goHttp sends through
 * exchangeBase, onParseDataRun parses the reply into a ReturnBean, and onAfterUIRun passes
 * successes to httpPostBack with the original action or shows a toast. It also switches between
 * content and empty views and checks login. A login opened by isLogin that succeeds is
 * rebroadcast. The host calls call(type, obj) to notify a tab.
 */
package com.lanlalor.goodlongota.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.teltetra.WWBaseFragment;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;

import java.util.HashMap;

/**
 * 首页各标签页的基类：网络请求（goHttp → httpPostBack）、内容/空页面切换、登录判断，
 * 以及宿主页面通知标签页用的 call(type, obj)。
 */
public class BaseFragment extends WWBaseFragment {
    /** 登录页的请求码 */
    private static final int REQUEST_LOGIN = 100;

    /**
     * Evaluated per instance, so each subclass logs under its own simple class name.
     */
    public String TAG = getClass().getSimpleName();

    /** 内容view（列表） */
    private View contentView;
    /** 空数据/出错时显示的view（布局中的 error_view_frame） */
    private View errorView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面已销毁，未完成的请求结果不再回调
        exchangeBase.stop();
    }

    /**
     * 宿主页面的通知（如 100 刷新），子类按需处理
     *
     * @param type 通知类型
     * @param obj  附带的数据
     */
    public void call(int type, Object obj) {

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
        // The action returns unchanged to httpPostBack, letting one fragment tell its requests
        // apart.
        bean.setAction(action);
        bean.setPostContent(DataUtils.setData(params));
        exchangeBase.start(this, bean);
    }

    @Override
    public void onParseDataRun(ExchangeBean bean) {
        super.onParseDataRun(bean);
        // A reply that is not a JSON object leaves a null parse bean, which onAfterUIRun reports
        // as a parse failure.
        bean.setParseBean(ReturnBean.parse(bean.getCallBackContent()));
    }

    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        if (bean.getException() != null) {
            // 网络异常，已在 onCancelLoad 中提示
            return;
        }
        if (bean.getParseBean() instanceof ReturnBean) {
            ReturnBean returnBean = (ReturnBean) bean.getParseBean();
            // On failure the server msg is shown, or the generic text when msg is empty, as parse
            // yields for a missing key.
            if (returnBean.isSuccess()) {
                httpPostBack(bean.getAction(), returnBean);
            } else {
                // 请求被拒绝：提示服务器的原因
                ToastUtils.showTextToast(getContext(), "".equals(returnBean.getMsg()) ? "请求失败" : returnBean.getMsg());
            }
        } else {
            ToastUtils.showTextToast(getContext(), "数据解析失败");
        }
    }

    @Override
    public void onCancelLoad(String exception) {
        super.onCancelLoad(exception);
        // Every network failure gets the same message; the exception text is not shown.
        ToastUtils.showTextToast(getContext(), "网络连接失败，请检查网络设置");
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
     * 设置内容view，空数据view为 root 中的 error_view_frame（没有时不切换）
     *
     * @param root    页面根view
     * @param content 内容view
     */
    public void initCommonView(View root, PtrClassicFrameLayout content) {
        // The refresh layout is stored as a plain View, since only its visibility is changed.
        contentView = content;
        // Searching root rather than the activity keeps the lookup inside this fragment's own
        // view.
        errorView = root.findViewById(R.id.error_view_frame);
        showView(0);
    }

    /**
     * 切换显示
     *
     * @param type 0 显示内容，其他（2 空数据）显示 error_view_frame
     */
    public void showView(int type) {
        // If root has no error_view_frame, switching does nothing.
        if (contentView == null || errorView == null) {
            return;
        }
        contentView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否已登录；未登录时从本页打开登录页（请求码100），返回false
     */
    public boolean isLogin() {
        if (!"".equals(UserInfoBean.getInstance().getId(getContext()))) {
            return true;
        }
        // Starting from the fragment rather than getActivity() routes the login result to this
        // fragment's onActivityResult below.
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isLogin() 打开的登录页登录成功：和其他页面一样发出 ACTION_LOGIN_SUCCESS，由宿主通知各标签页刷新
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && getContext() != null) {
            getContext().sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
        }
    }

    /**
     * 状态栏高度（px）
     */
    public int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the resource is absent, giving a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
