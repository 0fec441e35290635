/*
 * Lets the user edit or delete a saved address taken from
 * ProfileActivityController.getEditAddress(), using AddressController for every server call.
 * Loading is a chain: onCreate requests titles, the title callback selects the saved title and
 * requests states, and the state callback builds both adapters and selects the saved state, whose
 * listener then requests that state's cities. A pincode lookup, started from the pin field, stores
 * the returned locations in both adapters and moves the state and city selection to match. The
 * selected title, state and city ids are plain string fields that listeners and callbacks
 * overwrite and that updateAddress sends. Each callback switches to the UI thread with
 * runOnUiThread before touching views.
 */
package com.lorretia.address;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.entities.Address;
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
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;
import com.lorretia.ui.controllers.ProfileActivityController;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class EditAddressActivity  extends FragmentsActivityWithToolBar {
    /**
     * Holds the activity itself, so anonymous callbacks and listeners can reach resources, toasts,
     * dialogs and adapters through it.
     */
    Context mContext;

    /**
     * Ids sent by updateAddress; an empty string means nothing is chosen, which isAllFieldFilled
     * rejects. They are reset to "" in onCreate before any callback can write them.
     */
    String mSelectedStateId;
    String mSelectedCityId;

    /**
     * Built only in the state list callback and null until then; the pincode callback returns
     * early while either one is still null.
     */
    StateAdapter mStateAdapter;
    CityAdapter mCityAdapter;

    /**
     * Loading indicator, hidden once the state list has arrived.
     */
    View mProgressBarAnimated;
    View mErrorView;

    /**
     * Looked up inside the callbacks rather than in onCreate; mCitySpinner is first assigned in
     * the state callback.
     */
    Spinner mStateSpinner;
    Spinner mCitySpinner;


    private ProgressDialog mProgressDialog;
    AddressController mAddressActivityController;
    ProfileActivityController mProfileActivityController;

    /**
     * False until the first city list arrives. That first load selects the edited address's own
     * city, and later loads select by mSelectedCityId instead.
     */
    boolean isNotFirstTime;

    EditText mPin;
    /**
     * Read from the "billing_address" intent extra. When true, the delete button is hidden and the
     * checkbox can be used to copy the shipping address.
     */
    private boolean isBillingAddress;
    /**
     * Read from the "checkout" extra; a successful save then sets RESULT_OK before finishing.
     */
    private boolean mIsFromCheckout;

    /**
     * Written by the title spinner listener; an empty value blocks saving.
     */
    private String mSelectedTitleId;
    private EditText mEmailView;
    private TextView mDeleteButton;
    /**
     * Kept as a field so the confirm and cancel listeners and the delete callback can show
     * progress on it and dismiss it. It stays null until deleteAddress runs.
     */
    private CustomAlertDialog mAlertDialog;
    private CheckBox mCheckBox;

    private EditText mFirstName;
    private EditText mLastName;

    private EditText mContactNo;
    private EditText mAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.add_address_layout);
        // The three ids start empty so the validation in isAllFieldFilled fails until real
        // selections are made.
        mSelectedTitleId = "";
        mSelectedStateId = "";
        mSelectedCityId = "";

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logo_hs18);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mProgressBarAnimated = findViewById(R.id.progress_bar_animated);
        mErrorView = findViewById(R.id.error_alert_view);
        mEmailView = (EditText) findViewById(R.id.address_email_view);
        mCheckBox =  (CheckBox) findViewById(R.id.default_address_c);

        mFirstName = (EditText) findViewById(R.id.et_profile_first_name);
        mLastName = (EditText) findViewById(R.id.et_profile_last_name);

        mContactNo = (EditText) findViewById(R.id.address_contact_et);
        mAddress = (EditText) findViewById(R.id.address_address_et);
        mPin = (EditText) findViewById(R.id.address_pin_et);
        // Shown before city and update requests and dismissed by their callbacks; the user can
        // cancel it.
        mProgressDialog = new ProgressDialog(this, getString(R.string.loading), false);
        mProgressDialog.setCancelable(true);

        mProfileActivityController = new ProfileActivityController();
        mAddressActivityController = new AddressController();
        // Starts the title, state and city loading chain, passing the saved title id so the title
        // callback can preselect it.
        mAddressActivityController.getTitleList(getTitleCallback(mProfileActivityController.getEditAddress().getTitle().getId()));

        isBillingAddress = getIntent().getBooleanExtra("billing_address", false);
        mIsFromCheckout = getIntent().getBooleanExtra("checkout", false);

        mDeleteButton = (TextView) findViewById(R.id.delete_button);
        // Visible by default; setBillingAddressView hides it again for billing addresses.
        mDeleteButton.setVisibility(View.VISIBLE);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDeleteAddress();
            }
        });
        // Email comes from the profile controller, then the billing options are set, and
        // attachListeners fills the remaining fields from the edited address.
        populateEmailView();
        setBillingAddressView();
        attachListeners();

        TextView doneButton = (TextView) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAddress();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen on every resume, not only on the first creation.
        GtmTracking.getInstance().trackScreen("Address_edit");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only affects billing addresses. The default checkbox row appears only when a shipping
     * address id exists; the checkbox is then relabelled and wired to changeListener so checking
     * it copies the shipping address into the form.
     */
    private void setBillingAddressView() {
        if (isBillingAddress) {
            mDeleteButton.setVisibility(View.GONE);
            if (mProfileActivityController.getShippingAddress().getAddressId().isEmpty()) {
                findViewById(R.id.default_check_parent).setVisibility(View.GONE);
            } else {
                findViewById(R.id.default_check_parent).setVisibility(View.VISIBLE);
                mCheckBox.setText(mContext.getResources().getString(R.string.billing_update_default));
                mCheckBox.setOnCheckedChangeListener(changeListener);
                mCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Fields are filled after the pin listeners are attached; setting text programmatically fires
     * neither the editor action nor the focus listener, so no lookup starts here.
     */
    private void attachListeners() {
        mPin.setOnEditorActionListener(getOnEditorActionListener());
        mPin.setOnFocusChangeListener(getpincodeDataOnFocusChangeListener());
        setEditAddress(mProfileActivityController.getEditAddress());
    }

    /**
     * When the pin field loses focus, the trimmed pin is checked by Validator.isFieldMatchesLength
     * against 6. A rejected pin shows a toast; an accepted one starts a pincode location lookup.
     */
    private OnFocusChangeListener getpincodeDataOnFocusChangeListener() {
        return new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!Validator.isFieldMatchesLength(mPin.getText().toString().trim(), 6))
                        showToastMessage(getString(R.string.invalid_pin));
                    else
                        mAddressActivityController.getPincodeLocationCollection(getPincodeLocationCollection(), mPin.getText().toString().trim());
                }
            }
        };

    }

    /**
     * Copies name, mobile, first address line and zip code into the form. Title, state, city and
     * email are set elsewhere. Used both for the edited address and for the shipping address copy.
     */
    private void setEditAddress(Address address) {
        mFirstName.setText(address.getFirstName());
        mLastName.setText(address.getLastName());
        mContactNo.setText(address.getMobile());
        mAddress.setText(address.getAddressLine1());
        mPin.setText(address.getZipCode());
    }

    /**
     * Starts a pincode lookup on the Enter key or the IME done action. Returning false leaves the
     * event unconsumed, so the default editor handling still runs.
     */
    private OnEditorActionListener getOnEditorActionListener() {
        return new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    getDataAsPerPinCode();
                }
                return false;
            }

        };
    }

    /**
     * Unlike the focus listener, this only rejects an empty trimmed pin; it does not check the
     * length before looking it up.
     */
    private void getDataAsPerPinCode() {
        if (Validator.isFieldEmpty(mPin.getText().toString().trim()))
            showToastMessage(getString(R.string.invalid_pin));
        else
            mAddressActivityController.getPincodeLocationCollection(getPincodeLocationCollection(), mPin.getText().toString().trim());
    }



    /**
     * Builds a blur listener that trims the field's text in place and then shows the given message
     * if the field is empty.
     */
    private OnFocusChangeListener getOnFieldFocusListener(final EditText view, final String message) {
        return new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = view.getText().toString().trim();
                    view.setText(text);
                    validateFieldAndHandleIfEmpty(view, message);
                }
            }
        };
    }

    /**
     * Returns false and shows the message when the field's text is empty, and returns true
     * otherwise.
     */
    private boolean validateFieldAndHandleIfEmpty(EditText view, String message) {
        if (Validator.isFieldEmpty(view.getText().toString())) {
            showToastMessage(message);
            return false;
        }
        return true;
    }

    /**
     * Applies the result of a pincode lookup to the state and city selection. Only the first
     * location in the list drives the chosen state and city, so the list must hold at least one
     * entry.
     */
    private ICallback<PincodeLocationCollection, ResponseError> getPincodeLocationCollection() {

        return new ICallback<PincodeLocationCollection, ResponseError>() {
            @Override
            public void success(final PincodeLocationCollection responseCollection) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.GONE);
                        // State and city data can only be applied once the state callback has
                        // created both adapters.
                        if (mStateAdapter == null || mCityAdapter == null) {
                            return;
                        }
                        mStateSpinner = (Spinner) findViewById(R.id.address_state_name_s);
                        // Both adapters keep the locations so the state and city listeners can
                        // later check whether a user's choice still matches the pin.
                        mStateAdapter.setPincodeLocation(responseCollection.getPincodeLocationList());
                        mCityAdapter.setPincodeLocation(responseCollection.getPincodeLocationList());
                        // Finds the first location's state in the state adapter; the selection
                        // made below is that position minus one. For example, a returned 4 selects
                        // item 3.
                        int stateIndex = mStateAdapter.getStatePositionById(responseCollection.getPincodeLocationList().get(0).getStateId());
                        // When the looked-up state equals the state already chosen, but the chosen
                        // city is not among the locations, the first location's city id is adopted
                        // and that state's city list is fetched here by state name.
                        if (mSelectedStateId.equalsIgnoreCase(responseCollection.getPincodeLocationList().get(0).getStateId())
                                && !mCityAdapter.IsSelectedCityMatchesPincodeLocation(mSelectedCityId)) {
                            String stateName = responseCollection.getPincodeLocationList().get(0).getStateName();
                            mSelectedCityId = responseCollection.getPincodeLocationList().get(0).getCityId();
                            mAddressActivityController.getCityList(getCityCallback(), stateName);
                        }
                        mStateSpinner.setSelection(stateIndex - 1);
                        // Updated only after the comparison above, which needs the previous value.
                        mSelectedStateId = responseCollection.getPincodeLocationList().get(0).getStateId();

                        mCitySpinner.setVisibility(View.VISIBLE);
                        mCityAdapter.setPincodeLocation(responseCollection.getPincodeLocationList());
                        // If no city is chosen yet, falls back to the first location's city.
                        if ((mSelectedCityId.trim().length() <= 0) && !mCityAdapter.IsSelectedCityMatchesPincodeLocation(mSelectedCityId)) {
                            mSelectedCityId = responseCollection.getPincodeLocationList().get(0).getCityId();
                        }
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void failure(ResponseError response) {
                        // Clears the pin so a pin that could not be resolved is not saved.
                        // ERROR_CALL_PAGE opens ErrorActivity, and any other error shows a toast;
                        // the other failure handlers follow the same split.
                        runOnUiThread(() -> {
                            mPin.setText("");
                            if (response.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                                ErrorActivity.startErrorActivity(mContext,response.getErrorMessage());
                            } else {
                                showToastMessage(UiHelper.convertEntityStatusCodeToMsg(response.getErrorMessage()));
                            }
                        });
            }
        };
    }

    /**
     * Fills the title spinner and preselects the given id. Only on success is the state list
     * requested, so a title failure stops the state and city loading.
     */
    private ICallback<List<Title>, ResponseError> getTitleCallback(final String titleId) {
        return new ICallback<List<Title>, ResponseError>() {

            @Override
            public void success(final List<Title> objectList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.GONE);
                        Spinner title = (Spinner) findViewById(R.id.s_profile_name_title);
                        TitleAdapter myTitle = new TitleAdapter(mContext);
                        myTitle.setTitleList(objectList);
                        title.setAdapter(myTitle);
                        title.setOnItemSelectedListener(onTitleItemSelectedListener);
                        title.setSelection(getTitleById(titleId, objectList));
                        // Requests states with the edited address's state id so that state can be
                        // preselected.
                        mAddressActivityController.getStateList(getStateCallback(mProfileActivityController.getEditAddress().getState().getId()));

                    }
                });

            }

            @Override
            public void failure(final ResponseError response) {
                    runOnUiThread(() -> {
                        if (response.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                            ErrorActivity.startErrorActivity(mContext,response.getErrorMessage());
                        } else {
                            showToastMessage(UiHelper.convertEntityStatusCodeToMsg(response.getErrorMessage()));
                        }
                    });
            }
        };
    }

    /**
     * Case-insensitive linear search that returns the first matching index, or 0 when nothing
     * matches. For example, ids ["1","2","3"] with "2" give 1, and "9" gives 0.
     */
    final int getTitleById(String titleId, List<Title> mTitleList) {
        int index = 0;
        for (int i = 0; i < mTitleList.size(); i++) {
            if (mTitleList.get(i).getId().equalsIgnoreCase(titleId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Stores the id of whichever title the spinner settles on, including the preselected one.
     */
    final OnItemSelectedListener onTitleItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Title item = (Title) parent.getSelectedItem();
            mSelectedTitleId = item.getId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Builds fresh state and city adapters, so any pincode locations held by earlier adapters are
     * dropped, then fills the state spinner and preselects the given state id.
     */
    final ICallback<List<State>, ResponseError> getStateCallback(final String stateId) {
        return new ICallback<List<State>, ResponseError>() {
            @Override
            public void success(final List<State> objectList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.GONE);
                        mStateSpinner = (Spinner) findViewById(R.id.address_state_name_s);
                        mCitySpinner = (Spinner) findViewById(R.id.address_city_name_s);
                        mStateAdapter = new StateAdapter(mContext);
                        mCityAdapter = new CityAdapter(mContext);
                        // Adds a "select state" placeholder at index 0 of the received list unless
                        // the list already starts with one. Position 0 is then the placeholder,
                        // which the state listener treats as no state. This reads the first
                        // element, so the list must not be empty.
                        if (!objectList.get(0).getDescription().equalsIgnoreCase(mContext.getResources().getString(R.string.select_state))) {
                            objectList.add(0, new State(mContext.getResources().getString(R.string.select_state)));
                        }
                        mStateAdapter.setStateList(objectList);
                        mStateSpinner.setAdapter(mStateAdapter);
                        mStateSpinner.setOnItemSelectedListener(onStateItemSelectedListener);
                        // The index is taken from the list that includes the placeholder. An id
                        // that is not found gives 0, which selects the placeholder.
                        mStateSpinner.setSelection(getStateById(stateId, objectList));
                        mProgressBarAnimated.setVisibility(View.GONE);

                    }
                });

            }


            @Override
            public void failure(ResponseError response) {
                    runOnUiThread(() -> {
                        if (response.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                            ErrorActivity.startErrorActivity(mContext,response.getErrorMessage());
                        } else {
                            showToastMessage(UiHelper.convertEntityStatusCodeToMsg(response.getErrorMessage()));
                        }
                    });
            }
        };
    }

    /**
     * Same search as getTitleById, but over states: first case-insensitive id match, or 0.
     */
    final int getStateById(String stateId, List<State> mStateList) {
        int index = 0;
        for (int i = 0; i < mStateList.size(); i++) {
            if (mStateList.get(i).getId().equalsIgnoreCase(stateId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Rebuilds the city list as a "select city" placeholder, then one entry per pincode location,
     * then the server's cities. It then picks the city to select and attaches the city listener.
     */
    final ICallback<List<City>, ResponseError> getCityCallback() {
        return new ICallback<List<City>, ResponseError>() {

            @Override
            public void success(final List<City> objectList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.GONE);
                        mCitySpinner.setVisibility(View.VISIBLE);
                        List<City> galaxyCityList = new ArrayList<>();

                        City city = new City(mContext.getResources().getString(R.string.select_city));
                        galaxyCityList.add(0, city);
                        City galaxyCity;
                        if (mCityAdapter.getPincodeLocation().size() > 0) {
                            // Each location becomes a City marked selected, in group "City".
                            // Server cities with the same id are removed so that location cities
                            // lead the list.
                            for (PincodeLocation mGalaxyCity : mCityAdapter.getPincodeLocation()) {
                                galaxyCity = new City();
                                galaxyCity.setId(mGalaxyCity.getCityId());
                                galaxyCity.setDescription(mGalaxyCity.getCityName());
                                galaxyCity.setGroupName("City");
                                galaxyCity.setSelected(true);
                                galaxyCityList.add(galaxyCity);
                                for (int i = 0; i < objectList.size(); i++) {
                                    if (objectList.get(i).getId().equalsIgnoreCase(mGalaxyCity.getCityId())) {
                                        objectList.remove(i);
                                    }
                                }
                            }
                        }


                        galaxyCityList.addAll(objectList);
                        mCityAdapter.setCityList(galaxyCityList);
                        mCitySpinner.setAdapter(mCityAdapter);
                        // Position of the currently chosen city in the rebuilt list, used only on
                        // loads after the first.
                        int position = mCityAdapter.getCityPositionById(mSelectedCityId);

                        if (!isNotFirstTime) {
                            isNotFirstTime = true;
                            // The index is looked up in objectList after location cities were
                            // removed, plus one for the placeholder. With no locations and cities
                            // [A,B,C], a saved city B gives 1+1=2, which is B in
                            // [placeholder,A,B,C]. An unknown city gives 0+1=1, the first real
                            // city.
                            mCitySpinner.setSelection(getCityById(mProfileActivityController.getEditAddress().getCity().getId(),
                                    objectList) + 1);
                        } else {

                            // A position of -1 means the chosen city is not in the list, so the
                            // adapter's selected-city position minus one is used instead.
                            // Otherwise the found position minus one is selected.
                            if (position == -1)
                                mCitySpinner.setSelection(mCityAdapter.getSelectedCityPosition() - 1);
                            else
                                mCitySpinner.setSelection(position - 1);

                        }
                        mCityAdapter.notifyDataSetChanged();
                        // The listener is attached only after the adapter and selection are set.
                        mCitySpinner.setOnItemSelectedListener(onCityItemSelectedListener);
                        dismissProgressDialog();
                    }
                });

            }

            @Override
            public void failure(ResponseError response) {
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        if (response.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                            ErrorActivity.startErrorActivity(mContext,response.getErrorMessage());
                        } else {
                            showToastMessage(UiHelper.convertEntityStatusCodeToMsg(response.getErrorMessage()));
                        }
                    });
            }
        };
    }

    /**
     * Same search over cities: first case-insensitive id match, or 0.
     */
    final int getCityById(String cityId, List<City> mCityList) {
        int index = 0;
        for (int i = 0; i < mCityList.size(); i++) {
            if (mCityList.get(i).getId().equalsIgnoreCase(cityId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * A real state (position above 0) shows the progress dialog, records the state id and fetches
     * that state's cities by its trimmed description. The placeholder clears the state id.
     */
    final OnItemSelectedListener onStateItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (position > 0) {
                mProgressDialog.show();
                mSelectedStateId = ((State) parent.getSelectedItem()).getId();
                String stateCode = ((State) parent.getSelectedItem()).getDescription().trim();
                mAddressActivityController.getCityList(getCityCallback(), stateCode);
            } else {
                mSelectedStateId = "";
            }
            // When pincode locations exist but the new state is not among them, the locations in
            // both adapters and the pin are cleared, so a pin from another state is not kept.
            if (mStateAdapter.getPincodeLocationCount() > 0 && !mStateAdapter.IsSelectedStateMatchesPincodeLocation(mSelectedStateId)) {
                mStateAdapter.setPincodeLocation(new ArrayList<PincodeLocation>());
                mCityAdapter.setPincodeLocation(new ArrayList<PincodeLocation>());
                mPin.setText("");

            }
            // Also clears the pin when the state differs from the edited address's own state and
            // no city locations remain.
            if (!mProfileActivityController.getEditAddress().getState().getId().equalsIgnoreCase(mSelectedStateId) &&
                        mCityAdapter.getPincodeLocationCount() <=0) {
                mPin.setText("");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Records the chosen city id for positions above 0, and clears it for the placeholder.
     */
    final OnItemSelectedListener onCityItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (position > 0) {
                mSelectedCityId = ((City) parent.getSelectedItem()).getId();

                // A city outside the stored pincode locations drops those locations and clears the
                // pin.
                if (mCityAdapter.getPincodeLocationCount() > 0 && !mCityAdapter.IsSelectedCityMatchesPincodeLocation(mSelectedCityId)) {
                    mCityAdapter.setPincodeLocation(new ArrayList<PincodeLocation>());
                    mPin.setText("");
                }
                // A city different from the saved address's city also clears the pin once no
                // locations remain.
                if (!mProfileActivityController.getEditAddress().getCity().getId().equalsIgnoreCase(mSelectedCityId) &&
                            mCityAdapter.getPincodeLocationCount() <=0 ) {
                    mPin.setText("");
                }
            } else {
                mSelectedCityId = "";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Sends the update only when the fields pass validation. The && means the email check and its
     * toast run only after every other field passed. The default checkbox is read again by id, and
     * the country id comes from a string resource.
     */
    private void updateAddress() {
        if (isAllFieldFilled() && isEmailValid()) {

            mProgressDialog.show();
            mAddressActivityController.updateAddress(mIsFromCheckout, isBillingAddress,
                    mProfileActivityController.getEditAddress().getAddressId(),
                    ((CheckBox) findViewById(R.id.default_address_c)).isChecked(),
                    mSelectedTitleId,
                    mFirstName.getText().toString(),
                    mLastName.getText().toString(),
                    mEmailView.getText().toString(),
                    mContactNo.getText().toString(),
                    mAddress.getText().toString(),
                    mPin.getText().toString(),
                    mSelectedCityId, mSelectedStateId, getString(R.string.country_Id),
                    updateAddressCallback());
        }
    }

    /**
     * Both outcomes dismiss the progress dialog. Success ignores the Boolean value, sets RESULT_OK
     * only when opened from checkout, and closes the screen.
     */
    private ICallback<Boolean, ResponseError> updateAddressCallback() {
        return new ICallback<Boolean, ResponseError>() {

            @Override
            public void success(Boolean status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.GONE);
                        if (mIsFromCheckout) {
                            setResult(RESULT_OK);
                        }
                        dismissProgressDialog();
                        finish();
                    }
                });
            }

            @Override
            public void failure(final ResponseError result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (result.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                            ErrorActivity.startErrorActivity(mContext,result.getErrorMessage());
                        } else {
                            showToastMessage(UiHelper.convertEntityStatusCodeToMsg(result.getErrorMessage()));
                        }
                    }
                });

            }
        };
    }

    /**
     * Builds the yes/no confirmation dialog and keeps it in mAlertDialog, where the listeners and
     * the delete callback reach it.
     */
    private void deleteAddress() {
        mAlertDialog = new CustomAlertDialog(mContext);
        mAlertDialog.setDialogMessage(mContext.getResources().getString(R.string.delete_address_message));
        mAlertDialog.setPositiveButtonText(mContext.getResources().getString(R.string.yes));
        mAlertDialog.setNegativeButtonText(mContext.getResources().getString(R.string.no));
        mAlertDialog.setPositiveButtonListener(positiveListener);
        mAlertDialog.setNegativeButtonListener(negativeListener);
        mAlertDialog.showDialog();
    }

    /**
     * Confirming sends the delete request, then shows progress inside the same dialog. The dialog
     * stays open until the delete callback dismisses it.
     */
    View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAddressActivityController.deleteAddress(mProfileActivityController.getEditAddress().getAddressId(), getDeleteAddressCallback());
            mAlertDialog.showProgressBar();
        }
    };

    /**
     * Declining only closes the dialog; nothing is sent.
     */
    private View.OnClickListener negativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAlertDialog.dismiss();
        }
    };


    /**
     * Either outcome first dismisses the confirmation dialog. Success closes the screen, and
     * failure keeps the user here with the error shown.
     */
    private ICallback<Boolean, ResponseError> getDeleteAddressCallback() {
        return new ICallback<Boolean, ResponseError>() {
            @Override
            public void success(Boolean isDeleted) {
                        runOnUiThread(() -> {
                            mAlertDialog.dismiss();
                            finish();
                        });
            }

            @Override
            public void failure(ResponseError responseError) {
                    runOnUiThread(() -> {
                        mAlertDialog.dismiss();
                        if (responseError.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
                            ErrorActivity.startErrorActivity(mContext,responseError.getErrorMessage());
                        } else {
                            showToastMessage(UiHelper.convertEntityStatusCodeToMsg(responseError.getErrorMessage()));
                        }
                    });
            }
        };
    }

    /**
     * Checks title, then the five text fields, then state, then city. The first failing check
     * shows its own toast and returns false. Text fields are passed as typed, without trimming.
     */
    private boolean isAllFieldFilled() {
        if (Validator.isFieldEmpty(mSelectedTitleId)) {
            showToastMessage(mContext.getResources().getString(R.string.title_selection_check));
            return false;
        }

        if (Validator.isFieldEmpty(mFirstName.getText().toString())
                || Validator.isFieldEmpty(mLastName.getText().toString())
                || Validator.isFieldEmpty(mContactNo.getText().toString())
                || Validator.isFieldEmpty(mAddress.getText().toString())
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
     * Validates the email separately, with its own message.
     */
    private boolean isEmailValid() {
        if (!Validator.isEmailValid(mEmailView.getText().toString())) {
            showToastMessage(mContext.getResources().getString(R.string.invalid_email_id));
            return false;
        }
        return true;
    }

    /**
     * The email is taken from the profile, not from the edited address.
     */
    private void populateEmailView() {
        mEmailView.setText(mProfileActivityController.getEmailId());
        mEmailView.setVisibility(View.VISIBLE);
    }

    /**
     * Billing addresses get an informational dialog instead of the delete confirmation, even
     * though setBillingAddressView also hides the delete button for them.
     */
    private void handleDeleteAddress() {
            if (!isBillingAddress) {
                deleteAddress();
            } else {
                CustomAlertDialog alertDialog = new CustomAlertDialog(mContext);
                alertDialog.setDialogMessage(mContext.getResources().getString(R.string.billing_not_deleted));
                alertDialog.showDialog();
            }

    }

    /**
     * Checking the box copies the shipping address fields into the form and looks up its pin,
     * which moves the state and city to match. Unchecking leaves the copied values in place.
     * setChecked with the value the box already has does not fire this listener again.
     */
    private final OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mCheckBox.setChecked(true);
                setEditAddress(mProfileActivityController.getShippingAddress());
                getDataAsPerPinCode();
            } else {
                mCheckBox.setChecked(false);
            }
        }
    };

    /**
     * Short toast shown in the centre of the screen; used for every validation and error message
     * here.
     */
    final void showToastMessage(String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onDestroy() {

        // Closes a still-open progress dialog before the superclass tears down, so the dialog is
        // not left attached to a destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Dismisses only when the dialog is showing, so callers need not track its state first.
     */
    final void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
