/*
 * Shows areas in a RecyclerView, each row with the area name, an activity-count text and a logo
 * loaded with image options built from default_img7. Holder sizes each card to about half the
 * screen width and plays a scale-in from half size once the card is attached. Because this happens
 * in the Holder constructor, only newly created holders animate; recycled ones rebound by
 * onBindViewHolder do not.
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
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;
import java.util.HashMap;

public class PopularityAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<HashMap<String, String>> list;

    public PopularityAdapter(Context context, ArrayList<HashMap<String, String>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_popularity, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;

        mHolder.act_name_tv.setText(map.get("AREA_NAME"));
        // R.string.act_num is filled with the activityCount string as its only argument.
        mHolder.act_illustrate_tv.setText(String.format(context.getResources().getString(R.string.act_num), map.get("activityCount")));
        ImageLoader.getInstance().displayImage(map.get("logo"), mHolder.img, ImageOpetion.getImageOption(R.mipmap.default_img7));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder{

        ImageView img;

        RelativeLayout rl;

        TextView act_name_tv,act_illustrate_tv;

        public Holder(View itemView) {
            super(itemView);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            img = (ImageView) itemView.findViewById(R.id.img);
            act_name_tv = (TextView) itemView.findViewById(R.id.act_name_tv);
            act_illustrate_tv = (TextView) itemView.findViewById(R.id.act_illustrate_tv);

            // The card width is half of SCREEN_WIDTH minus layout_dimen_30 in pixels, truncated to
            // int. For example, a 1080-wide screen with that dimension at 45 px gives 540 - 45 =
            // 495.
            rl.getLayoutParams().width = (int) (GoodLongOTAApplication.SCREEN_WIDTH/2 - context.getResources().getDimension(R.dimen.layout_dimen_30));

            // The card starts hidden and is shown by a posted runnable, which View.post runs on
            // the UI thread once the view is attached. This way the scale animation starts from a
            // laid-out view instead of the card appearing at full size first.
            rl.setVisibility(View.GONE);
            rl.post(new Runnable() {
                @Override
                public void run() {
                    rl.setVisibility(View.VISIBLE);
                    startAnim(rl);
                }
            });
        }
    }

    /**
     * Scales X and Y together from 0.5 to 1 over 300 ms around the view's pivot, which defaults to
     * its centre.
     */
    private void startAnim(View view){
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(
                ObjectAnimator.ofFloat(view,"ScaleX",0.5f,1f),
                ObjectAnimator.ofFloat(view,"ScaleY",0.5f,1f)
        );
        animator.setTarget(view);
        animator.setDuration(300).start();
    }

}
