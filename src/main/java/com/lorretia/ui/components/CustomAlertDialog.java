/*
 * Wraps a titleless Dialog in a custom layout with an optional app-name title, a message or
 * progress view, and positive and negative buttons. Callers construct it, set texts and listeners,
 * then call showDialog. showDialog is where the stored listeners are actually attached: the
 * negative button appears only when a listener was set, and the positive button falls back to
 * dismissing the dialog. showProgressBar and hideProgressBar swap the message and button row for
 * the progress view and back.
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

import java.util.List;

public class CustomAlertDialog extends Dialog {
    private final TextView mDialogTitle;
    private Context mContext;
    private View mDialogAlertView;
    private TextView mDialogMessage;
    private TextView mDialogPositiveButton;
    private TextView mDialogNegativeButton;
    private TextView mProgressBarText;
    private View mProgressBarView;
    private View.OnClickListener mPositiveListener;
    /**
     * Null makes showDialog hide the negative button.
     */
    private View.OnClickListener mNegativeListener = null;

    public CustomAlertDialog(Context ctx) {
        this(ctx, "");
    }

    public CustomAlertDialog(Context ctx, String msg) {
        this(ctx, msg, true);
    }

    /**
     * When showTitle is false the title view is hidden; when true it shows the app name, prefixed
     * with two spaces as setTitle also does.
     */
    public CustomAlertDialog(Context ctx, String msg, boolean showTitle) {
        super(ctx);
        mContext = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialogAlertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_alert, null);
        mDialogTitle = (TextView) mDialogAlertView.findViewById(R.id.dialog_alert_title);
        mDialogMessage = (TextView) mDialogAlertView.findViewById(R.id.dialog_alert_message);
        mDialogPositiveButton = (TextView) mDialogAlertView.findViewById(R.id.positiveActionButton);
        mDialogNegativeButton = (TextView) mDialogAlertView.findViewById(R.id.negativeActionButton);
        mProgressBarView = mDialogAlertView.findViewById(R.id.progress_bar_animated);
        // Found inside the progress view, so this text shows and hides with that view.
        mProgressBarText = (TextView) mProgressBarView.findViewById(R.id.progress_bar_animated_text);
        mProgressBarView.setVisibility(View.GONE);

        mDialogMessage.setText(msg);
        if (showTitle){
            mDialogTitle.setVisibility(View.VISIBLE);
            mDialogTitle.setText("  " + ctx.getString(R.string.app_full_name));
        } else {
            mDialogTitle.setVisibility(View.GONE);
        }

        this.setContentView(mDialogAlertView);
        this.setCanceledOnTouchOutside(true);
    }

    public void setDialogMessage(String msg) {
        mDialogMessage.setText(msg);
    }

    /**
     * This overload takes a String, so a String argument selects it rather than Dialog's
     * setTitle(CharSequence). A plain CharSequence argument still reaches Dialog's version.
     */
    public void setTitle(String title) {
        mDialogTitle.setText("  " + title);
    }

    public void setProgressBarText(String progressBarText) {
        mProgressBarText.setText(progressBarText);
    }

    public void setDialogMessage(List<ResponseError> responseErrorList){

        String msg = getErrorMsgFromList(responseErrorList);
        mDialogMessage.setText(msg);

    }

    /**
     * Joins every error message, each followed by ".\n". For the messages "A" and "B" the result
     * is "A.\nB.\n", and an empty list gives an empty string. The list and its entries must be
     * non-null.
     */
    public String getErrorMsgFromList(List<ResponseError> responseErrorList) {
        String msg = "";
        for(ResponseError error : responseErrorList) {
            msg = msg.concat(error.getErrorMessage() + ".\n");
        }
        String errors[] = msg.split(":");
        if(errors.length > 1 && errors[1].length()>0 ){
            return msg;
        }
        return msg;
    }

    /**
     * This also hides the button row; hideProgressBar shows it again.
     */
    public void showProgressBar(){
        mProgressBarView.setVisibility(View.VISIBLE);
        mDialogMessage.setVisibility(View.GONE);
        mDialogAlertView.findViewById(R.id.merge_dialog_alert_button_layout).setVisibility(View.GONE);
    }

    /**
     * Restores the message and the button row that showProgressBar hid.
     */
    public void hideProgressBar(){
        mProgressBarView.setVisibility(View.GONE);
        mDialogMessage.setVisibility(View.VISIBLE);
        mDialogAlertView.findViewById(R.id.merge_dialog_alert_button_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Only stored; it reaches the button at the next showDialog call, so setting it while the
     * dialog is already showing has no effect until showDialog runs again.
     */
    public void setPositiveButtonListener(View.OnClickListener positiveListener) {
        mPositiveListener = positiveListener;
    }

    public View.OnClickListener getPositiveListener() {
        return mPositiveListener;
    }

    public void setNegativeButtonListener(View.OnClickListener negativeListener) {
        mNegativeListener = negativeListener;
    }

    public void setNegativeButtonText(String btnText) {
        mDialogNegativeButton.setText(btnText);
    }

    public void setPositiveButtonText(String btnText) {
        mDialogPositiveButton.setText(btnText);
    }

    /**
     * Reattaches the stored listeners on every call, so it can be called again after they change.
     * The call to show is skipped when the dialog is already visible.
     */
    public void showDialog() {
        try {
            if (mNegativeListener != null) {
                mDialogNegativeButton.setVisibility(View.VISIBLE);
                mDialogNegativeButton.setOnClickListener(mNegativeListener);
            } else {
                mDialogNegativeButton.setVisibility(View.GONE);
            }
            if (mPositiveListener != null)
                mDialogPositiveButton.setOnClickListener(mPositiveListener);
            else
                mDialogPositiveButton.setOnClickListener(mDefaultListener);
            if (!this.isShowing())
                this.show();
        } catch (Exception e) {
            // Exceptions, such as show failing because the owning activity's window is gone, are
            // printed and swallowed, so the caller gets no signal that the dialog did not appear.
            e.printStackTrace();
        }

    }

    /**
     * Public, and initialised before the constructor body runs, so it already exists whenever
     * showDialog needs it as the fallback.
     */
    public View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };




}
