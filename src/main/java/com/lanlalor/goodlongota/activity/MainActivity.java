/*
 * Hosts four tab fragments in one container and routes messages between them and the rest of the
 * app. A fragment is created the first time its tab is selected, or recovered by tag after
 * recreation, and is only shown or hidden after that, so it keeps its state. A flag in the
 * launching or new intent sends the user to login and tells every created tab to reload with
 * call(100, "1"). The same reload follows a successful login result or a login broadcast, while
 * the home tab reports back through call.
 */
package com.lanlalor.goodlongota.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.teltetra.fg.ICallListener;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.dynamic.DynamicFragment;
import com.lanlalor.goodlongota.activity.home.HomeFragment;
import com.lanlalor.goodlongota.activity.me.MeFragment;
import com.lanlalor.goodlongota.activity.near.NearFragment;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.base.BaseFragment;

/**
 * 主页：首页、动态、附近、我的四个标签。
 * 启动参数 flag "1"（退出登录、修改密码后）打开登录页；flag "2" + phone（更换手机号后）打开登录页并填好手机号。
 */
public class MainActivity extends BaseActivity implements ICallListener, View.OnClickListener {
    /** 登录页的请求码 */
    private static final int REQUEST_LOGIN = 100;
    /**
     * Tags are indexed by tab position. The same index is used by fragments, tabTexts, newTab and
     * the click switch, so all of them must stay in one order.
     */
    private static final String[] TAGS = {"home", "dynamic", "near", "me"};

    private BaseFragment[] fragments = new BaseFragment[4];
    private TextView[] tabTexts = new TextView[4];
    private View home_reddot_img;
    /**
     * Starts at -1 so the first showTab call never hits the early return.
     */
    private int currentTab = -1;
    /** 首页检测到新版本时为 "1"，交给设置页的 is_have_update */
    private String isHaveUpdate = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabTexts[0] = (TextView) findViewById(R.id.tab_home_tv);
        tabTexts[1] = (TextView) findViewById(R.id.tab_dynamic_tv);
        tabTexts[2] = (TextView) findViewById(R.id.tab_near_tv);
        tabTexts[3] = (TextView) findViewById(R.id.tab_me_tv);
        home_reddot_img = findViewById(R.id.home_reddot_img);
        findViewById(R.id.tab_home_rl).setOnClickListener(this);
        findViewById(R.id.tab_dynamic_rl).setOnClickListener(this);
        findViewById(R.id.tab_near_rl).setOnClickListener(this);
        findViewById(R.id.tab_me_rl).setOnClickListener(this);

        // 重建时找回已添加的标签页
        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the fragment manager has already re-added the fragments. Keeping their
        // references here stops showTab from adding duplicates under the same tag.
        for (int i = 0; i < TAGS.length; i++) {
            fragments[i] = (BaseFragment) fm.findFragmentByTag(TAGS[i]);
        }
        // Home is the default. On recreation currentTab is -1 again, so home is shown even if
        // another tab was selected before.
        showTab(0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN_SUCCESS");
        filter.addAction("ACTION_NEW_MESSAGE");
        filter.addAction("ACTION_REFRESH_MESSAGE_STATUS");
        // 这些广播由本应用的各页面用 sendBroadcast 发出
        registerReceiver(mBroadcastReceiver, filter);

        // Runs only on a fresh start. On recreation getIntent still holds the same flag, and
        // handling it again would open the login page a second time.
        if (savedInstanceState == null) {
            handleFlag(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An intent without a flag resets to the home tab. An intent with a flag keeps the current
        // tab and goes straight to handleFlag.
        if (intent.getStringExtra("flag") == null) {
            // 支付结果页“返回首页”
            showTab(0);
        }
        handleFlag(intent);
    }

    /**
     * flag "1"：已退出登录，打开登录页；flag "2"：手机号已更换，打开登录页并带上新手机号。
     */
    private void handleFlag(Intent intent) {
        String flag = intent.getStringExtra("flag");
        // Any other value, including a missing flag, does nothing, so ordinary launches pass
        // through.
        if ("1".equals(flag) || "2".equals(flag)) {
            // 各标签页按未登录状态刷新
            callTabs(100, "1");
            Intent login = new Intent(this, LoginActivity.class);
            if ("2".equals(flag)) {
                login.putExtra("phone", intent.getStringExtra("phone"));
            }
            startActivityForResult(login, REQUEST_LOGIN);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home_rl:
                showTab(0);
                break;
            case R.id.tab_dynamic_rl:
                showTab(1);
                break;
            case R.id.tab_near_rl:
                showTab(2);
                break;
            case R.id.tab_me_rl:
                showTab(3);
                break;
        }
    }

    private void showTab(int index) {
        // A tap on the tab that is already selected skips the transaction and the colour updates.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (fragments[i] == null) {
                    fragments[i] = newTab(i);
                    // Added with its tag so that onCreate can find it again after recreation.
                    ft.add(R.id.main_content, fragments[i], TAGS[i]);
                } else {
                    ft.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
            // Every tab text is recoloured on each switch: c8 for the selected index and c3 for
            // the rest.
            tabTexts[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.c8 : R.color.c3));
        }
        // commitAllowingStateLoss lets a tab switch run even after state was saved, for example
        // from onNewIntent. The trade-off is that the change is lost if the activity is then
        // restored.
        ft.commitAllowingStateLoss();
        currentTab = index;
    }

    private BaseFragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new DynamicFragment();
            case 2:
                return new NearFragment();
            // Index 3, and any other value, falls through to MeFragment.
            default:
                return new MeFragment();
        }
    }

    /**
     * 通知已创建界面的标签页；100 + "1" 为重新加载
     */
    private void callTabs(int what, Object obj) {
        for (int i = 0; i < fragments.length; i++) {
            callTab(i, what, obj);
        }
    }

    private void callTab(int index, int what, Object obj) {
        // Tabs never opened are still null and do not receive the message.
        if (fragments[index] != null) {
            fragments[index].call(what, obj);
        }
    }

    /**
     * 首页的回调：1 未读消息红点（"1" 显示，"0" 隐藏）；2 有新版本（"1"）
     */
    @Override
    public void call(int what, Object obj) {
        if (what == 1) {
            home_reddot_img.setVisibility("1".equals(obj) ? View.VISIBLE : View.GONE);
        } else if (what == 2) {
            // Any value other than "1", including null, stores "0".
            isHaveUpdate = "1".equals(obj) ? "1" : "0";
        }
    }

    /**
     * 我的页面打开设置页时带上的 is_have_update
     */
    public String getIsHaveUpdate() {
        return isHaveUpdate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // flag 打开的登录页登录成功后各标签页重新加载（标签页自己打开的登录页由 ACTION_LOGIN_SUCCESS 通知）
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            callTabs(100, "1");
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_LOGIN_SUCCESS".equals(action)) {
                callTabs(100, "1");
            } else if ("ACTION_NEW_MESSAGE".equals(action) || "ACTION_REFRESH_MESSAGE_STATUS".equals(action)) {
                // 首页重新获取未读消息等状态
                callTab(0, 2, "");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, the receiver would outlive the
        // destroyed activity.
        unregisterReceiver(mBroadcastReceiver);
    }
}
