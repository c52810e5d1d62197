/*
 * Shows the posts uploaded by the logged-in user, twenty per page, or a no-data layout with a
 * message. onCreateView inflates once and calls lazyLoad, which hides the list and requests data.
 * reqMyUploadSuccessData reads the stored user id: with none it shows the not-logged-in message,
 * and otherwise it posts the request. It then passes a successful reply to setupReqData, and
 * notifyDataChange picks between the list and the no-data layout. The upload-success and login
 * events restart from page 1, login exit shows the not-logged-in state, and a refresh-exposure
 * event removes one item by its index.
 */
package cn.ixbetec.fire.fragments;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.DynamicAdapter;
import cn.ixbetec.fire.bases.BaseLazyFragment;
import cn.ixbetec.fire.events.LoginExitEvent;
import cn.ixbetec.fire.events.LoginSuccessEvent;
import cn.ixbetec.fire.events.RefreshNetExposureEvent;
import cn.ixbetec.fire.events.UploadSuccessEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.DynamicItem;
import cn.ixbetec.fire.models.DynamicResponse;
import cn.ixbetec.fire.utils.NetConstant;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadSuccessFragment extends BaseLazyFragment implements IEventBus {


    private DynamicAdapter dynamicAdapter;
    /**
     * Set once the view is inflated; lazyLoad does nothing before that.
     */
    private boolean isPrepare;
    /**
     * Sent as the request page. Each reply with error code 0 adds one; events and the retry click
     * reset it to 1.
     */
    private int currentPage = 1;
    private static final int PAGE_SIZE = 20;
    private ArrayList<DynamicItem> dynamicItems = new ArrayList<>();
    /**
     * Set by the first lazyLoad and never cleared, so the load in lazyLoad runs only once.
     */
    private boolean isShow;


    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.layout_no_data)
    NestedScrollView layoutNoData;
    @Bind(R.id.layout_loading)
    View pbLoading;
    @Bind(R.id.tv_sug_msg)
    TextView tvSugMsg;
    @Bind(R.id.iv_empty_logo)
    ImageView ivEmptyLogo;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_local_exposure, container, false);
            ButterKnife.bind(this, rootView);
            // Set only at inflation, because later calls reuse the cached view together with its
            // layout manager.
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            isPrepare = true;
            // Called directly here, so the first load starts as soon as the view is first created.
            lazyLoad();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepare || isShow)
            return;

        isShow = true;


        // The list stays hidden until notifyDataChange finds at least one item.
        recyclerView.setVisibility(View.GONE);

        reqMyUploadSuccessData(true);

    }

    private void reqMyUploadSuccessData(final boolean isFirst) {
        String userId = SharedUtil.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // isFirst controls both the loading layout and whether a failure offers the retry
            // layout.
            if (isFirst)
                pbLoading.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<>();
            params.put("pageSize", String.valueOf(PAGE_SIZE));
            params.put("currentPage", String.valueOf(currentPage));
            Svr.builder(mActivity, DynamicResponse.class)
                    .url(NetConstant.UPDATA_EXPOSURE)
                    .requestParams(params)
                    .finishListener(new VolleyRequest.FinishListener<DynamicResponse>() {
                        @Override
                        public void onFinishResponse(boolean isSuccess, DynamicResponse response, VolleyError error) {
                            // A reply that comes after onDestroyView unbound the views is dropped.
                            if (pbLoading == null) return;
                            pbLoading.setVisibility(View.GONE);
                            if (isSuccess) {
                                // Only error code 0 updates the list and advances the page; other
                                // codes just hide the loading layout.
                                if (response.getErrorCode() == 0) {
                                    setupReqData(response.getMyExposure());
                                    currentPage += 1;
                                }
                            } else {
                                if (isFirst) {
                                    layoutNoData.setVisibility(View.VISIBLE);
                                    tvSugMsg.setText("网络请求失败，点击重试");

                                    // Tapping the empty logo hides the no-data layout and retries
                                    // from page 1, but only if a user id is still stored.
                                    ivEmptyLogo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            layoutNoData.setVisibility(View.GONE);

                                            String userId = SharedUtil.getInstance().getUserId();
                                            if (!TextUtils.isEmpty(userId)) {
                                                currentPage = 1;
                                                pbLoading.setVisibility(View.VISIBLE);
                                                reqMyUploadSuccessData(true);
                                            }

                                        }
                                    });
                                }
                                Toast.makeText(mActivity, R.string.network_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).post2Queue();
        }
        else {
            // No stored user id: no request is sent and the not-logged-in message is shown.
            pbLoading.setVisibility(View.GONE);
            layoutNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tvSugMsg.setText("您还没有登录");
        }
    }

    private void setupReqData(List<DynamicItem> myExposure) {
        // A null list keeps the current items, while the views are still refreshed below; a
        // non-null list replaces all items.
        if (myExposure != null) {
            dynamicItems.clear();
            dynamicItems.addAll(myExposure);
        }

        notifyDataChange();
    }

    private void notifyDataChange() {
        // An empty list shows the no-data layout with the no-uploads message in place of the list.
        if (dynamicItems.size() == 0) {
            layoutNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tvSugMsg.setText("您还没有上传内容");
            rootView.computeScroll();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutNoData.setVisibility(View.GONE);

            // The adapter is created on the first non-empty result; later results only call
            // notifyDataSetChanged on it.
            if (dynamicAdapter == null) {
                dynamicAdapter = new DynamicAdapter(mActivity, dynamicItems, 300);
                recyclerView.setAdapter(dynamicAdapter);
            } else {
                dynamicAdapter.notifyDataSetChanged();
            }


        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The generic IEventBus callback does nothing; the typed onEvent overloads below hold the
     * handling.
     */
    @Override
    public void onEvent(Object event) {

    }

    public void onEvent(UploadSuccessEvent successEvent) {
// 上传成功，重新请求数据
        currentPage = 1;
        reqMyUploadSuccessData(true);
    }

    public void onEvent(LoginSuccessEvent event) {
        currentPage = 1;
        reqMyUploadSuccessData(true);
    }

    /**
     * Removes the first item whose index matches the event's index. Example: index "7" finds the
     * item with index "7", drops it and redraws, while an empty index or no match changes nothing.
     */
    public void onEvent(RefreshNetExposureEvent event){
        String index = event.getIndex();
        if(!TextUtils.isEmpty(index)){
            DynamicItem temp = null;
            for (DynamicItem item : dynamicItems){
                if(index.equals(item.index)){
                    temp = item;
                    break;
                }
            }
            if(null != temp){
                dynamicItems.remove(temp);
                notifyDataChange();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, which the request callback checks through
        // pbLoading.
        ButterKnife.unbind(this);
    }

    public void onEvent(LoginExitEvent event) {
        pbLoading.setVisibility(View.GONE);
        layoutNoData.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tvSugMsg.setText("您还没有登录");
    }
}
