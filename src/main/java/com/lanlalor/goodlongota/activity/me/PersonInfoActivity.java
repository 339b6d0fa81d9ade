/*
 * Shows and edits the signed-in user's profile: head image, nickname, sex, phone and city.
 * onCreate finds the views and calls loadData; the HTTP_GET_INFO reply reaches httpPostBack, which
 * stores the fields in UserInfoBean and fills the views. Row clicks open other screens under
 * request codes 1 to 4, or a sex dialog; onActivityResult and the dialog then update the views,
 * and for sex and city they post HTTP_UPDATE_INFO through updateInfo. A picked head image takes
 * three steps: fetch an upload token, upload the file to Qiniu under a time-based key, then post
 * that key as headImg through mHandler, with photoPath carried across these steps.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.CityBean;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.TypeBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.ChooseTypeDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.image.activity.PhotoActivity;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.Utils;
import com.zj.util.PermissionsUtil;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    private TitleView myTitleview;
    private ImageView head_img;
    private TextView nickname_text, sex_text, phone_text, change_tv, current_city_text;
    /**
     * Local path of the last picked head image. It is set for request code 1 and read later, when
     * the token reply arrives, so it must still hold that path when the upload starts.
     */
    private String photoPath = "";
    /**
     * Built on the first sex click and reused afterwards, so its listener and list are set up
     * once.
     */
    private ChooseTypeDialog chooseTypeDialog;//性别选择弹窗
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        myTitleview = (TitleView) findViewById(R.id.my_titleview);
        LinearLayout head_ll = (LinearLayout) findViewById(R.id.head_ll);//点击头像布局
        LinearLayout nickname_ll = (LinearLayout) findViewById(R.id.nickname_ll);//点击修改昵称布局
        LinearLayout sex_ll = (LinearLayout) findViewById(R.id.sex_ll);//点击选择性别布局
        LinearLayout current_city_ll = (LinearLayout) findViewById(R.id.current_city_ll);//点击选择地址布局
        LinearLayout update_pwd_ll = (LinearLayout) findViewById(R.id.update_pwd_ll);//点击修改密码布局
        head_img = (ImageView) findViewById(R.id.head_img);//头像
        nickname_text = (TextView) findViewById(R.id.nickname_text);//昵称
        sex_text = (TextView) findViewById(R.id.sex_text);//性别
        phone_text = (TextView) findViewById(R.id.phone_text);//手机号
        change_tv = (TextView) findViewById(R.id.change_tv);//点击更换手机号
        current_city_text = (TextView) findViewById(R.id.current_city_text);//所在地
        // The views are found before this call because the HTTP_GET_INFO reply fills them in
        // httpPostBack.
        loadData();
        myTitleview.setLeftBtnClickListener(new View.OnClickListener() {//返回退出此页面
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_ll.setOnClickListener(this);
        nickname_ll.setOnClickListener(this);
        sex_ll.setOnClickListener(this);
        current_city_ll.setOnClickListener(this);
        update_pwd_ll.setOnClickListener(this);
        change_tv.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        goHttp(Common.HTTP_GET_INFO, "HTTP_GET_INFO", map);
    }

    /**
     * 修改个人信息
     *
     * @param headPath      头像图片路径
     * @param sex           性别 1：女 ，2：男
     * @param nativePlaceId 所在省Id
     * @param nativeCityId  所在市Id
     */
    private void updateInfo(String headPath, String sex, String nativePlaceId, String nativeCityId) {
        // Only non-empty arguments are sent, so each caller passes "" for the fields it leaves
        // alone. For example, updateInfo("", "", parentId, cityId) from the city result sends
        // nativePlaceId and nativeCityId but no headImg or sex.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        // nikeName, moblie and checkCode go out empty on every call; this class never posts a new
        // nickname or phone.
        map.put("nikeName", "");
        if (!StringUtil.isNull(headPath)) {
            map.put("headImg", headPath);
        }
        if (!StringUtil.isNull(sex)) {
            map.put("sex", sex);
        }
        // nativeCityId is added without its own check, so it is sent only when a province id is
        // present.
        if (!StringUtil.isNull(nativePlaceId)) {
            map.put("nativePlaceId", nativePlaceId);
            map.put("nativeCityId", nativeCityId);
        }
        map.put("moblie", "");
        map.put("checkCode", "");
        goHttp(Common.HTTP_UPDATE_INFO, "HTTP_UPDATE_INFO", map);
    }

    @Override
    public void onClick(View v) {
        // The request codes are 1 for head image, 2 for nickname, 3 for phone and 4 for city;
        // onActivityResult branches on them. The password screen is started without a result.
        switch (v.getId()) {
            case R.id.change_tv://点击更换手机号
                Intent changePhoneIntent = new Intent(PersonInfoActivity.this, ChangePhoneActivity.class);
                changePhoneIntent.putExtra("phone", UserInfoBean.getInstance().getMobilephone(getApplicationContext()));
                startActivityForResult(changePhoneIntent, 3);
                break;
            case R.id.current_city_ll://点击选择当前城市
                Intent cityIntent = new Intent(PersonInfoActivity.this, CityActivity.class);
                startActivityForResult(cityIntent, 4);
                break;
            case R.id.head_ll://点击设置头像
                // When this check returns false, no picker is started from this click.
                if (PermissionsUtil.verifyTakePhotoPermissions(PersonInfoActivity.this)) {
                    Intent intent = new Intent(PersonInfoActivity.this, PhotoActivity.class);
                    intent.putExtra("flag", "2");
                    intent.putExtra("type", 1);
                    intent.putExtra("maxSize", 1);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.nickname_ll://点击选择昵称
                Intent intent = new Intent(PersonInfoActivity.this, ChangeNameActivity.class);
                // The name now on screen goes out as the "name" extra, and the result is read back
                // under the same key.
                intent.putExtra("name", nickname_text.getText().toString());
                startActivityForResult(intent, 2);
                break;
            case R.id.sex_ll://点击选择性别
                if (chooseTypeDialog == null) {
                    chooseTypeDialog = new ChooseTypeDialog(PersonInfoActivity.this);
                    //设置监听
                    chooseTypeDialog.setOnItemClickListener(new IOnRecyclerItemListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            chooseTypeDialog.dismiss();
                            // Position 0 shows "女" and sends sex "1"; position 1 shows "男" and
                            // sends "2", which matches the TypeBean ids below. The text changes
                            // before the server replies.
                            sex_text.setText(position == 0 ? "女" : "男");
                            updateInfo("", String.valueOf(position + 1), "", "");
                        }
                    });
                }
                // The dialog is shown before its list is filled on the first click.
                chooseTypeDialog.show();

                // The list is filled only while empty, so this runs once. setIndex picks the row
                // matching the current text: "女" gives 0, and any other text gives 1. Later clicks
                // do not reset the index.
                if (chooseTypeDialog.getList().size() == 0) {
                    ArrayList<TypeBean> typelist = new ArrayList<>();
                    typelist.add(new TypeBean("1", "女"));
                    typelist.add(new TypeBean("2", "男"));
                    chooseTypeDialog.setList(typelist);
                    chooseTypeDialog.setIndex(sex_text.getText().toString().equals("女") ? 0 : 1);
                }
                break;
            case R.id.update_pwd_ll://点击修改密码
                Intent changePwdIntent = new Intent(PersonInfoActivity.this, ChangePwdActivity.class);
                changePwdIntent.putExtra("flag", "1");
                changePwdIntent.putExtra("phone", UserInfoBean.getInstance().getMobilephone(getApplicationContext()));
                startActivity(changePwdIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the views and the server as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {//图片返回
                photoPath = data.getStringExtra("photo");
                ImageLoader.getInstance().displayImage("file://" + photoPath, head_img, ImageOpetion.getHeadImageOption());
                http_getgetqiniutoken();
            } else if (requestCode == 2) {//昵称返回
                // The nickname result and the phone result below only change the view. No request
                // is sent and UserInfoBean is not updated here.
                nickname_text.setText(data.getStringExtra("name"));
            } else if (requestCode == 3) {//更换手机号返回
                phone_text.setText(data.getStringExtra("phone"));
            } else if (requestCode == 4) {//所在城市返回
                CityBean cityBean = data.getParcelableExtra("city");
                // Shown as "province city", the parent name and the city name joined by one space.
                current_city_text.setText(cityBean.getParent_name() + " " + cityBean.getName());
                updateInfo("", "", cityBean.getParent_id(), cityBean.getId());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // A single back press without key repeat reports RESULT_OK to the caller. The title's
            // back button finishes without setting any result.
            setResult(RESULT_OK);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取七牛token
     */
    private void http_getgetqiniutoken() {
        // The reply comes back to httpPostBack under the action "HTTP_GET_QINIU_TOKEN".
        HashMap<String, String> map = new HashMap<>();
        map.put("token", UserInfoBean.getInstance().getAccessToken(PersonInfoActivity.this));
        map.put("userId", UserInfoBean.getInstance().getId(PersonInfoActivity.this));
        goHttp(Common.HTTP_GET_QINIU_TOKEN, "HTTP_GET_QINIU_TOKEN", map);
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        // The base class's handling runs first. Actions other than the three below are ignored
        // here.
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_GET_INFO")) {//获取个人信息
                // If getObj does not parse as a JSON object, the constructor throws before any
                // field or view is touched. optString then returns "" for missing keys instead of
                // throwing.
                JSONObject jsonObject = new JSONObject(returnBean.getObj());
                UserInfoBean.getInstance().setNickName(getApplicationContext(), jsonObject.optString("nickname"));//昵称
                UserInfoBean.getInstance().setMobilephone(getApplicationContext(), jsonObject.optString("mobile"));//手机号
                // Sex "1" displays "女", and any other value, including "", displays "男".
                UserInfoBean.getInstance().setSex(getApplicationContext(), jsonObject.optString("sex"));//性别：1，女；其他，男
                UserInfoBean.getInstance().setHeadUrl(getApplicationContext(), jsonObject.optString("headImgUrl"));//头像URL
                ImageLoader.getInstance().displayImage(jsonObject.optString("headImgUrl"), head_img, ImageOpetion.getHeadImageOption());//获取头像
                nickname_text.setText(jsonObject.optString("nickname"));//昵称
                sex_text.setText(jsonObject.optString("sex").equals("1") ? "女" : "男");//性别
                // The cached mobile keeps the full string, while the view shows it after
                // Utils.dosubtext.
                phone_text.setText(Utils.dosubtext(jsonObject.optString("mobile")));//手机号
                current_city_text.setText(jsonObject.optString("cityName"));//所在城市
            } else if (action.equals("HTTP_UPDATE_INFO")) {//更新信息
                // The views were already changed before the request, so this reply only shows the
                // server's message.
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
            } else if (action.equals("HTTP_GET_QINIU_TOKEN")) {//上传头像七牛云
                // The reply's obj is used as the upload token unchanged.
                String upload_token = returnBean.getObj();
                UploadManager uploadManager = GoodLongOTAApplication.getUploadManager();
                // The progress dialog opens before the upload; the failure branch of the callback
                // dismisses it.
                loadingProgressDialog.show();
                // The key is "upload_pic_" plus the current milliseconds, so a clock value of 1234
                // gives "upload_pic_1234". This is the key that is later posted as headImg.
                String key = "upload_pic_" + System.currentTimeMillis();
                uploadManager.put(photoPath, key, upload_token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key,
                                                 ResponseInfo info, JSONObject res) {
                                // On success the key is handed to mHandler rather than passed
                                // straight to updateInfo. mHandler was created when the activity
                                // was constructed, so the update request is sent from that thread.
                                if (info.isOK()) {
                                    Message message = new Message();
                                    // Only obj is set. handleMessage ignores what and treats every
                                    // message as a finished upload.
                                    message.obj = key;
                                    mHandler.sendMessage(message);
                                } else {
                                    loadingProgressDialog.dismiss();
                                    ToastUtils.showTextToast(getApplicationContext(), "图片上传失败，请检查网络设置");
                                }
                            }
                        }, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***************************
     * 七牛上传图片 ***************************
     */

    private Handler mHandler = new Handler() {
        // msg.obj must be non-null, since toString is called on it. The key becomes headImg and
        // the other fields are passed as "" so they are not sent.
        public void handleMessage(Message msg) {
            updateInfo(msg.obj.toString(), "", "", "");
        }
    };
}
