/*
 * Lists the user's orders page by page and lets the user pay unpaid orders or delete closed ones.
 * Refresh and load-more set page and call loadData. httpPostBack handles the list response (clear
 * on page 1, append, toggle load-more) and the delete response, which removes the row at
 * selectPosition. Tapping a row opens order details with request 1, and the status-1 action opens
 * PayActivity with request 2; an OK result from either reloads from page 1. A broadcast receiver
 * registered in onResume marks a matching row as status 6 when ACTION_ORDER_AUTO_CANCEL arrives.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.home.PayActivity;
import com.lanlalor.goodlongota.adapter.MyOrderAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.PayBean;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单页面
 *
 */
public class MyOrderActivity extends BaseActivity implements RecyclerAdapterWithHF.OnItemClickListener
{
    private TitleView my_titleview;

    /**
     * Shared by MyOrderAdapter, the broadcast receiver and both click listeners, all of which
     * index it by adapter position.
     */
    private ArrayList<HashMap<String, String>> list;
    private RecyclerAdapterWithHF adapter;
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;
    private int page = 1;
    private int pager_size = 10;

    /**
     * The row picked for deletion. It is set when the dialog opens and read by both the dialog's
     * confirm click and the HTTP_ORDER_DEL response.
     */
    private int selectPosition;

    /**
     * Taken from the list response's attributes and copied into every PayBean built for payment.
     */
    private String memberIntegralValue = "";

    /**
     * Created on the first delete prompt and reused for later ones.
     */
    private TipsDialog tipsDialog;
    
    /**
     * Senders must use this exact action and put the order id in the "orderId" extra for the
     * receiver to match a row.
     */
    public static final String  ACTION_ORDER_AUTO_CANCEL = "ACTION_ORDER_AUTO_CANCEL";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);

        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        initCommonView(recycler_view_frame);

        my_titleview.setTitleText("我的订单");

        list = new ArrayList<HashMap<String, String>>();

        // The inner listener handles in-row actions (pay or delete), separate from the whole-row
        // click that is set on the wrapper below.
        MyOrderAdapter mAdapter = new MyOrderAdapter(this, list, new mOnItemClickListener());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        // The divider is transparent and layout_dimen_30 thick, so it only adds spacing between
        // orders.
        recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(ContextCompat.getColor(this, R.color.transparent)).sizeResId(R.dimen.layout_dimen_30).build());

        adapter = new RecyclerAdapterWithHF(mAdapter);
        recyclerview.setAdapter(adapter);

        initRefresh();
        isLoadData();
        my_titleview.setLeftBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // Whole-row clicks reach onItemClick, which opens the order detail screen.
        adapter.setOnItemClickListener(this);

    }

    /**
     * 刷新
     */
    private void initRefresh()
    {
        error_view_frame.setPtrHandler(new PtrDefaultHandler()
        {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                // Both frames reset paging the same way, so either refresh reloads page 1 into the
                // shared list.
                page = 1;
                pager_size = 10;
                loadData();
            }
        });
        recycler_view_frame.setPtrHandler(new PtrDefaultHandler()
        {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                page = 1;
                pager_size = 10;
                loadData();
            }
        });
        recycler_view_frame.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void loadMore()
            {
                // page is incremented before the request, so the response appends instead of
                // clearing.
                page++;
                loadData();
            }
        });
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // The filter matches only the auto-cancel action, so onReceive sees no other intents.
        IntentFilter filter  = new IntentFilter();
        filter.addAction(ACTION_ORDER_AUTO_CANCEL);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void loadData()
    {
        HashMap<String, String> mp1 = new HashMap<String, String>();
        mp1.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        mp1.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        mp1.put("page", String.valueOf(page));
        mp1.put("size", String.valueOf(pager_size));
        goHttp(Common.HTTP_MY_ORDER, "HTTP_MY_ORDER", mp1);
    }

    /**
     * 列表项点击事件
     */
    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position)
    {
        Intent itn = new Intent(this, OrderDetailActivity.class);
        // Passes the row's order id; request code 1 marks the return as coming from the detail
        // screen.
        itn.putExtra("id", list.get(position).get("id"));
        startActivityForResult(itn, 1);
    }

    /**
     * 返回刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Both branches reset page to 1, so the next list response clears the rows and reloads
            // them from the start.
            if (requestCode == 1)
            {
                // 订单详情返回，刷新列表
                page = 1;
                isLoadData();
            }
            else if (requestCode == 2)
            {
                // 支付回来，刷新列表
                page = 1;
                isLoadData();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Wrapped so that an exception from unregisterReceiver does not propagate out of
            // onDestroy.
            unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onAfterUIRun(ExchangeBean result)
    {
        super.onAfterUIRun(result);
        // Both frames end their refresh state, because either one may have started the request.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String action, ReturnBean bean)
    {
        super.httpPostBack(action, bean);
        try
        {
            if (action.equals("HTTP_MY_ORDER"))
            {
                // getString throws if memberIntegralValue is missing, and the catch then skips
                // this response's whole list update.
                JSONObject object = new JSONObject(bean.getAttributes());
                memberIntegralValue = object.getString("memberIntegralValue");

                if (page == 1)
                {
                    list.clear();
                }
                // As on the points page, only an empty first page switches to view state 2.
                if (JsonUitl.isNull(bean.getObj()) && page <= 1)
                {
                    showView(2);
                }
                else
                {
                    showView(0);
                    if (!JsonUitl.isNull(bean.getObj()))
                    {
                        DataUtils.parseList(list, bean.getObj());
                        adapter.notifyDataSetChanged();
                    }
                    // For example, page 2 with size 10 expects 20 rows. With 15 rows load-more is
                    // turned off; with 20 rows it stays on.
                    if (list.size() < page * pager_size)
                    {
                        recycler_view_frame.setLoadMoreEnable(false);
                        if (recycler_view_frame.isLoadingMore())
                            recycler_view_frame.loadMoreComplete(false);

                    }
                    else
                    {
                        recycler_view_frame.setLoadMoreEnable(true);
                        recycler_view_frame.loadMoreComplete(true);
                    }
                }
            }
            else if(action.equals("HTTP_ORDER_DEL"))//删除订单成功
            {
                // Removes the row chosen when the dialog was shown; the view state then depends on
                // whether any rows remain.
                list.remove(selectPosition);
                adapter.notifyDataSetChanged();
                if (list.size() > 0)
                {
                    showView(0);
                }
                else
                {
                    showView(2);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(ACTION_ORDER_AUTO_CANCEL))
            {
                // The scan stops at the first row whose id equals orderId. That row's status is
                // set to "6" locally and only it is redrawn; no request is sent. If no row
                // matches, nothing changes.
                String orderId = intent.getStringExtra("orderId");
                for (int i = 0; i < list.size(); i++)
                {
                    if (list.get(i).get("id").equals(orderId))
                    {
                        list.get(i).put("orderStatus", "6");
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    };

    private class mOnItemClickListener implements IOnRecyclerItemListener
    {

        @Override
        public void onItemClick(View view, int position)
        {
            Intent intent;
            // position indexes the shared list directly.
            HashMap<String, String> mp = list.get(position);
            String orderStatus = mp.get("orderStatus");
            // Status "1" builds a PayBean from the row and its nested activityEntity JSON.
            // Statuses "3", "6" and "7" offer deletion. Any other status does nothing.
            if (orderStatus.equals("1"))//去支付
            {
                PayBean pay = new PayBean();
                pay.setId(mp.get("id"));
                pay.setRegistrationNumber(StringUtil.stringToInt(mp.get("registrationNumber")));
                pay.setOrderNo(mp.get("orderNo"));
                pay.setMemberIntegralValue(memberIntegralValue);
                pay.setOrderAmount(mp.get("orderAmount"));
                pay.setOrderStatus(orderStatus);
                pay.setUseIntegralValue(mp.get("payIntegral"));
                try
                {
                    // activityEntity is stored in the row as a JSON string. If it fails to parse,
                    // the four fields stay unset but PayActivity still opens.
                    JSONObject activityEntity = new JSONObject(mp.get("activityEntity"));
                    pay.setIsAttentIntegral(activityEntity.optString("isAttentIntegral"));
                    pay.setIntegralValue(activityEntity.optString("integralValue"));
                    pay.setPayPercent(activityEntity.optString("payPercent"));
                    pay.setMoneyValue(activityEntity.optString("moneyValue"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
                intent = new Intent(MyOrderActivity.this, PayActivity.class);
                intent.putExtra("isPayIntegral", mp.get("isPayIntegral"));
                intent.putExtra("order", pay);
                // Request code 2 sends the return to the payment branch of onActivityResult.
                startActivityForResult(intent, 2);
            }
            else if (orderStatus.equals("3")
                  || orderStatus.equals("6")//已取消
                  || orderStatus.equals("7"))
            {
                // Stored before the dialog shows, because the shared confirm listener reads it
                // when pressed, so it always deletes the most recently chosen row.
                selectPosition = position;
                // 弹框提示是否删除
                if (tipsDialog == null)
                {
                    tipsDialog = new TipsDialog(MyOrderActivity.this);
                    // The listener is attached only once; it reads list and selectPosition when
                    // pressed, not when it is created.
                    tipsDialog.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            tipsDialog.dismiss();

                            // 删除订单
                            HashMap<String, String> mp1 = new HashMap<String, String>();
                            mp1.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                            mp1.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                            mp1.put("orderId", list.get(selectPosition).get("id"));
                            goHttp(Common.HTTP_ORDER_DEL, "HTTP_ORDER_DEL", mp1);
                        }
                    });
                }
                // The type is set before each show because the dialog instance is reused.
                tipsDialog.setType(TipsDialog.DEL_ORDER);
                tipsDialog.show();
            }
        }
    }
}
