/*
 * Shows a pager of help screens from HelpScreenAdapter, with a Gallery strip below it built from
 * the page count and the current page index. The fragment listens to its own ViewPager, and each
 * page selection replaces the gallery's adapter with one built for the new index, so the two stay
 * in step. The activity saved in onAttach is used to build every gallery adapter. The back button
 * from the shared full-screen layout is hidden.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.lorretia.activity.R;
import com.lorretia.ui.adapters.GalleryProductIndexAdapter;
import com.lorretia.ui.adapters.HelpScreenAdapter;

public class HelpFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private int mHelpScreenCount;
	private View mFragmentView;
	private Gallery mIconGallery;
	private Activity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setRetainInstance(true);
		mFragmentView = inflater.inflate(R.layout.full_screen_gallery, container, false);
		mIconGallery = (Gallery) mFragmentView.findViewById(R.id.fs_product_image_gallery_icon);
		mIconGallery.setVisibility(View.VISIBLE);
		HelpScreenAdapter mHelpScreenImageAdapter = new HelpScreenAdapter(getActivity());
		ViewPager mViewPager = (ViewPager) mFragmentView.findViewById(R.id.fullScreen_image_pager);
		mViewPager.setAdapter(mHelpScreenImageAdapter);
		mViewPager.setOnPageChangeListener(this);
		mHelpScreenImageAdapter.notifyDataSetChanged();
		// The count is read once here and reused by onPageSelected, so the gallery relies on the
		// help adapter's page count not changing later; the first index strip is built for page 0.
		mHelpScreenCount = mHelpScreenImageAdapter.getCount();
		GalleryProductIndexAdapter mGalleryProductIndexAdapter = new GalleryProductIndexAdapter(mActivity, mHelpScreenCount, 0);
		mIconGallery.setAdapter(mGalleryProductIndexAdapter);
		mFragmentView.findViewById(R.id.fs_back_button).setVisibility(View.GONE);
		return mFragmentView;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// A new adapter is built for each selection instead of the old one being updated; position
		// is the zero-based page the pager has settled on.
		GalleryProductIndexAdapter mGalleryProductIndexAdapter = new GalleryProductIndexAdapter(mActivity, mHelpScreenCount, position);
		mIconGallery.setAdapter(mGalleryProductIndexAdapter);
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
