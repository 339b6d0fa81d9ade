/*
 * Shows an about screen whose version line is built locally, while the website, phone, email and
 * profile text come from one request sent during onCreate. The reply arrives in httpPostBack,
 * which parses the returned object as JSON, fills the views and keeps the two download links in
 * fields. onClick opens the QR dialog with whatever download_link holds at that moment, so it is
 * still null before the reply has been parsed.
 */
package com.lanlalor.goodlongota.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.dialog.QrDialog;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.util.Utils;
import com.zj.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TitleView myTitleview;
    private TextView versionText;
    private TextView websiteText;
    private TextView phoneText;
    private TextView emailText;
    private TextView profile;
    private QrDialog qrDialog;
    /**
     * Set only in httpPostBack, so it stays null until the about reply is parsed.
     */
    private String download_link;
    private String downTwo_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        myTitleview = (TitleView) findViewById(R.id.my_titleview);
        versionText = (TextView) findViewById(R.id.version_text);
        websiteText = (TextView) findViewById(R.id.website_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        emailText = (TextView) findViewById(R.id.email_text);
        profile = (TextView) findViewById(R.id.profile);
        qrDialog = new QrDialog(this);
        // The label is the app name, then "-V", then the installed version name.
        versionText.setText(getString(R.string.app_name) + "-V"
                + Utils.getVersionName(this));
        // Sent only after every view is bound, because the reply writes straight into those views.
        http_getabout();
        myTitleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown first and only then given the link to encode.
        qrDialog.show();
        qrDialog.setCode(download_link);
    }

    private void http_getabout() {
        HashMap<String, String> param = new HashMap<>();
        goHttp(Common.HTTP_ABOUT_US, "HTTP_ABOUT_US", param);
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            JSONObject jsonObject = new JSONObject(returnBean.getObj());
            websiteText.setText(jsonObject.optString("official_address"));
            phoneText.setText(jsonObject.optString("official_phone"));
            emailText.setText(jsonObject.optString("official_mail"));
            profile.setText(jsonObject.optString("company_profile"));
            download_link = jsonObject.optString("download_link");
            downTwo_url = jsonObject.optString("downTwo_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
