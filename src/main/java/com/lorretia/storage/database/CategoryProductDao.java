/*
 * Holds one product row of a category listing and exposes its fourteen fields through getters
 * only, with no setters. CategoryProdTable builds these from cursor rows and writes their values
 * back to the table. When it saves, it takes the root category id from its own argument instead of
 * getRootCategoryId.
 */
package com.lorretia.storage.database;

public class CategoryProductDao {
	
	private String categoryId;
	private int discount;
	private String productId;
	private String productTitle;
	private String imgUrl;
	private int mrp;
	private int sellingPrice;
	private String shippingInterval;
	private boolean isMobileImgAvailable;
	private boolean isMobileVideoAvailable;
	private boolean isProductInStock;
	private long timeStamp;
	private String rootCategoryId;
	private String freeBie;

	
	public String getFreeBie() {
		return freeBie;
	}
	

	public String getCategoryId() {
		return categoryId;
	}
	public int getDiscount() {
		return discount;
	}
	public String getProductId() {
		return productId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public int getMrp() {
		return mrp;
	}
	public int getSellingPrice() {
		return sellingPrice;
	}
	public String getShippingInterval() {
		return shippingInterval;
	}
	public boolean isMobileImgAvailable() {
		return isMobileImgAvailable;
	}
	public boolean isMobileVideoAvailable() {
		return isMobileVideoAvailable;
	}
	public boolean isProductInStock() {
		return isProductInStock;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public String getProductTitle() {
		return productTitle;
	}
	
	public String getRootCategoryId() {
		return rootCategoryId;
	}
	
	/**
	 * Leaves every String null, every int 0 and every flag false, so getTimeStamp returns 0 and
	 * getProductId returns null.
	 */
	public CategoryProductDao() {
	}

	/**
	 * Parameter order differs from field order: productId comes second, and discount comes fifth,
	 * after imgUrl. CategoryProdTable passes cursor values in this constructor's order.
	 */
	public CategoryProductDao(String categoryId, String productId,
			String productTitle, String imgUrl, int discount, int mrp,
			int sellingPrice, String shippingInterval,
			boolean isMobileImgAvailable, boolean isMobileVideoAvailable,
			boolean isProductInStock, long timeStamp,
			String rootCategoryId,String freeBie) {
		this.categoryId = categoryId;
		this.discount = discount;
		this.productId = productId;
		this.productTitle = productTitle;
		this.imgUrl = imgUrl;
		this.mrp = mrp;
		this.sellingPrice = sellingPrice;
		this.shippingInterval = shippingInterval;
		this.isMobileImgAvailable = isMobileImgAvailable;
		this.isMobileVideoAvailable = isMobileVideoAvailable;
		this.isProductInStock = isProductInStock;
		this.timeStamp = timeStamp;
		this.rootCategoryId = rootCategoryId;
		this.freeBie=freeBie;
	}


}
