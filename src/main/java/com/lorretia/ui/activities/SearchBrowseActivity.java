/*
 * Shows the browse categories in a SearchBrowseFragment. The static HomeDataFlags choose one of
 * three data sources: a ready list when opened from a deep link, the home items when a promotion
 * with search is active, and a fresh load through BrowseAndSearchController otherwise. Because the
 * flags are static, a caller sets them with setHomeDataFlags before the activity starts, and every
 * instance shares them. The fragment receives only a boolean argument; the item list reaches it
 * through the flags, which showCategoryBrowseFragment updates before committing. A commit that
 * throws is remembered and repeated in onResume.
 */
package com.lorretia.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IGetHomeDataFlags;
import com.lorretia.ui.controllers.BrowseAndSearchController;
import com.lorretia.ui.controllers.HomeDataFlags;
import com.lorretia.ui.fragments.SearchBrowseFragment;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

public class SearchBrowseActivity extends AppCompatActivity implements
		IGetHomeDataFlags {

	private BrowseAndSearchController mBrowseAndSearchController;

	public static final String SEARCH_KEY = "search_key";

	/**
	 * Holds the most recently created instance; it is cleared when that instance is destroyed.
	 */
	static Activity mActivityInstance = null;

	/**
	 * Shared by all instances and exposed through getHomeDataFlags; replaced wholesale by
	 * setHomeDataFlags.
	 */
	private static HomeDataFlags mHomeDataFlags = new HomeDataFlags();

	/**
	 * Set while promotion data is shown, so that once the promotion flag clears, onResume knows to
	 * load the regular categories again.
	 */
	private boolean mPromotionStatusForBrowse = false;

	/**
	 * Together with mPendingBrowseItems, records a fragment commit that threw, so onResume can
	 * repeat it with the same items.
	 */
	private boolean mBrowseFragmentPending = false;

	private HomeItems mPendingBrowseItems = null;

	public static void setHomeDataFlags(HomeDataFlags homeDataFlags) {
		mHomeDataFlags = homeDataFlags;
	}

	@Override
	public HomeDataFlags getHomeDataFlags() {
		return mHomeDataFlags;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_browse_activity);
		TextView progressBarAnimationLayout = (TextView) findViewById(R.id.progress_bar_animated_text);
		progressBarAnimationLayout
				.setText(getString(R.string.loading_browse_categories));
		mBrowseAndSearchController = new BrowseAndSearchController(this);
		// In the promotion case nothing is loaded here; onResume, which follows onCreate, supplies
		// the home items instead.
		if (!mHomeDataFlags.isFromDeepLinking()) {
			if(!mHomeDataFlags.isPromotionWithSearch()){
				mBrowseAndSearchController
				.populateBrowseItemList(getBrowseCategoryDataCallback());
			}
			
		} else {
			showCategoryBrowseFragment(mHomeDataFlags.getBrowseItemList());
			findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
			findViewById(R.id.search_empty_state_view)
					.setVisibility(View.GONE);
		}
		setEmptyContainerClickListener();
		mActivityInstance = this;
	}

	final void showCategoryBrowseFragment(final HomeItems catalogItems) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		SearchBrowseFragment mBrowseFragment = new SearchBrowseFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("browseItemList", true);
		// Stores the items on the shared flags before the fragment is attached, since the bundle
		// carries only a boolean.
		mHomeDataFlags.setBrowseItemList(catalogItems);
		mBrowseFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.search_browse_activity_id,
				mBrowseFragment);
		// A commit after the state is saved throws; it is logged and retried in onResume so a late
		// network callback cannot crash the screen.
		try {
			fragmentTransaction.commit();
			mBrowseFragmentPending = false;
			mPendingBrowseItems = null;
		} catch (Exception e) {
			e.printStackTrace();
			mBrowseFragmentPending = true;
			mPendingBrowseItems = catalogItems;
		}

	}

	private ICallback<HomeItems, ResponseError> getBrowseCategoryDataCallback() {
		return new ICallback<HomeItems, ResponseError>() {
			@Override
			public void success(final HomeItems response) {
				SearchBrowseActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCategoryBrowseFragment(response);
						findViewById(R.id.progress_bar_animated).setVisibility(
								View.GONE);
						findViewById(R.id.search_empty_state_view)
								.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void failure(final ResponseError response) {
				SearchBrowseActivity.this.runOnUiThread(() -> {
					// The empty state is shown and the progress indicator hidden before deciding
					// how to report the error.
					View emptyStateView = findViewById(R.id.search_empty_state_view);
					emptyStateView.setVisibility(View.VISIBLE);
					findViewById(R.id.progress_bar_animated).setVisibility(
							View.GONE);
					// The ERROR_CALL_PAGE code opens a separate error screen; any other code is
					// reported as a snackbar on the empty-state view.
					if(response.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)){
						ErrorActivity.startErrorActivity(SearchBrowseActivity.this, response.getErrorMessage());
					}else{
						Utils.showSnackBar(emptyStateView, UiHelper.convertEntityStatusCodeToMsg(response.getErrorMessage()));
					}
				});
			}
		};
	}

	private void setEmptyContainerClickListener() {
		View leftEmptyContainer = findViewById(R.id.search_browse_activity_empty_container_left);
		View bottomEmptyContainer = findViewById(R.id.search_browse_activity_empty_container_bottom);
		// Taps on either empty margin open HomeActivity.
		leftEmptyContainer.setOnClickListener(removeSearchViewClickListener());
		bottomEmptyContainer.setOnClickListener(removeSearchViewClickListener());
	}

	private View.OnClickListener removeSearchViewClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(SearchBrowseActivity.this,
						HomeActivity.class);
				startActivity(homeIntent);
			}
		};
	}

	public static Activity getInstance() {
		return mActivityInstance;
	}

	@Override
	protected void onDestroy() {
		// Compared with this so that a destroyed older instance does not clear a newer one that
		// has already replaced it.
		if (mActivityInstance == this) {
			mActivityInstance = null;
		}
		super.onDestroy();
	}



	@Override
	protected void onResume() {
		super.onResume();
		if (mBrowseFragmentPending) {
			showCategoryBrowseFragment(mPendingBrowseItems);
		}
		if (mHomeDataFlags.isPromotionWithSearch()) {
			mPromotionStatusForBrowse = true;
			mPromotionStatusForBrowse = mHomeDataFlags.isPromotionWithSearch();
			HomeItems browseItems = mHomeDataFlags.getHomeItems();
			// Feeds the home items through the same success path as a network load. Because this
			// runs on the main thread, runOnUiThread executes the update at once. It repeats on
			// every resume while the flag stays set.
			getBrowseCategoryDataCallback().success(browseItems);
		} else {
			// A fresh load is requested only when promotion data was shown before; otherwise the
			// categories already shown are kept.
			if (mPromotionStatusForBrowse) {
				mPromotionStatusForBrowse = false;
				mBrowseAndSearchController.populateBrowseItemList(getBrowseCategoryDataCallback());
			}			

		}
	}
}
