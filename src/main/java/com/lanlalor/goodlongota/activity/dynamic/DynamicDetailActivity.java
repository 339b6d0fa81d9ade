/*
 * Shows one post in full. It loads the post's detail by the id passed in the launching Intent,
 * then fills the author header, the text, an image grid, a 12-column grid of liker avatars and a
 * list of comments. Follow, like, comment and delete each call goHttp with a string tag, and
 * httpPostBack branches on that same tag to update the views and the fields isAttent, likeNumStr,
 * commentNumStr, isDel and userChange. getResultOkData packs those fields into the result Intent
 * when the screen is left, so the caller can refresh its own copy of the post.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.DateUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.CommectDynamicAdapter;
import com.lanlalor.goodlongota.adapter.HeadAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.CommentDialog;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.image.activity.ImageActivity;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.lanlalor.goodlongota.util.Utils;
import com.lanlalor.goodlongota.view.ninegridview.NineGridlayout;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;
import com.zj.view.util.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Post id taken from the Intent extra "id"; it is sent as dynamicId for detail and delete, and
     * as businessId for likes and comments.
     */
    private String id = "";
    /**
     * Author's user id, filled from memberEntity in the detail reply; the follow request and the
     * avatar click handlers compare against it.
     */
    private String userId = "";
    /**
     * Becomes "1" only after a successful delete, and is passed back to the caller as "is_del".
     */
    private String isDel = "";
    /**
     * Like and comment totals are kept as the strings the server sent, and are changed locally by
     * plus or minus one after a like or comment succeeds.
     */
    private String likeNumStr = "";
    private String commentNumStr = "";
    /**
     * Stays "" until the detail reply arrives, so leaving the screen before that sets no result.
     */
    private String isAttent = "";
    /**
     * Set to "1" after a login result (request code 100), so the caller learns that the signed-in
     * user changed.
     */
    private String userChange = "";
    private TitleView my_titleview;
    private ImageView item_head_img;
    private TextView item_del_tv, item_star_tv, item_name_tv, location_tv, item_date_tv, item_content_tv;
    private NineGridlayout nine_grid_layout;
    private TextView like_totle_num_tv, comment_totle_num_tv;
    private RecyclerView like_recyclerview;
    private HeadAdapter likeHeadAdapter;
    private ArrayList<HashMap<String, String>> likeList;
    private View like_line, comment_line;
    private RecyclerView comment_recyclerview;
    private CommectDynamicAdapter commectAdapter;
    private ArrayList<HashMap<String, String>> commectList;    //评论列表
    private TipsDialog tipsDialog;
    private CommentDialog commentDialog;    //评论
    private ImageView zan_img;
    private TextView zan_num_tv;

    /**
     * Picture URLs of the post, built from picList and handed to ImageActivity with the tapped
     * index.
     */
    private ArrayList<String> imgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        my_titleview = findViewById(R.id.my_titleview);
        View item_dynamic_layout = findViewById(R.id.item_dynamic_layout);
        item_head_img = item_dynamic_layout.findViewById(R.id.item_head_img);
        nine_grid_layout = item_dynamic_layout.findViewById(R.id.nine_grid_layout);
        item_del_tv = item_dynamic_layout.findViewById(R.id.item_del_tv);
        item_star_tv = item_dynamic_layout.findViewById(R.id.item_star_tv);
        item_name_tv = item_dynamic_layout.findViewById(R.id.item_name_tv);
        item_date_tv = item_dynamic_layout.findViewById(R.id.item_date_tv);
        item_content_tv = item_dynamic_layout.findViewById(R.id.item_content_tv);
        location_tv = item_dynamic_layout.findViewById(R.id.location_tv);
        // The embedded item layout's own like and comment counters and its divider are hidden; the
        // totals are shown in the dedicated sections below instead.
        item_dynamic_layout.findViewById(R.id.like_num_tv).setVisibility(View.GONE);
        item_dynamic_layout.findViewById(R.id.item_line).setVisibility(View.GONE);
        item_dynamic_layout.findViewById(R.id.comment_num_tv).setVisibility(View.GONE);

        like_totle_num_tv = findViewById(R.id.like_totle_num_tv);
        comment_totle_num_tv = findViewById(R.id.comment_totle_num_tv);
        like_line = findViewById(R.id.like_line);
        comment_line = findViewById(R.id.comment_line);
        like_recyclerview = findViewById(R.id.like_recyclerview);
        comment_recyclerview = findViewById(R.id.comment_recyclerview);
        LinearLayout foot_comment_ll = findViewById(R.id.foot_comment_ll);
        zan_img = findViewById(R.id.zan_img);
        zan_num_tv = findViewById(R.id.zan_num_tv);
        // The post text is shown with no line limit, so the full content is visible.
        item_content_tv.setMaxLines(Integer.MAX_VALUE);

        // Avatar size for a 12-column row: screen width minus two side margins of dimen_30 and
        // eleven gaps of dimen_10, divided by 12 with integer division. Example: width 1080 with
        // dimens of 30 and 10 px gives (1080 - 60 - 110) / 12 = 910 / 12 = 75. The comment adapter
        // uses the same size.
        int headSize = (int) (GoodLongOTAApplication.SCREEN_WIDTH - getResources().getDimension(R.dimen.layout_dimen_30) * 2 - getResources().getDimension(R.dimen.layout_dimen_10) * 11f) / 12;
        likeList = new ArrayList<>();
        // Tapped likers are handled by the listener with type "1"; comments use type "2", which
        // reads a different map key.
        likeHeadAdapter = new HeadAdapter(this, likeList, new onItemClickListener("1"), headSize, "2");
        // Twelve columns match the headSize calculation, and vertical scrolling is turned off for
        // this grid.
        like_recyclerview.setLayoutManager(new GridLayoutManager(this, 12) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Transparent horizontal and vertical dividers of dimen_10 supply the eleven gaps that
        // headSize subtracts.
        like_recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(ContextCompat.getColor(this, R.color.transparent)).sizeResId(R.dimen.layout_dimen_10).build());
        like_recyclerview.addItemDecoration(new VerticalDividerItemDecoration.Builder(this).color(ContextCompat.getColor(this, R.color.transparent)).sizeResId(R.dimen.layout_dimen_10).build());
        like_recyclerview.setAdapter(likeHeadAdapter);

        commectList = new ArrayList<>();
        commectAdapter = new CommectDynamicAdapter(this, commectList, headSize, new onItemClickListener("2"));
        // The comments use a single-column grid with vertical scrolling turned off.
        comment_recyclerview.setLayoutManager(new GridLayoutManager(this, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        comment_recyclerview.setAdapter(commectAdapter);

        // The id must be read before loadData, because the detail request sends it as dynamicId.
        id = getIntent().getStringExtra("id");
        my_titleview.setTitleText(getIntent().getStringExtra("name"));
        loadData();

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result is set only once the detail reply has made isAttent, likeNumStr and
                // commentNumStr non-empty; otherwise the screen just finishes.
                if (!isAttent.equals("") & !likeNumStr.equals("") & !commentNumStr.equals("")) {
                    setResult(RESULT_OK, getResultOkData());
                }
                finish();
            }
        });

        nine_grid_layout.addImgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each image view carries its index as its tag, so ImageActivity opens at the
                // tapped picture.
                int position = (int) v.getTag();
                Intent intent = new Intent(DynamicDetailActivity.this, ImageActivity.class);
                intent.putStringArrayListExtra("list", imgList);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        item_head_img.setOnClickListener(this);
        item_del_tv.setOnClickListener(this);
        item_star_tv.setOnClickListener(this);
        foot_comment_ll.setOnClickListener(this);
        zan_img.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Requests the post detail with the current user's id and token; the
        // "HTTP_GET_DYNAMIC_DETAIL" tag selects the branch in httpPostBack that fills the screen.
        // It runs from onCreate and again after a login result.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        map.put("dynamicId", id);
        goHttp(Common.HTTP_GET_DYNAMIC_DETAIL, "HTTP_GET_DYNAMIC_DETAIL", map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foot_comment_ll: //评论
                if (isLogin()) {
                    // The comment dialog is created once and reused, and its send listener is
                    // attached only at creation. Empty input only shows a toast and sends nothing.
                    if (commentDialog == null) {
                        commentDialog = new CommentDialog(this);
                        commentDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String context = commentDialog.getEvaluateEdit();
                                if (context.length() > 0) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                                    // Comments are posted under the module code "dynamic_comment",
                                    // with the post id as businessId; star and orderId are sent
                                    // empty.
                                    map.put("moduleCode", "dynamic_comment");
                                    map.put("businessId", id);
                                    map.put("commentTxt", context);
                                    map.put("star", "");
                                    map.put("orderId", "");
                                    goHttp(Common.HTTP_ADD_COMMENT, "HTTP_ADD_COMMENT", map);
                                } else {
                                    ToastUtils.showTextToast(getApplicationContext(), "请输入评论内容");
                                }
                            }
                        });
                    }
                    commentDialog.show();
                }
                break;

            case R.id.item_del_tv: //删除
                // The confirm dialog is created once. Its confirm button dismisses it and sends
                // the delete request; the reply is handled under "HTTP_DEL_DYNAMIC".
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog(this);
                    tipsDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipsDialog.dismiss();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                            map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                            map.put("dynamicId", id);
                            goHttp(Common.HTTP_DEL_DYNAMIC, "HTTP_DEL_DYNAMIC", map);

                        }
                    });
                }
                tipsDialog.setContent("是否删除动态");
                tipsDialog.setType(TipsDialog.PUBLIC_1);
                tipsDialog.show();
                break;

            case R.id.item_head_img://进入个人主页
                // Request code 1 lets onActivityResult read back whether the author is now
                // followed.
                startActivityForResult(new Intent(this, HomePageActivity.class).putExtra("id", userId), 1);
                break;

            case R.id.item_star_tv: //关注
                if (isLogin()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    map.put("attentionUserId", userId);
                    goHttp(Common.HTTP_ADD_ATTENTION, "HTTP_ADD_ATTENTION", map);
                }
                break;

            // Likes are posted under "dynamic_like"; the reply's obj tells whether the post ended
            // up liked or not.
            case R.id.zan_img: //点赞
                if (isLogin()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    map.put("moduleCode", "dynamic_like");
                    map.put("businessId", id);
                    goHttp(Common.HTTP_ADD_LIKE, "HTTP_ADD_LIKE", map);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the author's home page and refreshes the follow button from
        // "is_attent". Request code 100 broadcasts the login and reloads the detail so it reflects
        // the new user.
        if (resultCode == RESULT_OK)
            if (requestCode == 1) {//是否已关注该用户
                isAttent = data.getStringExtra("is_attent");
                item_star_tv.setVisibility(isAttent.equals("1") ? View.GONE : View.VISIBLE);
            } else if (requestCode == 100) {
                sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                userChange = "1";
                loadData();
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first press of Back, not key repeats, and applies the same non-empty
        // check as the title's back button before letting the default handling continue.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (!isAttent.equals("") & !likeNumStr.equals("") & !commentNumStr.equals("")) {
                setResult(RESULT_OK, getResultOkData());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bundles the local state for the caller. Each value is a string, and any still "" means it
     * was never filled.
     */
    private Intent getResultOkData() {
        Intent intent = new Intent();
        intent.putExtra("is_del", isDel);
        intent.putExtra("is_attent", isAttent);
        intent.putExtra("zan_num", likeNumStr);
        intent.putExtra("comment_num", commentNumStr);
        intent.putExtra("user_change", userChange);
        return intent;
    }

    /**
     * 返回添加标签的内容，4个默认字符为标签
     *
     * @param titlePan 标签的格式
     * @param content  标签 + 内容
     */
    private SpannableStringBuilder getSpannableStringBuilder(ForegroundColorSpan titlePan, String content) {
        // The label prefix is four characters, so the first span range 0 to 4 covers exactly the
        // label in its title colour and bold; the rest of the text gets colour c1. Content shorter
        // than four characters would not fit these spans, which the fixed prefix prevents here.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c1));
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        builder.setSpan(titlePan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, 4, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_GET_DYNAMIC_DETAIL")) {
                // The detail fields arrive as a JSON string in the reply's attributes.
                JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
                String contentStr = jsonObject.optString("content");    //动态内容

                item_content_tv.setVisibility(View.VISIBLE);
                String isBest = jsonObject.optString("isBest");
                String isRecommend = jsonObject.optString("isRecommend");
                // An essence post takes priority over a recommended one. Either kind gets a
                // coloured bold label before the text; a plain post with empty content hides the
                // text view.
                if (isBest != null && isBest.equals("1")) {    //判断是否是精华帖
                    String content = "【精华】" + contentStr;
                    ForegroundColorSpan titlePan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c9));
                    item_content_tv.setText(getSpannableStringBuilder(titlePan, content));
                } else if (isRecommend != null && isRecommend.equals("1")) {    //判断是否是推荐帖
                    String content = "【推荐】" + contentStr;
                    ForegroundColorSpan titlePan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c10));
                    item_content_tv.setText(getSpannableStringBuilder(titlePan, content));
                } else {
                    if (contentStr.equals(""))
                        item_content_tv.setVisibility(View.GONE);
                    else
                        item_content_tv.setText(contentStr);
                }

                item_date_tv.setText(Utils.dateDiffNotice(jsonObject.optString("createTime")));
                location_tv.setText(jsonObject.optString("createAddress"));
                JSONObject userJsonObject = new JSONObject(jsonObject.optString("memberEntity"));
                // The follow button is hidden when the author is already followed or is the
                // current user; the delete button is shown only on the user's own post.
                isAttent = userJsonObject.optString("isAttent");//是否已关注该用户
                if (isAttent.equals("1") || UserInfoBean.getInstance().getId(getApplicationContext()).equals(userJsonObject.optString("id"))) {
                    item_star_tv.setVisibility(View.GONE);
                    if (UserInfoBean.getInstance().getId(getApplicationContext()).equals(userJsonObject.optString("id")))
                        item_del_tv.setVisibility(View.VISIBLE);
                } else
                    item_star_tv.setVisibility(View.VISIBLE);
                item_name_tv.setText(userJsonObject.optString("nickname"));
                ImageLoader.getInstance().displayImage(userJsonObject.optString("headImgUrl"), item_head_img, ImageOpetion.getHeadImageOption());

                // The author id is stored here so the avatar clicks and the follow request can use
                // it.
                userId = userJsonObject.optString("id");
                // Each picList entry contributes its picUrl; with no picList the image grid is
                // hidden and imgList is left as it was.
                if (!JsonUitl.isNull(jsonObject.optString("picList"))) {
                    imgList = new ArrayList<>();
                    JSONArray imgJsonArray = new JSONArray(jsonObject.optString("picList"));
                    for (int i = 0; i < imgJsonArray.length(); i++) {
                        JSONObject imgJsonObject = (JSONObject) imgJsonArray.get(i);
                        imgList.add(imgJsonObject.optString("picUrl"));
                    }
                    nine_grid_layout.setImagesData(imgList);
                } else
                    nine_grid_layout.setVisibility(View.GONE);

                likeNumStr = jsonObject.optString("clickNumber");
                // The list is cleared before parsing so that a reload after login does not
                // duplicate entries. Without a praiseList, the like header, divider and grid are
                // hidden.
                likeList.clear();
                if (!JsonUitl.isNull(jsonObject.optString("praiseList"))) {
                    like_totle_num_tv.setText(likeNumStr + "人点赞");
                    DataUtils.parseList(likeList, jsonObject.optString("praiseList"));
                    likeHeadAdapter.notifyDataSetChanged();
                } else {
                    like_totle_num_tv.setVisibility(View.GONE);
                    like_line.setVisibility(View.GONE);
                    like_recyclerview.setVisibility(View.GONE);
                }

                commentNumStr = jsonObject.optString("commentsNumber");
                // The comment list follows the same pattern: clear, then parse commentList, or
                // hide the whole comment section if it is absent.
                commectList.clear();
                if (!JsonUitl.isNull(jsonObject.optString("commentList"))) {
                    comment_totle_num_tv.setText(commentNumStr + "人评论");
                    DataUtils.parseList(commectList, jsonObject.optString("commentList"));
                    commectAdapter.notifyDataSetChanged();
                } else {
                    comment_totle_num_tv.setVisibility(View.GONE);
                    comment_line.setVisibility(View.GONE);
                    comment_recyclerview.setVisibility(View.GONE);
                }

                zan_num_tv.setText(likeNumStr);
                // A post the user has already liked shows a selected, disabled like icon, so it
                // cannot be tapped again.
                if (jsonObject.optString("isPraise").equals("1")) {
                    zan_img.setSelected(true);
                    zan_img.setEnabled(false);
                } else
                    zan_img.setSelected(false);

            } else if (action.equals("HTTP_ADD_ATTENTION")) {
                // The reply's obj becomes the new follow state, and "1" hides the follow button.
                isAttent = returnBean.getObj();
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
                item_star_tv.setVisibility(returnBean.getObj().equals("1") ? View.GONE : View.VISIBLE);
            } else if (action.equals("HTTP_ADD_LIKE")) {
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
                // Any obj other than "1" is treated as a removed like. The count goes down by one
                // and the user's own entry, matched on the "userID" key, is removed from the
                // avatar list. Example: "5" becomes "4".
                if (!returnBean.getObj().equals("1")) {    //已取消
                    zan_img.setSelected(false);
                    likeNumStr = String.valueOf(StringUtil.stringToInt(likeNumStr) - 1);
                    zan_num_tv.setText(likeNumStr);
                    for (int i = 0; i < likeList.size(); i++) {
                        if (likeList.get(i).get("userID").equals(UserInfoBean.getInstance().getId(getApplicationContext()))) {
                            likeList.remove(i);
                            break;
                        }
                    }
                } else {
                    // A new like selects and disables the icon, raises the count by one ("5"
                    // becomes "6"), and puts the user's avatar first in the grid.
                    zan_img.setSelected(true);
                    zan_img.setEnabled(false);
                    likeNumStr = String.valueOf(StringUtil.stringToInt(likeNumStr) + 1);
                    zan_num_tv.setText(likeNumStr);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userID", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("headImgUrl", UserInfoBean.getInstance().getHeadUrl(getApplicationContext()));
                    likeList.add(0, map);
                }
                like_totle_num_tv.setText(likeNumStr + "人点赞");
                likeHeadAdapter.notifyDataSetChanged();
                // Section visibility follows the list size, so removing the last like hides the
                // header, divider and grid, and the first like shows them again.
                if (likeList.size() > 0){
                    like_totle_num_tv.setVisibility(View.VISIBLE);
                    like_line.setVisibility(View.VISIBLE);
                    like_recyclerview.setVisibility(View.VISIBLE);
                }else {
                    like_totle_num_tv.setVisibility(View.GONE);
                    like_line.setVisibility(View.GONE);
                    like_recyclerview.setVisibility(View.GONE);
                }
            } else if (action.equals("HTTP_ADD_COMMENT")) {
                // Builds a local entry for the new comment using the same keys as the parsed list,
                // including "userId", which the type "2" click handler reads.
                commentDialog.dismiss();
                HashMap<String, String> map = new HashMap<>();
                map.put("id", "");
                map.put("createDate", DateUtils.getCurrentDateString());
                map.put("headUrl", UserInfoBean.getInstance().getHeadUrl(getApplicationContext()));
                map.put("nickName", UserInfoBean.getInstance().getNickName(getApplicationContext()));
                map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                // The dialog text is copied here, before it is cleared at the end of this branch.
                map.put("commentTxt", commentDialog.getEvaluateEdit());
                // A visible comment header means comments already exist, so the count goes up by
                // one ("3" becomes "4") and the new comment goes first. Otherwise the count starts
                // at "1" and the hidden section is shown.
                if (comment_totle_num_tv.getVisibility() == View.VISIBLE) {
                    commentNumStr = String.valueOf(StringUtil.stringToInt(commentNumStr) + 1);
                    comment_totle_num_tv.setText(commentNumStr + "人评论");
                    commectList.add(0, map);
                } else {
                    commentNumStr = "1";
                    comment_totle_num_tv.setText(commentNumStr + "人评论");
                    comment_totle_num_tv.setVisibility(View.VISIBLE);
                    comment_line.setVisibility(View.VISIBLE);
                    comment_recyclerview.setVisibility(View.VISIBLE);
                    commectList.add(map);
                }
                commectAdapter.notifyDataSetChanged();
                commentDialog.setEvaluateEdit("");
            } else if (action.equals("HTTP_DEL_DYNAMIC")) {
                // After a delete the result is set directly, skipping the non-empty check, so the
                // caller always receives is_del "1" before the screen finishes.
                isDel = "1";
                ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
                setResult(RESULT_OK, getResultOkData());
                finish();
            }
        } catch (JSONException e) {
            // A JSON parse failure stops the rest of that reply's handling, so views set before
            // the failing field keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * Opens the home page of a tapped liker (type "1") or commenter (type "2"). The two lists
     * store the user id under different keys, "userID" and "userId".
     */
    private class onItemClickListener implements IOnRecyclerItemListener {
        String type;

        onItemClickListener(String type) {
            this.type = type;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (type.equals("1")) {
                String id = likeList.get(position).get("userID");
                // Only the post author's page is opened for a result (request code 1), because
                // only the author's follow state is shown on this screen.
                if (id.equals(userId))//判断是否是动态发布者
                    startActivityForResult(new Intent(DynamicDetailActivity.this, HomePageActivity.class).putExtra("id", id), 1);
                else
                    startActivity(new Intent(DynamicDetailActivity.this, HomePageActivity.class).putExtra("id", id));

            } else {
                String id = commectList.get(position).get("userId");
                if (id.equals(userId))//判断是否是动态发布者
                    startActivityForResult(new Intent(DynamicDetailActivity.this, HomePageActivity.class).putExtra("id", id), 1);
                else
                    startActivity(new Intent(DynamicDetailActivity.this, HomePageActivity.class).putExtra("id", id));
            }
        }
    }
}
