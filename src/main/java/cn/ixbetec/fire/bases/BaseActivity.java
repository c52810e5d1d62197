/*
 * Base for plain Activity pages; it adds each instance to the app's page list on creation and
 * removes it on destroy, before the superclass teardown.
 */
package cn.ixbetec.fire.bases;

import android.app.Activity;
import android.os.Bundle;

import cn.ixbetec.fire.FireApp;

/**
 * 非AppCompat页面的基类，记入FireApp的页面列表
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireApp.getApp().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        FireApp.getApp().removeActivity(this);
        super.onDestroy();
    }
}
