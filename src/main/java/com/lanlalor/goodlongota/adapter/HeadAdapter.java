/*
 * Shows a strip of avatar images, one per string map, each sized to a square of headSize given at
 * construction. The type string chooses which map key holds the image address. A tap anywhere on
 * an item reports its adapter position to the listener.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class HeadAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;
    private IOnRecyclerItemListener onItemClickListener;
    /**
     * Compared with equals on every bind, so it must not be null.
     */
    private String type = "";
    private int headSize;

    public HeadAdapter(Context context, ArrayList<HashMap<String, String>> list, IOnRecyclerItemListener onItemClickListener, int headSize, String type) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
        this.headSize = headSize;
        this.type = type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_head, parent, false);
        return new Holder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder mHolder = (Holder) holder;
        HashMap<String, String> map = list.get(position);

        // Type "1" reads headImg and "2" reads headImgUrl; any other type starts no load, so a
        // recycled holder keeps its previous image.
        if (type.equals("1")) {
            ImageLoader.getInstance().displayImage(map.get("headImg"), mHolder.head_img, ImageOpetion.getHeadImageOption());
        } else if (type.equals("2")) {
            ImageLoader.getInstance().displayImage(map.get("headImgUrl"), mHolder.head_img, ImageOpetion.getHeadImageOption());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView head_img;

        public Holder(View itemView) {
            super(itemView);
            head_img = (ImageView) itemView.findViewById(R.id.head_img);
            // Width and height are set once per holder, before the first layout, in the pixel
            // units of LayoutParams, so every avatar gets the same headSize.
            head_img.getLayoutParams().width = headSize;
            head_img.getLayoutParams().height = headSize;
            // The whole item, not just the image, is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
