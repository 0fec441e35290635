/*
 * Turns promotion deals fetched from PromotionService into CategoryDetails product lists and
 * decides when promotion views should refresh. getDealDetail fetches deals, converts the chosen
 * current, upcoming or expired lists into products tagged with deal properties, and caches all
 * three lists in mCachedPromotionItem. firePromotionUpdateViewCallbacks then checks the cached
 * lists against the clock, together with a five-minute timer, to decide whether to call the view
 * callbacks. One lazily created instance holds the cache and the timer.
 */
package com.lorretia.features;

import com.lorretia.common.DealLaunchType;
import com.lorretia.common.RequestDownloadType;
import com.lorretia.entities.BaseEntity.Status;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealDetail;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductDealProperties;
import com.lorretia.entities.Promotion;
import com.lorretia.services.PromotionService;
import com.lorretia.ui.callbacks.IUpdateViewCallback;
import com.lorretia.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionFeature {
    /**
     * Page size for the TSO calls, which always request offset 0, so only the first 20 deals are
     * read.
     */
    private static final int ITEMS_PER_PAGE = 20;
    private static PromotionFeature sInstance = null;
    /**
     * Holds the current, upcoming and expired deal lists from the last getDealDetail call;
     * firePromotionUpdateViewCallbacks checks them against the clock.
     */
    private Promotion mCachedPromotionItem;
    /**
     * Time of the last callback firing; it is set only when at least one callback runs.
     */
    private long mLatUpdateTime = 0;

    private PromotionFeature() {
        //Private constructor, since this class is used as a singleton
        mCachedPromotionItem = new Promotion();
    }

    /**
     * Method to return of PromotionFeature class object.
     *
     * @return returns PromotionFeature instance
     */
    public static PromotionFeature getInstance() {
        if (sInstance == null) {
            sInstance = new PromotionFeature();
        }
        return sInstance;
    }

    @Deprecated
    public DealDetail getTSOCachedDealDetail(String promoId) {
        // Reads with RequestDownloadType.NA, while getTSOProductList reads with CACHE.
        return PromotionService.getInstance().getDealDetailsSync(promoId, 0, ITEMS_PER_PAGE, RequestDownloadType.NA, "");
    }

    /**
     * Returns the TSO products of the given promotion, read from the cache.
     *
     * @return CategoryDetails holding the products
     */
    public CategoryDetails getTSOProductList(String promoId) {
        DealDetail dealDetail = PromotionService.getInstance().getDealDetailsSync(promoId, 0, ITEMS_PER_PAGE, RequestDownloadType.CACHE, "");
        // Passing NA here falls into the current-deals branch of getCategoryDetailsFromDeals, so
        // only current deals are listed. The reply's status is neither checked nor cached.
        return getCategoryDetailsFromDeals(promoId, dealDetail, DealLaunchType.NA);
    }

    /**
     * Returns CategoryDetails for category id, built from its deals.
     * For DealLaunchType.NA the current and upcoming deals are listed, followed by the expired ones
     * unless exclUpcomingFlag is set.
     *
     * @param offset   offset for the current dataset
     * @param limit    no of result on a page
     * @param category category id which you need to download data
     * @return CategoryDetails
     */

    public CategoryDetails getDealDetail(String category, int offset, int limit, RequestDownloadType downloadType,
                                         DealLaunchType dealLaunchType, boolean exclUpcomingFlag) {
        // Passes an empty seo url to the full overload.
        return getDealDetail("", category, offset, limit, downloadType, dealLaunchType, exclUpcomingFlag);
    }

    CategoryDetails getDealDetail(String seoUrl, String category, int offset, int limit, RequestDownloadType downloadType,
                                  DealLaunchType dealLaunchType, boolean exclUpcomingFlag) {
        CategoryDetails categoryDetails = new CategoryDetails();
        DealDetail dealDetail = PromotionService.getInstance().getDealDetailsSync(category, offset, limit, downloadType, seoUrl);

        if (dealDetail.getStatus().equals(Status.OKAY)) {

            if (dealLaunchType.equals(DealLaunchType.NA)) {

                // Order matters: current products come first, and upcoming and expired ones are
                // appended after them. The total item count stays the reply's total deal count,
                // not the product list length.
                categoryDetails = getCategoryDetailsFromDeals(category, dealDetail, DealLaunchType.CURRENT);

                addAdditionalDealDetails(categoryDetails, dealDetail, category, DealLaunchType.UPCOMING);

                if (!exclUpcomingFlag) {
                    addAdditionalDealDetails(categoryDetails, dealDetail, category, DealLaunchType.EXPIRED);
                }

            } else {
                categoryDetails = getCategoryDetailsFromDeals(category, dealDetail, dealLaunchType);
            }
        } else {
            // On a failed reply, the otherwise empty result carries the reply's status and errors.
            categoryDetails.setStatus(dealDetail.getStatus());
            categoryDetails.setErrors(dealDetail.getErrors());
        }
        // cached for the later update checks in firePromotionUpdateViewCallbacks
        mCachedPromotionItem.setDealsList(dealDetail.getCurrentDealsList());
        mCachedPromotionItem.setUpcomingDealsList(dealDetail.getUpcomingDealsList());
        mCachedPromotionItem.setExpiredDealsList(dealDetail.getExpiredDealsList());

        return categoryDetails;
    }

    public boolean deleteOldCachedProduct(String promoId) {
        // An empty string is passed as the last service argument, as setDealDetails also does.
        return PromotionService.getInstance().deleteOldCachedProduct(promoId, "");
    }

    public void setDealDetails(String promoId, DealDetail dealDetail, int totalItems) {
        PromotionService.getInstance().setDealDetails(promoId, dealDetail, "", totalItems);
    }

    public boolean firePromotionUpdateViewCallbacks(List<IUpdateViewCallback> listUpdateViewCallbacks) {
        boolean isUpdateFlag = false;

        List<Deal> productsList = mCachedPromotionItem.getDeals();
        // Ended current deals are checked first; upcoming deals are checked only if no current
        // deal has ended.
        isUpdateFlag = getUpdatePromotionFlag(productsList, false);
        if (!isUpdateFlag) {
            productsList = mCachedPromotionItem.getUpcomingDealsList();
            isUpdateFlag = getUpdatePromotionFlag(productsList, true);
        }

        /* Also update when at least 5 minutes have passed since the last update */
        if (DateUtils.getRemainingMinutes(mLatUpdateTime) * -1 >= 5) {
            isUpdateFlag = true;
        }

        /* Fire Callbacks if Flag is true */
        if (isUpdateFlag) {
            // With an empty callback list nothing runs and the timestamp is not updated, so the
            // five-minute rule stays true on the next call.
            for (IUpdateViewCallback callback : listUpdateViewCallbacks) {
                callback.updateData();
                mLatUpdateTime = DateUtils.getCurrentTime();
            }
        }
        return isUpdateFlag;
    }

    private boolean getUpdatePromotionFlag(List<Deal> dealList, boolean isUpcoming) {
        // Returns at the first matching deal, and an empty list gives false. A non-positive
        // difference from DateUtils.getDiffTime is taken to mean the start or end time has been
        // reached.
        for (Deal deal : dealList) {
            if (isUpcoming) {
              /* isUpcoming is True. it may now be a CURRENT Deal */
                if (DateUtils.getDiffTime(deal.getStartTime()) <= 0) {
                    return true;
                }
            } else {
              /* it may now be a EXPIRED Deal */
                if (DateUtils.getDiffTime(deal.getEndTime()) <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addAdditionalDealDetails(CategoryDetails categoryDetails, DealDetail dealDetail, String category, DealLaunchType dealType) {
        CategoryDetails categoryDetails1;
        categoryDetails1 = getCategoryDetailsFromDeals(category, dealDetail, dealType);
        // getCategoryDetailsFromDeals always sets OKAY, so in practice only the empty-list check
        // decides whether products are appended.
        if (categoryDetails1.getStatus().equals(Status.OKAY)) {
            if (categoryDetails1.getProductList().size() > 0) {
                categoryDetails.getProductList().addAll(categoryDetails1.getProductList());
            }
        }
    }

    private CategoryDetails getCategoryDetailsFromDeals(String category, DealDetail dealDetail, DealLaunchType dealType) {
        List<Deal> dealList;

        // Any type other than UPCOMING or EXPIRED, including NA and CURRENT, selects the current
        // deals.
        if (dealType.equals(DealLaunchType.UPCOMING)) {
            dealList = dealDetail.getUpcomingDealsList();
        } else if (dealType.equals(DealLaunchType.EXPIRED)) {
            dealList = dealDetail.getExpiredDealsList();
        } else {
            dealList = dealDetail.getCurrentDealsList();
        }

        List<Product> productList = new ArrayList<>();
        ProductDealProperties productDealProperties;
        CategoryDetails categoryDetails = new CategoryDetails();
        categoryDetails.setCategoryId(category);
        Product product;
        DealVariants variant;
        for (Deal deal : dealList) {
            // Deals without variants are skipped, and only the first variant of each deal is used.
            // For example, three deals of which one has no variants give two products, while the
            // total count still comes from the reply.
            if (deal.getVariants().size() > 0) {
                variant = deal.getVariants().get(0);
                productDealProperties = new ProductDealProperties(deal.getStartTime(), deal.getEndTime(), deal.getDealId(),
                        deal.getCouponCode(), variant.getVariantName(), deal.isPriceHidden(), deal.isDealMystery(),
                        deal.isDealTimeBoxed(), deal.getDealPrice(), variant.getDealDesc(), variant.getImages());
                productDealProperties.setDealLaunchType(dealType);
                product = variant.getProduct();
                // The deal properties are set on the Product taken from the variant before it is
                // added to the list.
                product.setDealProperties(productDealProperties);
                productList.add(product);
            }
        }

        categoryDetails.setStatus(Status.OKAY);
        categoryDetails.setProductList(productList);
        categoryDetails.setTotalItemCount(dealDetail.getTotalDealsCount());
        return categoryDetails;
    }

    public List<Promotion> getChildPromotion(String parentPromoId) {
        return PromotionService.getInstance().getChildPromotion(parentPromoId);
    }

}
