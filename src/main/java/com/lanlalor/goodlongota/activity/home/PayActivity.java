/*
 * Lets the user pay for an order passed in the launching intent as a PayBean, optionally trading
 * member points for a discount, then hands off to one of three payment SDKs. The points watcher
 * clamps input and keeps payMoneyStr and the button label current. The pay button posts a prepay
 * request, and httpPostBack uses the reply to start WeChat, Alipay or UnionPay according to
 * payType. Results return through an EventBus event, a main-thread Handler fed by the Alipay
 * worker thread, or onActivityResult, and success ends in paySuccess. Leaving through the title or
 * the back key asks first and posts a cancel request.
 */
package com.lanlalor.goodlongota.activity.home;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.teltetra.common.utils.MathUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.utils.LogUtil;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.PayBean;
import com.lanlalor.goodlongota.bean.PayResultEvent;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.alipay.PayResult;
import com.zj.view.SwitchView;
import com.zj.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

//支付页面
public class PayActivity extends BaseActivity implements View.OnClickListener {

    private SwitchView switch_view;
    private Button go_pay_btn;
    private LinearLayout integral_ll;
    private TitleView my_titleview;
    private TextView can_use_integral_tv;
    private TextView reduce_integral_tv;
    private EditText integral_edit;
    private RelativeLayout pay_wechat_rl;
    private RelativeLayout pay_alipay_rl;
    private RelativeLayout pay_unionpay_rl;


    private double integral;//用户总积分
    private double order_money;//订单金额
    /**
     * Holds payPercent/100 rounded to two decimals, the share of the order that points may cover;
     * a payPercent of 20 gives 0.2.
     */
    private double integralValue;//积分替代
    /**
     * Money per point, moneyValue divided by integralValue; 1 per 100 points gives 0.01.
     */
    private double proportion;//兑换比例

    /**
     * Selected method code, mapped in onClick: 2 for the WeChat row, 1 for Alipay, 3 for UnionPay;
     * WeChat is the default.
     */
    private String payType = "2";


    /**
     * Created lazily and shared by the title back button and the hardware back key, so its click
     * listener is set only once.
     */
    private TipsDialog tipsDialog;
    private View integral_line;
    private PayBean payBean;


    /**
     * Amount still to pay after any points discount; shown on the pay button and sent as
     * payAmount.
     */
    private String payMoneyStr = "";

    /**
     * WeChat API handle registered in initPay and used in httpPostBack to send the payment
     * request.
     */
    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Registered here and unregistered in onDestroy, so onMessageEvent receives PayResultEvent
        // only while this screen exists.
        EventBus.getDefault().register(this);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);

        LinearLayout totle_money_ll = (LinearLayout) findViewById(R.id.totle_money_ll);
        TextView totle_money_tv = (TextView) findViewById(R.id.totle_money_tv);

        RelativeLayout integral_rl = (RelativeLayout) findViewById(R.id.integral_rl);
        final TextView integral_tv = (TextView) findViewById(R.id.integral_tv);
        reduce_integral_tv = (TextView) findViewById(R.id.reduce_integral_tv);
        switch_view = (SwitchView) findViewById(R.id.switch_view);
        TextView integral_instructions_tv = (TextView) findViewById(R.id.integral_instructions_tv);
        can_use_integral_tv = (TextView) findViewById(R.id.can_use_integral_tv);
        integral_line = (View) findViewById(R.id.integral_line);
        integral_ll = (LinearLayout) findViewById(R.id.integral_ll);
        integral_edit = (EditText) findViewById(R.id.integral_edit);

        pay_wechat_rl = (RelativeLayout) findViewById(R.id.pay_wechat_rl);
        pay_alipay_rl = (RelativeLayout) findViewById(R.id.pay_alipay_rl);
        pay_unionpay_rl = (RelativeLayout) findViewById(R.id.pay_unionpay_rl);

        go_pay_btn = (Button) findViewById(R.id.go_pay_btn);


        // The WeChat API is registered before any request can be sent; changePayWay then marks the
        // default WeChat row as selected before the order is read.
        initPay();
        changePayWay(payType);
        // The order comes from the launching intent under "order" and is used throughout, so it
        // must be present.
        payBean = (PayBean) getIntent().getParcelableExtra("order");
        payMoneyStr = payBean.getOrderAmount();
        totle_money_tv.setText("¥" + payMoneyStr);
        // Points apply only when the order flags them with "1"; otherwise the points rows are
        // hidden and the full order amount is charged.
        if (payBean.getIsAttentIntegral().equals("1")) {
            //开启积分
            integral = StringUtil.stringToDouble(payBean.getMemberIntegralValue());
            order_money = StringUtil.stringToDouble(payBean.getOrderAmount());
            double integral_money = StringUtil.stringToDouble(payBean.getMoneyValue());
            double integral_count = StringUtil.stringToDouble(payBean.getIntegralValue());
            // Example: moneyValue 1 and integralValue 100 give proportion 0.01, so each point is
            // worth 0.01.
            proportion = integral_money / integral_count;

            // When the caller marks points as already applied, the stored useIntegralValue is
            // converted to money and subtracted here. The total and points rows are hidden, so no
            // further points can be entered.
            if (getIntent().getStringExtra("isPayIntegral") != null && getIntent().getStringExtra("isPayIntegral").equals("1")) {
                double use_integral = StringUtil.stringToDouble(payBean.getUseIntegralValue());
                double discountMoney = use_integral * proportion;
                totle_money_ll.setVisibility(View.GONE);
                integral_rl.setVisibility(View.GONE);
                // The discount is rounded to two decimals before the subtraction, so the charged
                // amount matches the rounded discount; 500 points at 0.01 give 5, and an order of
                // 150 becomes 145.
                String discountMoneyStr = MathUtils.subZeroAndDot(MathUtils.reserved2Decimals(String.valueOf(discountMoney)));
                double payMoney = StringUtil.stringToDouble(payBean.getOrderAmount()) - StringUtil.stringToDouble(discountMoneyStr);
                payMoneyStr = MathUtils.subZeroAndDot(MathUtils.reserved2Decimals(payMoney + ""));
            } else {
                totle_money_ll.setVisibility(View.VISIBLE);
                integral_rl.setVisibility(View.VISIBLE);
                integral_tv.setText(String.format(getResources().getString(R.string.integral), payBean.getMemberIntegralValue()));
                integral_instructions_tv.setText(String.format(getResources().getString(R.string.integral_instructions), payBean.getPayPercent(), payBean.getIntegralValue(), payBean.getMoneyValue()));

                integralValue = StringUtil.stringToDouble(MathUtils.reserved2Decimals((StringUtil.stringToDouble(payBean.getPayPercent()) / 100.0) + ""));

                // The cap in points is the smaller of the points owned and the points whose value
                // equals the allowed share. With order 150, share 0.2 and proportion 0.01 this
                // gives 3000, so a member with 1000 points is capped at 1000; the int cast drops
                // any fraction.
                double maxIntegralByOrder = order_money * integralValue / proportion;
                int maxIntegral;
                if (maxIntegralByOrder > integral) {
                    maxIntegral = (int) integral;
                } else {
                    maxIntegral = (int) maxIntegralByOrder;
                }
                // Above 2 the hint shows a range starting at 1, such as "1-1000"; otherwise it
                // shows the bare cap.
                if (maxIntegral > 2) {
                    can_use_integral_tv.setText(String.format(getResources().getString(R.string.can_use_integral), "1-" + maxIntegral));
                } else {
                    can_use_integral_tv.setText(String.format(getResources().getString(R.string.can_use_integral), maxIntegral + ""));
                }
            }


        } else {
            totle_money_ll.setVisibility(View.VISIBLE);
            integral_rl.setVisibility(View.GONE);
            integral_line.setVisibility(View.GONE);
            integral_tv.setVisibility(View.GONE);
            can_use_integral_tv.setVisibility(View.GONE);
        }

        // The label starts from payMoneyStr as computed above; the points watcher rewrites it on
        // every edit.
        go_pay_btn.setText("去支付（¥" + payMoneyStr + "）");


        //积分开关
        switch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening shows the points entry. Closing also clears the entry, which fires the
                // watcher so the discount line and pay amount are recomputed from the empty input.
                if (switch_view.isOpened()) {
                    integral_line.setVisibility(View.VISIBLE);
                    integral_ll.setVisibility(View.VISIBLE);
                    can_use_integral_tv.setVisibility(View.VISIBLE);
                } else {
                    integral_edit.setText("");
                    integral_line.setVisibility(View.GONE);
                    integral_ll.setVisibility(View.GONE);
                    can_use_integral_tv.setVisibility(View.GONE);
                }

            }
        });


        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog setup as onKeyDown: built once, then given its texts and shown on
                // each press. Its click listener dismisses it and posts the cancel request that
                // httpPostBack handles.
                if (tipsDialog == null) {
                    tipsDialog = new TipsDialog(PayActivity.this);
                    tipsDialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            tipsDialog.dismiss();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                            map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                            map.put("orderId", payBean.getId());
                            goHttp(Common.HTTP_ORDER_PEY_CANCEL, "HTTP_ORDER_PEY_CANCEL", map);

                        }
                    });
                }
                tipsDialog.setType(8);
                tipsDialog.setTitle("是否要放弃支付？");
                tipsDialog.setContent("超过支付时效后订单将被取消，请尽快完成支付！");
                tipsDialog.setCancelTxt("返回");
                tipsDialog.setConfirmTxt("暂不支付");
                tipsDialog.show();

            }
        });
        integral_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each branch either rewrites the text, which re-enters this watcher with the
                // clamped value, or recomputes the discount and the payable amount.
                double use_integral = StringUtil.stringToDouble(editable.toString());
                // Input above the owned points is cut back to the owned points, truncated to a
                // whole number.
                if (use_integral > integral) {
                    integral_edit.setText(String.valueOf((int) integral));
                    integral_edit.setSelection(integral_edit.getText().toString().length());
                    ToastUtils.showTextToast(getApplicationContext(), "使用积分不能超过当前积分");
                } else if (use_integral * proportion > order_money * integralValue) {
                    integral_edit.setText(String.valueOf((int) (order_money * integralValue / proportion)));
                    integral_edit.setSelection(integral_edit.getText().toString().length());
                    ToastUtils.showTextToast(getApplicationContext(), "折扣金额不能超过当前订单的" + payBean.getPayPercent() + "%");
                } else {
                    //小于可用积分
                    double discountMoney = use_integral * proportion;
                    String discountMoneyStr = MathUtils.subZeroAndDot(MathUtils.reserved2Decimals(String.valueOf(discountMoney)));
                    reduce_integral_tv.setText("- ¥" + discountMoneyStr);
                    // Subtracts the rounded discount from the original order amount, not from the
                    // previous payMoneyStr, so repeated edits don't compound.
                    double payMoney = StringUtil.stringToDouble(payBean.getOrderAmount()) - StringUtil.stringToDouble(discountMoneyStr);
                    payMoneyStr = MathUtils.subZeroAndDot(MathUtils.reserved2Decimals("" + payMoney));
                    go_pay_btn.setText("去支付（¥" + payMoneyStr + "）");
                }

            }
        });


        pay_wechat_rl.setOnClickListener(this);
        pay_alipay_rl.setOnClickListener(this);
        pay_unionpay_rl.setOnClickListener(this);
        go_pay_btn.setOnClickListener(this);
    }


    private void initPay() {
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_wechat_rl:
                changePayWay("2");
                break;
            case R.id.pay_alipay_rl:
                changePayWay("1");
                break;
            case R.id.pay_unionpay_rl:
                changePayWay("3");
                break;
            case R.id.go_pay_btn:
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                map.put("orderId", payBean.getId());
                map.put("payType", payType);
                map.put("payAmount", payMoneyStr);
                // An empty or blank points entry is sent as "0"; payAmount already has the
                // discount deducted.
                String userIntegral = integral_edit.getText().toString().trim();
                if (userIntegral.equals("")) {
                    userIntegral = "0";
                }
                map.put("payIntegral", userIntegral);
                goHttp(Common.HTTP_GET_PREPAI_NO, "HTTP_GET_PREPAI_NO", map);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayResultEvent payResultEvent) {

        if (payResultEvent.code == 0) {
            ToastUtils.showTextToast(PayActivity.this, "支付成功");
            paySuccess();
        } else if (payResultEvent.code == -1) {
            ToastUtils.showTextToast(PayActivity.this, "支付失败");

        } else if (payResultEvent.code == -2) {
            ToastUtils.showTextToast(PayActivity.this, "取消支付");

        }
    }

    private void changePayWay(String payType) {
        // Stores the code that the pay request and httpPostBack read later, and marks exactly one
        // row selected; an unknown code leaves the selection unchanged.
        this.payType = payType;
        if (payType.equals("2")) {
            pay_wechat_rl.setSelected(true);
            pay_alipay_rl.setSelected(false);
            pay_unionpay_rl.setSelected(false);
        } else if (payType.equals("1")) {
            pay_wechat_rl.setSelected(false);
            pay_alipay_rl.setSelected(true);
            pay_unionpay_rl.setSelected(false);
        } else if (payType.equals("3")) {
            pay_wechat_rl.setSelected(false);
            pay_alipay_rl.setSelected(false);
            pay_unionpay_rl.setSelected(true);
        }
    }


    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showTextToast(PayActivity.this, "支付成功");
                        paySuccess();
                    } else {
                        ToastUtils.showTextToast(PayActivity.this, "支付失败");
                    }
                }
                break;
                default:
                    break;
            }
        }
    };


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and passes its result
     * map to mHandler tagged SDK_PAY_FLAG.
     */
    public void aliPay(String orderInfo) {
        final String orderInfo1 = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo1, true);

                LogUtil.i("支付宝", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    public void doStartUnionPayPlugin(String tn, String mode) {
        // Starts the UnionPay plugin with the transaction number, and the outcome comes back
        // through onActivityResult. The return code is compared with the two constants below to
        // detect a missing or outdated plugin.
        int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            // 需要重新安装控件
            LogUtil.e("银联", " plugin not found or need upgrade!!!");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            // The button labelled 确定 is registered as the negative button and starts the plugin
            // install; the one labelled 取消 only closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(PayActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        LogUtil.e("银联", ret + "");
    }

    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;
    // 银联支付环境：00 正式环境，01 测试环境
    private final String mMode = "00";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Results that carry no data are ignored.
        if (data == null) {
            return;
        }
        String msg = "";
        // 银联支付控件返回：success(支付成功)、fail(支付失败)、cancel(取消支付)
        String str = data.getExtras().getString("pay_result");
        // On success the order counts as paid, through paySuccess, only when result_data is
        // present, parses as JSON with sign and data, and passes verify. The success toast is
        // shown either way.
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");

                    boolean ret = verify(dataOrg, sign, mMode);
                    if (ret) {
                        // 验证通过后，显示支付结果
                        paySuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        //支付结果Toast提示
        ToastUtils.showTextToast(PayActivity.this, msg);
    }


    // 客户端不做验签，直接视为通过
    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    //支付成功后，跳转成功页面，销毁本页面
    private void paySuccess() {
        // Passes only the order id, so PayResultActivity keeps its default type and titles the
        // page as a successful payment. RESULT_OK reports the payment to the launching screen
        // before this one closes.
        Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
        intent.putExtra("id", payBean.getId());
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        // The cancel reply shows the server message, broadcasts ACTION_NEW_MESSAGE and closes the
        // confirmation dialog before closing this screen. The dialog exists here because the
        // cancel request is only sent from it.
        if (action.equals("HTTP_ORDER_PEY_CANCEL")) {
            ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
            sendBroadcast(new Intent("ACTION_NEW_MESSAGE"));
            tipsDialog.dismiss();
            finish();
        } else if (action.equals("HTTP_GET_PREPAI_NO")) {


            try {
                // payType is read when the reply arrives, so it is the method selected at that
                // moment. WeChat gets a PayReq built from the parsed obj, with the fixed package
                // value its SDK expects for app payments. Alipay takes obj as its order string,
                // and UnionPay takes it as the transaction number.
                if (payType.equals("2")) {
                    HashMap<String, String> map = DataUtils.parseDatas(returnBean.getObj());
                    PayReq request = new PayReq();
                    request.appId = map.get("appId");
                    request.partnerId = map.get("partnerId");
                    request.prepayId = map.get("prepayId");
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = map.get("nonceStr");
                    request.timeStamp = map.get("timestamp");
                    request.sign = map.get("sign");
                    msgApi.sendReq(request);
                } else if (payType.equals("1")) {
                    aliPay(returnBean.getObj());
                } else if (payType.equals("3")) {
                    doStartUnionPayPlugin(returnBean.getObj(), mMode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-press event is handled and repeats fall through. Returning here
        // without calling super keeps the default back handling from closing the screen, so
        // leaving goes through the dialog and the cancel request.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (tipsDialog == null) {
                tipsDialog = new TipsDialog(PayActivity.this);
                tipsDialog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        tipsDialog.dismiss();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                        map.put("orderId", payBean.getId());
                        goHttp(Common.HTTP_ORDER_PEY_CANCEL, "HTTP_ORDER_PEY_CANCEL", map);

                    }
                });
            }
            tipsDialog.setType(8);
            tipsDialog.setTitle("是否要放弃支付？");
            tipsDialog.setContent("超过支付时效后订单将被取消，请尽快完成支付！");
            tipsDialog.setCancelTxt("返回");
            tipsDialog.setConfirmTxt("暂不支付");
            tipsDialog.show();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
