/*
 * Shows user search results in a RecyclerView, one row per HashMap holding nickname, city, follow
 * state and avatar URL. onBindViewHolder fills each row from the map at its position. The inner
 * Holder sends taps on the avatar and on the follow button to the shared IOnRecyclerItemListener,
 * along with the row's adapter position. The list is held by reference, so the caller changes it
 * and then notifies the adapter to refresh rows.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<HashMap<String, String>> list;
    private IOnRecyclerItemListener onItemClickListener;

    public SearchAdapter(Context context, ArrayList<HashMap<String, String>> list, IOnRecyclerItemListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each map is expected to carry the keys nickname, cityName, isAttent and headImgUrl. An
        // empty cityName shows the "not obtained" text instead of a blank city.
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;
        mHolder.name_tv.setText(map.get("nickname"));
        if (map.get("cityName").equals("")) {
            mHolder.address_tv.setText("所在城市：未获取");
        } else {
            mHolder.address_tv.setText("所在城市：" + map.get("cityName"));
        }

        // Both branches set text, enabled state, visibility, colour and background, so a recycled
        // holder never keeps the look of the row it showed before. Only "1" counts as followed,
        // and that button is disabled so it cannot be tapped again.
        if (map.get("isAttent").equals("1")) {
            mHolder.star_tv.setText("已关注");
            mHolder.star_tv.setEnabled(false);
            mHolder.star_tv.setVisibility(View.VISIBLE);
            mHolder.star_tv.setTextColor(ContextCompat.getColor(context, R.color.c3));
            mHolder.star_tv.setBackgroundResource(R.drawable.btn_b5_select);
        } else {
            mHolder.star_tv.setText("+ 关注");
            mHolder.star_tv.setEnabled(true);
            mHolder.star_tv.setVisibility(View.VISIBLE);
            mHolder.star_tv.setTextColor(ContextCompat.getColor(context, R.color.c8));
            mHolder.star_tv.setBackgroundResource(R.drawable.btn_b2_select);
        }

        ImageLoader.getInstance().displayImage(map.get("headImgUrl"), mHolder.head_img, ImageOpetion.getHeadImageOption());
        // The divider is hidden only under the last row: with 5 items, position 4 hides it and
        // positions 0 to 3 show it. Both branches set it, so recycled holders stay correct.
        if (position == getItemCount() - 1) {
            mHolder.line.setVisibility(View.GONE);
        } else {
            mHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView head_img;
        TextView name_tv, address_tv, star_tv;
        View line;

        public Holder(View itemView) {
            super(itemView);
            head_img = ((ImageView) itemView.findViewById(R.id.head_img));
            name_tv = ((TextView) itemView.findViewById(R.id.name_tv));
            address_tv = ((TextView) itemView.findViewById(R.id.address_tv));
            star_tv = ((TextView) itemView.findViewById(R.id.star_tv));
            line = itemView.findViewById(R.id.line);
            // Both views share this one onClick, so the tags tell the listener which view was
            // tapped: "1" for the avatar and "2" for the follow button.
            head_img.setTag("1");
            star_tv.setTag("2");

            head_img.setOnClickListener(this);
            star_tv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
