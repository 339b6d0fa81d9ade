package com.zj.view;

import android.view.View;

/**
 * RecyclerView 列表项点击监听
 */
public interface IOnRecyclerItemListener {
    /**
     * @param view     被点击的 view
     * @param position 位置
     */
    void onItemClick(View view, int position);
}
