/*
 * Hosts a screen with a ViewPager of three child fragments (all dynamics, nearby dynamics, local
 * black list) under three tab headers whose colors and location icon follow the selected page.
 * Taps on the headers go through onClick, which updates the headers, the pager and currentIndex,
 * then reports currentIndex to an optional OnPageSwitchListener. Swiping to the first two pages
 * reuses onClick via performClick. On the first lazy load it builds the pager, starts location
 * updates and registers a receiver for city picks, and onDestroy stops the last two. Each new
 * location fix fills the shared locationEvent, posts it on the EventBus and may start an asset
 * lookup that renames the local list title.
 */
package cn.ixbetec.fire.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.fire.FireApp;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.activitys.QuickAddressActivity;
import cn.ixbetec.fire.adapters.HomeFragmentPagerAdapter;
import cn.ixbetec.fire.bases.BaseFragment;
import cn.ixbetec.fire.bases.BaseLazyFragment;
import cn.ixbetec.fire.events.LocationEvent;
import cn.ixbetec.fire.utils.LocationHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 曝光台
 * 包含全部动态,附近动态,合肥黑榜
 */
public class ExposureStationFragment extends BaseLazyFragment implements
        View.OnClickListener {

    @Bind(R.id.tv_all_dynamic)
    TextView tvAllDynamic;
    @Bind(R.id.tv_nearby_dynamic)
    TextView tvNearbyDynamic;
    @Bind(R.id.tv_hefei_list)
    TextView tvLocalList;

    /**
     * These values are stored in currentIndex and passed to OnPageSwitchListener, and each is one
     * more than its pager position, e.g. pager position 2 is LOCAL_PAGE (3).
     */
    public static final int ALL_PAGE = 1;
    public static final int NEAR_PAGE = 2;
    public static final int LOCAL_PAGE = 3;
    @Bind(R.id.exposure_station)
    ViewPager exposureViewpager;
    @Bind(R.id.iv_location)
    ImageView ivLocation;
    @Bind(R.id.ll_loc_black)
    LinearLayout llLocBlack;
    private View rootView;
    /**
     * The first lazyLoad sets this, so the pager, location and receiver are set up only once.
     */
    private boolean isShow;
    private HomeFragmentPagerAdapter fragmentPagerAdapter;
    public int currentIndex;
    private int selectColor;
    private int normalColor;
    /**
     * Holds the isselected flag from the last city broadcast, and while it is true, location fixes
     * do not look up a city of their own.
     */
    private boolean isSelected;
    private OnPageSwitchListener switchListener;
    private boolean showNearby;//是否显示附近的动态
    private boolean showLocalBlack;//是否显示黑榜
    public LocationEvent locationEvent = new LocationEvent();
    private BroadcastReceiver receiver;
    private LocationHelper locationHelper;
    /**
     * City name used in the local list title and sent as locationEvent.city; getCityData replaces
     * it with the matching city_list entry.
     */
    private String locationCity = "合肥";
    private AsyncTask<Void, Void, ArrayList<String>> getCityTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused on later calls, so initView's listeners are set
        // a single time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_exposure_station, container, false);
            ButterKnife.bind(this, rootView);
            initView();
        }
        // A reused rootView may still be attached to an earlier container, and a View can have
        // only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Bound again on every call because onDestroyView unbinds the fields while rootView is
        // kept.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * 初始化定位
     */
    private void setupLocation() {
        locationHelper = new LocationHelper(mActivity, new MyLocationListener());
        locationHelper.startLocation();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (!isShow) {
            isShow = true;
            //设置viewpager
            setupViewPager();
            // Runs after setupViewPager, whose final performClick has already set currentIndex and
            // the tab colors.
            setupLocation();
            setupRegisterCityChange();
        }
    }

    private void initView() {
        tvAllDynamic.setOnClickListener(this);
        tvNearbyDynamic.setOnClickListener(this);
        llLocBlack.setOnClickListener(this);
    }

    private void setupViewPager() {
        //默认选中
        selectColor = getResources().getColor(R.color.tab_title_text);
        normalColor = getResources().getColor(R.color.text_comment);
        ArrayList<BaseFragment> baseFragments = new ArrayList<>();
        ExposureDynamicFragment dynamicFragment = new ExposureDynamicFragment();
        Bundle bundle = new Bundle();
        // Only the first page gets arguments; the other two are created without a Bundle.
        bundle.putInt("blackdetail", 200);
        dynamicFragment.setArguments(bundle);
        baseFragments.add(dynamicFragment);
        baseFragments.add(new NearDynamicFragment());
        baseFragments.add(new LocalBlackFragment());
        //设置缓存
        exposureViewpager.setOffscreenPageLimit(3);
        exposureViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //切换viewpager时改变
                switch (position) {
                    case 0:
                        // performClick runs onClick, which applies the tab colors, sets
                        // currentIndex and notifies switchListener, so these cases return.
                        tvAllDynamic.performClick();
                        return;
                    case 1:
                        tvNearbyDynamic.performClick();
                        return;
                    // Unlike the first two cases, this one sets the header state inline and also
                    // sets showLocalBlack, then reaches the listener call below.
                    case 2:
                        tvAllDynamic.setTextColor(normalColor);
                        tvNearbyDynamic.setTextColor(normalColor);
                        tvLocalList.setTextColor(selectColor);
                        ivLocation.setImageResource(R.drawable.ic_local_p);
                        currentIndex = LOCAL_PAGE;
                        showLocalBlack = true;
                        break;
                }
                if (switchListener != null) switchListener.switchListener(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        fragmentPagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), baseFragments);
        exposureViewpager.setAdapter(fragmentPagerAdapter);
        // Selects the first tab: sets its colors, moves the pager to position 0 and sets
        // currentIndex to ALL_PAGE.
        tvAllDynamic.performClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, while rootView itself is kept for the next onCreateView.
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View v) {
        // Example: tapping the nearby tab shows pager position 1, sets currentIndex to NEAR_PAGE
        // (2) and showNearby, and the listener below receives 2.
        switch (v.getId()) {
            case R.id.tv_all_dynamic:
                tvAllDynamic.setTextColor(selectColor);
                tvNearbyDynamic.setTextColor(normalColor);
                tvLocalList.setTextColor(normalColor);
                ivLocation.setImageResource(R.drawable.ic_local_n);
                exposureViewpager.setCurrentItem(0);
                currentIndex = ALL_PAGE;
                break;
            case R.id.tv_nearby_dynamic:
                tvAllDynamic.setTextColor(normalColor);
                tvNearbyDynamic.setTextColor(selectColor);
                tvLocalList.setTextColor(normalColor);
                ivLocation.setImageResource(R.drawable.ic_local_n);
                exposureViewpager.setCurrentItem(1);
                currentIndex = NEAR_PAGE;
                showNearby = true;
                break;
            case R.id.ll_loc_black:
                // A tap on the local header while its page is already showing opens
                // QuickAddressActivity on its local black list page instead of switching.
                if (currentIndex == LOCAL_PAGE) {
                    QuickAddressActivity.open(mActivity, QuickAddressActivity.PAGE_LOCAL_BLACK);
                } else {
                    tvAllDynamic.setTextColor(normalColor);
                    tvNearbyDynamic.setTextColor(normalColor);
                    tvLocalList.setTextColor(selectColor);
                    ivLocation.setImageResource(R.drawable.ic_local_p);
                    exposureViewpager.setCurrentItem(2);
                    currentIndex = LOCAL_PAGE;
                }
                // Set in both branches, so later location fixes store the city code in
                // locationEvent.
                showLocalBlack = true;
                break;
        }
        // Runs for every click, including one that only opened QuickAddressActivity, with
        // currentIndex unchanged in that case.
        if (switchListener != null) switchListener.switchListener(currentIndex);
    }

    /**
     * 滑动ViewPager的监听
     */
    public interface OnPageSwitchListener {
        void switchListener(int position);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops the notifications.
     */
    public void setOnPageSwitchListener(OnPageSwitchListener switchListener) {
        this.switchListener = switchListener;
    }


    private void setupRegisterCityChange() {
        IntentFilter intentFilter = new IntentFilter();
        // Matches broadcasts under this action that carry a city string and an isselected flag.
        intentFilter.addAction("cn.ixbetec.fire.QuickAddressActivity");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String city = intent.getStringExtra("city");
                isSelected = intent.getBooleanExtra("isselected", false);
                // Without a view (unbound by onDestroyView) there is no title to set.
                if (tvLocalList != null) tvLocalList.setText(city + "黑榜");
            }
        };
        mActivity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both are created only in lazyLoad, so they are null if the fragment was never shown.
        if (receiver != null)
            mActivity.unregisterReceiver(receiver);
        if (locationHelper != null)
            locationHelper.stopLocation();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String lat = String.valueOf(location.getLatitude());
                String lon = String.valueOf(location.getLongitude());
                String cityCode = location.getCityCode();//返回城市代码
                if (!TextUtils.isEmpty(cityCode)) {
                    // Drops a fix whose city code, latitude and longitude all equal those already
                    // in locationEvent; those fields are written only under the tab flags below.
                    if (cityCode.equals(locationEvent.citycode) && lat.equals(locationEvent.lat) && lon.equals(locationEvent.lon))
                        return;
                    String city = location.getCity();
                    if (showNearby) {
                        locationEvent.lat = lat;
                        locationEvent.lon = lon;
                    }
                    if (showLocalBlack) {
                        locationEvent.citycode = cityCode;
                    }
                    if (!isSelected && !TextUtils.isEmpty(city)) {
                        // Only the first two characters are kept for matching, e.g. "合肥市" becomes
                        // "合肥", which equals the default locationCity, so no lookup starts.
                        city = city.substring(0, 2);
                        if (!locationCity.equals(city))
                            getCityData(city);
                    }
                    // getCityData finishes later, so this event carries the city held before any
                    // lookup this fix just started.
                    locationEvent.city = locationCity;
                    EventBus.getDefault().post(locationEvent);
                }
            }
        }

    }

    /**
     * 从city_list中查找包含inCity的城市名,找到后更新黑榜标题
     */
    private String getCityData(final String inCity) {
        getCityTask = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> indexItems = new ArrayList<>();
                BufferedReader reader = null;
                try {
                    // Each line of the city_list asset is split on "|" and its second field kept.
                    // A line without "|" throws, the catch below handles it, and reading ends with
                    // the entries gathered so far.
                    reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open("city_list")));
                    String item = "";
                    while ((item = reader.readLine()) != null) {
                        String[] split = item.split("\\|");
                        indexItems.add(split[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
                return indexItems;
            }

            @Override
            protected void onPostExecute(ArrayList<String> addressItems) {
                if (addressItems == null) return;
                // The first entry containing the two-character prefix wins; if none does,
                // locationCity and the title stay as they were.
                for (String city : addressItems) {
                    if (city.contains(inCity)) {
                        locationCity = city;
                        // The view may be gone (unbound by onDestroyView) when the lookup ends.
                        if (tvLocalList != null) tvLocalList.setText(locationCity + "黑榜");
                        return;
                    }
                }
            }
        };
        // On API 11 and later the task runs on the app's shared executor, and older versions use
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getCityTask.executeOnExecutor(FireApp.mMultiThreadExecutor);
        else getCityTask.execute();
        // Returns locationCity as it is now, because the match found by the task only lands later
        // in onPostExecute.
        return locationCity;
    }
}
