/*
 * Wraps the category, promotion, cart, wish list, profile and deep link features for one Activity.
 * Most fetches start a new thread, call a feature singleton there and report through an ICallback
 * or a count callback on that same worker thread. A shared pattern turns results into callbacks:
 * OKAY becomes success, SERVER_ERROR becomes the first returned error or a generic one, and any
 * other status becomes a message built from the status name. The add-to-cart path works as a
 * chain: getAddToCartButtonCallback opens an AddEditCartDialog, getProductDetailsOnAddToCart
 * fetches the product, and getProductDetailOnAddToCartCallBack posts the result back to the dialog
 * on the UI thread.
 */
package com.lorretia.ui.controllers;

import android.app.Activity;

import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.AddEditCartDialog;
import com.lorretia.cart.CartFeature;
import com.lorretia.common.DealLaunchType;
import com.lorretia.common.NetworkStateManager;
import com.lorretia.common.PromoType;
import com.lorretia.common.RequestDownloadType;
import com.lorretia.deeplink.DeepLinkData;
import com.lorretia.deeplink.DeepLinkingFeature;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.CategoryDetails;
import com.lorretia.entities.Filter;
import com.lorretia.entities.Product;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SortConfigs;
import com.lorretia.features.CategoryFeature;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.PromotionFeature;
import com.lorretia.features.WishListFeature;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.callbacks.IAddToCartButtonCallback;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICartCountChangeCallback;
import com.lorretia.ui.callbacks.ICustomViewClick;
import com.lorretia.ui.callbacks.IWishListCountChangeCallback;
import com.lorretia.utils.StringUtils;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class HomeController {
	/**
	 * Activity of this controller, used by its adapters and by callbacks it hands out.
	 */
	private Activity mActivityContext;
	/**
	 * Obtained once from HS18Application in the constructor, so listener registration and state
	 * queries on this controller all go to that single manager.
	 */
	private final NetworkStateManager mNetworkStateManager;

	public HomeController(Activity activityContext) {
		mActivityContext = activityContext;
		mNetworkStateManager = HS18Application.getNetworkStateManager();
	}

	/**
	 * Each call builds a new adapter with its own add-to-cart callback and then sets the view
	 * type, so nothing is shared between adapters.
	 */
	public CategoryItemAdapter getCategoryItemViewAdapter(CategoryItemAdapter.CategoryType type) {
		CategoryItemAdapter categoryItemViewAdapter = new CategoryItemAdapter(
				mActivityContext, getAddToCartButtonCallback());
		categoryItemViewAdapter.setViewType(type);
		return categoryItemViewAdapter;
	}

	public CategoryItemAdapter getCategoryItemViewAdapter(CategoryItemAdapter.CategoryType type,
			ICustomViewClick<Product> customViewClick) {
		CategoryItemAdapter categoryItemViewAdapter = new CategoryItemAdapter(
				mActivityContext, getAddToCartButtonCallback(), customViewClick);
		categoryItemViewAdapter.setViewType(type);
		return categoryItemViewAdapter;
	}

	/**
	 * Overloaded method(adds product for custom view)
	 * 
	 * @param customViewClick
	 */
	public CategoryItemAdapter getCategoryItemViewAdapter(
			ICustomViewClick<Product> customViewClick) {
		// No view type is set here, unlike the two overloads above.
		return new CategoryItemAdapter(mActivityContext,
				getAddToCartButtonCallback(), customViewClick);
	}

	/**
	 * register network change listener
	 * 
	 * @param iNetworkListener
	 */
	public void registerNetworkListener(NetworkStateManager.INetworkStateListener iNetworkListener) {
		mNetworkStateManager.addNetworkListener(iNetworkListener);
	}

	/**
	 * Get Current Network State
	 */
	public NetworkStateManager.NetworkState getNetworkState() {
		return mNetworkStateManager.getNetworkState();
	}

	/**
	 * Runs on a new thread, so productListUpdateCallBack is called off the UI thread. Any type
	 * other than CATEGORY, CUSTOM or NOT_PROMO is passed to the promotion path with
	 * RequestDownloadType.NA, so its failures are delivered. That path uses only the id, offset
	 * and page size, so searchText, sortField, filterList and productList are dropped.
	 */
	public void getProductList(final String categoryID, final int offset,
			final int onLoadProdPerPage, final String searchText,
			final String sortField, final List<Filter> filterList,
			final ICallback<CategoryDetails, ResponseError> productListUpdateCallBack,
			final String productList, final PromoType promotionType) {
		new Thread() {
			@Override
			public void run() {
				if (!promotionType.equals(PromoType.CATEGORY)
						&& !promotionType.equals(PromoType.CUSTOM)
						&& !promotionType.equals(PromoType.NOT_PROMO)) {
					getProductListForSpecificPromotions(
							offset,
							onLoadProdPerPage,
							categoryID,
							productListUpdateCallBack,
							promotionType,
							RequestDownloadType.NA);
				} else {
					final CategoryDetails categoryDetails = CategoryFeature
							.getInstance().getProductList(categoryID, offset,
									onLoadProdPerPage, searchText, sortField,
									filterList, productList, promotionType);
					if (categoryDetails.getStatus().equals(BaseEntity.Status.OKAY)) {
						// An OKAY response with an empty product list is reported as a failure
						// with the message No Product Found, not as an empty success.
						if (categoryDetails.getProductList().size() > 0) {
							productListUpdateCallBack.success(categoryDetails);
						} else {
							productListUpdateCallBack.failure(new ResponseError(
									"", "No Product Found"));
						}
					} else {
						if (categoryDetails.getStatus().equals(
								BaseEntity.Status.SERVER_ERROR)) {
							// Only the first server error is forwarded; with an empty error list a
							// generic Server Error message is sent instead.
							if (categoryDetails.getErrors().size() > 0) {
								productListUpdateCallBack
										.failure(categoryDetails.getErrors()
												.get(0));
							} else {
								productListUpdateCallBack
										.failure(new ResponseError("",
												"Server Error"));
							}
						} else {
							// Any other status, such as a network problem, is turned into a
							// message by UiHelper from the status enum name.
							productListUpdateCallBack
									.failure(new ResponseError("",
											UiHelper.convertEntityStatusCodeToMsg(categoryDetails
													.getStatus().name())));
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Defaults to launch type NA with filtering off.
	 */
	public void getProductListForSpecificPromotions(
			final int startCount,
			final int onLoadProdPerPage,
			final String categoryID,
			final ICallback<CategoryDetails, ResponseError> productListUpdateCallBack,
			final PromoType promotionType, final RequestDownloadType isRefresh) {
		getProductListForSpecificPromotions(startCount, onLoadProdPerPage, categoryID, productListUpdateCallBack, promotionType,isRefresh,DealLaunchType.NA,false);
	}

	/**
	 * The boolean becomes isFilterEnabled of the full overload, and the launch type defaults to
	 * NA.
	 */
	public void getProductListForSpecificPromotions(
			final int startCount,
			final int onLoadProdPerPage,
			final String categoryID,
			final ICallback<CategoryDetails, ResponseError> productListUpdateCallBack,
			final PromoType promotionType, final RequestDownloadType isRefresh, boolean homeDealsTag) {
		getProductListForSpecificPromotions(startCount, onLoadProdPerPage, categoryID, productListUpdateCallBack, promotionType,isRefresh,DealLaunchType.NA,homeDealsTag);
	}
	
	/**
	 * Only SUPERDEALS, DAILY18, PRODUCTS and FLASHSALE lead to a request. Any other type fails
	 * with the network_error string without calling the feature. For example, getProductList with
	 * GROUP lands here, matches none of the four, and since its isRefresh is NA the caller
	 * receives that network error.
	 */
	public void getProductListForSpecificPromotions(
			final int startCount,
			final int onLoadProdPerPage,
			final String categoryID,
			final ICallback<CategoryDetails, ResponseError> productListUpdateCallBack,
			final PromoType promotionType, final RequestDownloadType isRefresh, final DealLaunchType dealLaunchModeType, 
			final boolean isFilterEnabled) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CategoryDetails dealDetail = new CategoryDetails();
				if (promotionType.equals(PromoType.SUPERDEALS)
						|| promotionType.equals(PromoType.DAILY18)
						|| promotionType.equals(PromoType.PRODUCTS)
						|| promotionType.equals(PromoType.FLASHSALE)) {
					dealDetail = PromotionFeature.getInstance()
							.getDealDetail(categoryID, startCount, onLoadProdPerPage,
									isRefresh, dealLaunchModeType, isFilterEnabled);
					if (dealDetail.getStatus().equals(BaseEntity.Status.OKAY)) {
						productListUpdateCallBack.success(dealDetail);
					} else if (dealDetail.getStatus().equals(
							BaseEntity.Status.SERVER_ERROR)) {
						// StringUtils builds the message from the whole error list here, whereas
						// getProductList forwards only the first ResponseError.
						callFailure(StringUtils.getErrorMessage(dealDetail.getErrors()));
					} else {
						callFailure(UiHelper.convertEntityStatusCodeToMsg(dealDetail
								.getStatus().name()));
					}
				} else {
					callFailure(UiHelper.getResourceString(R.string.network_error));
				}
			}
			// Failures reach the callback only when isRefresh is NA. For any other download type,
			// such as a cache or refresh load, the callback receives no call at all on failure,
			// while success is delivered for every type.
			private void callFailure(String msg) {
				if (isRefresh.ordinal() == RequestDownloadType.NA.ordinal()) {
					productListUpdateCallBack.failure(new ResponseError("",
							msg));
				}
			}
		}).start();
	}

	public boolean isUserLoggedIn() {
		return ProfileFeature.getInstance().isUserLoggedIn();
	}

	public boolean isProductDetailCached(String productId) {
		return CategoryFeature.getInstance().isProductCached(productId);
	}

	/**
	 * Runs on the caller's thread. It reads the first 20 flash sale deals from cache, starting at
	 * offset 0, and returns the one whose id matches. Products beyond those 20 are not searched,
	 * and with no match a new empty Product is returned, never null.
	 */
	public Product getProductDetailsForPromotionsFromCache(String productId) {
		Product catDetail = new Product();
		CategoryDetails dealDetail = PromotionFeature.getInstance()
				.getDealDetail(PromoType.FLASHSALE.name(), 0, 20,RequestDownloadType.CACHE,DealLaunchType.NA,false);
		List<Product> productList = dealDetail.getProductList();
		for (Product entityProduct : productList) {
			if (entityProduct.getId().equals(productId)) {
				catDetail = entityProduct;
				break;
			}
		}
		return catDetail;
	}

	/**
	 * Has the same body as getCurrentCartCount. cartSize is called on the worker thread, so a
	 * callback that touches views must switch to the UI thread itself.
	 */
	public void getCartCount(final ICartCountChangeCallback callback) {
		new Thread() {
			@Override
			public void run() {
				int currentCartCount = CartFeature.getInstance()
						.getCurrentCartCount();
				callback.cartSize(currentCartCount);
			}
		}.start();
	}
	
	/**
	 * method to get current cart count
	 * @param callback
	 */
	public void getCurrentCartCount(final ICartCountChangeCallback callback) {
		new Thread() {
			@Override
			public void run() {
				int currentCartCount = CartFeature.getInstance()
						.getCurrentCartCount();
				callback.cartSize(currentCartCount);
			}
		}.start();
	}

	public void getProductDetailsOnAddToCart(final String productId,
			AddEditCartDialog cartDialog) {
		// The callback is built before the thread starts so it holds cartDialog; it does its own
		// posting to the UI thread.
		final ICallback<Product, ResponseError> getProductDetailCallBack = getProductDetailOnAddToCartCallBack(cartDialog);
		new Thread() {
			@Override
			public void run() {
				final Product productDetail = CategoryFeature.getInstance()
						.getProductOnAddToCart(productId);
				if (productDetail.getStatus().equals(BaseEntity.Status.OKAY)) {
					getProductDetailCallBack.success(productDetail);
				} else {
					if (productDetail.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
						// Unlike the other fetches, a non-server failure passes the raw status
						// name without converting it through UiHelper.
						getProductDetailCallBack.failure(productDetail.getErrors().size() > 0
								? productDetail.getErrors().get(0)
								: new ResponseError("", "Server Error"));
					} else {
						getProductDetailCallBack.failure(new ResponseError("",
								productDetail.getStatus().name()));
					}
				}
			}
		}.start();
	}

	public boolean deleteOldCachedProducts(String productId) {
		return PromotionFeature.getInstance().deleteOldCachedProduct(productId);
	}

	/**
	 * Each click creates and shows a dialog before the product fetch starts. The fetch later fills
	 * that dialog through updateDialog or showError.
	 */
	public IAddToCartButtonCallback getAddToCartButtonCallback() {
		return new IAddToCartButtonCallback() {
			@Override
			public void getAddCartItem(String productID, String viewName) {
				AddEditCartDialog addEditCartDialog = new AddEditCartDialog(
						mActivityContext, viewName, "HOME");
				addEditCartDialog.showDialog();
				getProductDetailsOnAddToCart(productID, addEditCartDialog);
			}
		};
	}

	private ICallback<Product, ResponseError> getProductDetailOnAddToCartCallBack(
			final AddEditCartDialog cartDialog) {
		return new ICallback<Product, ResponseError>() {
			@Override
			public void success(final Product productDetail) {
				// Only success has this null guard; if the activity, dialog or product is null the
				// result is dropped. failure uses mActivityContext and cartDialog without checking
				// them.
				if (mActivityContext != null && cartDialog != null
						&& productDetail != null) {
					mActivityContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cartDialog.updateDialog(productDetail);
						}
					});
				}
			}

			@Override
			public void failure(final ResponseError e) {
				mActivityContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cartDialog.showError(e);
					}
				});
			}
		};
	}

	public void saveFiltersInCache(String categoryId, List<Filter> filters) {
		CategoryFeature.getInstance().saveFiltersInCache(categoryId, filters);
	}

	public void saveSortConfigInCache(String categoryId,
			SortConfigs sortConfigs, List<Filter> configs) {
		CategoryFeature.getInstance().saveSortConfigInCache(categoryId,
				sortConfigs, configs);
	}

	public void getDeepLinkData(final String deepLinkUrl,final ICallback<DeepLinkData, ResponseError> deepLinkDataCallBack) {
		Thread deepLinkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The feature is called statically here, unlike the getInstance singletons used
				// elsewhere; the status is then mapped the same way as in getProductList.
				DeepLinkData deepLinkData = DeepLinkingFeature
						.getDataForUrl(deepLinkUrl);
				if(deepLinkData.getStatus()==BaseEntity.Status.OKAY){
					deepLinkDataCallBack.success(deepLinkData);
				}else if (deepLinkData.getStatus()==BaseEntity.Status.SERVER_ERROR) {
					deepLinkDataCallBack.failure(deepLinkData.getErrors().size() > 0
							? deepLinkData.getErrors().get(0)
							: new ResponseError("", "Server Error"));
				}else {
					deepLinkDataCallBack.failure(new ResponseError("",UiHelper.convertEntityStatusCodeToMsg((deepLinkData.getStatus().name()))));
				}
				
			}
		});
		deepLinkThread.start();
		
	}

	/**
	 * The count is read and wishListSize is called on the worker thread.
	 */
	public void getWishListCount(final IWishListCountChangeCallback wishListCountCallback) {
		new Thread() {
			@Override
			public void run() {
				int currentCartCount = WishListFeature.getInstance()
						.getWishListCount();
				wishListCountCallback.wishListSize(currentCartCount);
			}
		}.start();
	}
}
