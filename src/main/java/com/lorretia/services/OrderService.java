/*
 * Wraps the order endpoints. Each method takes a URL from the current configuration or from its
 * caller, sends a GET or a form POST through the shared HTTP service, and passes the raw response
 * to a matching parser method. Nothing is cached and the instance holds no state beyond the
 * singleton reference. Configuration is read again on every call, so a change to the current
 * configuration applies at once.
 */
package com.lorretia.services;

import android.text.TextUtils;

import com.lorretia.application.AppConfig;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.MergeVerifyResponse;
import com.lorretia.entities.MyOrders;
import com.lorretia.entities.Order;
import com.lorretia.entities.OrderCancelRequestResponse;
import com.lorretia.entities.SubOrderStatus;
import com.lorretia.entities.VerifyOrderData;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.HashMap;
import java.util.Map;

public class OrderService {

	private static OrderService sInstance;
	
	public static OrderService getInstance() {
		if(sInstance == null) {
			sInstance = new OrderService();
		}
		return sInstance;
	}
	
	private OrderService() {
	}
	
	/**
	 * The start and end indexes select the page of orders through the URL, not the request body.
	 */
	public MyOrders getMyOrders(int startIndex, int endIndex) {
		String url = AppConfig.getCurrentConfiguration().getOrdersUrl(startIndex, endIndex);
		HttpResponse httpResponse = HttpService.getInstance().get(url);
		return ParserService.getInstance().parseMyOrders(httpResponse);
	}
	
	public Order getOrders(String subOrderId){
		String url = AppConfig.getCurrentConfiguration().getOrderItemUrl();
		Map<String,String> datamap = new HashMap<String,String>();
		// The sub-order id is sent under the field name "orderId".
		datamap.put("orderId", subOrderId);
		HttpResponse httpResponse = HttpService.getInstance().post(url,datamap);
		return ParserService.getInstance().parseOrderItems(httpResponse);
	}
	
	public SubOrderStatus getSubOrderStatus(String subOrderId){
		String url = AppConfig.getCurrentConfiguration().getSubOrderStatusUrl();
		// The id is appended directly to the configured URL, so that URL must end exactly where
		// the id belongs.
		HttpResponse httpResponse = HttpService.getInstance().get(url+subOrderId);
		return ParserService.getInstance().parseSubOrderStatus(httpResponse);
	}
	
	public VerifyOrderData checkVerificationRequired() {
		String url = AppConfig.getCurrentConfiguration().getVerifyUserDataUrl();
		// Posts an empty form; the server decides from the session alone whether verification is
		// needed.
		HttpResponse httpResponse = HttpService.getInstance().post(url,new HashMap<String,String>());
		return ParserService.getInstance().parseVerificationRequired(httpResponse);
	}
	
	public MergeVerifyResponse verifyAndMergeUser(String customerName,String subOrderId) {
		String url = AppConfig.getCurrentConfiguration().getVerifyMergeUrl();
		Map<String,String> dataMap = new HashMap<String, String>();
		// Exactly one identifier is sent: customerName when non-empty, otherwise suborderId.
		if(!TextUtils.isEmpty(customerName)) {
			dataMap.put("customerName", customerName);
		} else {
			dataMap.put("suborderId", subOrderId);
		}
		HttpResponse httpResponse = HttpService.getInstance().post(url,dataMap);
		return ParserService.getInstance().parseMergeVerifyResponse(httpResponse);
	}
	
	/**
	 * Posts to the URL the caller supplies rather than a configured one.
	 */
	public GeneralRequestResponse getEmailInvoiceMessage(String emailId, String subOrderId, String emailInvoiceUrl) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("emailId", emailId);
		dataMap.put("subOrderId", subOrderId);
		HttpResponse httpResponse = HttpService.getInstance().post(emailInvoiceUrl, dataMap);
		return ParserService.getInstance().parseEmailInvoiceResponse(httpResponse);
	}
	
	/**
	 * All four fields are put as given, null values included, and posted to the caller's URL.
	 */
	public OrderCancelRequestResponse getOrderCancellationStatus(String orderId, String reason, String additionalRemarks ,String mobileNumber, String orderCancellationUrl) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("subOrderId", orderId);
		dataMap.put("reason", reason);
		dataMap.put("additionalRemarks", additionalRemarks);
		dataMap.put("mobileNumber", mobileNumber);
		HttpResponse httpResponse = HttpService.getInstance().post(orderCancellationUrl, dataMap);
		return ParserService.getInstance().parseOrderCancellationResponse(httpResponse);
	}
	
	
}
