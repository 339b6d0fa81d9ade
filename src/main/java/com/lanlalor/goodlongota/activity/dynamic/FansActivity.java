/*
 * Lists the users a given user follows, or the users who follow them, with pull-to-refresh paging
 * and a follow button on each row. initType maps the "id" and "type" extras to ttype "1"–"4" (own
 * follows, own fans, another user's follows, another user's fans), and ttype picks both the title
 * and the endpoint used by loadData. httpPostBack fills the list and reads the total from the
 * reply's attributes. Follow changes made here, or on a home page opened from a row, adjust
 * attendCount and the row's "isAttend". On back, count, attendCount and userChange go back to the
 * caller, but only once count has been set.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.FansAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//type  1 关注   2 粉丝
public class FansActivity extends BaseActivity {

    /**
     * One-based page sent to the server; page 1 makes httpPostBack clear the list before
     * appending.
     */
    private int page = 1;
    private int pager_size = 10;

    /**
     * Second pull frame; pulling it down restarts the list at page 1, exactly like pulling the
     * main frame.
     */
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;
    private ArrayList<HashMap<String, String>> list;
    private RecyclerAdapterWithHF adapter;

    private TitleView my_titleview;
    /**
     * The user whose list is shown; it is compared with the logged-in id both to pick own or other
     * lists and to decide whether tUserId is sent.
     */
    private String id = "";
    private String type = "";
    /**
     * Set by initType to "1" own follows, "2" own fans, "3" another user's follows or "4" another
     * user's fans; it stays empty when type is neither "1" nor "2".
     */
    private String ttype = "";
    /**
     * Row last tapped; follow replies and home-page results write "isAttend" into this row.
     */
    private int selectPosition;
    /**
     * Running change reported as "attend_count". On the own-fans list each follow result of "1"
     * subtracts one and any other value adds one, so results "0", "0", "1" give +1. It resets to 0
     * whenever the own-follows list reloads or a login result arrives.
     */
    private int attendCount;
    /**
     * Total taken from the last list reply, shown in the title and returned as "count"; while it
     * is empty, no result is set on back.
     */
    private String count = "";
    /**
     * Becomes "1" after a request-code-100 result and is returned as "user_change".
     */
    private String userChange = "";

    /**
     * color is assigned before super.onCreate runs, so it is already set during the base class's
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        my_titleview = findViewById(R.id.my_titleview);
        error_view_frame = findViewById(R.id.error_view_frame);
        recycler_view_frame = findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = findViewById(R.id.recyclerview);

        initCommonView(recycler_view_frame);

        // initType runs after the title view is found and before the adapter is built, because
        // both the title text and FansAdapter depend on ttype.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        initType();

        list = new ArrayList<>();
        FansAdapter fensAdapter = new FansAdapter(this, list, ttype, new mOnItemClickListener());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        adapter = new RecyclerAdapterWithHF(fensAdapter);
        recyclerview.setAdapter(adapter);
        initRefresh();
        isLoadData();

        // The title back button sets the same result as the hardware back key in onKeyDown and
        // then finishes.
        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!count.equals("")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("count", count);
                    bundle.putString("attend_count", attendCount + "");
                    bundle.putString("user_change", userChange);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    /**
     * The list counts as the user's own when the logged-in id equals id; the title and ttype
     * follow from that and from type.
     */
    private void initType() {
        if (UserInfoBean.getInstance().getId(getApplicationContext()).equals(id)) {
            if (type.equals("1")) {
                ttype = "1";
                my_titleview.setTitleText("我的关注");
            } else if (type.equals("2")) {
                ttype = "2";
                my_titleview.setTitleText("我的粉丝");
            }
        } else {
            if (type.equals("1")) {
                ttype = "3";
                my_titleview.setTitleText("TA的关注");
            } else if (type.equals("2")) {
                ttype = "4";
                my_titleview.setTitleText("TA的粉丝");
            }
        }
    }

    /**
     * Both frames restart at page 1 with size 10; only the main frame supports load-more, which
     * advances page by one.
     */
    private void initRefresh() {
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
                page++;
                loadData();
            }
        });
    }

    /**
     * tUserId is sent only when viewing another user; the endpoint is chosen by ttype, and the
     * reply comes back to httpPostBack as "GET_LIST".
     */
    @Override
    public void loadData() {
        String http_str = "";
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        map.put("page", page + "");
        map.put("size", pager_size + "");
        if (!UserInfoBean.getInstance().getId(getApplicationContext()).equals(id)) {
            map.put("tUserId", id);
        }
        if (ttype.equals("1")) {
            http_str = Common.HTTP_GET_MY_ATTENTION;
        } else if (ttype.equals("2")) {
            http_str = Common.HTTP_GET_MY_FANS;
        } else if (ttype.equals("3")) {
            http_str = Common.HTTP_GET_TA_ATTENTION;
        } else if (ttype.equals("4")) {
            http_str = Common.HTTP_GET_TA_FANS;
        }
        goHttp(http_str, "GET_LIST", map);
    }

    /**
     * Code 1 is the result of a home page opened from a row. On the own-follows list the list is
     * reloaded from page 1, because following or unfollowing changes which users belong in it. On
     * the other lists only attendCount (own fans only) and the row's "isAttend" change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String is_attent = data.getStringExtra("is_attent");
                //是关注就关注，否取消关注
                if (ttype.equals("1")) {
                    //我的关注
                    page = 1;
                    attendCount = 0;
                    isLoadData();
                } else {
                    if (ttype.equals("2")) {
                        //我的粉丝
                        if (is_attent.equals("1")) {
                            attendCount--;
                        } else {
                            attendCount++;
                        }
                    }
                    list.get(selectPosition).put("isAttend", is_attent);
                    adapter.notifyItemChanged(selectPosition);
                }
            } else if (requestCode == 100) {
                sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                //登陆成功后刷新
                userChange = "1";
                initType();
                page = 1;
                attendCount = 0;
                loadData();
            }
        }
    }

    /**
     * On the first back press, the result is set before super handles the key, so it is in place
     * when the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (!count.equals("")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("count", count);
                bundle.putString("attend_count", attendCount + "");
                bundle.putString("user_change", userChange);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the refresh indicators on both frames after each request, since either frame may have
     * started it.
     */
    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    /**
     * Dispatches on the service tag given to goHttp; a JSONException is only printed.
     */
    @Override
    public void httpPostBack(String service, ReturnBean returnBean) {
        super.httpPostBack(service, returnBean);
        try {
            if (service.equals("GET_LIST")) {
                if (page == 1) {
                    list.clear();
                }
                // The total sits in the reply's attributes under a key that depends on ttype, and
                // the title is rebuilt as the list name plus the count in parentheses.
                JSONObject jo = new JSONObject(returnBean.getAttributes());
                if (ttype.equals("1")) {
                    count = jo.optString("attentionCount");
                    my_titleview.setTitleText("我的关注(" + count + ")");
                } else if (ttype.equals("2")) {
                    count = jo.optString("fansCount");
                    my_titleview.setTitleText("我的粉丝(" + count + ")");
                } else if (ttype.equals("3")) {
                    count = jo.optString("taAttentionCount");
                    my_titleview.setTitleText("TA的关注(" + count + ")");
                } else if (ttype.equals("4")) {
                    count = jo.optString("taFansCount");
                    my_titleview.setTitleText("TA的粉丝(" + count + ")");
                }

                // An empty first page chooses showView(2); any other reply chooses showView(0) and
                // appends the rows.
                if (JsonUitl.isNull(returnBean.getObj()) && page <= 1) {
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(returnBean.getObj())) {
                        DataUtils.parseList(list, returnBean.getObj());
                        adapter.notifyDataSetChanged();
                    }
                    // Same end-of-data rule as the feed: with size 10, 27 rows after page 3 is
                    // below 30, so load-more is turned off.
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
                // Shows the server message, then applies the follow state from obj the same way as
                // a code-1 result from a home page.
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
                if (ttype.equals("1")) {
                    //我的关注
                    page = 1;
                    attendCount = 0;
                    isLoadData();
                } else {
                    if (ttype.equals("2")) {
                        //我的粉丝
                        if (returnBean.getObj().equals("1")) {
                            attendCount--;
                        } else {
                            attendCount++;
                        }
                    }
                    list.get(selectPosition).put("isAttend", returnBean.getObj());
                    adapter.notifyItemChanged(selectPosition);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives row clicks from FansAdapter and distinguishes them by the clicked view's tag.
     */
    private class mOnItemClickListener implements IOnRecyclerItemListener {

        public mOnItemClickListener() {

        }

        /**
         * selectPosition is set before either action so later results update this row. A tag of
         * "1" opens the row member's home page with request code 1; a tag of "2" sends a follow
         * request for that member once logged in.
         */
        @Override
        public void onItemClick(View view, int position) {
            selectPosition = position;
            String tag = view.getTag().toString();
            if (tag.equals("1")) {
                //跳转主页
                Intent intent = new Intent(FansActivity.this, HomePageActivity.class);
                intent.putExtra("id", list.get(position).get("memberId"));
                startActivityForResult(intent, 1);
            } else if (tag.equals("2")) {
                if (isLogin()) {
                    //关注
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    map.put("attentionUserId", list.get(position).get("memberId"));
                    goHttp(Common.HTTP_ADD_ATTENTION, "HTTP_ADD_ATTENTION", map);
                }
            }
        }
    }
}
