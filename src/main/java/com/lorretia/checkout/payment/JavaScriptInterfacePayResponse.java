/*
 * Receives the final payment result from page script and either completes the checkout or shows
 * errors. On the UI thread the timer is stopped and the JSON is read as an Order. An Order with no
 * errors opens the order-complete screen, stores the order in the CheckoutController, returns
 * RESULT_OK and records the purchase. An Order carrying errors is shown in a dialog after
 * out-of-stock messages are rewritten, while any exception on the way instead reads the raw text
 * as an ErrorList. Both error dialogs' buttons clear the cart-changed flag and finish the
 * Activity.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.checkout.CheckoutController;
import com.lorretia.entities.ErrorList;
import com.lorretia.entities.Order;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SubOrder;
import com.lorretia.ui.activities.OrderCompleteActivity;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.utils.LogUtil;
import com.optimise.sdk.activities.OptimiseAppTracker;

import java.util.List;
import java.util.ListIterator;
import java.util.Timer;

import org.json.JSONObject;

class JavaScriptInterfacePayResponse {

	private CustomAlertDialog mAlert;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private Order mOrderItem;
	private Timer mTimer;
	private CheckoutController mController;

	public JavaScriptInterfacePayResponse(Context context, ProgressDialog progressDailog,WebView mWebView,Timer timer,Order order) {
		this.mContext = context;
		this.mTimer=timer;
		this.mProgressDialog=progressDailog;
		this.mOrderItem=order;
		mController=new CheckoutController();
	}

	@JavascriptInterface
	public void paymentResponse(final String payResponse) {
		// Page script calls in on the WebView's bridge thread; dialogs are shown from the UI thread.
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mTimer!=null){
					mTimer.cancel();
				}
				try{
					LogUtil.getInstance().logI("TAG_RESPONE", payResponse.toString());
					JSONObject jsonObject = new JSONObject(payResponse);
					Gson gson=new Gson();
					Order orderInstance=new Order();
					// JSONObject.isNull is true both when "responseData" is absent and when it is
					// JSON null. In that case the Order sits under "order", and a missing "order"
					// key throws into the catch block. Otherwise the whole object is read as the
					// Order.
					if(jsonObject.isNull("responseData")){
						orderInstance=gson.fromJson(jsonObject.getJSONObject("order").toString(), Order.class);
					}else{
						orderInstance=gson.fromJson(jsonObject.toString(), Order.class);
					}
					if(orderInstance.getErrors().size()>0){
						// Failure tracking uses the Order under "responseData", and any error
						// while tracking is swallowed so the errors still reach the dialog.
						if(jsonObject.has("responseData")){
							Order tempOrder=gson.fromJson(jsonObject.get("responseData").toString(), Order.class);
							try{
								GtmTracking.getInstance().trackTransactionFailure(tempOrder.getPricing().getPayablePrice()+"", tempOrder.getPaymentMode(), tempOrder.getTempOrderId());
							}
							catch (Exception e) {
							}
						}
					}	
					HandlePaymentResponse(orderInstance);
				}
				catch(Exception e){
					// Any exception from parsing or from the handlers above leads here, where the
					// raw text is treated as an error list.
					e.printStackTrace();
					HandleFailureErrors(payResponse);
				}
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		});
	}

	private void HandlePaymentResponse(Order order){
		// An empty error list is the only success signal. An error of any code goes to the dialog
		// path.
		if(order.getErrors().size()<1){
			// The order screen is started and the order stored before this Activity finishes with
			// RESULT_OK, which closes the checkout. The tracking below is in its own try, so its
			// failures cannot undo the completed flow.
			startActivity(order.getOrderId());
			mController.setOrderItem(order);
			((Activity)mContext).setResult(Activity.RESULT_OK);
			((Activity)mContext).finish();
			try{
				TrackingFeature.getInstance().publishPurchase(order);
				OptimiseAppTracker.getInstance().trackEvent(order.getOrderId(), 33214, "", "", "", "", "", 
						order.getPricing().getPayablePrice()+"","INR",mContext);

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			HandlingSuccessErrors(order);
		}


	}
	private void HandlingSuccessErrors(Order order){
		for(ListIterator<ResponseError> errors =order.getErrors().listIterator();errors.hasNext();){
			ResponseError reError= errors.next();
			if(reError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK) || reError.getErrorCode().equals(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING)){
				// Out-of-stock errors clear the cart-changed flag on the controller before the
				// message is rewritten, while other errors keep their text as it is.
				mController.setCartChanged(false);
				// Message is "<text>:<id>,<id>,..."; replace the cart item ids with their titles
				String [] str=reError.getErrorMessage().split(":")[1].split(",");
				String [] str1=reError.getErrorMessage().split(":");	
				str1[1]=":";
				for(SubOrder subOrder:mOrderItem.getSubOrdersList()){
					for(int index=0;index<str.length;index++){
						if(subOrder.getCartItem().getCartItemId().trim().equals(str[index].trim())){
							str1[1]=str1[1].concat("\n"+subOrder.getCartItem().getTitle());
						}
					}
				}
				String errorMessage=str1[0]+str1[1];
				errors.set(new ResponseError(reError.getErrorCode(), errorMessage));
			}
		}
		mAlert = new CustomAlertDialog(mContext);
		mAlert.setDialogMessage(order.getErrors());
		mAlert.setTitle("Error !");
		mAlert.setPositiveButtonListener(positiveListener);
		mAlert.showDialog();

	}
	private void HandleFailureErrors(String response){
		Gson gson=new Gson();
		ErrorList errorList=gson.fromJson(response, ErrorList.class);
		for(ListIterator<ResponseError> errors=errorList.getErrors().listIterator();errors.hasNext();){
			ResponseError reError=errors.next();
			// Codes are compared ignoring case here, and the not-deliverable code is rewritten as
			// well, unlike in the success-path handler.
			if(reError.getErrorCode().equalsIgnoreCase(ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING) || reError.getErrorCode().equalsIgnoreCase(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING) || reError.getErrorCode().equalsIgnoreCase(ResponseError.ERROR_OUT_OF_STOCK)){
				errors.set(setOutOfStockError(reError));
			}
		}
		mAlert = new CustomAlertDialog(mContext);
		// An empty error list falls back to the generic payment error text.
		if(errorList.getErrors().size()>0){
			mAlert.setDialogMessage(errorList.getErrors());
		}else{
			mAlert.setDialogMessage(mContext.getResources().getString(R.string.payment_error));
		}
		mAlert.setTitle("Error !");
		mAlert.setPositiveButtonListener(positiveListener);
		mAlert.showDialog();	
	}
	private View.OnClickListener positiveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mController.setCartChanged(false);
			((Activity)mContext).finish();
		}
	};
	private ResponseError setOutOfStockError(ResponseError re){
		String [] str=re.getErrorMessage().split(":")[1].split(",");
		String [] str1=re.getErrorMessage().split(":");
		str1[1]=":";
		for(SubOrder subOrder :mOrderItem.getSubOrdersList()){
			for(int i=0;i<str.length;i++){

				if(subOrder.getCartItem().getCartItemId().trim().equals(str[i].trim())){

					// Each matching item adds its title, type and value, and a type of "NOITEM"
					// (trimmed, any case) is left out. For "Out of stock:12" with an item titled
					// "Tee", type "Size" and value "M", the result is "Out of stock:\nTee Size M".
					// With type NOITEM it is "Out of stock:\nTee  M".
					str1[1]=str1[1].concat("\n"+subOrder.getCartItem().getTitle()+" "+(subOrder.getCartItem().getType().trim().toString().equalsIgnoreCase("NOITEM")?"":subOrder.getCartItem().getType())+" "+subOrder.getCartItem().getValue());
				}
			}
		}
		// A new ResponseError is returned rather than the input being changed, and the caller puts
		// it into the list with ListIterator.set.
		ResponseError reWithCompleteErrorMessage=new ResponseError();
		reWithCompleteErrorMessage.setErrorCode(re.getErrorCode());
		reWithCompleteErrorMessage.setErrorMessage(str1[0]+str1[1]);
		return reWithCompleteErrorMessage;
	}

	private String setDialogMessage(List<ResponseError> errors){
		String dialogMessage="";
		for(ResponseError error:errors){
			dialogMessage=dialogMessage.concat(","+error.getErrorMessage());
		}
		return dialogMessage.substring(1);
	}

	private void startActivity(String orderId) {
		// FLAG_ACTIVITY_NO_ANIMATION suppresses the transition, and the order id travels under the
		// "orderId" extra key.
		Intent intent=new Intent(mContext, OrderCompleteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("orderId", orderId);
		mContext.startActivity(intent);
	}
}
