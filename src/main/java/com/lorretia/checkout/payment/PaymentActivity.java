/*
 * Hosts the payment web page during checkout. onCreate marks the cart as changed and asks the
 * CheckoutController for the order. Once the order arrives, the intent extras supply the payment
 * request JSON and the selected payment code, and a WebViewForPayment is built inside the payment
 * layout. Back presses go through a Yes/No dialog, and Yes ends the Activity with RESULT_CANCELED.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.checkout.CheckoutController;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;

public class PaymentActivity extends Activity {

    private Context mContext;
    private CheckoutController mCheckoutController;
    private CustomAlertDialog mCustomAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mCheckoutController = new CheckoutController();
        mCheckoutController.setCartChanged(true);
        mCheckoutController.getOrder(getCheckoutActivityDataCallback(), false);
        // Android requires requestWindowFeature before setContentView, so this pair must stay in
        // this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_activity_layout);
    }
    @Override
    protected void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Payment_page");
    }

    private ICallback<Order, ResponseError> getCheckoutActivityDataCallback() {
        return new ICallback<Order, ResponseError>() {

            @Override
            public void success(final Order bundle) {
                ((Activity)mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // This body runs through runOnUiThread, so the view lookup and the WebView
                        // creation happen on the main thread whatever thread the callback arrives
                        // on.
                        LinearLayout mPayLayout = (LinearLayout)findViewById(R.id.payment_layout);
                        String paymentRequestString = getIntent().getStringExtra("payment_request_json_string");
                        String paymentMode = getIntent().getStringExtra("selected_payment_code");
                        boolean isCOD = false;
                        // Only a code matching PaymentConstants.CASH_ON_DELIVERY ("COD"), in any
                        // case, sets the cash-on-delivery flag passed to WebViewForPayment.
                        if(paymentMode.equalsIgnoreCase(PaymentConstants.CASH_ON_DELIVERY)){
                            isCOD = true;
                        }
                        paymentMode = getIntent().getStringExtra("selected_payment_mode_name");
                        // Only the constructor call matters here, because the Activity keeps no
                        // reference to the object.
                        WebViewForPayment payment = new WebViewForPayment(mContext, mPayLayout, paymentRequestString, bundle, isCOD);
                    }
                });
            }

            // On failure nothing is built and no message is shown, so the user can still leave
            // through the back dialog.
            @Override
            public void failure(ResponseError bundle) {

            }
        };
    }

    /**
     * super.onBackPressed is not called, so the back key on its own only opens the confirmation
     * and never finishes the Activity.
     */
    @Override
    public void onBackPressed() {

        View.OnClickListener positiveListener  = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCustomAlertDialog.dismiss();
                ((Activity)mContext).setResult(RESULT_CANCELED);
                ((Activity)mContext).finish();
            }
        };
        View.OnClickListener negativeListener  = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCustomAlertDialog.dismiss();
            }
        };
        mCustomAlertDialog = new CustomAlertDialog(mContext,((Activity)mContext).getResources().getString(R.string.confirmation_dialog));
        mCustomAlertDialog.setPositiveButtonText( ((Activity)mContext).getResources().getString(R.string.yes) );
        mCustomAlertDialog.setNegativeButtonText( ((Activity)mContext).getResources().getString(R.string.no) );
        mCustomAlertDialog.setPositiveButtonListener(positiveListener);
        mCustomAlertDialog.setNegativeButtonListener(negativeListener);
        mCustomAlertDialog.setTitle(((Activity)mContext).getResources().getString(R.string.confirm));
        mCustomAlertDialog.showDialog();

    }
}
