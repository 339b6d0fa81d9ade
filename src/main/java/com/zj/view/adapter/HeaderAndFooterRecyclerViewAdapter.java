/*
 * Wraps another RecyclerView adapter so a list of header views comes before its items and a list
 * of footer views after them, translating every position and view type between the two index
 * spaces. getItemViewType gives headers and footers made-up types in two reserved ranges.
 * onCreateViewHolder maps such a type back to its stored view. Every other type, position and bind
 * goes to the inner adapter, with the header count subtracted.
 */
package com.zj.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 给一个 RecyclerView.Adapter 加上头部和尾部 View。
 * 位置顺序：头部们、内部 adapter 的各项、尾部们；内部 adapter 的 ViewHolder 中 getAdapterPosition()
 * 得到的是包含头部的位置（一个头部时内部第 i 项为 i + 1）。
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 头部、尾部各自一段 viewType，内部 adapter 的 viewType 不能落在这两段里
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    /**
     * Header i gets type Integer.MIN_VALUE + i and footer j gets Integer.MIN_VALUE / 2 + j, so the
     * two ranges stay apart while there are fewer than 2^30 headers.
     */
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE / 2;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    /**
     * List order is display order, so each added header goes below the ones added before it.
     */
    private ArrayList<View> mHeaderViews = new ArrayList<>();
    private ArrayList<View> mFooterViews = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
    }

    public void addHeaderView(View header) {
        if (header == null) {
            throw new RuntimeException("header is null");
        }
        mHeaderViews.add(header);
        // A new header shifts every inner position by one, so the whole list is refreshed rather
        // than one insert.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footer == null) {
            throw new RuntimeException("footer is null");
        }
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    private int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 3 inner items and 1 footer give 6 positions: 0–1 are headers, 2–4
        // are inner items 0–2 and 5 is the footer.
        return getHeaderViewsCount() + mInnerAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = mInnerAdapter.getItemCount();
        int headerViewsCount = getHeaderViewsCount();
        if (position < headerViewsCount) {
            return TYPE_HEADER_VIEW + position;
        } else if (position < headerViewsCount + innerCount) {
            return mInnerAdapter.getItemViewType(position - headerViewsCount);
        } else {
            // In that example position 5 yields Integer.MIN_VALUE / 2 + 0, which
            // onCreateViewHolder maps back to footer 0.
            return TYPE_FOOTER_VIEW + position - headerViewsCount - innerCount;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int headerViewsCount = getHeaderViewsCount();
        if (viewType >= TYPE_HEADER_VIEW && viewType < TYPE_HEADER_VIEW + headerViewsCount) {
            return new ViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_VIEW));
        } else if (viewType >= TYPE_FOOTER_VIEW && viewType < TYPE_FOOTER_VIEW + mFooterViews.size()) {
            return new ViewHolder(mFooterViews.get(viewType - TYPE_FOOTER_VIEW));
        } else {
            // Any type outside both reserved ranges is taken as the inner adapter's, so the inner
            // adapter's own view types must avoid those ranges.
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerViewsCount = getHeaderViewsCount();
        if (position >= headerViewsCount && position < headerViewsCount + mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - headerViewsCount);
        } else {
            // 头部、尾部占满一行
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Layout params are supplied only when the view has none, so a header or footer given
            // its own params keeps them.
            if (lp == null) {
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
