/*
 * Two-state toggle drawn by hand: a rounded track that is green when on and light grey when off,
 * with a white knob at the right or left end. performClick flips opened and redraws before the
 * normal click dispatch. There is no setter, so the state changes only through clicks.
 */
package com.zj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件。点击时先切换开关状态再回调 OnClickListener，所以监听里 isOpened() 已是新状态。
 */
public class SwitchView extends View {
    private static final int COLOR_ON = Color.parseColor("#4CD964");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable so touches reach performClick without the caller having to set it.
        setClickable(true);
    }

    /**
     * @return 是否打开
     */
    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean performClick() {
        // The flip happens before super.performClick, which is what calls the listener.
        opened = !opened;
        invalidate();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时默认 50dp x 30dp
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the default for wrap_content, caps it at an AT_MOST limit and takes an
        // EXACTLY size as given, e.g. at density 2 wrap_content gives 100 x 60 px.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no room.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A radius of half the inner height makes both ends of the track semicircles.
        float radius = h / 2f;
        // 底
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // 圆形按钮
        float gap = h / 15f;
        // The knob's centre sits one radius in from the chosen end, e.g. height 60 px gives radius
        // 30, gap 4 and a knob of radius 26.
        float cx = opened ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, radius - gap, paint);
    }
}
