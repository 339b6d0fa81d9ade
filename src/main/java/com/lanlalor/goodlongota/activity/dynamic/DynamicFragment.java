/*
 * Shows a paged feed of posts in a pull-to-refresh list and keeps each author's follow state in
 * step with the server and with screens opened from the feed. loadData sends the current page and
 * size through goHttp under the tag "HTTP_GET_DYNAMIC_LIST", and httpPostBack receives the reply
 * under that tag. Pull-down resets page to 1 and load-more increments it, so page must be set
 * before each loadData call. A tap stores the row in selectPosition, which onActivityResult and
 * the follow reply read later. Each row's "memberEntity" is a JSON string that follow updates
 * parse, edit and re-serialise.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.DynamicAdapter;
import com.lanlalor.goodlongota.base.BaseFragment;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is two listeners: DynamicAdapter gets it for clicks on views inside a row, and the
 * header/footer wrapper adapter gets it for whole-row clicks.
 */
public class DynamicFragment extends BaseFragment implements View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {
    /**
     * Root view kept across view recreation; onCreateView inflates only while it is null and
     * otherwise hands back this same view.
     */
    private View v;
    /**
     * One-based page number sent to the server; page 1 makes httpPostBack replace the list instead
     * of appending to it.
     */
    private int page = 1;
    /**
     * Rows requested per page; the end-of-data check in httpPostBack compares the list size with
     * page * pager_size.
     */
    private int pager_size = 10;
    private PtrClassicFrameLayout recycler_view_frame;
    /**
     * Rows as string maps parsed from the server reply; this list object is passed to
     * DynamicAdapter, and the edits made to it here are followed by notify calls on the wrapper
     * adapter.
     */
    private ArrayList<HashMap<String, String>> list;

    private RecyclerAdapterWithHF adapter;
    /**
     * Index of the last row tapped (or whose avatar or follow view was tapped); onActivityResult
     * and the "HTTP_ADD_ATTENTION" reply both act on this row.
     */
    private int selectPosition;
    private View statusBar;

    /**
     * Inflates only once; later calls first detach the cached view from its old parent, because
     * Android throws when a view that already has a parent is added to another one.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_dynamics, null);
            statusBar = v.findViewById(R.id.status_bar_view);
            // On KitKat and later the placeholder view takes the status bar's height; on older
            // versions it is set to GONE so it takes no space.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBar.getLayoutParams().height = getStatusBarHeight(getContext());
            } else {
                statusBar.setVisibility(View.GONE);
            }
        } else {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleView my_titleview = view.findViewById(R.id.my_titleview);
        recycler_view_frame = view.findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);
        FloatingActionButton add_btn = view.findViewById(R.id.add_btn);
        // The list and both adapters are rebuilt on each view creation, so earlier rows are
        // dropped and loadData below refetches using whatever value page holds at that moment.
        list = new ArrayList<>();
        DynamicAdapter dynamicAdapter = new DynamicAdapter(getContext(), list, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        // A kept root view already has its divider.
        if (recyclerview.getItemDecorationCount() == 0) {
            recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                    .color(ContextCompat.getColor(getContext(), R.color.transparent))
                    .sizeResId(R.dimen.layout_dimen_30)
                    .build());
        }
        // The wrapper adapter is the one the notify calls in this class target and the one that
        // delivers onItemClick positions.
        adapter = new RecyclerAdapterWithHF(dynamicAdapter);
        recyclerview.setAdapter(adapter);
        initRefresh();
        loadData();
        // The right-hand title button opens the search screen.
        my_titleview.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        add_btn.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Both the pull-down and the load-more handlers share the page field with httpPostBack, which
     * decides from it whether to clear the list.
     */
    private void initRefresh() {
        recycler_view_frame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                pager_size = 10;
                loadData();
            }
        });
        recycler_view_frame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                loadData();
            }
        });
    }

    /**
     * Sends the logged-in user's id and token with page and size; the reply arrives in
     * httpPostBack under the service name "HTTP_GET_DYNAMIC_LIST".
     */
    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getContext()));
        map.put("page", String.valueOf(page));
        map.put("size", String.valueOf(pager_size));
        goHttp(Common.HTTP_GET_DYNAMIC_LIST, "HTTP_GET_DYNAMIC_LIST", map);
    }

    /**
     * Opens the detail screen with the row's "id" and the author nickname read from memberEntity;
     * if that JSON fails to parse, the name extra is left out and the screen still opens. Request
     * code 1 routes the result to the first branch of onActivityResult.
     */
    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        selectPosition = position;
        Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
        intent.putExtra("id", list.get(position).get("id"));

        try {
            JSONObject object = new JSONObject(list.get(position).get("memberEntity"));
            intent.putExtra("name", object.optString("nickname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Handles the post button and taps from inside rows; for the avatar and follow views, the view
     * tag is cast to int and used as the list index.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_btn:
                // Posting needs a logged-in user; request code 2 sends the result to the broadcast
                // branch of onActivityResult.
                if (isLogin()) {
                    startActivityForResult(new Intent(getActivity(), SendDynamicActivity.class), 2);
                }
                break;
            case R.id.item_head_img:
                //跳转主页
                selectPosition = (int) view.getTag();
                // If memberEntity fails to parse, userId stays empty and the home page still opens
                // with an empty "id".
                String userId = "";
                try {
                    JSONObject object = new JSONObject(list.get(selectPosition).get("memberEntity"));
                    userId = object.optString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivityForResult(new Intent(getActivity(), HomePageActivity.class).putExtra("id", userId), 3);
                break;
            case R.id.item_star_tv:
                //关注
                if (isLogin()) {
                    selectPosition = (int) view.getTag();
                    userId = "";
                    try {
                        JSONObject object = new JSONObject(list.get(selectPosition).get("memberEntity"));
                        userId = object.optString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", UserInfoBean.getInstance().getId(getContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getContext()));
                    map.put("attentionUserId", userId);
                    goHttp(Common.HTTP_ADD_ATTENTION, "HTTP_ADD_ATTENTION", map);
                }
                break;
        }
    }

    /**
     * Acts only on RESULT_OK. Code 1 (detail) either removes the row when "is_del" is "1" or
     * merges the like count, comment count and follow state. Code 2 (new post) broadcasts
     * ACTION_LOGIN_SUCCESS. Code 3 (home page) merges only the follow state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                String is_attent = data.getStringExtra("is_attent");
                if (data.getStringExtra("is_del").equals("1")) {
                    list.remove(selectPosition);
                    adapter.notifyDataSetChanged();
                } else {
                    String zan_num = data.getStringExtra("zan_num");
                    String comment_num = data.getStringExtra("comment_num");
                    try {
                        HashMap<String, String> map = list.get(selectPosition);
                        HashMap<String, String> memberMap = DataUtils.parseDatas(map.get("memberEntity"));
                        // If the follow state changed, the new "isAttent" goes to every row by the
                        // same author, not just this one. Example: rows 0 and 3 share author id 7,
                        // row 0 has "0" and the result says "1", so both rows' memberEntity are
                        // rewritten and the whole list is redrawn. If the state is unchanged, only
                        // this row's counts are updated and redrawn, and only when they differ.
                        if (memberMap.get("isAttent") != null) {
                            if (!memberMap.get("isAttent").equals(is_attent)) {
                                map.put("clickNumber", zan_num);
                                map.put("commentsNumber", comment_num);
                                String userId = memberMap.get("id");
                                for (int i = 0; i < list.size(); i++) {
                                    HashMap<String, String> memberMap2 = DataUtils.parseDatas(list.get(i).get("memberEntity"));
                                    if (memberMap2.get("id").equals(userId)) {
                                        memberMap2.put("isAttent", is_attent);
                                        list.get(i).put("memberEntity", DataUtils.setMapToJson(memberMap2));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                if (!map.get("clickNumber").equals(zan_num) || !map.get("commentsNumber").equals(comment_num)) {
                                    map.put("clickNumber", zan_num);
                                    map.put("commentsNumber", comment_num);
                                    adapter.notifyItemChanged(selectPosition);
                                }
                            }
                        } else {
                            // When the author map has no "isAttent" key, nothing is edited locally
                            // and an ACTION_LOGIN_SUCCESS broadcast is sent instead.
                            getContext().sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 2) {
                getContext().sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
            } else if (requestCode == 3) {
                // Same author-wide follow update as the detail branch; the home page returns no
                // counts, so none are touched.
                String is_attent = data.getStringExtra("is_attent");
                try {
                    HashMap<String, String> memberMap = DataUtils.parseDatas(list.get(selectPosition).get("memberEntity"));
                    if (memberMap.get("isAttent") != null) {
                        if (!memberMap.get("isAttent").equals(is_attent)) {
                            String userId = memberMap.get("id");
                            for (int i = 0; i < list.size(); i++) {
                                HashMap<String, String> memberMap2 = DataUtils.parseDatas(list.get(i).get("memberEntity"));
                                if (memberMap2.get("id").equals(userId)) {
                                    memberMap2.put("isAttent", is_attent);
                                    list.get(i).put("memberEntity", DataUtils.setMapToJson(memberMap2));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        getContext().sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback keyed by type: 100 restarts at page 1 and reloads, keeping the current pager_size;
     * type 1 does nothing.
     */
    @Override
    public void call(int type, Object obj) {
        switch (type) {
            case 1:

                break;
            case 100:
                //刷新跳转
                page = 1;
                loadData();
                break;
        }
    }

    /**
     * Runs after each request's UI step and closes the pull-down indicator, whichever request
     * finished.
     */
    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        recycler_view_frame.refreshComplete();
    }

    /**
     * Dispatches on the service tag that was passed to goHttp; a JSONException from any branch is
     * only printed.
     */
    @Override
    public void httpPostBack(String service, ReturnBean returnBean) {
        super.httpPostBack(service, returnBean);
        try {
            if (service.equals("HTTP_GET_DYNAMIC_LIST")) {
                // A page-1 reply empties the list and redraws it before any new rows are appended.
                if (page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // If page 1 brings no data, the list stays empty and the load-more state is left
                // as it was.
                if (JsonUitl.isNull(returnBean.getObj()) && page <= 1) {

                } else {

                    if (!JsonUitl.isNull(returnBean.getObj())) {
                        DataUtils.parseList(list, returnBean.getObj());
                        adapter.notifyDataSetChanged();
                    }
                    // End-of-data check. With pager_size 10, after page 2 a list of 17 rows gives
                    // 17 < 20, so load-more is switched off and any load-more in progress is
                    // closed with false. With 20 rows, load-more stays on for page 3.
                    if (list.size() < page * pager_size) {
                        recycler_view_frame.setLoadMoreEnable(false);
                        if (recycler_view_frame.isLoadingMore()) {
                            recycler_view_frame.loadMoreComplete(false);
                        }
                    } else {
                        recycler_view_frame.setLoadMoreEnable(true);
                        recycler_view_frame.loadMoreComplete(true);
                    }
                }
            } else if (service.equals("HTTP_ADD_ATTENTION")) {
                // The server's obj is the new follow state; it is written into every row whose
                // author id matches the author at selectPosition, then the whole list is redrawn.
                HashMap<String, String> memberMap = DataUtils.parseDatas(list.get(selectPosition).get("memberEntity"));
                String userId = memberMap.get("id");
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, String> memberMap2 = DataUtils.parseDatas(list.get(i).get("memberEntity"));
                    if (memberMap2.get("id").equals(userId)) {
                        memberMap2.put("isAttent", returnBean.getObj());
                        list.get(i).put("memberEntity", DataUtils.setMapToJson(memberMap2));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
