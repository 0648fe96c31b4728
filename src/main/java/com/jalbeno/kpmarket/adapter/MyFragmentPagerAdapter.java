/*
 * Feeds a fixed list of prebuilt fragments to a ViewPager by position. As a
 * FragmentStatePagerAdapter, it may destroy off-screen pages, keep only their saved state, and
 * later ask getItem again for the same fragment object.
 */
package com.jalbeno.kpmarket.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 用途: ViewPager 中的 Fragment 列表
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragmentList;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
