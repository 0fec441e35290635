/*
 * Builds a titleless modal dialog in code: a horizontal row holding a spinning ProgressBar and a
 * message TextView, padded 16 dp on every side. setDialogMessage swaps the text while it shows.
 * The back key dismisses it only when cancelable is true, and a touch outside never does.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretia.utils.UiHelper;

/**
 * A small modal dialog with a spinner and a message, shown while the app waits for the server.
 */
public class ProgressDialog extends Dialog {
    private final TextView mMessageView;

    public ProgressDialog(Activity activity, String message, boolean cancelable) {
        super(activity);
        // Window features must be requested before setContentView, which is called later in this
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = UiHelper.dpToPx(16);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(activity));
        mMessageView = new TextView(activity);
        mMessageView.setPadding(padding, 0, 0, 0);
        mMessageView.setText(message);
        content.addView(mMessageView);
        setContentView(content);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    public void setDialogMessage(String message) {
        mMessageView.setText(message);
    }
}
