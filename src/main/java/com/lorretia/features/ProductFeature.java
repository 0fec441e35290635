/*
 * Serves product-detail requests through a lazily created shared instance that forwards them to
 * the product service. It also remembers in memory which product ids had a successful notify-me
 * request. That set is filled only when the service reports OKAY and is not saved anywhere, so
 * isItemAlreadyNotified reflects only requests made since the instance was created.
 */
package com.lorretia.features;

import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.PDPPaymentOptions;
import com.lorretia.entities.Product;
import com.lorretia.entities.RecentViewed;
import com.lorretia.services.ProductService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductFeature {
  private static ProductFeature sInstance;
  /**
   * The field is static but is assigned in the private constructor, so it exists only after
   * getInstance has been called once.
   */
  private static Set<String> notifiedItemList;
  private final ProductService mProductService;

  public static ProductFeature getInstance() {
    if (sInstance == null) {
      sInstance = new ProductFeature();
    }
    return sInstance;
  }

  private ProductFeature() {
    mProductService = ProductService.getInstance();
    notifiedItemList = new HashSet<String>();
  }

  public PDPPaymentOptions getPaymentOptions(String pdpExProductId, String pincode) {
    return mProductService.getPaymentOptions(pdpExProductId, pincode);
  }

  public Product getStockInfoForPincode(String productId, String pincode) {
    return mProductService.getStockInfoForPincode(productId, pincode);
  }

  public GeneralRequestResponse processNotifyMeRequest(String pincode, String productId, String email, String phoneNumber) {
    GeneralRequestResponse generalRequestResponse = mProductService.processNotifyMeRequest(pincode, productId, email, phoneNumber);
    if (generalRequestResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
      notifiedItemList.add(productId);
    }
    return generalRequestResponse;
  }

  public Boolean isItemAlreadyNotified(String productId) {
    return notifiedItemList.contains(productId);
  }

  public List<RecentViewed> getRecentlyViewedProducts(){
    // The capacity of 20 is only a starting size, and every product the service returns is copied.
    // A new list is returned, so callers can change it without changing the service's list.
    List<RecentViewed> recentlyViewedProductList = new ArrayList<>(20);
    recentlyViewedProductList.addAll(mProductService.getRecentlyViewProducts());
    return recentlyViewedProductList;
  }

  public void saveRecentlyViewedProductInDB(String productId, Product product){
      // Only the image URL, title, MRP, selling price and discount are saved with the id, and the
      // product must be non-null.
      mProductService.saveRecentlyViewedProduct(productId, product.getImageUrl(), product.getTitle(), product.getMrp(), product.getSellingPrice(), product.getDiscount());
  }

}
