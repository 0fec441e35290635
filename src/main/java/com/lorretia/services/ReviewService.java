/*
 * Loads rating and review pages for products, submits reviews, likes or reports reviews, and
 * tracks whether the user has already reviewed a product. Two in-memory maps hold state: review
 * pages keyed by product, sort, offset and count, and a per-product reviewed flag. Only OKAY
 * results are stored in either map, so failures are retried on the next call. A successful
 * submitReview sets the product's flag and empties the page cache, so the next getAllReview goes
 * back to the network.
 */
package com.lorretia.services;

import com.lorretia.application.AppConfig;
import com.lorretia.application.IConfiguration;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.MyReviews;
import com.lorretia.entities.ProductReviewed;
import com.lorretia.entities.RatingAndReviewDetail;
import com.lorretia.entities.ReviewDetails;
import com.lorretia.entities.SuccessResponse;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.services.http.HttpService;
import com.lorretia.services.parser.ParserService;

import java.util.HashMap;
import java.util.Map;

public class ReviewService {

    /**
     * YES and NO are the two values getLikeProductReviewUrl receives for a like or a dislike.
     */
    private static final String YES = "YES";

    private static final String NO = "NO";

    /**
     * Form field names sent to the server. Listing and isAlreadyReviewed send the id under
     * PRODUCT_ID_KEY, while submitReview sends it under PRODUCT_CODE_KEY.
     */
    private static final String PRODUCT_ID_KEY = "productId";

    private static final String RESULT_COUNT_KEY = "numberOfResult";

    private static final String OFFSET_KEY = "offset";

    private static final String RATING_KEY = "rating";

    private static final String USER_NAME_KEY = "userName";

    private static final String TITLE_KEY = "title";

    private static final String COMMENT_KEY = "comment";

    private static final String PRODUCT_CODE_KEY = "productCode";

    private static final String SORT_OPTION_KEY = "sortOption";

    /**
     * Joins the parts of page-cache keys; it is never sent to the server.
     */
    private static final String KEY_SEPARATOR = "_";

    private static ReviewService sInstance;

    private IConfiguration mConfiguration;

    private HttpService mHttpService;

    private ParserService mParserService;

    /**
     * Keyed by getUniqueKey and filled only with OKAY pages. A cached page stays until the process
     * ends or a review is submitted.
     */
    private HashMap<String , RatingAndReviewDetail> mCacheMap;

    /**
     * Maps a product id to whether it has been reviewed. It is filled from OKAY isAlreadyReviewed
     * replies and from successful submits, and emptied only by the clearAlreadyReviewCache
     * methods.
     */
    private HashMap<String , Boolean> mAlreadyReviewCache;

    /**
     * Created on first call.
     */
    public static ReviewService getInstance(){
        if(sInstance == null){
            sInstance = new ReviewService();
        }

        return sInstance;
    }

    private ReviewService(){
        mConfiguration = AppConfig.getCurrentConfiguration();
        mHttpService = HttpService.getInstance();
        mParserService = ParserService.getInstance();
        mCacheMap = new HashMap<>();
        mAlreadyReviewCache = new HashMap<>();
    }

    /**
     * An empty sort option means no sortOption field is sent and the shorter cache key is used.
     */
    public RatingAndReviewDetail getAllReview(String productId , int offset , int numberOfResults){
        return getAllReview(productId , offset , numberOfResults , "");
    }

    /**
     * Returns the cached page when present. Otherwise it fetches from the network and stores the
     * page only if its status is OKAY; a failed result is still returned, just not kept. For
     * example, product p with offset 10 and 5 results uses key "p_10_5".
     */
    public RatingAndReviewDetail getAllReview(String productId , int offset , int numberOfResults , String sortOption){
        String key = getUniqueKey(productId , offset , numberOfResults , sortOption);

        RatingAndReviewDetail data = mCacheMap.get(key);

        if(data == null){
            data = fetchReviewsFromNetwork(productId , offset , numberOfResults , sortOption);

            if(data.getStatus() == BaseEntity.Status.OKAY)
                mCacheMap.put(key , data);
        }

        return data;
    }

    /**
     * Posts the listing parameters to the review URL; all caching is done by the caller,
     * getAllReview.
     */
    private RatingAndReviewDetail fetchReviewsFromNetwork(String productId , int offset
            , int numberOfResults , String sortOption){

        String getProductReviewUrl = mConfiguration.getProductReviewUrl();

        HashMap<String , String> params = prepareParameters(productId
                , offset , numberOfResults , sortOption);

        HttpResponse httpResponse = mHttpService.post(getProductReviewUrl , params);

        return mParserService.getAllProductReview(httpResponse);
    }

    private HashMap<String , String> prepareParameters(String productId
            , int offset , int numberOfResults , String sortOption){

        HashMap<String , String> params = new HashMap<>();

        params.put(PRODUCT_ID_KEY , productId);
        params.put(RESULT_COUNT_KEY , String.valueOf(numberOfResults));
        params.put(OFFSET_KEY , String.valueOf(offset));

        // sortOption must not be null because isEmpty is called on it; an empty value leaves the
        // sort field out.
        if(!sortOption.isEmpty())
            params.put(SORT_OPTION_KEY , sortOption);

        return params;
    }

    /**
     * Only an OKAY response that also reports success marks the product as reviewed. After that,
     * isAlreadyReviewed answers true without a request, and the cached review pages are dropped so
     * the new review is listed.
     */
    public SuccessResponse submitReview(ReviewDetails reviewDetails){
        String submitReviewUrl = mConfiguration.submitProductReview();

        // Initial capacity 7 for the five fields put below.
        HashMap<String , String> params = new HashMap<>(7);

        params.put(USER_NAME_KEY , reviewDetails.getUserName());
        params.put(TITLE_KEY , reviewDetails.getTitle());
        params.put(RATING_KEY , String.valueOf(reviewDetails.getUserRating()));
        params.put(COMMENT_KEY , reviewDetails.getReview());
        params.put(PRODUCT_CODE_KEY , reviewDetails.getProductId());

        HttpResponse httpResponse = mHttpService.post(submitReviewUrl , params);

        SuccessResponse successResponse = mParserService.parseSuccessResponse(httpResponse);

        if(successResponse.getStatus().equals(BaseEntity.Status.OKAY)){
            if(successResponse.isResponseSuccess()){
                // The flag is stored under getProductId, the same id isAlreadyReviewed looks up.
                // clear() drops cached pages for every product, not just this one.
                mAlreadyReviewCache.put(reviewDetails.getProductId() , true);
                mCacheMap.clear();
            }
        }

        return successResponse;
    }

    /**
     * The boolean picks YES or NO for the URL, which is then sent as a GET. Neither cache changes,
     * so a cached page still shows the old like counts.
     */
    public SuccessResponse rateReviw(String reviewCode , boolean likeDislike) {
        String rateReviewUrl = mConfiguration.getLikeProductReviewUrl(reviewCode , likeDislike ? YES : NO);

        HttpResponse httpResponse = mHttpService.get(rateReviewUrl);

        return mParserService.parseSuccessResponse(httpResponse);
    }

    /**
     * A GET on the abuse URL for this review; neither cache is touched.
     */
    public SuccessResponse reportAbuse(String reviewCode) {
        String reportAbuseUrl = mConfiguration.getReportAbuseUrl(reviewCode);

        HttpResponse httpResponse = mHttpService.get(reportAbuseUrl);

        return mParserService.parseSuccessResponse(httpResponse);
    }

    /**
     * Two formats: without a sort it is id_offset_count, and with a sort it is
     * id_sort_offset_count, so product p, sort S, offset 0 and count 10 give "p_S_0_10".
     */
    private String getUniqueKey(String productId , int offset , int nResults , String sortOption){
        if(sortOption.isEmpty())
            return productId + KEY_SEPARATOR + offset + KEY_SEPARATOR + nResults;
        else
            return productId + KEY_SEPARATOR + sortOption + KEY_SEPARATOR
                + offset + KEY_SEPARATOR + nResults;
    }

    /**
     * A cached flag, true or false, is answered locally with a new ProductReviewed marked OKAY and
     * no request. On a miss it posts the product id and caches the result only if its status is
     * OKAY.
     */
    public ProductReviewed isAlreadyReviewed(String productId) {
        Boolean data = mAlreadyReviewCache.get(productId);
        ProductReviewed productReviewed;

        if (data != null) {

            productReviewed = new ProductReviewed(data);
            productReviewed.setStatus(BaseEntity.Status.OKAY);

        } else {
            String alreadyReviewedUrl = mConfiguration.getIsAlreadyReviewedUrl();
            HashMap<String, String> params = new HashMap<>(1);
            params.put(PRODUCT_ID_KEY, productId);

            HttpResponse httpResponse = mHttpService.post(alreadyReviewedUrl, params);
            productReviewed = mParserService.isAlreadyReviewed(httpResponse);

            if (productReviewed.getStatus().equals(BaseEntity.Status.OKAY)) {
                mAlreadyReviewCache.put(productId, productReviewed.isReview());
            }
        }
        return productReviewed;
    }

    /**
     * Drops one product's flag so the next isAlreadyReviewed call asks the server again.
     */
    public void clearAlreadyReviewCache(String productCode) {
        mAlreadyReviewCache.remove(productCode);
    }


    /**
     * Drops every product's flag; the review page cache is left as it is.
     */
    public void clearAlreadyReviewCache() {
        mAlreadyReviewCache.clear();
    }

    /**
     * Never cached: each call makes a fresh request for the given offset and page size.
     */
    public MyReviews getMyReviews(int offset, int numberOfResults) {
        return fetchMyReviews(offset , numberOfResults);
    }

    private MyReviews fetchMyReviews(int offset , int numberOfResults) {
        String getMyReviewsUrl = mConfiguration.getMyReviewsUrl();


        Map<String , String> params = getMyReviewsParameters(offset , numberOfResults);

        HttpResponse response = mHttpService.post(getMyReviewsUrl , params);

        return mParserService.getMyReviews(response);
    }

    /**
     * Sends only the paging fields, with no product id or sort option, unlike prepareParameters.
     */
    private Map<String, String> getMyReviewsParameters(int offset , int numberOfResults) {
        HashMap<String , String> params = new HashMap<>();

        params.put(RESULT_COUNT_KEY , String.valueOf(numberOfResults));
        params.put(OFFSET_KEY , String.valueOf(offset));

        return params;
    }
}
