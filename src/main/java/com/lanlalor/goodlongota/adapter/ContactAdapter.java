/*
 * Lists frequent contacts in a RecyclerView, each a string map with a name and a mobile number.
 * The type string switches between choose mode ("1"), where every row shows a check box whose
 * state follows the map's isSelected entry, and view mode for any other value, which hides the
 * box. The last row drops its separator line and the space it takes.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactAdapter extends RecyclerView.Adapter {

	/**
	 * 1：选择  ；2查看
	 */
	private String type="1";
	private Context context;
	private ArrayList<HashMap<String, String>>list;
	
	public ContactAdapter(Context context,ArrayList<HashMap<String, String>> list,String type) {
		super();
		this.context = context;
		this.list = list;
		this.type=type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View  view=LayoutInflater.from(context).inflate(R.layout.item_frequent_contact, parent, false);
		Holder holder=new Holder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		HashMap<String, String> map=list.get(position);
		Holder mHolder=(Holder)holder;
		// Any value other than "1" hides the box.
		if(type.equals("1")){
			mHolder.check_tv.setVisibility(View.VISIBLE);
		}else {
			mHolder.check_tv.setVisibility(View.GONE);
		}

		// The checked state is set even when the box is hidden, so switching back to choose mode
		// shows the stored choices.
		if(map.get("isSelected")!=null&&map.get("isSelected").equals("1")){
			mHolder.check_tv.setSelected(true);
		}else {
			mHolder.check_tv.setSelected(false);
		}

		mHolder.name_tv.setText(map.get("name"));
		mHolder.phone_tv.setText(map.get("moblie"));
		// GONE removes the last row's line together with its space; e.g. with 3 contacts only
		// position 2 loses it.
		if(getItemCount()-1==position){
			mHolder.line.setVisibility(View.GONE);
		}else{
			mHolder.line.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public int getItemCount() {

		return list.size();
	}

	private class Holder extends RecyclerView.ViewHolder{
        TextView check_tv;
        TextView name_tv;
        TextView phone_tv;
        View line;

		public Holder(View itemView) {
            super(itemView);
            check_tv=(TextView)itemView.findViewById(R.id.check_tv);
			name_tv=(TextView)itemView.findViewById(R.id.name_tv);
			phone_tv=(TextView)itemView.findViewById(R.id.phone_tv);
			line=(View)itemView.findViewById(R.id.line);
        }
	}

	/**
	 * Only stores the mode; rows change after the adapter is rebound.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
