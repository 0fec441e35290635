/*
 * Shows a product option picker (colour, size, custom or another named type) as a list of radio
 * rows inside a fragment-hosted dialog, and reports the tapped row index to a listener.
 * newInstance packs the product, option type and preselected index into arguments. onCreate reads
 * them back, inflates the content view and builds the adapter from the product's option values.
 * onCreateDialog then wraps that prebuilt view and picks the title. onAttach must run before
 * onCreate because onCreate inflates through the stored activity, and the option type decides both
 * the title and how each row is drawn.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.entities.Product;
import com.lorretia.utils.ResourceUtils;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectOptionDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String KEY_PRODUCT_DETAIL = "product_detail";
    public static final String KEY_OPTION_TYPE = "options_type";
    private static final String KEY_SELECTED_POSITION = "selected_position";
    private OnTypeOptionSelectListener mOnSelectOptionListener;
    private Product mProductDetail;
    private String mOptionType;
    private View mContainer;
    private Activity mActivity;
    private ListView mOptionsLv;
    private OptionsAdapter mOptionsAdapter;
    /**
     * Index of the row shown as checked. The default of -1, also used when the argument is absent,
     * matches no position, so no row starts checked.
     */
    int mSelectedPosition = -1;

    /**
     * The listener is set on this instance rather than stored in the arguments, so only this
     * instance holds it. The product goes into the bundle as a Serializable.
     */
    public static SelectOptionDialog newInstance(List<String> colorlist,
                                                 Product product, String optionType,
                                                 OnTypeOptionSelectListener optionListener,
                                                 int selectedPosition) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PRODUCT_DETAIL, product);
        args.putString(KEY_OPTION_TYPE, optionType);
        args.putInt(KEY_SELECTED_POSITION, selectedPosition);
        SelectOptionDialog fragment = new SelectOptionDialog();
        fragment.setArguments(args);
        fragment.setOnSelectOptionListener(optionListener);
        return fragment;
    }

    /**
     * The framework uses this empty public constructor when it recreates the fragment, and state
     * then comes back only through the arguments.
     */
    public SelectOptionDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mProductDetail = (Product) getArguments().getSerializable(KEY_PRODUCT_DETAIL);
            mOptionType = getArguments().getString(KEY_OPTION_TYPE);
            mSelectedPosition = getArguments().getInt(KEY_SELECTED_POSITION, -1);
        }
        // The view is inflated here with no parent, not in onCreateView, because onCreateDialog
        // later installs this same view as the dialog content.
        mContainer = mActivity.getLayoutInflater().inflate(R.layout.dialog_select_option, null, false);
        mOptionsLv = (ListView) mContainer.findViewById(R.id.lv_options_list);
        // The adapter reads its rows from the product's item type value list, so the product
        // argument must be present by this point.
        mOptionsAdapter = new OptionsAdapter(mProductDetail);
        // The constant is the receiver, so a null option type skips the size-chart link instead of
        // throwing. Only for SIZE is the hidden size info label made visible and wired to open the
        // chart.
        if (Product.ProductItemType.SIZE.toString().equalsIgnoreCase(mOptionType)) {
            TextView sizeInfoTv = (TextView) mContainer.findViewById(R.id.tv_dialog_size_info);
            sizeInfoTv.setVisibility(View.VISIBLE);
            sizeInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    viewSizeChart();
                }
            });
        }
        mOptionsLv.setAdapter(mOptionsAdapter);
        mOptionsLv.setOnItemClickListener(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the product's size chart URL in a separate full-screen dialog attached to the
     * activity.
     */
    private void viewSizeChart() {
        ArrayList<String> optionList = new ArrayList<>();
        String sizeUrl = mProductDetail.getSizeChart();
        optionList.add(sizeUrl);
        SizeChartDialog sizeChart = new SizeChartDialog(mActivity);
        sizeChart.setUrl(sizeUrl);
        sizeChart.show();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mActivity);
        dialog.getWindow().requestFeature(DialogFragment.STYLE_NO_TITLE);
        dialog.setContentView(mContainer);
        TextView optionTitle = (TextView) mContainer.findViewById(R.id.tv_dialog_select_option_title);
        /*set color dialog title*/
        if (mOptionType.equalsIgnoreCase(Product.ProductItemType.COLOUR.toString())) {
            optionTitle.setText(mActivity.getString(R.string.select_color));
        }
        /*set size dialog title*/
        else if (mOptionType.equalsIgnoreCase(Product.ProductItemType.SIZE.toString())) {
            optionTitle.setText(mActivity.getString(R.string.select_size));
        }
        /*set custom dialog title*/
        else if (mOptionType.equalsIgnoreCase(Product.ProductItemType.CUSTOM.toString())) {
            optionTitle.setText(mActivity.getString(R.string.select));
        }
        /*set different type dialog title*/
        else if (!(TextUtils.isEmpty(mOptionType))) {
            optionTitle.setText(mActivity.getString(R.string.select_xxx, mOptionType));
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public OnTypeOptionSelectListener getOnSelectOptionListener() {
        return mOnSelectOptionListener;
    }

    public void setOnSelectOptionListener(OnTypeOptionSelectListener mOnSelectOptionListener) {
        this.mOnSelectOptionListener = mOnSelectOptionListener;
    }

    /**
     * Checks the tapped row's radio button, closes the dialog, then passes the row position on.
     * For example, tapping the third value passes 2, which indexes the same list the adapter
     * shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        ((RadioButton) v.findViewById(R.id.radio_button)).setChecked(true);
        // A dialog recreated by the system has no listener set, so the tap only closes it.
        dismiss();
        if (mOnSelectOptionListener != null) {
            mOnSelectOptionListener.onTypeOptionSelected(position);
        }
    }

    public interface OnTypeOptionSelectListener {
        public void onTypeOptionSelected(int position);
    }

    /**
     * Adapter over the product's option value strings. Each row is a radio button plus a text
     * label and, for colours, a swatch.
     */
    class OptionsAdapter extends BaseAdapter {
        List<String> mColorlist;

        public OptionsAdapter(Product pd) {
            mColorlist = pd.getItemTypeValueList();
        }

        @Override
        public int getCount() {
            return mColorlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mColorlist.get(position);
        }

        /**
         * Every row reports id 0, so the position is the only way to identify a row.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and the ViewHolder stored as the view tag avoids repeating the
            // three view lookups on reuse.
            if (convertView == null)
                convertView = mActivity.getLayoutInflater().inflate(R.layout.row_pdp_options_list, parent, false);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.sizeColorTv = (TextView) convertView.findViewById(R.id.tv_pdp_option_size);
                holder.swatchTv = (TextView) convertView.findViewById(R.id.tv_pdp_option_color);
                holder.selectedRadioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
                convertView.setTag(holder);
            }

            // Both branches are needed because a recycled row may still carry the checked state of
            // another position.
            if (mSelectedPosition == position) {
                holder.selectedRadioButton.setChecked(true);
            } else {
                holder.selectedRadioButton.setChecked(false);
            }
            // Only COLOUR rows get a swatch; every other type, including custom ones, is drawn as
            // plain text.
            if (mOptionType.equalsIgnoreCase(Product.ProductItemType.COLOUR.toString())) {
                setColorOptions(position, holder);
            } else {
                setSizeOptions(position, holder);
            }

            return convertView;

        }

        private void setSizeOptions(int position,
                                    ViewHolder holder) {
            holder.sizeColorTv.setText(mColorlist.get(position));
            holder.swatchTv.setVisibility(View.GONE);
        }

        private void setColorOptions(int position,
                                     ViewHolder holder) {
            // A result of -1 means no colour resource is known for this name. The swatch is then
            // made INVISIBLE, not GONE, so the row keeps its alignment with rows that do show a
            // swatch.
            int colorResource = ResourceUtils.getColorResource(mColorlist.get(position));
            holder.sizeColorTv.setText(mColorlist.get(position));
            if (colorResource != -1) {
                holder.swatchTv.setVisibility(View.VISIBLE);
                GradientDrawable gradientDrawable = UiHelper.getColorAndBorder(colorResource);
                holder.swatchTv.setBackgroundDrawable(gradientDrawable);
            } else
                holder.swatchTv.setVisibility(View.INVISIBLE);
        }

        class ViewHolder {
            TextView sizeColorTv;
            TextView swatchTv;
            RadioButton selectedRadioButton;
        }
    }
}
