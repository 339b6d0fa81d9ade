/*
 * Binds collected recuperation entries, each a string map, into RecyclerView rows with name,
 * option label, city, activity count and logo. The count line is hidden when activityCount is "0";
 * otherwise it is filled through the recuperate_num format string. The shared checkVisibile flag
 * decides whether every row's check box shows, and each map's isSelected entry decides whether
 * that box is checked.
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

import java.util.ArrayList;
import java.util.HashMap;

public class CollectRecuperateAdapter extends RecyclerView.Adapter {

	
	private Context context;
	private ArrayList<HashMap<String, String>>list;
	private boolean checkVisibile;
	
	public CollectRecuperateAdapter(Context context,ArrayList<HashMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View  view=LayoutInflater.from(context).inflate(R.layout.item_collect_recuperate, parent, false);
		Holder holder=new Holder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Holder mHolder=(Holder)holder;
		HashMap<String, String> map=list.get(position);
		mHolder.recuperate_name_tv.setText(map.get("funllName"));
		mHolder.lable_tv.setText(map.get("optionName"));
		mHolder.location_tv.setText(map.get("cityName"));
		// The test compares strings, so only the exact text "0" hides the count; e.g. "3" shows
		// the line with 3 put into recuperate_num.
		if(map.get("activityCount").equals("0")){
			mHolder.act_num_tv.setVisibility(View.GONE);
		}else{
			mHolder.act_num_tv.setVisibility(View.VISIBLE);
			mHolder.act_num_tv.setText(String.format(context.getString(R.string.recuperate_num), map.get("activityCount")));
		}
		// The logo uses the option helper without a placeholder argument, unlike the activity
		// list, which passes its own image.
		ImageLoader.getInstance().displayImage(map.get("logo"), mHolder.img,ImageOpetion.getImageOption());
		
		if(checkVisibile){
			mHolder.check_tv.setVisibility(View.VISIBLE);
		}else {
			mHolder.check_tv.setVisibility(View.GONE);
		}
		
		// Only "1" checks the box; a missing or different value unchecks it, which also resets a
		// recycled holder.
		if(map.get("isSelected")!=null&&map.get("isSelected").equals("1")){
			mHolder.check_tv.setSelected(true);
		}else {
			mHolder.check_tv.setSelected(false);
		}
	}

	@Override
	public int getItemCount() {
		
		return list.size();
	}

	private class Holder extends RecyclerView.ViewHolder{
        TextView check_tv;
        ImageView img;
        TextView recuperate_name_tv;
        TextView lable_tv;
        TextView location_tv;
        TextView act_num_tv;

		public Holder(View itemView) {
            super(itemView);
            check_tv=(TextView)itemView.findViewById(R.id.check_tv);
            img = (ImageView)itemView.findViewById(R.id.img);
            recuperate_name_tv = (TextView)itemView.findViewById(R.id.recuperate_name_tv);
            lable_tv = (TextView)itemView.findViewById(R.id.lable_tv);
            location_tv = (TextView)itemView.findViewById(R.id.location_tv);
            act_num_tv = (TextView)itemView.findViewById(R.id.act_num_tv);
        }
	}

	public boolean getCheckVisibile() {
		return checkVisibile;
	}
	/**
	 * Stores the flag only; rows pick it up the next time they are bound.
	 */
	public void setCheckVisibile(boolean checkVisibile) {
		this.checkVisibile = checkVisibile;
	}
}
