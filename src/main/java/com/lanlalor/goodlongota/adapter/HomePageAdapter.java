/*
 * Feeds a profile-style RecyclerView: header rows built from one inflated layout show follow and
 * fan counts plus an empty-state panel, and content rows show posts taken from a list of string
 * maps. Adapter positions are shifted by getHeadSize() before indexing the list, and notifyItem
 * and click handling undo the same shift, so list indices and adapter positions stay paired. Post
 * rows parse member and picture JSON out of map values, add a colored bold tag to best or
 * recommended posts, and report taps on the row body or the delete button to the supplied
 * listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.Utils;
import com.lanlalor.goodlongota.view.ninegridview.NineGridlayout;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.pulltozoomview.RecyclerViewHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HashMap<String, String>> list;
    private IOnRecyclerItemListener onClickListener;
    /**
     * When true, every bound post shows its delete button; it is read at bind time, so a change
     * made through setIsVisibleDel only shows on rows bound afterwards.
     */
    private boolean isVisibleDel;
    private View middle_view;
    /**
     * Counts shown in the type-2 header, empty until set; setting them redraws nothing until that
     * header is bound again.
     */
    private String starsNum = "";
    private String fansNum = "";

    public HomePageAdapter(Context context, ArrayList<HashMap<String, String>> list, boolean isVisibleDel, IOnRecyclerItemListener onClickListener) {
        super(context);
        this.context = context;
        this.list = list;
        this.onClickListener = onClickListener;
        this.isVisibleDel = isVisibleDel;
        addMiddleView();
    }

    //增加部分头部(View)
    public void addMiddleView() {
        // Inflated once with no parent; both header holders below wrap this same view instance,
        // and getMiddleView returns it.
        middle_view = LayoutInflater.from(context).inflate(R.layout.layout_home_page_content, null);
        // onBindView treats view type 2 as the counts and empty-state header, so the 2 passed on
        // the second addHeaderView call must stay in step with that check.
        addHeaderView(0, new MiddleHolder(middle_view));
        addHeaderView(2, new MiddleHolder(middle_view));
    }

    public View getMiddleView() {
        return middle_view;
    }

    public void setStarsNum(String starsNum) {
        this.starsNum = starsNum;
    }

    public String getStarsNum() {
        return starsNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null);
        return new Holder(view);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder view, int position) {
        if (getItemViewType(position) == 2) {
            MiddleHolder mHolder = (MiddleHolder) view;
            mHolder.stars_tv.setText("关注 " + starsNum);
            mHolder.fans_tv.setText("粉丝 " + fansNum);
            // The empty panel depends only on the post list being empty, so it appears under the
            // counts when there are no posts.
            if (list.size() == 0) {
                mHolder.layout_empty.setVisibility(View.VISIBLE);
            } else {
                mHolder.layout_empty.setVisibility(View.GONE);
            }
        } else {
            // Adapter positions count the headers first; for example, if getHeadSize() is 2,
            // adapter position 5 reads list index 3.
            position = position - getHeadSize();
            Holder mHolder = (Holder) view;
            HashMap<String, String> map = list.get(position);
            // 设置时间
            mHolder.item_date_tv.setText(Utils.dateDiffNotice(map.get("createTime")));
            // Reset to visible first because a recycled row may have been hidden by an earlier
            // post with empty content.
            mHolder.item_content_tv.setVisibility(View.VISIBLE);
            // Best is checked before recommended, so a post flagged as both gets only the best
            // tag; both flags are compared as the string "1".
            String isBest = map.get("isBest");//1 精华
            String isRecommend = map.get("isRecommend");//1 推荐
            if ((isBest != null) && isBest.equals("1")) {
                // The bracketed tag is four characters long, which matches the fixed 0–4 range
                // that getSpannableStringBuilder styles.
                String content = "【精华】" + map.get("content");
                ForegroundColorSpan titlePan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c9));
                mHolder.item_content_tv.setText(getSpannableStringBuilder(titlePan, content));
            } else if ((isRecommend != null) && isRecommend.equals("1")) {
                String content = "【推荐】" + map.get("content");
                ForegroundColorSpan titlePan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c10));
                mHolder.item_content_tv.setText(getSpannableStringBuilder(titlePan, content));
            } else {
                // Plain posts with empty text hide the content line instead of leaving a blank
                // gap.
                if (map.get("content").equals("")) {
                    mHolder.item_content_tv.setVisibility(View.GONE);
                } else {
                    mHolder.item_content_tv.setText(map.get("content"));
                }
            }
            if (isVisibleDel) {
                mHolder.item_del_tv.setVisibility(View.VISIBLE);
            } else {
                mHolder.item_del_tv.setVisibility(View.GONE);
            }

            mHolder.location_tv.setText(map.get("createAddress"));
            mHolder.like_num_tv.setText(map.get("clickNumber"));
            mHolder.comment_num_tv.setText(map.get("commentsNumber"));
            // memberEntity and picList hold JSON text inside the map; if either fails to parse,
            // the exception is printed and the rest of the member and picture binding for this row
            // is skipped.
            try {
                JSONObject memberObject = new JSONObject(map.get("memberEntity"));
                ImageLoader.getInstance().displayImage(memberObject.optString("headImgUrl"), mHolder.item_head_img, ImageOpetion.getHeadImageOption());
                mHolder.item_name_tv.setText(memberObject.optString("nickname"));
                JSONArray imgJsonList = new JSONArray(map.get("picList"));

                if (imgJsonList.length() > 0) {
                    ArrayList<String> imgList = new ArrayList<String>();
                    for (int i = 0; i < imgJsonList.length(); i++) {
                        // Each picture entry is an object whose picUrl is collected; optString
                        // gives "" when that key is absent.
                        imgList.add(((JSONObject) imgJsonList.get(i)).optString("picUrl"));
                    }
                    mHolder.nine_grid_layout.setVisibility(View.VISIBLE);
                    mHolder.nine_grid_layout.setImagesData(imgList);
                } else {
                    // With no pictures the grid is hidden, so a recycled row does not keep the
                    // previous post's images.
                    mHolder.nine_grid_layout.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getCount() {
        // Counts posts only, not the header rows.
        return list.size();
    }

    /**
     * Takes a list index and adds the header count so the matching adapter row is refreshed; for
     * example, if getHeadSize() is 2, index 0 refreshes adapter position 2.
     */
    public void notifyItem(int position) {
        notifyItemChanged(getHeadSize() + position);
    }

    /**
     * Colors the first four characters with titlePan and makes them bold, then colors the rest
     * with c1. For "【精华】abc" the tag spans 0–4 and the body spans 4–7. content must be at least
     * four characters long, which the tag prefix guarantees.
     */
    private SpannableStringBuilder getSpannableStringBuilder(ForegroundColorSpan titlePan, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.c1));
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        builder.setSpan(titlePan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, 4, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;

    }

    /**
     * Post row holder; its clicks are reported as list indices rather than adapter positions.
     */
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView item_head_img;
        TextView item_name_tv;
        TextView item_date_tv;
        TextView item_star_tv;
        TextView item_del_tv;
        TextView item_content_tv;
        NineGridlayout nine_grid_layout;
        TextView location_tv;
        TextView like_num_tv;
        TextView comment_num_tv;
        LinearLayout ll;

        public Holder(View itemView) {
            super(itemView);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            item_head_img = (ImageView) itemView.findViewById(R.id.item_head_img);
            item_name_tv = (TextView) itemView.findViewById(R.id.item_name_tv);
            item_date_tv = (TextView) itemView.findViewById(R.id.item_date_tv);
            item_star_tv = (TextView) itemView.findViewById(R.id.item_star_tv);
            item_del_tv = (TextView) itemView.findViewById(R.id.item_del_tv);
            item_content_tv = (TextView) itemView.findViewById(R.id.item_content_tv);
            nine_grid_layout = (NineGridlayout) itemView.findViewById(R.id.nine_grid_layout);
            location_tv = (TextView) itemView.findViewById(R.id.location_tv);
            like_num_tv = (TextView) itemView.findViewById(R.id.like_num_tv);
            comment_num_tv = (TextView) itemView.findViewById(R.id.comment_num_tv);

            nine_grid_layout.setIsChangeDark(false);
            // The star label is hidden for every post row on this page; this is set once here, not
            // on each bind.
            item_star_tv.setVisibility(View.GONE);

            // ll's layout params are cast to LinearLayout.LayoutParams, so ll must sit inside a
            // LinearLayout in item_dynamic; the bottom margin is changed in place on those params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
            lp.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.layout_dimen_30));

            // The delete button and the row body report through the same onItemClick call, so the
            // tags "3" and "4" are what tell the two taps apart.
            item_del_tv.setTag("3");
            item_del_tv.setOnClickListener(this);
            ll.setTag("4");
            ll.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Converts back to a list index by removing the header count, the inverse of the shift
            // in onBindView.
            int position = getAdapterPosition() - getHeadSize();
            onClickListener.onItemClick(v, position);
        }
    }

    /**
     * Header holder; both count labels report position 0 and are told apart by their tags "1" and
     * "2".
     */
    private class MiddleHolder extends RecyclerView.ViewHolder {
        TextView stars_tv;
        TextView fans_tv;
        View layout_empty;

        public MiddleHolder(View itemView) {
            super(itemView);
            stars_tv = (TextView) itemView.findViewById(R.id.stars_tv);
            fans_tv = (TextView) itemView.findViewById(R.id.fans_tv);
            layout_empty = itemView.findViewById(R.id.layout_empty);
            stars_tv.setTag("1");
            stars_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onItemClick(v, 0);
                }
            });
            fans_tv.setTag("2");
            fans_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onItemClick(v, 0);
                }
            });
        }
    }

    public void setIsVisibleDel(boolean isVisibleDel) {
        this.isVisibleDel = isVisibleDel;
    }

}
