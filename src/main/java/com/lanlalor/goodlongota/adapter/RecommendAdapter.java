/*
 * Shows recommended themes in a RecyclerView, each row with the theme name and a logo loaded with
 * default_img7 image options. Holder sets each card to half the screen width less layout_dimen_30
 * and reveals it with a scale-in once the card is attached. Because this is done in the
 * constructor, only newly created holders animate, not recycled holders being rebound.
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

public class RecommendAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<HashMap<String, String>> list;

    public RecommendAdapter(Context context, ArrayList<HashMap<String, String>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;

        mHolder.recommend_name_tv.setText(map.get("themeName"));
        ImageLoader.getInstance().displayImage(map.get("logo"), mHolder.img, ImageOpetion.getImageOption(R.mipmap.default_img7));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder{

        ImageView img;

        RelativeLayout rl;

        TextView recommend_name_tv;

        public Holder(View itemView) {
            super(itemView);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            img = (ImageView) itemView.findViewById(R.id.img);
            recommend_name_tv = (TextView) itemView.findViewById(R.id.recommend_name_tv);

            // Width example: with SCREEN_WIDTH at 720 and layout_dimen_30 at 30 px, the result is
            // 720/2 - 30 = 330, cast to int after the float subtraction.
            rl.getLayoutParams().width = (int) (GoodLongOTAApplication.SCREEN_WIDTH/2 - context.getResources().getDimension(R.dimen.layout_dimen_30));

            // Hiding the card first and showing it in the posted runnable keeps it from being
            // drawn at full size before the animation begins.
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
     * Both scale animators share one AnimatorSet, so the X and Y scales stay in step for the whole
     * 300 ms run.
     */
    private void startAnim(View view){
        AnimatorSet animator = new AnimatorSet();
//        ScaleX 或者Y : 0.5f -> 1f View你要变化的view 0.5f 1f 你想要的大小变化，这里0.5f -> 1f为缩小到放大
        animator.playTogether(
                ObjectAnimator.ofFloat(view,"ScaleX",0.5f,1f),
                ObjectAnimator.ofFloat(view,"ScaleY",0.5f,1f)
        );
        // setTarget repeats the target that each ObjectAnimator was already given.
        animator.setTarget(view);
        animator.setDuration(300).start();
    }

}
