/*
 * Robolectric tests of DynamicDetailActivity, the page for one exposure looked up by index. One
 * test checks the shown fields and voice playback through VoicePlayService, covering a read error,
 * slow preparation, seeking while paused and release on destroy; one checks that stepping on an
 * exposure by button or by drag needs a login and is sent once; one checks what the page hands to
 * the share dialog. Exposures are uploaded by a second user registered in setUp.
 */
package cn.ixbetec.fire;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.ixbetec.fire.activitys.DynamicDetailActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.dialogs.ShareDialog;
import cn.ixbetec.fire.sound.VoicePlayService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private Application app;
    private String other;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        other = TestServer.register("13644440001", "pw0001");
    }

    @After
    public void tearDown() {
        TestServer.closeAll();
    }

    /** 另一个用户曝光一个车牌，返回曝光index */
    static String expose(String uid, String plate, String... more) {
        // Puts plate first and then the given key-value pairs, e.g. two extra pairs make six
        // entries.
        String[] kv = new String[more.length + 2];
        kv[0] = "plate";
        kv[1] = plate;
        System.arraycopy(more, 0, kv, 2, more.length);
        TestServer.post("upload_exposure", uid, kv);
        // The search response is scanned for the first quoted numeric index, so plates must be
        // distinct for the match to be the new exposure.
        Matcher m = Pattern.compile("\"index\":\"(\\d+)\"")
                .matcher(TestServer.post("search", null, "keyWord", plate, "dynamicType", "1"));
        assertTrue(m.find());
        return m.group(1);
    }

    private DynamicDetailActivity open(String index) {
        final DynamicDetailActivity a = TestServer.start(DynamicDetailActivity.class,
                new Intent(app, DynamicDetailActivity.class).putExtra("index", index));
        // Waits for the plate text, which appears once the detail request has returned.
        TestServer.waitFor(() -> text(a, R.id.tv_number).length() > 0);
        return a;
    }

    private static String text(DynamicDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int count(String index) {
        // disgustingNum is the server's step count, read back to check what the page sent.
        Matcher m = Pattern.compile("\"disgustingNum\":(\\d+)")
                .matcher(TestServer.post("get_exposure_detail", null, "index", index));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private VoicePlayService service;

    /**
     * Robolectric only records started services, so the test creates VoicePlayService once,
     * keeping the same instance and its player across calls, and hands it each recorded intent
     * before draining the main looper.
     */
    private void runService() {
        Intent i = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(VoicePlayService.class, i).create().get();
        }
        service.onStartCommand(i, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailByIndexShowsExposureAndPlaysVoice() {
        String index = expose(other, "wk800101", "areaCode", "合肥市", "address", "长江路", "exposureType", "闯红灯",
                "detail", "乱停车", "timestamp", "1500000000", "voiceUrl", "audio/k801.amr", "voiceLength", "12.7");
        DynamicDetailActivity a = open(index);
        assertEquals("WK·800101", text(a, R.id.tv_number));
        // The timestamp is in seconds and is shown in local time, to the minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1500000000000L)), text(a, R.id.tv_date));
        assertEquals("合肥长江路", text(a, R.id.tv_address));
        assertEquals("闯红灯", text(a, R.id.tv_rule));
        assertEquals("乱停车", text(a, R.id.tv_msg));
        // 12.7 seconds shows as 12, so the fraction is dropped.
        assertEquals("时长：12秒", text(a, R.id.tv_play_time));
        assertEquals(View.GONE, a.findViewById(R.id.btn_apply).getVisibility());

        String url = TestServer.get().baseUrl() + "oss/audio/k801.amr";
        // One-element array so the lambda can keep the shadow of the player the service creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekbar);
        View play = a.findViewById(R.id.iv_play_stop);
        // 录音读不出：提示，播放键可以再点
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException());
        play.performClick();
        runService();
        assertEquals("抱歉，录音文件异常", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isClickable());
        ShadowMediaPlayer.resetStaticState();
        // 网络慢：准备要1秒，准备在后台，主线程不等
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 1000));
        play.performClick();
        assertEquals(url, shadowOf(app).peekNextStartedService().getStringExtra("voicePath"));
        long clock = SystemClock.uptimeMillis();
        runService();
        // An unchanged clock shows that runService returned without waiting out the 1 s
        // preparation.
        assertEquals(clock, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A max of 5000 matches the duration, so preparation finished and the bar was sized from
        // it.
        TestServer.waitFor(() -> seekBar.getMax() == 5000);
        // This click pauses playback before the seek.
        play.performClick();
        runService();
        // 暂停时拖到2秒，再播放时进度从2秒走
        seekBar.setProgress(2000);
        // setProgress alone does not call onStopTrackingTouch, so the end of a drag is simulated
        // directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        runService();
        // Reset to 0 so that reaching 2000 later can only come from playback resuming at the seek
        // point.
        seekBar.setProgress(0);
        play.performClick();
        runService();
        TestServer.waitFor(() -> seekBar.getProgress() == 2000 && "00:02".equals(text(a, R.id.tv_play_time)));
        // 服务停下时放掉播放器
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void stepOnByButtonOrDragSendsOnce() {
        String first = expose(other, "wk800201");
        String second = expose(other, "wk800202");
        DynamicDetailActivity a = open(first);
        a.findViewById(R.id.btn_step_on).performClick();
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        TestServer.loginApp("13644440002", "pw0002");
        // Lets the activity see the login before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_step_on).performClick();
        TestServer.waitFor(() -> "踩1".equals(text(a, R.id.btn_step_on)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_shot_bullet).getVisibility());
        // Button text, bullet image and server count all show a single step.
        assertEquals(1, count(first));

        // 详情还没返回时（服务器的锁拿在这里）拖动：不崩，也不发送
        DynamicDetailActivity early;
        synchronized (TestServer.get()) {
            early = TestServer.start(DynamicDetailActivity.class,
                    new Intent(app, DynamicDetailActivity.class).putExtra("index", second));
            drag(early);
        }
        TestServer.waitFor(() -> text(early, R.id.tv_number).length() > 0);
        // Zero after the page has loaded shows that the early drag sent nothing.
        assertEquals(0, count(second));

        DynamicDetailActivity b = open(second);
        drag(b);
        TestServer.waitFor(() -> "踩1".equals(text(b, R.id.btn_step_on)));
        assertEquals(1, count(second));

        // 服务器已记下踩过：再点只提示
        DynamicDetailActivity c = open(first);
        c.findViewById(R.id.btn_step_on).performClick();
        assertEquals("您已经踩了", ShadowToast.getTextOfLatestToast());
        assertEquals("踩1", text(c, R.id.btn_step_on));
    }

    private static void drag(DynamicDetailActivity a) {
        View drag = a.findViewById(R.id.ll_drag_child);
        // Child 1 of the drag area is the view the drag starts on.
        View gun = ((android.view.ViewGroup) drag).getChildAt(1);
        // Centre of that child in the drag area's coordinates, since getX and getY are relative to
        // the parent.
        float x = gun.getX() + gun.getWidth() / 2f, y = gun.getY() + gun.getHeight() / 2f;
        touch(drag, MotionEvent.ACTION_DOWN, x, y);
        touch(drag, MotionEvent.ACTION_MOVE, x - 200, y);
        touch(drag, MotionEvent.ACTION_UP, x - 200, y);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void shareHandsOverTitleTextAndAddress() {
        DynamicDetailActivity a = open(expose(other, "wk800301"));
        a.findViewById(R.id.tv_share).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Private fields read by reflection show what the page passed to the dialog.
        assertEquals("开腔", ReflectionHelpers.getField(dialog, "title"));
        assertEquals(a.getString(R.string.share_content), ReflectionHelpers.getField(dialog, "text"));
        assertEquals("http://www.share-host.example/mobile/download.html", ReflectionHelpers.getField(dialog, "url"));
        dialog.findViewById(R.id.share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a share target closes the dialog and reports success.
        assertFalse(dialog.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
