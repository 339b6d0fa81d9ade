// Stand-in for the Alipay SDK (com.alipay.sdk.app), which no registry serves.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * No Alipay app or service here: every payment answers "user cancelled" (resultStatus 6001), so
 * nothing is ever paid. Only tests set resultStatus to "9000" (paid); then, as Alipay's server does,
 * the order's notify_url is told that out_trade_no was paid before the answer comes back.
 */
public class PayTask {

    /** The Alipay result code payV2 answers: 6001 = the user cancelled. */
    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Called on a worker thread; answers at once, with keys resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (resultStatus.equals("9000")) {
            notifyPaid(orderInfo);
        }
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", resultStatus.equals("9000") ? "" : "用户取消");
        return result;
    }

    /** Posts out_trade_no to the notify_url that the order string carries. */
    private static void notifyPaid(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (order.get("notify_url") == null) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("out_trade_no=" + URLEncoder.encode(String.valueOf(order.get("out_trade_no")), "UTF-8"))
                        .getBytes("UTF-8"));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
