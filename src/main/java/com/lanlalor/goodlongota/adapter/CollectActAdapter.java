/*
 * Binds collected activities, each a string map, into RecyclerView rows with name, status label,
 * city, date text, price and picture. The activityStatus value picks what is shown: "1" clears
 * label, city and date, "2" shows a green label with the sign-up deadline, and "3" shows a gray
 * label with the start-to-end dates. The shared checkVisibile flag shows or hides the check box on
 * every row, while each map's isSelected entry sets that box's checked state.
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
import com.teltetra.common.utils.DateUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectActAdapter extends RecyclerView.Adapter {

	
	private Context context;
	private ArrayList<HashMap<String, String>>list;
	private boolean checkVisibile;
	
	public CollectActAdapter(Context context,ArrayList<HashMap<String, String>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View  view=LayoutInflater.from(context).inflate(R.layout.item_collect_act, null);
		Holder holder=new Holder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Holder mHolder=(Holder)holder;
		HashMap<String, String> map=list.get(position);
		mHolder.history_act_name_tv.setText(map.get("activityName"));

		String statusStirng=map.get("activityStatus");
		String sendCitystring=map.get("sendCity");
		if(statusStirng.equals("1")){
			// Status "1" shows no label, city or date; a recycled row may still hold another's.
			mHolder.history_act_label_img.setImageDrawable(null);
			mHolder.history_act_city_tv.setText("");
			mHolder.history_act_date_tv.setText("");
		}else if(statusStirng.equals("2")){
			mHolder.history_act_label_img.setImageResource(R.mipmap.label_green_s);
			// The deadline string is parsed into a Date and reformatted as month and day before
			// the deadline prefix is added.
			String signTime=DateUtils.dateToString(DateUtils.dateStringToDate(map.get("activitySignEndTime")),"MM月dd日");
			// start_city is a format string whose placeholder receives the sendCity value.
			mHolder.history_act_city_tv.setText(String.format(context.getString(R.string.start_city), sendCitystring));
			mHolder.history_act_date_tv.setText("报名截止："+signTime);
		}else if(statusStirng.equals("3")){
			mHolder.history_act_label_img.setImageResource(R.mipmap.label_gray_s);
			// Start and end dates are each reformatted as year.month.day and then joined with the
			// range character between them.
			String startTime=DateUtils.dateToString(DateUtils.dateStringToDate(map.get("activityStartTime")),"yyyy.MM.dd");
			String endTime=DateUtils.dateToString(DateUtils.dateStringToDate(map.get("activityEndTime")),"yyyy.MM.dd");
			mHolder.history_act_city_tv.setText(String.format(context.getString(R.string.start_city), sendCitystring));
			mHolder.history_act_date_tv.setText(startTime+"至"+endTime);
		}

		// The price is the raw activityPrice text with a per-person suffix; no number formatting
		// is applied.
		mHolder.history_act_price_tv.setText(map.get("activityPrice")+"/人");
		// The image loader shows activityPic in the row, with default_img3 passed to the option
		// helper as the placeholder image.
		ImageLoader.getInstance().displayImage(map.get("activityPic"), mHolder.history_act_img,ImageOpetion.getImageOption(R.mipmap.default_img3));
		
		if(checkVisibile){
			mHolder.check_tv.setVisibility(View.VISIBLE);
		}else {
			mHolder.check_tv.setVisibility(View.GONE);
		}
		
		// A missing isSelected entry counts as unchecked and only the exact string "1" checks the
		// box; both branches set the state because a recycled holder keeps the previous row's
		// value.
		if(map.get("isSelected")!=null&&map.get("isSelected").equals("1")){
			mHolder.check_tv.setSelected(true);
		}else {
			mHolder.check_tv.setSelected(false);
		}
		// The last row hides its divider but keeps its space (INVISIBLE, not GONE); e.g. with 4
		// items only position 3 hides it.
		if(position==getItemCount()-1){
			mHolder.history_act_line_view.setVisibility(View.INVISIBLE);
		}else{
			mHolder.history_act_line_view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		
		return list.size();
	}

	private class Holder extends RecyclerView.ViewHolder{
        RelativeLayout history_act_rl;
        TextView check_tv;
        ImageView history_act_img;
		ImageView history_act_label_img;
        TextView history_act_name_tv;
        TextView history_act_city_tv;
        TextView history_act_date_tv;
        TextView history_act_price_tv;
		View history_act_line_view;

		public Holder(View itemView) {
            super(itemView);
            history_act_rl=(RelativeLayout)itemView.findViewById(R.id.history_act_rl);
            check_tv=(TextView)itemView.findViewById(R.id.check_tv);
            history_act_img = (ImageView)itemView.findViewById(R.id.history_act_img);
			history_act_label_img = (ImageView)itemView.findViewById(R.id.history_act_label_img);
            history_act_name_tv = (TextView)itemView.findViewById(R.id.history_act_name_tv);
            history_act_city_tv = (TextView)itemView.findViewById(R.id.history_act_city_tv);
            history_act_date_tv = (TextView)itemView.findViewById(R.id.history_act_date_tv);
            history_act_price_tv = (TextView)itemView.findViewById(R.id.history_act_price_tv);
			history_act_line_view =itemView.findViewById(R.id.history_act_line_view);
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
