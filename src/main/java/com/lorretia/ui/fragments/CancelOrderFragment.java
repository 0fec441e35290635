/*
 * Shows one sub-order for cancellation, lets the user pick a reason and enter remarks, and submits
 * the request through OrderController. The hosting OrdersActivity supplies the order and the
 * reason maps when the view is created, while the sub-order and service URL must be set through
 * the setters beforehand. The reason dialog reports an index into a list built from the maps'
 * "value" entries, and that same index selects the "key" sent with the request. The callback swaps
 * the reason layout for the success layout when the server reports success.
 */
package com.lorretia.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.Order;
import com.lorretia.entities.OrderCancelRequestResponse;
import com.lorretia.entities.SubOrder;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.components.SelectCancelledReasonDialog;
import com.lorretia.ui.controllers.OrderController;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CancelOrderFragment extends BaseFragment implements View.OnClickListener{

    private View mView;

    private Order mOrder;
    private SubOrder mSubOrderDetails;

    private static final String CCEMI = "CCEMI";
    // Order details
    private TextView mOrderIdTitleTv;
    private TextView mSubOrderTitleTv;
    private NetworkImageView mSubOrderIv;
    private TextView mSubOrderIdTv;

    private View mCancelledReasonContainer;
    private TextView mCancelledReasonTv;

    private EditText mAdditionalRemarks;

    private Button mSubmitButton;

    private TextView mItemPriceTv;

    private List<HashMap<String, String>> mCancelledReasonsMap;
    private List<String> mCancelledReasonsList;

    private OrderController mOrderController;

    private static final String LOG_TAG = "CANCEL_ORDER_FRAGMENT";

    private ProgressDialog mProgressDialog;
    private View mCancelReasonLayout;
    private View mOrderCancelSucessLayout;

    private String mServiceUrl;
    private Button mBackToMyOrderBttn;
    /**
     * -1 means no reason has been chosen yet; processCancelOrder refuses to submit while it stays
     * at -1, and the dialog receives it as the current selection.
     */
    private int mSelectedCancelReasonPosition = -1;
    private OptionSelectListenerImpl mOptionSelectListenerImpl = new OptionSelectListenerImpl();

    private static final int NO_VALVE_AVAILABLE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.cancel_order,  container, false);

        // The cast assumes the host is OrdersActivity; any other host throws ClassCastException
        // here.
        OrdersActivity activity = (OrdersActivity) getActivity();
        mOrder = activity.getOrderItem();

        // Controllers.
        mOrderController = new OrderController(mActivity);

        mCancelledReasonsMap = activity.getCancelledReasons();
        mCancelledReasonsList = new ArrayList<>();

        mProgressDialog = new ProgressDialog(mActivity, "Processing...", false);

        // Display strings are copied in list order, so position i in mCancelledReasonsList matches
        // map i in mCancelledReasonsMap; a null map leaves the dialog list empty.
        if (mCancelledReasonsMap != null) {
            for (HashMap<String, String> cancelledReasons : mCancelledReasonsMap) {
                String reason = cancelledReasons.get("value");
                mCancelledReasonsList.add(reason);
            }
        }

        mActivity.setTitle("Cancel Order");

        // initViews must run before updateData, which writes into the views it looks up.
        initViews();
        updateData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Order_cancel");
    }

    private void initViews() {
        mOrderIdTitleTv = (TextView) mView.findViewById(R.id.order_detail_title);
        mSubOrderTitleTv = (TextView) mView.findViewById(R.id.suborder_title);
        mSubOrderIv = (NetworkImageView) mView.findViewById(R.id.suborder_item_imageView);
        mSubOrderIdTv = (TextView) mView.findViewById(R.id.suborder_id);
        mCancelledReasonContainer = mView.findViewById(R.id.suborder_cancel_reason_container);
        mCancelledReasonTv = (TextView) mView.findViewById(R.id.suborder_cancel_reason_tv);
        mAdditionalRemarks = (EditText) mView.findViewById(R.id.cancel_order_additional_remarks);

        mCancelledReasonContainer.setOnClickListener(this);

        mSubmitButton = (Button) mView.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(this);

        mCancelReasonLayout = mView.findViewById(R.id.cancel_reason_layout);
        mOrderCancelSucessLayout = mView.findViewById(R.id.order_cancel_success_layout);

        mBackToMyOrderBttn = (Button) mView.findViewById(R.id.back_to_order_bttn);
        mBackToMyOrderBttn.setOnClickListener(this);
    }

    private void updateData() {

        // Nothing is filled in unless setSubOrderDetails was called before the view was created;
        // the image load also needs a cart item with an image URL.
        if (mSubOrderDetails != null) {

            if (mSubOrderDetails.getCartItem() != null && mSubOrderDetails.getCartItem().getImageUrl() != null) {
                VolleyLib.setImageViewUrl(mSubOrderIv, mSubOrderDetails.getCartItem().getImageUrl(), true);
            }

            setProductTitle();

            mSubOrderIdTv.setText(mSubOrderDetails.getSubOrderId());

            mOrderIdTitleTv.setText(mSubOrderDetails.getOrderId());

        }
    }

    private void setItemPrice(int subOrderPositon) {
        mItemPriceTv.setText(String.valueOf(mOrder.getSubOrdersList().get(subOrderPositon).getCartItem().getTotalPrice()));
        UiHelper.getInstance().applyRupeeFont(mItemPriceTv, false);
    }

    private void setProductTitle() {
        mSubOrderTitleTv.setText(mSubOrderDetails.getCartItem().getTitle());
    }

    /**
     * Parses a numeric month and returns its full name in the default locale, for example "03"
     * becomes "March"; on a parse failure the input string is returned unchanged.
     */
    public String formatMonth(String orderYear) {
        try {
            SimpleDateFormat spf = new SimpleDateFormat("MM");
            Date date = spf.parse(orderYear);
            spf = new SimpleDateFormat("MMMM");
            orderYear = spf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  orderYear;
    }

    public void setOrderDetails(Order orderItem) {
        mOrder = orderItem;
    }

    public void setSubOrderDetails(SubOrder mSubOrderDetails) {
        this.mSubOrderDetails = mSubOrderDetails;
    }

    public void setServiceUrl(String mServiceUrl) {
        this.mServiceUrl = mServiceUrl;
    }

    @Override
    public void onClick(View v) {

        // One listener serves the reason row, the submit button and the back button, dispatching
        // on view id.
        switch (v.getId()) {
            case R.id.suborder_cancel_reason_container:

                 // The dialog is shown from the child fragment manager with the current selection,
                 // and reports choices back through mOptionSelectListenerImpl.
                 SelectCancelledReasonDialog.newInstance(mCancelledReasonsList, mOptionSelectListenerImpl, mSelectedCancelReasonPosition ).show(getChildFragmentManager(),"");
                break;
            case R.id.submit_button:
                processCancelOrder();
                break;
            case R.id.back_to_order_bttn:
                startOrdersActivity();
                break;
            default:
                break;
        }

    }

    /**
     * Opens a new OrdersActivity without a transition animation, then finishes this activity.
     */
    private void startOrdersActivity() {
        Intent intent = new Intent(mActivity, OrdersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        mActivity.finish();
    }

    private void processCancelOrder() {

        // Both a reason and non-empty remarks are required; each missing piece shows an error
        // toast and returns before any request is made.
        if (mSelectedCancelReasonPosition == -1) {
            Utils.showErrorToast(mActivity, "Please select reason");
            return;
        } else if (TextUtils.isEmpty(mAdditionalRemarks.getText())){
            Utils.showErrorToast(mActivity, "Please provide additional remarks");
            return;
        }
        // The progress dialog stays up until the callback dismisses it, on success or failure.
        mProgressDialog.show();
        GtmTracking.getInstance().logEvent("cancelOrderSubmit");
        // The reason key is looked up by the selected index, and the billing address's mobile
        // number and the service URL are sent along with the sub-order id.
        mOrderController.getOrderCancellationStatus(cancelOrderCallback(), mSubOrderDetails.getSubOrderId(),
                mCancelledReasonsMap.get(mSelectedCancelReasonPosition).get("key"), mAdditionalRemarks.getText().toString(),
                mOrder.getBillingAddress().getMobile(), mServiceUrl);
    }

    private ICallback<OrderCancelRequestResponse, String> cancelOrderCallback() {
        return new ICallback<OrderCancelRequestResponse, String>() {

            @Override
            public void success(final OrderCancelRequestResponse response) {
                // The callback posts its work to the UI thread because it touches the dialog and
                // views.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mProgressDialog.dismiss();

                        // Only a "success" status publishes the cancellation event and switches to
                        // the success layout; any other status just dismisses the progress dialog
                        // and leaves the form in place.
                        if (response.getResponseStatus().equals("success")) {
                            TrackingFeature.getInstance().publishCancelOrder(mOrder.getOrderId(), mOrder.getPricing().getOrderGrossPrice());
                            mActivity.setTitle("Thank You");
                            mCancelReasonLayout.setVisibility(View.GONE);
                            mOrderCancelSucessLayout.setVisibility(View.VISIBLE);
                            // The success and refund messages are each shown only when the
                            // response carries non-empty text; otherwise that view keeps the
                            // visibility the layout gave it.
                            if (!TextUtils.isEmpty(response.getSuccessMsg())) {
                                TextView successMsgTv = (TextView) mOrderCancelSucessLayout.findViewById(R.id.success_msg_tv);
                                successMsgTv.setText(response.getSuccessMsg());
                                successMsgTv.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(response.getRefundMsg())) {
                                TextView refundMsgTv = (TextView) mOrderCancelSucessLayout.findViewById(R.id.refund_msg_tv);
                                refundMsgTv.setText(response.getRefundMsg());
                                refundMsgTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void failure(final String result) {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        // The failure string from the controller is shown directly as a toast.
                        UiHelper.showToastMessage(mActivity, result);
                    }
                });
            }
        };
    }

    class OptionSelectListenerImpl implements SelectCancelledReasonDialog.OnSelectListener {

        @Override
        public void onOptionSelected(int option) {
            // Re-selecting the current reason skips the redundant text update.
            if (mSelectedCancelReasonPosition != option) {
                mSelectedCancelReasonPosition = option;
                updateSelectedReasonView();
            }
        }
    }

    private void updateSelectedReasonView() {
        mCancelledReasonTv.setText(mCancelledReasonsMap.get(mSelectedCancelReasonPosition).get("value"));
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public String getScreenName() {
        return "CancelOrderView";
    }
}
