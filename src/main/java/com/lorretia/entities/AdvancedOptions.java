package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort options and filters for a product listing, either the ones offered or the ones applied.
 * Both lists start empty.
 */
public class AdvancedOptions {

    @SerializedName("sortConfigs")
    private List<SortConfigs> mSortConfig;

    @SerializedName("filters")
    private List<Filter> mFilters;

    public AdvancedOptions() {
        mSortConfig = new ArrayList<>();
        mFilters = new ArrayList<>();
    }

    /**
     * Keeps the given lists by reference, without copying.
     */
    public AdvancedOptions(List<SortConfigs> sortConfig, List<Filter> filters) {
        mSortConfig = sortConfig;
        mFilters = filters;
    }

    public List<SortConfigs> getSortConfig() {
        return mSortConfig;
    }

    public void setSortConfig(List<SortConfigs> sortConfig) {
        mSortConfig = sortConfig;
    }

    /**
     * Replaces the whole sort list with a new one-element list.
     */
    public void setSortConfigs(SortConfigs sortConfig) {
        List<SortConfigs> sortConfigs = new ArrayList<>();
        sortConfigs.add(sortConfig);
        mSortConfig = sortConfigs;
    }

    public List<Filter> getFilters() {
        return mFilters;
    }

    public void setFilters(List<Filter> filters) {
        mFilters = filters;
    }
}
