/*
 * One autocomplete entry: either a suggestion with its category, subcategory, thumbnail and type,
 * or a plain past search. Gson fills the string fields from annotated keys, while the
 * root-category and search-history flags carry no annotation and are set in code by the
 * constructors or setSearchHistory. Every constructor assigns every string, so the getters return
 * non-null unless a caller passes null to the full constructor.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class SearchResultItemByAutoComp {

    @SerializedName("category")
    private String categoryName;

    @SerializedName("categoryId")
    private String categoryId;

    /**
     * The JSON key "id" fills the item name.
     */
    @SerializedName("id")
    private String itemName;

    @SerializedName("subCategory")
    private String subCategory;

    @SerializedName("subCategoryId")
    private String subCategoryId;

    @SerializedName("suggest")
    private String suggest;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("type")
    private String type;

    private boolean isRootCategory, isSearchHistory;

    public SearchResultItemByAutoComp() {
        categoryName = "";
        categoryId = "";
        itemName = "";
        subCategory = "";
        subCategoryId = "";
        suggest = "";
        thumbnail = "";
        type = "";
    }

    /**
     * Builds a search-history entry from a plain string: only the item name and the history flag
     * get values, every other string is empty and isRootCategory stays false.
     */
    public SearchResultItemByAutoComp(String item, boolean isHistory) {
        categoryName = "";
        isSearchHistory = isHistory;
        categoryId = "";
        itemName = item;
        subCategory = "";
        subCategoryId = "";
        suggest = "";
        thumbnail = "";
        type = "";
    }

    /**
     * isSearchHistory keeps its false default here; the parameter order puts the item name third
     * and the root flag last.
     */
    public SearchResultItemByAutoComp(String categoryName, String categoryId, String itemName, String subCategory, String subCategoryID, String suggest, String thumbnail, String type, boolean isRootCategory) {
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.itemName = itemName;
        this.subCategory = subCategory;
        this.subCategoryId = subCategoryID;
        this.suggest = suggest;
        this.thumbnail = thumbnail;
        this.type = type;
        this.isRootCategory = isRootCategory;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSuggest() {
        return suggest;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public boolean isRootCategory() {
        return isRootCategory;
    }

    public void setSearchHistory(boolean isSearchHistory) {
        this.isSearchHistory = isSearchHistory;
    }

    public boolean isSearchHistory() {
        return isSearchHistory;
    }
}
