/*
 * Backs a pager with a caller-supplied fragment list. The page count and each page come straight
 * from that list.
 */
package com.dorvonix.datacubeper.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list.
 */
public class CtPageAdapter extends FragmentPagerAdapter {

    /**
     * The list is held by reference, not copied, so later changes the caller makes show up in what
     * the pager reports.
     */
    private List<Fragment> fragmentList;

    public CtPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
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
