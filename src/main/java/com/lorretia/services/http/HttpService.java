package com.lorretia.services.http;

import com.lorretia.application.HS18Application;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.RequestHeaderType;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP wrapper
 */

public class HttpService {

	private static HttpService sInstance;
	private HttpUrlConnectionClient mConnectionClient;

	/**
	 * Created on first call. Later calls return the same instance and its single connection
	 * client.
	 */
	public static HttpService getInstance() {
		if (null == sInstance) {
			sInstance = new HttpService();
		}

		return sInstance;
	}

	/**
	 * Create instance of the {@link HttpService}
	 */
	private HttpService() {
		mConnectionClient = new HttpUrlConnectionClient();
	}

	/**
	 * Returns http response for supplied url
	 * 
	 * @param url url to connect
	 * @return response from url, or an empty network error response when not connected
	 */
	public HttpResponse get(String url) {
		// When not connected, no request is made and the caller gets an empty body with
		// NETWORK_ERROR, so callers should check the status before using the body.
		if (HS18Application.getNetworkStateManager().getNetworkState().equals(NetworkStateManager.NetworkState.CONNECTED)) {
			// Trims the ends, then turns each run of whitespace into one %20. For example, "a  b
			// c" becomes "a%20b%20c". No other characters are encoded.
			url=url.trim().replaceAll("\\s+", "%20");
			return mConnectionClient.getResponse(url, new HashMap<String, String>());
		} else {
			return new HttpResponse("", BaseEntity.Status.NETWORK_ERROR);
		}
	}

	/**
	 * Returns response for http post
	 * 
	 * @param url url to connect
	 * @param entity pairs values
	 * @return response for http post
	 */
	public HttpResponse post(String url, Map<String, String> entity) {
		if (HS18Application.getNetworkStateManager().getNetworkState().equals(NetworkStateManager.NetworkState.CONNECTED)) {
			url=url.trim().replaceAll("\\s+", "%20");
			return mConnectionClient.getResponse(url, entity);
		} else {
			return new HttpResponse("", BaseEntity.Status.NETWORK_ERROR);
		}
	}

	/*
	* It will connect to server and execute POST request
	*/
	public HttpResponse post(String url, Map<String, String> entity, boolean isScanBuy) {
		if (HS18Application.getNetworkStateManager().getNetworkState().equals(NetworkStateManager.NetworkState.CONNECTED)) {
			url = url.trim().replaceAll("\\s+", "%20");
			// Only a true flag uses the SCAN_BUY header type. False behaves like the two-argument
			// post.
			if (isScanBuy) {
				return mConnectionClient.getResponseHeaderType(url, entity, RequestHeaderType.SCAN_BUY);
			} else {
				return mConnectionClient.getResponse(url, entity);
			}
		} else {
			return new HttpResponse("", BaseEntity.Status.NETWORK_ERROR);
		}
	}

	/**
	 * Returns default application header
	 * @return map of key- value of application header
	 */
	public Map<String, String> getApplicationHeaders() {
		return mConnectionClient.getApplicationHeaders();
	}
}
