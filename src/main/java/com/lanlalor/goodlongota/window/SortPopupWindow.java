/*
 * Shows a full-screen popup with a dimmed backdrop holding a vertical RecyclerView of TypeBean
 * rows drawn by ChooseTypeAdapter, whose item taps go straight to the listener given to the
 * constructor. Callers feed rows with setList and mark a row with setIndex; each one updates the
 * adapter's state and asks it to redraw. A finger released outside the pop_layout band closes the
 * window.
 */
package com.lanlalor.goodlongota.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.ChooseTypeAdapter;
import com.lanlalor.goodlongota.bean.TypeBean;
import com.zj.view.IOnRecyclerItemListener;

import java.util.ArrayList;

public class SortPopupWindow extends PopupWindow {
    private View mView;
    private RecyclerView sort_list_rv;
    private Context mContext;
    private ChooseTypeAdapter chooseSortAdapter;
    private ArrayList<TypeBean> list;
    private IOnRecyclerItemListener onItemClickListener;
    /**
     * Selected position handed to the adapter; it stays -1 until setIndex is called.
     */
    private int index = -1;

    public SortPopupWindow(Context context, IOnRecyclerItemListener onItemClickListener) {
        super(context);
        mContext = context;
        this.onItemClickListener = onItemClickListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.layout_sort, null);
        sort_list_rv = (RecyclerView) mView.findViewById(R.id.sort_list_rv);
        list = new ArrayList<>();
        chooseSortAdapter=new ChooseTypeAdapter(mContext,list,onItemClickListener);
        sort_list_rv.setLayoutManager(new LinearLayoutManager(mContext));
        sort_list_rv.setAdapter(chooseSortAdapter);
        // Releasing the finger above pop_layout's top or below its bottom dismisses the window;
        // touches inside are still consumed because the listener always returns true.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int top = mView.findViewById(R.id.pop_layout).getTop();
                int bottom=mView.findViewById(R.id.pop_layout).getBottom();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top||y>bottom) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        this.setContentView(mView);
        // Filling the whole screen means taps outside the list area land on mView, where the touch
        // listener above sees them.
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.WindowAnimation2);
        // Alpha 0xb0 over black gives the translucent dark backdrop behind the list.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    public ArrayList<TypeBean> getList() {
        return list;
    }

    /**
     * Clears and refills the same list object that was passed to the adapter in the constructor,
     * instead of storing the argument, then notifies the adapter.
     */
    public void setList(ArrayList<TypeBean> list) {
        this.list.clear();
        this.list.addAll(list);
        chooseSortAdapter.notifyDataSetChanged();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        chooseSortAdapter.setIndex(index);
        chooseSortAdapter.notifyDataSetChanged();
    }
}
