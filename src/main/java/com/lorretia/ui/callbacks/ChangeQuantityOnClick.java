/*
 * Steps an order quantity in a popup down toward 1 and up toward a maximum, using one listener for
 * both the decrease and increase image views. The constructor writes the start value and disables
 * any button already at its limit; each click reads the value back from the quantity text view, so
 * that text is the only record of the count.
 */
package com.lorretia.ui.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;

public class ChangeQuantityOnClick implements View.OnClickListener {

    private View mCompleteView;
    /**
     * Upper bound for the count; increase is disabled once the shown value reaches it.
     */
    private int mMaxOrderableQuantity;

    public ChangeQuantityOnClick(int initialQuantity, View view, int maxOrderableQuantity) {


        mMaxOrderableQuantity = maxOrderableQuantity;
        mCompleteView = view;

        TextView tv = (TextView) view.findViewById(R.id.addCart_popup_quantity_tv);
        tv.setText(String.valueOf(initialQuantity));
        if (initialQuantity == 1)
            ((ImageView) view.findViewById(R.id.addCart_popup_quantity_decrease_iv)).setEnabled(false);
        if (maxOrderableQuantity == initialQuantity)
            ((ImageView) view.findViewById(R.id.addCart_popup_quantity_increase_iv)).setEnabled(false);

    }


    @Override
    public void onClick(View v) {
        TextView tv = (TextView) mCompleteView.findViewById(R.id.addCart_popup_quantity_tv);
        ImageView decreaseIV = (ImageView) mCompleteView.findViewById(R.id.addCart_popup_quantity_decrease_iv);
        ImageView increaseIV = (ImageView) mCompleteView.findViewById(R.id.addCart_popup_quantity_increase_iv);
        switch (v.getId()) {
            case R.id.addCart_popup_quantity_decrease_iv:

                // Parses the shown text, so it must hold a plain integer or parseInt throws
                // NumberFormatException.
                int count = Integer.parseInt(tv.getText().toString());
                count = count - 1;

                // At zero or below, the text is left unchanged and only the buttons are updated.
                if (count <= 0) {
                    decreaseIV.setEnabled(false);
                    increaseIV.setEnabled(true);
                } else {
                    decreaseIV.setEnabled(true);
                    increaseIV.setEnabled(true);
                    tv.setText(String.valueOf(count));
                    // Looks one step further: showing 2 and clicking gives 1, and 1 - 1 = 0
                    // disables decrease, so the count never goes below 1 this way.
                    count = count - 1;
                    if (count <= 0) decreaseIV.setEnabled(false);
                }
                break;
            case R.id.addCart_popup_quantity_increase_iv:

                int count1 = Integer.parseInt(tv.getText().toString());
                if (count1 < mMaxOrderableQuantity) {
                    increaseIV.setEnabled(true);
                    decreaseIV.setEnabled(true);
                    count1 = count1 + 1;
                    tv.setText(String.valueOf(count1));
                    // With a maximum of 5, clicking at 4 shows 5 and disables increase.
                    if (count1 >= mMaxOrderableQuantity) increaseIV.setEnabled(false);
                } else {
                    increaseIV.setEnabled(false);
                    decreaseIV.setEnabled(true);
                }
                break;
        }
    }
}
