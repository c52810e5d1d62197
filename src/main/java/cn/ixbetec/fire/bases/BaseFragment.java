/*
 * Ties EventBus registration of IEventBus fragments to the view's lifetime rather than the
 * fragment's.
 */
package cn.ixbetec.fire.bases;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.ixbetec.fire.managers.IEventBus;

import de.greenrobot.event.EventBus;

/**
 * Fragment的基类，实现IEventBus的Fragment在视图建好后注册EventBus，onDestroyView注销：
 * 事件处理要用绑定的控件，视图销毁时控件已解绑
 */
public class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this instanceof IEventBus) {
            // A fragment whose view is recreated registers again in each onViewCreated, balanced
            // by the unregister in onDestroyView, so subclasses that override either method must
            // call super.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (this instanceof IEventBus) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
