/*
 * Shows one institution's details by id and lets the user toggle its collection or open its
 * activity list. loadData sends id, userId and token, and httpPostBack fills the views and keeps
 * shortName for the activity list. A collect toggle or a login return calls the same loadData, so
 * the title's collect text always follows the server.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.zj.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疗养院详情：收藏、机构活动。收藏状态改变后以 RESULT_OK 返回。
 */
public class RecuperateDetailActivity extends BaseActivity {
    private TitleView my_titleview;
    private ImageView logo_img;
    private TextView name_tv, option_tv, address_tv, tel_tv, act_tv, introduce_tv;
    private String id = "";
    /**
     * Filled from the detail response; if the activity list opens before that arrives, it receives
     * an empty name.
     */
    private String shortName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperate_detail);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        logo_img = (ImageView) findViewById(R.id.logo_img);
        name_tv = (TextView) findViewById(R.id.name_tv);
        option_tv = (TextView) findViewById(R.id.option_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        tel_tv = (TextView) findViewById(R.id.tel_tv);
        act_tv = (TextView) findViewById(R.id.act_tv);
        introduce_tv = (TextView) findViewById(R.id.introduce_tv);

        // Must be read before loadData, which sends it as the id parameter; the collect request
        // and the activity list reuse it.
        id = getIntent().getStringExtra("id");
        loadData();

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        my_titleview.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//收藏 / 取消收藏
                if (isLogin()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    // Same toggle request as the activity detail page, told apart only by
                    // moduleMcode and businessId.
                    map.put("moduleMcode", "recuperate_collection");
                    map.put("businessId", id);
                    goHttp(Common.HTTP_SET_COLLECT, "HTTP_SET_COLLECT", map);
                }
            }
        });
        act_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//机构活动
                Intent intent = new Intent(RecuperateDetailActivity.this, HotActActivity.class);
                // type "4" with id and name is what HotActActivity receives from here.
                intent.putExtra("type", "4");
                intent.putExtra("id", id);
                intent.putExtra("name", shortName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        goHttp(Common.HTTP_RECUPERATE_DETAIL, "HTTP_RECUPERATE_DETAIL", map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {//登录后刷新收藏状态
            loadData();
        }
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_RECUPERATE_DETAIL")) {
                JSONObject object = new JSONObject(returnBean.getAttributes());
                shortName = object.optString("shortName");
                ImageLoader.getInstance().displayImage(object.optString("logo"), logo_img, ImageOpetion.getImageOption(R.mipmap.default_img6));
                // The full name is read under the key funllName exactly as spelled; shortName is
                // kept only for the activity list.
                name_tv.setText(object.optString("funllName"));
                option_tv.setText(object.optString("optionName"));
                address_tv.setText("地址：" + object.optString("address"));
                tel_tv.setText("电话：" + object.optString("tel"));
                // The count falls back to "0" when absent and is formatted through recuperate_num.
                act_tv.setText("机构活动　" + String.format(getString(R.string.recuperate_num), object.optString("activityCount", "0")));
                introduce_tv.setText(object.optString("introduce"));
                // Any isCollect other than "1", including a missing one, shows 收藏.
                my_titleview.setRightText(object.optString("isCollect").equals("1") ? "已收藏" : "收藏");
            } else if (action.equals("HTTP_SET_COLLECT")) {
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
                setResult(RESULT_OK);
                // 重新读取收藏状态
                loadData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
