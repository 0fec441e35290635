/*
 * Shows a list of sub-option names in a titleless dialog and reports the tapped position.
 * newInstance puts the names and the payment type in the fragment arguments and sets the selection
 * listener on the instance. onCreate reads the arguments, builds the content view, titles it by
 * payment type and binds the adapter. onCreateDialog then wraps that prebuilt view. A tap
 * dismisses the dialog, stores the position so it is highlighted next time, and calls the
 * listener.
 */
package com.lorretia.checkout.payment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentSubOptionDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    // instance creator constants
    private static final String KEY_SUB_OPTIONS_LIST = "sub_options";
    private static final String KEY_PAYMENT_TYPE = "payment_type";
    private List<String> mOptions;

    // standard dialog required variables
    private Activity mActivity;
    private View mContainer;

    // dialog specific variables
    private ListView mOptionsLv;
    /**
     * Held only in this field, not in the arguments, so an instance rebuilt from its arguments
     * alone has a null listener, which onItemClick allows.
     */
    private OnSubOptionSelectListener mOnSelectOptionListener;
    private SubOptionsAdapter mOptionsAdapter;
    private String mPaymentType;
    /**
     * Starts at 0, so the first row is highlighted before any choice is made.
     */
    private int mSelectedPosition;

    /**
     * standard PaymentSubOptionDialog instance creator
     */
    public static PaymentSubOptionDialog newInstance(List<String> bankList, OnSubOptionSelectListener onSelectBankListener, String paymentType) {
        Bundle args = new Bundle();
        // The list must be an ArrayList at run time for this cast; the sub-option provider passes
        // one.
        args.putStringArrayList(KEY_SUB_OPTIONS_LIST, (ArrayList<String>) bankList);
        args.putString(KEY_PAYMENT_TYPE, paymentType);

        PaymentSubOptionDialog dialog = new PaymentSubOptionDialog();
        dialog.setArguments(args);

        dialog.setOnSelectOptionListener(onSelectBankListener);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored here because onCreate inflates with this activity before any view exists.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mOptions = getArguments().getStringArrayList(KEY_SUB_OPTIONS_LIST);
            mPaymentType = getArguments().getString(KEY_PAYMENT_TYPE);
        }

        mOptionsAdapter = new SubOptionsAdapter();
        mContainer = View.inflate(mActivity, R.layout.dialog_select_option, null);

        TextView titleTv = (TextView) mContainer.findViewById(R.id.tv_dialog_select_option_title);
        // The constant is on the left so a null payment type falls through to the generic title.
        if (PaymentConstants.PaymentType.NETBANKING.getValue().equals(mPaymentType)) {
            titleTv.setText("Select Bank");
        } else if (PaymentConstants.PaymentType.CREDIT_CARDS.getValue().equals(mPaymentType)) {
            titleTv.setText("Select Credit Card");
        } else {
            titleTv.setText("Select Option");
        }

        mOptionsLv = (ListView) mContainer.findViewById(R.id.lv_options_list);
        mOptionsLv.setAdapter(mOptionsAdapter);
        mOptionsLv.setOnItemClickListener(this);
        // Scrolls the stored position to about mid-screen; for example, on a 1920 px tall screen
        // the row is placed 1920 / 2 - 100 = 860 px from the top.
        mOptionsLv.setSelectionFromTop(mSelectedPosition, DeviceUtils.getScreenHeightInPx(mActivity) / 2 - 100);

        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(mActivity);
        // The no-title feature must be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle("banking");
        // The content was built in onCreate, so onCreate must run before this, which the fragment
        // lifecycle ensures.
        dialog.setContentView(mContainer);
        return dialog;
    }

    public OnSubOptionSelectListener getOnSelectOptionListener() {
        return mOnSelectOptionListener;
    }

    void setOnSelectOptionListener(OnSubOptionSelectListener onSelectOptionListener) {
        mOnSelectOptionListener = onSelectOptionListener;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // The dialog is dismissed first; storing the position still matters because the provider
        // shows this same instance again.
        dismiss();
        view.setSelected(true);
        mSelectedPosition = position;

        if (mOnSelectOptionListener != null) {
            mOnSelectOptionListener.onSubOptionSelected(position);
        }
    }

    /**
     * callback for the selected sub option position
     */
    public interface OnSubOptionSelectListener {
        public void onSubOptionSelected(int pos);
    }

    /**
     * adapter for the sub option names list, uses String
     */
    class SubOptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return mOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0; only positions are used to pick a sub-option.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.row_payment_sub_options, parent, false);
            }

            // A freshly inflated row has no tag, so its holder is made once and then reused when
            // the row view is recycled.
            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.subOptionTv = (TextView) view.findViewById(R.id.tv_payment_sub_option);
                view.setTag(holder);
            }

            holder.subOptionTv.setText((String) getItem(position));
            // Both branches set selected state and background because a recycled view may still
            // carry another row's highlight.
            if (position == mSelectedPosition) {
                view.setSelected(true);
                view.setBackgroundColor(mActivity.getResources().getColor(R.color.list_item_selector_color));
            } else {
                view.setSelected(false);
                view.setBackgroundResource(R.drawable.list_item_selector_grey);
            }

            return view;
        }

        class ViewHolder {
            TextView subOptionTv;
        }
    }


}
