/*
 * Lists RecuperateBean entries as rows with a logo, a bold short name and, when the bean has an
 * activity list, a nested horizontal list driven by HomeItemAdapter. One
 * HomeItemAdapter.OnItemClickListener serves both levels: logo taps arrive as onItemClick with the
 * row position, and taps inside the nested list arrive as onChildItemClick with this row's
 * position and the child position. Each bind replays a short scale-in animation on the row.
 */
package com.lanlalor.goodlongota.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.bean.RecuperateBean;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<RecuperateBean> list;
    private HomeItemAdapter.OnItemClickListener onItemClickListener;

    public HomeAdapter(Context context, ArrayList<RecuperateBean> list, HomeItemAdapter.OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder mHolder = (Holder) holder;
        RecuperateBean bean = list.get(position);
        if(bean.getActivityList()!=null) {
            mHolder.detail_recyclerview.setVisibility(View.VISIBLE);
            // A new HomeItemAdapter and layout manager are built on every bind, which ties the
            // child adapter's parentPosition to the row this recycled holder now shows.
            HomeItemAdapter homeItemAdapter = new HomeItemAdapter(context, bean.getActivityList(), position, onItemClickListener);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mHolder.detail_recyclerview.setLayoutManager(linearLayoutManager);
            mHolder.detail_recyclerview.setAdapter(homeItemAdapter);
        }else {
            // Only a null list hides the nested view. An empty but non-null list still shows it,
            // and the child adapter then renders just its extra trailing cell.
            mHolder.detail_recyclerview.setVisibility(View.GONE);
        }

        mHolder.recuperate_name_tv.setText(bean.getShortName());

        ImageLoader.getInstance().displayImage(bean.getLogo(), mHolder.ecuperate_img, ImageOpetion.getImageOption(R.mipmap.default_img6));

        startAnim(holder.itemView);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ecuperate_img;
        TextView recuperate_name_tv;
        RecyclerView detail_recyclerview;

        public Holder(View itemView) {
            super(itemView);
            ecuperate_img = (ImageView) itemView.findViewById(R.id.ecuperate_img);
            recuperate_name_tv = (TextView) itemView.findViewById(R.id.recuperate_name_tv);
            detail_recyclerview = (RecyclerView) itemView.findViewById(R.id.detail_recyclerview);
            // Fake bold on the paint thickens the name without needing a bold typeface.
            recuperate_name_tv.getPaint().setFakeBoldText(true);
            ecuperate_img.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    // item出现动画
    private void startAnim(View view) {
        // Scales the row from 70% to full size on both axes over 300 ms. Because it runs from
        // onBindViewHolder, rows animate again each time they scroll back into view and are
        // rebound.
        AnimatorSet animator = new AnimatorSet();
        // view: 要执行动画的view scaleX: 在X轴的缩放比例 scaleY: 在y轴的缩放比例
        animator.playTogether(ObjectAnimator.ofFloat(view, "ScaleX", 0.7F, 1.0F), ObjectAnimator.ofFloat(view, "ScaleY", 0.7F, 1.0F));
        animator.setTarget(view);
        animator.setDuration(300).start();
    }
}
