/*
 * Wraps the profile, cart and wish-list features for account screens. Fetches, updates and logouts
 * run on new background threads and report through ICallback on that thread. The getters and
 * setters forward to ProfileFeature on the caller's thread. Logout follows a fixed order: the
 * profile feature logs out first, and only if that returns true are the cart count and the
 * wish-list cache and database reset. The Context overload of logout also signs out the Google and
 * Facebook sessions. A user-detail fetch rejected with an invalid-user error triggers the same
 * profile logout and cart reset before it reports failure.
 */
package com.lorretia.ui.controllers;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lorretia.cart.CartFeature;
import com.lorretia.common.AuthServiceType;
import com.lorretia.entities.Address;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.SuccessResponse;
import com.lorretia.entities.UserAddressDetails;
import com.lorretia.entities.UserFullDetail;
import com.lorretia.entities.UserResponse;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.WishListFeature;
import com.lorretia.storage.database.DeviceUserDetail;
import com.lorretia.ui.callbacks.ICallback;

public class ProfileActivityController {
    /**
     * Both singletons are fetched once in the constructor and shared by every thread started here.
     */
    private final ProfileFeature mProfileFeature;
    private final CartFeature mCartFeature;

    public ProfileActivityController() {
        this.mProfileFeature = ProfileFeature.getInstance();
        this.mCartFeature = CartFeature.getInstance();
    }

    public void getUserFullDetail(final ICallback<UserFullDetail, ResponseError> userDetailsCallback) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final UserFullDetail userFullDetail = mProfileFeature.getUserFullDetail();

                if (userFullDetail.getStatus().equals(BaseEntity.Status.OKAY)) {
                    userDetailsCallback.success(userFullDetail);
                } else {
                    if (userFullDetail.getStatus().equals(BaseEntity.Status.SERVER_ERROR)) {
                        // Only SERVER_ERROR responses whose first error code is
                        // INVALID_USERNAME_OR_PASSWORD or INVALID_USER force a logout. The cart
                        // count is reset only if that logout returns true. Every non-OKAY path
                        // still reports only the status name, never the server's error text.
                        if (userFullDetail.getErrors().get(0).getErrorCode().equals("INVALID_USERNAME_OR_PASSWORD") ||
                                userFullDetail.getErrors().get(0).getErrorCode().equals("INVALID_USER")) {
                            if (mProfileFeature.logoutUser()) {
                                mCartFeature.resetCartCount();
                            }
                        }
                    }
                    userDetailsCallback.failure(new ResponseError("", userFullDetail.getStatus().name()));
                }
            }
        });

        thread.start();
    }

    public void getUserAddressDetails(final ICallback<UserAddressDetails, ResponseError> userAddressDetailsCallback) {
        final Thread addressDetailsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final UserAddressDetails userAddressDetails = mProfileFeature.getUserAddressDetails();
                if (userAddressDetails.getStatus().equals(BaseEntity.Status.OKAY)) {
                    userAddressDetailsCallback.success(userAddressDetails);
                } else {
                    // Failures carry only the status name, with an empty error code.
                    userAddressDetailsCallback.failure(new ResponseError("", userAddressDetails.getStatus().name()));
                }
            }
        });
        addressDetailsThread.start();
    }

    public void logoutUser(final ICallback<String, String> callback, final String userId) {
        // This object is created only to supply a status name for the failure message. Nothing in
        // this method sets its status, so the failure text is whatever status a new
        // SuccessResponse holds.
        final SuccessResponse successResponse = new SuccessResponse();
        final Thread logoutUserThread = new Thread() {
            @Override
            public void run() {
                // Cart and wish-list state are cleared only after the profile feature confirms
                // logout. A failed logout leaves both untouched.
                if (mProfileFeature.logoutUser()) {
                    mCartFeature.resetCartCount();
                    WishListFeature.getInstance().resetWishListCacheAndDatabase();
                    callback.success(userId);
                } else {
                    callback.failure(successResponse.getStatus().name());
                }
            }
        };
        logoutUserThread.start();
    }

    public void logoutUser(final Context context, final ICallback<String, ResponseError> callback, final String userId) {
        final SuccessResponse successResponse = new SuccessResponse();
        final Thread logoutUserThread = new Thread() {
            @Override
            public void run() {
                if (mProfileFeature.logoutUser()) {
                    mCartFeature.resetCartCount();
                    WishListFeature.getInstance().resetWishListCacheAndDatabase();
                    // Sign-in options with the default sign-in and an email request are rebuilt to
                    // get a client for the given Context. signOut is started but not awaited. The
                    // Facebook LoginManager session is then cleared and success is reported.
                    final GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
                    googleSignInClient.signOut();
                    LoginManager.getInstance().logOut();
                    callback.success(userId);
                } else {
                    callback.failure(new ResponseError("", successResponse.getStatus().name()));
                }
            }
        };
        logoutUserThread.start();
    }

    public void updateProfile(final String firstName,
                              final String lastName,
                              final String emailId,
                              final String mobileNumber,
                              final ICallback<String, ResponseError> callback) {
        final Thread updateProfileThread = new Thread(() -> {
            final UserResponse userResponse = mProfileFeature.updateUser(firstName, lastName, emailId, mobileNumber);
            // On success the callback receives the literal string "true". On failure it gets the
            // first server error if any exist, and falls back to the status name when the error
            // list is empty.
            if (userResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
                callback.success("true");
            } else if (userResponse.getErrors().isEmpty()) {
                callback.failure(new ResponseError("", userResponse.getStatus().name()));
            } else {
                callback.failure(userResponse.getErrors().get(0));
            }
        });
        updateProfileThread.start();
    }

    public boolean showChangePassword() {
        final boolean isChangePassword;
        // Returns true only when the logged-in user's service type equals the single constant
        // checked below. Users of any other service type get false.
        final AuthServiceType authServiceType = mProfileFeature.getLoggedInUserServiceType();
        if (authServiceType.equals(AuthServiceType.HOMESHOP18)) {
            isChangePassword = true;
        } else {
            isChangePassword = false;
        }
        return isChangePassword;
    }

    public void getProfileData() {
        final Thread getProfileData = new Thread() {
            @Override
            public void run() {
                // The returned value is not passed anywhere. This call runs only for its effect
                // inside the feature.
                mProfileFeature.getProfileData();
            }
        };
        getProfileData.start();
    }

    public void doErrorLogout() {
        mProfileFeature.doErrorLogout();
    }

    public void setShippingAddress(Address address) {
        mProfileFeature.setShippingAddress(address);
    }

    public Address getShippingAddress() {
        return mProfileFeature.getShippingAddress();
    }

    public void setEditAddress(Address address) {
        mProfileFeature.setEditAddress(address);
    }

    public Address getEditAddress() {
        return mProfileFeature.getEditAddress();
    }

    public boolean isUserLoggedIn() {
        return mProfileFeature.isUserLoggedIn();
    }

    public String getUserId() {
        return mProfileFeature.getUserId();
    }

    public String getEmailId() {
        return mProfileFeature.getUserEmailId();
    }

    public Boolean getEditAllowed() {
        return mProfileFeature.getEditAllowed();
    }

    public DeviceUserDetail getDeviceUserDetail() {
        return mProfileFeature.getDeviceUserDetail();
    }
}
