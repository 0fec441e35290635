/*
 * Receives payment-detail errors from page script and reports them to the user. On the UI thread
 * the timer is stopped, the JSON text is read into an ErrorList, out-of-stock messages get cart
 * item titles in place of ids, a transaction failure is recorded and an error dialog is shown
 * whose button finishes the Activity. Text that is not a JSON object, or any other exception on
 * the way, falls back to a generic payment error dialog. After either path the progress dialog is
 * closed and the WebView cache is cleared.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.ErrorList;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SubOrder;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.utils.LogUtil;

import java.util.List;
import java.util.ListIterator;
import java.util.Timer;

import org.json.JSONObject;

class JSIPayDetailErrors {

	private CustomAlertDialog mAlert;
	private Context context;
	private WebView mWebView;
	private Timer mTimer;
	private ProgressDialog mProgressDialog;
	private Order mOrderItem;

	public JSIPayDetailErrors(Context context, ProgressDialog progressDailog,WebView mWebView,Timer timer,Order order) {
		this.context=context;
		this.mWebView=mWebView;
		this.mTimer=timer;
		this.mProgressDialog=progressDailog;
		this.mOrderItem=order;
	}


	@JavascriptInterface
	public void onPaymentDetailsError(final String errors) {
		// Page script calls in on the WebView's bridge thread; dialogs and the WebView are used on
		// the UI thread.
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(mTimer!=null){
					mTimer.cancel();
				}
				try{
					LogUtil.getInstance().logI("TAG_ERROR_LIST", errors.toString());
					// Parsing through JSONObject first makes anything that is not a JSON object
					// throw here, which sends it to the generic dialog in the catch block.
					JSONObject jsonObject = new JSONObject(errors);
					handleResponseErrors(jsonObject.toString());
				}
				catch(Exception e){
					e.printStackTrace();
					mAlert = new CustomAlertDialog(context);
					mAlert.setDialogMessage(context.getResources().getString(R.string.payment_error));
					mAlert.setTitle("Error !");
					mAlert.setPositiveButtonListener(positiveListner);
					mAlert.showDialog();
				}

				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				mWebView.clearCache(true);

			}
		});
	}

	private View.OnClickListener positiveListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((Activity)context).finish();
		}
	};
	private void handleResponseErrors(String response){
		Gson gson=new Gson();
		ErrorList errorList=new ErrorList();
		errorList=gson.fromJson(response, ErrorList.class);
		// When Gson yields null, nothing is tracked and no dialog appears, though the caller still
		// closes the progress dialog and clears the cache.
		if(errorList!=null){
			for(ListIterator<ResponseError> error=errorList.getErrors().listIterator();error.hasNext();){
				ResponseError re=error.next();
				LogUtil.getInstance().logD("TAG_CURRENT_ERROR", " :: current error is :: "+re.getErrorMessage()+" :: error code ::"+re.getErrorCode());
				if(re.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK) || re.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING)){
					// Message is "<text>:<id>,<id>,..."; replace the cart item ids with their titles
					String [] str=re.getErrorMessage().split(":")[1].split(",");
					String [] str1=re.getErrorMessage().split(":");
					str1[1]=":";
					for(SubOrder subOrder :mOrderItem.getSubOrdersList()){
						for(int i=0;i<str.length;i++){
							if(subOrder.getCartItem().getCartItemId().trim().equals(str[i].trim())){
								str1[1]=str1[1].concat("\n"+subOrder.getCartItem().getTitle());
							}
						}
					}
					String errorMessage=str1[0]+str1[1];
					// ListIterator.set replaces the current element in place, so the list later
					// handed to the dialog carries the rewritten messages.
					error.set(new ResponseError(re.getErrorCode(), errorMessage));
				}
				else{
					error.set(new ResponseError(re.getErrorCode(), re.getErrorMessage()));
				}
			}

			GtmTracking.getInstance().trackTransactionFailure(mOrderItem.getPricing().getPayablePrice()+"", mOrderItem.getPaymentMode(), mOrderItem.getTempOrderId());


			mAlert = new CustomAlertDialog(context);
			mAlert.setDialogMessage(errorList.getErrors());
			mAlert.setTitle("Error !");
			mAlert.setPositiveButtonListener(positiveListner);
			mAlert.showDialog();	
		}
	}

	private String setDialogMessage(List<ResponseError> errors){
		String dialogMessage="";
		for(ResponseError error:errors){
			dialogMessage=dialogMessage.concat(","+error.getErrorMessage());
		}
		return dialogMessage.substring(1);
	}
}
