/*
 * Thin facade that forwards keyword search, autocomplete suggestions and paged
 * autocomplete-keyword results to the SearchService singleton and returns its entities unchanged.
 * The overloads fill an omitted sort order, filter list and card bank with empty values, so every
 * paged call reaches one seven-argument service method.
 */
package com.lorretia.features;

import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Filter;
import com.lorretia.entities.SearchResultByAutoComp;
import com.lorretia.services.SearchService;

import java.util.ArrayList;
import java.util.List;

public class SearchFeature
{
    private static SearchFeature sInstance;

    /**
     * Created lazily on the first call and reused afterwards; the class holds no state beyond this
     * instance.
     */
    public static SearchFeature getInstance()
    {
        if (sInstance == null)
            sInstance = new SearchFeature();

        return sInstance;
    }

    private SearchFeature()
    {
    }

    public enum BrowseURLConstant
    {
        KEYWORD, OFFSET, NUM_OF_RESULTS;
    }

    public CategoryDetails getSearchResultByKeyword(String keyword) {
        // A plain keyword search sends empty strings for the second and last arguments and a fresh
        // empty filter list.
        return SearchService.getInstance().getSearchResultByKeywords(keyword, "", new ArrayList<>(), "");
    }

    public SearchResultByAutoComp getSearchResultByAutoComplete(String keyword) {
        return SearchService.getInstance().getSearchResultByAutoComplete(keyword);
    }

    /**
     * curPage and step pass through untouched, and an empty orderBy, an empty filter list and an
     * empty cardBank are sent in place of the missing arguments.
     */
    public CategoryDetails getSearchByAutoCompleteKeyword(String searchKeyword, String classifier, int curPage, int step) {
        return getSearchByAutoCompleteKeyword(searchKeyword, classifier, curPage, step, "", new ArrayList<>(), "");
    }

    public CategoryDetails getSearchByAutoCompleteKeyword(String searchKeyword, String classifier, int curPage, int step,
                                                          String orderBy) {
        return getSearchByAutoCompleteKeyword(searchKeyword, classifier, curPage, step, orderBy, new ArrayList<>(), "");
    }

    public CategoryDetails getSearchByAutoCompleteKeyword(String searchKeyword, String classifier, int curPage, int step,
                                                          List<Filter> selectedFilters) {
        return getSearchByAutoCompleteKeyword(searchKeyword, classifier, curPage, step, "", selectedFilters, "");
    }

    /**
     * Every shorter overload lands here, so this is the only path to the service.
     */
    public CategoryDetails getSearchByAutoCompleteKeyword(String searchKeyword, String classifier, int curPage, int step,
                                                          String orderBy, List<Filter> selectedFilters, String cardBank) {
        return SearchService.getInstance().getSearchByAutoCompleteKeywork(searchKeyword, classifier, curPage, step, orderBy, selectedFilters, cardBank);
    }
}
