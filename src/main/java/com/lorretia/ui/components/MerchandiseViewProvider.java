/*
 * A home-screen list row that shows one merchandise category as a title, a horizontal product
 * strip and a view-all button. Each call to bindData sets the category, refreshes the strip's
 * adapter, restores the row's impression-tracking mark from the shared HomeAdapter.map using the
 * row position as key, and replaces the scroll listener that reports newly seen products. Product
 * taps open product detail through the hosting HomeActivity, or by starting HomeActivity with
 * extras when hosted elsewhere. Add-to-cart opens a dialog, loads the product on a worker thread
 * and posts the result back to the UI thread. Several paths cast the item view's context to
 * Activity or HomeActivity.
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
import com.lorretia.common.PromoType;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Category;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.HomeItems;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.MerchandiseCategory;
import com.lorretia.entities.Product;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.CategoryFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.adapters.HomeAdapter;
import com.lorretia.ui.adapters.MerchandiseCategoryListAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.utils.UiHelper;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchandiseViewProvider extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener {
    Context mContext;
    private Button mViewAllButton;
    private MerchandiseCategoryListAdapter adapter;
    private TextView mDisplayTitle;
    private MerchandiseCategory mMerchandiseCategory;
    private HomeController mHomeController;
    ProgressDialog mProgressDialog;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Key into HomeAdapter.map, set by bindData to the row's position.
     */
    private int mapPosition;
    /**
     * Highest item index already reported as an impression, or -1 when nothing is reported yet. It
     * is copied into HomeAdapter.map so the value survives when a recycled holder is bound again
     * to the same position.
     */
    int lastVisibleEnd= -1;
    /**
     * Kept so bindData can remove the previous listener; without that, every rebind would add
     * another listener and impressions would be reported more than once.
     */
    private RecyclerView.OnScrollListener mScrollListener;
    private View.OnClickListener mViewAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view-all event is tracked before the branch, so it is sent for both paths.
            GtmTracking.getInstance().trackViewALl("viewAllButton", mMerchandiseCategory.getDisplayTitle());
            String viewAllUrl = mMerchandiseCategory.getViewAllUrl();
            // A null or empty URL falls back to loading the category's promotion list. Otherwise
            // the URL is handed to the host, which must be a HomeActivity.
            if (TextUtils.isEmpty(viewAllUrl)) {
                getRootCategoriesForPromotion(mMerchandiseCategory.getCategoryId());
            } else {
                ((HomeActivity) mContext).getMerchandiseViewAllData(viewAllUrl);
            }
        }
    };

    public MerchandiseViewProvider(@NonNull View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mViewAllButton = (Button) itemView.findViewById(R.id.button_view_all);
        mDisplayTitle = (TextView) itemView.findViewById(R.id.merchandise_category_title);
        mViewAllButton.setOnClickListener(mViewAllClickListener);
        mHomeController = new HomeController((Activity) mContext);
        // One dialog per holder, shown by getRootCategoriesForPromotion and dismissed by its
        // callback on success or failure.
        mProgressDialog = new ProgressDialog((Activity) mContext, "Fetching Products ...", false);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext,R.drawable.devider_5dp));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // mItemClickCallback is declared further down, but instance field initializers run before
        // the constructor body, so it is already set here.
        adapter = new MerchandiseCategoryListAdapter(mItemClickCallback, getAddToCartButtonCallback());
        recyclerView.setAdapter(adapter);
    }

    private IClickCallback mItemClickCallback = new IClickCallback() {

        @Override
        public void onClick(Object object) {
            // The adapter is expected to pass a Product here.
            Product product = (Product) object;
            if (mContext instanceof HomeActivity) {
                IntermediateProduct intermediateProduct = new IntermediateProduct();
                intermediateProduct.setCategoryId(product.getCategoryId());
                intermediateProduct.setProductPrice(product.getSellingPrice());
                intermediateProduct.setProductTitle(product.getTitle());
                ((HomeActivity) mContext).showPdp(product.getId(), intermediateProduct, product.getPos(), CategoryItemAdapter.CategoryType.PDP_LIST_VIEW, mMerchandiseCategory.getDisplayTitle());
            } else {
                goToProductDetailScreen(product.getId());
            }

        }
    };
    /**
     * Takes the first completely visible and last visible indexes, and reports only the part past
     * the stored mark. Example with 10 items on a fresh row: a scroll showing 0..2 sets the mark
     * to 0 and reports (0, 2). A later scroll with end 9 counts as reaching the last item, so it
     * reports (2, 10) and stores 10. After that, no end index can pass the mark.
     */
    private void trackImpressions(int lastVisibleStart, int lastVisibleEnd){
        // On a row with no mark, a first completely visible index of 0 sets the mark to 0 so that
        // reporting starts at the first item.
        if(this.lastVisibleEnd == -1 && lastVisibleStart == 0){
            this.lastVisibleEnd = lastVisibleStart;
            HomeAdapter.map.put(mapPosition,this.lastVisibleEnd);
        }
        // Reports nothing when the end is 0, when only one item is counted (start equals end), or
        // when the end is not beyond the mark.
        if(lastVisibleEnd > 0 && (lastVisibleStart != lastVisibleEnd) && lastVisibleEnd > this.lastVisibleEnd){
            // When the last item is visible, the end is raised one past the last index, so the
            // reported range reaches the end of the list.
            if(lastVisibleEnd == adapter.getItemCount()-1){
                lastVisibleEnd = lastVisibleEnd+1;
            }
            GtmTracking.getInstance().trackPlpImpressions(mMerchandiseCategory.getProducts(),this.lastVisibleEnd, lastVisibleEnd,mMerchandiseCategory.getDisplayTitle());
            this.lastVisibleEnd= lastVisibleEnd;
            HomeAdapter.map.put(mapPosition, this.lastVisibleEnd);
        }
    }

    /**
     * Must run before the row scrolls, because it sets mMerchandiseCategory and mapPosition, which
     * trackImpressions and the click handlers read.
     */
    public void bindData(HashMap<HomeAdapter.viewTileType, Object> objectHashMap, Integer position) {
        int mLastVisibleEnd;
        mapPosition = position;
        // A position seen before keeps its mark, so scrolling back does not report the same
        // products again. A new position is stored with -1.
        if(HomeAdapter.map.containsKey(mapPosition)) {
             mLastVisibleEnd = HomeAdapter.map.get(mapPosition);
            lastVisibleEnd =  mLastVisibleEnd;
        }else {
            HomeAdapter.map.put(mapPosition,-1);
            mLastVisibleEnd = -1;
            lastVisibleEnd = mLastVisibleEnd;
        }
        // The tile map is expected to hold a MerchandiseCategory under this key.
        mMerchandiseCategory = (MerchandiseCategory) objectHashMap.get(HomeAdapter.viewTileType.MERCHANDISE_CATEGORY);
        mDisplayTitle.setText(mMerchandiseCategory.getDisplayTitle());
        if (adapter != null) {
            adapter.updateData(mMerchandiseCategory.getProducts(), mMerchandiseCategory.getDisplayTitle());
        }
        if (mScrollListener != null) {
            recyclerView.removeOnScrollListener(mScrollListener);
        }
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled after a layout pass with zero deltas, so
                // items visible on first display can be reported without the user scrolling.
                trackImpressions(linearLayoutManager.findFirstCompletelyVisibleItemPosition(),linearLayoutManager.findLastVisibleItemPosition());
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handles only clicks that come from the view with id recyclerView.
        if (parent.getId() == R.id.recyclerView) {
            showProductDetail(parent, position);
        }
    }
    private void showProductDetail(AdapterView<?> parent, int position) {
        // This local holds the adapter and hides the recyclerView field.
        MerchandiseCategoryListAdapter recyclerView = (MerchandiseCategoryListAdapter) parent.getAdapter();
        Product product = recyclerView.getItemObj(position);
        if (mContext instanceof HomeActivity) {
            IntermediateProduct intermediateProduct = new IntermediateProduct();
            intermediateProduct.setCategoryId(product.getCategoryId());
            intermediateProduct.setProductPrice(product.getSellingPrice());
            intermediateProduct.setProductTitle(product.getTitle());
            ((HomeActivity) mContext).showPdp(product.getId(), intermediateProduct, position, CategoryItemAdapter.CategoryType.PDP_LIST_VIEW, mMerchandiseCategory.getDisplayTitle());
        } else {

            goToProductDetailScreen(product.getId());
        }
    }

    private void goToProductDetailScreen(String ProductId) {
        // Starts HomeActivity with extras that ask it to open product detail for the given id.
        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.putExtra("home_start_view_name", "product_detail");
        intent.putExtra("product_detail", true);
        intent.putExtra("productId", ProductId);
        mContext.startActivity(intent);
    }

    public IAddToCartButtonCallback getAddToCartButtonCallback() {
        return new IAddToCartButtonCallback() {
            @Override
            public void getAddCartItem(String productId, String sku) {
                // The dialog opens at once with only the SKU and is filled in later by
                // updateDialog, or shows an error, when the fetch finishes.
                final AddEditCartDialog cartDialog = new AddEditCartDialog((Activity) mContext, sku, "HOME");
                cartDialog.showDialog();
                getProductDetailsOnAddToCart(productId, cartDialog);
            }
        };
    }

    public void getProductDetailsOnAddToCart(final String productId, final AddEditCartDialog cartDialog) {
        final ICallback callback = getProductDetailOnAddToCartCallBack(cartDialog);
        // The product lookup runs on its own thread. The callback moves the result to the UI
        // thread.
        new Thread() {
            public void run() {
                Product productDetail = CategoryFeature.getInstance().getProductOnAddToCart(productId);
                if (productDetail.getStatus().equals(BaseEntity.Status.OKAY)) {
                    callback.success(productDetail);
                } else {
                    // A server error passes on only its first error, or "Server Error" when it
                    // has none. Any other non-OKAY status
                    // becomes an error carrying the status name.
                    if (productDetail.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                        callback.failure(productDetail.getErrors().size() > 0
                                ? productDetail.getErrors().get(0)
                                : new ResponseError("", "Server Error"));
                    } else {
                        callback.failure(new ResponseError("", productDetail.getStatus().name()));
                    }
                }
            }
        }.start();
    }

    /**
     * Both outcomes arrive on the worker thread from getProductDetailsOnAddToCart, so each one
     * posts its dialog update with runOnUiThread.
     */
    private ICallback<Product, ResponseError> getProductDetailOnAddToCartCallBack(final AddEditCartDialog cartDialog) {
        return new ICallback<Product, ResponseError>() {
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
            public void failure(final ResponseError e) {
                ((Activity) mContext).runOnUiThread(() -> cartDialog.showError(e));
            }
        };
    }

    private void getRootCategoriesForPromotion(String categoryId) {
        mProgressDialog.show();
        // The dialog stays up until onRootCategoryPromotionCallback runs. That callback dismisses
        // it on both success and failure.
        mHomeController.getProductList(categoryId, 0, 20, "", "", null, onRootCategoryPromotionCallback(), "", PromoType.CATEGORY);
    }

    private ICallback<CategoryDetails, ResponseError> onRootCategoryPromotionCallback() {
        return new ICallback<CategoryDetails, ResponseError>() {
            @Override
            public void success(final CategoryDetails categoryDetails) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from dismissing is ignored, so the list is still built
                            // and the promotion screen still opens.
                            mProgressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        List<Category> categoryList = new ArrayList<>();
                        // The root categories are copied into a new list, which then goes into
                        // HomeItems.
                        for (Category category : categoryDetails.getRootCategories()) {
                            categoryList.add(category);
                        }
                        // Without root categories, fall back to the promoted category itself
                        if (categoryList.size() == 0) {
                            Category category = new Category();
                            category.setCategoryId(categoryDetails.getCategoryId());
                            category.setCategoryName(categoryDetails.getCategoryName());
                            categoryList.add(category);
                        }
                        HomeItems homeItems = new HomeItems();
                        homeItems.setCategoryList(categoryList);
                        openHomeViewForPromotions(homeItems, "");

                    }
                });

            }

            @Override
            public void failure(final ResponseError e) {
                ((Activity) mContext).runOnUiThread(() -> {
                    // ERROR_CALL_PAGE opens the full error screen; any other code shows a toast.
                    // The progress dialog is dismissed afterwards in both cases.
                    if (e.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mContext, e.getErrorMessage());
                    } else {
                        UiHelper.showToastMessage(mContext, e.getErrorMessage());
                    }
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                });

            }
        };
    }

    /**
     * The category list is not put into the intent. It is stored on the current HomeActivity's
     * data flags, and only the suggested key and the promotion flag travel as extras. An
     * IllegalStateException is printed and the launch is skipped.
     */
    final void openHomeViewForPromotions(HomeItems homeItems, String suggestedKey) {
        try {
            Intent intent = new Intent(mContext, HomeActivity.class);
            ((HomeActivity) mContext).getHomeDataFlags().setPromotionItemList(homeItems);
            intent.putExtra("suggestedKey", suggestedKey);
            intent.putExtra("promotion", true);
            mContext.startActivity(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
    }

}
