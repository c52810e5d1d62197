/*
 * Tests several screens against TestServer: settings navigation and logout, push switches, and
 * push broadcasts. It also covers step-on notifications in MessageActivity, retrying a failed
 * page, feedback submission and the help question list. Login state lives in SharedUtil and in
 * SvrVolley's common headers, and several tests check both. Push switches are checked in the
 * static fields of MiPushClient after PushActivity is torn down. The started helper asserts the
 * started activity's class and returns the intent, so the test can go on to launch that screen
 * through TestServer.start.
 */
package cn.ixbetec.fire;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.rayboot.svr.SvrVolley;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.ixbetec.common.utils.DeviceUuidFactory;
import cn.ixbetec.common.utils.NetworkUtil;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.activitys.DynamicDetailActivity;
import cn.ixbetec.fire.activitys.EditMineDataActivity;
import cn.ixbetec.fire.activitys.FeedbackActivity;
import cn.ixbetec.fire.activitys.HelpActivity;
import cn.ixbetec.fire.activitys.HomeActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.activitys.MessageActivity;
import cn.ixbetec.fire.activitys.PushActivity;
import cn.ixbetec.fire.activitys.SettingActivity;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestServer.closeAll();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails the test when the intent targets any other class, then returns the same intent
     * unchanged for chaining.
     */
    private static Intent started(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Uses a controller rather than a bare activity, so the test can pause and resume the
        // screen after logging in.
        ActivityController<SettingActivity> c = TestServer.open(SettingActivity.class, null);
        SettingActivity s = c.get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        // While logged out, logout is hidden and the first row leads to LoginActivity.
        assertEquals(View.GONE, s.findViewById(R.id.btn_logout).getVisibility());
        rows.getChildAt(0).performClick();
        started(LoginActivity.class, shadowOf(s).getNextStartedActivity());

        String uid = TestServer.loginApp("13811110010", "pw6b");
        // Login happens after the screen was created; pause and resume make it refresh, after
        // which logout shows.
        c.pause().resume();
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_logout).getVisibility());
        rows.getChildAt(0).performClick();
        Intent edit = started(EditMineDataActivity.class, shadowOf(s).getNextStartedActivity());
        // Once logged in, the first row opens EditMineDataActivity carrying the current user as a
        // UserSaveObj.
        assertEquals(uid, ((UserSaveObj) edit.getSerializableExtra("obj")).getUserId());
        List<Class<? extends Activity>> screens = Arrays.asList(PushActivity.class, HelpActivity.class, FeedbackActivity.class);
        // 打开的页面以这一行的名字为标题
        for (int i = 0; i < screens.size(); i++) {
            TextView row = (TextView) rows.getChildAt(i + 1);
            row.performClick();
            Activity screen = TestServer.start(screens.get(i), started(screens.get(i), shadowOf(s).getNextStartedActivity()));
            assertEquals(row.getText().toString(), screen.getTitle().toString());
        }
    }

    @Test
    public void logoutClearsUserAndMineTabShowsLogin() {
        TestServer.loginApp("13811110011", "pw6b");
        HomeActivity home = TestServer.start(HomeActivity.class, null);
        assertEquals(View.GONE, home.findViewById(R.id.login).getVisibility());
        home.findViewById(R.id.btn_left).performClick();
        SettingActivity s = TestServer.start(SettingActivity.class, started(SettingActivity.class, shadowOf(home).getNextStartedActivity()));
        // Logout finishes the settings screen, clears the stored user id and sets the uid header
        // to an empty string.
        s.findViewById(R.id.btn_logout).performClick();
        assertTrue(s.isFinishing());
        assertNull(SharedUtil.getInstance().getUserId());
        assertEquals("", SvrVolley.getInstance().getCommonHeaders().get("uid"));
        // Home updates only after the main looper runs: the login entry shows again and the name
        // view hides.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mine_name).getVisibility());
    }

    @Test
    public void pushSwitchesAreKeptAndApplied() {
        // Resets a static flag so registration left over from another test cannot pass the check
        // below.
        MiPushClient.registered = false;
        ActivityController<PushActivity> c = TestServer.open(PushActivity.class, null);
        ToggleButton voice = (ToggleButton) c.get().findViewById(R.id.push_voice);
        // Voice is on by default; turning it off is stored in SharedUtil at once.
        assertTrue(voice.isChecked());
        voice.performClick();
        assertFalse(SharedUtil.getInstance().getPushVoice());
        // The settings are applied only when the screen is destroyed: push registers with the
        // device id as alias, and the notification type becomes 2 with voice off.
        c.pause().stop().destroy();
        assertTrue(MiPushClient.registered);
        assertEquals(new DeviceUuidFactory(app).getDeviceId(), MiPushClient.alias);
        assertEquals(2, MiPushClient.localNotificationType);

        // Reopening reads the stored value back, so the voice toggle now starts unchecked.
        c = TestServer.open(PushActivity.class, null);
        assertFalse(((ToggleButton) c.get().findViewById(R.id.push_voice)).isChecked());
        c.get().findViewById(R.id.push_open).performClick();
        assertFalse(SharedUtil.getInstance().getPushOpen());
        // With push turned off, leaving the screen unregisters push and clears the alias.
        c.pause().stop().destroy();
        assertFalse(MiPushClient.registered);
        assertNull(MiPushClient.alias);
    }

    @Test
    public void pushMessagesReachTheApp() {
        // A clicked notification that carries an index opens DynamicDetailActivity for that index.
        // NEW_TASK is needed because it is started from the application context, not from an
        // activity.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("content", "新曝光")
                .putExtra("index", "7").putExtra(PushMessageReceiver.EXTRA_NOTIFICATION_CLICKED, true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = started(DynamicDetailActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("7", detail.getStringExtra("index"));
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A message with no index and no clicked flag only shows its content as a toast and starts
        // nothing.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("content", "您有新消息"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您有新消息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stepOnMyExposureBecomesMessageThatOpensDetail() {
        // Opening messages while logged out shows the not-logged-in toast.
        TestServer.start(MessageActivity.class, null);
        assertEquals("还未登陆", ShadowToast.getTextOfLatestToast());

        String me = TestServer.loginApp("13811110012", "pw6b");
        String other = TestServer.register("13811110013", "pw6b");
        TestServer.post("upload_exposure", me, "plate", "皖A6B012", "voiceUrl", "audio/6b.amr");
        // Pulls the first exposure index out of the raw my_exposure JSON with a regex on the
        // "index" field.
        Matcher m = Pattern.compile("\"index\":\"(\\d+)\"")
                .matcher(TestServer.post("my_exposure", me, "pageSize", "10", "currentPage", "1"));
        assertTrue(m.find());
        // The other user steps on the exposure, which should produce a message for the owner.
        TestServer.post("disgusting", other, "index", m.group(1));

        MessageActivity a = TestServer.start(MessageActivity.class, null);
        assertEquals("消息", a.getTitle().toString());
        TestServer.waitFor(() -> a.findViewById(R.id.message_info) != null);
        // The sender shows as the user prefix plus the other user's id, and the text names the
        // exposed plate.
        assertEquals("用户" + other, text(a, R.id.message_name));
        assertEquals("踩了您曝光的皖A6B012", text(a, R.id.message_info));
        a.findViewById(R.id.message_info).performClick();
        assertEquals(m.group(1), started(DynamicDetailActivity.class, shadowOf(a).getNextStartedActivity())
                .getStringExtra("index"));
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() {
        String me = TestServer.loginApp("13811110015", "pw6b");
        String other = TestServer.register("13811110016", "pw6b");
        // Uploads 11 exposures (i from 10 to 20). A page size of 20 returns all their indexes, so
        // stepping on each gives 11 messages, and the first page shows 10.
        for (int i = 10; i < 21; i++) {
            TestServer.post("upload_exposure", me, "plate", "皖A6C0" + i);
        }
        Matcher m = Pattern.compile("\"index\":\"(\\d+)\"")
                .matcher(TestServer.post("my_exposure", me, "pageSize", "20", "currentPage", "1"));
        while (m.find()) {
            TestServer.post("disgusting", other, "index", m.group(1));
        }
        PullRefreshLoadRecyclerView p = (PullRefreshLoadRecyclerView) TestServer.start(MessageActivity.class, null)
                .findViewById(R.id.ptr_layout);
        TestServer.waitFor(() -> StationTest.count(p) == 10);
        // 加载第二页失败：加载更多收起，再滚到底还是要第二页
        SvrVolley.getInstance().setCommonHeaders(Collections.singletonMap("uid", "none"));
        StationTest.recycler(p).scrollBy(0, 100000);
        TestServer.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, p.getLoadMoreView().getVisibility());
        // Restores the real headers, scrolls up slightly and back to the bottom. Reaching 11 items
        // shows that page 2 was asked for again rather than skipped.
        SvrVolley.getInstance().setCommonHeaders(NetworkUtil.getHttpHeaders());
        StationTest.recycler(p).scrollBy(0, -50);
        StationTest.recycler(p).scrollBy(0, 100000);
        TestServer.waitFor(() -> StationTest.count(p) == 11);
    }

    @Test
    public void feedbackReachesServerAndEmptyIsRefused() {
        String uid = TestServer.loginApp("13811110014", "pw6b");
        FeedbackActivity f = TestServer.start(FeedbackActivity.class, null);
        View send = f.findViewById(R.id.btnAccept);
        // An empty submission shows the not-empty string resource and keeps the screen open.
        send.performClick();
        assertEquals(f.getString(R.string.feed_back_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        ((EditText) f.findViewById(R.id.etFeedback)).setText("定位不准");
        send.performClick();
        // The send button is disabled while the request is in flight, which blocks duplicate
        // submissions.
        assertFalse(send.isEnabled());
        TestServer.waitFor(f::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The server must have recorded the text together with the logged-in uid.
        assertTrue(TestServer.get().feedbacks().stream()
                .anyMatch(x -> "定位不准".equals(x.get("feedback")) && uid.equals(x.get("uid"))));
    }

    @Test
    public void tappedQuestionShowsItsAnswer() {
        HelpActivity h = TestServer.start(HelpActivity.class, null);
        ExpandableListView list = (ExpandableListView) h.findViewById(R.id.expand_ListView);
        String[] questions = h.getResources().getStringArray(R.array.help_question);
        String[] answers = h.getResources().getStringArray(R.array.answers);
        // Row 0 is a header showing help_answer0, so every question sits one row lower than its
        // array index.
        assertEquals(h.getString(R.string.help_answer0), row(list, 0, R.id.tv_answer));
        // 头部之后第i个问题在第i+1行，点开后回答在它下面一行，再点收起
        for (int i = 0; i < questions.length; i++) {
            assertEquals(questions[i], row(list, i + 1, android.R.id.text1));
            // The first click expands question i so its answer appears at row i+2. The second
            // click collapses it again, keeping the next question at the position the loop
            // expects.
            list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(answers[i], row(list, i + 2, R.id.tv_answer));
            list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With every group collapsed, the list holds the header plus one row per question.
        assertEquals(questions.length + 1, list.getCount());
    }

    /**
     * getChildAt counts visible child views, so this only matches list positions while the list is
     * scrolled to the top and all rows fit on screen.
     */
    private static String row(ExpandableListView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }
}
