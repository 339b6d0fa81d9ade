/*
 * Shows one activity's details, loaded by the id in the intent. From here the user can toggle
 * collection, open signed-up friends, comments and past editions, or sign up. loadData sends the
 * detail request, and httpPostBack fills every view and caches the picture, name, time and price
 * that the sign-up page receives. After a collect toggle or a successful sign-up, the screen is
 * reloaded from the server rather than patched locally.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.DateUtils;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情：收藏、评价、报名好友、往届活动与报名。收藏状态改变或报名成功后以 RESULT_OK 返回。
 */
public class ActDetailActivity extends BaseActivity implements View.OnClickListener {
    private TitleView my_titleview;
    private ImageView act_img;
    private TextView act_name_tv, act_price_tv, act_time_tv, act_sign_end_tv, act_city_tv;
    private TextView join_friends_tv, comment_tv, his_act_tv, act_introduce_tv;
    private Button sign_up_btn;

    private String activityId = "";
    private String activityPic = "", activityName = "", activityTime = "", activityPrice = "";
    private String isCollect = "0";//1：已收藏
    /**
     * Refilled on each detail response and handed whole to the friends page. It is an ArrayList of
     * HashMaps, which is Serializable, so it can travel as an intent extra.
     */
    private ArrayList<HashMap<String, String>> joinFriendList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_detail);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        act_img = (ImageView) findViewById(R.id.act_img);
        act_name_tv = (TextView) findViewById(R.id.act_name_tv);
        act_price_tv = (TextView) findViewById(R.id.act_price_tv);
        act_time_tv = (TextView) findViewById(R.id.act_time_tv);
        act_sign_end_tv = (TextView) findViewById(R.id.act_sign_end_tv);
        act_city_tv = (TextView) findViewById(R.id.act_city_tv);
        join_friends_tv = (TextView) findViewById(R.id.join_friends_tv);
        comment_tv = (TextView) findViewById(R.id.comment_tv);
        his_act_tv = (TextView) findViewById(R.id.his_act_tv);
        act_introduce_tv = (TextView) findViewById(R.id.act_introduce_tv);
        sign_up_btn = (Button) findViewById(R.id.sign_up_btn);

        // Must be read before loadData, which sends it as the activityId parameter; the collect
        // request and the sub-pages reuse it.
        activityId = getIntent().getStringExtra("activityId");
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
                    map.put("moduleMcode", "activity_collection");
                    map.put("businessId", activityId);
                    // The request carries no current state, only module and business id, so it
                    // acts as a toggle. The new state is read back by the reload in httpPostBack.
                    goHttp(Common.HTTP_SET_COLLECT, "HTTP_SET_COLLECT", map);
                }
            }
        });
        join_friends_tv.setOnClickListener(this);
        comment_tv.setOnClickListener(this);
        his_act_tv.setOnClickListener(this);
        sign_up_btn.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("activityId", activityId);
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        goHttp(Common.HTTP_ACT_DETAIL, "HTTP_ACT_DETAIL", map);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.join_friends_tv://报名好友
                intent = new Intent(this, JoinFriendsActivity.class);
                // Passes the list from the latest detail response; if that has not arrived yet,
                // the list is empty.
                intent.putExtra("data", joinFriendList);
                startActivity(intent);
                break;
            case R.id.comment_tv://活动评价
                intent = new Intent(this, CommentActivity.class);
                intent.putExtra("id", activityId);
                startActivity(intent);
                break;
            case R.id.his_act_tv://往届活动
                intent = new Intent(this, HotActActivity.class);
                // type "5" together with activityId is what HotActActivity receives from this
                // page; RecuperateDetailActivity sends type "4" with id instead.
                intent.putExtra("type", "5");
                intent.putExtra("activityId", activityId);
                startActivity(intent);
                break;
            case R.id.sign_up_btn://报名
                if (isLogin()) {
                    intent = new Intent(this, FillJoinInfoActivity.class);
                    intent.putExtra("activityId", activityId);
                    intent.putExtra("activityPic", activityPic);
                    intent.putExtra("activityName", activityName);
                    intent.putExtra("activityTime", activityTime);
                    intent.putExtra("activityPrice", activityPrice);
                    // Request code 1 links the sign-up result to onActivityResult, which reloads
                    // and passes RESULT_OK on to this page's caller.
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored, whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {//报名成功
            setResult(RESULT_OK);
            loadData();
        } else if (requestCode == 100) {//登录后刷新收藏状态
            loadData();
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转为给定格式
     */
    private String formatDate(String date, String pattern) {
        // Parses the full timestamp and reformats it. With "yyyy.MM.dd", the time part is dropped
        // and the date is written with dots.
        return DateUtils.dateToString(DateUtils.dateStringToDate(date), pattern);
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_ACT_DETAIL")) {
                // Detail fields come from getAttributes. A malformed body throws JSONException,
                // which is caught below and leaves the previous values on screen.
                JSONObject object = new JSONObject(returnBean.getAttributes());
                activityPic = object.optString("activityPic");
                activityName = object.optString("activityName");
                activityPrice = object.optString("activityPrice");
                // Builds "start至end" with both dates in yyyy.MM.dd; the string is shown here and
                // also passed to the sign-up page.
                activityTime = formatDate(object.optString("activityStartTime"), "yyyy.MM.dd") + "至"
                        + formatDate(object.optString("activityEndTime"), "yyyy.MM.dd");

                ImageLoader.getInstance().displayImage(activityPic, act_img, ImageOpetion.getImageOption(R.mipmap.default_img6));
                act_name_tv.setText(activityName);
                act_price_tv.setText(String.format(getString(R.string.price), activityPrice));
                act_time_tv.setText("活动时间：" + activityTime);
                act_sign_end_tv.setText("报名截止：" + formatDate(object.optString("activitySignEndTime"), "yyyy.MM.dd HH:mm"));
                act_city_tv.setText(String.format(getString(R.string.start_city), object.optString("sendCity"))
                        + "　目的地：" + object.optString("aimCity"));
                act_introduce_tv.setText(object.optString("introduce"));

                // Cleared first so that a reload replaces the rows instead of appending. When
                // JsonUitl.isNull reports the field empty, the list stays empty and the count
                // shows 0.
                joinFriendList.clear();
                if (!JsonUitl.isNull(object.optString("joinFriendList"))) {
                    DataUtils.parseList(joinFriendList, object.optString("joinFriendList"));
                }
                join_friends_tv.setText("报名好友(" + joinFriendList.size() + ")");
                // Missing counts fall back to "0" through the optString default.
                comment_tv.setText("活动评价(" + object.optString("commentCount", "0") + ")");
                his_act_tv.setText("往届活动(" + object.optString("hisCount", "0") + ")");

                // optString yields "" when isCollect is absent, which is shown as not collected.
                isCollect = object.optString("isCollect");
                my_titleview.setRightText(isCollect.equals("1") ? "已收藏" : "收藏");

                // 状态 3：报名已截止
                if (object.optString("activityStatus").equals("3")) {
                    sign_up_btn.setEnabled(false);
                    sign_up_btn.setText("报名已截止");
                } else {
                    sign_up_btn.setText("立即报名");
                }
            } else if (action.equals("HTTP_SET_COLLECT")) {
                // Shows the server message as-is, and records RESULT_OK for whoever started this
                // page because the collection state changed.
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
