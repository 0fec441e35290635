/*
 * Builds the expandable detail section of a product page: groups for a product's TSV entries (when
 * it has them), key features and specification, followed by a reviews group and a payment-options
 * group, with a footer of product rails. prepareAndDisplay fills the parallel group and child
 * lists, hands them to the adapter already attached to the list view, and opens the first group.
 * Expanding the last group fetches payment options for the pincode stored in shared preferences.
 * The result is then written back into the final child entry on the UI thread. Group and child
 * lists must stay index-aligned, and the payment-options child must stay last.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.common.DealLaunchType;
import com.lorretia.entities.PaymentOption;
import com.lorretia.entities.Product;
import com.lorretia.entities.TSVInfo;
import com.lorretia.storage.database.SharedPreferenceKeyValueTable;
import com.lorretia.ui.adapters.PDPContentAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.HomeController;
import com.lorretia.ui.controllers.ProductController;
import com.lorretia.utils.StringUtils;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDPDescription {
    private static final int PINCODE_VALID_LENGTH = 6;

    private ProductController mProductController;
    private Product mProductDetail;
    private PDPContentAdapter mPdpContentAdapter;
    private List<String> mGroupList;
    private List<List<String>> mChildList;
    private Activity mActivity;
    /**
     * Index of the group currently open, or -1 when none has been opened since this object was
     * built; used to keep at most one group expanded.
     */
    private int mExpandedGroup = -1;
    private ExpandableListView mExpandableListView;
    /**
     * Number of leading TSV groups passed to the adapter, -1 until a product with TSV entries has
     * been shown.
     */
    private int mTSVItemsSize = -1;
    private SharedPreferenceKeyValueTable mSharedPreference;

    private ProductsRailFooter mProductsRailFooter;
    private View mPaymentPincodeView;
    private TextView mPincodeTv;
    private TextView mPaymentOptionsErrorTv;
    private ProgressBar mPaymentPincodePb;
    /**
     * Pincode of the last payment-options request for the current product, cleared after a failed
     * request. It starts empty, so an empty stored pincode counts as already fetched and shows the
     * prompt instead.
     */
    private String mPinCode = "";
    private ICallback<List<PaymentOption>, String> mPaymentOptionsFetchCallback;

    /**
     * Requires contentView to contain the productDetails_elv list, and that list must already
     * carry a PDPContentAdapter before prepareAndDisplay is called, because the adapter is read
     * back from it rather than created here.
     */
    public PDPDescription(Activity activity, HomeController controller, View contentView, AdapterView.OnItemClickListener clickListener) {
        mActivity = activity;
        mSharedPreference = new SharedPreferenceKeyValueTable(mActivity);

        List<DealLaunchType> launchTypes = new ArrayList<>();
        launchTypes.add(DealLaunchType.NA);
        mProductsRailFooter = new ProductsRailFooter(mActivity);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mExpandableListView = (ExpandableListView) contentView.findViewById(R.id.productDetails_elv);
        // Runs after the list view is found, so the payment view is inflated with the list as its
        // layout parent, while not being attached to it.
        setupPaymentOptionView(inflater);

        mProductController = new ProductController();

        mExpandableListView.addFooterView(mProductsRailFooter.getFooterView());
    }

    /**
     * The payment view starts with only the pincode text visible; progress bar and error text
     * appear only while a fetch runs or after it fails.
     */
    private void setupPaymentOptionView(LayoutInflater inflater){
        mPaymentPincodeView = inflater.inflate(R.layout.pdp_paymentoption_layout, mExpandableListView, false);
        mPincodeTv = ((TextView) mPaymentPincodeView.findViewById(R.id.pdp_checkPayment_options_tv));
        mPaymentPincodePb = (ProgressBar) mPaymentPincodeView.findViewById(R.id.pdp_checkPayment_options_progress);
        mPaymentOptionsErrorTv = (TextView) mPaymentPincodeView.findViewById(R.id.pdp_paymentOption_failure_textView);
        mPaymentOptionsErrorTv.setVisibility(View.GONE);
        mPaymentPincodePb.setVisibility(View.GONE);
    }

    public void showRecentViewed() {
        List<ProductsRailFooter.RailType> railTypeList = new ArrayList<>();
        railTypeList.add(ProductsRailFooter.RailType.RECENTLY_VIEWED);
        mProductsRailFooter.setupRails(railTypeList);
    }

    /**
     * Shows three rails: recently viewed, current and upcoming, where showRecentViewed shows just
     * the first.
     */
    public void showFlashSaleOffers() {
        List<ProductsRailFooter.RailType> railTypeList = new ArrayList<>();
        railTypeList.add(ProductsRailFooter.RailType.RECENTLY_VIEWED);
        railTypeList.add(ProductsRailFooter.RailType.CURRENT);
        railTypeList.add(ProductsRailFooter.RailType.UPCOMING);
        mProductsRailFooter.setupRails(railTypeList);
    }

    /**
     * Clearing mPinCode before rebuilding means the first expansion of the payment group for this
     * product differs from any non-empty stored pincode and triggers a fresh fetch. Payment
     * options start as an empty list, so that child begins as a single empty string.
     */
    public void prepareAndDisplay(final Product product) {
        mProductDetail = product;
        mPinCode = "";
        mProductsRailFooter.setSellerInfo(product);
        setPaymentListAdapter(product, new ArrayList<PaymentOption>());

        // Group 0 is the first TSV key for TSV products, otherwise key features or specification
        // if present, or else the reviews group.
        if(mExpandableListView.getExpandableListAdapter().getGroupCount() > 0){
            mExpandableListView.expandGroup(0);
        }
    }

    /**
     * Rebuilds both lists and resets the expand and collapse listeners on each call; a later call
     * replaces the earlier listeners.
     */
    private void setPaymentListAdapter(final Product product, final List<PaymentOption> paymentOptionsList) {
        prepareGroupAndChildContent(product, paymentOptionsList);
        mPdpContentAdapter = (PDPContentAdapter) mExpandableListView.getExpandableListAdapter();
        setupAdapter(product);

        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group, so opening "Specification" while "Key
                // Features" is open leaves only "Specification" expanded.
                if (mExpandedGroup != -1 && mExpandedGroup != groupPosition) {
                    mExpandableListView.collapseGroup(mExpandedGroup);
                }
                mExpandedGroup = groupPosition;

                // Tracking compares the visible group title with fixed English strings; a title
                // that matches none of them, such as a TSV key, sends no group event.
                if(mExpandableListView.getExpandableListAdapter().getGroup(mExpandedGroup).toString().equalsIgnoreCase("Key Features")) {
                    GtmTracking.getInstance().trackPdp("keyFeatures", mProductDetail.getTitle());
                } else if (mExpandableListView.getExpandableListAdapter().getGroup(mExpandedGroup).toString().equalsIgnoreCase("Specification")) {
                    GtmTracking.getInstance().trackPdp("specificationClicks", mProductDetail.getTitle());
                } else if (mExpandableListView.getExpandableListAdapter().getGroup(mExpandedGroup).toString().equalsIgnoreCase("Reviews and Ratings")) {
                    GtmTracking.getInstance().trackPdp("reviewAndRating", mProductDetail.getTitle());
                } else if (mExpandableListView.getExpandableListAdapter().getGroup(mExpandedGroup).toString().equalsIgnoreCase("What to know?")) {
                    GtmTracking.getInstance().trackPdp("whatToKnow", mProductDetail.getTitle());
                }

                // The payment group is always appended last by addCommonGroupChildItem, so the
                // last position identifies it. With stored pincode "560001" and mPinCode "", the
                // first expansion fetches; a second expansion finds them equal and does nothing.
                // With both empty, the prompt is shown instead.
                if(groupPosition == mExpandableListView.getExpandableListAdapter().getGroupCount()-1){
                    GtmTracking.getInstance().trackPdp("paymentOptions", mProductDetail.getTitle());
                    if (!mPinCode.equals(getPincodeFromSharedPref())) {
                        getPaymentOptionsForPincode();
                    } else if (TextUtils.isEmpty(getPincodeFromSharedPref())) {
                        updatePaymentOptionsView();
                    }
                }
            }
        });

        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                hideKeyboard();
            }
        });
    }

    /**
     * Passes the group and child lists by reference, so later edits to mChildList by the update
     * methods show up after notifyDataSetChanged.
     */
    private void setupAdapter(Product product) {
        mPdpContentAdapter.setProductId(product.getId());
        mPdpContentAdapter.setProductTitle(product.getTitle());
        mPdpContentAdapter.setChildList(mChildList);
        mPdpContentAdapter.setGroupList(mGroupList);
        mPdpContentAdapter.setTsv(product.isTSV());
        mPdpContentAdapter.setPaymentPincodeView(mPaymentPincodeView);
        mPdpContentAdapter.setTsvCounter(mTSVItemsSize);

        mPdpContentAdapter.notifyDataSetChanged();
        mPdpContentAdapter.setReviewsAndRatingsDetail(product.getReviewAndRatingDetails());
    }

    /**
     * TSV groups come first and the non-TSV groups follow. For example, two TSV entries plus both
     * HTML texts give groups [t1, t2, Key Features, Specification, Reviews, Payment] with
     * mTSVItemsSize 2 and payment at index 5. A TSV product whose list is empty leaves
     * mTSVItemsSize at its earlier value.
     */
    private void prepareGroupAndChildContent(Product product, List<PaymentOption> paymentOptionsList) {
        if (product.isTSV()) {
            mGroupList = getGroupsListForTsv(product);
            mChildList = getChildListForTsv(product, paymentOptionsList);
            if (mGroupList.size() > 0) {
                mTSVItemsSize = mGroupList.size();
            }
            mGroupList.addAll(getGroupsListForNonTsv(product));
            mChildList.addAll(getChildListForNonTsv(product, paymentOptionsList));
        } else {
            mGroupList = getGroupsListForNonTsv(product);
            mChildList = getChildListForNonTsv(product, paymentOptionsList);
        }
        addCommonGroupChildItem(paymentOptionsList);
    }

    /**
     * Both groups are added on every rebuild, so the list always ends with reviews then payment
     * options, and each adds exactly one child entry.
     */
    private void addCommonGroupChildItem(List<PaymentOption> paymentOptionsList) {
        mGroupList.add(mActivity.getString(R.string.reviews_and_ratings));
        mGroupList.add(mActivity.getString(R.string.payment_options));

        List reviewsAndRatingsDataList = getReviewsAndRatingsData();
        mChildList.add(reviewsAndRatingsDataList);

        List paymentOptionsData = getPaymentOptionsData(paymentOptionsList);
        mChildList.add(paymentOptionsData);
    }

    /**
     * A group is added only when its HTML text is non-empty; getChildListForNonTsv uses the same
     * tests, so the two lists stay aligned.
     */
    private List<String> getGroupsListForNonTsv(Product product) {
        List<String> groupList = new ArrayList<>();
        if (!TextUtils.isEmpty(product.getKeyFeatureHtmlText())) {
            groupList.add(mActivity.getString(R.string.key_features));
        }
        if (!TextUtils.isEmpty(product.getSpecificationHtmlText())) {
            groupList.add(mActivity.getString(R.string.specification));
        }
        return groupList;
    }

    private List<List<String>> getChildListForNonTsv(Product product, List<PaymentOption> paymentOptionsList) {
        List<List<String>> childItems = new ArrayList<>();

        if (!TextUtils.isEmpty(product.getKeyFeatureHtmlText())) {
            List keyFeatures = new ArrayList<String>();
            keyFeatures.add(product.getKeyFeatureHtmlText());
            childItems.add(keyFeatures);
        }
        if (!TextUtils.isEmpty(product.getSpecificationHtmlText())) {
            List specifications = new ArrayList<String>();
            specifications.add(product.getSpecificationHtmlText());
            childItems.add(specifications);
        }
        return childItems;
    }

    /**
     * Reads mProductDetail rather than a parameter, so prepareAndDisplay must assign it before the
     * lists are built. The rating value is turned into text by string concatenation.
     */
    private List<String> getReviewsAndRatingsData() {
        List dummyList = new ArrayList<String>();
        dummyList.add(mProductDetail.getReviewAndRatingDetails().getRatingDetails().getRatingValue()+"");
        return dummyList;
    }

    /**
     * Joins each option's description followed by a newline into one string. Options "A" and "B"
     * give "A\nB\n", and an empty list gives one empty string, so the payment group always has one
     * child.
     */
    private List<String> getPaymentOptionsData(List<PaymentOption> paymentOptionList) {
        String paymentDiscription = "";
        List<String> paymentOptionsList = new ArrayList<>();
        for (PaymentOption discription : paymentOptionList) {
            paymentDiscription = paymentDiscription + discription.getDiscription() + "\n";
        }
        paymentOptionsList.add(paymentDiscription);
        return paymentOptionsList;
    }

    private List<String> getGroupsListForTsv(Product product) {
        List<String> groupList = new ArrayList<>();
        List<TSVInfo> tsvInfoList = product.getTsvInfoList();
        for (TSVInfo tsvInfo : tsvInfoList) {
            groupList.add(tsvInfo.key);
        }
        return groupList;
    }

    /**
     * Each TSV entry becomes one child string with every value prefixed by "- " and followed by a
     * blank line; values "A" and "B" give "- A\n\n- B\n\n". The entry's value must be an
     * ArrayList, or the cast throws ClassCastException.
     */
    private List<List<String>> getChildListForTsv(Product product, List<PaymentOption> paymentOptionList) {
        List<List<String>> childItems = new ArrayList<>();

        List<TSVInfo> tsvInfoList = product.getTsvInfoList();
        for (TSVInfo tsvInfo : tsvInfoList) {
            String tsvItemChildValue = "";
            ArrayList<String> tsvValues = (ArrayList) tsvInfo.value;
            for (String tsvValue : tsvValues) {
                tsvItemChildValue = tsvItemChildValue + "- " + tsvValue + "\n\n";
            }
            ArrayList<String> list = new ArrayList<>();
            list.add(tsvItemChildValue);
            childItems.add(list);
        }
        return childItems;
    }

    /**
     * Reuses the stored callback when one exists; getPaymentOptionsForPincode clears it first so
     * that requestPinCode captures the pincode just set for that fetch.
     */
    private ICallback<List<PaymentOption>, String> getPaymentOptionsFetchCallback() {
        // A new callback is created for each fetch and keeps the pincode it was requested for.
        if(mPaymentOptionsFetchCallback == null){
            final String requestPinCode = mPinCode;
            mPaymentOptionsFetchCallback = new ICallback<List<PaymentOption>, String>() {
                @Override
                public void success(final List<PaymentOption> paymentOptions) {
                    // Results are posted to the UI thread because they touch views. A result is
                    // ignored once a newer fetch has replaced this callback.
                    final ICallback<List<PaymentOption>, String> self = this;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (self == mPaymentOptionsFetchCallback) {
                                onPaymentOptionsFetchSuccess(requestPinCode, paymentOptions);
                            }
                        }
                    });
                }

                @Override
                public void failure(String error) {
                    final ICallback<List<PaymentOption>, String> self = this;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (self == mPaymentOptionsFetchCallback) {
                                // Clearing the pincode makes the next expansion of the payment
                                // group differ from a non-empty stored pincode and so retry the
                                // request.
                                mPinCode = "";
                                onPaymentOptionFetchFailure(requestPinCode);
                            }
                        }
                    });
                }
            };
        }
        return mPaymentOptionsFetchCallback;
    }

    /**
     * An empty pincode gets the generic heading; otherwise the heading ends with the pincode, and
     * StringUtils.decorateDeliveryMessage is given both the text and that pincode.
     */
    private void onPaymentOptionsFetchSuccess(String pinCode, List<PaymentOption> paymentOptions){
        mPaymentPincodePb.setVisibility(View.GONE);
        mPaymentOptionsErrorTv.setVisibility(View.GONE);
        mPincodeTv.setVisibility(View.VISIBLE);

        String resultText;
        if (TextUtils.isEmpty(pinCode)) {
            resultText = mActivity.getString(R.string.available_payment_options);
        }else{
            resultText = mActivity.getString(R.string.pdp_check_paymentoption_resultText)
                    + " " + pinCode;
        }
        mPincodeTv.setText(StringUtils.decorateDeliveryMessage(mActivity, resultText, pinCode));
        updatePaymentOptionsView(paymentOptions);
        hideKeyboard();
    }

    /**
     * Replaces the final child entry, which must be the payment one, with the options' display
     * names joined by newlines. A null or empty list gives one empty string.
     */
    private void updatePaymentOptionsView(List<PaymentOption> paymentOptions) {
        List<String> paymentOptionsValue = new ArrayList<>();
        String resultText = "";
        if (paymentOptions != null) {
            for (PaymentOption paymentOption : paymentOptions) {
                resultText = resultText + paymentOption.getDisplayName() + "\n";
            }
        }
        paymentOptionsValue.add(resultText);
        //Removing old paymentOptions value
        mChildList.remove(mChildList.size() - 1);
        //Adding new paymentOptions value
        mChildList.add(paymentOptionsValue);
        mPdpContentAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a fixed prompt in place of payment results; only the pincode text and progress bar are
     * hidden, and the error text is left as it is.
     */
    private void updatePaymentOptionsView() {
        mPincodeTv.setVisibility(View.GONE);
        mPaymentPincodePb.setVisibility(View.GONE);

        List<String> paymentOptionsValue = new ArrayList<>();
        paymentOptionsValue.add("Please enter pin code to view the payment options available for this product");
        //Removing old paymentOptions value
        mChildList.remove(mChildList.size() - 1);
        //Adding new paymentOptions value
        mChildList.add(paymentOptionsValue);
        mPdpContentAdapter.notifyDataSetChanged();
    }

    /**
     * The error text is shown and the payment child is emptied, so earlier results for another
     * pincode are no longer listed.
     */
    private void onPaymentOptionFetchFailure(String pinCode){
        mPaymentPincodePb.setVisibility(View.GONE);
        mPincodeTv.setVisibility(View.GONE);
        mPaymentOptionsErrorTv.setVisibility(View.VISIBLE);
        String errorText = "";
        // pinCode is never null here, because mPinCode starts as "" and is only set from the
        // stored value or reset to "".
        if (pinCode.isEmpty()) {
            errorText = mActivity.getString(R.string.payment_options_failure);
        } else {
            errorText = mActivity.getString(R.string.payment_options_failure) + ": " + pinCode;
        }
        mPaymentOptionsErrorTv.setText(errorText);
        updatePaymentOptionsView(Collections.<PaymentOption>emptyList());
        hideKeyboard();
    }

    /**
     * Delegates to the adapter, so it needs prepareAndDisplay to have run first, since
     * mPdpContentAdapter is unset until then.
     */
    public void updateWriteReviewStatus() {
        mPdpContentAdapter.updateWriteReviewStatus();
    }

    /**
     * Hiding needs the focused view's window token; with no focused view nothing is done.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Order matters: mPinCode is set before the callback is rebuilt so the new callback captures
     * it, and nulling the field makes any reply to an older callback fail the identity check and
     * be dropped.
     */
    private void getPaymentOptionsForPincode() {
        mPinCode = getPincodeFromSharedPref();
        mPaymentPincodePb.setVisibility(View.VISIBLE);
        mPaymentOptionsErrorTv.setVisibility(View.GONE);
        mPincodeTv.setVisibility(TextView.GONE);
        mPaymentOptionsFetchCallback = null;
        mProductController.getPaymentOptions(getPaymentOptionsFetchCallback(), mProductDetail.getId(), mPinCode);
    }

    /**
     * Returns whatever is stored under the "pincode" key; both the expand listener and this fetch
     * compare against it.
     */
    private String getPincodeFromSharedPref(){
        return mSharedPreference.get("pincode");
    }
}
