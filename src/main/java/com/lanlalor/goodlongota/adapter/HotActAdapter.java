/*
 * Binds activity cards from string maps: a status label and date line, an integral badge, theme,
 * name, departure city, per-person price and a cover image. Each bind also plays a short zoom-in
 * animation on the card. No clicks are handled here.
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
import com.teltetra.common.utils.DateUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;
import java.util.HashMap;

public class HotActAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;
    private String type = "";

    public HotActAdapter(Context context, ArrayList<HashMap<String, String>> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_act, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder mHolder = (Holder) holder;
        // Rows are read by plain position from the list held by reference, so the caller's changes
        // to that list show once the adapter is notified.
        HashMap<String, String> map = list.get(position);

        // Status "2" shows the sign-up deadline with the green label. Status "3" shows the
        // start–end range with the gray label. Status "1" shows neither, clearing what a recycled
        // card held.
        String activityStatus = map.get("activityStatus");
        if (!activityStatus.equals("1")) {
            if (activityStatus.equals("2")) {
                //报名截止时间
                String endTime = DateUtils.dateToString(DateUtils.dateStringToDate(map.get("activitySignEndTime")), "MM月dd日");
                mHolder.label_img.setImageResource(R.mipmap.label_green_m);
                String end_time = context.getResources().getString(R.string.end_time);
                mHolder.end_time_tv.setText(String.format(end_time, endTime));
            } else if (activityStatus.equals("3")) {
                //活动时间
                String activityStartTimeStr = DateUtils.dateToString(DateUtils.dateStringToDate(map.get("activityStartTime")), "MM月dd日");
                String activityEndTimeStr = DateUtils.dateToString(DateUtils.dateStringToDate(map.get("activityEndTime")), "MM月dd日");
                mHolder.label_img.setImageResource(R.mipmap.label_gray_m);
                mHolder.end_time_tv.setText(activityStartTimeStr + " - " + activityEndTimeStr);
            }
        } else {
            mHolder.label_img.setImageDrawable(null);
            mHolder.end_time_tv.setText("");
        }


        // The null check comes first, so a row without this flag hides the badge; only "1" shows
        // it.
        if (map.get("isAttentIntegral") != null && map.get("isAttentIntegral").equals("1")) {
            mHolder.integral_lable_tv.setVisibility(View.VISIBLE);
        } else {
            mHolder.integral_lable_tv.setVisibility(View.GONE);
        }


        mHolder.img_name_tv.setText(map.get("theme"));
        mHolder.hot_name_tv.setText(map.get("activityName"));
        String startCity = context.getResources().getString(R.string.start_city);
        // start_city is likewise a format pattern, filled with sendCity.
        mHolder.start_city_tv.setText(String.format(startCity, map.get("sendCity")));
        // The price string is shown as received, with "/人" appended.
        mHolder.price_tv.setText(map.get("activityPrice") + "/人");

        ImageLoader.getInstance().displayImage(map.get("activityPic"), mHolder.img, ImageOpetion.getImageOption(R.mipmap.default_img6));
        // Runs on every bind, so a card zooms in each time it is bound, including when it scrolls
        // back into view.
        startAnim(mHolder.itemView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //item动画
    private void startAnim(View view) {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(view, "ScaleX", 0.7f, 1f),
                ObjectAnimator.ofFloat(view, "ScaleY", 0.7f, 1f)
        );
        animator.setTarget(view);
        animator.setDuration(300);
        animator.start();
    }

    private class Holder extends RecyclerView.ViewHolder {

        RelativeLayout rl;
        ImageView img;
        TextView img_name_tv;
        TextView hot_name_tv;
        TextView start_city_tv;
        TextView end_time_tv;
        TextView price_tv;
        ImageView label_img;
        TextView integral_lable_tv;

        public Holder(View itemView) {
            super(itemView);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            img = (ImageView) itemView.findViewById(R.id.img);
            label_img = (ImageView) itemView.findViewById(R.id.label_img);
            integral_lable_tv = (TextView) itemView.findViewById(R.id.integral_lable_tv);
            img_name_tv = (TextView) itemView.findViewById(R.id.img_name_tv);
            hot_name_tv = (TextView) itemView.findViewById(R.id.hot_name_tv);
            start_city_tv = (TextView) itemView.findViewById(R.id.start_city_tv);
            end_time_tv = (TextView) itemView.findViewById(R.id.end_time_tv);
            price_tv = (TextView) itemView.findViewById(R.id.price_tv);
        }
    }
}
