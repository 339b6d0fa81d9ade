/*
 * Changes the account's phone number in two steps: a code request for the entered number, then a
 * profile update carrying the number and the code. The code button sends only while its label
 * reads "获取验证码" or "重新获取", so the label also blocks resending while a countdown runs. The code
 * reply stores the send time and starts the countdown in mHandler. The update reply clears the
 * stored user, removes the push alias and restarts MainActivity with flag "2" and the entered
 * phone. onDestroy drops pending handler messages so no tick touches the view afterwards.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltetra.common.utils.SharedPreferenceUtils;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.zj.view.TitleView;

import java.util.HashMap;

public class ChangePhoneActivity extends BaseActivity {

    private TitleView my_titleview;
    private EditText phone_edit;
    private EditText validation_code_edit;
    private TextView get_validation_code_tv;
    /**
     * -1 while no countdown runs, otherwise the seconds still shown, from 59 down to 1.
     */
    private int time = -1;
    // Resend countdown: 0 starts it, 1 ticks once per second
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The countdown shows 59 at once, then ticks 58 down to 1 once per second. The
                    // next tick shows "重新获取", so resending is possible again about 59 seconds
                    // after the code was sent.
                    // A second code answered during a countdown restarts it rather than running two.
                    mHandler.removeMessages(1);
                    time = 59;
                    get_validation_code_tv.setText(time + "秒重新发送");
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    // When 1 is showing, the next tick resets time and sets the label that unlocks
                    // the button.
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
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        validation_code_edit = (EditText) findViewById(R.id.validation_code_edit);
        get_validation_code_tv = (TextView) findViewById(R.id.get_validation_code_tv);

        get_validation_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the state check, so these strings must match the ones the
                // handler writes.
                if(get_validation_code_tv.getText().toString().equals("获取验证码") ||
                        get_validation_code_tv.getText().toString().equals("重新获取")) {
                    String phone = phone_edit.getText().toString().trim();
                    if (phone.equals("")) {
                        ToastUtils.showTextToast(getApplicationContext(), "请输入手机号");
                    } else if (phone.length() != 11) {
                        ToastUtils.showTextToast(getApplicationContext(), "请输入正确手机号");
                    } else {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("moblie", phone);
                        param.put("codeType", "3");
                        goHttp(Common.HTTP_GET_VALIDATION_CODE, "HTTP_GET_VALIDATION_CODE", param);
                    }
                }
            }
        });

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        my_titleview.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = phone_edit.getText().toString().trim();
                String validation_code = validation_code_edit.getText().toString().trim();
                // The number is checked again because the field can change after the code was
                // sent.
                if (phone.equals("")) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入手机号");
                } else if (phone.length() != 11) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入正确手机号");
                } else if (validation_code.equals("")) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入验证码");
                } else {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    param.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    param.put("nikeName", "");
                    param.put("headImg", "");
                    param.put("sex", "");
                    param.put("nativePlaceId", "");
                    param.put("nativeCityId", "");
                    // Only the phone and the code carry values; the other profile fields go empty.
                    param.put("moblie", phone);
                    param.put("checkCode", validation_code);
                    goHttp(Common.HTTP_UPDATE_INFO, "HTTP_UPDATE_INFO", param);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Without this, a delayed tick could still run handleMessage and write to the label after
        // the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        if (action.equals("HTTP_GET_VALIDATION_CODE")) {
            // Stores the send time in milliseconds under "system_info" / "verify_code".
            SharedPreferenceUtils.getInstance().put(this, "system_info", "verify_code", System.currentTimeMillis());
            mHandler.sendEmptyMessage(0);
            ToastUtils.showTextToast(getApplicationContext(), "发送验证码成功");
        } else if (action.equals("HTTP_UPDATE_INFO")) {
            ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
            // The stored user and the push alias are cleared before MainActivity starts.
            UserInfoBean.getInstance().clear(getApplicationContext());
            GoodLongOTAApplication.getInstance().removeJpushAlias();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("flag", "2");
            // Unlike the value sent in the update, this phone is not trimmed.
            intent.putExtra("phone", phone_edit.getText().toString());
            // CLEAR_TOP closes any activities above an existing MainActivity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
