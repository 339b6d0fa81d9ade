/*
 * EditText whose right compound drawable acts as a button. In clear mode, with no listener, every
 * text change and focus change shows the icon only when the field is focused and non-empty, and a
 * tap on it empties the field. After setRightOnClickListener the icon stays shown and taps go to
 * the listener instead. Showing and hiding works by putting mRightDrawable or null into the right
 * compound slot.
 */
package com.zj.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带右侧图标的输入框。
 * 默认右侧图标（布局中的 drawableRight，没有时用系统的清除图标）是清除按钮：获得焦点且有内容时显示，点击清空内容。
 * 设置了 setRightOnClickListener 后右侧图标一直显示，点击时回调 rightOnClick（如密码显示/隐藏）。
 */
public class ClearEditText extends EditText {

    /**
     * 右侧图标点击监听
     */
    public interface OnClickListener {
        void rightOnClick();
    }

    private Drawable mRightDrawable;
    private OnClickListener mRightOnClickListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable; it is read before being hidden, so the layout's icon is
        // the one shown later.
        mRightDrawable = getCompoundDrawables()[2];
        if (mRightDrawable == null) {
            mRightDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
            // The fallback icon gets a 20 dp square, truncated, e.g. 40 px at density 2, because
            // setCompoundDrawables draws a drawable at its bounds.
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            mRightDrawable.setBounds(0, 0, size, size);
        } else if (mRightDrawable.getBounds().isEmpty()) {
            // Only empty bounds are replaced, so a size that is already set is kept.
            mRightDrawable.setBounds(0, 0, mRightDrawable.getIntrinsicWidth(), mRightDrawable.getIntrinsicHeight());
        }
        // The icon starts hidden; the text watcher and focus changes show it once there is both
        // text and focus.
        setRightIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mRightOnClickListener == null) {
                    // In listener mode the icon is left as it is, so typing never hides it.
                    setRightIconVisible(hasFocus() && s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 设置右侧图标（调用方已自行 setBounds）
     */
    public void setDrawableRight(Drawable drawable) {
        // Only stores the drawable; it appears at the next visibility update, such as a text or
        // focus change or setRightOnClickListener.
        mRightDrawable = drawable;
    }

    /**
     * 设置右侧图标点击监听，之后右侧图标一直显示
     */
    public void setRightOnClickListener(OnClickListener listener) {
        mRightOnClickListener = listener;
        // Shows the icon at once, whatever the focus or the text.
        setRightIconVisible(true);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mRightOnClickListener == null) {
            setRightIconVisible(focused && getText().length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are handled only while the icon is shown, so the area of a hidden clear icon acts
        // like normal text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在右侧图标区域内
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            // The hit area runs from the icon's left edge to the inner padding, e.g. width 300,
            // paddingRight 10 and a 40 px icon with no drawable padding give x between 250 and
            // 290.
            if (touchable) {
                if (mRightOnClickListener != null) {
                    mRightOnClickListener.rightOnClick();
                } else {
                    // Emptying the text fires the watcher, which hides the clear icon again.
                    setText("");
                }
                // Returning true keeps this up event from reaching EditText's own handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setRightIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged; only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mRightDrawable : null, drawables[3]);
    }
}
