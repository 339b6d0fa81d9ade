/*
 * Shows the user's sign-up contacts fetched from the server, in one of three modes chosen by the
 * "flag" intent extra: picking contacts to return to the caller, viewing the contacts of one
 * order, or managing saved contacts with add, select-all and delete. loadData sends the request,
 * httpPostBack clears and refills the shared list of string maps, and the wrapped adapter redraws
 * it. Each row's selection lives in its map under "isSelected" as "1" or "0". Taps toggle that key
 * only while contactAdapter's type is "1". onAfterUIRun ends the pull-to-refresh animation on both
 * frames after each exchange.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.lanlalor.goodlongota.adapter.ContactAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.JoinMemBean;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 报名联系人
 */
public class SignUpContactActivity extends BaseActivity implements RecyclerAdapterWithHF.OnItemClickListener,View.OnClickListener {

    private TitleView my_titleview;
    private PtrClassicFrameLayout recycler_view_frame;
    private PtrClassicFrameLayout error_view_frame;
    private RelativeLayout foot_rl;
    private TextView add_user_tv;
    private TextView all_check_tv;
    private TextView del_tv;

    private ContactAdapter contactAdapter;
    private RecyclerAdapterWithHF adapter;
    private ArrayList<HashMap<String, String>> list;
    /**
     * The default is replaced in onCreate by the "flag" intent extra before any branch reads it;
     * "1" and "3" share the same fetch request, while "2" also needs orderId.
     */
    private String flag = "1"; //1 选择报名人 ，2 普通显示页面 ，3 编辑状态页面
    private String orderId = "";
    private TipsDialog tipsDialog;
    /**
     * Held as a field rather than a local because the dialog's confirm listener is created only
     * once and reads it later, so it always sends the ids gathered by the latest delete press,
     * e.g. "5,9".
     */
    private StringBuffer selectId; //删除联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequent_contact);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        foot_rl = (RelativeLayout) findViewById(R.id.foot_rl);
        add_user_tv = (TextView) findViewById(R.id.add_user_tv);
        all_check_tv = (TextView) findViewById(R.id.all_check_tv);
        del_tv = (TextView) findViewById(R.id.del_tv);

        RelativeLayout layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
        ImageView empty_img = (ImageView) layout_empty.findViewById(R.id.empty_img);
        TextView empty_context_tv = (TextView) layout_empty.findViewById(R.id.empty_context_tv);
        empty_img.setImageResource(R.mipmap.def_applying_people);
        empty_context_tv.setText("您尚未添加报名人");

        initCommonView(recycler_view_frame);
        // Created before any adapter is built because every branch passes it to ContactAdapter;
        // later loads clear and refill this same object in place instead of replacing it.
        list = new ArrayList<>();

        flag = getIntent().getStringExtra("flag");
        if (flag.equals("1")){
            my_titleview.setTitleText("选择报名人");
            my_titleview.setRightText("确定(0)");
            foot_rl.setVisibility(View.GONE);
            // Pick mode starts the adapter in type "1", so taps toggle selection at once; the
            // right button shows the live selected count.
            contactAdapter = new ContactAdapter(SignUpContactActivity.this, list, "1");

        }else if (flag.equals("2")){
            orderId = getIntent().getStringExtra("orderId");
            my_titleview.setTitleText("报名人");
            my_titleview.setRightText("");
            foot_rl.setVisibility(View.GONE);
            contactAdapter = new ContactAdapter(SignUpContactActivity.this, list, "2");

        }else if(flag.equals("3")){
            my_titleview.setTitleText("常用报名人");
            my_titleview.setRightText("编辑");
            foot_rl.setVisibility(View.VISIBLE);
            // Manage mode starts in display type "2"; the "编辑" right button switches the adapter
            // to "1" and shows the select-all and delete controls.
            contactAdapter = new ContactAdapter(SignUpContactActivity.this, list, "2");
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        // The RecyclerView gets this wrapper, not contactAdapter itself, so item clicks are
        // registered on it and redraws are sent through it.
        adapter = new RecyclerAdapterWithHF(contactAdapter);
        recyclerview.setAdapter(adapter);
        initRefresh();
        isLoadData();

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        my_titleview.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In pick mode, rows whose "isSelected" is "1" become JoinMemBean entries; the
                // phone comes from the "moblie" key. With three rows and only the second selected,
                // a one-item list goes back under "data" with RESULT_OK.
                if (flag.equals("1")){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    ArrayList<JoinMemBean> selectList = new ArrayList<>();
                    for (int i =0;i<list.size();i++){
                        HashMap<String,String> map = list.get(i);
                        if (map.get("isSelected") != null && map.get("isSelected").equals("1")){
                            JoinMemBean bean = new JoinMemBean();
                            bean.setId(map.get("id"));
                            bean.setName(map.get("name"));
                            bean.setPhone(map.get("moblie"));
                            selectList.add(bean);
                        }
                    }
                    // With nothing selected the page stays open and only a toast is shown.
                    if (selectList.size()>0){
                        bundle.putParcelableArrayList("data",selectList);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        ToastUtils.showTextToast(getApplicationContext(),"请选择报名人员");
                    }

                }else if(flag.equals("3")){
                    // Type "1" means edit mode is on, so this press leaves it: every row is reset
                    // to "0", the all-check is cleared and the add button returns. Otherwise the
                    // press enters edit mode.
                    if (contactAdapter.getType().equals("1")){
                        for (int i = 0;i<list.size();i++){
                            list.get(i).put("isSelected","0");
                        }
                        all_check_tv.setSelected(false);
                        my_titleview.setRightText("编辑");
                        add_user_tv.setVisibility(View.VISIBLE);
                        all_check_tv.setVisibility(View.GONE);
                        del_tv.setVisibility(View.GONE);
                        contactAdapter.setType("2");
                        adapter.notifyDataSetChanged();
                    }else{
                        my_titleview.setRightText("完成");
                        add_user_tv.setVisibility(View.GONE);
                        all_check_tv.setVisibility(View.VISIBLE);
                        del_tv.setVisibility(View.VISIBLE);
                        contactAdapter.setType("1");
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
        adapter.setOnItemClickListener(this);
        add_user_tv.setOnClickListener(this);
        all_check_tv.setOnClickListener(this);
        del_tv.setOnClickListener(this);
    }

    private void initRefresh() {
        error_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Both frames run the same fetch on pull, so a refresh works from the list view
                // and from the error view.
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

    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        // The action strings passed here are the keys that httpPostBack matches to tell the
        // responses apart.
        if (flag.equals("1") || flag.equals("3")){
            goHttp(Common.HTTP_GET_JOIN_MEM, "HTTP_GET_JOIN_MEM", map);

        }else if (flag.equals("2")){
            //订单ID
            map.put("orderId",orderId);
            goHttp(Common.HTTP_GET_ORDER_JOIN_MEM, "HTTP_GET_ORDER_JOIN_MEM", map);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_user_tv:
                startActivityForResult(new Intent(SignUpContactActivity.this, AddJoinContactActivity.class), 1);
                break;
            case R.id.all_check_tv:
                // isInto becomes true if any row is unselected or has no "isSelected" key. In that
                // case every row is set to "1"; otherwise all rows were already selected and every
                // row is cleared. With 3 rows and 2 selected, all 3 become "1". With an empty list
                // nothing changes and the button is deselected.
                boolean isInto = false;
                for (int i = 0;i<list.size();i++){
                    HashMap<String,String> map = list.get(i);
                    if (map.get("isSelected") == null || map.get("isSelected").equals("0"))
                        isInto = true;
                }
                if (isInto){
                    all_check_tv.setSelected(true);
                }else{
                    all_check_tv.setSelected(false);
                }
                for (int i = 0;i<list.size();i++){
                    list.get(i).put("isSelected",isInto?"1":"0");
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.del_tv:
                // Rebuilt on each press so ids from an earlier press are not carried over.
                selectId = new StringBuffer();
                for (int i = 0; i<list.size();i++){
                    HashMap<String,String> map = list.get(i);
                    if (map.get("isSelected") != null && map.get("isSelected").equals("1")){
                        // A comma goes in only after the first id, so ids 5 and 9 give "5,9" with
                        // no leading comma.
                        if (selectId.length() >0){
                            selectId.append("," + map.get("id"));
                        }else{
                            selectId.append(map.get("id"));
                        }
                    }
                }
                if (selectId.length() ==0){
                    ToastUtils.showTextToast(getApplicationContext(),"请选择要删除的报名人");
                    return;
                }
                // The dialog and its listener are built on the first delete press only; later
                // presses reuse them.
                if (tipsDialog == null){
                    tipsDialog = new TipsDialog(this);
                    tipsDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tipsDialog.dismiss();
                            HashMap<String,String> map = new HashMap<>();
                            map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                            map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                            map.put("id", selectId.toString());
                            goHttp(Common.HTTP_DEL_JOIN_MEM, "HTTP_DEL_JOIN_MEM", map);
                        }
                    });
                }
                // Type and text are set again before every show, since the same dialog instance is
                // reused.
                tipsDialog.setType(TipsDialog.PUBLIC_1);
                tipsDialog.setContent("确认要删除已选联系人？");
                tipsDialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        // Taps do nothing unless the adapter is in selectable type "1", which covers pick mode and
        // manage mode while editing.
        if (contactAdapter.getType().equals("1")){
            HashMap<String,String> map = list.get(position);
            if (map.get("isSelected") != null && map.get("isSelected").equals("1")){
                map.put("isSelected","0");
            }else{
                map.put("isSelected","1");
            }
            adapter.notifyItemChanged(position);

            // The count is taken again over the whole list after each toggle rather than kept as a
            // running total.
            int selectedCount = 0;
            for (int i = 0;i<list.size();i++){
                if (list.get(i).get("isSelected") != null && list.get(i).get("isSelected").equals("1"))
                    selectedCount ++;
            }
            // Only pick mode shows the count on its confirm button, e.g. "确定(2)".
            if (flag.equals("1")){
                my_titleview.setRightText("确定(" + selectedCount + ")");
            }
            // The all-check mirrors whether every row is now selected: 3 of 3 sets it, 2 of 3
            // clears it.
            if (selectedCount != list.size()){
                all_check_tv.setSelected(false);
            }else{
                all_check_tv.setSelected(true);
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used when opening AddJoinContactActivity from the add
        // button.
        if (resultCode == RESULT_OK && requestCode == 1){
            //在添加页面添加成功后，刷新数据
            isLoadData();
        }
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_GET_JOIN_MEM") || action.equals("HTTP_GET_ORDER_JOIN_MEM")) {
                // The list is cleared before the result is checked, so an empty response leaves no
                // rows from the earlier load.
                list.clear();
                if (!JsonUitl.isNull(returnBean.getObj())) {
                    // A non-empty result picks view 0, the list; the empty branch below picks view
                    // 2.
                    showView(0);
                    if (!JsonUitl.isNull(returnBean.getObj())){
                        DataUtils.parseList(list, returnBean.getObj());
                        adapter.notifyDataSetChanged();
                    }
                    if (flag.equals("1")){
                        my_titleview.setRightText("确定(0)");
                    }else if(flag.equals("2")){
                        my_titleview.setTitleText("报名人(" + list.size() + ")");
                    }else{
                        // "编辑" is restored only when the right text is blank, as the empty branch
                        // leaves it; a "完成" shown during editing is kept.
                        if (my_titleview.getRightText().equals("")){
                            my_titleview.setRightText("编辑");
                        }
                    }
                    // Rows just parsed have no selected state, so the all-check is reset to match.
                    all_check_tv.setSelected(false);
                }else{
                    // With no contacts the page leaves edit mode: the right button text is
                    // blanked, select-all and delete are hidden, add is shown and the adapter
                    // returns to type "2".
                    showView(2);
                    my_titleview.setRightText("");
                    all_check_tv.setSelected(false);
                    add_user_tv.setVisibility(View.VISIBLE);
                    all_check_tv.setVisibility(View.GONE);
                    del_tv.setVisibility(View.GONE);
                    contactAdapter.setType("2");
                }

            } else if(action.equals("HTTP_DEL_JOIN_MEM")){
                // The server's message is shown, then isLoadData is called so the list is fetched
                // again after a delete.
                ToastUtils.showTextToast(getApplicationContext(),returnBean.getMsg());
                isLoadData();
            }
        } catch (JSONException e) {
            // On a parse failure the stack trace is only printed; the list stays as it was when
            // the error was thrown.
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // Both frames are completed because the exchange does not record which one started the
        // pull.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }
}
