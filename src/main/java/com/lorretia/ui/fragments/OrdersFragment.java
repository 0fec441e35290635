/*
 * Lists the user's orders in a paged RecyclerView, with a search box that fetches a single order
 * by id. onCreateView builds the views, shows a blocking progress dialog and requests the first
 * page at mOffset; scrolling near the end of the loaded items requests the next page, and
 * mIsLoading allows only one page request at a time. Each page result passes through
 * updateOrdersData, which hands cancel reasons to OrdersActivity, records the total count, gives
 * the list to the adapter and may open an order preset through setOrderId. A search hit and a
 * matching preset id both open the order through OrdersActivity.startOrderItemFragment. An empty
 * first result swaps in a "no shopping" view whose button opens HomeActivity, and a failure shows
 * an error view.
 */
package com.lorretia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.MyOrders;
import com.lorretia.entities.Order;
import com.lorretia.ui.activities.HomeActivity;
import com.lorretia.ui.activities.OrdersActivity;
import com.lorretia.ui.adapters.MyOrderListAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.HomeHelper;
import com.lorretia.ui.controllers.OrderController;
import com.lorretia.utils.DeviceUtils;
import com.lorretia.utils.SessionHelper;
import com.lorretia.utils.UiHelper;

/**
 * To show the order list using recycle view
 */
public class OrdersFragment extends Fragment {

    /**
     * Order id to open automatically once it appears in a loaded page; cleared after it is opened
     * so later pages do not reopen it.
     */
    private String mOrderId = "";
    private FrameLayout mView;
    private RecyclerView mRecyclerView;
    private View mNoShoppingView;
    private LinearLayoutManager linearLayoutManager;
    private MyOrderListAdapter myOrderListAdapter;
    private OrderController mOrderController;
    private Activity mActivity;
    /**
     * True from the moment a page request is sent until its success or failure callback runs; it
     * blocks overlapping page requests.
     */
    private boolean mIsLoading = false;
    /**
     * mTotalOrdersCount comes from the server's total and limits paging; mOffset is the start
     * index of the most recently requested page.
     */
    private int mTotalOrdersCount, mOffset = 0;
    private View mFooterPb, mEmptyView;
    private View mSearchTopBarView;
    private EditText mInputSearch;
    private ImageView mClearSearchText;
    private TextView mErrorTv;
    private ProgressDialog mProgressDialog;
    private Button mStartShoppingButton;

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained instance keeps fields such as mOffset, mIsLoading and mOrderId across a
        // configuration change, while this method still rebuilds every view.
        setRetainInstance(true);

        mView = (FrameLayout) inflater.inflate(R.layout.orders_fragment,
                container, false);

        mOrderController = new OrderController(this.mActivity);
        mInputSearch = (EditText) mView.findViewById(R.id.et_order_search);
        mSearchTopBarView = mView.findViewById(R.id.rl_order_search_top_bar);
        mClearSearchText = (ImageView) mView.findViewById(R.id.iv_order_search_clear);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        mEmptyView = inflater.inflate(R.layout.empty_screen, container, false);
        // Inflated against mView only for its layout parameters; the view is attached only when
        // the first page comes back empty.
        mNoShoppingView = inflater.inflate(R.layout.orders_no_shopping_yet, mView, false);
        mStartShoppingButton = (Button) mNoShoppingView.findViewById(R.id.order_button_empty_view);
        mStartShoppingButton.setOnClickListener(startShoppingClickListener);
        mErrorTv = (TextView) mEmptyView.findViewById(R.id.tv_empty_screen);

        // Shows a phone keypad for entering the numeric order id without changing how the text is
        // displayed.
        mInputSearch.setRawInputType(InputType.TYPE_CLASS_PHONE);
        mInputSearch.setOnEditorActionListener(onEditorActionListener);
        mClearSearchText.setVisibility(View.GONE);
        mClearSearchText.setOnClickListener(clickListener);
        mRecyclerView.addOnScrollListener(getOnScrollListener());
        mFooterPb = inflater.inflate(R.layout.footer_progress_bar, mView, false);

        // For progress dialog ..
        mProgressDialog = new ProgressDialog(mActivity, UiHelper.getResourceString(R.string.loading_order_detail), true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        TrackingFeature.getInstance().sendViewEvent(getActivity(), "MyOrdersView");

        myOrderListAdapter = new MyOrderListAdapter(mActivity);
        linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mActivity,
                R.drawable.devider_10dp));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(myOrderListAdapter);
        // Skips the first-page request if a request is already in flight, for example when a
        // retained instance rebuilds its view mid-load.
        if (!mIsLoading) {
            mOrderController.getMyOrders(getMyOrdersCallback(), mOffset);
            mIsLoading = true;
        }
        mInputSearch.addTextChangedListener(textWatcher);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Order");
        mActivity.setTitle("My Orders");

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_order_search_clear) {
                // Clearing the text fires afterTextChanged, which hides this clear icon again.
                mInputSearch.setText(null);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The icon is looked up again in mView on every change, so it always refers to the
            // icon in the current layout.
            mClearSearchText = (ImageView) mView.findViewById(R.id.iv_order_search_clear);
            if (s.length() > 0) {
                mClearSearchText.setVisibility(View.VISIBLE);
            } else {
                mClearSearchText.setVisibility(View.GONE);
            }

        }
    };


    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            mInputSearch = (EditText) mView.findViewById(R.id.et_order_search);
            String searchText = mInputSearch.getText().toString();
            // Only a done action triggers a search; other editor actions fall through to the false
            // return.
            if (DeviceUtils.isActionDone(actionId, event) == true) {
                if (searchText.length() > 0) {
                    hideKeyboard();
                    String orderId = searchText;
                    mOrderController.getOrderItems(getOrderItemCallback(), orderId);
                    // The clear icon is hidden while the search runs; the failure callback shows
                    // it again.
                    mView.findViewById(R.id.iv_order_search_clear).setVisibility(View.GONE);
                    mProgressDialog.show();
                } else {
                    hideKeyboard();
                    UiHelper.showToastMessage(mActivity, UiHelper.getResourceString(R.string.error_searchtext_order_id));
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        }

        private void hideKeyboard() {
            try {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can return null when nothing has focus; the catch absorbs the
                // resulting exception and the keyboard is left as it is.
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private ICallback<Order, String> getOrderItemCallback() {
        return new ICallback<Order, String>() {

            // mActivity is checked because the response may arrive after the fragment has
            // detached; the Runnable moves view work onto the UI thread.
            public void success(final Order orderItem) {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            ((OrdersActivity) mActivity).startOrderItemFragment(orderItem);
                            dismissProgressDialog();
                        }
                    });
                }
            }

            public void failure(final String result) {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            CustomAlertDialog customAlertDialog = new CustomAlertDialog(mActivity, result, true);
                            customAlertDialog.showDialog();
                            dismissProgressDialog();
                            // Restores the clear icon that was hidden when the search started, so
                            // the user can clear the failed query.
                            mClearSearchText.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };
    }


    private View.OnClickListener startShoppingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, HomeActivity.class);
            // Passes the HOME fragment type by name so HomeActivity can choose its first screen
            // from the extra.
            intent.putExtra("home_start_view_name", HomeHelper.FragmentType.HOME.name());
            startActivity(intent);

        }
    };

    /**
     * Each page request gets a fresh callback; both branches clear mIsLoading so that scrolling
     * can request again.
     */
    private ICallback<MyOrders, String> getMyOrdersCallback() {
        return new ICallback<MyOrders, String>() {
            public void success(final MyOrders myOrders) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateOrdersData(myOrders);
                        dismissProgressDialog();
                        // Removes the footer spinner added by the scroll listener; when the view
                        // is not attached, as on the first page, this has no effect.
                        mView.removeView(mFooterPb);
                        mIsLoading = false;
                        if (myOrders.getOrderItemList().size() > 0) {
                            mSearchTopBarView.setVisibility(View.VISIBLE);
                        } else {
                            // An empty page replaces the whole layout, search bar and list
                            // included, with the no-shopping view; this also runs if a later page
                            // comes back empty.
                            mView.removeAllViews();
                            mView.addView(mNoShoppingView);
                        }
                    }
                });
            }

            public void failure(String result) {

                final String errorText = result;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SessionHelper.validateSession(mActivity, errorText);
                        dismissProgressDialog();
                        // The error view is added only when no total has been recorded yet, and
                        // the indexOfChild check stops it from being added twice, which addView
                        // rejects with an exception because the view already has a parent.
                        if (mTotalOrdersCount == 0 && mView.indexOfChild(mEmptyView) == -1) {
                            mView.addView(mEmptyView);
                        }
                        mErrorTv.setText(UiHelper.convertEntityStatusCodeToMsg(errorText));
                        mView.removeView(mFooterPb);
                        mSearchTopBarView.setVisibility(View.GONE);
                        mIsLoading = false;
                    }
                });
            }

        };
    }

    private void updateOrdersData(MyOrders myOrders) {

        if (mActivity != null && mActivity instanceof OrdersActivity) {
            ((OrdersActivity) mActivity).setCancelledReasons(myOrders.getCancelReasonList());
        }
        // A blank total leaves the previous count in place; a non-numeric value makes parseInt
        // throw NumberFormatException.
        if (myOrders.getTotalNumOfOrders().toString().trim().length() > 0) {
            mTotalOrdersCount = Integer.parseInt(myOrders.getTotalNumOfOrders());
        }
        if (myOrders.getOrderItemList() != null) {
            myOrderListAdapter.setOrderItemList(myOrders.getOrderItemList());
        }
        // Runs after the adapter is updated, so a preset order id is searched in every page that
        // arrives until it is found.
        autoStartOrderItemFragment(myOrders);
    }

    private RecyclerView.OnScrollListener getOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int cachedOrders = getTotalCachedItemCount();

                // Loads more when fewer than five loaded items remain past the first visible one
                // and the server reports more: with 20 loaded, first visible 16 and total 50, 20 -
                // 16 = 4 < 5 and 20 < 50, so the next page is requested.
                if ((cachedOrders - linearLayoutManager.findFirstVisibleItemPosition() < 5)
                        && (cachedOrders < mTotalOrdersCount) && !mIsLoading) {

                    ((FrameLayout.LayoutParams) mFooterPb.getLayoutParams()).gravity = Gravity.BOTTOM;
                    mView.addView(mFooterPb);
                    mIsLoading = true;
                    // load the next page of orders
                    mOffset = mOffset + OrderController.RESULT_COUNT;
                    mOrderController.getMyOrders(getMyOrdersCallback(), mOffset);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
    }

    private int getTotalCachedItemCount() {
        MyOrders myOrders = ((OrdersActivity) mActivity).getMyOrders();
        // The count comes from the orders held by OrdersActivity, not from the adapter, so paging
        // depends on the activity's copy being kept in step.
        int cachedOrders = myOrders.getOrderItemList().size();
        return cachedOrders;
    }

    private void autoStartOrderItemFragment(MyOrders myOrders) {
        if (mOrderId != null && mOrderId.length() > 0) {
            Order order = getOrderItem(myOrders, mOrderId);
            if (order != null) {
                ((OrdersActivity) mActivity).startOrderItemFragment(order);
                // Clearing the id makes the automatic open happen only once.
                mOrderId = "";
            }
        }
    }

    private Order getOrderItem(MyOrders myOrders, String mOrderId) {
        for (Order orderItem : myOrders.getOrderItemList()) {
            // Returns the first order whose id equals the given id, or null when no order in this
            // page matches.
            if (orderItem.getOrderId().equals(mOrderId)) {
                return orderItem;
            }
        }
        return null;
    }


    @Override
    public void onDestroyView() {
        // The dialog must be dismissed before the view goes away, or it would remain attached to
        // the activity window.
        dismissProgressDialog();
        super.onDestroyView();
    }

    private void dismissProgressDialog() {
        // mProgressDialog is always created in onCreateView, so no null check is made here.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
