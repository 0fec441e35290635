/*
 * Loads a payment page into a WebView by POSTing the payment request JSON, and watches the load
 * for errors, SSL problems and a 120-second timeout. The constructor stores its inputs and calls
 * getPaymentGateWay. That method shows a blocking progress dialog, then on the UI thread
 * configures the WebView, registers three JavaScript bridges and both clients, schedules the
 * timeout and posts the form. The progress dialog, timer and order are shared with the bridges,
 * and onPageFinished, showNetworkError and the timeout all work on the same timer. Failures go
 * through showNetworkError, which picks a dialog from mInitiatePaymentFlag and the connection
 * state; the dialog buttons finish the hosting Activity with a result.
 */
package com.lorretia.checkout.payment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lorretia.activity.R;
import com.lorretia.application.AppConfig;
import com.lorretia.common.ApiConstants;
import com.lorretia.entities.Order;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

/**
 * The context must be an Activity: every UI call casts it, so any other Context fails with
 * ClassCastException.
 */
class WebViewForPayment {

    private ProgressDialog progressDialog;
    private Context mContext;
    private String mPaymentRequestJsonString;
    private LinearLayout mEmptyViewLayout;
    /**
     * One Timer serves the whole instance; once a page finish or an error cancels it, it cannot
     * schedule another task.
     */
    private Timer mTimer;
    private Order mOrderItem;
    /**
     * When true, onPageFinished leaves the empty view and the progress dialog as they are.
     */
    private boolean mIsCashOnDelivery;
    /**
     * True when the last load error came from a URL containing PAY_JSP_PAGE, so setErrorMessage
     * warns that the order may already exist; it is cleared before each post and when My Orders is
     * tapped.
     */
    private boolean mInitiatePaymentFlag = false;


    public WebViewForPayment(Context context, LinearLayout parent, String paymentRequestJsonString, Order itemObject, boolean isCOD) {
        this.mContext = context;
        this.mPaymentRequestJsonString = paymentRequestJsonString;
        // temp_layout is looked up in the parent passed in, and is hidden once a non-COD page
        // finishes loading.
        mEmptyViewLayout = (LinearLayout) parent.findViewById(R.id.temp_layout);
        mTimer = new Timer();
        mOrderItem = itemObject;
        mIsCashOnDelivery = isCOD;
        // Starts the load at once, so constructing an instance is enough to begin payment.
        getPaymentGateWay(parent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.P)
    public void getPaymentGateWay(final LinearLayout parentLayout) {
        // The dialog is created before the runnable, so progressDialog is already set when the
        // bridges below receive it.
        HandleProgressDailog();
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WebView mWebview = (WebView) parentLayout.findViewById(R.id.payment_detail_web_view);
                mWebview.getSettings().setJavaScriptEnabled(true);
                mWebview.getSettings().setDomStorageEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    /**
                     * In 5.0+ We are blocking mix content mode for web page
                     */
                    mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                // Clearing the cache, disk files included, makes the payment page load fresh each
                // time.
                mWebview.clearCache(true);
                String buPostAgent = mWebview.getSettings().getUserAgentString();
                // Get the default user agent of Android
                buPostAgent = buPostAgent + " " + mContext.getString(R.string.user_agent);
                // Applying the user agent that we are using in our app.
                mWebview.getSettings().setUserAgentString(buPostAgent);
                // setting interfaces for our web view ..
                setJavaScriptInterfaces(mWebview);
                // set webview app like have chrome client call back ..
                setWebChromeClient(mWebview);
                // setting web view client like handle url load and redirection  ..
                setWebViewClient(mWebview);
                // Form body with one field; Uri.encode percent-escapes the JSON, e.g. {"a":1}
                // becomes %7B%22a%22%3A1%7D, so its braces, quotes and colons stay intact through
                // form decoding.
                String postData = "paymentJSON="
                        + Uri.encode(mPaymentRequestJsonString);
                LogUtil.getInstance().logI("Parameters", postData);
                MyTimerTask mMyTimerTask = new MyTimerTask();
                // When we start a request to server we start a timer for limit 120 second
                mInitiatePaymentFlag = false;
                // The task fires after 120000 ms = 120 s unless onPageFinished or showNetworkError
                // cancels the timer first; Timer.schedule throws IllegalStateException on a
                // cancelled timer, so calling getPaymentGateWay again after any finish or error
                // fails here.
                mTimer.schedule(mMyTimerTask, 120000);
                // The clients and bridges are already in place: this runnable runs on the UI
                // thread, so the nested runOnUiThread calls above ran immediately rather than
                // being queued.
                mWebview.postUrl(AppConfig.getCurrentConfiguration().getPayJSPUrl(), EncodingUtils.getBytes(postData, "BASE64"));
            }
        });
    }

    /**
     * We are creating a java script interface for jsp page so jsp page can call java methods from that.
     *
     * @param mWebview
     */
    private void setJavaScriptInterfaces(WebView mWebview) {
        // All three bridges share one dialog, WebView, timer and order, so any of them can stop
        // the spinner or timer this class also uses; each name becomes a window object for the
        // page's scripts and is added before postUrl so the posted page sees it.
        JavaScriptInterfacePayResponse payResponseJSI = new JavaScriptInterfacePayResponse(
                mContext, progressDialog, mWebview, mTimer, mOrderItem);
        mWebview.addJavascriptInterface(payResponseJSI, "callback");
        JSIPayDetailErrors payDetailErrors = new JSIPayDetailErrors(mContext, progressDialog, mWebview, mTimer, mOrderItem);
        mWebview.addJavascriptInterface(payDetailErrors, "errorCallback");
        JSIPayCancel payCancel = new JSIPayCancel(mContext, progressDialog, mWebview, mTimer, mOrderItem);
        mWebview.addJavascriptInterface(payCancel, "cancelCallback");
    }

    /**
     * Setting web view chrome client here for console log of js error .
     *
     * @param mWebview
     */
    private void setWebChromeClient(final WebView mWebview) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebview.setWebChromeClient(new WebChromeClient() {
                    public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
                        LogUtil.getInstance().logI("APP_TAG1", consoleMessage.message());
                        // Returning true marks the message as handled, so WebView does not log it
                        // a second time.
                        return true;
                    }
                });
            }
        });
    }

    private void setWebViewClient(final WebView mWebview) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                        LogUtil.getInstance().logI("ON_ERROR_TAG", failingUrl);
                        // A failure on the payment processor page means the request may have
                        // reached the server, so the error dialog then offers My Orders.
                        mInitiatePaymentFlag = failingUrl.contains(ApiConstants.PAY_JSP_PAGE);
                        showNetworkError();
                    }

                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        LogUtil.getInstance().logI("ON_SSL_ERROR_TAG", error.toString());
                        // The user sees a dialog only when both the failing resource URL and the
                        // current page URL contain the fixed host string; errors from any other
                        // host are cancelled without asking.
                        if (!TextUtils.isEmpty(error.getUrl()) && error.getUrl().contains("shop.example") && view.getUrl().contains("shop.example")) {
                            final CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
                            alertDialog.setDialogMessage(mContext.getResources().getString(R.string.notification_error_ssl_cert_invalid));
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButtonText("Continue");
                            alertDialog.setNegativeButtonText("Cancel");
                            alertDialog.setPositiveButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handler.cancel(); // Reject invalid SSL certificates
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.setNegativeButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel request.
                                    handler.cancel();
                                    alertDialog.dismiss();
                                    ((Activity) mContext).finish(); // Close WebView screen.
                                }
                            });
                            alertDialog.showDialog();
                        } else {
                            handler.cancel(); // Reject invalid certificates of other hosts
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        LogUtil.getInstance().logI(
                                "onPageFinished", url.toString());
                        if (!mIsCashOnDelivery) {
                            mEmptyViewLayout.setVisibility(View.GONE);
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                        // Any finished page, not only the payment page, stops the timeout.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                        LogUtil.getInstance().logI("APP_TAG", "loading resource: " + url);
                    }
                });
            }
        });
    }

    /**
     * Shared by load errors, the timeout and the My Orders button; it dismisses the dialog only
     * while it is showing, and a second cancel of the timer does nothing, so repeated calls are
     * harmless.
     */
    private void showNetworkError() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        setErrorMessage();
    }

    private void setErrorMessage() {
        // With the flag set, the user chooses between view cart and My Orders; with it clear, a
        // dialog appears only when offline, and when online the spinner is simply dismissed with
        // nothing else shown.
        if (mInitiatePaymentFlag) {
            CustomAlertDialog alertDialog = new CustomAlertDialog(mContext, "Your Order might have been placed. Please check under \"My Orders\" section.");
            alertDialog.setTitle("Network Error!");
            alertDialog.setPositiveButtonListener(positiveListner);
            alertDialog.setPositiveButtonText("view cart");
            alertDialog.setNegativeButtonListener(negativeListener);
            alertDialog.setNegativeButtonText("My Orders");
            alertDialog.showDialog();
        } else {
            if (!isOnline()) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(mContext, "Sorry Internet Connection is not available.");
                alertDialog.setTitle("Network Error!");
                alertDialog.setPositiveButtonListener(positiveListner);
                alertDialog.showDialog();
            }
        }


    }

    /**
     * View cart closes the payment screen with RESULT_CANCELED.
     */
    View.OnClickListener positiveListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((Activity) mContext).setResult(Activity.RESULT_CANCELED);
            ((Activity) mContext).finish();
        }
    };

    View.OnClickListener negativeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The flag is cleared first, so an offline tap leads showNetworkError to the
            // no-connection dialog instead of this one: flag false, isOnline false, "Sorry
            // Internet Connection is not available." shown.
            mInitiatePaymentFlag = false;
            if (isOnline()) {
                // Opens OrdersActivity, then finishes this Activity with RESULT_OK.
                startActivity();
                ((Activity) mContext).setResult(Activity.RESULT_OK);
                ((Activity) mContext).finish();
            } else {
                showNetworkError();
            }

        }
    };

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Online only when an active network exists and reports itself both available and
        // connected; with no active network the result is false.
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void HandleProgressDailog() {
        // Any exception while building or showing the dialog is printed and swallowed, so the page
        // load still proceeds.
        try {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Processing request...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's background thread, so it posts showNetworkError to the UI thread, where
     * dialogs must be created.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showNetworkError();
                }
            });
        }
    }

    private void startActivity() {
        Intent intent = new Intent(mContext, OrdersActivity.class);
        // NO_ANIMATION suppresses the window transition when the orders screen opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(intent);
    }


}
