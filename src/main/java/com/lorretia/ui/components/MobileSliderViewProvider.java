/*
 * Shows a row of promotion banners: a ViewPager of images with a horizontal RecyclerView of dots
 * beside it, both sized from the promotion list that bindData installs. A java.util.Timer, started
 * on attach or bind and cancelled on detach, posts ticks to the UI thread that advance the pager
 * and wrap back to the first page. Tapping a banner tracks it and checks the promotion's time
 * window. It then does one of three things by promo type: loads products through HomeController
 * and opens a category or product screen from the callback, shows a static page, or reopens
 * HomeActivity with the promotion as a child item. The host context is cast to Activity at
 * construction and to HomeActivity on taps.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.common.PromoType;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.Product;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SearchConfig;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.BannerSlideAdapter;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MobileSliderViewProvider extends RecyclerView.ViewHolder {
    /**
     * Sent with 0 as the size of the first product request made for a CUSTOM or CATEGORY
     * promotion.
     */
    public static final int ITEMS_PER_PAGE = 20;

    /**
     * Non-null only while auto-scroll runs; pageSwitcher treats it as the running flag and detach
     * resets it.
     */
    private Timer timer;
    private RemindTask task;

    /**
     * Index of the page the next tick shows; the tick uses it, then increments it, and resets it
     * to 0 once it reaches the list size.
     */
    private int pagePosition = 0;
    /**
     * Banner image width given to the image loader, with half of it as the height, so 1080 asks
     * for 1080 by 540.
     */
    private int width = 0;
    // seconds.
    private static final int AUTO_SCROLL_TIME_INTERVAL = 5;
    ProgressDialog mProgressDialog;
    Context mContext;
    private ViewPager mViewPager;
    private RecyclerView bannerSlideRecyclerView;
    private MobileSliderPagerAdapter mMobileSliderAdapter;
    private HomeController mHomeController;
    /**
     * Each instance keeps its own list. The constructor sets it to empty, and bindData
     * replaces it. The pager count and the auto-scroll both read it.
     */
    private List<Promotion> mMobileSliderPromotionList;
    BannerSlideAdapter adapter;

    public MobileSliderViewProvider(@NonNull View view, int width) {
        super(view);
        this.width = width;
        mContext = view.getContext();
        mMobileSliderPromotionList = new ArrayList<>();
        // Casting the view's context to Activity means a holder built with any other context
        // throws ClassCastException here.
        mProgressDialog = new ProgressDialog((Activity) mContext, UiHelper.getResourceString(R.string.loading_promo_products), true);
        mHomeController = new HomeController((Activity) mContext);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        bannerSlideRecyclerView = (RecyclerView) view.findViewById(R.id.bannerSlideRecyclerView);
        bannerSlideRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        mMobileSliderAdapter = new MobileSliderPagerAdapter();
        adapter = new BannerSlideAdapter();

        mViewPager.setAdapter(mMobileSliderAdapter);
        bannerSlideRecyclerView.setAdapter(adapter);
        // The timer's life follows window attachment: attaching starts it, detaching cancels its
        // thread.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                pageSwitcher(AUTO_SCROLL_TIME_INTERVAL);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (timer != null) {
                    timer.cancel();
                    // Clearing the field is what lets a later attach or bind start a new timer,
                    // since pageSwitcher returns early while one is set.
                    timer = null;
                }
            }
        });
    }


    public void bindData(HashMap<HomeAdapter.viewTileType, Object> dataValues) {
        // Unchecked cast, so the MOBILE_SLIDER entry must hold a List of Promotion; a missing
        // entry gives null and the size call below throws.
        mMobileSliderPromotionList = (List<Promotion>) dataValues.get(HomeAdapter.viewTileType.MOBILE_SLIDER);
        if(mMobileSliderAdapter!=null) {
            // getCount reads the list field directly, so notifying is enough for the pager to pick
            // up the new size.
            mMobileSliderAdapter.updateData();
        }
        if(adapter!=null){
            // Keeps the dot count equal to the page count.
            adapter.setCount(mMobileSliderPromotionList.size());
        }
        // A bind starts the timer only if none is running, because pageSwitcher returns early
        // once a timer exists.
        pageSwitcher(AUTO_SCROLL_TIME_INTERVAL);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((BannerSlideAdapter) bannerSlideRecyclerView.getAdapter()).setDotIncrementally(position);
                // Keeps the auto-scroll in step with manual swipes, so the next tick continues
                // after the page the user chose.
                pagePosition = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds pages on demand from the shared promotion list; each page object is its own view,
     * which isViewFromObject compares by identity.
     */
    public class MobileSliderPagerAdapter extends PagerAdapter {

        /**
         * Live pages keyed by position, filled in instantiateItem and cleared in destroyItem.
         */
        SparseArray<View> views = new SparseArray<>();

        public void updateData() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMobileSliderPromotionList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent and added to the container by hand below, as PagerAdapter
            // expects instantiateItem to add the page itself.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.swipe_fragment, null);
            NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.imageView);
            VolleyLib.setBannerImageViewUrl(imageView,
                    DeviceUtils.getRelevantImage(mMobileSliderPromotionList.get(position).getConfig().getImages(), mContext).getUrl(),
                    width, width/2);

            // The config and position travel as tags, so the single shared click listener can
            // serve every page.
            imageView.setTag(R.id.data, mMobileSliderPromotionList.get(position).getConfig());
            imageView.setTag(R.id.position, position);
            imageView.setOnClickListener(mImageClickListener);

            container.addView(view);
            views.put(position, view);
            return view;
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            views.remove(position);
            container.removeView((View) object);
        }
    }

    /**
     * Shared by all banner images; reads the tags set in instantiateItem, tracks the banner with
     * its position, then handles the promotion. A page whose config tag is null is ignored.
     */
    private View.OnClickListener mImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imageView) {
                PromoConfig config = (PromoConfig) view.getTag(R.id.data);
                int position = (int) view.getTag(R.id.position);
                if (config != null) {
                    GtmTracking.getInstance().trackBanner(config.getPromoTitle(), position);
                    onImageClick(config);
                }
            }
        }
    };

    private void onImageClick(PromoConfig config) {
        // Promotions that are not time-boxed are always valid.
        boolean isValidTime = true;
        if (config.isTimeBoxed()) {
            /*
             * This is time band promotion.
             * There are following cases:
             * 1. current system time is less than end time - promotion is running. Start.
             * 2. current system time is not less than end time and this is a time series promotion -
             * delete the stored product list for this promotion. Start.
             * 3. otherwise the promotion is expired. Don't start.
             */
            final long currentTime = Calendar.getInstance().getTimeInMillis();
            // The test is strict: with an end time of 1000 ms, a current time of 999 is still
            // running, while 1000 goes to the else branch.
            if (currentTime < config.getEndTime())
                isValidTime = true;
            else {
                if (config.isTSV()) {
                    // Cached products for this promo code are deleted before the promotion opens
                    // again.
                    mHomeController.deleteOldCachedProducts(config.getPromoCode());
                    isValidTime = true;
                } else {
                    isValidTime = false;
                }
            }
        }

        if (isValidTime) {
            getRootCategoriesForPromotion(config);
        } else {
            UiHelper.showToastMessage(mContext, UiHelper.getResourceString(R.string.error_promotion_expired));
        }

    }

    /**
     * Routes by promo type: CUSTOM and CATEGORY query products, STATIC opens a page fragment, and
     * every other type reopens the home screen with one child promotion.
     */
    private void getRootCategoriesForPromotion(PromoConfig config) {
        if (config.getType().equals(PromoType.CUSTOM) || config.getType().equals(PromoType.CATEGORY)) {
            String keyword = config.getKeyword();
            String categoryId = config.getCategoryId();
            // An empty sort list gives "" as the sort field; otherwise only the first entry's
            // field is sent.
            String sortField = config.getSearchConfig().getSortConfig().isEmpty() ? "" : config.getSearchConfig().getSortConfig().get(0).getSortField();
            ((HomeActivity) mContext).showProgressBar();
            // The progress bar shown just above is hidden in the success and failure paths of the
            // callback.
            mHomeController.getProductList(categoryId, 0, ITEMS_PER_PAGE, keyword,
                    sortField, config.getSearchConfig().getFilters(),
                    onRootCategoryPromotionCallback(keyword, config, config.getType()), config.getSearchConfig().getTypeFilter(), config.getType());
        } else if (config.getType().equals(PromoType.STATIC)) {
            ((HomeActivity) mContext).getHomeFragmentHelper().startStaticPromotionFragment(config.getPageURL(), config.isPromoClickable());
        } else {
            // This empty config is kept if clone throws, so the child promotion then carries it
            // instead of a copy.
            PromoConfig childConfig = new PromoConfig();
            try {
                childConfig = (PromoConfig) config.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            Promotion childPromotion = new Promotion(childConfig);
            childPromotion.getConfig().setParent(true);
            HomeItems homeItems = new HomeItems();
            List<Promotion> promotions = new ArrayList<>();
            promotions.add(childPromotion);
            homeItems.setPromotions(promotions);
            // No search term applies to a child promotion, so an empty keyword is passed.
            String keyword = "";
            openHomeViewForPromotions(homeItems, keyword);
        }
    }



    /**
     * Captures the keyword, config and type for the callback. On success it opens either one
     * product's detail or a category view; on failure it reports the error.
     */
    private ICallback<CategoryDetails, ResponseError> onRootCategoryPromotionCallback(final String keyword, final PromoConfig config, final PromoType promoType) {
        return new ICallback<CategoryDetails, ResponseError>() {
            @Override
            public void success(CategoryDetails data) {
                SearchConfig pSearchConfig = config.getSearchConfig();
                try {
                    // Any exception from dismissing the dialog is swallowed so handling continues.
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }

                List<Product> productList = data.getProductList();
                // Exactly one product skips the category screen and opens that product's detail
                // directly; zero or several products go on below.
                if (productList.size() == 1) {
                    ((HomeActivity) mContext).hideProgressBar();
                    openPDP(productList.get(0).getId());
                    return;
                }
                List<Category> rootCategories = data.getRootCategories();
                List<Category> categoryList = new ArrayList<Category>();
                // Each root category is given the promo type and search config of the tapped
                // promotion.
                for (Category category : rootCategories) {
                    category.setPromotionType(promoType);
                    category.setSearchConfig(pSearchConfig);
                    categoryList.add(category);
                }
                // With no root categories, one category is built from the response's id. It takes
                // the response's name when display title is set, the promotion is TSV, or the type
                // is SUPERDEALS, DAILY18 or CATEGORY; otherwise "Offers". So a CUSTOM promotion
                // without display title or TSV shows "Offers".
                if (categoryList.size() == 0) {
                    Category category = new Category();
                    category.setCategoryId(data.getCategoryId());
                    category.setPromotionType(promoType);
                    if (config.isDisplayTitle() || promoType.compareTo(PromoType.SUPERDEALS) == 0 ||
                            promoType.compareTo(PromoType.DAILY18) == 0 ||
                            config.isTSV() ||
                            promoType.compareTo(PromoType.CATEGORY) == 0) {
                        category.setCategoryName(data.getCategoryName());
                    } else {
                        category.setCategoryName("Offers");
                    }
                    category.setSearchConfig(pSearchConfig);
                    categoryList.add(category);
                }

                //setting up categories
                HomeItems mHomeItems = new HomeItems();
                // Only the category list is set here; openHomeViewForPromotions hands these items
                // to the activity.
                mHomeItems.setCategoryList(categoryList);

                ((HomeActivity) mContext).hideProgressBar();

                openHomeViewForPromotions(mHomeItems, keyword);


            }

            // Runs on the UI thread because it touches views. ERROR_CALL_PAGE opens ErrorActivity;
            // any other code shows its message as a toast.
            @Override
            public void failure(ResponseError error) {
                ((Activity) mContext).runOnUiThread(() -> {
                    ((HomeActivity) mContext).hideProgressBar();
                    if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mContext, error.getErrorMessage());
                    } else {
                        UiHelper.showToastMessage(mContext, error.getErrorMessage());
                    }
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                    }
                });

            }
        };
    }

    /**
     * Timer ticks run on the timer's thread, so each one posts its page change to the UI thread.
     */
    class RemindTask extends  TimerTask {
        @Override
        public void run() {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // Checking before the increment gives, with 3 promotions, pages 0, 1, 2, 0 and
                    // so on. With an empty list, each tick resets to 0 and selects item 0.
                    if (pagePosition >= mMobileSliderPromotionList.size()) {
                        pagePosition = 0;
                    }
                    mViewPager.setCurrentItem(pagePosition++);
                }
            });
        }
    }


    /**
     * The first tick comes after 10 ms, then every seconds*1000 ms (5 gives 5000). Only a call
     * made while no timer is running has any effect.
     */
    public void pageSwitcher(int seconds) {
        if(timer !=null){
            return;
        }
        if(task != null){
            task.cancel();
        }
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer(); // At this line a new Thread will be created
        task = new RemindTask();
        //MILLISECONDS
        timer.scheduleAtFixedRate(task, 10, seconds * 1000);

    }

    /**
     * The items go to the activity's data flags, not into the intent; the intent carries only the
     * keyword and the promotion flag. An IllegalStateException is printed and not rethrown.
     */
    final void openHomeViewForPromotions(HomeItems homeItems, String suggestedKey) {
        try {
            Intent intent = new Intent(mContext, HomeActivity.class);
            ((HomeActivity) mContext).getHomeDataFlags().setPromotionItemList(homeItems);
            intent.putExtra("suggestedKey", suggestedKey);
            intent.putExtra("promotion", true);
            mContext.startActivity(intent);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens HomeActivity on its product detail view, passing the product id as an extra.
     */
    final void openPDP(String productId) {
        try {
            Intent productDetailIntent = new Intent(mContext, HomeActivity.class);
            productDetailIntent.putExtra("home_start_view_name", "product_detail");
            productDetailIntent.putExtra("product_detail", true);
            productDetailIntent.putExtra("productId", productId);
            mContext.startActivity(productDetailIntent);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }
}
