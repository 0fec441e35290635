/*
 * Offers one lazily created shared instance that passes insta coupon requests to the coupon
 * service. One call fetches the coupon details and the other fetches the products for a given
 * coupon code, and both return the service's result as it is.
 */
package com.lorretia.features;

import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.Product;
import com.lorretia.services.InstaCouponService;

import java.util.List;

public class InstaCouponFeature {

  private static InstaCouponFeature sInstance;
  private final InstaCouponService mService;


  private InstaCouponFeature() {
    mService = InstaCouponService.getInstance();
  }

  public static InstaCouponFeature getInstance(){
    if (sInstance == null){
      sInstance = new InstaCouponFeature();
    }
    return sInstance;
  }

  public InstaCouponDetails fetchInstaCouponDetails(){
    return mService.getInstaCouponDetails();
  }

  public List<Product> fetchInstaProductDetails(String instaCouponCode){
    return mService.getInstaProductDetails(instaCouponCode);
  }
}
