/*
 * Lets the user change a password from three input fields. The submit action checks the fields,
 * encrypts the old and new passwords with AES and posts them to the password-change endpoint. The
 * reply is shown in a toast, and a successful reply closes the screen. onCreate inflates the
 * layout and binds the fields through ButterKnife, which modifyPwdFinish needs. No request goes
 * out unless check passes. One loading dialog is created on first use and reused for later
 * submissions.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.StringUtil;
import cn.ixbetec.common.utils.encode.AES;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.dialogs.LoadingDialog;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.EditTextWithDel;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseAppCompatActivity {

    @Bind(R.id.modifypwd_old_password)
    EditTextWithDel mModifypwdOldPassword;
    @Bind(R.id.modifypwd_password)
    EditTextWithDel mModifypwdPassword;
    @Bind(R.id.modifypwd_submit_password)
    EditTextWithDel mModifypwdSubmitPassword;
    @Bind(R.id.modifypwd_submit)
    Button mModifypwdSubmit;
    /**
     * Created on the first accepted submit and kept for later ones. It is shown before the request
     * and dismissed in the reply callback whatever the outcome.
     */
    LoadingDialog progressDialog;

    public static void open(Context context) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The View argument is never read. When check rejects the form, nothing is sent and no dialog
     * appears.
     */
    public void modifyPwdFinish(View view) {
        if (check()) {

            if (progressDialog == null) {
                progressDialog = LoadingDialog.getInstance();
                progressDialog.setLoadingMsg("正在修改...");
            }
            progressDialog.show(getSupportFragmentManager(), TAG);

            // Each password is encrypted from its default-charset bytes before it goes into the
            // parameters. The confirmation field is only compared locally and is never sent.
            final String oldPwd = mModifypwdOldPassword.getText().toString();
            final String pwd = mModifypwdPassword.getText().toString();
            Map<String, String> params = new HashMap<>();
            params.put("oldPwd", new AES().encrypt(oldPwd.getBytes()));
            params.put("newPwd", new AES().encrypt(pwd.getBytes()));
            Svr.builder(this, BaseResponse.class)
                    .url(NetConstant.MODIFY_PASSWORD)
                    .requestParams(params)
                    .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                        @Override
                        public void onFinishResponse(boolean isSuccess, BaseResponse response, VolleyError error) {
                            // Dismissing before any branching closes the dialog on success, on a
                            // server rejection and on a failed request alike.
                            progressDialog.dismiss();
                            if (isSuccess) {
                                // A reply that fails its own success check shows the server's info
                                // text and keeps the screen open for a retry. A null reply shows a
                                // generic failure and closes the screen. A failed request shows the
                                // same generic failure and keeps the screen open.
                                if (response != null && response.isSuccess()) {

                                    Toast.makeText(ModifyPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    if (response != null) {
                                        Toast.makeText(ModifyPasswordActivity.this, response.info, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ModifyPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            } else {
                                Toast.makeText(ModifyPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .clickView(mModifypwdSubmit)
                    .post2Queue();
        }
    }

    /**
     * Applies the rules in order and stops at the first one broken, showing that rule's message
     * and returning false. The rules are: old password non-empty, new password non-empty, new
     * password 6 to 16 characters, confirmation equal to the new password. For example, a
     * 5-character new password fails the length rule even when the confirmation matches, and so
     * does a 17-character one. The old password is only checked for being non-empty.
     */
    private boolean check() {
        String oldPwd = mModifypwdOldPassword.getText().toString();
        if (StringUtil.isEmpty(oldPwd)) {
            Toast.makeText(this, R.string.please_input_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        String pwd = mModifypwdPassword.getText().toString();
        if (StringUtil.isEmpty(pwd)) {
            Toast.makeText(this, R.string.please_input_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (pwd.length() < 6 || pwd.length() > 16) {
            Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        String submitPwd = mModifypwdSubmitPassword.getText().toString();
        // The comparison is exact and case-sensitive, so a trailing space in either field makes
        // them differ.
        if (!pwd.equals(submitPwd)) {
            Toast.makeText(this, R.string.password_submit_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
