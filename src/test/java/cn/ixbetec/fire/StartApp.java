/*
 * Opens HomeActivity under Robolectric with native graphics, against the test server, prints every
 * visible non-empty text in its window and saves the window as target/home.png.
 */
package cn.ixbetec.fire;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cn.ixbetec.fire.activitys.HomeActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动示例：在 Robolectric 中运行应用（连接后端替代服务），打印首页文字并保存截图 target/home.png
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // TestServer.get() starts the server and sets the fire.api and fire.wxapi properties, so
        // it has to run before the activity is built.
        System.out.println("server: " + TestServer.get().baseUrl());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the main-thread tasks that setup posted, so the texts and the drawing reflect them.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Measures at exactly the current size and lays out again so that draw uses the window's
        // current bounds; a zero width or height would make createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    /**
     * Walks depth first; a view that is not VISIBLE cuts off its whole subtree, so texts inside
     * hidden containers are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
