/*
 * Lists reviews in pages. updateMyReviews asks ReviewController for PAGE_ITEM_COUNT items at
 * mPageNumber; the callback moves to the UI thread, appends the results to mMyReviewsList, stores
 * the server's total and refreshes MyReviewsAdapter. The scroll listener asks for the next page
 * only after a touch drag, when the last row is visible, no request is pending and fewer rows are
 * loaded than the total. On failure the page number is rolled back, and when nothing has loaded
 * and the error text is empty, an empty-state view with a shopping button replaces the list
 * instead of a snackbar.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.MyReviews;
import com.lorretia.entities.ReviewDetails;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ExpandableTextView;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.ReviewController;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows all the reviews done by viewer at one place with pagination
 */
public class MyReviewsFragment extends Fragment {

	/**
	 * Pages are counted from 0, and this is also the lower bound for the rollback on failure.
	 */
	private static final int INITIAL_PAGE_NUMBER = 0;
	private static final int PAGE_ITEM_COUNT = 10;


	private View mPaginationFooter;
	private ListView mReviewsLv;
	private View mView,mEmptyView;
	/**
	 * mTotalAvailable comes from each successful response and caps pagination.
	 */
	private int mPageNumber = INITIAL_PAGE_NUMBER, mTotalAvailable;
	/**
	 * mDataDownloading stops overlapping page requests; isUserScrolled limits loading to user
	 * drags.
	 */
	private boolean mDataDownloading, isUserScrolled;
	private ProgressBar mProgressBar;
	private ReviewController mReviewController;
	/**
	 * Created once and reused for every page request.
	 */
	private ICallback<MyReviews, String> mApiCallback;
	private List<ReviewDetails> mMyReviewsList;
	private BaseAdapter mReviewsListAdapter;
	private ViewStub mEmptyViewStub;

	private HomeActivity mHomeActivity;

	@Override
	public void onAttach(Activity activity) {
		// The controller is created on attach, so it exists before onActivityCreated issues the
		// first request.
		mReviewController = new ReviewController();
		super.onAttach(activity);
		// The host must be a HomeActivity; onResume and the empty-state button rely on it.
		this.mHomeActivity = (HomeActivity) activity;
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.my_reviews, container, false);
		// State is reset so that a recreated view starts again from page 0 with an empty list.
		mMyReviewsList = new ArrayList<ReviewDetails>();
		mPageNumber = INITIAL_PAGE_NUMBER;
		mTotalAvailable = 0;
		mReviewsLv = (ListView) mView.findViewById(R.id.lv_my_reviews);
		mPaginationFooter = mView
				.findViewById(R.id.ll_my_reviews_pagination_progress);
		mPaginationFooter.setVisibility(View.GONE);
		mReviewsLv.setOnScrollListener(mOnScrollListener);
		mProgressBar = (ProgressBar) mView
				.findViewById(R.id.pb_my_reviews_progress);
		mProgressBar.setVisibility(View.VISIBLE); // Show progress initially.
		mReviewsListAdapter = new MyReviewsAdapter();
		mReviewsLv.setAdapter(mReviewsListAdapter);
		mReviewsLv.setOnItemClickListener(null);
		// onScroll also fires on layout and data changes; a touch MOVE marks real user scrolling.
		// Returning false leaves normal scrolling intact.
		mReviewsLv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == mReviewsLv) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						isUserScrolled = true;

						break;

					default:
						break;
					}
				}
				return false;
			}
		});
		return mView;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Starts the page-0 fetch; results arrive later on the UI thread.
		this.updateMyReviews();
		super.onActivityCreated(savedInstanceState);
		// The empty-state stub is kept for the failure path.
		mEmptyViewStub = (ViewStub) getView()
				.findViewById(R.id.vs_my_review_empty);
	}

	@Override
	public void onResume() {
		super.onResume();
		GtmTracking.getInstance().trackScreen("My_reviews");
		mHomeActivity.setCurrentFragment(HomeHelper.FragmentType.PDP_MY_REVIEWS);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (isUserScrolled) {
				// One past the last visible row; for example, first 5 and count 5 give 10, which
				// equals totalItemCount when 10 rows are loaded and the last is shown.
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
				if (shouldLoadMore(totalItemCount, lastVisibleItem)) {
					// The page is advanced before the request and is decremented again if the
					// request fails.
					mPageNumber++;
					mDataDownloading = true;
					mPaginationFooter.setVisibility(View.VISIBLE);
					updateMyReviews();
					// Needs another drag before the next page can be requested.
					isUserScrolled = false;
				}
			}
		}

		private boolean shouldLoadMore(int totalItemCount, int lastVisibleItem) {
			// For example, 10 loaded of 23 loads more, while 23 of 23 stops.
			return (lastVisibleItem == totalItemCount && !mDataDownloading && (totalItemCount < mTotalAvailable));
		}
	};

	private void updateMyReviews() {
		if (mApiCallback == null) {
			mApiCallback = getApiCallback();
		}
		mReviewController.getMyReviews(mPageNumber, PAGE_ITEM_COUNT,
				mApiCallback);
	}

	private ICallback<MyReviews, String> getApiCallback() {
		return new ICallback<MyReviews, String>() {

			@Override
			public void success(MyReviews result) {
				onReviewsFetchSucces(result);
			}

			@Override
			public void failure(final String error) {
				onReviewsFetchFailure(error);
			}

		};
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			GtmTracking.getInstance().logEvent("startShopping");
			Intent in = new Intent(mHomeActivity, HomeActivity.class);
            in.putExtra("home_start_view_name",HomeHelper.FragmentType.HOME.name());
            startActivity(in);
		}
	};

	private void onReviewsFetchSucces(final MyReviews result) {
		// With no activity the fragment is detached, so the result is dropped.
		if (this.getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTotalAvailable = result.getTotalNumOfResults();
					mProgressBar.setVisibility(View.GONE);
					mPaginationFooter.setVisibility(View.GONE);
					// Pages are appended, so the list grows across requests.
					mMyReviewsList.addAll(result.getReviewList());
					mReviewsListAdapter.notifyDataSetChanged();
					mDataDownloading = false;
				}
			});
		}
	}

	private void onReviewsFetchFailure(final String error) {
		if (this.getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
					mPaginationFooter.setVisibility(View.GONE);
					mDataDownloading = false;
					// Undoes the increment from onScroll so that the same page is asked for again
					// on the next drag.
					if (mPageNumber > INITIAL_PAGE_NUMBER) {
						mPageNumber--;
					}
					// An empty error with nothing loaded is treated as having no reviews; any
					// other failure shows the message in a snackbar.
					if (mTotalAvailable == 0 && error.isEmpty()) {
						mEmptyView = mEmptyViewStub.inflate();
						Button btnStartShopping=(Button) mEmptyView.findViewById(R.id.my_review_button_empty_view);
						// The button reopens HomeActivity with the home view.
						btnStartShopping.setOnClickListener(clickListener);
						mReviewsLv.setVisibility(View.GONE);
					}
					else {
						Utils.showSnackBar(mView, error);
					}
				}
			});
		}
	}

	class MyReviewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMyReviewsList.size();
		}

		@Override
		public Object getItem(int reviewPosition) {
			return mMyReviewsList.get(reviewPosition);
		}

		@Override
		public long getItemId(int reviewPosition) {
			// The review id is converted to a long to serve as the row id.
			return Long.valueOf(mMyReviewsList.get(reviewPosition)
					.getReviewId());
		}

		@Override
		public View getView(int reviewPosition, View rowView, ViewGroup parent) {
			ReviewDetails reviewDetails = (ReviewDetails) getItem(reviewPosition);
			ViewHolder holder;
			// Rows lacking a holder tag are inflated anew; otherwise the cached holder skips the
			// findViewById calls.
			if (rowView == null || rowView.getTag() == null) {
				rowView = getActivity().getLayoutInflater().inflate(
						R.layout.row_my_reviews_list, parent, false);
				holder = new ViewHolder();
				holder.bindViews(rowView);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			updateRowView(holder, reviewDetails);
			return rowView;
		}

		private void updateRowView(ViewHolder holder, ReviewDetails reviewDetail) {
			holder.productTitleTv.setText(reviewDetail.getReviewedProduct()
					.getTitle());
			holder.ratingBar.setRating(reviewDetail.getUserRating());
			int yesCount = reviewDetail.getYesFlagCount();
			// The helpful line appears only when someone voted yes; INVISIBLE keeps its space so
			// rows stay aligned.
			if (yesCount > 0) {
				int total = reviewDetail.getYesFlagCount()
						+ reviewDetail.getNoFlagCount();
				holder.helpfulIndicatorTv.setVisibility(View.VISIBLE);
				holder.helpfulIndicatorTv
						.setText(getDecoratedHelpfulText(yesCount, total));
			} else {
				holder.helpfulIndicatorTv.setVisibility(View.INVISIBLE);
			}
			holder.reviewTitleTv.setText(reviewDetail.getTitle());
			holder.reviewDescriptionTv.setText(reviewDetail.getReview());
			String imageUrl = reviewDetail.getReviewedProduct().getImageUrl();
			VolleyLib.setImageViewUrl(holder.productIv, imageUrl, true);
		}

		/**
		 * For example, yes 3 and total 5 fill the first string's two placeholders, then the second
		 * string is appended; only the first part is bolded.
		 */
		public CharSequence getDecoratedHelpfulText(int yes, int total) {
			String helpfulCountString = getActivity().getResources().getString(
					R.string.x_of_x_people, yes, total);
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					helpfulCountString)
					.append(getActivity().getResources().getString(
							R.string.found_it_helpful));
			StyleSpan bs = new StyleSpan(android.graphics.Typeface.BOLD);
			// EXCLUSIVE_INCLUSIVE extends the bold to text inserted at the span's end.
			ssb.setSpan(bs, 0, helpfulCountString.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // Apply bold effect
			return ssb;
		}

		/**
		 * Caches a row's child views, set once by bindViews and reused as the row is recycled.
		 */
		class ViewHolder {
			NetworkImageView productIv;
			TextView productTitleTv, helpfulIndicatorTv, reviewTitleTv;
			ExpandableTextView reviewDescriptionTv;
			RatingBar ratingBar;

			void bindViews(View ROView) {
				productIv = (NetworkImageView) ROView
						.findViewById(R.id.iv_my_reviews_product);
				productTitleTv = (TextView) ROView
						.findViewById(R.id.tv_my_reviews_product_title);
				ratingBar = (RatingBar) ROView
						.findViewById(R.id.rb_my_reviews_row);
				helpfulIndicatorTv = (TextView) ROView
						.findViewById(R.id.tv_my_reviews_helpful_indicator);
				reviewTitleTv = (TextView) ROView
						.findViewById(R.id.tv_my_reviews_row_title);
				reviewDescriptionTv = (ExpandableTextView) ROView
						.findViewById(R.id.etv_my_reviews_row_detail);
			}
		}
	}
}
