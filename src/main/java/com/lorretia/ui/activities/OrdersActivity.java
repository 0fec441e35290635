/*
 * Hosts the orders screens in one container, swapping among an orders list, order details, status
 * detail and cancellation fragments. Back presses are routed by whichever of these is visible.
 * Fragments call back into the activity to switch screens and to read or write shared state: the
 * selected order, a merged cache of fetched order lists, a per-id order cache and a list of
 * cancellation reasons. onCreate builds this state, then runs the same path as onNewIntent, so a
 * launch and a relaunch both put a new orders list fragment in the container. The coupon
 * controller's shake listener is registered after resume and removed on pause.
 */
package com.lorretia.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lorretia.activity.R;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.MyOrders;
import com.lorretia.entities.Order;
import com.lorretia.entities.SubOrder;
import com.lorretia.ui.controllers.InstaCouponController;
import com.lorretia.ui.fragments.CancelOrderFragment;
import com.lorretia.ui.fragments.OrderDetailsFragment;
import com.lorretia.ui.fragments.OrderStatusDetailFragment;
import com.lorretia.ui.fragments.OrdersFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrdersActivity extends AppCompatActivity {
	public static final String EXTRA_ORDER_ID = "extra_order_id";
	private static final String ORDERS_CACHE_KEY = "orders_cache_key";
	private Order mOrder;
	/**
	 * Always keyed by ORDERS_CACHE_KEY, so it holds at most one entry, which setMyOrders grows by
	 * appending each newly fetched list.
	 */
	private Map<String, MyOrders> mMyOrdersCacheMap = new HashMap<String, MyOrders>();
	/**
	 * Orders stored by id through setOrderItemsInCache, used as a fallback when an id is not in
	 * the cached list.
	 */
	private Map<String, Order> mOrderItemsCacheMap = new HashMap<String, Order>();
	private List<HashMap<String, String>> mCancelledReasonsList;

	private InstaCouponController mInstaCouponController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrder = new Order();
		setContentView(R.layout.order_help_activity_xml);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mInstaCouponController = new InstaCouponController(this);
		mCancelledReasonsList = new ArrayList<HashMap<String, String>>();
		// Reusing onNewIntent here means the launch intent's order id reaches the orders list
		// fragment the same way a later intent's would.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startOrdersFragment(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns false even after handling home.
		return false;
	}

	public void startOrderItemFragment(Order orderItem) {
		this.mOrder = orderItem;
		try {
			OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
			// Added to the back stack so that super.onBackPressed pops back to the previous
			// screen.
			getSupportFragmentManager().beginTransaction()
							.replace(R.id.activity_container, orderDetailsFragment, "OrderDetailsFragment").addToBackStack(null)
							.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startOrderStatusDetailFragment(Order orderItem, int position) {
		this.mOrder = orderItem;
		Bundle args = new Bundle();
		try {
			OrderStatusDetailFragment orderDetailsFragment = new OrderStatusDetailFragment();
			// The fragment receives the position under the "POS" argument key.
			args.putInt("POS", position);
			orderDetailsFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
							.replace(R.id.activity_container, orderDetailsFragment, "OrderStatusDetailsFragment")
							.addToBackStack(null).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startWebView(String order_url, String title) {
		Intent web = new Intent(OrdersActivity.this, WebViewForSelfServiceActivity.class);
		web.putExtra("url", order_url);
		web.putExtra("title", title);
		startActivity(web);
		// Finishing means leaving the web view does not come back to this activity.
		finish();
	}

	public void startCancelOrderFragment(Order orderItem, SubOrder subOrderItem, String cancellationLink) {
		try {
			this.mOrder = orderItem;
			CancelOrderFragment cancelOrderFragment = new CancelOrderFragment();
			cancelOrderFragment.setOrderDetails(orderItem);
			cancelOrderFragment.setSubOrderDetails(subOrderItem);
			cancelOrderFragment.setServiceUrl(cancellationLink);
			// Not added to the back stack, which is why onBackPressed restarts the activity
			// instead of popping when this fragment is visible.
			getSupportFragmentManager().beginTransaction()
							.replace(R.id.activity_container, cancelOrderFragment, "CancelOrderFragment").commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		CancelOrderFragment cancelOrderFragment = (CancelOrderFragment) getSupportFragmentManager()
						.findFragmentByTag("CancelOrderFragment");
		OrderDetailsFragment orderDetailsFragment = (OrderDetailsFragment) getSupportFragmentManager()
						.findFragmentByTag("OrderDetailsFragment");
		OrderStatusDetailFragment orderStatusDetailFragment = (OrderStatusDetailFragment) getSupportFragmentManager()
						.findFragmentByTag("OrderStatusDetailsFragment");
		OrdersFragment ordersFragment = (OrdersFragment) getSupportFragmentManager().findFragmentByTag("OrdersFragment");
		// The cancel screen is checked first; the two detail screens pop the back stack, and
		// anything else closes the activity.
		if (cancelOrderFragment != null && cancelOrderFragment.isVisible()) {
			startOrdersActivity();
		} else if (orderDetailsFragment != null && orderDetailsFragment.isVisible()) {
			super.onBackPressed();
		} else if (orderStatusDetailFragment != null && orderStatusDetailFragment.isVisible()) {
			super.onBackPressed();
		} else if (ordersFragment != null && ordersFragment.isVisible()) {
			finish();
		} else {
			finish();
		}
	}

	private void startOrdersActivity() {
		Intent intent = new Intent(this, OrdersActivity.class);
		// The new intent has no order id extra, so the restarted activity shows a plain orders
		// list; finish drops the current instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	public Order getOrderItem() {
		return mOrder;
	}

	public MyOrders setMyOrders(MyOrders myOrders) {
		// When a list is already cached, the new orders are appended to it in place and the cached
		// object is kept and returned. For example, 10 cached plus 10 new gives one list of 20,
		// and the argument's own object is dropped.
		MyOrders myOrdersCache = mMyOrdersCacheMap.get(ORDERS_CACHE_KEY);
		if (myOrdersCache != null) {
			myOrdersCache.getOrderItemList().addAll(myOrders.getOrderItemList());
			myOrders = myOrdersCache;
		}
		mMyOrdersCacheMap.put(ORDERS_CACHE_KEY, myOrders);
		return myOrders;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		mInstaCouponController.registerShakeListener();
	}

	@Override
	protected void onPause() {
		mInstaCouponController.unRegisterShakeListener();
		super.onPause();
	}

	public MyOrders getMyOrders() {
		MyOrders myOrders = mMyOrdersCacheMap.get(ORDERS_CACHE_KEY);
		// An empty MyOrders is returned but not stored, so the cache stays empty.
		if (myOrders == null) {
			myOrders = new MyOrders();
		}
		return myOrders;

	}

	public void setOrderItemsInCache(String key, Order value) {
		mOrderItemsCacheMap.put(key, value);
	}

	// Looks in the cached order list first, then in the single-order cache.
	public Order getOrderItemFromCache(String orderId) {
		MyOrders myOrders = mMyOrdersCacheMap.get(ORDERS_CACHE_KEY);
		Order orderItem = new Order();
		// The cached list is searched only when its status is OKAY.
		if (myOrders != null && myOrders.getStatus().equals(BaseEntity.Status.OKAY)) {
			for (Order order : myOrders.getOrderItemList()) {
				// The requested id is trimmed, but the stored ids are compared as they are.
				if (order.getOrderId().equals(orderId.trim())) {
					orderItem = order;
					// This sets the status on the cached order object itself, not on a copy.
					orderItem.setStatus(BaseEntity.Status.OKAY);
					break;
				}
			}
		}
		// The fallback lookup uses the untrimmed id. If neither cache holds the order, the freshly
		// built Order is returned.
		if (!orderItem.getStatus().equals(BaseEntity.Status.OKAY) && mOrderItemsCacheMap.get(orderId) != null) {
			orderItem = mOrderItemsCacheMap.get(orderId);
			orderItem.setStatus(BaseEntity.Status.OKAY);
		}
		return orderItem;
	}

	private void startOrdersFragment(Intent intent) {
		String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
		OrdersFragment ordersFragment = new OrdersFragment();
		// An empty id is treated the same as no id.
		if (orderId != null && orderId.length() > 0) {
			ordersFragment.setOrderId(orderId);
		}
		// Replacing without the back stack discards any detail screens that were shown before.
		getSupportFragmentManager().beginTransaction()
						.replace(R.id.activity_container, ordersFragment, "OrdersFragment").commit();
	}

	public List<HashMap<String, String>> getCancelledReasons() {
		return mCancelledReasonsList;
	}

	public void setCancelledReasons(List<HashMap<String, String>> cancelledReasonsList) {
		mCancelledReasonsList = cancelledReasonsList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the controller once the activity itself has been destroyed.
		mInstaCouponController.onDestroy();
	}

}
