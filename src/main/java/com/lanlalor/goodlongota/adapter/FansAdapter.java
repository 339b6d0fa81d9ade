/*
 * Binds string-map rows to item_fans rows that show an avatar, a nickname, a follow button and a
 * divider. The type string picked at construction decides how the button looks. Taps on the avatar
 * and on the button both go to one IOnRecyclerItemListener with the adapter position, and the
 * views' tags "1" and "2" tell the listener which one was tapped.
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

/**
 * 粉丝  关注共用的Adapter
 */
public class FansAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<HashMap<String, String>> list;
    /**
     * Fixed for the adapter's life. "1" gives every row the same enabled button; "2" to "4" base
     * the button on each row's isAttend; any other value leaves the button as created or last
     * bound.
     */
    private String type = "";
    private IOnRecyclerItemListener onItemClickListener;

    public FansAdapter(Context context, ArrayList<HashMap<String, String>> list, String type, IOnRecyclerItemListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fans, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder mHolder = (Holder) holder;
        HashMap<String, String> map = list.get(position);

        mHolder.name_tv.setText(map.get("nickName"));
        ImageLoader.getInstance().displayImage(map.get("headerUrl"), mHolder.img, ImageOpetion.getHeadImageOption());
        if (type.equals("1")) {
            mHolder.star_tv.setText("取消关注");
            mHolder.star_tv.setTextColor(ContextCompat.getColor(context, R.color.c3));
            mHolder.star_tv.setBackgroundResource(R.drawable.btn_b5_select);
            mHolder.star_tv.setEnabled(true);
            mHolder.star_tv.setVisibility(View.VISIBLE);

        } else if (type.equals("2") || type.equals("3") || type.equals("4")) {

            // With "1", the button keeps the c3 and btn_b5_select look but is disabled, so an
            // already followed row gets no click; otherwise it uses c8 on btn_b2_select and is
            // enabled.
            if (map.get("isAttend").equals("1")) {
                mHolder.star_tv.setText("已关注");
                mHolder.star_tv.setTextColor(ContextCompat.getColor(context, R.color.c3));
                mHolder.star_tv.setBackgroundResource(R.drawable.btn_b5_select);
                mHolder.star_tv.setEnabled(false);
            } else {
                mHolder.star_tv.setText("+ 关注");
                mHolder.star_tv.setTextColor(ContextCompat.getColor(context, R.color.c8));
                mHolder.star_tv.setBackgroundResource(R.drawable.btn_b2_select);
                mHolder.star_tv.setEnabled(true);
            }
            mHolder.star_tv.setVisibility(View.VISIBLE);

        }

        // The last row hides its divider; with 5 rows, only position 4 does. Both branches set
        // visibility so recycled holders don't keep the other state.
        if (getItemCount() - 1 == position) {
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
        TextView star_tv;
        View line;

        public Holder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            star_tv = (TextView) itemView.findViewById(R.id.star_tv);
            line = itemView.findViewById(R.id.line);
            star_tv.setVisibility(View.VISIBLE);
            // Tags mark which view fired the shared onClick: "1" for the avatar, "2" for the
            // button.
            img.setTag("1");
            img.setOnClickListener(this);
            star_tv.setTag("2");
            star_tv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the adapter, so it stays right
            // after rows are inserted or removed without a rebind.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
