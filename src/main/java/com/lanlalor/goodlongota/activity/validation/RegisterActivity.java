/*
 * Registers a new account by phone number. The user first requests a verification code, which
 * starts a 59-second countdown on the request button, and then submits phone, code and password.
 * Both requests go through goHttp with an action tag, and httpPostBack branches on that tag. The
 * code reply records the send time and starts the countdown through mHandler. The register reply
 * stores the returned account fields in UserInfoBean and finishes with RESULT_OK. The button's
 * text doubles as its state, since a tap only requests a code while it shows the initial or the
 * retry label.
 */
package com.lanlalor.goodlongota.activity.validation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.teltetra.common.utils.SharedPreferenceUtils;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.home.WebViewActivity;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.zj.view.ClearEditText;
import com.zj.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText phone_edit;
    private ClearEditText password_edit;
    private TextView get_validation_code_tv;
    private CardView register_card;
    private TitleView my_titleview;
    private ClearEditText validation_code_edit;
    private TextView agreement_tv;
    /**
     * Seconds left on the countdown; -1 means no countdown is running. Message 0 sets it to 59 and
     * each message 1 lowers it by one.
     */
    private int time = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the inherited color field already holds this
        // value during the base class's creation step.
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        phone_edit = (ClearEditText) findViewById(R.id.phone_edit);
        password_edit = (ClearEditText) findViewById(R.id.password_edit);
        validation_code_edit = (ClearEditText) findViewById(R.id.validation_code_edit);
        get_validation_code_tv = (TextView) findViewById(R.id.get_validation_code_tv);
        register_card = (CardView) findViewById(R.id.register_card);
        agreement_tv = (TextView) findViewById(R.id.agreement_tv);

        SpannableStringBuilder builder = new SpannableStringBuilder(agreement_tv.getText().toString());
        ForegroundColorSpan blackPan = new ForegroundColorSpan(getResources().getColor(R.color.c1));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.c8));
        // The first 7 characters take color c1 and the rest c8; the label text must be at least 7
        // characters long or setSpan throws.
        builder.setSpan(blackPan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, 7, agreement_tv.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement_tv.setText(builder);

        password_edit.setRightOnClickListener(new ClearEditText.OnClickListener() {

            @Override
            public void rightOnClick() {
                Drawable left_drawable = getResources().getDrawable(R.drawable.login_pwd_select);
                // 这一步必须要做,否则不会显示.
                left_drawable.setBounds(0, 0, left_drawable.getMinimumWidth(), left_drawable.getMinimumHeight());

                Drawable right_drawable = null;
                // Anything other than the HideReturns instance, including the initial masking,
                // counts as hidden, so the first tap shows the text with the display icon and the
                // next tap masks it again with the hidden icon.
                if (password_edit.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    right_drawable = getResources().getDrawable(R.mipmap.login_display);
                    // 这一步必须要做,否则不会显示.
                    right_drawable.setBounds(0, 0, right_drawable.getMinimumWidth(), right_drawable.getMinimumHeight());
                } else {
                    password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    right_drawable = getResources().getDrawable(R.mipmap.login_hidden);
                    // 这一步必须要做,否则不会显示.
                    right_drawable.setBounds(0, 0, right_drawable.getMinimumWidth(), right_drawable.getMinimumHeight());
                }

                // setCompoundDrawables uses the bounds set above rather than intrinsic sizes; the
                // left icon is rebuilt each time so it is passed again alongside the new right
                // icon.
                password_edit.setCompoundDrawables(left_drawable, null, right_drawable, null);
                password_edit.setDrawableRight(right_drawable);

                // Puts the cursor after the last character once the display mode changes.
                password_edit.setSelection(password_edit.getText().toString().length());
            }
        });

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        get_validation_code_tv.setOnClickListener(this);
        register_card.setOnClickListener(this);
        agreement_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_validation_code_tv://获取验证码
                // Countdown text matches neither label, so taps during a countdown send nothing;
                // only the initial and retry labels allow a request.
                if (get_validation_code_tv.getText().toString().equals("获取验证码") || get_validation_code_tv.getText().toString().equals("重新获取")) {
                    String phone = phone_edit.getText().toString().trim();

                    if (phone.equals("")) {
                        ToastUtils.showTextToast(getApplicationContext(), "请输入手机号");
                    } else if (phone.length() != 11) {
                        ToastUtils.showTextToast(getApplicationContext(), "请输入正确手机号");
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("moblie", phone);
                        map.put("codeType", "1");
                        goHttp(Common.HTTP_GET_VALIDATION_CODE, "HTTP_GET_VALIDATION_CODE", map);

                    }
                }

                break;
            case R.id.register_card://注册
                String phone = phone_edit.getText().toString().trim();
                String validation_code = validation_code_edit.getText().toString().trim();
                String passwordStr = password_edit.getText().toString().trim();

                // Same order as the login checks, stopping at the first failure; the code is only
                // checked for being non-empty, and the password only for a minimum of 6 characters
                // after trimming.
                if (phone.equals("")) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入手机号");
                } else if (phone.length() != 11) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入正确手机号");
                } else if (validation_code.equals("")) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入验证码");
                } else if (passwordStr.equals("")) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入密码");
                } else if (passwordStr.length() < 6) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入6至16位密码");
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("moblie", phone);
                    map.put("code", validation_code);
                    map.put("password", passwordStr);
                    // protocolID is always sent empty from this screen.
                    map.put("protocolID", "");
                    map.put("longitude", GoodLongOTAApplication.longitude);
                    map.put("latitude", GoodLongOTAApplication.latitude);
                    goHttp(Common.HTTP_REGISTER, "HTTP_REGISTER", map);
                }
                break;
            case R.id.agreement_tv://注册协议
                Intent intent = new Intent(this, WebViewActivity.class);
                // Opens WebViewActivity with flag "1"; nothing is read back.
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
        }
    }

    /**
     * Message 0 starts the countdown and message 1 is one tick per second; each tick reposts
     * itself until the count ends, and the restart in case 0 keeps a single tick chain running.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A second code answered during a countdown restarts it rather than running two.
                    mHandler.removeMessages(1);
                    time = 59;
                    get_validation_code_tv.setText(time + "秒重新发送");
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;

                case 1:
                    // Trace: 59 shows at the start and each second lowers it; when a tick finds 1
                    // it resets to -1 and shows the retry label rather than "0", giving about 59
                    // seconds in all.
                    if (time <= 1) {
                        time = -1;
                        get_validation_code_tv.setText("重新获取");
                    } else {
                        time--;
                        get_validation_code_tv.setText(time + "秒重新发送");
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }


    };

    @Override
    protected void onDestroy() {
        // Clears pending ticks so no delayed message updates the label of a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        if (action.equals("HTTP_GET_VALIDATION_CODE")) {
            // Records when the code was sent, in milliseconds since the epoch, under key
            // "verify_code" in the "system_info" store; this screen does not read it back.
            SharedPreferenceUtils.getInstance().put(this, "system_info", "verify_code", System.currentTimeMillis());
            // The countdown starts from this reply, not from the tap, so the button keeps its
            // label until the request has been answered.
            mHandler.sendEmptyMessage(0);
            ToastUtils.showTextToast(getApplicationContext(), "发送验证码成功");
        } else if (action.equals("HTTP_REGISTER")) {
            try {
                // optString reads missing keys as empty strings; only unparseable attributes
                // throw, in which case nothing is stored, no result is set and the screen stays
                // open.
                JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
                UserInfoBean.getInstance().setLastUser(this, phone_edit.getText().toString().trim());
                UserInfoBean.getInstance().setId(this, jsonObject.optString("id"));
                UserInfoBean.getInstance().setLastUser(this, phone_edit.getText().toString().trim());
                UserInfoBean.getInstance().setAccessToken(this, jsonObject.optString("token"));
                UserInfoBean.getInstance().setNickName(this, jsonObject.optString("nickname"));
                UserInfoBean.getInstance().setHeadUrl(this, jsonObject.optString("headImgUrl"));
                UserInfoBean.getInstance().setMobilephone(this, jsonObject.optString("mobilephone"));
                UserInfoBean.getInstance().setPushKey(this, jsonObject.optString("pushKey"));

                // When started from LoginActivity with request code 1, this RESULT_OK makes the
                // login screen finish too, so a successful registration returns past it.
                setResult(Activity.RESULT_OK);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
