/*
 * Integration tests against TestServer covering SearchActivity plate search, stepping on an
 * exposure from a result row, and filing an appeal with pictures through AppealActivity and
 * UploadService. setUp registers a second user whose id is kept in "other", and exposures are
 * created under that user through DetailTest.expose. Network work completes asynchronously, so
 * tests wait for a visible result before asserting. tearDown closes every activity that was
 * opened.
 */
package cn.ixbetec.fire;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import cn.ixbetec.fire.activitys.AppealActivity;
import cn.ixbetec.fire.activitys.DynamicDetailActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.activitys.SearchActivity;
import cn.ixbetec.fire.adapters.AppealPicsAdapter;
import cn.ixbetec.fire.oss.uploadservice.UploadService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAppealTest {

    private Application app;
    /**
     * User id returned by register; DetailTest.expose takes it as the owner of each exposure
     * created here.
     */
    private String other;

    @Before
    public void setUp() {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        other = TestServer.register("13644440011", "pw0011");
    }

    @After
    public void tearDown() {
        TestServer.closeAll();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens SearchActivity with a tab type and optional coordinates as string extras, types the
     * word and taps the search icon. It waits until either the results block or the no-data layout
     * is shown. An empty word skips the wait so callers can then drive the search themselves
     * through the keyboard action.
     */
    private SearchActivity search(int type, String lat, String lon, String word) {
        SearchActivity a = TestServer.start(SearchActivity.class, new Intent(app, SearchActivity.class)
                .putExtra("type", type).putExtra("latitude", lat).putExtra("longitude", lon));
        ((EditText) a.findViewById(R.id.et_search_content)).setText(word);
        a.findViewById(R.id.iv_search).performClick();
        if (!word.isEmpty()) {
            TestServer.waitFor(() -> a.findViewById(R.id.ll_dynamic_content).isShown()
                    || a.findViewById(R.id.layout_no_data).isShown());
        }
        return a;
    }

    @Test
    public void searchMatchesPlateWithinTabScope() {
        // Two plates start with "wk8a01", and only one of them has coordinates; "wk8b0101" is
        // located but does not match.
        DetailTest.expose(other, "wk8a0101", "latitude", "31.82", "longitude", "117.22");
        DetailTest.expose(other, "wk8a0102");
        DetailTest.expose(other, "wk8b0101", "latitude", "31.82", "longitude", "117.22");
        // Type 1 (all) ignores location, so both "wk8a01" plates match, giving 2 results.
        SearchActivity all = search(1, "31.8", "117.2", "wk8a01");
        assertEquals("全部动态（2条搜索结果）", text(all, R.id.tv_dynamic_count));
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        SearchActivity near = search(2, "31.8", "117.2", "");
        // A search screen opened with an empty word must not leave the loading layout showing.
        assertEquals(View.GONE, near.findViewById(R.id.layout_loading).getVisibility());
        EditText box = (EditText) near.findViewById(R.id.et_search_content);
        // Upper-case input still matches the lower-case plates. Type 2 counts only the located
        // exposure near 31.8/117.2, giving 1.
        box.setText("WK8A01");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitFor(() -> near.findViewById(R.id.ll_dynamic_content).isShown());
        assertEquals("附近动态（1条搜索结果）", text(near, R.id.tv_dynamic_count));
        // 附近没有坐标：不发请求，加载圈也不留着
        SearchActivity noPos = search(2, null, null, "");
        EditText noPosBox = (EditText) noPos.findViewById(R.id.et_search_content);
        noPosBox.setText("wk8a01");
        noPosBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, noPos.findViewById(R.id.layout_loading).getVisibility());

        // "wk8z" matches nothing, so the no-data layout shows with its message.
        SearchActivity none = search(1, null, null, "wk8z");
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals("很抱歉未搜索到该车牌号的曝光信息", text(none, R.id.tv_sug_msg));
    }

    @Test
    public void stepOnFromRowThenOpenDetail() {
        String index = DetailTest.expose(other, "wk8c0101");
        SearchActivity a = search(1, null, null, "wk8c0101");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        View gun = list.getChildAt(0).findViewById(R.id.iv_gun_shot);
        // While logged out, stepping on a row must show the login prompt toast and start
        // LoginActivity instead of sending anything.
        gun.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestServer.loginApp("13644440012", "pw0012");
        // The same row view is clicked again after logging in, and its count text must become "1".
        gun.performClick();
        TestServer.waitFor(() -> "1".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_shot_num)).getText()));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_shot_bullet).getVisibility());
        // Checks the server side too: the exposure's disgustingNum must now be 1.
        assertTrue(TestServer.post("get_exposure_detail", null, "index", index).contains("\"disgustingNum\":1"));

        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        DynamicDetailActivity d = TestServer.start(DynamicDetailActivity.class, detail);
        // The detail screen shows the plate upper-cased with a dot after the first two characters,
        // plus the step count of 1 from the earlier click.
        assertEquals("WK·8C0101", text(d, R.id.tv_number));
        assertEquals("踩1", text(d, R.id.btn_step_on));
    }

    /**
     * Writes a blank ARGB bitmap as JPEG at quality 90 under whatever name is given, so "anim.gif"
     * holds JPEG bytes under a .gif name.
     */
    private static String jpeg(File dir, String name, int w, int h) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /**
     * Native graphics are needed so bitmaps are really encoded and decoded; the 960x480 check
     * depends on the real image size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appealOwnPlateWithPictures() throws Exception {
        // The app user registers, sets their own plate to wk8d0101 and logs in. When the other
        // user exposes that plate, the detail screen offers this user the appeal button.
        String uid = TestServer.register("13644440013", "pw0013");
        TestServer.post("modify_info", uid, "plate", "wk8d0101");
        TestServer.loginApp("13644440013", "pw0013");
        String index = DetailTest.expose(other, "wk8d0101");
        DynamicDetailActivity d = TestServer.start(DynamicDetailActivity.class,
                new Intent(app, DynamicDetailActivity.class).putExtra("index", index));
        TestServer.waitFor(() -> d.findViewById(R.id.btn_apply).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.btn_apply).performClick();
        AppealActivity a = TestServer.start(AppealActivity.class, shadowOf(d).getNextStartedActivity());

        // Snapshot of the complaint count, so the new complaint can be found at this index later.
        int before = TestServer.get().complaints().size();
        // Submitting with empty content is refused with a toast, and no complaint reaches the
        // server.
        a.findViewById(R.id.btn_apply).performClick();
        idle();
        assertEquals("请输入申诉内容", ShadowToast.getTextOfLatestToast());
        EditText content = (EditText) a.findViewById(R.id.et_appleal_content);
        // Types 120 characters; the field keeps only 100, and the counter reads "100/100".
        content.setText(new String(new char[120]).replace('\0', '字'));
        assertEquals(100, content.length());
        assertEquals("100/100", text(a, R.id.tv_textsize));

        // Granting camera and storage permissions lets tapping the first grid cell go straight to
        // the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView grid = (GridView) a.findViewById(R.id.gv_pics);
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker is asked for at most 9 pictures.
        assertEquals(9, pick.getIntExtra("max_select_count", 0));
        File dir = app.getCacheDir();
        String big = jpeg(dir, "big.jpg", 2000, 1000);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(big, jpeg(dir, "small.jpg", 10, 10), jpeg(dir, "anim.gif", 10, 10)))));
        // 长按进入删除模式，删掉第二张；返回键先退出删除模式；gif按原文件上传
        AppealPicsAdapter pics = (AppealPicsAdapter) grid.getAdapter();
        // A long press turns on delete mode. Deleting the item at position 1 removes one of three
        // pictures, yet the adapter still reports 3 cells, and only two images are uploaded below.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertTrue(pics.isDelete());
        pics.getView(1, null, grid).findViewById(R.id.iv_delete).performClick();
        assertEquals(3, pics.getCount());
        // Back first leaves delete mode and must not finish the activity.
        a.onBackPressed();
        assertFalse(pics.isDelete() || a.isFinishing());

        content.setText("不是我的车");
        a.findViewById(R.id.btn_apply).performClick();
        // Submitting asks for UploadService. Robolectric does not run started services by itself,
        // so the test waits for the request and then creates and starts the service by hand.
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestServer.waitFor(a::isFinishing);
        assertEquals("申诉已发送，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, TestServer.get().complaints().size());
        Map<String, String> c = TestServer.get().complaints().get(before);
        assertEquals(index, c.get("index"));
        assertEquals("不是我的车", c.get("complaint"));
        // imageUrls is a comma-separated list of storage keys, one per remaining picture, in grid
        // order.
        String[] keys = c.get("imageUrls").split(",");
        assertEquals(2, keys.length);
        assertTrue(keys[0].startsWith("images/") && keys[1].endsWith(".gif"));
        File gif = new File(dir, "anim.gif");
        // The file named .gif is uploaded byte for byte as the original.
        assertArrayEquals(TestServer.readAll(new FileInputStream(gif)), TestServer.get().object(keys[1]));
        byte[] stored = TestServer.get().object(keys[0]);
        Bitmap up = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The 2000x1000 JPEG is scaled down to 960x480, keeping its 2:1 ratio.
        assertEquals(960, up.getWidth());
        assertEquals(480, up.getHeight());
        // The scaled temp copy named after the source ("big_temp.jpg") must be deleted after
        // upload.
        assertFalse(new File(dir, "big_temp.jpg").exists());
    }
}
