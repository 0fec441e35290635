package com.lorretia.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lorretia.activity.R;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.AuthDetails;
import com.lorretia.ui.callbacks.ICallback;
import com.lorretia.ui.fragments.SignInFragment;
import com.lorretia.ui.fragments.SignUpFragment;

/**
 * Hosts the sign-in and sign-up fragments under a Toolbar. It opens on SignInFragment; the
 * fragments read their routing extras (STARTED_FROM_CLASS_VALUES names under
 * "started_from_class_key", and so on) from this activity's launching intent. Results of screens
 * the fragments start for a result reach them through the support FragmentActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Names of the screens that open this one, passed as the "started_from_class_key" extra. The
     * fragments compare the extra with name(), so the constant names must not change.
     */
    public enum STARTED_FROM_CLASS_VALUES {
        Profile,
        Orders,
        Cart,
        ADD_TO_CART,
        ADD_TO_CART_QUICK_BUY,
        PDP,
        Product_Reviews,
        All_Reviews,
        Saved_Cards,
        Wish_List
    }

    private static final String SIGN_UP_FRAGMENT_TAG = "SignUpFragment";
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_fragment_container, new SignInFragment())
                    .commit();
        }
    }

    /**
     * Replaces sign-in with sign-up. Sign-up goes on the back stack, so Back and Up return to
     * sign-in.
     */
    public void startSignUpFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_fragment_container, new SignUpFragment(), SIGN_UP_FRAGMENT_TAG)
                .addToBackStack(SIGN_UP_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Sets the toolbar title and shows the Up arrow when showBackButton is true.
     */
    public void setupToolbar(String title, boolean showBackButton) {
        mToolbar.setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(showBackButton);
            actionBar.setDisplayShowHomeEnabled(showBackButton);
        }
    }

    /**
     * Signs in with the Google account the sign-in library holds. The library stand-in holds one
     * only when a test handed it an account; the email doubles as the account id, and name and
     * gender are not known.
     */
    public void googleSignIn(ICallback<AuthDetails, String> callback) {
        String email = GoogleSignIn.getSignedInAccount();
        if (TextUtils.isEmpty(email)) {
            callback.failure(getString(R.string.google_sign_in_failed));
        } else {
            callback.success(new AuthDetails(email, email, null, null, AuthServiceType.GOOGLE_PLUS));
        }
    }

    /**
     * Signs in with the Facebook user the login library holds, as the user id only: the library
     * stand-in gives no email, name or gender, and holds a user only when a test handed it one.
     */
    public void fbSignIn(ICallback<AuthDetails, String> callback) {
        String userId = LoginManager.getSignedInAccount();
        if (TextUtils.isEmpty(userId)) {
            callback.failure(getString(R.string.facebook_sign_in_failed));
        } else {
            callback.success(new AuthDetails(null, userId, null, null, AuthServiceType.FACEBOOK));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as Back: it leaves sign-up for sign-in, and finishes on sign-in.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
