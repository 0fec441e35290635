/*
 * Shows customer-support contact options: a call row whose numbers come from StartupFeature, a
 * tracking-call row and an email row. All three use one click listener that dispatches by view id.
 * The call row is hidden unless both the dial number and the display number are non-empty. A tap
 * opens the dialer or an email chooser, and if launching fails an alert dialog says so. The
 * InstaCouponController shake listener is registered in onPostResume and unregistered in onPause,
 * and the controller's onDestroy runs after the activity's.
 */
package com.lorretia.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.features.StartupFeature;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.controllers.InstaCouponController;
import com.lorretia.utils.LogUtil;

/**
 * The activity shows the customer support call number, tracking number and email id,
 * to contact customer support.
 */
public class CustomerSupportActivity extends AppCompatActivity {

    private TextView mCallView;
    private TextView mTrackView;
    private TextView mEmailView;
    private InstaCouponController mInstaCouponController;
    private String mCustomerCareCallNo;
    private String mCustomerCareCallDisplayNo;

    /**
     * One listener serves all three rows, chosen by view id; an id with no case does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hs18SupportCall: {
                    initiateCall();
                    break;
                }
                case R.id.hs18SupportTrack: {
                    initiateTrackCall();
                    break;
                }
                case R.id.hs18SupportEmail:
                    initiateMail();
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_support_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Customer Support");
        mCallView = (TextView) findViewById(R.id.hs18SupportCall);
        mTrackView = (TextView) findViewById(R.id.hs18SupportTrack);
        mEmailView = (TextView) findViewById(R.id.hs18SupportEmail);

        // Two numbers are kept: mCustomerCareCallNo is what gets dialled,
        // mCustomerCareCallDisplayNo is only the text shown on the row.
        mCustomerCareCallNo = StartupFeature.getInstance().getSupportCallNo();
        mCustomerCareCallDisplayNo = StartupFeature.getInstance().getSupportDisplayCallNo();
        // If either number is empty the row is GONE and cannot be tapped, so initiateCall is only
        // reached when both numbers are non-empty.
        if (!mCustomerCareCallNo.equals("") && !mCustomerCareCallDisplayNo.equals("")) {
            mCallView.setVisibility(View.VISIBLE);
            mCallView.setText(mCustomerCareCallDisplayNo);
        } else {
            mCallView.setVisibility(View.GONE);
        }
        // Created before onPostResume so the shake listener has a controller to register with.
        mInstaCouponController = new InstaCouponController(this);
        attachClickListeners();

        TrackingFeature.getInstance().sendViewEvent(this, "CustomerSupportView");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Customer_support");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes this activity directly and reports the item as handled; other items return
        // false.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Pairs with the unregister in onPause, so shake detection is active only while the screen
        // is resumed.
        mInstaCouponController.registerShakeListener();
    }

    @Override
    protected void onPause() {
        mInstaCouponController.unRegisterShakeListener();
        super.onPause();
    }

    private void attachClickListeners() {
        mCallView.setOnClickListener(onClickListener);
        mTrackView.setOnClickListener(onClickListener);
        mEmailView.setOnClickListener(onClickListener);
    }

    /**
     * Initiates the Telephone dialler for making calls to customer support
     * phone number.
     */
    private void initiateCall() {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call; failing to launch it, for example with no dialer available, leads
            // to the alert below.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + mCustomerCareCallNo));
            startActivity(dialIntent);
        } catch (Exception error) {
            LogUtil.getInstance().logE("CallInit", "CALL: ", error);
            error.printStackTrace();
            final CustomAlertDialog dialog = new CustomAlertDialog(
                    CustomerSupportActivity.this);
            dialog.setDialogMessage(getString(R.string.error_init_call));
            dialog.show();
        }
    }

    /**
     * Initiates the Telephone dialler for making calls to the tracking
     * support phone number.
     */
    private void initiateTrackCall() {
        try {
            // The tracking number comes from a string resource and is trimmed so stray whitespace
            // does not end up in the tel: URI.
            String phoneNo = getString(R.string.support_track_no).trim();
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + phoneNo));
            startActivity(dialIntent);
        } catch (Exception error) {
            LogUtil.getInstance().logE("CallInit", "CALL: ", error);
            error.printStackTrace();
            final CustomAlertDialog dialog = new CustomAlertDialog(
                    CustomerSupportActivity.this);
            dialog.setDialogMessage(getString(R.string.error_init_call));
            dialog.show();
        }
    }

    /**
     * Initiates the email client for sending the mails.
     */
    private void initiateMail() {

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward email apps, and the chooser is titled
        // with the app's full name.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                getString(R.string.support_email_id).trim()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.support_email_subject));
        emailIntent
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.support_email_body));
        try {
            startActivity(Intent.createChooser(emailIntent,
                    getString(R.string.app_full_name)));
        } catch (Exception error) {
            LogUtil.getInstance().logE("CustomerSupportActivity", "MAIL: ", error);
            final CustomAlertDialog dialog = new CustomAlertDialog(
                    CustomerSupportActivity.this);
            dialog.setDialogMessage(getString(R.string.support_email_not_configured));
            dialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstaCouponController.onDestroy();
    }
}
