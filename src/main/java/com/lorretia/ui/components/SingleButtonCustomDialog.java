/*
 * Shows a one-button alert dialog with an optional app-name title, a message that can be built
 * from server errors, and an inline progress state that swaps out the message and button. The
 * constructors chain down to the three-argument one, which inflates the layout and fills the
 * views. Callers then set text or a button listener and call showDialog, which wires the button
 * and shows the dialog.
 */
package com.lorretia.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.ResponseError;
import com.lorretia.utils.LogUtil;

import java.util.List;

/**
 * Custom dialog class.
 */
public class SingleButtonCustomDialog extends Dialog {
    private static final String TAG = "SingleButtonCustomDialog";
    private final TextView mDialogTitle;
    private Context mContext;
    private View.OnClickListener mPositiveListener = null;
    private TextView mDialogMessage;
    private TextView mDialogPositiveButton;
    private View mDialogAlertView;
    private View mProgressBarView;
    private TextView mProgressBarText;

    public SingleButtonCustomDialog(Context context) {
        // Starts with no message and, through the next constructor, a visible title.
        this(context, "");
    }

    public SingleButtonCustomDialog(Context context, String message) {
        this(context, message, true);
    }

    public SingleButtonCustomDialog(Context context, String message, boolean showTitle) {

        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated once; every setter below edits views inside this one layout.
        mDialogAlertView = LayoutInflater.from(mContext).inflate(R.layout.single_button_cutom_dialog, null);

        mDialogTitle = (TextView) mDialogAlertView.findViewById(R.id.dialog_alert_title);
        mDialogMessage = (TextView) mDialogAlertView.findViewById(R.id.dialog_alert_message);
        mDialogPositiveButton = (TextView) mDialogAlertView.findViewById(R.id.positiveActionButton);
        mProgressBarView = mDialogAlertView.findViewById(R.id.progress_bar_animated);
        mProgressBarText = (TextView) mProgressBarView.findViewById(R.id.progress_bar_animated_text);
        mProgressBarView.setVisibility(View.GONE);

        mDialogMessage.setText(message);
        if (showTitle) {
            mDialogTitle.setVisibility(View.VISIBLE);
            // Two leading spaces pad the title, the same padding setTitle applies.
            mDialogTitle.setText("  " + context.getString(R.string.app_full_name));
        } else {
            mDialogTitle.setVisibility(View.GONE);
        }

        setContentView(mDialogAlertView);

        // Tapping outside the dialog closes it without a button press.
        setCanceledOnTouchOutside(true);

    }

    public void setDialogMessage(String message) {
        mDialogMessage.setText(message);
    }

    public void setTitle(String title) {
        mDialogTitle.setText("  " + title);
    }

    public void setProgressBarText(String message) {
        mProgressBarText.setText(message);
    }

    /**
     * Set error message from a list of error.
     *
     * @param errorList - list of ResponseError
     */
    public void setDialogMessage(List<ResponseError> errorList) {
        String errorMsg = getErrorMsgFromList(errorList);
        mDialogMessage.setText(errorMsg);
    }

    /**
     * To populate error message from the error list.
     *
     * @param errorList - List of responseErrors
     * @return errorMessage - error string.
     */
    public String getErrorMsgFromList(List<ResponseError> errorList) {
        String errorMsg = "";
        // Each message gets ".\n" appended, so errors "A" and "B" become "A.\nB.\n", and an empty
        // list gives an empty string.
        for (ResponseError responseError : errorList) {
            errorMsg = errorMsg.concat(responseError.getErrorMessage() + ".\n");
        }
        if (errorMsg.split(":").length > 1 && errorMsg.split(":")[1].length() > 0) {
            return errorMsg;
        } else {
            return errorMsg;
        }
    }

    public void showProgressBar() {
        mProgressBarView.setVisibility(View.VISIBLE);
        mDialogMessage.setVisibility(View.GONE);
        // The button row is hidden here, and hideProgressBar shows it again.
        mDialogAlertView.findViewById(R.id.merge_dialog_alert_button_layout).setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        mProgressBarView.setVisibility(View.GONE);
        mDialogMessage.setVisibility(View.VISIBLE);
        mDialogAlertView.findViewById(R.id.merge_dialog_alert_button_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Set button listener - if this is setting then only that action will be
     * perform and dialog will not close
     *
     * @param mPositionListener
     */
    public void setPositiveButtonListener(
            View.OnClickListener mPositionListener) {
        // The listener is attached only inside showDialog, so a listener set after that call takes
        // effect on the next showDialog.
        this.mPositiveListener = mPositionListener;
    }

    public View.OnClickListener getPositiveListener() {
        return mPositiveListener;
    }

    public void setPositiveButtonText(String text) {
        mDialogPositiveButton.setText(text);
    }

    /**
     * Default button click: dismisses the dialog.
     */
    public View.OnClickListener mDefaultListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Set the listener for the button and show the dialog.
     */
    public void showDialog() {
        try {
            // A custom listener replaces the dismissing default, so it must dismiss the dialog
            // itself if it should close. show is skipped when the dialog is already showing, and
            // any exception while showing is logged rather than thrown.
            if (mPositiveListener != null) {
                mDialogPositiveButton.setOnClickListener(mPositiveListener);
            } else {
                mDialogPositiveButton.setOnClickListener(mDefaultListener);
            }

            if (!isShowing()) {
                show();
            }

        } catch (Exception e) {
            LogUtil.getInstance().logE(TAG, "Exception in showing dialog", e);
        }
    }
}
