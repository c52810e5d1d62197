package cn.ixbetec.fire;

import android.os.Looper;

import java.util.concurrent.Callable;

import fireserver.FireServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：启动后端替代服务（每个类加载器一次），并把 fire.api 指向它；等待网络应答
 */
public final class TestServer {

    private static FireServer server;

    public static synchronized FireServer get() {
        if (server == null) {
            server = FireServer.start(0);
            System.setProperty("fire.api", server.baseUrl());
        }
        return server;
    }

    /** 让主线程消息循环运行，直到条件成立（最多10秒） */
    public static void waitFor(Callable<Boolean> condition) {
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
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
