package com.lanlalor.goodlongota.image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.image.bean.PhotoBean;

import java.util.ArrayList;

/**
 * 图片选择适配器
 */

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PhotoBean> imgList;
    private int type;
    /**
     * ONE and MORE are the values the activity passes as type. ONE hides every check overlay.
     */
    public static final int ONE = 1;
    public static final int MORE = 2;
    /**
     * The screen width minus a margin, split into three with integer division. For example, a 1080
     * px width and an 80 px margin give 333 px per cell.
     */
    private int imgWidth;

    private OnClickListener onClickListener;

    private DisplayImageOptions options;

    public PhotoAdapter(Context context, ArrayList<PhotoBean> imgList, int type) {
        this.context = context;
        this.imgList = imgList;
        this.type = type;
        imgWidth = (GoodLongOTAApplication.SCREEN_WIDTH - (int) context.getResources().getDimension(R.dimen.layout_dimen_80)) / 3;

        // Memory and disc caches are off, so images are decoded from file each time a cell binds.
        // resetViewBeforeLoading clears a recycled cell before the new image arrives, and EXIF
        // orientation is applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .resetViewBeforeLoading(true).considerExifParams(true).build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is built in code. ViewHolder finds its parts by child index, so the addView
        // order below has to stay the same.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgWidth));
        relativeLayout.addView(imageView);

        // A square touch area of dimen_100 at the top-right. It holds the smaller dimen_60 check
        // icon, set in by its margins.
        RelativeLayout check_rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams check_parent_lp = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.layout_dimen_100), (int) context.getResources().getDimension(R.dimen.layout_dimen_100));
        check_parent_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        check_rl.setLayoutParams(check_parent_lp);
        relativeLayout.addView(check_rl);

        ImageView check_img = new ImageView(context);
        RelativeLayout.LayoutParams check_lp = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.layout_dimen_60), (int) context.getResources().getDimension(R.dimen.layout_dimen_60));
        check_lp.setMargins(0, (int) context.getResources().getDimension(R.dimen.layout_dimen_15), (int) context.getResources().getDimension(R.dimen.layout_dimen_25), 0);
        check_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        check_img.setLayoutParams(check_lp);
        check_img.setBackgroundResource(R.drawable.btn_picture_select);
        check_rl.addView(check_img);

        return new ViewHolder(relativeLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        PhotoBean bean = imgList.get(position);
        if (bean.getImgPath().equals("drawable://" + R.drawable.heiman_camera_btn)) {
            ImageLoader.getInstance().displayImage(bean.getImgPath(), mHolder.item_img, options);
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(bean.getImgPath()), mHolder.item_img, options);
        }

        // The check area is hidden with GONE, so a hidden overlay receives no clicks.
        if (this.type == ONE || bean.getImgPath().equals("drawable://" + R.drawable.heiman_camera_btn)) {
            mHolder.check_rl.setVisibility(View.GONE);
        } else {
            mHolder.check_rl.setVisibility(View.VISIBLE);
            mHolder.check_img.setSelected(bean.isSelect());
        }
    }

    @Override
    public int getItemCount() {
        return imgList == null ? 0 : imgList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView item_img;
        RelativeLayout check_rl;
        ImageView check_img;

        public ViewHolder(View itemView) {
            super(itemView);
            RelativeLayout parent = (RelativeLayout) itemView;
            // Child 0 is the picture and child 1 is the check area, matching the order set in
            // onCreateViewHolder.
            item_img = (ImageView) parent.getChildAt(0);
            check_rl = (RelativeLayout) parent.getChildAt(1);
            check_img = (ImageView) check_rl.getChildAt(0);
            item_img.setOnClickListener(this);
            check_rl.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // With no listener set, clicks are ignored.
            if (onClickListener != null) {
                if (v == item_img) {
                    onClickListener.onImgClick(getPosition());
                } else if (v == check_rl) {
                    onClickListener.onCheckClick(getPosition());
                }
            }
        }
    }

    /**
     * Implemented by PhotoActivity. Positions are indexes into the adapter's list.
     */
    public interface OnClickListener {
        void onImgClick(int position);

        void onCheckClick(int position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
