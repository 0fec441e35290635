/*
 * Pages through a fixed list of fragments and titles, wrapping positions so that a list of four or
 * more fragments scrolls as if it had no end. getCount reports the real size below four and
 * Integer.MAX_VALUE otherwise. Each method that takes a position reduces it modulo the list size
 * before using it.
 */
package com.lorretia.ui.components;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> mFragments;
	private final List<String> mTitleList;

	public CustomFragmentPagerAdapter(FragmentManager fm,
			List<Fragment> fragments, List<String> titleList) {
		super(fm);
		mFragments = fragments;
		mTitleList = titleList;
	}
	
	/**
	 * Gives the real fragment count, since getCount may report Integer.MAX_VALUE instead.
	 */
	public int getFragmentSizeCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int pos) {
		// With five fragments, position 12 maps to 12 % 5 = 2. The list must not be empty, or the
		// modulo divides by zero.
		pos = pos % mFragments.size();
		return mFragments.get(pos);
	}

	@Override
	public int getCount() {
		if(mFragments.size()<4)
		return mFragments.size();
		else
			return Integer.MAX_VALUE;
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		pos = pos % mFragments.size();
		 // The title list must be at least as long as the fragment list.
		 return mTitleList.get(pos);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Passing the wrapped position keeps the base class's position-indexed fragment and state
		// lists within the real fragment count.
		return super.instantiateItem(container, position % mFragments.size());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position % mFragments.size(), object);
	}
	
	@Override 
	public Parcelable saveState() { 
		return null; 
	} 
}
