/*
 * Lists push messages with a swipe-to-reveal delete button: each row slides its content view aside
 * by the width of the delete button. Binding picks an icon from moduleCode, shows a red dot for
 * unread messages and hides the divider on the last row. Taps on the content and on delete both go
 * to the supplied listener with the adapter position.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import atownsend.swipeopenhelper.BaseSwipeOpenViewHolder;

import com.lanlalor.goodlongota.R;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<HashMap<String, String>> list;
    private IOnRecyclerItemListener onItemClickListener;

    public MessageAdapter(Context context, ArrayList<HashMap<String, String>> list, IOnRecyclerItemListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching it, so the item root's layout params are
        // generated for the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        // Binding writes "type" into the row map from moduleCode (1 order, 2 points, 3 system), so
        // that key exists only on rows already bound. Other codes set no type and show no icon.
        Holder mHolder = (Holder) holder;

        //按消息模块分类 1:订单消息 2:积分消息 3:系统消息
        if (map.get("moduleCode").equals("activity_orderautocancel") || map.get("moduleCode").equals("activity_ordercancel") ||
                map.get("moduleCode").equals("activity_orderapplyreturn") || map.get("moduleCode").equals("activity_orderreturn") ||
                map.get("moduleCode").equals("activity_orderattend") || map.get("moduleCode").equals("activity_orderwaitpay")) {
            map.put("type", "1");
            mHolder.img.setImageResource(R.mipmap.icon_message_order);
        } else if (map.get("moduleCode").equals("dynamic_isrecommend") || map.get("moduleCode").equals("dynamic_isbest") ||
                map.get("moduleCode").equals("activity_comment")||map.get("moduleCode").equals("activity_ordercancelntegral")||
                map.get("moduleCode").equals("activity_orderreturnintegral")) {
            map.put("type", "2");
            mHolder.img.setImageResource(R.mipmap.icon_message_integration);
        } else if (map.get("moduleCode").equals("USER_MESSAGE")) {
            map.put("type", "3");
            mHolder.img.setImageResource(R.mipmap.icon_message_system);
        } else {
            // Unknown codes clear the icon so a recycled row does not keep another message's icon.
            mHolder.img.setImageDrawable(null);
        }
        mHolder.name_tv.setText(map.get("pushTitle"));
        // Only "0" shows the red dot; any other value hides it.
        if (map.get("isReal").equals("0")) {//0 未读 1 已读
            mHolder.message_reddot_img.setVisibility(View.VISIBLE);
        } else {
            mHolder.message_reddot_img.setVisibility(View.GONE);
        }
        mHolder.time_tv.setText(map.get("createDate"));
        // The divider is hidden only on the row that is last at the moment it is bound.
        if (position == getItemCount() - 1) {
            mHolder.line.setVisibility(View.GONE);
        } else {
            mHolder.line.setVisibility(View.VISIBLE);
        }
        // The bound position is kept as the row view's tag.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swipe holder: getSwipeView() names the view that slides, and the hidden sizes limit how far
     * it can open toward each side.
     */
    private class Holder extends BaseSwipeOpenViewHolder implements View.OnClickListener {

        View content_item;

        ImageView img;
        TextView name_tv;
        ImageView message_reddot_img;
        TextView time_tv;

        TextView del_tv;
        View line;

        public Holder(View itemView) {
            super(itemView);
            content_item = itemView.findViewById(R.id.content_item);

            img = (ImageView) itemView.findViewById(R.id.img);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            message_reddot_img = (ImageView) itemView.findViewById(R.id.message_reddot_img);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            del_tv = (TextView) itemView.findViewById(R.id.del_tv);
            line = itemView.findViewById(R.id.line);
            // Content and delete both use the same onClick, so the tags "1" and "2" are what
            // distinguish the two taps for the listener.
            content_item.setTag("1");
            content_item.setOnClickListener(this);
            del_tv.setTag("2");
            del_tv.setOnClickListener(this);

        }

        @NonNull
        @Override
        public View getSwipeView() {
            return content_item;
        }

        /**
         * 获取滑动展开出来的一段距离（删除按钮宽度），单位px
         */
        @Override
        public float getEndHiddenViewSize() {
            // Uses the measured width, so the value reflects the delete button's last measure
            // pass.
            return del_tv.getMeasuredWidth();
        }

        @Override
        public float getStartHiddenViewSize() {
            // Zero, so the row cannot open toward the start side.
            return 0;
        }

        @Override
        public void onClick(View v) {
            // Reports the adapter position, which here is also the list index.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

}
