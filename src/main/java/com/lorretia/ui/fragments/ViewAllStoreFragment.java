/*
 * Shows the store's categories as an expandable list and lets the user drill down through
 * subcategories before opening HomeActivity on a chosen category. onCreateView loads the top level
 * through BrowseAndSearchController. Tapping a top-level group or a non-first child row requests
 * that category's subcategories, and each answer with more than one entry replaces the list and
 * pushes a BrowseListObject snapshot onto the static mBrowseItemStack. handleOnBackPress pops that
 * stack to restore the previous level, reloads the top level when one entry is left, and defers to
 * the activity when it is empty. Each path that leaves for HomeActivity first hands a category
 * list to the host's home data flags.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.ImageIconProperty;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.ViewAllStoreAdapter;
import com.lorretia.ui.adapters.ViewAllStoreAdapter.BrowseAdapterDataObject;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICustomClickCallBack;
import com.lorretia.ui.callbacks.IGetHomeDataFlags;
import com.lorretia.ui.controllers.BrowseAndSearchController;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ViewAllStoreFragment extends Fragment {
    View mView;
    Context mContext;
    private ImageView mBackButton;
    private TextView mCategoryTitle;
    private ImageView mDropDownArrow;
    private ExpandableListView mBrowseListView;
    private ViewAllStoreAdapter mViewAllStoreAdapter;
    private BrowseAndSearchController mBrowseAndSearchController;
    private IGetHomeDataFlags homeDataInstance = null;
    /**
     * Categories of the level currently shown. It starts empty so the adapter can be built before
     * the first load answers.
     */
    private HomeItems mBrowseItemList = new HomeItems();
    /**
     * List of the level before the current one. It is saved in each stack entry and handed to the
     * host when the first child row is chosen.
     */
    private HomeItems mPrevBrowseItemList = new HomeItems();
    /**
     * Category whose subcategories are shown, given to the adapter through resetGroupItems when a
     * level is drawn.
     */
    private BrowseAdapterDataObject mParentCategory;
    /**
     * Icons of the top-level group that was opened, kept for every deeper level and passed to the
     * adapter with updateDefaultViewInfo.
     */
    private List<ImageIconProperty> mCategoryDefaultIcon;
    /**
     * One entry per opened level, with the top being the level shown. It is static, so it is
     * shared by every instance; onCreate empties it again. Its size decides both how back is
     * handled and whether group rows respond.
     */
    public static Stack<BrowseListObject> mBrowseItemStack;
    /**
     * Id of the category last requested, used as the target page if loading its subcategories
     * fails.
     */
    private String mSelectedItemId = "";
    private HomeActivity mHomeActivity;
    private ICustomClickCallBack<Integer> mBrowseListItemClicks = new BrowseListItemClickCallback();

    /**
     * The host must implement IGetHomeDataFlags and be a HomeActivity, otherwise one of the casts
     * below throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        homeDataInstance = (IGetHomeDataFlags) activity;
        mHomeActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrowseAndSearchController = new BrowseAndSearchController(getActivity());
        // Each new fragment starts with an empty history. Because the stack is static, this also
        // discards entries left by an earlier instance.
        ViewAllStoreFragment.mBrowseItemStack = new Stack<BrowseListObject>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.view_all_store_layout, container, false);
        ((TextView) mView.findViewById(R.id.progress_bar_animated_text)).setText(getString(R.string.loading_browse_categories));
        mView.findViewById(R.id.progress_bar_animated).setVisibility(View.VISIBLE);
        mBrowseListView = (ExpandableListView) mView.findViewById(R.id.browse_expandable_list_view);
        mBackButton = (ImageView) mView.findViewById(R.id.back_icon);
        mCategoryTitle = (TextView) mView.findViewById(R.id.category_title);
        mDropDownArrow = (ImageView) mView.findViewById(R.id.drop_down_view);
        // The adapter is bound to the still-empty list; the data arrives later through
        // refreshBrowseCategories.
        mViewAllStoreAdapter = new ViewAllStoreAdapter(getActivity(), mBrowseItemList, mBrowseListItemClicks);
        mCategoryTitle.setText("All Categories");
        mDropDownArrow.setVisibility(View.GONE);
        mBackButton.setOnClickListener(clickListener);
        mBrowseListView.setAdapter(mViewAllStoreAdapter);
        // Loading starts on every view creation, and the progress bar shown above stays visible
        // until a callback hides it.
        getDefaultBrowseItemList();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mHomeActivity.setCurrentFragment(HomeHelper.FragmentType.VIEW_ALL_STORE);
    }


    /**
     * The back icon runs the same logic as a back press routed to handleOnBackPress.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleOnBackPress();
        }
    };
    private void getDefaultBrowseItemList() {
        this.mBrowseAndSearchController.populateBrowseItemList(getBrowseCategoryDataCallback());
    }

    /**
     * Both branches post their work to the UI thread because views may only be changed there.
     */
    private ICallback<HomeItems, ResponseError> getBrowseCategoryDataCallback() {
        return new ICallback<HomeItems, ResponseError>() {
            @Override
            public void success(final HomeItems items) {
                // If the fragment is no longer added when the result arrives, the result is
                // dropped and no view is touched.
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshBrowseCategories(items);
                            mView.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
                            mView.findViewById(R.id.search_empty_state_view).setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void failure(final ResponseError e) {
                // Failures are reported only while the fragment is visible. An ERROR_CALL_PAGE
                // code opens ErrorActivity, and any other code shows a snackbar with a message
                // converted from the error text. In both cases the empty-state view is left shown.
                if (getActivity() != null && isVisible()) {
                    getActivity().runOnUiThread(() -> {
                            if (e.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                                ErrorActivity.startErrorActivity(mContext, e.getErrorMessage());
                            }else {
                                Utils.showSnackBar(mView, UiHelper.convertEntityStatusCodeToMsg(e.getErrorMessage()));
                            }
                            mView.findViewById(R.id.search_empty_state_view).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
                    });
                }
            }
        };
    }

    /**
     * Example: after opening group A and then its child B, the stack holds [A, B]. The first back
     * pops B and redraws A's subcategories from A's entry. The second back finds one entry, pops
     * it and reloads the top level. The third back reaches the activity.
     */
    public void handleOnBackPress() {
        if (mBrowseItemStack.size() == 0) {
            // Handle Back event in activity
            getActivity().onBackPressed();
        } else if (mBrowseItemStack.size() == 1) {
            // Show main menu
            mViewAllStoreAdapter.updateDefaultViewInfo(true, null);
            mBrowseItemStack.pop();
            getDefaultBrowseItemList();
        } else {
            mBrowseItemStack.pop();
            BrowseListObject previousListObject = mBrowseItemStack.peek();
            // Rebuilds the current list from the subcategories saved in the entry now on top, with
            // an empty second list.
            mBrowseItemList = new HomeItems(previousListObject.getSubCategoryDetails().getSubCategoryList(), new ArrayList<>());
            mPrevBrowseItemList = previousListObject.prevBrowseItemList;
            mParentCategory = previousListObject.getParentCategory();
            mCategoryDefaultIcon = previousListObject.getDefaultCategoryImage();
            updateSubCategories(previousListObject.getSubCategoryDetails());
        }
    }
    /**
     * Snapshot of one opened level, holding everything handleOnBackPress needs to redraw it
     * without a new request.
     */
    class BrowseListObject {
        private BrowseAdapterDataObject parentCategory;
        private List<ImageIconProperty> defaultCategoryImage;
        private CategoryDetails subCategoryDetails;
        private HomeItems prevBrowseItemList;

        public BrowseAdapterDataObject getParentCategory() {
            return parentCategory;
        }

        public void setParentCategory(BrowseAdapterDataObject parentCategory) {
            this.parentCategory = parentCategory;
        }

        public List<ImageIconProperty> getDefaultCategoryImage() {
            return defaultCategoryImage;
        }

        public void setDefaultCategoryImage(List<ImageIconProperty> defaultCategoryImage) {
            this.defaultCategoryImage = defaultCategoryImage;
        }

        public CategoryDetails getSubCategoryDetails() {
            return subCategoryDetails;
        }

        public void setSubCategoryDetails(CategoryDetails subCategoryDetails) {
            this.subCategoryDetails = subCategoryDetails;
        }
    }

    /**
     * Stores the loaded top level both in the host's home data flags and as the current list, then
     * resets the adapter with it.
     */
    final void refreshBrowseCategories(final HomeItems mBrowseItemList) {
        this.homeDataInstance.getHomeDataFlags().setBrowseItemList(mBrowseItemList);
        this.mBrowseItemList = mBrowseItemList;
        mViewAllStoreAdapter.resetAdapter(this.mBrowseItemList);
    }

    /**
     * Dispatches taps by the id of the row view: group rows open a top-level category, and child
     * rows open a subcategory.
     */
    class BrowseListItemClickCallback implements ICustomClickCallBack<Integer> {
        private ICallback<CategoryDetails, ResponseError> mSubCategoryListCallBack = new SubCateGoryListCallback();
        @Override
        public void onClicked(Integer index, View view) {
            switch (view.getId()) {
                case R.id.nav_list_item_row:
                    // Group rows respond only at the top level; once a level has been opened, they
                    // are ignored.
                    if (ViewAllStoreFragment.mBrowseItemStack.size() > 0) {
                        return;
                    }
                    BrowseAdapterDataObject mGroupObject = mViewAllStoreAdapter.getGroup(index);
                    mSelectedItemId = mGroupObject.categoryId;
                    mBrowseListView.setVisibility(View.GONE);
                    ((TextView) mView.findViewById(R.id.progress_bar_animated_text)).setText(mContext.getString(R.string.loading_sub_categories));
                    mView.findViewById(R.id.progress_bar_animated).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.error_alert_view).setVisibility(View.GONE);
                    if (ViewAllStoreFragment.mBrowseItemStack.size() == 0) {
                        mCategoryDefaultIcon = mGroupObject.defaultIconList;
                    }
                    mParentCategory = mGroupObject;
                        // The answer goes to SubCateGoryListCallback, which either opens the
                        // category directly or pushes a new level.
                        mBrowseAndSearchController.getSubCategoryList(mGroupObject.categoryId, "", mSubCategoryListCallBack);
                    break;
                case R.id.nav_child_list_item_row:
                    BrowseAdapterDataObject mChildObject = mViewAllStoreAdapter.getChildItemObject(index);
                    // The first child row opens HomeActivity at once for that child instead of
                    // loading deeper. It passes the previous level's list and clears the history.
                    if (index == 0) {
                        Intent intent = new Intent(mHomeActivity, HomeActivity.class);
                        intent.putExtra("selectedPagePosition", mChildObject.categoryId);
                        intent.putExtra("suggestedKey", "");
                        intent.putExtra("isFromBrowse", true);
                        homeDataInstance.getHomeDataFlags().setBrowseItemList(mPrevBrowseItemList);
                        ViewAllStoreFragment.mBrowseItemStack.clear();
                        startActivity(intent);
                        return;
                    }
                    // Any other child is loaded like a group tap, but mCategoryDefaultIcon is kept
                    // from the top-level group.
                    mBrowseListView.setVisibility(View.GONE);
                    ((TextView) mView.findViewById(R.id.progress_bar_animated_text)).setText(mContext.getString(R.string.loading_sub_categories));
                    mView.findViewById(R.id.progress_bar_animated).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.error_alert_view).setVisibility(View.GONE);
                    mParentCategory = mChildObject;
                    mBrowseAndSearchController.getSubCategoryList(mChildObject.categoryId, "", mSubCategoryListCallBack);
                    mSelectedItemId = mChildObject.categoryId;
                    break;
            }
        }

        /**
         * Receives the subcategory answer for the row that was tapped. Both results are handled
         * only while the fragment is visible.
         */
        class SubCateGoryListCallback implements ICallback<CategoryDetails, ResponseError> {
            @Override
            public void success(final CategoryDetails categoryDetails) {
            if (isVisible()) {
                    mHomeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.findViewById(R.id.error_alert_view).setVisibility(View.GONE);
                            mView.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
                            if (categoryDetails.getSubCategoryList().size() == 1) {
                                // A single subcategory is opened at once and never drawn, so the
                                // lists and the stack stay on the level shown.
                                specialHandlingForSingleCategory(new HomeItems(categoryDetails.getSubCategoryList(), new ArrayList<>()));
                                mBrowseListView.setVisibility(View.VISIBLE);
                                return;
                            }
                            // The order matters here: the current list becomes the previous one
                            // before it is replaced, and the stack entry built next records that
                            // previous list. Example: at top level T, opening A with subcategories
                            // [a1, a2] leaves prev = T and current = [a1, a2], and pushes {parent
                            // A, details A, prev T}.
                            mPrevBrowseItemList = mBrowseItemList;
                            mBrowseItemList = new HomeItems(categoryDetails.getSubCategoryList(), new ArrayList<>());
                            updateBrowseItemStack(categoryDetails);
                            ViewAllStoreFragment.mBrowseItemStack.size();
                            // Here the list does not hold exactly one entry, so
                            // updateSubCategories redraws the level instead of leaving it.
                            updateSubCategories(categoryDetails);
                            mBrowseListView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void failure(final ResponseError responseError) {
                // If the subcategories cannot be loaded, the category itself is opened in
                // HomeActivity using mSelectedItemId, with the current list handed over and the
                // history cleared.
                if (isVisible()) {
                    mHomeActivity.runOnUiThread(() -> {
                            mBrowseListView.setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
                            Intent intent = new Intent(mHomeActivity, HomeActivity.class);
                            intent.putExtra("selectedPagePosition", mSelectedItemId);
                            intent.putExtra("isFromBrowse", true);
                            homeDataInstance.getHomeDataFlags().setBrowseItemList(mBrowseItemList);
                            ViewAllStoreFragment.mBrowseItemStack.clear();
                            startActivity(intent);
                    });
                }
            }
        }
    }

    /**
     * Redraws the list with the parent category as the group and the given subcategories as its
     * children, then expands the first group. With exactly one subcategory, it instead opens that
     * category through specialHandlingForSingleCategory using mBrowseItemList, so callers must
     * first set that list to the same subcategories.
     */
    private void updateSubCategories(final CategoryDetails categoryDetails) {
       if (categoryDetails.getSubCategoryList().size() == 1) {
            specialHandlingForSingleCategory(mBrowseItemList);
        } else {
            mViewAllStoreAdapter.updateDefaultViewInfo(false, mCategoryDefaultIcon);
            mViewAllStoreAdapter.resetGroupItems(mParentCategory);
            mViewAllStoreAdapter.resetChildItems(categoryDetails);
            mViewAllStoreAdapter.notifyDataSetChanged();
            // Expanding the first group makes the subcategories visible without another tap.
            mBrowseListView.expandGroup(0);
        }
    }

    /**
     * Must run after mPrevBrowseItemList and mCategoryDefaultIcon hold this level's values,
     * because they are copied into the new entry as they are.
     */
    private void updateBrowseItemStack(CategoryDetails categoryDetails) {
        BrowseListObject listObject = new BrowseListObject();
        listObject.setDefaultCategoryImage(mCategoryDefaultIcon);
        listObject.setParentCategory(mParentCategory);
        listObject.setSubCategoryDetails(categoryDetails);
        listObject.prevBrowseItemList = mPrevBrowseItemList;
        ViewAllStoreFragment.mBrowseItemStack.add(listObject);
    }

    /**
     * Opens HomeActivity on the first category of homeItems and hands homeItems to the host's
     * flags. The list must not be empty, since get(0) would throw. Unlike the other exits, the
     * stack is left as it is.
     */
    private void specialHandlingForSingleCategory(final HomeItems homeItems) {
        Intent intent = new Intent(mHomeActivity, HomeActivity.class);
        intent.putExtra("selectedPagePosition", homeItems.getCategoryList().get(0).getCategoryId());
        intent.putExtra("suggestedKey", "");
        intent.putExtra("isFromBrowse", true);
        homeDataInstance.getHomeDataFlags().setBrowseItemList(homeItems);
        startActivity(intent);
    }
}
