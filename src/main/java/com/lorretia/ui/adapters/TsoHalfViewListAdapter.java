/*
 * Shows the deals of one Offer as a RecyclerView of half-screen-width square tiles. The list stays
 * empty until updateData supplies an offer, because bindData reads that offer's deals and promo
 * config. Each bind fills a tile from the product of the deal's first variant: image, title,
 * timer, prices, discount, overlay, buy button and sold-out state. It then tags the row with that
 * product and its position. One shared click listener branches on the clicked view's id to open
 * the product screen in HomeActivity, start a video, or pass a product id to the add-to-cart
 * callback.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.common.PromoType;
import com.lorretia.common.YoutubeProvider;
import com.lorretia.entities.Deal;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Offer;
import com.lorretia.entities.Product;
import com.lorretia.entities.PromoConfig;
import com.lorretia.features.CategoryFeature;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class TsoHalfViewListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context mContext;
	private Offer offer;
	private List<Deal> dealList;
	private ICustomViewClick<Offer> mItemClickCallback;
	/**
	 * Key passed to getTag for the video URL in the click listener.
	 */
	private int KEY_VIDEO_URL = 1;
	/**
	 * Key passed to getTag in the click listener; the value read under it is used as the video
	 * title.
	 */
	private int KEY_CATEGORY_ID = 2;
	private int position = 0;
	private IAddToCartButtonCallback mAddToCartButtonCallback;

	public TsoHalfViewListAdapter(Context mContext,
								  ICustomViewClick<Offer> itemClickCallback,
								  IAddToCartButtonCallback addToCartButtonCallback) {
		this.mContext = mContext;
		mItemClickCallback = itemClickCallback;
		mAddToCartButtonCallback = addToCartButtonCallback;
		// Starts empty so that getItemCount returns 0 until updateData runs, and bindData is never
		// reached while offer is null.
		this.dealList = new ArrayList<>();
	}

	/**
	 * Replaces the offer and its deal list, then asks for a full rebind; getItemCount and bindData
	 * both read this offer's deals afterwards.
	 */
	public void updateData(Offer offer, int position) {
		this.offer = offer;
		this.position = position;
		this.dealList = offer.getDeals();
		notifyDataSetChanged();
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
													  int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.category_offer_item_one_column_view, parent, false);
		LinearLayout rootView = view
				.findViewById(R.id.category_item_full_view);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,
								 int position) {
		// onCreateViewHolder only ever returns this adapter's ViewHolder, so the cast holds.
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.bindData(position);
	}

	/**
	 * Caches the tile's child views and sizes the tile once, when it is created.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		StrikethroughTextView mMRP, mSellingPrice;
		NetworkImageView mProductNiv;
		TextView mProductTitleTv, mDiscountTv, mDealTimerTv;
		ImageView mVideoIv, mOverlayIv;
		ImageView mBuyTv;
		ImageView mSoldOutIv;
		FrameLayout imgFrame;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);

			mProductNiv = itemView
					.findViewById(R.id.iv_category_product);
			mSoldOutIv = itemView
					.findViewById(R.id.iv_category_sold_out);
			mProductTitleTv = itemView
					.findViewById(R.id.tv_categoryItem_product_title);
			mBuyTv = itemView.findViewById(R.id.buy_notify_button_view);
			mDealTimerTv = itemView.findViewById(R.id.tv_promo_deal_time);
			mSellingPrice = (StrikethroughTextView) itemView.findViewById(R.id.product_selling_price);
			mMRP = (StrikethroughTextView) itemView.findViewById(R.id.product_mrp_price);
			mDiscountTv = itemView
					.findViewById(R.id.tv_product_discount_value_view);
			mVideoIv = itemView.findViewById(R.id.product_video_image);
			mOverlayIv = itemView.findViewById(R.id.expired_deal_overlay_image);
			imgFrame = itemView.findViewById(R.id.imgFrame);

			// Two square tiles per screen width, less the margins
			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int margins = (int) (displaymetrics.scaledDensity * 25);
			// Example: widthPixels 1080 and scaledDensity 2 give margins 50 and imageWidth (1080 -
			// 50) / 2 = 515. This needs mContext to be an Activity, because of the cast above.
			int imageWidth = (displaymetrics.widthPixels - margins) / 2;
			imgFrame.setLayoutParams(new LinearLayout.LayoutParams(
					imageWidth, imageWidth));
			// The row gets the same fixed width as the image frame; its height wraps the title,
			// prices and button below the image.
			itemView.setLayoutParams(new RecyclerView.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		/**
		 * Reads the deal from offer.getDeals() by adapter position and sets the shared listener on
		 * the row on each bind.
		 */
		public void bindData(int position) {
			setDealProductView(this, offer.getPromoConfig(), offer.getDeals().get(position), position);
			itemView.setOnClickListener(mOnClickListener);
		}
	}

	@Override
	public int getItemCount() {
		return dealList.size();
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just adapter positions.
		return position;
	}

	/**
	 * One instance serves every row and the buy buttons; the view's id selects the branch, and the
	 * data comes from tags set during binding.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.category_item_full_view:
					// Product and position tags are written at the end of setDealProductView.
					Product product = (Product) v.getTag(R.id.data);
					int position = (int) v.getTag(R.id.position);
					IntermediateProduct intermediateProduct = new IntermediateProduct();
					intermediateProduct.setCategoryId(product.getCategoryId());
					intermediateProduct
							.setProductPrice(product.getSellingPrice());
					intermediateProduct.setProductTitle(product.getTitle());
					((HomeActivity) mContext).showPdp(product.getId(),
							intermediateProduct, position, null, "TSO");
					break;
				case R.id.product_video_image:
					String videoUrl = (String) v.getTag(KEY_VIDEO_URL);
					String productTitle = (String) v.getTag(KEY_CATEGORY_ID);
					YoutubeProvider.startVideo((Activity) v.getContext(), videoUrl, productTitle);
					break;
				case R.id.buy_notify_button_view:
					// The untagged value is the product id stored by setDealBuyNowView.
					String productId = (String) v.getTag();
					mAddToCartButtonCallback.getAddCartItem(productId, "TSO");
			}
		}
	};

	/**
	 * Every value is taken from deal.getVariants().get(0), so each deal must have at least one
	 * variant. The price helpers return their values so that the MRP visibility can be settled
	 * after all of them have run.
	 */
	private void setDealProductView(ViewHolder holder, PromoConfig promoConfig, Deal deal, int position) {
		String imageUrl = DeviceUtils.getRelevantImage(deal.getVariants().get(0).getImages(), holder.itemView.getContext()).getUrl();
		// The placeholder is shown until Volley delivers the image.
		holder.mProductNiv.setDefaultImageResId(R.drawable.place_holder);
		queueImageRequest(holder.mProductNiv, imageUrl, 0, 0);
		holder.mProductTitleTv.setText(deal.getVariants().get(0).getProduct().getTitle());
		String productId = deal.getVariants().get(0).getProduct().getId();
		setDealTimerView(holder, promoConfig, deal);
		int sellingPrice = setDealSellingPrice(holder, deal);
		int mrp = setDealMRPView(holder, deal);
		setDealDiscountView(holder, deal);

		// Runs after setDealMRPView and overrides its visibility. Equal prices or an MRP of zero
		// or less hide the struck-through MRP.
		if (sellingPrice == mrp || mrp <= 0)
			holder.mMRP.setVisibility(View.GONE);
		else
			holder.mMRP.setVisibility(View.VISIBLE);

		// Rows are recycled, so the overlay is hidden on every bind. Otherwise a sold-out
		// flash-sale tile could pass its overlay to a later deal. Only the flash-sale branch below
		// can show it again.
		holder.mOverlayIv.setVisibility(View.GONE);
		// The promo code is compared, ignoring case, with the enum constant's name.
		if (promoConfig.getPromoCode().equalsIgnoreCase(PromoType.FLASHSALE.name()))
			setDealExpiredOverLay(holder, promoConfig, deal);

		setDealBuyNowView(holder, deal.getVariants().get(0).getProduct());

		// A quantity of 0 or less shows the sold-out image and disables the buy button, which
		// setDealBuyNowView has just made visible.
		if (deal.getVariants().get(0).getProduct().getAvailableQuantity() < 1) {
			holder.mSoldOutIv.setVisibility(View.VISIBLE);
			holder.mBuyTv.setEnabled(false);
		} else {
			holder.mSoldOutIv.setVisibility(View.GONE);
			holder.mBuyTv.setEnabled(true);
		}
		// These two tags are what the click listener reads for a row click.
		holder.itemView.setTag(R.id.data, deal.getVariants().get(0).getProduct());
		holder.itemView.setTag(R.id.position, position);
	}

	/**
	 * A null or empty URL skips the request. The height and width arguments are not used here.
	 */
	private void queueImageRequest(NetworkImageView imageView, String imageUrl, int height, int width) {
		if (!TextUtils.isEmpty(imageUrl)) {
			VolleyLib.setImageViewUrl(imageView, imageUrl, true);
		}
	}

	/**
	 * This can only show the overlay, never hide it; the caller hides it before calling. It
	 * expects the cache to return a product for this id.
	 */
	private void setDealExpiredOverLay(ViewHolder holder, PromoConfig promoConfig, Deal deal) {
		String productId = deal.getVariants().get(0).getProduct().getId();
		boolean isOutOfStock = !CategoryFeature.getInstance().getProductFromCache(productId).isInStock();
		if (isOutOfStock) {
			holder.mOverlayIv.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.soldout_deal));
			holder.mOverlayIv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The timer shows only when the promo is time-boxed and DateUtils returns non-empty
	 * remaining-time text; otherwise it is removed from the layout.
	 */
	private void setDealTimerView(ViewHolder holder, PromoConfig promoConfig, Deal deal) {
		String endTime = DateUtils.getRemainingDetailedEndTime(deal.getEndTime());
		if (promoConfig.isTimeBoxed() && !endTime.isEmpty()) {
			holder.mDealTimerTv.setText(endTime);
			holder.mDealTimerTv.setVisibility(View.VISIBLE);
		} else {
			holder.mDealTimerTv.setVisibility(View.GONE);
		}
	}

	/**
	 * The button is always shown. Its tag carries the product id that the buy branch of the
	 * listener passes on.
	 */
	private void setDealBuyNowView(ViewHolder holder, Product product) {
		holder.mBuyTv.setVisibility(View.VISIBLE);
		holder.mBuyTv.setTag(product.getId());
		holder.mBuyTv.setOnClickListener(mOnClickListener);
	}

	/**
	 * An MRP of 0 or less is hidden here. The caller then applies its own rule and may hide the
	 * MRP anyway, for example when it equals the selling price.
	 */
	private int setDealMRPView(ViewHolder holder, Deal deal) {
		StrikethroughTextView mrpTV = holder.mMRP;
		int mrp = deal.getVariants().get(0).getProduct().getMrp();
		mrpTV.setText(String.valueOf(mrp));
		if (mrp > 0)
			mrpTV.setVisibility(View.VISIBLE);
		else
			mrpTV.setVisibility(View.GONE);
		mrpTV.setStrikthrough(true);
		UiHelper.getInstance().applyRupeeFont(mrpTV, false);
		return mrp;
	}

	/**
	 * The selling price is always visible; the true flag to applyRupeeFont is its only difference
	 * from the MRP call.
	 */
	private int setDealSellingPrice(ViewHolder holder, Deal deal) {
		StrikethroughTextView sellingTv = holder.mSellingPrice;
		int sellingPrice = deal.getVariants().get(0).getProduct().getSellingPrice();
		sellingTv.setText(String.valueOf(sellingPrice));
		sellingTv.setVisibility(View.VISIBLE);
		UiHelper.getInstance().applyRupeeFont(sellingTv, true);
		return sellingPrice;
	}

	/**
	 * Example: a discount of 20 fills the percent_off string with "20". A discount of 0 or less
	 * hides the view.
	 */
	private void setDealDiscountView(ViewHolder holder, Deal deal) {
		TextView discountTv = holder.mDiscountTv;
		int discountValue = deal.getVariants().get(0).getProduct().getDiscount();
		if (discountValue > 0) {
			discountTv.setText(holder.itemView.getContext().getResources().getString(R.string.percent_off, String.valueOf(discountValue)));
			discountTv.setVisibility(View.VISIBLE);
		} else
			discountTv.setVisibility(View.GONE);
	}
}
