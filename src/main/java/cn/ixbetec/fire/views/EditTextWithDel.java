/*
 * EditText that shows a clear icon at its right end while it holds text, and empties the field
 * when the icon is tapped. A TextWatcher swaps the right compound drawable after each change.
 * onTouchEvent checks whether an up event lands within the icon's horizontal span.
 */
package cn.ixbetec.fire.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 *
 * 有内容时右侧显示删除图标，点击图标清空
 *
 */
public class EditTextWithDel extends EditText {

    private Drawable delIcon;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        delIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Drawables passed to setCompoundDrawables need explicit bounds; 20dp is 60px at density
        // 3.
        int size = (int) (20 * getResources().getDisplayMetrics().density);//图标20dp
        delIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDelIconVisible(s.length() > 0);
            }
        });
        // Sets the starting state, because the watcher only reacts to later changes.
        setDelIconVisible(length() > 0);
    }

    private void setDelIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(drawables[0], drawables[1], visible ? delIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点在删除图标上则清空
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // The icon's span runs from the start of the total right padding (the padding plus the
            // drawable) to the start of the plain right padding. Clearing the text triggers the
            // watcher, which hides the icon.
            setText("");
        }
        // The event is still passed to EditText, so focus and cursor handling continue as usual.
        return super.onTouchEvent(event);
    }
}
