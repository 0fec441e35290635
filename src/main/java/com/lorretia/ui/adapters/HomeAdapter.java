/*
 * Turns StartUpDetails into an ordered list of home-screen tiles, each a single-entry map from a
 * viewTileType to its data, and renders them in a RecyclerView. formatDataForPromotion sorts
 * promotions into buckets by web promo type, then appends tiles in a fixed order: slider, TSO, the
 * first six shop-by-category stores, TV channels, super deals, merchandise categories and leftover
 * stores. Banners are woven in through the shared stepCounter, and any still unused are appended
 * at the end. getItemViewType returns the ordinal of a tile's key, onCreateViewHolder maps that
 * ordinal to a layout and view provider, and onBindViewHolder hands the tile map to the matching
 * provider. The live video URL is read from the key-value table at construction and again on
 * updateVideoUrl, and is passed to the video provider on each bind.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.common.DatabaseKeyValueKeys;
import com.lorretia.entities.ChannelsDeal;
import com.lorretia.entities.MerchandiseCategory;
import com.lorretia.entities.Offer;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.ShopByGrid;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.entities.TvChannelData;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.components.BannerSliderViewProvider;
import com.lorretia.ui.components.MerchandiseViewProvider;
import com.lorretia.ui.components.MobileSliderViewProvider;
import com.lorretia.ui.components.ShopByStoreViewProvider;
import com.lorretia.ui.components.SuperDealsViewProvider;
import com.lorretia.ui.components.TSOViewProvider;
import com.lorretia.ui.components.VideoViewProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Every element holds exactly one entry, and getViewType relies on that to find the tile's
     * type.
     */
    private ArrayList<HashMap<viewTileType, Object>> mHomeItemsArray;
    public static HashMap<Integer, Integer> map = new HashMap<>();
    private Activity mActivity;
    /**
     * Index of the next unused banner promotion; it is reset at the start of
     * formatDataForPromotion and advanced only by addBannerItem.
     */
    int stepCounter = 0;
    /**
     * Live video URL, handed to VideoViewProvider on every bind.
     */
    private String url;

    /**
     * The ordinals double as RecyclerView view types: MOBILE_SLIDER 0, LIVE_TV 1, TSO 2, SDEALS 3,
     * SHOP_BY_CATEGORY 4, MERCHANDISE_CATEGORY 5, TITLE 6, DEFAULT 7, BANNER 8, TV 9. Reordering
     * the constants breaks the switch in onCreateViewHolder. LIVE_TV, TITLE and DEFAULT have no
     * case there, but formatDataForPromotion never emits them.
     */
    public enum viewTileType {
        MOBILE_SLIDER, LIVE_TV, TSO, SDEALS,SHOP_BY_CATEGORY,MERCHANDISE_CATEGORY, TITLE, DEFAULT ,BANNER, TV
    }

    private IAddToCartButtonCallback mAddToCartButtonCallback;

    public HomeAdapter(Activity activity, ICustomViewClick<Offer> customViewClick,IAddToCartButtonCallback callback, StartUpDetails startUpDetails) {
        mActivity = activity;

        String liveVideoUrl = HS18Application.getKeyValueTable().get(DatabaseKeyValueKeys.LIVE_VIDEO_URL.name());
        url = liveVideoUrl;
        formatDataForPromotion(startUpDetails);
        mAddToCartButtonCallback = callback;
    }

    /**
     * Video tiles that are already bound keep the old URL until they are bound again; this method
     * does not notify the adapter.
     */
    public void updateVideoUrl(){
        String liveVideoUrl = HS18Application.getKeyValueTable().get(DatabaseKeyValueKeys.LIVE_VIDEO_URL.name());
        url = liveVideoUrl;
    }

    /**
     * Replaces the whole tile list; a caller using it after construction must notify the adapter
     * itself.
     */
    public ArrayList<HashMap<viewTileType, Object>> formatDataForPromotion(StartUpDetails startUpDetails) {

        mHomeItemsArray = new ArrayList<HashMap<viewTileType, Object>>();

        List<Promotion> app_promotions = startUpDetails.getPromotions();

        ArrayList<Promotion> mobileSliderArray = new ArrayList<>();
        ArrayList<Promotion> tsoArray = new ArrayList<>();
        ArrayList<Promotion> superDeals = new ArrayList<>();
        ArrayList<Promotion> bannerItems = new ArrayList<>();

        //Sort all Promotions in Mobile config for arrangement in respective Lists
        stepCounter = 0;
        // Matching is exact and case-sensitive, and promotions of any other type are dropped.
        // Every promotion must have a config with a non-null web promo type, or equals throws.
        for (Promotion promo : app_promotions) {
            if (promo.getConfig().getWebPromoType().equals("MOBILE_SLIDER")) {
                mobileSliderArray.add(promo);
            } else if (promo.getConfig().getWebPromoType().equals("TSV")) {
                tsoArray.add(promo);
            } else if (promo.getConfig().getWebPromoType().equals("SUPERDEALS")) {
                superDeals.add(promo);
            } else if (promo.getConfig().getWebPromoType().equals("MOB_OFFERS")){
             // Banners keep their incoming order, since stepCounter hands them out from index 0
             // upward.
             bannerItems.add(promo);
            }
        }

        // Mobile Slider
        if (mobileSliderArray.size()>0)
        {
            HashMap<viewTileType, Object> item = new HashMap<>();
            item.put(viewTileType.MOBILE_SLIDER, mobileSliderArray);
            mHomeItemsArray.add(item);
        }
        // TSO
        if (tsoArray.size()> 0)
        {
            HashMap<viewTileType, Object> item = new HashMap<>();
            item.put(viewTileType.TSO, tsoArray);
            mHomeItemsArray.add(item);
        }

        // Shop By Category
        ArrayList<Store> stores = new ArrayList<Store>();
        ArrayList<Store> leftOverStores = new ArrayList<Store>();
        HashMap<viewTileType, Object> shopbycategoryitem = new HashMap<>();
        ShopByGrid shopByGrid = startUpDetails.getShopByGridData();

        String header="";
        Boolean isHeaderViewNeeded = false;
        if (shopByGrid !=null) {
            Boolean isViewAllBttnVisible = true;
            // Only item 0 carries the grid title and header flag. Its view-all flag is also copied
            // to every later store, because isViewAllBttnVisible is set only at i == 0.
            for (int i=0;i<shopByGrid.getGridItems().size();i++) {
                if(i==0){
                    header = shopByGrid.getGridTitle();
                    isHeaderViewNeeded = true;
                     isViewAllBttnVisible = shopByGrid.isViewAllVisible();
                }else{
                    isHeaderViewNeeded = false;
                    header ="";
                }
                Store st = new Store(isHeaderViewNeeded, isViewAllBttnVisible,header, shopByGrid.getGridItems().get(i));
                // Example: 9 grid items put indices 0-5 in the top tile and 6-8 in the leftover
                // tile. Store 6 leads the leftover tile without a header, since only i == 0 gets
                // one.
                if(i<6) {
                    stores.add(st);
                }else{
                    leftOverStores.add(st);
                }
            }
        }
        // This tile is added even when the grid is null or empty, in which case it holds an empty
        // list.
        shopbycategoryitem.put(viewTileType.SHOP_BY_CATEGORY, stores);
        mHomeItemsArray.add(shopbycategoryitem);

        //TV
        TvChannelData tvChannelData = startUpDetails.getChannelDataList();
        // The TV tile is added only when there is at least one channel deal; otherwise it is
        // skipped.
        if(tvChannelData !=null){
            List<ChannelsDeal> channelsDealList =  tvChannelData.getChannelsDeal();
            if(channelsDealList != null&&channelsDealList.size()>0) {
                HashMap<viewTileType, Object> tvItem = new HashMap<>();
                tvItem.put(viewTileType.TV, channelsDealList);
                mHomeItemsArray.add(tvItem);
            }
        }

        // Super Deals Category
        if (superDeals.size() > 0)
        {
            HashMap<viewTileType, Object> superDealsItem = new HashMap<>();
            superDealsItem.put(viewTileType.SDEALS, superDeals);
            mHomeItemsArray.add(superDealsItem);
        }

        //Banner
        addBannerItem(bannerItems);

        // Merchandise Category
        List<MerchandiseCategory>  merchandiseCategories = startUpDetails.getMerchandiseCategory();
        if (merchandiseCategories!=null) {
            for (MerchandiseCategory merchandiseCategory : merchandiseCategories) {
                // Categories with a null or empty product list are skipped, and no banner is
                // placed after them.
                if(merchandiseCategory.getProducts()!=null) {
                    if (merchandiseCategory.getProducts().size() > 0) {
                        HashMap<viewTileType, Object> placeHolderObj = new HashMap<>();
                        placeHolderObj.put(viewTileType.MERCHANDISE_CATEGORY, merchandiseCategory);
                        mHomeItemsArray.add(placeHolderObj);
                        // Example: with 3 banners and 4 non-empty categories, banner 0 precedes
                        // the categories, banners 1 and 2 follow categories 1 and 2, and
                        // categories 3 and 4 get none.
                        addBannerItem(bannerItems);
                    }
                }
            }
        }

        //Shop by Category leftover stores
        if(leftOverStores.size()>0){
            HashMap<viewTileType, Object> leftOverStoreitem = new HashMap<>();
            leftOverStoreitem.put(viewTileType.SHOP_BY_CATEGORY, leftOverStores);
            mHomeItemsArray.add(leftOverStoreitem);
            addBannerItem(bannerItems);
        }

        //Banner Items
        while (stepCounter<bannerItems.size()) {
            addBannerItem(bannerItems);
        }

        return mHomeItemsArray;
    }

    /**
     * Once every banner has been used, calling this does nothing.
     */
    private void addBannerItem(List<Promotion> bannerItems){
        if(stepCounter<bannerItems.size()){
            HashMap<viewTileType, Object> bannerItem = new HashMap<>();
            bannerItem.put(viewTileType.BANNER, bannerItems.get(stepCounter));
            mHomeItemsArray.add(bannerItem);
            stepCounter++;
        }
    }

    @Override
    public int getItemCount() {

        return mHomeItemsArray.size();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        // viewType is a viewTileType ordinal from getItemViewType, so each case number must match
        // an enum position.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_slider, parent, false);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Example: 1080 px wide at scaledDensity 3 gives 1080 - 60 = 1020 px, and the
                // pager becomes 1020 x 510.
                int width = (displayMetrics.widthPixels) - ((int) (displayMetrics.scaledDensity * 20));
                View view = v.findViewById(R.id.pager);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width / 2);
                view.setLayoutParams(layoutParams);
                viewHolder = new MobileSliderViewProvider(v,width);
                break;

            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tso_view_layout, parent, false);
                viewHolder = new TSOViewProvider(v);
                break;

            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchandise_horizontal_list_view, parent, false);
                viewHolder = new SuperDealsViewProvider(v);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_by_store_fragment, parent, false);
                viewHolder = new ShopByStoreViewProvider(v);
                break;

            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchandise_horizontal_list_view, parent, false);
                viewHolder = new MerchandiseViewProvider(v);
                break;
            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout, parent, false);
                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width_Screen = metrics.widthPixels;
                // The banner row is half the screen width tall, e.g. 540 px on a 1080 px screen.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, width_Screen / 2);
                v.setLayoutParams(params);
                viewHolder = new BannerSliderViewProvider(v,width_Screen);
                break;
            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_player_layout, parent, false);
                DisplayMetrics displayMetric = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetric);
                int width_screen = displayMetric.widthPixels;
                View playerView = v.findViewById(R.id.relPlayer);
                // Integer division happens before the multiply: 1000 px gives 333 * 1.7 = 566.1,
                // cast to 566 px.
                double tvheight = (width_screen/3)*1.7;
                playerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)tvheight));
                viewHolder = new VideoViewProvider(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder != null) {
            // Dispatch is by holder class; super deals and merchandise share a layout but bind
            // through different providers.
            if(holder instanceof MobileSliderViewProvider) {
                ((MobileSliderViewProvider) holder).bindData(mHomeItemsArray.get(position));
            } else if (holder instanceof TSOViewProvider) {
                ((TSOViewProvider) holder).bindData(mHomeItemsArray.get(position));
            } else if (holder instanceof SuperDealsViewProvider) {
                ((SuperDealsViewProvider) holder).bindData(mHomeItemsArray.get(position));
            } else if (holder instanceof ShopByStoreViewProvider) {
                ((ShopByStoreViewProvider) holder).bindData(mHomeItemsArray.get(position));
            } else if (holder instanceof MerchandiseViewProvider) {
                ((MerchandiseViewProvider) holder).bindData(mHomeItemsArray.get(position),position);
            } else if (holder instanceof BannerSliderViewProvider) {
                ((BannerSliderViewProvider) holder).bindData(mHomeItemsArray.get(position),position);
            } else if (holder instanceof VideoViewProvider) {
                ((VideoViewProvider) holder).bindData(mHomeItemsArray.get(position), position,mAddToCartButtonCallback, url);
            }
        }
    }

    public HashMap<viewTileType, Object> getItemData(int position) {
        return mHomeItemsArray.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // An ordinal is returned rather than the enum itself, because RecyclerView view types are
        // ints.
        return getViewType(mHomeItemsArray.get(position)).ordinal();
    }

    /**
     * Returns the last key iterated, which for a single-entry map is its only key; an empty map
     * yields DEFAULT.
     */
    public viewTileType getViewType(HashMap<viewTileType, Object> data) {
        //In a Everytime 1 Unique object will be passed in HashMap, So only take Key and Return
        viewTileType key = viewTileType.DEFAULT;
        for (viewTileType mkey : data.keySet()) {
            key = mkey;
        }
        return key;
    }

    /**
     * One shop-by-category grid cell plus the header and view-all flags the grid renderer reads
     * for it.
     */
    public class Store{
        private PromoConfig mGridPromotion;
        private Boolean isHeaderViewShown;
        private Boolean isViewAllBttnVisible;
        private String mTitle;

        public Store(Boolean isHeaderViewShown,Boolean isViewAllBttnVisible,String mTitle, PromoConfig mShopByCategoryGridPromotion){
            this.isHeaderViewShown =  isHeaderViewShown;
            this.isViewAllBttnVisible = isViewAllBttnVisible;
            this.mTitle = mTitle;
            this.mGridPromotion = mShopByCategoryGridPromotion;
        }

        public PromoConfig getPromoConfig(){
            return mGridPromotion;
        }

        public String getTitle(){
            return this.mTitle;
        }

        /**
         * Unboxes the Boolean field, so a null flag would throw here; formatDataForPromotion
         * always passes non-null values.
         */
        public boolean isHeaderViewShown(){
            return this.isHeaderViewShown;
        }
        public boolean isViewAllBttnVisible(){
            return this.isViewAllBttnVisible;
        }

    }
}
