/*
 * Sets a new password for a phone number supplied by the caller. open carries the number in the
 * "mobile" extra, and onCreate displays it and watches both password fields. setPwdFinish checks
 * the input, encrypts the password and posts it with the number. The text watcher enables the
 * submit button only while both password fields hold text, and check then applies the length and
 * match rules. When the reply status equals NetConstant.SUCCESS, a LoginEvent with the number and
 * the typed password goes out on the default EventBus before the screen closes.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.StringUtil;
import cn.ixbetec.common.utils.encode.AES;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.events.LoginEvent;
import cn.ixbetec.fire.models.SetPasswordResponse;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.EditTextWithDel;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class NewPasswordActivity extends BaseAppCompatActivity {

    @Bind(R.id.newpwd_mobile)
    TextView mNewpwdMobile;
    @Bind(R.id.newpwd_password)
    EditTextWithDel mNewpwdPassword;
    @Bind(R.id.newpwd_submit_password)
    EditTextWithDel mNewpwdSubmitPassword;
    @Bind(R.id.newpwd_submit)
    Button mNewpwdSubmit;
    /**
     * Read once from the intent in onCreate; getStringExtra gives null when the extra is absent.
     * The same value is displayed and sent as the phone parameter.
     */
    private String mobile;

    public static void open(Context context, String mobile) {
        Intent intent = new Intent(context, NewPasswordActivity.class);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobile = getIntent().getStringExtra("mobile");
        mNewpwdMobile.setText(mobile);
        // One watcher serves both fields because it reads both fields on each edit rather than
        // using the Editable it is handed.
        mNewpwdPassword.addTextChangedListener(mTextWatcher);
        mNewpwdSubmitPassword.addTextChangedListener(mTextWatcher);
    }

    public void setPwdFinish(View view) {
        if (check()) {
            final String pwd = mNewpwdPassword.getText().toString();
            Map<String, String> params = new HashMap<>();
            // Only the password is encrypted; the phone number is sent as it was received.
            params.put("phone", mobile);
            params.put("password", new AES().encrypt(pwd.getBytes()));
            Svr.builder(this, SetPasswordResponse.class)
                    .url(NetConstant.MODIFY)
                    .requestParams(params)
                    .finishListener(new VolleyRequest.FinishListener<SetPasswordResponse>() {
                        @Override
                        public void onFinishResponse(boolean isSuccess, SetPasswordResponse response, VolleyError error) {
                            if (isSuccess) {
                                // The server's info text is shown for every completed request,
                                // whatever its status. Only a status equal to NetConstant.SUCCESS
                                // also sends the event and closes the screen; any other status
                                // leaves the form open for another try.
                                Toast.makeText(NewPasswordActivity.this, response.info, Toast.LENGTH_SHORT).show();
                                if (response.status == NetConstant.SUCCESS) {
                                    // The event carries the password as typed, captured before
                                    // encryption, together with the same phone number.
                                    EventBus.getDefault().post(new LoginEvent(mobile, pwd));
                                    finish();
                                }
                            } else {
                                Toast.makeText(NewPasswordActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).post2Queue();
        }
    }

    /**
     * Same rules as the password-change screen but with no old password: non-empty, 6 to 16
     * characters, then equal to the confirmation. The first failure shows its message and returns
     * false. For example, "abcdef" with confirmation "abcdeg" passes the length rule and fails the
     * match.
     */
    private boolean check() {
        String pwd = mNewpwdPassword.getText().toString();
        if (StringUtil.isEmpty(pwd)) {
            Toast.makeText(this, R.string.please_input_password, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (pwd.length() < 6 || pwd.length() > 16) {
            Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        String submitPwd = mNewpwdSubmitPassword.getText().toString();
        if (!pwd.equals(submitPwd)) {
            Toast.makeText(this, R.string.password_submit_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in onCreate arrives as android.R.id.home and just closes this
        // screen. Every other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are read on every edit, so clearing either one disables the button
            // again. Length and match are left to check at submit time.
            if (StringUtil.isNotEmpty(mNewpwdPassword.getText().toString())
                    && StringUtil.isNotEmpty(mNewpwdSubmitPassword.getText().toString())) {
                mNewpwdSubmit.setEnabled(true);
            } else {
                mNewpwdSubmit.setEnabled(false);
            }
        }
    };
}
