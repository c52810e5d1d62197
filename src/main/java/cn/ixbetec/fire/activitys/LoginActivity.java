/*
 * Shows a login screen that offers password login plus three third-party logins, and stores the
 * signed-in user. Password login reads the input-part fields, passes the password through AES and
 * posts it to NetConstant.LOGIN. Third-party logins start from loginViaQq, loginViaWx or
 * loginViaSina; their callbacks post Messages to a single Handler, which calls loginRegister to
 * post to NetConstant.SDK_LOGIN. Both request paths share the same success path: save the user id,
 * reset the common headers, save a UserSaveObj, post LoginSuccessEvent and finish. A keyboard
 * listener switches between two copies of the username and password fields, one shown while the
 * keyboard is up and one while it is down.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.ixbetec.common.utils.NetworkUtil;
import cn.ixbetec.common.utils.ShareSdkUtil;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.common.utils.encode.AES;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.dialogs.LoadingDialog;
import cn.ixbetec.fire.events.LoginEvent;
import cn.ixbetec.fire.events.LoginSuccessEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.LoginResponse;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.models.WxLoginInfoResponse;
import cn.ixbetec.fire.utils.Constant;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.KeyboardLayout;
import cn.ixbetec.fire.wxapi.WXEntryActivity;
import cn.ixbetec.fire.wxapi.WxUtil;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.SvrVolley;
import com.github.rayboot.svr.VolleyRequest;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseAppCompatActivity implements IEventBus {


    /**
     * The three third-party entry icons; enableBtns toggles them together while a login is in
     * progress.
     */
    @Bind(R.id.login_via_qq)
    ImageView mLoginViaQq;
    @Bind(R.id.login_via_wx)
    ImageView mLoginViaWx;
    @Bind(R.id.login_via_sina)
    ImageView mLoginViaSina;

    /**
     * Views of the input part, which is visible only while the keyboard is shown; loginSubmit
     * reads its username and password fields.
     */
    @Bind(R.id.login_input_logo)
    ImageView mLoginInputLogo;
    @Bind(R.id.login_input_username)
    EditText mLoginInputUsername;
    @Bind(R.id.login_input_line_one)
    ImageView mLoginInputLineOne;
    @Bind(R.id.login_input_password)
    EditText mLoginInputPassword;
    @Bind(R.id.login_input_forgetpwd)
    TextView mLoginInputForgetpwd;
    @Bind(R.id.login_input_line_two)
    ImageView mLoginInputLineTwo;
    @Bind(R.id.login_input_submit)
    TextView mLoginInputSubmit;
    @Bind(R.id.login_input_part)
    RelativeLayout mLoginInputPart;

    /**
     * Views of the show part, which is visible while the keyboard is hidden; its username and
     * password fields receive text copied from the input part.
     */
    @Bind(R.id.login_logo_one)
    ImageView mLoginLogoOne;
    @Bind(R.id.login_logo_two)
    ImageView mLoginLogoTwo;
    @Bind(R.id.login_username)
    EditText mLoginUsername;
    @Bind(R.id.login_line_one)
    ImageView mLoginLineOne;
    @Bind(R.id.login_password)
    EditText mLoginPassword;
    @Bind(R.id.login_forgetpwd)
    TextView mLoginForgetpwd;
    @Bind(R.id.login_line_two)
    ImageView mLoginLineTwo;
    @Bind(R.id.login_submit)
    TextView mLoginSubmit;
    @Bind(R.id.login_show_part)
    LinearLayout mLoginShowPart;

    @Bind(R.id.goto_register)
    TextView mGotoRegister;
    /**
     * Reports keyboard show and hide changes that drive the switch between the two parts.
     */
    @Bind(R.id.login_main)
    KeyboardLayout mLoginMain;

    /**
     * Starts this screen from any Context without extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * The layout must be set before ButterKnife.bind, and setupLayout must run after it, because
     * setupLayout dereferences the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        setupLayout();

    }



    /**
     * Does nothing; LoginEvent handling is in the typed onEvent overload further down.
     */
    @Override
    public void onEvent(Object event) {

    }

    /**
     * The register link text comes from a string resource that may hold HTML markup, so it is
     * rendered through Html.fromHtml.
     */
    private void setupLayout() {
        mGotoRegister.setText(Html.fromHtml(getString(R.string.goto_register)));
        mLoginMain.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {
                // Focus must be read before the visibility change, because hiding the show part
                // can move focus away from its fields.
                if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {
                    // 切换到输入区域，保留焦点和光标位置
                    boolean usernameFocused = mLoginUsername.isFocused();
                    boolean passwordFocused = mLoginPassword.isFocused();
                    mLoginShowPart.setVisibility(View.INVISIBLE);
                    mLoginInputPart.setVisibility(View.VISIBLE);
                    if (usernameFocused) {
                        mLoginInputUsername.setFocusable(true);
                        mLoginInputUsername.requestFocus();
                        // Carries the cursor position from the show field over to the input field,
                        // so typing continues at the same place.
                        mLoginInputUsername.setSelection(mLoginUsername.getSelectionStart());
                    } else if (passwordFocused) {
                        mLoginInputPassword.setFocusable(true);
                        mLoginInputPassword.requestFocus();
                        mLoginInputPassword.setSelection(mLoginPassword.getSelectionStart());
                    }
                } else if (state == KeyboardLayout.KEYBOARD_STATE_HIDE) {
                    // 切换回展示区域，同步输入内容
                    boolean usernameFocused = mLoginInputUsername.isFocused();
                    // Focus is captured before the swap for the same reason as in the show branch.
                    boolean passwordFocused = mLoginInputPassword.isFocused();
                    mLoginShowPart.setVisibility(View.VISIBLE);
                    mLoginInputPart.setVisibility(View.INVISIBLE);
                    // Text is copied one way only, from the input part to the show part, so the
                    // input fields stay the source that loginSubmit reads.
                    mLoginUsername.setText(mLoginInputUsername.getText().toString());
                    mLoginPassword.setText(mLoginInputPassword.getText().toString());
                    if (usernameFocused) {
                        mLoginUsername.setFocusable(true);
                        mLoginUsername.requestFocus();
                        // Puts the show field's cursor at the same position it had in the input
                        // field, after the text has been copied in.
                        mLoginUsername.setSelection(mLoginInputUsername.getSelectionStart());
                    } else if (passwordFocused) {
                        mLoginPassword.setFocusable(true);
                        mLoginPassword.requestFocus();
                        mLoginPassword.setSelection(mLoginInputPassword.getSelectionStart());
                    }
                }
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param type
     * @param uid
     * @param accessToken
     * @param expiry_in
     * @param nickname
     * @param avatar
     * @param gender
     */
    private void loginRegister(String type, String uid, String accessToken, String expiry_in, String nickname,
                               String avatar, String gender, String openid, String unionid) {


        // Sends the third-party account data to the server. Any pending request is replaced by
        // this one, and the three entry buttons are re-enabled when the response arrives, whatever
        // its outcome.
        Toast.makeText(this, "正在登陆", Toast.LENGTH_SHORT).show();


        // 弹出加载dialog
        final LoadingDialog pregressDialog = LoadingDialog.getInstance();

        pregressDialog.setLoadingMsg("正在登陆");
        pregressDialog.show(getSupportFragmentManager(), TAG);

        // For the ShareSDK path, openid and unionid arrive as empty strings; for the Wx path, uid
        // and openid are both the openid.
        Map<String, String> params = new HashMap<>();
        params.put("from", type);
        params.put("platId", uid);
        params.put("accessToken", accessToken);
        params.put("expiry_in", expiry_in);
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("gender", gender);
        params.put("openid", openid);
        params.put("unionid", unionid);

        Svr.builder(this, LoginResponse.class).url(NetConstant.SDK_LOGIN)
                .requestParams(params).finishListener(new VolleyRequest.FinishListener<LoginResponse>() {

                    @Override
                    public void onFinishResponse(boolean isSuccess, LoginResponse response, VolleyError error) {

                        // Dismissing the dialog and re-enabling the buttons happen before the
                        // success check, so a failed response also restores the screen, although
                        // without a message.
                        pregressDialog.dismiss();

                        enableBtns(true);

                        // Success requires both a transport success and a server status equal to
                        // NetConstant.SUCCESS.
                        if (isSuccess && response.status == NetConstant.SUCCESS) {

                            SharedUtil.getInstance().setUserId(response.getUserInfo().getUserId());

                            // Runs after setUserId, replacing the shared SvrVolley instance's
                            // common headers with the result of NetworkUtil.getHttpHeaders().
                            SvrVolley.getInstance().setCommonHeaders(NetworkUtil.getHttpHeaders());

                            UserSaveObj userSaveObj = new UserSaveObj(response.getUserInfo().getPhone(),
                                    response.getUserInfo().getPlate(),
                                    response.getUserInfo().getUserId(),
                                    response.getUserInfo().getAvatar(),
                                    response.getUserInfo().getNickName());
                            // The shown callers pass only "1", "2" or "3" as type, so parseInt
                            // succeeds; for example, "3" from the Wx path is stored as 3.
                            userSaveObj.setPlant(Integer.parseInt(type));
                            userSaveObj.save();

                            // Other listeners learn of the login through this event before the
                            // screen closes.
                            EventBus.getDefault().post(new LoginSuccessEvent());

                            finish();
                        }
                    }
                }).post2Queue();
    }

    /**
     * Buttons are disabled first and are re-enabled only by the handler's cancel or error message,
     * or by the loginRegister response.
     */
    public void loginViaQq(View view) {
        enableBtns(false);
        ShareSdkUtil.login(this, ShareSDK.getPlatform(this, QZone.NAME), loginCallback);
    }


    /**
     * Registers wxCallback on WXEntryActivity after starting the login; the result arrives through
     * that callback instead of loginCallback.
     */
    public void loginViaWx(View view) {
        enableBtns(false);
        new WxUtil(this).login();
        WXEntryActivity.setWxLoginCallBack(wxCallback);
    }

    public void loginViaSina(View view) {
        enableBtns(false);
        ShareSdkUtil.login(this, ShareSDK.getPlatform(this, SinaWeibo.NAME), loginCallback);
    }

    /**
     * 设置3个登录入口是否可用
     */
    private void enableBtns(boolean value) {
        // All three are set together, so no second third-party login can start while one is
        // pending.
        mLoginViaQq.setEnabled(value);
        mLoginViaSina.setEnabled(value);
        mLoginViaWx.setEnabled(value);
    }

    /**
     * Shared by the QZone and SinaWeibo logins. Each method only posts a Message, so the handler,
     * not this callback, calls loginRegister and touches the views.
     */
    private ShareSdkUtil.LoginCallback loginCallback = new ShareSdkUtil.LoginCallback() {

        @Override
        public void loginErr() {
            // Message 4 carries its text in obj, which the handler shows in a toast.
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = getString(R.string.sdk_login_error);
            handler.sendMessage(msg);

        }

        @Override
        public void callback(Platform plat) {

            Message msg = handler.obtainMessage();
            // Message 1 carries the authorized Platform, which the handler inspects to choose the
            // type code.
            msg.what = 1;
            msg.obj = plat;
            handler.sendMessage(msg);
        }

        // Message 3 carries no data; it only re-enables the buttons.
        @Override
        public void loginCancel() {
            // 取消
            handler.sendEmptyMessage(3);
        }
    };


    /**
     * Created during field initialization with no Looper given, so it binds to the thread that
     * constructs the activity, and handleMessage runs there. Message codes: 1 is a ShareSDK
     * success, 2 a Wx success, 3 a cancel, 4 an error.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Platform plat = (Platform) msg.obj;
                // Starts at "1" and becomes "2" only for QZone.NAME; SinaWeibo and any other name
                // keep "1".
                String type = "1";
                if (plat.getName().equals(QZone.NAME)) {
                    type = "2";
                } else if (plat.getName().equals(SinaWeibo.NAME)) {
                    type = "1";
                }

                // Gender is "1" only when the platform reports "m"; any other value, including
                // null, becomes "2". The expiry time is turned into a string by concatenation.
                loginRegister(type,
                        plat.getDb().getUserId(),
                        plat.getDb().getToken(),
                        plat.getDb().getExpiresTime() + "",
                        plat.getDb().getUserName(),
                        plat.getDb().getUserIcon(),
                        "m".equals(plat.getDb().getUserGender()) ? "1" : "2",
                        "",
                        "");
            } else if (msg.what == 2) {
                // Wx logins always use type "3", and the gender is passed as the numeric sex value
                // turned into a string.
                WxLoginInfoResponse wxLoginInfo = (WxLoginInfoResponse) msg.obj;

                loginRegister("3",
                        wxLoginInfo.getOpenid(),
                        wxLoginInfo.getAccessToken(),
                        wxLoginInfo.getExpiry_in(),
                        wxLoginInfo.getNickname(),
                        wxLoginInfo.getHeadimgurl(),
                        String.valueOf(wxLoginInfo.getSex()),
                        wxLoginInfo.getOpenid(),
                        wxLoginInfo.getUnionid());

            } else if (msg.what == 3) {
                // 取消
                enableBtns(true);
            } else if (msg.what == 4) {
                // Re-enables the buttons before showing the error; obj must be non-null, because
                // toString is called on it.
                enableBtns(true);
                Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Receives the Wx result registered in loginViaWx and forwards it as message 2, or as message
     * 4 on error, using the same handler as the other platforms.
     */
    private WXEntryActivity.WxLoginCallBack wxCallback = new WXEntryActivity.WxLoginCallBack() {

        @Override
        public void loginErr(String msg) {

            Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = msg;
            handler.sendMessage(message);

        }

        @Override
        public void loginSuc(WxLoginInfoResponse wxLoginInfo) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = wxLoginInfo;
            handler.sendMessage(msg);
        }
    };

    /**
     * Fills the input-part fields, not the show-part fields, because loginSubmit reads only those;
     * a null event is ignored.
     */
    public void onEvent(LoginEvent event) {
        if (event != null) {

            mLoginInputUsername.setText(event.getAccount());
            mLoginInputPassword.setText(event.getPassword());
            // Passing null is fine here, since loginSubmit never uses its view argument.
            loginSubmit(null);
        }
    }

    /**
     * Sends the input-part credentials as phone and password. The password's bytes in the platform
     * default charset are passed through AES.encrypt, and the result is sent in place of the plain
     * text.
     */
    public void loginSubmit(View view) {

        String name = mLoginInputUsername.getText().toString();
        String password = mLoginInputPassword.getText().toString();
        // Both fields must be non-empty; if either is empty, no request is made and only a toast
        // is shown.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
            Map<String, String> params = new HashMap<>();
            params.put("phone", name);
            AES aes = new AES();
            params.put("password", aes.encrypt(password.getBytes()));
            Svr.builder(this, LoginResponse.class).url(NetConstant.LOGIN)
                    .requestParams(params).finishListener(new VolleyRequest.FinishListener<LoginResponse>() {

                        @Override
                        public void onFinishResponse(boolean isSuccess, LoginResponse loginResponse, VolleyError volleyError) {
                            // Three outcomes: transport failure gives the network toast, a
                            // non-success status shows the server's info text, and success runs
                            // the shared save-and-finish path.
                            if (isSuccess) {
                                if (loginResponse.status == NetConstant.SUCCESS) {

                                    SharedUtil.getInstance().setUserId(loginResponse.getUserInfo().getUserId());

                                    SvrVolley.getInstance().setCommonHeaders(NetworkUtil.getHttpHeaders());

                                    UserSaveObj userSaveObj = new UserSaveObj(loginResponse.getUserInfo().getPhone(),
                                            loginResponse.getUserInfo().getPlate(),
                                            loginResponse.getUserInfo().getUserId(),
                                            loginResponse.getUserInfo().getAvatar(),
                                            loginResponse.getUserInfo().getNickName());
                                    // Password logins are stored with Constant.FROM_ORIGIN, where
                                    // third-party logins use their numeric type code.
                                    userSaveObj.setPlant(Constant.FROM_ORIGIN);
                                    userSaveObj.save();

                                    EventBus.getDefault().post(new LoginSuccessEvent());

                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, loginResponse.info, Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }).post2Queue();
        } else {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The integer tells ForgetRegisterActivity which mode to open in: 1 here, and 2 from
     * gotoRegister.
     */
    public void forgetPwd(View view) {
        ForgetRegisterActivity.open(this, 1);
    }

    public void gotoRegister(View view) {
        ForgetRegisterActivity.open(this, 2);
    }

}
