/*
 * Registers a GCM push token with the server by posting it as the "token" form field to the
 * configured URL.
 */
package com.lorretia.services;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.BaseEntity;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;

import java.util.HashMap;

public class NotificationService {
	private static NotificationService sInstance;
	private final IConfiguration mConfiguration = AppConfig.getCurrentConfiguration();
	private final HttpService mHttpService;
	
	public static NotificationService getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationService();
		}
		return sInstance;
	}

	private NotificationService() {
		mHttpService = HttpService.getInstance();
	}
	
	/**
	 * True only when the status is OKAY and the lowercased body contains "success"; a body such as
	 * {"result":"Success"} counts, while any other body or status gives false.
	 */
	public boolean registerGCMToken(String gcmToken) {
		HashMap<String, String> postBody = new HashMap<String, String>();
        postBody.put("token", gcmToken);
        
        HttpResponse response = mHttpService.post(mConfiguration.getRegisterGCMTokenUrl(), postBody);
        return (response.getStatus().equals(BaseEntity.Status.OKAY) && response.getResponseBody().toLowerCase().contains("success"));
	}
	
}
