/*
 * Lets the signed-in user edit their name title, first and last name and gender, then submits the
 * changes and closes. Loading is chained: onCreate asks the address controller for the title list,
 * and that callback, on success or failure, then requests the user's full details, so the title
 * spinner is bound before setUserData tries to select the user's title. The spinner listeners keep
 * the chosen title id and gender in fields, which isAllFieldFilled checks before updateProfile
 * sends the request. Each network callback hops to the UI thread before touching views, and every
 * error goes through onFailure.
 */
package com.lorretia.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorretia.activity.R;
import com.lorretia.address.AddressController;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.Title;
import com.lorretia.entities.UserFullDetail;
import com.lorretia.entities.UserProfile;
import com.lorretia.ui.adapters.TitleAdapter;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.controllers.ProfileActivityController;
import com.lorretia.utils.LogUtil;
import com.lorretia.utils.UiHelper;
import com.lorretia.utils.Validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the form views plus the selection state written by the spinner listeners and read when the
 * form is validated and submitted.
 */
public class EditProfileActivity extends AppCompatActivity {
    private static final String TITLE = "Edit Profile";
    private EditText mFirstName;
    private EditText mLastName;
    View mProgressBarAnimated;
    private View mErrorView;
    private String mDOB;
    private String mEmailId;
    /**
     * Starts as an empty string in initComponent and is changed only by the title spinner
     * listener.
     */
    private String mSelectedTitleId;
    /**
     * Defaults to "Male"; only the empty check in isAllFieldFilled reads it, since the value sent
     * comes from the spinner's text.
     */
    private String mSelectedGender;
    List<Title> mTitleList;
    ProfileActivityController mProfileActivityController;
    private Context mContext;
    private Spinner mGenderSpinner;
    private Spinner mTitleSpinner;
    private AddressController mAddressActivityController;

    /**
     * Copies the id of the selected Title, so submission sends the id rather than the display
     * text.
     */
    private AdapterView.OnItemSelectedListener onTitleItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedTitleId = ((Title) parent.getSelectedItem()).getId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private AdapterView.OnItemSelectedListener onGenderSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is skipped, so choosing the first entry leaves mSelectedGender at its
            // previous value.
            if (position > 0)
                mSelectedGender = parent.getSelectedItem().toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TITLE);
        TrackingFeature.getInstance().sendViewEvent(this, "EditProfileView");
        // Views must be looked up before attachListeners runs, because the gender spinner is bound
        // there and the async callbacks write into these views.
        initComponent();
        mProfileActivityController = new ProfileActivityController();
        mAddressActivityController = new AddressController();
        mTitleList = new ArrayList<>();
        attachListeners();
        ((Button)findViewById(R.id.done_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProfile();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GtmTracking.getInstance().trackScreen("Profile_edit");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to init the views reference and define in inner class
     */
    private void initComponent() {
        mSelectedTitleId = "";
        mSelectedGender = "Male";
        mErrorView = findViewById(R.id.error_alert_view);
        mProgressBarAnimated = findViewById(R.id.progress_bar_animated);
        mFirstName = (EditText) findViewById(R.id.et_profile_first_name);
        mLastName = (EditText) findViewById(R.id.et_profile_last_name);
        mGenderSpinner = (Spinner) findViewById(R.id.user_gender_s);
    }

    private void attachListeners() {


        // Starts the load chain: the title callback requests the user details next, whether or not
        // the title list arrived.
        mAddressActivityController.getTitleList(getTitleCallback());

        getGenderSipnner();
    }

    /**
     * Get focus change listener for editText
     */
    private View.OnFocusChangeListener getOnFieldFocusListener(final EditText view, final String ErrorMessage) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves the field: the text is trimmed in place, then
                // validated, toasting the given message if it is empty.
                if (!hasFocus) {
                    String data = view.getText().toString().trim();
                    view.setText(data);
                    validateFieldAndHandleIfEmpty(view, ErrorMessage);
                }
            }
        };
    }

    /**
     * Method to check validation on text fields
     */
    private boolean validateFieldAndHandleIfEmpty(EditText edt, String fieldName) {
        // Returns false and shows fieldName as the toast text when the text is empty, otherwise
        // true.
        if (Validator.isFieldEmpty(edt.getText().toString())) {
            showToastMessage(fieldName);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Method to Bind the Gender with Spinner
     */
    private void getGenderSipnner() {
        // Entries come from the gender_array resource; setGender later picks index 0 or 1 from it.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(mContext, R.layout.spinner_gender,
                mContext.getResources().getStringArray(R.array.gender_array));
        mGenderSpinner.setAdapter(adapter1);
        mGenderSpinner.setOnItemSelectedListener(onGenderSelectedListener);
    }

    /**
     * Callback method for Title Spinner
     */
    private ICallback<List<Title>, ResponseError> getTitleCallback() {
        return new ICallback<List<Title>, ResponseError>() {
            @Override
            public void success(final List<Title> result) {
                // Posted to the UI thread because the callback may run elsewhere and these steps
                // touch views.
                EditProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is bound before mTitleList is assigned; both are set before
                        // the details request, so setNameTitle can use them.
                        getTitleSippner(result);
                        mTitleList = result;
                        mProfileActivityController.getUserFullDetail(getUserDetailsCallback());
                    }
                });
            }

            @Override
            public void failure(final ResponseError error) {
                // A failed title load is reported, but the user details are still fetched so names
                // and gender are filled; mTitleSpinner stays null and setNameTitle then does
                // nothing.
                EditProfileActivity.this.runOnUiThread(() -> {
                    onFailure(error);
                    mProfileActivityController.getUserFullDetail(getUserDetailsCallback());
                });
            }
        };
    }

    /**
     * Method to bind Title Spinner
     */
    final void getTitleSippner(List<Title> titleList) {
        // The spinner is looked up here, not in initComponent, so it stays null until a title list
        // has arrived.
        mTitleSpinner = (Spinner) findViewById(R.id.s_profile_name_title);
        TitleAdapter titleAdapter = new TitleAdapter(mContext);
        titleAdapter.setTitleList(titleList);
        mTitleSpinner.setAdapter(titleAdapter);
        mTitleSpinner.setOnItemSelectedListener(onTitleItemSelectedListener);
    }

    /**
     * Callback from setting user details in profile
     */
    final ICallback<UserFullDetail, ResponseError> getUserDetailsCallback() {
        return new ICallback<UserFullDetail, ResponseError>() {
            @Override
            public void success(final UserFullDetail result) {
                EditProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUserData(result);
                    }
                });
            }

            @Override
            public void failure(final ResponseError error) {
                EditProfileActivity.this.runOnUiThread(() -> onFailure(error));
            }
        };
    }

    /**
     * Main Method to set data to UI
     */
    final void setUserData(UserFullDetail result) {
        // Hides the error view and the loading indicator before filling the fields from the
        // profile.
        mErrorView.setVisibility(View.GONE);
        mProgressBarAnimated.setVisibility(View.GONE);
        UserProfile mUserProfile = result.getUserProfileDetails();
        setNameTitle(mUserProfile);
        mFirstName.setText(mUserProfile.getFirstName());
        mLastName.setText(mUserProfile.getLastName());
        mEmailId = mUserProfile.getEmailId();
        setGender(mUserProfile);
    }

    /**
     * Method to set Gender
     */
    private void setGender(UserProfile userProfile) {
        // A male profile selects index 0 and any other selects index 1.
        if (userProfile.isMale()) {
            mGenderSpinner.setSelection(0);
        } else {
            mGenderSpinner.setSelection(1);
        }
    }

    private void setNameTitle(UserProfile userProfile) {
        // The guard covers a title list that never loaded; indexOf matches the profile's Title
        // with Title.equals against the loaded list.
        if (mTitleSpinner != null && mTitleList != null)
            mTitleSpinner.setSelection(mTitleList.indexOf(userProfile.getTitle()));
    }

    /**
     * UI methods validate the fields and make a request to Service to update the Profile Data
     */
    private void updateProfile() {
        // Nothing is sent unless validation passes; on failure validation has already shown a
        // toast.
        if (isAllFieldFilled()) {
            mProgressBarAnimated.setVisibility(View.VISIBLE);
            LogUtil.getInstance().logE("Edit-Profile-Activity", "value of selected Title Id " + mSelectedTitleId);
            // Gender is sent as the string "true" when the spinner's text equals "male" ignoring
            // case, else "false"; names are sent untrimmed.
            mProfileActivityController.updateProfile(mSelectedTitleId, mFirstName.getText().toString(), mLastName.getText().toString(),
                    mGenderSpinner.getSelectedItem().toString().equalsIgnoreCase("male") ? "true" : "false", updateProfileCallback());
        }
    }

    /**
     * Method frame the string from calendar date and fetch the long value
     */
    private String getDateInLongString(String date) {
        // Parses dd-MM-yyyy and returns epoch milliseconds as text, e.g. "01-01-2000" parsed in
        // the device's time zone; if parsing fails the current time is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date date1 = new Date();
        try {
            date1 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(date1.getTime());
    }

    /**
     * Callback method on update profile
     */
    private ICallback<String, ResponseError> updateProfileCallback() {
        return new ICallback<String, ResponseError>() {
            @Override
            public void success(String result) {
                // On success the loading indicator is hidden and the screen closes.
                EditProfileActivity.this.runOnUiThread(() -> {
                    mProgressBarAnimated.setVisibility(View.GONE);
                    finish();
                });
            }

            @Override
            public void failure(final ResponseError error) {
                EditProfileActivity.this.runOnUiThread(() -> {
                    mProgressBarAnimated.setVisibility(View.GONE);
                    onFailure(error);
                });
            }
        };
    }

    /**
     * Helper method to validate checks on Views
     */
    private boolean isAllFieldFilled() {
        // Checks run in order and stop at the first failure, so at most one toast is shown per
        // submit.
        boolean isAllDataFilled = true;
        // Step:1 check for the title selection
        if (Validator.isFieldEmpty(mSelectedTitleId)) {
            showToastMessage(mContext.getResources().getString(R.string.title_selection_check));
            isAllDataFilled = false;
        }
        // Step:2 Check for the Gender selection
        else if (Validator.isFieldEmpty(mSelectedGender)) {
            showToastMessage(mContext.getResources().getString(R.string.gender_selection_check));
            isAllDataFilled = false;
        }
        // Step:3 check for the text field ,first and last name
        else if (Validator.isFieldEmpty(mFirstName.getText().toString()) || Validator.isFieldEmpty(mLastName.getText().toString())) {
            showToastMessage(mContext.getResources().getString(R.string.all_field_check));
            isAllDataFilled = false;
        }
        // Step:4 If all data is validated proceed to Update
        else {
            // On success the error view and loading indicator are hidden; updateProfile then shows
            // the indicator again.
            mErrorView.setVisibility(View.GONE);
            mProgressBarAnimated.setVisibility(View.GONE);
        }
        return isAllDataFilled;
    }


    /**
     * common method to check error response key
     */
    final void onFailure(ResponseError error) {
        // The ERROR_CALL_PAGE code opens the full-screen ErrorActivity with the message; any other
        // code becomes a toast via UiHelper's code-to-message mapping.
        if (error.getErrorCode().equals(ResponseError.ERROR_CALL_PAGE)) {
            ErrorActivity.startErrorActivity(mContext, error.getErrorMessage());
        } else {
            showToastMessage(UiHelper.convertEntityStatusCodeToMsg(error.getErrorMessage()));
        }
    }

    /**
     * Method to show toast Message
     */
    private void showToastMessage(String message) {
        // Hides the loading indicator first, so every validation or error toast also clears it.
        mProgressBarAnimated.setVisibility(View.GONE);
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
