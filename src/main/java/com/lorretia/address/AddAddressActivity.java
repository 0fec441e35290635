/*
 * Collects a new address from a form and submits it through AddressController. onCreate requests
 * the title list, and the calls then run as a chain. The title callback fills the title spinner
 * and requests states. The state callback builds the state and city adapters and wires the state
 * listener, which requests cities for the chosen state. A six-digit pin, entered with the keyboard
 * action or by leaving the field, starts a pincode lookup whose callback preselects the state and
 * may refetch cities. The chosen title, state and city ids live in shared string fields, and
 * isAllFieldFilled checks them before setAddress sends the form.
 */
package com.lorretia.address;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.City;
import com.lorretia.entities.PincodeLocation;
import com.lorretia.entities.PincodeLocationCollection;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.State;
import com.lorretia.entities.Title;
import com.lorretia.ui.activities.ErrorActivity;
import com.lorretia.ui.adapters.TitleAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.compatibility.FragmentsActivityWithToolBar;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.ProfileActivityController;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class AddAddressActivity extends FragmentsActivityWithToolBar {

    /**
     * Ids of the current title and state choices; an empty string means nothing is chosen, and
     * isAllFieldFilled refuses to submit while either is empty.
     */
    private String mSelectedTitleId, mSelectedStateId;
    private EditText mAddress, mEmailView, mFirstName, mLastName, mContactNo, mPin;
    private TextView mDoneButton;
    private Spinner mStateSpinner;
    private ProgressDialog mProgressDialog;
    private ProfileActivityController mProfileActivityController;
    /**
     * Read from the intent extras "billing_address" and "checkout" (default false) and passed
     * unchanged to addAddress.
     */
    private boolean isBillingAddress;
    private boolean mIsFromCheckout;
    private View mProgressBarAnimated;
    View mErrorView;
    AddressController mAddressController;

    /**
     * Found only in the state callback, so it is null until the state list has loaded.
     */
    Spinner mCitySpinner;
    /**
     * Id of the chosen city, or empty when the placeholder is selected; it is filled from a
     * spinner pick or from the pincode lookup.
     */
    String mSelectedCityId;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mContext = this;
        setContentView(R.layout.add_address_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_hs18);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Empty strings rather than null, so the equalsIgnoreCase, trim and Validator calls on
        // these ids work before any selection is made.
        mSelectedTitleId = "";
        mSelectedStateId = "";
        mSelectedCityId = "";

        mProgressBarAnimated = findViewById(R.id.progress_bar_animated);
        mErrorView = findViewById(R.id.error_alert_view);

        mEmailView = (EditText) findViewById(R.id.address_email_view);
        mFirstName = (EditText) findViewById(R.id.et_profile_first_name);
        mLastName = (EditText) findViewById(R.id.et_profile_last_name);
        mContactNo = (EditText) findViewById(R.id.address_contact_et);
        mAddress = (EditText) findViewById(R.id.address_address_et);
        mPin = (EditText) findViewById(R.id.address_pin_et);

        mProgressDialog = new ProgressDialog(this, getString(R.string.loading), false);
        mProgressDialog.setCancelable(true);

        mProfileActivityController = new ProfileActivityController();
        mAddressController = new AddressController();
        // Starts the load chain: titles first, then states from inside the title callback, then
        // cities once a state is picked. A failed title request therefore leaves the state spinner
        // without an adapter.
        mAddressController.getTitleList(getTitleCallback());
        isBillingAddress = getIntent().getBooleanExtra("billing_address", false);
        mIsFromCheckout = getIntent().getBooleanExtra("checkout", false);
        // The view event is sent only when the screen was not opened from checkout.
        if (!mIsFromCheckout) {
            TrackingFeature.getInstance().sendViewEvent(this, "UserAddressView");
        }
        setBillingView();

        attachListeners();

        mDoneButton = (TextView) findViewById(R.id.done_button);

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setAddress();
            }
        });

        // Prefills the email field from the profile controller.
        populateEmailView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Address_add");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen, and the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setBillingView() {
    }

    /**
     * Both triggers on the pin field run the same length check and lookup, and each one starts its
     * own request.
     */
    private void attachListeners() {
        mPin.setOnEditorActionListener(getOnEditorActionListener());
        mPin.setOnFocusChangeListener(getpincodeDataOnFocusChangeListener());
    }

    private View.OnFocusChangeListener getpincodeDataOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the pin field loses focus. For example, "12345" shows
                // invalid_pin, while "560001" is trimmed and sent to the lookup. The length check
                // uses the untrimmed text and the request uses the trimmed text.
                if (!hasFocus) {
                    if (!Validator.isFieldMatchesLength(mPin.getText().toString(), 6)) {
                        showToastMessage(getString(R.string.invalid_pin));
                    } else {
                        mAddressController.getPincodeLocationCollection(getPincodeLocationCollection(), mPin.getText().toString().trim());
                    }
                }

            }
        };
    }

    private TextView.OnEditorActionListener getOnEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, this reads as (event is non-null and the key
                // is ENTER) or the action is IME_ACTION_DONE, so Done works even when event is
                // null.
                if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (!Validator.isFieldMatchesLength(mPin.getText().toString(), 6)) {
                        showToastMessage(getString(R.string.invalid_pin));
                    } else {
                        mAddressController.getPincodeLocationCollection(getPincodeLocationCollection(), mPin.getText().toString().trim());
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the action still runs.
                return false;
            }
        };
    }

    /**
     * Builds a blur listener that writes the trimmed text back into the field and then shows
     * errorMessage if the result is empty.
     */
    private View.OnFocusChangeListener getOnFieldFocusListener(final EditText editText, final String errorMessage) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    final String value = editText.getText().toString().trim();
                    editText.setText(value);
                    validateFieldAndHandleIfEmpty(editText, errorMessage);
                }
            }
        };
    }

    /**
     * Returns false and shows the given message when the field's text is empty, and true
     * otherwise.
     */
    private boolean validateFieldAndHandleIfEmpty(final EditText editText, final String messageToDisplay) {
        if (Validator.isFieldEmpty(editText.getText().toString())) {
            showToastMessage(messageToDisplay);
            return false;
        }
        return true;
    }

    /**
     * Callback for the pincode lookup. Only the first PincodeLocation supplies the state and city
     * ids, so an empty list would throw at get(0).
     */
    private ICallback<PincodeLocationCollection, ResponseError> getPincodeLocationCollection() {
        return new ICallback<PincodeLocationCollection, ResponseError>() {

            @Override
            public void success(final PincodeLocationCollection locationCollection) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mStateSpinner = (Spinner) findViewById(R.id.address_state_name_s);
                        // The adapters exist only after the state callback has run; a lookup that
                        // returns before then is ignored and the progress dialog is left as it is.
                        if (mStateAdapter == null || mCityAdapter == null) {
                            return;
                        }
                        mStateAdapter.setPincodeLocation(locationCollection.getPincodeLocationList());
                        mCityAdapter.setPincodeLocation(locationCollection.getPincodeLocationList());
                        // Position of the pincode's state in the state list; see the selection
                        // below for how it maps to a spinner index.
                        int selectedStatePositionInSpinner = mStateAdapter.getStatePositionById(locationCollection.getPincodeLocationList().get(0).getStateId());

                        // When the pincode's state is the state already chosen and the current
                        // city is not among the pincode's cities, the pincode's city id is stored
                        // and cities are refetched here, so the city callback can select that
                        // city.
                        if (mSelectedStateId.equalsIgnoreCase(locationCollection.getPincodeLocationList().get(0).getStateId())) {
                            if (!mCityAdapter.IsSelectedCityMatchesPincodeLocation(mSelectedCityId)) {
                                String stateName = locationCollection.getPincodeLocationList().get(0).getStateName();
                                mSelectedCityId = locationCollection.getPincodeLocationList().get(0).getCityId();
                                mAddressController.getCityList(getCityCallback(), stateName);
                            }
                        }

                        // The returned position is reduced by one before selection, so a value of
                        // 5 selects spinner index 4. A changed selection runs
                        // onStateItemSelectedListener, which fetches the cities for that state.
                        mStateSpinner.setSelection(selectedStatePositionInSpinner - 1);
                        // Stored only after the comparison above, so that comparison sees the
                        // state chosen before this lookup.
                        mSelectedStateId = locationCollection.getPincodeLocationList().get(0).getStateId();
                        mCitySpinner.setVisibility(View.VISIBLE);
                        mCityAdapter.setPincodeLocation(locationCollection.getPincodeLocationList());

                        // Fallback: when no city id is set yet, the pincode's first city becomes
                        // the chosen city.
                        if (mSelectedCityId.trim().length() <= 0 && !mCityAdapter.IsSelectedCityMatchesPincodeLocation(mSelectedCityId)) {
                            mSelectedCityId = locationCollection.getPincodeLocationList().get(0).getCityId();
                        }
                        dismissProgressDialog();
                    }
                });

            }


            @Override
            public void failure(final ResponseError result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ERROR_CALL_PAGE opens the full error screen; any other code is turned
                        // into a message by UiHelper and shown as a toast. The other callbacks use
                        // the same pattern.
                        if (result.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                            ErrorActivity.startErrorActivity(mContext, result.getErrorMessage());
                        } else {
                            showToastMessage(UiHelper.convertEntityStatusCodeToMsg(result.getErrorMessage()));
                        }
                    }
                });
            }
        };
    }

    /**
     * Callback for the title list. On success it installs the title adapter and only then asks for
     * states.
     */
    private ICallback<List<Title>, ResponseError> getTitleCallback() {
        return new ICallback<List<Title>, ResponseError>() {

            @Override
            public void success(final List<Title> titles) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.GONE);
                        Spinner spinner = (Spinner) findViewById(R.id.s_profile_name_title);
                        TitleAdapter arrayAdapter = new TitleAdapter(mContext);
                        arrayAdapter.setTitleList(titles);
                        spinner.setAdapter(arrayAdapter);
                        // Every selection, including the item at position 0, stores that Title's
                        // id, because this listener has no placeholder check.
                        spinner.setOnItemSelectedListener(onTitleItemSelectedListener);
                        mAddressController.getStateList(getStateCallback());
                    }
                });
            }

            @Override
            public void failure(final ResponseError result) {
                runOnUiThread(() -> {
                    if (result.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mContext, result.getErrorMessage());
                    } else {
                        showToastMessage(UiHelper.convertEntityStatusCodeToMsg(result.getErrorMessage()));
                    }
                });

            }
        };

    }


    private StateAdapter mStateAdapter;

    /**
     * Callback for the state list. It creates fresh state and city adapters, which replaces any
     * earlier adapters and the pincode data they held.
     */
    final ICallback<List<State>, ResponseError> getStateCallback() {
        return new ICallback<List<State>, ResponseError>() {

            @Override
            public void success(final List<State> stateList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mErrorView.setVisibility(View.GONE);
                        mStateSpinner = (Spinner) findViewById(R.id.address_state_name_s);
                        mCitySpinner = (Spinner) findViewById(R.id.address_city_name_s);
                        mStateAdapter = new StateAdapter(mContext);
                        mCityAdapter = new CityAdapter(mContext);

                        // Inserts the "select state" placeholder at index 0 unless the server list
                        // already starts with it (compared case-insensitively). The state listener
                        // treats position 0 as "no state". This changes the received list, and an
                        // empty list throws at get(0).
                        if (!stateList.get(0).getDescription().equalsIgnoreCase(mContext.getResources().getString(R.string.select_state))) {
                            stateList.add(0, new State(mContext.getResources().getString(R.string.select_state)));
                        }

                        mStateAdapter.setStateList(stateList);

                        mStateSpinner.setAdapter(mStateAdapter);
                        mStateSpinner.setOnItemSelectedListener(onStateItemSelectedListener);
                        // Hides the animated progress bar shown while the first lists load.
                        mProgressBarAnimated.setVisibility(View.GONE);
                    }
                });


            }

            @Override
            public void failure(final ResponseError result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                            ErrorActivity.startErrorActivity(mContext, result.getErrorMessage());
                        } else {
                            showToastMessage(UiHelper.convertEntityStatusCodeToMsg(result.getErrorMessage()));
                        }
                    }
                });

            }
        };

    }


    CityAdapter mCityAdapter;

    /**
     * Callback for a state's city list. It builds the spinner list as the "select city"
     * placeholder, then the pincode's cities marked selected, then the remaining server cities.
     */
    private ICallback<List<City>, ResponseError> getCityCallback() {
        return new ICallback<List<City>, ResponseError>() {

            @Override
            public void success(final List<City> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.GONE);
                        List<City> tempCities = new ArrayList<City>();
                        tempCities.add(0, new City(mContext.getResources().getString(R.string.select_city)));
                        if (mCityAdapter.getPincodeLocation().size() > 0) {
                            // Cities from the pincode lookup go first; drop their duplicates from the server list
                            for (PincodeLocation key : mCityAdapter.getPincodeLocation()) {
                                City city = new City();
                                city.setId(key.getCityId());
                                city.setDescription(key.getCityName());
                                city.setGroupName("City");
                                city.setSelected(true);
                                tempCities.add(city);
                                // Removes from the server list each city the pincode already
                                // supplied. After a removal the index still advances, so when the
                                // same id sits twice in a row only the first copy is removed.
                                for (int i = 0; i < result.size(); i++) {
                                    if (result.get(i).getId().equalsIgnoreCase(key.getCityId())) {
                                        result.remove(i);
                                    }
                                }
                            }
                        }
                        tempCities.addAll(result);

                        mCitySpinner.setVisibility(View.VISIBLE);
                        mCityAdapter.setCityList(tempCities);
                        mCitySpinner.setAdapter(mCityAdapter);
                        // As with states, the found position is reduced by one: a returned 3
                        // selects index 2. When the id is not found (-1), the adapter's
                        // selected-city position, also reduced by one, is used instead.
                        int cityPosition = mCityAdapter.getCityPositionById(mSelectedCityId);
                        if (cityPosition == -1) {
                            mCitySpinner.setSelection(mCityAdapter.getSelectedCityPosition() - 1);
                        } else {
                            mCitySpinner.setSelection(cityPosition - 1);
                        }
                        mCityAdapter.notifyDataSetChanged();
                        mCitySpinner.setOnItemSelectedListener(onCityItemSelectedListener);
                        // Dismisses the dialog shown by the state listener or the progress dialog
                        // that setAddress shows.
                        dismissProgressDialog();
                    }
                });

            }

            @Override
            public void failure(final ResponseError result) {

                runOnUiThread(() -> {
                    dismissProgressDialog();
                    if (result.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                        ErrorActivity.startErrorActivity(mContext, result.getErrorMessage());
                    } else {
                        showToastMessage(UiHelper.convertEntityStatusCodeToMsg(result.getErrorMessage()));
                    }
                });

            }
        };

    }

    /**
     * Checks the title, text fields, state and city first and then the email. Only when all pass
     * does it show the dialog and disable the Done button, so a second tap cannot resend until a
     * callback enables it again. Text is sent untrimmed, and the country id comes from resources.
     */
    private void setAddress() {
        if (isAllFieldFilled() && isEmailValid()) {
            mProgressDialog.show();
            mDoneButton.setEnabled(false);
            mAddressController.addAddress(mIsFromCheckout, isBillingAddress, mSelectedTitleId, mFirstName.getText().toString(),
                    mLastName.getText().toString(), mEmailView.getText().toString(), mContactNo.getText().toString(), mAddress.getText().toString(),
                    mPin.getText().toString(), mSelectedCityId, mSelectedStateId, getString(R.string.country_Id), getAddressCallback());
        }
    }

    private ICallback<Boolean, ResponseError> getAddressCallback() {
        return new ICallback<Boolean, ResponseError>() {

            // On success the screen returns RESULT_ADDRESS_ADDED and closes; the Boolean value
            // itself is not inspected.
            @Override
            public void success(final Boolean result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mDoneButton.setEnabled(true);
                        mErrorView.setVisibility(View.GONE);
                        setResult(RESULT_ADDRESS_ADDED);
                        finish();
                    }
                });
            }

            @Override
            public void failure(final ResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mDoneButton.setEnabled(true);
                        showToastMessage(error.getErrorMessage());
                        // Shows the server message, and for shipping or stock errors also clears
                        // the address input.
                        handleResponseErrors(error.getErrorCode());
                    }
                });
            }
        };
    }

    private void handleResponseErrors(String errorCode) {
        // Compares case-insensitively against the trimmed constants, so spacing in the constants
        // does not matter; a null errorCode would throw here.
        if (errorCode.equalsIgnoreCase(ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING.trim()) ||
                errorCode.equalsIgnoreCase(ResponseError.ERROR_OUT_OF_STOCK_SHIPPING.trim()) ||
                errorCode.equalsIgnoreCase(ResponseError.ERROR_OUT_OF_STOCK.trim())) {
            resetAddressFields();
        }
    }

    /**
     * Clears the address and pin text and returns both spinners to their placeholder at index 0.
     * Through the state listener, this also clears mSelectedStateId.
     */
    private void resetAddressFields() {
        mAddress.setText("");
        mPin.setText("");
        mStateSpinner.setSelection(0);
        mCitySpinner.setSelection(0);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one toast shows at a
     * time: title, then any blank text field, then state, then city.
     */
    private boolean isAllFieldFilled() {
        // The address is not added until a title has been selected.
        if (Validator.isFieldEmpty(mSelectedTitleId)) {
            showToastMessage(mContext.getResources().getString(R.string.title_selection_check));
            return false;
        }
        if (Validator.isFieldEmpty(mFirstName.getText().toString())
                || Validator.isFieldEmpty(mLastName.getText().toString())
                || Validator.isFieldEmpty(mContactNo.getText().toString())
                || Validator.isFieldEmpty(mAddress.getText().toString())
                || Validator.isFieldEmpty(mEmailView.getText().toString())
                || Validator.isFieldEmpty(mPin.getText().toString())) {
            showToastMessage(mContext.getResources().getString(R.string.all_field_check));
            return false;
        }
        if (Validator.isFieldEmpty(mSelectedStateId)) {
            showToastMessage(mContext.getResources().getString(R.string.state_selection_check));
            return false;
        }

        if (Validator.isFieldEmpty(mSelectedCityId)) {
            showToastMessage(mContext.getResources().getString(R.string.city_selection_check));
            return false;
        }
        mErrorView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Called only after isAllFieldFilled passes, so an empty email never reaches this check.
     */
    private boolean isEmailValid() {
        if (!Validator.isEmailValid(mEmailView.getText().toString())) {
            showToastMessage(mContext.getResources().getString(R.string.invalid_email_id));
            return false;
        }
        return true;
    }

    private void populateEmailView() {
        mEmailView.setText(mProfileActivityController.getEmailId());
        mEmailView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a short toast centred on the screen; every validation and error message goes through
     * here.
     */
    final void showToastMessage(final String message) {
        final Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    AdapterView.OnItemSelectedListener onTitleItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            mSelectedTitleId = ((Title) adapterView.getSelectedItem()).getId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };


    /**
     * A real state (position above 0) shows the dialog, stores the state id and requests its
     * cities. The request passes the state's description, even though the local variable is named
     * selectedStateID. The placeholder clears the state id without a request.
     */
    private AdapterView.OnItemSelectedListener onStateItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, final View view, int position, long id) {
            if (position > 0) {
                mProgressDialog.show();
                mSelectedStateId = ((State) adapterView.getSelectedItem()).getId();
                String selectedStateID = ((State) adapterView.getSelectedItem()).getDescription();
                mAddressController.getCityList(getCityCallback(), selectedStateID);
            } else {
                mSelectedStateId = "";
            }
            // When pincode data exists and the new state does not match it, the pincode data is
            // cleared from both adapters and the pin is emptied, so a pin from another state is
            // not submitted.
            if (mStateAdapter.getPincodeLocationCount() > 0) {
                if (!mStateAdapter.IsSelectedStateMatchesPincodeLocation(mSelectedStateId)) {
                    mStateAdapter.setPincodeLocation(new ArrayList<PincodeLocation>());
                    mCityAdapter.setPincodeLocation(new ArrayList<PincodeLocation>());
                    mPin.setText("");
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    AdapterView.OnItemSelectedListener onCityItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The placeholder at position 0 clears mSelectedCityId.
            if (position <= 0) {
                mSelectedCityId = "";
            } else {
                mSelectedCityId = ((City) adapterView.getSelectedItem()).getId();
                // Picking a city that is not in the pincode result empties the pin and clears only
                // the city adapter's pincode data. The state adapter keeps its own pincode data.
                if (mCityAdapter.getPincodeLocationCount() > 0) {
                    if (!mCityAdapter.IsSelectedCityMatchesPincodeLocation(mSelectedCityId)) {
                        mPin.setText("");
                        mCityAdapter.setPincodeLocation(new ArrayList<PincodeLocation>());
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity's window goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Dismisses only when the dialog is showing, because some callbacks call this without having
     * shown it.
     */
    final void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
