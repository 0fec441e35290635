package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents json object defined for each category.
 */

public class CategoryDetails extends BaseEntity {
    /**
     * Keys missing from the JSON keep the defaults from the no-argument constructor, and
     * mTotalItemCount then stays 0.
     */
    @SerializedName("categoryId")
    private String mCategoryId;

    @SerializedName("categoryName")
    private String mCategoryName;

    @SerializedName("products")
    private List<Product> mProducts;

    @SerializedName("subCategories")
    private List<Category> mSubCategoryList;

    @SerializedName("advncdSrchOptns")
    private AdvancedOptions mAdvancedOptions;

    /**
     * Null by default, so getAppliedOptions can return null when the response carries no applied
     * options.
     */
    @SerializedName("appliedSrchOptns")
    private AdvancedOptions mAppliedOptions;

    @SerializedName("rootCategories")
    private List<Category> rootCategories;

    /**
     * Taken from the service as is. Nothing here keeps it equal to the size of mProducts.
     */
    @SerializedName("numOfResults")
    private int mTotalItemCount;

    public CategoryDetails() {
        mCategoryId = "";
        mCategoryName = "";
        mProducts = new ArrayList<>();
        mSubCategoryList = new ArrayList<>();
        mAdvancedOptions = new AdvancedOptions();
        mAppliedOptions = null;
        rootCategories= new ArrayList<>();
    }

    /**
     * Lists and options are stored as passed, not copied, and any of them may be null.
     */
    public CategoryDetails(String categoryId, String catName, int totalResults,
                           List<Product> products, List<Category> subList,
                           AdvancedOptions options, AdvancedOptions appliedOptions,
                           List<Category> rootCategories) {
        mCategoryId = categoryId;
        mCategoryName = catName;
        mTotalItemCount = totalResults;
        mProducts = products;
        mSubCategoryList = subList;
        mAdvancedOptions = options;
        mAppliedOptions = appliedOptions;
        this.rootCategories = rootCategories;
    }

    /**
     * @return {@link String} category Id.
     */
    public String getCategoryId() {
        return this.mCategoryId;
    }

    /**
     * This method sets the category Id.
     *
     * @param id {@link String} categoryId.
     */
    public void setCategoryId(String id) {
        this.mCategoryId = id;
    }

    /**
     * @return {@link String} representing the Category Name.
     */
    public String getCategoryName() {
        return this.mCategoryName;
    }

    /**
     * @return the total products found with this category Id.
     */
    public int getTotalItemCount() {
        return this.mTotalItemCount;
    }

    /**
     * This method sets the total item count.
     *
     * @param count indicating the total item in the category result.
     */
    public void setTotalItemCount(int count) {
        this.mTotalItemCount = count;
    }

    /**
     * Sets the products of this category.
     */
    public void setProductList(List<Product> productList) {
        // Stores the caller's list itself, so later changes to that list show up here.
        this.mProducts = productList;
    }

    /**
     * @return {@link List} of {@link Product} of this category.
     */
    public List<Product> getProductList() {
        return this.mProducts;
    }

    /**
     * @return {@link List} of sub {@link Category} of this category.
     */
    public List<Category> getSubCategoryList() {
        return this.mSubCategoryList;
    }

    /**
     * {@link #setSubCategoryList(List)} sets the {@link List} of sub {@link Category}.
     *
     * @param subCategoryList list of all sub category list beneath the current category.
     */
    public void setSubCategoryList(List<Category> subCategoryList) {
        this.mSubCategoryList = subCategoryList;
    }

    /**
     * @return {@link AdvancedOptions} object responded from the service.
     */
    public AdvancedOptions getAdvancedOptions() {
        return this.mAdvancedOptions;
    }

    /**
     * May return null, as mAppliedOptions starts as null.
     */
    public AdvancedOptions getAppliedOptions() {
        return mAppliedOptions;
    }

    public List<Category> getRootCategories() {
        return rootCategories;
    }
}
