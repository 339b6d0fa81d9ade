/*
 * Self-rebuilding image carousel. setViewUrls copies the URLs and replaces all children with a
 * fresh ViewPager and a row of dots, and the pager's page-change listener recolours the dots.
 * Auto-play is a single Runnable re-posted on a main-looper Handler. The autoPlay flag decides
 * whether schedule posts again, and attach and detach only cancel or re-post that Runnable without
 * changing the flag. The adapter creates a new ImageView for each page and loads its image through
 * the shared ImageLoader.
 */
package com.zj.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 自动轮播的图片 banner。
 * setViewUrls 每次都重建内容（一个 ViewPager + 底部指示点），图片用 Universal Image Loader 加载；
 * 点击某张图片回调 OnBannerItemClickListener.onItemClick(该图片在 urls 中的位置)。
 * startAutoPlay 后每隔 AUTO_PLAY_DELAY 毫秒翻到下一页（最后一页之后回到第一页），stopAutoPlay 停止。
 */
public class BannerLayout extends RelativeLayout {

    /**
     * banner 点击监听
     */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private static final long AUTO_PLAY_DELAY = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager pager;
    private LinearLayout indicator;
    private final ArrayList<String> urls = new ArrayList<>();
    private OnBannerItemClickListener onBannerItemClickListener;
    /**
     * The flag survives setViewUrls, so rebuilding while auto-play is on restarts it; only
     * startAutoPlay and stopAutoPlay change it.
     */
    private boolean autoPlay;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Turns the page only while the current pager is still a child of this layout; with 3
            // URLs the index goes 0→1→2→0 through the modulo.
            if (pager != null && urls.size() > 1 && pager.getParent() == BannerLayout.this) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
            }
            // Re-posting from inside the task keeps the cycle going; schedule ends the chain once
            // autoPlay is off or there are fewer than two URLs.
            schedule();
        }
    };

    public BannerLayout(Context context) {
        super(context);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    /**
     * 设置图片地址并重建 banner
     */
    public void setViewUrls(ArrayList<String> urls) {
        this.urls.clear();
        // The list is copied, so later changes to the caller's list do not reach the adapter; a
        // null argument throws in addAll.
        this.urls.addAll(urls);
        // The old pager and dots are dropped, so each call builds everything from scratch.
        removeAllViews();

        pager = new ViewPager(getContext());
        pager.setAdapter(new BannerAdapter());
        // Dots follow both swipes and auto-play turns, because setCurrentItem also reports the
        // page selection.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 指示点
        indicator = new LinearLayout(getContext());
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        // Converted to pixels, e.g. at density 2.0 each dot is 12 px wide with 6 px margins on
        // each side.
        int dot = dp(6);
        int margin = dp(3);
        for (int i = 0; i < this.urls.size(); i++) {
            View view = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
            lp.setMargins(margin, 0, margin, 0);
            indicator.addView(view, lp);
        }
        LayoutParams indicatorLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorLp.addRule(ALIGN_PARENT_BOTTOM);
        indicatorLp.bottomMargin = dp(8);
        addView(indicator, indicatorLp);
        // 只有一张图时不显示指示点
        indicator.setVisibility(this.urls.size() > 1 ? VISIBLE : GONE);
        // Page 0 is highlighted directly because the listener fires only when the page changes,
        // not for the first item.
        selectIndicator(0);

        // Rebuilding puts the pager on page 0; startAutoPlay cancels any pending turn and waits a
        // full delay again.
        if (autoPlay) {
            startAutoPlay();
        }
    }

    /**
     * 开始自动轮播
     */
    public void startAutoPlay() {
        autoPlay = true;
        // Removing before posting keeps at most one pending turn, so repeated calls do not speed
        // up the cycle.
        handler.removeCallbacks(autoPlayTask);
        schedule();
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            // Guards against a second pending post when attach follows a post made while detached.
            handler.removeCallbacks(autoPlayTask);
            schedule();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时不再翻页，回到窗口后（仍处于轮播状态时）继续
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private void schedule() {
        // With zero or one URL nothing is posted, so a single-image banner never turns.
        if (autoPlay && urls.size() > 1) {
            handler.postDelayed(autoPlayTask, AUTO_PLAY_DELAY);
        }
    }

    private void selectIndicator(int position) {
        if (indicator == null) {
            return;
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Each dot gets its own oval drawable; the selected one is opaque white, and the
            // others are white with alpha 0x80, about half transparent.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackgroundDrawable(drawable);
        }
    }

    private int dp(int value) {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count equals the URL count, so an empty list shows an empty pager.
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(position);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerItemClickListener != null) {
                        // Reports the captured position, which is both the page index and the
                        // index in urls.
                        onBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // ImageLoader must have been initialised before a page is shown, or displayImage
            // throws; each new page starts a new load.
            ImageLoader.getInstance().displayImage(urls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages that leave the pager's offscreen range are removed here, and when they come
            // back they are rebuilt and their images load again.
            container.removeView((View) object);
        }
    }
}
