/*
 * Shows one message from the title, time and content extras. For order notices (flag "1") it also
 * offers a button to OrderDetailActivity that carries the order id. If the message arrives unread
 * ("isReal" "0"), onCreate sends a mark-read request. Only that request's answer in httpPostBack
 * sets RESULT_OK, which MessageActivity uses to mark its row read; when the "receiver_msg" extra
 * is present, the answer also sends the "ACTION_REFRESH_MESSAGE_STATUS" broadcast.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.me.OrderDetailActivity;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.zj.view.TitleView;

import java.util.HashMap;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleView my_titleview;
    private String flag = "1";//1:订单通知，否则消息通知
    /**
     * Stays "" for non-order messages; filled from the "orderId" extra only when flag is "1".
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        TextView name_tv = (TextView) findViewById(R.id.name_tv);
        TextView date_tv = (TextView) findViewById(R.id.date_tv);
        TextView details_tv = (TextView) findViewById(R.id.details_tv);
        Button go_to_order_detail_btn = (Button) findViewById(R.id.go_to_order_detail_btn);

        Intent intent = getIntent();
        // The caller must supply "flag" and "isReal", because equals is called on both values.
        flag = intent.getStringExtra("flag");

        name_tv.setText(intent.getStringExtra("title"));
        date_tv.setText(intent.getStringExtra("time"));
        details_tv.setText(intent.getStringExtra("content"));

        if (flag.equals("1")) {
            my_titleview.setTitleText("订单通知");
            orderId = intent.getStringExtra("orderId");
            go_to_order_detail_btn.setVisibility(View.VISIBLE);
        } else {
            my_titleview.setTitleText("消息通知");
            go_to_order_detail_btn.setVisibility(View.GONE);
        }

        // Any value other than "0" sends no request, so no result is set and the caller's row
        // stays as it was.
        if (intent.getStringExtra("isReal").equals("0")) {
            //修改消息读取状态
            setMessageRead();
        }

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        go_to_order_detail_btn.setOnClickListener(this);
    }

    public void setMessageRead() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        // The message id is read again from the launching intent's "id" extra.
        map.put("msgId", getIntent().getStringExtra("id"));
        goHttp(Common.HTTP_SET_MESSAGE_READ, "HTTP_SET_MESSAGE_READ", map);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_order_detail_btn:
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("id", orderId);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void httpPostBack(String methodName, ReturnBean returnBean) {
        super.httpPostBack(methodName, returnBean);
        if (methodName.equals("HTTP_SET_MESSAGE_READ")) {
            // The result is set only once the server has answered, not when the screen opens.
            setResult(RESULT_OK);
            // MessageActivity does not put this extra, so the broadcast goes out only when another
            // starter supplies it.
            if(getIntent().getStringExtra("receiver_msg") != null) {
                Intent intent_update_msg_status = new Intent("ACTION_REFRESH_MESSAGE_STATUS");
                sendBroadcast(intent_update_msg_status);
            }

        }
    }
}
