package com.lorretia.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a fixed list of fragments with a title for each. getItem hands out the fragment from the
 * list; getFragment returns the fragment the pager actually holds at a position, or null while
 * that page has not been created.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList;
    private final List<String> mTitleList;
    private final SparseArray<Fragment> mCreatedFragments = new SparseArray<>();

    public ViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList,
                            List<String> titleList) {
        super(fragmentManager);
        mFragmentList = fragmentList != null ? fragmentList : new ArrayList<Fragment>();
        mTitleList = titleList != null ? titleList : new ArrayList<String>();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * A missing title, when the title list is shorter than the fragment list, shows as empty.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position >= 0 && position < mTitleList.size()) {
            return mTitleList.get(position);
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            mCreatedFragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mCreatedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment shown at this position, or null when the pager has not created that page yet.
     */
    public Fragment getFragment(int position) {
        return mCreatedFragments.get(position);
    }
}
