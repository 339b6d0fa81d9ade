/*
 * Lays out up to nine images in a grid of square cells sized from the available width.
 * setImagesData decides how many child ImageViews exist and starts loading each one. onMeasure and
 * onLayout then size and place the children from the child count alone, using the same cell and
 * column rules. A listener set through addImgClickListener is kept so that image views created
 * later get it too.
 */
package com.lanlalor.goodlongota.view.ninegridview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlalor.goodlongota.util.ImageOpetion;

import java.util.ArrayList;

/**
 * 九宫格图片（最多 9 张）：1 张时显示一张大图，4 张时 2 列，其余 3 列。
 * 每张图片的 tag 是它在图片列表中的下标（Integer），addImgClickListener 的监听可用 (int) v.getTag() 取得。
 */
public class NineGridlayout extends ViewGroup {
    private static final int MAX_COUNT = 9;

    private ArrayList<String> imagesList = new ArrayList<>();
    private OnClickListener imgClickListener;
    private boolean isChangeDark = true;   // 按下时图片是否变暗
    private int gap;                       // 图片间距

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is 4dp converted to pixels, for example 12 px at density 3.
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /**
     * 设置图片地址并显示
     */
    public void setImagesData(ArrayList<String> list) {
        // A new list is built so later changes to the caller's list do not reach the grid; entries
        // past the ninth are dropped.
        imagesList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size() && i < MAX_COUNT; i++) {
                imagesList.add(list.get(i));
            }
        }
        // 复用已有的 ImageView
        while (getChildCount() > imagesList.size()) {
            // Removing from the end keeps the first children and their listeners, so only the
            // difference in count is removed or added.
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < imagesList.size()) {
            addView(createImageView());
        }
        for (int i = 0; i < imagesList.size(); i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // The tag is set again each time because a reused view may have held a different
            // index.
            imageView.setTag(i);
            ImageLoader.getInstance().displayImage(imagesList.get(i), imageView, ImageOpetion.getImageOption());
        }
        requestLayout();
    }

    /**
     * 按下图片时是否变暗
     */
    public void setIsChangeDark(boolean isChangeDark) {
        this.isChangeDark = isChangeDark;
    }

    /**
     * 图片点击监听，v.getTag() 为图片下标
     */
    public void addImgClickListener(OnClickListener listener) {
        imgClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            // Covers the current children; createImageView gives the stored listener to children
            // added later, so this works before or after setImagesData.
            getChildAt(i).setOnClickListener(listener);
        }
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext()) {
            @Override
            public void setPressed(boolean pressed) {
                super.setPressed(pressed);
                // Overriding setPressed makes the tint follow the press state; releasing, or
                // pressing with isChangeDark off, clears the filter.
                if (pressed && isChangeDark) {
                    setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
                } else {
                    clearColorFilter();
                }
            }
        };
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (imgClickListener != null) {
            imageView.setOnClickListener(imgClickListener);
        }
        return imageView;
    }

    /**
     * @return 列数
     */
    private int getColumns(int count) {
        if (count == 1) {
            return 1;
        } else if (count == 4) {
            return 2;
        }
        return 3;
    }

    /**
     * @return 每张图片的边长
     */
    private int getCellSize(int width, int count) {
        // The cell is always a third of the width minus two gaps, even with two columns, so four
        // images fill two thirds of the width. For example, width 300 and gap 12 give a cell of
        // 92, and a single image gets 196.
        int cell = (width - 2 * gap) / 3;
        if (count == 1) {
            // 一张图时占两格
            return cell * 2 + gap;
        }
        return cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Falls back to the screen width when the parent gives no usable width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int cell = getCellSize(innerWidth, count);
        int columns = getColumns(count);
        // Rounds up: five images in three columns need (5 + 2) / 3 = 2 rows.
        int rows = (count + columns - 1) / columns;
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // heightMeasureSpec is not consulted. For example, four images with cell 92 and gap 12
        // take 2 rows, so the height is 2 * 92 + 12 = 196 plus padding.
        int height = rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cell = getCellSize(r - l - getPaddingLeft() - getPaddingRight(), count);
        int columns = getColumns(count);
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int column = i % columns;
            int left = getPaddingLeft() + column * (cell + gap);
            int top = getPaddingTop() + row * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
