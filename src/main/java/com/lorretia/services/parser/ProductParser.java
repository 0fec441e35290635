package com.lorretia.services.parser;

import com.google.gson.Gson;
import com.lorretia.entities.BaseEntity.Status;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.services.http.HttpResponse;

import java.util.List;

/**
 * Class converts HttpResponse to Product Object, Also it updates Availability
 * of the products when request for Product is send and response is received
 * from the Product availability api's.
 *
 */
public class ProductParser {

	/**
	 * This converts HttpResponse to an PRoduct Object by using Gson parser.
	 *
	 * @param response
	 *            Response to be converted.
	 * @return Product
	 */
	public Product getProduct(HttpResponse response) {
		// Returned as is, marked NETWORK_ERROR, when the response status is not OKAY.
		Product product = new Product();
		if (response.getStatus().equals(Status.OKAY)) {
			try {
				product = new Gson().fromJson(response.getResponseBody(),
						Product.class);
			} catch (Exception e) {
				// Any parse failure returns a fresh Product without setting a status, unlike the
				// SERVER_ERROR path below.
				return new Product();
			}
			// Gson yields null for an empty body.
			if (product == null) {
				return new Product();
			} else if (product.getErrors().isEmpty()) {
				// Only error-free responses get their item lists filled and their "Not Available"
				// texts blanked.
				setItemTypeForProduct(product);
				product.setStatus(Status.OKAY);
			} else {
				product.setStatus(Status.SERVER_ERROR);
			}
		} else {
			product.setStatus(Status.NETWORK_ERROR);
		}
		return product;
	}

	/**
	 * This function merges the stock details into the product.
	 *
	 * @param stockDetails
	 *            Stock response which is Product Object
	 * @param product
	 *            Product which is to be updated
	 * @return the product passed in
	 */
	public Product updateProductStockDetails(Product stockDetails, Product product) {
		// A stock response carrying errors leaves the product untouched, including its status.
		if (stockDetails.getErrors().isEmpty()) {
			mergeStockInfo(product, stockDetails);
		}
		return product;
	}

	private void mergeStockInfo(Product product, Product stockDetails) {
		for (ProductItem item : product.getItems()) {
			// indexOf matches items through ProductItem.equals.
			int pos = stockDetails.getItems().indexOf(item);
			// if item does not exists in current response don't update
			if (pos != -1) {
				item.updateStockDetails(stockDetails.getItems().get(pos));
			}
		}
		product.updateStockDetails(stockDetails);
		// Runs after the per-item merge so that the rebuilt availability list holds the new
		// quantities.
		updateItemTypeAndAvailability(product);
		product.setStatus(Status.OKAY);
	}

	/**
	 * Every item adds one entry to each list, null type values included, so both lists line up
	 * index for index with getItems().
	 */
	private void updateItemTypeAndAvailability(Product product) {
		// first clear the item type and item availability list before updating
		// them.
		product.getItemTypeValueList().clear();
		product.getItemStockAvailableList().clear();
		for (ProductItem item : product.getItems()) {
			product.getItemTypeValueList().add(item.getTypeValue());
			product.getItemStockAvailableList().add(item.getStockQuantity());
		}
	}

	/**
	 * Appends to the product's existing lists without clearing them, so a second call duplicates
	 * entries. Items with a null type add only a stock entry, so the type list can be shorter than
	 * the availability list.
	 */
	public static void setItemTypeForProduct(Product product) {

		List<ProductItem> items = product.getItems();
		List<String> prodList = product.getItemTypeValueList();
		List<Integer> availabilityList = product.getItemStockAvailableList();
		for (ProductItem item : items) {
			// used to check if some item does not have a type; In that case, we
			// need not add null
			if (item.getTypeValue() != null) {
				prodList.add(item.getTypeValue());
			}
			availabilityList.add(item.getStockQuantity());
		}

		// These are the same lists taken from the getters and filled in place.
		product.setItemTypeValueList(prodList);
		product.setItemStockAvailableList(availabilityList);

		setDescriptionDetails(product);

	}

	/**
	 * This function will check if description, specification and freebie is
	 * coming.
	 *
	 * If it comes "Not Available" then it make it blank you don't want to show
	 * "Not Available" in front of the user.
	 *
	 * @param product
	 *            Product whose texts are checked
	 */
	private static void setDescriptionDetails(Product product) {
		// The match ignores case and surrounding spaces, so " Not Available. " becomes "". All
		// three texts must be non-null here.
		if (product.getDescriptionHtmlText().toLowerCase().trim()
				.equals("not available")
				|| product.getDescriptionHtmlText().toLowerCase().trim()
						.equals("not available.")) {
			product.setDescriptionHtmlText("");
		}
		if (product.getSpecificationHtmlText().toLowerCase().trim()
				.equals("not available")
				|| product.getSpecificationHtmlText().toLowerCase().trim()
						.equals("not available.")) {
			product.setSpecificationHtmlText("");
		}
		if (product.getFreebie().toLowerCase().trim().equals("not available")
				|| product.getFreebie().toLowerCase().trim()
						.equals("not available.")) {
			product.setFreebie("");
		}
	}

}
