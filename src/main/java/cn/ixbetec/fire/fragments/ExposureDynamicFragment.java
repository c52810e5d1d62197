/*
 * Shows a paged list of DynamicItem for one of three page types, read from the arguments: 100
 * posts plate and optional areaCode, 200 posts type "0", and 300 lists the user's own uploads.
 * onCreate reads the arguments, and onCreateView inflates and binds the views once before calling
 * lazyLoad. lazyLoad sets up pull-to-refresh and load-more, shows any cached first page, then
 * requests page 1. Each reply passes through the shared finishListener into setAllDynamicData,
 * which updates dynamicItems and currentPage and then redraws through notifyDataSetChanged. Event
 * handlers reload, redraw or remove items in that same list.
 */
package cn.ixbetec.fire.fragments;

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

/**
 * @PackageName: package cn.ixbetec.fire.fragments;
 * @ClassName: ExposureDynamicFragment
 * @desc:张贴详情、HOME页面动态列表数据
 */
public class ExposureDynamicFragment extends BaseLazyFragment implements IEventBus {

  /**
   * isFresh means page 1 replaces the list, otherwise the page is appended. Only page types 100,
   * 200 and 300 send a request.
   */
  private void reqDynamicData(final boolean isFresh, final int currentpage) {
    // The listener is rebuilt and stored on every call, so each reply is handled with the isFresh
    // value of the request that produced it.
    finishListener = new VolleyRequest.FinishListener<DynamicResponse>() {
      @Override
      public void onFinishResponse(boolean success, DynamicResponse response, VolleyError error) {
        // A reply that comes after onDestroyView unbound the views is dropped.
        if (recyclerView == null) return;
        if (isFirstInit) {
          pbLoading.setVisibility(View.GONE);
        }
        if (success) {
          // After the first success, later failures only end the list's pull state and no longer
          // replace the list with the failure empty view.
          isFirstInit = false;
          if (isFresh && pageType != 100) {// 只缓存非黑板详情的第一页数据
            try {
              String cacheJson = LoganSquare.serialize(response);
              // The key joins prefix, page type and uid, so for page type 200 and uid "42" it is
              // "dynamic20042", and each user gets their own cache.
              SharedUtil.getInstance().setValue(ALL_DYNAMIC + pageType + uid, cacheJson);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (pageType == 300) {//查询用户自己的数据
            setAllDynamicData(isFresh, response.getMyExposure());
          } else {
            setAllDynamicData(isFresh, response.getMyDinamics());
          }
        } else {
          Toast.makeText(mActivity, R.string.network_fail, Toast.LENGTH_SHORT).show();
          // The list view is told the request failed. With no earlier success, the spinner is
          // hidden and an empty view with a message takes the list's place.
          recyclerView.finishFailState();
          if (isFirstInit) {
            pbLoading.setVisibility(View.GONE);
            recyclerView.showDefaultEmptyView("网络请求失败，点击重试");
          }
        }
      }
    };
    // pageSize is always 10. For any pageType other than 100, 200 or 300, such as 0 when no
    // argument was given, no request is sent and finishListener is never called.
    HashMap<String, String> params = new HashMap<>();
    params.put("pageSize", String.valueOf(PAGE_SIZE));
    params.put("currentPage", String.valueOf(currentpage));
    switch (pageType) {
      case 100:// 黑板详情
        params.put("plate", plate);
        if (!TextUtils.isEmpty(areaCode)) {
          params.put("areaCode", areaCode);
        }
        Svr.builder(mActivity, DynamicResponse.class)
            .url(NetConstant.GETBLACKDETAIL)
            .requestParams(params)
            .finishListener(finishListener)
            .post2Queue();
        break;
      case 200:
        params.put("type", "0");
        Svr.builder(mActivity, DynamicResponse.class)
            .url(NetConstant.DYNAMIC)
            .requestParams(params)
            .finishListener(finishListener)
            .post2Queue();
        break;
      case 300:// 用户自己的上传
        Svr.builder(mActivity, DynamicResponse.class)
            .url(NetConstant.UPDATA_EXPOSURE)
            .requestParams(params)
            .finishListener(finishListener)
            .post2Queue();
        break;
    }
  }

  @Override
  protected void lazyLoad() {
    // Runs only once: the view must be inflated and bound (isPrepare), and isShow blocks any later
    // call.
    if (!isPrepare || isShow) {
      return;
    }
    isShow = true;
    final SharedUtil sharedUtil = SharedUtil.getInstance();
    // uid must be read before the cache key is built below.
    uid = sharedUtil.getValue("uid", "");
    setupPtr();
    // A cached first page is shown at once and then refreshed from the network. The cache is
    // read through the same getter as the reply of this page type.
    String cacheJson = sharedUtil.getValue(ALL_DYNAMIC + pageType + uid, "");
    // isFirstInit is set only when there is no cache, until a load succeeds; it controls the
    // spinner and the failure empty view.
    if (TextUtils.isEmpty(cacheJson)) {
      isFirstInit = true;
      pbLoading.setVisibility(View.VISIBLE);
      reqDynamicData(true, 1);
    } else {
      try {
        DynamicResponse cache = LoganSquare.parse(cacheJson, DynamicResponse.class);
        // If parsing fails, the list stays empty, but the network request on the next line still
        // goes out.
        setAllDynamicData(true, pageType == 300 ? cache.getMyExposure() : cache.getMyDinamics());
      } catch (IOException e) {
        e.printStackTrace();
      }
      reqDynamicData(true, 1);
    }
  }

  /**
   * A page with fewer items than this marks the end of the data.
   */
  private static final int PAGE_SIZE = 10;
  private static final String ALL_DYNAMIC = "dynamic";// 首页缓存
  private VolleyRequest.FinishListener<DynamicResponse> finishListener;
  private ArrayList<DynamicItem> dynamicItems = new ArrayList<>();
  /**
   * The page that the next load-more asks for. A fresh load sets it to 2, and each appended page
   * adds one.
   */
  private int currentPage = 1;// 当前页
  private String uid = "";
  private View rootView;
  private boolean isShow;
  private boolean isPrepare;
  private boolean isFirstInit;

  private int pageType;
  private String plate;// 黑板
  private String areaCode;

  @Bind(R.id.ptr_layout)
  PullRefreshLoadRecyclerView recyclerView;
  @Bind(R.id.layout_loading)
  View pbLoading;
  private DynamicAdapter dynamicAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (null != bundle) {
      // A missing "blackdetail" argument gives 0, which matches no request case.
      pageType = bundle.getInt("blackdetail");
      plate = bundle.getString("plate");
      areaCode = bundle.getString("areaCode");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated once and reused, and bound again, when the fragment's view is recreated.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_dynamic_list, container, false);
      isPrepare = true;
      ButterKnife.bind(this, rootView);
      lazyLoad();
    }
    // A View may have only one parent, so the reused root is detached from its old container
    // before it is returned again.
    ViewGroup vg = (ViewGroup) rootView.getParent();
    if (vg != null) {
      vg.removeView(rootView);
    }
    // Binding again restores the view fields that onDestroyView cleared with unbind.
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  private void setupPtr() {
    recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerView.LoadRefreshListener() {
      @Override
      public void onRefresh(PullRefreshLoadRecyclerView view, RefreshView footer) {
        reqDynamicData(true, 1);
      }

      @Override
      public void onLoadMore(PullRefreshLoadRecyclerView view, LoadMoreView footer) {
        reqDynamicData(false, currentPage);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // unbind sets recyclerView and pbLoading to null, and the reply handler checks for that.
    ButterKnife.unbind(this);
  }

  @Override
  public void onEvent(Object event) {

  }

  /**
   * Only the user's own upload list (type 300) reloads page 1, both on login and on upload
   * success.
   */
  public void onEvent(LoginSuccessEvent event) {
    if (pageType == 300) {
      reqDynamicData(true, 1);
    }
  }

  public void onEvent(LoginExitEvent event) {
    if (pageType == 300) {
      // Redrawing after logout lets notifyDataSetChanged find no user id and show the login empty
      // view.
      notifyDataSetChanged();
    }
  }

  public void onEvent(RefreshNetExposureEvent event) {
    // Removes the first item whose index equals the event's index. The list is redrawn only if
    // such an item was found.
    String index = event.getIndex();
    if (TextUtils.isEmpty(index)) {
      return;
    }
    DynamicItem dynamicItem = null;
    for (DynamicItem candidate : dynamicItems) {
      if (index.equals(candidate.index)) {
        dynamicItem = candidate;
        break;
      }
    }
    if (dynamicItem != null) {
      dynamicItems.remove(dynamicItem);
      notifyDataSetChanged();
    }
  }

  public void onEvent(UploadSuccessEvent successEvent) {
    if (pageType == 300) {
      reqDynamicData(true, 1);
    }
  }

  private void setAllDynamicData(boolean isFresh, List<DynamicItem> data) {
    if (isFresh) {
      // Example: a refresh returning 10 items sets currentPage to 2 and leaves load-more open. A
      // refresh returning 7 items calls finishNoMore.
      currentPage = 2;
      recyclerView.finishRefresh();
      if (data == null || data.size() < PAGE_SIZE) {
        recyclerView.finishNoMore();
      }
      // A null page on refresh keeps the old items instead of clearing them.
      if (data != null) {
        dynamicItems.clear();
        dynamicItems.addAll(data);
      }
    } else {
      // currentPage grows even when the page is null or empty.
      currentPage++;
      if (data == null || data.size() < PAGE_SIZE) {
        recyclerView.finishNoMore();
      } else {
        recyclerView.finishLoadMore();
      }
      if (data != null) {
        dynamicItems.addAll(data);
      }
    }
    notifyDataSetChanged();
  }

  private void notifyDataSetChanged() {
    // For type 300 with no user id, only the login empty view is shown, and the items are not
    // drawn.
    if (pageType == 300) {
      String userId = SharedUtil.getInstance().getUserId();
      if (TextUtils.isEmpty(userId)) {
        recyclerView.showDefaultEmptyView("您还没有登录");
        return;
      }
      recyclerView.hideDefaultEmptyView();
    }
    if (dynamicItems.size() == 0) {
      if (pageType == 300) {
        recyclerView.showDefaultEmptyView("您还没有上传内容");
      } else {
        recyclerView.showDefaultEmptyView("暂无内容");
      }
    } else {
      recyclerView.hideDefaultEmptyView();
      // The adapter is created on the first non-empty draw and reused after that. Later changes
      // only notify it.
      if (dynamicAdapter == null) {
        dynamicAdapter = new DynamicAdapter(mActivity, dynamicItems, pageType);
        recyclerView.setAdapter(dynamicAdapter);
      } else {
        dynamicAdapter.notifyDataSetChanged();
      }
    }
  }
}
