/*
 * Shows the terms acceptance checkbox and a message in which the terms and privacy policy phrases
 * are tappable links. Each link opens a WebViewDialog for the URL given by UrlController. The
 * checkbox starts checked, and tapping anywhere on the section checks it again. isAccepted reports
 * its state and askToAccept shakes the view. updateView does nothing, since the content does not
 * depend on the order.
 */
package com.lorretia.checkout;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.Order;
import com.lorretia.ui.controllers.UrlController;
import com.lorretia.utils.ImageUtils;

public class TermsAndPolicyViewProvider extends RecyclerView.ViewHolder implements CheckoutActivity.ViewProvider {
    private View mView;
    private Activity mActivity;
    private CheckBox mTermsCb;

    public TermsAndPolicyViewProvider(View view, Activity activity) {
        super(view);
        mActivity = activity;
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }

    public boolean isAccepted() {
        return mTermsCb.isChecked();
    }

    public void askToAccept() {
        ImageUtils.applyShakeAnimation(mActivity, mView);
    }
    
    @Override
    public void prepare() {
        mTermsCb = (CheckBox)mView.findViewById(R.id.cb_checkout_terms_acceptance);
        TextView tv = (TextView)mView.findViewById(R.id.tv_checkout_terms_acceptance);
        final String fullMsg = mActivity.getString(R.string.by_placing_your_order);
        final String termsMsg = mActivity.getString(R.string.terms_and_conditions);
        final String policyMsg = mActivity.getString(R.string.privacy_policy);
        // Both phrases must occur in the full message. Otherwise indexOf returns -1 and the range
        // passed to setSpan below is invalid.
        SpannableString mspan = new SpannableString(fullMsg);
        ClickableSpan termsCS = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UrlController controller = new UrlController();
                String termsUrl = controller.getTermsUrl();
                displayContentDialog(termsMsg, termsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor is set before super because super uses it to color the text. Underline
                // is turned off after super because super turns it on.
                ds.linkColor = mActivity.getResources().
                        getColor(R.color.material_design_link_text_color);
                super.updateDrawState(ds);
                // underline turned off
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan policyCS = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                UrlController controller = new UrlController();
                String privacyUrl = controller.getPrivacyUrl();
                displayContentDialog(policyMsg, privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Same styling as the terms link: the link color is set before super and the
                // underline is removed after it.
                ds.linkColor = mActivity.getResources().
                        getColor(R.color.material_design_link_text_color);
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The box starts checked, so the order is accepted unless the user unchecks it.
        mTermsCb.setChecked(true);
        // Each span covers only the first occurrence of its phrase in the message.
        mspan.setSpan(termsCS, fullMsg.indexOf(termsMsg),
                (fullMsg.indexOf(termsMsg) + termsMsg.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mspan.setSpan(policyCS, fullMsg.indexOf(policyMsg),
                (fullMsg.indexOf(policyMsg) + policyMsg.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(mspan);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // Tapping the section only checks the box and never unchecks it.
        mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTermsCb.setChecked(true);
			}
		});

    }

    /**
     * The phrase text becomes the dialog title, and the page loads with checkout headers.
     */
    private void displayContentDialog(String termsMsg, String termsUrl) {
        WebViewDialog dialog = new WebViewDialog(mActivity);
        dialog.setTitle(termsMsg);
        dialog.loadUrlForCheckout(termsUrl);
    }

    @Override
    public void updateView(Order order) {

    }
}
