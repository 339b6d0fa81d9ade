/*
 * Shows the user's two collection counts. loadData posts the user id and token under the
 * HTTP_MY_COLLECTION tag, and httpPostBack writes the first two parsed entries into the two
 * counter views. onClick sends the two row ids to their own collection lists for a result. An OK
 * result from either list requests the counts again, so they stay current after changes made
 * there.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 我的收藏页面
 *
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener
{
    private TitleView my_titleview;
    private TextView act_num_text;
    private TextView recuperate_num_text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The colour is assigned before super.onCreate, so it is already set while BaseActivity's
        // onCreate executes.
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        act_num_text = (TextView) findViewById(R.id.act_num_text);
        recuperate_num_text = (TextView) findViewById(R.id.recuperate_num_text);

        // Runs only after both counter TextViews are bound, because the response handler writes
        // straight into them.
        loadData();

        my_titleview.setLeftBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void loadData()
    {
        HashMap<String, String> mp1 = new HashMap<String, String>();
        // The id and token come from the UserInfoBean singleton using the application context, so
        // the request does not hold a reference to this activity.
        mp1.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
        mp1.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
        goHttp(Common.HTTP_MY_COLLECTION, "HTTP_MY_COLLECTION", mp1);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.act_rl:
                Intent act_itn = new Intent(this, CollectActActivity.class);
                // Both rows use request code 1; onActivityResult ignores the code and reacts only
                // to RESULT_OK.
                startActivityForResult(act_itn, 1);
                break;
            case R.id.recuperate_rl:
                Intent recuperate_itn = new Intent(this, CollectRecuperateActivity.class);
                startActivityForResult(recuperate_itn, 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            loadData();
        }
    }

    @Override
    public void httpPostBack(String action, ReturnBean bean)
    {
        super.httpPostBack(action, bean);
        try
        {
            // This tag is the one loadData passes as the second argument to goHttp; other actions
            // fall through untouched.
            if (action.equals("HTTP_MY_COLLECTION"))
            {
                ArrayList<HashMap<String, String>> collect_list = new ArrayList<HashMap<String, String>>();
                DataUtils.parseList(collect_list, bean.getObj());
                // This assumes at least two parsed entries: index 0 feeds the activity count and
                // index 1 the recuperate count. A shorter list makes get throw before either view
                // is updated.
                act_num_text.setText(collect_list.get(0).get("collectionNum"));
                recuperate_num_text.setText(collect_list.get(1).get("collectionNum"));
            }
        }
        catch (JSONException e)
        {
            // Malformed JSON is only logged, and the counters keep their previous text.
            e.printStackTrace();
        }
    }
}
