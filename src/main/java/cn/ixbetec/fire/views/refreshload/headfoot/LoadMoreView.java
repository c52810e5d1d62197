/*
 * Centred TextView footer whose text PullRefreshLoadRecyclerView switches between the loading and
 * no-more messages.
 */
package cn.ixbetec.fire.views.refreshload.headfoot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 *
 * 加载更多的底部view
 *
 */
public class LoadMoreView extends TextView {

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (40 * getResources().getDisplayMetrics().density));//最小高度40dp
        // Set here so a footer shown before any showLoading call already reads as loading.
        showLoading();
    }

    public void showLoading() {
        setText("加载中...");
    }

    public void showNoMore() {
        setText("没有更多了");
    }
}
