/*
 * Shows one product inside HomeActivity and runs its buy, add-to-cart and notify-me flows. On
 * activity creation it reads the product id from the arguments and inflates a header into the
 * expandable list. It then paints a quick intermediate product from data already held, and fetches
 * full details either from the controller cache plus an async stock refresh, or from one async
 * request. Network callbacks post back with runOnUiThread, store the result in mProduct, notify
 * the observers and refresh the views. mSelectedOption, mNotifyMode and isAddToCart are shared by
 * the buttons, the option dialog and the notify path, so a valid option must be resolved before
 * quickBuy or buyNow read from the item list.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.address.AddressListActivity;
import com.lorretia.analytics.EventPublisher;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.CartController;
import com.lorretia.cart.CartStartSource;
import com.lorretia.checkout.CheckoutActivity;
import com.lorretia.checkout.CheckoutFeature;
import com.lorretia.common.DealLaunchType;
import com.lorretia.common.DeviceStoreType;
import com.lorretia.common.YoutubeProvider;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Cart;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Order;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductDealProperties;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.ProductPersuasionDetail;
import com.lorretia.entities.ProductlaunchData;
import com.lorretia.entities.PromoCoupon;
import com.lorretia.entities.RecentViewed;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.TaxDetails;
import com.lorretia.entities.WishListItem;
import com.lorretia.features.CategoryFeature;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.GoldActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.adapters.PDPContentAdapter;
import com.lorretia.ui.adapters.RecentListAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.ui.components.ClickToCallDialog;
import com.lorretia.ui.components.EmailNotifyDialog;
import com.lorretia.ui.components.FreebieHandler;
import com.lorretia.ui.components.HelpDialog;
import com.lorretia.ui.components.PDPDescription;
import com.lorretia.ui.components.PdpGalleryHandler;
import com.lorretia.ui.components.PdpPincodeHandler;
import com.lorretia.ui.components.PincodeProvider;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.components.SelectOptionDialog;
import com.lorretia.ui.components.SingleButtonCustomDialog;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.ui.controllers.ProfileActivityController;
import com.lorretia.ui.controllers.WishListController;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.MathUtils;
import com.lorretia.utils.ResourceUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Most view fields point into the header inflated in initLayoutViews; the buy buttons and the
 * empty view come from the fragment's root layout. The instance is retained, so field values
 * outlive a view rebuild.
 */
public class ProductDetailFragment extends Fragment {
	/**
	 * Quantity sent to both the quick-buy and the add-to-cart call and reported to tracking, so
	 * every purchase from this page is for exactly one unit.
	 */
	private static final int DEFAULT_ITEM_COUNT_TO_BUY = 1;
	HomeActivity mActivity;
	/**
	 * Sentinel for mSelectedOption. Any code that reads getItems().get(mSelectedOption) must first
	 * rule this value out, because get(-1) throws.
	 */
	private static final int NO_OPTION_SELECTED = -1;
	/**
	 * Prefix for the upcoming-deal promo HTML built in updateDealDetails.
	 */
	private static final String UPCOMING_DEAL_MSG = "Sale price ";
	/**
	 * Stored in mSelectActionType when the option dialog opens. UPDATE_VIEW only refreshes the
	 * header after a choice. BUY_NOW carries on into add-to-cart, notify-me or quick buy in
	 * TypeOptionSelectListenerImpl.
	 */
	private static final int OPTION_SELECT_ACTION_UPDATE_VIEW = 0;
	private static final int OPTION_SELECT_ACTION_BUY_NOW = 1;
	private ExpandableListView			 mExpandableListView;
	private View 						 mEmptyView;
	private RatingBar                    mRatingBar;
	private EmailNotifyDialog			 mEmailNotifyDialog;
	private HomeController 				 mHomeFragmentController;
	private LinearLayout				 mDescriptionLayout;
	private WebView 					 mDescriptionWebView;
	private ProfileActivityController 	 mProfileActivityController;
	private CategoryItemAdapter.CategoryType mCategoryAdapterViewType = CategoryItemAdapter.CategoryType.PDP_LIST_VIEW;
	private String						 mProductId;
	private Product						 mProduct;
	private SingleButtonCustomDialog 	 mErrorAddToCartDialog;
	/**
	 * Index used for both getItems() and getItemTypeValueList(), so the two lists are read as
	 * aligned by position.
	 */
	private int						     mSelectedOption = NO_OPTION_SELECTED;
	private TypeOptionSelectListenerImpl mTypeOptionSelectListenerImpl = new TypeOptionSelectListenerImpl();
	private PdpGalleryHandler 			 mGalleryHandler;
	private FreebieHandler				 mFreebieHandler;
	private ProductController 			 mController;
	private int 						 mSelectActionType;
	private TextView                     mSelectOptionValue;
	private TextView                     mSelectOptionHeader;
	private ImageView                    mSelectOptionIcon;
	private RelativeLayout				 mPincodeContainer;
	private LinearLayout                 mPDPTSOBanner;
	/**
	 * Set by the buy and add-to-cart listeners before any dialog opens. The option dialog callback
	 * and onAddToCartSuccess read it later to choose between adding to the cart and quick buy, and
	 * between showing a toast and opening the cart.
	 */
	private boolean	isAddToCart;

	private View.OnClickListener negativeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mErrorAddToCartDialog.dismiss();
		}
	};

	/**
	 * Only a valid address closes the notify dialog and starts registration. An invalid one leaves
	 * the dialog open and shows an error toast.
	 */
	private View.OnClickListener emailPositiveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String email = mEmailNotifyDialog.getEmailId();
			if (Validator.isEmailValid(email)) {
				if(mEmailNotifyDialog.isShowing()) {
					mEmailNotifyDialog.dismiss();
				}
				// The item and id come from the dialog, which captured them when checkForEmailId
				// built it, not from the current selection.
				registerUserForStockNotification(email, mEmailNotifyDialog.getProductItem(), mEmailNotifyDialog.getProductId());
			} else {
				Utils.showErrorToast(mActivity,mActivity.getResources().getString( R.string.login_email_field_error));
			}
		}
	};
	private ClickListenerImpl mClickListenerImpl = new ClickListenerImpl();
	private ImageView mWishListView;
	private TextView mProductTitleText;
	private PDPDescription mPdpDescription;
	private ItemClickListenerImpl mItemClickListenerImpl = new ItemClickListenerImpl();
	private TextView mSellingPrice;
	private TextView mDiscountPrice;
	private ProgressDialog mProgressDialog;
	private ImageView mPDPOrderByPhone;
	private TextView mShowTaxText;
	TextView mShippingChargeTv;
	private TextView mOriginalPriceTv;
	private TextView mProductLaunchMessageTv;
	private TextView mStockTv;
	private TextView mProductCode;
	private Button mAddToCartButton;
	private Button mBuyNowButton;
	private boolean mNotifyMode;
	private TextView mMoreLessContent;
	private View mPromoContainerView;
	private View mPromoOfferContainer;
	private View mPromoView;
	private TextView mPromoText;
	private boolean mProductForthcoming;
	private boolean iSEventSent = false;

	/**
	 * this variable stores the product buying detail section on PDP like x person bought this in 5 days
	 */
	private TextView mProductBuyingInfoTv;
	private View mOptionsButton;
	private View mPdpProgressBar;
	private String mProductSocialShareDetails;
	private String mProductPromoDesc;
	private String mUpcomingDealPromoDesc;
	private TextView mProductSaleEndTime;
	private PdpPincodeHandler mPincodeHandler;

	/**
	 * Moves the page to another product: it shows the loader, hides the description and clears the
	 * selection. The new product's item list may be shorter, so a stale index must not survive
	 * into the next bind.
	 */
	private ICustomViewClick<Product> mProductListItemClickListener = new ICustomViewClick<Product>() {
		@Override
		public void onItemClick(Product product, int position, long id) {
			mPdpProgressBar.setVisibility(View.VISIBLE);
			mDescriptionLayout.setVisibility(View.GONE);
			mSelectedOption = NO_OPTION_SELECTED;
			// A fresh adapter with empty lists removes the previous product's rows while the new
			// details load.
			mExpandableListView.setAdapter(new PDPContentAdapter(
					ProductDetailFragment.this,
					new ArrayList<>(),
					new ArrayList<>(),
					false,product.getId()));
			bindCompleteDetails(product.getId());
		}
	};

	/**
	 * Buy-now decision: with an option chosen, a buyable product goes to quick buy (or to login
	 * first) and a notify-mode product goes to notify-me. With no option chosen, a notify-mode
	 * product without items notifies on the product id directly. Every other case opens the option
	 * dialog, and the choice resumes the flow in TypeOptionSelectListenerImpl.
	 */
	private View.OnClickListener mBuyNowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cleared here so a later option choice takes the quick-buy path rather than
			// add-to-cart.
			isAddToCart = false;
			if(mSelectedOption != NO_OPTION_SELECTED) {
				if(!mNotifyMode) {
					if(checkUserLoggedIn()) {
						quickBuy();
					} else {
						startLoginActivity();
					}
				} else {
					onNotifyMeClick();
				}
			} else {
				if(mNotifyMode && mProduct.getItems().size() ==0) {
					onNotifyMeClick();
				} else {
					askForOptions(OPTION_SELECT_ACTION_BUY_NOW);
				}
			}
		}
	};
	/**
	 * Sets isAddToCart so that an option chosen from the dialog is routed to buyNow, and so that
	 * success shows a toast instead of opening the cart. No login or notify check happens here;
	 * updateBuyableStatus hides this button in notify mode.
	 */
	private View.OnClickListener mAddToCartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isAddToCart = true;
			if(mSelectedOption != NO_OPTION_SELECTED) {
				buyNow();
			} else {
				askForOptions(OPTION_SELECT_ACTION_BUY_NOW);
			}
		}

	};

	/**
	 * Wired up only when a call number is configured; see initLayoutViews.
	 */
	private View.OnClickListener mOrderByPhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new ClickToCallDialog(mActivity, mProductId, StartupFeature.getInstance().getPDPCallNo(), StartupFeature.getInstance().getPDPDisplayCallNo()).show();
		}
	};

	/**
	 * Passed to PdpPincodeHandler. Results may arrive off the UI thread, so both branches post to
	 * it, and both do nothing while the fragment is not visible.
	 */
	private ICallback<ProductItem, ResponseError> mShippingChargesCallback = new
			ICallback<ProductItem, ResponseError>() {
				@Override
				public void success(final ProductItem item) {
					if(isVisible()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateShippingCharge(
										item.getShippingCharges());
							}
						});
					}
				}

				@Override
				public void failure(final ResponseError e) {
					if(isVisible()) {
						getActivity().runOnUiThread(() -> {
							// ERROR_CALL_PAGE opens the full-screen error activity. Otherwise the
							// message is compared exactly with one literal to choose between two
							// string resources.
							if (e.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
								ErrorActivity.startErrorActivity(mActivity, e.getErrorMessage());
							} else {
								if(e.getErrorMessage().equals("No delivery information available")){
									mShippingChargeTv.setText(R.string.shipping_charges_message_pdp_page);
								} else {

									mShippingChargeTv.setText(getString(R.string.shipment_charges_message_pdp_page));
								}
							}
						});
					}
				}
			};

	/**
	 * Used by the already-in-cart dialog: it closes the dialog and opens the cart fragment.
	 */
	private View.OnClickListener positiveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mErrorAddToCartDialog.dismiss();
			mActivity.getHomeFragmentHelper().startCartFragment();
		}
	};
	private Cart mCart;
	private CartController mCartController;
	private String mCartId;
	/**
	 * Taken from the product's coupon in updatePromoView; it stays empty when no coupon code is
	 * given.
	 */
	String mPromoCode = "";
	/**
	 * Every observer is called from updateProduct on each product load. initLayoutViews clears the
	 * list and registers one observer, so the gallery and tax text follow each new product.
	 */
	private List<ProductObserver> mProductObservers = new ArrayList<>();
	private TextView			  txtMrp;
	private RelativeLayout 		  memberShipContainer;
	private TextView       		  txtMembership;
	private TextView 			  txtSpot1;
	private TextView 			  txtSpot2;
	private TextView 			  txtSpot3;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity, otherwise this cast throws ClassCastException.
		mActivity = (HomeActivity)activity;
	}

	@SuppressWarnings("ResourceType")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps this instance and its fields across configuration changes; only the views are
		// rebuilt through onActivityCreated.
		setRetainInstance(true);
		return inflater.inflate(R.layout.product_detail_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters. initFields sets mProductId and the controllers, PDPDescription needs
		// mHomeFragmentController, and initLayoutViews must create the header views and pincode
		// handler before displayProductData binds into them.
		initFields();
		mPdpDescription = new PDPDescription(mActivity,mHomeFragmentController,getView(),mItemClickListenerImpl);
		initLayoutViews(getView());
		displayProductData();
	}

	@Override
	public void onResume() {
		super.onResume();
		GtmTracking.getInstance().trackScreen("Pdp");
		mActivity.setCurrentFragment(HomeHelper.FragmentType.PDP);

		// The share text starts empty and is filled only when the loaded product has a vanity URL,
		// so the share menu item appears only after such a product is bound.
		if(mProductSocialShareDetails.length() > 0) {
			mActivity.getHomeMenuHelper().pdpSocialShareDisplayMode(true);
		} else {
			mActivity.getHomeMenuHelper().pdpSocialShareDisplayMode(false);
		}
		// The cast holds because every path that sets the adapter sets a PDPContentAdapter.
		refreshExpandableList();
	}

	/**
	 * Resets the string state to empty so later length checks never see null. The product id comes
	 * from the "productId" argument, so the fragment must be created with arguments.
	 */
	private void initFields() {
		mProductSocialShareDetails="";
		mProductPromoDesc = "";
		mUpcomingDealPromoDesc = "";
		mProductId = "";
		mProfileActivityController = new ProfileActivityController();
		mProductId = getArguments().getString("productId");
		mController = new ProductController();
		mHomeFragmentController = new HomeController(mActivity);
	}

	private void refreshExpandableList() {
		((PDPContentAdapter)mExpandableListView.getExpandableListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Finds every header view, attaches button listeners, installs an empty adapter and builds the
	 * pincode, freebie and gallery helpers that later binds write into.
	 */
	private void initLayoutViews(View rootView) {
		mExpandableListView = rootView.findViewById(R.id.productDetails_elv);
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.pdp_content_layout, mExpandableListView, false);
		mPromoContainerView = headerView.findViewById(R.id.layout_pdp_promo_container);
		mEmptyView = rootView.findViewById(R.id.tv_pdp_empty_message);
		mProductTitleText = headerView.findViewById(R.id.tv_pdp_product_title);
		mProductCode = headerView.findViewById(R.id.tv_pdp_product_code);
		mDescriptionWebView = headerView.findViewById(R.id.product_detail_descriptionView);
		mDescriptionLayout = headerView.findViewById(R.id.pdp_descption_view_layout);
		mSellingPrice = headerView.findViewById(R.id.tv_product_selling_price);
		mWishListView = headerView.findViewById(R.id.iv_pdp_wish_list_image);
		mOriginalPriceTv = headerView.findViewById(R.id.tv_pdp_mrp_price);
		txtMrp = headerView.findViewById(R.id.txtMrp);
		mDiscountPrice = headerView.findViewById(R.id.tv_pdp_discount_value);
		mShowTaxText = headerView.findViewById(R.id.tv_pdp_show_tax_text);
		mShippingChargeTv = headerView.findViewById(R.id.tv_pdp_show_shipping_charge);
		mBuyNowButton = rootView.findViewById(R.id.button_pdp_buy_now);
		mAddToCartButton = rootView.findViewById(R.id.button_add_to_cart);
		mPromoOfferContainer = headerView.findViewById(R.id.offer_expandable_view);
		mPromoView = headerView.findViewById(R.id.pdp_promo_view);
		mPromoText = headerView.findViewById(R.id.pdp_promo_text);
		mProductLaunchMessageTv = headerView.findViewById(R.id.tv_product_launch_message);
		mProductBuyingInfoTv = headerView.findViewById(R.id.pdp_buying_detail_view);
		mProductSaleEndTime = headerView.findViewById(R.id.pdp_sale_end_time);
		mOptionsButton = headerView.findViewById(R.id.button_pdp_select_options);
		mStockTv = headerView.findViewById(R.id.tv_pdp_stock);
		txtSpot1 = headerView.findViewById(R.id.tv_spot1);
		txtSpot2 = headerView.findViewById(R.id.tv_spot2);
		txtSpot3 = headerView.findViewById(R.id.tv_spot3);
		memberShipContainer = headerView.findViewById(R.id.loyalty_container);
		txtMembership = headerView.findViewById(R.id.tv_membership);
		mPdpProgressBar = headerView.findViewById(R.id.progress_bar_animated);
		mRatingBar = headerView.findViewById(R.id.rb_pdp_rating);
		mBuyNowButton.setOnClickListener(mBuyNowClickListener);
		mAddToCartButton.setOnClickListener(mAddToCartClickListener);
		TextView loadingText = headerView.findViewById(R.id.progress_bar_animated_text);
		loadingText.setText(ResourceUtils.getString(mActivity, R.string.loading_product_details));
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter is set.
		mExpandableListView.addHeaderView(headerView);
		mExpandableListView.setAdapter(new PDPContentAdapter
				(this, new ArrayList<>(), new ArrayList<>(), false, mProductId));
		// mSelectedOption is copied by value here, so the handler gets -1. Later selections reach
		// it through updateDeliveryInfo.
		mPincodeHandler = new PdpPincodeHandler(mActivity,headerView,mController,mProductId,mSelectedOption,
				mShippingChargesCallback);
		mPincodeHandler.setup();
		mFreebieHandler = new FreebieHandler(mActivity,headerView);
		mGalleryHandler = new PdpGalleryHandler(mActivity,headerView);
		ProductObserver productObserver = new ProductObserver() {
			@Override
			public void onProductUpdate(Product product) {
				mGalleryHandler.setImageGalleryView(product);
				updateTaxText(product.getTaxDetails());
			}
		};
		// Clearing first prevents duplicate observers when a retained instance rebuilds its view
		// and this method runs again.
		mProductObservers.clear();
		mProductObservers.add(productObserver);
		mPDPOrderByPhone = headerView.findViewById(R.id.iv_pdp_order_by_phone);
		// The order-by-phone icon is shown only for a non-empty configured number.
		if (!TextUtils.isEmpty(StartupFeature.getInstance().getPDPCallNo())) {
			mPDPOrderByPhone.setVisibility(View.VISIBLE);
			mPDPOrderByPhone.setOnClickListener(mOrderByPhoneClickListener);
		} else {
			mPDPOrderByPhone.setVisibility(View.GONE);
		}
		mSelectOptionIcon = headerView.findViewById(R.id.select_option_icon);
		mSelectOptionHeader = headerView.findViewById(R.id.select_option_header);
		mSelectOptionValue = headerView.findViewById(R.id.select_option_value);
		mPDPTSOBanner = headerView.findViewById(R.id.pdp_tsv_banner);
		mPincodeContainer = headerView.findViewById(R.id.ll_pdp_pincode_container);
	}

	/**
	 * Performs the same reset-and-rebind as mProductListItemClickListener.
	 */
	private void updateProductDetailView(Product product) {
		mPdpProgressBar.setVisibility(View.VISIBLE);
		mDescriptionLayout.setVisibility(View.GONE);
		mSelectedOption = NO_OPTION_SELECTED;
		mExpandableListView.setAdapter(new PDPContentAdapter
				(this, new ArrayList<>(), new ArrayList<>(), false,product.getId()));
		bindCompleteDetails(product.getId());
	}

	/**
	 * iSEventSent makes the view event fire once per fragment instance. Because the instance is
	 * retained, a rotation does not send it again.
	 */
	private void displayProductData() {
		if(mProductId != null){
			showHelpDialog();
			if(!iSEventSent) {
				iSEventSent = true;
				TrackingFeature.getInstance().sendViewEvent(getActivity(), "ProductDetailView");
			}
			// The intermediate bind paints right away from data already on the device; the
			// complete bind then replaces it with loaded details.
			bindIntermediateDetails();
			bindCompleteDetails(mProductId);
		}
	}

	/**
	 * Runs only when the arguments carry "product_detail". The product itself is read from the
	 * activity's data flags, not from the bundle. The view type must be set before
	 * updateIntermediateView, because updateDealDetails and getStartSource read it.
	 */
	private void bindIntermediateDetails() {
		if (getArguments().containsKey("product_detail")) {
			IntermediateProduct product = mActivity.getHomeDataFlags().getIntermediateProductDetail();
			mCategoryAdapterViewType = getViewTypeFromArguments();
			updateIntermediateView(product);
			setLeftAndBottomListView(product);
		}
	}

	private void showHelpDialog() {
		// Shown once: after it is displayed, the key is marked as shown so the check fails next
		// time.
		if (StartupFeature.getInstance().showHelpDialog("pdp_screen_help")) {
			new HelpDialog(mActivity,
					"pdp_screen_help").show();
			StartupFeature.getInstance().setHelpDialogShown("pdp_screen_help");
		}
	}

	private void setLeftAndBottomListView(IntermediateProduct product) {
		showBottomForMobileDevice(product);
	}

	/**
	 * Flash-sale view types show flash-sale offers under the product; every other type shows
	 * recently viewed items.
	 */
	private void showBottomForMobileDevice(IntermediateProduct product) {
		if(CategoryItemAdapter.isFlashSale(mCategoryAdapterViewType)){
			mPdpDescription.showFlashSaleOffers();
		} else {
			mPdpDescription.showRecentViewed();
		}
	}

	/**
	 * Purchase controls stay hidden until full details arrive. The TSV banner is shown only when
	 * an earlier mProduct exists, and this method never hides it.
	 */
	private void updateIntermediateView(IntermediateProduct product) {
		setViewsVisibilityIfCompleteDetails(false);
		if(mProduct != null && mProduct.isTSV()){
			mPDPTSOBanner.setVisibility(View.VISIBLE);
		}
		mGalleryHandler.setSingleProductImage(product.getProductImageUrl());
		mProductTitleText.setText(product.getProductTitle());
		mProductCode.setText(getString(R.string.product_code,mProductId));
		updatePricesView(product);
		setLaunchTypeViewIntermediate(product);
		updateDealDetails(product);
		updatePromoView();
		updateRatingBar(product.getRating());
	}

	private void updateRatingBar(float rating) {
		// A rating of 0 hides the bar instead of showing empty stars.
		if(rating == 0) {
			mRatingBar.setVisibility(View.GONE);
		} else {
			mRatingBar.setRating(rating);
			mRatingBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * true shows the buy, add-to-cart, promo and pincode controls and false hides them. The
	 * gallery and product code are made visible either way.
	 */
	private void setViewsVisibilityIfCompleteDetails(boolean b) {
		mGalleryHandler.setVisible(true);
		mProductCode.setVisibility(View.VISIBLE);
		if(b){
			mBuyNowButton.setVisibility(View.VISIBLE);
			mPromoContainerView.setVisibility(View.VISIBLE);
			mPincodeHandler.updateViewVisibility(true);
			mAddToCartButton.setVisibility(View.VISIBLE);
		}else {
			mBuyNowButton.setVisibility(View.GONE);
			mPromoContainerView.setVisibility(View.GONE);
			mPincodeHandler.updateViewVisibility(false);
			mAddToCartButton.setVisibility(View.GONE);
		}
	}

	private void setLaunchTypeViewIntermediate(IntermediateProduct intermediateProduct) {
		ProductlaunchData.ProductLaunchType launchType = intermediateProduct.getProductLaunchType();
		// FORTH_COMING hides the selling price and sets mProductForthcoming, which later forces
		// notify mode in updateBuyableStatus. Launch types other than the two checked here leave
		// the views as they are.
		if (launchType.equals(ProductlaunchData.ProductLaunchType.FORTH_COMING)) {
			mSellingPrice.setVisibility(View.GONE);
			mShowTaxText.setVisibility(View.INVISIBLE);
			mProductLaunchMessageTv.setVisibility(View.VISIBLE);
			mProductLaunchMessageTv.setText(intermediateProduct.getProductLaunchMessage());
			mProductForthcoming = true;
		} else if (launchType.equals(ProductlaunchData.ProductLaunchType.PRE_ORDER)) {
			mProductLaunchMessageTv.setVisibility(View.VISIBLE);
			mProductLaunchMessageTv.setText(intermediateProduct.getProductLaunchMessage());
			mProductForthcoming = false;
		}
	}

	/**
	 * Binds the full product. setLaunchTypeViewDetailed runs before setupCheckoutOptions because
	 * the forthcoming flag it sets decides notify mode. mProductPromoDesc is assigned before
	 * updatePromoView reads it, and the loader is hidden only after content is bound.
	 */
	private void updateDetailsView(boolean canBuy) {
		if(mProduct != null && mProduct.isTSV()) {
			mPDPTSOBanner.setVisibility(View.VISIBLE);
		} else {
			mPDPTSOBanner.setVisibility(View.GONE);
		}
		setViewsVisibilityIfCompleteDetails(true);
		mPdpDescription.prepareAndDisplay(mProduct);
		// Shows product-level prices. A later option choice replaces them with the chosen item's
		// prices in updateViewOnOptionSelected.
		updatePricesView(mProduct.convertToTempPDPProduct());
		updateWishListView();
		mProductTitleText.setText(mProduct.getTitle());
		mProductCode.setText(mActivity.getString(R.string.product_code,
				mProduct.getId()));
		mGalleryHandler.setImageGalleryView(mProduct);
		setDescriptionView();
		mProductPromoDesc = mProduct.getPromoDesc();
		mFreebieHandler.init(mProduct);
		mFreebieHandler.setFreebieView();
		setLaunchTypeViewDetailed();
		updateProductMetaDataForSocialSharing();
		updatePersuasionDetail();
		updatePromoView();
		mPdpProgressBar.setVisibility(View.GONE);
		setupCheckoutOptions(canBuy);
		EventPublisher.getInstance().viewedProduct(mProduct);
		updateRatingBar(mProduct.getReviewAndRatingDetails().getRatingDetails().getRatingValue());
		setRatingBarBehavior();
		updateTaxText(mProduct.getTaxDetails());
		updateShippingCharge(mProduct.getShippingCharge());
	}

	/**
	 * A positive charge shows the amount only once a pincode is saved; with an empty pincode a
	 * general message is shown. Zero or less shows the free-shipping text. For example, a charge
	 * of 49 with a saved pincode formats set_shipping_charge with 49 and applies the rupee font at
	 * size 19.
	 */
	final void updateShippingCharge(int shippingCharge) {
		if (shippingCharge > 0) {
			mShippingChargeTv.setTextColor(getResources().getColor(R.color.pdp_grey_text_color));
			if (new PincodeProvider(getActivity()).getPincode().equals("")) {
				mShippingChargeTv.setText(getString(R.string.shipment_charges_message_pdp_page));

			} else {
				mShippingChargeTv.setText(getResources().getString(R.string.set_shipping_charge, shippingCharge));
				UiHelper.getInstance().applyRupeeFont(mShippingChargeTv, false, 19);
			}
		} else {
			mShippingChargeTv.setText(mActivity.getString(R.string.shipping_free));
			mShippingChargeTv.setTextColor(getResources().getColor(R.color.green_free_text_color));
		}
	}

	private void setRatingBarBehavior() {
		// Returning true consumes every touch, so the bar only displays a rating and cannot be
		// changed.
		mRatingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * More than one type value shows the option selector. Otherwise the last item is selected
	 * automatically: one item gives index 0. No items give -1, which equals NO_OPTION_SELECTED, so
	 * the stock text stays hidden and the buttons treat the product as unselected.
	 */
	private void setupCheckoutOptions(boolean canBuy) {
		if(mProduct.getItemTypeValueList().size() > 1) {
			setupTypeOptions(canBuy);
		} else {
			mOptionsButton.setVisibility(View.GONE);
			mSelectedOption = mProduct.getItems().size() - 1;
		}
		// Uses the product-level quantity. updateViewOnOptionSelected later passes the chosen
		// item's own stock.
		updateStockInfoForItem(mProduct.getAvailableQuantity());
	}

	/**
	 * Unlike the intermediate version, the default branch restores the selling price and hides the
	 * launch message. The method ends by recomputing notify mode.
	 */
	private void setLaunchTypeViewDetailed() {
		ProductlaunchData.ProductLaunchType launchType = mProduct.getLaunchData().getProductLaunchType();
		if (launchType.equals(ProductlaunchData.ProductLaunchType.FORTH_COMING)) {
			mProductLaunchMessageTv.setVisibility(View.VISIBLE);
			mProductLaunchMessageTv.setText(mProduct.getLaunchData().getProductLaunchMessage());
			mSellingPrice.setVisibility(View.GONE);
			mOriginalPriceTv.setVisibility(View.GONE);
			txtMrp.setVisibility(View.GONE);
			mDiscountPrice.setVisibility(View.GONE);
			mProductForthcoming = true;
		} else if (launchType.equals(ProductlaunchData.ProductLaunchType.PRE_ORDER)) {
			txtMrp.setVisibility(View.GONE);
			mProductLaunchMessageTv.setVisibility(View.VISIBLE);
			mProductLaunchMessageTv.setText(mProduct.getLaunchData().getProductLaunchMessage());
			mProductForthcoming = false;
		} else {
			mSellingPrice.setVisibility(View.VISIBLE);
			mProductLaunchMessageTv.setVisibility(View.GONE);
			mProductForthcoming = false;
		}
		updateBuyableStatus(mProduct.getAvailableQuantity());
	}

	/**
	 * The description is shown only when the raw HTML is non-empty and its text, with tags
	 * stripped and trimmed, is non-empty. HTML holding only tags and spaces hides the section.
	 */
	private void setDescriptionView() {
		String mProductDescription = "";
		mProductDescription = Html.fromHtml(mProduct.getDescriptionHtmlText()).
				toString().trim();
		if (mProduct.getDescriptionHtmlText().length() != 0 &&
				mProductDescription.length() > 0) {
			mDescriptionLayout.setVisibility(View.VISIBLE);
			UiHelper.setWebView(mDescriptionWebView, mProduct.getDescriptionHtmlText(), true);
			mDescriptionWebView.setBackgroundResource(R.color.white);
		}else {
			mDescriptionLayout.setVisibility(View.GONE);
		}
		mDescriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Once the WebView grows taller than 60dp, it is collapsed to 55dp and the more/less
		// toggle appears. The listener is removed only in that branch, so short content keeps
		// re-checking on each layout and keeps the toggle hidden.
		mDescriptionWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(mDescriptionWebView.getHeight() > DeviceUtils.dpToPixels(mActivity, 60)){
					mDescriptionWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							DeviceUtils.dpToPixels(mActivity,55));
					mDescriptionWebView.setLayoutParams(newLayoutParams);
					mMoreLessContent = getView().findViewById(R.id.pdp_show_more_less);
					mMoreLessContent.setVisibility(View.VISIBLE);
					mMoreLessContent.setOnClickListener(mClickListenerImpl);
				} else {
					// getView() returns null after the view is destroyed, and a layout pass can
					// still arrive, so both lookups are guarded.
					if(getView()!= null && getView().findViewById(R.id.pdp_show_more_less) != null) {
						mMoreLessContent = getView().findViewById(R.id.pdp_show_more_less);
						mMoreLessContent.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * The video icon is shown only when there is a video URL and the store type is GOOGLE. The
	 * product is stored as the view tag so the shared click handler can read it.
	 */
	private void setVideoButton()
	{
		ImageView videoView = getView().findViewById(R.id.iv_pdp_video_icon);
		if(!mProduct.getVideoUrl().isEmpty() && HS18Application.getDeviceStoreType().equals(DeviceStoreType.GOOGLE)) {
			videoView.setVisibility(View.VISIBLE);
			videoView.setTag(mProduct);
			videoView.setOnClickListener(mClickListenerImpl);
		} else {
			videoView.setVisibility(View.GONE);
		}
	}

	/**
	 * The line is hidden when the bought count is empty. The city and time are appended only when
	 * a city is present, and the result is parsed as HTML.
	 */
	private void updatePersuasionDetail() {
		ProductPersuasionDetail persuasionDetail = mProduct.getPersuasionDetail();
		String productCountText = persuasionDetail.getAllProductBoughtCount().getProductBoughtStats().getProductBoughtCount();
		String productBoughtCity = persuasionDetail.getRecentOrderStats().getProductBoughtStats().getProductLastSoldCity();
		String productSoldTime = persuasionDetail.getRecentOrderStats().getProductBoughtStats().getProductLastSoldDate();
		String productBuyingData = String.format(mActivity.getString(
				R.string.pdp_buying_bought_count),productCountText);
		if(productCountText.length() > 0) {
			if(productBoughtCity.length() > 0) {
				productBuyingData += String.format(mActivity.getString(R.string.pdp_buying_city_time),
						productBoughtCity, productSoldTime	);
			}
			mProductBuyingInfoTv.setVisibility(View.VISIBLE);
			mProductBuyingInfoTv.setText(Html.fromHtml(productBuyingData));
		} else {
			mProductBuyingInfoTv.setVisibility(View.GONE);
		}
	}

	/**
	 * With a vanity URL the share item is enabled and a sharing template is built. Otherwise the
	 * item is only hidden.
	 */
	private void updateProductMetaDataForSocialSharing() {
		String vanityUrl = mProduct.getMetaData().getVanityUrl();
		if(vanityUrl.length() > 0) {
			mActivity.getHomeMenuHelper().pdpSocialShareDisplayMode(true);
			mProductSocialShareDetails = UiHelper.getInstance().
					getSocialSharingTemplate(mProduct.getId(), mProduct.getTitle(),
							vanityUrl);
		}else {
			mActivity.getHomeMenuHelper().pdpSocialShareDisplayMode(false);
		}
	}

	/**
	 * The end time appears only for a flash-sale view type with a non-empty remaining time and a
	 * CURRENT deal. An UPCOMING deal with a positive price builds promo HTML: a deal price of 499
	 * with remaining text "Starts Soon" gives "Sale price <B>  Rs499</B> starts soon".
	 */
	private void updateDealDetails(IntermediateProduct product) {
		ProductDealProperties dealProperties = product.getDealProperties();
		mUpcomingDealPromoDesc="";
		DealLaunchType dealLaunchType = dealProperties.getDealLaunchType();
		String saleEndString = dealProperties.getFlashSaleRemainingTime();
		if(CategoryItemAdapter.isFlashSale(mCategoryAdapterViewType) && (saleEndString.length()>0) &&
				dealLaunchType.equals(DealLaunchType.CURRENT)){
			mProductSaleEndTime.setVisibility(View.VISIBLE);
			mProductSaleEndTime.setText(saleEndString);
		} else {
			mProductSaleEndTime.setVisibility(View.GONE);
		}

		if(saleEndString.length() >0 && (dealLaunchType.equals(DealLaunchType.UPCOMING)) && dealProperties.getDealPrice() > 0)
			mUpcomingDealPromoDesc = new StringBuilder().append(UPCOMING_DEAL_MSG).
			append("<B>").
			append("  Rs").
			append(dealProperties.getDealPrice()).
			append("</B> ").
			append(saleEndString.toLowerCase()).toString();
	}

	/**
	 * Numbers are joined to "" to turn them into text. The strike-through flag is OR'ed into the
	 * existing flags, so repeated calls keep it. The MRP and percent-off appear only when the
	 * parsed discount is above 0.
	 */
	private void updatePricesView(IntermediateProduct product) {
		mSellingPrice.setText("" + product.getProductPrice());
		mOriginalPriceTv.setText("" + product.getProductMrp());
		mOriginalPriceTv.setPaintFlags(mOriginalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mDiscountPrice.setText(mActivity.getString(R.string.percent_off,product.getDiscount()));
		UiHelper.getInstance().applyRupeeFontBoldStyle(mOriginalPriceTv);
		UiHelper.getInstance().applyRupeeFontBoldStyle(mSellingPrice);
		if (MathUtils.getParsedValue(product.getDiscount()) > 0) {
			mDiscountPrice.setVisibility(View.VISIBLE);
			mOriginalPriceTv.setVisibility(View.VISIBLE);
			txtMrp.setVisibility(View.VISIBLE);
		} else {
			mDiscountPrice.setVisibility(View.GONE);
			mOriginalPriceTv.setVisibility(View.GONE);
			txtMrp.setVisibility(View.GONE);

		}
	}

	/**
	 * Same layout as the overload above, but fed from one product item after an option is chosen.
	 */
	private void updatePricesView(ProductItem item) {
		mSellingPrice.setText("" + item.getSellingPrice());
		mOriginalPriceTv.setText("" + item.getMrp());
		mOriginalPriceTv.setPaintFlags(mOriginalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mDiscountPrice.setText(mActivity.getString(R.string.percent_off, item.getDiscount()));
		UiHelper.getInstance().applyRupeeFontBoldStyle(mOriginalPriceTv);
		UiHelper.getInstance().applyRupeeFontBoldStyle(mSellingPrice);
		if (MathUtils.getParsedValue(item.getDiscount()) > 0) {
			mDiscountPrice.setVisibility(View.VISIBLE);
			mOriginalPriceTv.setVisibility(View.VISIBLE);
			txtMrp.setVisibility(View.VISIBLE);
		} else {
			mDiscountPrice.setVisibility(View.GONE);
			mOriginalPriceTv.setVisibility(View.GONE);
			txtMrp.setVisibility(View.GONE);

		}
	}

	/**
	 * The disclaimer is shown only when tax applies.
	 */
	private void updateTaxText(TaxDetails taxDetails) {
		if(taxDetails.isTaxApplicable()){
			mShowTaxText.setVisibility(View.VISIBLE);
			mShowTaxText.setText(taxDetails.getTaxDisclaimerText());
		} else {
			mShowTaxText.setVisibility(View.GONE);
		}
	}


	/**
	 * Builds a wish-list entry from the current product id, title, image, price and items, then
	 * lets the controller wire the heart icon's click and state.
	 */
	private void updateWishListView() {
		WishListItem wishListItem = new WishListItem(mProductId ,
				"",
				mProduct.getTitle(), mProduct.getImageUrl(),
				mProduct.getSellingPrice());
		wishListItem.setProductItemDetail(mProduct.getItems());
		new WishListController().setIconClickOperation(
				mWishListView, wishListItem,
				mActivity,mProduct.getCategoryId());
	}

	/**
	 * The "pdpViewType" argument must be an exact CategoryType name, or valueOf throws
	 * IllegalArgumentException. A missing key falls back to HIDE_LIST_ON_PDP.
	 */
	private CategoryItemAdapter.CategoryType getViewTypeFromArguments() {
		CategoryItemAdapter.CategoryType categoryType;
		if(getArguments().containsKey("pdpViewType")){
			String value = getArguments().getString("pdpViewType");
			categoryType = CategoryItemAdapter.CategoryType.valueOf(value);
		} else {
			categoryType = CategoryItemAdapter.CategoryType.HIDE_LIST_ON_PDP;
		}
		return categoryType;
	}


	/**
	 * canBuy sets whether the buy button is enabled, and needToUpdateDeliveryInfo re-runs the
	 * saved pincode check. The product is stored even when the fragment is hidden, but the views
	 * are refreshed only while it is visible.
	 */
	private ICallback<Product, ResponseError> getProductDetailCallBack(final boolean canBuy,
																final boolean needToUpdateDeliveryInfo) {
		return new ICallback<Product, ResponseError>() {
			@Override
			public void success(final Product productDetail) {
				// Assigned on the callback's thread, before the UI-thread work is posted.
				mProductId = productDetail.getId();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendToFirebase(productDetail);
						updateProduct(productDetail);
						if (isVisible()) {
							updateView(canBuy, needToUpdateDeliveryInfo);
						}
					}
				});
			}

			@Override
			public void failure(final ResponseError result) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isVisible()){
							onProductFailure(result);
						}
					}
				});
			}
		};
	}

	private void sendToFirebase(Product productDetail) {
		int maxLimit = 40;
		// Titles longer than 40 characters are cut by substring(0, 39). A 50-character title is
		// therefore sent as its first 39 characters.
		String itemName = productDetail.getTitle().length() <= maxLimit ? productDetail.getTitle()
				: productDetail.getTitle().substring(0, maxLimit - 1);
		TrackingFeature.getInstance().publishProductDetails(
				productDetail.getId(),
				itemName,
				productDetail.getCategoryId(),
				(double) productDetail.getSellingPrice(),
				"INR");
	}

	/**
	 * Stock-refresh variant: it stores the product and re-runs only the checkout options. The
	 * pincode check runs on the callback thread with mProduct as it stands before the posted
	 * updateProduct replaces it.
	 */
	private ICallback<Product, ResponseError> getStockInfoUpdateCallBack(final boolean canBuy) {
		return new ICallback<Product, ResponseError>() {
			@Override
			public void success(final Product productDetail) {
				mProductId = productDetail.getId();
				//we also need to check for pincode here as we are updating details
				if(!TextUtils.isEmpty(mPincodeHandler.getPincode())) {
					mPincodeHandler.getPincodeCheckCallback().success(mProduct);
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateProduct(productDetail);
						if (isVisible()) {
							onStockInfoUpdateSuccess(canBuy);
						}
					}
				});
			}

			@Override
			public void failure(final ResponseError result) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isVisible()){
							onProductFailure(result);
						}
					}
				});
			}
		};
	}

	/**
	 * Enables the buy button according to canBuy, records the id in the activity flags, shows the
	 * order-now menu item, then binds the spotlights, membership text and full details before any
	 * delivery check.
	 */
	private void updateView(boolean canBuy, boolean needToUpdateDeliveryInfo) {
		mBuyNowButton.setVisibility(View.VISIBLE);
		mBuyNowButton.setEnabled(canBuy);
		mActivity.getHomeDataFlags().setProductID(mProduct.getId());
		mActivity.getHomeMenuHelper().pdpOrderNowDisplayMode(true);
		updateSpotView();
		updateMembershipText();
		updateDetailsView(canBuy);
		if (needToUpdateDeliveryInfo && !TextUtils.isEmpty(mPincodeHandler.getPincode())) {
			mPincodeHandler.getPincodeCheckCallback().success(mProduct);
		}
	}

	private void updateMembershipText() {
		if(mProduct.getMembershipText() != null && mProduct.getMembershipText().length()>0){
			memberShipContainer.setVisibility(View.VISIBLE);
			// " read more" is appended and the span runs from length+1 to length+10, which is
			// exactly the 9 characters of "read more". For "Gold" (4 chars) the span covers 5..14.
			SpannableString membershipText = new SpannableString(mProduct.getMembershipText() + " read more");
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View view) {
					GtmTracking.getInstance().trackPdp("readMoreButton", mProduct.getTitle());
					Intent i = new Intent(view.getContext(), GoldActivity.class);
					startActivity(i);
				}
			};
			membershipText.setSpan(clickableSpan,mProduct.getMembershipText().length() + 1, mProduct.getMembershipText().length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A transparent highlight stops the tapped span from painting a background, and
			// LinkMovementMethod is what lets the ClickableSpan receive clicks.
			txtMembership.setHighlightColor(Color.TRANSPARENT);
			txtMembership.setText(membershipText);
			txtMembership.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			memberShipContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Each of the three spotlights is shown on its own, only when non-null and non-empty, as HTML
	 * with clickable links.
	 */
	private void updateSpotView() {
		if(mProduct.getSpotLight1() != null && mProduct.getSpotLight1().length() >0){
			txtSpot1.setVisibility(View.VISIBLE);
			txtSpot1.setText(Html.fromHtml(mProduct.getSpotLight1()));
			txtSpot1.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			txtSpot1.setVisibility(View.GONE);
		}

		if(mProduct.getSpotLight2() != null && mProduct.getSpotLight2().length() >0){
			txtSpot2.setVisibility(View.VISIBLE);
			txtSpot2.setText(Html.fromHtml(mProduct.getSpotLight2()));
			txtSpot2.setMovementMethod(LinkMovementMethod.getInstance());
		}else {
			txtSpot2.setVisibility(View.GONE);
		}

		if(mProduct.getSpotLight3() != null && mProduct.getSpotLight3().length() >0){
			txtSpot3.setVisibility(View.VISIBLE);
			txtSpot3.setText(Html.fromHtml(mProduct.getSpotLight3()));
			txtSpot3.setMovementMethod(LinkMovementMethod.getInstance());
		}else {
			txtSpot3.setVisibility(View.GONE);
		}
	}

	/**
	 * After a stock refresh only the buy button and checkout options are updated; the other
	 * details stay as bound.
	 */
	private void onStockInfoUpdateSuccess(boolean canBuy) {
		mBuyNowButton.setVisibility(View.VISIBLE);
		mBuyNowButton.setEnabled(canBuy);
		mActivity.getHomeMenuHelper().pdpOrderNowDisplayMode(true);
		setupCheckoutOptions(canBuy);
	}

	/**
	 * On failure the share and order menu items are hidden, the empty view is shown with a
	 * snackbar, and the list is hidden. ERROR_CALL_PAGE opens the error activity instead of the
	 * snackbar.
	 */
	private void onProductFailure(ResponseError mError) {
		mActivity.getHomeMenuHelper().pdpOrderNowDisplayMode(false);
		mActivity.getHomeMenuHelper().pdpSocialShareDisplayMode(false);
		mPdpProgressBar.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		if(mError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)){
			ErrorActivity.startErrorActivity(mActivity,mError.getErrorMessage());
		}else {
			Utils.showSnackBar(mEmptyView, mError.getErrorMessage());
		}
		mExpandableListView.setVisibility(View.GONE);
	}

	/**
	 * First paints an OKAY promotions-cache entry as the intermediate view. A product in the
	 * category cache is read from it with canBuy false, and a stock refresh with canBuy true
	 * follows, so buying is enabled once stock is confirmed. An uncached product makes one request
	 * that enables buying and re-checks delivery.
	 */
	private void bindCompleteDetails(String productId) {
		Product tempProduct = mHomeFragmentController.getProductDetailsForPromotionsFromCache(productId);
		if(tempProduct.getStatus().equals(BaseEntity.Status.OKAY)){
			updateIntermediateView(tempProduct.convertToTempPDPProduct());
		}
		if (CategoryFeature.getInstance().isProductCached(productId)) {
			mController.getProductFromCache(getProductDetailCallBack(false, false), productId);
			mController.updateStockInfoAsync(getStockInfoUpdateCallBack(true), productId, mPincodeHandler.getPincode());
			mController.saveRecentlyViewedProductInDB(productId, mProduct);
		} else {
			mController.getProductDetailAsync(getProductDetailCallBack
					(true, true), productId, mPincodeHandler.getPincode());
		}
		mActivity.getHomeDataFlags().setProductID(productId);
	}

	/**
	 * Requires a valid mSelectedOption. An item with zero stock makes no call and shows nothing.
	 * On success the progress dialog is closed in handleOrder; on failure it is closed at once.
	 */
	private void quickBuy() {
		final ProductItem productItem = mProduct.getItems().get(mSelectedOption);
		ICallback<Order, List<ResponseError>> quickBuyCallback = new ICallback<Order, List<ResponseError>>() {
			@Override
			public void success(final Order result) {
				onQuickBuySuccess(productItem, DEFAULT_ITEM_COUNT_TO_BUY, result);
			}

			@Override
			public void failure(final List<ResponseError> result) {
				mProgressDialog.dismiss();
				onQuickBuyFailure(productItem, DEFAULT_ITEM_COUNT_TO_BUY, result);
			}
		};
		// Created lazily and shared by quickBuy and buyNow.
		if(mCartController == null){
			mCartController = new CartController();
		}
		if (productItem.getStockQuantity() != 0) {
			mProgressDialog = new ProgressDialog(mActivity, getString(R.string.loading), false);
			mProgressDialog.show();
			mCartController.quickBuy(productItem.getId(), productItem.getSellingPrice(),
					DEFAULT_ITEM_COUNT_TO_BUY,
					quickBuyCallback, getStartSource(), mPincodeHandler.getPincode(), false);
		}
	}

	/**
	 * Adds the chosen item to the cart. On success, isAddToCart decides between a toast and
	 * opening the cart.
	 */
	private void buyNow() {
		final ProductItem productItem = mProduct.getItems().get(mSelectedOption);
		ICallback<Boolean, List<ResponseError>> addToCartCallback = new ICallback<Boolean, List<ResponseError>>() {
			@Override
			public void success(final Boolean result) {
				mProgressDialog.dismiss();
				onAddToCartSuccess(productItem, DEFAULT_ITEM_COUNT_TO_BUY);
			}

			@Override
			public void failure(final List<ResponseError> result) {
				mProgressDialog.dismiss();
				onAddToCartFailure(productItem, DEFAULT_ITEM_COUNT_TO_BUY, result);
			}
		};
		if (mCartController == null) {
			mCartController = new CartController();
		}
		if (productItem.getStockQuantity() != 0) {
			mProgressDialog = new ProgressDialog(mActivity, getString(R.string.loading), false);
			mProgressDialog.show();
			mCartController.addToCart(productItem.getId(), productItem.getSellingPrice(),
					DEFAULT_ITEM_COUNT_TO_BUY, addToCartCallback, getStartSource(), mPincodeHandler.getPincode());
		}
	}

	private void onQuickBuySuccess(final ProductItem item,
								   final int itemCount, final Order result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Quick-buy tracking reports the product's item type, while add-to-cart tracking
				// reports the item's type value.
				TrackingFeature.getInstance().publishAddToCart(mProduct.getId(),
						mProduct.getTitle(), mProduct.getCategoryId(), item.getSellingPrice(),
						itemCount, item.getId(), mProduct.getItemType(),
						"PDP","PDP");
				handleOrder(result);
			}
		});
	}

	private void onQuickBuyFailure(final ProductItem item,
								   final int itemCount, final List<ResponseError> result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				takeFailureAction(result);
			}
		});
	}

	/**
	 * Posts to the UI thread because the cart callback may arrive off it.
	 */
	private void onAddToCartSuccess(final ProductItem item,
								   final int itemCount) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TrackingFeature.getInstance().publishAddToCart(mProduct.getId(),
						mProduct.getTitle(), mProduct.getCategoryId(), item.getSellingPrice(),
						itemCount, item.getId(),  item.getTypeValue(),
						"PDP","PDP");
				if(isAddToCart){
					UiHelper.showToastMessage(mActivity, "Product added to cart");
				} else {
					mActivity.getHomeFragmentHelper().startCartFragment();
				}
			}
		});
	}

	private void onAddToCartFailure(final ProductItem item,
								   final int itemCount, final List<ResponseError> result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				takeFailureAction(result);
			}
		});
	}

	/**
	 * Only the first error is examined, so the list must be non-empty. Already-in-cart shows a
	 * dialog with a go-to-cart button. INVALID_USER logs the user out before the message is shown.
	 */
	private void takeFailureAction(List<ResponseError> result) {
		if(result.get(0).getErrorCode().equalsIgnoreCase(ResponseError.ERROR_CART_ITEM_ALREADY_EXIST)){
			mErrorAddToCartDialog = new SingleButtonCustomDialog(mActivity);
			errorAddtoCart(result.get(0).getErrorMessage());
		} else {
			if (result.get(0).getErrorCode().equalsIgnoreCase("INVALID_USER")) {
				mProfileActivityController.doErrorLogout();
			}
			showLongToastMessage(result.get(0));
		}
	}

	private void errorAddtoCart(String message) {
		mErrorAddToCartDialog.setDialogMessage(message);
		mErrorAddToCartDialog.setPositiveButtonText(mActivity.getResources().getString(R.string.go_to_cart));
		mErrorAddToCartDialog.setPositiveButtonListener(positiveListener);
		mErrorAddToCartDialog.showDialog();
	}

	/**
	 * Maps the view type to the cart start source: flash sale gives FPDP, both TV view types give
	 * TVPDP, and anything else gives PDP.
	 */
	private String getStartSource() {
		if (CategoryItemAdapter.isFlashSale(mCategoryAdapterViewType)) {
			return CartStartSource.FPDP.name();
		} else if (mCategoryAdapterViewType.equals(CategoryItemAdapter.CategoryType.TV_ON_AIR_VIEW)) {
			return CartStartSource.TVPDP.name();
		} else if (mCategoryAdapterViewType.equals(CategoryItemAdapter.CategoryType.TV_PAST_VIEW)) {
			return CartStartSource.TVPDP.name();
		} else {
			return CartStartSource.PDP.name();
		}
	}

	/**
	 * When both the product promo and the upcoming-deal promo exist, they are joined with two <BR>
	 * tags; either one alone is shown as is. The same HTML fills both the promo text and the offer
	 * title. When both are empty, only mPromoView is hidden.
	 */
	private void updatePromoView() {
		String nextLine = "";
		if((mProductPromoDesc.length() > 0) && (mUpcomingDealPromoDesc.length() > 0)){
			nextLine = "<BR><BR>";
		}
		if (mProductPromoDesc.length() > 0 || mUpcomingDealPromoDesc.length() > 0) {
			mPromoView.setVisibility(View.VISIBLE);
			mPromoOfferContainer.setVisibility(View.VISIBLE);
			String promoHtml = mProductPromoDesc+ nextLine + mUpcomingDealPromoDesc;
			mPromoText.setText(Html.fromHtml(promoHtml));
			TextView descriptionTextView = mPromoOfferContainer.findViewById(R.id.promo_offer_title);
			descriptionTextView.setText(Html.fromHtml(promoHtml));
			// Applying coupon if applicable	
			PromoCoupon promoCoupon = mProduct.getPromoCoupon();
			// An empty coupon code hides the code view and leaves mPromoCode unchanged.
			if(promoCoupon != null) {
				String couponCode = promoCoupon.getCouponCode();
				TextView couponCodeView = mPromoView.findViewById(R.id.promo_code_view);
				if(TextUtils.isEmpty(couponCode)) {
					couponCodeView.setVisibility(View.GONE);
				} else {
					mPromoCode = couponCode;
					couponCodeView.setVisibility(View.VISIBLE);
					couponCodeView.setText(mPromoCode);
				}
			}
		} else {
			mPromoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the controller's session data for whichever product id is current when the view
		// goes away.
		mController.clearProductSessionData(mProductId);
	}

	/**
	 * Public so the host can trigger sharing. It reads mProduct, so a product must already be
	 * loaded.
	 */
	public void shareProductDetail() {
		DeviceUtils.startProductSharingIntent(mActivity,mProductId,mProduct.getTitle(),mProductSocialShareDetails);
	}

	private void onMoreContentClick() {
		// The current label decides the direction: show-more expands to wrap content, and the
		// other label collapses back to 55dp.
		if (mMoreLessContent.getText().equals(ResourceUtils.getString(mActivity, R.string.pdp_show_more))) {
			LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mDescriptionWebView.setLayoutParams(newLayoutParams);
			mMoreLessContent.setText(ResourceUtils.getString(mActivity, R.string.pdp_less));
			GtmTracking.getInstance().trackPdp("seeMoreButton", mProduct.getTitle());
		} else {
			LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					DeviceUtils.dpToPixels(mActivity,55));
			mDescriptionWebView.setLayoutParams(newLayoutParams);
			mMoreLessContent.setText(ResourceUtils.getString(mActivity, R.string.pdp_show_more));

		}
	}
	private void onVideoButtonClick(Product tag) {
		GtmTracking.getInstance().trackPdp("playButton", tag.getTitle());
		YoutubeProvider.startVideo(mActivity, tag.getVideoUrl(),tag.getCategoryId());
	}

	/**
	 * With nothing selected, the header is set from the item type: COLOUR, SIZE, or any other
	 * non-empty type through select_xxx. An empty type hides the button and returns before the
	 * click listener is attached. With a selection, the chosen value is shown again.
	 */
	private void setupTypeOptions(boolean canBuy) {
		mOptionsButton.setEnabled(canBuy);
		if(mSelectedOption == NO_OPTION_SELECTED) {
			if (mProduct.getItemType().equalsIgnoreCase(Product.ProductItemType.COLOUR.toString())) {
				mSelectOptionIcon.setBackgroundResource(R.drawable.select_color_icon);
				mSelectOptionHeader.setText(mActivity.getString(R.string.select_color));
				mSelectOptionValue.setVisibility(View.GONE);
				mOptionsButton.setVisibility(View.VISIBLE);
			} else if(mProduct.getItemType().equalsIgnoreCase(Product.ProductItemType.SIZE.toString())) {
				mSelectOptionIcon.setBackgroundResource(R.drawable.select_size_icon);
				mSelectOptionHeader.setText(mActivity.getString(R.string.select_size));
				mSelectOptionValue.setVisibility(View.GONE);
				mOptionsButton.setVisibility(View.VISIBLE);
			} else {
				if (TextUtils.isEmpty(mProduct.getItemType())) {
					mOptionsButton.setVisibility(View.GONE);
					return;
				} else {
					mSelectOptionIcon.setBackgroundResource(R.drawable.select_size_icon);
					mSelectOptionHeader.setText(mActivity.getString(R.string.select_xxx, mProduct.getItemType()));
					mSelectOptionValue.setVisibility(View.GONE);
					mOptionsButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mOptionsButton.setVisibility(View.VISIBLE);
			updateViewOnOptionSelected();
		}
		mOptionsButton.setOnClickListener(mClickListenerImpl);

	}

	/**
	 * The dialog receives the current selection so it can mark it. A COLOUR product also sends a
	 * colorChoice tracking event.
	 */
	private void askForOptions(int actionType) {
		mSelectActionType = actionType;
		if (Product.ProductItemType.COLOUR.getValue().equals(mProduct.getItemType())) {
			GtmTracking.getInstance().trackPdp("colorChoice", mProduct.getTitle());
		}
		SelectOptionDialog.newInstance(mProduct.getItemTypeValueList(),
				mProduct, mProduct.getItemType(), mTypeOptionSelectListenerImpl, mSelectedOption)
				.show(mActivity.getSupportFragmentManager(), "");
	}

	/**
	 * Shows the type and the chosen value, updates the gallery for colour or other types, then
	 * shows the chosen item's stock, prices and delivery info.
	 */
	private void updateViewOnOptionSelected() {
		mSelectOptionHeader.setText(mProduct.getItemType());
		mSelectOptionValue.setVisibility(View.VISIBLE);
		mSelectOptionValue.setText(mProduct.getItemTypeValueList().get(mSelectedOption));
		if (Product.ProductItemType.COLOUR.getValue().equals(mProduct.getItemType())) {
			mSelectOptionIcon.setBackgroundResource(R.drawable.select_color_icon);
			onColourSelected(mSelectedOption);
		} else if (Product.ProductItemType.SIZE.getValue().equals(mProduct.getItemType())) {
			mSelectOptionIcon.setBackgroundResource(R.drawable.select_size_icon);
			onSizeSelected(mSelectedOption);
		} else if (!TextUtils.isEmpty(mProduct.getItemType())) {
			mSelectOptionIcon.setBackgroundResource(R.drawable.select_size_icon);
			onCustomTypeSelected(mSelectedOption);
		}
		updateStockInfoForItem(mProduct.getItems().get(mSelectedOption).getStockQuantity());
		updatePricesView(mProduct.getItems().get(mSelectedOption));
		mPincodeHandler.updateDeliveryInfo(mSelectedOption);
	}

	private void onSizeSelected(int selectedOptionIndex) {
		mGalleryHandler.onProductItemSelected(selectedOptionIndex);
	}

	private void onCustomTypeSelected(int selectedOptionIndex) {
		mGalleryHandler.onProductItemSelected(selectedOptionIndex);
	}

	private void onColourSelected(int selectedOptionIndex) {
		mGalleryHandler.onColourSelected(selectedOptionIndex);
	}

	/**
	 * Stock of 5 or more shows in-stock text, 1 to 4 shows a plural "only N left" (3 gives the
	 * quantity string for 3), and 0 or less shows sold out. Notify mode is then recomputed from
	 * the same count.
	 */
	void updateStockInfoForItem(int availableCount) {
		if (mSelectedOption == NO_OPTION_SELECTED) {
			mStockTv.setVisibility(View.GONE);
			return;
		} else {
			mStockTv.setVisibility(View.VISIBLE);
		}
		String stockText;
		int color;
		if(availableCount >= 5){
			// A literal color int, while the low-stock branch reads a color resource.
			color = -16744448;
			stockText = mActivity.getString(R.string.in_stock);
		}else if(availableCount > 0 && availableCount <5) {
			stockText = mActivity.getResources().getQuantityString(R.plurals.only_items_left,
					availableCount, availableCount);
			color = mActivity.getResources().getColor(R.color.red);
		} else {
			color = -65536;
			stockText = mActivity.getString(R.string.sold_out);
		}
		mStockTv.setText(stockText);
		mStockTv.setTextColor(color);
		updateBuyableStatus(availableCount);
	}

	/**
	 * Stock below 1 or a forthcoming launch switches to notify mode: the buy button reads
	 * notify-me and add-to-cart, pincode and shipping are hidden. Otherwise all are restored.
	 */
	private void updateBuyableStatus(int availableCount) {
		if(availableCount < 1 || mProductForthcoming) {
			mNotifyMode = true;
			mBuyNowButton.setText(R.string.notify_me);
			mAddToCartButton.setVisibility(View.GONE);
			mPincodeContainer.setVisibility(View.GONE);
			mShippingChargeTv.setVisibility(View.GONE);
		}else {
			mNotifyMode = false;
			mBuyNowButton.setText(R.string.buy_now);
			mAddToCartButton.setVisibility(View.VISIBLE);
			mPincodeContainer.setVisibility(View.VISIBLE);
			mShippingChargeTv.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * A product without items registers on the product id. Otherwise a chosen item is needed, and
	 * its id is registered.
	 */
	private void onNotifyMeClick() {
		if(mProduct.getItems().size() == 0) {
			checkForEmailId(null,mProduct.getId());
		} else{
			if(atleastAnItemSelected()){
				String productId = mProduct.getItems().get(mSelectedOption).getId();
				checkForEmailId(mProduct.getItems().get(mSelectedOption), productId);
			}else {
				UiHelper.showToastMessage(mActivity,mActivity.getString(R.string.choose_your_item));
			}
		}
	}

	/**
	 * Re-renders only when the index actually changes. For BUY_NOW it then continues the pending
	 * action: add-to-cart takes priority over notify-me, and quick buy needs a login first.
	 */
	class TypeOptionSelectListenerImpl implements SelectOptionDialog.OnTypeOptionSelectListener {
		@Override
		public void onTypeOptionSelected(int optionIndex) {
			int previousOption = mSelectedOption;
			if(previousOption != optionIndex) {
				mSelectedOption = optionIndex;
				updateViewOnOptionSelected();
			}
			if(mSelectActionType == OPTION_SELECT_ACTION_BUY_NOW){
				if(isAddToCart){
					buyNow();
				} else if (mNotifyMode) {
					onNotifyMeClick();
				} else {
					if (checkUserLoggedIn()) {
						quickBuy();
					} else {
						startLoginActivity();
					}
				}
			}
		}
	}

	private void checkForEmailId(ProductItem productItem, String productId) {
		mEmailNotifyDialog = new EmailNotifyDialog(mActivity,productItem,productId);
		// Pre-fills the dialog with the profile email.
		mEmailNotifyDialog.setEmailId(mProfileActivityController.getEmailId());
		mEmailNotifyDialog.setPositiveButtonListener(emailPositiveListener);
		mEmailNotifyDialog.showDialog();
	}

	private boolean atleastAnItemSelected() {
		boolean isItemSliderSelected = false;
		if(mProduct.getItems().size() > 0 && mSelectedOption != NO_OPTION_SELECTED) {
			isItemSliderSelected = true;
		}
		return isItemSliderSelected;
	}

	/**
	 * A logged-out user is sent to login carrying the item. An id already marked as notified only
	 * shows a toast. Otherwise a progress dialog is shown while the request runs, and a success
	 * message names the product.
	 */
	private void registerUserForStockNotification(String emailString, final ProductItem item, String productId) {
		final ICallback<ProductItem,ResponseError> notifyCallback = new ICallback<ProductItem,ResponseError>() {
			@Override
			public void success(final ProductItem responseObj) {
				mProgressDialog.dismiss();
				showLongToastMessage(new ResponseError("",mActivity.getString(R.string.
						notify_me_success,mProduct.getTitle())));
				EventPublisher.getInstance().notifyMeClicked(responseObj, mProduct);
			}

			@Override
			public void failure(final ResponseError result) {
				mProgressDialog.dismiss();
				showShortToastMessage(result);
			}
		};
		if(mProfileActivityController.isUserLoggedIn()) {
			if(mController.isItemAlreadyNotified(productId)){
				tellAlreadyNotified();
			} else {
				mProgressDialog = new ProgressDialog(mActivity, getString(R.string.loading), false);
				mProgressDialog.show();
				String emailId = emailString;
				mController.processNotifyMeRequest(item,mProduct.getId(), notifyCallback, emailId,
						mProfileActivityController.getUserId());
			}
		} else {
			takeToLoginScreen(item);
		}
	}

	private void tellAlreadyNotified() {
		UiHelper.showToastMessage(mActivity,mActivity.getString(R.string.notify_already));
	}

	private void takeToLoginScreen(ProductItem item) {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		// The ADD_TO_CART start value and the product extras let the login screen tell where it
		// was opened from.
		intent.putExtra("started_from_class_key",
				LoginActivity.STARTED_FROM_CLASS_VALUES.ADD_TO_CART.name());
		intent.putExtra("productId", mProduct.getId());
		intent.putExtra("product_item", item);
		mActivity.startActivity(intent);
	}

	/**
	 * The long and short variants both delegate to the same method and behave the same.
	 */
	private void showLongToastMessage(ResponseError mError) {
		showToastMessage(mError);
	}
	private void showShortToastMessage(ResponseError mError) {
		showToastMessage(mError);
	}

	/**
	 * Posts to the UI thread because callers include network callbacks. ERROR_CALL_PAGE opens the
	 * error activity; any other error shows its message.
	 */
	private void showToastMessage(ResponseError error) {
		if(mActivity != null) {
			mActivity.runOnUiThread(() -> {
				if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
					ErrorActivity.startErrorActivity(mActivity, error.getErrorMessage());
				} else {
					UiHelper.showToastMessage(mActivity, error.getErrorMessage());
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 refreshes the review status after a successful write-review. 2 is the login started by
		// startLoginActivity and resumes quick buy. The address request opens checkout when the
		// shipping address changed.
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					mPdpDescription.updateWriteReviewStatus();
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					// Resumes quick buy with the option chosen before login, which the retained
					// instance keeps.
					quickBuy();
				}
				break;
			case FragmentsActivityWithToolBar.REQUEST_CODE_ADDRESS:
				if (resultCode == FragmentsActivityWithToolBar.RESULT_SHIPPING_ADDRESS_DIRTY) {
					goToCheckoutActivity();
				}
				break;
		}
	}

	/**
	 * Every product load goes through here, so the observers always see the new mProduct.
	 */
	private void updateProduct(Product product) {
		mProduct = product;
		for (ProductObserver observer : mProductObservers) {
			observer.onProductUpdate(mProduct);
		}
	}

	private boolean checkUserLoggedIn() {
		return ProfileFeature.getInstance().isUserLoggedIn();
	}

	private void startLoginActivity() {
		Intent loginIntent = new Intent(mActivity, LoginActivity.class);
		loginIntent.putExtra("started_from_class_key",
				LoginActivity.STARTED_FROM_CLASS_VALUES.PDP.name());
		// Started from the fragment so the result comes back to this onActivityResult under code
		// 2.
		startActivityForResult(loginIntent, 2);
		UiHelper.showToastMessage(mActivity,
				getString(R.string.cart_sign_in_help_msg));
	}


	/**
	 * Stores the cart id and hands the order to CheckoutFeature before any checks. Errors show an
	 * out-of-stock toast. With sub-orders, an address with a non-empty id and zip goes to
	 * checkout; otherwise the address picker opens and its result decides. No errors and no
	 * sub-orders does nothing further.
	 */
	private void handleOrder(Order order) {
		mProgressDialog.dismiss();
		mCartId = order.getCartId();
		 CheckoutFeature.getInstance().setOrderItem(order);
		if (!order.getErrors().isEmpty()) {
			showLongToastMessage(new ResponseError("", "Item is out of stock"));
		} else if (!order.getSubOrdersList().isEmpty()) {
			if (order.getShippingAddress() != null && !(order.getShippingAddress().getAddressId().equals("")
					|| order.getShippingAddress().getZipCode().equals(""))) {
				goToCheckoutActivity();
			} else {
				Intent intent = new Intent(mActivity, AddressListActivity.class);
				intent.putExtra("billing_address", false);
				intent.putExtra("checkout", true);
				startActivityForResult(intent, FragmentsActivityWithToolBar.REQUEST_CODE_ADDRESS);
			}
		}
	}

	/**
	 * Opens checkout for the stored cart as a quick buy with an empty promo code.
	 */
	private void goToCheckoutActivity() {
		Intent intent = new Intent(mActivity, CheckoutActivity.class);
		intent.putExtra("cart_id", mCartId);
		intent.putExtra("promo_code", "");
		intent.putExtra("is_quick_buy", true);
		mActivity.startActivity(intent);
	}

	/**
	 * Shared by the more/less toggle, the video icon and the option selector. The selector opens
	 * the dialog with UPDATE_VIEW, so no purchase follows the choice.
	 */
	private class ClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.pdp_show_more_less:
					onMoreContentClick();
					break;
				case R.id.iv_pdp_video_icon:
					onVideoButtonClick((Product)v.getTag());
					break;
				case R.id.button_pdp_select_options:
					askForOptions(OPTION_SELECT_ACTION_UPDATE_VIEW);
					break;
			}
		}
	}

	private class ItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears the selection before binding the chosen recently viewed product, so an index
			// from the old product is not applied.
			RecentViewed recentViewed = ((RecentListAdapter)parent.getAdapter()).getItemObj(position);
			mSelectedOption = NO_OPTION_SELECTED;
			bindCompleteDetails(recentViewed.getProductId());
		}
	}

	/**
	 * Shows a toast built from an entity status code.
	 */
	private void onFailure(String errorCode) {
		Utils.showErrorToast(mActivity, UiHelper.convertEntityStatusCodeToMsg(errorCode));
	}

	/**
	 * Called with each newly stored product; see updateProduct.
	 */
	interface ProductObserver {
		void onProductUpdate(Product product);
	}
}
