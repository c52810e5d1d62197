/*
 * Dialog base that exposes two platform constructors: one taking a theme, and one taking
 * cancelability and a cancel listener.
 */
package cn.ixbetec.fire.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
