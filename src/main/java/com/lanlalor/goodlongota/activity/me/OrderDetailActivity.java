/*
 * Shows one order's details and lets the user pay, cancel, refund, delete or comment on it.
 * onCreate binds the views, reads the order id from the launching intent and calls loadData, whose
 * HTTP_ORDER_DETAIL reply reaches httpPostBack; there the order status picks which texts, tips and
 * buttons are visible, and setorderIntroduce fills the payment summary. Clicks in onClick either
 * open other screens or send further requests through goHttp, and each reply comes back to
 * httpPostBack under the action name passed with it. The fields actId, linkPhone, realPay,
 * isPayIntegral and payBean are filled from the detail reply and read later by the click handlers,
 * so those handlers depend on that reply having arrived. A broadcast for an automatically
 * cancelled order and a successful return from the payment screen both trigger a fresh loadData.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.DateUtils;
import com.teltetra.common.utils.MathUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.home.ActDetailActivity;
import com.lanlalor.goodlongota.activity.home.HotActActivity;
import com.lanlalor.goodlongota.activity.home.PayActivity;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.PayBean;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.TypeBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.ChooseTypeDialog;
import com.lanlalor.goodlongota.dialog.CommentDialog;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.lanlalor.goodlongota.util.Utils;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles both this screen's own views and the confirm button of TipsDialog, telling
 * them apart by view id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleView my_titleview;
    private TextView order_no_tv;
    private TextView order_status_tv;
    private TextView act_start_time_tv;
    private TextView tips_tv;
    private ImageView img;
    private TextView name_tv;
    private TextView time_tv;
    private TextView price_tv;
    private TextView join_user_num_tv;
    private TextView totle_money_tv;
    private TextView order_introduce_tv;
    private TextView server_mobile_tv;
    private RelativeLayout comment_rl;
    private ImageView comment_head_img;
    private RatingBar ratingbar;
    private TextView comment_date_tv;
    private TextView comment_content_tv;
    private TextView comment_name_tv;
    private TextView totle_price_tv;
    private Button submit_btn;
    private Button cancel_btn;
    private Button write_comment_btn;

    /**
     * Order id from the launching intent's "id" extra; sent as orderId in every request and
     * compared against the orderId of auto-cancel broadcasts.
     */
    private String id = "";
    /**
     * Activity id from activityEntity in the detail reply; it stays empty until that reply
     * arrives, so a click on the activity row or a comment submitted before then sends an empty
     * value.
     */
    private String actId = "";
    /**
     * Amount actually paid, assigned only by setorderIntroduce when a payment type is recorded;
     * the cancel confirmation compares it with zero to choose between a refund request and a plain
     * cancel.
     */
    private String realPay;
    /**
     * Service phone number from serverTel in the detail reply; the dial listener reads it at tap
     * time.
     */
    private String linkPhone = "";
    private TextView totle_price_title_tv;
    /**
     * One dialog serves both cancel and delete; its type is set before each show and read back in
     * the confirm case.
     */
    private TipsDialog tipsDialog;
    /**
     * Built only for pending-payment orders and passed to PayActivity as the "order" extra.
     */
    private PayBean payBean;
    private ChooseTypeDialog chooseTypeDialog;
    private CommentDialog commentDialog;
    /**
     * Order-level flag from the detail reply; "1" makes the pending-payment summary subtract the
     * points deduction from the amount due.
     */
    private String isPayIntegral = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when BaseActivity's
        // onCreate runs.
        color = R.color.c8;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        order_no_tv = (TextView) findViewById(R.id.order_no_tv);
        order_status_tv = (TextView) findViewById(R.id.order_status_tv);
        act_start_time_tv = (TextView) findViewById(R.id.act_start_time_tv);
        tips_tv = (TextView) findViewById(R.id.tips_tv);
        RelativeLayout go_to_order_detail_rl = (RelativeLayout) findViewById(R.id.go_to_order_detail_rl);
        img = (ImageView) findViewById(R.id.img);
        name_tv = (TextView) findViewById(R.id.name_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        LinearLayout join_user_ll = (LinearLayout) findViewById(R.id.join_user_ll);
        join_user_num_tv = (TextView) findViewById(R.id.join_user_num_tv);
        totle_money_tv = (TextView) findViewById(R.id.totle_money_tv);
        order_introduce_tv = (TextView) findViewById(R.id.order_introduce_tv);
        server_mobile_tv = (TextView) findViewById(R.id.server_mobile_tv);
        comment_rl = (RelativeLayout) findViewById(R.id.comment_rl);
        comment_head_img = (ImageView) comment_rl.findViewById(R.id.comment_head_img);
        ratingbar = (RatingBar) comment_rl.findViewById(R.id.ratingbar);
        comment_date_tv = (TextView) comment_rl.findViewById(R.id.comment_date_tv);
        comment_name_tv = (TextView) comment_rl.findViewById(R.id.comment_name_tv);
        comment_content_tv = (TextView) comment_rl.findViewById(R.id.comment_content_tv);
        totle_price_title_tv = (TextView) findViewById(R.id.totle_price_title_tv);
        totle_price_tv = (TextView) findViewById(R.id.totle_price_tv);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        write_comment_btn = (Button) findViewById(R.id.write_comment_btn);
        // Read before loadData, which sends it as orderId.
        id = getIntent().getStringExtra("id");
        // The request starts before the click listeners below are attached; its reply is handled
        // in httpPostBack.
        loadData();
        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        totle_price_tv.setOnClickListener(this);
        go_to_order_detail_rl.setOnClickListener(this);
        join_user_ll.setOnClickListener(this);
        server_mobile_tv.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        write_comment_btn.setOnClickListener(this);
    }

    /**
     * Every request from this screen carries the same userId and token pair taken from
     * UserInfoBean.
     */
    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        map.put("orderId", id);
        // The second argument is the action name that httpPostBack receives with the reply and
        // uses to pick its branch.
        goHttp(Common.HTTP_ORDER_DETAIL, "HTTP_ORDER_DETAIL", map);
    }

    /**
     * Reloads the detail only when the broadcast names this screen's order, so an automatic cancel
     * of another order leaves this screen alone.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_ORDER_AUTO_CANCEL") && intent.getStringExtra("orderId").equals(id)) {
                loadData();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for ACTION_ORDER_AUTO_CANCEL; the receiver then filters by order id.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ORDER_AUTO_CANCEL");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_order_detail_rl:
                // Opens the page of the ordered activity, using actId from the last detail reply.
                Intent intent = new Intent(this, ActDetailActivity.class);
                intent.putExtra("activityId", actId);
                startActivity(intent);
                break;
            case R.id.join_user_ll:
                // Passes flag "2" together with the order id to SignUpContactActivity.
                Intent contactIntent = new Intent(this, SignUpContactActivity.class);
                contactIntent.putExtra("flag", "2");
                contactIntent.putExtra("orderId", id);
                startActivity(contactIntent);
                break;
            case R.id.server_mobile_tv:
                // The dialog and its listener are created once and reused; the listener reads
                // linkPhone when the row is tapped, not when the dialog was built.
                if (chooseTypeDialog == null) {
                    chooseTypeDialog = new ChooseTypeDialog(this);
                    chooseTypeDialog.setOnItemClickListener(new IOnRecyclerItemListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // This listener acts only on position 1, the second row labelled as
                            // the dial action; other positions are ignored here.
                            if (position == 1) {
                                chooseTypeDialog.dismiss();
                                // ACTION_DIAL opens the dialer with the number filled in, so no
                                // call starts until the user confirms it there.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + linkPhone));
                                startActivity(intent);
                            }
                        }
                    });

                }
                chooseTypeDialog.show();
                // Rows are added only while the dialog's list is empty, so the number row keeps
                // the linkPhone value from the first time the dialog was shown, even after a later
                // reload.
                if (chooseTypeDialog.getList().size() == 0) {
                    ArrayList<TypeBean> typelist = new ArrayList<TypeBean>();
                    typelist.add(new TypeBean("1", linkPhone));
                    typelist.add(new TypeBean("2", "拨打"));
                    chooseTypeDialog.setChangeStyle(false);
                    chooseTypeDialog.setList(typelist);
                    chooseTypeDialog.setIndex(1);
                }
                break;
            case R.id.submit_btn:
                // The tag holds orderStatus from the last detail reply; "1" (pending payment) goes
                // to payment, any other status offers buying again.
                if (v.getTag().toString().equals("1")) {
                    Intent payIntent = new Intent(this, PayActivity.class);
                    payIntent.putExtra("order", payBean);
                    payIntent.putExtra("isPayIntegral", isPayIntegral);
                    // Request code 1 is matched in onActivityResult to refresh this screen after a
                    // successful payment.
                    startActivityForResult(payIntent, 1);
                } else {
                    Intent hotActIntent = new Intent(this, HotActActivity.class);
                    hotActIntent.putExtra("type", "2");
                    startActivity(hotActIntent);
                }
                break;
            case R.id.cancel_btn:
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog(this);
                    tipsDialog.setOnClickListener(this);
                }
                // The type is set on every show because the same dialog is also used for deletion.
                tipsDialog.setType(TipsDialog.CANCEL_ORDER);
                tipsDialog.show();
                break;
            // In the finished, refunded and cancelled states this view reads "删除订单" and acts as
            // the delete button; pending payment, it shows the amount due.
            case R.id.totle_price_tv:
                // While the order is pending payment this view shows the amount due, so a click is
                // ignored; writing "1".equals(...) also keeps a null tag, before the first reply,
                // from throwing.
                if ("1".equals(submit_btn.getTag())) {
                    break;
                }
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog(this);
                    tipsDialog.setOnClickListener(this);
                }
                tipsDialog.setType(TipsDialog.DEL_ORDER);
                tipsDialog.show();
                break;
            case R.id.write_comment_btn:
                if (commentDialog == null) {
                    commentDialog = new CommentDialog(this);
                    commentDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty comment shows a toast and sends nothing.
                            String context = commentDialog.getEvaluateEdit();
                            if (context.length() > 0) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                                map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                                map.put("moduleCode", "activity_comment");
                                map.put("businessId", actId);
                                map.put("commentTxt", context);
                                // The rating is cast to int, which truncates it, so 3.5 stars is
                                // sent as "3".
                                map.put("star", (int) commentDialog.getRating() + "");
                                map.put("orderId", id);
                                // On success httpPostBack shows the new comment from the dialog's
                                // own contents instead of reloading the detail.
                                goHttp(Common.HTTP_ADD_COMMENT, "HTTP_ADD_COMMENT", map);
                            } else {
                                ToastUtils.showTextToast(getApplicationContext(), "请输入评论内容");
                            }
                        }
                    });
                }
                commentDialog.setType("2");
                commentDialog.show();
                break;
            // confirm comes from the shared TipsDialog, which has this activity as its listener.
            // getType tells the cancel dialog (CANCEL_ORDER) apart from the delete dialog
            // (DEL_ORDER).
            case R.id.confirm:
                // Dismissed first; the type read below was set by the cancel_btn or totle_price_tv
                // case that showed the dialog.
                tipsDialog.dismiss();
                if (tipsDialog.getType() == TipsDialog.CANCEL_ORDER) {
                    // A positive paid amount needs a refund, zero or less is a plain cancel. For
                    // example a realPay of "25" sends HTTP_ORDER_REFUND, while a realPay of "0"
                    // sends HTTP_ORDER_CANCEL.
                    if (StringUtil.stringToDouble(realPay) > 0) {
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                        map1.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                        map1.put("orderId", id);
                        goHttp(Common.HTTP_ORDER_REFUND, "HTTP_ORDER_REFUND", map1);
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                        map.put("orderId", id);
                        goHttp(Common.HTTP_ORDER_CANCEL, "HTTP_ORDER_CANCEL", map);
                    }
                } else if (tipsDialog.getType() == TipsDialog.DEL_ORDER) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    map.put("orderId", id);
                    // A successful delete closes the screen in httpPostBack.
                    goHttp(Common.HTTP_ORDER_DEL, "HTTP_ORDER_DEL", map);
                }
                break;
        }

    }

    /**
     * Only request code 1, the payment screen, returning RESULT_OK counts; the result is passed on
     * to this screen's caller and the detail is reloaded to show the new status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch keeps that from crashing onDestroy.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills order_introduce_tv with the payment summary and, for type "1" (pending payment), also
     * builds payBean and the amount due in totle_price_tv; type "2" is used for the other handled
     * statuses and may set realPay. The points-to-cash rate is moneyValue divided by
     * integralValue, left at 0 when integralValue is 0, which avoids the division and makes the
     * deduction zero.
     */
    private void setorderIntroduce(String type, JSONObject obj) {
        // createDate is reformatted to a year-month-day hour:minute string and passed as the last
        // format argument of every summary below.
        String str = DateUtils.dateToString(DateUtils.dateStringToDate(obj.optString("createDate")), "yyyy年MM月dd日 HH:mm");
        JSONObject activityEntity = obj.optJSONObject("activityEntity");
        if (type.equals("1")) {
            // PayBean starts from the activity's JSON fields, then the order's id, number, amount
            // and points values are set on it.
            payBean = JsonUitl.stringToObject(activityEntity.toString(), PayBean.class);
            payBean.setId(obj.optString("id"));
            payBean.setOrderNo(obj.optString("orderNo"));
            payBean.setOrderAmount(obj.optString("orderAmount"));
            payBean.setMemberIntegralValue(obj.optString("memberIntegralValue"));
            payBean.setUseIntegralValue(obj.optString("payIntegral"));
            totle_price_title_tv.setText("需付：");
            // This path uses the order's isPayIntegral flag, while the type "2" path below checks
            // the activity's isAttentIntegral instead.
            if (isPayIntegral.equals("1")) {
                double revenue_money = StringUtil.stringToDouble(activityEntity
                        .optString("moneyValue"));//现金
                double revenue_count = StringUtil.stringToDouble(activityEntity
                        .optString("integralValue"));//积分值
                double rate = 0;
                if (revenue_count != 0) {
                    // Example: moneyValue 10 and integralValue 100 give a rate of 0.1 cash per
                    // point.
                    rate = revenue_money / revenue_count;
                }
                // payIntegral is the number of points used on this order; rate times it is the
                // cash deduction, so 50 points at 0.1 is 5.
                double use_integral = StringUtil.stringToDouble(obj.optString("payIntegral"));
                if (use_integral == 0) {
                    order_introduce_tv.setText(String.format(getString(R.string.order_introduce1), str));
                } else {
                    order_introduce_tv.setText(String.format(getString(R.string.order_introduce3), "-¥" + MathUtils.subZeroAndDot(MathUtils.reserved2Decimals(rate * use_integral + "")),
                            str));
                }
                // Amount due is the order amount minus the deduction; with orderAmount 30 and the
                // numbers above, 30 - 5 gives 25.0 before the MathUtils formatting.
                double needToMoney = StringUtil.stringToDouble(payBean.getOrderAmount()) - rate * use_integral;
                totle_price_tv.setText("¥" + MathUtils.subZeroAndDot(MathUtils.reserved2Decimals(needToMoney + "")));
            } else {
                order_introduce_tv.setText(String.format(getString(R.string.order_introduce1), str));
                // Without points the raw orderAmount string is shown as received.
                totle_price_tv.setText("¥" + payBean.getOrderAmount());
            }
        } else {
            String paymentType = obj.optString("paymentType");
            String totalMoney = obj.optString("orderAmount");
            String payType = "";
            // paymentType codes 1 to 3 map to a label; any other code leaves payType empty, which
            // the branches below treat as no recorded payment.
            if (paymentType.equals("1")) {
                payType = "支付宝";
            } else if (paymentType.equals("2")) {
                payType = "微信支付";
            } else if (paymentType.equals("3")) {
                payType = "银联";
            }
            if (activityEntity.optString("isAttentIntegral").equals("1")) {//是否支持积分支付
                double revenue_money = StringUtil.stringToDouble(activityEntity
                        .optString("moneyValue"));//现金
                double revenue_count = StringUtil.stringToDouble(activityEntity
                        .optString("integralValue"));//积分值
                double rate = 0;
                if (revenue_count != 0) {
                    rate = revenue_money / revenue_count;
                }
                double use_integral = StringUtil.stringToDouble(obj.optString("payIntegral"));
                // No recorded payment: only the date, or the deduction and the date, are shown,
                // and realPay is not assigned.
                if (payType.equals("")) {
                    if (use_integral == 0) {
                        order_introduce_tv.setText(String.format(getString(R.string.order_introduce1), str));
                    } else {
                        order_introduce_tv.setText(String.format(getString(R.string.order_introduce3), "-¥" + MathUtils.subZeroAndDot(MathUtils.reserved2Decimals(rate * use_integral + "")),
                                str));
                    }
                } else {
                    if (use_integral == 0) {
                        // No points were used, so the amount paid is the whole order amount.
                        realPay = totalMoney;
                        order_introduce_tv.setText(String.format(getString(R.string.order_introduce5), payType,
                                "¥" + totalMoney,
                                str));
                    } else {
                        // Paid amount is orderAmount minus the points deduction, kept in realPay
                        // for the cancel check; orderAmount 30, rate 0.1 and payIntegral 50 give
                        // 25.0 before reserved2Decimals is applied.
                        realPay = MathUtils.reserved2Decimals((StringUtil.stringToDouble(totalMoney) - rate * use_integral) + "");
                        order_introduce_tv.setText(String.format(getString(R.string.order_introduce4), "-¥" + MathUtils.subZeroAndDot(MathUtils.reserved2Decimals(rate * use_integral + "")), payType,
                                "¥" + realPay,
                                str));
                    }
                }
            } else {
                if (payType.equals("")) {
                    order_introduce_tv.setText(String.format(getString(R.string.order_introduce1), str));
                } else {
                    // The activity does not take points here, so the full order amount counts as
                    // paid.
                    realPay = totalMoney;
                    order_introduce_tv.setText(String.format(getString(R.string.order_introduce2), payType, "¥" + totalMoney, str));
                }
            }
        }
    }

    /**
     * super.httpPostBack runs first for every action; a JSONException from parsing is caught and
     * printed, which stops the remaining updates for that reply.
     */
    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_ORDER_DETAIL")) {
                // The order is read from returnBean.getAttributes(); fields missing from it come
                // back from optString as empty strings, so the status checks below fall through
                // without a match.
                JSONObject obj = new JSONObject(returnBean.getAttributes());
                // isPayIntegral and linkPhone are stored before the status branches because
                // setorderIntroduce and later clicks read them.
                isPayIntegral = obj.optString("isPayIntegral");
                linkPhone = obj.optString("serverTel");
                String orderStatus = obj.optString("orderStatus");
                order_no_tv.setText("订单号：" + obj.optString("orderNo"));
                JSONObject activityEntity = obj.optJSONObject("activityEntity");
                // actId is reused by the activity row click and by comment submission.
                actId = activityEntity.optString("id");
                ImageLoader.getInstance().displayImage(activityEntity
                        .optString("activityPic"), img, ImageOpetion.getImageOption());
                String startTimeStr = DateUtils.dateToString(DateUtils
                        .dateStringToDate(activityEntity
                                .optString("activityStartTime")), "yyyy.MM.dd");
                String endTimeStr = DateUtils.dateToString(DateUtils.dateStringToDate(activityEntity
                        .optString("activityEndTime")), "yyyy.MM.dd");
                name_tv.setText(activityEntity.optString("activityName"));
                time_tv.setText(startTimeStr + "-" + endTimeStr);
                price_tv.setText(String.format(getString(R.string.price), activityEntity.optString("activityPrice")));
                join_user_num_tv.setText(String.format(getString(R.string.join_person), obj.optString("registrationNumber")));
                totle_money_tv.setText("金额总计：¥" + obj.optString("orderAmount"));
                server_mobile_tv.setText("客服电话：" + obj.optString("serverTel"));
                // The status is kept on submit_btn as its tag; onClick reads it to choose between
                // payment and buying again and to ignore clicks on the amount-due text.
                submit_btn.setTag(orderStatus);
                if (orderStatus.equals("1")) {//待支付
                    order_status_tv.setText("待支付");
                    act_start_time_tv.setVisibility(View.GONE);
                    tips_tv.setVisibility(View.VISIBLE);
                    tips_tv.setTextColor(ContextCompat.getColor(this, R.color.c9));
                    tips_tv.setText(R.string.order_tip1);
                    // Called with "1" here so payBean and the amount due are ready before the pay
                    // button can be used.
                    setorderIntroduce("1", obj);
                    comment_rl.setVisibility(View.GONE);
                    totle_price_title_tv.setVisibility(View.VISIBLE);
                    totle_price_tv.setVisibility(View.VISIBLE);
                    submit_btn.setVisibility(View.VISIBLE);
                    submit_btn.setText("去支付");
                    submit_btn.setTextColor(ContextCompat.getColor(this, R.color.c7));
                    submit_btn.setBackgroundResource(R.drawable.btn_b4_select);
                    cancel_btn.setVisibility(View.VISIBLE);
                    cancel_btn.setText("取消订单");
                    cancel_btn.setTextColor(ContextCompat.getColor(this, R.color.c3));
                    cancel_btn.setBackgroundResource(R.drawable.btn_b5_select);
                    write_comment_btn.setVisibility(View.GONE);
                } else if (orderStatus.equals("2")) {//待体验
                    order_status_tv.setText("待体验");
                    tips_tv.setVisibility(View.VISIBLE);
                    String startTime = activityEntity.optString("activityStartTime");
                    String showStrartTime = DateUtils.dateToString(DateUtils.dateStringToDate(startTime),
                            "yyyy年MM月dd日");
                    // isCancel "1" shows the cancel button with a green tip naming the start date;
                    // otherwise the start date gets its own line, the tip turns red and there is
                    // no cancel button.
                    if (obj.optString("isCancel").equals("1")) {//是否可取消
                        act_start_time_tv.setVisibility(View.GONE);
                        tips_tv.setTextColor(ContextCompat
                                .getColor(this, R.color.c8));
                        tips_tv.setText(String.format(getString(R.string.order_tip3), showStrartTime));
                        Drawable dwLeft = getResources().getDrawable(R.mipmap.icon_prompt_green);
                        // setCompoundDrawables draws nothing without explicit bounds, so the icon
                        // is sized to its minimum width and height first.
                        dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
                        tips_tv.setCompoundDrawables(dwLeft, null, null, null);
                        cancel_btn.setVisibility(View.VISIBLE);
                        cancel_btn.setText("取消订单");
                        cancel_btn.setTextColor(ContextCompat.getColor(this, R.color.c3));
                        cancel_btn.setBackgroundResource(R.drawable.btn_b5_select);
                    } else {
                        act_start_time_tv.setVisibility(View.VISIBLE);
                        tips_tv.setTextColor(ContextCompat
                                .getColor(this, R.color.c9));
                        act_start_time_tv.setText("活动开始时间：" + showStrartTime);
                        cancel_btn.setVisibility(View.GONE);
                        tips_tv.setText(R.string.order_tip4);
                        Drawable dwLeft = getResources().getDrawable(R.mipmap.icon_prompt_red);
                        dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
                        tips_tv.setCompoundDrawables(dwLeft, null, null, null);
                    }
                    setorderIntroduce("2", obj);
                    comment_rl.setVisibility(View.GONE);
                    totle_price_title_tv.setVisibility(View.GONE);
                    totle_price_tv.setVisibility(View.GONE);
                    submit_btn.setVisibility(View.VISIBLE);
                    submit_btn.setText("继续购买");
                    submit_btn.setTextColor(ContextCompat.getColor(this, R.color.c8));
                    submit_btn.setBackgroundResource(R.drawable.btn_b2_select);
                    write_comment_btn.setVisibility(View.GONE);
                } else if (orderStatus.equals("3") || orderStatus.equals("7")) {//已完成
                    order_status_tv.setText("已完成");
                    act_start_time_tv.setVisibility(View.GONE);
                    tips_tv.setVisibility(View.GONE);
                    setorderIntroduce("2", obj);
                    // A non-empty comment field is parsed as a JSON array and only its first entry
                    // is shown; otherwise the write-comment button appears instead.
                    if (!JsonUitl.isNull(obj.optString("comment"))) {
                        comment_rl.setVisibility(View.VISIBLE);
                        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                        DataUtils.parseList(list, obj.optJSONArray("comment").toString());
                        comment_date_tv.setText(Utils.dateDiffNotice(list.get(0).get("createDate")));
                        comment_name_tv.setText(list.get(0).get("nickName"));
                        comment_content_tv.setText(list.get(0).get("commentTxt"));
                        ratingbar.setRating(StringUtil.stringToFloat(list.get(0).get("star")));
                        ImageLoader.getInstance().displayImage(list.get(0).get("headUrl"), comment_head_img, ImageOpetion
                                .getHeadImageOption());
                        write_comment_btn.setVisibility(View.GONE);
                    } else {
                        comment_rl.setVisibility(View.GONE);
                        write_comment_btn.setVisibility(View.VISIBLE);
                    }
                    totle_price_title_tv.setVisibility(View.GONE);
                    totle_price_tv.setVisibility(View.VISIBLE);
                    // In this state the view is reused as a delete link, so its text size is
                    // switched to the t3 dimension, given in pixels, and its text replaced.
                    totle_price_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t3));
                    totle_price_tv.setText("删除订单");
                    submit_btn.setVisibility(View.VISIBLE);
                    submit_btn.setText("继续购买");
                    submit_btn.setTextColor(ContextCompat.getColor(this, R.color.c8));
                    submit_btn.setBackgroundResource(R.drawable.btn_b2_select);
                } else if (orderStatus.equals("4") || orderStatus.equals("5") || orderStatus.equals("6")) {//待退款、已退款、已取消
                    tips_tv.setVisibility(View.VISIBLE);
                    act_start_time_tv.setVisibility(View.GONE);
                    tips_tv.setTextColor(ContextCompat.getColor(this, R.color.c9));
                    cancel_btn.setVisibility(View.GONE);
                    // Refund pending hides the delete view; refunded and cancelled turn it into a
                    // delete link.
                    if (orderStatus.equals("4")) {
                        order_status_tv.setText("待退款");
                        totle_price_tv.setVisibility(View.GONE);
                        tips_tv.setText(R.string.order_tip5);
                    } else if (orderStatus.equals("5")) {
                        order_status_tv.setText("已退款");
                        tips_tv.setText(R.string.order_tip6);
                        totle_price_tv.setVisibility(View.VISIBLE);
                        totle_price_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t3));
                        totle_price_tv.setText("删除订单");

                    } else if (orderStatus.equals("6")) {
                        order_status_tv.setText("已取消");
                        // Automatic cancels show the order_tip2 tip; manual cancels hide the tip
                        // view.
                        if (obj.optString("isAutoCancel").equals("1")) {//是否为自动取消
                            tips_tv.setText(R.string.order_tip2);
                        } else {
                            tips_tv.setVisibility(View.GONE);
                        }
                        totle_price_tv.setVisibility(View.VISIBLE);
                        totle_price_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t3));
                        totle_price_tv.setText("删除订单");
                    }
                    // The same red icon is set for all three statuses, even when the tip view was
                    // hidden above.
                    Drawable dwLeft = getResources().getDrawable(R.mipmap.icon_prompt_red);
                    dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
                    tips_tv.setCompoundDrawables(dwLeft, null, null, null);
                    setorderIntroduce("2", obj);
                    comment_rl.setVisibility(View.GONE);
                    totle_price_title_tv.setVisibility(View.GONE);
                    submit_btn.setVisibility(View.VISIBLE);
                    submit_btn.setText("继续购买");
                    submit_btn.setTextColor(ContextCompat.getColor(this, R.color.c8));
                    submit_btn.setBackgroundResource(R.drawable.btn_b2_select);
                    write_comment_btn.setVisibility(View.GONE);
                }
                // Runs after the status branches and overrides every visibility they set for
                // totle_price_tv. It shows when isDelete is "2", and always in the pending-payment
                // state, where the view holds the amount due rather than "删除订单".
                if (orderStatus.equals("1") || obj.optString("isDelete").equals("2")) {
                    totle_price_tv.setVisibility(View.VISIBLE);
                } else
                    totle_price_tv.setVisibility(View.GONE);
            } else if (action.equals("HTTP_ORDER_REFUND")) {
                ToastUtils.showTextToast(this, returnBean.getMsg());
                tips_tv.setVisibility(View.VISIBLE);
                act_start_time_tv.setVisibility(View.GONE);
                tips_tv.setTextColor(ContextCompat.getColor(this, R.color.c9));
                cancel_btn.setVisibility(View.GONE);
                order_status_tv.setText("待退款");
                totle_price_tv.setVisibility(View.GONE);
                tips_tv.setText(R.string.order_tip5);
                Drawable dwLeft = getResources().getDrawable(R.mipmap.icon_prompt_red);
                dwLeft.setBounds(0, 0, dwLeft.getMinimumWidth(), dwLeft.getMinimumHeight());
                tips_tv.setCompoundDrawables(dwLeft, null, null, null);
                comment_rl.setVisibility(View.GONE);
                totle_price_title_tv.setVisibility(View.GONE);
                submit_btn.setVisibility(View.VISIBLE);
                submit_btn.setText("继续购买");
                submit_btn.setTextColor(ContextCompat.getColor(this, R.color.c8));
                submit_btn.setBackgroundResource(R.drawable.btn_b2_select);
                write_comment_btn.setVisibility(View.GONE);
                setResult(RESULT_OK);
            } else if (action.equals("HTTP_ORDER_CANCEL")) {
                ToastUtils.showTextToast(this, returnBean.getMsg());
                order_status_tv.setText("已取消");
                tips_tv.setVisibility(View.GONE);
                act_start_time_tv.setVisibility(View.GONE);
                cancel_btn.setVisibility(View.GONE);
                totle_price_tv.setVisibility(View.VISIBLE);
                totle_price_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t3));
                totle_price_tv.setText("删除订单");
                comment_rl.setVisibility(View.GONE);
                totle_price_title_tv.setVisibility(View.GONE);
                submit_btn.setVisibility(View.VISIBLE);
                submit_btn.setText("继续购买");
                submit_btn.setTextColor(ContextCompat.getColor(this, R.color.c8));
                submit_btn.setBackgroundResource(R.drawable.btn_b2_select);
                write_comment_btn.setVisibility(View.GONE);
                setResult(RESULT_OK);
            } else if (action.equals("HTTP_ORDER_DEL")) {
                setResult(RESULT_OK);
                finish();
            } else if (action.equals("HTTP_ADD_COMMENT")) {
                ToastUtils.showTextToast(this, returnBean.getMsg());
                commentDialog.dismiss();
                comment_rl.setVisibility(View.VISIBLE);
                write_comment_btn.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(UserInfoBean.getInstance().getHeadUrl(this), comment_head_img, ImageOpetion
                        .getHeadImageOption());
                comment_name_tv.setText(UserInfoBean.getInstance().getNickName(this));
                ratingbar.setRating(commentDialog.getRating());
                comment_date_tv.setText(Utils.dateDiffNotice(DateUtils.getCurrentDateString()));
                comment_content_tv.setText(commentDialog.getEvaluateEdit());
                commentDialog.setEvaluateEdit("");
                commentDialog.setRating(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
