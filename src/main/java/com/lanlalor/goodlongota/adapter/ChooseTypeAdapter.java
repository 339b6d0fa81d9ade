/*
 * Shows type names in a RecyclerView where one row can be marked as chosen. The choice is held as
 * a position in index. Binding colours that row's name and shows its check image, and gives every
 * other row the plain colour with the image hidden. A row tap reports the position to the
 * listener, then stores it as index and redraws every row so the old mark clears.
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

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.bean.TypeBean;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;

public class ChooseTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<TypeBean> list;
	private Context mContext;
	private IOnRecyclerItemListener onItemClickListener;
	/**
	 * Position of the chosen row; -1 matches no position, so nothing is marked until a tap or
	 * setIndex.
	 */
	private int index=-1;
	private boolean isChangeStyle=true;//是否改变样式

	public ChooseTypeAdapter(Context mContext, ArrayList<TypeBean> list, IOnRecyclerItemListener onClick) {
		this.mContext = mContext;
		this.list = list;
		this.onItemClickListener=onClick;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_type, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ViewHolder holder=(ViewHolder) viewHolder;
		TypeBean typeBeab= list.get(position);
		holder.itemName.setText(typeBeab.getName());
		// Both conditions must hold: with style changes off, no row is marked even though index
		// still follows taps.
		if(index==position&&isChangeStyle){
			holder.itemName.setTextColor(ContextCompat.getColor(mContext, R.color.c8));
			holder.selectImg.setVisibility(View.VISIBLE);
		}else{
			holder.itemName.setTextColor(ContextCompat.getColor(mContext, R.color.c1));
			holder.selectImg.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	public void setChangeStyle(boolean isChangeStyle) {
		this.isChangeStyle = isChangeStyle;
	}

	protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView itemName;
		ImageView selectImg;
		View line;

		public ViewHolder(View view) {
			super(view);
			itemName =(TextView)view.findViewById(R.id.item_name);
			selectImg=(ImageView)view.findViewById(R.id.select_img);
			line=view.findViewById(R.id.line);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The listener runs before index changes, so during the callback getIndex still
			// returns the old choice; e.g. with row 2 chosen, tapping row 5 reports 5 while index
			// is still 2.
			onItemClickListener.onItemClick(v,getAdapterPosition());
			index=getAdapterPosition();
			// A full refresh is needed because the previously marked row must also be rebound to
			// lose its colour and image.
			notifyDataSetChanged();
		}
	}



}
