/*
 * Lets a user change the password (flag "1", phone taken from the intent, phone field hidden) or
 * reset a forgotten one (phone typed in), both confirmed by an SMS code. Tapping the code label
 * validates the phone and posts HTTP_GET_VALIDATION_CODE. A reply with that tag in httpPostBack
 * sends message 0 to mHandler, which runs a one-second countdown on the label. The title's right
 * button validates all fields and posts HTTP_UPDATE_PWD or HTTP_RESET_PWD, chosen by flag. Reply
 * tags are matched against the same strings passed to goHttp.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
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
import com.zj.view.ClearEditText;
import com.zj.view.TitleView;

import java.util.HashMap;

// 修改密码
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private TitleView my_titleview;
	private ClearEditText phone_edit;
	private ClearEditText validation_code_edit;
	private ClearEditText password_edit;
	private TextView get_validation_code_tv;
	/**
	 * Defaults to change mode when the intent carries no "flag" extra, because onCreate only
	 * overwrites it for a non-null extra.
	 */
	private String flag = "1"; // 1:修改密码 其他:忘记密码 默认1
	private String phone = "";
	/**
	 * Holds the seconds shown on the label while counting, and -1 once the countdown has finished.
	 */
	private int time = -1;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A second code answered during a countdown restarts it rather than running two.
				mHandler.removeMessages(1);
				// Message 0 shows "59秒重新发送" at once. Each message 1 a second later decrements and
				// shows the value, down to 1. The tick after that shows "重新获取", about 59 seconds
				// after the code was sent.
				time = 59;
				get_validation_code_tv.setText(time + "秒重新发送");
				mHandler.sendEmptyMessageDelayed(1, 1 * 1000);
				break;
			case 1:
				// With time at 2 the tick shows 1 and schedules another tick. With time at 1 the
				// else branch stops the chain, because no further message is sent.
				if (time > 1) {
					time--;
					get_validation_code_tv.setText(time + "秒重新发送");
					mHandler.sendEmptyMessageDelayed(1, 1 * 1000);
				} else {
					time = -1;
					get_validation_code_tv.setText("重新获取");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		color = R.color.status_bar_color;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

		my_titleview = (TitleView) findViewById(R.id.my_titleview);
		phone_edit = (ClearEditText) findViewById(R.id.phone_edit);
		validation_code_edit = (ClearEditText) findViewById(R.id.validation_code_edit);
		password_edit = (ClearEditText) findViewById(R.id.password_edit);
		get_validation_code_tv = (TextView) findViewById(R.id.get_validation_code_tv);

		if (getIntent().getStringExtra("flag") != null) {
			flag = getIntent().getStringExtra("flag");
		}

		if (flag.equals("1")) {
			phone = getIntent().getStringExtra("phone");
			my_titleview.setTitleText("修改密码");
			// In change mode the number comes from the caller, so the phone row and its divider
			// are hidden.
			findViewById(R.id.line1).setVisibility(View.GONE);
			phone_edit.setVisibility(View.GONE);
		} else {
			my_titleview.setTitleText("忘记密码");
		}

		// The eye icon toggles masking. If the field is not using the HideReturns singleton it
		// switches to plain text with the "display" icon, otherwise back to dots with the "hidden"
		// icon. Both drawables need bounds, because setCompoundDrawables draws with the bounds
		// already set. The left icon is rebuilt because that call replaces all four drawables.
		password_edit.setRightOnClickListener(new ClearEditText.OnClickListener() {

			@Override
			public void rightOnClick() {
				Drawable left_drawable = getResources().getDrawable(
						R.drawable.login_pwd_select);
				left_drawable.setBounds(0, 0,
						left_drawable.getMinimumWidth(),
						left_drawable.getMinimumHeight());
				Drawable right_drawable = null;
				if (password_edit.getTransformationMethod() != HideReturnsTransformationMethod
						.getInstance()) {
					password_edit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					right_drawable = getResources().getDrawable(
							R.mipmap.login_display);
					right_drawable.setBounds(0, 0,
							right_drawable.getMinimumWidth(),
							right_drawable.getMinimumHeight());
				} else {
					password_edit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					right_drawable = getResources().getDrawable(
							R.mipmap.login_hidden);
					right_drawable.setBounds(0, 0,
							right_drawable.getMinimumWidth(),
							right_drawable.getMinimumHeight());
				}

				password_edit.setCompoundDrawables(left_drawable, null,
						right_drawable, null);
				password_edit.setDrawableRight(right_drawable);
				// Puts the cursor back at the end of the text after the transformation swap.
				password_edit
						.setSelection(password_edit.getText().toString()
								.length());
			}
		});

		my_titleview.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		my_titleview.setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneStr = "";
				if (flag.equals("1")) {
					phoneStr = phone;
				} else {
					phoneStr = phone_edit.getText().toString().trim();
				}
				String validation_code = validation_code_edit.getText()
						.toString().trim();
				String passwordStr = password_edit.getText().toString().trim();

				// Checks run in a fixed order and only the first failure is toasted. For example,
				// an 11-digit phone, a filled code and password "12345" stop at the length check,
				// since 5 < 6.
				if (phoneStr.equals("")) {
					ToastUtils.showTextToast(getApplicationContext(), "请输入手机号");
				} else if (phoneStr.length() != 11) {
					ToastUtils.showTextToast(getApplicationContext(),
							"请输入正确手机号");
				} else if (validation_code.equals("")) {
					ToastUtils.showTextToast(getApplicationContext(), "请输入验证码");
				} else if (passwordStr.equals("")) {
					ToastUtils.showTextToast(getApplicationContext(), "请输入密码");
				} else if (passwordStr.length() < 6) {
					ToastUtils.showTextToast(getApplicationContext(),
							"请输入6至16位密码");
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("code", validation_code);

					// Change mode identifies the user by the stored userId and token instead of a
					// phone. Reset mode sends the typed number under the key "moblie".
					if (flag.equals("1")) {
						map.put("password", passwordStr);
						map.put("userId", UserInfoBean.getInstance().getId(
								getApplicationContext()));
						map.put("token", UserInfoBean.getInstance()
								.getAccessToken(getApplicationContext()));
						goHttp(Common.HTTP_UPDATE_PWD, "HTTP_UPDATE_PWD", map);
					} else {
						map.put("moblie", phoneStr);
						map.put("password", passwordStr);
						goHttp(Common.HTTP_RESET_PWD, "HTTP_RESET_PWD", map);
					}
					
				}

			}
		});

		get_validation_code_tv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_validation_code_tv:
			// 获取验证码
			if (get_validation_code_tv.getText().toString().equals("获取验证码")
					|| get_validation_code_tv.getText().toString()
							.equals("重新获取")) {
				String phoneStr = "";
				if (flag.equals("1")) {
					phoneStr = phone;
				} else {
					phoneStr = phone_edit.getText().toString().trim();
				}

				if (phoneStr.equals("")) {
					ToastUtils.showTextToast(getApplicationContext(), "请输入手机号");
				} else if (phoneStr.length() != 11) {
					ToastUtils.showTextToast(getApplicationContext(),
							"请输入正确手机号");
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					// Both modes send the phone. Only codeType differs, "4" for change and "2" for
					// reset.
					if (flag.equals("1")) {
						map.put("moblie", phoneStr);
						map.put("codeType", "4");
					} else {
						map.put("moblie", phoneStr);
						map.put("codeType", "2");
					}
					goHttp(Common.HTTP_GET_VALIDATION_CODE,
							"HTTP_GET_VALIDATION_CODE", map);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so the handler does not update the label after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void httpPostBack(String action, ReturnBean returnBean) {
		super.httpPostBack(action, returnBean);
		if (action.equals("HTTP_GET_VALIDATION_CODE")) {// 获取验证码
			// Records when the code was sent under system_info/verify_code before starting the
			// countdown.
			SharedPreferenceUtils.getInstance().put(this, "system_info",
					"verify_code", System.currentTimeMillis());
			mHandler.sendEmptyMessage(0);
			ToastUtils.showTextToast(getApplicationContext(), "发送验证码成功");
		} else if (action.equals("HTTP_UPDATE_PWD")) {// 修改密码
			ToastUtils.showTextToast(getApplicationContext(), "修改密码成功");
			// After a change, the stored user and push alias are removed. MainActivity is then
			// started with flag "1" and CLEAR_TOP, which removes activities above it in the task.
			UserInfoBean.getInstance().clear(getApplicationContext());
			// 删除jpush别名
			GoodLongOTAApplication.getInstance().removeJpushAlias();
			
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("flag", "1");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (action.equals("HTTP_RESET_PWD")) {// 忘记密码
			ToastUtils.showTextToast(getApplicationContext(), "重置密码成功");
			finish();
		}
	}

}
