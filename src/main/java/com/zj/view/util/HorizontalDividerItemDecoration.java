/*
 * Reserves space below each item that is not in the last row and paints that space with a solid
 * color. hasDivider decides per adapter position, using span group indexes for GridLayoutManager
 * and plain position otherwise. getItemOffsets and onDraw both ask it, so the reserved gap and the
 * painted bar match. The Builder holds color and pixel height until build.
 */
package com.zj.view.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 行与行之间的横向分割线（最后一行下面没有）。
 * 用法：new HorizontalDividerItemDecoration.Builder(context).color(color).sizeResId(R.dimen.xx).build()
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    /**
     * Divider height in pixels.
     */
    private final int mSize;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.color);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = builder.size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(parent, position)) {
            // Only the bottom grows; the item's other sides are untouched.
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A transparent color skips painting, but getItemOffsets still reserves the gaps.
        if (mPaint.getColor() == Color.TRANSPARENT) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the bottom margin and follows the child's translation, so it
            // moves with animated items.
            int top = child.getBottom() + lp.bottomMargin + (int) child.getTranslationY();
            c.drawRect(child.getLeft(), top, child.getRight(), top + mSize, mPaint);
        }
    }

    /**
     * 不在最后一行的项下面有分割线
     */
    private boolean hasDivider(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // NO_POSITION covers views whose adapter position is unknown, such as items being removed.
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        int last = adapter.getItemCount() - 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanCount = grid.getSpanCount();
            // Compares row indexes. With 3 spans and 7 items of span 1, the last item is in row 2,
            // so items 0–5 in rows 0 and 1 get a divider and item 6 does not.
            return lookup.getSpanGroupIndex(position, spanCount) < lookup.getSpanGroupIndex(last, spanCount);
        }
        // In a linear list every item but the last gets one.
        return position < last;
    }

    public static class Builder {
        private int color = Color.LTGRAY;
        /**
         * Defaults are light gray and 1 px.
         */
        private int size = 1;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param color 分割线颜色
         */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * @param sizeResId 分割线高度（dimen 资源）
         */
        public Builder sizeResId(int sizeResId) {
            // getDimensionPixelSize turns the dimen resource into whole pixels for the current
            // display.
            this.size = context.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
