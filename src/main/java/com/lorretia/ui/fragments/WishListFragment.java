/*
 * Shows the signed-in or guest user's wish list and lets them open, remove, share or move items to
 * the cart. Each resume loads the list, from the network when logged in or from the local cache
 * otherwise, through mWishListViewCallBack, which hops to the UI thread, refills mWishListAdapter
 * and switches between the list, the empty view and the sign-in header. A row's menu button stores
 * its position in mMenuClickedPosition, and the popup listener reads it back to find the item.
 * Moving to cart, and sharing for guests, first fetch the full product, pick a variant, then call
 * the controller, whose reply replaces the list and updates the cart count. One shared
 * mProgressDialog is shown before these async steps and dismissed when their callbacks finish or
 * fail.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.cart.CartFeature;
import com.lorretia.common.WishListOperationType;
import com.lorretia.entities.IntermediateProduct;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.WishListItem;
import com.lorretia.entities.WishListResponse;
import com.lorretia.entities.WishlistCartCollectionWrapper;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.adapters.CategoryItemAdapter;
import com.lorretia.ui.adapters.WishListAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.callbacks.ICustomClickCallBack;
import com.lorretia.ui.components.PincodeProvider;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.components.SelectOptionDialog;
import com.lorretia.ui.components.SingleButtonCustomDialog;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.ui.controllers.WishListController;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.SessionHelper;
import com.lorretia.utils.StringUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WishListFragment extends Fragment {

    /**
     * Holds the list currently on screen; row positions from menus and clicks index into it, and
     * its count drives the sign-in header.
     */
    WishListAdapter mWishListAdapter;
    ProgressDialog mProgressDialog;
    /**
     * Created anew only when moving to cart fails because the item is already in the cart;
     * errorAddtoCart and positiveListener both act on it.
     */
    SingleButtonCustomDialog mErrorAddToCartDialog;
    /**
     * Set in onAttach and used as context, UI-thread poster and, by cast, as the HomeActivity
     * host, so the fragment must be attached to a HomeActivity.
     */
    Activity mActivity;
    private View mSignInMsgHeaderView;
    /**
     * Stays -1 until a row's menu button is tapped; it carries the row position from
     * mContextMenuClickCallBack to mPopupMenuItemClickListener, which only receives a MenuItem.
     */
    private int mMenuClickedPosition = -1;
    private View mFragmentView;
    private ListView mListView;
    private TextView mEmptyTextView;
    private View mSeparatorView;
    private View mEmptyView;
    private View mProgressBar;
    /**
     * Sends the user from the empty view back to HomeActivity, naming the HOME fragment type as
     * the start view.
     */
    private View.OnClickListener mStartShoppingTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mActivity, HomeActivity.class);
            intent.putExtra("home_start_view_name", HomeHelper.FragmentType.HOME.name());
            startActivity(intent);
        }
    };
    /**
     * The adapter calls this for a row's menu button; the clicked view's tag must hold the row
     * position as an Integer, or the cast throws.
     */
    private ICustomClickCallBack<WishListItem> mContextMenuClickCallBack = new ICustomClickCallBack<WishListItem>() {

        @Override
        public void onClicked(WishListItem argument, View view) {

            // Saved on the fragment because the popup's item listener cannot see which row opened
            // it.
            WishListFragment.this.mMenuClickedPosition = (Integer) view.getTag();

            PopupMenu dropDownMenu = new PopupMenu(getActivity(), view, Gravity.END);
            dropDownMenu
                    .setOnMenuItemClickListener(WishListFragment.this.mPopupMenuItemClickListener);

            MenuInflater inflater = dropDownMenu.getMenuInflater();
            inflater.inflate(R.menu.wishlist_view_context_menu, dropDownMenu.getMenu());
            dropDownMenu.show();
        }
    };

    /**
     * Remove and share break out to return true, move to cart returns true directly, and unknown
     * ids return false so the click is not consumed.
     */
    private PopupMenu.OnMenuItemClickListener mPopupMenuItemClickListener = new PopupMenu
            .OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            WishListItem wishListItem = (WishListItem) WishListFragment.this.mWishListAdapter.getItem(
                    WishListFragment.this.mMenuClickedPosition);

            switch (item.getItemId()) {
                case R.id.menu_cart_remove_product:
                    removeProduct(wishListItem);
                    break;
                case R.id.menu_cart_share_product:
                    shareProduct(wishListItem);
                    break;
                case R.id.menu_move_to_cart:
                    GtmTracking.getInstance().trackMoveToCart(wishListItem.getTitle());
                    // Moving needs the full product, because the cart entry may need a specific
                    // item variant id.
                    getProductDetailAndPerformOperation(wishListItem.getProductId(), WishListOperationType.MOVE_TO_CART);
                    return true;
                default:
                    return false;
            }
            return true;
        }
    };
    private WishListController mWishListController;
    /**
     * Serves both loading and removing, so after a removal the server's returned list replaces the
     * adapter contents the same way a fresh load does.
     */
    public ICallback<WishListResponse, ResponseError> mWishListViewCallBack =
            new ICallback<WishListResponse, ResponseError>() {
                @Override
                public void success(WishListResponse result) {
                    fetchWishListOnSuccess(result);
                }

                @Override
                public void failure(ResponseError result) {
                    fetchWishListOnFailure(result);
                }
            };
    /**
     * Opens the product page through HomeActivity with a minimal IntermediateProduct holding only
     * title, selling price and an empty category id, tagging the source as "WISHLIST".
     */
    private AdapterView.OnItemClickListener mItemClickListenerToShowPDP = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            WishListItem clickedWishListItem = (WishListItem) parent.getAdapter().getItem(position);
            IntermediateProduct intermediateProduct = new IntermediateProduct();
            intermediateProduct.setCategoryId("");
            intermediateProduct.setProductPrice(clickedWishListItem.getWishListProduct().getSellingPrice());
            intermediateProduct.setProductTitle(clickedWishListItem.getTitle());
            ((HomeActivity) WishListFragment.this.mActivity).showPdp(clickedWishListItem.getProductId(), intermediateProduct,
                    position, CategoryItemAdapter.CategoryType.HIDE_LIST_ON_PDP, "WISHLIST");
        }
    };
    private String mPincode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.wishlist_view_fragment, container, false);
        mSignInMsgHeaderView = mFragmentView.findViewById(R.id.wish_list_sign_in_message_container);
        mListView = (ListView) mFragmentView.findViewById(R.id.lv_wish_list_view);
        mSeparatorView = mFragmentView.findViewById(R.id.separator_line);
        mProgressBar = mFragmentView.findViewById(R.id.progress_bar_animated);
        TextView progressLoadingMsg = (TextView) mFragmentView.findViewById(R.id.progress_bar_animated_text);
        progressLoadingMsg.setText(mActivity.getString(R.string.loading_wishlist_products));

        mProgressDialog = new ProgressDialog(mActivity,
                mActivity.getString(R.string.default_progress_bar_msg), false);

        mEmptyView = mFragmentView.findViewById(R.id.sv_wishlist_empty_view);

        // Passing the menu callback into the adapter is what routes each row's menu button to the
        // popup flow above.
        mWishListAdapter = new WishListAdapter(mActivity, mContextMenuClickCallBack);
        mListView.setAdapter(mWishListAdapter);
        mWishListController = new WishListController();
        mListView.setOnItemClickListener(mItemClickListenerToShowPDP);

        // A long press opens the same menu through onCreateContextMenu, but onContextItemSelected
        // resolves the row from the menu info instead of mMenuClickedPosition.
        registerForContextMenu(mListView);
        TrackingFeature.getInstance().sendViewEvent(getActivity(), "WishListView");

        // Read once per view creation and reused by every move-to-cart request from this screen.
        mPincode = new PincodeProvider(mActivity).getPincode();
        return mFragmentView;
    }

    @Override
    public void onStart() {
        // Judges the header from whatever the adapter already holds, and shows the loading bar
        // with the empty view hidden until the load started in onResume answers.
        showHideSignInMessageContainer(mWishListAdapter.getCount());
        mProgressBar.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Wishlist");
        ((HomeActivity) mActivity).setCurrentFragment(HomeHelper.FragmentType.WISH_LIST);
        // Logged-in users load from the network; guests read the locally cached list.
        if (ProfileFeature.getInstance().isUserLoggedIn()) {
            mWishListController.getWishListFromNetwork(mWishListViewCallBack);
        } else {
            //If user is not logged in, for displaying the wish list items,
            // don't hit the network, fetch the data from local cache
            mWishListController.getWishist(mWishListViewCallBack);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.wishlist_view_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Long-press menus carry the row position in their menu info, so no stored field is needed
        // here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;
        WishListItem wishListItem = (WishListItem) mWishListAdapter.getItem(index);

        switch (item.getItemId()) {
            case R.id.menu_cart_remove_product:
                removeProduct(wishListItem);
                return true;
            case R.id.menu_cart_share_product:
                shareProduct(wishListItem);
                return true;
            default:
                // Any other id, including move to cart, is passed to the superclass.
                return super.onContextItemSelected(item);
        }
    }

    private void removeProduct(WishListItem wishListItem) {
        GtmTracking.getInstance().trackRemove(wishListItem.getTitle());
        // The refreshed list comes back through mWishListViewCallBack, whose handlers also dismiss
        // the dialog shown next.
        mWishListController.removeItem(mWishListViewCallBack, wishListItem, WishListOperationType.REMOVE);
        showProgressDialog(WishListOperationType.REMOVE);
    }

    private void shareProduct(WishListItem wishListItem) {
        // Logged-in users share straight from the data held in the wish list item; guests fetch
        // the product detail first and share from its reply.
        if (ProfileFeature.getInstance().isUserLoggedIn()) {
            String vanityUrl = wishListItem.getWishListProduct().getProductMetaData().getVanityUrl();
            String productSharingContents =
                    UiHelper.getInstance().getSocialSharingTemplate(wishListItem.getProductId(),
                            wishListItem.getWishListProduct().getProductTitle(), vanityUrl);
            DeviceUtils.startProductSharingIntent(mActivity,
                    wishListItem.getProductId(),
                    wishListItem.getTitle(),
                    productSharingContents);
        } else {
            getProductDetailAndPerformOperation(wishListItem.getProductId(), WishListOperationType.SHARE);
        }
    }

    /**
     * Shows the progress message for the operation, then fetches the product asynchronously with a
     * callback that branches on the same operation type.
     */
    private void getProductDetailAndPerformOperation(String productId, final WishListOperationType operationType) {
        ProductController productController = new ProductController();
        showProgressDialog(operationType);
        productController.getProductDetailAsync(getProductDetailCallback(operationType), productId, null);
    }

    /**
     * Both paths post to the UI thread. For a move, the item count picks the variant: zero items
     * sends an empty item id, one sends that item's id, and more dismisses the progress and asks
     * the user. For example, a product with three sizes opens the picker, and choosing index 2
     * moves items.get(2).
     */
    private ICallback<Product, ResponseError> getProductDetailCallback(final WishListOperationType operationType) {
        return new ICallback<Product, ResponseError>() {
            @Override
            public void success(final Product productDetail) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (operationType.equals(WishListOperationType.MOVE_TO_CART)) {
                            if (productDetail.getItems().size() == 0) {
                                moveToCart(productDetail, "", mPincode);
                            } else if (productDetail.getItems().size() == 1) {
                                ProductItem productItem = productDetail.getItems().get(0);
                                moveToCart(productDetail, productItem.getId(), mPincode);
                            } else {
                                // The progress is hidden while the user chooses; the picker's
                                // listener shows it again.
                                mProgressDialog.dismiss();
                                List<String> itemValuesList = productDetail.getItemTypeValueList();
                                SelectOptionDialog dialog = SelectOptionDialog.newInstance(itemValuesList, productDetail, productDetail.getItemType(), getProductItemSelectedListener(productDetail), -1);
                                // A wish list left before the product arrives opens no picker.
                                if (isAdded()) {
                                    dialog.show(getChildFragmentManager(), "");
                                }
                            }
                        } else if (operationType.equals(WishListOperationType.SHARE)) {
                            // A share ends here, so the progress closes before the system share
                            // sheet opens.
                            mProgressDialog.dismiss();
                            String vanityUrl = productDetail.getMetaData().getVanityUrl();
                            String productSharingContents = UiHelper.getInstance().getSocialSharingTemplate(productDetail.getId(),
                                    productDetail.getTitle(), vanityUrl);
                            DeviceUtils.startProductSharingIntent(
                                    mActivity,
                                    productDetail.getId(),
                                    productDetail.getTitle(), productSharingContents);
                        }
                    }
                });
            }

            @Override
            public void failure(final ResponseError result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // onFailure decides between the error screen, a snackbar or nothing, based
                        // on the error.
                        onFailure(result);
                    }
                });
            }
        };
    }

    /**
     * The chosen position is used directly as an index into getItems(), so the picker's value list
     * must be in the same order as the product's items.
     */
    private SelectOptionDialog.OnTypeOptionSelectListener getProductItemSelectedListener(final Product productDetail) {
        return new SelectOptionDialog.OnTypeOptionSelectListener() {
            @Override
            public void onTypeOptionSelected(int position) {
                ProductItem productItem = productDetail.getItems().get(position);
                moveToCart(productDetail, productItem.getId(), mPincode);
                // Re-shown because it was dismissed before the picker opened; the move-to-cart
                // callback dismisses it again.
                mProgressDialog.show();
            }
        };
    }


    /**
     * Builds a wish list entry for the chosen variant and sends it with the pincode, then
     * publishes add-to-cart tracking with quantity 1 right after the request is issued, before any
     * reply.
     */
    private void moveToCart(Product productDetail, String productItemId, String pincode) {
        WishListItem wishListItem = new WishListItem(productDetail.getId(), productItemId,
                productDetail.getTitle(), productDetail.getImageUrl(), productDetail.getSellingPrice());
        mWishListController.moveToCart(wishListItem,
                mMoveToCartResponseCallback(productDetail.getId(), productDetail.getCategoryId(), wishListItem),
                pincode);
        TrackingFeature.getInstance().publishAddToCart(productDetail.getId(), productDetail.getTitle(), productDetail
                .getCategoryId(), productDetail.getSellingPrice(), 1, productItemId, productDetail.getItemType(), "WISHLIST", "WISHLIST");
    }


    /**
     * On success the server's remaining wish list replaces the adapter and the cart's item count
     * is stored and broadcast. If the wish list is now empty, for example after moving its only
     * product, the cart screen opens.
     */
    private ICallback<WishlistCartCollectionWrapper, List<ResponseError>> mMoveToCartResponseCallback(final String productId,
                                                                                                      final String categoryId,
                                                                                                      final WishListItem item) {

        return new ICallback<WishlistCartCollectionWrapper, List<ResponseError>>() {
            @Override
            public void success(final WishlistCartCollectionWrapper wrapper) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        List<WishListItem> wishListItems = wrapper.getWishlistCartCollection().getWishListResponseData().getWishListItems();
                        mWishListAdapter.updateData(wishListItems);
                        int cartCount = wrapper.getWishlistCartCollection().getCart().getItems().size();
                        CartFeature.getInstance().setCartCount(cartCount);
                        CartFeature.getInstance().fireCartSizeChangeListener(cartCount);
                        if (mWishListAdapter.getCount() == 0)
                            ((HomeActivity) mActivity).getHomeFragmentHelper().startCartFragment();
                    }
                });
            }

            @Override
            public void failure(final List<ResponseError> result) {
                WishListFragment.this.mActivity.runOnUiThread(() -> {
                    WishListFragment.this.mProgressDialog.dismiss();
                    // Only the first error's code is checked, so the list must hold at least one
                    // error. Already in cart shows a dialog whose yes button leads to the cart;
                    // anything else goes through onFailure.
                    if (result.get(0).getErrorCode().equals(ResponseError.ERROR_CART_ITEM_ALREADY_EXIST)) {
                        WishListFragment.this.mErrorAddToCartDialog = new SingleButtonCustomDialog(mActivity);
                        WishListFragment.this.errorAddtoCart(UiHelper.convertEntityStatusCodeToMsg
                                (getErrorMessage(item, result).getErrorMessage()));
                    } else {
                        onFailure(getErrorMessage(item, result));
                    }
                });

            }
        };
    }

    /**
     * Scans errors in order and the first call-page or out-of-stock code wins. For example,
     * [other, out of stock] gives the sold-out message with the item's title. An empty list gives
     * an empty message, which onFailure shows nothing for. With no match, the message is built by
     * StringUtils.getErrorMessage from the whole list. Each result carries an empty code.
     */
    final ResponseError getErrorMessage(WishListItem item, List<ResponseError> responseErrorList) {
        if (responseErrorList.size() > 0) {
            for (ResponseError responseError : responseErrorList) {
                if (responseError.getErrorCode().trim().equalsIgnoreCase(ResponseError.ERROR_CALL_PAGE)) {
                    return new ResponseError("", responseError.getErrorMessage());
                }
                if (responseError.getErrorCode().trim().equalsIgnoreCase(ResponseError.ERROR_OUT_OF_STOCK)) {
                    return new ResponseError("", "Following product is sold out, can not be added to cart: " + item.getTitle());
                }
            }
        } else {
            return new ResponseError("", "");
        }

        return new ResponseError("", StringUtils.getErrorMessage(responseErrorList));
    }

    private void fetchWishListOnSuccess(final WishListResponse result) {
        // A detached fragment has no activity, so the reply is dropped rather than touching views.
        if (getActivity() != null) {
            mActivity.runOnUiThread(() -> {
                List<WishListItem> wishListItems = result.getWishList().getWishListItems();
                mProgressBar.setVisibility(View.GONE);
                mProgressDialog.dismiss();
                mWishListAdapter.updateData(wishListItems);
                handleEmptyView(wishListItems.size());
            });
        }
    }

    private void fetchWishListOnFailure(final ResponseError error) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressDialog.dismiss();
                    // This message means an empty list, not a failure: the adapter is cleared and
                    // the empty view shown.
                    if (error.getErrorMessage().equals("EMPTY_WISHLIST")) {
                        handleEmptyView(0);
                        mWishListAdapter.updateData(new ArrayList<>());
                    } else {
                        onFailure(error);
                    }
                }
            });
        }
    }

    /**
     * Switches between the empty view and the list, then re-evaluates the sign-in header for the
     * same count.
     */
    private void handleEmptyView(int wishListItemsSize) {
        if (wishListItemsSize == 0) {
            showEmptyView();
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        showHideSignInMessageContainer(wishListItemsSize);
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.tv_wishlist_start_shopping);
        mEmptyTextView.setOnClickListener(mStartShoppingTextClickListener);
        // The separator is hidden together with the list.
        mSeparatorView.setVisibility(View.GONE);
    }

    /**
     * The session check runs first with the raw message. A call-page code opens the error screen,
     * an empty message shows nothing, and any other message appears in a snackbar. The header is
     * then recomputed from the items still shown.
     */
    final void onFailure(ResponseError error) {
        SessionHelper.validateSession(mActivity, error.getErrorMessage());
        mProgressBar.setVisibility(View.GONE);
        mProgressDialog.dismiss();
        if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            ErrorActivity.startErrorActivity(mActivity, error.getErrorMessage());
        } else {
            if (TextUtils.isEmpty(error.getErrorMessage())) {
                //Donot show any dialog
            } else {
                Utils.showSnackBar(getView(), UiHelper.convertEntityStatusCodeToMsg(error.getErrorMessage()));
            }
        }
        showHideSignInMessageContainer(mWishListAdapter.getCount());
    }

    private void showHideSignInMessageContainer(int wishListItemsSize) {
        // Visible only for guests with at least one item. For example, a guest with two items sees
        // it; a logged-in user or an empty list hides it.
        if (ProfileFeature.getInstance().isUserLoggedIn() || wishListItemsSize == 0) {
            mSignInMsgHeaderView.setVisibility(View.GONE);
        } else {
            mSignInMsgHeaderView.setVisibility(View.VISIBLE);
            TextView signInTextView = (TextView) mSignInMsgHeaderView.findViewById(R.id.wish_list_sign_in_message_text);
            signInTextView.setText(Html.fromHtml(mActivity.getString(R.string.wishlist_sign_in_message)));
            mSignInMsgHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tells the login screen it was started from the wish list.
                    Intent loginOrSignUpIntent = new Intent(mActivity, LoginActivity.class);
                    loginOrSignUpIntent.putExtra("started_from_class_key",
                            LoginActivity.STARTED_FROM_CLASS_VALUES.Wish_List.name());
                    startActivity(loginOrSignUpIntent);
                }
            });
        }
    }

    private void showProgressDialog(WishListOperationType operationType) {
        // Sets the message for the operation; any other operation type keeps the previous message.
        switch (operationType) {
            case MOVE_TO_CART:
                mProgressDialog.setDialogMessage(mActivity.getString(R.string.move_to_cart_msg));
                break;
            case SHARE:
                mProgressDialog.setDialogMessage(mActivity.getString(R.string.sharing_product_msg));
                break;
            case REMOVE:
                mProgressDialog.setDialogMessage(mActivity.getString(R.string.removing_from_wish_list));
                break;
        }
        mProgressDialog.show();
    }

    /**
     * display Error Dialog
     *
     * @param errorMsg is Error Message String
     */
    final void errorAddtoCart(String errorMsg) {
        mErrorAddToCartDialog.setDialogMessage(errorMsg);
        mErrorAddToCartDialog.setPositiveButtonText(mActivity.getResources().getString(R.string
                .yes));
        // The single button closes the dialog and opens the cart, where the product already is.
        mErrorAddToCartDialog.setPositiveButtonListener(positiveListener);
        mErrorAddToCartDialog.showDialog();
    }

    /**
     * Closes the add-to-cart error dialog and switches HomeActivity to the cart screen.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mErrorAddToCartDialog.dismiss();
            ((HomeActivity) mActivity).getHomeFragmentHelper().startCartFragment();
        }
    };
    /**
     * Closes the add-to-cart error dialog without navigating anywhere.
     */
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mErrorAddToCartDialog.dismiss();
        }
    };

}
