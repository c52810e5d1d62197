/*
 * Robolectric tests for the exposure station: the all-exposures list (paging, pull refresh,
 * cache), a retry after a failed first load, the nearby list that waits for a location, the
 * located city's black list with its shot button and detail page, and pages whose views are
 * destroyed and rebuilt. Each test seeds data by posting straight to the server, opens
 * HomeActivity and taps the exposure button, then drives the main looper with idle or
 * TestServer.waitFor until a list shows what it expects. Locations come from the shadow
 * LocationManager plus CityGeocoder's static city, which setUp clears; tearDown destroys every
 * activity the test opened.
 */
package cn.ixbetec.fire;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import cn.ixbetec.fire.activitys.BlackDetailActivity;
import cn.ixbetec.fire.activitys.HomeActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.events.LocationEvent;
import cn.ixbetec.fire.fragments.ExposureDynamicFragment;
import cn.ixbetec.fire.fragments.ExposureStationFragment;
import cn.ixbetec.fire.fragments.LocalBlackFragment;
import cn.ixbetec.fire.fragments.NearDynamicFragment;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line installs CityGeocoder for every test here, so any Geocoder the app creates
 * answers from the static city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StationTest.CityGeocoder.class)
public class StationTest {

    /** 定位替身每次新建Geocoder，ShadowGeocoder的数据跟实例走，这里用静态城市 */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so that it is shared by all Geocoder instances; null means the lookup finds no
         * address.
         */
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality(city);
            // With no city the lookup returns an empty list rather than one Address with a null
            // locality; the coordinates and max are ignored.
            return city == null ? new ArrayList<Address>() : Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() {
        // Starts the server on first use and turns ButterKnife's click debounce back on before
        // each test.
        TestServer.get();
        // Clears a city set by an earlier test.
        CityGeocoder.city = null;
    }

    @After
    public void tearDown() {
        // Destroys the activities this test opened, so their EventBus registrations do not receive
        // the next test's events.
        TestServer.closeAll();
    }

    /**
     * Sets only what the app can read: the last known GPS fix in the shadow LocationManager and
     * the locality that CityGeocoder returns.
     */
    static void locate(double lat, double lon, String city) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // "location" is the value of Context.LOCATION_SERVICE.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        CityGeocoder.city = city;
    }

    /**
     * Posts an exposure straight to the server as user uid. The city is sent as areaCode, and the
     * coordinates are sent as strings, so 29.66 becomes "29.66".
     */
    static void upload(String uid, String plate, String city, double lat, double lon) {
        TestServer.post("upload_exposure", uid, "plate", plate, "areaCode", city, "address", "路口",
                "exposureType", "闯红灯", "latitude", "" + lat, "longitude", "" + lon);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so delayed posts
     * such as the 10-second nearby fallback fire without real waiting.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** 打开首页并点曝光台（不等网络应答） */
    static ExposureStationFragment station() {
        HomeActivity home = TestServer.start(HomeActivity.class, null);
        // The click returns before any network response, so callers must wait themselves.
        home.findViewById(R.id.btn_exposure).performClick();
        return child(home, ExposureStationFragment.class);
    }

    /**
     * Searches only the direct fragments of a fragment's child manager or an activity's support
     * manager and returns the first instance of c. If there is none it throws an AssertionError
     * naming the class, so a missing page fails at that point.
     */
    static <T> T child(Object parent, Class<T> c) {
        for (Fragment f : parent instanceof Fragment ? ((Fragment) parent).getChildFragmentManager().getFragments()
                : ((FragmentActivity) parent).getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        throw new AssertionError(c);
    }

    static PullRefreshLoadRecyclerView list(Fragment f) {
        // The fragment's view must already exist; before onCreateView, getView() is null.
        return (PullRefreshLoadRecyclerView) f.getView().findViewById(R.id.ptr_layout);
    }

    /** 列表上显示的提示文字，没有时为null */
    static String hint(PullRefreshLoadRecyclerView p) {
        // This relies on the layout of PullRefreshLoadRecyclerView, which the casts here and in
        // recycler() assume: child 0 wraps the RecyclerView and child 1 is the hint TextView.
        View v = p.getChildAt(1);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    static RecyclerView recycler(PullRefreshLoadRecyclerView p) {
        return (RecyclerView) ((ViewGroup) p.getChildAt(0)).getChildAt(0);
    }

    static int count(PullRefreshLoadRecyclerView p) {
        RecyclerView.Adapter a = recycler(p).getAdapter();
        // A list with no adapter yet counts as 0 rows, so waitFor(count > 0) can poll before the
        // first response arrives.
        return a == null ? 0 : a.getItemCount();
    }

    /** 屏幕上第i行（id为0）或行里的控件 */
    static View row(PullRefreshLoadRecyclerView p, int i, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // works only for rows on screen.
        View v = recycler(p).findViewHolderForAdapterPosition(i).itemView;
        return id == 0 ? v : v.findViewById(id);
    }

    /** 第i行的文字（按适配器绑定一份来读，不必在屏幕上） */
    static String text(PullRefreshLoadRecyclerView p, int i, int id) {
        RecyclerView rv = recycler(p);
        // Creates a new holder of view type 0 and binds row i into it, so rows off screen can be
        // read too, such as row 11 after the second page loads. Every row is assumed to use that
        // one view type.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /** 手指从顶部往下拉再松开 */
    static void pull(View v) {
        // Each pair is an action and a y value, with x fixed at 10. The finger goes down at y 5,
        // moves to 60 and then 300, and lifts at 300: a drag of 295 pixels.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
    }

    @Test
    public void allExposuresPagesRefreshAndCache() {
        String uid = TestServer.register("13733330001", "pw1234");
        // Twelve uploads, 皖A91000 to 皖A91011, all in 合肥 at 0,0.
        for (int i = 0; i < 12; i++) upload(uid, "皖A9" + (1000 + i), "合肥", 0, 0);
        PullRefreshLoadRecyclerView p = list(child(station(), ExposureDynamicFragment.class));
        TestServer.waitFor(() -> count(p) > 0);
        // 第一页10条，倒序显示
        assertEquals(10, count(p));
        // One page is 10 of the 12 uploads. Plates are displayed with a dot after their first two
        // characters, so 皖A91002 shows as 皖A·91002.
        assertEquals("皖A·91002", text(p, 0, R.id.tv_number));
        assertEquals("皖A·91011", text(p, 9, R.id.tv_number));
        assertNull(hint(p));
        // 滚到底加载第二页
        recycler(p).scrollBy(0, 100000);
        TestServer.waitFor(() -> count(p) > 10);
        assertEquals("皖A·91001", text(p, 10, R.id.tv_number));
        assertEquals("皖A·91000", text(p, 11, R.id.tv_number));
        // 下拉刷新换成最新的第一页
        upload(uid, "皖A91012", "合肥", 0, 0);
        recycler(p).scrollToPosition(0);
        // Runs the pending scroll and layout, so the list really is at the top when the pull
        // starts.
        idle(0);
        pull(p);
        // A refresh replaces both pages with one new page. Waiting for exactly 10 rows shows that
        // its response has landed, with the new 91012 at row 0.
        TestServer.waitFor(() -> count(p) == 10);
        assertEquals("皖A·91012", text(p, 0, R.id.tv_number));
        // Destroys this HomeActivity, so the next station() builds new fragments that first have
        // to fill from the cache.
        TestServer.closeAll();
        // 下次进入先显示缓存的第一页，再换成网络的
        upload(uid, "皖A91013", "合肥", 0, 0);
        PullRefreshLoadRecyclerView p2 = list(child(station(), ExposureDynamicFragment.class));
        // Checked without waiting: these 10 rows come from the cached page, which does not yet
        // contain 91013; waitFor then lets the network response replace row 0.
        assertEquals(10, count(p2));
        assertEquals("皖A·91012", text(p2, 9, R.id.tv_number));
        TestServer.waitFor(() -> text(p2, 0, R.id.tv_number).equals("皖A·91013"));
    }

    @Test
    public void failedFirstLoadShowsRetry() throws Exception {
        upload(TestServer.register("13733330002", "pw1234"), "皖A92000", "合肥", 0, 0);
        // 只回503的代理：网络请求失败
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Each connection gets a 503 with no body and a half-closed output, then the request is
        // drained until the client closes or 2 seconds pass. Once the proxy is closed, accept
        // throws and the thread returns.
        new Thread(() -> {
            while (true) {
                try (Socket s = proxy.accept()) {
                    s.getOutputStream().write("HTTP/1.1 503 Down\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                    s.shutdownOutput();
                    s.setSoTimeout(2000);
                    while (s.getInputStream().read() >= 0) { }
                } catch (IOException e) {
                    if (proxy.isClosed()) return;
                }
            }
        }).start();
        ProxySelector old = ProxySelector.getDefault();
        // Routes every URI through the 503 proxy for any client that consults the default
        // ProxySelector.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        PullRefreshLoadRecyclerView p;
        try {
            p = list(child(station(), ExposureDynamicFragment.class));
            TestServer.waitFor(() -> hint(p) != null);
        } finally {
            // Runs even if waitFor times out, so later requests reach the server directly.
            ProxySelector.setDefault(old);
            proxy.close();
        }
        assertEquals("网络请求失败，点击重试", hint(p));
        assertEquals("网络请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // 点提示重试
        p.getChildAt(1).performClick();
        TestServer.waitFor(() -> count(p) > 0);
        assertNull(hint(p));
    }

    @Test
    public void nearbyFollowsTheLocation() {
        // 没有位置：10秒后显示无定位
        ExposureStationFragment s = station();
        s.getView().findViewById(R.id.tv_nearby_dynamic).performClick();
        // Ten seconds on the looper clock pass with no location, after which the no-location panel
        // shows and the list is hidden.
        idle(10000);
        NearDynamicFragment near = child(s, NearDynamicFragment.class);
        PullRefreshLoadRecyclerView p = list(near);
        assertEquals(View.VISIBLE, near.getView().findViewById(R.id.ll_no_loc).getVisibility());
        assertEquals(View.GONE, p.getVisibility());
        // 位置后到：列表回来，只有附近的曝光
        String uid = TestServer.register("13733330003", "pw1234");
        // Both uploads name 日喀则, not the located 拉萨市, and only the one at 29.66 is expected.
        // Nearby is therefore decided by coordinates: 29.66 is 0.01 degrees from 29.65, while 31.0
        // is about 1.35 degrees (roughly 150 km) north.
        upload(uid, "藏A80001", "日喀则", 29.66, 91.13);
        upload(uid, "藏A80002", "日喀则", 31.0, 91.13);
        locate(29.65, 91.14, "拉萨市");
        // Gives the app a second on the looper clock to pick up the new fix.
        idle(1000);
        TestServer.waitFor(() -> count(p) > 0);
        assertEquals(1, count(p));
        assertEquals("藏A·80001", text(p, 0, R.id.tv_number));
        assertEquals(View.VISIBLE, p.getVisibility());
        assertEquals(View.GONE, near.getView().findViewById(R.id.ll_no_loc).getVisibility());
    }

    @Test
    public void blackListOfTheLocatedCity() {
        String other = TestServer.register("13733330011", "pw1234");
        // Three uploads: 70002 once in 拉萨, and 70001 once in 拉萨 and once in 拉萨市. The expected
        // count of 2 for 70001 includes the 拉萨市 upload in the 拉萨 list.
        upload(other, "藏A70002", "拉萨", 0, 0);
        upload(other, "藏A70001", "拉萨", 0, 0);
        upload(other, "藏A70001", "拉萨市", 0, 0);
        // Set before the station opens, so it finds the city when it is created.
        locate(29.65, 91.14, "拉萨市");
        ExposureStationFragment s = station();
        TextView title = (TextView) s.getView().findViewById(R.id.tv_hefei_list);
        // The geocoded 拉萨市 shows in the title without its trailing 市.
        TestServer.waitFor(() -> title.getText().toString().equals("拉萨黑榜"));
        s.getView().findViewById(R.id.ll_loc_black).performClick();
        LocalBlackFragment black = child(s, LocalBlackFragment.class);
        TestServer.loaded(black);
        idle(1000);
        PullRefreshLoadRecyclerView p = list(black);
        // Waits for both the row count and the order, since two rows may show before row 0 holds
        // 70001. Row 0 is ranked NO.1 with 2 exposures.
        TestServer.waitFor(() -> count(p) == 2 && text(p, 0, R.id.tv_black_level).equals("藏A·70001"));
        assertEquals("NO.1", text(p, 0, R.id.tv_black_car));
        assertEquals("被曝光2次", text(p, 0, R.id.tv_exposure_num));
        assertEquals("藏A·70002", text(p, 1, R.id.tv_black_level));
        assertEquals("被曝光1次", text(p, 1, R.id.tv_exposure_num));
        // 没登录开枪：提示并去登录
        row(p, 0, R.id.iv_gun_shot).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Activity home = s.getActivity();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // 登录后开枪：踩数加一、显示弹孔；再开枪不再发送
        TestServer.loginApp("13733330010", "pw1234");
        row(p, 0, R.id.iv_gun_shot).performClick();
        TestServer.waitFor(() -> ((TextView) row(p, 0, R.id.tv_shot_num)).getText().toString().equals("1"));
        assertEquals(View.VISIBLE, row(p, 0, R.id.iv_shot_bullet).getVisibility());
        // 这一行复用给没踩过的车牌时不留弹孔
        RecyclerView.ViewHolder reused = recycler(p).findViewHolderForAdapterPosition(0);
        // Binds row 1 into row 0's holder to check that the bullet is cleared. Binding 0 again
        // afterwards is needed because bindViewHolder also sets the holder's position; without it,
        // row(p, 0, ...) would not find this holder.
        recycler(p).getAdapter().bindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.iv_shot_bullet).getVisibility());
        recycler(p).getAdapter().bindViewHolder(reused, 0);
        row(p, 0, R.id.iv_gun_shot).performClick();
        idle(1000);
        // The count stays 1 and the server's record shows disgustingNum 1, so the second shot was
        // not sent.
        assertEquals("1", text(p, 0, R.id.tv_shot_num));
        assertTrue(TestServer.post("dynamic", other, "type", "2", "areaCode", "拉萨").contains("\"disgustingNum\":1"));
        // 点一行看该车牌的曝光
        row(p, 0, 0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("拉萨", detail.getStringExtra("areaCode"));
        // The recorded intent is started directly, since Robolectric does not launch it by itself.
        PullRefreshLoadRecyclerView d = list(child(TestServer.start(BlackDetailActivity.class, detail), ExposureDynamicFragment.class));
        TestServer.waitFor(() -> count(d) == 2);
        assertEquals("藏A·70001", text(d, 1, R.id.tv_number));
        // 没有曝光的车牌
        detail.putExtra("plate", "藏A79999");
        PullRefreshLoadRecyclerView e = list(child(TestServer.start(BlackDetailActivity.class, detail), ExposureDynamicFragment.class));
        TestServer.waitFor(() -> hint(e) != null);
        assertEquals("暂无内容", hint(e));
    }

    @Test
    public void blackDetailKeepsOneListAfterRecreate() {
        org.robolectric.android.controller.ActivityController<BlackDetailActivity> c = TestServer.open(
                BlackDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlackDetailActivity.class)
                        .putExtra("plate", "藏A79999").putExtra("areaCode", "拉萨"));
        // recreate destroys the activity and builds a new one that the controller then returns.
        // The container must hold one child afterwards, not the old and the new list together.
        c.recreate();
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fl_container)).getChildCount());
    }

    @Test
    public void pagesSurviveTheirViewsBeingRecreated() throws Exception {
        upload(TestServer.register("13733330031", "pw1234"), "宁A60001", "银川", 0, 0);
        ExposureStationFragment s = station();
        s.getView().findViewById(R.id.tv_nearby_dynamic).performClick();
        idle(0);
        s.getView().findViewById(R.id.ll_loc_black).performClick();
        idle(0);
        // 视图销毁后才到的应答、选城市广播、定位和10秒的补刷新：都不崩
        s.getFragmentManager().beginTransaction().detach(s).commitNow();
        Intent pick = new Intent("cn.ixbetec.fire.QuickAddressActivity").putExtra("city", "银川").putExtra("isselected", true);
        s.getActivity().sendBroadcast(pick);
        LocationEvent at = new LocationEvent();
        at.lat = "29.65";
        at.lon = "91.14";
        EventBus.getDefault().post(at);
        // Real time for responses on background threads to reach the main looper queue;
        // idle(10000) then runs them along with the delayed refreshes.
        Thread.sleep(1000);
        idle(10000);
        // 视图重建（像ViewPager那样）：点击、广播、10秒的补刷新、下拉照常
        s.getFragmentManager().beginTransaction().attach(s).commitNow();
        s.getActivity().sendBroadcast(pick);
        idle(0);
        assertEquals("银川黑榜", ((TextView) s.getView().findViewById(R.id.tv_hefei_list)).getText().toString());
        PullRefreshLoadRecyclerView black = list(child(s, LocalBlackFragment.class));
        TestServer.waitFor(() -> count(black) == 1);
        s.getView().findViewById(R.id.tv_nearby_dynamic).performClick();
        idle(10000);
        // No fix was ever set in the shadow LocationManager, so after 10 seconds nearby still
        // shows the no-location panel.
        assertEquals(View.VISIBLE, child(s, NearDynamicFragment.class).getView().findViewById(R.id.ll_no_loc).getVisibility());
        s.getView().findViewById(R.id.tv_all_dynamic).performClick();
        PullRefreshLoadRecyclerView all = list(child(s, ExposureDynamicFragment.class));
        pull(all);
        TestServer.waitFor(() -> count(all) > 0);
    }
}
