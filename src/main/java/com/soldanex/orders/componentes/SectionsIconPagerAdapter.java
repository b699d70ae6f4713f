/*
 * Supplies fragments to a pager and their icon resource ids through
 * CustomPagerSlidingTab.IconTabProvider. addFragment appends to two parallel lists together, so
 * index i pairs fragment i with icon i. Positions past the end fall back to the last entry, and
 * the page count comes from the fragment list.
 */
package com.soldanex.orders.componentes;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class SectionsIconPagerAdapter extends FragmentStatePagerAdapter implements CustomPagerSlidingTab.IconTabProvider {

    private final ArrayList<Fragment> mFragments = new ArrayList();
    private final ArrayList<Integer> mFragmentIcons = new ArrayList();

    public SectionsIconPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(int icon, Fragment fragment) {
        mFragmentIcons.add(icon);
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // The fallback still needs one entry; with an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        if (position >= mFragments.size()) {
            return mFragments.get(mFragments.size() - 1);
        }
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getPageIconResId(int position) {
        if (position >= mFragmentIcons.size()) {
            return mFragmentIcons.get(mFragmentIcons.size() - 1);
        }
        return mFragmentIcons.get(position);
    }
}
