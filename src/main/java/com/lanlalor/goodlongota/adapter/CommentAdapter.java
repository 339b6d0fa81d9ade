/*
 * Binds activity comment rows into a RecyclerView, showing nickname, a relative time from
 * createDate, a star rating, comment text and a head image. Each row reads one string map, and
 * StringUtil turns the star entry into the float the RatingBar needs. Tapping the avatar reports
 * the view and the row's adapter position to the listener given at construction. The last row's
 * divider is made invisible.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.StringUtil;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.Utils;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentAdapter extends RecyclerView.Adapter{

	private Context context;
	private ArrayList<HashMap<String, String>>list;
	private  IOnRecyclerItemListener onItemClickListener;
	public CommentAdapter(Context context,ArrayList<HashMap<String, String>> list,IOnRecyclerItemListener onItemClickListener) {
		super();
		this.context = context;
		this.list = list;
		this.onItemClickListener=onItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view=LayoutInflater.from(context).inflate(R.layout.item_comment_act, null);
		Holder holder=new Holder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		HashMap<String, String> map=list.get(position);
		Holder mHolder=(Holder)holder;
		mHolder.comment_name_tv.setText(map.get("nickName"));
		mHolder.comment_date_tv.setText(Utils.dateDiffNotice(map.get("createDate")));
		// setRating draws the parsed value according to the bar's own step size and number of
		// stars.
		mHolder.ratingbar.setRating(StringUtil.stringToFloat(map.get("star")));
		mHolder.comment_content_tv.setText(map.get("commentTxt"));
		ImageLoader.getInstance().displayImage(map.get("headUrl"), mHolder.comment_head_img,ImageOpetion.getHeadImageOption());
		// With n items only position n-1 hides the line; INVISIBLE keeps its space, so the last
		// row keeps its height.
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

	private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View comment_item_line_view;
        ImageView comment_head_img;
        TextView comment_name_tv;
        TextView comment_date_tv;
        TextView comment_content_tv;
        RatingBar ratingbar;
        public Holder(View itemView) {
            super(itemView);
            comment_item_line_view=(View)itemView.findViewById(R.id.comment_item_line_view);
            comment_head_img=(ImageView)itemView.findViewById(R.id.comment_head_img);
            comment_date_tv=(TextView)itemView.findViewById(R.id.comment_date_tv);
            comment_name_tv=(TextView)itemView.findViewById(R.id.comment_name_tv);
            ratingbar=(RatingBar)itemView.findViewById(R.id.ratingbar);
            comment_content_tv=(TextView)itemView.findViewById(R.id.comment_content_tv);
			// Only the avatar is clickable; taps elsewhere on the row are not reported.
			comment_head_img.setOnClickListener(this);
        }

		@Override
		public void onClick(View v) {
		// The position is read at tap time and passed on unchanged with the tapped avatar view.
		onItemClickListener.onItemClick(v,getAdapterPosition());
		}
	}

}
