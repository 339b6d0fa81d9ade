/*
 * Shows a user's profile page: a header with avatar, gender, name, city and a follow button, above
 * a paged list of that user's posts in a pull-to-zoom recycler view. loadData sends the page
 * request through goHttp, and httpPostBack fills the header and the list. The page, isNoData and
 * list fields are shared with the scroll listener, which requests further pages. Screens opened
 * for a result report back through onActivityResult, which either patches counts in the adapter or
 * reloads from page 1. Follow-state changes are passed to the caller through setResult.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.HomePageAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;
import com.zj.view.pulltozoomview.PullToZoomRecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends BaseActivity {
    /**
     * Profile owner's id, read from the "id" extra. Comparing it with the logged-in user's id
     * decides own-profile behaviour: the request's TmemberId, delete visibility and count
     * adjustments.
     */
    private String id = "";
    private ImageView head_img, sex_img;
    private TextView user_name_tv, address_tv, head_stars_tv;
    private TitleView my_titleview;
    /**
     * selectedPosition is the list index of the post last acted on; the delete response and the
     * detail-screen result read it later. headHeight is the measured header height, used to size
     * the empty-list placeholder.
     */
    private int selectedPosition, headHeight;
    private LinearLayout title_ll;
    private PullToZoomRecyclerViewEx pull_to_zoom_recyclerview;
    private HomePageAdapter adapter;
    private ArrayList<HashMap<String, String>> list;
    private TipsDialog tipsDialog;
    /**
     * page is 1-based. A response for page 1 replaces the list and later pages append to it.
     * pager_size is sent as "size" and is also used to judge whether more pages exist.
     */
    private int page = 1, pager_size = 10;
    /**
     * isNoData stops further paging. isZooming is set by the zoom listener; while it is true, the
     * scroll listener skips title fading and paging.
     */
    private boolean isNoData, isZooming;
    /**
     * isAttent is the follow flag as first loaded from the server; later values are compared with
     * it to choose the result code. nikeName becomes the title text once the title bar fades in.
     */
    private String isAttent = "", nikeName = "";
    /**
     * Initial top of the adapter's middle view, captured on the first non-zooming scroll; 0 means
     * it has not been captured yet.
     */
    private int toTopHeight;
    /**
     * A single instance, so httpPostBack can remove it before adding it again.
     */
    private final recyclerScrollListener scrollListener = new recyclerScrollListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        View status_bar_view = findViewById(R.id.status_bar_view);
        // From KitKat on, the placeholder view takes the status bar's height; on older versions it
        // is removed from layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bar_view.getLayoutParams().height = getStatusBarHeight(getApplicationContext());
        } else {
            status_bar_view.setVisibility(View.GONE);
        }

        title_ll = (LinearLayout) findViewById(R.id.title_ll);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        pull_to_zoom_recyclerview = (PullToZoomRecyclerViewEx) findViewById(R.id.pull_to_zoom_recyclerview);

        // These views live in the zoom view's header rather than in the activity layout, so they
        // are looked up through getHeaderView.
        head_img = (ImageView) pull_to_zoom_recyclerview.getHeaderView().findViewById(R.id.head_img);
        sex_img = (ImageView) pull_to_zoom_recyclerview.getHeaderView().findViewById(R.id.sex_img);
        user_name_tv = (TextView) pull_to_zoom_recyclerview.getHeaderView().findViewById(R.id.user_name_tv);
        address_tv = (TextView) pull_to_zoom_recyclerview.getHeaderView().findViewById(R.id.address_tv);
        head_stars_tv = (TextView) pull_to_zoom_recyclerview.getHeaderView().findViewById(R.id.head_stars_tv);

        id = getIntent().getStringExtra("id");

        // The title bar background starts fully transparent; mutate keeps alpha changes from
        // reaching other users of the same drawable.
        title_ll.getBackground().mutate().setAlpha(0);

        list = new ArrayList<>();
        // The boolean flag is true only when the profile id matches the logged-in user's id. It
        // enables deleting items.
        adapter = new HomePageAdapter(HomePageActivity.this, list, UserInfoBean.getInstance().getId(getApplicationContext()).equals(id), new mOnItemClickListener());
        // A one-column grid, so the posts show as a vertical list.
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        pull_to_zoom_recyclerview.setAdapterAndLayoutManager(adapter, manager);

        loadData();


        // The header height is known only after layout. This listener reads it once and then
        // removes itself, so later layouts do not fire it again.
        pull_to_zoom_recyclerview.getHeaderView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        headHeight = pull_to_zoom_recyclerview.getHeaderView().getHeight();
                        pull_to_zoom_recyclerview.getHeaderView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });


        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        head_stars_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow toggle is sent only when isLogin returns true. The new state comes
                // from the server's reply in httpPostBack, not from the current label.
                if (isLogin()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    map.put("attentionUserId", id);
                    goHttp(Common.HTTP_ADD_ATTENTION, "HTTP_ADD_ATTENTION", map);
                }
            }
        });

    }

    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        map.put("page", String.valueOf(page));
        map.put("size", String.valueOf(pager_size));
        map.put("memberId", UserInfoBean.getInstance().getId(getApplicationContext()));
        if (UserInfoBean.getInstance().getId(getApplicationContext()).equals(id)) {
            map.put("TmemberId", "");
        } else {
            map.put("TmemberId", id);
        }
        goHttp(Common.HTTP_GET_HOME_PAGE, "HTTP_GET_HOME_PAGE", map);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the FansActivity list of type "1", 2 is the FansActivity list of
        // type "2", 3 is the post detail, and 100 is handled last. In codes 1 to 3, a
        // "user_change" of "1" recomputes delete visibility and reloads from page 1.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data.getStringExtra("user_change").equals("1")) {
                    adapter.setIsVisibleDel(UserInfoBean.getInstance().getId(getApplicationContext()).equals(id));
                    page = 1;
                    loadData();
                } else {
                    adapter.setStarsNum(data.getStringExtra("count"));
                    // Count changes rebind only adapter item 1, not the whole list.
                    adapter.notifyItemChanged(1);
                }

            } else if (requestCode == 2) {
                if (data.getStringExtra("user_change").equals("1")) {
                    adapter.setIsVisibleDel(UserInfoBean.getInstance().getId(getApplicationContext()).equals(id));
                    page = 1;
                    loadData();
                } else {
                    adapter.setFansNum(data.getStringExtra("count"));
                    if (UserInfoBean.getInstance().getId(getApplicationContext()).equals(id)) {
                        // On one's own profile, the returned attend_count is subtracted from the
                        // followed count. Example: 12 followed and attend_count 3 gives 9.
                        int starsNum = StringUtil.stringToInt(adapter.getStarsNum()) - StringUtil.stringToInt(data.getStringExtra("attend_count"));
                        adapter.setStarsNum(starsNum + "");
                    }
                    adapter.notifyItemChanged(1);
                }

            } else if (requestCode == 3) {
                if (data.getStringExtra("user_change").equals("1")) {
                    adapter.setIsVisibleDel(UserInfoBean.getInstance().getId(getApplicationContext()).equals(id));
                    page = 1;
                    loadData();
                } else if (data.getStringExtra("is_del").equals("1")) {
                    // Removes the post at selectedPosition once the detail screen reports it
                    // deleted.
                    list.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) adapter.getMiddleView().getLayoutParams();
                        // When the list becomes empty, the middle view is stretched to fill the
                        // screen below the header: screen height minus headHeight minus
                        // layout_dimen_150. Example: 1920 − 600 − 150 = 1170 px if the dimension
                        // resolves to 150 px.
                        lp.height = (int) (GoodLongOTAApplication.SCREEN_HEIGHT - headHeight - getResources().getDimension(R.dimen.layout_dimen_150));
                        adapter.getMiddleView().setLayoutParams(lp);
                    }
                } else {
                    String isAttent = data.getStringExtra("is_attent");
                    String likeNumStr = data.getStringExtra("zan_num");
                    String commentNumStr = data.getStringExtra("comment_num");
                    // The label is flipped only when it disagrees with the returned state, so the
                    // fan count moves once per real change. Example: the label is "+关注" and the
                    // detail returns "1", so fans go from 5 to 6 and the label becomes "取消关注".
                    if (isAttent.equals("1") && head_stars_tv.getText().toString().equals("+关注")) {
                        adapter.setFansNum(StringUtil.stringToInt(adapter.getFansNum()) + 1 + "");
                        adapter.notifyItemChanged(1);
                        head_stars_tv.setText("取消关注");
                    } else if (isAttent.equals("0") && head_stars_tv.getText().toString().equals("取消关注")) {
                        head_stars_tv.setText("+关注");
                        adapter.setFansNum(StringUtil.stringToInt(adapter.getFansNum()) - 1 + "");
                        adapter.notifyItemChanged(1);
                    }
                    HashMap<String, String> map = list.get(selectedPosition);
                    // The row is rebound only when its like or comment count actually changed.
                    if (!map.get("clickNumber").equals(likeNumStr) || !map.get("commentsNumber").equals(commentNumStr)) {
                        map.put("clickNumber", likeNumStr);
                        map.put("commentsNumber", commentNumStr);
                        adapter.notifyItem(selectedPosition);
                    }
                    // The local isAttent shadows the field, so the loaded value is reached through
                    // HomePageActivity.this. RESULT_OK tells the caller that the follow state now
                    // differs from when this page loaded.
                    if (!isAttent.equals(HomePageActivity.this.isAttent)) {
                        setResult(RESULT_OK, new Intent().putExtra("is_attent", isAttent));
                    } else {
                        setResult(RESULT_CANCELED, new Intent().putExtra("is_attent", isAttent));
                    }
                }

            } else if (requestCode == 100) {
                // Broadcasts ACTION_LOGIN_SUCCESS, then rebuilds delete visibility for the current
                // user and reloads from page 1.
                sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                adapter.setIsVisibleDel(UserInfoBean.getInstance().getId(getApplicationContext()).equals(id));
                page = 1;
                loadData();
            }
        }
    }

    /**
     * True when extent plus offset reaches the range. Example: range 3000, extent 1800 and offset
     * 1200 give true; offset 1100 gives false. A null view gives false.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Override
    public void httpPostBack(String method, ReturnBean returnBean) {
        super.httpPostBack(method, returnBean);
        try {
            if (method.equals("HTTP_GET_HOME_PAGE")) {
                // A JSONException here is caught at the end of the method, so the rest of this
                // response is skipped.
                JSONObject jsonObject = new JSONObject(returnBean.getObj());
                nikeName = jsonObject.optString("nickname");
                ImageLoader.getInstance().displayImage(jsonObject.optString("headImgUrl"), head_img, ImageOpetion.getHeadImageOption());
                // A sex of "1" shows the female icon; any other value, including a missing one,
                // shows the male icon.
                sex_img.setImageResource(jsonObject.optString("sex").equals("1") ? R.mipmap.icon_gender_female : R.mipmap.icon_gender_male);
                user_name_tv.setText(jsonObject.optString("nickname"));
                if (jsonObject.optString("cityName").equals("")) {
                    address_tv.setText("所在地：" + "未获取");
                } else {
                    address_tv.setText("所在地：" + jsonObject.optString("cityName"));
                }
                isAttent = jsonObject.optString("isAttent");
                // The follow button is hidden when the loaded profile is the logged-in user's own.
                // Otherwise its label follows isAttent: "1" shows "取消关注" and any other value shows
                // "+关注".
                if (UserInfoBean.getInstance().getId(getApplicationContext()).equals(jsonObject.optString("id"))) {
                    head_stars_tv.setVisibility(View.GONE);
                } else if (jsonObject.optString("isAttent").equals("1")) {
                    head_stars_tv.setText("取消关注");
                    head_stars_tv.setVisibility(View.VISIBLE);
                } else {
                    head_stars_tv.setText("+关注");
                    head_stars_tv.setVisibility(View.VISIBLE);
                }
                adapter.setStarsNum(jsonObject.optString("attentCount"));
                adapter.setFansNum(jsonObject.optString("fansCount"));
                // Page 1 replaces the list; later pages append below what is already loaded.
                if (page == 1) {
                    list.clear();
                }
                // An empty first page stretches the placeholder. A non-empty page is parsed, and
                // more pages are assumed only when the total equals page × pager_size. Example:
                // page 2 with 20 items keeps paging, while 17 items stops it. An empty later page
                // also stops paging.
                if (JsonUitl.isNull(jsonObject.optString("dynamicList")) && page <= 1) {
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) adapter.getMiddleView().getLayoutParams();
                    lp.height = (int) (GoodLongOTAApplication.SCREEN_HEIGHT - headHeight - getResources().getDimension(R.dimen.layout_dimen_150));
                    adapter.getMiddleView().setLayoutParams(lp);
                } else if (!JsonUitl.isNull(jsonObject.optString("dynamicList"))) {
                    DataUtils.parseList(list, jsonObject.optString("dynamicList"));
                    if (list.size() == page * pager_size) {
                        isNoData = false;
                    } else {
                        isNoData = true;
                    }
                } else {
                    isNoData = true;
                }
                adapter.notifyDataSetChanged();

                // One listener serves every response; adding it again would page once per copy.
                pull_to_zoom_recyclerview.getPullRootView().removeOnScrollListener(scrollListener);
                pull_to_zoom_recyclerview.getPullRootView().addOnScrollListener(scrollListener);

                pull_to_zoom_recyclerview.setOnZoomListener(new mOnZoomListener());


            } else if (method.equals("HTTP_DEL_DYNAMIC")) {
                // After the server confirms, the post at selectedPosition is removed and the
                // server's message is shown.
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
                list.remove(selectedPosition);
                adapter.notifyDataSetChanged();
            } else if (method.equals("HTTP_ADD_ATTENTION")) {
                // The reply's obj holds the new follow state. RESULT_OK tells the caller it
                // differs from the state loaded with the page.
                if (!returnBean.getObj().equals(isAttent)) {
                    setResult(RESULT_OK, new Intent().putExtra("is_attent", returnBean.getObj()));
                } else {
                    setResult(RESULT_CANCELED, new Intent().putExtra("is_attent", returnBean.getObj()));
                }

                // "1" adds one fan and shows the "取消关注" label; any other value removes one fan and
                // shows "+关注".
                if (returnBean.getObj().equals("1")) {
                    adapter.setFansNum(String.valueOf(StringUtil.stringToInt(adapter.getFansNum()) + 1));
                    head_stars_tv.setText("取消关注");
                    head_stars_tv.setVisibility(View.VISIBLE);
                } else {
                    adapter.setFansNum(String.valueOf(StringUtil.stringToInt(adapter.getFansNum()) - 1));
                    head_stars_tv.setText("+关注");
                    head_stars_tv.setVisibility(View.VISIBLE);
                }
                adapter.notifyItemChanged(1);
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches item clicks by the clicked view's tag. "1" and "2" open FansActivity with that
     * type and request code, "3" asks to confirm deletion, and "4" opens the post detail with
     * request code 3.
     */
    private class mOnItemClickListener implements IOnRecyclerItemListener {
        @Override
        public void onItemClick(View v, final int position) {
            String tag = v.getTag().toString();
            if (tag.equals("1")) {
                Intent intent = new Intent(HomePageActivity.this, FansActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
            } else if (tag.equals("2")) {
                Intent intent = new Intent(HomePageActivity.this, FansActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("type", "2");
                startActivityForResult(intent, 2);

            } else if (tag.equals("3")) {
                selectedPosition = position;
                // The dialog is built once and reused. Its click handler reads selectedPosition
                // when clicked, so it deletes the post most recently chosen.
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog(HomePageActivity.this);
                    tipsDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tipsDialog.dismiss();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                            map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                            map.put("dynamicId", list.get(selectedPosition).get("id"));
                            goHttp(Common.HTTP_DEL_DYNAMIC, "HTTP_DEL_DYNAMIC", map);
                        }
                    });
                }
                tipsDialog.setContent("是否删除动态");
                tipsDialog.setType(TipsDialog.PUBLIC_1);
                tipsDialog.show();

            } else if (tag.equals("4")) {
                selectedPosition = position;
                Intent intent_comments = new Intent(HomePageActivity.this, DynamicDetailActivity.class);
                intent_comments.putExtra("id", list.get(position).get("id"));
                try {
                    // The name comes from the post's nested memberEntity JSON string; if that
                    // fails to parse, the detail screen opens without a name.
                    intent_comments.putExtra("name", new JSONObject(list.get(position).get("memberEntity")).optString("nickname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivityForResult(intent_comments, 3);
            }
        }
    }

    /**
     * Feeds the zoom state to the scroll listener through isZooming.
     */
    private class mOnZoomListener implements PullToZoomRecyclerViewEx.OnZoomListener {
        @Override
        public void onZoomStateChanged(boolean zooming) {
            isZooming = zooming;
        }
    }

    private class recyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // While the header is zooming, the title is cleared and the bar stays transparent with
            // the white back icon.
            if (isZooming) {
                my_titleview.setTitleText("");
                my_titleview.setLeftBtnBg(R.mipmap.nav_btn_return_white);
                title_ll.getBackground().mutate().setAlpha(0);
            } else {
                if (toTopHeight == 0) {
                    toTopHeight = adapter.getMiddleView().getTop();
                }
                // Alpha grows with how far the middle view has moved up from its captured top,
                // capped at 255. Example: toTopHeight 400 and current top 200 give 127; a top of
                // -100 gives 318, capped to 255.
                int alpha = Math.min(Math.abs((int) ((float) (toTopHeight - adapter.getMiddleView().getTop()) / toTopHeight * 255f)), 255);
                title_ll.getBackground().mutate().setAlpha(alpha);
                // Above an alpha of 10, the title shows the nickname with the green back icon;
                // otherwise it shows the white icon and no title.
                if (alpha > 10) {
                    my_titleview.setTitleText(nikeName);
                    my_titleview.setLeftBtnBg(R.mipmap.nav_btn_return_green);
                } else {
                    my_titleview.setTitleText("");
                    my_titleview.setLeftBtnBg(R.mipmap.nav_btn_return_white);
                }

                // The next page is requested only at the bottom, only when the last response
                // suggested more items exist, and not while a request is still running.
                if (isSlideToBottom(recyclerView)) {
                    if (isNoData || exchangeBase.getConnectCount() > 0) {

                    } else {
                        // page is increased before the request, so the response appends this page
                        // instead of replacing the list.
                        page++;
                        loadData();
                    }
                }
            }
        }
    }
}
