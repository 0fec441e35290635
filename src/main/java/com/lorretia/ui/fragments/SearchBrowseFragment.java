/*
 * Shows either a keyword search screen with suggestions and history, or a list of categories to
 * browse; which one depends on whether the host is a SearchBrowseActivity. The category list comes
 * from the shared home-data flags that the host exposes through IGetHomeDataFlags. Each step down
 * into subcategories stores the new list in those flags and pushes a fresh instance of this
 * fragment onto the back stack. Searches and subcategory loads go through
 * BrowseAndSearchController, and its callbacks post back to the UI thread. They either update the
 * search views or open HomeActivity with the chosen id, the search key and the browse flag as
 * extras. onAttach must run before onCreateView, because it sets the activity, the flags and the
 * list that onCreateView uses.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.common.PromoType;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SearchConfig;
import com.lorretia.entities.SearchResultItemByAutoComp;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.SearchBrowseActivity;
import com.lorretia.ui.adapters.BrowseCategoryAdapter;
import com.lorretia.ui.adapters.SearchAutoCompleteAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICustomClickCallBack;
import com.lorretia.ui.callbacks.IGetHomeDataFlags;
import com.lorretia.ui.callbacks.IViewVisibilityCallback;
import com.lorretia.ui.components.HelpDialog;
import com.lorretia.ui.controllers.BrowseAndSearchController;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.StringUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchBrowseFragment extends Fragment implements AdapterView.OnItemClickListener{


	/**
	 * Public keys used both in this fragment's argument bundle and in the extras of intents that
	 * open HomeActivity.
	 */
	public static final String BROWSE_ITEM_LIST = "browseItemList";
	public static final String SELECTED_ITEM_ID = "selectedPagePosition";
	public static final String IS_FROM_BROWSE = "isFromBrowse";
	public static final String IS_FLASH_SALE_CATEGORY_ITEM = "isFlashSaleCategoryItem";
	public static final String PROMOCODE = "promoCode";

	/**
	 * Private argument keys. Whether each key is present in the bundle decides whether the back
	 * arrow, the title and the parent link apply.
	 */
	private static final String PARENT_CATEGORY_ID = "parentCategoryId";
	private static final String PAGE_TITLE = "pageTitle";

	private Activity mActivity;
	private ListView mBrowseListView;
	/**
	 * Replaced in onAttach by the list held in the shared flags, so this empty HomeItems only
	 * covers the time before attach.
	 */
	private HomeItems mBrowseItemList = new HomeItems();
	/**
	 * Current keyword, kept non-null so that the length and emptiness checks in onCreateView and
	 * the callbacks are safe to call; it is also sent to HomeActivity as "suggestedKey".
	 */
	private String mSearchValue = "";
	private String mSelectedItemId = "";
	/**
	 * Id of the category whose subcategories this instance lists. It is empty at the top level and
	 * passed as the link when a tapped category's parent is saved.
	 */
	private String mParentCategoryId = "";

	private BrowseCategoryAdapter mBrowseCategoryAdapter;
	private AutoCompleteTextView mSearchAutoSuggestTextView;
	private BrowseAndSearchController mBrowseAndSearchController;
	private SearchAutoCompleteAdapter mAutoSuggestAdapter;
	private View mProgressBarAnimated;
	private View mClearAllView;
	private TextView mClearAllLabel;
	private LinearLayout mClearTextView;
	private LinearLayout mErrorViewSrchResult;
	private ListView mCategoryListView;
	private ListView mAutoSuggestListView;
	private LinearLayout mBackButton;

	/**
	 * Used both as the dropdown threshold and as the minimum for an editor search action: for
	 * example, "a" shows a toast, while "ab" starts a search.
	 */
	private static final int MIN_CHAR_AUTO_COMPLETE = 2;
	/**
	 * Taken from the arguments in onCreateView, or from a flash-sale promotion when its arrow is
	 * tapped; passed on to child levels and to HomeActivity.
	 */
	private String promoCode = "";
	private Boolean isFromFlashSale = false;
	/**
	 * Turned off once a flash-sale promotion is expanded. After that, showBrowseFragment omits the
	 * parent id, and saveParentCategoryId no longer uses the id itself in place of an empty link.
	 */
	private Boolean isLinkingWithParentCategoryAllowed = true;
	private IGetHomeDataFlags homeDataInstance = null;
	private String pageTitle;
	/**
	 * True only under SearchBrowseActivity, which shows the browse list; any other host gets the
	 * search bar and its lists instead.
	 */
	private boolean isSearchActivity = false;
	private LinearLayout mBrowseFragContainer = null;
	private RelativeLayout mSearchViewContainer = null;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The cast throws ClassCastException if the host does not implement IGetHomeDataFlags, so
		// every host activity must implement it.
		homeDataInstance = (IGetHomeDataFlags) activity;
		// The list comes from the shared flags, set by the host or by the previous fragment's
		// showBrowseFragment.
		mBrowseItemList = homeDataInstance.getHomeDataFlags().getBrowseItemList();

		if(activity instanceof SearchBrowseActivity){
			isSearchActivity = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The controller receives the shared click listener, used for the icons on suggestion
		// rows, and the callback that shows or hides the history list together with the clear-all
		// row.
		mBrowseAndSearchController = new BrowseAndSearchController(mActivity, clickListener, mSearchSuggestionViewCallback);

		// Only the browse host shows the help dialog; it is gated by StartupFeature and then
		// recorded as shown under the same key.
		if (isSearchActivity && StartupFeature.getInstance().showHelpDialog("search_screen_help")) {
			new HelpDialog(mActivity, "search_screen_help").show();
			StartupFeature.getInstance().setHelpDialogShown("search_screen_help");
		}

		// Handed empty to the adapter, then filled by prepareSubCategoryPresentList with one value
		// per category.
		List<Boolean> isSubCategoryPresentList = new ArrayList<>();

		View view = inflater.inflate(R.layout.browse_fragment, container, false);
		mBrowseListView = (ListView) view.findViewById(R.id.browse_category_list_view);
		// ListView switches to this view whenever its adapter has no items.
		View emptyView = view.findViewById(android.R.id.empty);
		mBrowseListView.setEmptyView(emptyView);

		mSearchViewContainer = (RelativeLayout)view.findViewById(R.id.srch_pg_srch_bar);
		mBrowseFragContainer = (LinearLayout)view.findViewById(R.id.srch_browse_container);

		// Must be built before initViews, because initViews attaches this adapter to the category
		// list inside the search layout.
		mBrowseCategoryAdapter = new BrowseCategoryAdapter(mActivity, mBrowseItemList, isSubCategoryPresentList, mBrowseListItemClicks, isSearchActivity);

		// Search host: the search bar is set up, HomeActivity's action and bottom bars are hidden,
		// and the browse list and its container are removed; the browse host hides the search bar
		// and lists categories directly.
		if (!isSearchActivity) {
			initViews(view);
			if( mActivity instanceof HomeActivity){
				((HomeActivity) mActivity).getSupportActionBar().hide();
				((HomeActivity) mActivity).hideActionAndBottomBar(HomeHelper.FragmentType.SEARCH);
			}
			mBrowseListView.setVisibility(View.GONE);
			mBrowseFragContainer.setVisibility(View.GONE);
		} else {
			mSearchViewContainer.setVisibility(View.GONE);
			mBrowseListView.setAdapter(mBrowseCategoryAdapter);
		}

		ImageView mBrowseCategoryBackBtn = (ImageView) view.findViewById(R.id.browse_category_back_btn);
		mBrowseCategoryBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Delegates to the host's back handling.
				getActivity().onBackPressed();
			}
		});

		// The arguments alone set the flash-sale mode. showBrowseFragment only adds the flag when
		// a promo code exists, so a missing key means normal browsing with an empty code.
		if (getArguments().getBoolean(IS_FLASH_SALE_CATEGORY_ITEM, false)) {
			isFromFlashSale = true;
			promoCode = getArguments().getString(PROMOCODE);
		} else {
			isFromFlashSale = false;
			promoCode = "";
		}

		// sub category need to be fetched for all the items
		prepareSubCategoryPresentList(isSubCategoryPresentList);

		TextView mBrowseCategoryPageTitle = (TextView) view.findViewById(R.id.browse_category_pageTitle);
		// Only child levels created by showBrowseFragment carry a title, so a missing title marks
		// the top level and the back arrow is hidden there.
		if (getArguments().containsKey(PAGE_TITLE)) {
			mBrowseCategoryPageTitle.setText(getArguments().getString(PAGE_TITLE));
		} else {
			mBrowseCategoryBackBtn.setVisibility(View.GONE);
		}

		if (getArguments().containsKey(PARENT_CATEGORY_ID)) {
			mParentCategoryId = getArguments().getString(PARENT_CATEGORY_ID);
		}

		// the search key argument may be missing
		mSearchValue = getArguments().getString("search_key");
		if (mSearchValue == null) {
			mSearchValue = "";
		}

		// The first category opens automatically only on a top-level list that was reached with a
		// keyword and not by deep link. view.post defers the call to a later turn of the UI loop,
		// after this method has returned the view.
		if (!getArguments().containsKey(PAGE_TITLE) && mSearchValue.length() > 0 && !homeDataInstance.getHomeDataFlags().isFromDeepLinking()) {
			view.post(() -> specialHandlingForSingleCategory(mBrowseItemList));
		}

		return view;
	}

	/**
	 * Adds one true per category to the adapter's list; for example, 3 categories give [true,
	 * true, true].
	 */
	private void prepareSubCategoryPresentList(List<Boolean> isSubCategoryPresentList) {
		Boolean[] isSubCategoryPresentArray = new Boolean[mBrowseItemList.getCategoryList().size()];
		Arrays.fill(isSubCategoryPresentArray, true);
		isSubCategoryPresentList.addAll(Arrays.asList(isSubCategoryPresentArray));
	}

	/**
	 * The list travels through the shared flags rather than the bundle: BROWSE_ITEM_LIST is only a
	 * marker, and the new instance reads the list back in its onAttach. The new level replaces
	 * this one on the back stack, so back returns here.
	 */
	private void showBrowseFragment(HomeItems categoryDetails, String pageTitle, String categoryId) {
		if (getActivity() != null) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			SearchBrowseFragment newFragment = new SearchBrowseFragment();

			Bundle bundle = new Bundle();
			bundle.putBoolean(BROWSE_ITEM_LIST, true);
			// Stored before the commit so that the new fragment's onAttach finds it.
			homeDataInstance.getHomeDataFlags().setBrowseItemList(categoryDetails);
			bundle.putString(PAGE_TITLE, pageTitle);

			if(isLinkingWithParentCategoryAllowed){
				bundle.putString(PARENT_CATEGORY_ID, categoryId);
			}

			// Passed on so that deeper levels still send the keyword as "suggestedKey".
			bundle.putString("search_key", mSearchValue);

			if (isFromFlashSale && !promoCode.isEmpty()) {
				bundle.putString(PROMOCODE, promoCode);
				bundle.putBoolean(IS_FLASH_SALE_CATEGORY_ITEM, isFromFlashSale);
			}

			newFragment.setArguments(bundle);
			try {
				// Commit failures, such as IllegalStateException after state is saved, are caught
				// and printed, and the current level stays on screen.
				ft.replace(R.id.search_browse_activity_id, newFragment).addToBackStack("").commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records which category a category was reached from. While linking is allowed, an empty link
	 * makes the category its own parent: ("12", "") is saved as ("12", "12"). After a flash-sale
	 * expansion, ("12", "") is saved unchanged.
	 */
	private void saveParentCategoryId(String categoryId, String categoryLink) {
		if(categoryLink.equals("") && isLinkingWithParentCategoryAllowed) {
			categoryLink = categoryId;
		}
		mBrowseAndSearchController.saveParentCategory(categoryId, categoryLink);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view on every resume, including returns from HomeActivity.
		GtmTracking.getInstance().trackScreen("Search");
		if (mActivity instanceof HomeActivity) {
			((HomeActivity)mActivity).setCurrentFragment(HomeHelper.FragmentType.SEARCH);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the keyboard so it does not stay up over the next screen.
		Utils.hideKeyboard(mActivity);
	}


	/**
	 * Opens HomeActivity on the first category, whatever the list size, after saving that
	 * category's parent link. The whole list goes into the shared flags. Nothing happens if the
	 * list is empty or the fragment is not visible.
	 */
	public void specialHandlingForSingleCategory(HomeItems browseItemlist){
		if(browseItemlist.getCategoryList().size() > 0 && isVisible()){
			saveParentCategoryId(browseItemlist.getCategoryList().get(0).getCategoryId(), mParentCategoryId);

			Intent intent = new Intent(mActivity, HomeActivity.class);
			intent.putExtra(SELECTED_ITEM_ID, browseItemlist.getCategoryList().get(0).getCategoryId());
			intent.putExtra("suggestedKey", mSearchValue);
			intent.putExtra(IS_FROM_BROWSE, true);
			homeDataInstance.getHomeDataFlags().setBrowseItemList(browseItemlist);
			startActivity(intent);
		}
	}

	/**
	 * Method to init the view.
	 *
	 */
	private void initViews(View view) {
		mSearchAutoSuggestTextView = (AutoCompleteTextView) view.findViewById(R.id.search_autocomplete);
		// The dropdown only starts suggesting from MIN_CHAR_AUTO_COMPLETE characters.
		mSearchAutoSuggestTextView.setThreshold(MIN_CHAR_AUTO_COMPLETE);
		// error view shown in case of not found from server
		mErrorViewSrchResult = (LinearLayout) view.findViewById(R.id.error_view_srch_result);
		mCategoryListView = (ListView) view.findViewById(R.id.category_list_view);
		mCategoryListView.setAdapter(mBrowseCategoryAdapter);
		mSearchAutoSuggestTextView.setOnEditorActionListener(onEditorActionListener);
		mClearTextView = (LinearLayout) view.findViewById(R.id.search_clear_text_iv);
		mClearTextView.setOnClickListener(clickListener);
		mClearAllLabel = (TextView) view.findViewById(R.id.clear_all_label);
		mSearchAutoSuggestTextView.addTextChangedListener(textWatcher);
		// Focuses the search box and asks the input method to show the keyboard as soon as the
		// screen opens.
		mSearchAutoSuggestTextView.requestFocus();
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		mBackButton = (LinearLayout) view.findViewById(R.id.search_pg_back_bttn);
		mBackButton.setOnClickListener(clickListener);
		mProgressBarAnimated = view.findViewById(R.id.progress_bar_animated);
		mClearAllView = view.findViewById(R.id.clear_all_container);
		mAutoSuggestListView = (ListView) view.findViewById(R.id.auto_suggestion_list_view);
		// The suggestion adapter is owned by the controller; this fragment filters, clears and
		// edits it directly.
		mAutoSuggestAdapter = mBrowseAndSearchController.getSearchAutoCompleteAdapter();
		mAutoSuggestListView.setAdapter(mAutoSuggestAdapter);
		mAutoSuggestListView.setOnItemClickListener(this);
		mClearAllLabel.setOnClickListener(clickListener);
		// History rows appear at once when history exists. Otherwise the list and the clear-all
		// row keep their layout visibility until the user types.
		if (mBrowseAndSearchController.hasSearchHistory()) {
			mAutoSuggestListView.setVisibility(View.VISIBLE);
			mClearAllView.setVisibility(View.VISIBLE);
		}
	}

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
			// Short input hides the keyboard and shows a toast instead of searching.
			if (DeviceUtils.isActionSearch(action, keyEvent)) {
				if (mSearchAutoSuggestTextView.length() >= MIN_CHAR_AUTO_COMPLETE) {
					startSearch();
				} else {
					Utils.hideKeyboard(mActivity);
					UiHelper.showToastMessage(mActivity, UiHelper.getResourceString(R.string.error_searchtext_size));
				}
			}
			// Returning false reports the action as not consumed, so the widget's default handling
			// still runs.
			return false;
		}
	};

	/**
	 * Both results are posted with runOnUiThread before they touch views.
	 */
	private ICallback<CategoryDetails, List<ResponseError>> searchByKeywordCallBack = new ICallback<CategoryDetails, List<ResponseError>>() {

		@Override
		public void success(final CategoryDetails search) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBarAnimated.setVisibility(View.GONE);
					mClearAllView.setVisibility(View.GONE);
					// Root categories take priority; otherwise a single category is built from the
					// id and name. If neither exists, only the spinner and the clear-all row are
					// hidden, and nothing opens.
					if (!search.getRootCategories().isEmpty()) {
						HomeItems categoryDetails = new HomeItems(search.getRootCategories(), new ArrayList<Promotion>());

						// Each category gets its own SearchConfig with the applied sort and
						// filters; for example, with 3 roots, only index 0 also carries the
						// advanced options and the product list.
						for (int i = 0; i < categoryDetails.getCategoryList().size(); i++) {
							SearchConfig searchConfig;
							searchConfig = new SearchConfig(search.getAppliedOptions().getSortConfig(), search.getAppliedOptions().getFilters());
							if (i == 0) { // Pass these only with the first root category
								searchConfig.setAdvancedOptions(search.getAdvancedOptions());
								searchConfig.setProductList(search.getProductList());
							}
							categoryDetails.getCategoryList().get(i).setSearchConfig(searchConfig);
						}
						Utils.hideKeyboard(mActivity);
						// Opens HomeActivity on the first root category, with all roots stored in
						// the shared flags.
						specialHandlingForSingleCategory(categoryDetails);

					} else if (!TextUtils.isEmpty(search.getCategoryId()) && !TextUtils.isEmpty(search.getCategoryName())) {
						Utils.hideKeyboard(mActivity);
						// no root categories, so build the single category from the search result
						Category category = new Category();
						category.setCategoryId(search.getCategoryId());
						category.setCategoryName(search.getCategoryName());
						ArrayList<Category> subCategoryList = new ArrayList<Category>();
						subCategoryList.add(category);
						HomeItems categoryDetails = new HomeItems(subCategoryList, new ArrayList<Promotion>());
						// This list holds exactly one category, so the single config gets the
						// sort, the filters, the advanced options and the products.
						for (int i = 0; i < categoryDetails.getCategoryList().size(); i++) {
							SearchConfig searchConfig;
							searchConfig = new SearchConfig(search.getAppliedOptions().getSortConfig(), search.getAppliedOptions().getFilters());
							if (i == 0) { // Pass these only with the first root category
								searchConfig.setAdvancedOptions(search.getAdvancedOptions());
								searchConfig.setProductList(search.getProductList());
							}
							categoryDetails.getCategoryList().get(i).setSearchConfig(searchConfig);
						}
						specialHandlingForSingleCategory(categoryDetails);
					}
				}
			});
		}

		/**
		 * Manages the error on Activity. The error can occur from the failure Callback.
		 * @param responseErrors List of the Errors
		 */
		@Override
		public void failure(List<ResponseError> responseErrors) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The keyword message is set only when a keyword exists and the error text
					// view is present in the activity; the error panel is shown either way.
					TextView errorTextView = (TextView) mActivity.findViewById(R.id.error_search_keyword);
					if (!TextUtils.isEmpty(mSearchValue) && errorTextView != null) {
						errorTextView.setText(StringUtils.decorateSearchErrorResult(mActivity, mActivity.getString(R.string.error_searchresult_text), String.format(UiHelper.getResourceString(R.string.error_searchresult_keyword), mSearchValue)));
					}
					mProgressBarAnimated.setVisibility(View.GONE);
					mErrorViewSrchResult.setVisibility(View.VISIBLE);
					mAutoSuggestListView.setVisibility(View.GONE);
					mClearTextView.setVisibility(View.VISIBLE);
					mClearAllView.setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * Every edit hides the error panel and the category list and shows the suggestion list.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filtering only runs on non-empty text, so clearing the box never asks for
			// suggestions.
			if (s.length() > 0) {
				mAutoSuggestAdapter.getFilter().filter(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mErrorViewSrchResult.setVisibility(View.GONE);
			mCategoryListView.setVisibility(View.GONE);
			mAutoSuggestListView.setVisibility(View.VISIBLE);
			if (s.length() > 0) {
				mClearTextView.setVisibility(View.VISIBLE);
				mClearAllView.setVisibility(View.GONE);
			} else {
				// Empty text empties the adapter and brings back the clear-all row instead of the
				// clear-text button.
				mClearTextView.setVisibility(View.GONE);
				mAutoSuggestAdapter.clearAdapter();
				mClearAllView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Shared by the search bar views and by the suggestion-row icons that the controller wires up;
	 * the row icons carry their row position as an Integer tag.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.clear_all_label:
					mBrowseAndSearchController.clearSearchHistory();
					mAutoSuggestAdapter.clearAdapter();
					break;
				case R.id.sch_auto_suggest_cross_icon:
					// The word is removed from stored history first, then from the adapter by
					// position. When no history remains, the list and the clear-all row are
					// hidden.
					int crossPos = (Integer) view.getTag();
					String value = mAutoSuggestAdapter.getItem(crossPos).getItemName();
					mBrowseAndSearchController.deleteWordFromHistory(value);
					mAutoSuggestAdapter.deleteItem(crossPos);
					mAutoSuggestAdapter.notifyDataSetChanged();
					if (!mBrowseAndSearchController.hasSearchHistory()) {
						mAutoSuggestListView.setVisibility(View.GONE);
						mClearAllView.setVisibility(View.GONE);
					}
					break;
				case R.id.sch_auto_suggest_go_icon:
					int arrowPos = (Integer) view.getTag();
					// Positions beyond the current count are ignored. The suggestion only fills
					// the box; it does not start a search.
					if (mAutoSuggestAdapter.getCount() > arrowPos) {
						updateAutoTextView(mAutoSuggestAdapter.getItem(arrowPos).getSuggest());
					}
					break;
				case R.id.search_clear_text_iv:
					// setText(null) fires the text watcher with empty text, which also hides this
					// button, clears the adapter and shows the clear-all row.
					mSearchAutoSuggestTextView.setText(null);
					mAutoSuggestAdapter.clearAdapter();
					break;
				case R.id.search_pg_back_bttn:
					Utils.hideKeyboard(mActivity);
					mActivity.onBackPressed();
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Called by the controller to show or hide the suggestion list and the clear-all row together.
	 */
	private IViewVisibilityCallback mSearchSuggestionViewCallback = new IViewVisibilityCallback() {
		@Override
		public void setVisibility(boolean visibility) {
			if (visibility) {
				mAutoSuggestListView.setVisibility(View.VISIBLE);
				mClearAllView.setVisibility(View.VISIBLE);
			} else {
				mAutoSuggestListView.setVisibility(View.GONE);
				mClearAllView.setVisibility(View.GONE);
			}
		}
	};


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long arg3) {
		// History rows run a plain keyword search with that word; other suggestions search within
		// their category.
		SearchAutoCompleteAdapter mAdapter = (SearchAutoCompleteAdapter) adapterView.getAdapter();
		SearchResultItemByAutoComp result = mAdapter.getItem(position);
		if(result.isSearchHistory()) {
			updateAutoTextView(result.getItemName());
			startSearch();
		}
		else {
			List<Category> categories = new ArrayList<>();
			Category category;
			// A subcategory id of "0" falls back to the category id: category "5" with subcategory
			// "0" gives "5", and with subcategory "9" gives "9".
			category = new Category(0, result.getCategoryName(), result.getSubCategoryId().equals("0") ? result.getCategoryId() : result.getSubCategoryId(), 0, false, 0);
			categories.add(category);
			showHomeFragmentForAutoSuggestion(categories, result.getSuggest(), result.getCategoryId());
		}
	}

	/**
	 * Sets the keyword, requests results limited to catId with 0 as the third argument, and saves
	 * the word. Results arrive in searchByKeywordCallBack, as in startSearch, but this path does
	 * not show the spinner.
	 */
	private void showHomeFragmentForAutoSuggestion(List<Category> categories, String name, String catId) {
		mSearchValue = name;
		mBrowseAndSearchController.getSearchResultByKeywordWithCategory(mSearchValue, catId,0 , searchByKeywordCallBack);
		saveWordInDB(mSearchValue);
	}

	private void updateAutoTextView(String result) {
		mSearchAutoSuggestTextView.setText(result);
		// Puts the cursor after the inserted text.
		mSearchAutoSuggestTextView.setSelection(result.length());
	}

	/**
	 * The keyword is read and saved, and pending suggestion work is cancelled before the request
	 * is sent. The spinner stays up until searchByKeywordCallBack hides it.
	 */
	private void startSearch() {
		Utils.hideKeyboard(mActivity);
		mSearchValue = mSearchAutoSuggestTextView.getText().toString();
		saveWordInDB(mSearchValue);
		mAutoSuggestAdapter.cancelAutoSearch();
		mBrowseAndSearchController.getSearchResultByKeyword(mSearchValue, searchByKeywordCallBack);
		mClearTextView.setVisibility(View.GONE);
		mProgressBarAnimated.setVisibility(View.VISIBLE);
		mCategoryListView.setVisibility(View.GONE);
		mAutoSuggestListView.setVisibility(View.GONE);
		mClearAllView.setVisibility(View.GONE);
	}

	/**
	 * Saves the word to history and reports the search to analytics.
	 */
	private void saveWordInDB(String word) {
		mBrowseAndSearchController.saveKeywordInHistory(word);
		GtmTracking.getInstance().trackSearch(mSearchValue);
	}

	/**
	 * Row taps open HomeActivity on the item; arrow taps load its subcategories and push a new
	 * level. The position is resolved in whichever list holds the adapter for this host type.
	 */
	class BrowseListItemClickCallback implements ICustomClickCallBack<Integer> {

		@Override
		public void onClicked(Integer po, View v) {
			BrowseCategoryAdapter.BrowseAdapterDataObject currentItem;

			if (isSearchActivity) {
				currentItem = (BrowseCategoryAdapter.BrowseAdapterDataObject) mBrowseListView.getAdapter().getItem(po);
			} else {
				currentItem = (BrowseCategoryAdapter.BrowseAdapterDataObject) mCategoryListView.getAdapter().getItem(po);
			}

			switch (v.getId()) {
				case R.id.browse_category_row:
					if (currentItem.isPromotion) {
						// Promotion rows use their promo code as the selected id.
						mSelectedItemId = currentItem.promoCode;
					} else {
						mSelectedItemId = currentItem.categoryId;
					}

					saveParentCategoryId(mSelectedItemId, mParentCategoryId);
					Intent intent = new Intent(mActivity, HomeActivity.class);
					intent.putExtra(SELECTED_ITEM_ID, mSelectedItemId);
					if (isFromFlashSale) {
						intent.putExtra(PROMOCODE, promoCode);
						intent.putExtra(IS_FLASH_SALE_CATEGORY_ITEM, true);
					}
					intent.putExtra("suggestedKey", mSearchValue);
					intent.putExtra(IS_FROM_BROWSE, true);
					homeDataInstance.getHomeDataFlags().setBrowseItemList(mBrowseItemList);
					startActivity(intent);
					break;

				case R.id.browse_category_arrow_iv:
					pageTitle = currentItem.name;

					// On the browse host, the fragment container is hidden and the activity
					// spinner is shown with loading text until SubCateGoryListCallback restores
					// them.
					if (isSearchActivity) {
						mActivity.findViewById(R.id.search_browse_activity_id).setVisibility(View.GONE);
						((TextView)mActivity.findViewById(R.id.progress_bar_animated_text)).setText(mActivity.getString(R.string.loading_sub_categories));
						mActivity.findViewById(R.id.progress_bar_animated).setVisibility(View.VISIBLE);
						mActivity.findViewById(R.id.error_alert_view).setVisibility(View.GONE);
					}

					if (currentItem.isPromotion) {

						CategoryDetails categoryDetails = new CategoryDetails();

						// Each flash-sale promotion overwrites the subcategories and the promo
						// code, so the last match wins. The result is passed straight to the
						// success callback without a server call.
						for (Promotion promotion : mBrowseItemList.getPromotions()) {
							if (promotion.getConfig().getType().equals(PromoType.FLASHSALE)) {
								isLinkingWithParentCategoryAllowed = false;
								isFromFlashSale = true;
								categoryDetails.setSubCategoryList(promotion.getUniqueCategoryList());
								promoCode = promotion.getConfig().getPromoCode();
							}
						}

						mSubCategoryListCallBack.success(categoryDetails);

					} else {
						mSelectedItemId = currentItem.categoryId;
						saveParentCategoryId(mSelectedItemId, mParentCategoryId);
						// The parent link is saved before the subcategory request, so the tapped
						// category is linked even if the request fails.
						mBrowseAndSearchController.getSubCategoryList(currentItem.categoryId , mSearchValue, mSubCategoryListCallBack);
					}

					break;
				default:
					break;
			}
		}
	}

	private ICustomClickCallBack<Integer> mBrowseListItemClicks = new BrowseListItemClickCallback();
	private ICallback<CategoryDetails, ResponseError> mSubCategoryListCallBack = new SubCateGoryListCallback();

	class SubCateGoryListCallback implements ICallback<CategoryDetails, ResponseError> {

		@Override
		public void success(final CategoryDetails categoryDetails) {
			// Callbacks that arrive after the fragment is no longer visible are dropped.
			if (isVisible()) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Save all the linking.
						for (Category subCategory : categoryDetails.getSubCategoryList()) {
							// Each subcategory is linked to the category it was loaded for, before
							// the new level is shown.
							saveParentCategoryId(subCategory.getCategoryId(), categoryDetails.getCategoryId());
						}

						mActivity.findViewById(R.id.error_alert_view).setVisibility(View.GONE);
						mActivity.findViewById(R.id.search_browse_activity_id).setVisibility(View.VISIBLE);
						mActivity.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);
						// Subcategories become the next level's list, titled with the tapped
						// item's name and linked to this category id.
						showBrowseFragment(new HomeItems(categoryDetails.getSubCategoryList(), new ArrayList<Promotion>()),
								pageTitle, categoryDetails.getCategoryId());
					}
				});
			}
		}

		@Override
		public void failure(final ResponseError error) {
			if (isVisible()) {
				mActivity.runOnUiThread(() -> {
							mActivity.findViewById(R.id.search_browse_activity_id).setVisibility(View.VISIBLE);
							mActivity.findViewById(R.id.progress_bar_animated).setVisibility(View.GONE);

							if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
								// no sub categories
								ErrorActivity.startErrorActivity(mActivity, error.getErrorMessage());
							} else {
								// Any other error falls back to opening HomeActivity on the tapped
								// category itself.
								Intent intent = new Intent(mActivity, HomeActivity.class);
								intent.putExtra(SELECTED_ITEM_ID, mSelectedItemId);
								intent.putExtra("suggestedKey", mSearchValue);
								intent.putExtra(IS_FROM_BROWSE, true);
								homeDataInstance.getHomeDataFlags().setBrowseItemList(mBrowseItemList);
								startActivity(intent);
							}
						}
				);
			}
		}
	}
}
