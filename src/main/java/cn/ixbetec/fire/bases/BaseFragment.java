package cn.ixbetec.fire.bases;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.ixbetec.fire.managers.IEventBus;

import de.greenrobot.event.EventBus;

/**
 * Fragment的基类，实现IEventBus的Fragment在onCreate注册EventBus，onDestroy注销
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof IEventBus) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (this instanceof IEventBus) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
