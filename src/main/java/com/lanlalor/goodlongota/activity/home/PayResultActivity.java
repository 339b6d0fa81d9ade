/*
 * Shows the page reached after an order is paid or submitted, titled by the optional type extra,
 * and offers two exits: the order's details or the main screen.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.me.OrderDetailActivity;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.zj.view.TitleView;

//支付结果页面
public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private TitleView my_titleview;
    /**
     * Stays "1" when the intent carries no type, as with the launch from PayActivity.
     */
    private String type = "1";//1 支付成功  其他 提交成功
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        Button continue_btn = (Button) findViewById(R.id.continue_btn);
        Button back_home_btn = (Button) findViewById(R.id.back_home_btn);
        //接收传值
        id = getIntent().getStringExtra("id");
        if (getIntent().getStringExtra("type") != null) {
            type = getIntent().getStringExtra("type");
        }
        if (type.equals("1")) {
            my_titleview.setTitleText("支付成功");
        } else {
            my_titleview.setTitleText("提交成功");
        }


        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        continue_btn.setOnClickListener(this);
        back_home_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_btn:
                // Opens the order's details and closes this page, so back doesn't return here.
                Intent intent = new Intent(PayResultActivity.this, OrderDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                finish();
                break;
            case R.id.back_home_btn:
                Intent intent1 = new Intent(PayResultActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the front and finishes the
                // activities above it in the task.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
                break;
        }
    }
}
