/*
 * LinearLayout that lets the user drag the child under the finger, and calls OnShotListener when
 * the child is released far enough away. startTouch records the down point and finds the topmost
 * visible child there. Once the finger moves past the system touch slop, onInterceptTouchEvent
 * takes the gesture from the children, and onTouchEvent moves that child by the finger's offset.
 * On up or cancel the child animates back, and an up after a drag of at least 40dp calls the
 * listener.
 */
package cn.ixbetec.fire.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.ixbetec.fire.R;

/**
 *
 * 可拖动子view(枪)的布局，拖动超过一定距离松手即开枪
 *
 */
public class DragChildLayout extends LinearLayout {

    public interface OnShotListener {
        void shotListener();
    }

    private OnShotListener onShotListener;
    private int touchSlop;
    private int shotDistance;// 松手开枪的最小拖动距离
    private float downX;
    private float downY;
    private boolean isDragging;
    private View dragView;// 被拖动的子view

    public DragChildLayout(Context context) {
        super(context);
        init();
    }

    public DragChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragChildLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Converts 40dp to pixels; at density 3.0 this is 120.
        shotDistance = (int) (40 * getResources().getDisplayMetrics().density);//40dp
    }

    public void setOnShotListener(OnShotListener onShotListener) {
        this.onShotListener = onShotListener;
    }

    /**
     * 显示布局里的弹孔iv_shot_bullet
     */
    public void showShotHole() {
        // findViewById returns null when no descendant has that id, so this call then throws.
        findViewById(R.id.iv_shot_bullet).setVisibility(View.VISIBLE);
    }

    private View findChildAt(float x, float y) {
        Rect rect = new Rect();
        // Walks from the last child, which is drawn on top, so overlapping children resolve to the
        // one the user sees. getHitRect gives parent coordinates, the same space as the event's x
        // and y.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // The straight-line distance must pass the slop. Returning true from this method
                // sends the rest of the gesture to onTouchEvent.
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    isDragging = true;
                }
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Offsets are measured from the down point, in this layout's coordinates.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down event, so the start of the touch is
                // recorded here.
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(dx, dy) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging && dragView != null) {
                    // Translation follows the total offset, so the child tracks the finger one to
                    // one.
                    dragView.setTranslationX(dx);
                    dragView.setTranslationY(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 子view弹回原位
                if (dragView != null) {
                    // Runs on every up or cancel, even when the gesture never became a drag.
                    dragView.animate().translationX(0).translationY(0).setDuration(200).start();
                }
                // Cancel never fires the listener. At density 2 the threshold is 80px, so a
                // release 90px away fires and one 70px away does not.
                if (isDragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(dx, dy) >= shotDistance && onShotListener != null) {
                    onShotListener.shotListener();
                }
                isDragging = false;
                dragView = null;
                break;
        }
        // Always returns true, so this layout keeps getting the gesture's later events, even after
        // a down on an empty spot.
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        isDragging = false;
        dragView = findChildAt(downX, downY);
    }
}
