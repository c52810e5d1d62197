package cn.ixbetec.fire.views.refreshload.overscroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 *
 * 纵向LinearLayoutManager，滚到头或尾后多出的距离通过OnOverScrollListener报告
 *
 */
public class OverScrollLinearLayoutManager extends LinearLayoutManager {

    public interface OnOverScrollListener {
        /**
         * @param overScroll 没能消耗的滚动距离，负数在顶部，正数在底部
         */
        void onOverScroll(int overScroll);
    }

    private OnOverScrollListener onOverScrollListener;

    public OverScrollLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        onOverScrollListener = listener;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = super.scrollVerticallyBy(dy, recycler, state);
        int overScroll = dy - consumed;
        if (overScroll != 0 && onOverScrollListener != null) {
            onOverScrollListener.onOverScroll(overScroll);
        }
        return consumed;
    }
}
