/*
 * Vertical strip that draws the 27 index letters in equal slots and maps a finger's y position to
 * a letter; each time the touched letter changes it calls the listener and shows the letter in the
 * optional dialog TextView, and on release it hides the dialog and clears the highlight.
 */
package cn.ixbetec.fire.views.quickindex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 *
 * 右侧字母索引条
 *
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView indexDialog;
    /**
     * -1 means no letter highlighted; otherwise an index into LETTERS.
     */
    private int choose = -1;// 当前选中的字母
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setIndexDialog(TextView indexDialog) {
        this.indexDialog = indexDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slot, e.g. a 540 px tall bar gives 20 px per letter.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down far enough to centre the glyph on the slot's middle.
            float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Because choose goes back to -1, the next touch reports its letter again even if it is
        // the same one as before.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (indexDialog != null) {
                indexDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Slot index from the y ratio, e.g. y at 23.5/27 of the height gives 23, "X"; the int cast
        // truncates toward zero, so a y less than one slot above the top still gives 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // The range test keeps moves below the strip or more than one slot above it out of
        // LETTERS, and the choose test reports each letter only once while the finger stays on it.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (indexDialog != null) {
                indexDialog.setText(LETTERS[index]);
                indexDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
