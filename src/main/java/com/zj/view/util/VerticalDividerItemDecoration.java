/*
 * Reserves a gap to the right of items and paints it with a solid color, splitting the gap over
 * both sides of grid cells so all columns end up the same width. getItemOffsets does the
 * arithmetic. onDraw calls it again for each child to learn the width of the right gap and paints
 * only that part. The Builder holds color and pixel width until build.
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
 * 列与列之间的竖向分割线（最后一列右边没有）。网格中把间隔平均分到各列，各列宽度一致。
 * 用法：new VerticalDividerItemDecoration.Builder(context).color(color).sizeResId(R.dimen.xx).build()
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;

    private VerticalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.color);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = builder.size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cleared first because onDraw passes the same Rect for every child.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            // The span the item starts in; its spanSize widens the share it covers.
            int column = lookup.getSpanIndex(position, spanCount);
            int spanSize = lookup.getSpanSize(position);
            // 第 column 列左边留 column * size / spanCount，右边留 size - (column + 1) * size / spanCount
            outRect.left = column * mSize / spanCount;
            // Example with 3 spans, a size of 9 px and items of span 1: column 0 gets 0 left and 6
            // right, column 1 gets 3 and 3, and column 2 gets 6 and 0, so each cell gives up 6 px.
            // An item of span 2 starting at column 0 gets 0 and 3.
            outRect.right = mSize - (column + spanSize) * mSize / spanCount;
        } else if (position < adapter.getItemCount() - 1) {
            // Outside a grid every item but the last gets the full width on its right.
            outRect.right = mSize;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint.getColor() == Color.TRANSPARENT) {
            return;
        }
        Rect outRect = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(outRect, child, parent, state);
            // No right gap, as for the last column or last item, means nothing to paint.
            if (outRect.right <= 0) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + lp.rightMargin + (int) child.getTranslationX();
            // The bar covers only this child's right gap, starting just past its right margin and
            // shifted with its translation.
            c.drawRect(left, child.getTop(), left + outRect.right, child.getBottom(), mPaint);
        }
    }

    public static class Builder {
        private int color = Color.LTGRAY;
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
         * @param sizeResId 分割线宽度（dimen 资源）
         */
        public Builder sizeResId(int sizeResId) {
            this.size = context.getResources().getDimensionPixelSize(sizeResId);
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
