/*
 * Shows a titleless order-by-phone dialog for a product or TV offer, and places a call through
 * UiHelper when the positive button is tapped. The constructor inflates the layout, fills every
 * text, wires both buttons and sets the content view, so the instance is ready to show right after
 * construction. The number shown to the user and the number dialled are passed in separately, so
 * they can differ.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.utils.UiHelper;

public class ClickToCallDialog extends Dialog {
    private Activity mContext;
    private TextView mDialogProductCode;
    private TextView mDialogCallHelpText;
    private TextView mDialogCallValue;
    private View mDialogAlertView;
    private TextView mDialogPositiveButton;
    private TextView mDialogNegativeButton;
    private View mProgressBarView;
    private String mPhoneNo;
    private String mDisplayPhoneNo;
    private String mProductCode;

    /**
     * productCode must be non-null. An empty code hides the code line and uses the TV help text;
     * any other code shows the formatted code with the product-page help text.
     */
    public ClickToCallDialog(Activity ctx, String productCode, String phNo, String displayPhNo) {
        super(ctx);
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = ctx;
        mPhoneNo = phNo;
        mDisplayPhoneNo = displayPhNo;
        mProductCode = productCode;


        // Inflated with a null parent because there is no container yet, so the root's XML layout
        // params are dropped.
        mDialogAlertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pdp_call, null);
        mDialogProductCode = (TextView) mDialogAlertView.findViewById(R.id.dialog_pdp_code);
        mDialogCallHelpText = (TextView) mDialogAlertView.findViewById(R.id.dialog_pdp_call_help_text);
        mDialogCallValue = (TextView) mDialogAlertView.findViewById(R.id.dialog_pdp_orderby_phone_value);
        mDialogCallValue.setText(mContext.getString(R.string.call_now) + " " + mDisplayPhoneNo + " " + mContext.getString(R.string.open_24_hrs));

        if (mProductCode.length() > 0) {
            mDialogProductCode.setVisibility(View.VISIBLE);
            mDialogProductCode.setText(UiHelper.getProductCode(mProductCode));
            mDialogCallHelpText.setText(mContext.getString(R.string.call_help_text_pdp));
        } else {
            mDialogProductCode.setVisibility(View.GONE);
            mDialogCallHelpText.setText(mContext.getString(R.string.call_help_text_tv));
        }

        mDialogPositiveButton = (TextView) mDialogAlertView.findViewById(R.id.positiveActionButton);
        mDialogPositiveButton.setText(mContext.getString(R.string.pdp_click_to_call));
        // Field initialisers run right after super(ctx) and before this body, so both listener
        // fields are already set when they are attached here.
        mDialogPositiveButton.setOnClickListener(mPositiveListener);

        mDialogNegativeButton = (TextView) mDialogAlertView.findViewById(R.id.negativeActionButton);
        mDialogNegativeButton.setText(mContext.getString(R.string.cancel));
        mDialogNegativeButton.setVisibility(View.VISIBLE);
        mDialogNegativeButton.setOnClickListener(mNegativeListener);

        mProgressBarView = mDialogAlertView.findViewById(R.id.progress_bar_animated);
        // The shared dialog layout contains a progress view that this dialog does not use, so it
        // is hidden.
        mProgressBarView.setVisibility(View.GONE);

        TextView mDialogTitle = (TextView) mDialogAlertView.findViewById(R.id.dialog_alert_title);
        mDialogTitle.setText(mContext.getString(R.string.order_by_phone_title));

        this.setContentView(mDialogAlertView);
        // Tapping outside the dialog closes it, just as the cancel button does.
        this.setCanceledOnTouchOutside(true);
    }

    private View.OnClickListener mPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing here dismisses the dialog after the call is started.
            UiHelper.initiateCall(mContext, mPhoneNo);
        }
    };

    private View.OnClickListener mNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
