/*
 * Loads product details by id, keeps parsed products in an LRU cache of at most
 * CACHE_MAX_SIZE_PRODUCTS entries, and records viewed products in the app's recent-products table.
 * Full details come from the product URL and are cached only when their status is OKAY. Stock and
 * pincode checks fetch partial data and merge it into the cached product through the parser. The
 * cache is keyed by product id alone, so different subtype codes share one entry. One lazily
 * created instance holds the cache.
 */
package com.lorretia.services;

import android.support.v4.util.LruCache;

import com.lorretia.application.AppConfig;
import com.lorretia.application.HS18Application;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.GeneralRequestResponse;
import com.lorretia.entities.PDPPaymentOptions;
import com.lorretia.entities.Product;
import com.lorretia.entities.RecentViewed;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;
import com.lorretia.storage.filesystem.CacheManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ProductService {

	private final IConfiguration mConfiguration;
	private final HttpService mHttpService;
	private final ParserService mParserService;
	private LruCache<String, Product> mCache;
	private static ProductService sInstance;

	public static ProductService getInstance() {
		if (sInstance == null) {
			sInstance = new ProductService();
		}
		return sInstance;
	}

	private ProductService() {
		mConfiguration = AppConfig.getCurrentConfiguration();
		mHttpService = HttpService.getInstance();
		mParserService = ParserService.getInstance();
		mCache = new LruCache<String, Product>(CacheManager.CACHE_MAX_SIZE_PRODUCTS);
	}

	/**
	 * A null id yields a new, uncached Product. A cached product is fetched again when its deal
	 * was refreshed. Any OKAY result, from cache or network, is recorded as recently viewed.
	 */
	public Product getProduct(String productId, String subTypeCode) {
		if (productId == null) {
			return new Product();
		}

		// Check in cache
		Product product = mCache.get(productId);
		if (product == null || product.getDealProperties().isDealRefreshed()) {
			product = getProductFromNetwork(productId, subTypeCode);
		}
		if (product.getStatus().equals(BaseEntity.Status.OKAY)) {
			//Save the product details which viewed by user recently(Latest : LRU).
			saveRecentlyViewedProduct(productId, product.getImageUrl(),
					product.getTitle(), product.getMrp(),
					product.getSellingPrice(), product.getDiscount());
		}
		return product;
	}

	/**
	 * A null id yields an empty Product, while an unknown id yields null, so callers must handle
	 * both.
	 */
	public Product getProductFromCache(String productId) {
		if (productId == null) {
			return new Product();
		}
		return mCache.get(productId);
	}
	
	public boolean isProductCached(String productId) {
		if (productId == null) {
			return false;
		}
		
		return mCache.get(productId) != null? true: false;
	}

	/**
	 * On OKAY the fresh stock data is merged into the cached product and the merged result
	 * replaces the cache entry. On failure the cached product is preferred, and the parsed failure
	 * is returned only when nothing is cached.
	 */
	public Product getProductWithUpdatedStock(String productId,
			String subTypeCode) {
		if (productId == null) {
			return new Product();
		}
		// Get product stock details from Network
		HttpResponse response = mHttpService.get(mConfiguration
				.updateProductUrl(productId, subTypeCode));
		Product recentProduct = mParserService.getProduct(response);
		// Get cached product
		Product cachedProduct = mCache.get(productId);

		if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
			if (cachedProduct != null) {
				recentProduct = mParserService.updateProductStockDetails(
						recentProduct, cachedProduct);
			}
			// When nothing was cached, the partial stock response is stored as is and becomes the
			// cached product.
			mCache.put(productId, recentProduct);
			return recentProduct;
		} else {
			if (cachedProduct != null) {
				return cachedProduct;
			} else {
				return recentProduct;
			}
		}
	}

	public void saveProduct(String productId, Product product,
			boolean isRecentViewed) {
		mCache.put(productId, product);
		if (isRecentViewed) {
			saveRecentlyViewedProduct(productId, product.getImageUrl(),
					product.getTitle(), product.getMrp(),
					product.getSellingPrice(), product.getDiscount());
		}
	}

	public PDPPaymentOptions getPaymentOptions(String productId, String selectedAttribute) {
		HttpResponse response = mHttpService.get(mConfiguration
				.getPaymentOptionsUrl(productId, selectedAttribute));
		return mParserService.getPaymentOptions(response);
	}

	/**
	 * The pincode result is merged with the cached product when both exist but is never written
	 * back to the cache.
	 */
	public Product getStockInfoForPincode(String productId, String pincode) {
		HttpResponse response = mHttpService.get(mConfiguration.getCheckDeliveryAreaUrl(productId, pincode));
		Product recentProduct = mParserService.getProduct(response);
		// Get cached product
		Product cachedProduct = mCache.get(productId);
		return (response.getStatus().equals(BaseEntity.Status.OKAY) && cachedProduct != null) ? mParserService.updateProductStockDetails(
				recentProduct, cachedProduct) : recentProduct;
	}

	/**
	 * A cached product only needs a stock refresh, while an unknown one gets a full fetch; both
	 * pass no subtype code.
	 */
	public Product getProductOnAddToCart(String productId) {
		return mCache.get(productId) != null ? getProductWithUpdatedStock(
				productId, null) : getProductFromNetwork(productId, null);
	}

	public GeneralRequestResponse processNotifyMeRequest(String productId,
			String subTypeId, String emailId, String userName) {
		String url = mConfiguration.getNotifyMeURL();
		// The keys are string literals, which stay strongly reachable, so no entry is dropped
		// before the post.
		Map<String, String> dataMap = new WeakHashMap<String, String>();
		dataMap.put("productId", productId);
		dataMap.put("itemId", subTypeId);
		dataMap.put("userName", userName);
		dataMap.put("emailId", emailId);
		HttpResponse httpResponse = mHttpService.post(url, dataMap);
		return mParserService.getRequestResponse(httpResponse);

	}

	public List<RecentViewed> getRecentlyViewProducts() {
		return HS18Application.getRecentProductTable().getProduct();
	}

	// Private methods
	private Product getProductFromNetwork(String productId, String subTypeCode) {
		String productUrl = mConfiguration.getProductUrl(productId,
				subTypeCode);
		HttpResponse httpResponse = mHttpService.get(productUrl);
		Product product = new Product();
		if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
			product = mParserService.getProduct(httpResponse);
			if (product != null && product.getStatus().equals(BaseEntity.Status.OKAY)) {
				mCache.put(productId, product);
				return product;
			} 
		}
		return product;
	}

	/**
	 * Writes through to the recent-products table held by the application; the table decides
	 * ordering and limits.
	 */
	public void saveRecentlyViewedProduct(String productId, String image,
			String title, int mrp, int sellingPrice, int discount) {
		HS18Application.getRecentProductTable().saveRecentlyViewDetails(
				productId, image, title, mrp, sellingPrice, discount);
	}

}
