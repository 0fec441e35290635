/*
 * Shows an About screen with the app version and four collapsible policy sections, each backed by
 * a WebView. onCreate sets up the toolbar and version text, then loads all four WebViews through
 * setLinkClickEvents before attaching a toggle listener to each section's container. Each listener
 * flips its own boolean flag to show or hide its WebView, swaps the expand/collapse icon and logs
 * an analytics event. The InstaCouponController shake listener is registered in onResume,
 * unregistered in onPause and the controller is released in onDestroy.
 */
package com.lorretia.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.application.HS18Application;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.controllers.InstaCouponController;
import com.lorretia.ui.controllers.UrlController;
import com.lorretia.utils.JavaScriptInterfaceForYouTube;

public class AboutActivity extends AppCompatActivity {
	/**
	 * These containers are the tap targets; each listener looks up its WebView and icon inside the
	 * tapped container, so those views must be children of their container in the layout.
	 */
	private LinearLayout                    mReturnPolicyContainer;
	private LinearLayout                    mPrivacyPolicyContainer;
	private LinearLayout                    mRefundPolicyContainer;
	private LinearLayout                    mTermsPolicyContainer;
    private UrlController                   mUrlController;
	/**
	 * Each flag records whether its section is currently shown; all start false, so the first tap
	 * on a section makes its WebView visible.
	 */
	private boolean                         isReturnPolicyExpanded;
	private boolean                         isPrivacyPolicyExpanded;
	private boolean                         isRefundPolicyExpanded;
	private boolean                         isTermsConditionExpanded;
	private WebView                       	webView;
	private InstaCouponController           mInstaCouponController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("About");
		mInstaCouponController = new InstaCouponController(this);
		final String versionFormat = "Version %s";
		// The application's version string replaces %s, so the label always starts with "Version
		// ".
		String version = String.format(versionFormat, HS18Application.getInstance().getVersion());
		TextView appVersionText = (TextView) findViewById(R.id.version_number);
		appVersionText.setText(version);
		mUrlController = new UrlController();
		mReturnPolicyContainer = (LinearLayout) findViewById(R.id.return_policy_container);
		mPrivacyPolicyContainer = (LinearLayout) findViewById(R.id.privacy_policy_container);
		mRefundPolicyContainer = (LinearLayout) findViewById(R.id.refund_policy_container);
		mTermsPolicyContainer = (LinearLayout) findViewById(R.id.terms_conditions_policy_container);
		// WebViews are loaded before the listeners are attached, so every policy page starts
		// loading whether or not its section is ever expanded.
		setLinkClickEvents();
		mReturnPolicyContainer.setOnClickListener(returnPolicyClickListener());
		mRefundPolicyContainer.setOnClickListener(refundPolicyClickListener());
		mPrivacyPolicyContainer.setOnClickListener(privacyPolicyClickListener());
		mTermsPolicyContainer.setOnClickListener(termsConditionPolicyClickListener());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow goes through onBackPressed so it follows the same fragment back stack rule
		// as the hardware back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Pops a fragment while the back stack has entries; with an empty stack the activity
		// finishes directly.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		mInstaCouponController.registerShakeListener();
		GtmTracking.getInstance().trackScreen("About");
	}

	@Override
    protected void onPause() {
		// Unregistered before super.onPause, mirroring registration after super.onResume, so
		// shakes are only listened for while this screen is in the foreground.
		mInstaCouponController.unRegisterShakeListener();
		super.onPause();
	}

	private void setLinkClickEvents() {
		WebView returnPolicy = (WebView) findViewById(R.id.return_policy_webview);
		initWebViews(returnPolicy, mUrlController.getReturnPolicyUrl());
		WebView refundPolicy = (WebView) findViewById(R.id.refund_policy_webview);
		initWebViews(refundPolicy, mUrlController.getRefundPolicyUrl());
		WebView privacyPolicy = (WebView) findViewById(R.id.privacy_policy_webview);
		initWebViews(privacyPolicy, mUrlController.getPrivacyUrl());
		WebView termsCondition = (WebView) findViewById(R.id.terms_conditions_policy_webview);
		initWebViews(termsCondition, mUrlController.getTermsUrl());
	}

	/**
	 * Prepares one policy WebView: enables JavaScript and DOM storage, clears cache, form data and
	 * history, exposes a JavaScriptInterfaceForYouTube to page scripts under the name "callback",
	 * then loads the url with the application headers from StartupFeature.
	 */
	private void initWebViews(WebView view, final String url){
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setDomStorageEnabled(true);
		// Passing true also deletes the disk cache; WebView's cache is shared app-wide, so each of
		// the four calls clears it again.
		view.clearCache(true);
		view.clearFormData();
		view.clearHistory();
		view.addJavascriptInterface(new JavaScriptInterfaceForYouTube(this), "callback");
		view.loadUrl(url, StartupFeature.getInstance().getApplicationHeaders());
		// Links to the policy page's own host keep loading in the same WebView; links to any other
		// site open in the browser, so no outside page reaches the script interface above.
		view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// The url compared against is the one this WebView was loaded with, captured by
				// the closure; hosts differing only in letter case count as the same, so such
				// links return false and load in place.
				if (Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(link).getHost())) {
					return false;
				}
				// Returning true after firing the ACTION_VIEW intent cancels the load inside this
				// WebView.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				return true;
			}
		});
	}

	/**
	 * Each section has its own factory returning a fresh listener; all four follow one pattern and
	 * differ only in view ids, analytics event name and which flag they flip.
	 */
	private View.OnClickListener returnPolicyClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GtmTracking.getInstance().logEvent("returnPolicy");
				// Lookup is scoped to v, the tapped container, not the whole activity.
				WebView webview = (WebView) v.findViewById(R.id.return_policy_webview);
				ImageView imageView = (ImageView) v.findViewById(R.id.return_policy_icon);
				// Expanded hides the WebView and shows the expand icon; collapsed does the
				// reverse, and flipping the flag afterwards makes taps alternate.
				if (isReturnPolicyExpanded){
					webview.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.pdp_expand);
				}
				else{
					webview.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.pdp_collapse);
				}
				isReturnPolicyExpanded = !isReturnPolicyExpanded;
			}
		};
	}

	/**
	 * Refund section toggle; same show/hide rule as the return policy listener, driven by
	 * isRefundPolicyExpanded.
	 */
	private View.OnClickListener refundPolicyClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GtmTracking.getInstance().logEvent("refundPolicy");
				WebView webview = (WebView) v.findViewById(R.id.refund_policy_webview);
				ImageView imageView = (ImageView) v.findViewById(R.id.refund_policy_icon);
				if (isRefundPolicyExpanded){
					webview.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.pdp_expand);
				}
				else{
					webview.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.pdp_collapse);
				}
				isRefundPolicyExpanded = !isRefundPolicyExpanded;
			}
		};
	}

	/**
	 * Privacy section toggle, driven by isPrivacyPolicyExpanded.
	 */
	private View.OnClickListener privacyPolicyClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GtmTracking.getInstance().logEvent("privacyPolicy");
				WebView webview = (WebView) v.findViewById(R.id.privacy_policy_webview);
				ImageView imageView = (ImageView) v.findViewById(R.id.privacy_policy_icon);
				if (isPrivacyPolicyExpanded){
					webview.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.pdp_expand);
				}
				else{
					webview.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.pdp_collapse);
				}
				isPrivacyPolicyExpanded = !isPrivacyPolicyExpanded;
			}
		};
	}

	/**
	 * Terms and conditions toggle, driven by isTermsConditionExpanded.
	 */
	private View.OnClickListener termsConditionPolicyClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GtmTracking.getInstance().logEvent("termsAndConditions");
				WebView webview = (WebView) v.findViewById(R.id.terms_conditions_policy_webview);
				ImageView imageView = (ImageView) v.findViewById(R.id.terms_condition_policy_icon);
				if (isTermsConditionExpanded){
					webview.setVisibility(View.GONE);
					imageView.setImageResource(R.drawable.pdp_expand);
				}
				else{
					webview.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.pdp_collapse);
				}
				isTermsConditionExpanded = !isTermsConditionExpanded;
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The coupon controller is released after the framework's own teardown.
		mInstaCouponController.onDestroy();
	}
}
