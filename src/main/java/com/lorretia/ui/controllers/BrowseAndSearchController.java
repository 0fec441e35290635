/*
 * Runs browse and search requests on a new Thread each and reports results through ICallback on
 * that worker thread, not the UI thread. Each asynchronous method maps the entity's status three
 * ways: OKAY gives success, SERVER_ERROR gives the server's or a fixed error, and anything else
 * gives a generic network error. Autocomplete lookups and search-history operations run
 * synchronously on the caller's thread. The history operations go through the application's
 * recently searched table.
 */
package com.lorretia.ui.controllers;

import android.app.Activity;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SearchResultByAutoComp;
import com.lorretia.entities.SearchResultItemByAutoComp;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.features.CategoryFeature;
import com.lorretia.features.SearchFeature;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.adapters.SearchAutoCompleteAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IViewVisibilityCallback;
import com.lorretia.utils.UiHelper;

import java.util.Collections;
import java.util.List;

/**
 * this is a controller class to interact with BrowseFragment and SearchFragment.
 * it contains method for making request to backend for Browse items and search result.
 * also it manage local persistance for recently searched words.
 */
public class BrowseAndSearchController {
    private SearchAutoCompleteAdapter mSearchAutoCompleteAdapter;
    private StartupFeature mAppStartUpFeature;
    /**
     * Obtained at field initialisation, so both constructors share the same setup for it.
     */
    private SearchFeature mBrowseSearchFeature = SearchFeature.getInstance();

    public BrowseAndSearchController(Activity activity) {
        // The adapter receives this controller; the two constructors differ only in which adapter
        // constructor they call.
        mSearchAutoCompleteAdapter = new SearchAutoCompleteAdapter(activity, this);
        mAppStartUpFeature = StartupFeature.getInstance();
    }

    public BrowseAndSearchController(Activity activity, View.OnClickListener listener,IViewVisibilityCallback callback) {
        mSearchAutoCompleteAdapter = new SearchAutoCompleteAdapter(activity, this,listener,callback);
        mAppStartUpFeature = StartupFeature.getInstance();
    }

    /**
     * Builds HomeItems from the cached startup data's categories and promotions; a SERVER_ERROR
     * passes on only the first error.
     */
    public void populateBrowseItemList(final ICallback<HomeItems, ResponseError> callback) {
        new Thread() {
            @Override
            public void run() {
                StartUpDetails startUpDetails = mAppStartUpFeature.getCacheData();
                if (startUpDetails.getStatus().equals(BaseEntity.Status.OKAY)) {
                    HomeItems homeItems = new HomeItems(startUpDetails.getCategories(), startUpDetails.getPromotions());
                    callback.success(homeItems);
                } else if (startUpDetails.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    // Assumes a SERVER_ERROR status carries at least one error.
                    callback.failure(startUpDetails.getErrors().get(0));
                } else {
                    callback.failure(new ResponseError("", UiHelper.getResourceString(R.string.network_error)));
                }
            }
        }.start();
    }

    public void saveParentCategory(String parentCategoryId, String parentCategoryName) {
        CategoryFeature mCategoryFeature = CategoryFeature.getInstance();
        mCategoryFeature.saveParentCategory(parentCategoryId, parentCategoryName);
    }

    /**
     * An OKAY result with no subcategories is still reported as a failure. A SERVER_ERROR also
     * uses the fixed no-category message instead of the server's errors.
     */
    public void getSubCategoryList(String parentCategoryId, String categoryName, final ICallback<CategoryDetails, ResponseError> callback) {
        final String categoryId = parentCategoryId;
        final String name = categoryName;
        new Thread() {
            @Override
            public void run() {
                CategoryFeature mCategoryFeature = CategoryFeature.getInstance();
                // Requests from offset 0 with size 20, the same position and page size the paged
                // search below passes.
                CategoryDetails categories = mCategoryFeature.getSubCategories(categoryId, name, 0, 20);
                if (categories.getStatus().equals(BaseEntity.Status.OKAY)) {
                    if (categories.getSubCategoryList().size() > 0) {
                        callback.success(categories);
                    } else {
                        callback.failure(new ResponseError("", UiHelper.getResourceString(R.string.browse_error_noCategory)));
                    }
                } else if (categories.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    callback.failure(new ResponseError("", UiHelper.getResourceString(R.string.browse_error_noCategory)));
                } else {
                    callback.failure(new ResponseError("", UiHelper.getResourceString(R.string.network_error)));
                }
            }
        }.start();
    }

    /**
     * On SERVER_ERROR the whole error list goes to the callback; other failures are wrapped in an
     * immutable single-element list.
     */
    public void getSearchResultByKeyword(String key, final ICallback<CategoryDetails, List<ResponseError>> callback) {
        final String keyToSearch = key;
        new Thread() {
            @Override
            public void run() {
                CategoryDetails searchResults = mBrowseSearchFeature.getSearchResultByKeyword(keyToSearch);
                // Any status besides OKAY and SERVER_ERROR is reported as a network error.
                if (searchResults.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(searchResults);
                } else if (searchResults.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    callback.failure(searchResults.getErrors());
                } else {
                    callback.failure(Collections.singletonList(new ResponseError("", UiHelper.getResourceString(R.string.network_error))));
                }
            }
        }.start();
    }

    public void getSearchResultByKeywordWithCategory(final String key, final String categoryId, int offset, final ICallback<CategoryDetails, List<ResponseError>> callback) {
        new Thread() {
            @Override
            public void run() {
                // The caller's offset is passed through with a page size of 20, so callers page by
                // raising the offset.
                CategoryDetails searchResults = mBrowseSearchFeature.getSearchByAutoCompleteKeyword(key, categoryId, offset, 20);
                if (searchResults.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(searchResults);
                } else if (searchResults.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    callback.failure(searchResults.getErrors());
                } else {
                    callback.failure(Collections.singletonList(new ResponseError("", UiHelper.getResourceString(R.string.network_error))));
                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread, unlike the request methods above.
     */
    public SearchResultByAutoComp getSearchResultByAutoComplete(String constraint) {
        return mBrowseSearchFeature.getSearchResultByAutoComplete(constraint);
    }

    public SearchAutoCompleteAdapter getSearchAutoCompleteAdapter() {
        return mSearchAutoCompleteAdapter;
    }

    public static List<SearchResultItemByAutoComp> getAllSearchedWords() {
        return HS18Application.getRecentlySearchedTable().getAllSearchedWords();
    }

    public static List<SearchResultItemByAutoComp> getFilteredWords(CharSequence constraint) {
        return HS18Application.getRecentlySearchedTable().getFilteredWords(constraint);
    }

    public void saveKeywordInHistory(String keyword) {
        HS18Application.getRecentlySearchedTable().saveKeyword(keyword);
    }

    public void deleteWordFromHistory(String word) {
        HS18Application.getRecentlySearchedTable().deleteKeyword(word);
    }

    public boolean hasSearchHistory() {
        // Loads every saved word just to test whether the count is above zero.
        return HS18Application.getRecentlySearchedTable().getAllSearchedWords().size() > 0;
    }

    public void clearSearchHistory() {
        HS18Application.getRecentlySearchedTable().clearAllHistory();
    }
}
