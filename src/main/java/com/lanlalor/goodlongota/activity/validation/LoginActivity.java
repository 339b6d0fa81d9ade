/*
 * Presents a phone-and-password sign-in screen that checks the input locally, sends a login
 * request through goHttp and, on the callback, stores the returned account fields in UserInfoBean
 * before finishing with RESULT_OK. Registration is started for result with request code 1, so a
 * successful registration also closes this screen with RESULT_OK. A global layout listener on the
 * root compares its visible bottom edge with the first one it measured. While the visible area is
 * smaller it shrinks the logo and hides the footer, and it restores both afterwards. Every exit
 * goes through the overridden finish, so the same slide-out animation plays.
 */
package com.lanlalor.goodlongota.activity.validation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.me.ChangePwdActivity;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.zj.view.ClearEditText;
import com.zj.view.TitleView;
import com.zj.view.util.AndroidBug5497Workaround;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private ClearEditText phone_edit;
    private ClearEditText password_edit;
    private TitleView my_titleview;
    /**
     * Integer.MIN_VALUE marks that no baseline bottom has been recorded yet; onGlobalLayout stores
     * the first measured bottom here and compares every later layout against it.
     */
    private int rootBottom = Integer.MIN_VALUE;
    private RelativeLayout root_rl;
    private ImageView login_logo_img;
    /**
     * True while the logo is at half size; it keeps repeated layout passes from halving or
     * doubling the logo more than once per change.
     */
    private boolean isChange;
    private LinearLayout foot_ll;

    private View statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        statusBar = findViewById(R.id.status_bar_view);
        // From KitKat on, the spacer view is given the status bar's height; on older versions it
        // is removed from layout with GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.getLayoutParams().height = getStatusBarHeight(getApplicationContext());
        } else {
            statusBar.setVisibility(View.GONE);
        }

        foot_ll = (LinearLayout) findViewById(R.id.foot_ll);

        //虚拟键适配
        int navigationBarHeight = getNavigationBarHeight(getApplicationContext());
        // Raises the footer above a software navigation bar: for example a bottom margin of 20
        // plus a bar of 48 gives 68; with a height of 0 the margin stays as laid out.
        if (navigationBarHeight > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) foot_ll.getLayoutParams();
            lp.bottomMargin += navigationBarHeight;
            foot_ll.setLayoutParams(lp);
        }


        AndroidBug5497Workaround.assistActivity(this);
        root_rl = (RelativeLayout) findViewById(R.id.root_rl);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        login_logo_img = (ImageView) findViewById(R.id.login_logo_img);
        phone_edit = (ClearEditText) findViewById(R.id.phone_edit);
        password_edit = (ClearEditText) findViewById(R.id.password_edit);
        TextView register_tv = (TextView) findViewById(R.id.register_tv);
        TextView forget_password_tv = (TextView) findViewById(R.id.forget_password_tv);
        CardView login_card = (CardView) findViewById(R.id.login_card);

        // A phone number passed in the intent takes precedence over the last saved user; an extra
        // that is present but empty leaves the field blank and does not fall back to the saved
        // number.
        if (getIntent().getStringExtra("phone") != null) {
            String phone = getIntent().getStringExtra("phone");
            if (!phone.equals("")) {
                phone_edit.setText(phone);
                // Placing the cursor after the last digit lets the user keep typing or delete from
                // the end.
                phone_edit.setSelection(phone.length());
            }
        } else {
            String lastPhone = UserInfoBean.getInstance().getLastUser(this);
            if (!lastPhone.equals("")) {
                phone_edit.setText(lastPhone);
                phone_edit.setSelection(lastPhone.length());
            }
        }

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered after all views are bound, because onGlobalLayout reads root_rl, foot_ll and
        // login_logo_img.
        root_rl.getViewTreeObserver().addOnGlobalLayoutListener(this);

        register_tv.setOnClickListener(this);
        forget_password_tv.setOnClickListener(this);
        login_card.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_tv://注册
                // Request code 1 is the value onActivityResult checks to close this screen after a
                // successful registration.
                startActivityForResult(new Intent(this, RegisterActivity.class), 1);
                break;
            case R.id.forget_password_tv://忘记密码
                Intent intent = new Intent(this, ChangePwdActivity.class);
                // Passes flag "2" to ChangePwdActivity; this screen reads nothing back from it.
                intent.putExtra("flag", "2");
                startActivity(intent);

                break;
            case R.id.login_card://登录
                String phone = phone_edit.getText().toString().trim();
                String passwordStr = password_edit.getText().toString().trim();

                // Checks run in order and stop at the first failure, so only one toast shows:
                // empty phone, phone not 11 characters, empty password, then password shorter than
                // 6 characters. Both values are trimmed first, so surrounding spaces do not count
                // toward the lengths.
                if (phone.equals("")) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入手机号");
                } else if (phone.length() != 11) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入正确手机号");
                } else if (passwordStr.equals("")) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入密码");
                } else if (passwordStr.length() < 6) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入6至16位密码");
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // The key spelled "moblie" is sent as it stands; the coordinates come from
                    // static fields on the application class.
                    map.put("moblie", phone);
                    map.put("password", passwordStr);
                    map.put("longitude", GoodLongOTAApplication.longitude);
                    map.put("latitude", GoodLongOTAApplication.latitude);
                    // "HTTP_LOGIN" is the action tag handed to goHttp; this screen issues no other
                    // request, so httpPostBack below does not check the tag.
                    goHttp(Common.HTTP_LOGIN, "HTTP_LOGIN", map);
                }
                break;

        }
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            // Missing keys read as empty strings through optString; only unparseable attributes
            // throw, and then nothing is stored and the screen stays open.
            JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
            UserInfoBean.getInstance().setId(this, jsonObject.optString("id"));
            // The last user is taken from the field at callback time, and it is what onCreate
            // pre-fills on the next visit when no phone extra is passed.
            UserInfoBean.getInstance().setLastUser(this, phone_edit.getText().toString().trim());
            UserInfoBean.getInstance().setAccessToken(this, jsonObject.optString("token"));
            UserInfoBean.getInstance().setNickName(this, jsonObject.optString("nickname"));
            UserInfoBean.getInstance().setHeadUrl(this, jsonObject.optString("headImgUrl"));
            UserInfoBean.getInstance().setMobilephone(this, jsonObject.optString("mobilephone"));
            UserInfoBean.getInstance().setPushKey(this, jsonObject.optString("pushKey"));

            GoodLongOTAApplication.getInstance().setJpushAlias();

            setResult(Activity.RESULT_OK);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 closes this screen too, passing RESULT_OK on
        // to whatever started the login.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    /**
     * Message 0 hides the footer and message 1 shows it; onGlobalLayout posts these rather than
     * changing visibility inside the layout callback.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    foot_ll.setVisibility(View.GONE);
                    break;

                case 1:
                    foot_ll.setVisibility(View.VISIBLE);
                    break;
            }
        }


    };

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //get root view visible rect
        root_rl.getGlobalVisibleRect(r);
        // The first layout only records the baseline; for example a first bottom of 1920 is stored
        // and later passes compare against it.
        if (rootBottom == Integer.MIN_VALUE) {
            rootBottom = r.bottom;
            return;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) login_logo_img.getLayoutParams();
        // A bottom above the baseline, say 1100 against 1920, means the visible area shrank: the
        // footer is hidden and the logo halved, for example 200 by 200 to 100 by 100.
        if (r.bottom < rootBottom) {
            if (foot_ll.getVisibility() == View.VISIBLE) {
                mHandler.sendEmptyMessage(0);
            }

            if (!isChange) {
                isChange = true;
                lp.width = login_logo_img.getWidth() / 2;
                lp.height = login_logo_img.getHeight() / 2;
                login_logo_img.setLayoutParams(lp);

            }
        } else {
            if (foot_ll.getVisibility() == View.GONE) {
                // Showing waits 300 ms while hiding is immediate; the visibility checks avoid
                // posting when the footer is already in the wanted state.
                mHandler.sendEmptyMessageDelayed(1, 300);
            }

            if (isChange) {
                isChange = false;
                // Doubling the current size returns a halved logo to its earlier size, e.g. 100
                // back to 200; an odd size loses a pixel, as 201 halves to 100 and comes back as
                // 200.
                lp.width = login_logo_img.getWidth() * 2;
                lp.height = login_logo_img.getHeight() * 2;
                login_logo_img.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Because every exit path calls finish, the title bar's back button, a successful login
        // and a completed registration all play this transition.
        overridePendingTransition(R.anim.slide_down_none, R.anim.push_top_out);
    }
}
