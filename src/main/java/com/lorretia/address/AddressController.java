/*
 * Starts address and location requests on a background thread, so the caller's thread is not
 * blocked. Each method passes its callback unchanged to one of three shared feature instances,
 * fetched once in the constructor. The result arrives only through that callback, and this class
 * never calls the callback itself. getLastAddedAddress is the one exception: it runs on the
 * caller's thread and returns directly.
 */
package com.lorretia.address;

import com.lorretia.checkout.CheckoutFeature;
import com.lorretia.entities.Address;
import com.lorretia.entities.City;
import com.lorretia.entities.Country;
import com.lorretia.entities.PincodeLocationCollection;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.State;
import com.lorretia.entities.Title;
import com.lorretia.features.GeoLocationFeature;
import com.lorretia.features.ProfileFeature;
import com.lorretia.ui.callbacks.ICallback;

import java.util.List;

public class AddressController {

    private ProfileFeature mProfileFeature;
    private GeoLocationFeature mGeoLocationFeature;
    private CheckoutFeature mCheckoutFeature;

    public AddressController() {
        mProfileFeature = ProfileFeature.getInstance();
        mGeoLocationFeature = GeoLocationFeature.getInstance();
        mCheckoutFeature = CheckoutFeature.getInstance();
    }

    public void getTitleList(final ICallback<List<Title>, ResponseError> iTitleCallback) {
        // Creates a new thread for each call with no pooling, so repeated calls run concurrently
        // and their callbacks can arrive in any order.
        new Thread(() -> mGeoLocationFeature.getTitleList(iTitleCallback)).start();
    }

    public void getStateList(final ICallback<List<State>, ResponseError> iStateCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mGeoLocationFeature.getStateList(iStateCallback);
            }
        }).start();
    }

    public void getCountryList(final ICallback<List<Country>, ResponseError> iCountryCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mGeoLocationFeature.getCountryList(iCountryCallback);
            }
        }).start();
    }

    /**
     * The state value is passed through unchanged to choose which cities are loaded.
     */
    public void getCityList(final ICallback<List<City>, ResponseError> iCityCallback, final String state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mGeoLocationFeature.getCityList(iCityCallback, state);
            }
        }).start();
    }

    public void getPincodeLocationCollection(final ICallback<PincodeLocationCollection, ResponseError> iPincodeLocationCollectionCallback, final String pincode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mGeoLocationFeature.getPincodeLocationCollection(iPincodeLocationCollectionCallback, pincode);
            }
        }).start();
    }


    public Address getLastAddedAddress() {
        // Synchronous: this returns whatever the profile feature holds at the moment of the call,
        // so it can still be the older address if an addAddress request has not finished.
        return mProfileFeature.getLastAddedAddress();
    }

    public void addAddress(final boolean isCheckout, final boolean isBillingAddress, final String Title, final String FirstName, final String LastName, final String EmailId, final String Mobile, final String AddressLine1, final String Pincode, final String City, final String State, final String Country, final ICallback<Boolean, ResponseError> setAddressCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A checkout add goes to the checkout feature for both billing and shipping, and
                // isBillingAddress tells it which. Any other add goes to the profile feature.
                if(isCheckout)
                    mCheckoutFeature.addCheckoutBillingShippingAddress(isBillingAddress, Title, FirstName, LastName, EmailId, Mobile, AddressLine1, Pincode, City, State, Country, setAddressCallback);
                else
                    mProfileFeature.addAddress(isBillingAddress, Title, FirstName, LastName, EmailId, Mobile, AddressLine1, Pincode, City, State, Country, setAddressCallback);
            }
        };
        Thread addressThread = new Thread(runnable);
        addressThread.start();
    }


    public void updateAddress(final boolean isCheckout, final boolean isBillingAddress, final String addressId,final boolean isDefault, final String Title, final String FirstName, final String LastName, final String EmailId, final String Mobile, final String AddressLine1, final String Pincode, final String City, final String State, final String Country, final ICallback<Boolean, ResponseError> setAddressCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Unlike addAddress, only a checkout billing update goes to the checkout feature.
                // A checkout shipping update falls through to the profile feature, just like an
                // update outside checkout.
                if(isCheckout && isBillingAddress)
                    mCheckoutFeature.updateCheckoutBillingAddress(isBillingAddress, addressId, isDefault, Title, FirstName, LastName, EmailId, Mobile, AddressLine1, Pincode, City, State, Country, setAddressCallback);
                else
                    mProfileFeature.updateAddress(isBillingAddress, addressId, isDefault, Title, FirstName, LastName, EmailId, Mobile, AddressLine1, Pincode, City, State, Country, setAddressCallback);
            }
        };
        Thread addressThread = new Thread(runnable);
        addressThread.start();
    }

    public void deleteAddress(final String id, final ICallback<Boolean, ResponseError> deleteAddressCallback) {
        new Thread(() -> {
            // Both calls run in this order on the same background thread, so setOrderItem finishes
            // before the delete starts. The callback only reports the delete result.
            mCheckoutFeature.setOrderItem();
           mProfileFeature.deleteAddress(id, deleteAddressCallback);
        }).start();
    }

}
