/*
 * A Dialog holding a WebView and a progress bar, titled with the app name or shown with no title
 * bar. loadUrl loads a page into this dialog's WebView. loadUrlForCheckout instead loads the page
 * with the app's request headers into a new WebView shown in a separate AlertDialog.
 */
package com.lorretia.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.lorretia.activity.R;
import com.lorretia.features.StartupFeature;

import java.util.Map;

class WebViewDialog extends Dialog {

    private final View mProgressBar;
    private final WebView mWebView;
    private Context context;

    public WebViewDialog(Context context) {
        this(context, true);
        this.context = context;
    }

    public WebViewDialog(Context context, boolean showTitle) {
        super(context);
        this.context = context;
        if (showTitle) {
            setTitle(context.getString(R.string.app_full_name));
        } else {
            // requestWindowFeature has to be called before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);	
        }
        setContentView(R.layout.web_view_dialog);

        mWebView = (WebView) findViewById(R.id.web_view_dialog);
        mProgressBar = findViewById(R.id.progress_bar_animated);
        // The web view client receives the progress bar view.
        mWebView.setWebViewClient(new CustomWebViewClient(mProgressBar));
    }
    
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String,String> headers) {
        mWebView.loadUrl(url, headers);
    }

    /**
     * This dialog's own WebView and title are not used here. The AlertDialog is titled with the
     * app name and shown immediately.
     */
    public void loadUrlForCheckout(String url){
    	Map<String, String> stringMap = StartupFeature.getInstance().getApplicationHeaders();
    	WebView mWebViewLocal = new WebView(context);
    	mWebViewLocal.loadUrl(url, stringMap);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(context.getString(R.string.app_full_name));
    	builder.setView(mWebViewLocal);
    	builder.show();
    }
}
