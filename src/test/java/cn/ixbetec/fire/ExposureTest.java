/*
 * Robolectric end-to-end tests for the traffic-exposure app: recording voice reports, listing,
 * playing and deleting local recordings, uploading them with plate, area and type, and managing
 * the user's uploads on the server. setUp fakes the microphone, GPS fix, geocoder and media
 * durations, and TestServer stands in for the backend and object store. Most tests open
 * HomeActivity, find fragments inside the "mine" pager, and follow started activities and services
 * by hand through the helpers. Background work is awaited with TestServer.waitFor polling, and the
 * main looper is idled explicitly after each click. Started services are collected and run by
 * runServices, because Robolectric does not run them on its own.
 */
package cn.ixbetec.fire;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cn.ixbetec.fire.activitys.ExposureActivity;
import cn.ixbetec.fire.activitys.ExposureDetailActivity;
import cn.ixbetec.fire.activitys.HomeActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.activitys.QuickAddressActivity;
import cn.ixbetec.fire.events.LoginSuccessEvent;
import cn.ixbetec.fire.events.RefreshLocalExposureEvent;
import cn.ixbetec.fire.events.UploadSuccessEvent;
import cn.ixbetec.fire.fragments.ExposureDynamicFragment;
import cn.ixbetec.fire.fragments.LocalExposureFragment;
import cn.ixbetec.fire.fragments.MyUploadFragment;
import cn.ixbetec.fire.fragments.UploadSuccessFragment;
import cn.ixbetec.fire.models.DynamicItem;
import cn.ixbetec.fire.models.DynamicResponse;
import cn.ixbetec.fire.models.LocalExposureObj;
import cn.ixbetec.fire.oss.uploadservice.UploadService;
import cn.ixbetec.fire.sound.VoicePlayService;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.quickindex.AddressItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Geo shadow is installed for every test here, so reverse geocoding never depends on a real
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExposureTest.Geo.class)
public class ExposureTest {

    /** 地址解析：固定的合肥地址 */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Reporting the geocoder as present lets the app take its geocoding path.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max count and always returns one address with the fixed
         * locality and address line, which later tests compare against.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("合肥市");
            a.setAddressLine(0, ADDRESS);
            return Collections.singletonList(a);
        }
    }

    private static final String ADDRESS = "安徽省合肥市蜀山区长江西路";
    /**
     * Fields are per-test instances; players collects every MediaPlayer created during a test, in
     * creation order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MediaPlayer> players = new ArrayList<>();
    private ServiceController<VoicePlayService> player;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // Obtains the shared TestServer before each test; tearDown releases everything through
        // closeAll.
        TestServer.get();
        // 麦克风：3秒的数据（16kHz 16位），之后没有新数据
        final AtomicInteger left = new AtomicInteger(96000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // getAndAdd returns the value before subtracting, so with 4096-byte reads the
                // first read yields 4096 and leaves 91904; after 23 full reads 1792 remain and are
                // returned; later reads see a negative remainder.
                int n = Math.min(size, left.getAndAdd(-size));
                // Once the 96000 bytes (3 s × 16000 samples × 2 bytes) are used up, a short sleep
                // keeps the recording thread from spinning while it gets zero-length reads.
                if (n <= 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                }
                return Math.max(n, 0);
            }
        });
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.82);
        fix.setLongitude(117.22);
        // The fix is stamped with the current time, so it is recent when the activity reads it.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Every data source reports a 3000 ms duration, which is why seek bars get a max of 3000.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records each created player so tests can check its playing state and data source.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    }

    private void home() {
        home = open(HomeActivity.class, null);
        // Launching home starts a permission-request activity; consuming it here means later
        // started() calls see the next activity, not that one.
        shadowOf(home.get()).getNextStartedActivity(); // 权限申请
    }

    @After
    public void tearDown() {
        // Only set when runServices has started the shared play service during the test.
        if (player != null) {
            player.destroy();
        }
        TestServer.closeAll();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
        ActivityController<T> ctl = TestServer.open(c, intent);
        // Idles the main looper so work posted during activity creation runs before the test looks
        // at views.
        shadowOf(getMainLooper()).idle();
        return ctl;
    }

    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
        Intent intent = started(from, c);
        return open(c, intent);
    }

    private static Intent started(Activity from, Class<? extends Activity> c) {
        // Pops the next started activity and asserts it targets class c, returning its intent so
        // it can be launched.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches the home activity's top-level fragments and, inside MyUploadFragment, its child
     * pages; fails with an AssertionError naming the class if none matches.
     */
    private <T extends Fragment> T mine(Class<T> c) {
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
            if (f instanceof MyUploadFragment) {
                for (Fragment g : f.getChildFragmentManager().getFragments()) {
                    if (c.isInstance(g)) {
                        return c.cast(g);
                    }
                }
            }
        }
        throw new AssertionError(c);
    }

    private int minePage() {
        // The tests below read page 0 as the network list and page 1 as the local list.
        return ((ViewPager) mine(MyUploadFragment.class).getView().findViewById(R.id.viewpager)).getCurrentItem();
    }

    private RecyclerView list(Class<? extends Fragment> c) {
        return (RecyclerView) mine(c).getView().findViewById(R.id.recyclerView);
    }

    private static int count(RecyclerView rv) {
        // A hidden list or one without an adapter counts as empty, so "no data" states read as 0.
        return rv.getVisibility() != View.VISIBLE || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** 运行页面启动的服务：上传服务各自一个，播放服务共用一个 */
    private void runServices() {
        // Drains every service intent started so far. Each upload gets its own UploadService,
        // while all play commands go to one VoicePlayService, so one player keeps its state across
        // play, pause and switch commands.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(UploadService.class.getName())) {
                Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1);
            } else {
                if (player == null) {
                    player = Robolectric.buildService(VoicePlayService.class, i).create();
                }
                player.withIntent(i).startCommand(0, 1);
            }
        }
        idle();
    }

    /** 本地录音：wav为1秒16kHz PCM，否则是不能变声的数据 */
    private LocalExposureObj saveLocal(String time, String city, boolean wav) throws Exception {
        // The file name comes from the time string, and the extension marks the content: wav holds
        // real PCM, amr holds 100 zero bytes the voice changer cannot use.
        File f = new File(app.getFilesDir(), time + (wav ? ".wav" : ".amr"));
        // 32044 bytes is a 44-byte header plus 32000 data bytes, that is 1 second of 16 kHz 16-bit
        // mono.
        ByteBuffer b = ByteBuffer.allocate(wav ? 32044 : 100).order(ByteOrder.LITTLE_ENDIAN);
        if (wav) {
            // RIFF size 32036 is the file length minus 8; the fmt chunk is 16 bytes, PCM format 1,
            // one channel, 16000 Hz, byte rate 32000, block align 2, 16 bits, then a data chunk of
            // 32000.
            b.put("RIFF".getBytes()).putInt(32036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(32000);
            // Fills the samples with a position-based pattern, so the audio is not silent and the
            // voice changer has something to work on.
            while (b.hasRemaining()) {
                b.putShort((short) (b.position() * 97));
            }
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        // The changer path is the voice path plus "_change.wav"; the record is stored with the
        // fixed address and the coordinates used by the location fix.
        LocalExposureObj o = new LocalExposureObj(time, "1", f.getPath(), f.getPath() + "_change.wav",
                city, ADDRESS, "31.82", "117.22", "", "");
        o.save();
        return o;
    }

    /** 打开首页的“本地”页，等到列出n条 */
    private RecyclerView localList(int n) {
        home();
        // Clicks the local tab in the mine fragment, then waits for the asynchronous load to reach
        // n rows.
        click(mine(MyUploadFragment.class).getView().findViewById(R.id.exposure_local));
        RecyclerView rv = list(LocalExposureFragment.class);
        TestServer.waitFor(() -> count(rv) == n);
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        // Scrolling alone does not make view holders; measuring and laying out at 480x800 binds
        // the rows so position i has a holder.
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** 最新对话框的文字，并点它的按钮（true为确定） */
    private static String answerDialog(boolean ok) {
        // Reads the message of the most recently shown dialog, then presses its positive or
        // negative button and idles.
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
        click(d.findViewById(ok ? R.id.dialog_positive_button : R.id.dialog_negative_button));
        return msg;
    }

    private static DynamicItem mineOnServer(String uid, int i) throws Exception {
        // Asks the server for the user's exposures, parses them with LoganSquare and returns entry
        // i.
        return LoganSquare.parse(TestServer.post("my_exposure", uid), DynamicResponse.class).getMyExposure().get(i);
    }

    @Test
    public void recordIsSavedWithLocationAndListedAsLocal() throws Exception {
        home();
        // The record button on home starts ExposureActivity, which is then launched from the
        // captured intent.
        click(home.get().findViewById(R.id.btn_want_record));
        ExposureActivity rec = next(home.get(), ExposureActivity.class).get();
        // The location label fills in asynchronously from the GPS fix and the geocoder shadow.
        TestServer.waitFor(() -> text(rec, R.id.tv_exposure_location).equals(ADDRESS));
        Button btn = (Button) rec.findViewById(R.id.btn_exposure_record);
        click(btn);
        // A first click starts recording and relabels the button as the stop action.
        assertEquals("停止录音", btn.getText().toString());
        // Advancing 3 seconds lets the fake microphone deliver all its data before the second
        // click stops and saves.
        shadowOf(getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        click(btn);
        assertTrue(rec.isFinishing());

        List<LocalExposureObj> all = LocalExposureObj.getAll();
        assertEquals(1, all.size());
        LocalExposureObj o = all.get(0);
        // Voice time is in whole seconds: 96000 data bytes at 32000 bytes per second gives 3.
        assertEquals("3", o.getVoiceTime());
        assertEquals("合肥市", o.getCity());
        assertEquals(ADDRESS, o.getLocated());
        assertEquals("31.82", o.getLatitude());
        assertEquals("117.22", o.getLongitude());
        // The record time is epoch milliseconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(o.getTime())) < 60000);
        assertTrue(o.getVoiceChangerPath().endsWith("_change.wav"));
        RandomAccessFile wav = new RandomAccessFile(o.getVoicePath(), "r");
        byte[] head = new byte[44];
        wav.readFully(head);
        // A 44-byte WAV header followed by exactly the 96000 bytes the fake microphone provided.
        assertEquals(44 + 96000, wav.length());
        wav.close();
        assertEquals("RIFFWAVE", new String(head, 0, 4) + new String(head, 8, 4));
        // Bytes 24 and 25 are the low half of the little-endian sample rate; 16000 fits in 16
        // bits, so they alone give 16000.
        assertEquals(16000, (head[24] & 0xff) | (head[25] & 0xff) << 8);

        // 首页切到“本地”并列出
        RecyclerView rv = list(LocalExposureFragment.class);
        TestServer.waitFor(() -> count(rv) == 1);
        // Saving a recording switches the mine pager to page 1, the local list.
        assertEquals(1, minePage());
        assertEquals("时长：3秒", ((TextView) row(rv, 0).findViewById(R.id.exposure_length)).getText().toString());
    }

    @Test
    public void recordingTooShortOrLeftIsNotKept() {
        ActivityController<ExposureActivity> recording = open(ExposureActivity.class, null);
        ExposureActivity rec = recording.get();
        Button btn = (Button) rec.findViewById(R.id.btn_exposure_record);
        // Start and an immediate stop give a recording that is too short: a toast appears and the
        // activity stays open.
        click(btn);
        click(btn);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());
        // Starting again and leaving the activity mid-recording must delete the partial file in
        // the music directory and save no record.
        click(btn);
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        File[] files = rec.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC).listFiles();
        assertEquals(1, files.length);
        recording.pause().stop().destroy();
        assertFalse(files[0].exists());
        assertTrue(LocalExposureObj.getAll().isEmpty());
    }

    @Test
    public void recordingStopsAndIsSavedAtTheSizeLimit() throws Exception {
        // Replaces the 3-second source with the shadow's default one, so the recording keeps
        // getting data until the limit.
        ShadowAudioRecord.clearSource();
        ExposureActivity rec = open(ExposureActivity.class, null).get();
        rec.findViewById(R.id.btn_exposure_record).performClick();
        // Jumping the clock 180 seconds puts the recording at its time limit; the expected file is
        // 180 s × 32000 bytes plus the 44-byte header.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(180));
        File f = rec.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC).listFiles()[0];
        long max = 32000L * 180 + 44;
        // 等录音线程写满（最多10秒）；这里不跑主线程，停止要等写满
        for (long end = System.currentTimeMillis() + 10000; f.length() < max && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        TestServer.waitFor(rec::isFinishing);
        assertEquals(max, f.length());
        // The saved record states the limit, 180 seconds, as its voice time.
        assertEquals("180", LocalExposureObj.getAll().get(0).getVoiceTime());
    }

    @Test
    public void localRowsPlayPauseAndDelete() throws Exception {
        // Starts with no records, so the no-data layer is shown; clicking it reloads and picks up
        // the two records saved afterwards.
        RecyclerView rv = localList(0);
        View noData = mine(LocalExposureFragment.class).getView().findViewById(R.id.layout_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        LocalExposureObj older = saveLocal("1500000000000", "合肥市", true);
        LocalExposureObj newer = saveLocal("1500000060000", "合肥市", true);
        // An empty changer file for the newer record lets the delete check prove that both files
        // are removed.
        new File(newer.getVoiceChangerPath()).createNewFile();
        click(noData);
        TestServer.waitFor(() -> count(rv) == 2);
        View r0 = row(rv, 0);
        // Newest first: row 0 is the newer record, and its length is 1 second because saveLocal
        // writes 1 second of audio.
        assertEquals("时长：1秒", ((TextView) r0.findViewById(R.id.exposure_length)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1500000060000L)),
                ((TextView) r0.findViewById(R.id.exposure_time)).getText().toString());

        // 播放：进度条跟着播放广播走；再点暂停；切到曝光台也暂停
        SeekBar bar = (SeekBar) r0.findViewById(R.id.exposure_seekbar);
        click(r0.findViewById(R.id.play_pause));
        runServices();
        MediaPlayer mp = players.get(0);
        assertTrue(mp.isPlaying());
        // Playback uses the record's original voice path; the seek bar max takes the 3000 ms
        // duration from the media provider.
        assertEquals(DataSource.toDataSource(newer.getVoicePath()), shadowOf(mp).getDataSource());
        assertEquals(3000, bar.getMax());
        // After a second of playback the progress, carried by broadcasts, should reach at least
        // 1000 ms.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TestServer.waitFor(() -> bar.getProgress() >= 1000);
        click(r0.findViewById(R.id.play_pause));
        runServices();
        assertFalse(mp.isPlaying());
        click(r0.findViewById(R.id.play_pause));
        runServices();
        assertTrue(mp.isPlaying());
        // Switching to the exposure tab must pause playback, and returning to mine leaves it
        // paused.
        click(home.get().findViewById(R.id.btn_exposure));
        runServices();
        assertFalse(mp.isPlaying());

        // 另一行：换成它的录音，放完进度归零
        click(home.get().findViewById(R.id.btn_mine));
        View r1 = row(rv, 1);
        click(r1.findViewById(R.id.play_pause));
        runServices();
        // The same shared player is reused, now with the older record's source, and row 0's bar
        // resets to 0.
        assertEquals(DataSource.toDataSource(older.getVoicePath()), shadowOf(mp).getDataSource());
        assertEquals(0, bar.getProgress());
        SeekBar bar1 = (SeekBar) r1.findViewById(R.id.exposure_seekbar);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        TestServer.waitFor(() -> bar1.getProgress() >= 1000);
        // 这一行复用给另一条录音：不带走进度和暂停图标；放着的录音回到这一行时接着显示
        RecyclerView.ViewHolder h1 = rv.findViewHolderForAdapterPosition(1);
        // Binding position 0 into row 1's holder checks the holder is reset. The 700 ms sleep is
        // longer than the 600 ms progress interval, so a stale progress update would have arrived.
        rv.getAdapter().bindViewHolder(h1, 0);
        Thread.sleep(700);
        idle();
        assertEquals(0, bar1.getProgress());
        assertEquals(R.drawable.ic_paly, shadowOf(r1.findViewById(R.id.play_pause).getBackground()).getCreatedFromResId());
        // Binding position 1 back restores the playing record's progress and stop icon
        // immediately, without waiting for a broadcast.
        rv.getAdapter().bindViewHolder(h1, 1);
        assertTrue(bar1.getProgress() >= 1000);
        assertEquals(R.drawable.ic_stop, shadowOf(r1.findViewById(R.id.play_pause).getBackground()).getCreatedFromResId());
        // 时钟一步跳到放完：进度线程按真实时间每600毫秒发一次进度，这样它的旧进度几乎不会晚于放完的广播
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(getMainLooper()).idle();
        // Completion resets the playing row's progress to zero.
        assertEquals(0, bar1.getProgress());

        // 删除先问；取消不删，确定删行、记录和两个文件
        click(r0.findViewById(R.id.btn_delete));
        // Cancelling the confirm dialog leaves both rows.
        assertEquals("确定删除此条未上传的曝光吗？", answerDialog(false));
        assertEquals(2, count(rv));
        click(r0.findViewById(R.id.btn_delete));
        answerDialog(true);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Confirming removes the row, the database record and both audio files; deleting the last
        // row brings back the no-data layer.
        TestServer.waitFor(() -> count(rv) == 1);
        assertEquals(1, LocalExposureObj.getAll().size());
        assertFalse(new File(newer.getVoicePath()).exists() || new File(newer.getVoiceChangerPath()).exists());
        click(row(rv, 0).findViewById(R.id.btn_delete));
        answerDialog(true);
        TestServer.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertTrue(LocalExposureObj.getAll().isEmpty());
    }

    @Test
    public void uploadCreatesTheExposureAndClearsTheLocalRecord() throws Exception {
        // A logged-in app user is needed before upload opens the detail screen.
        String uid = TestServer.loginApp("13922220001", "123456");
        LocalExposureObj o = saveLocal("1500000000000", "合肥市", true);
        RecyclerView rv = localList(1);
        click(row(rv, 0).findViewById(R.id.exposure_upload));
        ExposureDetailActivity d = next(home.get(), ExposureDetailActivity.class).get();
        // The area shows the city without its trailing administrative suffix, and the location
        // field shows the address without its province and city prefix.
        assertEquals("合肥", text(d, R.id.exposure_area));
        assertEquals("蜀山区长江西路", text(d, R.id.exposure_located));
        File changed = new File(o.getVoiceChangerPath());
        // Waits for the voice changer to write the changed file before the upload is submitted.
        TestServer.waitFor(() -> changed.length() > 0);

        // 地区在城市列表里选
        click(d.findViewById(R.id.exposure_area));
        QuickAddressActivity q = next(d, QuickAddressActivity.class).get();
        ListView lv = (ListView) q.findViewById(R.id.lv_list);
        TestServer.waitFor(() -> lv.getCount() > 0);
        int i = 0;
        // Scans the loaded city list for the item named 芜湖; choosing it finishes the picker and
        // writes the name back into the area field.
        while (!"芜湖".equals(((AddressItem) lv.getItemAtPosition(i)).getName())) {
            i++;
        }
        lv.performItemClick(null, i, i);
        idle();
        assertTrue(q.isFinishing());
        assertEquals("芜湖", text(d, R.id.exposure_area));

        ((EditText) d.findViewById(R.id.exposure_number)).setText("皖A12345");
        Button type = (Button) d.findViewById(R.id.exposure_type3);
        click(type);
        ((EditText) d.findViewById(R.id.exposure_desc)).setText("闯红灯");
        // Submitting through the menu starts an UploadService, which runUploadServices runs;
        // success finishes the detail screen, returns to home and deletes the local record and
        // both files.
        shadowOf(d).clickMenuItem(R.id.action_submit);
        runServices();
        TestServer.waitFor(d::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        started(d, HomeActivity.class);
        assertTrue(LocalExposureObj.getAll().isEmpty());
        assertFalse(new File(o.getVoicePath()).exists() || changed.exists());

        DynamicItem e = mineOnServer(uid, 0);
        assertEquals("皖A12345", e.plate);
        assertEquals("芜湖", e.areaCode);
        assertEquals("蜀山区长江西路", e.address);
        assertEquals(type.getText().toString(), e.exposureType);
        assertEquals("闯红灯", e.detail);
        // The server stores the record time in seconds: 1500000000000 ms divided by 1000.
        assertEquals(1500000000L, e.timestamp);
        // 上传的是变声后的录音（音调升高，变短）
        byte[] voice = TestServer.get().object(e.voiceUrl.substring(NetConstant.OSS.length()));
        assertEquals("RIFF", new String(voice, 0, 4));
        assertTrue(voice.length < 32044);

        // 首页切到“网络”并列出
        RecyclerView net = list(UploadSuccessFragment.class);
        TestServer.waitFor(() -> count(net) == 1);
        // Upload success switches the mine pager to page 0, the network list.
        assertEquals(0, minePage());
        // The list shows the plate with a middle dot inserted after its first two characters.
        assertEquals("皖A·12345", ((TextView) row(net, 0).findViewById(R.id.tv_number)).getText().toString());
        // “您还没有上传内容”那层不再盖在列表上
        assertEquals(View.GONE, mine(UploadSuccessFragment.class).getView().findViewById(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void uploadNeedsLoginAndFullInfoAndKeepsTheRecordUntilAccepted() throws Exception {
        // An empty city and amr content test both the missing-area path and the upload of
        // unconvertible audio.
        LocalExposureObj o = saveLocal("1500000000000", "", false);
        RecyclerView rv = localList(1);
        click(row(rv, 0).findViewById(R.id.exposure_upload));
        // Without a login, upload only toasts and starts LoginActivity.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        started(home.get(), LoginActivity.class);

        String uid = TestServer.loginApp("13922220002", "123456");
        click(row(rv, 0).findViewById(R.id.exposure_upload));
        ExposureDetailActivity d = next(home.get(), ExposureDetailActivity.class).get();
        EditText plate = (EditText) d.findViewById(R.id.exposure_number);
        EditText address = (EditText) d.findViewById(R.id.exposure_located);
        shadowOf(d).clickMenuItem(R.id.action_submit);
        // Each incomplete submit shows the same prompt; confirming it just closes the dialog and
        // starts nothing.
        assertEquals("请完善上传信息？", answerDialog(true));
        plate.setText("皖");
        shadowOf(d).clickMenuItem(R.id.action_submit);
        assertEquals("请完善上传信息？", answerDialog(true)); // 还是“选择地区”
        // Posting an AddressItem on the EventBus sets the area, as the city picker would; the
        // address is then cleared so the third submit still fails validation.
        AddressItem area = new AddressItem();
        area.setName("合肥");
        EventBus.getDefault().post(area);
        address.setText("");
        shadowOf(d).clickMenuItem(R.id.action_submit);
        assertEquals("请完善上传信息？", answerDialog(true));
        // None of the rejected submits may start an upload service.
        assertNull(shadowOf(app).getNextStartedService());

        // 服务器拒收（车牌不对）：本地记录和录音都留着，可以再传
        address.setText("长江西路");
        // A plate of one character is rejected by the server: the failure toast appears and the
        // screen, record and file stay.
        shadowOf(d).clickMenuItem(R.id.action_submit);
        runServices();
        TestServer.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        assertEquals(1, LocalExposureObj.getAll().size());
        assertTrue(new File(o.getVoicePath()).exists());

        // 不能变声的录音按原样上传
        plate.setText("皖A12345");
        shadowOf(d).clickMenuItem(R.id.action_submit);
        runServices();
        TestServer.waitFor(d::isFinishing);
        DynamicItem e = mineOnServer(uid, 0);
        assertEquals("合肥", e.areaCode);
        // The amr file's 100 zero bytes are uploaded unchanged, since the changer cannot process
        // them.
        assertArrayEquals(new byte[100], TestServer.get().object(e.voiceUrl.substring(NetConstant.OSS.length())));
        assertTrue(LocalExposureObj.getAll().isEmpty());
    }

    @Test
    public void myUploadsShowTheNewestPageAndSwipeDelete() throws Exception {
        String uid = TestServer.loginApp("13922220003", "123456");
        for (int i = 1; i <= 21; i++) {
            // Uploads 21 exposures straight to the server, with timestamps increasing by one
            // second, without going through the app.
            TestServer.post("upload_exposure", uid, "plate", "皖A" + (10000 + i), "areaCode", "合肥",
                    "address", "长江西路", "exposureType", "其他", "timestamp", String.valueOf(1500000000 + i),
                    "voiceLength", "3", "voiceUrl", "audio/a.wav");
        }
        home();
        RecyclerView rv = list(UploadSuccessFragment.class);
        // Only the first page of 20 loads; it holds the newest 20, so the earliest plate is
        // absent.
        TestServer.waitFor(() -> count(rv) == 20);
        // 第一页是最新的20条（最早的一条不在），列表倒序排
        assertEquals("皖A·10021", ((TextView) row(rv, 19).findViewById(R.id.tv_number)).getText().toString());
        View r0 = row(rv, 0);
        assertEquals("皖A·10002", ((TextView) r0.findViewById(R.id.tv_number)).getText().toString());

        click(r0.findViewById(R.id.btn_delete));
        // Cancel keeps all 20 rows; confirm removes the row in the app and the exposure on the
        // server.
        assertEquals("确定删除此条上传曝光吗？", answerDialog(false));
        assertEquals(20, count(rv));
        click(r0.findViewById(R.id.btn_delete));
        answerDialog(true);
        TestServer.waitFor(() -> count(rv) == 19);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(TestServer.post("my_exposure", uid).contains("皖A10002"));
    }

    @Test
    public void failedAudioUploadClosesTheDialogAndKeepsTheRecord() throws Exception {
        TestServer.loginApp("13922220009", "123456");
        LocalExposureObj o = saveLocal("1500000000000", "合肥市", false);
        // Opens the detail screen directly with the record passed as the "obj" extra, skipping the
        // list.
        ExposureDetailActivity d = open(ExposureDetailActivity.class,
                new Intent(app, ExposureDetailActivity.class).putExtra("obj", o)).get();
        ((EditText) d.findViewById(R.id.exposure_number)).setText("皖A12345");
        // 录音文件已不在，上传出错
        new File(o.getVoicePath()).delete();
        shadowOf(d).clickMenuItem(R.id.action_submit);
        runServices();
        TestServer.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed upload the progress dialog must be dismissed, the screen must stay open
        // and the record must be kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || d.isFinishing());
        assertEquals(1, LocalExposureObj.getAll().size());
    }

    @Test
    public void minePagesSurviveTheirViewsBeingRecreated() throws Exception {
        TestServer.loginApp("13922220004", "123456");
        saveLocal("1500000000000", "合肥市", false);
        home();
        MyUploadFragment m = mine(MyUploadFragment.class);
        FragmentManager fm = home.get().getSupportFragmentManager();
        // 两个列表的加载在视图销毁后才结束，上传成功也在那之后到：都不崩
        EventBus.getDefault().post(new UploadSuccessEvent());
        EventBus.getDefault().post(new RefreshLocalExposureEvent());
        fm.beginTransaction().detach(m).commitNow();
        EventBus.getDefault().post(new UploadSuccessEvent());
        Thread.sleep(1000);
        idle();
        // 视图重建（像ViewPager那样）后：登录、刷新本地、点页签照常
        fm.beginTransaction().attach(m).commitNow();
        EventBus.getDefault().post(new LoginSuccessEvent());
        idle();
        assertEquals(1, minePage());
        saveLocal("1500000001000", "合肥市", false);
        EventBus.getDefault().post(new RefreshLocalExposureEvent());
        TestServer.waitFor(() -> count(list(LocalExposureFragment.class)) == 2);
        click(m.getView().findViewById(R.id.exposure_net));
        assertEquals(0, minePage());
    }

    @Test
    public void myUploadsPageTypeOfTheDynamicListLoads() throws Exception {
        String uid = TestServer.loginApp("13922220005", "123456");
        TestServer.post("upload_exposure", uid, "plate", "皖A10001", "areaCode", "合肥", "address", "长江西路",
                "exposureType", "其他");
        home();
        // The dynamic-list fragment is added without a container and takes an integer
        // "blackdetail" argument; with one upload on the server its list should load one row,
        // checked with StationTest's helpers.
        ExposureDynamicFragment f = new ExposureDynamicFragment();
        Bundle b = new Bundle();
        b.putInt("blackdetail", 300);
        f.setArguments(b);
        home.get().getSupportFragmentManager().beginTransaction().add(f, null).commitNow();
        TestServer.waitFor(() -> StationTest.count(StationTest.list(f)) == 1);
    }
}
