/*
 * Shows a list of image URLs full screen in a ViewPager, starting at a given index, with a Gallery
 * strip below that marks the current position. The URL list and start index arrive as intent
 * extras under URL_LIST and POSITION. When a page is selected a new index adapter is built for the
 * new position. The coupon controller's shake listener is registered in onResume, unregistered in
 * onPause and released in onDestroy.
 */
package com.lorretia.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.ui.adapters.FullScreenGalleryAdapter;
import com.lorretia.ui.adapters.GalleryProductIndexAdapter;
import com.lorretia.ui.controllers.InstaCouponController;

import java.util.ArrayList;
import java.util.List;

public class FullScreenGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	/**
	 * Intent extra keys that callers use to pass the URL list and the starting index.
	 */
	public static String URL_LIST = "urlList";
	public static String POSITION = "position";

	private Gallery iconGallery;
	private int mPos;
	private List<String> mUrlList = new ArrayList<String>();
	private InstaCouponController mInstaCouponController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_gallery);

		Bundle bundle = getIntent().getExtras();
		// Without extras or a URL list, mUrlList stays empty and mPos stays 0.
		if (bundle != null && bundle.getStringArrayList(URL_LIST) != null) {
			mUrlList = bundle.getStringArrayList(URL_LIST);
			mPos = bundle.getInt(POSITION);
		}
		ImageView backButton = (ImageView) findViewById(R.id.fs_back_button);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		iconGallery = (Gallery) findViewById(R.id.fs_product_image_gallery_icon);
		iconGallery.setVisibility(View.VISIBLE);
		FullScreenGalleryAdapter mGalleryAdapter = new FullScreenGalleryAdapter(this, mUrlList);
		ViewPager viewPager = (ViewPager) findViewById(R.id.fullScreen_image_pager);
		viewPager.setAdapter(mGalleryAdapter);
		viewPager.setOnPageChangeListener(this);
		// The start page is set after the adapter, so the pager can move to mPos.
		viewPager.setCurrentItem(mPos);
		mGalleryAdapter.notifyDataSetChanged();
		// The index strip is built only when there are images; with 5 URLs and mPos 2 it gets an
		// adapter for count 5 and current 2.
		if (mUrlList.size() > 0) {
			GalleryProductIndexAdapter mGalleryIconAdapter = new GalleryProductIndexAdapter(this, mUrlList.size(), mPos);
			iconGallery.setAdapter(mGalleryIconAdapter);
		}
		mInstaCouponController = new InstaCouponController(this);
	}

	@Override
	public void onPageSelected(int position) {
		if (mUrlList.size() > 0) {
			// The adapter is rebuilt rather than updated, so the strip shows the newly selected
			// position.
			GalleryProductIndexAdapter mGalleryIconAdapter = new GalleryProductIndexAdapter(this, mUrlList.size(), position);
			iconGallery.setAdapter(mGalleryIconAdapter);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onReady(Bundle savedInstanceState) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		GtmTracking.getInstance().trackScreen("Pdp_full_image");
		mInstaCouponController.registerShakeListener();
	}

	@Override
	protected void onPause() {
		mInstaCouponController.unRegisterShakeListener();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mInstaCouponController.onDestroy();
	}
}
