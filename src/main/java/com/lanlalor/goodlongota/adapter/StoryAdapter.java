/*
 * Shows a list of stories. Each row has a title, a line built from a time text and the author, and
 * up to three pictures taken from a JSON array stored as a string in the row's map.
 * onBindViewHolder fills these from the map at each position. The Holder keeps the three picture
 * views in an array so the bind loop can walk them by index.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public StoryAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_story, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> map = list.get(position);
        Holder mHolder = (Holder) holder;
        mHolder.story_name_tv.setText(map.get("articleTitle"));

        // The time text that Utils.dateDiffNotice returns for createTime fills the first
        // placeholder of the tips_instruction string, and the articleAuthor value fills the
        // second.
        String timeStr = Utils.dateDiffNotice(map.get("createTime"));
        mHolder.illustrate_tv.setText(String.format(context.getString(R.string.tips_instruction),
                timeStr, map.get("articleAuthor")));

        try {
            // If parsing fails, the exception is printed and the picture strip is hidden, so a
            // recycled holder shows none of another row's pictures.
            JSONArray jsonArray = new JSONArray(map.get("sunsetFileList"));
            // The strip is shown only when at least one picture exists; an empty array hides the
            // whole strip.
            if (jsonArray.length() > 0) {
                mHolder.img_ll.setVisibility(View.VISIBLE);
                // Only the first three entries are shown. Slots past the array's end become
                // INVISIBLE and keep their space, so two pictures fill img1 and img2 and leave
                // img3 blank in place.
                for (int i = 0; i < mHolder.imgList.length; i++) {
                    if (jsonArray.length() > i) {
                        mHolder.imgList[i].setVisibility(View.VISIBLE);
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        // A missing picUrl gives an empty string from optString rather than an
                        // exception.
                        ImageLoader.getInstance().displayImage(jsonObject.optString("picUrl"), mHolder.imgList[i], ImageOpetion.getImageOption());
                    } else {
                        mHolder.imgList[i].setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                mHolder.img_ll.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHolder.img_ll.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        RelativeLayout rl;
        TextView story_name_tv, illustrate_tv;
        LinearLayout img_ll;
        ImageView[] imgList;

        public Holder(View itemView) {
            super(itemView);
            rl = ((RelativeLayout) itemView.findViewById(R.id.rl));
            story_name_tv = (TextView) itemView.findViewById(R.id.story_name_tv);
            illustrate_tv = (TextView) itemView.findViewById(R.id.illustrate_tv);
            img_ll = (LinearLayout) itemView.findViewById(R.id.img_ll);
            // The array order img1, img2, img3 is the order in which the JSON entries are shown.
            imgList = new ImageView[3];
            imgList[0] = (ImageView) itemView.findViewById(R.id.img1);
            imgList[1] = (ImageView) itemView.findViewById(R.id.img2);
            imgList[2] = (ImageView) itemView.findViewById(R.id.img3);
        }
    }
}
