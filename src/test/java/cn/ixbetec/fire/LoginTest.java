/*
 * Login tests run against TestServer: phone and password, the QZone and SinaWeibo buttons, and the
 * WX authorization that reaches the app as an intent to WXEntryActivity. Each successful path is
 * checked the same way: the user id stored by SharedUtil, the uid header SvrVolley adds to
 * requests, the UserSaveObj row and its plant column, and, where HomeActivity was opened first,
 * its mine tab. Failure paths check the toast, the buttons and that no user id was stored. Results
 * arrive asynchronously, so tests wait with TestServer.waitFor, usually on LoginActivity
 * finishing.
 */
package cn.ixbetec.fire;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.github.rayboot.svr.SvrVolley;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.activitys.HomeActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.models.WxAccessTokenResponse;
import cn.ixbetec.fire.utils.Constant;
import cn.ixbetec.fire.wxapi.WXEntryActivity;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 登录：手机号密码、QQ/新浪、微信授权
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        TestServer.closeAll();
    }

    /**
     * Reads the plant column straight from the database as text; the tests expect FROM_ORIGIN for
     * phone login, 2 for QZone, 1 for SinaWeibo and 3 for WX.
     */
    private static String plant(String uid) {
        return TestServer.column("SELECT plant FROM UserSaveObj WHERE userId = ?", uid);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.login_input_username)).setText(phone);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(pwd);
        login.findViewById(R.id.login_input_submit).performClick();
        // Idling after the click lets input checks show their toasts before the caller asserts on
        // them.
        idle();
    }

    @Test
    public void phoneLoginShowsNicknameOnMineTab() {
        String uid = TestServer.register("13800000001", "secret1");
        // HomeActivity is opened before logging in and its login view starts LoginActivity, so the
        // checks at the end show that a home screen already on display picks up the new user.
        HomeActivity home = TestServer.start(HomeActivity.class, null);
        home.findViewById(R.id.login).performClick();
        LoginActivity login = TestServer.start(LoginActivity.class, shadowOf(home).getNextStartedActivity());
        submit(login, "13800000001", "secret1");
        TestServer.waitFor(login::isFinishing);

        assertEquals(uid, SharedUtil.getInstance().getUserId());
        assertEquals(uid, SvrVolley.getInstance().getCommonHeaders().get("uid"));
        UserSaveObj user = UserSaveObj.getUser(uid);
        assertEquals("13800000001", user.getPhone());
        assertEquals(String.valueOf(Constant.FROM_ORIGIN), plant(uid));
        TextView name = (TextView) home.findViewById(R.id.mine_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("用户" + uid, name.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void emptyFieldSendsNothingAndRefusalShowsServerInfo() throws Exception {
        TestServer.register("13800000002", "secret2");
        LoginActivity login = TestServer.start(LoginActivity.class, null);
        submit(login, "13800000003", "");
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "", "secret2");
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        submit(login, "13800000002", "wrong22");
        // Waiting for three toasts is not enough alone: the short sleep and a further idle give
        // any late reply time to add a fourth before the exact count is checked.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() >= 3);
        Thread.sleep(300);
        idle();
        // 空输入若发了请求，会多出“该账号未注册”的提示
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(SharedUtil.getInstance().getUserId());
    }

    @Test
    public void qqAndSinaLoginKeepTheirPlatform() {
        // Both platforms run in one test with no reset between them; each call reads the user id
        // again, so the second checks the account its own login stored.
        sdkLogin(R.id.login_via_qq, QZone.NAME, 2);
        sdkLogin(R.id.login_via_sina, SinaWeibo.NAME, 1);
    }

    private void sdkLogin(int button, String platform, int plant) {
        LoginActivity login = TestServer.start(LoginActivity.class, null);
        login.findViewById(button).performClick();
        // No credentials are typed; the click alone drives the login until LoginActivity finishes.
        TestServer.waitFor(login::isFinishing);
        String uid = SharedUtil.getInstance().getUserId();
        assertEquals(uid, SvrVolley.getInstance().getCommonHeaders().get("uid"));
        UserSaveObj user = UserSaveObj.getUser(uid);
        assertEquals(String.valueOf(plant), plant(uid));
        assertEquals(ShareSDK.getPlatform(login, platform).getDb().getUserName(), user.getNickName());
    }

    @Test
    public void weChatLoginShowsNicknameOnMineTab() {
        HomeActivity home = TestServer.start(HomeActivity.class, null);
        home.findViewById(R.id.login).performClick();
        LoginActivity login = TestServer.start(LoginActivity.class, shadowOf(home).getNextStartedActivity());
        Intent answer = weChatAnswer(login);
        // The nickname is looked up from TestServer's wx() by the auth code in the intent, before
        // WXEntryActivity handles it.
        String nickname = TestServer.get().wx().nickname(answer.getStringExtra(WXAPIFactory.EXTRA_AUTH_CODE));
        // WXEntryActivity is expected to finish as soon as it starts; LoginActivity finishes
        // later, once the login completes, hence the separate wait.
        assertTrue(TestServer.start(WXEntryActivity.class, answer).isFinishing());
        TestServer.waitFor(login::isFinishing);

        assertEquals("3", plant(SharedUtil.getInstance().getUserId()));
        assertEquals(nickname, ((TextView) home.findViewById(R.id.mine_name)).getText().toString());
    }

    @Test
    public void refusedWeChatCodeShowsErrmsgAndFreesButtons() throws Exception {
        LoginActivity login = TestServer.start(LoginActivity.class, null);
        Intent answer = weChatAnswer(login);
        // The auth code is replaced before WXEntryActivity sees it, so the token step runs with a
        // code the test expects to be refused.
        answer.putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "never-issued");
        assertTrue(TestServer.start(WXEntryActivity.class, answer).isFinishing());
        // The WX button turning enabled again marks the failure as handled, since clicking it
        // disabled the buttons.
        TestServer.waitFor(() -> login.findViewById(R.id.login_via_wx).isEnabled());

        // The same token request is made directly to read the errmsg TestServer returns, so the
        // expected toast text comes from the server instead of being repeated here.
        WxAccessTokenResponse refusal = LoganSquare.parse(new URL(TestServer.get().wxUrl()
                + "sns/oauth2/access_token?code=never-issued").openStream(), WxAccessTokenResponse.class);
        assertEquals(refusal.getErrmsg(), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(login.findViewById(R.id.login_via_qq).isEnabled());
        assertNull(SharedUtil.getInstance().getUserId());
    }

    @Test
    public void weChatLoginCutOffOnEitherStepShowsFailureAndFreesButtons() {
        // Each step is cut off in its own pass with a fresh LoginActivity; step is also the
        // assertion message, naming which pass failed.
        for (String step : new String[]{"sns/oauth2/access_token", "sns/userinfo"}) {
            LoginActivity login = TestServer.start(LoginActivity.class, null);
            Intent answer = weChatAnswer(login);
            // The cut is made after the auth code is in hand and before WXEntryActivity starts.
            TestServer.cutOff(step);
            TestServer.start(WXEntryActivity.class, answer);
            TestServer.waitFor(() -> login.findViewById(R.id.login_via_wx).isEnabled());
            assertEquals(step, "登录失败", ShadowToast.getTextOfLatestToast());
            assertNull(SharedUtil.getInstance().getUserId());
        }
    }

    /** 点微信图标，等微信客户端替身带着授权码打开 WXEntryActivity 的 Intent */
    private static Intent weChatAnswer(LoginActivity login) {
        // Clearing leftovers first makes sure the intent read below is the one started after this
        // click.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.login_via_wx).performClick();
        // While authorization runs the other login buttons are expected to be disabled; the QQ one
        // is checked.
        assertFalse(login.findViewById(R.id.login_via_qq).isEnabled());
        // peek waits without consuming, so getNextStartedActivity below still returns the intent.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent answer = shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }
}
