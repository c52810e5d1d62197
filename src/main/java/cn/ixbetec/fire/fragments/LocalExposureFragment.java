/*
 * Lists locally stored exposure records, read from storage on a background thread, and swaps to a
 * clickable no-data panel when none exist. The first onCreateView inflates the layout and calls
 * lazyLoad itself, which loads once and sets the panel's click to reload; a
 * RefreshLocalExposureEvent also reloads. Each load passes its result to onPostExecute on the main
 * thread, which refills the list shared with the adapter. A playback-state broadcast is also sent
 * on pause and when the fragment becomes invisible.
 */
package cn.ixbetec.fire.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.fire.FireApp;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.adapters.LocalExposureAdapter;
import cn.ixbetec.fire.bases.BaseLazyFragment;
import cn.ixbetec.fire.events.RefreshLocalExposureEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.LocalExposureObj;

import java.util.ArrayList;
import java.util.List;

public class LocalExposureFragment extends BaseLazyFragment implements IEventBus {
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.layout_no_data)
    NestedScrollView layoutNoData;
    private LocalExposureAdapter localExposureAdapter;
    /**
     * Shared by reference with the adapter, so results are copied into it rather than assigned.
     */
    private List<LocalExposureObj> localExposureObjs = new ArrayList<>();
    private View rootView;
    private boolean isShow;
    private boolean isPrepare;
    /**
     * Holds the most recently started load; each call to setLocalExposureData replaces it.
     */
    private AsyncTask<Void, Void, List<LocalExposureObj>> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_local_exposure, container, false);
            ButterKnife.bind(this, rootView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            isPrepare = true;
            // Called here so the data loads as soon as the views exist; the isShow guard makes any
            // later lazyLoad call return early.
            lazyLoad();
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
        if (!isPrepare || isShow) {
            return;
        }
        isShow = true;
        setLocalExposureData();
        setupRetryClick();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Sends only after lazyLoad has run; onPause below sends the same action and state with
        // isPlaying set, without that check.
        if (isShow) {
            Intent intent = new Intent("com.wedo.mediaplayer.playduration");
            intent.putExtra("state", 5);
            mActivity.sendBroadcast(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Intent intent = new Intent("com.wedo.mediaplayer.playduration");
        intent.putExtra("state", 5);
        intent.putExtra("isPlaying", true);
        mActivity.sendBroadcast(intent);
    }


    private void setLocalExposureData() {
        loadTask = new AsyncTask<Void, Void, List<LocalExposureObj>>() {
            @Override
            protected List<LocalExposureObj> doInBackground(Void... params) {
                return LocalExposureObj.getAll();
            }

            @Override
            protected void onPostExecute(List<LocalExposureObj> localExpObjs) {
                // A load that ends after onDestroyView unbound the views is dropped.
                if (recyclerView == null) return;
                // A null or empty result shows the no-data panel, whose click listener from
                // setupRetryClick starts another load.
                if (localExpObjs == null || localExpObjs.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    layoutNoData.setVisibility(View.VISIBLE);
                    rootView.computeScroll();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    layoutNoData.setVisibility(View.GONE);
                    // Old rows are dropped before the new ones are added, so a reload replaces the
                    // list.
                    localExposureObjs.clear();
                    localExposureObjs.addAll(localExpObjs);
                    if (localExposureAdapter == null) {
                        localExposureAdapter = new LocalExposureAdapter(mActivity, localExposureObjs);
                        recyclerView.setAdapter(localExposureAdapter);
                    } else {
                        localExposureAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // executeOnExecutor exists from API 11; earlier versions fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(FireApp.mMultiThreadExecutor);
        } else {
            loadTask.execute();
        }
    }


    private void setupRetryClick() {
        layoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocalExposureData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after a non-empty load, so a fragment that never showed rows has
        // nothing to unregister.
        if (localExposureAdapter != null) {
            localExposureAdapter.unRegisterBroadCast();
        }
    }

    /**
     * Required by the raw IEventBus interface and does nothing; the typed overload below handles
     * refresh events.
     */
    @Override
    public void onEvent(Object event) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void onEvent(RefreshLocalExposureEvent event) {
        setLocalExposureData();
    }
}
