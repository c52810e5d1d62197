/*
 * Lists posts near the device's position in a pull-to-refresh, load-more list, requested by POST
 * ten per page. lazyLoad wires the refresh listeners, shows the loading layout and posts the
 * what=100 fallback to MyHandler. onEvent stores each new position and asks for page 1.
 * reqDynamicData shows the no-location layout while both coordinates are "0", and otherwise sends
 * the request. setAllDynamicData then replaces or appends items and moves currentPage on. isShow
 * gates both lazyLoad and onEvent, so location events that come before the first lazyLoad are
 * ignored.
 */
package cn.ixbetec.fire.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.DynamicAdapter;
import cn.ixbetec.fire.bases.BaseLazyFragment;
import cn.ixbetec.fire.events.LocationEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.DynamicItem;
import cn.ixbetec.fire.models.DynamicResponse;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;
import cn.ixbetec.fire.views.refreshload.headfoot.LoadMoreView;
import cn.ixbetec.fire.views.refreshload.headfoot.RefreshView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows nearby posts ten per page. Loading waits for a LocationEvent; if none has come 10 seconds
 * after lazyLoad (or after the view is created again), one refresh is tried anyway.
 */
public class NearDynamicFragment extends BaseLazyFragment implements IEventBus<LocationEvent> {

    private View rootView;
    @Bind(R.id.ptr_layout)
    PullRefreshLoadRecyclerView recyclerView;
    @Bind(R.id.ll_no_loc)
    LinearLayout llNoLoc;
    @Bind(R.id.tv_no_data_msg)
    TextView tvNoDataMsg;
    @Bind(R.id.tv_no_data_setting)
    TextView tvNoDataSetting;

    private DynamicAdapter dynamicAdapter;
    private Activity mActivity;
    private ArrayList<DynamicItem> dynamicItems = new ArrayList<>();
    /**
     * Set once the view is inflated; lazyLoad does nothing until then.
     */
    private boolean isPrepare;
    private static final int PAGE_SIZE = 10;
    /**
     * The page the next load-more asks for. A successful refresh sets it to 2, and each finished
     * load-more adds one.
     */
    private int currentPage = 1;
    /**
     * Set by the first accepted LocationEvent. After that the delayed fallback does nothing, and a
     * failed request also shows the retry empty view.
     */
    private boolean isFirstInit;
    /**
     * "0"/"0" means no known position; reqDynamicData shows the no-location layout for it instead
     * of sending a request.
     */
    private String latitude = "0", longitude = "0";
    @Bind(R.id.layout_loading)
    View pbLoading;
    /**
     * Set by the first lazyLoad and never cleared, so the body of lazyLoad runs only once.
     */
    private boolean isShow;
    /**
     * Receives the what=100 fallback posted by lazyLoad and onCreateView; onDestroyView removes
     * it.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and marked ready only once. Later calls return the cached view,
        // bound again below because onDestroyView's unbind cleared the fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_near_dynamic, container, false);
            ButterKnife.bind(this, rootView);
            isPrepare = true;
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        ButterKnife.bind(this, rootView);
        if (isShow && !isFirstInit) {
            // Re-posts the fallback for a re-created view when the fragment is shown but no
            // position has come yet.
            handler.sendEmptyMessageDelayed(100, 10000);
        }

        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Returns when called before inflation, or on any call after the first one that ran.
        if (!isPrepare || isShow)
            return;

        isShow = true;

        setupPtr();

        showNoLocation(false);
        pbLoading.setVisibility(View.VISIBLE);

        handler.sendEmptyMessageDelayed(100, 10000);

    }

    private void setupPtr() {
        // Looks up the list again from the cached root view by the same id the binder uses.
        recyclerView = (PullRefreshLoadRecyclerView) rootView.findViewById(R.id.ptr_layout);
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerView.LoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerView pullRefreshLoadRecyclerView, RefreshView refreshView) {
                // A refresh always starts at page 1, while load-more asks for currentPage, which
                // setAllDynamicData has already advanced.
                reqDynamicData(true, 1);
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerView pullRefreshLoadRecyclerView, LoadMoreView loadMoreView) {
                reqDynamicData(false, currentPage);
            }
        });
    }

    private void reqDynamicData(final boolean isFresh, int currentpage) {

        // Before any LocationEvent both values are still "0". In that case the fallback request
        // ends here, with the no-location layout shown and the loading layout hidden.
        if ("0".equals(latitude) && "0".equals(longitude)) {
            showNoLocation(true);
            pbLoading.setVisibility(View.GONE);
            return;
        }
        // A position that arrives after the no-location layout showed brings the list back.
        showNoLocation(false);

        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("pageSize", PAGE_SIZE + "");
        params.put("currentPage", currentpage + "");
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // Sends type 1, pageSize 10, the page and both coordinates as strings, and handles the
        // reply in the finish listener.
        Svr.builder(mActivity, DynamicResponse.class)
                .method(Request.Method.POST)
                .url(NetConstant.DYNAMIC)
                .requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<DynamicResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, DynamicResponse response, VolleyError error) {
                        // A reply that comes after onDestroyView unbound the views is dropped.
                        if (pbLoading == null) return;

                        pbLoading.setVisibility(View.GONE);

                        if (isSuccess) {
                            setAllDynamicData(isFresh, response.getMyDinamics());
                        } else {
                            Toast.makeText(mActivity, R.string.network_fail, Toast.LENGTH_SHORT).show();
                            recyclerView.finishFailState();

                            // The retry empty view appears only after a position has been
                            // received; an earlier failure only shows the toast.
                            if (isFirstInit) {
                                pbLoading.setVisibility(View.GONE);
                                recyclerView.showDefaultEmptyView("网络请求失败，点击重试");
                            }
                        }
                    }
                }).post2Queue();
    }

    /**
     * Worked example: a refresh returning 10 items replaces the list and sets currentPage to 2,
     * and more can still be loaded. A load-more returning 4 items appends them, sets currentPage
     * to 3 and calls finishNoMore. A null list leaves the items as they are, but on load-more it
     * still advances the page.
     */
    private void setAllDynamicData(boolean isFresh, List<DynamicItem> itemList) {
        if (isFresh) {
            currentPage = 2;
            recyclerView.finishRefresh();

            if (itemList == null || itemList.size() < PAGE_SIZE) {
                recyclerView.finishNoMore();
            }
            if (itemList != null) {
                dynamicItems.clear();
                dynamicItems.addAll(itemList);
            }
        } else {
            currentPage++;
            if (itemList != null && itemList.size() >= PAGE_SIZE) {
                recyclerView.finishLoadMore();
            } else {
                recyclerView.finishNoMore();
            }
            if (itemList != null) {
                dynamicItems.addAll(itemList);
            }
        }

        // The adapter is created on the first non-empty result with the shared dynamicItems list;
        // later results only call notifyDataSetChanged on it.
        if (dynamicItems.size() == 0) {
            recyclerView.showDefaultEmptyView("暂无内容");

        } else {
            recyclerView.hideDefaultEmptyView();
            if (dynamicAdapter == null) {
                dynamicAdapter = new DynamicAdapter(mActivity, dynamicItems, 200);
                recyclerView.setAdapter(dynamicAdapter);
            } else {
                dynamicAdapter.notifyDataSetChanged();
            }
        }

    }

    private void showNoLocation(boolean isNolocation) {

        if (isNolocation) {
            recyclerView.setVisibility(View.GONE);
            llNoLoc.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            llNoLoc.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fallback needs the views; onCreateView posts it again if it is still due.
        handler.removeMessages(100);
        ButterKnife.unbind(this);
    }

    @Override
    public void onEvent(LocationEvent event) {
        // Null events, and events that come before the first lazyLoad, are dropped.
        if (event == null || !isShow) {
            return;
        }
        // Set even when the position is unchanged, so the pending fallback no longer requests
        // anything.
        isFirstInit = true;

        // A request is sent only when a coordinate changes or was null. Example: the first event
        // (30.1, 120.2) differs from "0"/"0" and refreshes page 1, while a repeat of the same
        // position does nothing.
        if (latitude == null || longitude == null) {
            latitude = event.lat;
            longitude = event.lon;
            if (latitude != null && longitude != null) {
                reqDynamicData(true, 1);
            }
        } else if (!latitude.equals(event.lat) || !longitude.equals(event.lon)) {
            latitude = event.lat;
            longitude = event.lon;
            if (latitude != null && longitude != null) {
                reqDynamicData(true, 1);
            }
        }


    }

    class MyHandler extends Handler {
        /**
         * A weak reference, so a pending message does not by itself keep the fragment reachable.
         */
        private WeakReference<NearDynamicFragment> mOuter;

        public MyHandler(NearDynamicFragment fragment) {
            mOuter = new WeakReference<NearDynamicFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            NearDynamicFragment outer = mOuter.get();
            if (outer == null)
                return;

            switch (msg.what) {
                case 100:
                    // Runs only if no location event has arrived. With coordinates still "0", the
                    // refresh ends in the no-location layout.
                    if (!isFirstInit) {
                        reqDynamicData(true, 1);
                    }
                    break;
            }


        }
    }
}
