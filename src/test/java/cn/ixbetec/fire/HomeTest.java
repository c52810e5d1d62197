/*
 * Robolectric tests of the home screen: what starting the app requests and imports, how the two
 * tabs change the ViewPager page and the toolbar, and the press-back-twice exit. setUp starts
 * HomeActivity through TestServer, idles the main looper and keeps the first activity it launched.
 * Each test then works on that one instance, and tearDown calls TestServer.closeAll.
 */
package cn.ixbetec.fire;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.ixbetec.fire.activitys.ExposureActivity;
import cn.ixbetec.fire.activitys.HomeActivity;
import cn.ixbetec.fire.activitys.SettingActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The HomeActivity started in setUp; text and shown read their views from it.
     */
    private HomeActivity a;
    /**
     * The first activity HomeActivity started while the looper was idled; popping it here means
     * later getNextStartedActivity calls see only what comes after it.
     */
    private Intent permissions;

    @Before
    public void setUp() {
        TestServer.get();
        a = TestServer.start(HomeActivity.class, null);
        // Idling first lets anything the activity posts while starting run before the next line
        // reads the started activities.
        shadowOf(getMainLooper()).idle();
        permissions = shadowOf(a).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        TestServer.closeAll();
    }

    private static String cities() {
        // COUNT(*) comes back as text, so callers compare it with the string "54".
        return TestServer.column("SELECT COUNT(*) FROM CityNumberObj");
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startAsksForLocationAndImportsNumbersOnce() {
        // 录音页、附近和黑榜都要定位
        assertTrue(Arrays.asList(permissions.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        FireApp app = (FireApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("54", cities());
        assertEquals("皖A", TestServer.column("SELECT number FROM CityNumberObj WHERE city = ?", "合肥"));

        // 再次启动：不再导入
        app.onCreate();
        assertEquals("54", cities());
    }

    @Test
    public void tabsSwitchPagesAndToolbars() {
        ViewPager pager = (ViewPager) a.findViewById(R.id.home_viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("我的", text(R.id.tv_center));
        assertEquals("设置", text(R.id.btn_left));
        assertEquals("消息", text(R.id.btn_right));
        assertFalse(shown(R.id.iv_right));

        a.findViewById(R.id.btn_exposure).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("曝光台", text(R.id.tv_center));
        assertTrue(shown(R.id.iv_right));
        assertFalse(shown(R.id.btn_left) || shown(R.id.btn_right));
        // Only the newest broadcast is checked, since the tab switch is expected to send it;
        // getIntExtra falls back to 0, so a broadcast without a state extra fails the check for 5.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent pause = sent.get(sent.size() - 1);
        assertEquals("com.wedo.mediaplayer.playduration", pause.getAction());
        assertEquals(5, pause.getIntExtra("state", 0));
        // 左键只在“我的”页有用
        a.findViewById(R.id.btn_left).performClick();
        // Idling runs anything the click posted, so the null below means nothing was started
        // rather than not started yet.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.btn_mine).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("我的", text(R.id.tv_center));
        a.findViewById(R.id.btn_left).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() throws InterruptedException {
        // An extra screen built before the presses lets the test check that exiting also finishes
        // activities other than HomeActivity.
        ActivityController<ExposureActivity> other = Robolectric.buildActivity(ExposureActivity.class).setup();
        a.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 超过2秒的第二次只是重来
        Thread.sleep(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());

        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(other.get().isFinishing());
        // The extra activity is driven through pause, stop and destroy so its lifecycle ends
        // inside this test.
        other.pause().stop().destroy();
    }
}
