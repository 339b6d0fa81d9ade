/*
 * Binds a list of string maps, one per post, to item_dynamic rows in a RecyclerView. For each row
 * it shows a relative date from createTime, the post text with an optional colored and bold
 * prefix, the place and the counts. It then parses the memberEntity JSON string for the author's
 * name, avatar and follow view, and the picList JSON string for the picture grid. The head and
 * follow views share the one click listener given to the constructor, and each carries its row
 * position as a tag.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.lanlalor.goodlongota.util.Utils;
import com.lanlalor.goodlongota.view.ninegridview.NineGridlayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Backing rows, read by position; besides plain text fields, each map holds JSON strings under
     * memberEntity and picList.
     */
    private ArrayList<HashMap<String, String>> list;
    private View.OnClickListener mOnClickListener;

    public DynamicAdapter(Context context, ArrayList<HashMap<String, String>> list, View.OnClickListener mOnClickListener) {
        this.context = context;
        this.list = list;
        this.mOnClickListener = mOnClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;
        mHolder.item_date_tv.setText(Utils.dateDiffNotice(map.get("createTime")));
        // Reset to visible because a recycled holder may have been hidden by the empty-content
        // branch below.
        mHolder.item_content_tv.setVisibility(View.VISIBLE);
        String isBest = map.get("isBest");
        String isRecommend = map.get("isRecommend");
        // isBest wins over isRecommend when both are "1". Either flag adds a fixed four-character
        // prefix, which getSpannableStringBuilder styles with the color chosen here.
        if (null != isBest && isBest.equals("1")) {
            String content = "【精华】" + map.get("content");
            ForegroundColorSpan titlePan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c9));
            mHolder.item_content_tv.setText(getSpannableStringBuilder(titlePan, content));
        } else if (null != isRecommend && isRecommend.equals("1")) {
            String content = "【推荐】" + map.get("content");
            ForegroundColorSpan titlePan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c10));
            mHolder.item_content_tv.setText(getSpannableStringBuilder(titlePan, content));
        } else {
            // With neither flag set, empty text hides the view rather than leaving a blank line.
            if (map.get("content").equals("")) {
                mHolder.item_content_tv.setVisibility(View.GONE);
            } else {
                mHolder.item_content_tv.setText(map.get("content"));
            }
        }
        mHolder.location_tv.setText(map.get("createAddress"));
        mHolder.like_num_tv.setText(map.get("clickNumber"));
        mHolder.comment_num_tv.setText(map.get("commentsNumber"));

        try {
            JSONObject jsonObject = new JSONObject(map.get("memberEntity"));
            // The position tag is set on every bind, so a recycled follow view always carries the
            // row it now shows when the shared listener reads it.
            mHolder.item_star_tv.setTag(position);
            // The follow view is hidden when isAttent is "1", or when the member id matches the id
            // UserInfoBean returns for this context.
            if (jsonObject.optString("isAttent").equals("1") || UserInfoBean.getInstance().getId(context).equals(jsonObject.optString("id"))) {
                mHolder.item_star_tv.setVisibility(View.GONE);
            } else {
                mHolder.item_star_tv.setVisibility(View.VISIBLE);
            }
            mHolder.item_name_tv.setText(jsonObject.optString("nickname"));

            mHolder.item_head_img.setTag(position);
            ImageLoader.getInstance().displayImage(jsonObject.optString("headImgUrl"), mHolder.item_head_img, ImageOpetion.getHeadImageOption());

            // picList holds a JSON array of objects, and only each object's picUrl is passed to
            // the grid, in order; a value that JsonUitl.isNull accepts hides the grid.
            if (!JsonUitl.isNull(map.get("picList"))) {
                ArrayList<String> imgList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(map.get("picList"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    imgList.add(((JSONObject) jsonArray.get(i)).optString("picUrl"));
                }
                mHolder.nine_grid_layout.setVisibility(View.VISIBLE);
                mHolder.nine_grid_layout.setImagesData(imgList);
            } else {
                mHolder.nine_grid_layout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks views up once per inflated row. Head and follow clicks go straight to the adapter's
     * listener, wired here once rather than on each bind.
     */
    private class Holder extends RecyclerView.ViewHolder {
        ImageView item_head_img;
        TextView item_name_tv;
        TextView item_date_tv;
        TextView item_star_tv;
        TextView item_content_tv;
        NineGridlayout nine_grid_layout;
        TextView location_tv;
        TextView like_num_tv;
        TextView comment_num_tv;

        public Holder(View itemView) {
            super(itemView);
            item_head_img = (ImageView) itemView.findViewById(R.id.item_head_img);
            item_name_tv = (TextView) itemView.findViewById(R.id.item_name_tv);
            item_date_tv = (TextView) itemView.findViewById(R.id.item_date_tv);
            item_star_tv = (TextView) itemView.findViewById(R.id.item_star_tv);
            item_content_tv = (TextView) itemView.findViewById(R.id.item_content_tv);
            nine_grid_layout = (NineGridlayout) itemView.findViewById(R.id.nine_grid_layout);
            location_tv = (TextView) itemView.findViewById(R.id.location_tv);
            like_num_tv = (TextView) itemView.findViewById(R.id.like_num_tv);
            comment_num_tv = (TextView) itemView.findViewById(R.id.comment_num_tv);
            nine_grid_layout.setIsChangeDark(false);
            item_head_img.setOnClickListener(mOnClickListener);
            item_star_tv.setOnClickListener(mOnClickListener);

        }
    }

    //处理标题颜色
    private SpannableStringBuilder getSpannableStringBuilder(ForegroundColorSpan titlePan, String content) {
        // Colors and bolds characters 0 to 4, the bracketed prefix, with titlePan, and paints the
        // rest in c1. For a 10-character content, 0..4 gets the title style and 4..10 the body
        // color. Content must be at least four characters long, which the prefixed callers ensure.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c1));
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        builder.setSpan(titlePan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, 4, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

}
