/*
 * Builds a read-only order detail screen from the Order held by the hosting OrdersActivity.
 * onCreateView gets the order, inflates the page and binds its views through initViews. It then
 * fills in the order date, pricing, payment mode and addresses, and inflates one row per
 * sub-order. For each row it adds a gift coupon table, rebinds the shared row fields through
 * initRowViews, and writes the status, delivery dates, image and payment state, plus a track
 * button that opens the status detail screen for that row's index. All rows share the row fields,
 * so each row's setters must run after that row's initRowViews call and before the next row is
 * inflated.
 */
package com.lorretia.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.common.ApiConstants;
import com.lorretia.entities.GiftCoupon;
import com.lorretia.entities.Order;
import com.lorretia.entities.SubOrder;
import com.lorretia.images.VolleyLib;
import com.lorretia.services.StartUpService;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.utils.DateUtils;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderDetailsFragment extends BaseFragment {

    /**
     * Returned by getLogTag as this fragment's log tag.
     */
    private static final String LOG_TAG = "ORDER_ITEM_FRAGMENT";
    /**
     * Mixes page-level views (total, order id, order date) bound once in initViews with row-level
     * views (type, quantity, price) that initRowViews rebinds for every sub-order row.
     */
    private TextView mTotalAmountTv, mItemTypeTv, mItemQuantityTv,
            mItemPriceTv, mOrderIdTitleTv, mOrderDateTv;

    /**
     * Containers for the discount and payment-mode discount lines, hidden when their amounts are
     * zero.
     */
    private View mDiscountView;
    private View mPaymentModeDiscView;
    private TextView mDiscountAmountTv;
    private TextView mPaymentModeDiscTv;
    private TextView mPaymentDiscountLabel;

    private TextView mPaymentModeTv;

    private TextView mShippingChargeTv;
    private TextView mOriginalDateTv, mOriginalLabelTv;
    private TextView mRevisedDateTv, mRevisedLabelTv;
    /**
     * Row-level views that initRowViews reassigns for each inflated row; once onCreateView returns
     * they point at the last row's views.
     */
    private TextView mItemStatusTv;
    private TextView mItemImageStatusTv;
    private TextView mStatusMessageTv, mStatusMessageLabelTv;
    private TextView mEstimatedDateTv, mEstimatedLabelTv;
    private TextView mItemAwbNoTv, mItemAwbNoLabelTv;

    private TextView mShippingAddrsTextTv, mShippingAddrsMobileTv,
            mShippingAddrsMailTv, mShippingAddrsLine1Tv,
            mShippingAddrsLine2Tv;

    private TextView mBillingAddrsTextTv, mBillingAddrsMailTv, mBillingAddrsMobileTv,
            mBillingAddrsLine1Tv, mBillingAddrsLine2Tv;

    /**
     * Payment state line and its label for the current row; hidden together when the sub-order has
     * no payment state.
     */
    private TextView mPaymentState;
    private TextView mPaymentStateLabel;
    private TextView mProductTitleTv;

    /**
     * Track button and expected-delivery text of the current row, rebound per row like the other
     * row fields.
     */
    private ImageView imgTrack;
    private TextView txtDelivery;
    private NetworkImageView mProductIv;

    /**
     * Payment code that switches the payment discount label to the EMI wording in handleDiscLabel.
     */
    private final static String CCEMI = "CCEMI";

    /**
     * Root of the inflated page; initViews, setShippingCharges and updateTaxUi look up views under
     * it, so it must be set before they run.
     */
    private View mView;
    /**
     * Order shown on this screen, read from the host activity in onCreateView and used by every
     * setter; null means only the empty layout is shown.
     */
    private Order mOrder;
    /**
     * Zero sentinel that setPaymentModeDisc compares the payment mode discount against to decide
     * whether to hide that line.
     */
    private final static int NO_VALVE_AVAILABLE = 0;

    @Override
    public void onResume() {
        // Screen tracking and the title are set on every resume, not only on the first show, so
        // returning from the status detail screen restores the title.
        super.onResume();
        GtmTracking.getInstance().trackScreen("Order_detail");
        mActivity.setTitle("Order Detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires the host to be an OrdersActivity; the cast fails for any other host.
        mOrder = ((OrdersActivity) getActivity()).getOrderItem();
        trackView();
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        mView = inflater.inflate(R.layout.order_detail, container, false);

        // Must run before the setters below, which write into the page-level fields it binds.
        initViews();


        Calendar cal;
        View row;
        // Holds one inflated row per sub-order, added in list order.
        LinearLayout layout = (LinearLayout) mView.findViewById(R.id.order_detail_items);
        if (mOrder != null) {
            setOrderDate();
            setPaymentView();
            setPaymentMode();
            // setPaymentView needs initViews to have run, since it writes into fields bound there
            // and looks up labels under mView.
            mOrderIdTitleTv.setText(mOrder.getOrderId());

            // TextUtils.isEmpty treats null and "" alike, so an address with no zip code hides its
            // whole block instead of showing blank lines.
            if (TextUtils.isEmpty(mOrder.getShippingAddress().getZipCode())) {
                mView.findViewById(R.id.shipping_address_layout).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.shipping_address_layout).setVisibility(View.VISIBLE);
                setShippingAddress();
            }

            if (TextUtils.isEmpty(mOrder.getBillingAddress().getZipCode())) {
                mView.findViewById(R.id.billing_address_layout).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.billing_address_layout).setVisibility(View.VISIBLE);
                setBillingAddress();
            }

            // Each iteration builds one row; an empty sub-order list leaves the items container
            // with no rows.
            for (int i = 0; i < mOrder.getSubOrdersList().size(); i++) {

                row = new View(getActivity());

                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the container with attachToRoot false gives the row the container's
                // layout params without adding it there; it is added to the items layout at the
                // end of the loop.
                row = li.inflate(R.layout.order_detail_item, container, false);
                createGcTable(row,mOrder.getSubOrdersList().get(i));
                // Must come before the setters below, because it points the shared row fields at
                // this row's views.
                initRowViews(row);
                setStatusTextOnImg(i);


                setProductTitle(i);
                setItemType(i);
                setItemQty(i);
                setItemPrice(i);
                // Tests the display name of the status, not its id; the id-based test at the
                // statusId check controls the expected-delivery line instead.
                if (mOrder.getSubOrdersList().get(i).getOrderStatus().getName().contains("Under Process")) {
                    // The air waybill and courier are shown as "number(courier)", e.g.
                    // "12345(Carrier)"; the fields stay at their layout visibility when the number
                    // is empty.
                    if (!mOrder.getSubOrdersList().get(i).getShipment().getAwbNumber().isEmpty()) {
                        mItemAwbNoLabelTv.setVisibility(View.VISIBLE);
                        mItemAwbNoTv.setVisibility(View.VISIBLE);
                        mItemAwbNoTv.setText(mOrder.getSubOrdersList().get(i).getShipment().getAwbNumber() + "(" + mOrder.getSubOrdersList().get(i).getShipment().getCourierName() + ")");
                    }
                    cal = Calendar.getInstance();
                    // Expects the expected delivery date as epoch milliseconds held in a string.
                    // When it does not parse, the status line is shown without the estimate.
                    try {
                        cal.setTimeInMillis(Long.parseLong(mOrder.getSubOrdersList().get(i).getShipment().getExpectedDeliveryDate()));
                        // Formats the estimate as a short US month, day and year, e.g. "Status :
                        // Under Process. Estimated delivery on Mar 5, ..." with no zero padding on
                        // the day.
                        mItemStatusTv.setText("Status : "+mOrder.getSubOrdersList().get(i).getOrderStatus().getName() + ". " + "Estimated delivery on " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + cal.get(Calendar.YEAR));
                    } catch (NumberFormatException e) {
                        // Long.parseLong also throws NumberFormatException for a null string, so a
                        // missing date lands here too.
                        mItemStatusTv.setText("Status : "+mOrder.getSubOrdersList().get(i).getOrderStatus().getName());
                    }
                } else {
                    mItemStatusTv.setText("Status : "+mOrder.getSubOrdersList().get(i).getOrderStatus().getName());
                    if (!mOrder.getSubOrdersList().get(i).getShipment().getAwbNumber().isEmpty()) {
                        mItemAwbNoLabelTv.setVisibility(View.VISIBLE);
                        mItemAwbNoTv.setVisibility(View.VISIBLE);
                        mItemAwbNoTv.setText(mOrder.getSubOrdersList().get(i).getShipment().getAwbNumber() + "(" + mOrder.getSubOrdersList().get(i).getShipment().getCourierName() + ")");
                    }
                }

                // Keeps the row from taking pressed or focused state, so only the track button and
                // the coupon headers respond to touch.
                row.setDuplicateParentStateEnabled(false);
                row.setClickable(false);
                row.setFocusable(false);


                // Zero means no promised date; the date and label keep their layout visibility in
                // that case.
                if (mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getPromisedDeliveryDate() != 0) {
                    mOriginalDateTv.setVisibility(View.VISIBLE);
                    mOriginalLabelTv.setVisibility(View.VISIBLE);
                    cal = Calendar.getInstance();
                    cal.setTimeInMillis(mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getPromisedDeliveryDate());
                    // Uses the long month name and a comma with no space before the year, e.g.
                    // "March 5,..."; this differs from the short-month form used for the order
                    // date.
                    mOriginalDateTv.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " " + cal.get(Calendar.DAY_OF_MONTH) + "," + cal.get(Calendar.YEAR));
                }

                // The revised date is shown only when both dates are set and it actually differs
                // from the promised date, so an unchanged promise does not appear twice.
                if (mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getRevisedPromisedDateAfterShipment() != 0 &&
                        mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getPromisedDeliveryDate() != 0 &&
                        mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getPromisedDeliveryDate() != mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getRevisedPromisedDateAfterShipment()) {
                    mRevisedDateTv.setVisibility(View.VISIBLE);
                    mRevisedLabelTv.setVisibility(View.VISIBLE);
                    cal = Calendar.getInstance();
                    cal.setTimeInMillis(mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getRevisedPromisedDateAfterShipment());
                    mRevisedDateTv.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " " + cal.get(Calendar.DAY_OF_MONTH) + "," + cal.get(Calendar.YEAR));
                }
                if (!mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getCurrentPrediction().isEmpty()) {
                    mEstimatedDateTv.setVisibility(View.VISIBLE);
                    mEstimatedLabelTv.setVisibility(View.VISIBLE);
                    // The prediction string is shown as given, with no date parsing.
                    mEstimatedDateTv.setText(mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getCurrentPrediction());
                }
                if (!mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getOrderStatus().isEmpty()) {
                    mStatusMessageTv.setVisibility(View.VISIBLE);
                    mStatusMessageLabelTv.setVisibility(View.VISIBLE);
                    if (!mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getOrderStatus().isEmpty()) {
                        // initRowViews binds this field and mItemStatusTv to the same view id, so
                        // a non-empty status detail replaces the "Status : ..." text written
                        // earlier for this row.
                        mStatusMessageTv.setText(mOrder.getSubOrdersList().get(i).getOrderStatusDetail().getOrderStatus());
                    }

                }
                // With an empty URL the image view keeps its layout visibility and no request is
                // made; otherwise the placeholder shows until Volley delivers the image.
                if (!mOrder.getSubOrdersList().get(i).getCartItem().getImageUrl().isEmpty()) {
                    mProductIv.setVisibility(View.VISIBLE);
                    mProductIv.setDefaultImageResId(R.drawable.place_holder);
                    VolleyLib.setImageViewUrl(mProductIv, mOrder.getSubOrdersList().get(i).getCartItem().getImageUrl(), true);
                }

                if (TextUtils.isEmpty(mOrder.getSubOrdersList().get(i).getPaymentState())) {
                    mPaymentState.setVisibility(View.GONE);
                    mPaymentStateLabel.setVisibility(View.GONE);
                } else {
                    mPaymentState.setText(mOrder.getSubOrdersList().get(i).getPaymentState());
                    mPaymentState.setVisibility(View.VISIBLE);
                    mPaymentStateLabel.setVisibility(View.VISIBLE);
                }

                String statusId =mOrder.getSubOrdersList().get(i).getStatusId();

                // Only these in-progress status ids show an expected delivery line; delivered,
                // cancelled and any other ids clear and hide it.
                if(statusId.equals(ApiConstants.ORDER_SHIPPED)||
                        statusId.equals(ApiConstants.CARGO_READY)||
                        statusId.equals(ApiConstants.VERIFIED)||
                        statusId.equals(ApiConstants.PAYMENT_RECEIVED)||
                        statusId.equals(ApiConstants.TO_BE_VERIFIED)||
                        statusId.equals(ApiConstants.GATE_PASSED)||
                        statusId.equals(ApiConstants.UNDER_PROCESS)||
                        statusId.equals(ApiConstants.UNDER_PROCESS_COD)
                        )
                {

                    txtDelivery.setVisibility(View.VISIBLE);

                    SimpleDateFormat format;
                    Date date;
                    try{
                        // Pattern without a locale uses the device default locale for the month
                        // name, unlike the US locale used for the other dates.
                        format=new SimpleDateFormat("MMM dd,yyyy");
                        date= new Date(Long.parseLong(mOrder.getSubOrdersList().get(i).getShipment().getExpectedDeliveryDate()));
                        txtDelivery.setText("Expected Delivery " + format.format(date));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    txtDelivery.setText("");
                    txtDelivery.setVisibility(View.GONE);
                }

                // The row index is stored on the button because the listener reads it from the
                // clicked view; the imgTrack field and the loop variable both move on to later
                // rows.
                imgTrack.setTag(i);
                imgTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks the host type again at click time, since mActivity may differ
                        // from the activity that was cast at creation.
                        if(mActivity instanceof OrdersActivity){
                            ((OrdersActivity) mActivity).startOrderStatusDetailFragment(mOrder, (Integer)view.getTag());
                        }
                    }
                });

                // Inserting at index i keeps rows in the same order as the sub-order list.
                layout.addView(row, i);
            }
        }

        return mView;
    }

    /**
     * Adds one collapsible card and one separator per gift coupon of the sub-order into the row's
     * coupon container; with no coupons the container is left as the layout defines it.
     */
    private void createGcTable(View row,SubOrder subOrder) {

        //create the gift coupon layout and populate for each gc
        LinearLayout l = (LinearLayout) row.findViewById(R.id.tl_gc_table);

        // Final so the anonymous click listener below can reference coupon data, although it only
        // uses the captured views.
        for (final GiftCoupon gc : subOrder.getCoupons()) {

            // Made visible only when at least one coupon exists.
            l.setVisibility(View.VISIBLE);
            // Inflated with the container as parent but not attached, so layout params come from
            // it; both views are added at the end of the loop body.
            View inflatedView = mActivity.getLayoutInflater().inflate(
                    R.layout.order_gc_table, l, false);
            View separator = mActivity.getLayoutInflater().inflate(
                    R.layout.merge_separator_bottom, l, false);
            View collapsedView = inflatedView
                    .findViewById(R.id.ll_order_gc_collapsed);

            TextView gcCodeTv = (TextView) inflatedView
                    .findViewById(R.id.tv_order_gc_row_cpn_code_value);

            TextView gcValueTv = (TextView) inflatedView
                    .findViewById(R.id.tv_order_gc_row_cpn_value_value);

            TextView gcExpiryTv = (TextView) inflatedView
                    .findViewById(R.id.tv_order_gc_row_cpn_expiry_value);

            TextView gcStatusTv = (TextView) inflatedView
                    .findViewById(R.id.tv_order_gc_row_status_value);

            TextView gcMinCartTv = (TextView) inflatedView
                    .findViewById(R.id.tv_order_gc_row_cart_value);

            TextView
                    gcTncTv =
                    (TextView) inflatedView
                            .findViewById(R.id.tv_order_gc_terms_conditions_value);

            final View rowsContainer = inflatedView
                    .findViewById(R.id.ll_order_gc_rows_container);
            final TextView collapseIcon = (TextView) inflatedView
                    .findViewById(R.id.collapse_icon);
            final TextView expandIcon = (TextView) inflatedView
                    .findViewById(R.id.expand_icon);
            // Tapping the card header toggles the detail rows and swaps which of the two icons is
            // shown; each card's listener captures only its own views.
            collapsedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowsContainer.getVisibility() == View.GONE) {
                        rowsContainer.setVisibility(View.VISIBLE);
                        collapseIcon.setVisibility(View.VISIBLE);
                        expandIcon.setVisibility(View.GONE);
                    } else {
                        rowsContainer.setVisibility(View.GONE);
                        collapseIcon.setVisibility(View.GONE);
                        expandIcon.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Every card starts collapsed, regardless of the layout's default.
            rowsContainer.setVisibility(View.GONE);
            gcCodeTv.setText(gc.getName());
            gcValueTv.setText(gc.getCouponUIValue());
            // The rupee font is applied only to whole-number values, e.g. "500" gets it while a
            // value such as "10%" keeps the normal font.
            if (Utils.isInteger(gc.getCouponUIValue())) {
                UiHelper.getInstance().applyRupeeFont(gcValueTv, false);
            }

            // Expiry, terms and minimum cart rows each hide when their text is null or empty, so
            // cards show only the fields a coupon has.
            if (TextUtils.isEmpty(gc.getExpiryDate())) {
                inflatedView.findViewById(R.id.ll_order_gc_row_expiry_container)
                        .setVisibility(View.GONE);
            } else {
                inflatedView.findViewById(R.id.ll_order_gc_row_expiry_container)
                        .setVisibility(View.VISIBLE);
                gcExpiryTv.setText(gc.getExpiryDate());
            }

            gcStatusTv.setText(gc.getCouponStatus());
            if (TextUtils.isEmpty(gc.getTermsAndConditions())) {
                inflatedView.findViewById(R.id.ll_order_gc_terms_conditions_container)
                        .setVisibility(View.GONE);
            } else {
                inflatedView.findViewById(R.id.ll_order_gc_terms_conditions_container)
                        .setVisibility(View.VISIBLE);
                gcTncTv.setText(gc.getTermsAndConditions());
            }

            if (TextUtils.isEmpty(gc.getMinCartUIValue())) {
                inflatedView.findViewById(R.id.ll_order_gc_row_cart_container)
                        .setVisibility(View.GONE);
            } else {
                inflatedView.findViewById(R.id.ll_order_gc_row_cart_container)
                        .setVisibility(View.VISIBLE);
                gcMinCartTv.setText(gc.getMinCartUIValue());
                // Same integer check as the coupon value: only a whole-number minimum cart amount
                // gets the rupee font.
                if (Utils.isInteger(gc.getMinCartUIValue())) {
                    UiHelper.getInstance().applyRupeeFont(gcMinCartTv, false);
                }
            }


            // Card and separator are appended in that order, so each coupon is followed by its own
            // separator.
            l.addView(inflatedView);
            l.addView(separator);
        }
    }

    /**
     * Points the shared row fields at the views of the given row; must be called once per row
     * before any setter that writes row text.
     */
    private void initRowViews(View row) {

        imgTrack = (ImageView) row.findViewById(R.id.imgTrack);
        txtDelivery = (TextView) row.findViewById(R.id.txtDelivery);

        mProductTitleTv  = (TextView) row.findViewById(R.id.order_detail_itemTitle);
        mItemTypeTv = (TextView) row.findViewById(R.id.order_detail_itemSize);
        mProductIv = (NetworkImageView) row.findViewById(R.id.order_detail_item_imageView);
        mItemQuantityTv = (TextView) row.findViewById(R.id.order_detail_quantity);
        mItemPriceTv = (TextView) row.findViewById(R.id.order_detail_price);
        mItemStatusTv = (TextView) row.findViewById(R.id.order_detail_status);
        mItemImageStatusTv = (TextView) row.findViewById(R.id.order_deatail_item_status_textView);
        mOriginalDateTv = (TextView) row.findViewById(R.id.promised_delivery_date);
        mOriginalLabelTv = (TextView) row.findViewById(R.id.promised_delivery_date_lable);
        mRevisedDateTv = (TextView) row.findViewById(R.id.revised_promised_date);
        mRevisedLabelTv = (TextView) row.findViewById(R.id.revised_promised_date_lable);
        // Same id as mItemStatusTv above, so both fields refer to one view.
        mStatusMessageTv = (TextView) row.findViewById(R.id.order_detail_status);
        mStatusMessageLabelTv = (TextView) row.findViewById(R.id.order_detail_status_lable);
        mEstimatedDateTv = (TextView) row.findViewById(R.id.current_prediction);
        mEstimatedLabelTv = (TextView) row.findViewById(R.id.current_prediction_lable);

        mItemAwbNoTv = (TextView) row.findViewById(R.id.order_detail_awbNumber_text);
        mItemAwbNoLabelTv = (TextView) row.findViewById(R.id.order_detail_awbNumber_text_lable);

        mPaymentState = (TextView) row.findViewById(R.id.order_detail_payment_state);
        mPaymentStateLabel = (TextView) row.findViewById(R.id.order_detail_payment_state_label);
    }

    /**
     * Binds page-level views once from mView; must run after mView is inflated and before any
     * setter that writes order-wide fields.
     */
    private void initViews() {
        mOrderIdTitleTv = (TextView) mView.findViewById(R.id.order_detail_title);
        mOrderDateTv = (TextView) mView.findViewById(R.id.order_detail_orderDate);
        mDiscountView = mView.findViewById(R.id.ll_order_detail_discount_view);
        mPaymentModeDiscView = mView.findViewById(R.id.ll_order_detail_payment_mode_disc);
        mPaymentDiscountLabel = (TextView) mView.findViewById(R.id.tv_order_detail_payment_mode_label);
        mDiscountAmountTv = (TextView) mView.findViewById(R.id.order_detail_discount_amount);
        mPaymentModeDiscTv = (TextView) mView.findViewById(R.id.tv_order_detail_payment_mode_disc);
        mShippingChargeTv = (TextView) mView.findViewById(R.id.order_detail_shippingCharges_amount);
        mTotalAmountTv = (TextView) mView.findViewById(R.id.order_detail_totalAmount);
        mPaymentModeTv = (TextView) mView.findViewById(R.id.order_detail_payment_mode);
        mShippingAddrsTextTv = (TextView) mView.findViewById(R.id.order_detail_shippingAdrName_text);
        mShippingAddrsMailTv = (TextView) mView.findViewById(R.id.order_detail_shippingeMail_text);
        mShippingAddrsLine1Tv = (TextView) mView.findViewById(R.id.order_detail_shippingAddressLine1_text);
        mShippingAddrsLine2Tv = (TextView) mView.findViewById(R.id.order_detail_shippingAddressLine2_text);
        mShippingAddrsMobileTv = (TextView) mView.findViewById(R.id.order_detail_shippingMobile_text);

        mBillingAddrsTextTv = (TextView) mView.findViewById(R.id.order_detail_billingAdrName_text);
        mBillingAddrsMailTv = (TextView) mView.findViewById(R.id.order_detail_billingAdreMail_text);
        mBillingAddrsLine1Tv = (TextView) mView.findViewById(R.id.order_detail_billingAdrLine1_text);
        mBillingAddrsLine2Tv = (TextView) mView.findViewById(R.id.order_detail_billingAdrLine2_text);
        mBillingAddrsMobileTv = (TextView) mView.findViewById(R.id.order_detail_billingAdrMobile_text);

    }

    /**
     * Shows the cart item's total price as a plain number and relies on the rupee font for the
     * currency sign.
     */
    private void setItemPrice(int i) {
        mItemPriceTv.setText(String.valueOf(mOrder.getSubOrdersList().get(i).getCartItem().getTotalPrice()));
        UiHelper.getInstance().applyRupeeFont(mItemPriceTv,false);
    }

    private void setItemQty(int i) {
        // E.g. a quantity of 2 shows "Quantity : 2".
        mItemQuantityTv.setText("Quantity : "+mOrder.getSubOrdersList().get(i).getCartItem().getQuantity());
    }

    private void setProductTitle(int i) {
        mProductTitleTv.setText(mOrder.getSubOrdersList().get(i).getCartItem().getTitle());
    }

    private void setItemType(int i) {
        // A type of "NOITEM" in any case hides the line; otherwise it shows "type : value", e.g.
        // "Size : M".
        if (!mOrder.getSubOrdersList().get(i).getCartItem().getType().equalsIgnoreCase("NOITEM")) {
            mItemTypeTv.setText(mOrder.getSubOrdersList().get(i).getCartItem().getType() + " : " + mOrder.getSubOrdersList().get(i).getCartItem().getValue());
        } else {
            mItemTypeTv.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the badge text and colour by status id: in-process ids show the fixed under-process
     * string on grey, delivered is green, cancelled is red, and anything else shows the status
     * name on grey.
     */
    private void setStatusTextOnImg(int i) {
        // Matches by substring, and the under-process test runs first, so an id containing both an
        // in-process id and a later one gets the under-process badge.
        if (mOrder.getSubOrdersList().get(i).getStatusId().contains(ApiConstants.UNDER_PROCESS)||mOrder.getSubOrdersList().get(i).getStatusId().contains(ApiConstants.UNDER_PROCESS_COD)) {
            mItemImageStatusTv.setText(mActivity.getResources().getString(R.string.under_process));
            mItemImageStatusTv.setBackgroundColor(getActivity().getResources().getColor(R.color.grey));
        }else if(mOrder.getSubOrdersList().get(i).getStatusId().contains(ApiConstants.DELIVERED)){
            mItemImageStatusTv.setText(mOrder.getSubOrdersList().get(i).getOrderStatus().getName());
            mItemImageStatusTv.setBackgroundColor(getActivity().getResources().getColor(R.color.green));
        }else if(mOrder.getSubOrdersList().get(i).getStatusId().contains(ApiConstants.CANCELLED)){
            mItemImageStatusTv.setText(mOrder.getSubOrdersList().get(i).getOrderStatus().getName());
            mItemImageStatusTv.setBackgroundColor(getActivity().getResources().getColor(R.color.hs18_red));
        } else {
            mItemImageStatusTv.setText(mOrder.getSubOrdersList().get(i).getOrderStatus().getName());
            mItemImageStatusTv.setBackgroundColor(getActivity().getResources().getColor(R.color.grey));
        }
    }


    private void setBillingAddress() {
        // Name line is salutation, first name and last name joined by single spaces; the second
        // address line is city, state and zip joined the same way.
        mBillingAddrsTextTv.setText(mOrder.getBillingAddress().getTitle().getDescription() + " " + mOrder.getBillingAddress().getFirstName() + " " + mOrder.getBillingAddress().getLastName());
        mBillingAddrsMailTv.setText(mOrder.getBillingAddress().getEmailId());
        mBillingAddrsLine1Tv.setText(mOrder.getBillingAddress().getAddressLine1());
        mBillingAddrsLine2Tv.setText(mOrder.getBillingAddress().getCity().getDescription() + " " + mOrder.getBillingAddress().getState().getDescription() + " " + mOrder.getBillingAddress().getZipCode());
        mBillingAddrsMobileTv.setText("Mobile : " + mOrder.getBillingAddress().getMobile());
    }

    private void setShippingAddress() {
        mShippingAddrsTextTv.setText(mOrder.getShippingAddress().getTitle().getDescription() + " " + mOrder.getShippingAddress().getFirstName() + " " + mOrder.getShippingAddress().getLastName());
        mShippingAddrsMailTv.setText(mOrder.getShippingAddress().getEmailId());
        mShippingAddrsLine1Tv.setText(mOrder.getShippingAddress().getAddressLine1());
        mShippingAddrsLine2Tv.setText(mOrder.getShippingAddress().getCity().getDescription() + " " + mOrder.getShippingAddress().getState().getDescription() + " " + mOrder.getShippingAddress().getZipCode());
        // Uses "Mobile: " with no space before the colon, unlike the billing block's "Mobile : ".
        mShippingAddrsMobileTv.setText("Mobile: " + mOrder.getShippingAddress().getMobile());
    }

    private void setPaymentMode() {
        mPaymentModeTv.setText(mOrder.getPaymentMode());
    }

    /**
     * Converts the order date string to epoch milliseconds via DateUtils and writes it as short US
     * month, day and year, e.g. "Mar 5, ..."; the Calendar is returned to the caller.
     */
    private Calendar setOrderDate() {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(DateUtils.getLongDate(mOrder.getOrderDate()));
        mOrderDateTv.setText(dateCal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + dateCal.get(Calendar.DAY_OF_MONTH) + ", " + dateCal.get(Calendar.YEAR));
        return dateCal;
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Joins each sub-order as "id#status" separated by commas, e.g. ids A1 and B3 with statuses S2
     * and S4 give "A1#S2,B3#S4"; an empty list gives "".
     */
    public String getSubOrdersId(List<SubOrder> subOrdersList) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < subOrdersList.size(); i++) {
            if (i > 0) sb.append(",");
            sb.append(subOrdersList.get(i).getSubOrderId());
            sb.append("#");
            sb.append(subOrdersList.get(i).getStatusId());
        }
        return sb.toString();
    }

    /**
     * Turns a numeric month into its full name in the default locale, e.g. "03" becomes "March" in
     * an English locale; on a parse failure the input is returned unchanged.
     */
    public String formatMonth (String monthVal) {

        String monthString = monthVal;
        try {
            SimpleDateFormat monthParse = new SimpleDateFormat("MM");

            SimpleDateFormat monthDisplay = new SimpleDateFormat("MMMM");
            monthString = monthDisplay.format(monthParse.parse(monthVal));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return monthString;
    }

    /**
     * Fills the pricing block: shipping, payment-mode discount, discount, tax and payable total,
     * each writing its own views under mView.
     */
    private void setPaymentView() {
        setShippingCharges();
        setPaymentModeDisc();
        setDiscountAmount();
        updateTaxUi();
        setTotalAmount();
    }

    private void setTotalAmount() {
        // Shows the payable price as a plain number; the true flag passed to applyRupeeFont here
        // differs from the false used for the other amounts.
        mTotalAmountTv.setText(String.valueOf(mOrder.getPricing().getPayablePrice()));
        UiHelper.getInstance().applyRupeeFont(mTotalAmountTv, true);
    }

    private void setShippingCharges() {
        // A non-empty label from the startup cache replaces the layout's shipping label; an empty
        // or null one keeps the layout text.
        String label = StartUpService.getInstance().getCachedData().getStartUpDetails()
                .getShippingChargeLabel();
        if (!TextUtils.isEmpty(label)) {
            TextView view = (TextView) mView.findViewById(R.id.order_detail_shipping_charges_label);
            view.setText(label);
        }

        // Only a positive charge is shown as an amount; zero or a negative value shows the
        // free-shipping text in the green colour instead.
        if (mOrder.getTotalShipmentCharges() > 0) {
            mShippingChargeTv.setText(String.valueOf(mOrder.getTotalShipmentCharges()));
            UiHelper.getInstance().applyRupeeFont(mShippingChargeTv, false);
            mShippingChargeTv.setTextColor(getResources().getColor(R.color.pdp_details_group_text_color));
        } else {
            mShippingChargeTv.setText(getString(R.string.free_shipping));
            mShippingChargeTv.setTextColor(getResources().getColor(R.color.green_free_text_color));
        }

    }

    private void setPaymentModeDisc(){
        // A zero discount hides the whole line, so the label and amount are set only when there is
        // something to show.
        if (mOrder.getPricing().getPaymentModeDiscount() == NO_VALVE_AVAILABLE){
            mPaymentModeDiscView.setVisibility(View.GONE);
        }else {
            mPaymentModeDiscView.setVisibility(View.VISIBLE);
            handleDiscLabel();
            mPaymentModeDiscTv.setText(String.valueOf(mOrder.getPricing().getPaymentModeDiscount()));
            UiHelper.getInstance().applyRupeeFont(mPaymentModeDiscTv, false);
        }
    }

    private void handleDiscLabel() {
        // Payment code "CCEMI" shows the EMI discount label; every other code shows the generic
        // payment mode discount label.
        if (mOrder.getPaymentCode().equals(CCEMI)){
            mPaymentDiscountLabel.setText(getActivity().getString(R.string.emi_discount_label));
        }else {
            mPaymentDiscountLabel.setText(getActivity().getString(R.string.payment_mode_disc));
        }
    }

    private void setDiscountAmount() {
        // Zero hides the discount line; any other value, including a negative one, is shown as is.
        if (mOrder.getPricing().getDiscountAmount() == 0) {
            mDiscountView.setVisibility(View.GONE);
        } else {
            mDiscountView.setVisibility(View.VISIBLE);
            mDiscountAmountTv.setText(String.valueOf(mOrder.getPricing().getDiscountAmount()));
            UiHelper.getInstance().applyRupeeFont(mDiscountAmountTv, false);
        }
    }

    private void updateTaxUi() {

        // As with the shipping label, a non-empty label from the startup cache overrides the
        // layout's tax label.
        String label = StartUpService.getInstance().getCachedData().getStartUpDetails().getTaxLabel();
        if (!TextUtils.isEmpty(label)) {
            TextView view = (TextView) mView.findViewById(R.id.order_detail_tax_amount_label);
            view.setText(label);
        }

        TextView taxView = (TextView) mView.findViewById(R.id.tv_checkout_tax_amount);

        // Zero tax shows the tax-free text instead of an amount, and the rupee font is applied
        // only when an amount is shown.
        if (mOrder.getPricing().getTotalTax() == 0) {
            taxView.setText(getResources().getString(R.string.tax_free));
        } else {
            taxView.setText(String.valueOf(mOrder.getPricing().getTotalTax()));
            UiHelper.getInstance().applyRupeeFont(taxView, false);
        }

    }

    @Override
    public String getScreenName() {
        // Screen name this fragment reports, separate from the "Order_detail" name sent to
        // tracking in onResume.
        return "OrderDetailsView";
    }
}
