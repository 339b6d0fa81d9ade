/*
 * Edits the user's nickname. The current name comes in the "name" extra, is put in the field, and
 * the right title button sends the trimmed text in a profile update. In that update every other
 * profile field goes as an empty string. When the HTTP_UPDATE_INFO reply arrives, the trimmed name
 * goes back to the caller in a "name" extra with RESULT_OK, and the screen closes.
 */
package com.lanlalor.goodlongota.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.zj.view.TitleView;

import java.util.HashMap;

public class ChangeNameActivity extends BaseActivity {

    private TitleView my_titleview;
    private EditText name_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        name_edit = (EditText) findViewById(R.id.name_edit);
        name_edit.setText(getIntent().getStringExtra("name"));
        // Places the cursor after the prefilled name.
        name_edit.setSelection(name_edit.getText().toString().length());

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        my_titleview.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String nickName = name_edit.getText().toString().trim();
                // Because of the trim, a name of only spaces counts as empty.
                if (nickName.equals("")) {
                    ToastUtils.showTextToast(getApplicationContext(), "请输入昵称");
                } else {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
                    param.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
                    // Only the nickname carries a value; the other profile fields are blank in
                    // this request.
                    param.put("nikeName", nickName);
                    param.put("headImg", "");
                    param.put("sex", "");
                    param.put("nativePlaceId", "");
                    param.put("nativeCityId", "");
                    param.put("moblie", "");
                    param.put("checkCode", "");
                    goHttp(Common.HTTP_UPDATE_INFO, "HTTP_UPDATE_INFO", param);
                }
            }
        });
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        // Only the update reply is acted on. The returned name is read from the field again, so it
        // is the text present when the reply arrives.
        if (action.equals("HTTP_UPDATE_INFO")) {
            ToastUtils.showTextToast(getApplicationContext(), returnBean.getMsg());
            Intent intent = new Intent();
            intent.putExtra("name", name_edit.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
