/*
 * Shows the user's points total above a paged list of point records. Pull-to-refresh on either
 * frame resets to page 1, and load-more increments page; both paths then call loadData, which
 * sends page and size. httpPostBack clears the list on page 1, appends the parsed records and
 * decides whether more pages may be loaded. The list is shared by reference with
 * MyIntegralAdapter, so changes appear through notifyDataSetChanged on the wrapping adapter. Each
 * response also stores the rules page url and hands the current total back to the caller through
 * setResult.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.home.WebViewActivity;
import com.lanlalor.goodlongota.adapter.MyIntegralAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分主页
 *
 */
public class MyIntegralActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Backing rows, shared with MyIntegralAdapter; only httpPostBack changes them.
     */
    private ArrayList<HashMap<String, String>> list;
    private TitleView my_titleview;
    private TextView integral_text;
    private RecyclerAdapterWithHF adapter;
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;
    /**
     * Page numbers start at 1, and together with pager_size they set both the request window and
     * the end-of-data test in httpPostBack.
     */
    private int page = 1;
    private int pager_size = 10;

    /**
     * Refreshed from every response and read only when the rules link is tapped.
     */
    private String url = "";
    private View statusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        statusBar = findViewById(R.id.status_bar_view);
        // On KitKat and later the spacer view is sized to the status bar height; on older versions
        // it is removed from the layout instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            statusBar.getLayoutParams().height = getStatusBarHeight(getApplicationContext());
        }
        else
        {
            statusBar.setVisibility(View.GONE);
        }
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        integral_text = (TextView) findViewById(R.id.integral_text);
        TextView rule_text = (TextView) findViewById(R.id.rule_text);
        
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.integral_list_rv);

        // The recycler frame is handed to initCommonView before the adapter is attached.
        initCommonView(recycler_view_frame);

        list = new ArrayList<HashMap<String, String>>();
        MyIntegralAdapter madapter = new MyIntegralAdapter(this, list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);

        // The wrapper sits between the RecyclerView and MyIntegralAdapter, so every notify call in
        // this class goes to the wrapper.
        adapter = new RecyclerAdapterWithHF(madapter);
        recycler_view.setAdapter(adapter);
        // The refresh and load-more handlers are installed before the first load, so gestures work
        // as soon as data arrives.
        initRefresh();
        isLoadData();
        my_titleview.setLeftBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        
        rule_text.setOnClickListener(this);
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
                // Both frames reset paging the same way, so a refresh started from the error frame
                // reloads page 1 into the same list.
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
                // page is incremented before the request, so httpPostBack sees a page above 1 and
                // appends instead of clearing.
                page++;
                loadData();
            }
        });
    }

    @Override
    public void loadData()
    {
        HashMap<String, String> mp1 = new HashMap<String, String>();
        mp1.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        mp1.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        mp1.put("page", String.valueOf(page));
        mp1.put("size", String.valueOf(pager_size));
        goHttp(Common.HTTP_MY_INTEGRAL, "HTTP_MY_INTEGRAL", mp1);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
          // 规则
            case R.id.rule_text:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("flag", "5");
                intent.putExtra("titleName", "积分规则");
                // The url sent is whatever the latest response stored; before any response arrives
                // it is the field's initial value.
                intent.putExtra("url", url);
                startActivity(intent);
                break;

            default:
                break;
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
            if (action.equals("HTTP_MY_INTEGRAL"))
            {
                // Clearing on page 1 before parsing makes a refresh replace the rows instead of
                // duplicating them.
                if (page == 1)
                {
                    list.clear();
                }
                JSONObject object = new JSONObject(bean.getObj());
                url = object.optString("url");
                // The summary is nested as a JSON string under integraDetailAndCountVo, so it is
                // parsed a second time to reach countNum.
                JSONObject exchangeCount_json = new JSONObject(object.optString("integraDetailAndCountVo"));
                integral_text.setText(exchangeCount_json.optString("countNum"));
                // 将当前积分传回上一页
                Intent intent = new Intent();
                // The total is read back from the TextView, so the caller receives exactly the
                // text shown here.
                intent.putExtra("countNum", integral_text.getText().toString());
                setResult(RESULT_OK, intent);
                
                // Only an empty first page switches to view state 2; an empty later page takes the
                // else branch and keeps the rows already loaded.
                if (JsonUitl.isNull(exchangeCount_json.optString("integralDetailVos")) && page <= 1)
                {
                    showView(2);
                }
                else
                {
                    showView(0);
                    JSONArray activity_array = new JSONArray(exchangeCount_json.optString("integralDetailVos"));

                    if (!JsonUitl.isNull(activity_array.toString()))
                    {
                        DataUtils.parseList(list, activity_array.toString());
                        adapter.notifyDataSetChanged();
                    }

                    // For example, page 3 with size 10 expects 30 rows. With 24 rows, load-more is
                    // disabled and any running footer is stopped. With 30 rows it stays enabled
                    // for page 4.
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

        }
        catch (JSONException e)
        {
            // JSON errors are only logged; nothing else in this method handles them.
            e.printStackTrace();
        }
    }
    
}
