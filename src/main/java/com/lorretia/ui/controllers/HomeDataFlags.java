/*
 * Holds mutable home screen state: the main, browse and promotion HomeItems, an intermediate
 * product, search and promo strings, and flags. The constructor fills every object field with an
 * empty instance and the strings start as "", so getters return non-null until a setter stores
 * null. convertToHomeItem flattens promotions, categories and optional shop grid entries into
 * HomeItem values. getPromotionHomeItem searches that flattened list and, on a match, replaces the
 * promotion item list, so calling it changes state.
 */
package com.lorretia.ui.controllers;

import android.content.Context;

import com.lorretia.common.PromoType;
import com.lorretia.entities.Category;
import com.lorretia.entities.HomeItem;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.ImageProperty;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeDataFlags {
	/**
	 * Starts false and changes only through setDataFetched.
	 */
	private boolean mDataFetched;
	private HomeItems mHomeItems;
	private HomeItems mBrowseItemList;
	private HomeItems mPromotionItemList;
	private boolean isFromDeepLinking;
	private IntermediateProduct mIntProductDetail;
	/**
	 * Starts empty rather than null, like the product id and promo code, so callers can call
	 * equals on these before any setter runs.
	 */
	private String mSearchKeyword = "";
	private boolean mPromotionWithSearch;
	private String mProductID = "";
	private String mPromoCode = "";

	public boolean isPromotionWithSearch() {
		return mPromotionWithSearch;
	}

	public void setPromotionWithSearch(boolean mPromotionWithSearch) {
		this.mPromotionWithSearch = mPromotionWithSearch;
	}

	/**
	 * @return the searchKeyword
	 */
	public String getSearchKeyword() {
		return mSearchKeyword;
	}

	/**
	 * @param searchKeyword
	 *            the searchKeyword to set
	 */
	public void setSearchKeyword(String searchKeyword) {
		this.mSearchKeyword = searchKeyword;
	}
	
	/**
	 * @return the productID
	 */
	public String getProductID() {
		return mProductID;
	}

	/**
	 * @param productID the productID to set
	 */
	public void setProductID(String productID) {
		this.mProductID = productID;
	}

	/**
	 * @return the promoCode
	 */
	public String getPromoCode() {
		return mPromoCode;
	}

	/**
	 * @param promoCode the promoCode to set
	 */
	public void setPromoCode(String promoCode) {
		this.mPromoCode = promoCode;
	}

	public HomeDataFlags() {
		mHomeItems = new HomeItems();
		mBrowseItemList = new HomeItems();
		mPromotionItemList = new HomeItems();
		mIntProductDetail = new IntermediateProduct();
	}
	
	public HomeItems getHomeItems() {
		return mHomeItems;
	}
	
	/**
	 * method to get the category list with locked categories first
	 */
	public HomeItems getSortedCategoryItemList(){
		// Two passes keep the original order inside each group; for example [A unlocked, B locked,
		// C unlocked] becomes [B, A, C]. The result carries no promotions, and mHomeItems itself
		// is left unchanged.
		List<Category> lockedImageCategories = new ArrayList<Category>();
		List<Category> nonLockedImageCategories = new ArrayList<Category>();
		for (Category category : mHomeItems.getCategoryList()) {
			if(!category.isLocked()){
				nonLockedImageCategories.add(category);
			}else{
				lockedImageCategories.add(category);
			}
		}
		lockedImageCategories.addAll(nonLockedImageCategories);
		return new HomeItems(lockedImageCategories, new ArrayList<Promotion>());
	}

	public void setHomeItems(HomeItems mHomeItems) {
		this.mHomeItems = mHomeItems;
	}

	public HomeItems getBrowseItemList() {
		return mBrowseItemList;
	}

	public void setBrowseItemList(HomeItems mBrowseItemList) {
		this.mBrowseItemList = mBrowseItemList;
	}

	public HomeItems getPromotionItemList() {
		return mPromotionItemList;
	}

	public void setPromotionItemList(HomeItems mPromotionItemList) {
		this.mPromotionItemList = mPromotionItemList;
	}

	public boolean isDataFetched() {
		return mDataFetched;
	}

	public void setDataFetched(boolean mDataFetched) {
		this.mDataFetched = mDataFetched;
	}

	public IntermediateProduct getIntermediateProductDetail() {
		return mIntProductDetail;
	}

	public void setIntermediateProductDetail(
			IntermediateProduct mIntProductDetail) {
		this.mIntProductDetail = mIntProductDetail;
	}
	
	/**
	 * @param promoCode
	 * @param context
	 * @return HomeItem from promoCode
	 */
	public HomeItem getPromotionHomeItem(String promoCode, Context context) {
		// Rebuilds the whole list on every call, resolving images for the given context, and the
		// first item whose id equals promoCode wins. With no match it returns null and leaves the
		// promotion list unchanged.
		List<HomeItem> homeItems = convertToHomeItem(mHomeItems, context);
		for (HomeItem item : homeItems) {
			if (item.getId().equals(promoCode)) {
				setPromotionItemListForPromoCode(item);
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Marks the item's config as a parent and makes it the only promotion in mPromotionItemList,
	 * replacing the earlier list.
	 */
	private void setPromotionItemListForPromoCode(HomeItem item) {
        item.getPromoConfig().setParent(true);
        HomeItems homeItems = new HomeItems();
        List<Promotion> promotionList = new ArrayList<Promotion>();
        promotionList.add(item.convertToPromotionItem());
        homeItems.setPromotions(promotionList);
        setPromotionItemList(homeItems);
    }

    public List<HomeItem> convertToHomeItem(HomeItems homeItems, Context context){
		List<HomeItem> itemsList = new ArrayList<HomeItem>();
		for (Promotion promotion : homeItems.getPromotions()) {
			PromoConfig config = promotion.getConfig();
			ImageProperty image = DeviceUtils.getRelevantImage(config.getImages(), context);
			HomeItem item = new HomeItem(config.getPromoCode(), config.getPromoTitle(), image,true,config);
			// A promotion is left out only when it is both a parent and of type GROUP; a
			// non-parent GROUP, or a parent of any other type, is kept.
			if(!config.isParent() || (!config.getType().equals(PromoType.GROUP))){
				itemsList.add(item);
			}
		}
		// Categories come after promotions and use the three-argument HomeItem constructor, with
		// no PromoConfig.
		for (Category category : homeItems.getCategoryList()) {
			itemsList.add(new HomeItem(category.getCategoryId(), category.getCategoryName(),DeviceUtils.getRelevantImage(category.getCategoryImg(), context)));
		}
		// The shop grid may be absent. When it is present, its items come last and are filtered by
		// the same parent-and-GROUP rule as promotions.
		if(homeItems.getShopGrid()!=null){
			for (PromoConfig config : homeItems.getShopGrid().getGridItems()) {
				ImageProperty image = DeviceUtils.getRelevantImage(config.getImages(), context);
				HomeItem item = new HomeItem(config.getPromoCode(),config.getPromoTitle(),image,true,config);
				if(!config.isParent() || (!config.getType().equals(PromoType.GROUP)))
				itemsList.add(item);
			}
		}
		return itemsList;
	}

	/**
	 * @return the isFromDeepLinking
	 */
	public boolean isFromDeepLinking() {
		return isFromDeepLinking;
	}

	/**
	 * @param isFromDeepLinking the isFromDeepLinking to set
	 */
	public void setFromDeepLinking(boolean isFromDeepLinking) {
		this.isFromDeepLinking = isFromDeepLinking;
	}

}
