/*
 * Collects feedback text, shows a live character count, and submits the text from the title's
 * right button. Empty input only shows a toast. Otherwise the text is posted under the
 * HTTP_FEED_BACK tag, and the reply handler shows the server message and closes the screen.
 */
package com.lanlalor.goodlongota.activity.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.zj.view.TitleView;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private TitleView myTitleview;
    private TextView lengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        myTitleview = (TitleView) findViewById(R.id.my_titleview);
        lengthText = (TextView) findViewById(R.id.length_text);


        myTitleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myTitleview.setRightBtnClickListener(this);
        getFeedbackEdit().addTextChangedListener(this);

    }

    /**
     * 反馈内容输入框
     */
    private EditText getFeedbackEdit() {
        // Looked up on each call rather than cached; used when registering the watcher, for the
        // empty check and for the request body.
        return (EditText) findViewById(R.id.feedback_edit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Shows the length out of 300, so 42 characters give "42/300"; the limit is not enforced
        // here.
        lengthText.setText(s.length() + "/300");
    }

    @Override
    public void onClick(View v) {
        // Only an empty string blocks submission; text made only of whitespace still passes.
        String content = getFeedbackEdit().getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showTextToast(getApplicationContext(), "请填写反馈内容");
        } else {
            http_setfeedback();
        }

    }

    /**
     * 提交意见反馈内容
     */
    private void http_setfeedback() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", UserInfoBean.getInstance().getId(this));
        map.put("token", UserInfoBean.getInstance().getAccessToken(this));
        // Reads the field again at send time, so it sends the text that onClick just checked.
        map.put("feedbackTxt", getFeedbackEdit().getText().toString());

        goHttp(Common.HTTP_FEED_BACK, "HTTP_FEED_BACK", map);

    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);

        // TextUtils.equals is null-safe; any HTTP_FEED_BACK reply that reaches here shows the
        // server's message and then closes the screen.
        if (TextUtils.equals(action, "HTTP_FEED_BACK")) {
            ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
            finish();
        }
    }
}
