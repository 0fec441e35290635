/*
 * Runs an add-to-cart dialog for one product: the constructor builds the dialog and wires the
 * notify, cancel and OK buttons, then updateDialog fills it from a Product, picks a spinner or a
 * grid for choosing an item, sets the quantity controls and starts a stock lookup for a saved
 * pincode. Grid clicks and spinner picks both go through actionOnProductItemClick, which stores
 * mSelectedItemPosition, caps the quantity and switches between the buy and notify layouts. The
 * add and buy-now buttons read that position and the quantity text, then call
 * HomeActivity.quickBuy or CartController.addToCart. Network callbacks post their view changes
 * through runOnUiThread. The detail-view fields stay null until updateDialog has run
 * showProductDetailsView.
 */
package com.lorretia.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.EventPublisher;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.entities.ProductlaunchData;
import com.lorretia.entities.ResponseError;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.LoginActivity;
import com.lorretia.ui.adapters.SpinnerAdapter;
import com.lorretia.ui.callbacks.ChangeQuantityOnClick;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomSpinner;
import com.lorretia.ui.components.PincodeProvider;
import com.lorretia.ui.components.SingleButtonCustomDialog;
import com.lorretia.ui.components.SizeChartDialog;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.ui.controllers.ProfileActivityController;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.ResourceUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddEditCartDialog {
    /**
     * Prompt text for any item type other than COLOUR or SIZE. It is used as the spinner's first
     * entry and as the selection title.
     */
    private static final String DEFAULT_ITEM = "Select Type";
    Activity mActivity;
    Product mProduct;
    SharedPreferenceKeyValueTable mKeyValueTable;
    EditText checkDeliveryAreaEdt;
    TextView mDeliveryMsgView;
    TextView mStockMsgView;
    /**
     * This index is shared by mProduct.getItems(), getItemStockAvailableList() and the pincode
     * response. It is written only by actionOnProductItemClick and starts at 0, so adding to cart
     * or asking for a notification before any selection uses the first item.
     */
    int mSelectedItemPosition;
    View mAddToCartDetailLayout;
    View mAddToCartLayout;
    AlertDialog mAddCartDialog;
    private TextView mAddToCart;
    private TextView mSizeChart;
    private TextView mBuyNow;
    private ProductController mProductController;
    private CartController mCartController;
    private ProfileActivityController mProfileController;
    private GridView mItemGridView;
    private View mPincodeContainer;
    private ImageView mAddQuantityImageView;
    private ImageView mMinusQuantityImageView;
    private SingleButtonCustomDialog mErrorAddToCartDialog;
    /**
     * mItemList and mStartSource come from the constructor and are passed on unchanged to
     * addToCart, quickBuy and the tracking call.
     */
    private String mItemList;
    private String mStartSource;
    View mProgressBar;
    private Button mPinCodeGoButton;
    private TextView mSelectItemTv;
    private GridViewAdapter mAdapter;
    /**
     * Lets the spinner listener ignore its first callback after setBehaviourCustom resets this
     * flag. That first callback only sets the flag, so later picks are the only ones acted on.
     */
    private boolean isInitialized;

    private View mErrorView;
    /**
     * Receives the result of every getStockInfoForPincode call made here: from
     * intiViewForDeliveryArea, the editor action and the Go button. Both branches post their view
     * changes to the UI thread and hide the pincode progress bar first.
     */
    private ICallback<Product, ResponseError> mDeliveryAreaCallerBack = new ICallback<Product, ResponseError>() {
        @Override
        public void success(final Product item) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A response with no items only hides the progress bar and returns early.
                    if (item.getItems().size() <= 0) {
                        mAddToCartDetailLayout.findViewById(R.id.addtocart_pincode_pb).setVisibility
                                (View.GONE);
                        return;
                    }
                    // The returned product is indexed by the current selection, so the delivery
                    // message shown belongs to the selected item.
                    ProductItem productItem = item.getItems().get(mSelectedItemPosition);

                    mAddToCartDetailLayout.findViewById(R.id.addtocart_pincode_pb).setVisibility
                            (View.GONE);

                    // The stored pincode is written back into the field. The editor action and the
                    // Go button store it before sending the request, and intiViewForDeliveryArea
                    // starts from the stored value.
                    String pincode = mKeyValueTable.get("pincode");
                    checkDeliveryAreaEdt.setText(pincode);

                    mStockMsgView.setVisibility(View.VISIBLE);
                    // The delivery line is shown only when the item carries a non-empty message,
                    // and is hidden otherwise.
                    if (productItem.getDeliveryMessage().length() > 0) {
                        mDeliveryMsgView.setVisibility(View.VISIBLE);
                        mDeliveryMsgView.setText(productItem.getDeliveryMessage());
                    } else {
                        mDeliveryMsgView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void failure(final ResponseError responseError) {
            mActivity.runOnUiThread(() -> {
                mAddToCartDetailLayout.findViewById(R.id.addtocart_pincode_pb).setVisibility(View
                        .GONE);

                // On failure the error text becomes the field's hint and the delivery line is
                // hidden. The stock message is refreshed with -1 passed in place of a stock count.
                checkDeliveryAreaEdt.setHint(responseError.getErrorMessage());
                mDeliveryMsgView.setVisibility(View.GONE);
                UiHelper.getInstance().updateStockMsgViewForAddEditCartDialog(-1, mStockMsgView);

                // Only ERROR_CALL_PAGE errors also open ErrorActivity; other errors leave just the
                // hint.
                if (responseError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                    ErrorActivity.startErrorActivity(mActivity, responseError.getErrorMessage());
                }
            });
        }
    };
    /**
     * Styles the size or colour grid after a click. The clicked cell gets white text, plus either
     * a dark red background or a 35dp selected-border swatch. Every other cell gets the unselected
     * text colour, plus either a white background or a 30dp plain swatch. It relies on the
     * color_grid and color_value tags that GridViewAdapter.getView sets on each cell.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (parent.getId() == R.id.addCart_item_ll) {
                // The selection logic runs before the restyling loop, so stock and quantity are
                // updated even if a child has no size TextView.
                actionOnProductItemClick(position);
                // The loop walks the grid's current children and compares each child index with
                // the clicked position.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (i == position) {
                        TextView child = ((TextView) parent.getChildAt(i).findViewById(R.id
                                .addCart_popup_size_tv));
                        if (child != null) {
                            child.setTextColor(Color.WHITE);
                            if (!(Boolean) child.getTag(R.string.color_grid)) {
                                child.setBackgroundColor(mActivity.getResources().getColor(R
                                        .color.button_red_dark_color));
                            } else {
                                child.setBackgroundDrawable(UiHelper.getSelectedColorAndBorder((Integer) child
                                        .getTag(R.string.color_value)));
                                child.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils
                                        .dpToPixels(mActivity, 35.0F), DeviceUtils
                                        .dpToPixels(mActivity, 35.0F)));
                            }
                        }
                    } else {
                        TextView child = ((TextView) parent.getChildAt(i).findViewById(R.id
                                .addCart_popup_size_tv));
                        if (child != null) {
                            child.setTextColor(-11842741);
                            if (!(Boolean) child.getTag(R.string.color_grid)) {
                                child.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                            } else {
                                child.setBackgroundDrawable(UiHelper.getColorAndBorder((Integer) child.getTag
                                        (R.string.color_value)));
                                child.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils
                                        .dpToPixels(mActivity, 30.0F), DeviceUtils
                                        .dpToPixels(mActivity, 30.0F)));
                            }
                        }
                    }
                }
            }
        }
    };
    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView
            .OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Index 0 of the spinner list is the prompt, so spinner position p maps to item p-1.
            // With ["Select Size", "S", "M"], picking "M" at position 2 selects item 1, and
            // picking the prompt does nothing.
            if (parent.getId() == R.id.addCart_popup_itemType_s) {
                if (isInitialized) {
                    if (position > 0) {
                        actionOnProductItemClick(position - 1); // first entry is the "Select ..." prompt
                    }
                } else {
                    isInitialized = true;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * A single handler for every button in the dialog, dispatched by view id. The OK and cancel
     * buttons only dismiss the dialog.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_to_cart_add_button:
                    addItemToCart(false);
                    break;

                case R.id.add_to_cart_ok_tv:
                    mAddCartDialog.dismiss();
                    break;

                case R.id.add_to_cart_buy_now_button:
                    addItemToCart(true);
                    break;

                case R.id.addtocart_sizechart_textView:
                    viewSizeChart();
                    break;

                case R.id.add_to_cart_cancel_tv:
                    mAddCartDialog.dismiss();
                    break;

                case R.id.add_to_cart_notify_tv:
                    addToCartNotify();
                    break;

                default:
                    break;
            }
        }

        // notify me
        private void addToCartNotify() {
            mProduct.getId();
            boolean isItemAvailable = false;
            if (mProduct.getItems().size() > 0) {
                String itemId = mProduct.getItems().get(mSelectedItemPosition).getId();
                isItemAvailable = mProductController.isItemAlreadyNotified(itemId);
            }
            if (isItemAvailable) {
                setAlreadyNotified();
            } else {
                if (mProduct.getItems().size() > 0) {
                    notifyUser(mProduct.getItems().get(mSelectedItemPosition));
                } else {
                    notifyUser(null);
                }
            }

        }

        // A logged-in user's request is sent with their email and user id. The notify and detail
        // layouts are hidden behind the progress bar until mNotifyMeCallBack restores a view. A
        // logged-out user is sent to the login screen instead.
        private void notifyUser(ProductItem ProductItem) {
            if (mProfileController.isUserLoggedIn()) {
                mProductController.processNotifyMeRequest(ProductItem, mProduct.getId(), mNotifyMeCallBack,
                        mProfileController.getEmailId(), mProfileController.getUserId());
                mProgressBar.setVisibility(View.VISIBLE);
                mAddToCartLayout.findViewById(R.id.add_to_cart_notify_layout)
                        .setVisibility(View.GONE);
                mAddToCartLayout.findViewById(R.id.add_to_cart_detail_layout)
                        .setVisibility(View.GONE);
            } else {
                takeToLoginScreen(ProductItem);
            }
        }

        // not logged in, sign in for notify me
        private void takeToLoginScreen(ProductItem ProductItem) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("started_from_class_key",
                    LoginActivity.STARTED_FROM_CLASS_VALUES.ADD_TO_CART.name());
            intent.putExtra("productId", mProduct.getId());
            intent.putExtra("product_item", ProductItem);
            mActivity.startActivity(intent);

            mAddCartDialog.dismiss();
        }

        // Replaces the notify and detail layouts with a message and the OK layout; the OK button
        // then dismisses the dialog.
        private void setAlreadyNotified() {
            TextView msg = (TextView) mAddToCartLayout.findViewById(R.id.add_to_cart_notifyMessage_tv);
            msg.setText(mActivity.getString(R.string.notify_already));
            msg.setVisibility(View.VISIBLE);
            mAddToCartLayout.findViewById(R.id.add_to_cart_notify_layout).setVisibility(View.GONE);
            mAddToCartLayout.findViewById(R.id.add_to_cart_detail_layout).setVisibility(View
                    .GONE);
            mAddToCartLayout.findViewById(R.id.add_to_cart_ok_layout).setVisibility(View.VISIBLE);
        }

        //view size chart click
        private void viewSizeChart() {
            ArrayList<String> displayFiles = new ArrayList<String>();
            String filePath = mProduct.getSizeChart();
            displayFiles.add(filePath);
            final SizeChartDialog sizeChartDialog = new SizeChartDialog(mActivity);
            sizeChartDialog.setUrl(filePath);
            sizeChartDialog.show();
        }
    };
    /**
     * On any editor action, text of exactly 6 characters is saved under "pincode" and sent for a
     * stock lookup; other lengths show an invalid-pincode toast. Returning false leaves the action
     * unconsumed, so the editor's default handling still runs. The Go button in
     * showProductDetailsView does the same check.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.length() == 6) {
                String pincodeText = v.getText().toString();
                mKeyValueTable.put("pincode",
                        pincodeText);
                mProductController
                        .getStockInfoForPincode(mDeliveryAreaCallerBack,
                                mProduct.getId(),
                                v.getText().toString());
            } else {
                UiHelper.showToastMessage(mActivity, mActivity
                        .getString(R.string.invalid_pin_code));
            }
            return false;
        }
    };
    /**
     * Positive button of the already-in-cart dialog. It dismisses that dialog and, only when
     * hosted in HomeActivity, opens the cart fragment.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mErrorAddToCartDialog.dismiss();
            if (mActivity instanceof HomeActivity) {
                ((HomeActivity) mActivity).getHomeFragmentHelper().startCartFragment();
            }
        }
    };
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mErrorAddToCartDialog.dismiss();
        }
    };
    /**
     * Handles the notify-me request from notifyUser. Success shows the success text formatted with
     * the product title, shows the OK layout and publishes an analytics event. Failure hides the
     * progress bar, opens ErrorActivity or shows a toast depending on the error code, and
     * dismisses the dialog.
     */
    private ICallback<ProductItem, ResponseError> mNotifyMeCallBack = new ICallback<ProductItem,
            ResponseError>() {

        @Override
        public void success(final ProductItem item) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    mAddToCartLayout.findViewById(R.id.add_to_cart_ok_layout).setVisibility(View.VISIBLE);
                    String str = String.format(mActivity.getResources().getString(R.string.notify_me_success), mProduct.getTitle());
                    TextView msg = (TextView) mAddToCartLayout.findViewById(R.id.add_to_cart_notifyMessage_tv);
                    msg.setText(str);
                    msg.setVisibility(View.VISIBLE);
                    EventPublisher.getInstance().notifyMeClicked(item, mProduct);
                }
            });
        }


        @Override
        public void failure(final ResponseError responseError) {
            mActivity.runOnUiThread(() -> {
                mProgressBar.setVisibility(View.GONE);
                if (responseError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                    ErrorActivity.startErrorActivity(mActivity, responseError.getErrorMessage());
                } else {
                    Utils.showErrorToast(mActivity, responseError.getErrorMessage());
                }
                mAddToCartLayout.findViewById(R.id.add_to_cart_ok_layout).setVisibility(View.VISIBLE);
                mAddCartDialog.dismiss();
            });
        }
    };

    /**
     * Builds the AlertDialog around the inflated layout and wires only the notify, cancel and OK
     * buttons; the detail views are bound later by showProductDetailsView. A logged-out user sees
     * sign-in wording on the notify button.
     */
    public AddEditCartDialog(Activity activity, String ListSource, String mItemsList) {
        mActivity = activity;
        mStartSource = ListSource;
        mItemList = mItemsList;
        mProductController = new ProductController();
        mProfileController = new ProfileActivityController();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        mAddToCartLayout = LayoutInflater.from(mActivity).inflate(R.layout
                .add_to_cart_dialog, null);
        mProgressBar = mAddToCartLayout.findViewById(R.id.progress_bar_animated);
        ((TextView) mAddToCartLayout.findViewById(R.id.progress_bar_animated_text)).setText(mActivity
                .getString(R.string.loading_add_to_cart));

        mErrorView = mAddToCartLayout.findViewById(R.id.error_alert_view);
        alertDialogBuilder.setView(mAddToCartLayout);
        mAddCartDialog = alertDialogBuilder.create();
        mAddCartDialog.setCanceledOnTouchOutside(true); //close dialog on touching outside it
        // An empty Product that holds mProduct until updateDialog supplies the real one.
        mProduct = new Product();
        mCartController = new CartController();

        mAddToCartLayout.findViewById(R.id.add_to_cart_notify_tv).setOnClickListener(mOnClickListener);
        mAddToCartLayout.findViewById(R.id.add_to_cart_cancel_tv).setOnClickListener(mOnClickListener);
        mAddToCartLayout.findViewById(R.id.add_to_cart_ok_tv).setOnClickListener(mOnClickListener);

        if (!mProfileController.isUserLoggedIn()) {
            ((TextView) mAddToCartLayout.findViewById(R.id.add_to_cart_notify_tv))
                    .setText(R.string.notify_me_sign);
        }

        mKeyValueTable = new SharedPreferenceKeyValueTable(mActivity);
    }

    /**
     * Fills the dialog from a product. A null item list leaves the dialog as it is.
     * showProductDetailsView must run first because it binds the fields the later steps use. The
     * forthcoming setup runs before setProductItemBehaviour, which can override it; for example, a
     * product with no items enables the buttons again. The delivery lookup runs last, once the
     * stock and delivery views are bound.
     */
    public void updateDialog(Product Product) {
        mProduct = Product;
        if (mProduct.getItems() == null || mProduct.getItems().size() < 0) {
            //DO NOTHING
        } else {
            /*
            Updates the show dialog
             */
            showProductDetailsView();
            TextView productTitle = (TextView) mAddToCartDetailLayout.findViewById(R.id
                    .add_to_cart_title);
            mSelectItemTv = (TextView) mAddToCartDetailLayout.findViewById(R.id
                    .addCart_popup_itemTypeTitle_tv);
            productTitle.setText(mProduct.getTitle());
            // FORTH_COMING products get the notify layout; any other launch type hides it here.
            if (mProduct.getLaunchData()
                    .getProductLaunchType()
                    .equals(ProductlaunchData.ProductLaunchType.FORTH_COMING)) {
                intiViewForForthComing(Product);
            } else {
                mAddToCartDetailLayout.findViewById(R.id.add_to_cart_notify_layout).setVisibility(View.GONE);
            }
            setProductItemBehaviour();

            // PRE_ORDER only relabels the buy-now button. It still leads to addItemToCart(true).
            if (mProduct.getLaunchData()
                    .getProductLaunchType()
                    .equals(ProductlaunchData.ProductLaunchType.PRE_ORDER)) {
                intiViewForPreOrder(Product);
            }

            intiViewForSizeChart();
            intiViewForDeliveryArea();
        }
    }

    /**
     * Shows the launch message only when it is non-empty. It hides the quantity and buy layouts,
     * shows the notify layout and disables the buttons until an item is picked.
     */
    private void intiViewForForthComing(Product Product) {


        TextView preOrderMessage = (TextView) mAddToCartDetailLayout.findViewById(R.id
                .add_to_cart_preOrderMessage_tv);
        preOrderMessage.setText(Product.getLaunchData().getProductLaunchMessage());
        if (Product.getLaunchData().getProductLaunchMessage().length() > 0) {
            preOrderMessage.setVisibility(View.VISIBLE);
        }
        mAddToCartDetailLayout.findViewById(R.id.add_to_cart_quantity_layout).setVisibility(View
                .GONE);
        mAddToCartDetailLayout.findViewById(R.id.add_to_cart_buy_layout).setVisibility(View
                .GONE);
        mAddToCartDetailLayout.findViewById(R.id.add_to_cart_notify_layout).setVisibility(View
                .VISIBLE);

        // disable buttons
        enableButtons(false);
    }

    /**
     * Shows the launch message only when it is non-empty and renames buy-now to pre-order; the
     * layouts are left as setProductItemBehaviour set them.
     */
    private void intiViewForPreOrder(Product Product) {
        TextView preOrderMessage = (TextView) mAddToCartDetailLayout.findViewById(R.id
                .add_to_cart_preOrderMessage_tv);
        preOrderMessage.setText(Product.getLaunchData().getProductLaunchMessage());
        if (Product.getLaunchData().getProductLaunchMessage().length() > 0) {
            preOrderMessage.setVisibility(View.VISIBLE);
        }
        TextView buyNow = (TextView) mAddToCartDetailLayout.findViewById(R.id
                .add_to_cart_buy_now_button);
        buyNow.setText(R.string.pre_order);
    }

    private void intiViewForSizeChart() {
        if (mProduct.getSizeChart().length() == 0) {
            mAddToCartDetailLayout.findViewById(R.id.addtocart_sizechart_textView)
                    .setVisibility(View.GONE);
        } else {
            mAddToCartDetailLayout.findViewById(R.id.addtocart_sizechart_textView)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when a pincode has been stored before, as a non-null value. It shows the pincode
     * progress bar, and mDeliveryAreaCallerBack hides it again on either outcome.
     */
    private void intiViewForDeliveryArea() {
        String text = mKeyValueTable.get("pincode");
        if (text != null) {
            mAddToCartDetailLayout.findViewById(R.id.addtocart_pincode_pb).setVisibility
                    (View.VISIBLE);

            mProductController
                    .getStockInfoForPincode(mDeliveryAreaCallerBack,
                            mProduct.getId(),
                            text);
        }
    }

    /**
     * Shown in place of the product details when loading fails. ERROR_CALL_PAGE errors open
     * ErrorActivity. Other errors are converted to a message that appears both as a toast and in
     * the error view.
     */
    public void showError(ResponseError responseError) {
        mProgressBar.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);

        if (responseError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            ErrorActivity.startErrorActivity(mActivity, responseError.getErrorMessage());
        } else {
            String message = UiHelper.convertEntityStatusCodeToMsg(responseError.getErrorMessage());
            UiHelper.showToastMessage(mActivity, message);
            ((TextView) mErrorView.findViewById(R.id.error_text)).setText(message);
        }
    }

    /**
     * Switches the notify, cancel, add and buy-now buttons together. It needs
     * showProductDetailsView to have bound mAddToCart and mBuyNow.
     */
    private void enableButtons(boolean isEnable) {
        TextView addtoCartNotify = (TextView) mAddToCartDetailLayout.findViewById(R.id.add_to_cart_cancel_tv);
        ((TextView) mAddToCartDetailLayout.findViewById(R.id.add_to_cart_notify_tv)).setEnabled(isEnable);
        addtoCartNotify.setEnabled(isEnable);
        mAddToCart.setEnabled(isEnable);
        mBuyNow.setEnabled(isEnable);
    }

    /**
     * Binds the detail-layout views into fields and attaches their listeners. It starts with the
     * buttons, the pincode field and both quantity buttons disabled, so nothing can be ordered
     * until setViewBasedOnQuantity or actionOnProductItemClick enables them for a stocked item.
     */
    void showProductDetailsView() {
        mAddToCartDetailLayout = mAddToCartLayout.findViewById(R.id.add_to_cart_detail_layout);
        mAddToCartDetailLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);

        mAddToCart = (TextView) mAddToCartDetailLayout.findViewById(R.id.add_to_cart_add_button);
        mAddToCart.setOnClickListener(mOnClickListener);
        mBuyNow = (TextView) mAddToCartDetailLayout.findViewById(R.id.add_to_cart_buy_now_button);
        mBuyNow.setOnClickListener(mOnClickListener);
        enableButtons(false);

        checkDeliveryAreaEdt =
                (EditText) (mAddToCartDetailLayout.findViewById(R.id.addtocart_check_delivery_editText));
        mPincodeContainer =
                mAddToCartDetailLayout.findViewById(R.id.rl_add_edit_pincode_container);
        checkDeliveryAreaEdt.setEnabled(false);
        checkDeliveryAreaEdt.setOnEditorActionListener(editorActionListener);
        mPinCodeGoButton = (Button) mAddToCartDetailLayout.findViewById(R.id.button_add_edit_pin_go);
        // Uses the same 6-character check and save-then-lookup steps as editorActionListener.
        mPinCodeGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDeliveryAreaEdt.length() == 6) {
                    String pincodeText = checkDeliveryAreaEdt.getText().toString();
                    mKeyValueTable.put("pincode",
                            pincodeText);
                    mProductController
                            .getStockInfoForPincode(mDeliveryAreaCallerBack,
                                    mProduct.getId(),
                                    checkDeliveryAreaEdt.getText()
                                            .toString());
                } else {
                    UiHelper.showToastMessage(mActivity, mActivity
                            .getString(R.string.invalid_pin_code));
                }
            }
        });
        mStockMsgView = (TextView)
                mAddToCartDetailLayout.findViewById(R.id.add_to_cart_stock_msg);
        mDeliveryMsgView =
                (TextView) mAddToCartDetailLayout.findViewById(R.id.add_to_cart_delivery_msg);
        mSizeChart =
                (TextView) mAddToCartDetailLayout.findViewById(R.id.addtocart_sizechart_textView);
        mSizeChart.setOnClickListener(mOnClickListener);
        mMinusQuantityImageView =
                (ImageView) mAddToCartDetailLayout
                        .findViewById(R.id.addCart_popup_quantity_decrease_iv);
        mMinusQuantityImageView.setEnabled(false);
        mAddQuantityImageView =
                (ImageView) mAddToCartDetailLayout
                        .findViewById(R.id.addCart_popup_quantity_increase_iv);
        mAddQuantityImageView.setEnabled(false);
    }

    /**
     * Chooses the item selector. More than 6 items, or CUSTOM, uses the spinner; NOITEM hides the
     * selector; COLOUR and SIZE use the grid; any other type uses the spinner. For example, SIZE
     * with 8 items gets a spinner and SIZE with 4 items gets a grid. The title is then set from
     * the type either way.
     */
    private void setProductItemBehaviour() {
        String type = mProduct.getItemType();

        if (mProduct.getItems().size() > 6 || type.equals(Product.ProductItemType.CUSTOM.toString())) {
            setBehaviourCustom();
        } else {
            if (type.equals(Product.ProductItemType.NOITEM.toString())) {
                setBehaviourNoItem();
            } else if (type.equals(Product.ProductItemType.COLOUR.toString())) {
                setBehaviourColour();
            } else if (type.equals(Product.ProductItemType.SIZE.toString())) {
                setBehaviourSize();
            } else {
                setBehaviourCustom();
            }
        }
        updateTitleItemSelection(type);
    }

    /**
     * Builds the spinner list as a prompt followed by the item type values, so spinner positions
     * are one ahead of item indexes. isInitialized is reset before the listener is attached, so
     * the spinner's first callback is skipped.
     */
    private void setBehaviourCustom() {
        CustomSpinner mTypeSpinner = (CustomSpinner) mAddToCartDetailLayout.findViewById(R.id.addCart_popup_itemType_s);
        mTypeSpinner.setVisibility(View.VISIBLE);
        SpinnerAdapter mSpinnerAdapter = new SpinnerAdapter(mActivity);
        List<String> spinnerDataList = new ArrayList<>();
        String type = mProduct.getItemType();
        if (type.equals(Product.ProductItemType.COLOUR.toString())) {
            spinnerDataList.add("Select Colour");
        } else if (type.equals(Product.ProductItemType.SIZE.toString())) {
            spinnerDataList.add("Select Size");
        } else {
            spinnerDataList.add(DEFAULT_ITEM);
        }

        spinnerDataList.addAll(mProduct.getItemTypeValueList());
        mSpinnerAdapter.setArrayList(spinnerDataList);
        mTypeSpinner.setAdapter(mSpinnerAdapter);
        isInitialized = false;
        mTypeSpinner.setOnItemSelectedListener(mItemSelectedListener);
        setViewBasedOnQuantity();
    }

    /**
     * Uses the same prompt wording as the spinner's first entry for each item type.
     */
    private void updateTitleItemSelection(String type) {
        if (type.equals(Product.ProductItemType.COLOUR.toString())) {
            mSelectItemTv.setText("Select Colour");
        } else if (type.equals(Product.ProductItemType.SIZE.toString())) {
            mSelectItemTv.setText("Select Size");
        } else {
            mSelectItemTv.setText(DEFAULT_ITEM);
        }
    }

    /**
     * A new adapter is created from mProduct each time, so the cells reflect the product passed to
     * the latest updateDialog.
     */
    private void setBehaviourSize() {
        mItemGridView = (GridView) mAddToCartDetailLayout.findViewById(R.id.addCart_item_ll);
        //set adapter once here.
        mAdapter = new GridViewAdapter(mActivity, mProduct);
        mItemGridView.setAdapter(mAdapter);
        mItemGridView.setOnItemClickListener(mItemClickListener);
        setViewBasedOnQuantity();
    }

    /**
     * Same setup as setBehaviourSize; the colour swatches come from GridViewAdapter.getView
     * checking the item type.
     */
    private void setBehaviourColour() {
        mItemGridView = (GridView) mAddToCartDetailLayout.findViewById(R.id.addCart_item_ll);
        //set adapter once here.
        mAdapter = new GridViewAdapter(mActivity, mProduct);
        mItemGridView.setAdapter(mAdapter);
        mItemGridView.setOnItemClickListener(mItemClickListener);
        setViewBasedOnQuantity();
    }

    /**
     * With nothing to choose, mSelectedItemPosition stays 0 and enableButtons(true) runs at the
     * end for every NOITEM product, including forthcoming ones, which also get the notify layout.
     */
    private void setBehaviourNoItem() {
        mAddToCartDetailLayout.findViewById(R.id.addCart_popup_itemType_rl).setVisibility(View.GONE);
        if (mProduct.getLaunchData().getProductLaunchType().equals(ProductlaunchData.ProductLaunchType.FORTH_COMING)) {
            enableButtons(true);
            mAddToCartLayout.findViewById(R.id.add_to_cart_notify_layout).setVisibility(View.VISIBLE);
            mAddToCartLayout.findViewById(R.id.add_to_cart_buy_layout).setVisibility(View.GONE);
        }
        setViewBasedOnQuantity();
        enableButtons(true);
    }

    /**
     * Sets the first view from product-level stock, before any item is picked. When stock is
     * positive and items exist, the cap is min(first item's max orderable, available); for
     * example, max 5 and available 3 gives a cap of 3. Both quantity buttons get a
     * ChangeQuantityOnClick starting at 1 with that cap, and minus starts disabled. With no stock
     * or no items, the quantity shows 0, notify replaces buy and the pincode area is hidden.
     */
    private void setViewBasedOnQuantity() {
        int quantity = mProduct.getAvailableQuantity();
        if (quantity > 0 && mProduct.getItems().size() > 0) {
            int maxQuantity = mProduct.getItems().get(0).getMaxOrderableQty();
            if (maxQuantity > mProduct.getAvailableQuantity()) {
                maxQuantity = mProduct.getAvailableQuantity();
            }
            mMinusQuantityImageView.setEnabled(false);
            mAddQuantityImageView.setEnabled(true);
            mMinusQuantityImageView
                    .setOnClickListener(new ChangeQuantityOnClick(1, mAddToCartDetailLayout, maxQuantity));
            mAddQuantityImageView
                    .setOnClickListener(new ChangeQuantityOnClick(1, mAddToCartDetailLayout, maxQuantity));
            mPincodeContainer.setVisibility(View.VISIBLE);
            checkDeliveryAreaEdt.setEnabled(true);
        } else {
            mPincodeContainer.setVisibility(View.GONE);
            ((TextView) mAddToCartDetailLayout.findViewById(R.id.addCart_popup_quantity_tv))
                    .setText(String.valueOf(0));
            mAddToCartLayout.findViewById(R.id.add_to_cart_notify_layout).setVisibility(View.VISIBLE);
            setEnableForNotifyView(true);
            mAddToCartLayout.findViewById(R.id.add_to_cart_buy_layout).setVisibility(View.GONE);
            setEnableForNotifyView(true);
        }
        UiHelper.getInstance().updateStockMsgViewForAddEditCartDialog(quantity, mStockMsgView);
    }

    /**
     * Shows the dialog and reapplies cancel-on-outside-touch.
     */
    public void showDialog() {
        mAddCartDialog.show();
        mAddCartDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Reads the selected item and parses the quantity TextView, which this class and
     * ChangeQuantityOnClick fill with numbers. Buy-now inside HomeActivity hands off to quickBuy
     * and closes the dialog. Otherwise, for add or for buy-now elsewhere, the item is sent to
     * addToCart with its price, the quantity, the source and PincodeProvider's pincode. The
     * details stay hidden behind the progress bar until the callback runs.
     */
    private void addItemToCart(boolean takeToCartFragment) {
        ProductItem itemDetail = mProduct.getItems().get(
                mSelectedItemPosition);
        int itemQty = Integer
                .parseInt(((TextView) (mAddToCartDetailLayout
                        .findViewById(R.id.addCart_popup_quantity_tv)))
                        .getText().toString());

        //CheckOut with this product only//
        if (takeToCartFragment && mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).quickBuy(mProduct, itemDetail, itemQty, mStartSource, "", mItemList);
            mAddCartDialog.dismiss();
        } else {
            ICallback<Boolean, List<ResponseError>> addToCartCallBack =
                    new ICallback<Boolean, List<ResponseError>>() {
                        @Override
                        public void success(Boolean cart) {
                            onAddToCartSuccess(takeToCartFragment, itemDetail, itemQty);
                        }

                        @Override
                        public void failure(final List<ResponseError> errorList) {
                            onAddToCartFailure(takeToCartFragment, itemDetail, itemQty, errorList);
                        }
                    };
            mCartController.addToCart(itemDetail.getId(),
                    itemDetail.getSellingPrice(), itemQty,
                    addToCartCallBack, mStartSource, new PincodeProvider(mActivity).getPincode());
            mAddToCartDetailLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            ((TextView) (mAddToCartLayout.findViewById(R.id.progress_bar_animated_text))).setText(mActivity
                    .getString(R.string.loading_add_to_cart_item));
        }

    }

    /**
     * Dismisses the dialog at once, then publishes the add-to-cart tracking event on the UI thread
     * with the product, the item and the quantity that were sent.
     */
    private void onAddToCartSuccess(boolean takeToCartFragment, ProductItem itemDetail, int itemQty) {
        mAddCartDialog.dismiss();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrackingFeature.getInstance()
                        .publishAddToCart(mProduct.getId(), mProduct.getTitle(), mProduct.getCategoryId(),
                                itemDetail.getSellingPrice(), itemQty, itemDetail.getId(),
                                itemDetail.getTypeValue(), mStartSource, mItemList);
            }
        });

    }

    private void onAddToCartFailure(boolean takeToCartFragment, final ProductItem itemDetail, final int itemQty, final List<ResponseError> errorList) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                takeFailureAction(errorList);
            }
        });

    }

    /**
     * Only the first error is read, so the list must be non-empty; get(0) on an empty list throws
     * IndexOutOfBoundsException. ERROR_ALREADY_ADDED closes this dialog and opens a fresh
     * go-to-cart dialog. Any other error restores the details, hides the progress bar and shows a
     * toast.
     */
    private void takeFailureAction(List<ResponseError> responseErrors) {
        if (responseErrors.get(0).getErrorCode().equalsIgnoreCase(CartErrorConstants.ERROR_ALREADY_ADDED)) {
            mAddCartDialog.dismiss();
            mErrorAddToCartDialog = new SingleButtonCustomDialog(
                    mActivity);
            errorAddtoCart(responseErrors.get(0).getErrorMessage());
        } else {
            mAddToCartDetailLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            UiHelper.showToastMessage(mActivity, responseErrors.get(0).getErrorMessage());
        }
    }

    /**
     * Sets up the dialog created in takeFailureAction. Its positive button leads to the cart
     * through positiveListener.
     */
    private void errorAddtoCart(String message) {
        mErrorAddToCartDialog.setDialogMessage(message);
        mErrorAddToCartDialog.setPositiveButtonText(mActivity.getResources()
                .getString(R.string.go_to_cart));
        mErrorAddToCartDialog.setPositiveButtonListener(positiveListener);
        mErrorAddToCartDialog.showDialog();
    }

    /**
     * The position indexes getItemStockAvailableList and getItems alike, so the two lists must
     * share an order. The cap is min(max orderable, stock): stock 2 with max 10 gives a cap of 2
     * and enables plus; stock 1 leaves plus disabled. A stocked item resets the quantity to 1 and
     * enables the buttons. Zero stock sets the quantity to 0, disables the buttons and shows
     * notify instead of buy.
     */
    private void actionOnProductItemClick(int position) {
        mSelectedItemPosition = position;
        Integer availability = mProduct.getItemStockAvailableList().get(
                mSelectedItemPosition);
        int selectedItemMaxQty = mProduct.getItems().get(mSelectedItemPosition).getMaxOrderableQty();
        if (selectedItemMaxQty > availability) {
            selectedItemMaxQty = availability;
        }
        mMinusQuantityImageView.setOnClickListener(new ChangeQuantityOnClick(1, mAddToCartDetailLayout, selectedItemMaxQty));
        mAddQuantityImageView.setOnClickListener(new ChangeQuantityOnClick(1, mAddToCartDetailLayout, selectedItemMaxQty));

        mMinusQuantityImageView.setEnabled(false);
        if (availability > 0) {
            mPincodeContainer.setVisibility(View.VISIBLE);
            mAddToCartDetailLayout.findViewById(R.id.rl_add_edit_pincode_container).setVisibility(View.VISIBLE);
            ((TextView) mAddToCartDetailLayout.findViewById(R.id.addCart_popup_quantity_tv))
                    .setText(String.valueOf(1));
            enableButtons(true);
            if (selectedItemMaxQty > 1) {
                mAddQuantityImageView.setEnabled(true);
            }

            checkDeliveryAreaEdt.setEnabled(true);
            // Even with stock, FORTH_COMING products show notify instead of buy.
            if (mProduct.getLaunchData()
                    .getProductLaunchType()
                    .equals(ProductlaunchData.ProductLaunchType.FORTH_COMING)) {
                mAddToCartDetailLayout.findViewById(R.id.add_to_cart_notify_layout).setVisibility(View.VISIBLE);
                mAddToCartDetailLayout.findViewById(R.id.add_to_cart_buy_layout).setVisibility(View.GONE);
            } else {
                mAddToCartDetailLayout.findViewById(R.id.add_to_cart_notify_layout).setVisibility(View.GONE);
                mAddToCartDetailLayout.findViewById(R.id.add_to_cart_buy_layout).setVisibility(View.VISIBLE);
            }
        } else {
            mPincodeContainer.setVisibility(View.GONE);
            mAddToCartDetailLayout.findViewById(R.id.rl_add_edit_pincode_container).setVisibility(View.GONE);
            enableButtons(false);
            mAddQuantityImageView.setEnabled(false);
            ((TextView) mAddToCartDetailLayout.findViewById(R.id.addCart_popup_quantity_tv))
                    .setText(String.valueOf(0));
            mAddToCartDetailLayout.findViewById(R.id.add_to_cart_notify_layout).setVisibility(View.VISIBLE);
            mAddToCartDetailLayout.findViewById(R.id.add_to_cart_buy_layout).setVisibility(View.GONE);
            setEnableForNotifyView(true);
        }
        // The stock message is refreshed from the selected item's stock, not the product total.
        UiHelper.getInstance().updateStockMsgViewForAddEditCartDialog(availability, mStockMsgView);
    }

    /**
     * Enables the notify and cancel views so a user looking at an out-of-stock item can still ask
     * for a notification or close the dialog.
     */
    private void setEnableForNotifyView(boolean enableButton) {
        TextView addtoCartNotify = (TextView) mAddToCartDetailLayout.findViewById(R.id.add_to_cart_cancel_tv);
        ((TextView) mAddToCartDetailLayout.findViewById(R.id.add_to_cart_notify_tv)).setEnabled(true);
        addtoCartNotify.setEnabled(true);
    }

    /**
     * One grid cell per item type value. getItem returns the ProductItem at the same index, which
     * ties the grid order to the product's item order.
     */
    class GridViewAdapter extends BaseAdapter {
        List<String> mItemTypeList;
        List<Integer> mItemStockList;
        LayoutInflater mLayoutInflater;
        Product mProductDetail;
        private Context mContext;

        public GridViewAdapter(Context context, Product ProductDetail) {
            // Both lists are read from the product when the adapter is built; UpdateAdapter
            // replaces them with another product's lists.
            mItemTypeList = ProductDetail.getItemTypeValueList();
            mItemStockList = ProductDetail.getItemStockAvailableList();
            mLayoutInflater = LayoutInflater.from(context);
            mProductDetail = ProductDetail;
            mContext = context;
        }

        public void UpdateAdapter(Product ProductDetail) {
            mItemTypeList = ProductDetail.getItemTypeValueList();
            mItemStockList = ProductDetail.getItemStockAvailableList();
            mProductDetail = ProductDetail;
        }

        @Override
        public int getCount() {
            return mItemTypeList.size();
        }

        @Override
        public ProductItem getItem(int position) {
            return mProductDetail.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new cell is inflated on every call. A COLOUR product whose value resolves to a colour
         * other than -1 gets a 30dp swatch tagged color_grid true. Anything else shows its text on
         * white tagged false. Both tags are read by mItemClickListener when restyling the
         * selection.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mLayoutInflater.inflate(R.layout.add_cart_grid_item,
                    null);
            TextView sizeTv = ((TextView) view
                    .findViewById(R.id.addCart_popup_size_tv));
            LinearLayout sizeLl =
                    (LinearLayout) view.findViewById(R.id.addCart_popup_layout);
            int colorValue = ResourceUtils.getColorResource(mItemTypeList.get(position));

            sizeTv.setTag(R.string.color_value, colorValue);

            if (mProductDetail.getItemType().equals(Product.ProductItemType.COLOUR.toString()) && colorValue != -1) {
                sizeTv.setBackgroundDrawable(UiHelper.getColorAndBorder(colorValue));
                sizeTv.setTag(R.string.color_grid, true);
                sizeTv.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPixels(mContext, 30.0F),
                        DeviceUtils.dpToPixels(mContext, 30.0F)));
            } else {
                sizeLl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.default_list_background));
                sizeTv.setText(mItemTypeList.get(position));
                sizeTv.setTag(R.string.color_grid, false);
                sizeTv.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            }
            return view;
        }
    }
}
