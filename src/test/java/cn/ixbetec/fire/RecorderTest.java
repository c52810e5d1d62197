/*
 * Drives MainActivity's five-button recording screen and compares the Recorder's own state with
 * Robolectric's shadow MediaRecorder and MediaPlayer. It also checks FireApp's activity list
 * through back2MainActivity and exit. setUp gives every media source a 4000 ms duration and
 * collects the shadow of each MediaPlayer created, so tests can count players and inspect the
 * first one. Each tap idles the main looper so that posted work runs before anything is asserted.
 * tearDown closes every activity opened through TestServer.
 */
package cn.ixbetec.fire;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.ixbetec.fire.activitys.HelpActivity;
import cn.ixbetec.fire.activitys.MainActivity;
import cn.ixbetec.fire.sound.Recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

/**
 * 录音测试页（MainActivity）和 FireApp 的页面列表
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * Filled in creation order by the create listener; JUnit builds a new test instance per test,
     * so the list starts empty in every test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // MediaInfo(4000, 0) means a 4000 ms duration with no preparation delay, so playback can
        // start as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        TestServer.closeAll();
    }

    private <T extends Activity> T open(Class<T> cls) {
        return TestServer.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** 按布局里第 i 个按钮（startRecord, stopRecord, startPlay, pausePlay, stopPlay） */
    private static void tap(Activity a, int i) {
        // The layout root is child 0 of the content frame, and its i-th child is the button.
        // Reordering the layout therefore changes which index hits which button.
        ViewGroup root = a.findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(0)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Test
    public void recordPlayPauseStop() throws Exception {
        MainActivity main = open(MainActivity.class);
        Recorder rec = field(main, "mRecorder");
        tap(main, 0);
        assertEquals(Recorder.RECORDING_STATE, rec.state());
        // The platform recorder is read from the Recorder's private field so its shadow state and
        // output settings can be checked.
        ShadowMediaRecorder mr = shadowOf((MediaRecorder) field(rec, "mRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mr.getState());
        assertEquals(MediaRecorder.OutputFormat.AMR_WB, mr.getOutputFormat());
        assertEquals(rec.sampleFile().getAbsolutePath(), mr.getOutputPath());
        assertTrue(rec.sampleFile().getName().endsWith(".amr"));
        // Advances the fake clock by 3 seconds while recording; this is what makes sampleLength
        // come out as 3 after stopping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(main, 1);
        assertEquals(Recorder.IDLE_STATE, rec.state());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mr.getState());
        assertEquals(3, rec.sampleLength());

        tap(main, 2);
        assertEquals(Recorder.PLAYING_STATE, rec.state());
        // The first MediaPlayer created in this test is the one playing the sample.
        ShadowMediaPlayer player = players.get(0);
        assertEquals(toDataSource(rec.sampleFile().getAbsolutePath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        tap(main, 3);
        assertEquals(Recorder.PLAYING_PAUSED_STATE, rec.state());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // Resuming after a pause restarts the same player rather than creating a new one, so the
        // player count stays at 1.
        tap(main, 2);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1, players.size());
        tap(main, 4);
        assertEquals(Recorder.IDLE_STATE, rec.state());
        // Stopping playback releases the player to END and also finishes the activity.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(main.isFinishing());
    }

    @Test
    public void recorderRules() throws Exception {
        MainActivity main = open(MainActivity.class);
        Recorder rec = field(main, "mRecorder");
        // 没有录音时播放、暂停都不做事
        tap(main, 2);
        tap(main, 3);
        assertEquals(Recorder.IDLE_STATE, rec.state());
        assertTrue(players.isEmpty());
        // 存储卡挂载变化：停止录音并丢开录音
        tap(main, 0);
        // A media-eject broadcast during recording must stop it and discard the sample, leaving
        // sampleFile null.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Recorder.IDLE_STATE, rec.state());
        assertNull(rec.sampleFile());
        // 录音文件打不开时不进入播放
        tap(main, 0);
        tap(main, 1);
        // Robolectric throws this IOException when a player is given that data source, which
        // simulates an unreadable recording.
        ShadowMediaPlayer.addException(toDataSource(rec.sampleFile().getAbsolutePath()),
                new IOException("bad"));
        tap(main, 2);
        assertEquals(Recorder.IDLE_STATE, rec.state());
        // players.get(0) is this test's only player, because the earlier taps created none; the
        // failed open must still release it to END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void back2MainActivityFinishesAboveLastMain() {
        // The stack is built bottom to top as Main, Help, Main, Help; only activities above the
        // most recent MainActivity should finish, which here is just the top Help.
        MainActivity first = open(MainActivity.class);
        HelpActivity middle = open(HelpActivity.class);
        MainActivity last = open(MainActivity.class);
        HelpActivity top = open(HelpActivity.class);
        FireApp.getApp().back2MainActivity();
        assertTrue(top.isFinishing());
        assertFalse(last.isFinishing() || middle.isFinishing() || first.isFinishing());
    }

    @Test
    public void exitFinishesListedActivities() {
        MainActivity main = open(MainActivity.class);
        HelpActivity help = open(HelpActivity.class);
        // This activity is created and fully destroyed on its own before exit, and it must not be
        // finished again by exit.
        ActivityController<HelpActivity> gone = Robolectric.buildActivity(HelpActivity.class).setup();
        gone.pause().stop().destroy();
        FireApp.getApp().exit();
        assertTrue(main.isFinishing() && help.isFinishing());
        assertFalse(gone.get().isFinishing());
    }
}
