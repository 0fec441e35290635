/*
 * Shows the status history of one sub-order of the order held by OrdersActivity as a vertical list
 * of rows. When the view is created it picks the sub-order by the "POS" argument, shows a blocking
 * progress dialog and asks OrderController for that sub-order's status. The callback switches to
 * the UI thread, dismisses the dialog and, on success, stores the result and fills linStatus with
 * one inflated row per status entry before hiding the connector images at both ends. The dialog is
 * also dismissed when the view is destroyed.
 */
package com.lorretia.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.Order;
import com.lorretia.entities.OrderStatusList;
import com.lorretia.entities.SubOrder;
import com.lorretia.entities.SubOrderStatus;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.OrderController;
import com.lorretia.utils.UiHelper;

import java.text.DateFormat;
import java.util.Date;

/**
 * To show the order status details
 */
public class OrderStatusDetailFragment extends BaseFragment {
    private static final String LOG_TAG = "ORDER_STATUS_FRAGMENT";
    private View mView;

    private Order mOrder;
    /**
     * Set only by the success callback and read by setRowView, so it is null until a status
     * response arrives.
     */
    private SubOrderStatus subOrderStatus;
    private ProgressDialog mProgressDialog;
    private OrderController mOrderController;
    private LinearLayout linStatus;

    public OrderStatusDetailFragment() {
        // No need to implement
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderController = new OrderController(this.mActivity);
        trackView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle("Track Order");
        GtmTracking.getInstance().trackScreen("Order_track");
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be an OrdersActivity; any other host throws
        // ClassCastException here.
        mOrder = ((OrdersActivity) getActivity()).getOrderItem();
        mView = inflator.inflate(R.layout.order_status_detail, container, false);
        linStatus = (LinearLayout) mView.findViewById(R.id.linStatus);

        // The dialog and request happen only for an order with at least one sub-order; otherwise
        // the empty layout is returned and mProgressDialog stays null.
        if (mOrder != null && mOrder.getSubOrdersList().size() > 0) {
            // The "POS" argument selects the sub-order index and falls back to 0 when the key is
            // absent.
            SubOrder orderSubItem = mOrder.getSubOrdersList().get(getArguments().getInt("POS",
                    0));

            // For progress dialog ..
            mProgressDialog = new ProgressDialog(mActivity, UiHelper.getResourceString(R.string.loading_order_detail), true);
            // Not cancelable, so the user waits until success or failure dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            mOrderController.getSubOrderStatus(getStatusCallback(), orderSubItem.getSubOrderId());
        }
        return mView;
    }

    private ICallback<SubOrderStatus, String> getStatusCallback() {
        return new ICallback<SubOrderStatus, String>() {
            @Override
            public void success(final SubOrderStatus myOrders) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The result is stored before setRowView because setRowView reads the
                        // field rather than taking a parameter.
                        subOrderStatus = myOrders;
                        setRowView();
                    }
                });
            }

            @Override
            public void failure(String status) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the dialog goes away; the status text is ignored and no
                        // rows are added.
                        dismissProgressDialog();
                    }
                });
            }
        };
    }

    private void setRowView() {
        // Clearing first keeps a repeated success from appending a second copy of every row.
        linStatus.removeAllViews();
        for (OrderStatusList mstatus : subOrderStatus.getListData()) {
            createRowView(mstatus);
        }
        hideLastViewLine();
    }

    /**
     * The first row loses its upward connector and the last row loses its line and downward
     * connector; with a single row, all three are hidden on the same view.
     */
    private void hideLastViewLine() {
        if (linStatus.getChildCount() > 0) {
            View v = linStatus.getChildAt(0);
            v.findViewById(R.id.imgUp).setVisibility(View.INVISIBLE);
            v = linStatus.getChildAt(linStatus.getChildCount() - 1);
            v.findViewById(R.id.imgLine).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.imgDown).setVisibility(View.INVISIBLE);
        }
    }

    private void createRowView(OrderStatusList mstatus) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout parameters on the row's root element are ignored, and
        // addView later gives the row the container's default parameters.
        View infoView = inflater.inflate(R.layout.order_status_row, null, false);
        ((TextView) infoView.findViewById(R.id.txtStatus)).setText(mstatus.getToState());
        ((TextView) infoView.findViewById(R.id.txtDate)).setText(getFormatedDate(mstatus.getActualDate()));
        linStatus.addView(infoView);
    }

    private String getFormatedDate(String actualDate) {
        Date date = new Date();
        // actualDate must hold epoch milliseconds as decimal digits; a non-numeric string makes
        // Long.valueOf throw NumberFormatException.
        date.setTime(Long.valueOf(actualDate));
        return DateFormat.getDateInstance().format(date);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the fragment's view if the response has
        // not arrived yet.
        dismissProgressDialog();
        super.onDestroyView();
    }

    private void dismissProgressDialog() {
        // The null check is needed because the dialog is created only when the order has
        // sub-orders.
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public String getScreenName() {
        return "OrderStatusDetailsView";
    }
}
