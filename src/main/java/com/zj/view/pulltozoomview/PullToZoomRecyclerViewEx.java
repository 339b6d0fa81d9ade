/*
 * Hosts a RecyclerView whose first header is a FrameLayout holding a zoom layout behind a header
 * layout, and stretches that frame when the user keeps pulling down at the top of the list.
 * onInterceptTouchEvent claims the gesture once a downward move passes the touch slop while the
 * frame is fully shown. onTouchEvent then turns the pull distance into extra frame height, and on
 * release smoothReset animates back and restores wrap_content. mLastMotionY, mHeaderHeight,
 * mIsBeingDragged and mIsZooming carry the gesture between these calls. setAdapterAndLayoutManager
 * must run for the frame to be in the list at all.
 */
package com.zj.view.pulltozoomview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanlalor.base.R;

/**
 * 头部可下拉放大的 RecyclerView。
 * 布局属性 app:headerView / app:zoomView（styleable PullToZoomView）给出头部布局和其后面的放大布局，
 * 二者放在同一个 FrameLayout 里，作为 RecyclerViewHeaderAdapter 的第一个头部（viewType 0）。
 * 列表在顶部时继续下拉，头部变高（放大布局随之放大），松手后回弹；开始/结束放大时回调 OnZoomListener。
 */
public class PullToZoomRecyclerViewEx extends LinearLayout {

    /**
     * 放大状态监听
     */
    public interface OnZoomListener {
        /**
         * Called with true when a pull first makes the header taller and with false once the reset
         * animation has finished; further pulls in between do not call it again.
         */
        void onZoomStateChanged(boolean isZooming);
    }

    /**
     * The header grows by the pull distance divided by this, so a 100 px finger move adds 50 px.
     */
    private static final float FRICTION = 2.0f;
    private static final long RESET_DURATION = 200;

    private RecyclerView mRecyclerView;
    private FrameLayout mHeaderContainer;
    private View mHeaderView;
    private OnZoomListener mOnZoomListener;

    private int mTouchSlop;
    /**
     * Anchor for the pull distance, moved to the point where dragging starts.
     */
    private float mLastMotionY;
    private boolean mIsBeingDragged;
    private boolean mIsZooming;
    /**
     * Height of the frame before zooming; growth is added to it and the reset animation returns to
     * it.
     */
    private int mHeaderHeight;
    /**
     * Kept so a new pull can stop a running reset.
     */
    private ValueAnimator mResetAnimator;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // 刷新单项时复用同一个 ViewHolder（头部的 ViewHolder 只有一个）
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHeaderContainer = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
            int zoomViewResId = a.getResourceId(R.styleable.PullToZoomView_zoomView, 0);
            int headerViewResId = a.getResourceId(R.styleable.PullToZoomView_headerView, 0);
            a.recycle();
            if (zoomViewResId != 0) {
                // Added first, so the header layout added later is drawn over it; it fills the
                // frame and therefore grows with it.
                View zoomView = inflater.inflate(zoomViewResId, mHeaderContainer, false);
                mHeaderContainer.addView(zoomView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (headerViewResId != 0) {
                // Inflating with the frame as parent but not attached gives
                // FrameLayout.LayoutParams from the layout file, which the cast below relies on.
                mHeaderView = inflater.inflate(headerViewResId, mHeaderContainer, false);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderView.getLayoutParams();
                // 放大时头部内容贴着底部
                if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                    lp.gravity = Gravity.BOTTOM;
                }
                mHeaderContainer.addView(mHeaderView, lp);
            }
        }
        if (mHeaderView == null) {
            // Without a header layout, getHeaderView returns the frame itself.
            mHeaderView = mHeaderContainer;
        }
    }

    /**
     * @return 头部布局（app:headerView）
     */
    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * @return 内部的 RecyclerView
     */
    public RecyclerView getPullRootView() {
        return mRecyclerView;
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        mOnZoomListener = onZoomListener;
    }

    /**
     * 设置 adapter 和 LayoutManager；adapter 为 RecyclerViewHeaderAdapter 时把放大头部注册为它的第一个头部
     */
    @SuppressWarnings("unchecked")
    public void setAdapterAndLayoutManager(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
        // With any other adapter no zoom header is added, and isReadyForZoom stays false because
        // the frame never becomes a child of the RecyclerView.
        if (adapter instanceof RecyclerViewHeaderAdapter) {
            RecyclerViewHeaderAdapter headerAdapter = (RecyclerViewHeaderAdapter) adapter;
            // Registered under viewType 0, which replaces any header the adapter already had under
            // 0.
            headerAdapter.addHeaderView(RecyclerViewHeaderAdapter.TYPE_ZOOM_HEADER, new ZoomHeaderHolder(mHeaderContainer));
            // 头部在第一次布局前就带上该 LayoutManager 的 LayoutParams（整行宽）
            for (Object holder : headerAdapter.getHeaders().values()) {
                View itemView = ((RecyclerView.ViewHolder) holder).itemView;
                // setHeaderHeight only works on a view that has layout params, so giving them here
                // lets zooming work from the first pull. Only vertical managers get full width and
                // wrap_content; others keep the manager's defaults.
                if (itemView.getLayoutParams() == null) {
                    RecyclerView.LayoutParams lp = layoutManager.generateDefaultLayoutParams();
                    if (layoutManager.canScrollVertically()) {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    itemView.setLayoutParams(lp);
                }
            }
        }
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag has started nothing more is checked here; the true return value
                // alone keeps the events going to onTouchEvent.
                if (!mIsBeingDragged && isReadyForZoom()) {
                    float diff = ev.getY() - mLastMotionY;
                    // Example: with a slop of 8 px, DOWN at y 100 and a MOVE to 110 give 10, so
                    // the drag starts and 110 becomes the anchor.
                    if (diff > mTouchSlop) {
                        // 从这里开始计算下拉距离
                        mLastMotionY = ev.getY();
                        mIsBeingDragged = true;
                        if (mResetAnimator != null && mResetAnimator.isRunning()) {
                            // 回弹中再次下拉：停止回弹，原高度不变，仍处于放大状态
                            mResetAnimator.removeAllListeners();
                            mResetAnimator.cancel();
                        } else {
                            mHeaderHeight = mHeaderContainer.getHeight();
                        }
                    } else if (diff < 0) {
                        // An upward move carries the anchor up with the finger, so the slop is
                        // measured from the highest point reached.
                        mLastMotionY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the RecyclerView.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: anchor 110 and finger at 170 give 60 / 2 = 30, so the frame becomes
                // mHeaderHeight + 30.
                int delta = (int) ((ev.getY() - mLastMotionY) / FRICTION);
                if (delta > 0) {
                    setZooming(true);
                    setHeaderHeight(mHeaderHeight + delta);
                } else if (mIsZooming) {
                    // When pulled back above the anchor while zooming, the frame is held at its
                    // original height instead of shrinking.
                    setHeaderHeight(mHeaderHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                // The flag is cleared before resetting so later events go back to the normal path.
                smoothReset();
                return true;
        }
        return true;
    }

    /**
     * 列表在最顶部（头部完整显示）时才可放大
     */
    private boolean isReadyForZoom() {
        // The frame must currently be a child of the RecyclerView and its top must not sit above
        // the padding, which means the list is at the very top with the header fully visible.
        return mRecyclerView.getAdapter() != null && mHeaderContainer.getParent() == mRecyclerView
                && mHeaderContainer.getTop() >= mRecyclerView.getPaddingTop();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Without layout params, as before setAdapterAndLayoutManager has set them, the height is
        // left untouched.
        if (lp != null) {
            lp.height = height;
            mHeaderContainer.setLayoutParams(lp);
        }
    }

    private void setZooming(boolean zooming) {
        // Only a real change is reported, so the true passed on every MOVE fires the listener
        // once.
        if (mIsZooming != zooming) {
            mIsZooming = zooming;
            if (mOnZoomListener != null) {
                mOnZoomListener.onZoomStateChanged(zooming);
            }
        }
    }

    /**
     * 回弹到原高度，结束后恢复 wrap_content
     */
    private void smoothReset() {
        // A drag that never grew the header has nothing to undo.
        if (!mIsZooming) {
            return;
        }
        // Animates from the stretched height down to the height recorded when the drag started.
        mResetAnimator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        mResetAnimator.setDuration(RESET_DURATION);
        mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mResetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // wrap_content lets the frame follow its content again instead of keeping a fixed
                // pixel height.
                setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                setZooming(false);
            }
        });
        mResetAnimator.start();
    }

    private static class ZoomHeaderHolder extends RecyclerView.ViewHolder {
        ZoomHeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
