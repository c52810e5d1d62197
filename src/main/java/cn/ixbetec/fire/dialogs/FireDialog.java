/*
 * Standard message dialog built on BaseDialog from the dialog_standard layout. Every constructor
 * runs init, which inflates and binds the title, message and two buttons. init also sets the
 * default title "提示" and turns off cancelling on outside touch. The setters return this so calls
 * can be chained. A null or empty string passed to any setter hides the matching view instead of
 * showing it blank.
 */
package cn.ixbetec.fire.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

/**
 * 类似与Android原生提供的Dialog
 * */
public class FireDialog extends BaseDialog{
    RelativeLayout mDialogRoot;
    LinearLayout mDialogMain;
    TextView mDialogTitle;
    ImageView mDialogTitleLine;
    TextView mDialogMessage;
    TextView mDialogPositiveButton;
    TextView mDialogNegativeButton;

    /**
     * Kept for resolving the string resource ids passed to the int overloads.
     */
    private Context context;

    public FireDialog(Context context) {
        this(context, R.style.TFDialogStyle);
        this.context = context;
        init();
    }

    public FireDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    public FireDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    private void init() {
        View mView   = LayoutInflater.from(getContext()).inflate(R.layout.dialog_standard, null);
        setContentView(mView);
        mDialogRoot = ButterKnife.findById(mView, R.id.dialog_root);
        mDialogMain = ButterKnife.findById(mView, R.id.dialog_main);
        mDialogTitle = ButterKnife.findById(mView, R.id.dialog_title);
        mDialogTitleLine = ButterKnife.findById(mView, R.id.dialog_title_line);
        mDialogMessage = ButterKnife.findById(mView, R.id.dialog_message);
        mDialogPositiveButton = ButterKnife.findById(mView, R.id.dialog_positive_button);
        mDialogNegativeButton = ButterKnife.findById(mView, R.id.dialog_negative_button);

        // 默认
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDialogMain.getLayoutParams();
        // The margin is a raw pixel value applied to the main panel, not a dp value.
        lp.topMargin = -22;
        mDialogMain.setLayoutParams(lp);

        setTitles("提示"); // 默认为"提示"
        // Touches outside do not close the dialog, so a button listener is the usual way to close
        // it.
        setCanceledOnTouchOutside(false);
    }

    public FireDialog setTitles(String title) {

        // Both the title and its divider line are hidden when the title is null or empty. The text
        // is still set in that case.
        if (title != null && title.length() > 0) {
            mDialogTitle.setText(title);
            mDialogTitle.setVisibility(View.VISIBLE);
            mDialogTitleLine.setVisibility(View.VISIBLE);
        } else {
            mDialogTitle.setText(title);
            mDialogTitle.setVisibility(View.GONE);
            mDialogTitleLine.setVisibility(View.GONE);
        }
        return this;
    }

    public FireDialog setTitles(int strResId) {
        return setTitles(context.getString(strResId));
    }

    public FireDialog setMessage(String message) {
        // When the message is null or empty, the view is hidden but keeps any earlier text.
        if (message != null && message.length() > 0) {
            mDialogMessage.setText(message);
            mDialogMessage.setVisibility(View.VISIBLE);
        } else {
            mDialogMessage.setVisibility(View.GONE);
        }
        return this;
    }

    public FireDialog setMessage(int strResId) {
        return setMessage(context.getString(strResId));
    }

    public FireDialog setMessageGravity(int gravity) {
        mDialogMessage.setGravity(gravity);
        return this;
    }

    /**
     * The button is shown only when the text is non-empty and the listener is non-null, otherwise
     * it is hidden. Nothing here dismisses the dialog on click, so the listener must do that
     * itself.
     */
    public FireDialog setPositiveButton(String text, View.OnClickListener listener) {
        if (text != null && text.length() > 0 && listener != null) {
            mDialogPositiveButton.setVisibility(View.VISIBLE);
            mDialogPositiveButton.setText(text);
            mDialogPositiveButton.setOnClickListener(listener);
        } else {
            mDialogPositiveButton.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Discards the delegate's return value and returns this, which is the same object.
     */
    public FireDialog setPositiveButton(int strResId, View.OnClickListener listener) {
        setPositiveButton(context.getString(strResId),listener);
        return this;
    }

    /**
     * Same rule as the positive button: a missing text or listener hides the button.
     */
    public FireDialog setNegativeButton(String text, View.OnClickListener listener) {
        if (text != null && text.length() > 0 && listener != null) {
            mDialogNegativeButton.setVisibility(View.VISIBLE);
            mDialogNegativeButton.setText(text);
            mDialogNegativeButton.setOnClickListener(listener);
        } else {
            mDialogNegativeButton.setVisibility(View.GONE);
        }
        return this;
    }

    public FireDialog setNegativeButton(int strResId, View.OnClickListener listener) {
        return setNegativeButton(context.getString(strResId),listener);
    }
}
