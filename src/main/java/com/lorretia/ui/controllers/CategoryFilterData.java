/*
 * Keeps two in-memory caches keyed by string, one for all available filters and one for the
 * selected filters. Each entry wraps its filter list in a new AdvancedOptions.
 */
package com.lorretia.ui.controllers;

import com.lorretia.entities.AdvancedOptions;
import com.lorretia.entities.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFilterData {

    private Map<String, AdvancedOptions> mAllFilterListCache = new HashMap<>();
    private Map<String, AdvancedOptions> mSelectedFilterCache = new HashMap<>();


    /**
     * Falls back to a new empty list when the key is absent or its filters are null, so callers
     * never receive null. The fallback is not stored, so adding to it leaves the cache unchanged.
     */
    public List<Filter> getAllFilterList(String key) {
        AdvancedOptions options = mAllFilterListCache.get(key);
        if (options != null && options.getFilters() != null) {
            return options.getFilters();
        }
        return new ArrayList<>();
    }

    /**
     * Replaces any earlier entry for the same key.
     */
    public void setAllFilterList(String key, List<Filter> filters) {
        AdvancedOptions advancedOptions = new AdvancedOptions();
        advancedOptions.setFilters(filters);
        mAllFilterListCache.put(key, advancedOptions);
    }


    public List<Filter> getSelectedFilterList(String key) {
        AdvancedOptions options = mSelectedFilterCache.get(key);
        if (options != null && options.getFilters() != null) {
            return options.getFilters();
        }
        return new ArrayList<>();
    }

    public void setSelectedFilterList(String key, List<Filter> filters) {
        AdvancedOptions advancedOptions = new AdvancedOptions();
        advancedOptions.setFilters(filters);
        mSelectedFilterCache.put(key, advancedOptions);
    }

}
