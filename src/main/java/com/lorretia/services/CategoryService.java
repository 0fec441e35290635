/*
 * Fetches one page of category or search products, answering from an in-memory LRU cache of parsed
 * results when an identical request was seen and otherwise posting to the server and caching
 * successful results. Filters and sort fields saved per category, together with child-to-parent
 * links, feed the page request. A request without a search query walks up the parent links to the
 * nearest category with saved options and uses those options instead of the passed ones. The cache
 * key is built by the same method on lookup and on store, so a repeated request hits. One lazily
 * created instance holds all of this state for the life of the process.
 */
package com.lorretia.services;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.common.PromoType;
import com.lorretia.entities.AdvancedOptions;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Filter;
import com.lorretia.entities.SortConfigs;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;
import com.lorretia.storage.filesystem.CacheManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryService {
	
	/**
	 * Created on the first getInstance call and reused afterwards, so the maps below persist
	 * across screens.
	 */
	private static CategoryService sInstance;
	private final IConfiguration mConfiguration = AppConfig.getCurrentConfiguration();
	/**
	 * Child category id to parent id, filled by saveParentCategory and walked upward by
	 * getParentCategoryAppliedOptions.
	 */
	private Map<String, String> mCategoryParentMap;
	/**
	 * Parsed pages keyed by the string from getCategoryCacheKey; LruCache's default sizing counts
	 * entries, so at most CACHE_MAX_SIZE_CATEGORIES pages are kept before the least recently used
	 * is evicted.
	 */
	private LruCache<String, CategoryDetails> mCategoryDetailsCacheMap;
	/**
	 * Filters and sort config the user applied, keyed by category id; an empty id is the home
	 * category.
	 */
	private LruCache<String, AdvancedOptions> mCategoryAppliedOptionsCacheMap;
	private static final String RELEVANCE = "relevance";
	
	public static CategoryService getInstance() {
		if(sInstance == null) {
			sInstance = new CategoryService();
		}
		
		return sInstance;
	}
	
	private CategoryService() {
		mCategoryParentMap = new HashMap<String, String>();
		mCategoryDetailsCacheMap = new LruCache<String, CategoryDetails>(CacheManager.CACHE_MAX_SIZE_CATEGORIES);
		mCategoryAppliedOptionsCacheMap = new LruCache<String, AdvancedOptions>(CacheManager.CACHE_MAX_SIZE_CATEGORIES);
	}
	
	/**
	 * With no search query, saved options from the category or its nearest ancestor override the
	 * passed filters and sort. Example: parents c3→c2, options saved only on c2 with filters F and
	 * sort field "price"; a call for c3 uses F and "price" in both the cache key and the request.
	 */
	public CategoryDetails getCategoryDetailsSync(String categoryId, int startIndex, int endIndex, String sortConfig,
			List<Filter> filters, String searchQuery, String subTypeFilters, PromoType promoType) {
		// Check whether filters are available in parent or grand parent categories
		if(searchQuery == null || searchQuery.trim().length() == 0) {
			AdvancedOptions parentOptions = getParentCategoryAppliedOptions(categoryId);
			
			if(parentOptions != null) {
				// Replaced whenever saved options exist, even if those options carry no filters;
				// the sort config is replaced only when the saved sort field is non-blank.
				filters = parentOptions.getFilters()  ;
				if(parentOptions.getSortConfig().size() > 0) {
					String sortField = parentOptions.getSortConfig().get(0).getSortField();
					// A blank saved sort field keeps the requested sort config
					if(!sortField.trim().equals("")) {
						sortConfig = sortField;
					}
				}
			}
			
		}
		
		// Check product details in cache
		String cacheKey = getCategoryCacheKey(categoryId, sortConfig, filters, searchQuery, subTypeFilters, startIndex);
		// A hit returns the cached object itself, so every caller for that key shares one
		// instance.
		CategoryDetails categoryDetails = getCategoryDetailsFromCache(cacheKey);
		
		if(categoryDetails != null) {
			return categoryDetails;
		} else {
			// The callee rebuilds the key from these same arguments, so the page it stores is
			// found by the next identical call.
			categoryDetails = getCategoryProductFromNetworkAndPersist(categoryId, startIndex, endIndex, sortConfig, filters, searchQuery, subTypeFilters, promoType);
		}
		return categoryDetails;
	}

	/**
	 * An empty parent id is ignored; parentCategoryId must not be null, since length() is called
	 * on it.
	 */
	public void saveParentCategory(String categoryId, String parentCategoryId) {
		if(parentCategoryId.length() > 0) {
			mCategoryParentMap.put(categoryId, parentCategoryId);
		}
	}
	
	/**
	 * Replaces only the filters of an existing entry and keeps its sort config; put also marks the
	 * entry most recently used.
	 */
	public void saveFiltersInCache(String categoryId, List<Filter> filters) {
		AdvancedOptions advancedOptions = mCategoryAppliedOptionsCacheMap.get(categoryId);
		if(advancedOptions == null) {
			advancedOptions = new AdvancedOptions();
		}
		advancedOptions.setFilters(filters);
		mCategoryAppliedOptionsCacheMap.put(categoryId, advancedOptions);
	}
	
	/**
	 * The passed filters are applied only when no entry exists yet; an existing entry keeps its
	 * filters and gets just the new sort config.
	 */
	public void saveSortConfigInCache(String categoryId, SortConfigs sortConfig, List<Filter> filters) {
		AdvancedOptions advancedOptions = mCategoryAppliedOptionsCacheMap.get(categoryId);
		if(advancedOptions == null) {
			advancedOptions = new AdvancedOptions();
			advancedOptions.setFilters(filters);
		}
		advancedOptions.setSortConfigs(sortConfig);
		mCategoryAppliedOptionsCacheMap.put(categoryId, advancedOptions);
	}
	
	/**
	 * Only a parsed result with status OKAY is cached, so a failed page is fetched again on the
	 * next call. Whatever the parser returns is still handed back to the caller.
	 */
	private CategoryDetails getCategoryProductFromNetworkAndPersist(String categoryId, int startIndex, int endIndex, String sortConfig,
			List<Filter> filters, String searchQuery, String subTypeFilters, PromoType promoType) {
		// Get data from server
		String url = getProductListUrl(categoryId, startIndex, endIndex, searchQuery, promoType);
		HashMap<String, String> dataMap = getDataMap(sortConfig, filters, subTypeFilters);
		HttpResponse httpResponse = HttpService.getInstance().post(url, dataMap);
		// Save in cache
		String cacheKey = getCategoryCacheKey(categoryId, sortConfig, filters, searchQuery, subTypeFilters, startIndex);
		CategoryDetails categoryDetails = ParserService.getInstance().parseProductList(httpResponse);
		if(categoryDetails != null && categoryDetails.getStatus().equals(BaseEntity.Status.OKAY)){
			putCategoryDetailsInCache(cacheKey, categoryDetails);
		}
		return categoryDetails;
	}
	
	private CategoryDetails getCategoryDetailsFromCache(String cacheKey) {
		return mCategoryDetailsCacheMap.get(cacheKey);
	}
	
	private void putCategoryDetailsInCache(String cacheKey, CategoryDetails categoryDetails) {
		mCategoryDetailsCacheMap.put(cacheKey, categoryDetails);
	}
	
	/**
	 * Example: parents c3→c2→c1 with options saved only on c1. c3 has none, c2 has none, c1 is
	 * returned. The walk ends with null at a blank or absent parent, or at a category that names
	 * itself as parent.
	 */
	private AdvancedOptions getParentCategoryAppliedOptions(String categoryId) {
		// Check whether it is subCategory
		if(categoryId == null || categoryId.length() <= 0) {
			categoryId = ""; // Accessed category not available. Return home category
		} 
		
		AdvancedOptions options = mCategoryAppliedOptionsCacheMap.get(categoryId);
		
		if(options != null) {
			return options;
		}
		
		while(true) {
			
			String parentCategoryId = mCategoryParentMap.get(categoryId);
			
			if(parentCategoryId == null || parentCategoryId.trim().length() == 0) {
				return null; // Parent not available in hierarchy
			}
			
			if(parentCategoryId.equals(categoryId)) {
				return null; // Looping categories is not allowed
			}
			
			options = mCategoryAppliedOptionsCacheMap.get(parentCategoryId);
			if(options != null) {
				return options;
			}
			
			categoryId = parentCategoryId;
		}
	}
	
	/**
	 * CATEGORY and CUSTOM promos use the search URL even when the query is empty; NOT_PROMO uses
	 * it only for a non-empty query. Any other promo type leaves the URL as "".
	 */
	private String getProductListUrl(String categoryId, int startIndex, int endIndex, String searchQuery, PromoType promoType) {
		String url = "";
		if (promoType.equals(PromoType.CATEGORY) || promoType.equals(PromoType.CUSTOM)) {
			url = mConfiguration.getSearchUrl(searchQuery, categoryId, startIndex,endIndex);
		} else if (promoType.equals(PromoType.NOT_PROMO)){
			if (!TextUtils.isEmpty(searchQuery))
				url = mConfiguration.getSearchUrl(searchQuery, categoryId, startIndex,endIndex);
			else 
				url = mConfiguration.getProductListUrl(categoryId,startIndex, endIndex);
		}
		return url;
	}
	
	/**
	 * Example: id " Shoes ", sort "Price", query null, subtype null, page 0, filters null gives
	 * "shoes_price_null_null_0". Two filter lists share a key only if their toString output
	 * matches.
	 */
	private String getCategoryCacheKey(String categoryId, String sortConfig, List<Filter> filters, String searchQuery, String subTypeFilters, int pageNumber) {
		String filtersKey = "";
		if(filters != null) {
			filtersKey = filters.toString();
		}
		
		String sortConfigKey = "";
		
		if(!TextUtils.isEmpty(sortConfig)){
			sortConfigKey = sortConfig.toLowerCase().trim();
		}
		
		// A search with no sort gets the same key as one that asks for relevance explicitly.
		if(!TextUtils.isEmpty(searchQuery) && sortConfigKey.isEmpty()) {
			sortConfigKey = RELEVANCE;
		}
		
		if(categoryId == null) {
			categoryId = "";
		}
		
		String categoryKey = categoryId.toLowerCase().trim() + "_" + sortConfigKey + "_" + searchQuery + "_" + subTypeFilters + "_" + pageNumber;
		categoryKey +=  filtersKey;
		
		return categoryKey;
	}
	
	
	/**
	 * Builds the form fields for the POST; filters go as a Gson JSON array. "submit" is added only
	 * when at least one other field is present, so a bare request sends an empty map.
	 */
	private HashMap<String, String> getDataMap(String sortConfig, List<Filter> filters, String subTypeFilters) {
		HashMap<String, String> map = new HashMap<String, String>();
		if(!TextUtils.isEmpty(sortConfig)){
			map.put("sortConfig",sortConfig);
		}
		if(filters != null && !filters.isEmpty()) {
			Gson gson = new Gson();
			String json = gson.toJson(filters);
	        map.put("filters", json);
		}
		if(!TextUtils.isEmpty(subTypeFilters)) {
			map.put("typeFilters", subTypeFilters);	
		}
		if(map.size() > 0){
			map.put("submit", "submit");
		}
		return map;
	}
	
}
