/*
 * Title-less dialog that shows a message, an email input box and up to two action buttons under
 * the app name. The constructor inflates and fills the layout. Callers then set button texts and
 * listeners and call showDialog, which attaches the listeners at that moment, so listeners set
 * after showDialog take effect only on the next call. getEmailMessage reads whatever the user
 * typed.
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

public class RequiredEmailDialog extends Dialog {

    private final TextView mDialogTitle;
    private TextView mDialogMessage;
    private Context mContext;
    private View mDialogAlertView;
    private TextView mDialogPositiveButton;
    private TextView mDialogNegativeButton;
    private TextView mDialogEditText;

    private View.OnClickListener mNegativeListener = null;
    private View.OnClickListener mPositiveListener;

    public RequiredEmailDialog(Context context, String message) {

        super(context);

        mContext = context;
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialogAlertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_required_email, null);
        mDialogTitle = (TextView) mDialogAlertView.findViewById(R.id.dialog_alert_title);
        mDialogMessage = (TextView) mDialogAlertView.findViewById(R.id.dialog_alert_message);
        mDialogEditText = (EditText) mDialogAlertView.findViewById(R.id.dialog_alert_editbox);
        mDialogPositiveButton = (TextView) mDialogAlertView.findViewById(R.id.positiveActionButton);
        mDialogNegativeButton = (TextView) mDialogAlertView.findViewById(R.id.negativeActionButton);

        mDialogMessage.setText(message);
        // Two leading spaces are prepended to the application name in the heading.
        mDialogTitle.setText("  " + context.getString(R.string.app_full_name));
        setContentView(mDialogAlertView);
        setCanceledOnTouchOutside(true);
    }

    public String getEmailMessage(){
        return mDialogEditText.getText().toString();
    }

    /**
     * Used for the positive button when the caller gives no listener, so that button still closes
     * the dialog; a caller-supplied listener replaces it and must dismiss the dialog itself if
     * needed.
     */
    public View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }


    public View.OnClickListener getPositiveListener() {
        return mPositiveListener;
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    public void setNegativeButtonText(String setNegativeButtonText) {
        mDialogNegativeButton.setText(setNegativeButtonText);
    }

    public void setPositiveButtonText(String setPositiveButtonText) {
        mDialogPositiveButton.setText(setPositiveButtonText);
    }

    public void showDialog() {
        try {
            // The negative button is shown only when a listener was set; otherwise it is removed
            // from the layout.
            if (mNegativeListener!=null) {
                mDialogNegativeButton.setVisibility(View.VISIBLE);
                mDialogNegativeButton.setOnClickListener(mNegativeListener);
            } else {
                mDialogNegativeButton.setVisibility(View.GONE);
            }

            if (mPositiveListener != null) {
                mDialogPositiveButton.setOnClickListener(mPositiveListener);
            } else {
                mDialogPositiveButton.setOnClickListener(mDefaultListener);
            }
            // The isShowing guard stops repeated calls from showing an open dialog again; any
            // exception here is printed and swallowed, so the caller gets no signal if the dialog
            // failed to appear.
            if (!isShowing()) {
                show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
