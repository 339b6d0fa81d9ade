/*
 * Fills the horizontal strip inside a HomeAdapter row: one cell per ActivityBean with its picture,
 * name and per-person price, plus a trailing cell that shows only a more icon. The cell's rl view
 * carries tag "1" for an activity and "2" for the trailing cell. Taps report both the parent row
 * given at construction and the cell position through OnItemClickListener.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.bean.ActivityBean;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;

public class HomeItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<ActivityBean> list;
    /**
     * Position of the owning HomeAdapter row, fixed when this adapter is built; HomeAdapter builds
     * a new one on each bind.
     */
    private int parentPosition;
    private OnItemClickListener onItemClickListener;

    public HomeItemAdapter(Context context, ArrayList<ActivityBean> list, int parentPosition, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.parentPosition = parentPosition;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Holder mHolder = (Holder) holder;
        // The last position is always the extra cell and never reads the list; with 3 activities,
        // positions 0 to 2 bind beans and position 3 shows the icon.
        if (position==getItemCount()-1){
            mHolder.rl.setTag("2");
            mHolder.name_tv.setVisibility(View.GONE);
            mHolder.price_lable_tv.setVisibility(View.GONE);
            mHolder.price_tv.setVisibility(View.GONE);
            // A load still pending for this recycled holder would overwrite the more icon.
            ImageLoader.getInstance().cancelDisplayTask(mHolder.img);
            mHolder.img.setImageResource(R.mipmap.icon_more);
        }else {
            mHolder.rl.setTag("1");
            ActivityBean bean = list.get(position);
            // Visibility is restored here because this holder may last have shown the trailing
            // cell, which hides these three views.
            mHolder.name_tv.setVisibility(View.VISIBLE);
            mHolder.price_lable_tv.setVisibility(View.VISIBLE);
            mHolder.price_tv.setVisibility(View.VISIBLE);
            mHolder.name_tv.setText(bean.getActivityName());
            mHolder.price_tv.setText(bean.getActivityPrice()+"/人");
            ImageLoader.getInstance().displayImage(bean.getActivityPic(), mHolder.img, ImageOpetion.getImageOption(R.mipmap.default_img3));
        }

    }

    @Override
    public int getItemCount() {
        // One more than the list, for the trailing cell, so an empty list still yields a single
        // cell.
        return list.size()+1;
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rl;
        ImageView img;
        TextView name_tv;
        TextView price_lable_tv;
        TextView price_tv;

        public Holder(View itemView) {
            super(itemView);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);
            img =(ImageView) itemView.findViewById(R.id.img);
            name_tv= (TextView) itemView.findViewById(R.id.name_tv);
            price_lable_tv= (TextView) itemView.findViewById(R.id.price_lable_tv);
            price_tv= (TextView) itemView.findViewById(R.id.price_tv);
            rl.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition equals the list size when the trailing cell is tapped, so the
            // listener can tell it from an activity by position as well as by tag.
            onItemClickListener.onChildItemClick(v, parentPosition, getAdapterPosition());

        }
    }


    public interface OnItemClickListener extends IOnRecyclerItemListener {
        void onChildItemClick(View view, int parentPosition, int position);

        @Override
        void onItemClick(View view, int position);
    }
}
