/*
 * Shows the user's saved addresses and lets them pick one. In checkout, picking sends it as the
 * shipping address; otherwise it opens the address for editing. Rows can also be swiped away and
 * deleted after confirmation. onResume fetches the addresses through ProfileActivityController,
 * and the callback keeps the full list in mOriginalAddresseList and the shown rows in
 * mAddressListClone, collapsing to three rows behind a view more/less button. Swiped rows queue
 * their ids in mAddressIdList, which switches the menu into delete mode until the user confirms or
 * cancels. Network callbacks move to the UI thread and do nothing once onStop has cleared
 * mContext.
 */
package com.lorretia.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.checkout.CheckoutController;
import com.lorretia.entities.Address;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.UserAddressDetails;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.callbacks.GestureListener;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.InstaCouponController;
import com.lorretia.ui.controllers.ProfileActivityController;
import com.lorretia.utils.Helper;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends FragmentsActivityWithToolBar {
	/**
	 * Ids of rows swiped away and waiting for deletion; a non-empty list puts the options menu
	 * into delete mode, and the delete callbacks also use its size as a countdown.
	 */
	List<String> mAddressIdList;
	CustomAlertDialog mAlertDialog;
	/**
	 * Set in onCreate and onStart and cleared in onStop; callbacks test it for null so results
	 * arriving after the screen stops are dropped.
	 */
	Context mContext;
	ProgressDialog mProgressDialog;
	View mProgressBarAnimated;
	ListView mAddressListView;
	private AddressController mAddressActivityController;
	private AddressAdapter mAddressAdapter;
	/**
	 * Rows currently given to the adapter: either all of mOriginalAddresseList or just its first
	 * three.
	 */
	private List<Address> mAddressListClone;
	private ProfileActivityController mProfileActivityController;
	private MenuItem mDeleteMenu;
	private MenuItem mCancelMenu;
	private MenuItem mAddMenu;
	private MenuItem mProgressMenu;
	/**
	 * Full address list from the last fetch, minus ids confirmed for deletion; cancel restores the
	 * shown rows from it.
	 */
	private List<Address> mOriginalAddresseList;
	private GestureDetector mGestureDetector;
	private TextView mViewMoreLessBttn;
	private TextView mSelectAddressBttn;
	/**
	 * True while the list is collapsed and the button offers to show more.
	 */
	private boolean isViewMoreVisible;
	private TextView mAddAddressBttn;
	private InstaCouponController mInstaCouponController;
	private boolean mFromCheckout;
	private String mDiscountCode;
	private CheckoutController mCheckoutController;
	private ICallback<UserAddressDetails, ResponseError> mUserDetailCallback;
	/**
	 * Together with mItemLongClicked, decides whether a successful shipping-address update closes
	 * the screen: only after a Select tap with no long press since then.
	 */
	boolean isOnClickItem;
	boolean mItemLongClicked;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.address_list);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(R.drawable.logo_hs18);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mAddressIdList = new ArrayList<String>();
		mProgressBarAnimated = findViewById(R.id.progress_bar_animated);
		mAddressListView = (ListView) findViewById(R.id.address_list);
		mProgressDialog = new ProgressDialog(this, getString(R.string.loading), false);
		mAlertDialog = new CustomAlertDialog(mContext);
		mOriginalAddresseList = new ArrayList<Address>();
		mAddressListClone = new ArrayList<Address>();
		mAddressAdapter = new AddressAdapter(mContext);
		// The same detector is given to the adapter and used by TouchListener to recognise swipes
		// on rows.
		mGestureDetector = new GestureDetector(mContext, new GestureListener());
		mAddressAdapter.setGestureDetector(mGestureDetector);
		mAddressListView.setAdapter(mAddressAdapter);
		mAddressListView.setOnTouchListener(new TouchListener());

		mAddressListView.setOnItemClickListener(mItemClickListener);
		mAddressListView.setOnItemLongClickListener(mLongClickListener);

		mAddressActivityController = new AddressController();
		mProfileActivityController = new ProfileActivityController();
		mCheckoutController = new CheckoutController();
		// Checkout mode changes what Select, long press and the initial load do; the discount code
		// is only sent with a Select tap in that mode.
		mFromCheckout = getIntent().getBooleanExtra("checkout", false);
		mDiscountCode = getIntent().getStringExtra("discount_code");
		mSelectAddressBttn = (TextView) findViewById(R.id.select_address);
		mAddAddressBttn = (TextView) findViewById(R.id.add_new_address);
		mViewMoreLessBttn = (TextView) findViewById(R.id.view_more_less);
		mInstaCouponController = new InstaCouponController(this);
		mAddAddressBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GtmTracking.getInstance().logEvent("addNewAddress");
				Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
				intent.putExtra("checkout", mFromCheckout);
				// request code 3: add a new address
				startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
			}
		});
		mSelectAddressBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A position of -1 means no row is selected.
				if (mAddressAdapter.getSelectedItemPosition() != -1) {
					GtmTracking.getInstance().logEvent("selectAddressClicks");
					handleSelectAddressClick(mAddressAdapter.getSelectedItemPosition());
				} else {
					Toast.makeText(AddressListActivity.this, "Please select address", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mViewMoreLessBttn.setOnClickListener(viewMoreLessClickListener);
		setTitle();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restores the context that onStop cleared, so callbacks act again after the screen
		// returns.
		mContext = this;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null marks the screen as stopped for every callback's guard.
		mContext = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		GtmTracking.getInstance().trackScreen("Address_list");
		// Refetches on every resume, so addresses added or edited on other screens show when the
		// user comes back.
		mProfileActivityController.getUserAddressDetails(getUserAddressDetailsCallback());
		mInstaCouponController.registerShakeListener();
	}

	@Override
	protected void onPause() {
		// Shake detection is registered only between onResume and onPause.
		mInstaCouponController.unRegisterShakeListener();
		super.onPause();
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Unchecks the previously selected row's radio button before checking the tapped one;
			// if that position has no child view, only the tapped row is checked. Either way the
			// adapter records the new position.
			View listItem = parent.getChildAt(mAddressAdapter.getSelectedItemPosition());
			if (listItem != null) {
				RadioButton radioButton = (RadioButton) listItem.findViewById(R.id.radio_button);
				radioButton.setChecked(false);
				radioButton = (RadioButton) view.findViewById(R.id.radio_button);
				radioButton.setChecked(true);
				mAddressAdapter.setSelectedItemPosition(position);
			} else {
				RadioButton radioButton = (RadioButton) view.findViewById(R.id.radio_button);
				radioButton.setChecked(true);
				mAddressAdapter.setSelectedItemPosition(position);
			}
		}
	};
	AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// In checkout a long press clears the selection and opens the address for editing
			// without finishing this screen.
			if (mFromCheckout) {
				mAddressAdapter.setSelectedItemPosition(-1);
				mProfileActivityController.setEditAddress(mAddressAdapter.getItem(position));
				Intent intent = new Intent(AddressListActivity.this, EditAddressActivity.class);
				intent.putExtra("checkout", mFromCheckout);
				startActivity(intent);
			}
			// Stops a pending shipping-address success from finishing this screen.
			mItemLongClicked = true;
			return false;

		}
	};

	private View.OnClickListener viewMoreLessClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passing the current flag works because true means collapsed: with 5 addresses
			// showing 3, a tap shows all 5 and the button flips to view less; the next tap shows 3
			// again.
			addAddressItems(isViewMoreVisible);
			mAddressAdapter.setAddressList(mAddressListClone);
			mAddressAdapter.notifyDataSetChanged();
			Helper.getListViewSize(mAddressListView);
			handleViewMoreButtonVisiblility(!isViewMoreVisible);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.address_list_menu, menu);
		mAddMenu = menu.findItem(R.id.menu_add_button);
		mDeleteMenu = menu.findItem(R.id.menu_delete_button);
		mCancelMenu = menu.findItem(R.id.menu_cancel_button);
		// Delete and cancel are offered while swiped rows wait for deletion, add otherwise.
		boolean deleteMode = !mAddressIdList.isEmpty();
		mAddMenu.setVisible(!deleteMode);
		mDeleteMenu.setVisible(deleteMode);
		mCancelMenu.setVisible(deleteMode);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_delete_button:
			deleteAddress();
			return true;
		// Cancel puts every swiped row back from the full list and leaves delete mode; delete and
		// add return true, while cancel and home fall through to false.
		case R.id.menu_cancel_button:
			mAddressListClone.clear();
			mAddressListClone.addAll(mOriginalAddresseList);
			setEmptyView(mOriginalAddresseList.size());
			mAddressAdapter.notifyDataSetChanged();
			Helper.getListViewSize(mAddressListView);
			mAddressIdList.clear();
			invalidateOptionsMenu();
			break;
		case R.id.menu_add_button:
			GtmTracking.getInstance().logEvent("addNewAddress");
			Intent intent = new Intent(this, AddAddressActivity.class);
			intent.putExtra("checkout", mFromCheckout);
			startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
			return true;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Runs after each load in checkout: a single address is sent straight away as the shipping
	 * address, or else the adapter's selected address is sent; both use an empty discount code.
	 * Since isOnClickItem is only set by a Select tap, this alone does not close the screen.
	 */
	private void setAutoSelection() {
		if (mAddressAdapter.getCount() == 1) {

			mProgressDialog.setCancelable(true);
			mCheckoutController.setCheckoutShippingAddress(getShippingAddressCallback(), mAddressAdapter.getItem(0), "");

		} else if (mAddressAdapter.getSelectedItem() != null) {
			mProgressDialog.show();
			mProgressDialog.setCancelable(true);
			mCheckoutController.setCheckoutShippingAddress(getShippingAddressCallback(), mAddressAdapter.getSelectedItem(), "");
		}
	}

	private void setTitle() {
		if (mFromCheckout) {
			setTitle(mContext.getResources().getString(R.string.checkout_address));
			TrackingFeature.getInstance().sendViewEvent(this, "OrderAddressView");
		} else {
			TrackingFeature.getInstance().sendViewEvent(this, "UserAllShippingAddressView");
		}
	}

	/**
	 * Built once and reused, so every onResume fetch shares the same callback.
	 */
	private ICallback<UserAddressDetails, ResponseError> getUserAddressDetailsCallback() {
		if (mUserDetailCallback == null) {
			mUserDetailCallback = new ICallback<UserAddressDetails, ResponseError>() {
				@Override
				public void success(final UserAddressDetails userAddressDetails) {
					if (mContext != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								mOriginalAddresseList = userAddressDetails.getAddressList();
								// More than three addresses start collapsed: with 4 saved, 3 rows
								// show and the button reads view more.
								if(mOriginalAddresseList.size() > 3){
	                                    addAddressItems(false);
	                                    mViewMoreLessBttn.setVisibility(View.VISIBLE); 
	                                    handleViewMoreButtonVisiblility(true);
								}
								else{
					                 addAddressItems(true);									 	
								}
								mAddressAdapter.setAddressList(mAddressListClone);
								// Zero addresses opens the add-address screen instead of showing
								// an empty list.
								setEmptyView(mOriginalAddresseList.size());
								if (mFromCheckout) {
									setAutoSelection();
								}
								mAddressAdapter.notifyDataSetChanged();
								Helper.getListViewSize(mAddressListView);
								mProgressBarAnimated.setVisibility(View.GONE);
							}
						});
					}
				}

				@Override
				public void failure(final ResponseError result) {
					if (mContext != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							    mProgressDialog.dismiss();
								mAddressListView.setVisibility(View.VISIBLE);
								mProgressBarAnimated.setVisibility(View.GONE);
			                    
								// ERROR_CALL_PAGE errors open the full error screen; others show
								// in the alert dialog.
								if (result.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
									ErrorActivity.startErrorActivity(mContext, result.getErrorMessage());
								} else {
									mAlertDialog.setDialogMessage(UiHelper.convertEntityStatusCodeToMsg(result.getErrorMessage()));
									mAlertDialog.setPositiveButtonListener(mAlertDialog.mDefaultListener);
									mAlertDialog.showDialog();
								}
							}
						});
					}
				}

			};
		}
		return mUserDetailCallback;
	}

	/**
	 * With no addresses, opens AddAddressActivity for a result; onActivityResult closes this
	 * screen if the user backs out and the list is still empty.
	 */
	final void setEmptyView(int addressSize) {
		if (addressSize == 0) {
			Intent intent = new Intent(this, AddAddressActivity.class);
			intent.putExtra("checkout", mFromCheckout);
			startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
		} else {
             findViewById(R.id.address_list).setVisibility(View.VISIBLE);
             findViewById(R.id.empty_address_list).setVisibility(View.GONE);
		}
	}

	private ICallback<String, ResponseError> getShippingAddressCallback() {
		// A new callback per request; it checks mContext again inside the Runnable because the
		// screen can stop between posting and running.
		return new ICallback<String, ResponseError>() {
			@Override
			public void success(String response) {
				if (mContext != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mContext != null) {
								mProgressDialog.dismiss();
								// Only a Select tap in checkout, not auto-selection or a
								// long-press edit, finishes with RESULT_SHIPPING_ADDRESS_DIRTY.
								if (isOnClickItem && !mItemLongClicked) {
									setResult(RESULT_SHIPPING_ADDRESS_DIRTY);
									finish();
								}
							}
						}
					});
				}
			}

			@Override
			public void failure(final ResponseError error) {
				if (mContext != null) {
					runOnUiThread(() -> {
						if (mContext != null) {
							mProgressDialog.dismiss();
							mAddressListView.setVisibility(View.VISIBLE);
							mProgressBarAnimated.setVisibility(View.GONE);
							if (!error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
								mAlertDialog.setDialogMessage(UiHelper.convertEntityStatusCodeToMsg(error.getErrorMessage()));
								mAlertDialog.setPositiveButtonListener(mAlertDialog.mDefaultListener);
								mAlertDialog.showDialog();
							}else {
								ErrorActivity.startErrorActivity(mContext, error.getErrorMessage());
							}
						}
					});
				}
			}
		};
	}

	/**
	 * Asks for confirmation; the yes button sends the delete requests and the no button only
	 * closes the dialog.
	 */
	private void deleteAddress() {
		mAlertDialog.setDialogMessage(mContext.getResources().getString(R.string.delete_address_message));
		mAlertDialog.setPositiveButtonText(mContext.getResources().getString(R.string.yes));
		mAlertDialog.setNegativeButtonText(mContext.getResources().getString(R.string.no));
		mAlertDialog.setPositiveButtonListener(positiveListener);
		mAlertDialog.setNegativeButtonListener(negativeListener);
		mAlertDialog.showDialog();
	}

	private ICallback<Boolean, ResponseError> getDeleteAddressCallback() {
		return new ICallback<Boolean, ResponseError>() {
			@Override
			public void success(Boolean isDeleted) {
				if (mContext != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Each success shrinks mAddressIdList by one, and which id is removed
							// does not matter. With 3 ids queued, the first two successes leave 1,
							// and the third clears the list, closes the dialog, restores the add
							// menu and checks for an empty list.
							if (mAddressIdList.size() == 0 || mAddressIdList.size() == 1) {
								mAlertDialog.hideProgressBar();
								mAddressIdList.clear();
								mAlertDialog.dismiss();
								invalidateOptionsMenu();
								setEmptyView(mAddressAdapter.getCount());
							} else {
								mAddressIdList.remove(mAddressIdList.size() - 1);
							}
						}
					});
				}
			}

			@Override
			public void failure(final ResponseError error) {
				if (mContext != null) {
					runOnUiThread(() -> {
						// A failure leaves the queued ids in place, so delete mode stays on.
						mProgressBarAnimated.setVisibility(View.GONE);
						if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
							ErrorActivity.startErrorActivity(mContext, error.getErrorMessage());
						} else {
							mAlertDialog.setDialogMessage(UiHelper.convertEntityStatusCodeToMsg(error.getErrorMessage()));
							mAlertDialog.setPositiveButtonListener(mAlertDialog.mDefaultListener);
							mAlertDialog.showDialog();
						}
					});
				}
			}
		};

	}

	private View.OnClickListener positiveListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One request per queued id, all sent before any reply; the full list is then rebuilt
			// without those ids so a later cancel cannot bring deleted rows back.
			for (String addressId : mAddressIdList) {
				mAddressActivityController.deleteAddress(addressId, getDeleteAddressCallback());
			}
			List<Address> remaining = new ArrayList<Address>();
			for (Address address : mOriginalAddresseList) {
				if (!mAddressIdList.contains(address.getAddressId())) {
					remaining.add(address);
				}
			}
			mOriginalAddresseList = remaining;
			// The dialog stays open with a progress bar until the delete callbacks dismiss it.
			mAlertDialog.showProgressBar();
		}
	};

	private View.OnClickListener negativeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mAlertDialog.dismiss();
		}
	};


	public class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent me) {

			// When the gesture detector reports a swipe, the swiped row is removed from the
			// displayed list and its id is queued for deletion. Returning true consumes the touch.
			if (mGestureDetector.onTouchEvent(me)) {
				// The swiped row's position comes from the touch coordinates.
				int position = mAddressListView.pointToPosition((int) me.getX(), (int) me.getY());
				mAddressAdapter.notifyDataSetChanged();
				mAddressIdList.add(mAddressAdapter.getAddressList().remove(position).getAddressId());
				// Keeps the selection on the same address after removal: with row 4 selected,
				// swiping row 2 moves the selection to 3; swiping the selected row clears it.
				int selected = mAddressAdapter.getSelectedItemPosition();
				if (selected == position) {
					mAddressAdapter.setSelectedItemPosition(-1);
				} else if (selected > position) {
					mAddressAdapter.setSelectedItemPosition(selected - 1);
				}
				// Rebuilds the menu so delete and cancel appear.
				invalidateOptionsMenu();
				mAddressAdapter.notifyDataSetChanged();
				Helper.getListViewSize(mAddressListView);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A new address closes this screen and tells the caller the shipping address changed;
		// backing out of the add screen with no addresses closes this screen as cancelled.
		if (requestCode == REQUEST_CODE_ADD_ADDRESS) {
			if (resultCode == RESULT_ADDRESS_ADDED) {
				Toast.makeText(this, getString(R.string.new_address_is_added), Toast.LENGTH_SHORT).show();
				setResult(RESULT_SHIPPING_ADDRESS_DIRTY);
				finish();
			} else if (resultCode == RESULT_CANCELED && mAddressAdapter.getCount() == 0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog left open so it does not outlive the screen.
		if (mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		mInstaCouponController.onDestroy();
	}
	
	/**
	 * Always builds a new list. With false it copies exactly the first three addresses, so the
	 * full list must hold at least three; the fetch callback passes false only when it holds more
	 * than three.
	 */
	private void addAddressItems(boolean isViewMoreClicked){
	    mAddressListClone = new ArrayList<Address>();
	    if(isViewMoreClicked){
		mAddressListClone.addAll(mOriginalAddresseList);
	    }
	    else{
	        for(int i=0;i<3;i++){
	            mAddressListClone.add(mOriginalAddresseList.get(i));
	        }
	    }
    }
    
    /**
     * Always shows the button; true labels it view more, false labels it view less, and the stored
     * flag drives the next click.
     */
    private void handleViewMoreButtonVisiblility(boolean isViewMoreVisible){
	mViewMoreLessBttn.setVisibility(View.VISIBLE);
	this.isViewMoreVisible = isViewMoreVisible;
	 mViewMoreLessBttn.setText(getString(isViewMoreVisible ? R.string.view_more_plus : R.string.view_less_minus));       
	
    }
    
    /**
     * Outside checkout, Select opens the chosen address for editing. In checkout, it sends the
     * address as the shipping address with the discount code (null becomes empty) and sets the
     * flags so success finishes the screen.
     */
    private void handleSelectAddressClick(int position){
	if(!mFromCheckout){	
	mProfileActivityController.setEditAddress(mAddressAdapter.getItem(position));
	Intent intent = new Intent(AddressListActivity.this, EditAddressActivity.class);
	intent.putExtra("checkout", mFromCheckout);
	startActivity(intent);}
	else{
	       mProgressDialog.show();
	     mProgressDialog.setCancelable(true);
	     isOnClickItem = true;
	     mItemLongClicked = false;
		  if (mDiscountCode == null) {
				mDiscountCode = "";
			}
	     mCheckoutController.setCheckoutShippingAddress(getShippingAddressCallback(), mAddressAdapter.getItem(position), mDiscountCode);
	}
 	
	
    }
}
