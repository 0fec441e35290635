/*
 * Keeps a copy of HomeDataFlags: setHomeData builds a new instance and copies all ten fields
 * through the setters. Later setter calls on the source do not change the copy, but the HomeItems
 * and IntermediateProduct objects are shared by reference. getHomeDataFlags returns null until
 * setHomeData runs.
 */
package com.lorretia.ui.controllers;

public class HomeDataFlagsHelper {

	private HomeDataFlags homeData;

	public void setHomeData(HomeDataFlags data) {
		homeData = new HomeDataFlags();
		homeData.setBrowseItemList(data.getBrowseItemList());
		homeData.setDataFetched(data.isDataFetched());
		homeData.setFromDeepLinking(data.isFromDeepLinking());
		homeData.setHomeItems(data.getHomeItems());
		homeData.setIntermediateProductDetail(data.getIntermediateProductDetail());
		homeData.setProductID(data.getProductID());
		homeData.setPromoCode(data.getPromoCode());
		homeData.setPromotionItemList(data.getPromotionItemList());
		homeData.setPromotionWithSearch(data.isPromotionWithSearch());
		homeData.setSearchKeyword(data.getSearchKeyword());
	}
	
	public HomeDataFlags getHomeDataFlags() {
		return homeData;
	}
}
