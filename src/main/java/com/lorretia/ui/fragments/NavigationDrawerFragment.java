/*
 * Runs a side navigation drawer with shortcut rows, a header showing the signed-in user's initial,
 * a footer of account actions, and an expandable list for browsing categories one level at a time.
 * In onAttach the host activity is cast to three types, and each action goes to it either through
 * its methods or through a new HomeActivity intent that carries the chosen category id. Category
 * and user data arrive asynchronously through ICallback objects from BrowseAndSearchController and
 * ProfileActivityController. Each reply is posted with runOnUiThread before any view is touched.
 * Browse depth is kept in mBrowseItemStack as one snapshot per level; the back arrow pops it and
 * the top-level reload clears it.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.ImageIconProperty;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.UserFullDetail;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.activities.AboutActivity;
import com.lorretia.ui.activities.CustomerSupportActivity;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.GoldActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.activities.ProfileActivity;
import com.lorretia.ui.adapters.NavigationBrowseCategoryAdapter;
import com.lorretia.ui.adapters.NavigationBrowseCategoryAdapter.BrowseAdapterDataObject;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICustomClickCallBack;
import com.lorretia.ui.callbacks.IGetHomeDataFlags;
import com.lorretia.ui.controllers.BrowseAndSearchController;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.ProfileActivityController;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The host must be a HomeActivity that also implements IGetHomeDataFlags and
 * NavigationItemClickListener; onAttach casts it to all three and throws ClassCastException if any
 * is missing.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    Context mContext;
    HomeActivity mHomeActivity;

    //Layout Related Variables.
    private ExpandableListView mBrowseListView;
    private NavigationBrowseCategoryAdapter mBrowseCategoryAdapter;
    private TextView mHomeItemTextView, mLiveOnTVTextView, mUserName, mUserImage;
    private TextView txtSignin;
    private LinearLayout mUserImageContainer;
    private LinearLayout linCat, linOption1, linOption2;
    private ImageView mBrowseCategoryBackButton;
    private BrowseAndSearchController mBrowseAndSearchController;

    //Data Variables.
    private List<ImageIconProperty> mCategoryDefaultIcon;
    /**
     * Categories of the level on screen; it is reassigned with a new HomeItems on each level
     * change, and the adapter is built from it.
     */
    private HomeItems mBrowseItemList = new HomeItems();
    /**
     * Categories of the level above the one shown. It is handed to the home data flags when the
     * first child row is opened, and it is saved in each stack snapshot so that going back
     * restores it.
     */
    private HomeItems mPrevBrowseItemList = new HomeItems();
    /**
     * Group row the current sub-category level is drawn under; each stack snapshot keeps its own
     * copy.
     */
    private BrowseAdapterDataObject mParentCategory;
    private IGetHomeDataFlags homeDataInstance = null;
    private NavigationItemClickListener mNavigationItemClickListener;
    private ProfileActivityController mProfileController;
    /**
     * Empty at the top level. Each successful drill into a level with other than exactly one
     * sub-category pushes one snapshot, so the size equals the depth below the top.
     */
    private Stack<BrowseListObject> mBrowseItemStack;
    /**
     * Id of the category last requested; if the sub-category request fails, the home page is
     * opened for this id.
     */
    private String mSelectedItemId = "";

    View mView;
    private LinearLayout footerLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The same activity serves as data-flag source, click listener and HomeActivity; a host
        // lacking any of these fails here with ClassCastException.
        homeDataInstance = (IGetHomeDataFlags) activity;
        mNavigationItemClickListener = (NavigationItemClickListener) activity;
        mHomeActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfileController = new ProfileActivityController();
        // Created here rather than in onCreateView because getDefaultBrowseItemList clears it
        // while the view is being created.
        mBrowseItemStack = new Stack<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from mHomeActivity, so onAttach must already have run.
        mBrowseAndSearchController = new BrowseAndSearchController(mHomeActivity);
        mView = inflater.inflate(R.layout.navigation_drawer_layout, container, false);
        TextView mAnimationText = (TextView) mView.findViewById(R.id.progress_bar_animated_text);
        mAnimationText.setText(getString(R.string.loading_browse_categories));
        // The spinner stays up until the top-level category request answers; both of its callbacks
        // hide it.
        mView.findViewById(R.id.progress_bar_animated).setVisibility(View.VISIBLE);
        mHomeItemTextView = (TextView) mView.findViewById(R.id.home_item);
        mLiveOnTVTextView = (TextView) mView.findViewById(R.id.live_tv_item);
        mHomeItemTextView.setOnClickListener(clickListener);
        mLiveOnTVTextView.setOnClickListener(clickListener);
        mView.findViewById(R.id.scan_item).setOnClickListener(clickListener);
        mView.findViewById(R.id.hs_gold).setOnClickListener(clickListener);

        mBrowseListView = (ExpandableListView) mView.findViewById(R.id.browse_expandable_list_view);
        mUserName = (TextView) mView.findViewById(R.id.user_name);
        mUserImage = (TextView) mView.findViewById(R.id.user_image);
        mUserImageContainer = (LinearLayout) mView.findViewById(R.id.user_image_container);
        // The adapter starts on the still-empty mBrowseItemList; refreshBrowseCategories later
        // swaps in the filtered list through resetAdapter.
        mBrowseCategoryAdapter = new NavigationBrowseCategoryAdapter(mContext, mBrowseItemList, mBrowseListItemClicks);
        linCat = (LinearLayout) mView.findViewById(R.id.linCat);
        mBrowseCategoryBackButton = (ImageView) mView.findViewById(R.id.browse_category_back_bttn);
        mBrowseCategoryBackButton.setOnClickListener(clickListener);
        mBrowseListView.setAdapter(mBrowseCategoryAdapter);
        mUserName.setOnClickListener(clickListener);
        mUserImageContainer.setOnClickListener(clickListener);
        mView.findViewById(R.id.profile_item).setOnClickListener(clickListener);
        // Order matters here. getDefaultBrowseItemList uses the adapter, back arrow, linCat and
        // controller set up above. updateLoginDetails needs the footer views that addFooterView
        // looks up, so it has to come after it.
        getDefaultBrowseItemList();
        addFooterView();
        updateLoginDetails();
        return mView;
    }

    private void addFooterView() {
        // Inflated against the list for layout params but not attached. Only footerLayout is added
        // as the list footer, and every footer row is looked up from the inflated tree.
        View footerview = getLayoutInflater().inflate(R.layout.drawer_footer_layout, mBrowseListView, false);

        footerLayout = (LinearLayout) footerview.findViewById(R.id.footer_layout);
        mBrowseListView.addFooterView(footerLayout);

        // linOption1 and linOption2 hold the rows for signed-in users; updateLoginDetails shows
        // them or txtSignin, never both.
        linOption1 = (LinearLayout) footerview.findViewById(R.id.linLoginOption1);
        linOption2 = (LinearLayout) footerview.findViewById(R.id.linLoginOption2);
        txtSignin = (TextView) footerview.findViewById(R.id.signin_item);
        txtSignin.setOnClickListener(clickListener);


        footerview.findViewById(R.id.order_item).setOnClickListener(clickListener);
        footerview.findViewById(R.id.review_item).setOnClickListener(clickListener);
        footerview.findViewById(R.id.saved_item).setOnClickListener(clickListener);

        footerview.findViewById(R.id.about_item).setOnClickListener(clickListener);
        footerview.findViewById(R.id.customer_item).setOnClickListener(clickListener);

        footerview.findViewById(R.id.wishlist_item).setOnClickListener(clickListener);
        footerview.findViewById(R.id.cart_item).setOnClickListener(clickListener);

        footerview.findViewById(R.id.signout_item).setOnClickListener(clickListener);
    }

    /**
     * One listener is shared by every header, shortcut and footer row and dispatches on view id;
     * ids not listed here do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_item:
                    // The host is told of the tap first, then a new HomeActivity is started with
                    // the HOME fragment name as its start view.
                    mNavigationItemClickListener.onNavigationItemClick(v);
                    Intent homeIntent = new Intent(mContext, HomeActivity.class);
                    String listViewName = HomeHelper.FragmentType.HOME.name();
                    homeIntent.putExtra("home_start_view_name", listViewName);
                    startActivity(homeIntent);
                    break;
                case R.id.live_tv_item:
                    mNavigationItemClickListener.onNavigationItemClick(v);
                    mHomeActivity.startLiveOnTv();
                    break;
                case R.id.scan_item:
                    GtmTracking.getInstance().trackScan();
                    mHomeActivity.handleScannerActivity();
                    break;
                case R.id.user_name:
                case R.id.user_image_container:
                case R.id.profile_item:
                    // Signed-in users go straight to the profile without notifying the host;
                    // signed-out users notify the host and are sent to login.
                    if (ProfileFeature.getInstance().isUserLoggedIn()) {
                        Intent intent1 = new Intent(mHomeActivity, ProfileActivity.class);
                        startActivity(intent1);
                    } else {
                        mNavigationItemClickListener.onNavigationItemClick(v);
                        Intent intent = new Intent(mHomeActivity, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.signin_item:
                    mHomeActivity.startLogin();
                    break;
                case R.id.signout_item:
                    mHomeActivity.logoutUser(mHomeActivity);
                    break;
                case R.id.order_item:
                    mHomeActivity.startOrdersActivity("");
                    break;
                case R.id.review_item:
                    mHomeActivity.startReviewFragment();
                    break;
                case R.id.saved_item:
                    mHomeActivity.startSavedCard();
                    break;
                case R.id.browse_category_back_bttn:
                    // Steps up one browse level, or reloads the top level when one level or none
                    // remains.
                    handleOnBackPress();
                    break;

                case R.id.about_item:
                    startActivity(new Intent(mHomeActivity, AboutActivity.class));
                    break;

                case R.id.customer_item:
                    startActivity(new Intent(mHomeActivity, CustomerSupportActivity.class));
                    break;

                case R.id.wishlist_item:
                    mHomeActivity.startWishlistFragment();
                    break;

                case R.id.cart_item:
                    mHomeActivity.startCartFragment();
                    break;

                case R.id.hs_gold:
                    // The click event is published before GoldActivity is launched.
                    TrackingFeature.getInstance().publishClickEvent("CLICK_GOLD");
                    startActivity(new Intent(mHomeActivity, GoldActivity.class));

                    break;
            }
        }
    };

    /**
     * Resets the browse list to the top level. It clears the stack, puts the adapter back in
     * default mode with no icon list, and hides the back arrow and linCat. It then asks the
     * controller for the top-level categories, whose reply arrives through
     * getBrowseCategoryDataCallback.
     */
    public void getDefaultBrowseItemList() {
        mBrowseItemStack.clear();
        mBrowseCategoryAdapter.updateDefaultViewInfo(true, null);
        mBrowseCategoryBackButton.setVisibility(View.GONE);
        linCat.setVisibility(View.GONE);
        mBrowseAndSearchController.populateBrowseItemList(getBrowseCategoryDataCallback());
    }

    /**
     * When signed in, it shows the account rows, hides sign-in and fetches the full user details;
     * the name is filled in later by getUserDetailsCallback. When signed out, the header is reset
     * right away to the default avatar and the sign-in label.
     */
    public void updateLoginDetails() {
        if(ProfileFeature.getInstance().isUserLoggedIn()) {
            linOption1.setVisibility(View.VISIBLE);
            linOption2.setVisibility(View.VISIBLE);
            txtSignin.setVisibility(View.GONE);
            mProfileController.getUserFullDetail(getUserDetailsCallback());
        } else {
            linOption1.setVisibility(View.GONE);
            linOption2.setVisibility(View.GONE);
            txtSignin.setVisibility(View.VISIBLE);
            mUserImage.setText("");
            mUserImageContainer.setBackgroundResource(R.drawable.user_default);
            mUserName.setText(mContext.getResources().getString(R.string.signin_signup_label));
            mUserName.setClickable(true);
        }
    }

    /**
     * The avatar shows the upper-cased first character of the name; for example "maya" gives "M"
     * with the greeting "Hello maya". A null or empty name falls back to the default avatar and
     * sign-in label. Both branches leave the name and avatar clickable.
     */
    final void updateUserLoginInfo(String userName){
        if(!TextUtils.isEmpty(userName)){
            String userNameHs = userName.substring(0, 1);
            mUserImage.setText(userNameHs.toUpperCase());
            mUserImageContainer.setBackgroundResource(R.drawable.red_circle_background);
            mUserName.setText("Hello "+userName);
            mUserName.setClickable(true);
            mUserImageContainer.setClickable(true);
        }else{
            mUserImage.setText("");
            mUserImageContainer.setBackgroundResource(R.drawable.user_default);
            mUserName.setText(mContext.getResources().getString(R.string.signin_signup_label));
            mUserName.setClickable(true);
            mUserImageContainer.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A new callback is built for each request. Success and failure both move to the UI thread,
     * and both hide the spinner and the empty-state view, so the spinner shown in onCreateView
     * does not outlive a reply. Nothing happens while mHomeActivity is null.
     */
    private ICallback<HomeItems, ResponseError> getBrowseCategoryDataCallback() {
        return new ICallback<HomeItems, ResponseError>() {
            @Override
            public void success(final HomeItems items) {
                if (mHomeActivity != null) {
                    mHomeActivity.runOnUiThread(() -> {
                            refreshBrowseCategories(items);
                            mView.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
                            mView.findViewById(R.id.search_empty_state_view).setVisibility(View.GONE);
                    });
                }
            }

            @Override
            public void failure(final ResponseError itemError) {
                if (mHomeActivity != null) {
                    mHomeActivity.runOnUiThread(() -> {
                            // An ERROR_CALL_PAGE error replaces the screen with ErrorActivity; any
                            // other error is shown as a snackbar, with its message mapped through
                            // UiHelper.
                            if (itemError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                                ErrorActivity.startErrorActivity(mContext, itemError.getErrorMessage());
                            } else {
                                Utils.showSnackBar(mView, UiHelper.convertEntityStatusCodeToMsg(itemError.getErrorMessage()));
                            }
                            mView.findViewById(R.id.search_empty_state_view).setVisibility(View.GONE);
                            mView.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
                    });
                }
            }
        };
    }

    /**
     * A stack size of 0 or 1 means the top level or the first drilled level is on screen, so the
     * whole top-level list is reloaded. Otherwise the current level is popped, the one below is
     * peeked, its saved values are copied back into the fields, and it is redrawn. Example: with
     * stack [Books, Fiction] showing Fiction, Fiction is popped and Books is redrawn, leaving a
     * size of 1.
     */
    private void handleOnBackPress() {
        if (mBrowseItemStack.size() <= 1) {
            getDefaultBrowseItemList();
        }
        else {
            // At least one drilled level remains, so the back arrow and linCat stay visible.
            linCat.setVisibility(View.VISIBLE);
            mBrowseCategoryBackButton.setVisibility(View.VISIBLE);
            mBrowseItemStack.pop();
            BrowseListObject object = mBrowseItemStack.peek();

            mParentCategory = object.getParentCategory();
            mCategoryDefaultIcon = object.getDefaultCategoryImage();
            // The shown list is rebuilt from the saved sub-category details instead of being
            // stored in the snapshot.
            mBrowseItemList = new HomeItems(object.getSubCategoryDetails().getSubCategoryList(), new ArrayList());
            mPrevBrowseItemList = object.prevBrowseItemList;

            updateSubCategories(object.getSubCategoryDetails());
        }
    }

    /**
     * The full unfiltered reply is stored in the host's home data flags, and only left-menu
     * categories go to the drawer. Example: 8 categories with 3 flagged gives 3 rows; an empty
     * reply gives an empty list.
     */
    final void refreshBrowseCategories(HomeItems items) {
        homeDataInstance.getHomeDataFlags().setBrowseItemList(items);
        List<Category> defaultList = items.getCategoryList();
        ArrayList<Category> newList = new ArrayList<Category>();
        for(Category category : defaultList){
            if(category.isLeftMenuCategory()){
                newList.add(category);
            }
        }
        mBrowseItemList = new HomeItems(newList, new ArrayList());
        mBrowseCategoryAdapter.resetAdapter(mBrowseItemList);
    }

    /**
     * Only the first name is used. A failure changes nothing, so the header keeps whatever it last
     * showed.
     */
    public ICallback<UserFullDetail, ResponseError> getUserDetailsCallback() {
        return new ICallback<UserFullDetail, ResponseError>() {
            @Override
            public void success(final UserFullDetail user) {

                if (mHomeActivity != null) {
                    mHomeActivity.runOnUiThread(() -> {
                            updateUserLoginInfo(user.getUserProfileDetails().getFirstName());
                    });
                }
            }

            @Override
            public void failure(final ResponseError e) {
            }
        };
    }

    /**
     * All sub-category requests from list taps share the single SubCateGoryListCallback held by
     * this instance.
     */
    private ICustomClickCallBack<Integer> mBrowseListItemClicks = new BrowseListItemClickCallback() {
    };

    /**
     * Snapshot of one drilled level: its group row, sub-category details, icon list and the list
     * of the level above. prevBrowseItemList has no accessors and is read and written directly by
     * the fragment.
     */
    class BrowseListObject {
        private CategoryDetails subCategoryDetails;
        private BrowseAdapterDataObject parentCategory;
        private List<ImageIconProperty> defaultCategoryImage;
        private HomeItems prevBrowseItemList;

        public BrowseAdapterDataObject getParentCategory() {
            return parentCategory;
        }
        public void setParentCategory(BrowseAdapterDataObject parentCategory) {
            this.parentCategory = parentCategory;
        }
        public CategoryDetails getSubCategoryDetails() {
            return subCategoryDetails;
        }
        public void setSubCategoryDetails(CategoryDetails subCategoryDetails) {
            this.subCategoryDetails = subCategoryDetails;
        }
        public List<ImageIconProperty> getDefaultCategoryImage() {
            return defaultCategoryImage;
        }
        public void setDefaultCategoryImage(List<ImageIconProperty> defaultCategoryImage) {
            this.defaultCategoryImage = defaultCategoryImage;
        }

    }

    /**
     * Handles taps on group rows (top-level categories) and child rows (sub-categories). Drilling
     * requests sub-categories asynchronously and continues in SubCateGoryListCallback.
     */
    class BrowseListItemClickCallback implements ICustomClickCallBack<Integer> {

        private ICallback<CategoryDetails, ResponseError> mSubCategoryListCallBack = new SubCateGoryListCallback();

        @Override
        public void onClicked(Integer position, View view) {
            switch (view.getId()) {
                case R.id.nav_list_item_row:
                    // Only top-level categories are handled here
                    if (mBrowseItemStack.size() > 0 ) {
                        return;
                    }
                    // The group position maps to the adapter's top-level item. Its icon list
                    // becomes mCategoryDefaultIcon and is carried into the snapshot of every
                    // deeper level.
                    BrowseAdapterDataObject item = mBrowseCategoryAdapter.getGroup(position);
                    mSelectedItemId = item.categoryId;
                    // The list is hidden and a sub-category spinner shown; both success and
                    // failure show the list again.
                    mBrowseListView.setVisibility(View.GONE);
                    TextView mAnimationText = (TextView) mView.findViewById(R.id.progress_bar_animated_text);
                    mAnimationText.setText(mContext.getString(R.string.loading_sub_categories));
                    mView.findViewById(R.id.progress_bar_animated).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.error_alert_view).setVisibility(View.GONE);
                    if(mBrowseItemStack.size() == 0) {
                        mCategoryDefaultIcon = item.defaultIconList;
                    }
                    mParentCategory = item;
                    mBrowseAndSearchController.getSubCategoryList(item.categoryId, "", mSubCategoryListCallBack);
                    break;
                case R.id.nav_child_list_item_row:
                    BrowseAdapterDataObject subCategoryItem = mBrowseCategoryAdapter.getChildItemObject(position);
                    // The first child row opens that category's page in a new HomeActivity instead
                    // of drilling deeper, and the list of the level above goes to the home data
                    // flags.
                    if (position == 0) {
                        mNavigationItemClickListener.onNavigationItemClick(view);
                        Intent examIntent = new Intent(mHomeActivity, HomeActivity.class);
                        examIntent.putExtra("selectedPagePosition", subCategoryItem.categoryId);
                        examIntent.putExtra("suggestedKey", "");
                        examIntent.putExtra("isFromBrowse", true);
                        homeDataInstance.getHomeDataFlags().setBrowseItemList(mPrevBrowseItemList);
                        startActivity(examIntent);

                    } else {
                        // Any other child row drills one level deeper, the same way a group row
                        // does.
                        mBrowseListView.setVisibility(View.GONE);
                        mAnimationText = (TextView) mView.findViewById(R.id.progress_bar_animated_text);
                        mAnimationText.setText(mContext.getString(R.string.loading_sub_categories));
                        mView.findViewById(R.id.progress_bar_animated).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.error_alert_view).setVisibility(View.GONE);
                        mParentCategory = subCategoryItem;
                        mBrowseAndSearchController.getSubCategoryList(subCategoryItem.categoryId, "", mSubCategoryListCallBack);
                        mSelectedItemId = subCategoryItem.categoryId;
                    }
                    break;
            }
        }

        /**
         * Handles the reply to a sub-category request. Exactly one sub-category is opened at once;
         * any other count, including zero, is drawn as a new level.
         */
        class SubCateGoryListCallback implements ICallback<CategoryDetails, ResponseError> {

            @Override
            public void success(final CategoryDetails categoryDetails) {

                if (mHomeActivity != null) {
                    mHomeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.findViewById(R.id.error_alert_view).setVisibility(View.GONE);
                            mView.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
                            if (categoryDetails.getSubCategoryList().size() == 1) {
                                // A single sub-category is opened at once and never drawn, so the
                                // lists and the stack stay on the level shown.
                                specialHandlingForSingleCategory(new HomeItems(categoryDetails.getSubCategoryList(), new ArrayList()));
                                mBrowseListView.setVisibility(View.VISIBLE);
                                return;
                            }
                            // The level being left becomes the previous list before the new one is
                            // built, and updateBrowseItemStack then captures both.
                            mPrevBrowseItemList = mBrowseItemList;
                            mBrowseItemList = new HomeItems(categoryDetails.getSubCategoryList(), new ArrayList());
                            // The level is pushed before updateSubCategories, so a back press
                            // always finds the level shown on top of the stack.
                            updateBrowseItemStack(categoryDetails);
                            if (mBrowseItemStack.size() > 0) {
                                linCat.setVisibility(View.VISIBLE);
                                mBrowseCategoryBackButton.setVisibility(View.VISIBLE);
                            }
                            // The single-category branch inside updateSubCategories is not reached
                            // from here, because that case returned above.
                            updateSubCategories(categoryDetails);
                            mBrowseListView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            /**
             * On failure the list is restored and the spinner hidden. Instead of an error, the
             * home page opens for the category last requested.
             */
            @Override
            public void failure(final ResponseError e) {

                if (mHomeActivity != null) {
                    mHomeActivity.runOnUiThread(() -> {
                            mNavigationItemClickListener.onNavigationItemClick(getView());
                            mBrowseListView.setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
                            Intent examIntent = new Intent(mHomeActivity, HomeActivity.class);
                            examIntent.putExtra("selectedPagePosition", mSelectedItemId);
                            examIntent.putExtra("isFromBrowse",true);
                            // mBrowseItemList is still the level that was on screen, since only
                            // success replaces it.
                            homeDataInstance.getHomeDataFlags().setBrowseItemList(mBrowseItemList);
                            // startActivity on a fragment no longer attached throws
                            // IllegalStateException; it is caught and logged so a late reply does
                            // not crash the app.
                            try {
                                startActivity(examIntent);
                            }catch (IllegalStateException exception){
                                exception.printStackTrace();

                            }
                    });
                }
            }
        }
    }

    /**
     * Draws one sub-category level: the parent is the only group and the sub-categories are its
     * children, with group 0 expanded and scrolled to the top. Exactly one sub-category opens its
     * page instead. Stack entries never hold exactly one sub-category, because success returns
     * before pushing in that case.
     */
    private void updateSubCategories(CategoryDetails categoryDetails)
    {
        if(categoryDetails.getSubCategoryList().size() == 1) {
            specialHandlingForSingleCategory(mBrowseItemList);
        } else {
            // The icon list passed is the top-level item's, so every depth is drawn with the same
            // icons.
            mBrowseCategoryAdapter.updateDefaultViewInfo(false, mCategoryDefaultIcon);
            mBrowseCategoryAdapter.resetGroupItems(mParentCategory);
            mBrowseCategoryAdapter.resetChildItems(categoryDetails);
            mBrowseCategoryAdapter.notifyDataSetChanged();
            mBrowseListView.expandGroup(0);
            mBrowseListView.setSelection(0);
        }
    }

    /**
     * Copies the current field references, so mParentCategory, mCategoryDefaultIcon and
     * mPrevBrowseItemList must already describe the new level when this is called.
     */
    private void updateBrowseItemStack(CategoryDetails categoryDetails)
    {
        BrowseListObject browseListObject = new BrowseListObject();
        browseListObject.setDefaultCategoryImage(mCategoryDefaultIcon);
        browseListObject.setParentCategory(mParentCategory);
        browseListObject.setSubCategoryDetails(categoryDetails);
        browseListObject.prevBrowseItemList = mPrevBrowseItemList;
        mBrowseItemStack.add(browseListObject);
    }

    /**
     * Opens the home page for the first category in the list and puts the list into the home data
     * flags. Callers here pass lists holding exactly one category.
     */
    private void specialHandlingForSingleCategory(HomeItems browseItemList)
    {
        Intent examIntent = new Intent(mHomeActivity, HomeActivity.class);
        examIntent.putExtra("selectedPagePosition", browseItemList.getCategoryList().get(0).getCategoryId());
        examIntent.putExtra("suggestedKey", "");
        examIntent.putExtra("isFromBrowse", true);
        homeDataInstance.getHomeDataFlags().setBrowseItemList(browseItemList);
        startActivity(examIntent);
    }



    /**
     * Implemented by the host activity. It receives the tapped view, or on a sub-category failure
     * the fragment's root view, before several navigations.
     */
    public interface NavigationItemClickListener {
        void onNavigationItemClick(View view);
    }
}
