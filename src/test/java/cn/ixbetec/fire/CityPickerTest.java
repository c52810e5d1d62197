/*
 * Robolectric tests of QuickAddressActivity, the city picker, opened from the station page's black
 * list tab with pageType 100 and from the exposure form's area field with pageType 200. They check
 * pinyin order and letter headers, the side bar jump, text filtering, and that a picked city goes
 * back to the caller and is not overwritten by a later location.
 */
package cn.ixbetec.fire;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.ixbetec.fire.activitys.ExposureDetailActivity;
import cn.ixbetec.fire.activitys.QuickAddressActivity;
import cn.ixbetec.fire.fragments.ExposureStationFragment;
import cn.ixbetec.fire.fragments.LocalBlackFragment;
import cn.ixbetec.fire.models.LocalExposureObj;
import cn.ixbetec.fire.views.quickindex.AddressItem;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;

import static cn.ixbetec.fire.StationTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StationTest.CityGeocoder.class)
public class CityPickerTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @After
    public void tearDown() {
        TestServer.closeAll();
    }

    private static String name(ListView lv, int i) {
        return ((AddressItem) lv.getItemAtPosition(i)).getName();
    }

    /** 打开选城市页，等城市列表和定位 */
    private static QuickAddressActivity picker(Intent i) {
        QuickAddressActivity q = TestServer.start(QuickAddressActivity.class, i);
        assertEquals("选择城市", q.getTitle().toString());
        ListView lv = (ListView) q.findViewById(R.id.lv_list);
        TestServer.waitFor(() -> lv.getCount() > 0);
        idle(1000);
        return q;
    }

    @Test
    public void pickCityForTheBlackList() throws Exception {
        // The record uploaded under 西宁 is what the black list should show once that city is
        // picked.
        upload(TestServer.register("13733330021", "pw1234"), "青A60001", "西宁", 0, 0);
        ExposureStationFragment s = station();
        TextView title = (TextView) s.getView().findViewById(R.id.tv_hefei_list);
        assertEquals("合肥黑榜", title.getText().toString());
        View tab = s.getView().findViewById(R.id.ll_loc_black);
        tab.performClick();
        LocalBlackFragment black = child(s, LocalBlackFragment.class);
        TestServer.loaded(black);
        // 再点黑榜打开选城市
        tab.performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // here and started through picker.
        Intent i = shadowOf(s.getActivity()).getNextStartedActivity();
        assertEquals(100, i.getIntExtra("pageType", 0));
        QuickAddressActivity q = picker(i);
        ListView lv = (ListView) q.findViewById(R.id.lv_list);
        // 按拼音排序，每个字母的第一项有字母标题
        assertEquals(54, lv.getCount());
        assertEquals("安庆", name(lv, 0));
        assertEquals("蚌埠", name(lv, 1));
        assertEquals("北京", name(lv, 2));
        // Row 1 is the first B city, so it carries the header "B"; row 2 is also B and hides it.
        // getView gets no convertView, so each row is inflated fresh.
        assertEquals("B", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_letter)).getText());
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_letter).getVisibility());
        // 侧边字母条跳到X
        View bar = q.findViewById(R.id.sidebar);
        // y at 23.5/27 of the bar's height is the middle of slot 23, which SideBar maps to "X".
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 23.5f / 27, 0));
        idle(0);
        assertEquals("X", ((TextView) q.findViewById(R.id.dialog)).getText());
        assertEquals("西安", name(lv, lv.getFirstVisiblePosition()));
        // 输入过滤
        ((EditText) q.findViewById(R.id.et_search_city)).setText("西");
        // After typing 西 the list holds two rows, with 西宁 second, the row clicked next.
        assertEquals(2, lv.getCount());
        assertEquals("西宁", name(lv, 1));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertTrue(q.isFinishing());
        // 标题和黑榜换成选的城市，之后定位到别处也不改
        PullRefreshLoadRecyclerView p = list(black);
        // Waits until the black list has reloaded for the picked city and shows the formatted
        // plate.
        TestServer.waitFor(() -> count(p) == 1 && text(p, 0, R.id.tv_black_level).equals("青A·60001"));
        assertEquals("西宁黑榜", title.getText().toString());
        locate(29.65, 91.14, "拉萨市");
        idle(2000);
        // Waits until the station fragment has received the new location, so the checks below run
        // after it could have acted on it.
        TestServer.waitFor(() -> "拉萨市".equals(s.locationEvent.citycode));
        // The short sleep and idle let any late work reach the main thread before the title and
        // list are checked again.
        Thread.sleep(500);
        idle(0);
        assertEquals("西宁黑榜", title.getText().toString());
        assertEquals("青A·60001", text(p, 0, R.id.tv_black_level));
    }

    @Test
    public void pickLocatedCityForTheExposureForm() throws Exception {
        locate(31.33, 118.38, "芜湖市");
        LocalExposureObj o = new LocalExposureObj("1", "3", "/none.wav", "/none_c.wav", "合肥市", "", "", "",
                "皖A12345", "");
        ExposureDetailActivity d = TestServer.start(ExposureDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExposureDetailActivity.class).putExtra("obj", o));
        TextView area = (TextView) d.findViewById(R.id.exposure_area);
        area.performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        // 200 marks the exposure form as the caller, against 100 for the black list.
        assertEquals(200, i.getIntExtra("pageType", 0));
        QuickAddressActivity q = picker(i);
        TextView city = (TextView) q.findViewById(R.id.tv_city);
        // tv_city shows the located city without its 市 suffix.
        TestServer.waitFor(() -> city.getText().toString().equals("芜湖"));
        city.performClick();
        assertTrue(q.isFinishing());
        assertEquals("芜湖", area.getText().toString());
        // 关闭后不再定位
        TestServer.closeAll();
        locate(31.82, 117.22, "合肥市");
        idle(2000);
        Thread.sleep(500);
        idle(0);
        // The closed picker keeps the old city and the app sent no broadcast, so location updates
        // stopped with the picker.
        assertEquals("芜湖", city.getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
