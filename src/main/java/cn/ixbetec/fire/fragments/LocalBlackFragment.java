/*
 * Shows a paged list of local dynamic items fetched by city, with pull-to-refresh and load-more.
 * lazyLoad runs once after the view exists: it shows a per-user cached first page if one is
 * stored, sends a page-1 request and registers a receiver for hand-picked cities. reqDynamicData
 * posts the request, and its reply goes to setAllDynamicData. That method replaces or appends to
 * dynamicItems, advances currentPage and tells the list whether more pages remain. Location events
 * and the city broadcast both change city and restart from page 1, and a picked city blocks later
 * location updates.
 */
package cn.ixbetec.fire.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.LocListAdapter;
import cn.ixbetec.fire.bases.BaseLazyFragment;
import cn.ixbetec.fire.events.LocationEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.DynamicItem;
import cn.ixbetec.fire.models.DynamicResponse;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;
import cn.ixbetec.fire.views.refreshload.headfoot.LoadMoreView;
import cn.ixbetec.fire.views.refreshload.headfoot.RefreshView;

import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalBlackFragment extends BaseLazyFragment implements IEventBus<LocationEvent> {
    /**
     * Items requested per page; a reply with fewer items than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<DynamicItem> dynamicItems = new ArrayList<>();
    /**
     * Next page to ask for on load-more: set to 2 after a refresh and incremented after each
     * appended page.
     */
    private int currentPage = 1;
    private String uid = "";
    private String city = "";
    private LocListAdapter dynamicAdapter;
    private static final String LOCAL_DYNAMIC = "localDynamic";
    @Bind(R.id.ptr_layout)
    PullRefreshLoadRecyclerView recyclerView;
    @Bind(R.id.layout_loading)
    View pbLoading;
    private View rootView;
    private boolean isPrepare;
    private boolean isShow;
    private boolean isFirstInit;//是否是第一次初始化
    /**
     * Set from the city broadcast; while true, location events no longer change the city.
     */
    private boolean isSelected;
    /**
     * Registered in setupRegisterCityChange and unregistered in onDestroy, so it outlives the view
     * between onDestroyView and onDestroy.
     */
    BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once, then reused and bound again when the view is
        // recreated. It is detached from any old parent first because a view cannot have two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
            ButterKnife.bind(this, rootView);
            isPrepare = true;
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // isPrepare comes from onCreateView, and isShow lets the rest run once, so the cache read,
        // listener setup and receiver registration happen a single time per fragment instance.
        if (!isPrepare || isShow) {
            return;
        }
        isShow = true;
        SharedUtil sUtil = SharedUtil.getInstance();
        uid = sUtil.getValue("uid", "");
        setupPtr();
        // The key joins the prefix and the user id, e.g. uid "42" reads "localDynamic42", so each
        // user keeps a separate cached first page.
        String cachJson = sUtil.getValue(LOCAL_DYNAMIC + uid, "");
        // With no cache, show the spinner and mark first init (until a load succeeds) so a failed
        // request shows a retry empty view instead of a blank list. With a cache, show the cached
        // items and still refresh.
        if (TextUtils.isEmpty(cachJson)) {
            isFirstInit = true;
            pbLoading.setVisibility(View.VISIBLE);
            reqDynamicData(true, 1, city);
        } else {
            // A cache that fails to parse is logged and skipped; the request below still runs.
            try {
                DynamicResponse response = LoganSquare.parse(cachJson, DynamicResponse.class);
                setAllDynamicData(true, response.getMyDinamics());
            } catch (IOException e) {
                e.printStackTrace();
            }
            reqDynamicData(true, 1, city);
        }
        setupRegisterCityChange();
    }

    private void setupPtr() {
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerView.LoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerView view, RefreshView refreshView) {
                reqDynamicData(true, 1, city);
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerView view, LoadMoreView loadMoreView) {
                // Passes the field, so load-more asks for whatever page setAllDynamicData last
                // advanced to.
                reqDynamicData(false, currentPage, city);
            }
        });
    }

    /**
     * The currentPage and city parameters shadow the fields; the currentPage field changes only in
     * setAllDynamicData after a successful reply. An empty city falls back to a fixed default area
     * code.
     */
    private void reqDynamicData(boolean isFresh, int currentPage, String city) {
        String areaCode = (TextUtils.isEmpty(city) ? "合肥" : city);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("pageSize", PAGE_SIZE + "");
        params.put("currentPage", currentPage + "");
        params.put("areaCode", areaCode);
        Svr.builder(mActivity, DynamicResponse.class)
                .url(NetConstant.DYNAMIC).requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<DynamicResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, DynamicResponse response, VolleyError error) {
                        // A reply that comes after onDestroyView unbound the views is dropped.
                        if (pbLoading == null) return;
                        pbLoading.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (isSuccess) {
                            isFirstInit = false;
                            // Only refresh replies are cached, and every refresh caller asks for
                            // page 1, so the stored JSON is a first page.
                            if (isFresh) {
                                try {
                                    String cacheJson = LoganSquare.serialize(response);
                                    SharedUtil.getInstance().setValue(LOCAL_DYNAMIC + uid, cacheJson);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            setAllDynamicData(isFresh, response.getMyDinamics());
                        } else {
                            Toast.makeText(mActivity, R.string.network_fail, Toast.LENGTH_SHORT).show();
                            // A failed page leaves currentPage unchanged, so the next load-more
                            // retries the same page.
                            recyclerView.finishFailState();
                            if (isFirstInit) {
                                pbLoading.setVisibility(View.GONE);
                                recyclerView.showDefaultEmptyView("网络请求失败，点击重试");
                            }
                        }
                    }
                }).post2Queue();
    }

    /**
     * Example: a refresh returning 20 items sets currentPage to 2 and leaves load-more open; a
     * load-more that then returns 7 appends them, sets currentPage to 3 and calls finishNoMore.
     */
    private void setAllDynamicData(boolean isFresh, List<DynamicItem> itemList) {
        if (isFresh) {
            this.currentPage = 2;
            recyclerView.finishRefresh();
            if (itemList == null || itemList.size() < PAGE_SIZE) {
                recyclerView.finishNoMore();
            }
            // A null list on refresh keeps the old items, while an empty list clears them and ends
            // in the empty view.
            if (itemList != null) {
                dynamicItems.clear();
                dynamicItems.addAll(itemList);
            }
        } else {
            this.currentPage++;
            // Load-more stays open only when a full page of 20 or more came back.
            if (itemList != null && itemList.size() >= PAGE_SIZE) {
                recyclerView.finishLoadMore();
            } else {
                recyclerView.finishNoMore();
            }
            if (itemList != null) {
                dynamicItems.addAll(itemList);
            }
        }

        if (dynamicItems.size() == 0) {
            recyclerView.showDefaultEmptyView("暂无内容");
        } else {
            recyclerView.hideDefaultEmptyView();
            // Every item, old and new, is stamped with the current city, which is empty until a
            // city is set.
            for (DynamicItem dynamicItem : dynamicItems) {
                dynamicItem.areaCode = city;
            }
            // The adapter is created on the first non-empty result and reused afterwards;
            // notifyDataSetChanged works because the adapter holds the same dynamicItems list.
            if (dynamicAdapter == null) {
                dynamicAdapter = new LocListAdapter(mActivity, dynamicItems);
                recyclerView.setAdapter(dynamicAdapter);
            } else {
                dynamicAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls recyclerView and pbLoading, which the network reply and the city
        // receiver check before touching views.
        ButterKnife.unbind(this);
    }

    @Override
    public void onEvent(LocationEvent locationEvent) {
        // Ignored for a null event, before lazyLoad has run, after a city was picked by hand, or
        // when the event reports the city already in use.
        if (locationEvent != null && isShow && !isSelected && isPrepare && !city.equals(locationEvent.city)) {
            city = locationEvent.city;
            reqDynamicData(true, 1, city);
        }
    }

    private void setupRegisterCityChange() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.ixbetec.fire.QuickAddressActivity");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A hand-picked city overrides location updates. The list stays hidden behind the
                // spinner until the reply arrives. Without a view (unbound by onDestroyView) only
                // the city is kept.
                city = intent.getStringExtra("city");
                isSelected = intent.getBooleanExtra("isselected", false);
                if (recyclerView == null) return;
                recyclerView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.VISIBLE);
                reqDynamicData(true, 1, city);
            }
        };
        mActivity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }
}
