package com.nordalin.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A drawer layout whose touches can be taken over, for example by a tutorial drawn on top of it.
 */
public class IGDrawerLayout extends DrawerLayout {
    public DrawerCallback interceptListener;

    public IGDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While a listener is set, every touch goes to it and none to the views below. */
    public void setOnInterceptListener(DrawerCallback listener) {
        interceptListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (interceptListener != null) {
            return interceptListener.onIntercept(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public interface DrawerCallback {
        boolean onIntercept(MotionEvent event);
    }
}
