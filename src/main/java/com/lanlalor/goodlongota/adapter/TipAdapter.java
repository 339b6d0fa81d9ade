/*
 * Shows a list of tips, one row per HashMap, each with a title, a time-and-source line and an
 * icon. onBindViewHolder fills each row from the map at its position. The Holder looks the views
 * up only once per created row.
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
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TipAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public TipAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tip, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;
        mHolder.tip_name_tv.setText(map.get("articleTitle"));

        String timeStr = Utils.dateDiffNotice(map.get("createTime"));
        // Uses the same tips_instruction format as the story list, but the second argument is
        // articleFrom. The time text for createTime goes first, then the source.
        mHolder.illustrate_tv.setText(String.format(context.getString(R.string.tips_instruction),
                timeStr, map.get("articleFrom")));
        // The icon loads with an image option built from default_img3, unlike the story list,
        // which uses the plain option.
        ImageLoader.getInstance().displayImage(map.get("icon"), mHolder.img, ImageOpetion.getImageOption(R.mipmap.default_img3));
        // The divider is hidden only on the final row: in a 3-row list, position 2 hides it while
        // positions 0 and 1 show it. Both branches set it, so recycled holders stay correct.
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

    private class Holder extends RecyclerView.ViewHolder {
        RelativeLayout rl;
        TextView tip_name_tv, illustrate_tv;
        ImageView img;
        View line;

        public Holder(View itemView) {
            super(itemView);
            rl = ((RelativeLayout) itemView.findViewById(R.id.rl));
            tip_name_tv = ((TextView) itemView.findViewById(R.id.tip_name_tv));
            illustrate_tv = ((TextView) itemView.findViewById(R.id.illustrate_tv));
            img = ((ImageView) itemView.findViewById(R.id.img));
            line = itemView.findViewById(R.id.line);
        }
    }
}
