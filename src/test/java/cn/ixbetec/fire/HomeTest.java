package cn.ixbetec.fire;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.xiaomi.mipush.sdk.MiPushClient;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import cn.ixbetec.common.utils.DeviceUuidFactory;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.activitys.ExposureActivity;
import cn.ixbetec.fire.activitys.HomeActivity;
import cn.ixbetec.fire.activitys.SettingActivity;
import cn.ixbetec.fire.fragments.ExposureDynamicFragment;
import cn.ixbetec.fire.fragments.UploadSuccessFragment;
import cn.ixbetec.fire.models.CityNumberObj;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ActivityController<HomeActivity> home;
    private HomeActivity a;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // ButterKnife防连点的开关是静态的，前一个测试点击后没等主线程跑完就会一直关着
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        a = home.get();
        shadowOf(getMainLooper()).idle();
        shadowOf(a).getNextStartedActivity(); // 权限申请
    }

    @After
    public void tearDown() {
        settle(a.getSupportFragmentManager().getFragments());
        home.pause().stop().destroy();
    }

    /** 关首页前等列表的请求有了应答：页面不取消请求，晚到的应答会落到下一个测试里已解绑的视图上 */
    static void settle(List<Fragment> fragments) {
        for (Fragment f : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (f == null) {
                continue;
            }
            if (f instanceof ExposureDynamicFragment || f instanceof UploadSuccessFragment) {
                View loading = f.getView().findViewById(R.id.layout_loading);
                TestServer.waitFor(() -> loading.getVisibility() != View.VISIBLE);
            }
            settle(f.getChildFragmentManager().getFragments());
        }
    }

    private static List<CityNumberObj> cities() {
        return new Select().from(CityNumberObj.class).execute();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startImportsNumbersOnceAndAppliesPushSetting() {
        FireApp app = (FireApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(54, cities().size());
        assertEquals("合肥", cities().get(0).getCity());
        assertEquals("皖A", cities().get(0).getNumber());

        // 再次启动：不再导入；推送按设置注册、设提醒方式或注销
        MiPushClient.registered = false;
        SharedUtil.getInstance().setPushVoice(false);
        app.onCreate();
        assertEquals(54, cities().size());
        assertTrue(MiPushClient.registered);
        assertEquals(new DeviceUuidFactory(app).getDeviceId(), MiPushClient.alias);
        assertEquals(2, MiPushClient.localNotificationType);

        SharedUtil.getInstance().setPushOpen(false);
        app.onCreate();
        assertFalse(MiPushClient.registered);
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
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent pause = sent.get(sent.size() - 1);
        assertEquals("com.wedo.mediaplayer.playduration", pause.getAction());
        assertEquals(5, pause.getIntExtra("state", 0));
        // 左键只在“我的”页有用
        a.findViewById(R.id.btn_left).performClick();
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
        other.pause().stop().destroy();
    }
}
