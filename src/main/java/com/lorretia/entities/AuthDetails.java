package com.lorretia.entities;

import com.lorretia.common.AuthServiceType;

/**
 * Account details returned by a social sign-in provider, passed on to the server's social login.
 */
public class AuthDetails {

    private final String mEmail;

    /**
     * The provider's id for the account, sent as "id".
     */
    private final String mIdentity;

    private final String mName;

    private final String mGender;

    private final AuthServiceType mAuthServiceType;

    public AuthDetails(String email, String identity, String name, String gender,
                       AuthServiceType authServiceType) {
        mEmail = email;
        mIdentity = identity;
        mName = name;
        mGender = gender;
        mAuthServiceType = authServiceType;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getIdentity() {
        return mIdentity;
    }

    public String getName() {
        return mName;
    }

    public String getGender() {
        return mGender;
    }

    public AuthServiceType getAuthServiceType() {
        return mAuthServiceType;
    }
}
