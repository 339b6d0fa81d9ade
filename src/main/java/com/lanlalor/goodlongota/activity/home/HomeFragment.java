/*
 * Builds the home screen, which is a list whose header holds a banner, a sign-in button and
 * shortcut entries, with rows of recuperate items below it. loadData sends the home request.
 * httpPostBack parses the JSON reply to set the message dot, the scan and sign-in controls, a
 * new-version notice to the host, the banner and the list. The host activity must implement
 * ICallListener. The fragment reports the message-dot state to it as call(1, "1") or call(1, "0").
 * call(int, Object) receives codes that reload the whole screen, only the user status, or the
 * cached reply again.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltetra.exchange.ExchangeBean;
import com.teltetra.fg.ICallListener;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.HomeAdapter;
import com.lanlalor.goodlongota.adapter.HomeItemAdapter;
import com.lanlalor.goodlongota.base.BaseFragment;
import com.lanlalor.goodlongota.bean.ActivityBean;
import com.lanlalor.goodlongota.bean.RecuperateBean;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.IntegralDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.lanlalor.goodlongota.util.Utils;
import com.zj.util.PermissionsUtil;
import com.zj.view.BannerLayout;
import com.zj.view.adapter.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View statusBar;
    private RelativeLayout scan_rl;
    private ImageView message_reddot_img;
    private SwipeRefreshLayout swipe_re_layout;
    private View header;
    private BannerLayout banner;
    private ImageView sign_in_img;
    private HeaderAndFooterRecyclerViewAdapter adapter;
    /**
     * The same list instance is handed to HomeAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<RecuperateBean> recuperateList;
    /**
     * Each map is read for linkType, moduleCode, businessId, url and bannerPic. Its index equals
     * the banner page position, because the banner URLs are built in this order.
     */
    private ArrayList<HashMap<String, String>> bannerList;
    private IntegralDialog signInDialog;
    /**
     * Holds the last HTTP_HOME reply so that call(3, ...) can apply it again without a new
     * request.
     */
    private ReturnBean returnBean;
    private ICallListener iCallListener;
    /**
     * Cached root view, reused across onCreateView calls so the inflated layout survives view
     * recreation.
     */
    private View v;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when attached to a host that does not implement
        // ICallListener.
        iCallListener = (ICallListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call. On later calls the cached view is detached from its old
        // parent, because a View with a parent cannot be added to a new container.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_home, null);
            statusBar = v.findViewById(R.id.status_bar_view);
            // On KitKat and later the placeholder view is sized to the status-bar height; on older
            // releases it is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBar.getLayoutParams().height = getStatusBarHeight(getContext());
            } else
                statusBar.setVisibility(View.GONE);
        } else {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scan_rl = (RelativeLayout) view.findViewById(R.id.scan_rl);
        RelativeLayout message_rl = (RelativeLayout) view
                .findViewById(R.id.message_rl);
        message_reddot_img = (ImageView) view
                .findViewById(R.id.message_reddot_img);
        swipe_re_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_re_layout);
        RecyclerView home_recyclerview = (RecyclerView) view.findViewById(R.id.home_recyclerview);

        // initHeaderView must run first, because initBanner uses the banner field it sets and
        // addHeaderView below needs header.
        initHeaderView();
        initBanner();

        // The banner click listener reads bannerList only when clicked, so creating the list after
        // initBanner is fine.
        bannerList = new ArrayList<>();
        recuperateList = new ArrayList<>();
        HomeAdapter homeAdapter = new HomeAdapter(getActivity(), recuperateList, new onItemClickListener());
        adapter = new HeaderAndFooterRecyclerViewAdapter(homeAdapter);
        // The header takes adapter position 0, which shifts every recuperate row down by one.
        adapter.addHeaderView(header);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        home_recyclerview.setLayoutManager(linearLayoutManager);
        home_recyclerview.setAdapter(adapter);

        swipe_re_layout.setColorSchemeColors(ContextCompat.getColor(getContext(), android.R.color.holo_blue_light),
                ContextCompat.getColor(getContext(), android.R.color.holo_orange_light),
                ContextCompat.getColor(getContext(), android.R.color.holo_green_light),
                ContextCompat.getColor(getContext(), android.R.color.holo_red_light));
        setAutoStop(false);

        loadData();

        scan_rl.setOnClickListener(this);
        message_rl.setOnClickListener(this);
        swipe_re_layout.setOnRefreshListener(this);
    }

    private void initHeaderView() {
        header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_header, null);
        banner = (BannerLayout) header.findViewById(R.id.banner);
        sign_in_img = (ImageView) header.findViewById(R.id.sign_in_img);
        LinearLayout hot_ll = (LinearLayout) header.findViewById(R.id.hot_ll);
        LinearLayout popularity_ll = (LinearLayout) header.findViewById(R.id.popularity_ll);
        LinearLayout recommend_ll = (LinearLayout) header.findViewById(R.id.recommend_ll);
        LinearLayout recuperate_ll = (LinearLayout) header.findViewById(R.id.recuperate_ll);
        ImageView story_img = (ImageView) header.findViewById(R.id.story_img);
        ImageView tip_img = (ImageView) header.findViewById(R.id.tip_img);

        sign_in_img.setOnClickListener(this);
        hot_ll.setOnClickListener(this);
        popularity_ll.setOnClickListener(this);
        recommend_ll.setOnClickListener(this);
        recuperate_ll.setOnClickListener(this);
        story_img.setOnClickListener(this);
        tip_img.setOnClickListener(this);
    }

    private void initBanner() {
        banner.startAutoPlay();
        banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // linkType "1" opens an in-app detail screen chosen by moduleCode, and linkType
                // "2" opens the web view on the map's url. Any other value, or an unknown
                // moduleCode, does nothing.
                HashMap<String, String> map = bannerList.get(position);
                if (map.get("linkType").equals("1")) {
                    Intent intent;
                    if (map.get("moduleCode").equals("activity_banner")) {
                        intent = new Intent(getActivity(), ActDetailActivity.class);
                        intent.putExtra("activityId", map.get("businessId"));
                        startActivity(intent);
                    } else if (map.get("moduleCode").equals("recuperate_banner")) {
                        intent = new Intent(getActivity(), RecuperateDetailActivity.class);
                        intent.putExtra("id", map.get("businessId"));
                        startActivity(intent);
                    }
                } else if (map.get("linkType").equals("2")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("flag", "5");
                    intent.putExtra("titleName", "正文");
                    intent.putExtra("url", map.get("url"));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        // Concatenating "" turns the numeric version code into the String the map needs.
        map.put("version", Utils.getVersionCode(getContext()) + "");
        map.put("userId", UserInfoBean.getInstance().getId(getContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getContext()));
        // The tag "HTTP_HOME" is the flag that httpPostBack tests to run the full screen update.
        goHttp(Common.HTTP_HOME, "HTTP_HOME", map);
    }

    /**
     * Lighter request than loadData: its reply only runs refreshUserStatus, and the banner and
     * list stay as they are.
     */
    private void getUserStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getContext()));
        goHttp(Common.HTTP_IS_SCAN_AND_SIGNIN, "HTTP_IS_SCAN_AND_SIGNIN", map);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the full home request. The spinner is cleared in onAfterUIRun.
        loadData();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.message_rl:        //消息
                // requestCode 1 is the code onActivityResult checks to clear the message dot.
                if (isLogin()) {
                    intent = new Intent(getActivity(), MessageActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.scan_rl:        //扫一扫
                if (isLogin()) {
                    // When the camera permission is not yet granted, this click opens nothing.
                    if (PermissionsUtil.verifyCameraPermissions(getActivity())) {
                        intent = new Intent(getActivity(), ScanQrCodeActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.sign_in_img:        //签到
                if (isLogin()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", UserInfoBean.getInstance().getId(getContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getContext()));
                    // On success httpPostBack shows the points dialog and locks the button.
                    goHttp(Common.HTTP_SIGN_IN, "HTTP_SIGN_IN", map);
                }
                break;
            case R.id.hot_ll:          //热门
                intent = new Intent(getActivity(), HotActActivity.class);
                startActivity(intent);
                break;
            case R.id.popularity_ll:          //人气
                intent = new Intent(getActivity(), PopularityActivity.class);
                startActivity(intent);
                break;
            case R.id.recommend_ll:          //推荐
                intent = new Intent(getActivity(), RecommendActivity.class);
                startActivity(intent);
                break;
            case R.id.recuperate_ll:          //更多疗养
                intent = new Intent(getActivity(), RecuperateActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
            case R.id.story_img:                  //故事
                intent = new Intent(getActivity(), StoryActivity.class);
                startActivity(intent);
                break;
            case R.id.tip_img:                 //攻略
                intent = new Intent(getActivity(), TipActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK return from MessageActivity means the messages were viewed, so the host is
        // told "0" and the dot is hidden.
        if (resultCode == getActivity().RESULT_OK && requestCode == 1) {
            iCallListener.call(1, "0");
            message_reddot_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void call(int i, Object o) {
        // Codes: 1 marks a new message; 2 re-queries status; 3 replays returnBean through
        // httpPostBack; 100 reloads everything when o is "1", otherwise only status.
        if (i == 1) {
            iCallListener.call(1, "1");
            message_reddot_img.setVisibility(View.VISIBLE);
        } else if (i == 2) {
            getUserStatus();
        } else if (i == 3) {
            httpPostBack("HTTP_HOME", returnBean);
        } else if (i == 100) {
            if(o.toString().equals("1")){
                loadData();
            }else{
                getUserStatus();
            }
        }
    }

    private void refreshUserStatus(JSONObject object) {
        // Each flag counts as set only when it equals "1". optString gives "" for a missing key,
        // so a missing key takes the else branch. Example:
        // {"isMessage":"1","isCanScan":"0","isSignin":"1"} shows the dot and sends call(1,"1"),
        // hides scan, and disables sign-in with the signed-in image.
        if (object.optString("isMessage").equals("1")) {
            iCallListener.call(1, "1");
            message_reddot_img.setVisibility(View.VISIBLE);
        } else {
            iCallListener.call(1, "0");
            message_reddot_img.setVisibility(View.GONE);
        }
        if (object.optString("isCanScan").equals("1")) {
            scan_rl.setVisibility(View.VISIBLE);
        } else
            scan_rl.setVisibility(View.GONE);

        if (object.optString("isSignin").equals("1")) {
            sign_in_img.setEnabled(false);
            sign_in_img.setImageResource(R.mipmap.btn_signed_in);
        } else {
            sign_in_img.setEnabled(true);
            sign_in_img.setImageResource(R.mipmap.btn_sign_in);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-play stops with the screen in onStop and starts again when it shows.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onAfterUIRun(ExchangeBean b) {
        super.onAfterUIRun(b);
        // Runs after each request's UI step, so the pull-to-refresh spinner stops whichever
        // request finished.
        if (swipe_re_layout.isRefreshing()) {
            swipe_re_layout.setRefreshing(false);
        }
    }

    @Override
    public void httpPostBack(String flag, ReturnBean b) {
        super.httpPostBack(flag, b);
        try {
            if (flag.equals("HTTP_HOME")) {
                this.returnBean = b;
                // b.getObj() is a JSON string. A parse failure is caught below and only printed,
                // which leaves the screen unchanged.
                JSONObject object = new JSONObject(b.getObj());
                refreshUserStatus(object);

                // Code 2 with "1" tells the host that a newer version exists; nothing is sent
                // otherwise.
                if (object.optString("isNewVersion").equals("1")) {
                    iCallListener.call(2, "1");
                }

                // Banner views are always removed. When JsonUitl.isNull reports the field empty,
                // the banner stays without views and bannerList keeps its previous entries.
                banner.removeAllViews();
                if (!JsonUitl.isNull(object.optString("bannerList"))) {
                    bannerList.clear();
                    DataUtils.parseList(bannerList, object.optString("bannerList"));

                    ArrayList<String> bannerStrList = new ArrayList<>();
                    for (int i = 0; i < bannerList.size(); i++) {
                        bannerStrList.add(bannerList.get(i).get("bannerPic"));
                    }
                    // setViewUrls is called only with at least one URL.
                    if (bannerStrList.size() > 0)
                        banner.setViewUrls(bannerStrList);
                }

                // Cleared before the check, so a reply without recuperateList leaves the list
                // empty.
                recuperateList.clear();
                if (!JsonUitl.isNull(object.optString("recuperateList"))) {
                    recuperateList.addAll(JsonUitl.stringToList(object.optString("recuperateList"), RecuperateBean.class));
                }
                // Notifies the header wrapper, which passes the change on to HomeAdapter's rows.
                adapter.notifyDataSetChanged();
            } else if (flag.equals("HTTP_SIGN_IN")) {
                // Created once and then reused for later sign-ins.
                if (signInDialog == null) {
                    signInDialog = new IntegralDialog(getActivity());
                }
                // getObj() carries the points earned, for example "5" gives "+5积分".
                signInDialog.setContent("+" + b.getObj() + "积分", "今日签到成功");
                signInDialog.show();

                // Locked right away. It is unlocked only when a later status reply has isSignin
                // other than "1".
                sign_in_img.setEnabled(false);
                sign_in_img.setImageResource(R.mipmap.btn_signed_in);
            }else if(flag.equals("HTTP_IS_SCAN_AND_SIGNIN")){
                JSONObject object = new JSONObject(b.getObj());
                refreshUserStatus(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row clicks from HomeAdapter, which read recuperateList at click time.
     */
    private class onItemClickListener implements HomeItemAdapter.OnItemClickListener {//点击监听

        @Override
        public void onItemClick(View view, int position) {
            Intent intent;
            intent = new Intent(getActivity(), RecuperateDetailActivity.class);
            // Positions count the header row, so position 1 maps to recuperateList index 0.
            intent.putExtra("id", recuperateList.get(position - 1).getId());
            startActivity(intent);
        }

        @Override
        public void onChildItemClick(View view, int prentPositon, int position) {
            Intent intent;
            // The child view's tag picks the target. "1" opens the activity at position in that
            // row's activityList. "2" opens HotActActivity with type "4" and the row's id and
            // shortName. prentPositon is used as a recuperateList index as it stands.
            String type = view.getTag().toString();
            if (type.equals("1")) {
                intent = new Intent(getActivity(), ActDetailActivity.class);
                intent.putExtra("activityId", recuperateList.get(prentPositon).getActivityList().get(position).getId());
                startActivity(intent);
            } else if (type.equals("2")) {
                intent = new Intent(getActivity(), HotActActivity.class);
                intent.putExtra("type", "4");
                intent.putExtra("id", recuperateList.get(prentPositon).getId());
                intent.putExtra("name", recuperateList.get(prentPositon).getShortName());
                startActivity(intent);
            }

        }
    }
}
