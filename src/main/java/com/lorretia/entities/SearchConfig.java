/*
 * Search settings: sort options, filters, type filters, the products found and advanced options.
 * Sort configs and both filter lists come from annotated JSON keys, while productList and
 * advancedOptions have no annotation and so are matched by field name. getTypeFilter turns the
 * type filters back into a JSON string, or an empty string when there are none.
 */
package com.lorretia.entities;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchConfig {

    @SerializedName("sortConfigs")
    private List<SortConfigs> sortConfig;


    @SerializedName("filters")
    private List<Filter> filters;

    @SerializedName("typeFilters")
    private List<Filter> typeFilter;

    private List<Product> productList;

    private AdvancedOptions advancedOptions;

    public SearchConfig(){
        this.sortConfig=new ArrayList<>();
        this.filters=new ArrayList<Filter>();
        this.typeFilter = new ArrayList<>();
        productList=new ArrayList<>();
    }

    /**
     * Keeps the given lists by reference, so later changes the caller makes to them show here;
     * type filters and products start empty.
     */
    public SearchConfig(List<SortConfigs> sortConfig, List<Filter> filters){
        this.sortConfig=sortConfig;
        this.filters=filters;
        this.typeFilter = new ArrayList<>();
        productList=new ArrayList<>();
    }

    public void setSortConfig(List<SortConfigs> sortConfig) {
        this.sortConfig = sortConfig;
    }

    /**
     * Replaces the whole sort list with a new one-element list holding the given config.
     */
    public void setSortConfigs(SortConfigs sortConfig) {
        List<SortConfigs> sortConfigs = new ArrayList<>();
        sortConfigs.add(sortConfig);
        this.sortConfig = sortConfigs;
    }

    public List<SortConfigs> getSortConfig() {
        return sortConfig;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public AdvancedOptions getAdvancedOptions() {
        return advancedOptions;
    }

    public void setAdvancedOptions(AdvancedOptions advancedOptions) {
        this.advancedOptions = advancedOptions;
    }

    /**
     * A null list is replaced by an empty one before the check; an empty list gives "" rather than
     * "[]", and a single filter gives a JSON array holding one object.
     */
    public String getTypeFilter() {
        if (typeFilter == null) {
            typeFilter = new ArrayList<>();
        }

        if (typeFilter.isEmpty()) {
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(typeFilter);
    }


}
