package com.lorretia.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small UI helpers shared by the screens: error toasts, snackbars, hiding the soft keyboard and a
 * whole-number check for display values.
 */
public class Utils {

    private static final String LOG_TAG = "Utils";

    private Utils() {
    }

    /**
     * Shows the message in a short toast. Nothing shows without a context or a message.
     */
    public static void showErrorToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message in a long snackbar at the bottom of the screen that holds the view. A view
     * that is not on screen, and so has no parent to host a snackbar, gets a toast instead.
     */
    public static void showSnackBar(View view, String message) {
        if (view == null || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            LogUtil.getInstance().logE(LOG_TAG, "showSnackBar() :: no parent for the snackbar", e);
            showErrorToast(view.getContext(), message);
        }
    }

    /**
     * Hides the soft keyboard of the activity, whichever view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null && activity.getWindow() != null) {
            focusedView = activity.getWindow().getDecorView();
        }
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * True when the text, ignoring surrounding spaces, is a whole number that fits an int, such as
     * "500" or "-20". Null, empty, "12.5" and "Rs 500" are not.
     */
    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
