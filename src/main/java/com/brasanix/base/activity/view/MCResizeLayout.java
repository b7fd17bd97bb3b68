/*
 * The listener is optional and is called after the normal size handling, with the new size first
 * and the old one second; a height drop from 1200 to 700 gives OnResize(w, 700, w, 1200). Only the
 * XML constructor exists, so the layout is created by inflation.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout that reports every change of its size, e.g. when the soft keyboard opens or closes and
 * the window is resized.
 */
public class MCResizeLayout extends LinearLayout {
    private OnResizeListener onResizeListener;

    public MCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }

    public interface OnResizeListener {
        public void OnResize(int w, int h, int oldw, int oldh);
    }
}
