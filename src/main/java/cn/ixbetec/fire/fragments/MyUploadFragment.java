/*
 * Shows the signed-in user's name and avatar, or a login button, above a two-tab pager of upload
 * results and local exposure records. The first onCreateView inflates, binds and calls lazyLoad,
 * which runs once to fill the user header and build the pager. The tab labels select pages through
 * clickExposureNet and clickExposureLocal, which also recolor the labels. Login, logout, refresh
 * and upload events update the header or switch tabs.
 */
package cn.ixbetec.fire.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.adapters.HomeFragmentPagerAdapter;
import cn.ixbetec.fire.bases.BaseFragment;
import cn.ixbetec.fire.bases.BaseLazyFragment;
import cn.ixbetec.fire.events.LoginExitEvent;
import cn.ixbetec.fire.events.LoginSuccessEvent;
import cn.ixbetec.fire.events.RefreshLocalExposureEvent;
import cn.ixbetec.fire.events.UploadSuccessEvent;
import cn.ixbetec.fire.managers.IEventBus;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.transformer.CropCircleTransformation;
import cn.ixbetec.fire.views.IndexViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MyUploadFragment extends BaseLazyFragment implements IEventBus {

    @Bind(R.id.login)
    Button mLogin;
    @Bind(R.id.mine_name)
    TextView mMineName;
    @Bind(R.id.exposure_net)
    TextView mExposureNet;
    @Bind(R.id.exposure_local)
    TextView mExposureLocal;
    @Bind(R.id.mine_header)
    ImageView mMineHeader;
    @Bind(R.id.viewpager)
    IndexViewPager viewpager;
    private HomeFragmentPagerAdapter fragmentPagerAdapter;
    private View rootView;
    private boolean isPrepare;
    private boolean isShow;
    /**
     * Cached user record; only the logout event clears it, so it persists when the stored user id
     * is empty.
     */
    private UserSaveObj userSaveObj;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_upload, container, false);
            ButterKnife.bind(this, rootView);
            isPrepare = true;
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
        setupUserView();
        setupViewPager();
    }

    private void setupUserView() {

        if (!TextUtils.isEmpty(SharedUtil.getInstance().getUserId())) {
            // With an empty stored user id no lookup happens and the previous userSaveObj is kept;
            // if the lookup returns null, the login button is shown.
            userSaveObj = UserSaveObj.getUser(SharedUtil.getInstance().getUserId());
        }
        if (userSaveObj == null) {
            mLogin.setVisibility(View.VISIBLE);
            mMineName.setVisibility(View.GONE);
        } else {
            mLogin.setVisibility(View.GONE);
            mMineName.setVisibility(View.VISIBLE);

            mMineName.setText(userSaveObj.getNickName());

            Glide.with(getActivity())
                    .load(userSaveObj.getAvatar())
                    .bitmapTransform(new CropCircleTransformation(getActivity()))
                    .placeholder(R.drawable.defualt_header_large)
                    .into(mMineHeader);

        }

    }


    // 设置viewpager的布局
    private void setupViewPager() {
        viewpager.setVisibility(View.VISIBLE);

        ArrayList<BaseFragment> baseFragments = new ArrayList<>();
        // Page order fixes the tab indexes: 0 is UploadSuccessFragment and 1 is
        // LocalExposureFragment, matching setCurrentItem in the click handlers.
        baseFragments.add(new UploadSuccessFragment());
        baseFragments.add(new LocalExposureFragment());

        // A limit of 2 keeps both pages retained off screen, so switching tabs does not destroy
        // them.
        viewpager.setOffscreenPageLimit(2);
        // The child fragment manager makes the pages children of this fragment.
        fragmentPagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), baseFragments);
        viewpager.setAdapter(fragmentPagerAdapter);
        // performClick goes through the debounced listener, so it both colors the tabs and selects
        // page 0.
        mExposureNet.performClick();
    }


    @OnClick(R.id.exposure_net)
    public void clickExposureNet() {
        // The selected tab gets the highlight color and the other the grey one; clickExposureLocal
        // mirrors this for page 1.
        mExposureNet.setTextColor(Color.parseColor("#ffa800"));
        mExposureLocal.setTextColor(Color.parseColor("#ffcbcbcb"));
        viewpager.setCurrentItem(0);
    }

    @OnClick(R.id.exposure_local)
    public void clickExposureLocal() {
        mExposureLocal.setTextColor(Color.parseColor("#ffa800"));
        mExposureNet.setTextColor(Color.parseColor("#ffcbcbcb"));
        viewpager.setCurrentItem(1);
    }

    @OnClick(R.id.login)
    public void login() {
        LoginActivity.open(getActivity());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onEvent(Object event) {

    }

    public void onEvent(LoginSuccessEvent event) {
        setupUserView();
        // Switches to the local tab through the debounced listener after refreshing the header.
        mExposureLocal.performClick();
    }

    public void onEvent(LoginExitEvent event) {
        // Restores the logged-out header without reading storage again.
        userSaveObj = null;
        mLogin.setVisibility(View.VISIBLE);
        mMineName.setVisibility(View.GONE);
        mMineHeader.setImageResource(R.drawable.defualt_header_large);
    }

    public void onEvent(RefreshLocalExposureEvent event) {
        // Uses performClick, so if another debounced click ran before the flag was reset, this
        // call does nothing.
        mExposureLocal.performClick();
    }
    public void onEvent(UploadSuccessEvent successEvent){
        // 直接切换：上传成功时先到的RefreshLocalExposureEvent已点过一次，performClick会被ButterKnife防连点吞掉
        clickExposureNet();
    }
}
