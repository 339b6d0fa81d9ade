/*
 * Shows the pictures picked for a new post as a grid of square cells, one per path string in
 * imgList. One special entry turns its cell into an add-picture button. Each cell is built in code
 * with a fixed size worked out in the constructor. Taps on the add cell and on the delete badges
 * go to the caller's ImgOnclickListener, while tapping a real picture opens ImageActivity with
 * just that picture. The adapter never changes imgList itself; the caller edits it and refreshes
 * the adapter.
 */
package com.lanlalor.goodlongota.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.image.activity.ImageActivity;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;

/**
 * 发动态适配器
 */

public class SendDynamicAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> imgList;
    private ImgOnclickListener mOnClickListener;
    private int imgWidth;
    private int delImgWidth;

    /**
     * Reused on every picture tap: it is cleared and refilled with the one tapped path, so
     * ImageActivity always receives a one-item list.
     */
    private ArrayList<String> selectList;

    /**
     * disule is subtracted from the screen width before the width is split into column equal
     * cells. For example, a 1080 px screen, disule 60 and 4 columns give (1080 - 60) / 4 = 255 px
     * square images, and integer division drops any remainder. The delete badge size comes from a
     * dimension resource.
     */
    public SendDynamicAdapter(Context context, ArrayList<String> imgList, ImgOnclickListener mOnClickListener, int column, int disule) {
        this.context = context;
        this.imgList = imgList;
        selectList = new ArrayList<>();
        this.mOnClickListener = mOnClickListener;
        imgWidth = (GoodLongOTAApplication.SCREEN_WIDTH - disule) / column;
        delImgWidth = (int) context.getResources().getDimension(R.dimen.layout_dimen_60);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is built in code rather than inflated. The ViewHolder finds its views by child
        // index, so the image must be added first (index 0) and the delete button second (index 1).
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView imageview = new ImageView(context);
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageview.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgWidth));
        relativeLayout.addView(imageview);

        ImageView delImg = new ImageView(context);
        RelativeLayout.LayoutParams del_lp = new RelativeLayout.LayoutParams(delImgWidth, delImgWidth);
        del_lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.layout_dimen_15),
                (int) context.getResources().getDimension(R.dimen.layout_dimen_15), 0);
        del_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delImg.setLayoutParams(del_lp);
        delImg.setBackgroundResource(R.drawable.btn_qingchu_select);
        relativeLayout.addView(delImg);

        return new ViewHolder(relativeLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        String uri = imgList.get(position);
        // placeholder entry that acts as the "add picture" button
        if (uri.equals("drawable://" + R.drawable.heiman_photo_btn)) {
            mHolder.item_delete.setVisibility(View.GONE);
            mHolder.item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.imgClick(v);
                }
            });
            mHolder.item_img.setImageResource(R.mipmap.pic_add);
        } else {
            mHolder.item_delete.setVisibility(View.VISIBLE);
            // The position is stored as a tag and read back in the click handler. This way the
            // handler uses the position this cell was last bound to, rather than a captured
            // variable.
            mHolder.item_img.setTag(position);
            mHolder.item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    selectList.clear();
                    selectList.add(imgList.get(position));
                    Intent intent = new Intent(context, ImageActivity.class);
                    intent.putStringArrayListExtra("list", selectList);
                    // Index 0, because the list being sent holds only the tapped picture.
                    intent.putExtra("position", 0);
                    context.startActivity(intent);
                }
            });
            // Entries are plain file paths, so they are wrapped in the image loader's file scheme
            // before loading.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(uri), mHolder.item_img, ImageOpetion.getImageOption());
        }

        // The tag is set for every row, including the add cell whose delete badge is hidden.
        // delImgClick receives the badge view and can read the bound position from its tag.
        mHolder.item_delete.setTag(position);
        mHolder.item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.delImgClick(v);
            }
        });

    }

    @Override
    public int getItemCount() {
        return imgList == null ? 0 : imgList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_img, item_delete;

        public ViewHolder(View view) {
            super(view);
            RelativeLayout relativeLayout = (RelativeLayout) view;
            item_img = (ImageView) relativeLayout.getChildAt(0);
            item_delete = (ImageView) relativeLayout.getChildAt(1);
        }
    }

    /**
     * Implemented by the screen that owns imgList: imgClick handles the add cell, and delImgClick
     * handles a delete badge whose tag holds the row position.
     */
    public interface ImgOnclickListener {
        void imgClick(View v);

        void delImgClick(View v);
    }

}
