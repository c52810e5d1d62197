/*
 * Base for refresh headers: it stores the state that PullRefreshLoadRecyclerView sets and passes
 * on pull distances, leaving subclasses to show them in onStateChange and onOverScroll.
 */
package cn.ixbetec.fire.views.refreshload.headfoot;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 *
 * 下拉刷新头基类，状态与下拉距离由PullRefreshLoadRecyclerView驱动
 * 状态：0 普通，1 刷新中，2 松开刷新
 *
 */
public abstract class RefreshView extends LinearLayout {

    private int state = 0;

    public RefreshView(Context context) {
        super(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getState() {
        return state;
    }

    /**
     * 切换状态，状态变了才通知子类
     */
    public void setState(int newState) {
        // The container calls this on every drag move, so this check keeps subclasses from hearing
        // the same state repeatedly, e.g. 2 followed by 2 again.
        if (newState != state) {
            int oldState = state;
            state = newState;
            onStateChange(newState, oldState);
        }
    }

    public void setOverScroll(int overScrollDistance, boolean isInDrag) {
        onOverScroll(overScrollDistance, isInDrag);
    }

    protected abstract void onStateChange(int newState, int oldState);

    /**
     * Empty by default, so a subclass that ignores the pull distance need not override it.
     */
    protected void onOverScroll(int overScrollDistance, boolean isInDrag) {
    }
}
