/*
 * Builds a footer view that holds a horizontal product rail, a seller details block and a
 * customer-care line with tappable phone and email parts. setupRails takes the first rail type
 * from the list it is given. That type loads either recently viewed products through
 * ProductController or current or upcoming flash-sale promotion products through HomeController.
 * Promotion results are converted into RecentViewed items so that one RecentListAdapter can show
 * either source. Each load result is posted to the UI thread before any view is touched. The
 * container stays hidden until setupRails runs, and it is hidden again when a load returns nothing
 * and only one rail type was requested.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.common.DealLaunchType;
import com.lorretia.common.PromoType;
import com.lorretia.common.RecentViewType;
import com.lorretia.common.RequestDownloadType;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Product;
import com.lorretia.entities.RecentViewed;
import com.lorretia.entities.ResponseError;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.adapters.RecentListAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.ui.controllers.ProductController;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class ProductsRailFooter implements AdapterView.OnItemClickListener {
    private final HomeController mHomeFragmentController;
    private final ProductController mProductDetailController;
    private TextView mNoProductsTv;
    private Button mViewAllButton;
    private HListView mHorizontalListView;
    private View mFooterView;
    private View mSellerView;
    private TextView mSellerInfoTv;
    private View mFooterLayoutContainer;
    private TextView mCustomerCallCenterLabel;

    /**
     * An empty code makes updateCurrentlyDisplayedRail skip both promotion requests; setupRails
     * replaces it with the FLASHSALE name.
     */
    private String mPromoCode = "";
    private RailType mCurrentDealLaunchType;
    /**
     * Only the first entry picks the rail that loads. The size is also read by the empty-result
     * branches, so this must be set before any load result arrives.
     */
    private List<RailType> mDealToshow;

    final Activity mActivity;
    private PromoType mPromoType = PromoType.FLASHSALE;

    private static final String LOG_TAG = "PRODUCTS_RAIL_FOOTER";


    /**
     * Page size for promotion requests; each request asks for items starting at offset 0.
     */
    private static final int DEFAULT_ITEMS_COUNT = 20;

    public enum RailType {
        CURRENT,
        UPCOMING,
        RECENTLY_VIEWED
    }

    /**
     * Does nothing unless the host is a HomeActivity, because that activity owns the recently
     * viewed screen.
     */
    private View.OnClickListener mViewAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity instanceof HomeActivity) {
                GtmTracking.getInstance().trackViewALl("viewAllButton", "RecentView");
                ((HomeActivity)mActivity).startRecentlyViewedFragment();
            }
        }
    };

    /**
     * The conversion to RecentViewed runs on the thread that delivers the result, and only the
     * view updates are posted to the UI thread.
     */
    private ICallback<CategoryDetails, ResponseError> mProductListUpdateCallBack = new ICallback<CategoryDetails, ResponseError>() {
        @Override
        public void success(final CategoryDetails result) {
            final List<RecentViewed> recentViewedList = convertCategoryDetailsToRecentlyViewedData(result);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProductsUpdateSuccess(recentViewedList);
                }
            });
        }

        @Override
        public void failure(final ResponseError error) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProductListUpdateFailure(error);
                }
            });
        }
    };


    /**
     * The layout is inflated with no parent, so the caller must attach the view returned by
     * getFooterView.
     */
    public ProductsRailFooter(Activity activirt) {

        mActivity = activirt;
        mHomeFragmentController = new HomeController(activirt);
        mProductDetailController = new ProductController();

        final LayoutInflater inflater = (LayoutInflater) activirt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = inflater.inflate(R.layout.pdp_footer_horizontal_list_view, null);

        mSellerView = mFooterView.findViewById(R.id.pdp_sellerInfoViewLayout);
        mSellerInfoTv = (TextView) mFooterView.findViewById(R.id.pdp_seller_value_textView);

        // This label is looked up before setupView because setInitalVisibility reads it.
        mCustomerCallCenterLabel = (TextView)mFooterView.findViewById(R.id.customer_call_label_tv);

        setupView();
    }

    /**
     * findViews must run first, since setInitalVisibility and the list setup below use the views
     * it assigns.
     */
    private void setupView() {
        findViews();
        setInitalVisibility();
        mHorizontalListView.setHeaderDividersEnabled(true);
        mHorizontalListView.setFooterDividersEnabled(true);
        mHorizontalListView.setOnItemClickListener(this);
    }

    private void findViews() {
        mFooterLayoutContainer = mFooterView.findViewById(R.id.pdp_footer_layout_container);
        mViewAllButton = (Button) mFooterView.findViewById(R.id.button_view_all);
        mViewAllButton.setOnClickListener(mViewAllClickListener);

        mHorizontalListView = (HListView) mFooterView.findViewById(R.id.pdp_bottom_horizontal_list);
        mNoProductsTv = (TextView) mFooterView.findViewById(R.id.tv_footer_rail_no_items);
    }

    /**
     * The support number decides whether the customer-care line appears. With an empty number the
     * line is hidden, so neither span is built.
     */
    private void setInitalVisibility() {
        mFooterLayoutContainer.setVisibility(View.GONE);
        mNoProductsTv.setVisibility(View.GONE);
        if (TextUtils.isEmpty(StartupFeature.getInstance().getSupportDisplayCallNo())) {
            mCustomerCallCenterLabel.setVisibility(View.GONE);
        }else {
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the text
            // renders but taps do nothing.
            mCustomerCallCenterLabel.setMovementMethod(new LinkMovementMethod());
            mCustomerCallCenterLabel.setText(addClickablePart());
            mCustomerCallCenterLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The phone span starts just after " Call", which is five characters. That start lands on the
     * space before the number, and the span ends where " or " begins, so it covers the space plus
     * the number. The email span starts seven characters after " Email " and so begins at the
     * address, then runs to the end of the string.
     */
    private SpannableStringBuilder addClickablePart() {
        String str = "For Customer Care/Grievances Redressal Call " + StartupFeature.getInstance().getSupportDisplayCallNo() + " or Email care@shop.example";
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. The resolveActivity check skips the start when no app can handle the
                // intent, which would otherwise throw ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + StartupFeature.getInstance().getSupportDisplayCallNo()));
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    mActivity.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                // super is not called here, so the default link underline is not applied and the
                // span only turns blue.
                ds.setColor(Color.BLUE);
            }
        }, str.indexOf(" Call") + 5, str.indexOf(" or "), 0);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // mailto with no address limits the handlers to email apps. The address goes in
                // EXTRA_EMAIL instead.
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"care@shop.example"});
                if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                    mActivity.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(Color.BLUE);
            }
        }, str.indexOf(" Email ") + 7, str.length(), 0);

        return ssb;
    }


    public View getFooterView() {
        return mFooterView;
    }

    /**
     * The seller block is only made visible here when the name is non-empty; with an empty name
     * its visibility is left unchanged. Example: name "A", city "Pune" and state "MH" give
     * "A\nPune, MH". Only a state gives "A\nMH", and only a city gives "A\nPune".
     */
    public void setSellerInfo(final Product product) {
        if (product.getSellerDetails().getSellerName().length() > 0) {
            // show view if seller name is not empty
            mSellerView.setVisibility(View.VISIBLE);
            StringBuilder sellerInfo = new StringBuilder();
            sellerInfo.append(product.getSellerDetails().getSellerName());
            // If seller name is not empty then there two cases and setting title accordingly
            if (product.getSellerCity() != null && product.getSellerCity().length() > 0) {
                // If not empty, then append sellercity and if state is available then append state
                sellerInfo.append("\n");
                sellerInfo.append(product.getSellerCity());
                if (product.getSellerState() != null && product.getSellerState().length() > 0) {
                    sellerInfo.append(", ");
                    sellerInfo.append(product.getSellerState());
                }
            } else if (product.getSellerState() != null && product.getSellerState().length() > 0) {
                sellerInfo.append("\n");
                sellerInfo.append(product.getSellerState());
            }

            mSellerInfoTv.setText(sellerInfo.toString());
        }
    }

    /**
     * Only stores the list; unlike setupRails, it starts no load.
     */
    public void setDealToShow(List<RailType> dealsToShow) {
        mDealToshow = dealsToShow;
    }

    /**
     * Failures are ignored, so the rail keeps whatever it showed before.
     */
    void showRecentlyViewedList() {
        mProductDetailController.getRecentlyViewedProducts(new ICallback<List<RecentViewed>, Void>() {
            @Override
            public void success(final List<RecentViewed> recentViewDataList) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRecentlyViewedCallSuccess(recentViewDataList);
                    }
                });
            }

            @Override
            public void failure(Void error) {

            }
        });
    }

    /**
     * The list must be non-empty because its first entry is read. Each call resets the promotion
     * to FLASHSALE and shows the container before the load starts.
     */
    public void setupRails(List<RailType> dealsToShow) {
        mDealToshow = dealsToShow;
        mCurrentDealLaunchType = dealsToShow.get(0);
        mPromoCode = PromoType.FLASHSALE.name();
        mPromoType = PromoType.FLASHSALE;
        mFooterLayoutContainer.setVisibility(View.VISIBLE);
        updateCurrentlyDisplayedRail(mCurrentDealLaunchType);
    }

    /**
     * An empty result with more than one rail type leaves the container and the list unchanged.
     * This differs from onProductsUpdateSuccess, which still shows the no-items text.
     */
    private void onRecentlyViewedCallSuccess(List<RecentViewed> recentViewDataList) {
            if (recentViewDataList.size() > 0) {
                mFooterLayoutContainer.setVisibility(View.VISIBLE);
                updateListContent(recentViewDataList);
        } else if (mDealToshow.size() == 1) {
            mFooterLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The first non-empty list creates the adapter, and later lists are swapped into that same
     * adapter. A null or empty list makes the rail INVISIBLE, so it keeps its space, and shows the
     * no-items text.
     */
    private void updateListContent(List<RecentViewed> list) {
        if (list != null && (list.size() >= 1)) {

            if (mHorizontalListView.getAdapter() == null) {
                mHorizontalListView.setVisibility(View.VISIBLE);
                mNoProductsTv.setVisibility(View.GONE);
                RecentListAdapter recentListAdapter = new RecentListAdapter(mActivity, list, RecentViewType.PDP_VIEW,
                        false, null);
                mHorizontalListView.setAdapter(recentListAdapter);
            } else {
                mHorizontalListView.setVisibility(View.VISIBLE);
                mNoProductsTv.setVisibility(View.GONE);
                // The cast holds because this class only ever sets a RecentListAdapter on the
                // rail.
                RecentListAdapter recentListAdapter = (RecentListAdapter) mHorizontalListView.getAdapter();
                recentListAdapter.setProductsList(list);
                recentListAdapter.notifyDataSetChanged();
            }
        } else {
            mHorizontalListView.setVisibility(View.INVISIBLE);
            mNoProductsTv.setVisibility(View.VISIBLE);
        }
    }

    private void updateCurrentlyDisplayedRail(RailType railType) {
        if (railType.equals(RailType.RECENTLY_VIEWED)) {
            showRecentlyViewedList();
        } else if (mPromoCode.length() > 0) {
            if (railType.equals(RailType.CURRENT)) {
                // Both promotion branches request offset 0 and DEFAULT_ITEMS_COUNT items with
                // cache download type; they differ only in DealLaunchType.
                mHomeFragmentController.getProductListForSpecificPromotions(0, DEFAULT_ITEMS_COUNT, mPromoCode, mProductListUpdateCallBack, mPromoType, RequestDownloadType.CACHE, DealLaunchType.CURRENT,false);
            } else if (railType.equals(RailType.UPCOMING)) {
                mHomeFragmentController.getProductListForSpecificPromotions(0, DEFAULT_ITEMS_COUNT, mPromoCode, mProductListUpdateCallBack, mPromoType, RequestDownloadType.CACHE, DealLaunchType.UPCOMING,false);
            }
        }
    }

    final List<RecentViewed> convertCategoryDetailsToRecentlyViewedData(CategoryDetails result) {
        List<RecentViewed> recentViewedList = new ArrayList<>();
        // Product order is kept. The selling price comes from the deal properties rather than from
        // a plain product price.
        for (Product product : result.getProductList()) {
            RecentViewed recentViewed = new RecentViewed(product.getId(), product.getImageUrl(), product.getTitle(), product.getMrp(), product.getDealProperties().getDealPrice(), product.getDiscount());
            recentViewedList.add(recentViewed);
        }
        return recentViewedList;
    }

    /**
     * position indexes into the adapter's current list to find the tapped item.
     */
    private void showProductDetail(AdapterView<?> adapterView, int position) {
        final RecentViewed productData = ((RecentListAdapter) adapterView.getAdapter()).getItemObj(position);
        // Inside HomeActivity the product page opens in place with an empty category id and the
        // PDP_RECENT_VIEW tag. Any other host launches a new HomeActivity.
        if (mActivity instanceof HomeActivity) {
            IntermediateProduct intermediateProduct = new IntermediateProduct();
            intermediateProduct.setCategoryId("");
            intermediateProduct.setProductPrice(productData.getSellingPrice());
            intermediateProduct.setProductTitle(productData.getProductTitle());
            ((HomeActivity) mActivity).showPdp(productData.getProductId(), intermediateProduct, position, CategoryItemAdapter.CategoryType.PDP_LIST_VIEW, "PDP_RECENT_VIEW");
        } else {
            goToProductDetailScreen(productData.getProductId(), null, CategoryItemAdapter.CategoryType.PDP_LIST_VIEW);
        }
    }

    private void goToProductDetailScreen(String productId, IntermediateProduct intermediateProduct, CategoryItemAdapter.CategoryType categoryType) {
        // The extras ask HomeActivity to start on the product detail view for the given id.
        Intent intent = new Intent(mActivity, HomeActivity.class);
        intent.putExtra("home_start_view_name", "product_detail");
        intent.putExtra("product_detail", true);
        intent.putExtra("productId", productId);
        mActivity.startActivity(intent);
    }


    final void onProductsUpdateSuccess(List<RecentViewed> recentViewedList) {
        if (recentViewedList != null && (recentViewedList.size() >= 1)) {
            mFooterLayoutContainer.setVisibility(View.VISIBLE);
        } else if (mDealToshow.size() == 1) {
            mFooterLayoutContainer.setVisibility(View.GONE);
        }
        // Runs even for an empty or null list, so the no-items text appears whenever the container
        // stays visible.
        updateListContent(recentViewedList);
    }

    final void onProductListUpdateFailure(ResponseError error) {
        // Only the ERROR_CALL_PAGE code opens the error screen; any other error leaves the rail as
        // it is.
        if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            ErrorActivity.startErrorActivity(mActivity, error.getErrorMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Filters by view id so that only taps on the rail's list open a product.
        switch (adapterView.getId()) {
            case R.id.pdp_bottom_horizontal_list: {
                showProductDetail(adapterView, i);
                break;
            }
        }
    }
}
