/*
 * Lists recuperation venues in a RecyclerView from string maps. Each row shows the option name,
 * full name, city, an activity count and a logo with default_img6 image options. The flag given to
 * the constructor decides whether a distance line appears. Every bind, including rebinds of
 * recycled holders, replays a scale-in from 70% size.
 */
package com.lanlalor.goodlongota.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.MathUtils;
import com.teltetra.common.utils.StringUtil;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;
import java.util.HashMap;

public class RecuperateAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<HashMap<String, String>> list;

    /**
     * The constructor always overwrites this default; only "2" turns on the distance text.
     */
    private String flag = "1";

    public RecuperateAdapter(Context context, ArrayList<HashMap<String, String>> list, String flag){
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recuperate, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;

        mHolder.img_name_tv.setText(map.get("optionName"));
        mHolder.recuperate_name_tv.setText(map.get("funllName"));
        mHolder.location_tv.setText(map.get("cityName"));

        // Distance follows the same rule as the nearby-person list. Above 1000, the parsed value
        // is divided by 1000 and shown in km; for example, 1500 gives "1.5", which is passed to
        // reserved2Decimals. Otherwise the raw dis string is shown with "m".
        if(flag.equals("2")){
            mHolder.distance_tv.setVisibility(View.VISIBLE);
            double dis = StringUtil.stringToDouble(map.get("dis"));
            if(dis > 1000){
                mHolder.distance_tv.setText("距离：" + MathUtils.reserved2Decimals(dis / 1000 + "") + "km");
            }else{
                mHolder.distance_tv.setText("距离：" + map.get("dis") + "m");
            }
        }else{
            mHolder.distance_tv.setVisibility(View.GONE);
        }

        // A count of "0" uses INVISIBLE rather than GONE, so the text keeps its space in the row
        // layout while showing nothing.
        if(map.get("activityCount").equals("0")){
            mHolder.act_illustrate_tv.setVisibility(View.INVISIBLE);
        }else{
            mHolder.act_illustrate_tv.setVisibility(View.VISIBLE);
            mHolder.act_illustrate_tv.setText(String.format(context.getResources().getString(R.string.recuperate_num), map.get("activityCount")));
        }

        ImageLoader.getInstance().displayImage(map.get("logo"), mHolder.img, ImageOpetion.getImageOption(R.mipmap.default_img6));

        // The animation targets the whole item view and starts on each bind, so a row scrolled
        // back into view animates again.
        startAnim(mHolder.itemView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder{

        RelativeLayout rl;

        ImageView img;

        TextView img_name_tv, recuperate_name_tv, location_tv, act_illustrate_tv, distance_tv;

        public Holder(View itemView) {
            super(itemView);

            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            img = (ImageView) itemView.findViewById(R.id.img);
            img_name_tv = (TextView) itemView.findViewById(R.id.img_name_tv);
            recuperate_name_tv = (TextView) itemView.findViewById(R.id.recuperate_name_tv);
            location_tv = (TextView) itemView.findViewById(R.id.location_tv);
            act_illustrate_tv = (TextView) itemView.findViewById(R.id.act_illustrate_tv);
            distance_tv = (TextView) itemView.findViewById(R.id.distance_tv);
        }
    }

    /**
     * Runs X and Y scaling together from 0.7 to 1 over 300 ms.
     */
    private void startAnim(View view){

        AnimatorSet animator = new AnimatorSet();
//        ScaleX 或者Y : 0.7f -> 1f View你要变化的view 0.7f 1f 你想要的大小变化，这里0.7f -> 1f为缩小到放大
        animator.playTogether(
                ObjectAnimator.ofFloat(view,"ScaleX",0.7f,1f),
                ObjectAnimator.ofFloat(view,"ScaleY",0.7f,1f)
        );
        animator.setTarget(view);
        animator.setDuration(300).start();
    }
}
