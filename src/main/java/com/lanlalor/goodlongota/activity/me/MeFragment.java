/*
 * Shows the signed-in user's nickname, head image and points, and opens the personal-centre pages.
 * The view is inflated once and reused across view recreations. loadData asks the server for user
 * info, and httpPostBack writes the fresh nickname and head back into UserInfoBean. The service
 * phone number is fetched until it is known, then passed to settings together with MainActivity's
 * update flag. A reload call from MainActivity and the return from personal info both rerun
 * loadData.
 */
package com.lanlalor.goodlongota.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.StringUtil;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.dynamic.HomePageActivity;
import com.lanlalor.goodlongota.base.BaseFragment;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的：用户信息与个人中心各入口
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The root view is kept across onCreateView calls so that the layout is inflated only once.
     */
    private View v;
    private ImageView head_img;
    private TextView nickname_tv, integral_tv;
    private String serverTel = "";//客服电话，来自关于我们

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_me, null);
            View statusBar = v.findViewById(R.id.status_bar_view);
            // On KitKat and later, the placeholder takes the status bar's height; on earlier
            // versions it is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBar.getLayoutParams().height = getStatusBarHeight(getContext());
            } else {
                statusBar.setVisibility(View.GONE);
            }
        } else {
            // A reused view may still be attached to its old container. It must be detached first,
            // because a view can have only one parent.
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
        // onViewCreated also runs for the reused view, so the lookups and listeners are simply
        // repeated on it.
        head_img = (ImageView) view.findViewById(R.id.head_img);
        nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
        integral_tv = (TextView) view.findViewById(R.id.integral_tv);
        view.findViewById(R.id.user_rl).setOnClickListener(this);
        view.findViewById(R.id.home_page_tv).setOnClickListener(this);
        view.findViewById(R.id.person_info_tv).setOnClickListener(this);
        view.findViewById(R.id.order_tv).setOnClickListener(this);
        view.findViewById(R.id.collect_tv).setOnClickListener(this);
        view.findViewById(R.id.integral_rl).setOnClickListener(this);
        view.findViewById(R.id.contact_tv).setOnClickListener(this);
        view.findViewById(R.id.setting_tv).setOnClickListener(this);
        // 打开其他页面时不中断正在加载的请求
        setAutoStop(false);
        loadData();
    }

    private boolean isLogined() {
        // The user counts as signed in when the stored user id is not empty according to
        // StringUtil.isNull.
        return !StringUtil.isNull(UserInfoBean.getInstance().getId(getContext()));
    }

    @Override
    public void loadData() {
        if (isLogined()) {
            // 先显示本地保存的昵称和头像，再从服务器更新
            nickname_tv.setText(UserInfoBean.getInstance().getNickName(getContext()));
            ImageLoader.getInstance().displayImage(UserInfoBean.getInstance().getHeadUrl(getContext()), head_img, ImageOpetion.getHeadImageOption());
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", UserInfoBean.getInstance().getId(getContext()));
            map.put("token", UserInfoBean.getInstance().getAccessToken(getContext()));
            goHttp(Common.HTTP_GET_INFO, "HTTP_GET_INFO", map);
        } else {
            // Clears the head image and points, so a previous account's data does not stay on
            // screen after logout.
            nickname_tv.setText("登录/注册");
            head_img.setImageDrawable(null);
            integral_tv.setText("");
        }
        // Requested only while serverTel is empty, so once it is known, later reloads skip this
        // request.
        if (StringUtil.isNull(serverTel)) {
            goHttp(Common.HTTP_ABOUT_US, "HTTP_ABOUT_US", new HashMap<String, String>());
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // The user row and the personal-info entry both open personal info with request code
            // 1.
            case R.id.user_rl:
            case R.id.person_info_tv://个人信息
                if (isLogin()) {
                    startActivityForResult(new Intent(getActivity(), PersonInfoActivity.class), 1);
                }
                break;
            case R.id.home_page_tv://我的主页
                if (isLogin()) {
                    intent = new Intent(getActivity(), HomePageActivity.class);
                    intent.putExtra("id", UserInfoBean.getInstance().getId(getContext()));
                    startActivity(intent);
                }
                break;
            case R.id.order_tv://我的订单
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), MyOrderActivity.class));
                }
                break;
            case R.id.collect_tv://我的收藏
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), MyCollectActivity.class));
                }
                break;
            case R.id.integral_rl://我的积分
                if (isLogin()) {
                    startActivityForResult(new Intent(getActivity(), MyIntegralActivity.class), 2);
                }
                break;
            case R.id.contact_tv://常用报名人
                if (isLogin()) {
                    intent = new Intent(getActivity(), SignUpContactActivity.class);
                    intent.putExtra("flag", "3");
                    startActivity(intent);
                }
                break;
            case R.id.setting_tv://设置
                // Settings opens without a login check. The cast requires that the host activity
                // is MainActivity.
                intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("serverTel", serverTel);
                intent.putExtra("is_have_update", ((MainActivity) getActivity()).getIsHaveUpdate());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 always passes this check, so personal info reloads even when it returned
        // without RESULT_OK; any other code needs RESULT_OK.
        if (resultCode != Activity.RESULT_OK && requestCode != 1) {
            return;
        }
        if (requestCode == 1) {//个人信息可能已修改
            loadData();
        } else if (requestCode == 2 && data != null) {//当前积分
            // Points are read from the countNum extra; a null data intent leaves the current text
            // unchanged.
            integral_tv.setText(data.getStringExtra("countNum"));
        }
    }

    @Override
    public void call(int what, Object obj) {
        // Only message 100 is handled; MainActivity sends it after login, logout and a flagged
        // relaunch.
        if (what == 100) {
            loadData();
        }
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_GET_INFO")) {
                // User info comes from getObj. Nickname and head are saved to UserInfoBean so that
                // the next loadData shows them before its request returns.
                JSONObject object = new JSONObject(returnBean.getObj());
                UserInfoBean.getInstance().setNickName(getContext(), object.optString("nickname"));
                UserInfoBean.getInstance().setHeadUrl(getContext(), object.optString("headImgUrl"));
                nickname_tv.setText(object.optString("nickname"));
                ImageLoader.getInstance().displayImage(object.optString("headImgUrl"), head_img, ImageOpetion.getHeadImageOption());
                integral_tv.setText(object.optString("memberIntegralValue"));//可用积分
            } else if (action.equals("HTTP_ABOUT_US")) {
                // A missing official_phone gives "", so the next loadData asks for it again.
                serverTel = new JSONObject(returnBean.getObj()).optString("official_phone");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
