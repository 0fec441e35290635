/*
 * Dialog for choosing one item of a product, such as a size or colour, and buying it at once. The
 * constructor inflates the layout into an AlertDialog, wires the cancel and Buy Now handlers, and
 * fills the title, option label and item list from the product. onItemClick and the adapter share
 * the selection state: mSelectedItemPosition holds the chosen row and mItemSelectedView holds the
 * radio currently showing it. The hosting activity must be a HomeActivity, since cancel and buy
 * both cast to it.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.cart.CartController;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.utils.Utils;

import java.util.List;

public class SelectItemDialog implements AdapterView.OnItemClickListener {

    private Product mProduct;

    private AlertDialog mInstaCouponDialog;
    private Activity mActivity;
    /**
     * Index into the product's item list; it stays -1 until the user taps a row.
     */
    private int mSelectedItemPosition = -1;
    private View mView;
    private ListView mItemsListView;
    private Button mBuyNowButton;

    private CartController mCartController;

    private TextView mProductTitleView;
    /**
     * Radio button of the row that currently shows the selected position, or null when that row is
     * off screen or nothing is selected; a new tap uses it to uncheck the old choice.
     */
    private RadioButton mItemSelectedView;
    private TextView mOptionsTitleView;
    private SingleButtonCustomDialog mErrorAddToCartDialog;

    public SelectItemDialog(Activity activity, Product product) {
        mActivity = activity;
        mProduct = product;
        mView = LayoutInflater.from(mActivity).inflate(R.layout.select_item_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(mView);
        mInstaCouponDialog = builder.create();
        mInstaCouponDialog.setCanceledOnTouchOutside(true);
        mBuyNowButton = (Button) mView.findViewById(R.id.button_buy_now);
        mItemsListView = (ListView) mView.findViewById(R.id.items_list_view);
        mProductTitleView = (TextView) mView.findViewById(R.id.product_title);
        mOptionsTitleView = (TextView) mView.findViewById(R.id.item_choice_label);

        mCartController = new CartController();

        // Cancelling, by the back key or a touch outside, tells the activity to reset its scan-buy
        // flag; dismissDialog after a purchase does not trigger this listener.
        mInstaCouponDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((HomeActivity) mActivity).resetScanBuyFlag();
            }
        });

        mBuyNowButton.setOnClickListener(mOnClickListener);

        // This runs last because it writes into the views looked up above.
        updateData();
    }


    public void showDialog() {
        mInstaCouponDialog.show();
        mInstaCouponDialog.setCanceledOnTouchOutside(true);
    }

    private void updateData() {
        setProductTitle(mProduct.getTitle(), mProduct.getId());
        updateTitleItemSelection(mProduct.getItemType());
        loadSubOptionsData();
    }

    private void updateTitleItemSelection(String itemType) {
        // The label follows the product's item type: null gives a generic prompt, the COLOUR or
        // SIZE enum names give specific ones, and any other value gives "Select Type:".
        if (itemType == null) {
            mOptionsTitleView.setText("Select Item:");
        } else {
            if (itemType.equals(Product.ProductItemType.COLOUR.toString())) {
                mOptionsTitleView.setText("Select Colour:");
            } else if (itemType.equals(Product.ProductItemType.SIZE.toString())) {
                mOptionsTitleView.setText("Select Size:");
            } else {
                mOptionsTitleView.setText("Select Type:");
            }
        }
        mOptionsTitleView.setVisibility(View.VISIBLE);
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_buy_now) {
                // Buying needs a tapped row; without one, only an error toast is shown and the
                // dialog stays open.
                if (mSelectedItemPosition == -1) {
                    Utils.showErrorToast(mActivity, "Please select an item");
                } else {
                    int productItemPosition = mSelectedItemPosition == -1 ? 0 : mSelectedItemPosition;
                    // The chosen item is bought as one unit tagged with SCAN as its source, and
                    // then the dialog closes.
                    ProductItem productItem = mProduct.getItems().get(productItemPosition);
                    ((HomeActivity)mActivity).quickBuy(mProduct, productItem, 1, "SCAN", "", "SCAN");
                    dismissDialog();
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        radioButton.setChecked(true);
        // The previously tracked radio is unchecked only when a different row was tapped, so
        // tapping the same row again leaves it checked.
        if (mItemSelectedView != null && mSelectedItemPosition != position) {
            mItemSelectedView.setChecked(false);
        }

        mSelectedItemPosition = position;
        mItemSelectedView = radioButton;
    }

    private void loadSubOptionsData() {
        OptionsAdapter optionsAdapter = new OptionsAdapter(mProduct);
        mItemsListView.setAdapter(optionsAdapter);
        mItemsListView.setOnItemClickListener(this);
    }

    private void setProductTitle(String title, String sku) {
        // The product id is passed as the sku argument, so the heading reads "title - id".
        mProductTitleView.setText(title + " - " + sku);
        mProductTitleView.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener positiveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mErrorAddToCartDialog.dismiss();
            ((HomeActivity) mActivity).getHomeFragmentHelper().startCartFragment();
        }
    };


    public void dismissDialog() {
        // Dismisses only while showing, so repeated calls do nothing.
        if (mInstaCouponDialog.isShowing()) {
            mInstaCouponDialog.dismiss();
        }
    }

    class OptionsAdapter extends BaseAdapter {
        List<ProductItem> itemTypeValueList;

        public OptionsAdapter(Product productDetail) {
            // Holds the product's own item list, so positions here match the indexes Buy Now uses.
            this.itemTypeValueList = productDetail.getItems();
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
            // Every row reports id 0; only positions are used.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled and their child views cached in a ViewHolder tag, so setOptions
            // must rewrite both the text and the checked state every time.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.row_product_item_list, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.itemTv = (TextView) convertView.findViewById(R.id.tv_pdp_option_size);
                holder.selectedRadioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
                convertView.setTag(holder);
            }

            setOptions(position, holder);
            return convertView;
        }

        private void setOptions(int position, ViewHolder holder) {
            holder.itemTv.setText(itemTypeValueList.get(position).getTypeValue());
            // Keeps mItemSelectedView on whichever recycled radio now shows the selected position.
            // If position 2 is selected and its row view is reused for position 9 while scrolling,
            // this unchecks it and clears the reference; scrolling back to 2 sets the reference
            // again.
            boolean selected = position == mSelectedItemPosition;
            holder.selectedRadioButton.setChecked(selected);
            if (selected) {
                mItemSelectedView = holder.selectedRadioButton;
            } else if (mItemSelectedView == holder.selectedRadioButton) {
                mItemSelectedView = null;
            }
        }

        class ViewHolder {
            TextView itemTv;
            RadioButton selectedRadioButton;
        }
    }
}
