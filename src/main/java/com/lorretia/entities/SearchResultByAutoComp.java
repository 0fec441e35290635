/*
 * Wraps a list of autocomplete suggestions; both constructors create a fresh list, so the getter
 * is non-null after construction.
 */
package com.lorretia.entities;

import java.util.ArrayList;
import java.util.List;

public class SearchResultByAutoComp extends BaseEntity {

    private List<SearchResultItemByAutoComp> searchResultList;

    public List<SearchResultItemByAutoComp> getSearchResultList() {
        return searchResultList;
    }

    public SearchResultByAutoComp() {
        searchResultList = new ArrayList<>();
    }

    /**
     * Copies the elements into a new list, so adding to or removing from the argument afterwards
     * leaves this result unchanged; a null argument throws.
     */
    public SearchResultByAutoComp(List<SearchResultItemByAutoComp> autocomp){
        searchResultList=new ArrayList<>();
        searchResultList.addAll(autocomp);
    }

}
