/*
 * Mutable holder for one category's identity, its place in the hierarchy and its display settings.
 * The only constructor sets all ten fields at once, so every instance starts from values the
 * caller supplies. Each setter then replaces one field with no validation and no copying. Nothing
 * here checks that parentCategoryId and level agree with each other.
 */
package com.lorretia.storage.database;

public class CategoryDao {
	private String categoryId;
	private String categoryName;
	private int level;
	private String parentCategoryId;
	/**
	 * A plain long; nothing in this class gives its unit or origin.
	 */
	private long timeStamp;
	private boolean isPresentOnHomePage;
	private String categoryImageUrl;
	private boolean isLocked;
	private int displayOrder;
	private int totalProductCount;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(String parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public boolean isPresentOnHomePage() {
		return isPresentOnHomePage;
	}

	public void setPresentOnHomePage(boolean isPresentOnHomePage) {
		this.isPresentOnHomePage = isPresentOnHomePage;
	}

	public String getCategoryImageUrl() {
		return categoryImageUrl;
	}

	public void setCategoryImageUrl(String categoryImageUrl) {
		this.categoryImageUrl = categoryImageUrl;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getTotalProductCount() {
		return totalProductCount;
	}

	public void setTotalProductCount(int totalProductCount) {
		this.totalProductCount = totalProductCount;
	}

	/**
	 * Arguments follow the field order. categoryId and categoryName are neighbouring Strings, and
	 * so are parentCategoryId and categoryImageUrl by type, so a swapped pair still compiles and
	 * is stored silently.
	 */
	public CategoryDao(String categoryId, String categoryName, int level,
			String parentCategoryId, long timeStamp,
			boolean isPresentOnHomePage, String categoryImageUrl,
			boolean isLocked, int displayOrder, int totalProductCount) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.level = level;
		this.parentCategoryId = parentCategoryId;
		this.timeStamp = timeStamp;
		this.isPresentOnHomePage = isPresentOnHomePage;
		this.categoryImageUrl = categoryImageUrl;
		this.isLocked = isLocked;
		this.displayOrder = displayOrder;
		this.totalProductCount = totalProductCount;
	}
}
