/*
 * Shows the signed-in user's messages as a paged list and keeps a count of unread ones, so that
 * RESULT_OK is set for the caller once that count reaches 0. onCreate builds the list, adapter and
 * swipe helper; the pull-to-refresh and load-more handlers set page and pager_size and call
 * loadData, whose answer arrives in httpPostBack under the tag "HTTP_GET_MESSAGE_LIST". Tapping a
 * row opens MessageDetailActivity, and its RESULT_OK marks that row read in onActivityResult. The
 * other click sends a delete, and the row leaves the list only when the delete response comes
 * back. All of these paths share list, page and unReadSize.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import atownsend.swipeopenhelper.SwipeOpenItemTouchHelper;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.MessageAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.lanlalor.goodlongota.view.PtrHTFrameLayout;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
    private TitleView my_titleview;
    private PtrClassicFrameLayout error_view_frame;
    private PtrHTFrameLayout recycler_view_frame;
    /**
     * Pages start at 1: a refresh sets this back to 1, load-more raises it, and httpPostBack
     * clears the list only while it is 1.
     */
    private int page = 1;
    /**
     * Sent to the server as "size", and also used in httpPostBack to judge whether another page
     * can exist.
     */
    private int pager_size = 10;
    /**
     * Rows parsed from the server's JSON, read by keys such as "id", "type" and "isReal". This
     * same instance is handed to MessageAdapter, and every change made here is followed by a
     * notify call on adapter.
     */
    private ArrayList<HashMap<String, String>> list;
    private RecyclerAdapterWithHF adapter;
    /**
     * The row clicked last. The detail screen's result acts on this index.
     */
    private int selectedPosition;
    /**
     * The row whose delete was sent last; the delete response removes this row, wherever it is now.
     */
    private HashMap<String, String> deleteRow;
    /**
     * Starts from the list response's "unRealCount" attribute and drops by one for each unread row
     * that is read or deleted here.
     */
    private int unReadSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrHTFrameLayout) findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        initCommonView(recycler_view_frame);

        my_titleview.setTitleText("消息通知");
        list = new ArrayList<HashMap<String, String>>();
        MessageAdapter messageAdapter = new MessageAdapter(this, list, new mOnItemClickListener());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.layout_dimen_30));
        recyclerview.setLayoutManager(linearLayoutManager);
        adapter = new RecyclerAdapterWithHF(messageAdapter);
        recyclerview.setAdapter(adapter);
        recycler_view_frame.setIsSliding(false);
        // Rows can be swiped in both horizontal directions; in this class a row is removed only by
        // the delete response, never by the swipe itself.
        SwipeOpenItemTouchHelper swipeHelper = new SwipeOpenItemTouchHelper(new SwipeOpenItemTouchHelper.SimpleCallback(ItemTouchHelper.START | ItemTouchHelper.END));
        swipeHelper.attachToRecyclerView(recyclerview);

        initRefresh();
        isLoadData();
        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initRefresh() {
        // Both frames get the same handler: back to page 1 with 10 rows, so the answer replaces
        // the whole list rather than appending to it.
        error_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                pager_size = 10;
                loadData();
            }
        });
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
                // 设置加载更多
                page++;
                // page is raised before the request, so the response is appended to the list
                // instead of clearing it.
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        // The request carries the user id and token from UserInfoBean plus the current page and
        // size.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        map.put("page", String.valueOf(page));
        map.put("size", String.valueOf(pager_size));
        goHttp(Common.HTTP_GET_MESSAGE_LIST, "HTTP_GET_MESSAGE_LIST", map);
    }

    /**
     * Receives clicks from MessageAdapter, and the clicked view's tag picks the action: "1" opens
     * the detail screen, and any other tag deletes the row.
     */
    private class mOnItemClickListener implements IOnRecyclerItemListener {

        @Override
        public void onItemClick(View view, int position) {
            selectedPosition = position;
            if (view.getTag().toString().equals("1")) {
                String type = list.get(position).get("type");
                // Row fields go out as extras under new names ("type" becomes "flag", "businessId"
                // becomes "orderId"); the result returns to onActivityResult.
                Intent intent = new Intent(MessageActivity.this,MessageDetailActivity.class);
                intent.putExtra("flag",type);
                intent.putExtra("id",list.get(position).get("id"));
                intent.putExtra("isReal",list.get(position).get("isReal"));
                intent.putExtra("orderId",list.get(position).get("businessId"));
                intent.putExtra("title",list.get(position).get("pushTitle"));
                intent.putExtra("content",list.get(position).get("pushContent"));
                intent.putExtra("time",list.get(position).get("createDate"));
                startActivityForResult(intent,1);

            } else {
                //删除
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                // The server deletes by message id; the local row is left untouched until the
                // answer.
                map.put("msgId", list.get(position).get("id"));
                // The row is removed only when the server answers, so it is kept to be found then.
                deleteRow = list.get(position);
                goHttp(Common.HTTP_DEL_MESSAGE, "HTTP_DEL_MESSAGE", map);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //改变消息的状态
            list.get(selectedPosition).put("isReal", "1");
            adapter.notifyItemChanged(selectedPosition);
            // For example, with 3 unread, three detail screens that return RESULT_OK bring this to
            // 0 and set RESULT_OK for the caller.
            unReadSize--;
            if(unReadSize == 0){
                this.setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exb) {
        super.onAfterUIRun(exb);
        // Both frames are told refreshing is done, whichever of them started it.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String methodName, ReturnBean returnBean) {
        super.httpPostBack(methodName, returnBean);
        try {
            if (methodName.equals("HTTP_GET_MESSAGE_LIST")) {
                //未读消息大小
                JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
                // The unread count comes from the response attributes, not from counting rows, so
                // it covers pages that are not loaded yet.
                unReadSize = StringUtil.stringToInt(jsonObject.optString("unRealCount"));
                if (page == 1) {
                    list.clear();
                }
                // The empty view is shown only for the first page; an empty later page keeps the
                // rows already shown.
                if (JsonUitl.isNull(returnBean.getObj()) && page <= 1) {
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(returnBean.getObj())) {
                        DataUtils.parseList(list, returnBean.getObj());
                        adapter.notifyDataSetChanged();
                    }
                    // With page 2 and size 10, 15 rows means the last page is in, so load-more is
                    // turned off; 20 rows leaves it on.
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
            } else if (methodName.equals("HTTP_DEL_MESSAGE")) {
                // Only deleting an unread row lowers the count; deleting a read row leaves it
                // unchanged.
                if(!deleteRow.get("isReal").equals("1")) {
                    unReadSize--;
                    if(unReadSize == 0){
                        this.setResult(RESULT_OK);
                    }
                }
                // remove(Object) takes out the first row whose entries equal deleteRow's, so it
                // still finds the row if rows before it have moved.
                list.remove(deleteRow);
                adapter.notifyDataSetChanged();
                if(list.size() == 0){
                    showView(2);
                }

            }
        } catch (JSONException e) {
            // A bad attributes string fails before the list is cleared, so the rows already shown
            // are kept.
            e.printStackTrace();
        }
    }
}
