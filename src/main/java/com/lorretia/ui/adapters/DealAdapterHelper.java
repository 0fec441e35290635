/*
 * Helps deal list adapters in two ways: a countdown badge on each deal row, and lookups into
 * promotion data held by PromotionFeature. setTimerViewAndClickListener shows the remaining whole
 * hours in red, for example "5h", but only when a timer is wanted and fewer than 24 hours remain.
 * A tap on the badge switches between that short form and a detail view showing the full
 * remaining-time text. A touch on the deal flag, wired by setOnTouchListener, always returns to
 * the short form. The two TSO methods read cached deals and product lists for a promo code.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.Product;
import com.lorretia.entities.PromoConfig;
import com.lorretia.features.PromotionFeature;

import java.util.List;

/**
 * Helper class for the deal adapters.
 */
class DealAdapterHelper {

    /**
     * Used only for its resources, to fetch the red and white text colors.
     */
    private final Activity mActivity;

    public DealAdapterHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the remaining hours on the timer view and toggles the detailed remaining time on click.
     */
    public void setTimerViewAndClickListener(final boolean showTimer, final int itemClickPosition,
        int selectedPosition, final View dealFlag, final TextView dealTimerTextView,
        final TextView dealDetailTimerTextView, final String dealRemainingTime,
        final int totalRemainingHours) {
        // The badge shows only for 1..23 hours: 0 or 24 hides it, and 5 shows "5h".
        if (showTimer && (totalRemainingHours > 0) && (totalRemainingHours < 24)) {
            StringBuilder sb = new StringBuilder();
            sb.append(totalRemainingHours);
            sb.append("h");
            dealTimerTextView.setText(sb.toString());
            dealTimerTextView.setTextColor(mActivity.getResources().getColor(R.color.red));
            dealTimerTextView.setVisibility(View.VISIBLE);
        } else {
            dealTimerTextView.setVisibility(View.GONE);
        }
        // Any row other than the selected position is forced back to the collapsed state, so a
        // recycled view does not keep an expanded state from another item.
        if (selectedPosition != itemClickPosition) {
            dealTimerTextView.setSelected(false);
            dealDetailTimerTextView.setVisibility(View.GONE);
            dealTimerTextView.setTextColor(mActivity.getResources().getColor(R.color.red));
        }
        // The badge's own selected state records which form is showing; collapsing rebuilds the
        // "Nh" text because expanding cleared it.
        dealTimerTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (dealTimerTextView.isSelected()) {
                    dealTimerTextView.setSelected(false);
                    StringBuilder sb = new StringBuilder();
                    sb.append(totalRemainingHours);
                    sb.append("h");
                    dealTimerTextView.setText(sb.toString());
                    dealDetailTimerTextView.setVisibility(View.GONE);
                    dealTimerTextView.setTextColor(mActivity.getResources().getColor(R.color.red));
                } else {
                    dealTimerTextView.setSelected(true);
                    // While expanded, the badge text is emptied so the time appears only in the
                    // detail view.
                    dealTimerTextView.setText("");
                    dealDetailTimerTextView.setVisibility(View.VISIBLE);
                    dealDetailTimerTextView.setText(dealRemainingTime);
                    dealTimerTextView.setTextColor(mActivity.getResources().getColor(R.color.white));
                }
            }
        });

        // Attached on every call, so the flag reset always uses the current row's hours and views.
        setOnTouchListener(dealFlag, dealTimerTextView, dealDetailTimerTextView, totalRemainingHours);
    }

    /**
     * Searches the cached deals for the promo code, comparing the product id of each deal's first
     * variant. Every product it inspects has its status set to OKAY, even when it does not match.
     * A config that is not TSV, or no match, returns a new empty Product rather than null.
     */
    public Product getTSOProductDetailMultiple(PromoConfig promoConfig, String productId) {

        if (promoConfig.isTSV()) {
            Product tempTSOProduct;
            final List<Deal> allTSODealList = PromotionFeature.getInstance()
                .getTSOCachedDealDetail(promoConfig.getPromoCode()).getCurrentDealsList();
            for (Deal deal : allTSODealList) {
                List<DealVariants> dealVariantsList = deal.getVariants();
                // Deals without variants are skipped, and only the first variant of each deal is
                // compared.
                if (dealVariantsList.size() > 0) {
                    tempTSOProduct = deal.getVariants().get(0).getProduct();
                    tempTSOProduct.setStatus(BaseEntity.Status.OKAY);
                    if (tempTSOProduct.getId().equals(productId)) {
                        return tempTSOProduct;
                    }
                }
            }
        }
        return new Product();
    }

    private void setOnTouchListener(View dealFlag, final TextView dealTimerTextView,
        final TextView dealDetailTimerTextView, final int totalRemainingHours) {
        dealFlag.setOnTouchListener(new View.OnTouchListener() {

            @Override public boolean onTouch(View v, MotionEvent event) {
                dealTimerTextView.setSelected(false);
                dealDetailTimerTextView.setVisibility(View.GONE);
                dealTimerTextView.setTextColor(mActivity.getResources().getColor(R.color.red));
                StringBuilder sb = new StringBuilder();
                sb.append(totalRemainingHours);
                sb.append("h");
                dealTimerTextView.setText(sb.toString());
                // Returning false leaves the event unconsumed, so the flag's own touch handling
                // still receives it.
                return false;
            }
        });
    }

    /**
     * Passes the promo code straight to PromotionFeature and returns its result.
     */
    public CategoryDetails getTSOProductList(String promoCode) {
        PromotionFeature promotionFeature = PromotionFeature.getInstance();
        final CategoryDetails allTSEProductList = promotionFeature.getTSOProductList(promoCode);
        return allTSEProductList;
    }
}
