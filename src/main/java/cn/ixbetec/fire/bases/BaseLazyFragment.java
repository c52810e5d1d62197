/*
 * Defers loading until a fragment is both visible and has its view ready, for hosts that drive
 * visibility through setUserVisibleHint.
 */
package cn.ixbetec.fire.bases;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 懒加载的Fragment：对用户可见时调用lazyLoad，不可见时调用onInvisible
 * 视图建好之前不调用lazyLoad，建好时若已可见再补调一次
 */
public class BaseLazyFragment extends BaseFragment {

    protected Activity mActivity;
    private boolean isViewReady;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set only here, once the view exists, so a visibility hint that arrived
        // earlier is honoured through getUserVisibleHint.
        isViewReady = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is gone, so later hints do not load into a missing view; the next
        // onActivityCreated sets it again.
        isViewReady = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isViewReady) {
                lazyLoad();
            }
        } else {
            // onInvisible runs on every hidden hint, even before the view exists.
            onInvisible();
        }
    }

    /**
     * 可见时加载，可能调用多次，子类自己防止重复
     */
    protected void lazyLoad() {
    }

    /**
     * 不可见时
     */
    protected void onInvisible() {
    }
}
