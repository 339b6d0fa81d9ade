/*
 * Lists the friends who signed up, passed in as a serialized list of maps under the intent extra
 * "data". The title shows how many there are. Tapping a row opens HomePageActivity for that
 * entry's userId, and the title's left button closes the screen.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.dynamic.HomePageActivity;
import com.lanlalor.goodlongota.adapter.FriendAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinFriendsActivity extends BaseActivity {
    private TitleView my_titleview;
    private RecyclerView recyclerview;
    private ArrayList<HashMap<String, String>> list;
    private FriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while
        // BaseActivity.onCreate runs.
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview1);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // The extra must be present and must hold a list of maps. Its size goes into the title, so
        // three entries give "报名好友(3)".
        list = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data");
        my_titleview.setTitleText("报名好友(" + list.size() + ")");
        adapter = new FriendAdapter(this, list, new OnItemClickListener());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Adds bottom padding in the recycler view below its last row.
        recyclerview.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.layout_dimen_30));
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(adapter);

        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class OnItemClickListener implements IOnRecyclerItemListener {
        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent(JoinFriendsActivity.this, HomePageActivity.class);
            // There is no header here, so the adapter position indexes list directly. The map's
            // "userId" value is passed on as "id".
            intent.putExtra("id", list.get(position).get("userId"));
            startActivity(intent);
        }
    }
}
