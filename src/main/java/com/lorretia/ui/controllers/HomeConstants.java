/*
 * Declares string constants for view names and keys and holds no state or logic, so every match
 * against these values depends on exact spelling and case.
 */
package com.lorretia.ui.controllers;

public class HomeConstants {

	// notificationPromotionView
	public static final String NOTIFICATION_PROMOTION_VIEW = "promotion_view";

	// deepLinkingView
	public static final String DEEP_LINKING_VIEW_NAME = "deepLinkingView";
	
	// wishListView
	public static final String WISH_LIST_VIEW_NAME = "wishListView";

	// promotionView
	public static final String ITEM_TYPE_PROMOTION = "promotion";
	
	//HomeItem
	public static final String HOME_ITEM = "homeItem";

	public static final String CAT_VIEW = "cat_view";

	public static final String PRODUCT_DETAIL = "product_detail";

	// web view
	public static final String WEB_VIEW = "web";

	public static final String SEARCH_BAR_ACTIVITY = "SearchBarActivity";

	// cart_view task
	public static final String CART_VIEW = "cart_view";
	/**
	 * The three EXTRA_ keys are the only values here that start with home_, which keeps them
	 * distinct from the other key strings in this class.
	 */
	public static final String EXTRA_START_VIEW_NAME = "home_start_view_name";
	public static final String EXTRA_START_VIEW_VALUE = "home_start_view_value";
	public static final String EXTRA_SCAN_BUY = "home_scan_buy";

	// live on tv task
	public static final String LIVE_ON_TV_VIEW = "live_on_tv_view";

	public static final String LIVE_ON_TV = "live_on_tv";
	
	/**
	 * These keys use camel case, unlike the snake case view names above, so any lookup must match
	 * that exact casing.
	 */
	public static final String PRODUCT_ID_KEY = "productId";
	public static final String SUGGESTED_KEYWORD_KEY = "suggestedKey";
	public static final String PDP_VIEW_TYPE_KEY = "pdpViewType";
	
	public static final String CHECK_FOR_EMAIL_POPUP = "CheckEmailPopup";
	
	public static final String IS_FROM_CUSTOM_VIEW = "isFromCustomView";
}
