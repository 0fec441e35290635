/*
 * Thank-you screen shown after an order is placed. onCreate asks a new CheckoutController to reset
 * the cart, then reads the order from that controller to show its id and the ordered item images.
 * Continue shopping opens the home screen on its HOME fragment and finishes this screen.
 */
package com.lorretia.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.checkout.CheckoutController;
import com.lorretia.ui.adapters.MyOrderGalleryAdapter;
import com.lorretia.ui.controllers.HomeHelper;

public class OrderCompleteActivity extends AppCompatActivity implements View.OnClickListener{

	private CheckoutController mController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_compelete_activity);
		mController = new CheckoutController();
		// The reset comes before getOrderItem and getCartItemList are read below.
		mController.resetCart();
		TrackingFeature.getInstance().sendViewEvent(this, "OrderPlacedView");
		TextView orderIdText = (TextView) findViewById(R.id.tv_order_number_text);
		// Html.fromHtml renders the markup in the thank-you string after the order id is
		// substituted into it.
		orderIdText.setText(Html.fromHtml(getResources().getString(
				R.string.thankyou_order_text, mController.getOrderItem().getOrderId())));
		((Button) findViewById(R.id.button_continue_shopping)).setOnClickListener(this);
		setProductImage();
		setupUpcomingOffersView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GtmTracking.getInstance().trackScreen("Thanks_page");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.order_success_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Always returns false, even after finishing on the up arrow.
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_continue_shopping){
			// HOME.name() is the text "HOME", passed as the fragment the home screen should open.
			startActivity(HomeActivity.class, HomeHelper.FragmentType.HOME.name());
			finish();
		}
	}

	/**
	 * Method to set product images
	 */
	private void setProductImage() {
		RecyclerView recyclerViewCart = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerViewCart.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
		itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.devider_5dp));
		// to add divider
		recyclerViewCart.addItemDecoration(itemDecoration);
		// Images scroll horizontally with a drawable divider between them; the adapter gets the
		// cart items and order, then is updated with the same order.
		MyOrderGalleryAdapter mMyOrderGalleryAdapter = new MyOrderGalleryAdapter(this, mController.getCartItemList(), true, null, mController.getOrderItem());
		recyclerViewCart.setAdapter(mMyOrderGalleryAdapter);
		mMyOrderGalleryAdapter.updateData(mController.getOrderItem());
	}

	/**
	 * Start Activity from here
	 */
	private void startActivity(Class activityClass, String nextFragmentName) {
		Intent i = new Intent(getApplicationContext(), activityClass);
		// The fragment extra is added only when the name is not empty.
		if (!nextFragmentName.equalsIgnoreCase("")) {
			i.putExtra("home_start_view_name", nextFragmentName);
		}
		// setFlags replaces any earlier flags; CLEAR_TOP then clears activities above an existing
		// instance of the target, and NO_ANIMATION skips the transition.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	private void setupUpcomingOffersView() {
	}
}
