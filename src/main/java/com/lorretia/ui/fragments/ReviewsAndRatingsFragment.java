/*
 * Shows all reviews of one product in a list under a rating-graph header. Reviews are loaded ten
 * at a time through a ReviewController, and the user can re-sort, rate, report and write reviews.
 * onActivityCreated issues the first page request. Each accepted response advances mCurrentPageNo,
 * and the scroll listener asks for the next page when the last row comes into view, until the
 * adapter holds the server's review count. Every list request gets a fresh callback from
 * getAllReviewDataCallBack, whose request number lets only the newest response change the paging
 * fields. The nested adapter keeps like, dislike and report flags for each review so recycled rows
 * show the right boxes, and RateReviewCallback clears a flag when the server refuses it. Writing a
 * review goes through login and an already-reviewed check before WriteReviewFragment replaces this
 * one.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.RatingAndReviewDetail;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.ReviewDetails;
import com.lorretia.entities.SortConfigs;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.ui.components.RatingGraph;
import com.lorretia.ui.components.SortOptionsDialog;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.ReviewController;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be attached to a HomeActivity, because onAttach casts the host to that type; the kept
 * instance is used for dialogs, inflation and posting work to the UI thread.
 */
public class ReviewsAndRatingsFragment extends Fragment {

    /**
     * Argument keys for the bundle built by newInstance; ALREADY_REVIEWED_KEY is only read, and
     * only when the arguments contain it.
     */
    private static final String RATING_DATA = "rating_data";
    private static final String PRODUCT_ID_KEY = "productId";
    private static final String PRODUCT_TITLE_KEY = "productTitle";
    private static final String ALREADY_REVIEWED_KEY = "isProductReviewed";
    /**
     * Page size sent with every list request; the scroll listener relies on the server total, not
     * on this size, to know when to stop.
     */
    private static final int PER_PAGE_ITEMS_COUNT = 10;
    /**
     * A null Boolean marks the review status as unknown, so mReviewStatus works as three states:
     * null unknown, true already reviewed, false not yet reviewed.
     */
    private static final Boolean REVIEW_STATUS_UNKNOWN = null;
    /**
     * Request code matched in onActivityResult to recognise the return from the login screen.
     */
    private static final int LOGIN_REQUEST_CODE = 555;

    private ProgressBar mProgressBar;
    private RatingGraph mRatingGraph;
    private ListView mReviewsLv;
    private ReviewsListAdapter mReviewListAdapter;

    private String mProductId;
    private String mProductTitle;
    private String mUserId;
    /**
     * -1 means no list response has been accepted since creation or the last onPause; the first
     * accepted response replaces it with the server's review count.
     */
    private int mTotalItemCount = -1;
    /**
     * Index of the next page to request; it is incremented once for each accepted success and
     * reset to 0 on a sort change and in onPause.
     */
    private int mCurrentPageNo = 0;
    private ReviewController mController;
    /**
     * True when the next response should be appended; a sort change or reload on resume sets it
     * false so the response replaces the list, and onReviewsFetchSuccess sets it back to true.
     */
    private boolean mAddDataToExistingList;
    /**
     * Guards against overlapping page requests from scrolling and resuming; set before each
     * request and cleared only by the response or failure of the newest request.
     */
    private boolean isDataDownloading;
    /**
     * Counts list requests. Only the response to the latest one is used, so a page answer that
     * lands after a newer sort request is dropped.
     */
    private int mRequestCount;
    /**
     * Sent with every list request; it is overwritten by the server's applied option the first
     * time a response carries sort options.
     */
    private SortConfigs mSelectedSortConfig = new SortConfigs();
    private SortOptionsDialog mSortOptionDialog;
    private RatingAndReviewDetail mRatingAndReviewDetail = new RatingAndReviewDetail();
    /**
     * Scratch values rewritten for each row that is bound; they hold no state between rows.
     */
    private int mNoFlagCount;
    private int mYesFlagCount;
    private int mTotalFlagCount;

    Boolean mReviewStatus = null; // to track current login status as well as already reviewed status
    HomeActivity mHomeActivity;
    /**
     * Stays empty until a response carries sort options, and while empty showSortOptionsDialog
     * does nothing.
     */
    private List<SortConfigs> mSortConfigsList = new ArrayList<>();


    /**
     * Packs the product id, title and rating detail into the arguments so they can be read again
     * in onActivityCreated.
     */
    public static ReviewsAndRatingsFragment newInstance(String productId, String productTitle, RatingAndReviewDetail data) {
        ReviewsAndRatingsFragment fragment = new ReviewsAndRatingsFragment();
        Bundle args = new Bundle();
        args.putString(PRODUCT_ID_KEY, productId);
        args.putString(PRODUCT_TITLE_KEY, productTitle);
        args.putSerializable(RATING_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHomeActivity = (HomeActivity) activity;
        // The sort dialog is built with the activity here, so it exists before any call to
        // showSortOptionsDialog.
        mSortOptionDialog = new SortOptionsDialog(mHomeActivity, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new controller for each fragment instance, and list loading starts in append mode with
        // no request running.
        mController = new ReviewController();
        mAddDataToExistingList = true;
        isDataDownloading = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reviews_and_rating, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than in onCreate; the rating detail passed in feeds the
        // graph header until the first response replaces it.
        mProductId = getArguments().getString(PRODUCT_ID_KEY);
        mProductTitle = getArguments().getString(PRODUCT_TITLE_KEY);
        mRatingAndReviewDetail = (RatingAndReviewDetail) getArguments().getSerializable(RATING_DATA);

        mReviewsLv = (ListView) getView().findViewById(R.id.lv_review_rating_all_reviews);
        mReviewListAdapter = new ReviewsListAdapter(new ArrayList<ReviewDetails>());

        // The header is added before setAdapter, because ListView on older platform versions
        // rejects a header view added after an adapter is set.
        setupGraphHeader();
        mReviewsLv.setAdapter(mReviewListAdapter);
        mReviewsLv.setOnScrollListener(onScrollListener);
        // Marking the download as running before the request keeps onResume, which runs after this
        // method, from sending a second request for page 0.
        isDataDownloading = true;
        mController.getAllReviewsForProduct(mProductId, mCurrentPageNo, PER_PAGE_ITEMS_COUNT,
                mSelectedSortConfig, getAllReviewDataCallBack());

        // The signed-in user's id, compared in updateRowView to highlight the user's own review.
        mUserId = mController.getUserId();

        mProgressBar = (ProgressBar) getView().findViewById(R.id.pb_reviews_rating_progress);
        mProgressBar.setVisibility(View.VISIBLE);

        // The already-reviewed state is taken from the arguments when present; otherwise it stays
        // unknown and is fetched when needed.
        if (getArguments().containsKey(ALREADY_REVIEWED_KEY)) {
            mReviewStatus = getArguments().getBoolean(ALREADY_REVIEWED_KEY);
        } else {
            mReviewStatus = null;
        }
    }

    /**
     * Drives paging; only onScroll does any work.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Load the next page only when the last row (counted with the graph header) is visible,
            // no request is running, and fewer rows are shown than the server total. While
            // mTotalItemCount is still -1, no further page is ever requested.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && !isDataDownloading
                    && mReviewListAdapter.getCount() < mTotalItemCount) {
                // Example: the server reports 25 reviews and page 0 filled 10 rows, so the list
                // has 11 rows with the header; when the last of them shows, page 1 is requested,
                // and after page 2 the adapter holds 25 and loading stops.
                isDataDownloading = true;
                mController.getAllReviewsForProduct(mProductId, mCurrentPageNo, PER_PAGE_ITEMS_COUNT
                        , mSelectedSortConfig, getAllReviewDataCallBack());
            }

        }
    };


    /**
     * The dialog is only offered once a response has supplied sort options.
     */
    public void showSortOptionsDialog() {
        if(mSortConfigsList.size()>0) {
            mSortOptionDialog.showDialog(mSortOptionsClickCallBack, mSortConfigsList, mSelectedSortConfig);
        }
    }

    /**
     * Picking a sort option restarts paging from page 0 and makes the next response replace the
     * list instead of appending to it. mTotalItemCount is not reset here, so the graph and total
     * keep the values from the first response.
     */
    private IClickCallback<SortConfigs> mSortOptionsClickCallBack = new IClickCallback<SortConfigs>() {
        @Override
        public void onClick(SortConfigs selectedOption) {
            mCurrentPageNo = 0;
            mAddDataToExistingList = false;
            mProgressBar.setVisibility(View.VISIBLE);

            // Fetching a new callback here raises mRequestCount, so a page response still in
            // flight for the old order is dropped when it arrives.
            mSelectedSortConfig = selectedOption;
            isDataDownloading = true;
            mController.getAllReviewsForProduct(mProductId, mCurrentPageNo, PER_PAGE_ITEMS_COUNT
                    , mSelectedSortConfig, getAllReviewDataCallBack());

        }
    };

    /**
     * Not signed in: opens login, and onActivityResult continues after a successful login. Status
     * unknown: fetches it and opens the form only if the product was not reviewed. Already
     * reviewed: does nothing.
     */
    public void showWriteReviewFragment() {
        if (!mController.isLoggedIn()) {
            openLoginActivity();
        } else {
            if (mReviewStatus == null) {
                getReviewStatus(false);
            } else if (!mReviewStatus) { // if review is already given, then no need to show this fragment
                openWriteReviewFragment();
            }
        }
    }

    /**
     * The graph is built with the rating detail from the arguments and redrawn when the first list
     * response arrives.
     */
    private void setupGraphHeader() {
        mRatingGraph = new RatingGraph(mHomeActivity, mReviewsLv, mRatingAndReviewDetail, mProductId, mProductTitle, RatingGraph.PARENT_ALL_REVIEWS, false);
        mRatingGraph.updateView();
        mReviewsLv.addHeaderView(mRatingGraph.getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the screen to analytics and sets this fragment as the activity's
        // current one.
        GtmTracking.getInstance().trackScreen("Reviews");
        mHomeActivity.setCurrentFragment(HomeHelper.FragmentType.PDP_ALL_REVIEWS);
        setSortBehaviour();
        setWriteReviewBehaviour();

        // After onPause has reset the paging fields, this reloads page 0 and replaces the list. On
        // the first resume a request from onActivityCreated is already running, so nothing is sent
        // twice.
        if (mTotalItemCount == -1 && !isDataDownloading) {
            isDataDownloading = true;
            mAddDataToExistingList = false;
            mProgressBar.setVisibility(View.VISIBLE);
            mController.getAllReviewsForProduct(mProductId, mCurrentPageNo, PER_PAGE_ITEMS_COUNT,
                    mSelectedSortConfig, getAllReviewDataCallBack());
        }

        // Signing out resets the status to unknown, so after a later login it is fetched again
        // rather than reused from the old account.
        if (mController.isLoggedIn()) {
            handleWriteMenuForLogin();
        } else {
            mReviewStatus = REVIEW_STATUS_UNKNOWN;
            showWriteMenuOption(true);
        }
    }

    /**
     * Only the unknown case makes a request; it passes true so a not-reviewed answer does not open
     * the write form on its own.
     */
    private void handleWriteMenuForLogin() {
        if (mReviewStatus == REVIEW_STATUS_UNKNOWN) {
            getReviewStatus(true);
        } else if (mReviewStatus) { // already reviewed
            showWriteMenuOption(false);
        }
    }

    public void showWriteMenuOption(boolean removeAll) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting here makes the next onResume reload from the first page and take the total and
        // graph data from that response again.
        mCurrentPageNo = 0;
        mTotalItemCount = -1;
    }

    /**
     * Must be called once for each request, at the time the request is sent: incrementing
     * mRequestCount here is what makes every earlier callback stale. Example: a page request gets
     * number 3 and a sort change then gets 4; when response 3 arrives, 3 differs from 4 and it is
     * ignored.
     */
    private ICallback<RatingAndReviewDetail, String> getAllReviewDataCallBack() {
        final int requestNo = ++mRequestCount;
        return new ICallback<RatingAndReviewDetail, String>() {
            @Override
            public void success(final RatingAndReviewDetail result) {
                // Results are moved to the UI thread before any field or view is touched, so
                // paging state changes only there.
                mHomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestNo != mRequestCount) return;
                        // Counting only accepted responses keeps the page index in step with the
                        // pages actually shown.
                        mCurrentPageNo++;

                        // Only the first response after creation or a pause updates the graph, the
                        // server total and the sort options; later pages and re-sorts leave them
                        // as they are.
                        if (mTotalItemCount == -1) {
                            mRatingGraph.setRatingAndReviewDetail(result); // set data initially
                            mRatingGraph.updateView();
                            mTotalItemCount = result.getRatingDetails().getReviewCount();
                            // Sort options are taken only when the response carries some, so an
                            // empty list in a response leaves the current choice and the dialog's
                            // options unchanged.
                            if(result.getSortOptionList().size()>0){
                                mSortConfigsList = result.getSortOptionList();
                                mSelectedSortConfig = result.getAppliedSortOption();
                            }
                        }

                        // A dropped stale response returns above without clearing this flag,
                        // leaving that to the newer request that set it.
                        isDataDownloading = false;
                        mRatingAndReviewDetail = result;
                        mProgressBar.setVisibility(View.GONE);
                        onReviewsFetchSuccess(result);
                    }
                });

            }

            @Override
            public void failure(String error) {
                mHomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stale failures are dropped in the same way, so an old error cannot stop
                        // the newest request's spinner or unblock paging too early.
                        if (requestNo != mRequestCount) return;
                        isDataDownloading = false;
                        mProgressBar.setVisibility(View.GONE);
                        onReviewsFetchFailure();
                    }
                });
            }

        };
    }

    private void onReviewsFetchFailure() {
    }

    /**
     * Appends the page, or on the first response after a sort or reload replaces the list and
     * returns to append mode for the pages after it.
     */
    private void onReviewsFetchSuccess(final RatingAndReviewDetail ratingAndReviewDetail) {
        mHomeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAddDataToExistingList) {
                    mReviewListAdapter.updateItems(ratingAndReviewDetail.getReviewsList(), false);
                } else {
                    mReviewListAdapter.updateItems(ratingAndReviewDetail.getReviewsList(), true);
                    mAddDataToExistingList = true;
                }

            }
        });

    }

    /**
     * Owns the list of reviews shown and the flags for each review. The flags map is not cleared
     * when the list is replaced, so a review's like, dislike and report state lasts as long as the
     * adapter.
     */
    class ReviewsListAdapter extends BaseAdapter {

        List<ReviewDetails> mReviewsList;
        /**
         * Holds the callback for the most recent toggle. Each toggle gets its own instance with
         * its box and review.
         */
        RateReviewCallback callback = new RateReviewCallback();
        /**
         * Keyed by the ReviewDetails object itself, so lookups depend on how that class defines
         * equality.
         */
        Map<ReviewDetails, ReviewFlags> reviewFlagsMap = new HashMap<>();
        /**
         * When the list is empty, the adapter reports one row so a no-reviews message appears
         * instead of a blank list.
         */
        boolean empty;

        public ReviewsListAdapter(List<ReviewDetails> reviewsList) {
            mReviewsList = reviewsList;
        }

        /**
         * Also updates the empty flag and the list dividers before notifying the list view.
         */
        public void updateItems(List<ReviewDetails> list, boolean removeExistingData) {
            if (removeExistingData) mReviewsList.clear();
            mReviewsList.addAll(list);
            setEmptyBehaviour();
            notifyDataSetChanged();
        }

        /**
         * Hides the dividers in the empty case, so the single message row does not get a divider
         * line.
         */
        private void setEmptyBehaviour() {
            if (mReviewsList.size() == 0) {
                empty = true;
                mReviewsLv.setDividerHeight(0);
            } else {
                empty = false;
                mReviewsLv.setDividerHeight(1);
            }
        }

        @Override
        public int getCount() {
            // Before the first response the list is empty but the empty flag is still false, so
            // the count is 0 and no message shows.
            return empty ? 1 : mReviewsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mReviewsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // The message view has no tag, so the tag check below keeps it from being reused as a
            // review row when the list later fills.
            if (empty) {
                return getNoItemsView();
            }
            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mHomeActivity.getLayoutInflater().inflate(R.layout.layout_row_reviews, viewGroup, false);
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            updateRowView(holder, (ReviewDetails) getItem(i));
            return convertView;
        }

        /**
         * A new TextView on each call, with the default text-size unit of scaled pixels.
         */
        private View getNoItemsView() {
            TextView tv = new TextView(mHomeActivity);
            tv.setText(R.string.no_reviews_found);
            int padding = (int) mHomeActivity.getResources().getDimension(R.dimen.pading_10dp);
            tv.setPadding(padding, padding, padding, padding);
            tv.setTextSize(17);
            tv.setTextColor(mHomeActivity.getResources().getColor(R.color.hs18_light_grey));
            return tv;
        }

        /**
         * Binds one review into a recycled row, including restoring the state of its three boxes
         * from reviewFlagsMap.
         */
        private void updateRowView(ViewHolder holder, ReviewDetails item) {

            // The user's own review is marked with a formatted name and a different colour; every
            // other row resets both, because the row may be recycled.
            if (item.getUserId().equals(mUserId)) {
                highlightOwnReview(holder, item.getUserName());
            } else {
                holder.userNameTv.setText(item.getUserName());
                holder.userNameTv.setTextColor(holder.colorNormalReviewName);
            }

            holder.averageRatingRb.setRating(item.getUserRating());
            holder.dateTv.setText(DateUtils.getDateMonthYearFormat(item.getCreationDate()));
            isBuyerVerifiedOrNot(holder,item);
            holder.reviewTitleTv.setText(item.getTitle());
            holder.reviewsDescriptionTv.setText(item.getReview());

            // Each box carries its review as a tag, which the listener uses to find the item and
            // which RateReviewCallback compares to see whether the row was reused.
            holder.thumbsUpCb.setTag(item);
            holder.thumbsDownCb.setTag(item);
            holder.reportFlagCb.setTag(item);

            // The listener is attached before the boxes are set, so the setChecked calls below
            // fire it whenever the state changes. The flag comparisons in the click handlers turn
            // those calls into no-ops, and no request is sent.
            holder.thumbsUpCb.setOnCheckedChangeListener(checkedChangeListener);
            holder.thumbsDownCb.setOnCheckedChangeListener(checkedChangeListener);
            holder.reportFlagCb.setOnCheckedChangeListener(checkedChangeListener);

            // A like or dislike already stored locks both thumbs boxes, so a review can be rated
            // only once; a stored report locks only the flag box.
            if (reviewFlagsMap.containsKey(item)) {
                if (reviewFlagsMap.get(item).liked) {
                    holder.thumbsUpCb.setChecked(true);
                    holder.thumbsDownCb.setChecked(false);
                    holder.thumbsUpCb.setEnabled(false);
                    holder.thumbsDownCb.setEnabled(false);
                } else if (reviewFlagsMap.get(item).unliked) {
                    holder.thumbsUpCb.setChecked(false);
                    holder.thumbsDownCb.setChecked(true);
                    holder.thumbsUpCb.setEnabled(false);
                    holder.thumbsDownCb.setEnabled(false);
                } else {
                    holder.thumbsUpCb.setChecked(false);
                    holder.thumbsDownCb.setChecked(false);
                    holder.thumbsUpCb.setEnabled(true);
                    holder.thumbsDownCb.setEnabled(true);
                }

                if (reviewFlagsMap.get(item).reported) {
                    holder.reportFlagCb.setChecked(true);
                    holder.reportFlagCb.setEnabled(false);
                } else {
                    holder.reportFlagCb.setChecked(false);
                    holder.reportFlagCb.setEnabled(true);
                }
            } else {
                // A review with no flags gets all three boxes unchecked and enabled, which clears
                // whatever a recycled row showed before.
                holder.thumbsUpCb.setChecked(false);
                holder.thumbsDownCb.setChecked(false);
                holder.reportFlagCb.setChecked(false);
                holder.reportFlagCb.setEnabled(true);
                holder.thumbsUpCb.setEnabled(true);
                holder.thumbsDownCb.setEnabled(true);
            }
            setReviewHelpfulText(item,holder);
        }



        /**
         * Shared by all three boxes of every row; the view id decides which action runs.
         */
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // assign checkbox instance to callback
                callback = new RateReviewCallback();
                callback.checkbox = (CheckBox) compoundButton;
                callback.item = (ReviewDetails) compoundButton.getTag();
                // A flags entry is created before dispatch, because each handler looks up the
                // entry and expects it to exist.
                ReviewDetails item = (ReviewDetails) compoundButton.getTag();
                ReviewFlags reviewFlags = reviewFlagsMap.get(item);
                if (reviewFlags == null) {
                    reviewFlags = new ReviewFlags();
                    reviewFlagsMap.put(item, reviewFlags);
                }

                if (item != null) {
                    switch (compoundButton.getId()) {
                        case R.id.cb_review_row_thumbs_up:
                            onThumbsUpClick(compoundButton, isChecked, item);
                            break;
                        case R.id.cb_review_row_thumbs_down:
                            onThumbsDownClick(compoundButton, isChecked, item);
                            break;
                        case R.id.cb_review_row_flag:
                            onReportFlagClick(isChecked, item, reviewFlags);
                            break;
                    }
                }
            }


            // Only checking a box reports the review, and only once: the flag is set before the
            // request, so later checks send nothing unless a failure clears it.
            private void onReportFlagClick(boolean isChecked, ReviewDetails item, ReviewFlags reviewFlags) {
                if (isChecked) {
                    if (!reviewFlags.reported) {
                        reviewFlags.reported = true;
                        mController.reportAbuse(item.getReviewId(), callback);
                    }
                }
            }

            // While the review is liked, checking dislike is undone at once; the nested change to
            // false finds the liked branch again and changes nothing. Otherwise only a change to
            // checked sends a negative rating, and unchecking only clears the local flag.
            private void onThumbsDownClick(CompoundButton compoundButton, boolean isChecked, ReviewDetails item) {
                ReviewFlags rf = reviewFlagsMap.get(item);
                if(rf.liked){ // if user already liked it, then undoing action
                    compoundButton.setChecked(false);
                }else{

                   if(rf.unliked!=isChecked) {
                       rf.unliked = isChecked;
                       if(rf.unliked) {
                           // Passes false, since rf.unliked is true at this point.
                           mController.rateReview(item.getReviewId(),!rf.unliked, callback);
                       }
                   }
                }
            }

            // Mirror of onThumbsDownClick: a stored dislike blocks the like, and only a change to
            // checked sends a positive rating.
            private void onThumbsUpClick(CompoundButton compoundButton, boolean isChecked, ReviewDetails item) {
                ReviewFlags rf = reviewFlagsMap.get(item);
                if(rf.unliked){ // if user already disliked it, then undoing action
                    compoundButton.setChecked(false);
                }else{

                    if(rf.liked!=isChecked) {
                        rf.liked = isChecked;
                        if(rf.liked) {
                            mController.rateReview(item.getReviewId(),rf.liked, callback);
                        }
                    }
                }
            }
        };

        /**
         * Local record of what the user did to one review, restored into the boxes whenever its
         * row is bound.
         */
        class ReviewFlags {
            boolean liked;
            boolean unliked;
            boolean reported;
        }

        /**
         * Tied to one box and one review at the time of the toggle, so the answer updates that box
         * only if it still shows the same review.
         */
        class RateReviewCallback implements ICallback<Boolean, String> {
            CheckBox checkbox;
            ReviewDetails item;

            @Override
            public void success(Boolean success) {
                mHomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refused action has its flag cleared even if the row now shows another
                        // review, so the box comes back unchecked and usable when this review is
                        // bound again.
                        if (!success) {
                            clearStoredFlag();
                        }
                        if (checkbox.getTag() != item) return;
                        // On success the box is locked as checked. On a false result the stored
                        // flag was cleared above and the box is unchecked, so the user can try
                        // again.
                        if (success) {
                            UiHelper.showToastMessage(mHomeActivity, mHomeActivity.getString(R.string.thanks_for_your_feedback));
                            // Locks the box; the listener this fires finds the flag already set
                            // and sends nothing.
                            checkbox.setChecked(true);
                            checkbox.setEnabled(false);
                        } else {
                            UiHelper.showToastMessage(mHomeActivity, mHomeActivity.getString(R.string.something_wrong_happened));
                            checkbox.setChecked(false);
                        }
                    }
                });

            }

            /**
             * On a failure the toast appears before the tag check, so it shows even when the row
             * has been reused for another review.
             */
            @Override
            public void failure(String error) {
                mHomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showToastMessage(mHomeActivity, mHomeActivity.getString(R.string.something_wrong_happened));
                        clearStoredFlag();
                        if (checkbox.getTag() != item) return;
                        checkbox.setChecked(false);
                    }
                });
            }

            /**
             * The box's view id picks which flag to clear; any box other than the report and like
             * boxes is treated as the dislike box.
             */
            private void clearStoredFlag() {
                ReviewFlags rf = reviewFlagsMap.get(item);
                if (checkbox.getId() == R.id.cb_review_row_flag) {
                    rf.reported = false;
                } else if (checkbox.getId() == R.id.cb_review_row_thumbs_up) {
                    rf.liked = false;
                } else {
                    rf.unliked = false;
                }
            }
        }

    }

    /**
     * Shows the verified-buyer label only for verified reviews and hides it otherwise, so a
     * recycled row does not keep a stale label.
     */
    private void isBuyerVerifiedOrNot(ViewHolder holder, ReviewDetails item) {

        if(item.isVerified()) {
            holder.verifiedUserTv.setVisibility(View.VISIBLE);
            holder.verifiedUserTv.setText(getActivity().getResources().getString(R.string.verified_buyer_text));
        }
        else {
            holder.verifiedUserTv.setVisibility(View.GONE);
        }
    }

    /**
     * The helpful line shows only when at least one person answered yes. Example: 3 yes and 1 no
     * give a total of 4, and the string is formatted with 3 and 4.
     */
    private void setReviewHelpfulText(ReviewDetails item, ViewHolder holder) {
        mYesFlagCount=item.getYesFlagCount();
        mNoFlagCount=item.getNoFlagCount();
         if(mYesFlagCount>0){
             mTotalFlagCount = mYesFlagCount+mNoFlagCount;
             holder.reviewHelpfulIndicatorTv.setVisibility(View.VISIBLE);
             holder.reviewHelpfulIndicatorTv.setText(getReviewHelpfulText(mYesFlagCount,mTotalFlagCount));
         }else{
             holder.reviewHelpfulIndicatorTv.setVisibility(View.GONE);
         }
    }

    /**
     * Only the formatted count part is bold; the appended sentence stays in the normal style,
     * because the span ends where the first string ends.
     */
    private CharSequence getReviewHelpfulText(int mYesFlagCount, int mTotalFlagCount) {
        String yesOutOfTotal = getActivity().getResources().getString(R.string.x_of_x_people,mYesFlagCount,mTotalFlagCount);
        SpannableStringBuilder builder = new SpannableStringBuilder(yesOutOfTotal)
                .append(getActivity().getResources().getString(R.string.found_review_helpful));

        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, yesOutOfTotal.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Caches a row's views and the two name colours, so rebinding a recycled row needs no further
     * lookups.
     */
    class ViewHolder {
        TextView userNameTv;
        RatingBar averageRatingRb;
        TextView dateTv;
        TextView verifiedUserTv;
        TextView reviewTitleTv;
        TextView reviewsDescriptionTv;
        CheckBox thumbsUpCb;
        CheckBox thumbsDownCb;
        CheckBox reportFlagCb;
        TextView usefulCountTv;

        TextView reviewHelpfulIndicatorTv;
        int colorNormalReviewName;
        int colorOwnReviewName;

        void bindViews(View rootView) {
            userNameTv = (TextView) rootView.findViewById(R.id.tv_review_row_user_name);
            averageRatingRb = (RatingBar) rootView.findViewById(R.id.rb_review_row);
            dateTv = (TextView) rootView.findViewById(R.id.tv_review_row_date);
            reviewTitleTv = (TextView) rootView.findViewById(R.id.tv_review_row_title);
            reviewsDescriptionTv = (TextView) rootView.findViewById(R.id.tv_review_row_detail);
            thumbsUpCb= (CheckBox) rootView.findViewById(R.id.cb_review_row_thumbs_up);
            thumbsDownCb = (CheckBox) rootView.findViewById(R.id.cb_review_row_thumbs_down);
            reportFlagCb = (CheckBox) rootView.findViewById(R.id.cb_review_row_flag);

            colorNormalReviewName = mHomeActivity.getResources().getColor(R.color.hs18_dark_grey);
            colorOwnReviewName = mHomeActivity.getResources().getColor(R.color.red);
            verifiedUserTv = (TextView) rootView.findViewById(R.id.tv_verified_user_text);

            reviewHelpfulIndicatorTv = (TextView) rootView.findViewById(R.id.tv_review_helpful_indicator);
        }
    }

    private void highlightOwnReview(ViewHolder holder, String userName) {
        holder.userNameTv.setText(mHomeActivity.getString(R.string.user_name_you,userName));
        holder.userNameTv.setTextColor(holder.colorOwnReviewName);

    }

    private void setSortBehaviour() {
        mHomeActivity.setCurrentFragment(HomeHelper.FragmentType.PDP_ALL_REVIEWS);
    }

    private void setWriteReviewBehaviour() {
        mHomeActivity.setCurrentFragment(HomeHelper.FragmentType.PDP_ALL_REVIEWS);
    }

    /**
     * Adds the transaction to the back stack, so Back returns to this list.
     * commitAllowingStateLoss lets the callbacks that call this commit after the activity has
     * saved its state, where commit would throw.
     */
    final void openWriteReviewFragment() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_activity_container, WriteReviewFragment.newInstance(mProductId, mProductTitle))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }


    /**
     * Stores the server's answer in mReviewStatus. If not yet reviewed, the write form opens
     * unless doNotShowWriteReview is true. A failure leaves the status unknown, so the next
     * attempt asks again.
     */
    private void getReviewStatus(final boolean doNotShowWriteReview) {
        mController.fetchAlreadyReviewedStatusForProduct(mProductId, new ICallback<Boolean, ResponseError>() {
            @Override
            public void success(final Boolean isAlreadyReviewed) {
                mHomeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReviewStatus = isAlreadyReviewed;
                        if(isAlreadyReviewed) {
                            showWriteMenuOption(false);
                        } else{
                            if (!doNotShowWriteReview) {
                                openWriteReviewFragment();
                            }
                        }

                    }
                });

            }

            @Override
            public void failure(ResponseError error) {
                mHomeActivity.runOnUiThread(() -> {
                    // One error code sends the user to the error screen; every other error is
                    // shown as a toast.
                    if(error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mHomeActivity, error.getErrorMessage());
                    }else {
                        UiHelper.showToastMessage(mHomeActivity, error.getErrorMessage());
                    }
                });
            }
        });
    }

    /**
     * Follows the same steps as showWriteReviewFragment.
     */
    private void goToWriteReview() {
        if (!mController.isLoggedIn()) {
            openLoginActivity();
        } else { // user is logged in
            if (mReviewStatus == null) {
                getReviewStatus(false);
            } else if (!mReviewStatus) { // if not reviewed, then open review edit form
                openWriteReviewFragment();
            }

        }
    }

    private void openLoginActivity() {
        Intent loginActivity = new Intent(mHomeActivity, LoginActivity.class);
        // Tells the login screen that it was started from the all-reviews list.
        loginActivity.putExtra("started_from_class_key", LoginActivity.STARTED_FROM_CLASS_VALUES.All_Reviews.name());
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(loginActivity, LOGIN_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login continues: the status is fetched with false, so the write form
        // opens if the product has not been reviewed.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getReviewStatus(false);
        }
    }
}
