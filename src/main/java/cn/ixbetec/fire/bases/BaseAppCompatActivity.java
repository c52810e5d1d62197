/*
 * Registration happens in onCreate and unregistration in onDestroy as a pair, so a subclass must
 * call super in both, or EventBus keeps a reference to a destroyed page.
 */
package cn.ixbetec.fire.bases;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import cn.ixbetec.fire.FireApp;
import cn.ixbetec.fire.managers.IEventBus;

import de.greenrobot.event.EventBus;

/**
 * AppCompat页面的基类
 * 记入FireApp的页面列表；实现IEventBus的页面在onCreate注册EventBus，onDestroy注销
 * 不取消未完成的请求：有的页面发出请求后立即关闭，仍要收到回复
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Holds the runtime subclass name, e.g. SettingActivity, for use as a log tag.
     */
    protected String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireApp.getApp().addActivity(this);
        // 在onCreate注册，页面在后台时也能收到事件
        if (this instanceof IEventBus) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 标题栏的返回键关闭页面
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (this instanceof IEventBus) {
            // Unregistering before super.onDestroy stops events from arriving during teardown.
            EventBus.getDefault().unregister(this);
        }
        FireApp.getApp().removeActivity(this);
        super.onDestroy();
    }
}
