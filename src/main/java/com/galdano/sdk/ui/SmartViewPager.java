/*
 * On each touch-down, the pager asks its parent not to intercept the gesture, so a scrolling
 * parent can't take a sideways swipe away from it.
 */
package com.galdano.sdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager that keeps its swipes when it sits inside a vertically scrolling view. */
public class SmartViewPager extends ViewPager {

    public SmartViewPager(Context context) {
        super(context);
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The parent's no-intercept flag lasts only for the current gesture, so it has to be asked
        // again on every ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }
}
