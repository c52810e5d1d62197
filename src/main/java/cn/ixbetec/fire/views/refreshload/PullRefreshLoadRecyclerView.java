/*
 * Wraps a RecyclerView in a FrameLayout with a pull-down refresh header, a load-more footer and a
 * tap-to-refresh empty text. pullDistance is the shared drag state: applyPull slides the header
 * and content down by it, and the touch methods set it from a downward drag that starts only while
 * the list is at its top. Releasing past the header height calls startRefresh, which keeps the
 * header open until finishRefresh or finishFailState. Reaching the last item calls onLoadMore
 * once, until finishLoadMore, finishNoMore or finishFailState.
 */
package cn.ixbetec.fire.views.refreshload;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixbetec.fire.views.refreshload.headfoot.LoadMoreView;
import cn.ixbetec.fire.views.refreshload.headfoot.RefreshView;
import cn.ixbetec.fire.views.refreshload.headfoot.impl.DefaultRefreshView;
import cn.ixbetec.fire.views.refreshload.overscroll.OverScrollLinearLayoutManager;

/**
 *
 * 下拉刷新、滚到底加载更多的RecyclerView容器
 * 刷新头状态：0 普通，1 刷新中，2 松开刷新
 *
 */
public class PullRefreshLoadRecyclerView extends FrameLayout {

    public interface LoadRefreshListener {
        void onRefresh(PullRefreshLoadRecyclerView view, RefreshView refreshView);

        void onLoadMore(PullRefreshLoadRecyclerView view, LoadMoreView loadMoreView);
    }

    private LinearLayout contentLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadMoreView loadMoreView;
    private RefreshView refreshView;
    private TextView emptyView;
    private LoadRefreshListener loadRefreshListener;

    private int touchSlop;
    /**
     * Y of the gesture's start, moved to the point where the drag begins so the pull starts from
     * zero.
     */
    private float downY;
    private boolean isDragging;
    private int pullDistance;// 当前下拉距离
    /**
     * Blocks a second onLoadMore while one is pending; cleared by finishLoadMore, finishNoMore,
     * finishFailState and startRefresh.
     */
    private boolean isLoadingMore;
    /**
     * Set by finishNoMore and cleared only by startRefresh, so once set no load-more starts until
     * a refresh.
     */
    private boolean isNoMore;

    public PullRefreshLoadRecyclerView(Context context) {
        super(context);
        init();
    }

    public PullRefreshLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullRefreshLoadRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 列表和底部加载更多
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(context);
        layoutManager = new OverScrollLinearLayoutManager(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                checkLoadMore(dy);
            }
        });
        contentLayout.addView(recyclerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        loadMoreView = new LoadMoreView(context);
        loadMoreView.setVisibility(GONE);
        contentLayout.addView(loadMoreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Children are added as content, empty text, then header, and the FrameLayout draws them
        // in that order, so the header is drawn over the list.
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 空数据或出错时的提示，点击重新刷新
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 刷新头，平时移到顶部之外
        refreshView = new DefaultRefreshView(context);
        // Until the first layout the header's height is 0; onLayout's applyPull then shifts it up
        // by its measured height, out of view.
        addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public RefreshView getRefreshView() {
        return refreshView;
    }

    public LoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    public void setLoadRefreshListener(LoadRefreshListener listener) {
        loadRefreshListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void finishRefresh() {
        resetHeader();
    }

    public void finishLoadMore() {
        isLoadingMore = false;
        loadMoreView.setVisibility(GONE);
    }

    /**
     * 没有更多数据，下次刷新前不再加载更多
     */
    public void finishNoMore() {
        // With no load in progress only the flag is set; with one in progress the footer stays
        // visible and shows the no-more text.
        isNoMore = true;
        if (isLoadingMore) {
            isLoadingMore = false;
            loadMoreView.showNoMore();
        }
    }

    public void finishFailState() {
        resetHeader();
        isLoadingMore = false;
        loadMoreView.setVisibility(GONE);
    }

    /**
     * contentLayout goes INVISIBLE rather than GONE, so it keeps its size, and canStartDrag allows
     * a pull whenever this text is visible.
     */
    public void showDefaultEmptyView(String msg) {
        emptyView.setText(msg);
        emptyView.setVisibility(VISIBLE);
        contentLayout.setVisibility(INVISIBLE);
    }

    public void hideDefaultEmptyView() {
        emptyView.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
    }

    private void startRefresh() {
        // Ignores a second request, e.g. a tap on the empty text while a refresh runs, so
        // onRefresh is not called twice.
        if (refreshView.getState() == 1) {
            return;
        }
        // A refresh starts paging over, so the no-more flag and any pending load are dropped and
        // the footer is hidden.
        isNoMore = false;
        isLoadingMore = false;
        loadMoreView.setVisibility(GONE);
        pullDistance = refreshView.getHeight();
        applyPull();
        refreshView.setState(1);
        if (loadRefreshListener != null) {
            loadRefreshListener.onRefresh(this, refreshView);
        }
    }

    private void resetHeader() {
        pullDistance = 0;
        applyPull();
        refreshView.setState(0);
        refreshView.setOverScroll(0, false);
    }

    /**
     * 滚到最后一项时加载更多
     */
    private void checkLoadMore(int dy) {
        if (loadRefreshListener == null || isLoadingMore || isNoMore || refreshView.getState() == 1) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // 列表没有动过且不满一屏时不加载
        if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                && (dy > 0 || recyclerView.canScrollVertically(-1))) {
            // Example: 5 items that fit on screen give a last visible position of 4, equal to
            // count - 1, but a callback with dy 0 on a list that cannot scroll up does not load; a
            // scroll down to the end with dy > 0 does.
            isLoadingMore = true;
            loadMoreView.showLoading();
            loadMoreView.setVisibility(VISIBLE);
            // The owner must end the load with finishLoadMore, finishNoMore or finishFailState;
            // until then isLoadingMore stays true and no further load starts.
            loadRefreshListener.onLoadMore(this, loadMoreView);
        }
    }

    private void applyPull() {
        // Example with a 120 px header: pullDistance 0 puts it at -120, fully above; 60 shows its
        // bottom half and pushes the list and empty text down 60.
        refreshView.setTranslationY(pullDistance - refreshView.getHeight());
        contentLayout.setTranslationY(pullDistance);
        emptyView.setTranslationY(pullDistance);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplied after each layout because the header's height, and so its hidden offset, is
        // known only after measuring.
        applyPull();
    }

    private boolean canStartDrag(float y) {
        // Upward moves never start a pull, and with the list scrolled down the gesture stays with
        // the RecyclerView.
        return refreshView.getState() != 1 && y - downY > touchSlop
                && (emptyView.getVisibility() == VISIBLE || !recyclerView.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && canStartDrag(ev.getY())) {
                    isDragging = true;
                    // Restarting from this point keeps the header from jumping open by the slop
                    // distance when the pull begins.
                    downY = ev.getY();
                }
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent and the child
        // receives a cancel.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    if (canStartDrag(y)) {
                        isDragging = true;
                        downY = y;
                    }
                    break;
                }
                // 阻尼：手指移动距离的一半
                pullDistance = Math.max(0, (int) ((y - downY) / 2));
                applyPull();
                // Checked on every move, e.g. 150 px against a 120 px header gives state 2;
                // setState passes on only real changes.
                refreshView.setState(pullDistance >= refreshView.getHeight() ? 2 : 0);
                refreshView.setOverScroll(pullDistance, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    if (refreshView.getState() == 2) {
                        startRefresh();
                    } else {
                        resetHeader();
                    }
                }
                break;
        }
        return true;
    }
}
