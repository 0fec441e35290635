/*
 * Dialog fragment that lists option strings, each row with a radio button, and reports the tapped
 * row's position to a listener. newInstance stores the preselected position in the fragment
 * arguments but passes the options list and listener through fields. The lifecycle order matters:
 * onAttach keeps the activity, onCreate uses it to inflate the container and bind the list
 * adapter, and onCreateDialog wraps that container in a plain title-less dialog.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretia.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCancelledReasonDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private Activity mActivity;

    private static final String KEY_SELECTED_POSITION = "selected_position";
    private static final String KEY_PRODUCT_DETAIL = "product_detail";

    private ListView mOptionsLv;

    private List<String> mOptionsList = new ArrayList<String>();

    /**
     * Position shown as checked; -1 means none, and it matches no row.
     */
    int mSelectedPosition = -1;
    private View mContainer;
    private OnSelectListener mOnSelectOptionListener;

    public static SelectCancelledReasonDialog newInstance(List<String> options,
                                                          OnSelectListener onSelectOptionListener, int selectedPosition)
    {
        Bundle args = new Bundle();
        args.putInt(KEY_SELECTED_POSITION, selectedPosition);
        SelectCancelledReasonDialog toolTipDialog = new SelectCancelledReasonDialog();
        toolTipDialog.setArguments(args);
        // A null options list becomes an empty one, so the adapter's getCount never dereferences
        // null.
        toolTipDialog.setOptionsList(options == null ? new ArrayList<String>() : options);
        toolTipDialog.setOnSelectOptionListener(onSelectOptionListener);
        return toolTipDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        this.mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the preselected position from the arguments, with -1 (nothing checked) when the
        // key is absent.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mSelectedPosition = bundle.getInt(KEY_SELECTED_POSITION, -1);
        }

        // The container is inflated here, not in onCreateDialog, so onAttach must already have
        // supplied mActivity, and mContainer is ready before the dialog is built.
        mContainer = mActivity.getLayoutInflater().inflate(R.layout.dialog_select_cancelled_reason, null, false);

        mOptionsLv = (ListView) mContainer.findViewById(R.id.lv_options_list);
        mOptionsAdapter = new OptionsAdapter(mOptionsList);
        mOptionsLv.setAdapter(mOptionsAdapter);
        mOptionsLv.setOnItemClickListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mActivity);
        // The no-title feature is requested before setContentView, as the window requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mContainer);
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void setOptionsList(List<String> optionsList) {
        mOptionsList = optionsList;
    }

    private OptionsAdapter mOptionsAdapter;

    /**
     * The adapter reads the same list object that was handed to newInstance; no copy is made.
     */
    class OptionsAdapter extends BaseAdapter {
        List<String> itemTypeValueList;

        public OptionsAdapter(List<String> optionsList) {
            this.itemTypeValueList = optionsList;
        }

        @Override
        public int getCount() {
            return itemTypeValueList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemTypeValueList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is offered, and its child views
            // are cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.row_pdp_options_list, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.sizeColorTv = (TextView)convertView.findViewById(R.id.tv_pdp_option_size);
                holder.swatchTv = (TextView)convertView.findViewById(R.id.tv_pdp_option_color);
                holder.selectedRadioButton = (RadioButton)convertView.findViewById(R.id.radio_button);
                convertView.setTag(holder);
            }

            // Both branches are needed, because a recycled row can still carry the checked state
            // of the row it showed before.
            if (mSelectedPosition == position) {
                holder.selectedRadioButton.setChecked(true);
            } else {
                holder.selectedRadioButton.setChecked(false);
            }
            setSizeOptions(position, holder);
            return convertView;
        }

        private void setSizeOptions(int position, ViewHolder holder) {
            holder.sizeColorTv.setText(itemTypeValueList.get(position));
            // The row layout's second text is always hidden in this dialog.
            holder.swatchTv.setVisibility(View.GONE);
        }

        class ViewHolder {
            TextView sizeColorTv;
            TextView swatchTv;
            RadioButton selectedRadioButton;
        }
    }

    public void setOnSelectOptionListener(OnSelectListener onSelectOptionListener) {
        mOnSelectOptionListener = onSelectOptionListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped radio is checked as feedback, then the dialog is dismissed, and only after
        // that is the position passed on. mSelectedPosition is not updated here, and the listener
        // must be non-null.
        RadioButton radioButton = (RadioButton)view.findViewById(R.id.radio_button);
        radioButton.setChecked(true);
        dismiss();
        mOnSelectOptionListener.onOptionSelected(position);
    }

    public interface OnSelectListener {
        void onOptionSelected(int position);
    }
}
