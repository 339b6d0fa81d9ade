package com.lanlalor.goodlongota.view;

import android.content.Context;
import android.util.AttributeSet;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

/**
 * Pull-to-refresh frame for lists with swipeable rows: while a row is sliding, a pull does not
 * start.
 */
public class PtrHTFrameLayout extends PtrClassicFrameLayout {

    private boolean isSliding;

    public PtrHTFrameLayout(Context context) {
        super(context);
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsSliding(boolean isSliding) {
        this.isSliding = isSliding;
    }

    @Override
    protected boolean isPullAllowed() {
        return !isSliding;
    }
}
