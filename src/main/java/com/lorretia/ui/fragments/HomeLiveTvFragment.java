/*
 * Builds a home-screen card for one TV channel's deals. onCreateView finds the channel named by
 * the "channel" argument in HomeTvViewProvider's shared list, turns each deal's first variant into
 * a Product carrying its deal properties, and then picks a layout from the product count. With no
 * products only a banner image is shown; one or two products get rows in a fixed linear layout;
 * three or more get a horizontal scrolling list with arrow buttons. The title is applied only
 * inside onCreateView, so setTitle and setTitleVisibility take effect only when called before the
 * view is created.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.ChannelsDeal;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductDealProperties;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.adapters.HorizontalListTvItemsAdapter;
import com.lorretia.ui.components.HomeTvViewProvider;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import it.sephiroth.android.library.widget.HListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Home screen card fragment for building TV on Air card UI,related
 * Conditions being taken care of before rendering the card are-display count,
 * timing label,apply start,endtime to be shown and initial image.On click of
 * each item show PDP with respective operation
 */

public class HomeLiveTvFragment extends Fragment {

	/**
	 * Rebuilt by prepare from the channel's deals; it is shared with the horizontal list adapter
	 * and read by bindData.
	 */
	private List<Product> mItemsList = new ArrayList<Product>();
	private Activity mActivity;
	private boolean isTitleShown = false;
	/**
	 * Equals the product count and decides the layout: 0 means banner only, 1 or 2 means fixed
	 * rows, 3 or more means the scrolling list.
	 */
	private int mDisplayCount;
	private ViewGroup mContainer;
	private TextView mTitleView;
	private String mTitle = "";
	/**
	 * Set by getRelevantChannelDeal and read later for the banner image and the timing label.
	 */
	private ChannelsDeal mRelevantChannelDeal;
	private HListView mHorizontalListView;
	private HorizontalListTvItemsAdapter mAdapter;
	private View mLeftRightContainer, mRightArrow, mLeftArrow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		mContainer = (ViewGroup) inflater.inflate(R.layout.tv_on_air_home_card,
				container, false);
		mTitleView = (TextView) mContainer.findViewById(R.id.tv_heading);
		// The fragment arguments must hold a "channel" key matching one of the provider's
		// channels.
		ChannelsDeal channelDeal = getRelevantChannelDeal(getArguments()
				.getString("channel"));
		prepare(channelDeal);
		handleTitleVisibility();
		return mContainer;
	}

	/**
	 * Scans every channel without stopping, so if several match, the last match wins; if none
	 * match, the field keeps its earlier value, which is null on first use.
	 */
	private ChannelsDeal getRelevantChannelDeal(String channelKey) {
		for (ChannelsDeal channelsDeal : HomeTvViewProvider.getChannelDeal()) {
			if (channelsDeal.getChannel().equals(channelKey)) {
				mRelevantChannelDeal = channelsDeal;
			}
		}
		return mRelevantChannelDeal;
	}

	private void prepare(ChannelsDeal channelDeal) {
		// Cleared first so that running prepare again does not add the same products twice.
		mItemsList.clear();
		for (Deal deal : channelDeal.getDeals()) {
			// Deals without variants add no product, so they lower the display count.
			if (deal.getVariants().isEmpty()) {
				continue;
			}
			Product product = deal.getVariants().get(0).getProduct();
			if (!deal.getVariants().isEmpty()) {
				DealVariants dealVariant = deal.getVariants().get(0);
				// Combines deal-level timing, pricing and flags with the first variant's name,
				// description and images, so bindData can later read the images from the product.
				ProductDealProperties dealProperties = new ProductDealProperties(
						deal.getStartTime(), deal.getEndTime(),
						deal.getDealId(), deal.getCouponCode(),
						dealVariant.getVariantName(), deal.isPriceHidden(),
						deal.isDealMystery(), deal.isDealTimeBoxed(),
						deal.getDealPrice(), dealVariant.getDealDesc(),
						dealVariant.getImages());
				product.setDealProperties(dealProperties);
			}
			mItemsList.add(product);
		}
		prepareView();
	}

	private void prepareView() {
		updateDisplayCount();
		// A channel whose deals all lack variants gives a count of 0 and falls back to the banner.
		if (mDisplayCount == 0) {
			showOnlyBanner();
		} else {
			setTimingLabel();
			prepareItemsView();
		}
	}

	private void showOnlyBanner() {
		// Clears the inflated card so that the banner is the only child.
		mContainer.removeAllViews();
		NetworkImageView networkImageView = new NetworkImageView(mActivity);
		// The image is only set when the first deal has a variant; otherwise an empty 180dp view
		// is still added.
		if (!mRelevantChannelDeal.getDeals().isEmpty()
				&& !mRelevantChannelDeal.getDeals().get(0).getVariants().isEmpty()) {
			String initialImageUrl = DeviceUtils.getRelevantImage(
					mRelevantChannelDeal.getDeals().get(0).getVariants().get(0)
							.getImages(), mActivity).getUrl();
			VolleyLib.setImageViewUrl(networkImageView, initialImageUrl, true);
		}
		// 180dp is converted to pixels for the device density, e.g. 360px at a density of 2.0.
		int bannerHeight = DeviceUtils.dpToPixels(mActivity, 180);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
		mContainer.addView(networkImageView, layoutParams);
	}

	private void handleTitleVisibility() {
		if (isTitleShown && !TextUtils.isEmpty(mTitle)) {
			mTitleView.setText(mTitle);
			mTitleView.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
	}

	private void updateDisplayCount() {
		mDisplayCount = mItemsList.size();
	}

	private void prepareItemsView() {
		mLeftRightContainer = mContainer
				.findViewById(R.id.left_right_container);
		// Fewer than three items fit without scrolling, so the arrows are hidden.
		if (mDisplayCount < 3) {
			mLeftRightContainer.setVisibility(View.GONE);
			LinearLayout itemsLayout = (LinearLayout) mContainer
					.findViewById(R.id.ll_toa_items_container);
			itemsLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < mDisplayCount; i++) {
				// Tags "tag_0", "tag_1" let a second pass reuse rows that already exist instead of
				// inflating duplicates.
				String currentView = "tag_" + i;
				View viewToUpdated = itemsLayout
						.findViewWithTag(currentView);
				if (viewToUpdated == null) {
					viewToUpdated = mActivity.getLayoutInflater().inflate(
							R.layout.tv_on_air_item, itemsLayout, false);
					viewToUpdated.setTag(currentView);
					itemsLayout.addView(viewToUpdated);
				}
				bindData(mItemsList.get(i), viewToUpdated);
			}
		} else {
			prepareHorizontalListView();
		}
	}

	private void prepareHorizontalListView() {
		// Only one of the two item containers is visible at a time.
		mContainer.findViewById(R.id.ll_toa_items_container).setVisibility(
				View.GONE);
		mContainer.findViewById(R.id.horizontal_items_list_view)
				.setVisibility(View.VISIBLE);
		mLeftRightContainer.setVisibility(View.VISIBLE);
		mRightArrow = mContainer.findViewById(R.id.right_indicator);
		mAdapter = new HorizontalListTvItemsAdapter(mActivity, mItemsList);
		mHorizontalListView = (HListView) mContainer
				.findViewById(R.id.horizontal_items_list_view);
		mRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int firstVisibleItem = mHorizontalListView
						.getFirstVisiblePosition();
				// Adds and then subtracts the first position, so the target is the last visible
				// position; for example, first 2 and last 5 give 2 + 3 = 5.
				int lastiItem = firstVisibleItem
						+ (mHorizontalListView.getLastVisiblePosition() - firstVisibleItem);
				if (firstVisibleItem < mDisplayCount) {
					mHorizontalListView.smoothScrollToPositionFromLeft(
							lastiItem, 50);

				}
			}
		});
		mLeftArrow = mContainer.findViewById(R.id.left_indicator);
		mLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int firstVisibleItem = mHorizontalListView
						.getFirstVisiblePosition();
				// Steps back one position, but not below 0.
				if (firstVisibleItem > 0)
					mHorizontalListView.smoothScrollToPosition(firstVisibleItem - 1);
				else
					mHorizontalListView.smoothScrollToPosition(0);

			}
		});
		mHorizontalListView.setAdapter(mAdapter);
	}
	private void setTimingLabel() {
		DateFormat df = android.text.format.DateFormat
				.getTimeFormat(mActivity);
		TextView timingTv = (TextView) mContainer
				.findViewById(R.id.tv_toa_top_label_right);
		// Reached only when the display count is above 0, so the first deal exists. Its start and
		// end are passed to Date as milliseconds and formatted with the device's time format.
		String timingText = df.format(new Date(mRelevantChannelDeal.getDeals()
				.get(0).getStartTime()))
				+ " - "
				+ df.format(new Date(mRelevantChannelDeal.getDeals().get(0)
						.getEndTime()));
		timingTv.setText(timingText);

	}

	private void bindData(final Product details, View view) {
		NetworkImageView productIv = (NetworkImageView) view
				.findViewById(R.id.iv_toa_product_image);
		TextView productSellingPrice = (TextView) view
				.findViewById(R.id.product_selling_price);
		TextView productTitleTv = (TextView) view
				.findViewById(R.id.tv_categoryItem_product_title);
		StrikethroughTextView productMrp = (StrikethroughTextView) view
				.findViewById(R.id.product_mrp_price);
		ImageView buyNotifyIv = (ImageView) view
				.findViewById(R.id.buy_notify_button_view);
		final TextView discountTv = (TextView) view
				.findViewById(R.id.tv_product_discount_value_view);
		productTitleTv.setText(details.getTitle());
		// Appending "" makes a String, so setText does not treat the number as a resource id.
		productSellingPrice.setText(details.getSellingPrice() + "");
		productMrp.setText(details.getMrp() + "");
		productMrp.setStrikthrough(true);
		productSellingPrice.setVisibility(View.VISIBLE);
		// When the selling price equals the MRP there is no discount, so the struck-through MRP
		// and the discount label are hidden.
		if (details.getSellingPrice() == details.getMrp()) {
			productMrp.setVisibility(View.GONE);
			discountTv.setVisibility(View.GONE);
		} else {
			productMrp.setVisibility(View.VISIBLE);
			discountTv.setVisibility(View.VISIBLE);
		}

		// apply font
		UiHelper.getInstance().applyRupeeFontBoldStyle(productMrp);
		UiHelper.getInstance().applyRupeeFontBoldStyle(productSellingPrice);
		// Uses the image list that prepare stored in the product's deal properties.
		VolleyLib.setImageViewUrl(productIv, DeviceUtils.getRelevantImage(
				details.getDealProperties().getImagePropertyList(), mActivity)
				.getUrl(), true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends title, price and category to showPdp; the cast requires the hosting
				// activity to be a HomeActivity.
				IntermediateProduct product = new IntermediateProduct();
				product.setProductTitle(details.getTitle());
				product.setProductPrice(details.getSellingPrice());
				product.setCategoryId(details.getCategoryId());
				((HomeActivity) mActivity).showPdp(details.getId(), product,
						0, null, "HOME_TV");

			}
		});
		buyNotifyIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Delegates adding to cart to the callback held by HomeTvViewProvider, tagged with
				// the same "HOME_TV" source as the product-page tap.
				HomeTvViewProvider.getAddToCartCallback().getAddCartItem(
						details.getId(), "HOME_TV");

			}
		});
		discountTv.setText(details.getDiscount() + "% Off");
	}

	/**
	 * Read only in onCreateView, so it must be set before the view is built.
	 */
	public void setTitleVisibility(boolean isTitleShown) {
		this.isTitleShown = isTitleShown;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
