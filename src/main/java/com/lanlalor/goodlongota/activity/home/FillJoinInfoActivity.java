/*
 * Collects the attendees for one event and submits the sign-up. Event details read from the Intent
 * fill a header, and a footer lets the user append blank attendee rows or save them. The title's
 * right button picks saved contacts from SignUpContactActivity, which are merged in without
 * duplicates. Every attendee is a HashMap in one list shared with JoinContactAdapter, and
 * refresh() recomputes the member count and total price after each change. Submitting validates
 * every row, posts the list as JSON, and then opens either payment or the result screen depending
 * on the returned order amount.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.MathUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.me.SignUpContactActivity;
import com.lanlalor.goodlongota.adapter.JoinContactAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.JoinMemBean;
import com.lanlalor.goodlongota.bean.PayBean;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;
import com.zj.view.adapter.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 填写报名信息
 */
public class FillJoinInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from Intent extras in onCreate. activityPrice stays a string and is converted to a
     * number only in refresh() when the total is computed.
     */
    private String activityId = "";
    private String activityPic = "";
    private String activityName = "";
    private String activityTime = "";
    private String activityPrice = "";
    private View header;
    private View foot;


    private TitleView my_titleview;
    private RecyclerView recyclerview;
    private TextView mem_size_tv;
    private TextView totle_money_tv;


    /**
     * Wraps joinContactAdapter with one header and one footer, so a row at list index i appears at
     * adapter position i + 1.
     */
    private HeaderAndFooterRecyclerViewAdapter adapter;
    /**
     * Each row uses the keys "name" and "moblie" (spelled this way throughout), plus "id" for rows
     * that came from picked contacts.
     */
    private ArrayList<HashMap<String, String>> list;
    private JoinContactAdapter joinContactAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_join_info);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        mem_size_tv = (TextView) findViewById(R.id.mem_size_tv);
        totle_money_tv = (TextView) findViewById(R.id.totle_money_tv);
        Button submit_btn = (Button) findViewById(R.id.submit_btn);


        activityId = getIntent().getStringExtra("activityId");
        activityPic = getIntent().getStringExtra("activityPic");
        activityName = getIntent().getStringExtra("activityName");
        activityTime = getIntent().getStringExtra("activityTime");
        activityPrice = getIntent().getStringExtra("activityPrice");

        // Must run after the extras are read, because the header displays them. Both views must
        // also exist before addHeaderView and addFooterView are called below.
        initHeader();
        initFoot();

        list = new ArrayList<>();
        joinContactAdapter = new JoinContactAdapter(this, list, new mOnItemClickListener());
        adapter = new HeaderAndFooterRecyclerViewAdapter(joinContactAdapter);
        adapter.addHeaderView(header);
        adapter.addFooterView(foot);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(adapter);

        // Shows a count of 0 and the total for an empty list before any rows exist.
        refresh();

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        my_titleview.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(FillJoinInfoActivity.this, SignUpContactActivity.class);
                it.putExtra("flag", "1");
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(it, 1);
            }
        });

        submit_btn.setOnClickListener(this);
    }

    private void initHeader() {
        header = LayoutInflater.from(FillJoinInfoActivity.this).inflate(R.layout.layout_join_user_header, null);

        ImageView img = (ImageView) header.findViewById(R.id.img);
        TextView name_tv = (TextView) header.findViewById(R.id.name_tv);
        TextView instruction_tv = (TextView) header.findViewById(R.id.instruction_tv);
        TextView price_tv = (TextView) header.findViewById(R.id.price_tv);

        ImageLoader.getInstance().displayImage(activityPic, img, ImageOpetion.getImageOption());
        name_tv.setText(activityName);
        instruction_tv.setText(activityTime);
        // The price is shown per person.
        price_tv.setText(activityPrice + "/人");

    }

    private void initFoot() {
        foot = LayoutInflater.from(FillJoinInfoActivity.this).inflate(R.layout.layout_join_user_foot, null);
        LinearLayout add_ll = (LinearLayout) foot.findViewById(R.id.add_ll);
        TextView save_user_tv = (TextView) foot.findViewById(R.id.save_user_tv);

        // Both footer controls, like submit_btn, are routed to this activity's onClick switch.
        add_ll.setOnClickListener(this);
        save_user_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_ll:
                // The new row is an empty map, so its name and phone are null until filled in.
                // Save or submit stops at this row until then.
                list.add(new HashMap<String, String>());
                // Takes the list index of the new row, not its adapter position.
                joinContactAdapter.setFocusSelectPosition(list.size() - 1);
                // Adapter positions are header 0, rows 1..n and footer n+1. With 3 rows the new
                // row sits at 3 and the footer at 4; the new row is announced and the list scrolls
                // to the footer just below it.
                adapter.notifyItemInserted(list.size());
                recyclerview.smoothScrollToPosition(list.size() + 1);
                refresh();
                break;
            case R.id.save_user_tv:
                // Rows are checked in order and the first bad row shows a toast and returns, so no
                // request is sent. The phone check rejects only values shorter than 11 characters.
                if (list.size() > 0) {

                    StringBuffer nameSb = new StringBuffer();
                    StringBuffer moblieSb = new StringBuffer();

                    for (int i = 0; i < list.size(); i++) {
                        if (StringUtil.isNull(list.get(i).get("name"))) {
                            ToastUtils.showTextToast(getApplicationContext(), "报名人姓名不能为空");
                            return;
                        } else if (StringUtil.isNull(list.get(i).get("moblie"))) {
                            ToastUtils.showTextToast(getApplicationContext(), "报名人手机不能为空");
                            return;
                        } else if (list.get(i).get("moblie").length() < 11) {
                            ToastUtils.showTextToast(getApplicationContext(), "报名人\"" + list.get(i).get("name") + "\"手机有误");
                            return;
                        }

                        // Joins with commas and no leading separator: names a and b give "a,b",
                        // and the phones are joined the same way, so both strings stay aligned by
                        // position.
                        if (i == 0) {
                            nameSb.append(list.get(i).get("name"));
                            moblieSb.append(list.get(i).get("moblie"));
                        } else {
                            nameSb.append("," + list.get(i).get("name"));
                            moblieSb.append("," + list.get(i).get("moblie"));
                        }
                    }


                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    map.put("name", nameSb.toString());
                    map.put("moblie", moblieSb.toString());
                    goHttp(Common.HTTP_ADD_JOIN_MEM, "HTTP_ADD_JOIN_MEM", map);
                } else {
                    ToastUtils.showTextToast(getApplicationContext(), "请添加报名人员");
                }

                break;

            case R.id.submit_btn:
                // Applies the same checks as saving but builds no joined strings, because the
                // whole list is sent as JSON instead.
                if (list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        if (StringUtil.isNull(list.get(i).get("name"))) {
                            ToastUtils.showTextToast(getApplicationContext(), "报名人姓名不能为空");
                            return;
                        } else if (StringUtil.isNull(list.get(i).get("moblie"))) {
                            ToastUtils.showTextToast(getApplicationContext(), "报名人手机不能为空");
                            return;
                        } else if (list.get(i).get("moblie").length() < 11) {
                            ToastUtils.showTextToast(getApplicationContext(), "报名人\"" + list.get(i).get("name") + "\"手机有误");
                            return;
                        }
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    map.put("activityId", activityId);
                    // The key listActivitySignUpMem and the braces are built by string
                    // concatenation around whatever DataUtils.setListToJson returns.
                    map.put("memberJson", "{listActivitySignUpMem:" + DataUtils.setListToJson(list) + "}");
                    goHttp(Common.HTTP_ACT_SIGN_UP, "HTTP_ACT_SIGN_UP", map);
                } else {
                    ToastUtils.showTextToast(getApplicationContext(), "请添加报名人员");
                }

                break;
        }
    }

    private class mOnItemClickListener implements IOnRecyclerItemListener {
        @Override
        public void onItemClick(View view, int position) {
            // Subtracts one because the header takes adapter position 0. Tapping the row at
            // position 2 removes list index 1.
            list.remove(position - 1);
            adapter.notifyDataSetChanged();
            refresh();
        }
    }

    private void refresh() {
        mem_size_tv.setText(list.size() + "");

        // Total is the unit price times the row count. A price of "50" with 3 rows gives 150.0,
        // which is then passed through reserved2Decimals and subZeroAndDot before display.
        double totleMoney = StringUtil.stringToDouble(activityPrice) * list.size();
        String totleMoneyStr = MathUtils.subZeroAndDot(MathUtils.reserved2Decimals(String.valueOf(totleMoney)));

        totle_money_tv.setText("¥" + totleMoneyStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ArrayList<JoinMemBean> selectList = data.getExtras().getParcelableArrayList("data");

                    for (int i = 0; i < selectList.size(); i++) {
                        JoinMemBean bean = selectList.get(i);

                        // A picked contact is skipped when any existing row has the same non-empty
                        // name and the same phone. Rows with an empty name or phone never match.
                        // Because added contacts join the list at once, a contact repeated within
                        // selectList is added only once.
                        boolean isInto = false;
                        for (int j = 0; j < list.size(); j++) {
                            if (!StringUtil.isNull(list.get(j).get("name")) && !StringUtil.isNull(list.get(j).get("moblie"))) {
                                if (list.get(j).get("name").equals(bean.getName()) && list.get(j).get("moblie").equals(bean.getPhone())) {
                                    isInto = true;
                                    break;
                                }
                            }
                        }

                        if (!isInto) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", bean.getId());
                            map.put("name", bean.getName());
                            map.put("moblie", bean.getPhone());
                            list.add(map);
                        }
                    }

                    // The merge can add several rows anywhere past the old end, so the whole
                    // adapter is refreshed along with the totals.
                    adapter.notifyDataSetChanged();
                    refresh();
                    break;
            }
        }
    }

    @Override
    public void httpPostBack(String action, ReturnBean msg) {
        super.httpPostBack(action, msg);
        // Saving attendees only reports the server message and stays on this screen.
        if (action.equals("HTTP_ADD_JOIN_MEM")) {
            ToastUtils.showTextToast(getApplicationContext(), msg.getMsg());
        } else if (action.equals("HTTP_ACT_SIGN_UP")) {
            PayBean order = JsonUitl.stringToObject(msg.getAttributes(), PayBean.class);

            // A non-zero amount goes to PayActivity with the parsed order. A zero amount skips
            // payment and opens PayResultActivity with the order id and type "2".
            if (StringUtil.stringToDouble(order.getOrderAmount()) != 0) {
                Intent intent = new Intent(FillJoinInfoActivity.this,
                        PayActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);

            } else {
                Intent it = new Intent(FillJoinInfoActivity.this, PayResultActivity.class);
                it.putExtra("id", order.getId());
                it.putExtra("type", "2");
                startActivity(it);
            }

            // Runs after either branch, so the calling screen receives RESULT_OK whether or not
            // payment is still pending.
            setResult(RESULT_OK);
            finish();
        }
    }
}
