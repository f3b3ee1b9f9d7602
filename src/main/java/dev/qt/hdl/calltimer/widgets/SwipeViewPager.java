/*
 * A ViewPager whose touch handling can be switched off: while swipeEnabled is false it neither
 * intercepts nor consumes touch events.
 */
package dev.qt.hdl.calltimer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while swiping is off the pager never sees the event and the
        // touch goes to its children.
        return this.swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.swipeEnabled && super.onTouchEvent(ev);
    }

    public void setEnableSwipe(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
