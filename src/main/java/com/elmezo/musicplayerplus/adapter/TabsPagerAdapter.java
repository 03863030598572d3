/*
 * Backs a ViewPager with fragments and tab titles registered in order through addFragment; the
 * page index selects both.
 */
package com.elmezo.musicplayerplus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    /**
     * Both lists grow together, so index i always pairs fragment i with title i. Add all pages
     * before the pager reads getCount.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Return the page title from the titles arrnaylist
        return titles.get(position);
    }

}
