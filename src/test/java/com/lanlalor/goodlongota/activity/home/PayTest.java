/*
 * Drives the payment screen end to end against the stub server. A helper walks the sign-up form of
 * activity 2 to the PayActivity it opens, and each test then taps channels and feeds back what the
 * payment SDKs would return. weChatAnswers delivers WeChat answers through the opensdk channel
 * into WXPayEntryActivity, while the UnionPay plugin's result is replayed with receiveResult.
 * Order state is read from the server's store under its lock, and most steps wait until the
 * screen's exchangeBase has no open connections before asserting. The points test builds
 * PayActivity directly from a hand-made PayBean instead of going through the form.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.unionpay.UPPayActivity;
import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.bean.PayBean;
import com.lanlalor.goodlongota.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Payment (PayActivity) of a paid activity's order: amount, points rules, channels, success, abandoning. */
public class PayTest extends AppTestCase {

    /** Signs user 3 up for activity 2 (1280 a person) through the form and opens the payment it leads to. */
    private static PayActivity payForNewOrder() throws Exception {
        FillJoinInfoActivity form = SignUpTest.signUpForm("13800000003", "2");
        // One participant row, so the order covers a single person and the payment screen shows
        // ¥1280.
        SignUpTest.addRow(form, "吴阿姨", "13912340000");
        form.findViewById(R.id.submit_btn).performClick();
        // The form finishes only after submit succeeds, and only then is the payment screen
        // started for open to pick up.
        waitFor(form::isFinishing);
        return open(form, PayActivity.class);
    }

    private static String status(PayActivity pay) {
        // The id comes from the PayBean the form passed in the "order" extra, so the check follows
        // whatever order the server made. The lock keeps the read from interleaving with other
        // code synchronized on the store.
        String id = ((PayBean) pay.getIntent().getParcelableExtra("order")).getId();
        synchronized (server.store()) {
            return server.store().order(id).orderStatus;
        }
    }

    private static void payWith(PayActivity pay, int channel, String toast) throws Exception {
        // Cleared first because the wait below compares only the latest toast text. After WeChat's
        // -1 answer the latest toast is already 支付失败, so without the reset the Alipay wait would
        // pass before the tap had any effect.
        ShadowToast.reset();
        // Selects the channel row, and the pay button then pays through it.
        pay.findViewById(channel).performClick();
        pay.findViewById(R.id.go_pay_btn).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** WeChat answers the payment as it does: through the opensdk channel to the app's WXPayEntryActivity. */
    private static void weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = new Bundle();
        // The response is packed into the bundle as a real PayResp, so the entry activity parses
        // the given errCode.
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // send only starts an activity. The started intent is taken from the shadow application
        // and given the wx_token_key extra, then the entry activity is built from it and must
        // finish after handling the answer.
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
    }

    @Test
    public void paidWithWeChatReachesResult() throws Exception {
        PayActivity pay = payForNewOrder();
        assertEquals("¥1280", text(pay, R.id.totle_money_tv));
        assertEquals("去支付（¥1280）", text(pay, R.id.go_pay_btn));
        pay.findViewById(R.id.go_pay_btn).performClick(); // WeChat, the default channel
        // Payment starts only after the order request returns, so the test waits until no
        // connection is open.
        waitFor(() -> pay.exchangeBase.getConnectCount() == 0);
        synchronized (server.store()) { // the server has WeChat's notification before the app has the answer
            Store.Order o = server.store().order(((PayBean) pay.getIntent().getParcelableExtra("order")).getId());
            // Status "2" with payment type "2" is what the app finds when it checks the order
            // after errCode 0.
            o.orderStatus = "2";
            o.paymentType = "2";
        }
        weChatAnswers(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // The payment screen reports RESULT_OK to its caller and opens the result screen, whose
        // title repeats the toast.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        PayResultActivity paid = open(pay, PayResultActivity.class);
        assertEquals("支付成功", text(paid, com.lanlalor.base.R.id.title_tv));
    }

    @Test
    public void unpaidChannelsLeaveOrderUnpaidAndAbandoningCancelsIt() throws Exception {
        PayActivity pay = payForNewOrder();
        pay.findViewById(R.id.go_pay_btn).performClick(); // WeChat, the default channel
        waitFor(() -> pay.exchangeBase.getConnectCount() == 0);
        // -2 and -1 give different toasts, yet neither moves the order off status "1".
        weChatAnswers(-2);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        weChatAnswers(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("1", status(pay));

        // The Alipay attempt ends in the same failure toast and leaves the order at "1".
        payWith(pay, R.id.pay_alipay_rl, "支付失败");
        assertEquals("1", status(pay));

        pay.findViewById(R.id.pay_unionpay_rl).performClick();
        pay.findViewById(R.id.go_pay_btn).performClick();
        waitFor(() -> pay.exchangeBase.getConnectCount() == 0);
        // The UnionPay plugin is started as an activity. Building it and replaying its result code
        // and intent into the payment screen plays the user leaving the plugin.
        Intent plugin = shadowOf(pay).getNextStartedActivity();
        Activity answered = Robolectric.buildActivity(UPPayActivity.class, plugin).setup().get();
        shadowOf(pay).receiveResult(plugin, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertEquals("1", status(pay));
        // A cancelled UnionPay payment keeps the payment screen open.
        assertTrue(!pay.isFinishing());

        // The title bar's back button asks before leaving. Confirming sets the server order to
        // status "6" and finishes the screen with RESULT_CANCELED.
        pay.findViewById(com.lanlalor.base.R.id.left_rl).performClick();
        Dialog abandon = ShadowDialog.getLatestDialog();
        assertEquals("是否要放弃支付？", text(abandon, R.id.title_text));
        abandon.findViewById(R.id.confirm).performClick();
        waitFor(pay::isFinishing);
        assertEquals("6", status(pay));
        assertEquals("已取消支付，订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void pointsAreClampedToBalanceAndPayPercent() throws Exception {
        // This order is built by hand rather than through the form, so the amounts below are
        // exactly the ones set here.
        PayBean order = new PayBean();
        order.setId("0");
        order.setOrderAmount("10");
        order.setIsAttentIntegral("1");
        order.setMemberIntegralValue("500");
        order.setIntegralValue("100");
        order.setMoneyValue("1");
        order.setPayPercent("10");
        // With these settings 100 points are worth ¥1, and at most 10% of ¥10, i.e. ¥1, may be
        // paid in points, which caps use at 100 points.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("order", order)).setup().get();
        View points = pay.findViewById(R.id.integral_ll);
        // The points area stays hidden until the switch is turned on.
        assertEquals(View.GONE, points.getVisibility());
        pay.findViewById(R.id.switch_view).performClick();
        assertEquals(View.VISIBLE, points.getVisibility());
        EditText edit = pay.findViewById(R.id.integral_edit);

        // 50 points: 50 / 100 × ¥1 = ¥0.5 off, leaving ¥9.5.
        edit.setText("50");
        assertEquals("- ¥0.5", text(pay, R.id.reduce_integral_tv));
        assertEquals("去支付（¥9.5）", text(pay, R.id.go_pay_btn));

        // 150 points would be ¥1.5, over the ¥1 cap. The field is rewritten to 100, so ¥9 remains.
        edit.setText("150");
        assertEquals("100", edit.getText().toString());
        assertEquals("折扣金额不能超过当前订单的10%", ShadowToast.getTextOfLatestToast());
        assertEquals("去支付（¥9）", text(pay, R.id.go_pay_btn));

        // A fresh screen with an 80-point balance. Typing 90 is cut to the balance, and 80 points
        // take ¥0.8 off, leaving ¥9.2. The balance limit applies here because 80 is under the
        // 100-point cap.
        order.setMemberIntegralValue("80");
        pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("order", order)).setup().get();
        pay.findViewById(R.id.switch_view).performClick();
        edit = pay.findViewById(R.id.integral_edit);
        edit.setText("90");
        assertEquals("80", edit.getText().toString());
        assertEquals("使用积分不能超过当前积分", ShadowToast.getTextOfLatestToast());
        assertEquals("去支付（¥9.2）", text(pay, R.id.go_pay_btn));
    }
}
