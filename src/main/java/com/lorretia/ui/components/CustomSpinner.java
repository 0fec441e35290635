package com.lorretia.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The item type spinner of the add-to-cart dialog. It behaves as a plain Spinner, with a prompt as
 * its first entry supplied by the adapter; as its own type the dialog layout can name it.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
