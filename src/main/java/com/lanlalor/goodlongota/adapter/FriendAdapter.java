/*
 * Binds string-map rows to item_friend rows with a nickname, an avatar loaded from headImg, and a
 * divider between rows. Only a tap on the avatar is reported, to the listener given at
 * construction, with the row's adapter position.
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
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<HashMap<String, String>> list;

    private IOnRecyclerItemListener onItemClickListener;

    public FriendAdapter(Context context, ArrayList<HashMap<String, String>> list, IOnRecyclerItemListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;
        mHolder.name_tv.setText(map.get("nickName"));
        // The avatar URL comes from headImg here, not from the headerUrl key that FansAdapter
        // reads.
        ImageLoader.getInstance().displayImage(map.get("headImg"), mHolder.img, ImageOpetion.getHeadImageOption());
        // Hides the divider below the final row only, and the else branch restores it on holders
        // recycled from that row. With 3 rows, position 2 hides it while 0 and 1 show it.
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
        ImageView img;
        TextView name_tv;
        View line;

        public Holder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            line = itemView.findViewById(R.id.line);
            // The click is wired once per holder and reads the position at tap time, so it follows
            // whichever row the holder is currently bound to.
            img.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
