/*
 * Tests of editing the profile screen EditMineDataActivity: the nickname, the avatar and the
 * licence plate. Most tests log in a fresh account with password pw6b through TestServer.loginApp
 * and open the screen with that user's UserSaveObj. A change is then checked in the local
 * UserSaveObj, on the server by logging in again through server(), and on the screen that shows
 * it. Native graphics mode lets the avatar tests encode and decode real JPEG pixels.
 */
package cn.ixbetec.fire;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import cn.ixbetec.common.utils.encode.AES;
import cn.ixbetec.fire.activitys.EditMineDataActivity;
import cn.ixbetec.fire.activitys.HomeActivity;
import cn.ixbetec.fire.activitys.ModifyCarNumberActivity;
import cn.ixbetec.fire.models.LoginResponse;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.oss.uploadservice.UploadService;
import cn.ixbetec.fire.utils.crop.CropPicActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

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

    private EditMineDataActivity edit(String uid) {
        // The screen gets its user as the obj extra, read from UserSaveObj for uid at the moment
        // of opening.
        return TestServer.start(EditMineDataActivity.class, new Intent(app, EditMineDataActivity.class)
                .putExtra("obj", UserSaveObj.getUser(uid)));
    }

    private static LoginResponse.UserInfo server(String phone) throws Exception {
        // Reads the server's copy of the user by posting a login with the shared pw6b password
        // passed through AES().encrypt, then takes the user info from the parsed LoginResponse.
        return LoganSquare.parse(TestServer.post("login", null, "phone", phone,
                "password", new AES().encrypt("pw6b".getBytes())), LoginResponse.class).getUserInfo();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newNicknameIsSavedAndShownOnMineTab() throws Exception {
        String uid = TestServer.loginApp("13811110001", "pw6b");
        // HomeActivity is opened first so its mine tab can be checked for the new name after the
        // edit screen closes.
        HomeActivity home = TestServer.start(HomeActivity.class, null);
        EditMineDataActivity a = edit(uid);
        EditText name = (EditText) a.findViewById(R.id.mine_user_edt);
        // The trailing newline is expected to be dropped by the field itself, before saving.
        name.setText("老司机\n");
        assertEquals("老司机", name.getText().toString());
        a.findViewById(R.id.btn_right).performClick();
        TestServer.waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老司机", server("13811110001").nickName);
        assertEquals("老司机", UserSaveObj.getUser(uid).getNickName());
        assertEquals("老司机", text(home, R.id.mine_name));
    }

    @Test
    public void nicknameRules() {
        String uid = TestServer.loginApp("13811110002", "pw6b");
        EditMineDataActivity a = edit(uid);
        EditText name = (EditText) a.findViewById(R.id.mine_user_edt);
        // Thirteen characters exceed the limit: the field shows a toast and keeps the first
        // twelve.
        name.setText("一二三四五六七八九十壹贰叁");
        assertEquals("字数超过限制", ShadowToast.getTextOfLatestToast());
        assertEquals("一二三四五六七八九十壹贰", name.getText().toString());
        a.clickClear(null);
        a.findViewById(R.id.btn_right).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Saving the unchanged nickname closes the screen within the click, as the assertion
        // follows with no wait.
        name.setText(UserSaveObj.getUser(uid).getNickName());
        a.findViewById(R.id.btn_right).performClick();
        assertTrue(a.isFinishing());
    }

    /** 选图、裁剪（cropResult为null时真跑裁剪页）、上传，返回存下的头像地址所取回的字节 */
    private byte[] changeAvatar(String phone, File picked, Intent cropResult) throws Exception {
        String uid = TestServer.loginApp(phone, "pw6b");
        EditMineDataActivity a = edit(uid);
        ShadowActivity sa = shadowOf(a);
        // With nothing granted the first click only asks for permissions; after CAMERA and
        // READ_EXTERNAL_STORAGE are granted, the second click opens the picker with request code
        // 200.
        a.clickMineAccount(null);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sa.getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.clickMineAccount(null);
        ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        // The picker result is a one-element select_result list holding the picked file's path,
        // which leads the screen to start cropping.
        sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picked.getPath()))));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals(EditMineDataActivity.CROP_IMG_REQUEST_CODE, crop.requestCode);
        // When the caller supplies a crop result it is delivered with RESULT_CANCELED; otherwise
        // the real CropPicActivity is created, and the code and intent it set during create are
        // passed back.
        int code = Activity.RESULT_CANCELED;
        if (cropResult == null) {
            CropPicActivity c = Robolectric.buildActivity(CropPicActivity.class, crop.intent).create().get();
            code = shadowOf(c).getResultCode();
            cropResult = shadowOf(c).getResultIntent();
        }
        sa.receiveResult(crop.intent, code, cropResult);
        // Robolectric does not run started services, so the UploadService intent the screen
        // started is taken and driven through create and one startCommand.
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestServer.waitFor(a::isFinishing);
        String avatar = UserSaveObj.getUser(uid).getAvatar();
        // The avatar saved locally must equal the server's, and the bytes are downloaded from that
        // address for the caller to compare.
        assertEquals(server(phone).avatar, avatar);
        try (InputStream in = new URL(avatar).openStream()) {
            return TestServer.readAll(in);
        }
    }

    private File picture() throws Exception {
        File f = new File(app.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() throws Exception {
        byte[] avatar = changeAvatar("13811110003", picture(), null);
        Bitmap stored = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        // The 300 by 200 picture comes back 150 by 150, so the stored avatar is the cropped image,
        // not the picked file.
        assertEquals(150, stored.getWidth());
        assertEquals(150, stored.getHeight());
    }

    @Test
    public void emptyCropPathUploadsPickedFile() throws Exception {
        File f = picture();
        // The uploaded bytes must equal the picked file exactly, so no cropped or re-encoded image
        // was sent.
        assertArrayEquals(Files.readAllBytes(f.toPath()), changeAvatar("13811110004", f, new Intent().putExtra("crop_path", "")));
    }

    private static TextView key(String label) {
        // Searches the newest popup window, a two-level layout of rows whose children are all cast
        // to TextView, and fails with the missing label as message.
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (label.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                    return (TextView) row.getChildAt(i);
                }
            }
        }
        throw new AssertionError(label);
    }

    /** 320dp宽的屏幕上，键盘每一个键都整个在屏幕里 */
    private static void keysOnScreen() {
        // Idling first lets the popup lay out, so widths and positions are real.
        shadowOf(Looper.getMainLooper()).idle();
        // widthPixels follows the w320dp qualifier of the calling test; getRight is measured
        // within the key's row and compared against the whole screen width.
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View key = row.getChildAt(i);
                assertTrue(((TextView) key).getText() + " " + key.getRight(), key.getWidth() > 0 && key.getRight() <= width);
            }
        }
    }

    @Test
    @Config(qualifiers = "w320dp")
    public void plateFromKeypadsIsSavedEverywhere() throws Exception {
        String uid = TestServer.loginApp("13811110005", "pw6b");
        EditMineDataActivity edit = edit(uid);
        edit.clickNumber(null);
        ModifyCarNumberActivity m = TestServer.start(ModifyCarNumberActivity.class, shadowOf(edit).getNextStartedActivity());
        assertEquals("修改车牌", m.getTitle().toString());
        // The province field is expected to start at 皖 for this new account.
        assertEquals("皖", text(m, R.id.modify_carnumber_located));
        m.findViewById(R.id.modify_carnumber_located).performClick();
        keysOnScreen();
        key("粤").performClick();
        // The done key is expected to close the popup; the letter key B below fills its field
        // without pressing done.
        key("完成").performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        m.findViewById(R.id.modify_carnumber_english).performClick();
        keysOnScreen();
        key("B").performClick();
        assertEquals("粤", text(m, R.id.modify_carnumber_located));
        assertEquals("B", text(m, R.id.modify_carnumber_english));
        ((EditText) m.findViewById(R.id.modify_carnumber_input)).setText("12345");
        // Saving is a menu item, so it is triggered through the shadow's clickMenuItem; the three
        // parts join into 粤B12345 in every place checked.
        shadowOf(m).clickMenuItem(R.id.action_submit);
        TestServer.waitFor(m::isFinishing);
        assertEquals("粤B12345", UserSaveObj.getUser(uid).getPlate());
        assertEquals("粤B12345", server("13811110005").plate);
        assertEquals("粤B12345", text(edit, R.id.mine_number_edt));
    }

    @Test
    public void failedPlateSaveKeepsScreenForRetry() {
        ModifyCarNumberActivity m = TestServer.start(ModifyCarNumberActivity.class,
                new Intent(app, ModifyCarNumberActivity.class).putExtra("plate", "沪C8888"));
        TestServer.cutOff("");
        shadowOf(m).clickMenuItem(R.id.action_submit);
        TestServer.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the screen must stay open so the plate can be saved again.
        assertFalse(m.isFinishing());
    }

    @Test
    public void plateIsSplitIntoItsParts() {
        ModifyCarNumberActivity m = TestServer.start(ModifyCarNumberActivity.class,
                new Intent(app, ModifyCarNumberActivity.class).putExtra("plate", "沪C8888"));
        // 沪C8888 splits into 沪, C and 8888, whose joined text gives the plate back.
        assertEquals("沪C8888", text(m, R.id.modify_carnumber_located) + text(m, R.id.modify_carnumber_english)
                + text(m, R.id.modify_carnumber_input));
        m = TestServer.start(ModifyCarNumberActivity.class, new Intent(app, ModifyCarNumberActivity.class).putExtra("plate", "A"));
        // A one-character plate yields 皖 followed by A, the same 皖 the plate test starts from.
        assertEquals("皖A", text(m, R.id.modify_carnumber_located) + text(m, R.id.modify_carnumber_english)
                + text(m, R.id.modify_carnumber_input));
    }
}
