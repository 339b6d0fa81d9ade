/*
 * Draws a vertical column of letter strings supplied through setLetters and turns a finger sliding
 * over it into letter positions. onDraw recomputes the row height from the current view height on
 * every pass, and dispatchTouchEvent uses that same stored height to map a touch y to an index, so
 * touch mapping relies on a draw having run first. The chosen index is shared between the two:
 * touch handling stores it and invalidates, and drawing renders that row in the choose colour,
 * size and bold. An optional TextView overlay echoes the current letter while the finger is down.
 */
package com.zj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanlalor.base.R;

import java.util.ArrayList;
import java.util.List;

public class MySideBar extends View
{
    /**
     * Receives the index into the letter list each time the touched row changes.
     */
    public interface OnTouchingLetterChangedListener
    {
        void onTouchingLetterChanged(int index);
    }

    /**
     * Index of the highlighted letter, or -1 when no finger is on the bar.
     */
    int choose = -1;
    private Paint paint = new Paint();
    private TextView overlay;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    private List<String> mLetters;
    private int mTextColor;
    private int mTextColorChoose;
    private float mTextSize;
    private float mTextSizeChoose;
    private int mHeight;
    private int mWidth;
    private int mItemHeight;

    /**
     * 构造函数1
     *
     * @param context 上下文对象
     */
    public MySideBar(Context context)
    {
        super(context, null);
        init(context, null);
    }

    /**
     * 构造函数2
     *
     * @param context 上下文对象
     * @param attrs   属性
     */
    public MySideBar(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        init(context, attrs);
    }

    /**
     * 构造函数3(风格)
     *
     * @param context  上下文对象
     * @param attrs    属性
     * @param defStyle 风格
     */
    public MySideBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 初始化方法(这里参数Context在很多情况下是我们需要用到的，所以把这个Context作为一个参数传入)
     *
     * @param context 上下文对象
     * @param attrs   属性
     */
    private void init(Context context, AttributeSet attrs)
    {
        // Black text at dimension t7 is the default for both normal and chosen letters; the XML
        // attributes below may override each one.
        mLetters = new ArrayList<>();

        mTextColor = ContextCompat.getColor(context, android.R.color.black);
        mTextColorChoose = ContextCompat.getColor(context, android.R.color.black);
        mTextSize = context.getResources().getDimensionPixelSize(R.dimen.t7);
        mTextSizeChoose = context.getResources().getDimensionPixelSize(R.dimen.t7);

        if (attrs != null) {
            // 加载自定义属性
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.QuickSideBarView);
            mTextColor = typedArray.getColor(R.styleable.QuickSideBarView_sidebarTextColor, mTextColor);
            mTextColorChoose = typedArray.getColor(R.styleable.QuickSideBarView_sidebarTextColorChoose, mTextColorChoose);
            mTextSize = typedArray.getFloat(R.styleable.QuickSideBarView_sidebarTextSize, mTextSize);
            mTextSizeChoose = typedArray.getFloat(R.styleable.QuickSideBarView_sidebarTextSizeChoose, mTextSizeChoose);
            typedArray.recycle();
        }
    }

    /**
     * 绘制字母列表
     *
     * @param canvas 画布对象
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        //计算每个字母的高度
        mHeight = getHeight();
        mWidth = getWidth();
        // Row height is always the view height divided by 27, whatever the number of letters; for
        // a 540-pixel view each row is 20 pixels.
        mItemHeight = mHeight / 27;
        for (int i = 0; i < mLetters.size(); i++)
        {
            paint.setColor(mTextColor);
            paint.setAntiAlias(true);
            paint.setTextSize(mTextSize);//字母Size

            if (i == choose)
            {
                paint.setColor(mTextColorChoose);
                paint.setFakeBoldText(true);
                paint.setTypeface(Typeface.DEFAULT_BOLD);//设置选中时字体为粗体.
                paint.setTextSize(mTextSizeChoose);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = mWidth / 2 - paint.measureText(mLetters.get(i)) / 2;
            // The baseline sits at the bottom of row i: with 20-pixel rows, letter 0 is drawn at y
            // 20 and letter 3 at y 80.
            float yPos = mItemHeight * i + mItemHeight;
            String letter = mLetters.get(i);
            canvas.drawText(letter, xPos, yPos, paint);
            // Reset clears the bold typeface so it does not carry over to the next letter; colour,
            // size and anti-aliasing are set again at the top of each pass.
            paint.reset();//重置画笔
        }

    }

    /**
     * 重写这个事件
     *
     * @param event 事件对象
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        final float y = event.getY();
        //点击y坐标所占总高度的比例*字母列表的长度就等于点击的字母位置.
        final int oldChoose = choose;
        // The letter count cancels out, so this is y divided by the row height, truncated: with
        // 20-pixel rows a touch at y 65 gives 3.25, so index 3.
        final int newChoose = (int) (y / (mItemHeight * mLetters.size()) * mLetters.size());
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Nothing is selected or shown unless a listener is set, and an index outside the
                // list, such as a touch below the last letter, is ignored.
                if (oldChoose != newChoose && listener != null)
                {
                    if (newChoose >= 0 && newChoose < mLetters.size())
                    {
                        listener.onTouchingLetterChanged(newChoose);
                        choose = newChoose;
                        invalidate();
                        if (overlay != null)
                        {
                            overlay.setVisibility(VISIBLE);
                            overlay.setText(mLetters.get(choose));
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (oldChoose != newChoose && listener != null)
                {
                    if (newChoose >= 0 && newChoose < mLetters.size())
                    {
                        listener.onTouchingLetterChanged(newChoose);
                        choose = newChoose;
                        invalidate();
                        if (overlay != null)
                        {
                            overlay.setVisibility(VISIBLE);
                            overlay.setText(mLetters.get(choose));
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing choose lets the next press on the same letter fire the listener again,
                // since the new index then differs from the old value.
                choose = -1;
                invalidate();
                if (overlay != null)
                {
                    overlay.setVisibility(GONE);
                }
                break;
        }
        // Every event is consumed, so the bar keeps receiving the whole gesture.
        return true;
    }

    public void setOverlay(TextView textView)
    {
        this.overlay = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener)
    {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public List<String> getLetters()
    {
        return mLetters;
    }

    public void setLetters(List<String> letters)
    {
        // Keeps the caller's list itself and redraws; getLetters returns that same object.
        mLetters = letters;
        invalidate();
    }
}
