/*
 * Manages the startup payload: it loads the payload from the StartUpService cache or a fresh
 * fetch, and on a successful fresh fetch copies helpline numbers, app-version message state, the
 * manage-cards URL and a last-update time into the shared key-value table that the getters read.
 * Promotion deals and their variant products from either source are pushed into the
 * PromotionFeature and CategoryFeature caches. A scheduled refresh walks the cached promotions,
 * refetches refreshable sections when an interval has elapsed or a deal has expired, overlays them
 * on the cached wrapper and rewrites it as Gson JSON. Several entry points run on a new Thread and
 * report through ICallback from that thread.
 */
package com.lorretia.features;

import com.google.gson.Gson;
import com.lorretia.application.HS18Application;
import com.lorretia.entities.AppVersionStatus;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealDetail;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.FancyBanner;
import com.lorretia.entities.MerchandiseCategory;
import com.lorretia.entities.Product;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.RefreshedData;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.ShopByGrid;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.entities.StartupDataWrapper;
import com.lorretia.entities.TvChannelData;
import com.lorretia.services.StartUpService;
import com.lorretia.services.http.HttpService;
import com.lorretia.storage.database.SqlKeyValueTable;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.HomeTvViewProvider;
import com.lorretia.utils.DateUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class StartupFeature
{
    private static StartupFeature sInstance;

    /**
     * Key names under which startup values are kept in the key-value table. The getters read the
     * same keys that updateCustomerSupportData writes, so renaming one strands values that were
     * stored earlier.
     */
    private final String PDP_TV_CALL_NUMBER_DISPLAY = "pdp_tv_call_number_display";
    private final String LIVE_TV_CALL_NUMBER_DISPLAY = "live_tv_call_number_display";
    private final String SUPPORT_CALL_NUMBER_DISPLAY = "support_call_number_display";
    private final String PDP_TV_CALL_NUMBER = "pdp_tv_call_number";
    private final String LIVE_TV_CALL_NUMBER = "live_tv_call_number";
    private final String SUPPORT_CALL_NUMBER = "support_call_number";
    private final String CLICK_TO_CALL_NUMBER = "click_to_call_number";
    private final String LAST_UPDATE_TIME_KEY = "last_update_time_key";
    private final String APP_VERSION_STATUS_TYPE = "app_version_status";
    private final String APP_VERSION_STATUS_MGS = "app_version_status_mgs";
    private final String MANAGE_CARDS_URL = "manage_cards_url";
    /**
     * Threshold for shouldRefresh, which also reuses it as the fallback stored value.
     */
    private final int MIN_INTERVAL_MINUTES = 25;

    /**
     * Held in memory only, so it resets with the process and is never written to the table.
     */
    private boolean mDeepLinkingView;
    private final SqlKeyValueTable mKeyValueTable;

    public static StartupFeature getInstance()
    {
        if (sInstance == null)
            sInstance = new StartupFeature();

        return sInstance;
    }

    private StartupFeature()
    {
        // The table reference is fixed at first use, to whatever the application returns at that
        // moment.
        mKeyValueTable = HS18Application.getKeyValueTable();
    }

    /**
     * Synchronous path. A cached wrapper with OKAY status only has its promotion deals and
     * products pushed into the feature caches; helpline and version data are not rewritten and the
     * update time is not stamped. Any other status falls back to a blocking fresh fetch.
     */
    public StartUpDetails getCacheData()
    {
        StartupDataWrapper result = StartUpService.getInstance().getCachedData();
        if (result.getStatus().equals(BaseEntity.Status.OKAY))
        {
            updatePromotionDetails(result);
            return result.getStartUpDetails();
        }
        else
        {
            return getFreshData();
        }
    }

    /**
     * Runs on a new thread and invokes the callback from it, so the callback code runs off the
     * caller's thread. A cache miss continues into getFreshData(callback) on the same worker
     * thread.
     */
    public void getCachedData(final ICallback<StartUpDetails, ResponseError> callback)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                StartupDataWrapper result = StartUpService.getInstance().getCachedData();
                if (result.getStatus().equals(BaseEntity.Status.OKAY))
                {
                    updatePromotionDetails(result);
                    callback.success(result.getStartUpDetails());
                }
                else
                    getFreshData(callback);
            }
        }).start();
    }

    /**
     * Calls success in both outcomes. On failure, the returned details carry the wrapper's status
     * and errors instead of OKAY, so callers must check getStatus. Only a successful fetch stores
     * the derived data and the current time under LAST_UPDATE_TIME_KEY, which shouldRefresh reads.
     */
    public void getFreshData(ICallback<StartUpDetails, ResponseError> callback)
    {
        StartupDataWrapper result = StartUpService.getInstance().getFreshData();
        if (result.getStatus().equals(BaseEntity.Status.OKAY))
        {
            updateDetails(result);
            result.getStartUpDetails().setStatus(BaseEntity.Status.OKAY);
            mKeyValueTable.set(LAST_UPDATE_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }
        else
        {
            result.getStartUpDetails().setStatus(result.getStatus());
            result.getStartUpDetails().setErrors(result.getErrors());
        }
        callback.success(result.getStartUpDetails());
    }

    /**
     * Same flow as the callback version, but it returns the details directly on the caller's
     * thread.
     */
    public StartUpDetails getFreshData()
    {
        StartupDataWrapper  result = StartUpService.getInstance().getFreshData();
        if (result.getStatus().equals(BaseEntity.Status.OKAY))
        {
            updateDetails(result);
            result.getStartUpDetails().setStatus(BaseEntity.Status.OKAY);
            mKeyValueTable.set(LAST_UPDATE_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }
        else
        {
            result.getStartUpDetails().setStatus(result.getStatus());
            result.getStartUpDetails().setErrors(result.getErrors());
        }
        return  result.getStartUpDetails();
    }

    /**
     * Order matters here. updateAppUpdateMessage reads the timestamp stored under the message ID
     * before updateCustomerSupportData overwrites it with the current time, and it may replace the
     * version status that updateCustomerSupportData then persists.
     */
    private void updateDetails(StartupDataWrapper result)
    {
        updatePromotionDetails(result);
        updateAppUpdateMessage(result);
        updateCustomerSupportData(result);
    }

    public boolean shouldRefresh()
    {
        // With no stored time, the fallback "25" is parsed as a millisecond timestamp, the same
        // way a stored value is. A refresh is due when DateUtils reports a day change or a
        // difference of at least MIN_INTERVAL_MINUTES: a difference of 30 gives 30 ≥ 25 and
        // returns true, while 10 returns false unless the day changed.
        String datetime = mKeyValueTable.get(LAST_UPDATE_TIME_KEY, String.valueOf(MIN_INTERVAL_MINUTES));
        long last_update = Long.parseLong(datetime);
        long diff = DateUtils.getDifferenceTimeInMinFromNow(last_update);
        return (DateUtils.isDayChanged(last_update) || (diff >= MIN_INTERVAL_MINUTES));
    }

    public String getPDPCallNo()
    {
        return mKeyValueTable.get(PDP_TV_CALL_NUMBER);
    }

    public String getPDPDisplayCallNo()
    {
        return mKeyValueTable.get(PDP_TV_CALL_NUMBER_DISPLAY);
    }

    public String getLiveTVCallNo()
    {
        return mKeyValueTable.get(LIVE_TV_CALL_NUMBER);
    }

    public String getLiveTVDisplayCallNo()
    {
        return mKeyValueTable.get(LIVE_TV_CALL_NUMBER_DISPLAY);
    }

    public String getSupportCallNo()
    {
        return mKeyValueTable.get(SUPPORT_CALL_NUMBER);
    }

    public String getClickToCallNo()
    {
        return mKeyValueTable.get(CLICK_TO_CALL_NUMBER);
    }

    public String getSupportDisplayCallNo()
    {
        return mKeyValueTable.get(SUPPORT_CALL_NUMBER_DISPLAY);
    }

    /**
     * Converts the stored type name, written with name() in updateCustomerSupportData, back
     * through AppVersionStatus.getMessageType.
     */
    public AppVersionStatus.AppVersionType getAppVersionStatus()
    {
        String messageType = mKeyValueTable.get(APP_VERSION_STATUS_TYPE);
        return AppVersionStatus.getMessageType(messageType);
    }

    public String getAppVersionMessage()
    {
        return mKeyValueTable.get(APP_VERSION_STATUS_MGS);
    }

    /**
     * The screen name itself is the table key, so it shares a namespace with the fixed keys above.
     */
    public void setHelpDialogShown(String screenName)
    {
        mKeyValueTable.set(screenName, "true");
    }
    public boolean showHelpDialog(String screenName)
    {
        // A screen shows help only while nothing but whitespace is stored under its name and no
        // deep-link view is active. Once setHelpDialogShown stores "true", this returns false.
        return mKeyValueTable.get(screenName).trim().isEmpty() && !getDeepLinkingView();
    }
    public void setDeepLinkingView(boolean deepLinkingView) { mDeepLinkingView = deepLinkingView; }
    public boolean getDeepLinkingView() {return mDeepLinkingView;}

    public String getManageCardsUrl()
    {
        // Returns the web URL saved by the last successful fresh fetch, trimmed.
        return mKeyValueTable.get(MANAGE_CARDS_URL).trim();
    }

    public Map<String, String> getApplicationHeaders()
    {
        return HttpService.getInstance().getApplicationHeaders();
    }


    private void updatePromotionDetails(StartupDataWrapper result)
    {
        for(Promotion promotion: result.getStartUpDetails().getPromotions())
        {
            // Promotions without deals, and those whose web promo type is exactly "SUPERDEALS",
            // stay out of the deal and product caches.
            if(promotion.hasDeals() && !promotion.getConfig().getWebPromoType().equals("SUPERDEALS"))
            {
                updateDeals(promotion);
                updateProductDetails(promotion);
            }
        }
    }

    private void updateDeals(Promotion result)
    {
        // The current, upcoming and expired lists go into one DealDetail marked OKAY, which is
        // stored in PromotionFeature under the promo code.
        String promoId = result.getConfig().getPromoCode();
        DealDetail dealDetail = new DealDetail();
        dealDetail.setCurrentDealsList(result.getDeals());
        dealDetail.setUpcomingDealsList(result.getUpcomingDealsList());
        dealDetail.setExpiredDealsList(result.getExpiredDealsList());
        dealDetail.setStatus(BaseEntity.Status.OKAY);
        PromotionFeature.getInstance().setDealDetails(promoId, dealDetail, 0);
    }

    private void updateProductDetails(Promotion result)
    {
        // Each variant's product is marked OKAY and saved in CategoryFeature by product ID. A
        // product shared by several variants or deals is saved once per occurrence, with the later
        // save coming last.
        for(Deal deal: result.getDeals())
        {
            Product product;
            for(DealVariants dealVariant: deal.getVariants())
            {
                product = dealVariant.getProduct();
                product.setStatus(BaseEntity.Status.OKAY);
                CategoryFeature.getInstance().saveProduct(product.getId(), product);
            }
        }
    }

    /**
     * Copies the helpline call and display numbers, the version message and the manage-cards URL
     * into the table, using the details of a successful fresh fetch.
     */
    private void updateCustomerSupportData(StartupDataWrapper result)
    {
        StartUpDetails startUpDetails = result.getStartUpDetails();
        AppVersionStatus  appVersionStatus = result.getAppVersionStatus();

        mKeyValueTable.set(PDP_TV_CALL_NUMBER, startUpDetails.getHelpLineDetails().getPdpTvCallDetails().getCallNumber());
        mKeyValueTable.set(PDP_TV_CALL_NUMBER_DISPLAY, startUpDetails.getHelpLineDetails().getPdpTvCallDetails().getDisplayNumber());

        mKeyValueTable.set(LIVE_TV_CALL_NUMBER, startUpDetails.getHelpLineDetails().getLiveTvCallDetails().getCallNumber());
        mKeyValueTable.set(LIVE_TV_CALL_NUMBER_DISPLAY, startUpDetails.getHelpLineDetails().getLiveTvCallDetails().getDisplayNumber());

        mKeyValueTable.set(CLICK_TO_CALL_NUMBER, startUpDetails.getHelpLineDetails().getSupportCallDetails().getClickToCallNumber());
        mKeyValueTable.set(SUPPORT_CALL_NUMBER, startUpDetails.getHelpLineDetails().getSupportCallDetails().getCallNumber());
        mKeyValueTable.set(SUPPORT_CALL_NUMBER_DISPLAY, startUpDetails.getHelpLineDetails().getSupportCallDetails().getDisplayNumber());

        // Stores the version status as it stands after updateAppUpdateMessage, so a suppressed
        // message writes the values of the empty replacement status.
        mKeyValueTable.set(APP_VERSION_STATUS_TYPE, appVersionStatus.getMessageType().name());
        mKeyValueTable.set(APP_VERSION_STATUS_MGS, appVersionStatus.getMessage());
        // Stamps the current time under the message ID. updateAppUpdateMessage reads this stamp on
        // the next fresh fetch to decide whether to show the message again.
        mKeyValueTable.set(appVersionStatus.getMessageId(), String.valueOf(Calendar.getInstance().getTimeInMillis()));

        mKeyValueTable.set(MANAGE_CARDS_URL, startUpDetails.getManageCardDisplayData().getWebUrl());
    }

    private void updateAppUpdateMessage(StartupDataWrapper result)
    {
        // A missing ID key defaults to "0", so a message never stamped before gives msgDate 0 and
        // is left untouched.
        long msgDate = Long.parseLong(mKeyValueTable.get(result.getAppVersionStatus().getMessageId(), "0"));
        if (msgDate > 0)
        {
            // Frequency -1 keeps the message every time, and 0 shows it once by replacing it with
            // an empty AppVersionStatus. Any other value suppresses it while no more than
            // frequency × 60 minutes have passed.
            if (result.getAppVersionStatus().getFrequency() == -1.0f)
                return;
            else if (result.getAppVersionStatus().getFrequency() == 0)
                result.setAppVersionStatus(new AppVersionStatus());
            else
            {
                // frequency is given in hours
                long diffMinutes = (Calendar.getInstance().getTimeInMillis() - msgDate) / (60 * 1000);
                // For example, with frequency 2 and the message last stamped 90 minutes ago, 90 ≤
                // 120, so it is replaced; at 121 minutes it is kept.
                if (diffMinutes <= (result.getAppVersionStatus().getFrequency() * 60))
                    result.setAppVersionStatus(new AppVersionStatus());
            }
        }
    }

    public void scheduleCachedDataRefresh(final ICallback<StartUpDetails, ResponseError> callback)
    {
        // Works from getCacheData, which can itself block on a fresh fetch. Promotions with
        // REFRESH_INTERVAL_NA are skipped. The callback fires at most once, for the first refresh
        // that returns OKAY details, and later promotions are not refreshed after that. If no
        // refresh succeeds, the callback is never invoked.
        new Thread(() ->{
            StartUpDetails startUpDetails;
            boolean expired = false ;
            for(Promotion promotion : getCacheData().getPromotions()){
                int refreshIntervalTime = promotion.getConfig().getRefreshIntervalMins();
                if(refreshIntervalTime==PromoConfig.REFRESH_INTERVAL_NA)
                {
                    continue;
                }
                if(!expired)
                {
                    startUpDetails =scheduleRefreshPromotion(promotion);
                    if(startUpDetails!=null && startUpDetails.getStatus().equals(BaseEntity.Status.OKAY))
                    {
                        expired = true;
                        callback.success(startUpDetails);
                    }


                }
            }

        }).start();

    }

    private StartUpDetails scheduleRefreshPromotion(Promotion promotion)
    {
        int refreshIntervalMinutes = promotion.getConfig().getRefreshIntervalMins();
        // Converts minutes to milliseconds; for example, 15 becomes 900,000.
        long refreshIntervalTime = refreshIntervalMinutes*60*1000;
        StartUpDetails startUpDetails = null;
        boolean refreshed = false ;
        // Parent promotions and the "ON_AIR" promo code are not refreshed here and yield null.
        if (promotion.getConfig().isParent() || promotion.getConfig().getPromoCode().equals("ON_AIR"))
        {
            return startUpDetails;
        }
        else {
            long lastSyncTime = promotion.getConfig().getLastSyncTime();
            // The time-based refresh takes priority. With a 15-minute interval and a last sync 20
            // minutes ago, lastSync + 900,000 < now, so the parent promo's data is refetched;
            // otherwise deal expiry is checked instead. Both paths reset
            // HomeTvViewProvider.mExpanded, even when nothing was fetched.
            if((refreshIntervalTime+lastSyncTime)<Calendar.getInstance().getTimeInMillis()){
                startUpDetails = updateCachedData(promotion.getConfig().getParentPromoCode());
                refreshed = true;
                HomeTvViewProvider.mExpanded = false;
            }
            if(!refreshed)
            {
                startUpDetails = scheduleRefreshDeal(promotion.getDeals(),promotion.getConfig().getParentPromoCode());
                HomeTvViewProvider.mExpanded = false;
            }
        }

        return startUpDetails;
    }

    private StartUpDetails scheduleRefreshDeal(List<Deal> dealsList, String parentPromoCode)
    {
        StartUpDetails startUpDetails = null;
        // Refetches once, on the first expired deal, and stops there; if no deal has expired, the
        // result is null.
        for(Deal deal : dealsList){
            if(deal.isDealExpired()){
                startUpDetails = updateCachedData(parentPromoCode);
                break;
            }
        }
        return startUpDetails;
    }

    /**
     * Overlays the refreshed promotions, merchandise categories, shop-by grid and fancy banner
     * onto the cached wrapper, keeping its other sections, then writes the whole wrapper back as
     * Gson JSON through storeInFile. The returned details are the merged cached ones, carrying
     * whatever status they were cached with.
     */
    public StartUpDetails updateCachedData( String promoId)
    {
        StartUpService startUpService = StartUpService.getInstance();
        RefreshedData refreshedData = startUpService.getRefreshableData(promoId);
        List<Promotion> promotionsList= refreshedData.getPromotions();
        List<MerchandiseCategory>  merchandiseCategoryList = refreshedData.getMerchandiseCategory();
        ShopByGrid newShopByGrid = refreshedData.getShopByGridData();
        FancyBanner fancyBanner =  refreshedData.getFancyBanner();

        StartupDataWrapper result = startUpService.getCachedData();

        result.getStartUpDetails().setPromotionItems(promotionsList);
        result.getStartUpDetails().setMerchandiseCategory(merchandiseCategoryList);
        result.getStartUpDetails().setShopByGrid(newShopByGrid);
        result.getStartUpDetails().setFancyBanner(fancyBanner);

        Gson gson = new Gson();
        String json = gson.toJson(result);

        startUpService.storeInFile(json);

        return result.getStartUpDetails();
    }

    /**
     * Performs the same merge and write on a new thread, then calls success from that thread;
     * there is no error path.
     */
    public void updateCachedData( final String promoId, final ICallback<StartUpDetails,String> callback){

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                StartUpService startUpService = StartUpService.getInstance();
                RefreshedData refreshedData = startUpService.getRefreshableData(promoId);
                List<Promotion> promotionsList = refreshedData.getPromotions();
                List<MerchandiseCategory> merchandiseCategoryList = refreshedData.getMerchandiseCategory();
                ShopByGrid newShopByGrid = refreshedData.getShopByGridData();
                FancyBanner fancyBannerList = refreshedData.getFancyBanner();

                StartupDataWrapper result = startUpService.getCachedData();

                result.getStartUpDetails().setPromotionItems(promotionsList);
                result.getStartUpDetails().setMerchandiseCategory(merchandiseCategoryList);
                result.getStartUpDetails().setShopByGrid(newShopByGrid);
                result.getStartUpDetails().setFancyBanner(fancyBannerList);

                Gson gson = new Gson();
                String json = gson.toJson(result);

                startUpService.storeInFile(json);

                callback.success(result.getStartUpDetails());
            }
        }).start();

    }
    /**
     * Replaces only the channel data in the cached wrapper, rewrites the stored JSON and returns
     * the updated details.
     */
    public StartUpDetails updateLiveTvCachedData(TvChannelData tvChannelData){

        StartupDataWrapper result = StartUpService.getInstance().getCachedData();

        result.getStartUpDetails().setChannelDataList(tvChannelData);

        Gson gson = new Gson();
        String json = gson.toJson(result);

        StartUpService.getInstance().storeInFile(json);

        return result.getStartUpDetails();
    }

    public TvChannelData getHomeLiveTvData(){
        return StartUpService.getInstance().getHomeLiveTvData();
    }


}
