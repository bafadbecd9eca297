/*
 * Feeds pages to a ViewPager straight from the fragments list; the constructor leaves that list
 * null, so it must be assigned before getCount or getItem is called.
 */
package com.vs98.tsapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    protected MyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

}
