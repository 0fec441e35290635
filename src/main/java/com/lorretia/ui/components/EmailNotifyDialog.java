/*
 * A dialog with no title, one editable text field and a positive button, carrying a product and a
 * product id for the caller to read back later. Callers may set the field text, the button label
 * and a click listener, then call showDialog. showDialog binds the caller's listener to the
 * button, or a listener that only dismisses the dialog when none was set. The listener is attached
 * only inside showDialog, so a listener set after showing takes effect only on the next showDialog
 * call.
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
import com.lorretia.entities.ProductItem;

public class EmailNotifyDialog extends Dialog {

    private Context mContext;
    private View mDialogAlertView;
    private EditText mDialogEditText;
    private TextView mDialogPositiveButton;
    private ProductItem productItem;
    private String productId;
    private View.OnClickListener mPositiveListener = null;

    public EmailNotifyDialog(Context context, ProductItem productItem, String productId) {
        super(context);
        this.mContext = context;
        this.productId = productId;
        this.productItem = productItem;
        // Android requires window features to be requested before setContentView runs, or it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated with no parent, so the parent applies no layout params to its
        // root.
        mDialogAlertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_email_notify, null);
        mDialogEditText = (EditText) mDialogAlertView.findViewById(R.id.email_invoice_edit_box);
        mDialogPositiveButton = (TextView) mDialogAlertView.findViewById(R.id.positiveActionButton);
        setContentView(mDialogAlertView);
        setCanceledOnTouchOutside(true);
    }

    public String getProductId() {
        return productId;
    }

    public ProductItem getProductItem() {
        return productItem;
    }

    public void setEmailId(String invoiceId) {
            mDialogEditText.setText(invoiceId);
    }

    public String getEmailId() {
        return mDialogEditText.getText().toString();
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public View.OnClickListener getPositiveListener(){
        return mPositiveListener;
    }

    public void setPositiveButtonText(String text) {
        mDialogPositiveButton.setText(text);
    }
    /**
     * showDialog falls back to this listener when no positive listener has been set; it only
     * closes the dialog.
     */
    public View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    public void showDialog() {
        try {
            if (mPositiveListener != null){
                mDialogPositiveButton.setOnClickListener(mPositiveListener);
            } else {
                mDialogPositiveButton.setOnClickListener(mDefaultListener);
            }
            // Prevents a second show of a visible dialog, but the listener is still re-bound on
            // every call.
            if (!isShowing())
                this.show();
        } catch (Exception e ){
            e.printStackTrace();
        }
    }
}
