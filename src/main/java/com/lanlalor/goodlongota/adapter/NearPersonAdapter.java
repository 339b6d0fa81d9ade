/*
 * Lists nearby users in a RecyclerView, one row per string map, built from item_near_person. Each
 * row shows the nickname, a distance, a gender icon and an avatar loaded through ImageLoader with
 * the head-image options. The divider line is hidden on the last row only.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.MathUtils;
import com.teltetra.common.utils.StringUtil;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;
import java.util.HashMap;

public class NearPersonAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<HashMap<String, String>> list;

    public NearPersonAdapter(Context context, ArrayList<HashMap<String, String>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_near_person, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;


        mHolder.name_tv.setText(map.get("nickName"));
        // Distances above 1000 are shown in kilometres from the parsed number. For example, 2534
        // becomes 2534/1000 = 2.534, whose string goes to reserved2Decimals before "km" is
        // appended. A distance of 1000 or less keeps the raw dis text with "m", so 1000 shows as
        // "1000m".
        double dis = StringUtil.stringToDouble(map.get("dis"));
        if(dis > 1000){
            mHolder.distance_tv.setText("距离：" + MathUtils.reserved2Decimals(dis / 1000 + "") + "km");
        }else{
            mHolder.distance_tv.setText("距离：" + map.get("dis") + "m");
        }

        // A missing sex is written back into the shared map as "0", so the data list itself
        // changes. Only "1" selects the female icon; any other value selects the male icon.
        if (map.get("sex") == null) {
            map.put("sex", "0");
        }
        mHolder.sex_img.setImageResource(map.get("sex").equals("1") ? R.mipmap.icon_gender_female : R.mipmap.icon_gender_male);

        ImageLoader.getInstance().displayImage(map.get("headImg"), mHolder.img, ImageOpetion.getHeadImageOption());

        // Both branches set the visibility because a recycled holder may come from the last row
        // and would otherwise keep its hidden line.
        if(position == getItemCount() - 1){
            mHolder.line.setVisibility(View.GONE);
        }else{
            mHolder.line.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder{

        ImageView img, sex_img;
        TextView name_tv, distance_tv;
        View line;

        public Holder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            sex_img = (ImageView) itemView.findViewById(R.id.sex_img);
            distance_tv = (TextView) itemView.findViewById(R.id.distance_tv);
            line = itemView.findViewById(R.id.line);
        }
    }

}
