package com.zj.view.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Map;
import java.util.TreeMap;

/**
 * 带头部的 RecyclerView.Adapter，头部按 viewType 注册（addHeaderView(viewType, holder)），
 * 同一 viewType 再注册会替换原来的头部。头部按 viewType 从小到大排在最前面，之后是内容项，
 * 子类用 getCount() / onCreateContentView() / onBindView() 提供内容，内容的列表下标为 position - getHeadSize()。
 * viewType 为 TYPE_ZOOM_HEADER (0) 的头部留给 PullToZoomRecyclerViewEx 的缩放头部，它不会交给 onBindView，
 * 其余头部和内容项都会交给 onBindView(holder, adapter 位置)。
 */
public abstract class RecyclerViewHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    static final int TYPE_ZOOM_HEADER = 0;
    // 内容项的 viewType，不能与头部的 viewType 相同
    private static final int TYPE_CONTENT = Integer.MIN_VALUE;

    private final TreeMap<Integer, VH> mHeaders = new TreeMap<>();

    public RecyclerViewHeaderAdapter(Context context) {
    }

    /**
     * 注册头部
     *
     * @param viewType 头部的 viewType（决定顺序）
     * @param holder   头部的 ViewHolder
     */
    public void addHeaderView(int viewType, VH holder) {
        mHeaders.put(viewType, holder);
    }

    /**
     * @return 头部个数
     */
    public int getHeadSize() {
        return mHeaders.size();
    }

    /**
     * 已注册的头部（viewType -> holder），供 PullToZoomRecyclerViewEx 使用
     */
    Map<Integer, VH> getHeaders() {
        return mHeaders;
    }

    /**
     * @return 内容项个数
     */
    public abstract int getCount();

    public abstract RecyclerView.ViewHolder onCreateContentView(ViewGroup parent, int viewType);

    public abstract void onBindView(RecyclerView.ViewHolder view, int position);

    @Override
    public int getItemCount() {
        return getHeadSize() + getCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadSize()) {
            int i = 0;
            for (Integer viewType : mHeaders.keySet()) {
                if (i++ == position) {
                    return viewType;
                }
            }
        }
        return TYPE_CONTENT;
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH header = mHeaders.get(viewType);
        if (header != null) {
            return header;
        }
        return (VH) onCreateContentView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position < getHeadSize() && getItemViewType(position) == TYPE_ZOOM_HEADER) {
            return;
        }
        onBindView(holder, position);
    }
}
