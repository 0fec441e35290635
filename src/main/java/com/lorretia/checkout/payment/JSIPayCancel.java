/*
 * Bridges a payment page's cancel event into the host Activity: when page script calls
 * onPaymentInputCancel, the timer is stopped, the progress dialog is closed and a Yes/No
 * confirmation appears. Yes clears the WebView cache and finishes the Activity, and No only closes
 * the dialog. The Context passed in must be an Activity, since it is cast for runOnUiThread and
 * finish.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorretia.entities.Order;
import com.lorretia.ui.components.CustomAlertDialog;

import java.util.Timer;

class JSIPayCancel {

	private CustomAlertDialog mAlert;
	private Context mContext;
	private WebView mWebView;
	private Timer mTimer;
	private Order mOrderItem;
	private ProgressDialog mProgressDialog;

	public JSIPayCancel(Context context, ProgressDialog progressDailog,WebView mWebView,Timer timer,Order order) {
		this.mContext = context;
		this.mWebView=mWebView;
		this.mTimer=timer;
		this.mProgressDialog=progressDailog;
		this.mOrderItem=order;
	}

	@JavascriptInterface
	public void onPaymentInputCancel(String errors) {

		// Timer.cancel discards any tasks still scheduled on the timer handed in by the caller, so
		// none of them run once the user has asked to cancel.
		if(mTimer!=null){
			mTimer.cancel();
		}
		if(mProgressDialog!=null && mProgressDialog.isShowing() ){
			mProgressDialog.dismiss();
		}
		// Page script calls in on the WebView's bridge thread; the dialog is built on the UI thread.
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAlert = new CustomAlertDialog(mContext, "Are you sure you want to cancel the transaction ");
				mAlert.setTitle("Confirm");
				mAlert.setPositiveButtonListener(positiveListner);
				mAlert.setNegativeButtonListener(negativeListner);
				mAlert.setPositiveButtonText("Yes");
				mAlert.setNegativeButtonText("No");
				mAlert.showDialog();
			}
		});

	}


	private View.OnClickListener positiveListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mWebView.clearCache(true);
			((Activity)mContext).finish();
		}
	};
	private View.OnClickListener negativeListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mAlert.dismiss();
		}
	};

}
