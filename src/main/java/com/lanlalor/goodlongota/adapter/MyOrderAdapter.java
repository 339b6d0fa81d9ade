/*
 * Lists orders in a RecyclerView, one row per string map. onBindViewHolder writes the order number
 * and uses the orderStatus value to choose the status label, its colour, the finished image and
 * the action button. It then parses the nested activityEntity JSON for the name, unit price and
 * picture, and fills in the total. Only the action button reports clicks: Holder passes the tapped
 * view and the row's current position to the listener given to the constructor.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<HashMap<String, String>> list;

    private IOnRecyclerItemListener onItemClickListener;

    public MyOrderAdapter(Context context, ArrayList<HashMap<String, String>> list, IOnRecyclerItemListener onItemClickListener){
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_order, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;

        // Every status branch below sets the visibility of finish_img, order_status_tv and
        // operation_tv, because recycled holders would otherwise keep the previous order's state.
        mHolder.order_no_tv.setText("订单号：" + map.get("orderNo"));
        // Status 1 (awaiting payment) shows the label and a "pay now" button, both in colour c9.
        if(map.get("orderStatus").equals("1")){
            mHolder.finish_img.setVisibility(View.GONE);
            mHolder.order_status_tv.setText("待支付");
            mHolder.order_status_tv.setVisibility(View.VISIBLE);
            mHolder.order_status_tv.setTextColor(ContextCompat.getColor(context, R.color.c9));
            mHolder.operation_tv.setVisibility(View.VISIBLE);
            mHolder.operation_tv.setText("立即支付");
            mHolder.operation_tv.setBackgroundResource(R.drawable.btn_b3_select);
            mHolder.operation_tv.setTextColor(ContextCompat.getColor(context, R.color.c9));
        }else if(map.get("orderStatus").equals("2")){
            mHolder.finish_img.setVisibility(View.GONE);
            mHolder.order_status_tv.setText("待体验");
            mHolder.order_status_tv.setVisibility(View.VISIBLE);
            mHolder.order_status_tv.setTextColor(ContextCompat.getColor(context, R.color.c8));
            mHolder.operation_tv.setVisibility(View.GONE);
        }else if(map.get("orderStatus").equals("3")){
            mHolder.finish_img.setVisibility(View.VISIBLE);
            mHolder.order_status_tv.setVisibility(View.GONE);
            mHolder.operation_tv.setVisibility(View.VISIBLE);
            mHolder.operation_tv.setText("删除订单");
            mHolder.operation_tv.setBackgroundResource(R.drawable.btn_b5_select);
            mHolder.operation_tv.setTextColor(ContextCompat.getColor(context, R.color.c3));
        }else if(map.get("orderStatus").equals("4")){
            mHolder.finish_img.setVisibility(View.GONE);
            mHolder.order_status_tv.setText("待退款");
            mHolder.order_status_tv.setVisibility(View.VISIBLE);
            mHolder.order_status_tv.setTextColor(ContextCompat.getColor(context, R.color.c9));
            mHolder.operation_tv.setVisibility(View.GONE);
        }else if(map.get("orderStatus").equals("5")){
            mHolder.finish_img.setVisibility(View.GONE);
            mHolder.order_status_tv.setText("已退款");
            mHolder.order_status_tv.setVisibility(View.VISIBLE);
            mHolder.order_status_tv.setTextColor(ContextCompat.getColor(context, R.color.c3));
            mHolder.operation_tv.setVisibility(View.GONE);
        }else if(map.get("orderStatus").equals("6")){
            mHolder.finish_img.setVisibility(View.GONE);
            mHolder.order_status_tv.setText("已取消");
            mHolder.order_status_tv.setVisibility(View.VISIBLE);
            mHolder.order_status_tv.setTextColor(ContextCompat.getColor(context, R.color.c3));
            mHolder.operation_tv.setVisibility(View.VISIBLE);
            mHolder.operation_tv.setText("删除订单");
            mHolder.operation_tv.setBackgroundResource(R.drawable.btn_b5_select);
            mHolder.operation_tv.setTextColor(ContextCompat.getColor(context, R.color.c3));
        }else if(map.get("orderStatus").equals("7")){
            mHolder.finish_img.setVisibility(View.VISIBLE);
            mHolder.order_status_tv.setVisibility(View.GONE);
            mHolder.operation_tv.setVisibility(View.VISIBLE);
            mHolder.operation_tv.setText("删除订单");
            mHolder.operation_tv.setBackgroundResource(R.drawable.btn_b5_select);
            mHolder.operation_tv.setTextColor(ContextCompat.getColor(context, R.color.c3));
        }

        try {
            // activityEntity is held as a JSON string inside the map and is parsed on every bind.
            // optString returns an empty string for an absent key, so a missing field blanks its
            // view instead of throwing.
            JSONObject activityEntity = new JSONObject(map.get("activityEntity"));
            mHolder.name_tv.setText(activityEntity.optString("activityName"));
            mHolder.price_tv.setText(String.format(context.getString(R.string.price), activityEntity.optString("activityPrice")));
            ImageLoader.getInstance().displayImage(activityEntity.optString("activityPic"), mHolder.img, ImageOpetion.getImageOption());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The totle_money pattern takes the registration count first and the order amount second,
        // both as strings. For example, "2" and "398" fill its two placeholders in that order.
        mHolder.totle_price_tv.setText(String.format(context.getString(R.string.totle_money), map.get("registrationNumber"), map.get("orderAmount")));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView order_no_tv, order_status_tv, name_tv, price_tv, totle_price_tv, operation_tv;

        ImageView img, finish_img;

        RelativeLayout img_rl;

        public Holder(View itemView) {
            super(itemView);
            order_no_tv = (TextView) itemView.findViewById(R.id.order_no_tv);
            order_status_tv = (TextView) itemView.findViewById(R.id.order_status_tv);
            img_rl = (RelativeLayout) itemView.findViewById(R.id.img_rl);
            img = (ImageView) itemView.findViewById(R.id.img);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            price_tv = (TextView) itemView.findViewById(R.id.price_tv);
            totle_price_tv = (TextView) itemView.findViewById(R.id.totle_price_tv);
            operation_tv = (TextView) itemView.findViewById(R.id.operation_tv);
            finish_img = (ImageView) itemView.findViewById(R.id.finish_img);

            operation_tv.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than captured at bind, so it reflects
            // inserts and removals made since the row was bound.
            onItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }

}
