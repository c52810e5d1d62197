/*
 * Runs one screen for two flows picked by the int extra "type": 1, also the default, is password
 * recovery, and any other value is registration, which changes only the title, the submit label
 * and the type sent to the server. getVerificationCode checks the phone or email, registers an SMS
 * receiver once, posts the code request and starts a countdown. A Timer thread posts a message
 * each second to a Handler, which redraws the resend button on the main thread. toNext posts
 * phone, code and type for checking and, on success, hands the phone to NewPasswordActivity and
 * closes.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.CheckedUtil;
import cn.ixbetec.common.utils.StringUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.dialogs.FireDialog;
import cn.ixbetec.fire.events.EventSms;
import cn.ixbetec.fire.events.ModifyPasswordEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.managers.receivers.SmsReceiver;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.EditTextWithDel;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码及注册验证页面
 */
public class ForgetRegisterActivity extends BaseAppCompatActivity implements IEventBus {


    @Bind(R.id.forgetpwd_mobile_email)
    EditTextWithDel mForgetpwdMobileEmail;

    @Bind(R.id.forgetpwd_verification_code)
    EditTextWithDel mForgetpwdVerificationCode;

    @Bind(R.id.forgetpwd_get_verification_code)
    TextView mForgetpwdGetVerificationCode;

    @Bind(R.id.forgetpwd_submit)
    Button mForgetpwdSubmit;

    /**
     * Remaining countdown seconds. Each tick decrements it first, and it is set back to 60 on
     * reaching zero so the next request starts a full minute.
     */
    private int seconds = 60;
    /**
     * A new Timer is made for each code request; it is cancelled by the Handler at zero or in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Last input read by getVerificationCode or toNext. The verify callback reads it when the
     * response arrives, not when the request was sent.
     */
    String mobile;

    /**
     * Stays null until the first valid code request, so onDestroy unregisters only a receiver that
     * was registered.
     */
    private SmsReceiver smsReceiver;
    private int type;

    public static void open(Context context, int type) {
        Intent intent = new Intent(context, ForgetRegisterActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);
        // A missing extra gives 1, the recovery flow.
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            getSupportActionBar().setTitle("忘记密码");
            mForgetpwdSubmit.setText("找回密码");
        } else {
            getSupportActionBar().setTitle("注册");
            mForgetpwdSubmit.setText("验证");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * 获取验证码
     */
    public void getVerificationCode(View view) {
        mobile = mForgetpwdMobileEmail.getText().toString();
        // The input must be non-empty and match either a mobile number or an email. Otherwise a
        // dialog explains and the method returns before any receiver, request or countdown is set
        // up. Either kind is sent under the "phone" key.
        if (StringUtil.isEmpty(mobile) || (!CheckedUtil.isMobileNum(mobile) && !CheckedUtil.isEmail(mobile))) {
            FireDialog dialog = new FireDialog(this).setTitles(R.string.mobile_email_error).setMessage(R.string.mobile_email_error_toast);
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        // Registers for the system SMS broadcast before the first code request goes out, so an early
        // reply is not missed. Later requests keep the same receiver.
        if (smsReceiver == null)
            registerSMSReceiver();
        Map<String, String> params = new HashMap<>();
        params.put("phone", mobile);

        Svr.builder(this, BaseResponse.class).url(NetConstant.GET_CODE).requestParams(params).finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
            @Override
            public void onFinishResponse(boolean success, BaseResponse response, VolleyError error) {
                if (success) {
                    Toast.makeText(ForgetRegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                    // The submit button is enabled here, and only once the server reports that the
                    // code was sent.
                    mForgetpwdSubmit.setEnabled(true);
                } else {
                    Toast.makeText(ForgetRegisterActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        }).post2Queue();
        // The countdown starts right after queueing, whatever the request's outcome. The Timer
        // runs as a daemon, and a delay of 0 makes the first tick immediate, so the button shows
        // 59 at once.
        timer = new Timer(true);
        timer.schedule(new MyTimeTask(), 0, 1000);
        // The button stays disabled until the Handler's last tick, which blocks a second request
        // during the countdown.
        mForgetpwdGetVerificationCode.setClickable(false);
        mForgetpwdGetVerificationCode.setEnabled(false);
    }

    /**
     * 下一步
     */
    public void toNext(View view) {
        mobile = mForgetpwdMobileEmail.getText().toString();
        String verity = mForgetpwdVerificationCode.getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verity)) {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", mobile);
        params.put("code", verity);
        params.put("type", String.valueOf(type));
        Svr.builder(this, BaseResponse.class).url(NetConstant.VERITY).requestParams(params).finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
            @Override
            public void onFinishResponse(boolean success, BaseResponse response, VolleyError error) {
                // Both a successful call and a status equal to NetConstant.SUCCESS are needed. A
                // failed call with no response body shows the fallback text instead of
                // response.info.
                if (success && response.status == NetConstant.SUCCESS) {
                    Toast.makeText(ForgetRegisterActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                    NewPasswordActivity.open(ForgetRegisterActivity.this, mobile);
                    finish();
                } else {
                    Toast.makeText(ForgetRegisterActivity.this, response != null ? response.info : "验证失败", Toast.LENGTH_SHORT).show();
                }
            }
        }).post2Queue();
    }

    /**
     * 获取验证码倒计时
     */
    private Handler handler = new Handler() {
        // The Handler is created with the activity, so its messages are handled on the main
        // thread, where views may be changed. Trace from 60: the first tick shows 59. The sixtieth
        // tick brings seconds to 0, cancels the timer, restores the button and resets seconds to
        // 60.
        @Override
        public void handleMessage(Message msg) {
            seconds--;
            if (seconds > 0) {
                mForgetpwdGetVerificationCode.setBackgroundResource(R.drawable.get_code_null);
                mForgetpwdGetVerificationCode.setText(String.format(getString(R.string.resend), seconds));
                mForgetpwdGetVerificationCode.setTextColor(Color.parseColor("#ffffff"));
            } else {
                seconds = 60;
                timer.cancel();
                mForgetpwdGetVerificationCode.setClickable(true);
                mForgetpwdGetVerificationCode.setEnabled(true);
                mForgetpwdGetVerificationCode.setBackgroundResource(R.drawable.get_code_back);
                mForgetpwdGetVerificationCode.setText(R.string.get_verification_code);
                mForgetpwdGetVerificationCode.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    };

    class MyTimeTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    private void registerSMSReceiver() {
        smsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver ahead of lower-priority receivers for the
        // SMS-received action.
        filter.setPriority(1000);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registerSMSReceiver has run, since unregistering a receiver that
        // was never registered throws.
        if (smsReceiver != null)
            unregisterReceiver(smsReceiver);
        // The countdown must not go on ticking into the views of a closed screen.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEvent(Object object) {
        // A ModifyPasswordEvent closes this screen only when isModify is false. An EventSms puts
        // its content into the code field.
        if (object != null && object instanceof ModifyPasswordEvent) {
            ModifyPasswordEvent mo = (ModifyPasswordEvent) object;
            if (!mo.isModify) {
                finish();
            }
        } else if (object instanceof EventSms) {
            mForgetpwdVerificationCode.setText(((EventSms) object).content);
        }
    }
}
