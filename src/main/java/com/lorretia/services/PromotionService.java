/*
 * Fetches pages of deals for a promotion and lists its child promotions, keeping deal pages in an
 * in-memory LRU cache keyed by promotion code, sort option and offset. getDealDetailsSync picks
 * the source from RequestDownloadType: NETWORK always fetches, and otherwise the cache is read
 * first. On a cache miss, only NA goes to the network; any other type gets an empty DealDetail.
 * Network fetches write OKAY pages back into the cache. setDealDetails and deleteOldCachedProduct
 * let callers store or drop cache entries directly.
 */
package com.lorretia.services;

import android.support.v4.util.LruCache;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.common.RequestDownloadType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.DealDetail;
import com.lorretia.entities.Promotion;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;
import com.lorretia.storage.filesystem.CacheManager;

import java.util.ArrayList;
import java.util.List;

public class PromotionService {

    private final IConfiguration mConfiguration;

    private final HttpService mHttpService;

    private final ParserService mParserService;

    private static PromotionService sInstance;

    /**
     * Without a sizeOf override, LruCache counts entries, so this holds at most
     * CACHE_MAX_SIZE_PROMOTIONS pages. Each get marks an entry as recently used.
     */
    private LruCache<String , DealDetail> mCache = new LruCache<>(CacheManager.CACHE_MAX_SIZE_PROMOTIONS);

    /**
     * Created on first call rather than at class load.
     */
    public static PromotionService getInstance(){
        if(sInstance == null){
            sInstance = new PromotionService();
        }

        return sInstance;
    }

    private PromotionService(){
        mConfiguration = AppConfig.getCurrentConfiguration();
        mHttpService = HttpService.getInstance();
        mParserService = ParserService.getInstance();
    }

    /**
     * NETWORK skips the cache read but still refreshes the cache through getDealDetailFromNetwork.
     * On a miss, NA falls through to the network, and any other type returns a new empty
     * DealDetail that is not cached. For example, code P, sort S and offset 20 look up "P_S_20".
     */
    public DealDetail getDealDetailsSync(String promotionCode , int offset , int resultCount , RequestDownloadType requestDownloadType , String sortOption){
        if(requestDownloadType == RequestDownloadType.NETWORK){
            return getDealDetailFromNetwork(promotionCode , offset , resultCount , sortOption);
        }

        DealDetail data = mCache.get(getCacheKey(promotionCode , sortOption , offset));
        if(data == null){
            if(requestDownloadType == RequestDownloadType.NA){
                data = getDealDetailFromNetwork(promotionCode , offset , resultCount , sortOption);
            }else{
                data = new DealDetail();
            }
        }

        return data;
    }

    /**
     * If a key for a later page (offset > 0) is already cached, an OKAY result replaces that
     * entry's deals and total in place. Otherwise only an OKAY result is cached, so a
     * failed page is fetched again next time. The fresh object is returned, not the merged entry.
     */
    DealDetail getDealDetailFromNetwork(String promotionCode , int offset , int resultCount , String sortOption) {
        String getPromotionsUrl = mConfiguration.getPromotionsUrl(promotionCode, offset, resultCount, sortOption);

        HttpResponse httpResponse = mHttpService.get(getPromotionsUrl);

        DealDetail dealDetail = mParserService.getDeals(httpResponse);

        String cacheKey = getCacheKey(promotionCode , sortOption , offset);
        // The three mCache.get calls mutate the cached object in place, so any caller still
        // holding that object sees the new deals list and count.
        if(mCache.get(cacheKey) != null && offset > 0 && dealDetail.getStatus().equals(BaseEntity.Status.OKAY)){
            mCache.get(cacheKey).getCurrentDealsList().clear();
            mCache.get(cacheKey).getCurrentDealsList().addAll(dealDetail.getCurrentDealsList());
            mCache.get(cacheKey).setTotalDealsCount(dealDetail.getTotalDealsCount());
        } else if (dealDetail.getStatus().equals(BaseEntity.Status.OKAY)) {
            mCache.put(cacheKey, dealDetail);
        }

        return dealDetail;
    }

    /**
     * Overwrites whatever is stored under the key, and puts the object without checking its
     * status.
     */
    public void setDealDetails(String promotionCode , DealDetail dealDetail , String sortOption , int offset){
        String cacheKey = getCacheKey(promotionCode , sortOption , offset);
        mCache.put(cacheKey , dealDetail);
    }

    /**
     * Removes only the offset-0 entry for this code and sort; cached pages at other offsets stay.
     * The method always returns true.
     */
    public boolean deleteOldCachedProduct(String promotionCode, String sortOption) {
        String cacheKey = getCacheKey(promotionCode , sortOption , 0);
        mCache.remove(cacheKey);
        return true;
    }

    /**
     * Plain concatenation, so a null part becomes the text "null". Code P, sort S and offset 0
     * give "P_S_0".
     */
    private String getCacheKey(String promotionCode , String sortOption , int offset){
        return promotionCode + "_" + sortOption + "_" + offset;
    }

    /**
     * A non-OKAY status yields a new empty list instead of parsing the body; child promotions are
     * never cached.
     */
    public List<Promotion> getChildPromotion(String promotionCode) {
        String childPromotionUrl = mConfiguration.getChildPromotions(promotionCode);

        HttpResponse response = mHttpService.get(childPromotionUrl);

        List<Promotion> promotionList;
        if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
            promotionList = mParserService.getChildPromotionList(response.getResponseBody());
        } else {
            promotionList = new ArrayList<>();
        }
        return promotionList;
    }
}
