/*
 * Holds a list of Product objects for a TV listing, starting empty; setProduct replaces the whole
 * list with the caller's own instance.
 */
package com.lorretia.entities;

import java.util.ArrayList;
import java.util.List;

public class TVProduct extends BaseEntity {

	private List<Product> mProducts;

	public TVProduct() {
		super();
		mProducts = new ArrayList<>();
	}

	public List<Product> getProduct() {
		return mProducts;
	}

	public void setProduct(List<Product> products) {
		mProducts = products;
	}

}
