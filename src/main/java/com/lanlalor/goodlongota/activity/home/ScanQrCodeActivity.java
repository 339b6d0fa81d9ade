/*
 * Scans QR codes with the camera and sends each decoded text, with the stored user id and token,
 * to the scan endpoint, then shows the reply in a dialog. The camera runs from onStart to onStop.
 * Spotting pauses after each hit and resumes either when the reply arrives or when the reply
 * dialog is closed.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.utils.LogUtil;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.teltetra.exchange.ExchangeBean;
import com.zj.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrCodeActivity extends BaseActivity implements QRCodeView.Delegate {

    private TitleView my_titleview;
    private ZXingView mQRCodeView;
    private TipsDialog tipsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        mQRCodeView = (ZXingView) findViewById(R.id.zxing_view);

        mQRCodeView.setDelegate(this);
        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is opened before spotting begins, because spotting needs frames from the open
        // camera.
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        // The camera is held only while the screen shows; onStart opens it again.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The camera is stopped again before the view is destroyed, and both calls happen before
        // the base onDestroy.
        mQRCodeView.stopCamera();
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrator.vibrate takes milliseconds, so each hit gives a 200 ms buzz.
        vibrator.vibrate(200);
    }

    @Override

    public void onScanQRCodeSuccess(String result) {
        // The buzz comes before the request, so the user feels the hit while the reply is still
        // pending.
        vibrate();
        LogUtil.d(TAG, "result:" + result);
        HashMap<String, String> map = new HashMap<>();
        // Id and token come from the UserInfoBean singleton and are read again on every scan. The
        // decoded text goes in the "towCode" field.
        map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        map.put("towCode", result);
        goHttp(Common.HTTP_SCAN_MEM, "HTTP_SCAN_MEM", map);
    }

    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        // Scanning resumes once the answer is in, or, when the answer shows in the dialog, once
        // the dialog is closed, so a code still in view is not sent again and again.
        if (tipsDialog == null || !tipsDialog.isShowing()) {
            mQRCodeView.startSpot();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showTextToast(this, "处理打开相机出错");
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        if (action.equals("HTTP_SCAN_MEM")) {
            // The dialog is created once and reused for every later reply. Its button only
            // dismisses it, and closing it resumes scanning.
            if (tipsDialog == null) {
                tipsDialog = new TipsDialog(this);
                tipsDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipsDialog.dismiss();
                    }
                });
                tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mQRCodeView.startSpot();
                    }
                });
            }
            try {
                // If the reply is not valid JSON, the content is left unchanged from the last
                // reply, and the dialog below still shows.
                JSONObject jsonObject = new JSONObject(returnBean.getObj());
                // optString gives "" for a missing key. A non-empty name gives three lines:
                // message, name and the "moblie" value. Otherwise only the message is shown.
                if (!jsonObject.optString("name").equals("")) {
                    tipsDialog.setContent(jsonObject.optString("message") +
                            "\n" + jsonObject.optString("name") + "\n" + jsonObject.optString
                            ("moblie"));
                } else {
                    tipsDialog.setContent(jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tipsDialog.setConfirmTxt("我知道了");
            tipsDialog.setType(11);
            tipsDialog.show();
        }
    }
}
