/*
 * Shows the signed-in user's collected activities in a pull-to-refresh list. The user can filter
 * them by status, switch to an edit mode to tick rows, and remove the ticked rows after a
 * confirmation dialog. loadData builds a request from the user's id, token and the current
 * activityStatus filter, and httpPostBack receives the reply, refills the shared list and switches
 * between the list view and the empty view. Each row's map holds a local isSelected flag, and the
 * click handlers, the adapter and the delete request all read it from the same list. A removal, a
 * filter change or an OK result from a started screen calls isLoadData again, and the
 * activityCount seen on the first reply decides whether the screen returns RESULT_OK or
 * RESULT_CANCELED.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.home.ActDetailActivity;
import com.lanlalor.goodlongota.activity.home.HotActActivity;
import com.lanlalor.goodlongota.adapter.CollectActAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.TypeBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.lanlalor.goodlongota.window.SortPopupWindow;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的活动
 */

public class CollectActActivity extends BaseActivity implements View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {
    private RelativeLayout title_rl;
    private RelativeLayout all_check_rl;
    private RelativeLayout left_rl;
    private TextView title_tv;
    private TextView right_tv;
    private TextView all_check_tv;
    private TextView del_tv;
    private SortPopupWindow sortPopupWindow;
    private PtrClassicFrameLayout error_view_frame;//页面错误时刷新的view
    private PtrClassicFrameLayout recycler_view_frame;
    private RecyclerAdapterWithHF adapter;
    private CollectActAdapter collectActAdapter;
    /**
     * Row data shared with CollectActAdapter. Each map holds server fields such as id, plus the
     * local isSelected flag, where "1" means ticked. Deleting and counting treat only "1" as
     * ticked.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * An empty string means no filter, which is the 全部 choice in the popup.
     */
    private String activityStatus = "";//  	2：报名中，3：已截止
    private TipsDialog tipsDialog;
    /**
     * Comma-separated ids of the ticked rows. It is rebuilt on each delete click and read later by
     * the dialog's confirm listener, so it has to stay a field rather than a local variable.
     */
    private StringBuffer selectId;
    /**
     * Holds activityCount from the first list reply and stays empty until then. Later replies
     * compare against it to choose the result code handed back to the caller.
     */
    private String firstNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_act);
        title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        left_rl = (RelativeLayout) findViewById(R.id.left_rl);
        title_tv = (TextView) findViewById(R.id.title_tv);
        right_tv = (TextView) findViewById(R.id.right_tv);
        all_check_rl = (RelativeLayout) findViewById(R.id.all_check_rl);
        all_check_tv = (TextView) findViewById(R.id.all_check_tv);
        del_tv = (TextView) findViewById(R.id.del_tv);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        // Fills the shared empty-state layout with this screen's image and text; go_to_btn inside
        // it opens the activity list.
        RelativeLayout layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
        ImageView empty_img = (ImageView) layout_empty.findViewById(R.id.empty_img);
        TextView empty_context_tv = (TextView) layout_empty.findViewById(R.id.empty_context_tv);
        Button go_to_btn = (Button) layout_empty.findViewById(R.id.go_to_btn);
        empty_img.setImageResource(R.mipmap.def_activity);
        empty_context_tv.setText("还没有任何收藏!");
        go_to_btn.setText("去看看有什么活动");

        initCommonView(recycler_view_frame);

        list = new ArrayList<>();
        collectActAdapter = new CollectActAdapter(this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        // The header/footer wrapper supplies the item-click callback handled in onItemClick, and
        // list changes are notified through this wrapper.
        adapter = new RecyclerAdapterWithHF(collectActAdapter);
        //添加
        recyclerview.setAdapter(adapter);
        initRefresh();
        //第一次加载数据
        isLoadData();


        left_rl.setOnClickListener(this);
        title_tv.setOnClickListener(this);
        right_tv.setOnClickListener(this);
        all_check_tv.setOnClickListener(this);
        del_tv.setOnClickListener(this);
        go_to_btn.setOnClickListener(this);

        adapter.setOnItemClickListener(this);
    }

    /**
     * A pull on either the error view or the list view reloads through loadData. onAfterUIRun ends
     * the refresh animation on both views after each request.
     */
    private void initRefresh() {
        error_view_frame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });

        recycler_view_frame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
    }

    //获取活动列表
    @Override
    public void loadData() {
        // userId and token are read from UserInfoBean on every call, so each refresh uses the
        // current credentials.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        map.put("activityStatus", activityStatus);
        map.put("moduleCode", "activity_collection");//我收藏的活动页面：activity_collection

        // The action tag HTTP_GET_COLLECTION_LIST is the string httpPostBack matches to handle
        // this reply.
        goHttp(Common.HTTP_GET_COLLECTION_LIST, "HTTP_GET_COLLECTION_LIST", map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rl:
                finish();
                break;
            case R.id.title_tv:
                // 筛选
                if (sortPopupWindow == null) {
                    sortPopupWindow = new SortPopupWindow(this, new IOnRecyclerItemListener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            // Maps position to activityStatus: 0 clears the filter, 1 sets "2" and
                            // 2 sets "3". Any other position leaves the filter unchanged but still
                            // dismisses the popup and reloads.
                            switch (position) {
                                case 0:
                                    activityStatus = "";
                                    title_tv.setText("全部");
                                    break;
                                case 1:
                                    activityStatus = "2";
                                    title_tv.setText("报名中");
                                    break;
                                case 2:
                                    activityStatus = "3";
                                    title_tv.setText("已截止");
                                    break;
                            }
                            sortPopupWindow.dismiss();
                            isLoadData();
                        }
                    });
                }
                // The option list is rebuilt on every click. The listener above maps by position,
                // so only the order of these entries matters, not their TypeBean ids.
                ArrayList<TypeBean> typelist = new ArrayList<TypeBean>();
                typelist.add(new TypeBean("1", "全部"));
                typelist.add(new TypeBean("2", "报名中"));
                typelist.add(new TypeBean("3", "已截止"));
                sortPopupWindow.setList(typelist);
                sortPopupWindow.showAsDropDown(title_rl);

                break;
            case R.id.right_tv:
                //编辑
                if (collectActAdapter.getCheckVisibile()) {//正在编辑
                    //取消全选
                    for (int i = 0, size = list.size(); i < size; i++) {
                        list.get(i).put("isSelected", "0");
                    }
                    all_check_tv.setSelected(false);
                    right_tv.setText("编辑");
                    all_check_rl.setVisibility(View.GONE);
                    collectActAdapter.setCheckVisibile(false);
                } else {
                    right_tv.setText("完成");
                    all_check_rl.setVisibility(View.VISIBLE);
                    collectActAdapter.setCheckVisibile(true);
                }
                // Redraws the whole list because checkbox visibility changes for every row.
                adapter.notifyDataSetChanged();

                break;
            case R.id.all_check_tv:
                //全选或取消全选
                boolean isInto = false;
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, String> map = list.get(i);
                    if (map.get("isSelected") == null || map.get("isSelected").equals("0")) {
                        isInto = true;
                    }
                }
                if (isInto) {
                    all_check_tv.setSelected(true);
                } else {
                    all_check_tv.setSelected(false);
                }
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).put("isSelected", isInto ? "1" : "0");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.del_tv:
                // Joins the ids of rows flagged "1" with commas; for example, ticked rows with ids
                // 7 and 9 give "7,9".
                selectId = new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, String> map = list.get(i);
                    if (map.get("isSelected") != null && map.get("isSelected").equals("1")) {
                        if (selectId.length() > 0) {
                            selectId.append("," + map.get("id"));
                        } else {
                            selectId.append(map.get("id"));
                        }
                    }
                }
                // If nothing is ticked, only a toast is shown: no dialog opens and no request is
                // sent.
                if (selectId.length() == 0) {
                    ToastUtils.showTextToast(getApplicationContext(), "请选择要删除的活动");
                    return;
                }
                // The confirm listener reads the selectId field when it runs, so the reused dialog
                // always sends the ids from the latest delete click.
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog(this);
                    tipsDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tipsDialog.dismiss();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                            map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                            map.put("moduleMcode", "activity_collection");
                            map.put("businessId", selectId.toString());
                            // The reply to HTTP_SET_COLLECT is handled in httpPostBack, which
                            // shows the server message and reloads the list.
                            goHttp(Common.HTTP_SET_COLLECT, "HTTP_SET_COLLECT", map);

                        }
                    });
                }
                tipsDialog.setType(TipsDialog.DEL_COLLECT);
                tipsDialog.show();

                break;
            case R.id.go_to_btn:
                //看看有什么活动
                startActivityForResult(new Intent(this, HotActActivity.class).putExtra("type","2"), 1);
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        // Outside edit mode, a tap opens the detail screen for the row's id. In edit mode, it
        // toggles that row's tick instead.
        if (!collectActAdapter.getCheckVisibile()) {
            //跳转到详情页面
            Intent intent = new Intent(this, ActDetailActivity.class);
            intent.putExtra("activityId", list.get(position).get("id"));
            startActivityForResult(intent, 2);
        } else {
            //编辑状态下
            HashMap<String, String> map = list.get(position);
            // Only "1" counts as ticked, so a missing or any other value flips to "1".
            if (map.get("isSelected") != null && map.get("isSelected").equals("1")) {
                map.put("isSelected", "0");
            } else {
                map.put("isSelected", "1");
            }
            adapter.notifyItemChanged(position);

            //全选取消判断
            int selectedCount = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("isSelected") != null && list.get(i).get("isSelected").equals("1")) {
                    selectedCount += 1;
                }
            }
            if (selectedCount != list.size()) {
                all_check_tv.setSelected(false);
            } else {
                all_check_tv.setSelected(true);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from both request codes, 1 and 2, arrive here. Only RESULT_OK triggers a reload;
        // any other result keeps the list as it is.
        if (resultCode == RESULT_OK) {
            isLoadData();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // Runs after each request finishes. Ending the refresh on both frames stops whichever one
        // was pulled.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);

        try {
            if (action.equals("HTTP_GET_COLLECTION_LIST")) {
                // Each list reply resets select-all and empties the list before refilling it, so
                // rows never pile up across reloads.
                all_check_tv.setSelected(false);
                list.clear();
                JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
                // The first reply records activityCount. Later replies set RESULT_OK when the
                // count differs from that first value and RESULT_CANCELED when it matches. For
                // example, if the first count is 5 and it drops to 3 after deleting two rows, the
                // caller gets RESULT_OK.
                if (firstNum.equals("")) {
                    firstNum = jsonObject.optString("activityCount");
                } else {
                    if (firstNum.equals(jsonObject.optString("activityCount"))) {
                        setResult(RESULT_CANCELED);
                    } else {
                        setResult(RESULT_OK);
                    }
                }

                // A non-empty activityList shows the list view and restores the 编辑 label if the
                // empty state cleared it. The current edit mode is kept.
                if (!JsonUitl.isNull(jsonObject.optString("activityList"))) {//还有不为空的界面显示
                    showView(0);
                    if (right_tv.getText().toString().equals("")) {
                        right_tv.setText("编辑");
                    }
                    if (!JsonUitl.isNull(jsonObject.optString("activityList"))) {
                        // parseList fills the shared list that CollectActAdapter reads, and the
                        // wrapper is then told to redraw.
                        DataUtils.parseList(list, jsonObject.optString("activityList"));
                        adapter.notifyDataSetChanged();
                    }


                } else {
                    // With no activities, the screen leaves edit mode, hides the select-all bar
                    // and the edit label, and shows the empty state.
                    right_tv.setText("");
                    all_check_tv.setSelected(false);
                    all_check_rl.setVisibility(View.GONE);
                    collectActAdapter.setCheckVisibile(false);
                    showView(2);
                }

            } else if (action.equals("HTTP_SET_COLLECT")) {
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
                // Reloading after a removal also compares the new activityCount with the first one
                // again, which updates the result code.
                isLoadData();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
