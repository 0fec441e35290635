/*
 * Builds the rows of a grouped-promotions screen from the cached startup promotions and binds them
 * into title, banner and deal views for a staggered grid. The constructor picks the child
 * promotions of the group promotions under one parent code and flattens each into Offer rows,
 * either a title followed by deal rows or a single banner. It then inserts an "Other Offers" title
 * and gives each row a column span. getView inflates one layout per view type, keeps its views in
 * a ViewHolder tag, reapplies the span and binds the data. One shared click listener tells clicks
 * apart by view id and reads positions or product IDs from view tags.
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
import com.lorretia.entities.ImageProperty;
import com.lorretia.entities.Offer;
import com.lorretia.entities.PromoConfig;
import com.lorretia.entities.Promotion;
import com.lorretia.features.CategoryFeature;
import com.lorretia.features.PromotionFeature;
import com.lorretia.features.StartupFeature;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.components.HomeTvViewProvider;
import com.lorretia.ui.components.StrikethroughTextView;
import com.lorretia.ui.components.gridview.StaggeredGridView;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupOfferAdapter extends BaseAdapter {
	/**
	 * Flattened rows, built once in the constructor; getCount, getItem and the click listener all
	 * index into it, and each Offer carries its own mViewSpan.
	 */
	private List<Offer> mGroupOfferItemList;
	private Activity mActivity;
	private final DealAdapterHelper mDealAdapterHelper;
	private ICustomViewClick<Offer> viewClick;
	/**
	 * View type codes returned by getItemViewType; they stay below the 6 that getViewTypeCount
	 * reports, which keeps them inside the range the list widget accepts.
	 */
	private final static int TITLE = 1;
	private final static int BANNER_AND_CATEGORY = 2;
	private final static int PRODUCT_FULL_WIDTH = 3;
	private final static int PRODUCT_HALF_WIDTH = 4;
	private final static int TV_ON_AIR = 5;

	private IAddToCartButtonCallback mAddToCartButtonCallback;
	/**
	 * Keys for the video and product ID tags that the video click branch reads back.
	 */
	private int KEY_VIDEO_URL = 1;
	private int KEY_CATEGORY_ID = 2;
	/**
	 * Position of the last banner bound. setNonTsvVIew passes it to DealAdapterHelper before
	 * handlePromotionView updates it, so the helper always sees the previous banner's position.
	 */
	private int mPrevPosition;
	/**
	 * Promotions with this code become banners even when deal preview landing is on, and banners
	 * with this code fall through to the TV_ON_AIR view type.
	 */
	private static final String TV_PROMO_CODE = "ON_AIR";

	private final static String OTHER_OFFER_HEADER = "Other Offers";
	/**
	 * Span values stored in Offer.mViewSpan and applied by setViewSpan: 2 for a full-width row, 1
	 * for a half-width row.
	 */
	private final static int FULL_SCREEN_MODE = 2;
	private final static int HALF_SCREEN_MODE = 1;
	/**
	 * Percentage tolerance between image height and width for isRelevantImageSquareType to count
	 * an image as square.
	 */
	private static int maxErrorMarginAllowed = 15;
	private HomeTvViewProvider mTvProvider;

	public GroupOfferAdapter(Activity activity, PromoConfig promoConfig,
			PromotionFeature mPromotionFeature,
			ICustomViewClick<Offer> viewClick,
			IAddToCartButtonCallback mAddToCartButtonCallback) {
		super();
		this.mActivity = activity;
		this.mDealAdapterHelper = new DealAdapterHelper(mActivity);
		this.viewClick = viewClick;
		// Rows are built and given spans here, before any getView call, because getView reads
		// mViewSpan from each row.
		mGroupOfferItemList = getAdapterItemList(formatDataForPromotion(promoConfig
				.getParentPromoCode()));
		setViewSpanHolder(mGroupOfferItemList);
		this.mAddToCartButtonCallback = mAddToCartButtonCallback;
	}

	/**
	 * Keeps only child (non-parent) promotions whose parent code equals the promo code of a GROUP
	 * promotion under mParentPromoCode. The whole cached list is rescanned for each matching
	 * group, so children come out grouped by group, in cache order.
	 */
	private List<Promotion> formatDataForPromotion(String mParentPromoCode) {
		List<Promotion> promotions = StartupFeature.getInstance().getCacheData()
				.getPromotions();
		List<Promotion> formatedPromotionList = new ArrayList<Promotion>();
		for (Promotion promo : promotions) {
			if (promo.getConfig().getType().equals(PromoType.GROUP)) {
				if (promo.getConfig().getParentPromoCode().equals(mParentPromoCode)) {
					for (Promotion deals : promotions) {
						if (!deals.getConfig().isParent()
								&& deals.getConfig().getParentPromoCode()
										.equals(promo.getConfig().getPromoCode())) {
							formatedPromotionList.add(deals);
						}
					}
				}
			}
		}
		return formatedPromotionList;
	}

	/**
	 * A promotion becomes a title plus deal rows when deal preview landing is on and its code is
	 * not ON_AIR; otherwise it becomes one banner row. The Other Offers title is added after all
	 * promotions.
	 */
	private List<Offer> getAdapterItemList(List<Promotion> promotions) {
		List<Offer> groupOfferList = new ArrayList<Offer>();
		for (Promotion promo : promotions) {
			if (promo.getConfig().getDisplayConfig().isDealPreviewLandingEnabled()
					&& !promo.getConfig().getPromoCode().equals(TV_PROMO_CODE)) {
					addDealItem(groupOfferList, promo);
			} else {
				addBannerItem(groupOfferList, promo);
			}

		}
		addOtherOfferHeader(groupOfferList);
		return groupOfferList;
	}

	private void addDealItem(List<Offer> groupOfferList, Promotion promo) {
		// A promotion with no deals is still shown, as a banner, rather than as an empty title.
		if (promo.getDeals().isEmpty()) {
			addBannerItem(groupOfferList, promo);
		} else {
			addHeader(groupOfferList, promo);
			handleDynamicPromotion(groupOfferList, promo);
		}
	}

	private void addBannerItem(List<Offer> groupOfferList, Promotion promo) {
		groupOfferList.add(new Offer(promo.getConfig(), promo.getDeals(),
				new Category(), "", GroupViewType.BANNER,
				false));
	}

	private void addHeader(List<Offer> groupOfferList, Promotion promo) {
		groupOfferList
				.add(new Offer(promo.getConfig(), promo.getDeals(),
						new Category(), promo.getConfig().getPromoTitle(),
						com.lorretia.common.GroupViewType.TITLE, false));
	}

	private void handleDynamicPromotion(List<Offer> groupOfferList, Promotion promo) {
		int count;
		// One deal gives a single row marked as a single deal, which selects the full-width layout
		// in getItemViewType. More deals give min(maxDealsDisplay, deal count) rows, e.g. 5 deals
		// with a maximum of 3 yield 3 rows, each wrapping one deal in its own list.
		if (promo.getDeals().size() == 1) {
			handleSingleDeal(groupOfferList, promo);
		} else {
			count = (promo.getConfig().getDisplayConfig()
					.getMaxDealsDisplay() > promo.getDeals().size()) ? promo
					.getDeals().size() : promo
					.getConfig().getDisplayConfig().getMaxDealsDisplay();
			for (int i = 0; i < count; i++) {
				final Deal deal = promo.getDeals().get(i);
				List<Deal> dealList = new ArrayList<Deal>();
				dealList.add(deal);
				groupOfferList.add(new Offer(promo.getConfig(),
						dealList, new Category(), "",
						com.lorretia.common.GroupViewType.DEAL, false));
			}
		}
	}

	private void handleSingleDeal(List<Offer> groupOfferList, Promotion promo) {
		final Deal deal = promo.getDeals().get(0);
		List<Deal> dealList = new ArrayList<Deal>();
		dealList.add(deal);
		groupOfferList
				.add(new Offer(promo.getConfig(), dealList, new Category(), "",
						com.lorretia.common.GroupViewType.DEAL, true));
	}

	// Inserts the "Other Offers" title after the deals that follow the last title
	private void addOtherOfferHeader(List<Offer> groupOfferList) {
		// The first loop leaves index on the last title. The second moves it to the first non-deal
		// row after that title, because loop counts the distance from it. For [TITLE, DEAL, DEAL,
		// BANNER] index goes from 0 to 3, so the header lands before the banner.
		int index = -1;
		int loop = 0;
		for (int i = 0; i < groupOfferList.size(); i++) {
			if (groupOfferList.get(i).getType().getViewValue() == GroupViewType.TITLE
					.getViewValue()) {
				index = i;
			}
		}
		for (int i = index + 1; i < groupOfferList.size(); i++) {
			loop++;
			if (groupOfferList.get(i).getType() != com.lorretia.common.GroupViewType.DEAL) {
				index = index + loop;
				break;
			}
		}
		// An empty list gives -1 and a non-deal row at position 0 gives 0, so nothing is inserted.
		// If only deals follow the last title, index stays on that title and the header goes in
		// before it.
		if (index > 0) {
			groupOfferList.add(index,
					new Offer(new PromoConfig(), new ArrayList<Deal>(),
							new Category(), OTHER_OFFER_HEADER,
							com.lorretia.common.GroupViewType.TITLE, false));
		}
	}

	@Override
	public int getViewTypeCount() {
		// Reports 6 so the codes 1 to 5 from getItemViewType fall inside the allowed range of 0 to
		// count minus 1.
		return 6;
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
		// Every row returns id 0, so ids cannot tell rows apart; click callbacks pass this value
		// on unchanged.
		return 0L;
	}

	@Override
	public int getItemViewType(int position) {
		Offer offer = getItem(position);
		// ON_AIR banners, and any type not matched below, map to TV_ON_AIR.
		if (offer.getType() == GroupViewType.TITLE) {
			return TITLE;
		} else if (offer.getType() == GroupViewType.CATEGORY) {
			return BANNER_AND_CATEGORY;
		} else if (offer.getType() == GroupViewType.BANNER
				&& !offer.getPromoConfig().getPromoCode()
						.equals(TV_PROMO_CODE)) {
			return BANNER_AND_CATEGORY;
		} else if (offer.getType() == com.lorretia.common.GroupViewType.DEAL
				&& offer.isSingleDeal()) {
			return PRODUCT_FULL_WIDTH;
		} else if (offer.getType() == com.lorretia.common.GroupViewType.DEAL
				&& !offer.isSingleDeal()) {
			return PRODUCT_HALF_WIDTH;
		} else {
			return TV_ON_AIR;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder mViewHolder = null;
		final Offer groupOffer = mGroupOfferItemList.get(position);
		// Layouts are inflated only for a fresh row; the switch has cases for TITLE,
		// BANNER_AND_CATEGORY and the two product widths.
		if (convertView == null) {
			int type = getItemViewType(position);
			switch (type) {
				case TITLE:
					row = LayoutInflater.from(mActivity).inflate(
							R.layout.promotion_header_view, parent, false);
					mViewHolder = new ViewHolder();
					mViewHolder.mHeaderTitle = (TextView) row
							.findViewById(R.id.tv_promo_header_title);
					mViewHolder.mHeaderViewMore = (TextView) row
							.findViewById(R.id.tv_promo_view_more);
					mViewHolder.mPosition = position;
					row.setTag(mViewHolder);
					break;
				case BANNER_AND_CATEGORY:
					row = LayoutInflater.from(mActivity).inflate(
							R.layout.group_offer_itemview, parent, false);
					mViewHolder = new ViewHolder();
					mViewHolder.mImageContainer = row
							.findViewById(R.id.offer_image_container);
					mViewHolder.mBannerNiv = (NetworkImageView) row
							.findViewById(R.id.offer_iv);
					mViewHolder.mDealTimerTextView = (TextView) row
							.findViewById(R.id.product_timer_image_and_text);
					mViewHolder.mDealDetailTimerTv = (TextView) row
							.findViewById(R.id.product_clicked_image_text);
					mViewHolder.mPosition = position;
					row.setTag(mViewHolder);
					break;
				case PRODUCT_FULL_WIDTH:
					row = LayoutInflater.from(mActivity).inflate(
							R.layout.promotion_single_item_full_view, parent,
							false);
					mViewHolder = new ViewHolder();
					setDealDetailView(position, row, mViewHolder);
					row.setTag(mViewHolder);
					break;
				case PRODUCT_HALF_WIDTH:
					row = LayoutInflater.from(mActivity).inflate(
							R.layout.category_offer_item_one_column_view,
							parent, false);
					mViewHolder = new ViewHolder();
					setDealDetailView(position, row, mViewHolder);
					row.setTag(mViewHolder);
					break;
			}

		} else {
			// A recycled row keeps its holder, but the holder's position is refreshed because the
			// click listener reads mPosition from it.
			mViewHolder = (ViewHolder) row.getTag();
			if (mViewHolder!=null){
				mViewHolder.mPosition = position;
			}
		}
		// The span is reapplied on every call because a recycled row may still carry another row's
		// span.
		setViewSpan(row, groupOffer.mViewSpan);
		return handlePromotionView(position, row, groupOffer, mViewHolder);

	}

	/**
	 * Binds by the Offer's type rather than by view type, so the ViewHolder fields it touches must
	 * exist in the layout inflated for that row.
	 */
	private View handlePromotionView(int position, View convertView,
			Offer groupOffer, ViewHolder mViewHolder) {
		// Setting title data
		if (groupOffer.getType().equals(com.lorretia.common.GroupViewType.TITLE)) {
			mViewHolder.mHeaderTitle.setText(groupOffer.getPromoTitle());
			// View more appears only when the promotion has more deals than its configured
			// maximum; the position tag set on it is what the click listener reads.
			if ((groupOffer.getPromoConfig().getDisplayConfig()
					.getMaxDealsDisplay() < groupOffer.getDeals().size())) {
				mViewHolder.mHeaderViewMore.setVisibility(View.VISIBLE);
				mViewHolder.mHeaderViewMore.setOnClickListener(mOnClickListener);
				mViewHolder.mHeaderViewMore.setTag(position);
			} else {
				mViewHolder.mHeaderViewMore.setVisibility(View.INVISIBLE);
			}
		} else if (groupOffer.getType()
				.equals(com.lorretia.common.GroupViewType.BANNER)
				&& !groupOffer.getPromoConfig().getPromoCode()
						.equals(TV_PROMO_CODE)) {
			final PromoConfig promoConfig = groupOffer.getPromoConfig();
			String imageUrl = DeviceUtils.getRelevantImage(promoConfig.getImages(),mActivity).getUrl();
			// Sets up the timer overlay through DealAdapterHelper before the image request is
			// queued.
			setNonTsvVIew(position, promoConfig, mViewHolder);
			mViewHolder.mBannerNiv.setDefaultImageResId(R.drawable.place_holder);
			queueImageRequest(mViewHolder.mBannerNiv, imageUrl,
					0, 0);
			// Updated only after setNonTsvVIew, so that call received the previous banner's
			// position.
			mPrevPosition = position;
			convertView.setOnClickListener(mOnClickListener);
		} else if (groupOffer.getType().equals(com.lorretia.common.GroupViewType.DEAL)) {
			final PromoConfig promoConfig = groupOffer.getPromoConfig();
			Deal deal = groupOffer.getDeals().get(0);
			setDealProductView(mViewHolder, promoConfig, deal);
			convertView.setOnClickListener(mOnClickListener);
		}

		return convertView;

	}

	/**
	 * Fills the product fields of the holder; both the full-width and the half-width product
	 * layouts must contain these ids.
	 */
	private void setDealDetailView(int position, View row,
			ViewHolder mViewHolder) {
		mViewHolder.mProductNiv = (NetworkImageView) row
				.findViewById(R.id.iv_category_product);
		mViewHolder.mSoldOutIv = (ImageView) row
				.findViewById(R.id.iv_category_sold_out);
		mViewHolder.mProductTitleTv = (TextView) row
				.findViewById(R.id.tv_categoryItem_product_title);
		mViewHolder.mBuyTv = (ImageView) row
				.findViewById(R.id.buy_notify_button_view);
		mViewHolder.mDealTimerTv = (TextView) row
				.findViewById(R.id.tv_promo_deal_time);
		mViewHolder.mSellingPrice = (StrikethroughTextView) row
				.findViewById(R.id.product_selling_price);
		mViewHolder.mMRP = (StrikethroughTextView) row
				.findViewById(R.id.product_mrp_price);
		mViewHolder.mDiscountTv = (TextView) row
				.findViewById(R.id.tv_product_discount_value_view);
		mViewHolder.mVideoIv = (ImageView) row
				.findViewById(R.id.product_video_image);
		mViewHolder.mOverlayIv = (ImageView) row
				.findViewById(R.id.expired_deal_overlay_image);
		mViewHolder.mPosition = position;

	}

	private void setDealProductView(ViewHolder mViewHolder,
			final PromoConfig promoConfig, final Deal deal) {
		// Image, title, product ID and prices all come from the first variant of the deal.
		String imageUrl = DeviceUtils.getRelevantImage(deal.getVariants().get(0).getImages(),mActivity).getUrl();
		mViewHolder.mProductNiv.setDefaultImageResId(R.drawable.place_holder);
		queueImageRequest(mViewHolder.mProductNiv, imageUrl,
				0, 0);
		mViewHolder.mProductTitleTv
				.setText(deal.getVariants().get(0).getProduct().getTitle());
		String productId = deal.getVariants().get(0).getProduct().getId();

		setDealTimerView(mViewHolder, promoConfig, deal);
		final int sellingPrice = setDealSellingPrice(mViewHolder, deal);
		final int mrpPrice = setDealMRPView(mViewHolder, deal);

		setDealDiscountView(mViewHolder, deal);
		// setDealMRPView already set visibility from the MRP alone; this also hides it when it
		// equals the selling price. For example, 499 and 499 hides the MRP, while 399 and 499
		// keeps it visible and struck through.
		if (sellingPrice == mrpPrice) {
			mViewHolder.mMRP.setVisibility(View.GONE);
		} else if (mrpPrice > 0) {
			mViewHolder.mMRP.setVisibility(View.VISIBLE);
		}

		// Reset first because a recycled row may still show an earlier overlay. Only promo codes
		// equal to FLASHSALE, ignoring case, can turn the overlay on.
		mViewHolder.mOverlayIv.setVisibility(View.GONE);
		if (promoConfig.getPromoCode().equalsIgnoreCase(PromoType.FLASHSALE.name())) {
			setDealExpiredOverLay(mViewHolder, promoConfig, deal);
		}

		setDealBuyNowView(mViewHolder, productId);

		// A quantity below 1 shows the sold-out icon and disables buy. Both branches set both
		// views, so a recycled row never keeps stale state.
		if (deal.getVariants()
				.get(0).getProduct().getAvailableQuantity() < 1) {
			mViewHolder.mSoldOutIv.setVisibility(View.VISIBLE);
			mViewHolder.mBuyTv.setEnabled(false);
		} else {
			mViewHolder.mSoldOutIv.setVisibility(View.GONE);
			mViewHolder.mBuyTv.setEnabled(true);
		}
	}

	private void setDealExpiredOverLay(ViewHolder mViewHolder,
			final PromoConfig promoConfig, final Deal deal) {
		String productId = deal.getVariants().get(0).getProduct().getId();
		// Stock is checked against the product cache in CategoryFeature, not against the deal's
		// own product data.
		if (!CategoryFeature.getInstance().getProductFromCache(
				productId).isInStock()) {
			mViewHolder.mOverlayIv.setImageDrawable(mActivity.getResources()
					.getDrawable(R.drawable.soldout_deal));
			mViewHolder.mOverlayIv.setVisibility(View.VISIBLE);
		}
	}

	private void setDealTimerView(ViewHolder mViewHolder,
			final PromoConfig promoConfig, final Deal deal) {
		String dealtime = DateUtils.getRemainingDetailedEndTime(deal
				.getEndTime());
		// The timer is shown only for a time-boxed promotion whose remaining-time string is
		// non-empty.
		if (promoConfig.isTimeBoxed() && !dealtime.isEmpty()) {
			mViewHolder.mDealTimerTv.setText(dealtime);
			mViewHolder.mDealTimerTv.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mDealTimerTv.setVisibility(View.GONE);
		}
	}

	private void setDealBuyNowView(ViewHolder mViewHolder, String productId) {
		mViewHolder.mBuyTv.setVisibility(View.VISIBLE);
		// The product ID in this tag is what the click listener passes to the add-to-cart
		// callback.
		mViewHolder.mBuyTv.setTag(productId);
		mViewHolder.mBuyTv.setOnClickListener(mOnClickListener);
	}

	private int setDealMRPView(ViewHolder mViewHolder, final Deal deal) {
		final StrikethroughTextView mrpTv = mViewHolder.mMRP;
		final int mrp = deal.getVariants().get(0).getProduct().getMrp();
		mrpTv.setText(String.valueOf(mrp));
		if (mrp > 0) {
			mrpTv.setVisibility(View.VISIBLE);
		} else {
			mrpTv.setVisibility(View.GONE);
		}
		// The MRP is always struck through, whether or not it is visible.
		mrpTv.setStrikthrough(true);
		return mrp;
	}

	private int setDealSellingPrice(ViewHolder mViewHolder, final Deal deal) {
		final StrikethroughTextView sellingPriceTv = mViewHolder.mSellingPrice;
		final int sellingPrice = deal.getVariants().get(0).getProduct()
				.getSellingPrice();
		sellingPriceTv.setText(String.valueOf(sellingPrice));
		sellingPriceTv.setVisibility(View.VISIBLE);
		UiHelper.getInstance().applyRupeeFont(sellingPriceTv, true);
		return sellingPrice;
	}

	private void setDealDiscountView(ViewHolder mViewHolder, final Deal deal) {
		final TextView discountTv = mViewHolder.mDiscountTv;
		final int discount = deal.getVariants().get(0).getProduct()
				.getDiscount();
		// A discount of zero or less hides the label.
		if (discount > 0) {
			discountTv.setText(mActivity.getResources().getString(
					R.string.percent_off, String.valueOf(discount)));
			discountTv.setVisibility(View.VISIBLE);
		} else {
			discountTv.setVisibility(View.GONE);
		}
	}

	private void setNonTsvVIew(int position, final PromoConfig promoConfig,
			ViewHolder mViewHolder) {
		mViewHolder.mImageContainer.setVisibility(View.VISIBLE);
		String dealtime = DateUtils.getRemainingDetailedEndTime(promoConfig
				.getEndTime());
		// Remaining minutes are integer-divided into whole hours, e.g. 150 minutes gives 2.
		int remainingTime = DateUtils.getRemainingMinutes(promoConfig
				.getEndTime())
				/ 60;
		mDealAdapterHelper.setTimerViewAndClickListener(
				promoConfig.isTimeBoxed(), position, mPrevPosition,
				mViewHolder.mImageContainer, mViewHolder.mDealTimerTextView,
				mViewHolder.mDealDetailTimerTv, dealtime, remainingTime);
	}

	/**
	 * One holder type serves every layout; only the fields of the inflated layout are set, and the
	 * rest stay null.
	 */
	static class ViewHolder {
		TextView mHeaderTitle;
		TextView mHeaderViewMore;
		NetworkImageView mBannerNiv;
		NetworkImageView mProductNiv;
		View mImageContainer;
		ImageView mSoldOutIv;
		ImageView mBuyTv;
		TextView mDiscountTv;
		TextView mDealTimerTextView;
		TextView mDealDetailTimerTv;
		TextView mProductTitleTv;
		StrikethroughTextView mSellingPrice;
		StrikethroughTextView mMRP;
		ImageView mVideoIv;
		TextView mDealTimerTv;
		ImageView mOverlayIv;
		View mOnAirLayout;
		int mPosition;
	}

	/**
	 * Shared by row roots, view-more labels and buy buttons. The branch is chosen by view id, and
	 * each branch expects a different kind of tag.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

				case R.id.buy_notify_button_view:
					String productId = (String) v.getTag();
					// The second argument is always passed as an empty string.
					mAddToCartButtonCallback.getAddCartItem(productId, "");
					break;
				case R.id.category_item_full_view:
					// Row roots carry their ViewHolder as the tag, so the position comes from its
					// mPosition, which getView keeps current.
					int positon = ((ViewHolder) v.getTag()).mPosition;
					Offer item = getItem(positon);
					viewClick.onItemClick(item, positon, getItemId(positon));
					break;
				case R.id.tv_promo_view_more:
					// View-more labels carry the raw position as an Integer tag.
					int pos = (Integer) v.getTag();
					Offer offer = getItem(pos);
					viewClick.onItemClick(offer, pos, getItemId(pos));
					break;
				case R.id.ll_groupOffer_item:
					positon = ((ViewHolder) v.getTag()).mPosition;
					item = getItem(positon);
					viewClick.onItemClick(item, positon, getItemId(positon));
					break;
				case R.id.fl_promo_fullView:
					positon = ((ViewHolder) v.getTag()).mPosition;
					item = getItem(positon);
					viewClick.onItemClick(item, positon, getItemId(positon));
					break;
				case R.id.product_video_image:
					// Video ID and product ID are read from keyed tags instead of the plain tag.
					String videoId = (String) v.getTag(KEY_VIDEO_URL);
					String productIdV = (String) v.getTag(KEY_CATEGORY_ID);
					YoutubeProvider.startVideo(mActivity, videoId, productIdV);
					break;
				default:
					break;
			}
		}
	};

	// An image counts as square when height and width differ by less than the allowed percentage
	private boolean isRelevantImageSquareType(
			List<ImageProperty> mPromoBannerImages) {
		// The deviation is |height - width| as a percent of width. A 600 high by 560 wide image
		// gives about 7.1 and counts as square; 800 by 600 gives 33.3 and does not. A zero width
		// gives infinity or NaN, and both fail the range test.
		double percentSquareRespact;
		ImageProperty image = DeviceUtils.getRelevantImage(mPromoBannerImages,
				mActivity);
		// Casting to int drops any fractional part of the dimensions before the comparison.
		int height = (int) image.getHeight();
		int width = (int) image.getWidth();
		int diff = height - width;
		percentSquareRespact = (diff * 100.0) / width;
		if (percentSquareRespact < 0.0) {
			percentSquareRespact = -1.0 * percentSquareRespact;
		}

		if (percentSquareRespact >= 0.0
				&& percentSquareRespact < maxErrorMarginAllowed) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Titles span full width and categories half. A banner or deal is paired with the next row as
	 * two half-width cells only when the next row is also a banner or deal and both images are
	 * square; i++ then skips the partner. With square images, [TITLE, DEAL, DEAL, DEAL] gets spans
	 * 2, 1, 1, 2.
	 */
	private void setViewSpanHolder(List<Offer> mGroupOfferItemList) {
		for (int i = 0; i < mGroupOfferItemList.size(); i++) {
			Offer tempOffer = mGroupOfferItemList.get(i);
			switch (tempOffer.getType()) {
				case TITLE:
					tempOffer.mViewSpan = FULL_SCREEN_MODE;
					break;
				case CATEGORY:
					tempOffer.mViewSpan = HALF_SCREEN_MODE;
					break;
				case BANNER:
				case DEAL:
					Offer nextOffer = getValidNextItem(mGroupOfferItemList, i);
					if (nextOffer != null
							&& isRelevantImageSquareType(getRelaventImage(nextOffer))
							&& isRelevantImageSquareType(getRelaventImage(tempOffer))) {
						tempOffer.mViewSpan = HALF_SCREEN_MODE;
						nextOffer.mViewSpan = HALF_SCREEN_MODE;
						i++;
					} else {
						tempOffer.mViewSpan = FULL_SCREEN_MODE;
					}
					break;
				default:
					tempOffer.mViewSpan = HALF_SCREEN_MODE;
					break;
			}
		}
	}

	private Offer getValidNextItem(List<Offer> mGroupOfferItemList, int i) {
		Offer nextOffer = null;
		// At the end of the list the caught IndexOutOfBoundsException yields null; a next row that
		// is neither a banner nor a deal also gives null.
		try {
			nextOffer = mGroupOfferItemList.get(i + 1);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		if (nextOffer != null
				&& (nextOffer.getType() == com.lorretia.common.GroupViewType.BANNER || nextOffer
						.getType() == com.lorretia.common.GroupViewType.DEAL)) {
			return nextOffer;
		} else {
			return null;
		}
	}

	/**
	 * Copies the banner images from the promo config, or the images of the first deal's first
	 * variant. Other types give null, but setViewSpanHolder only asks for banners and deals.
	 */
	private List<ImageProperty> getRelaventImage(Offer tempOffer) {
		List<ImageProperty> images = null;
		switch (tempOffer.getType()) {
			case BANNER:
				images = new ArrayList<ImageProperty>();
				images.addAll(tempOffer.getPromoConfig().getImages());
				break;
			case DEAL:
				images = new ArrayList<ImageProperty>();
				images.addAll(tempOffer.getDeals().get(0).getVariants().get(0).getImages());
				break;
			default:
				break;
		}
		return images;
	}

	private void setViewSpan(View row, int span) {
		// Wraps the row's existing params in StaggeredGridView params so that only the span
		// changes.
		StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(
				row.getLayoutParams());
		lp.span = span;
		row.setLayoutParams(lp);
	}

	private void queueImageRequest(NetworkImageView iv, String imageUrl, int Width,
			int Height) {
		// An empty or null URL skips the request, leaving the placeholder set just before this
		// call.
		if (!TextUtils.isEmpty(imageUrl)) {
			VolleyLib.setImageViewUrl(iv, imageUrl, true);
		}
	}

}
