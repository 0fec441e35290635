/*
 * View holder for a home-screen row of deal products, shown in a horizontal list with a title and
 * a View All button. bindData reads the promotions from the tile map and sets the title and header
 * visibility. It turns up to elementsToShow deals into products in mItemsList, the same list the
 * adapter was built with, and attaches a scroll listener that reports newly visible items for
 * impression tracking. Item taps open product detail, View All opens HomeActivity with the first
 * promotion, and add-to-cart shows a dialog that a background fetch later fills on the UI thread.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.cart.AddEditCartDialog;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductDealProperties;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.CategoryFeature;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.adapters.SuperDealsListAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IClickCallback;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuperDealsViewProvider extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener {
    private View mHeaderView;
    private TextView mDisplayTitle;
    private Button mViewAllButton;
    private RecyclerView recyclerView;
    private Context mContext;
    private List<Deal> mSuperDealsList;
    private List<Promotion> mPromotionList;
    private List<Product> mItemsList;
    private SuperDealsListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Upper bound on products placed in the row. bindData replaces it with the first promotion's
     * configured value.
     */
    int elementsToShow = 2;
    /**
     * Highest item index already reported for impressions. -1 means nothing has been reported
     * since this holder was created.
     */
    int lastVisibleEnd = -1;
    /**
     * Key under which lastVisibleEnd is mirrored into HomeAdapter.map.
     */
    private int mapPosition;
    private RecyclerView.OnScrollListener mScrollListener;

    public SuperDealsViewProvider(@NonNull View heroItemView) {
        super(heroItemView);
        mContext = heroItemView.getContext();
        mSuperDealsList = new ArrayList<>();
        mPromotionList = new ArrayList<>();
        mItemsList = new ArrayList<>();
        mViewAllButton = (Button) heroItemView.findViewById(R.id.button_view_all);
        mDisplayTitle = (TextView) heroItemView.findViewById(R.id.merchandise_category_title);
        mHeaderView = heroItemView.findViewById(R.id.merchandise_view_header);
        mViewAllButton.setOnClickListener(mViewAllClickListener);
        recyclerView = (RecyclerView) heroItemView.findViewById(R.id.recyclerView);

        // Horizontal and not reversed. The scroll listener queries this same manager for visible
        // positions.
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecor = new DividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.devider_5dp));
        recyclerView.addItemDecoration(itemDecor);
        // The context is cast to Activity, so this holder must be created from an Activity
        // context. The adapter receives mItemsList itself, which prepareProductList later clears
        // and refills.
        adapter = new SuperDealsListAdapter((Activity) mContext, mItemsList, mItemClickCallback, getAddToCartButtonCallback());
        recyclerView.setAdapter(adapter);

    }

    public void bindData(HashMap<HomeAdapter.viewTileType, Object> map) {
        // The SDEALS entry is read as a list of Promotion. Element 0 is read below without a size
        // check, so an empty list throws IndexOutOfBoundsException.
        mPromotionList = (List<Promotion>) map.get(HomeAdapter.viewTileType.SDEALS);

        // Each pass overwrites mSuperDealsList, so after the loop it holds only the last
        // promotion's deals. The title and the item limit, by contrast, come from the first
        // promotion.
        for (Promotion p : mPromotionList) {
            mSuperDealsList = p.getDeals();
        }
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the "Super
        // Deals" title.
        if (!TextUtils.isEmpty(mPromotionList.get(0).getConfig().getPromoTitle())) {
            mDisplayTitle.setText(mPromotionList.get(0).getConfig().getPromoTitle());
        } else
            mDisplayTitle.setText("Super Deals");

        // The header is hidden whenever there are no deals to show.
        if (mSuperDealsList.size() > 0) {
            mHeaderView.setVisibility(View.VISIBLE);
        } else {
            mHeaderView.setVisibility(View.GONE);
        }
        elementsToShow = mPromotionList.get(0).getConfig().getElementsToShow();
        // The displayed title, which may be the fallback, also serves as the module name passed to
        // the adapter and to impression tracking.
        prepareProductList(mSuperDealsList, mDisplayTitle.getText().toString());

        // Each bind replaces the listener added by the previous bind.
        if (mScrollListener != null) {
            recyclerView.removeOnScrollListener(mScrollListener);
        }
        // On every scroll, the first fully visible position and the last partly visible position
        // go to trackImpressions.
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                trackImpressions(linearLayoutManager.findFirstCompletelyVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
    }

    private void prepareProductList(List<Deal> mSuperDealsList, String moduleName) {
        // Clearing first means a rebind replaces the earlier products instead of appending to
        // them.
        mItemsList.clear();

        for (Deal deal : mSuperDealsList) {
            // Deals without variants are skipped and do not count toward the limit.
            if (deal.getVariants().isEmpty()) {
                continue;
            }
            // The first variant's product is what gets shown. It is tagged with the deal's timing,
            // id, coupon, price, flags, and that variant's name, description and images.
            Product product = deal.getVariants().get(0).getProduct();
            if (!deal.getVariants().isEmpty()) {
                DealVariants dealVariant = deal.getVariants().get(0);
                product.setDealProperties(new ProductDealProperties(deal.getStartTime(), deal.getEndTime(),
                        deal.getDealId(), deal.getCouponCode(), dealVariant.getVariantName(), deal.isPriceHidden(),
                        deal.isDealMystery(),
                        deal.isDealTimeBoxed(),
                        deal.getDealPrice(),
                        dealVariant.getDealDesc(),
                        dealVariant.getImages()));
            }
            // The limit is checked before adding, so the list stops at exactly elementsToShow
            // items. With a limit of 2 and five usable deals, the third deal ends the loop; a
            // limit of 0 or less leaves the row empty.
            if (mItemsList.size() >= elementsToShow) {
                break;
            }
            mItemsList.add(product);
        }

        // Pushes the refilled list and module name to the adapter so the row redraws.
        if (adapter != null)
            adapter.updateData(mItemsList, moduleName);
    }

    /**
     * Reports each range of items once as the user scrolls forward. For 5 items with 0 to 2
     * visible, the first call seeds lastVisibleEnd to 0 and reports (0, 2). Scrolling to 2 to 4
     * reports (2, 5), because 4 is the last index. After that, no endPos can exceed 5, so nothing
     * more is reported.
     */
    private void trackImpressions(int startPos, int endPos) {
        // The first call made at the left edge seeds the start at 0 and records it in the shared
        // map.
        if (lastVisibleEnd == -1 && startPos == 0) {
            lastVisibleEnd = startPos;
            HomeAdapter.map.put(mapPosition, lastVisibleEnd);
        }
        if (endPos > 0 && startPos != endPos && endPos > lastVisibleEnd) {
            // When the last item is visible, the end is pushed one past its index so that the
            // final item falls inside the reported range.
            if (endPos == adapter.getItemCount() - 1) {
                endPos = endPos + 1;
            }
            GtmTracking.getInstance().trackPlpImpressions(mItemsList, lastVisibleEnd, endPos, mDisplayTitle.getText().toString());
            lastVisibleEnd = endPos;
            HomeAdapter.map.put(mapPosition, lastVisibleEnd);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only clicks from a view whose id is R.id.recyclerView open product detail.
        if (adapterView.getId() == R.id.recyclerView) {
            showProductDetail(adapterView, position);
        }
    }

    private void showProductDetail(AdapterView<?> adapterView, int position) {
        final SuperDealsListAdapter superDealsAdapter = (SuperDealsListAdapter) adapterView.getAdapter();
        // The product's category, price and title are copied into an IntermediateProduct, which is
        // sent with the product id to the detail view.
        Product product = superDealsAdapter.getItemObj(position);
        IntermediateProduct intermediateProduct = new IntermediateProduct();
        intermediateProduct.setCategoryId(product.getCategoryId());
        intermediateProduct.setProductPrice(product.getSellingPrice());
        intermediateProduct.setProductTitle(product.getTitle());
        // Inside HomeActivity the detail opens in place, with the clicked position and the "SUPER
        // DEALS" source. Any other context starts a new HomeActivity through
        // goToProductDetailScreen.
        if (mContext instanceof HomeActivity) {
            ((HomeActivity) mContext).showPdp(product.getId(), intermediateProduct, position,
                    CategoryItemAdapter.CategoryType.PDP_LIST_VIEW, "SUPER DEALS");
        } else {
            goToProductDetailScreen(product.getId());
        }
    }


    private void goToProductDetailScreen(final String productId) {
        // These extras tell HomeActivity to start on the product detail view for the given id.
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.putExtra("home_start_view_name", "product_detail");
        intent.putExtra("product_detail", true);
        intent.putExtra("productId", productId);
        mContext.startActivity(intent);
    }

    private View.OnClickListener mViewAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new Promotion is built from the first promotion's config and marked as parent
            // before it is sent.
            Promotion ppp = new Promotion(mPromotionList.get(0).getConfig());
            // The view-all tap is tracked under the promo title, or under "Super Deals" when the
            // title is empty, matching the title chosen in bindData.
            if (!TextUtils.isEmpty(mPromotionList.get(0).getConfig().getPromoTitle())){
                GtmTracking.getInstance().trackViewALl("viewAllButton", mPromotionList.get(0).getConfig().getPromoTitle());
            }else{
                GtmTracking.getInstance().trackViewALl("viewAllButton", "Super Deals");
            }

            ppp.getConfig().setParent(true);
            HomeItems homeItems=new HomeItems();
            List<Promotion> promotions=new ArrayList<>();
            promotions.add(ppp);
            homeItems.setPromotions(promotions);
            openHomeViewForPromotions(homeItems, "");
        }
    };

    private void openHomeViewForPromotions(HomeItems items, String suggestedKey) {
        // The promotion data is handed to the current HomeActivity before the new one starts. If
        // mContext is not a HomeActivity, the cast throws ClassCastException, which is caught and
        // logged, so no activity is started.
        try {
            Intent intent = new Intent(mContext, HomeActivity.class);
            ((HomeActivity) mContext).getHomeDataFlags().setPromotionItemList(items);
            intent.putExtra("suggestedKey", suggestedKey);
            intent.putExtra("promotion", true);
            mContext.startActivity(intent);
        } catch (IllegalStateException | ClassCastException e) {
            e.printStackTrace();
        }

    }

    public IAddToCartButtonCallback getAddToCartButtonCallback() {
        return new IAddToCartButtonCallback() {
            @Override
            public void getAddCartItem(String productId, String productTitle) {
                // The dialog is shown at once and filled later, when the background fetch for the
                // product finishes.
                final AddEditCartDialog cartDialog = new AddEditCartDialog((Activity) mContext, productTitle, "HOME");
                cartDialog.showDialog();
                getProductDetailsOnAddToCart(productId, cartDialog);
            }
        };
    }

    /**
     * The adapter calls this on item taps. Unlike showProductDetail, the position comes from
     * product.getPos() rather than from a click index.
     */
    private IClickCallback mItemClickCallback = new IClickCallback() {

        @Override
        public void onClick(final Object data) {
            final Product product = (Product) data;
            IntermediateProduct intermediateProduct = new IntermediateProduct();
            intermediateProduct.setCategoryId(product.getCategoryId());
            intermediateProduct.setProductPrice(product.getSellingPrice());
            intermediateProduct.setProductTitle(product.getTitle());
            if (mContext instanceof HomeActivity) {
                ((HomeActivity) mContext).showPdp(product.getId(), intermediateProduct, product.getPos(),
                        CategoryItemAdapter.CategoryType.PDP_LIST_VIEW, "SUPER DEALS");
            } else {
                goToProductDetailScreen(product.getId());
            }

        }

    };

    /**
     * getProductOnAddToCart returns the product directly, so it runs on a new thread to keep the
     * blocking call off the UI thread. The callback built here moves the result back to the UI
     * thread.
     */
    public void getProductDetailsOnAddToCart(final String productId, final AddEditCartDialog dialog) {
        final ICallback<Product, ResponseError> callback = getProductDetailOnAddToCartCallBack(dialog);
        Thread fetchProductDetail = new Thread() {
            @Override
            public void run() {
                final Product productOnAddToCart = CategoryFeature.getInstance().getProductOnAddToCart(productId);
                // A SERVER_ERROR result passes on its first error, or "Server Error" when it has
                // none. Any other status becomes a ResponseError holding the status name.
                if (productOnAddToCart.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(productOnAddToCart);
                } else if (productOnAddToCart.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                    callback.failure(productOnAddToCart.getErrors().size() > 0
                            ? productOnAddToCart.getErrors().get(0)
                            : new ResponseError("", "Server Error"));
                } else {
                    callback.failure(new ResponseError("", productOnAddToCart.getStatus().name()));
                }
            }
        };
        fetchProductDetail.start();
    }

    private ICallback<Product, ResponseError> getProductDetailOnAddToCartCallBack(final AddEditCartDialog cartDialog) {
        // Both methods are invoked from the fetch thread. They post their work to the Activity's
        // UI thread because they update the dialog's views.
        ICallback<Product, ResponseError> callback = new ICallback<Product, ResponseError>() {

            @Override
            public void success(final Product productDetail) {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cartDialog.updateDialog(productDetail);

                    }
                });
            }

            @Override
            public void failure(final ResponseError result) {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cartDialog.showError(result);
                    }
                });
            }

        };
        return callback;
    }

}
