/*
 * Binds comment rows into a RecyclerView: nickname, a relative time built from createDate, comment
 * text and a head image. The avatar size is fixed at construction through headSize and is written
 * into each holder's layout params. Tapping the avatar passes the view and its adapter position to
 * the supplied listener. The last row hides its divider.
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
import com.lanlalor.goodlongota.util.Utils;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CommectDynamicAdapter extends RecyclerView.Adapter{

	private Context context;
	private ArrayList<HashMap<String, String>>list;
	/**
	 * Written as both width and height of the avatar's layout params, which Android reads as
	 * pixels.
	 */
	private int headSize;
	private IOnRecyclerItemListener onClickListener;

	public CommectDynamicAdapter(Context context,ArrayList<HashMap<String, String>> list,int headSize,IOnRecyclerItemListener listener) {
		super();
		this.context = context;
		this.list = list;
		this.headSize=headSize;
		this.onClickListener=listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view=LayoutInflater.from(context).inflate(R.layout.item_comment_dynamic, null);
		Holder holder=new Holder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		HashMap<String, String> map=list.get(position);
		Holder mHolder=(Holder)holder;
		mHolder.comment_name_tv.setText(map.get("nickName"));
		// Utils.dateDiffNotice turns the createDate string into the time text shown on the row.
		mHolder.comment_date_tv.setText(Utils.dateDiffNotice(map.get("createDate")));
		mHolder.comment_content_tv.setText(map.get("commentTxt"));
		ImageLoader.getInstance().displayImage(map.get("headUrl"), mHolder.comment_head_img,ImageOpetion.getHeadImageOption());
		// With n items only position n-1 hides the line; INVISIBLE keeps its space, so the last
		// row's height does not shrink.
		if(position==getItemCount()-1){
			mHolder.comment_item_line_view.setVisibility(View.INVISIBLE);
		}else{
			mHolder.comment_item_line_view.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public int getItemCount() {

		return list.size();
	}

	private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
         ImageView comment_head_img;
		 TextView comment_name_tv;
		 TextView comment_date_tv;
		 TextView comment_content_tv;
		 View comment_item_line_view;

		public Holder(View itemView) {
            super(itemView);
			comment_head_img=(ImageView)itemView.findViewById(R.id.comment_head_img);
			comment_name_tv=(TextView)itemView.findViewById(R.id.comment_name_tv);
			comment_date_tv=(TextView)itemView.findViewById(R.id.comment_date_tv);
			comment_content_tv=(TextView)itemView.findViewById(R.id.comment_content_tv);
			comment_item_line_view=(View)itemView.findViewById(R.id.comment_item_line_view);
			// Set once when the holder is created, so onBindViewHolder never has to resize
			// recycled avatars.
			comment_head_img.getLayoutParams().width=headSize;
			comment_head_img.getLayoutParams().height=headSize;
			// Only the avatar takes clicks; taps elsewhere on the row are not reported.
			comment_head_img.setOnClickListener(this);
        }

		@Override
		public void onClick(View v) {
			// getAdapterPosition reads the row's current position at tap time, and the listener
			// receives that value unchanged.
			onClickListener.onItemClick(v,getAdapterPosition());
		}
	}

}
