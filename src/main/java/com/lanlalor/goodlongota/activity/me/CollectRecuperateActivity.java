/*
 * Shows the user's collected recuperate entries in a pull-to-refresh list, where they can open an
 * entry or switch to an edit mode to select entries and remove them. The list of string maps is
 * shared with CollectRecuperateAdapter. Each row's selection is kept in its own map under
 * "isSelected" as "1", or as "0" or absent for unselected, and the title's right button toggles
 * the adapter's checkbox mode. loadData sends the request, and its reply comes back in
 * httpPostBack under the tag HTTP_GET_COLLECTION_LIST, where the list is refilled in place. A
 * confirmed delete sends HTTP_SET_COLLECT, and its reply triggers a reload.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.lanlalor.goodlongota.activity.home.RecuperateActivity;
import com.lanlalor.goodlongota.activity.home.RecuperateDetailActivity;
import com.lanlalor.goodlongota.adapter.CollectRecuperateAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//疗养院收藏
public class CollectRecuperateActivity extends BaseActivity implements View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {

    private TitleView my_titleview;
    private TextView all_check_tv, del_tv;
    private RelativeLayout all_check_rl;
    /**
     * Two pull-to-refresh frames, one around the error view and one around the list; both run
     * loadData when pulled and both are completed in onAfterUIRun.
     */
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;

    /**
     * Rows shown by the adapter; httpPostBack clears and refills this same list, and each map
     * holds the server fields plus the local "isSelected" flag.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Header/footer wrapper around collectRecuperateAdapter; redraws and item clicks go through
     * this wrapper.
     */
    private RecyclerAdapterWithHF adapter;
    private CollectRecuperateAdapter collectRecuperateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_recuperate);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        all_check_rl = (RelativeLayout) findViewById(R.id.all_check_rl);
        all_check_tv = (TextView) findViewById(R.id.all_check_tv);
        del_tv = (TextView) findViewById(R.id.del_tv);

        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);

        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        RelativeLayout layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);

        ImageView empty_img = (ImageView) layout_empty.findViewById(R.id.empty_img);
        TextView empty_context_tv = (TextView) layout_empty.findViewById(R.id.empty_context_tv);
        Button go_to_btn = (Button) layout_empty.findViewById(R.id.go_to_btn);
        // Customises the shared empty layout for this screen; its button opens the listing through
        // the go_to_btn case in onClick.
        empty_img.setImageResource(R.mipmap.def_nursing_home);
        empty_context_tv.setText("还没有任何收藏!");
        go_to_btn.setText("去看看有什么养老院");

        initCommonView(recycler_view_frame);

        list = new ArrayList<>();
        collectRecuperateAdapter = new CollectRecuperateAdapter(this, list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);

        // The divider is transparent, so it only adds a vertical gap of layout_dimen_30 between
        // rows.
        recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(ContextCompat.getColor(this, R.color.transparent)).sizeResId(R.dimen.layout_dimen_30).build());
        adapter = new RecyclerAdapterWithHF(collectRecuperateAdapter);
        recyclerview.setAdapter(adapter);

        initRefresh();

        isLoadData();

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        my_titleview.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving edit mode clears every row's selection so nothing stays marked for a
                // later delete, and it also resets select-all and hides the bottom bar; entering
                // edit mode only shows the checkboxes and the bar.
                if (collectRecuperateAdapter.getCheckVisibile()) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).put("isSelected", "0");
                    }
                    all_check_tv.setSelected(false);
                    my_titleview.setRightText("编辑");
                    all_check_rl.setVisibility(View.GONE);
                    collectRecuperateAdapter.setCheckVisibile(false);
                } else {
                    my_titleview.setRightText("完成");
                    all_check_rl.setVisibility(View.VISIBLE);
                    collectRecuperateAdapter.setCheckVisibile(true);
                }
                // A full redraw is used in both branches because the checkbox visibility of every
                // row changes.
                adapter.notifyDataSetChanged();

            }
        });
        all_check_tv.setOnClickListener(this);
        del_tv.setOnClickListener(this);
        go_to_btn.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
    }

    private void initRefresh() {
        // Both frames refresh the same way, so pulling the error view retries the same request as
        // pulling the list.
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

    @Override
    public void loadData() {
        // Asks for the user's collections with moduleCode recuperate_collection and an empty
        // activityStatus; the tag string must match the branch in httpPostBack.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        map.put("activityStatus", "");
        map.put("moduleCode", "recuperate_collection");
        goHttp(Common.HTTP_GET_COLLECTION_LIST, "HTTP_GET_COLLECTION_LIST", map);
    }

    /**
     * recuperateCount from the first handled load, or empty before any load has been handled;
     * later loads compare against it to set the activity result.
     */
    private String firstNum = "";

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_GET_COLLECTION_LIST")) {
                // Every reload drops the old rows and the select-all state, so stale selections
                // never survive a refresh.
                all_check_tv.setSelected(false);
                list.clear();
                JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
                // Later counts are compared with the first value, not the previous one. Example:
                // the first load reports 5, so firstNum becomes "5" and no result is set. A later
                // load reporting 4 sets RESULT_OK, and one reporting 5 again sets RESULT_CANCELED.
                if (firstNum.equals("")) {
                    firstNum = jsonObject.optString("recuperateCount");
                } else if (firstNum.equals(jsonObject.optString("recuperateCount"))) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK);
                }
                // For a non-empty list, view state 0 is shown and the Edit label is restored only
                // when an earlier empty result blanked it, so an open edit mode keeps its Done
                // label.
                if (!JsonUitl.isNull(jsonObject.optString("recuperateList"))) {
                    showView(0);
                    if (my_titleview.getRightText().equals("")) {
                        my_titleview.setRightText("编辑");
                    }
                    if (!JsonUitl.isNull(jsonObject.optString("recuperateList"))) {

                        // Fills list from the JSON array text, then redraws.
                        DataUtils.parseList(list, jsonObject.optString("recuperateList"));
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // For an empty list, the Edit button is removed, edit mode and select-all are
                    // turned off, and view state 2 is shown.
                    my_titleview.setRightText("");
                    all_check_tv.setSelected(false);
                    all_check_rl.setVisibility(View.GONE);
                    collectRecuperateAdapter.setCheckVisibile(false);
                    showView(2);
                }

            } else if (action.equals("HTTP_SET_COLLECT")) {
                // After a delete reply, the server message is shown and the data is loaded again,
                // so the activity result is recomputed from the new count.
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
                isLoadData();
            }

        } catch (JSONException e) {
            // A malformed attributes string is only logged.
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_check_tv://选定

                // Select-all toggles. If any row is unselected (missing or "0"), every row becomes
                // "1" and the button turns on; only when all rows are already "1" are they all
                // cleared. Example: rows 1,0,1 all become 1, and rows 1,1,1 all become 0.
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
            case R.id.del_tv://删除
                // Joins the selected rows' ids with commas. For example, selected ids 12 and 30
                // give "12,30", which is sent as businessId.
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
                if (selectId.length() == 0) {
                    ToastUtils.showTextToast(getApplicationContext(), "请选择要删除的疗养院");
                    return;
                }
                // The dialog and its listener are made once and reused; the listener reads the
                // selectId field when confirm is tapped, so it sends the ids gathered by the
                // latest delete tap.
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog(this);
                    tipsDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tipsDialog.dismiss();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                            map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                            map.put("moduleMcode", "recuperate_collection");
                            map.put("businessId", selectId.toString());
                            goHttp(Common.HTTP_SET_COLLECT, "HTTP_SET_COLLECT", map);
                        }
                    });
                }

                tipsDialog.setType(TipsDialog.DEL_COLLECT);
                tipsDialog.show();
                break;
            case R.id.go_to_btn:
                // Opens the listing with flag "1" under request 1; a RESULT_OK return reloads
                // through onActivityResult.
                startActivityForResult(new Intent(this, RecuperateActivity.class).putExtra("flag", "1"), 1);
                break;
        }
    }

    private TipsDialog tipsDialog;
    /**
     * Ids of the rows chosen at the last delete tap, rebuilt on each tap and read by the dialog's
     * confirm listener.
     */
    private StringBuffer selectId;

    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        // Outside edit mode, a tap opens the detail screen for the row's id under request 2. In
        // edit mode, the tap flips that row's isSelected and redraws only that item.
        if (!collectRecuperateAdapter.getCheckVisibile()) {
            Intent intent = new Intent(this, RecuperateDetailActivity.class);
            intent.putExtra("id", list.get(position).get("id"));
            startActivityForResult(intent, 2);
        } else {
            HashMap<String, String> map = list.get(position);
            if (map.get("isSelected") != null && map.get("isSelected").equals("1")) {
                map.put("isSelected", "0");
            } else {
                map.put("isSelected", "1");
            }
            adapter.notifyItemChanged(position);
            // Recounts the selected rows so select-all is on only when every row is selected; for
            // example, 3 of 3 selected turns it on and 2 of 3 turns it off.
            int selected = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("isSelected") != null && list.get(i).get("isSelected").equals("1")) {
                    selected++;
                }
            }
            if (selected != list.size()) {
                all_check_tv.setSelected(false);
            } else {
                all_check_tv.setSelected(true);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from either child screen (requests 1 and 2) reload only on RESULT_OK, and the
        // request code is not checked.
        if (resultCode == RESULT_OK) {
            isLoadData();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // Ends the refresh animation on both frames, since either one may have started the
        // request.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }
}
