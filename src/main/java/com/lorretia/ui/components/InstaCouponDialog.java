/*
 * Shows a product picker dialog and then calls HomeActivity.quickBuy for one unit of the chosen
 * product item. It runs in two modes: coupon mode reads its products and coupon text from
 * InstaCouponDetails and passes the coupon code on, while scan-buy mode gets a bare product list
 * and shows a different title. Each constructor sets the mode and list, initViews builds the
 * AlertDialog, and updateData lays out the first stage: a single product goes straight to its item
 * options, and several products show a product list first. The redeem button's label acts as the
 * stage switch, and the selection fields are shared by the list click handlers, the adapters and
 * both buttons, with the back button clearing them. The activity passed in must be a HomeActivity,
 * because the cancel, cart and buy paths cast to it.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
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
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.Product;
import com.lorretia.entities.ProductItem;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.utils.Utils;

import java.util.List;

public class InstaCouponDialog implements AdapterView.OnItemClickListener {
    private View mInstaCouponLayout;
    private AlertDialog mInstaCouponDialog;
    private Button mRedeemButton;
    private Activity mActivity;
    private CartController mCartController;
    private ListView mProductsListView;
    private ListView mItemsListView;
    private TextView mProductTitleView;
    private Product mSelectedProduct;
    private List<Product> mProductList;
    private InstaCouponDetails mInstaCouponDetails;
    private TextView mCouponCodeTextView;
    private TextView mCouponHelpTextView;
    private Button mBackButton;
    private TextView mOptionsTitleView;
    private SingleButtonCustomDialog mErrorAddToCartDialog;
    private RadioButton mItemSelectedView;
    /**
     * Index into the selected product's item list; -1 means no item row has been tapped yet.
     */
    private int mSelectedItemPosition = -1;
    private RadioButton mProductSelectedView;
    /**
     * True while the item stage is shown; updateButtonsView reads it to pick the button labels and
     * show the back button.
     */
    private boolean isSubItemSelection = false;
    /**
     * Written only by hasSubItemsInProductList as a side effect of its check.
     */
    private boolean hasSubItems = false;

    /**
     * Set before initViews runs so that initViews can choose the scan-buy title and skip the
     * coupon text views.
     */
    private boolean isScanBuy = false;

    /**
     * Coupon mode: the product list comes from the coupon details, so instaCouponDetails must not
     * be null.
     */
    public InstaCouponDialog(Activity activity, InstaCouponDetails instaCouponDetails) {
        this.mActivity = activity;
        this.mInstaCouponDetails = instaCouponDetails;
        mProductList = mInstaCouponDetails.getProductsList();
        initViews();
        updateData(true);
    }

    /**
     * Scan-buy mode: the flag is set before initViews and updateData because both branch on it.
     */
    public InstaCouponDialog(Activity activity, List<Product> productList) {
        this.isScanBuy = true;
        this.mActivity = activity;
        this.mProductList = productList;
        initViews();
        updateData(true);
    }

    /**
     * Closes the add-to-cart error dialog and opens the cart screen through HomeActivity.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mErrorAddToCartDialog.dismiss();
            ((HomeActivity) mActivity).getHomeFragmentHelper().startCartFragment();
        }
    };

    private void initViews() {
        // The layout is inflated with no parent because the dialog becomes its container through
        // setView.
        mInstaCouponLayout = LayoutInflater.from(mActivity).inflate(R.layout.insta_coupon_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        dialogBuilder.setView(mInstaCouponLayout);
        mInstaCouponDialog = dialogBuilder.create();
        // Cancelling by an outside touch fires the cancel listener set below, which resets the
        // scan-buy flag on HomeActivity.
        mInstaCouponDialog.setCanceledOnTouchOutside(true);
        mRedeemButton = (Button) mInstaCouponLayout.findViewById(R.id.button_redeem);
        mBackButton = (Button) mInstaCouponLayout.findViewById(R.id.button_back);
        mProductsListView = (ListView) mInstaCouponLayout.findViewById(R.id.products_list_view);
        mItemsListView = (ListView) mInstaCouponLayout.findViewById(R.id.items_list_view);
        mProductTitleView = (TextView) mInstaCouponLayout.findViewById(R.id.product_title);
        mOptionsTitleView = (TextView) mInstaCouponLayout.findViewById(R.id.item_choice_label);
        // The coupon text views are looked up only in coupon mode, so they stay null in scan-buy
        // mode and must not be touched there.
        if (isScanBuy) {
            mInstaCouponLayout.findViewById(R.id.insta_coupon_title).setVisibility(View.GONE);
            mInstaCouponLayout.findViewById(R.id.scan_buy_title).setVisibility(View.VISIBLE);
        } else {
            mInstaCouponLayout.findViewById(R.id.insta_coupon_title).setVisibility(View.VISIBLE);
            mInstaCouponLayout.findViewById(R.id.scan_buy_title).setVisibility(View.GONE);
            mCouponCodeTextView = (TextView) mInstaCouponLayout.findViewById(R.id.insta_coupon_code);
            mCouponHelpTextView = (TextView) mInstaCouponLayout.findViewById(R.id.insta_coupon_help_text);
        }
        mCartController = new CartController();
        // mOnClickListener is a field initializer, so it is already assigned when the constructor
        // calls this method.
        mRedeemButton.setOnClickListener(mOnClickListener);
        mBackButton.setOnClickListener(mOnClickListener);
        // Only a cancel (back key or outside touch) reaches this listener; dismissDialog after a
        // purchase uses dismiss, which does not call it.
        mInstaCouponDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ((HomeActivity) mActivity).resetScanBuyFlag();
            }
        });
    }

    /**
     * The caller must call this after construction, since the constructors only build the dialog
     * and fill in its data.
     */
    public void showDialog() {
        mInstaCouponDialog.show();
        mInstaCouponDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * locationChanged is true on first build and false when the back button rebuilds the view, so
     * the coupon text is set only once.
     */
    private void updateData(boolean locationChanged) {
        if(locationChanged){
            // Scan-buy mode has no coupon details and no coupon text views, so this step is
            // skipped there.
            if(!isScanBuy) {
                updateCouponDetails();
            }
        }

        // Button labels are set before the lists because they depend only on isSubItemSelection
        // and the product list.
        updateButtonsView();

        // Example: a list with one product that has three sizes skips the product stage and shows
        // the three sizes at once; a single-item product shows only its title and the buy button.
        if (mProductList.size() == 1) {
            //single product. hide list. load item options if items size >1
            mProductsListView.setVisibility(View.GONE);
            mSelectedProduct = mProductList.get(0);
            setProductTitle(mSelectedProduct.getTitle(), mSelectedProduct.getId());
            if (mSelectedProduct.getItems().size() > 1) {
                updateTitleItemSelection(mSelectedProduct.getItemType());
                loadSubOptionsData();
                isSubItemSelection = true;
            } else {
                mOptionsTitleView.setVisibility(View.GONE);
            }
        } else {
            //multiple products. load products list. items list not shown. hide prod title and item choice label
            mProductsListView.setVisibility(View.VISIBLE);
            mItemsListView.setVisibility(View.GONE);
            mProductTitleView.setVisibility(View.GONE);
            // A null type makes the label read "Select Product:".
            updateTitleItemSelection(null);
            // A new adapter is built on every call, including after back, so the product rows are
            // drawn again with no radio checked.
            ProductsListAdapter productsListAdapter = new ProductsListAdapter(mProductList);
            mProductsListView.setAdapter(productsListAdapter);
            mProductsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_button);
                    radioButton.setChecked(true);
                    Product product = mProductList.get(position);
                    // The previous radio is unchecked only when a different product is tapped, so
                    // tapping the same row again leaves it checked.
                    if (mProductSelectedView != null && mSelectedProduct != null && !mSelectedProduct.getId().equals(product.getId())) {
                        mProductSelectedView.setChecked(false);
                    }
                    mSelectedProduct = product;
                    mProductSelectedView = radioButton;
                }
            });
        }
    }

    /**
     * Runs when Next is pressed. The flag is set before updateButtonsView so that the button
     * switches to redeem or buy now and back becomes visible.
     */
    private void updateDataProductSelection() {
        isSubItemSelection  = true;
        updateButtonsView();
        mProductsListView.setVisibility(View.GONE);
        setProductTitle(mSelectedProduct.getTitle(), mSelectedProduct.getId());
        // A product with zero or one item gets no options list; the redeem click then uses item
        // index 0.
        if (mSelectedProduct.getItems().size() > 1) {
            updateTitleItemSelection(mSelectedProduct.getItemType());
            loadSubOptionsData();
            isSubItemSelection = true;
        } else {
            mOptionsTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Each text view is hidden when its value is null or empty, so no empty label is left in the
     * layout.
     */
    private void updateCouponDetails() {
        String couponCode = mInstaCouponDetails.getCouponCode();
        String couponHelpText = mInstaCouponDetails.getCouponHelpText();
        if (TextUtils.isEmpty(couponCode)) {
            mCouponCodeTextView.setVisibility(View.GONE);
        } else {
            mCouponCodeTextView.setVisibility(View.VISIBLE);
            mCouponCodeTextView.setText("Coupon Code " + couponCode);
        }
        if (TextUtils.isEmpty(couponHelpText)) {
            mCouponHelpTextView.setVisibility(View.GONE);
        } else {
            mCouponHelpTextView.setVisibility(View.VISIBLE);
            mCouponHelpTextView.setText(couponHelpText);
        }
    }


    /**
     * The type string is compared against the ProductItemType enum names; a null type means the
     * product stage, and any other value falls back to "Select Type:".
     */
    private void updateTitleItemSelection(String type) {
        if (type == null) {
            mOptionsTitleView.setText("Select Product:");
        } else {
            if (type.equals(Product.ProductItemType.COLOUR.toString())) {
                mOptionsTitleView.setText("Select Colour:");
            } else if (type.equals(Product.ProductItemType.SIZE.toString())) {
                mOptionsTitleView.setText("Select Size:");
            } else {
                mOptionsTitleView.setText("Select Type:");
            }
        }
        mOptionsTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles both buttons. The redeem branch is chosen by comparing the button's current text
     * with the next label string, so the labels set in updateButtonsView drive the flow.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.button_redeem:
                    // Next is shown only in the multi-product stage when some product has several
                    // items; it moves to that product's item options instead of buying.
                    if (mRedeemButton.getText().equals(mActivity.getString(R.string.next_button_label))) {//goto item list for selected product. set item/sub- item flags
                        if (mSelectedProduct == null) {
                            Utils.showErrorToast(mActivity, "Please select product");
                        } else {
                            updateDataProductSelection();
                        }
                    } else {
                        if (mSelectedProduct == null) {
                            Utils.showErrorToast(mActivity, "Please select product");
                        } else {
                            ProductItem productItem;
                            // A product with more than one item needs an explicit item choice, but
                            // a single-item product goes ahead without one.
                            if (mSelectedProduct.getItems().size() > 1 && mSelectedItemPosition == -1) {
                                Utils.showErrorToast(mActivity, "Please select item");
                            } else {
                                // Example: a product with one item and mSelectedItemPosition of -1
                                // resolves to position 0, its only item.
                                int position = mSelectedItemPosition != -1 ? mSelectedItemPosition : 0;
                                productItem = mSelectedProduct.getItems().get(position);
                                // Scan-buy purchases pass an empty coupon code; coupon mode passes
                                // the code from the coupon details. The quantity is always 1.
                                if (isScanBuy) {
                                    ((HomeActivity) mActivity).quickBuy(mSelectedProduct, productItem, 1, "INSTACOUPOUN", "", "INSTACOUPOUN");
                                } else {
                                    ((HomeActivity) mActivity).quickBuy(mSelectedProduct, productItem, 1, "INSTACOUPOUN", mInstaCouponDetails.getCouponCode(), "INSTACOUPOUN");
                                }
                                // Dismissed only after quickBuy has been called; the validation
                                // toasts above leave the dialog open.
                                dismissDialog();
                            }
                        }
                    }
                    break;
                // Clears every selection field and the stage flag, then rebuilds the first stage
                // without refreshing the coupon text.
                case R.id.button_back:
                    mItemSelectedView = null;
                    mProductSelectedView = null;
                    mSelectedItemPosition = -1;
                    mSelectedProduct = null;
                    isSubItemSelection = false;
                    updateData(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View selectedRow, int selectedPosition, long id) {
        RadioButton radioButton = (RadioButton) selectedRow.findViewById(R.id.radio_button);
        radioButton.setChecked(true);
        // mItemSelectedView may be null once its row has been recycled for another position, so
        // the null check stops a stale uncheck.
        if (mItemSelectedView != null && mSelectedItemPosition != selectedPosition) {
            mItemSelectedView.setChecked(false);
        }
        mSelectedItemPosition = selectedPosition;
        mItemSelectedView = radioButton;
    }

    /**
     * Called only after the size check in updateData or updateDataProductSelection, so the else
     * branch covers a direct call with a one-item product.
     */
    private void loadSubOptionsData() {
        if (mSelectedProduct.getItems().size() > 1) {
            OptionsAdapter optionsAdapter = new OptionsAdapter(mSelectedProduct);
            mItemsListView.setVisibility(View.VISIBLE);
            mProductsListView.setVisibility(View.GONE);
            mItemsListView.setAdapter(optionsAdapter);
            // The dialog itself is the click listener, so item taps go to onItemClick above.
            mItemsListView.setOnItemClickListener(this);
        } else {
            mItemsListView.setVisibility(View.GONE);
        }
    }

    class OptionsAdapter extends BaseAdapter {

        List<ProductItem> itemTypeValueList;

        public OptionsAdapter(Product productInfo) {
            itemTypeValueList = productInfo.getItems();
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
            return 0;
        }

        /**
         * Rows are reused through convertView, and the ViewHolder is stored as the view tag so
         * that the lookups run once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holderView;
            ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                holderView = inflater.inflate(R.layout.row_product_item_list, parent, false);
            } else {
                holderView = convertView;
            }

            viewHolder = (ViewHolder) holderView.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.itemTv = (TextView) holderView.findViewById(R.id.tv_pdp_option_size);
                viewHolder.selectedRadioButton = (RadioButton) holderView.findViewById(R.id.radio_button);
                holderView.setTag(viewHolder);
            }

            setOptions(position, viewHolder);
            return holderView;
        }

        /**
         * Sets Options to the layout.
         *
         * @param position     position of the view
         * @param viewHolder   viewholder
         */
        private void setOptions(int position, ViewHolder viewHolder) {
            viewHolder.itemTv.setText(itemTypeValueList.get(position).getTypeValue());
            // Rebinding decides the radio state from mSelectedItemPosition, so a recycled row
            // never shows the check from the position it last held.
            boolean selected = position == mSelectedItemPosition;
            viewHolder.selectedRadioButton.setChecked(selected);
            if (selected) {
                mItemSelectedView = viewHolder.selectedRadioButton;
            } else if (mItemSelectedView == viewHolder.selectedRadioButton) {
                mItemSelectedView = null;
            }
        }

        class ViewHolder {
            TextView itemTv;
            RadioButton selectedRadioButton;

        }
    }

    class ProductsListAdapter extends BaseAdapter {

        List<Product> productsList;

        public ProductsListAdapter(List<Product> productList) {
            productsList = productList;
        }

        @Override
        public int getCount() {
            return productsList.size();
        }

        @Override
        public Object getItem(int position) {
            return productsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View holderView;
            ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                holderView = inflater.inflate(R.layout.row_product_item_list, parent, false);
            } else {
                holderView = convertView;
            }

            viewHolder = (ViewHolder) holderView.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.itemTv = (TextView) holderView.findViewById(R.id.tv_pdp_option_size);
                viewHolder.selectedRadioButton = (RadioButton) holderView.findViewById(R.id.radio_button);
                holderView.setTag(viewHolder);
            }

            setOptions(position, viewHolder);
            return holderView;
        }

        /**
         * Sets Options to the layout.
         *
         * @param position     position of the view
         * @param viewHolder   viewholder
         */
        private void setOptions(int position, ViewHolder viewHolder) {
            // Each row shows the product title and id joined by " - ", the same form
            // setProductTitle uses.
            viewHolder.itemTv.setText(productsList.get(position).getTitle() + " - " + productsList.get(position).getId());
        }

        class ViewHolder {
            TextView itemTv;
            RadioButton selectedRadioButton;

        }
    }

    /**
     * Sets the two buttons from the stage and the mode: in the item stage, redeem or buy now plus
     * back; in the first stage, back is hidden and the redeem button reads Next only when several
     * products are listed and at least one has more than one item.
     */
    private void updateButtonsView() {
        if (isSubItemSelection) {
            if (isScanBuy) {
                mRedeemButton.setText(mActivity.getString(R.string.buy_now));
            }else{
                mRedeemButton.setText(mActivity.getString(R.string.redeem_button_label));
            }
            mBackButton.setText(mActivity.getString(R.string.back_button_label));
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
            // A single product never needs Next, since updateData already shows its items in this
            // stage.
            if (mProductList.size() == 1) {
                if (isScanBuy) {
                    mRedeemButton.setText(mActivity.getString(R.string.buy_now));
                }else{
                    mRedeemButton.setText(mActivity.getString(R.string.redeem_button_label));
                }
            } else {
                if (hasSubItemsInProductList()) {
                    mRedeemButton.setText(mActivity.getString(R.string.next_button_label));
                } else {
                    if (isScanBuy) {
                        mRedeemButton.setText(mActivity.getString(R.string.buy_now));
                    }else{
                        mRedeemButton.setText(mActivity.getString(R.string.redeem_button_label));
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as any product has more than one item; an empty list gives false.
     */
    private boolean hasSubItemsInProductList() {
        hasSubItems = false;
        for (Product product : mProductList) {
            if (product.getItems().size() > 1) {
                hasSubItems = true;
                break;
            }
        }
        return hasSubItems;
    }

    /**
     * Example: title "Shirt" with id "42" is shown as "Shirt - 42".
     */
    private void setProductTitle(String title, String productId) {
        mProductTitleView.setText(title + " - " + productId);
        mProductTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * The isShowing check makes a second call do nothing.
     */
    public void dismissDialog(){
        if (mInstaCouponDialog.isShowing()){
            mInstaCouponDialog.dismiss();
        }
    }

}
