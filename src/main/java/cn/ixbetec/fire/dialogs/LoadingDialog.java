/*
 * Indeterminate progress dialog hosted in a DialogFragment; the message is kept in a field, so it
 * carries over to each new dialog.
 */
package cn.ixbetec.fire.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载中的对话框，提示文字在显示前后都可设置，dismiss后可再次show
 */
public class LoadingDialog extends DialogFragment {

    private String loadingMsg = "";

    public static LoadingDialog getInstance() {
        return new LoadingDialog();
    }

    public void setLoadingMsg(String msg) {
        loadingMsg = msg;
        // 已显示时直接更新
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setMessage(msg);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Touches outside do not dismiss the dialog, but back still cancels it while the fragment
        // is cancelable.
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        // Each newly created dialog starts with the last stored message.
        dialog.setMessage(loadingMsg);
        return dialog;
    }
}
