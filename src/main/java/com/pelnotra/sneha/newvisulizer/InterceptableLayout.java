package com.pelnotra.sneha.newvisulizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hands every touch to its listener before its children see it; a listener that returns true
 * keeps the touch from them.
 */
public class InterceptableLayout extends FrameLayout {
    private View.OnTouchListener interceptedTouchEventListener;

    public InterceptableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptedTouchEventListener(View.OnTouchListener interceptedTouchEventListener) {
        this.interceptedTouchEventListener = interceptedTouchEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptedTouchEventListener != null && interceptedTouchEventListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
