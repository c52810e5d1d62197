/*
 * ViewPager that never intercepts or handles touches, so swipes do nothing and pages change only
 * through setCurrentItem. Touches still reach the views inside the pages.
 */
package cn.ixbetec.fire.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *
 * 禁止左右滑动的ViewPager，只能通过setCurrentItem切换
 *
 */
public class IndexViewPager extends ViewPager {

    public IndexViewPager(Context context) {
        super(context);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
