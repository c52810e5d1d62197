/*
 * Wraps ShareSDK third-party authorization and turns drawable resources into cached PNG files
 * whose paths can be passed as share images. Login forwards the platform listener's three outcomes
 * to a LoginCallback. The image helper writes each resource into the cache directory once and
 * reuses that file afterward.
 */
package cn.ixbetec.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 第三方登录、分享图片
 */
public class ShareSdkUtil {

    /**
     * 授权登录，结果在主线程回调
     */
    public static void login(Activity activity, Platform platform, final LoginCallback callback) {
        // This replaces any listener already set on the platform object; on completion the
        // callback receives the platform itself, and the result map is dropped.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                callback.callback(plat);
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                callback.loginErr();
            }

            @Override
            public void onCancel(Platform plat, int action) {
                callback.loginCancel();
            }
        });
        platform.authorize();
    }

    /**
     * 把drawable资源存成缓存目录里的png，返回文件路径给分享用；失败返回null
     */
    public static String getImgStrByResource(Context context, int drawableRes) {
        File file = new File(context.getCacheDir(), "share_" + drawableRes + ".png");
        // The file name depends only on the resource id, so an existing file is returned as it is,
        // even if the drawable has since changed.
        if (!file.exists()) {
            Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
            // Drawables with no intrinsic size report -1, and clamping to 1 keeps createBitmap
            // from rejecting the size; for example, a plain colour drawable becomes a 1x1 image.
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    public interface LoginCallback {
        void loginErr();

        void callback(Platform plat);

        void loginCancel();
    }
}
