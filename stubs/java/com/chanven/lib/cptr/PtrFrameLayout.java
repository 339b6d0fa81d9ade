// Stand-in for the library Chanven CommonPullToRefresh (cptr), which no registry serves.
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * Holds one content view (its first child) at full size. Pulling the content down by more than
 * {@link #refreshDistance} while the handler allows it (by default: the content is at its top), or
 * calling {@link #autoRefresh()}, calls the handler's onRefreshBegin; {@link #refreshComplete()}
 * ends the refresh. When the content is a RecyclerView scrolled off its top down to its last item
 * and load-more is enabled, the OnLoadMoreListener is called once, until {@link #loadMoreComplete}.
 */
public class PtrFrameLayout extends FrameLayout {

    private PtrHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean loadMoreEnable;
    private boolean loadingMore;

    private final int touchSlop;
    private final int refreshDistance;
    private float downX;
    private float downY;
    private boolean pulling;
    private RecyclerView watched;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkLoadMore(recyclerView);
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        watchContent();
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
        watchContent();
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Ends a load-more; with hasMore false no further load-more starts until setLoadMoreEnable(true).
     */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        if (!hasMore) {
            loadMoreEnable = false;
        }
    }

    /**
     * Starts a refresh as a finished pull would: calls the handler's onRefreshBegin now.
     */
    public void autoRefresh() {
        if (refreshing || ptrHandler == null) {
            return;
        }
        refreshing = true;
        ptrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        refreshing = false;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    /**
     * Whether a pull may start now; subclasses may forbid it.
     */
    protected boolean isPullAllowed() {
        return true;
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchContent();
    }

    private void watchContent() {
        View content = getContentView();
        RecyclerView recyclerView = content instanceof RecyclerView ? (RecyclerView) content : null;
        if (recyclerView == watched) {
            return;
        }
        if (watched != null) {
            watched.removeOnScrollListener(scrollListener);
        }
        watched = recyclerView;
        if (watched != null) {
            watched.addOnScrollListener(scrollListener);
        }
    }

    private void checkLoadMore(RecyclerView recyclerView) {
        if (!loadMoreEnable || loadingMore || refreshing || onLoadMoreListener == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (adapter == null || adapter.getItemCount() == 0 || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // The first layout of a short list also shows its last item: only a list moved off its top
        // counts as scrolled to the end.
        if (last != adapter.getItemCount() - 1 || !recyclerView.canScrollVertically(-1)) {
            return;
        }
        loadingMore = true;
        // Called after the scroll callback, so the listener may change the adapter.
        post(new Runnable() {
            @Override
            public void run() {
                if (loadingMore && onLoadMoreListener != null) {
                    onLoadMoreListener.loadMore();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (!isEnabled() || ptrHandler == null || content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && !refreshing && isPullAllowed() && dy > touchSlop
                        && dy > Math.abs(ev.getX() - downX)
                        && ptrHandler.checkCanDoRefresh(this, content, null)) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    content.setTranslationY(Math.min(Math.max(0, (dy - touchSlop) / 2), getHeight() / 2f));
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    boolean far = content.getTranslationY() >= refreshDistance;
                    content.setTranslationY(0);
                    if (far && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        autoRefresh();
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return pulling || super.dispatchTouchEvent(ev);
        }
    }
}
