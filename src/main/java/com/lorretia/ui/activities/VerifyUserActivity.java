/*
 * Asks the user either to type a customer name or to pick one of up to three past orders, then
 * sends the choice to OrderController.verifyAndMergeUser. onCreate shows a progress dialog and
 * asks the controller whether verification is required. If it is not, the activity goes straight
 * to OrdersActivity; otherwise it fills the image slots from the returned orders or hides the
 * order picker. Name entry and order choice exclude each other: tapping an image clears the name,
 * and focusing the name field clears the selected order. Every path out ends in OrdersActivity,
 * which receives the id from "extra_order_id".
 */
package com.lorretia.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.entities.MergeVerificationData;
import com.lorretia.entities.OrderData;
import com.lorretia.entities.VerifyOrderData;
import com.lorretia.images.VolleyLib;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.OrderController;
import com.lorretia.utils.UiHelper;

import java.util.List;

public class VerifyUserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The order at index i is shown in imageViewIds[i], so orders past the third are never
     * displayed.
     */
    private int[] imageViewIds = new int[]{R.id.image_1, R.id.image_2, R.id.image_3};
    private EditText mCustomerNameEt;
    private Button mVerifyUserButton;
    private ProgressDialog mProgressDialog;
    private OrderController mOrderController;
    private LinearLayout mVerifyOrdersContainer;
    private View mEmptyView;
    private View mVerifyUserContainer;
    private TextView mSubOrderProductTitle;

    /**
     * An empty string means no order is chosen; verifyUser tests this with TextUtils.isEmpty.
     */
    private String mSelectedOrderId = "";
    /**
     * Set only when the check returns at least one order; it decides whether a blank name can be
     * accepted in place of a chosen order.
     */
    private boolean hasOrderHistory = false;
    /**
     * Taken from the launching intent and handed unchanged to OrdersActivity.
     */
    private String mOrderId = "";

    /**
     * Container of the currently selected image, kept so that focusing the name field can unselect
     * it.
     */
    private View mSelectedOrderIdView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_user_order_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mOrderId = getIntent().getStringExtra("extra_order_id");
        mOrderController = new OrderController(this);
        // The answer decides whether this screen is shown or skipped; the dialog shown at the end
        // of onCreate stays up until it arrives.
        mOrderController.checkVerificationRequired(checkVerificationReqCallback());
        mVerifyOrdersContainer = (LinearLayout) findViewById(R.id.suborder_container);
        mCustomerNameEt = (EditText) findViewById(R.id.customer_name);
        // Touching the field makes it focusable again, undoing setFocusable(false) from
        // clearNameAndOrderFocus; returning false lets the touch still reach the field.
        mCustomerNameEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCustomerNameEt.setFocusableInTouchMode(true);
                return false;
            }

        });
        mSubOrderProductTitle = (TextView) findViewById(R.id.suborder_product_title);

        // Gaining focus drops any selected order, keeping name and order mutually exclusive.
        mCustomerNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                handleFocusChange(hasFocus);
            }
        });
        mVerifyUserButton = (Button) findViewById(R.id.verify_user_button);
        mVerifyUserButton.setOnClickListener(this);
        mProgressDialog = new ProgressDialog(this, "Verifying User...", false);

        mEmptyView = findViewById(R.id.empty_view);
        mVerifyUserContainer = findViewById(R.id.verify_user_container);

        mProgressDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Each image case clears the name and reads the OrderData that checkVerificationReqCallback
     * tagged on that image. It stores the sub-order id, shows the product title and marks only the
     * matching container as selected.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.verify_user_button:
                verifyUser();
                break;
            case R.id.image_1:
                clearNameAndOrderFocus(v);
                OrderData orderData = (OrderData) v.getTag();
                mSelectedOrderId = orderData.getSubOrderDetails().getOrderId();
                updateSubOrderProductTitle(orderData.getProductTitle());
                mSelectedOrderIdView = findViewById(R.id.image_container_1);
                mSelectedOrderIdView.setSelected(true);
                findViewById(R.id.image_container_2).setSelected(false);
                findViewById(R.id.image_container_3).setSelected(false);
                break;

            case R.id.image_2:
                clearNameAndOrderFocus(v);
                orderData = (OrderData) v.getTag();
                mSelectedOrderId = orderData.getSubOrderDetails().getOrderId();
                updateSubOrderProductTitle(orderData.getProductTitle());
                mSelectedOrderIdView = findViewById(R.id.image_container_2);
                findViewById(R.id.image_container_1).setSelected(false);
                mSelectedOrderIdView.setSelected(true);
                findViewById(R.id.image_container_3).setSelected(false);
                break;

            case R.id.image_3:
                clearNameAndOrderFocus(v);
                orderData = (OrderData) v.getTag();
                mSelectedOrderId = orderData.getSubOrderDetails().getOrderId();
                updateSubOrderProductTitle(orderData.getProductTitle());
                mSelectedOrderIdView = findViewById(R.id.image_container_3);
                findViewById(R.id.image_container_1).setSelected(false);
                findViewById(R.id.image_container_2).setSelected(false);
                mSelectedOrderIdView.setSelected(true);
                break;
        }
    }

    private void handleFocusChange(boolean hasFocus) {
        if (hasFocus) {
            resetSelectedSubOrderDetails();
        }
    }

    /**
     * The field loses focus and stops being focusable, so it does not regain focus until touched;
     * the keyboard is hidden for the tapped view's window.
     */
    private void clearNameAndOrderFocus(View view) {
        mCustomerNameEt.setText("");
        mCustomerNameEt.clearFocus();
        mCustomerNameEt.setFocusable(false);
        hideSoftKeyboard(VerifyUserActivity.this, view);
    }

    private void verifyUser(){
        String customerName = mCustomerNameEt.getText().toString();

        // Three outcomes are possible. A blank name with orders on offer but none chosen asks for
        // a name or an order, and a blank name with no orders asks for a name. Otherwise the name
        // and the selected id, either of which may be empty, are sent.
        if (TextUtils.isEmpty(customerName) && hasOrderHistory && TextUtils.isEmpty(mSelectedOrderId)) {
            UiHelper.showToastMessage(this, "Enter a valid Name or Choose your Order");

        } else if (TextUtils.isEmpty(customerName) && !hasOrderHistory) {
            UiHelper.showToastMessage(this, "Enter a valid Name");

        } else {
            mProgressDialog.show();
            customerName = TextUtils.isEmpty(customerName) ? "" : customerName;
            mOrderController.verifyAndMergeUser(verifyAndMergeUserCallback(), customerName, mSelectedOrderId);
        }
    }

    /**
     * Switches between the empty view and the form; exactly one of the two is visible after each
     * call.
     */
    private void showHideErrorView(boolean showError) {
        if (showError) {
            mEmptyView.setVisibility(View.VISIBLE);
            mVerifyUserContainer.setVisibility(View.GONE);

        } else {
            mEmptyView.setVisibility(View.GONE);
            mVerifyUserContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * finish removes this screen, so going back from the orders list does not return here.
     */
    private void startOrdersActivity(){
        Intent intent = new Intent(this, OrdersActivity.class);
        intent.putExtra("extra_order_id", mOrderId);
        startActivity(intent);
        finish();
    }

    /**
     * When verification is not required, opens the orders list directly. When it is required,
     * fills the order slots or hides the picker, then shows the form. On failure, shows the empty
     * view instead.
     */
    private ICallback<VerifyOrderData, String> checkVerificationReqCallback() {
        return new ICallback<VerifyOrderData, String>() {
            @Override
            public void success(final VerifyOrderData myOrders) {
                VerifyUserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();

                        if (myOrders.isVerficationRequired()) {
                            MergeVerificationData mergeVerificationData = myOrders.getMergeVerificationData();

                            // Null data or an empty list hides the "or" label and the order row,
                            // leaving only the name field.
                            if (null != mergeVerificationData && mergeVerificationData.getOrderData().size() > 0) {
                                List<OrderData> orderData = mergeVerificationData.getOrderData();
                                hasOrderHistory = true;

                                // Shows at most one order per image slot
                                for (int i = 0; i < 3 && i < orderData.size(); i++) {
                                    OrderData orderDataObj = orderData.get(i);
                                    NetworkImageView subOrderImageView = (NetworkImageView) findViewById(imageViewIds[i]);
                                    subOrderImageView.setTag(orderDataObj);
                                    subOrderImageView.setOnClickListener(VerifyUserActivity.this);
                                    VolleyLib.setImageViewUrl(subOrderImageView, orderDataObj.getItemImageUrl(), false);
                                }
                            } else {
                                findViewById(R.id.or_tv).setVisibility(View.GONE);
                                mVerifyOrdersContainer.setVisibility(View.GONE);
                            }
                            showHideErrorView(false);

                        } else {
                            startOrdersActivity();
                        }
                    }
                });
            }

            @Override
            public void failure(String errorMsg) {
                VerifyUserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        showHideErrorView(true);
                    }
                });
            }
        };
    }

    /**
     * Both outcomes close the dialog and open the orders list; only success shows a toast, and the
     * error message is not used.
     */
    private ICallback<String, String> verifyAndMergeUserCallback() {
        return new ICallback<String, String>() {
            @Override
            public void success(String result) {
                VerifyUserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        UiHelper.showToastMessage(VerifyUserActivity.this, "Details Updated ");
                        startOrdersActivity();
                    }
                });
            }

            @Override
            public void failure(String errorMsg) {
                VerifyUserActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        startOrdersActivity();
                    }
                });
            }
        };
    }

    /**
     * Does nothing when no order is selected; otherwise it clears the selection state and hides
     * the product title.
     */
    private void resetSelectedSubOrderDetails() {
        if (null != mSelectedOrderIdView) {
            mSelectedOrderIdView.setSelected(false);
            mSelectedOrderId = "";
            mSelectedOrderIdView = null;
            updateSubOrderProductTitle("");
        }
    }

    /**
     * Hides the soft keyboard attached to the window of the given view, using the activity's input
     * method service.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * A null or empty title hides the label instead of showing blank text.
     */
    private void updateSubOrderProductTitle(String productTitle) {
        if (TextUtils.isEmpty(productTitle)) {
            mSubOrderProductTitle.setVisibility(View.GONE);
        } else {
            mSubOrderProductTitle.setText(productTitle);
            mSubOrderProductTitle.setVisibility(View.VISIBLE);
        }
    }
}
