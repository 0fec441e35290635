/*
 * Offers static entry points for order operations. Each one gets the order service's shared
 * instance and returns its result unchanged. Paged order lists, single orders, verification and
 * merging, invoice emails, cancellation and sub-order status all follow this pattern. No state is
 * kept here, so the methods can be called in any order and need no setup.
 */
package com.lorretia.features;

import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.MergeVerifyResponse;
import com.lorretia.entities.MyOrders;
import com.lorretia.entities.Order;
import com.lorretia.entities.OrderCancelRequestResponse;
import com.lorretia.entities.SubOrderStatus;
import com.lorretia.entities.VerifyOrderData;
import com.lorretia.services.OrderService;

public class OrderFeature {

  /**
   * The page number and page size are passed through without checks.
   */
  public static MyOrders getOrders(int pageNum, int pageSize) {
    return OrderService.getInstance().getMyOrders(pageNum, pageSize);
  }

  public static Order getOrderItemsFromNetwork(String orderId){
    return OrderService.getInstance().getOrders(orderId);
  }

  public static VerifyOrderData checkVerificationRequired() {
    return OrderService.getInstance().checkVerificationRequired();
  }

  /**
   * The email-or-mobile value and password go straight to the service, with no checks here.
   */
  public static MergeVerifyResponse verifyAndMergeUser(String emailOrMobile, String password) {
    return OrderService.getInstance().verifyAndMergeUser(emailOrMobile, password);
  }

  public static GeneralRequestResponse getEmailInvoiceMessage(String invoiceId, String emailOrMobile, String orderId) {
    return OrderService.getInstance().getEmailInvoiceMessage(invoiceId, emailOrMobile, orderId);
  }

  /**
   * All five values are passed in the same order, with no checks on the reason or remarks.
   */
  public static OrderCancelRequestResponse getOrderCancellationStatus(String orderId, String subOrderId, String productId, String reason, String remarks){
    return OrderService.getInstance().getOrderCancellationStatus(orderId, subOrderId, productId, reason, remarks);
  }

  public static SubOrderStatus getSubOrderStatus(String subOrderId){
    return OrderService.getInstance().getSubOrderStatus(subOrderId);
  }
}
