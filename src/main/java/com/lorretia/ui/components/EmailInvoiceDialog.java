/*
 * Shows a titleless dialog with an email field and a single action button for sending an invoice.
 * The caller fills and reads the email through setEmailId and getEmailId, reads back the service
 * URL it passed in, and calls showDialog. showDialog attaches the stored positive listener, or, if
 * none was set, a listener that only dismisses the dialog.
 */
package com.lorretia.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretia.activity.R;

public class EmailInvoiceDialog extends Dialog {
    private Context mContext;
    private View mDialogAlertView;
    private TextView mDialogPositiveButton;
    private View.OnClickListener mPositiveListener = null;
    private EditText mDialogEditText;
    /**
     * Kept only so the caller can read it back through getServiceUrl; nothing in this class uses
     * it.
     */
    private String serviceUrl;

    public EmailInvoiceDialog(Context context, String serviceUrl){
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.serviceUrl = serviceUrl;

        mDialogAlertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_email_invoice, null);
        mDialogEditText = (EditText) mDialogAlertView.findViewById(R.id.email_invoice_edit_box);
        mDialogPositiveButton = (TextView) mDialogAlertView.findViewById(R.id.positiveActionButton);

        this.setContentView(mDialogAlertView);
        this.setCanceledOnTouchOutside(true);
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setEmailId(String msg) {
        mDialogEditText.setText(msg);
    }

    public String getEmailId(){
        // Returns whatever is currently typed, with no trimming or checks, so the caller must
        // validate it.
        return mDialogEditText.getText().toString();
    }

    public void setPositiveButtonListener(View.OnClickListener positiveListener) {
        // Takes effect at the next showDialog call, not immediately.
        mPositiveListener = positiveListener;
    }
    public View.OnClickListener getPositiveListener() {
        return mPositiveListener;
    }
    public void setPositiveButtonText(String btnText) {
        mDialogPositiveButton.setText(btnText);
    }
    public void showDialog() {
        try {
            if (mPositiveListener != null)
                mDialogPositiveButton.setOnClickListener(mPositiveListener);
            else
                mDialogPositiveButton.setOnClickListener(mDefaultListener);
            // Skipping show when the dialog is already visible lets showDialog be called again
            // just to swap the listener.
            if (!this.isShowing())
                this.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
