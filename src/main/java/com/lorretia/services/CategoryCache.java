/*
 * Holds one list of categories in memory, starting empty; the setter swaps in the caller's list
 * reference and the getter hands back that same reference.
 */
package com.lorretia.services;

import com.lorretia.entities.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryCache {
	private List<Category> mCategoryList;

	public CategoryCache() {
		mCategoryList = new ArrayList<Category>();
	}

	public void setHomeCategoryList(List<Category> categoryList) {
		mCategoryList = categoryList;
	}

	public List<Category> getHomeCategoryList() {
		return mCategoryList;
	}

}
