/*
 * Edits a list of registrants, each a map read through the keys "name" and "moblie", shown by
 * JoinContactAdapter wrapped in a header-and-footer adapter. The list starts with one blank row.
 * The footer's add area appends a blank row, and the item listener deletes the row that was
 * clicked. The title bar's right button checks every row and joins the names and numbers into two
 * comma-separated strings sent in one request. Any reply ends the screen with RESULT_OK. The
 * activity changes list directly, so each change is followed by a notify call on the wrapping
 * adapter.
 */
package com.lanlalor.goodlongota.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.JoinContactAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;
import com.zj.view.adapter.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AddJoinContactActivity extends BaseActivity implements View.OnClickListener {

    private TitleView my_titleview;
    private RecyclerView recyclerview;
    private View foot;
    private JoinContactAdapter joinContactAdapter;
    private HeaderAndFooterRecyclerViewAdapter adapter;
    /**
     * One map per registrant; submission reads only its "name" and "moblie" keys.
     */
    private ArrayList<HashMap<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_join_contact);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        initFoot();
        list = new ArrayList<HashMap<String, String>>();
        // One blank row, so the screen opens with a registrant ready to fill in.
        list.add(new HashMap<String, String>());
        // Item clicks from rows go to mOnClickListener, which deletes the clicked row.
        joinContactAdapter = new JoinContactAdapter(this, list, new mOnClickListener());
        adapter = new HeaderAndFooterRecyclerViewAdapter(joinContactAdapter);
        // initFoot must have run before this so foot is not null.
        adapter.addFooterView(foot);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(adapter);

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        my_titleview.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Guards the case where every row has been deleted.
                if (list.size() > 0) {
                    StringBuffer nameSb = new StringBuffer();
                    StringBuffer moblieSb = new StringBuffer();
                    // Rows are checked in order and the first bad row stops with a toast, so the
                    // request goes out only when every row passes.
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
                        // The first entry gets no leading comma. For example, rows "Li" and "Wang"
                        // give "Li,Wang", and their numbers are joined in the same order so
                        // positions match.
                        if (i == 0) {
                            nameSb.append(list.get(i).get("name"));
                            moblieSb.append(list.get(i).get("moblie"));
                        } else {
                            nameSb.append("," + list.get(i).get("name"));
                            moblieSb.append("," + list.get(i).get("moblie"));
                        }
                    }
                    HashMap<String, String> param = new HashMap<>();
                    param.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    param.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    param.put("name", nameSb.toString());
                    param.put("moblie", moblieSb.toString());
                    // The reply comes back through httpPostBack.
                    goHttp(Common.HTTP_ADD_JOIN_MEM, "HTTP_ADD_JOIN_MEM", param);
                } else {
                    ToastUtils.showTextToast(getApplicationContext(), "请添加报名人员");
                }
            }
        });
    }

    private void initFoot() {
        foot = LayoutInflater.from(this).inflate(R.layout.layout_join_user_foot, null);
        LinearLayout add_ll = (LinearLayout) foot.findViewById(R.id.add_ll);
        TextView save_user_tv = (TextView) foot.findViewById(R.id.save_user_tv);
        // Only the add area of this footer is used on this screen.
        save_user_tv.setVisibility(View.GONE);
        // The add click is handled by this activity's onClick.
        add_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_ll:
                list.add(new HashMap<String, String>());
                // The footer comes right after the last row. With no header, the new row is at
                // list.size() - 1, which is announced, and list.size() is the footer position
                // used for the scroll.
                joinContactAdapter.setFocusSelectPosition(list.size() - 1);
                adapter.notifyItemInserted(list.size() - 1);
                recyclerview.smoothScrollToPosition(list.size());
                break;
            default:
                break;
        }
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
        setResult(Activity.RESULT_OK);
        finish();
    }

    private class mOnClickListener implements IOnRecyclerItemListener {

        @Override
        public void onItemClick(View view, int position) {
            // The adapter position is used as the list index, which holds while no header is
            // added. A full refresh rebinds the rows after the removed one. Removing the last row
            // leaves an empty list, which the right-button check reports.
            list.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
