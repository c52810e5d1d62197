/*
 * Tests for the three SMS-code password flows: registering, resetting a forgotten password, and
 * changing it while logged in. The first two chain the same helpers in order: askCode opens
 * ForgetRegisterActivity from a LoginActivity button and requests a code, verify submits it and
 * opens NewPasswordActivity, and setPassword finishes the flow, after which the test waits for
 * LoginActivity to close. Codes come from TestServer.lastCode; input checks are read right after
 * click, while server replies are awaited with waitToast or waitFor.
 */
package cn.ixbetec.fire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.activitys.ForgetRegisterActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.activitys.ModifyPasswordActivity;
import cn.ixbetec.fire.activitys.NewPasswordActivity;
import cn.ixbetec.fire.dialogs.FireDialog;
import cn.ixbetec.fire.models.UserSaveObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 短信验证码注册、找回密码、登录后修改密码
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        TestServer.closeAll();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling after every click makes validation toasts and dialogs visible to the next assertion.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitToast(String text) {
        // Polls until the newest toast has this text, for messages that depend on a server reply.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 从登录页的入口打开验证页，填手机号并取验证码 */
    private ForgetRegisterActivity askCode(LoginActivity login, int entry, String phone) {
        // The entry button sets the mode: the submit label reads as verify after goto_register and
        // as find password after login_input_forgetpwd.
        click(login, entry);
        ForgetRegisterActivity a = TestServer.start(ForgetRegisterActivity.class, shadowOf(login).getNextStartedActivity());
        type(a, R.id.forgetpwd_mobile_email, phone);
        click(a, R.id.forgetpwd_get_verification_code);
        // An enabled submit button is taken as the sign that the code request has finished.
        TestServer.waitFor(() -> a.findViewById(R.id.forgetpwd_submit).isEnabled());
        return a;
    }

    /** 提交验证码，到设置密码页 */
    private NewPasswordActivity verify(ForgetRegisterActivity a) {
        click(a, R.id.forgetpwd_submit);
        // The helper waits for the verify page to finish, then opens NewPasswordActivity from the
        // intent that page started.
        TestServer.waitFor(a::isFinishing);
        return TestServer.start(NewPasswordActivity.class, shadowOf(a).getNextStartedActivity());
    }

    private static void setPassword(NewPasswordActivity a, String pwd, String again) {
        type(a, R.id.newpwd_password, pwd);
        type(a, R.id.newpwd_submit_password, again);
        click(a, R.id.newpwd_submit);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void registerWithSmsCodeThenLogsInAutomatically() throws Exception {
        String phone = "13800000101";
        LoginActivity login = TestServer.start(LoginActivity.class, null);
        ForgetRegisterActivity a = askCode(login, R.id.goto_register, phone);
        assertEquals("验证", text(a, R.id.forgetpwd_submit));
        String code = TestServer.get().lastCode(phone);
        // The message body is built around the server's code; the field then holding that code
        // shows the app read it from the broadcast.
        receiveSms("您的验证码是" + code + "，5分钟内有效");
        assertEquals(code, text(a, R.id.forgetpwd_verification_code));

        NewPasswordActivity np = verify(a);
        assertEquals(phone, text(np, R.id.newpwd_mobile));
        setPassword(np, "secret1", "secret1");
        // Setting the password also logs in: LoginActivity, opened at the start, finishes, and the
        // stored user id belongs to the new phone.
        TestServer.waitFor(login::isFinishing);
        String uid = SharedUtil.getInstance().getUserId();
        assertEquals(phone, UserSaveObj.getUser(uid).getPhone());
        assertTrue(np.isFinishing());
    }

    /** 像系统那样广播一条收到的短信（GSM DELIVER，UCS2正文） */
    private static void receiveSms(String body) throws Exception {
        // UTF-16BE gives two bytes for each of these characters, and that byte count is written as
        // the header's last byte just before the body; a body of 20 characters would give 40.
        byte[] text = body.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 5, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0, 8,
                0x71, 0x10, 0x12, 0, 0, 0, 0, (byte) text.length});
        pdu.write(text);
        // The PDU goes in a one-element pdus array with format 3gpp, the extras an SMS_RECEIVED
        // broadcast carries; idling then delivers it to registered receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badNumberWrongCodeAndBadNewPasswordAreRefused() {
        LoginActivity login = TestServer.start(LoginActivity.class, null);
        click(login, R.id.goto_register);
        ForgetRegisterActivity bad = TestServer.start(ForgetRegisterActivity.class, shadowOf(login).getNextStartedActivity());
        // A ten-digit number, one short of the eleven-digit phones used elsewhere, is expected to
        // show a FireDialog and leave the get-code button enabled.
        type(bad, R.id.forgetpwd_mobile_email, "1380000010");
        click(bad, R.id.forgetpwd_get_verification_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FireDialog && dialog.isShowing());
        assertTrue(bad.findViewById(R.id.forgetpwd_get_verification_code).isEnabled());

        String phone = "13800000102";
        ForgetRegisterActivity a = askCode(login, R.id.goto_register, phone);
        // The refusal is awaited with waitToast; the page must stay open and start nothing.
        type(a, R.id.forgetpwd_verification_code, "1234567");
        click(a, R.id.forgetpwd_submit);
        waitToast("验证码错误");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a, R.id.forgetpwd_verification_code, TestServer.get().lastCode(phone));
        NewPasswordActivity np = verify(a);
        type(np, R.id.newpwd_password, "12345");
        // With only the first field filled the submit button is disabled; performClick still calls
        // its listener whatever the button state, so the checks below are reached.
        assertFalse(np.findViewById(R.id.newpwd_submit).isEnabled());
        // Lengths 5 and 17 fall just outside the allowed 6 to 16, and a mismatch is checked last;
        // none of them closes the page or logs anyone in.
        setPassword(np, "12345", "12345");
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        setPassword(np, "12345678901234567", "12345678901234567");
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        setPassword(np, "secret1", "secret2");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(np.isFinishing());
        assertNull(SharedUtil.getInstance().getUserId());
    }

    @Test
    public void verifyWithoutNetworkSaysSoAndStays() {
        String phone = "13800000105";
        ForgetRegisterActivity a = askCode(TestServer.start(LoginActivity.class, null), R.id.goto_register, phone);
        type(a, R.id.forgetpwd_verification_code, TestServer.get().lastCode(phone));
        TestServer.cutOff("");
        click(a, R.id.forgetpwd_submit);
        // The failure toast is awaited and the page must stay open so the code can be submitted
        // again.
        waitToast("验证失败");
        assertFalse(a.isFinishing());
    }

    @Test
    public void resetForgottenPasswordThenLogsInWithIt() {
        String phone = "13800000103";
        // The account exists before the reset, so the same uid coming back after logging in shows
        // the reset changed that account instead of creating another.
        String uid = TestServer.register(phone, "oldpass1");
        LoginActivity login = TestServer.start(LoginActivity.class, null);
        ForgetRegisterActivity a = askCode(login, R.id.login_input_forgetpwd, phone);
        assertEquals("找回密码", text(a, R.id.forgetpwd_submit));
        type(a, R.id.forgetpwd_verification_code, TestServer.get().lastCode(phone));
        setPassword(verify(a), "newpass2", "newpass2");
        TestServer.waitFor(login::isFinishing);
        assertEquals(uid, SharedUtil.getInstance().getUserId());
    }

    @Test
    public void changePasswordNeedsOldOneAndNewOneWorksAtNextLogin() {
        String phone = "13800000104";
        String uid = TestServer.loginApp(phone, "oldpass1");
        ModifyPasswordActivity m = TestServer.start(ModifyPasswordActivity.class, null);
        assertEquals("修改密码", m.getTitle().toString());
        // An empty old password, a three-character new one and a mismatch are caught on the click
        // itself, so their toasts are read at once; only the wrong old password needs the server
        // and is awaited.
        modify(m, "", "newpass2", "newpass2");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        modify(m, "oldpass1", "new", "new");
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        modify(m, "oldpass1", "newpass2", "newpass3");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        modify(m, "wrongold", "newpass2", "newpass2");
        waitToast("原密码错误");
        assertFalse(m.isFinishing());
        modify(m, "oldpass1", "newpass2", "newpass2");
        TestServer.waitFor(m::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Clearing the stored user id logs out locally, so LoginActivity can show that the old
        // password now fails and the new one returns the same uid.
        SharedUtil.getInstance().setUserId(null);
        LoginActivity login = TestServer.start(LoginActivity.class, null);
        login(login, phone, "oldpass1");
        waitToast("密码错误");
        login(login, phone, "newpass2");
        TestServer.waitFor(login::isFinishing);
        assertEquals(uid, SharedUtil.getInstance().getUserId());
    }

    private static void modify(ModifyPasswordActivity m, String old, String pwd, String again) {
        type(m, R.id.modifypwd_old_password, old);
        type(m, R.id.modifypwd_password, pwd);
        type(m, R.id.modifypwd_submit_password, again);
        click(m, R.id.modifypwd_submit);
    }

    private static void login(LoginActivity login, String phone, String pwd) {
        type(login, R.id.login_input_username, phone);
        type(login, R.id.login_input_password, pwd);
        click(login, R.id.login_input_submit);
    }
}
