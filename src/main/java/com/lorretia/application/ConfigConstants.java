/*
 * Holds fixed string constants for the app: analytics tracking ids for production and staging,
 * Google Play and Amazon store links for this package, a Facebook app id and a site root URL.
 */
package com.lorretia.application;

public class ConfigConstants {

	//Google Analytics Ids
	public static final String GA_TACKING_ID_PRODUCTION = "YOUR_GA_TRACKING_ID_PRODUCTION";
	public static final String GA_TACKING_ID_STAGING 	= "YOUR_GA_TRACKING_ID_STAGING";	
	
	//Store urls
	public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.lorretia.activity";
	public static final String AMAZON_STORE_URL = "amzn://apps/android?p=com.lorretia.activity";
	
	//Facebook
	public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	public static final String HS18URL = "http://shop.example/";
}
