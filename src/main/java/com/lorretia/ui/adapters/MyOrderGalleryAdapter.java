/*
 * Shows each sub-order of an Order as a row with a title, an image, a status badge, an expected
 * delivery line, a track icon and a changing set of self-service buttons. The list stays empty
 * until updateData supplies the order. To bind a row, the sub-order's option flags are loaded into
 * a map shared by all rows. Buttons are then built from the self-service options cached by
 * StartupFeature, and only the options the map marks available are added. Taps go to
 * OrdersActivity methods when that activity hosts the adapter and start activities otherwise.
 * Cancel is handed to the callback, and sendInvoice opens an email dialog whose confirmation calls
 * OrderController and then shows the returned message.
 */
package com.lorretia.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.cart.CartItem;
import com.lorretia.common.ApiConstants;
import com.lorretia.entities.Order;
import com.lorretia.entities.SelfServiceOptions;
import com.lorretia.entities.SelfServiceSubOrderOptions;
import com.lorretia.entities.SubOrder;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.StartupFeature;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.activities.WebViewForSelfServiceActivity;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.ui.callbacks.ICustomCallback;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.EmailInvoiceDialog;
import com.lorretia.ui.controllers.OrderController;
import com.lorretia.utils.Utils;
import com.lorretia.utils.Validator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyOrderGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until updateData runs.
     */
    private List<SubOrder> subOrders;
    private Context context;
    /**
     * Read only when isFromOrderComplete is true, to find a row's image by product id.
     */
    private List<CartItem> cartItemList;
    /**
     * When true, a row sets only the title, the self-service buttons and an image looked up in
     * cartItemList; the status, delivery, track and fallback-image steps are skipped.
     */
    private boolean isFromOrderComplete;
    private Order mOrder;
    /**
     * This map is shared by every row and keyed by option key. It is cleared before each row fills
     * it, so a key a sub-order does not list counts as unavailable.
     */
    private HashMap<String, Boolean> mSelfServiceOptionsMap;
    /**
     * A single field serves every holder. Each sendInvoice tap overwrites it, and the positive
     * listener and the result callback both act on whichever dialog was created last.
     */
    private EmailInvoiceDialog mEmailInvoiceDialog;
    /**
     * Called for the "cancel" option with the order, the tapped sub-order and the option's base
     * URL.
     */
    private ICustomCallback<Order, SubOrder, String> mCancelOrderButtonClicked;

    public MyOrderGalleryAdapter(Context context,
                                 List<CartItem> cartItemList, boolean isFromOrderConfirm,
                                 ICustomCallback<Order, SubOrder, String> callback, Order order) {
        this.context = context;
        this.subOrders = new ArrayList<>();
        this.cartItemList = cartItemList;
        isFromOrderComplete = isFromOrderConfirm;
        this.mCancelOrderButtonClicked = callback;
        this.mOrder = order;
        mSelfServiceOptionsMap = new HashMap<>();
    }

    /**
     * The order must be non-null because its sub-order list is read at once. That list is used as
     * it is, with no copy made.
     */
    public void updateData(Order order) {
        this.mOrder = order;
        this.subOrders = order.getSubOrdersList();
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null || !(holder instanceof ViewHolder)) return;
        ViewHolder vh = (ViewHolder) holder;
        vh.bindData(position);
    }

    @Override
    public int getItemCount() {
        return this.subOrders.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView imageView;
        TextView title, status;
        ImageView imgTrack;
        TextView txtDelivery;
        LinearLayout selfServiceContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (NetworkImageView) itemView.findViewById(R.id.myorder_gallery_item_imageView);
            title = (TextView) itemView.findViewById(R.id.myorder_gallery_itemTitle_textView);
            imgTrack = (ImageView) itemView.findViewById(R.id.imgTrack);
            txtDelivery = (TextView) itemView.findViewById(R.id.txtDelivery);
            status = (TextView) itemView.findViewById(R.id.myorder_gallery_item_status_textView);
            selfServiceContainer = (LinearLayout) itemView.findViewById(R.id.myorder_gallery_selfservice_container);
            itemView.setOnClickListener(mSuborderClickListener);
        }

        /**
         * The steps run in a set order. The map is filled before the buttons are built because
         * loadSelfServiceViews filters on it, and the container is emptied first so that a
         * recycled holder does not pile up buttons from earlier rows.
         */
        public void bindData(int position) {
            SubOrder suborder = subOrders.get(position);
            setSubOrderOptionsMap(suborder);
            selfServiceContainer.removeAllViews();
            loadSelfServiceViews(selfServiceContainer, position);
            title.setText(suborder.getCartItem().getTitle());
            if (isFromOrderComplete) {
                String prodId = suborder.getCartItem().getProductId();
                // Every matching cart item sets the image, so when several share the product id
                // the last match wins.
                for (CartItem cartItem : cartItemList) {
                    if (cartItem.getProductId().equals(prodId)) {
                        VolleyLib.setImageViewUrl(imageView, cartItem.getImageUrl(), true);
                    }
                }
            } else {
                // These checks use contains, not equals, and the first match wins, so the
                // under-process check comes before delivered and cancelled. Only the under-process
                // text comes from resources; every other branch shows the server's status name.
                if ((suborder.getStatusId().contains(ApiConstants.UNDER_PROCESS) || (suborder.getStatusId().contains(ApiConstants.UNDER_PROCESS_COD)))) {
                    status.setText(context.getResources().getString(R.string.under_process));
                    status.setBackgroundColor(context.getResources().getColor(R.color.grey));
                } else if ((suborder.getStatusId().contains(ApiConstants.DELIVERED))) {
                    status.setText(suborder.getOrderStatus().getName());
                    status.setBackgroundColor(context.getResources().getColor(R.color.green));
                } else if (suborder.getStatusId().contains(ApiConstants.CANCELLED)) {
                    status.setText(suborder.getOrderStatus().getName());
                    status.setBackgroundColor(context.getResources().getColor(R.color.hs18_red));
                } else {
                    status.setText(suborder.getOrderStatus().getName());
                    status.setBackgroundColor(context.getResources().getColor(R.color.grey));
                }
                // This local String hides the status TextView field, so later uses of "status" in
                // this branch mean the status id.
                String status = suborder.getStatusId();
                // Unlike the badge checks above, these are exact matches; only the listed status
                // ids show the delivery line.
                if (status.equals(ApiConstants.ORDER_SHIPPED) || status.equals(ApiConstants.CARGO_READY) || status.equals(ApiConstants.VERIFIED)
                        || status.equals(ApiConstants.PAYMENT_RECEIVED) || status.equals(ApiConstants.TO_BE_VERIFIED) || status.equals(ApiConstants.GATE_PASSED)
                        || status.equals(ApiConstants.UNDER_PROCESS) || status.equals(ApiConstants.UNDER_PROCESS_COD)) {
                    txtDelivery.setVisibility(View.VISIBLE);
                    try {
                        // The expected delivery date is read as epoch milliseconds. If parsing
                        // fails or the shipment is null, the view stays visible with empty text.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd,yyyy");
                        Date d = new Date(Long.parseLong(suborder.getShipment().getExpectedDeliveryDate()));
                        txtDelivery.setText("Expected Delivery " + simpleDateFormat.format(d));
                    } catch (Exception e) {
                        e.printStackTrace();
                        txtDelivery.setText("");
                    }
                } else {
                    txtDelivery.setText("");
                    txtDelivery.setVisibility(View.GONE);
                }

                // The row position is stored in the tag when the row is bound, and the new
                // listener reads it to open the status detail for that sub-order.
                imgTrack.setTag(position);
                imgTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context instanceof OrdersActivity) {
                            ((OrdersActivity) context).startOrderStatusDetailFragment(mOrder, (Integer) view.getTag());
                        }
                    }
                });

                // With a null URL the image is cleared, so a recycled holder does not keep the
                // previous row's image.
                if (suborder.getCartItem().getImageUrl() != null) {
                    VolleyLib.setImageViewUrl(imageView, suborder.getCartItem().getImageUrl(), true);
                } else {
                    imageView.setImageUrl(null, null);
                }
            }
        }

        /**
         * Any tap on a row opens the whole order: inside OrdersActivity it shows the item
         * fragment, and elsewhere it starts OrdersActivity with the order id as an extra.
         */
        private View.OnClickListener mSuborderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof OrdersActivity) {
                    ((OrdersActivity) context).startOrderItemFragment(mOrder);
                } else {
                    Intent intent = new Intent(context, OrdersActivity.class);
                    intent.putExtra("extra_order_id", mOrder.getOrderId());
                    context.startActivity(intent);
                }
            }
        };

        /**
         * A button is built and styled for every cached option, but it is added only when the
         * current sub-order's map marks its key available. Each tag records this row's position
         * and the option, which the shared click listener reads.
         */
        private void loadSelfServiceViews(LinearLayout container, int pos) {
            List<SelfServiceOptions> selfServiceOptionsList = StartupFeature.getInstance()
                    .getCacheData().getSelfServiceOptions();
            for (SelfServiceOptions selfServiceOptions : selfServiceOptionsList) {
                String buttonText = selfServiceOptions.getSelfServiceOptionDetails().getButtonLabel();
                String selfServiceKey = selfServiceOptions.getSelfServiceOptionKey();

                ButtonTag buttonTag = new ButtonTag(); //new object every time
                buttonTag.setPosition(pos);
                buttonTag.setSelfServiceOptions(selfServiceOptions);

                Button button = new Button(context);
                button.setText(buttonText);
                button.setTag(buttonTag);
                setButtonStyle(button);
                button.setOnClickListener(mSelfServiceButtonClickListener);
                if (getSelfServiceValue(selfServiceKey)) {
                    container.addView(button);
                }
            }
        }

        /**
         * Clearing first keeps options from the previous row out of this one. If a key repeats in
         * the list, its last entry wins.
         */
        private void setSubOrderOptionsMap(SubOrder subOrder) {
            mSelfServiceOptionsMap.clear();
            List<SelfServiceSubOrderOptions> list = subOrder.getSelfServiceSubOrderOptions();
            for (SelfServiceSubOrderOptions subOrderOptions : list) {
                setSelfServiceMap(subOrderOptions.getSelfServiceOptionKey(), subOrderOptions.isSelfServiceOptionAvailable());
            }
        }

        public void setSelfServiceMap(String selfServiceKey, Boolean isAvailable) {
            mSelfServiceOptionsMap.put(selfServiceKey, isAvailable);
        }

        /**
         * A key the sub-order does not list returns false, which hides its button.
         */
        public boolean getSelfServiceValue(String selfServiceKey) {
            if (mSelfServiceOptionsMap != null && mSelfServiceOptionsMap.containsKey(selfServiceKey)) {
                return mSelfServiceOptionsMap.get(selfServiceKey);
            }
            return false;
        }

        /**
         * The default branch appends the sub-order id to the option URL, so a base URL U and
         * sub-order id 42 load U/42. The cancel and sendInvoice branches pass the base URL without
         * the id.
         */
        private View.OnClickListener mSelfServiceButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonTag buttonTag = (ButtonTag) view.getTag();
                int pos = buttonTag.getPosition();
                SelfServiceOptions selfServiceOption = buttonTag.getSelfServiceOptions();

                String serviceOption = selfServiceOption.getSelfServiceOptionKey();
                String url = selfServiceOption.getSelfServiceOptionDetails().getSelfServiceUrl();
                String screenTitle = selfServiceOption.getSelfServiceOptionDetails().getWebViewScreenTitle();
                // Reads the row position stored in the button's tag when it was bound, not the
                // holder's current position.
                SubOrder subOrder = subOrders.get(pos);

                String serviceTypeUrl = url + "/" + subOrder.getSubOrderId();

                // The default branch opens the web view through OrdersActivity when hosted there,
                // and starts it directly from any other screen.
                switch (serviceOption) {
                    case "cancel":
                        if (mCancelOrderButtonClicked != null) {
                            mCancelOrderButtonClicked.onItemClicked(mOrder, subOrder, url);
                        }
                        break;
                    case "sendInvoice":
                        showEmailInvoiceDialog(url);

                        break;
                    default:
                        if (context instanceof OrdersActivity) {
                            ((OrdersActivity) context).startWebView(serviceTypeUrl, screenTitle);
                        } else {
                            Intent web = new Intent(context, WebViewForSelfServiceActivity.class);
                            web.putExtra("url", serviceTypeUrl);
                            web.putExtra("title", screenTitle);
                            context.startActivity(web);
                        }
                }
            }
        };

        /**
         * setMargins takes pixels, so the margins are 3 px above and below. setTextSize(float)
         * takes sp, so the text is 12 sp. Long labels wrap to two lines and are then ellipsized at
         * the end.
         */
        private void setButtonStyle(Button button) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 3, 0, 3);
            button.setLayoutParams(params);
            button.setBackgroundColor(context.getResources().getColor(R.color.button_red_color));
            button.setTextColor(context.getResources().getColor(R.color.white));
            button.setTextSize(12);
            button.setMaxLines(2);
            button.setEllipsize(TextUtils.TruncateAt.END);
        }

        /**
         * Carries the option and the row position to the shared self-service click listener.
         */
        private class ButtonTag {
            private SelfServiceOptions selfServiceOptions;
            int position;

            public void setSelfServiceOptions(SelfServiceOptions selfServiceOptions) {
                this.selfServiceOptions = selfServiceOptions;
            }

            public SelfServiceOptions getSelfServiceOptions() {
                return selfServiceOptions;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            public int getPosition() {
                return position;
            }
        }

        /**
         * The dialog is kept in the shared field so the positive listener can read the email and
         * service URL from it. The user's stored email is filled in only when it is non-empty.
         */
        private void showEmailInvoiceDialog(String url) {
            mEmailInvoiceDialog = new EmailInvoiceDialog(context, url);
            String userEmail = ProfileFeature.getInstance().getUserEmailId();
            if (!TextUtils.isEmpty(userEmail)) {
                mEmailInvoiceDialog.setEmailId(userEmail);
            }
            mEmailInvoiceDialog.setPositiveButtonListener(emailPositiveListener);
            mEmailInvoiceDialog.showDialog();
        }

        /**
         * On an invalid email it shows an error toast and leaves the dialog open. The context is
         * cast to Activity to build the OrderController.
         */
        private View.OnClickListener emailPositiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailId = mEmailInvoiceDialog.getEmailId();
                String emailapiUrl = mEmailInvoiceDialog.getServiceUrl();
                // The request uses the id of the sub-order whose button opened the dialog.
                if (Validator.isEmailValid(emailId)) {
                    OrderController orderController = new OrderController((Activity) context);
                    orderController.getEmailInvoiceMessage(getEmailInvoiceCallback, emailId,
                            subOrders.get(getAdapterPosition()).getSubOrderId(), emailapiUrl);
                } else {
                    Utils.showErrorToast(context, context.getResources().getString(R.string.login_email_field_error));
                }
            }
        };

        /**
         * runOnUiThread moves the dialog work onto the main thread whatever thread the controller
         * calls back on. The returned object is cast to String and shown as the success message.
         */
        private IClickCallback getEmailInvoiceCallback = new IClickCallback() {
            @Override
            public void onClick(final Object object) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEmailInvoiceDialog.isShowing()) {
                            mEmailInvoiceDialog.dismiss();
                        }
                        showInvoiceSuccessDialog((String) object);
                    }
                });
            }
        };

        /**
         * Made non-cancelable, so it closes only through the positive button, which uses the
         * dialog's own default listener.
         */
        private void showInvoiceSuccessDialog(String displayMsg) {
            final CustomAlertDialog messageDialog = new CustomAlertDialog(context);
            messageDialog.setDialogMessage(displayMsg);
            messageDialog.setCancelable(false);
            messageDialog.setPositiveButtonListener(messageDialog.mDefaultListener);
            messageDialog.showDialog();
        }
    }
}
