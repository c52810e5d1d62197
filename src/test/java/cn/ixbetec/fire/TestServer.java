/*
 * Test support shared by all the Robolectric tests. It starts the in-process FireServer and points
 * the fire.api and fire.wxapi properties at it, posts requests straight to the server, registers
 * and logs in users, and pumps the main looper until a condition holds. post() calls get() itself,
 * so the server helpers work in any order, but the app's requests need get() to have run first.
 * Activities opened through open() stay in a static list until closeAll() destroys them, newest
 * first, after waiting for their list requests.
 */
package cn.ixbetec.fire;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.toolbox.HttpStack;
import com.bluelinelabs.logansquare.LoganSquare;
import com.github.rayboot.svr.IJsonParser;
import com.github.rayboot.svr.SvrVolley;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;
import cn.ixbetec.common.utils.NetworkUtil;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.common.utils.encode.AES;
import cn.ixbetec.fire.fragments.ExposureDynamicFragment;
import cn.ixbetec.fire.fragments.UploadSuccessFragment;
import cn.ixbetec.fire.models.LoginResponse;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.utils.OkHttpStack;
import fireserver.FireServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：启动后端替代服务（每个类加载器一次），并把 fire.api、fire.wxapi 指向它；等待网络应答；登录
 */
public final class TestServer {

    /**
     * Static and started lazily by get(), so every later call returns the same server.
     */
    private static FireServer server;
    /**
     * Kept in opening order; closeAll walks it backwards.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * synchronized so that two first calls cannot start two servers. The debounce reset runs on
     * every call, not only the first.
     */
    public static synchronized FireServer get() {
        // ButterKnife防连点的开关是静态的，前一个测试点击后没等主线程跑完就会一直关着
        try {
            // Reflection on ButterKnife's private static field; if it is missing, every test fails
            // here with an AssertionError.
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        if (server == null) {
            // Port 0 lets the server pick a free port. post() appends a bare path such as "login"
            // to baseUrl().
            server = FireServer.start(0);
            System.setProperty("fire.api", server.baseUrl());
            System.setProperty("fire.wxapi", server.wxUrl());
        }
        return server;
    }

    /** 打开页面（create到resume），closeAll时关闭 */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume; the controller is recorded so
        // that closeAll can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        OPENED.add(c);
        return c;
    }

    /** 同open，返回页面本身 */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return open(cls, intent).get();
    }

    /**
     * 关闭open打开且还没销毁的页面，后开的先关：EventBus是静态的，留下的页面会收到下个测试的事件。
     * 关前等列表的请求有了应答：页面不取消请求，晚到的应答会落到下一个测试里已解绑的视图上
     */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPENED.get(i);
            // Skips activities that are already destroyed.
            if (!c.get().isDestroyed()) {
                if (c.get() instanceof FragmentActivity) {
                    // Waits for pending list responses before pause, stop and destroy.
                    settle(((FragmentActivity) c.get()).getSupportFragmentManager().getFragments());
                }
                c.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    private static void settle(List<Fragment> fragments) {
        // A null list counts as empty and null entries are skipped. The method recurses into child
        // managers, so nested list pages are waited on too.
        for (Fragment f : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            if (f == null) {
                continue;
            }
            // Only these two fragment types are waited on, through their loading view.
            if (f instanceof ExposureDynamicFragment || f instanceof UploadSuccessFragment) {
                loaded(f);
            }
            settle(f.getChildFragmentManager().getFragments());
        }
    }

    /** 等到页面的加载圈消失（请求已应答） */
    public static void loaded(Fragment f) {
        View v = f.getView().findViewById(R.id.layout_loading);
        waitFor(() -> v.getVisibility() == View.GONE);
    }

    /** 直接向服务器发请求（不经过应用），返回应答正文；uid 为请求头 */
    public static String post(String path, String uid, String... keyValues) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(get().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            // A null uid is sent as an empty header.
            c.setRequestProperty("uid", uid == null ? "" : uid);
            StringBuilder body = new StringBuilder();
            // keyValues alternates keys and values; only values are URL-encoded. ("phone", "1",
            // "code", "2") gives phone=1&code=2, and an odd count fails on the missing last value.
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // A status of 400 or more is read from the error stream, so error bodies are returned
            // rather than thrown.
            return new String(readAll(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 在服务器上用短信验证码注册一个用户，返回其id */
    public static String register(String phone, String password) {
        // Requests a code, verifies with the code the server last issued for the phone, and sets
        // the password AES-encrypted. It then logs in to learn the user id.
        post("get_code", null, "phone", phone);
        post("verity", null, "phone", phone, "code", get().lastCode(phone), "type", "2");
        post("modify", null, "phone", phone, "password", new AES().encrypt(password.getBytes()));
        return serverLogin(phone, password).getUserInfo().getUserId();
    }

    private static LoginResponse serverLogin(String phone, String password) {
        try {
            return LoganSquare.parse(post("login", null, "phone", phone,
                    "password", new AES().encrypt(password.getBytes())), LoginResponse.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** 之后应用的请求里，地址含part的连不上（""为全部），其余照常 */
    public static void cutOff(String part) {
        HttpStack stack = new OkHttpStack();
        // Initialises SvrVolley again with a LoganSquare parser that returns null when parsing
        // fails. Its stack throws IOException for any URL containing part and passes every other
        // URL to one shared OkHttpStack.
        SvrVolley.Init(RuntimeEnvironment.getApplication(), new IJsonParser() {
            @Override
            public <T> T parseJson(String json, Class<T> clazz) {
                try {
                    return LoganSquare.parse(json, clazz);
                } catch (IOException e) {
                    return null;
                }
            }
        }, (request, headers) -> {
            if (request.getUrl().contains(part)) {
                throw new IOException("offline");
            }
            return stack.performRequest(request, headers);
        });
    }

    /** 注册并让应用处于该用户登录状态（同 LoginActivity 登录成功后所做），返回用户id */
    public static String loginApp(String phone, String password) {
        // register() already logs in on the server; the second login supplies the full user info
        // that is stored locally.
        register(phone, password);
        LoginResponse.UserInfo user = serverLogin(phone, password).getUserInfo();
        SharedUtil.getInstance().setUserId(user.getUserId());
        SvrVolley.getInstance().setCommonHeaders(NetworkUtil.getHttpHeaders());
        new UserSaveObj(user.getPhone(), user.getPlate(), user.getUserId(), user.getAvatar(), user.getNickName()).save();
        return user.getUserId();
    }

    /** 直接读应用数据库里查到的第一行第一列，没有时为null */
    public static String column(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("fire.db")
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The cursor closes first, then the database in finally; the database is opened read-only
        // on each call.
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    /** 让主线程消息循环运行，直到条件成立（最多10秒） */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is on the wall clock. Each round idles the main looper and sleeps 20 ms so
        // that background threads can deliver their responses. A condition that is already true
        // returns without waiting.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // An AssertionError is rethrown unchanged, so a timeout or a failed assert inside the
            // condition keeps its message; other exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs whatever the step that satisfied the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
