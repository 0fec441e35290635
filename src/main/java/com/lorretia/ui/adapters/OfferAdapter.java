/*
 * Turns the startup promotions into a flat list of display rows (titles, banners and deal tiles)
 * for a staggered grid, and binds each row's view. The constructor keeps promotions by web promo
 * type, expands each into rows, then works out each row's column span. getView inflates one of
 * four layouts by view type and keeps widget references in a ViewHolder tag. It then sets the span
 * on the layout params and fills in text, images, timers and prices. One shared click listener
 * dispatches by view id to the item-click or add-to-cart callback.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.common.GroupViewType;
import com.lorretia.common.PromoType;
import com.lorretia.common.YoutubeProvider;
import com.lorretia.entities.Category;
import com.lorretia.entities.Deal;
import com.lorretia.entities.DealVariants;
import com.lorretia.entities.ImageProperty;
import com.lorretia.entities.Offer;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.StartUpDetails;
import com.lorretia.features.CategoryFeature;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.ui.components.gridview.StaggeredGridView;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class OfferAdapter extends BaseAdapter {
	/**
	 * Percentage tolerance used by isRelevantImageSquareType: an image whose height differs from
	 * its width by less than 15% of the width counts as square.
	 */
	private static int mMaxErrorMarginAllowed = 15;

	private final DealAdapterHelper mDealAdapterHelper;

	/**
	 * Flat row list built by setListForPromotion; positions used in getView, getItem and the click
	 * listener all index into it.
	 */
	private List<Offer> mGroupOfferItemList;
	private ICustomViewClick<Offer> viewClick;
	private IAddToCartButtonCallback mAddToCartButtonCallback;
	/**
	 * Span values stored in Offer.mViewSpan and later copied into StaggeredGridView layout params
	 * by setViewSpan.
	 */
	private static final int HALF_SCREEN_MODE = 1;
	private static final int FULL_SCREEN_MODE = 2;
	private int mPrevPosition;

	/**
	 * View type ids returned by getItemViewType; PRODUCT_FULL_WIDTH marks a promotion with exactly
	 * one deal, PRODUCT_HALF_WIDTH each deal row of a multi-deal promotion.
	 */
	private static final int TITLE = 1;
	private static final int BANNER_AND_CATEGORY = 2;
	private static final int PRODUCT_HALF_WIDTH = 4;

	private static final int PRODUCT_FULL_WIDTH = 3;

	/**
	 * Keys passed to View.getTag(int) in the video case of the click listener.
	 */
	private int KEY_VIDEO_URL = 1;
	private int KEY_CATEGORY_ID = 2;
	private Activity mActivity;

	public OfferAdapter(Activity act, ICustomViewClick<Offer> viewClick,
			IAddToCartButtonCallback mAddToCartButtonCallback,
			StartUpDetails startUpDetails) {
		// The row list is built at once, so startUpDetails and its promotion list must be non-null
		// here.
		this.mActivity = act;
		mDealAdapterHelper = new DealAdapterHelper(act);
		this.viewClick = viewClick;
		setListForPromotion(startUpDetails);
		this.mAddToCartButtonCallback = mAddToCartButtonCallback;
	}

	/**
	 * Spans are computed after the list is built because setViewSpanHolder writes them into the
	 * Offer objects of the new list.
	 */
	public void setListForPromotion(StartUpDetails startUpDetails) {
		mGroupOfferItemList = getAdapterItemList(formatDataForPromotion(startUpDetails));
		setViewSpanHolder(mGroupOfferItemList);
	}

	/**
	 * Keeps, in their original order, the promotions whose web promo type equals "MOB_OFFERS" or
	 * "TSV" exactly (case-sensitive); a null config or promo type would throw.
	 */
	private List<Promotion> formatDataForPromotion(
			StartUpDetails startupDetails) {
		List<Promotion> promotions = startupDetails.getPromotions();
		List<Promotion> dynamicPromotions = new ArrayList<Promotion>();
		for (Promotion promotion : promotions) {
			if (promotion.getConfig().getWebPromoType()
					.equals("MOB_OFFERS")
					|| promotion.getConfig().getWebPromoType()
							.equals("TSV")) {
				dynamicPromotions.add(promotion);
			}
		}
		return dynamicPromotions;
	}

	/**
	 * Builds the adapter items for the given promotions
	 */

	private List<Offer> getAdapterItemList(List<Promotion> promotions) {
		List<Offer> adapterItem = new ArrayList<Offer>();
		// A promotion with deal preview landing enabled becomes a title row followed by deal rows;
		// any other promotion becomes a single banner row.
		for (Promotion dynamicPromotion : promotions) {
			if (dynamicPromotion.getConfig().getDisplayConfig()
					.isDealPreviewLandingEnabled()) {
				addDealItem(adapterItem, dynamicPromotion);
			} else {
				addBannerItem(adapterItem, dynamicPromotion);
			}
		}
		return adapterItem;
	}

	private void addDealItem(List<Offer> adapterItem,
			Promotion dynamicPromotion) {
		// Falls back to a banner when there are no deals, so the promotion still shows one row
		// rather than a header with nothing under it.
		if (dynamicPromotion.getDeals().isEmpty()) {
			addBannerItem(adapterItem, dynamicPromotion);
		} else {
			addHeader(adapterItem, dynamicPromotion);
			handleDynamicPromotion(adapterItem, dynamicPromotion);
		}
	}

	private void addBannerItem(List<Offer> adapterItem,
			Promotion dynamicPromotion) {
		// The banner row carries the promotion's full deal list, an empty title and the not-single
		// flag.
		adapterItem.add(new Offer(dynamicPromotion.getConfig(),
				dynamicPromotion.getDeals(), new Category(), "",
				GroupViewType.BANNER, false));
	}

	private void addHeader(List<Offer> adapterItem,
			Promotion dynamicPromotion) {
		// The header carries all deals, not the capped count, so handlePromotionView can compare
		// the deal count with the display limit to decide on "view more".
		adapterItem.add(new Offer(dynamicPromotion.getConfig(),
				dynamicPromotion.getDeals(), new Category(), dynamicPromotion
						.getConfig().getPromoTitle(), GroupViewType.TITLE, false));
	}

	private void handleDynamicPromotion(List<Offer> adapterItem,
			Promotion dynamicPromotion) {
		// Exactly one deal gives one row flagged as single, which getItemViewType maps to the
		// full-width layout.
		if (dynamicPromotion.getDeals().size() == 1) {
			handleSingleDeal(adapterItem, dynamicPromotion);
		} else {
			// maxDealDisplay is the smaller of the display limit and the deal count: a limit of 4
			// with 6 deals gives 4 rows, and with 2 deals gives 2 rows; a limit of 0 or less gives
			// none.
			int maxDealDisplay = dynamicPromotion.getConfig()
					.getDisplayConfig().getMaxDealsDisplay() > dynamicPromotion
					.getDeals().size() ? dynamicPromotion.getDeals().size()
					: dynamicPromotion.getConfig().getDisplayConfig()
							.getMaxDealsDisplay();
			// Each deal is wrapped in its own one-element list, so every deal row binds through
			// getDeals().get(0).
			for (int j = 0; j < maxDealDisplay; j++) {
				Deal deal = dynamicPromotion.getDeals().get(j);
				List<Deal> singleDeal = new ArrayList<Deal>();
				singleDeal.add(deal);
				adapterItem.add(new Offer(dynamicPromotion.getConfig(),
						singleDeal, new Category(), "", GroupViewType.DEAL,
						false));
			}
		}
	}

	private void handleSingleDeal(List<Offer> adapterItem,
			Promotion dynamicPromotion) {
		Deal singleDeal = dynamicPromotion.getDeals().get(0);
		List<Deal> singleDeals = new ArrayList<Deal>();
		singleDeals.add(singleDeal);
		adapterItem.add(new Offer(dynamicPromotion.getConfig(), singleDeals,
				new Category(), "", GroupViewType.DEAL, true));
	}

	@Override
	public int getCount() {
		return mGroupOfferItemList.size();
	}

	@Override
	public Offer getItem(int position) {
		return mGroupOfferItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and the click listener passes this id on to onItemClick.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// TITLE maps to 1, DEAL maps to 3 when single and 4 otherwise, and CATEGORY, BANNER and
		// any other type map to 2.
		Offer item = getItem(position);
		if (item.getType() == GroupViewType.TITLE) {
			return TITLE;
		} else if (item.getType() == GroupViewType.CATEGORY) {
			return BANNER_AND_CATEGORY;
		} else if (item.getType() == GroupViewType.BANNER) {
			return BANNER_AND_CATEGORY;
		} else if (item.getType() == GroupViewType.DEAL && item.isSingleDeal()) {
			return PRODUCT_FULL_WIDTH;
		} else if (item.getType() == GroupViewType.DEAL && !item.isSingleDeal()) {
			return PRODUCT_HALF_WIDTH;
		} else {
			return BANNER_AND_CATEGORY;
		}
	}

	@Override
	public int getViewTypeCount() {
		// The declared count covers the highest id returned, 4; ids 0 and 5 are never produced.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Acquire ViewHolder
		final Offer element = mGroupOfferItemList.get(position);
		// The type picks a layout only when inflating; a recycled convertView is reused as-is,
		// relying on the list widget to pass back one of the same type.
		final int type = getItemViewType(position);
		View view = convertView;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// There is no default case, but getItemViewType only returns 1 to 4, so each value has
			// a branch here.
			switch (type) {
			case TITLE:
				view = LayoutInflater.from(mActivity).inflate(
						R.layout.promotion_header_view, parent, false);
				viewHolder = new ViewHolder();

				viewHolder.mHeaderTitle = (TextView) view
						.findViewById(R.id.tv_promo_header_title);
				viewHolder.mHeaderViewMore = (TextView) view
						.findViewById(R.id.tv_promo_view_more);
				// mPosition is set at inflation and refreshed on reuse, so click handlers reading
				// the holder resolve the row currently shown.
				viewHolder.mPosition = position;
				view.setTag(viewHolder);

				break;
			case BANNER_AND_CATEGORY:
				view = LayoutInflater.from(mActivity).inflate(
						R.layout.offers_tab_itemview, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mImageContainer = view
						.findViewById(R.id.offer_image_container);
				viewHolder.mBannerNiv = (NetworkImageView) view
						.findViewById(R.id.offer_iv);
				viewHolder.mDealTimerTextView = (TextView) view
						.findViewById(R.id.product_timer_image_and_text);
				viewHolder.mDealDetailTimerTv = (TextView) view
						.findViewById(R.id.product_clicked_image_text);
				viewHolder.mPosition = position;
				view.setTag(viewHolder);

				break;

			case PRODUCT_FULL_WIDTH:
				view = LayoutInflater.from(mActivity).inflate(
						R.layout.promotion_single_item_full_view, parent,
						false);

				viewHolder = new ViewHolder();

				// Both deal layouts are bound through bindDealView, which looks up the same widget
				// ids in either one.
				bindDealView(position, view, viewHolder);

				view.setTag(viewHolder);

				break;

			case PRODUCT_HALF_WIDTH:

				view = LayoutInflater.from(mActivity).inflate(
						R.layout.category_offer_item_one_column_view, parent,
						false);
				viewHolder = new ViewHolder();
				bindDealView(position, view, viewHolder);
				view.setTag(viewHolder);
				break;
			}
		} else {
			// Recycled views carry their holder in the tag; the null check skips the position
			// update for a view that has no holder.
			viewHolder = (ViewHolder) view.getTag();
			if (viewHolder != null) {
				viewHolder.mPosition = position;
			}
		}
		// The span is set on every bind because a recycled view may have been shown with a
		// different span before.
		setViewSpan(view, element.mViewSpan);
		return handlePromotionView(position, view, element, viewHolder);

	}

	private View handlePromotionView(int position, View view,
			final Offer element, ViewHolder viewHolder) {

		// For a title, "view more" is shown only when deals exceed the display limit: a limit of 4
		// with 6 deals shows it, while 4 deals makes it INVISIBLE, which keeps its space. The
		// position goes in its tag for the click listener.
		if (element.getType().equals(GroupViewType.TITLE)) {
			viewHolder.mHeaderTitle.setText(element.getPromoTitle());
			if (element.getPromoConfig().getDisplayConfig()
					.getMaxDealsDisplay() < element.getDeals().size()) {
				viewHolder.mHeaderViewMore.setVisibility(View.VISIBLE);
				viewHolder.mHeaderViewMore.setOnClickListener(mOnClickListener);
				viewHolder.mHeaderViewMore.setTag(position);
			} else {
				viewHolder.mHeaderViewMore.setVisibility(View.INVISIBLE);
			}
		} else if (element.getType().equals(GroupViewType.BANNER)) {
			PromoConfig config = element.getPromoConfig();
			// The banner image is chosen for the device from the promotion config's images, not
			// from any deal.
			String offerUrl = DeviceUtils.getRelevantImage(
					config.getImages(), mActivity).getUrl();
			setNonTsvVIew(position, config, viewHolder);
			viewHolder.mBannerNiv.setDefaultImageResId(R.drawable.place_holder);
			queueImageRequest(viewHolder.mBannerNiv, offerUrl, 0, 0);
			// mPrevPosition is updated only after setNonTsvVIew has passed its old value to the
			// helper, so the helper receives the previously bound banner position.
			mPrevPosition = position;
			// A root view click reaches onItemClick only when the root's id matches one of the
			// cases in mOnClickListener, which reads the ViewHolder from the tag.
			view.setOnClickListener(mOnClickListener);
		} else if (element.getType().equals(GroupViewType.DEAL)) {
			// A deal row shows the first, and only, deal in its list.
			setDealProductView(viewHolder, element.getPromoConfig(), element
					.getDeals().get(0));
			view.setOnClickListener(mOnClickListener);
		}
		return view;
	}

	private void bindDealView(int position, View view, ViewHolder viewHolder) {
		// Widget lookups happen once per inflated deal view; later binds reuse these references
		// from the tag.
		viewHolder.mProductNiv = (NetworkImageView) view
				.findViewById(R.id.iv_category_product);
		viewHolder.mSoldOutIv = (ImageView) view
				.findViewById(R.id.iv_category_sold_out);
		viewHolder.mProductTitleTv = (TextView) view
				.findViewById(R.id.tv_categoryItem_product_title);
		viewHolder.mBuyTv = (ImageView) view
				.findViewById(R.id.buy_notify_button_view);
		viewHolder.mDealTimerTv = (TextView) view
				.findViewById(R.id.tv_promo_deal_time);
		viewHolder.mSellingPrice = (StrikethroughTextView) view
				.findViewById(R.id.product_selling_price);
		viewHolder.mMRP = (StrikethroughTextView) view
				.findViewById(R.id.product_mrp_price);
		viewHolder.mDiscountTv = (TextView) view
				.findViewById(R.id.tv_product_discount_value_view);
		viewHolder.mVideoIv = (ImageView) view
				.findViewById(R.id.product_video_image);
		viewHolder.mOverlayIv = (ImageView) view
				.findViewById(R.id.expired_deal_overlay_image);

		viewHolder.mPosition = position;
	}

	private void setDealProductView(ViewHolder viewHolder,
			PromoConfig promoConfig, Deal deal) {

		// Every deal field comes from the first variant, so a deal without variants would throw
		// here.
		String url = DeviceUtils.getRelevantImage(deal.getVariants().get(0)
				.getImages(), mActivity).getUrl();

		viewHolder.mProductNiv.setDefaultImageResId(R.drawable.place_holder);
		queueImageRequest(viewHolder.mProductNiv, url, 0, 0);
		viewHolder.mProductTitleTv.setText(deal.getVariants().get(0)
				.getProduct().getTitle());
		String productId = deal.getVariants().get(0).getProduct().getId();

		setDealTimerView(viewHolder, promoConfig, deal);

		int sellingPrice = setDealSellingPrice(viewHolder, deal);
		int mrp = setDealMRPView(viewHolder, deal);

		setDealDiscountView(viewHolder, deal);

		// Equal prices hide the MRP: 499 and 499 hides it, 499 and 999 shows a struck 999; an MRP
		// of 0 or less was already hidden by setDealMRPView.
		if (sellingPrice == mrp) {
			viewHolder.mMRP.setVisibility(View.GONE);
		} else if (mrp > 0) {
			viewHolder.mMRP.setVisibility(View.VISIBLE);
		}

		// The overlay is reset first because views are recycled; only promotions whose promo code
		// matches FLASHSALE, ignoring case, can show the sold-out overlay.
		viewHolder.mOverlayIv.setVisibility(View.GONE);
		if (promoConfig.getPromoCode().equalsIgnoreCase(
				PromoType.FLASHSALE.name())) {
			setDealExpiredOverLay(viewHolder, promoConfig, deal);
		}
		setDealBuyNowView(viewHolder, productId);
		// An available quantity below 1 shows the sold-out badge and disables the buy button,
		// while the button stays visible.
		if (deal.getVariants().get(0).getProduct().getAvailableQuantity() < 1) {
			viewHolder.mSoldOutIv
					.setVisibility(View.VISIBLE);
			viewHolder.mBuyTv.setEnabled(false);
		} else {
			viewHolder.mSoldOutIv
					.setVisibility(View.GONE);
			viewHolder.mBuyTv.setEnabled(true);
		}
	}

	private void setDealExpiredOverLay(ViewHolder viewHolder,
			PromoConfig promoConfig, Deal deal) {
		String productId = deal.getVariants().get(0).getProduct().getId();
		// Stock state comes from the CategoryFeature product cache, not from the deal data; this
		// method only ever makes the overlay visible, and the caller resets it.
		if (!CategoryFeature.getInstance().getProductFromCache(productId)
				.isInStock()) {
			viewHolder.mOverlayIv.setImageDrawable(mActivity.getResources()
					.getDrawable(R.drawable.soldout_deal));
			viewHolder.mOverlayIv.setVisibility(View.VISIBLE);
		}
	}

	private void setDealTimerView(ViewHolder viewHolder,
			PromoConfig promoConfig, Deal deal) {

		String time = DateUtils.getRemainingDetailedEndTime(deal.getEndTime());
		// The timer shows only when the promotion is time-boxed and the remaining-time text is
		// non-empty.
		if (promoConfig.isTimeBoxed() && !time.isEmpty()) {

			viewHolder.mDealTimerTv.setText(time);
			viewHolder.mDealTimerTv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mDealTimerTv.setVisibility(View.GONE);
		}
	}

	private void setDealBuyNowView(ViewHolder viewHolder, String productId) {

		viewHolder.mBuyTv.setVisibility(View.VISIBLE);
		// The product id in the tag is read back by the buy_notify_button_view case, which calls
		// the add-to-cart callback with an empty second argument.
		viewHolder.mBuyTv.setTag(productId);
		viewHolder.mBuyTv.setOnClickListener(mOnClickListener);
	}

	private int setDealMRPView(ViewHolder viewHolder, Deal deal) {
		StrikethroughTextView MRPTextView = viewHolder.mMRP;
		int mrp = deal.getVariants().get(0).getProduct().getMrp();
		// The MRP is shown as a plain integer, then struck through and set in the rupee font.
		MRPTextView.setText(String.valueOf(mrp));
		if (mrp > 0)
			MRPTextView.setVisibility(View.VISIBLE);
		else
			MRPTextView.setVisibility(View.GONE);

		MRPTextView.setStrikthrough(true);
		UiHelper.getInstance().applyRupeeFont(MRPTextView, false);
		return mrp;
	}

	private int setDealSellingPrice(ViewHolder viewHolder, Deal deal) {
		StrikethroughTextView sellingPriceTextView = viewHolder.mSellingPrice;
		int sellingPrice = deal.getVariants().get(0).getProduct()
				.getSellingPrice();
		sellingPriceTextView.setText(String.valueOf(sellingPrice));
		// Selling price is always visible, unlike the MRP and discount.
		sellingPriceTextView.setVisibility(View.VISIBLE);
		UiHelper.getInstance().applyRupeeFont(sellingPriceTextView, true);
		return sellingPrice;
	}

	private void setDealDiscountView(ViewHolder viewHolder, Deal deal) {

		TextView discountTv = viewHolder.mDiscountTv;

		int discount = deal.getVariants().get(0).getProduct().getDiscount();

		// A positive discount fills the percent_off string with the number as text, so 20 is
		// passed as "20"; zero or negative hides the label.
		if (discount > 0) {
			discountTv.setText(mActivity.getResources().getString(
					R.string.percent_off, String.valueOf(discount)));
			discountTv.setVisibility(View.VISIBLE);
		} else {
			discountTv.setVisibility(View.GONE);
		}
	}

	private void setNonTsvVIew(int position, PromoConfig config,
			ViewHolder viewHolder) {

		// The container is forced visible before the helper applies its timer and click logic.
		viewHolder.mImageContainer.setVisibility(View.VISIBLE);
		String time = DateUtils.getRemainingDetailedEndTime(config.getEndTime());

		// Remaining minutes divided by 60 in integer math gives whole hours: 150 minutes becomes
		// 2.
		int endTime = DateUtils.getRemainingMinutes(config.getEndTime()) / 60;
		mDealAdapterHelper.setTimerViewAndClickListener(config.isTimeBoxed(),
				position, mPrevPosition, viewHolder.mImageContainer,
				viewHolder.mDealTimerTextView, viewHolder.mDealDetailTimerTv,
				time, endTime);
	}

	private void queueImageRequest(NetworkImageView networkImg,
			String imageUrl, int w, int h) {
		// Only non-empty URLs are handed to VolleyLib; otherwise the view keeps the default
		// placeholder set just before the call.
		if (!TextUtils.isEmpty(imageUrl)) {
			VolleyLib.setImageViewUrl(networkImg, imageUrl, true);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag type depends on the case: a String product id, a ViewHolder, an Integer
			// position, or keyed tags for video.
			switch (v.getId()) {
			case R.id.buy_notify_button_view:
				String productId = (String) v.getTag();
				mAddToCartButtonCallback.getAddCartItem(productId, "");
				break;
			case R.id.category_item_full_view:
				ViewHolder vh = (ViewHolder) v.getTag();
				int position = vh.mPosition;
				viewClick.onItemClick(getItem(position), position,
						getItemId(position));
				break;
			case R.id.ll_groupOffer_item:
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				int pos = viewHolder.mPosition;
				viewClick.onItemClick(getItem(pos), pos, getItemId(pos));
				break;
			case R.id.fl_promo_fullView:
				viewHolder = (ViewHolder) v.getTag();
				pos = viewHolder.mPosition;
				viewClick.onItemClick(getItem(pos), pos, getItemId(pos));
				break;

			case R.id.tv_promo_view_more:
				// The title's tag holds its own position, so onItemClick receives the title row's
				// Offer.
				int positions = (Integer) v.getTag();
				viewClick.onItemClick(getItem(positions), positions,
						getItemId(positions));
				break;
			case R.id.product_video_image:
				String url = (String) v.getTag(KEY_VIDEO_URL);
				String product_id = (String) v.getTag(KEY_CATEGORY_ID);
				YoutubeProvider.startVideo(mActivity, url, product_id);
				break;
			}
		}
	};

	/**
	 * Each layout fills only its own subset of these fields; the rest stay null for that view.
	 */
	static class ViewHolder {
		int mPosition;
		View mImageContainer;
		NetworkImageView mBannerNiv;
		NetworkImageView mProductNiv;
		TextView mProductTitleTv;
		ImageView mBuyTv;
		TextView mDealTimerTv;
		StrikethroughTextView mSellingPrice;
		StrikethroughTextView mMRP;
		TextView mDiscountTv;
		TextView mDealTimerTextView;
		TextView mDealDetailTimerTv;
		TextView mHeaderTitle;
		TextView mHeaderViewMore;
		ImageView mVideoIv;
		ImageView mOverlayIv;
		ImageView mSoldOutIv;
	}

	/**
	 * Walks the rows once: titles take a full row, categories half, and banners or deals pair up
	 * when both images are square.
	 */
	private void setViewSpanHolder(final List<Offer> mGroupOfferItemList) {
		for (int i = 0; i < mGroupOfferItemList.size(); i++) {

			Offer currenItem = mGroupOfferItemList.get(i);
			switch (currenItem.getType()) {
			case TITLE:
				currenItem.mViewSpan = FULL_SCREEN_MODE;
				break;
			case CATEGORY:
				currenItem.mViewSpan = HALF_SCREEN_MODE;
				break;
			case BANNER:
			case DEAL:
				// Two consecutive square items share a row, otherwise full width
				Offer nextItem = getValidNextItem(mGroupOfferItemList, i);
				if (nextItem != null
						&& isRelevantImageSquareType(getRelaventImage(nextItem))
						&& isRelevantImageSquareType(getRelaventImage(currenItem))) {
					currenItem.mViewSpan = HALF_SCREEN_MODE;
					nextItem.mViewSpan = HALF_SCREEN_MODE;
					i++;
				} else {
					currenItem.mViewSpan = FULL_SCREEN_MODE;
				}
				break;
			default:
				currenItem.mViewSpan = HALF_SCREEN_MODE;
				break;
			}

		}

	}

	private Offer getValidNextItem(List<Offer> mGroupOfferItemList2,
			int currentIndex) {

		// Reading past the end is caught, so the last row gets null; a next row that is not a
		// banner or deal also gives null.
		Offer nextItem = null;
		try {
			nextItem = mGroupOfferItemList2.get(currentIndex + 1);
		} catch (IndexOutOfBoundsException exception) {
		}
		if (nextItem != null
				&& (nextItem.getType() == GroupViewType.BANNER || nextItem
						.getType() == GroupViewType.DEAL)) {
			return nextItem;
		}
		return null;
	}

	private List<ImageProperty> getRelaventImage(Offer nextItem) {
		List<ImageProperty> mNextItemImageList = null;
		// A banner uses its promo config images, a deal uses the first variant of its first deal;
		// other types return null, though callers pass only banners and deals.
		switch (nextItem.getType()) {
		case BANNER:
			mNextItemImageList = new ArrayList<ImageProperty>();
			mNextItemImageList.addAll(nextItem.getPromoConfig().getImages());
			break;
		case DEAL:
			mNextItemImageList = new ArrayList<ImageProperty>();
			mNextItemImageList.addAll(nextItem.getDeals().get(0).getVariants()
					.get(0).getImages());
			break;
		}
		return mNextItemImageList;

	}

	private void setViewSpan(View view, int span) {
		// The view's existing layout params are copied into StaggeredGridView params before the
		// span is set.
		StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(
				view.getLayoutParams());
		lp.span = span;
		view.setLayoutParams(lp);

	}

	private boolean isRelevantImageSquareType(List<ImageProperty> images) {
		ImageProperty mImageProperty = DeviceUtils.getRelevantImage(images,
				mActivity);
		double width = mImageProperty.getWidth();
		double height = mImageProperty.getHeight();
		// Difference as a percent of width: 100 wide and 110 high gives 10, so square; 100 by 120
		// gives 20, so not. Zero width yields infinity or NaN, and both fail the check.
		double errorMargin = (height - width) * 100 / width;
		if (errorMargin < 0) {
			errorMargin = -1 * errorMargin;
		}
		return (errorMargin >= 0 && errorMargin < mMaxErrorMarginAllowed);
	}

}
