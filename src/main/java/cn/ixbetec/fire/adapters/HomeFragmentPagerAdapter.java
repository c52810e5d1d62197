/*
 * Feeds a fixed list of fragments to a ViewPager, one page for each entry in list order.
 */
package cn.ixbetec.fire.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.ixbetec.fire.bases.BaseFragment;

import java.util.List;

/**
 * 首页中ViewPager的Adapter
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> mFragmentList;

    public HomeFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        mFragmentList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        return (mFragmentList != null && mFragmentList.size() > position) ? mFragmentList.get(position) : null;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
