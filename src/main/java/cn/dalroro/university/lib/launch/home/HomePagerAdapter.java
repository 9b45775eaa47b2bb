/*
 * Serves the home pager's pages from the list the caller passes in; the adapter keeps that same
 * list, not a copy, so getItem and getCount follow any later change to it.
 */
package cn.dalroro.university.lib.launch.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragments;

    /**
     * Titles are looked up by page position in this fixed two-entry array.
     */
    public static String[] titles = new String[]{"推荐", "广场"};

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
