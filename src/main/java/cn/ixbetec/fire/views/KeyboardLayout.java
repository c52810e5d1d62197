/*
 * RelativeLayout that infers whether the soft keyboard is showing from changes in its own height.
 * It reports KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE to the registered listener once per change
 * of state. It works only when the window resizes this layout as the keyboard opens and closes.
 */
package cn.ixbetec.fire.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 *
 * 根据布局高度变化判断软键盘弹出(-3)和收起(-2)，需配合adjustResize
 *
 */
public class KeyboardLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private onKybdsChangeListener listener;
    private int maxHeight;// 没有键盘时的高度
    /**
     * State that was last reported, so repeated resizes at the same state report nothing.
     */
    private boolean hasKeyboard;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 首次布局或横竖屏切换，重新记录高度
        if (w != oldw) {
            maxHeight = h;
            hasKeyboard = false;
            return;
        }
        // The tallest height seen since the reset serves as the height with no keyboard. For
        // example, a drop from 1800 to 1100 reports show, and a return to 1800 reports hide.
        maxHeight = Math.max(maxHeight, h);
        if (!hasKeyboard && h < maxHeight) {
            hasKeyboard = true;
            notifyState(KEYBOARD_STATE_SHOW);
        } else if (hasKeyboard && h >= maxHeight) {
            hasKeyboard = false;
            notifyState(KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onKeyBoardStateChange(state);
        }
    }
}
