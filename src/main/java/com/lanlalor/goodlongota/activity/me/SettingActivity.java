/*
 * A settings screen for feedback, cache clearing, version check, a customer service call, about,
 * the agreement and logout. One TipsDialog serves every confirmation: type records which action it
 * was last shown for. Its confirm button comes back to onClick as R.id.confirm, which acts on
 * type. Cache clearing deletes Common.SD_BASE_PATH on a background thread and reports through
 * handler. The version check posts HTTP_COMPARE_VERSION, and its reply in httpPostBack sets type
 * and shows the dialog.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.FileUtils;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.home.WebViewActivity;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.TypeBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.ChooseTypeDialog;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.util.Utils;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TitleView my_titleview;
    private TextView clear_cache_text;
    private String serverTel = "";//客服电话
    private String appDownLoadUrl = "";//应用下载地址
    private boolean haveNewApp;// 是否有新版本
    private TipsDialog tipsDialog;//选择弹窗
    /**
     * Holds the TipsDialog constant for the action the dialog is asking about. It must be set
     * before each show, because the confirm branch reads it.
     */
    private int type;//1为退出登录，2为清除缓存，3为下载新版本，4为已是最新版本
    private ChooseTypeDialog chooseTypeDialog;//客服电话
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);//头部
        RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.feedback_rl);//点击进入意见反馈页面布局
        RelativeLayout clear_cache_rl = (RelativeLayout) findViewById(R.id.clear_cache_rl);//点击清除缓存布局
        RelativeLayout version_update_rl = (RelativeLayout) findViewById(R.id.version_update_rl);//点击进入版本更新布局
        RelativeLayout online_service_rl = (RelativeLayout) findViewById(R.id.online_service_rl);//点击进入在线客服布局
        RelativeLayout about_us_rl = (RelativeLayout) findViewById(R.id.about_us_rl);//点击进入关于我们布局
        RelativeLayout user_agreement_rl = (RelativeLayout) findViewById(R.id.user_agreement_rl);//点击进入服务协议布局
        clear_cache_text = (TextView) findViewById(R.id.clear_cache_text);//缓存大小
        ImageView update_img = (ImageView) findViewById(R.id.update_img);//是否有新版本
        TextView logout = (TextView) findViewById(R.id.logout);//退出登录
        // The caller supplies the number used both for the service list row and the dial URI.
        serverTel = getIntent().getStringExtra("serverTel");
        // The caller must supply "is_have_update". Only the exact value "1" shows the new-version
        // marker; any other value hides it.
        if (getIntent().getStringExtra("is_have_update").equals("1")) {
            update_img.setVisibility(View.VISIBLE);
        } else {
            update_img.setVisibility(View.GONE);
        }
        tipsDialog = new TipsDialog(SettingActivity.this);

        try {
            // The cache size is computed once, here. If this throws, the text keeps its layout
            // value.
            String size = FileUtils.compSize(FileUtils.getFileSize(new File(Common.SD_BASE_PATH)));
            clear_cache_text.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The dialog's button clicks arrive in this class's onClick, where R.id.confirm is
        // handled.
        tipsDialog.setOnClickListener(this);
        feedback_rl.setOnClickListener(this);
        clear_cache_rl.setOnClickListener(this);
        version_update_rl.setOnClickListener(this);
        online_service_rl.setOnClickListener(this);
        about_us_rl.setOnClickListener(this);
        user_agreement_rl.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_rl://点击进入意见反馈页面
                Intent feedbackIntent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.clear_cache_rl://点击清除缓存
                type = TipsDialog.CLEAR_CACHE;
                tipsDialog.setType(type);
                tipsDialog.show();
                break;

            case R.id.version_update_rl://点击进入版本更新
                HashMap<String, String> map = new HashMap<>();
                // The version code is sent as a string; a code of 12 is sent as "12".
                map.put("version", Utils.getVersionCode(getApplicationContext()) + "");
                goHttp(Common.HTTP_COMPARE_VERSION, "HTTP_COMPARE_VERSION", map);
                break;

            case R.id.online_service_rl:// 点击进入咨询客服
                if (chooseTypeDialog == null) {
                    chooseTypeDialog = new ChooseTypeDialog(this);
                    //设置监听
                    chooseTypeDialog.setOnItemClickListener(new IOnRecyclerItemListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Only the second row, "拨打", dials. Tapping the number row does
                            // nothing and leaves the dialog open.
                            if (position == 1) {
                                chooseTypeDialog.dismiss();
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call itself.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serverTel));
                                startActivity(intent);
                            }
                        }
                    });
                }
                chooseTypeDialog.show();

                // Built once, from the serverTel read in onCreate.
                if (chooseTypeDialog.getList().size() == 0) {
                    ArrayList<TypeBean> typelist = new ArrayList<>();
                    typelist.add(new TypeBean("1", serverTel));
                    typelist.add(new TypeBean("2", "拨打"));
                    chooseTypeDialog.setChangeStyle(false);
                    chooseTypeDialog.setList(typelist);
                    chooseTypeDialog.setIndex(1);
                }
                break;

            case R.id.about_us_rl://点击关于我们页面
                Intent aboutUsIntent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(aboutUsIntent);

                break;
            case R.id.user_agreement_rl://点击进入服务协议页面
                Intent agreementIntent = new Intent(SettingActivity.this, WebViewActivity.class);
                agreementIntent.putExtra("flag", "2");
                startActivity(agreementIntent);
                break;
            case R.id.logout://点击退出登录
                type = TipsDialog.LOGOUT;
                tipsDialog.setType(type);
                tipsDialog.show();
                break;
            case R.id.confirm://点击确定
                // The dialog closes first. VERSION_UPDATE_NOT matches none of the checks below, so
                // confirming it only closes the dialog.
                tipsDialog.dismiss();
                if (type == TipsDialog.CLEAR_CACHE) {//点击确定清除缓存
                    // The deletion runs off the main thread. The view is updated only after the
                    // handler gets message 1.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            FileUtils.deleteFile(new File(Common.SD_BASE_PATH));
                            handler.sendEmptyMessage(1);
                        }
                    }.start();
                }
                if (type == TipsDialog.VERSION_UPDATE) {//点击确定打开下载地址下载APP
                    // appDownLoadUrl is set only in the reply branch that also sets type to
                    // VERSION_UPDATE.
                    Uri uri = Uri.parse(appDownLoadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                if (type == TipsDialog.LOGOUT) {//点击确定退出登录
                    // Logout clears the stored user, removes the push alias, then restarts
                    // MainActivity with flag "1" before finishing this screen.
                    UserInfoBean.getInstance().clear(getApplicationContext());
                    GoodLongOTAApplication.getInstance().removeJpushAlias();
                    Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                    intent.putExtra("flag", "1");
                    // CLEAR_TOP closes any activities above an existing MainActivity in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The text is set to "0B" rather than measured again after the delete.
            if (msg.what == 1) {
                clear_cache_text.setText("0B");
                ToastUtils.showTextToast(SettingActivity.this, "缓存清理成功");
            }
        }
    };

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        // Other actions are ignored.
        if (action.equals("HTTP_COMPARE_VERSION")) {
            try {
                JSONObject jsonObject = new JSONObject(returnBean.getObj());
                // Only "1" means a newer version; a missing field gives "", which counts as no
                // update.
                haveNewApp = jsonObject.optString("isNewVersion").equals("1");//判断是否有最新版本
                if (haveNewApp) {
                    appDownLoadUrl = jsonObject.optString("downloadLink");//最新应用地址
                    type = TipsDialog.VERSION_UPDATE;
                } else {
                    type = TipsDialog.VERSION_UPDATE_NOT;
                }
                tipsDialog.setType(type);
                tipsDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
