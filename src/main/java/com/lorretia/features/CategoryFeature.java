/*
 * Gives category and product lookups through one lazily created shared instance. Each call is
 * passed on, either to the product service held from construction or to the category service
 * fetched on each call. Category listings all go through one synchronous category-details call,
 * and subcategory fetching reuses that call with fixed defaults. Product reads, cache checks and
 * saves go to the product service with their arguments unchanged.
 */
package com.lorretia.features;

import com.lorretia.common.PromoType;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Filter;
import com.lorretia.entities.Product;
import com.lorretia.entities.SortConfigs;
import com.lorretia.services.CategoryService;
import com.lorretia.services.ProductService;

import java.util.ArrayList;
import java.util.List;

public class CategoryFeature {

  private static CategoryFeature sInstance;

  private final ProductService mProductService;

  /**
   * Built on the first call and returned on every later call.
   */
  public static CategoryFeature getInstance() {
    if (sInstance == null) {
      sInstance = new CategoryFeature();
    }
    return sInstance;
  }

  private CategoryFeature() {
    mProductService = ProductService.getInstance();
  }

  public CategoryDetails getProductList(String categoryId, int pageNumber, int pageSize, String categoryName, String sortOrder, List<Filter> filterList, String filterIntersectionKey, PromoType promoType){
    // The argument order changes on the way through: the category name moves from fourth place to
    // after the filter list.
    return CategoryService.getInstance().getCategoryDetailsSync(categoryId, pageNumber, pageSize, sortOrder, filterList, categoryName, filterIntersectionKey, promoType);
  }

  public Product getProduct(String productid, String pincode) {
    return mProductService.getProduct(productid, pincode);
  }

  public boolean isProductCached(String productId) {
    return mProductService.isProductCached(productId);
  }

  public Product getProductFromCache(String productId) {
    return mProductService.getProductFromCache(productId);
  }

  public void saveProduct(String productId, Product product){
    // Always passes false as the service's third argument.
    mProductService.saveProduct(productId, product, false);
  }

  public Product getProductOnAddToCart(String productid){
    return mProductService.getProductOnAddToCart(productid);
  }

  public Product getProductWithUpdatedStock(String productId, String pincode){
    return mProductService.getProductWithUpdatedStock(productId, pincode);
  }

  public void saveParentCategory(String categoryId, String parentCategory){
    CategoryService.getInstance().saveParentCategory(categoryId, parentCategory);
  }

  // get subcategories of the parent category
  public CategoryDetails getSubCategories(String parentcatid,String parentcatname, int pagenumber, int pagesize){
    // Same service call as getProductList, but with an empty sort order, a new empty filter list,
    // an empty intersection key and NOT_PROMO, so only the ids, name and paging vary.
    return CategoryService.getInstance().getCategoryDetailsSync(parentcatid, pagenumber, pagesize, "", new ArrayList<>(), parentcatname, "", PromoType.NOT_PROMO);
  }

  public void saveFiltersInCache(String categoryId, List<Filter> filters){
    CategoryService.getInstance().saveFiltersInCache(categoryId, filters);
  }

  public void saveSortConfigInCache(String categoryId, SortConfigs sortConfigs, List<Filter> providedFilters){
    CategoryService.getInstance().saveSortConfigInCache(categoryId, sortConfigs, providedFilters);
  }
}
