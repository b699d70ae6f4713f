/*
 * Backs a pager with fragments and their tab titles, held in two parallel lists that addFragment
 * appends to together so each index stays paired. getItem and getPageTitle map a position beyond
 * the end to the last entry, and getCount reports the number of fragments.
 */
package com.soldanex.orders.componentes;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * A FragmentStatePagerAdapter that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> mFragments = new ArrayList();
    private final ArrayList<String> mFragmentTitles = new ArrayList();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(String title, Fragment fragment) {
        mFragmentTitles.add(title);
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
    public CharSequence getPageTitle(int position) {
        // The titles follow the same fallback, and an empty list fails the same way.
        if (position >= mFragmentTitles.size()) {
            return mFragmentTitles.get(mFragmentTitles.size() - 1);
        }
        return mFragmentTitles.get(position);
    }
}
