/*
 * Part of the stand-in for the app's backend server, which can't be had here. Accounts: sign-up
 * (with OTP or without), password and OTP login, social login, OTP generation and checking,
 * forgot/reset/change password, profile edits, phone and e-mail updates, merging orders placed
 * before the account existed, logout, and the address book.
 */
package backend;

import com.google.gson.JsonArray;

import java.util.Locale;

import static backend.Json.o;
import static backend.State.nz;

final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(Router r) {
        r.add("/user/login", AccountHandlers::login);
        r.add("/user/otpLogin", AccountHandlers::otpLogin);
        r.add("/user/logout", q -> {
            q.user();
            q.state.logout(q.token());
            return o("status", "success");
        });
        r.add("/user/signup", q -> signup(q, true));
        r.add("/user/notoken/signup", q -> signup(q, false));
        r.add("/user/generate/otp", AccountHandlers::generateOtp);
        r.add("/user/verify/otp", q -> {
            if (!q.state.checkOtp(q.p("identity"), emptyToNull(q.p("otpType")), q.p("otp"), false)) {
                throw ApiError.bad("INVALID_OTP", "The OTP is wrong or has expired.");
            }
            return o("result", "Success");
        });
        r.add("/user/socialLogin", AccountHandlers::socialLogin);
        r.add("/user/edit", AccountHandlers::edit);
        r.add("/user/uinfoAddr", q -> {
            State.User u = q.user();
            return o("profile", Views.profile(q.state, u, q.token()), "addresses", Views.addresses(q.state, u));
        });
        r.add("/user/password/reset", AccountHandlers::changePassword);
        r.add("/user/password/forgot", AccountHandlers::forgotPassword);
        r.add("/user/password/resetByToken", AccountHandlers::resetPassword);
        r.add("/user/phone", q -> {
            State.User u = q.state.byIdentity(q.p("email"));
            if (u == null || !State.isEmail(q.p("email"))) {
                throw ApiError.bad("EMAIL_DOES_NOT_EXISTS", "There is no account with this e-mail address.");
            }
            return o("phone", u.phone);
        });
        r.add("/user/notoken/add/default/phone", q -> setPhone(q, false));
        r.add("/user/add/default/phone", q -> setPhone(q, true));
        r.add("/user/update/email", AccountHandlers::updateEmail);
        r.add("/user/merge/data", AccountHandlers::mergeData);
        r.add("/user/merge", AccountHandlers::merge);
        r.add("/user/address/sa/all", q -> Views.addresses(q.state, q.user()));
        r.add("/user/address/ba", q -> o("billingAddress", Views.address(q.state, q.user().billing)));
        r.add("/user/address/sa/add", q -> addAddress(q, false));
        r.add("/user/address/ba/add", q -> addAddress(q, true));
        r.add("/user/address/sa/edit", q -> editAddress(q, false));
        r.add("/user/address/ba/edit", q -> editAddress(q, true));
        r.add("/user/address/delete", AccountHandlers::deleteAddress);
    }

    static String emptyToNull(String s) {
        return nz(s).trim().isEmpty() ? null : s.trim();
    }

    static ApiError noAccount(String identity) {
        return State.isEmail(identity)
                ? ApiError.bad("EMAIL_DOES_NOT_EXISTS", "There is no account with this e-mail address.")
                : ApiError.bad("MOBILE_NUMBER_DOES_NOT_EXISTS", "There is no account with this mobile number.");
    }

    // ------------------------------------------------------------------ login, sign-up, OTP

    static Object login(Req q) {
        State s = q.state;
        State.User u = s.byIdentity(q.p("identity"));
        String pw = q.p("password");
        if (u == null || u.passwordHash.isEmpty() || !u.passwordHash.equals(State.hash(pw))) {
            throw ApiError.bad("INVALID_USERNAME_OR_PASSWORD", "The e-mail or mobile number and password do not match.");
        }
        return Views.userResponse(s, u, s.login(u, q.deviceId()));
    }

    static Object otpLogin(Req q) {
        State s = q.state;
        State.User u = s.byIdentity(q.p("identity"));
        if (u == null) {
            throw ApiError.bad("INVALID_USERNAME_OR_PASSWORD", "There is no account with this e-mail or mobile number.");
        }
        if (!s.checkOtp(q.p("identity"), "OTP_LOGIN", q.p("otpToken"), true)) {
            throw ApiError.bad("INVALID_OTP", "The OTP is wrong or has expired.");
        }
        return Views.userResponse(s, u, s.login(u, q.deviceId()));
    }

    static void checkNewIdentities(State s, String phone, String email) {
        State.User byPhone = phone.isEmpty() ? null : s.byIdentity(phone);
        State.User byEmail = email.isEmpty() ? null : s.byIdentity(email);
        if (byPhone != null && byEmail != null) {
            throw ApiError.bad("USER_IDENTITY_ALREADY_EXISTS", "An account with this mobile number and e-mail already exists.");
        }
        if (byPhone != null) {
            throw ApiError.bad("MOBILE_NUMBER_ALREADY_EXISTS", "An account with this mobile number already exists.");
        }
        if (byEmail != null) {
            throw ApiError.bad("EMAIL_ID_ALREADY_EXISTS", "An account with this e-mail address already exists.");
        }
    }

    static void checkPhone(String phone) {
        if (!State.isPhone(phone)) {
            throw ApiError.bad("INVALID_MOBILE_NUMBER", "Please give a 10 digit mobile number.");
        }
    }

    static void checkEmail(String email) {
        if (!State.isEmail(email)) {
            throw ApiError.bad("INVALID_EMAIL", "Please give a valid e-mail address.");
        }
    }

    static void checkPassword(String pw) {
        if (nz(pw).length() < 6) {
            throw ApiError.bad("INVALID_PASSWORD", "The password needs at least 6 characters.");
        }
    }

    /** /user/signup needs the SIGNUP_OTP sent to the phone; /user/notoken/signup needs a password. */
    static Object signup(Req q, boolean withOtp) {
        State s = q.state;
        String phone = q.p("phone").trim();
        String email = State.normIdentity(q.p("email"));
        String pw = q.p("password");
        checkPhone(phone);
        if (!email.isEmpty()) {
            checkEmail(email);
        }
        checkNewIdentities(s, phone, email);
        if (!withOtp || !pw.isEmpty()) {
            checkPassword(pw);
        }
        if (withOtp && !s.checkOtp(phone, "SIGNUP_OTP", q.p("otp"), true)) {
            throw ApiError.bad("INVALID_OTP", "The OTP is wrong or has expired.");
        }
        State.User u = s.newUser();
        u.phone = phone;
        u.email = email;
        u.passwordHash = pw.isEmpty() ? "" : State.hash(pw);
        return Views.userResponse(s, u, s.login(u, q.deviceId()));
    }

    /** OTP types the app sends: SIGNUP_OTP, OTP_LOGIN, SET_DEFAULT_PHONE_OTP. */
    static Object generateOtp(Req q) {
        State s = q.state;
        String identity = State.normIdentity(q.p("identity"));
        String type = q.p("otpType").trim();
        if (identity.isEmpty()) {
            throw ApiError.bad("INVALID_IDENTITY", "Please give a mobile number or e-mail address.");
        }
        switch (type) {
            case "SIGNUP_OTP": {
                checkPhone(identity);
                String email = State.normIdentity(q.p("email"));
                if (!email.isEmpty()) {
                    checkEmail(email);
                }
                checkNewIdentities(s, identity, email);
                break;
            }
            case "OTP_LOGIN":
                if (s.byIdentity(identity) == null) {
                    throw noAccount(identity);
                }
                break;
            case "SET_DEFAULT_PHONE_OTP": {
                State.User u = q.user();
                checkPhone(identity);
                State.User other = s.byIdentity(identity);
                if (other != null && other != u) {
                    throw ApiError.bad("MOBILE_NUMBER_ALREADY_EXISTS", "This mobile number belongs to another account.");
                }
                break;
            }
            default:
                if (!State.isPhone(identity) && !State.isEmail(identity)) {
                    throw ApiError.bad("INVALID_IDENTITY", "Please give a mobile number or e-mail address.");
                }
        }
        s.newOtp(identity, type);
        return o("result", "Success");
    }

    /** An identity handed over by the Google or Facebook sign-in; unknown ones get an account. */
    static Object socialLogin(Req q) {
        State s = q.state;
        String provider = q.p("provider").trim().toUpperCase(Locale.ROOT);
        if (!provider.equals("FACEBOOK") && !provider.equals("GOOGLE_PLUS")) {
            throw ApiError.bad("INVALID_PROVIDER", "Sign-in with " + provider + " is not supported.");
        }
        String socialId = q.p("id").trim();
        String email = State.normIdentity(q.p("email"));
        if (socialId.isEmpty() && email.isEmpty()) {
            throw ApiError.bad("INVALID_IDENTITY", "The sign-in did not give an account to use.");
        }
        if (!email.isEmpty()) {
            checkEmail(email);
        }
        String key = socialId.isEmpty() ? email : socialId;
        State.User u = s.bySocial(provider, key);
        if (u == null && !email.isEmpty()) {
            u = s.byIdentity(email);
        }
        if (u == null) {
            u = s.newUser();
            u.email = email;
            String[] name = nz(q.p("name")).trim().split("\\s+", 2);
            u.firstName = name[0];
            u.lastName = name.length > 1 ? name[1] : "";
            String g = q.p("gender").trim().toLowerCase(Locale.ROOT);
            u.isMale = g.equals("male") || g.equals("m");
            u.titleId = g.isEmpty() ? "" : u.isMale ? "1" : "2";
        }
        u.social.put(provider, key);
        return Views.userResponse(s, u, s.login(u, q.deviceId()));
    }

    // ------------------------------------------------------------------ profile

    static Object edit(Req q) {
        State s = q.state;
        State.User u = q.user();
        String first = q.p("firstName").trim();
        if (first.isEmpty()) {
            throw ApiError.bad("INVALID_NAME", "Please give your first name.");
        }
        String title = q.p("title.id").trim();
        if (!title.isEmpty() && !s.titles.containsKey(title)) {
            throw ApiError.bad("INVALID_TITLE", "Please choose a title.");
        }
        u.firstName = first;
        u.lastName = q.p("lastName").trim();
        if (!title.isEmpty()) {
            u.titleId = title;
        }
        if (q.has("isMale")) {
            u.isMale = "true".equalsIgnoreCase(q.p("isMale").trim()) || "1".equals(q.p("isMale").trim());
        }
        return Views.userResponse(s, u, q.token());
    }

    static Object changePassword(Req q) {
        State.User u = q.user();
        if (!u.passwordHash.isEmpty() && !u.passwordHash.equals(State.hash(q.p("oldPassword")))) {
            throw ApiError.bad("INVALID_PASSWORD", "Your current password is wrong.");
        }
        checkPassword(q.p("newPassword"));
        u.passwordHash = State.hash(q.p("newPassword"));
        return o("result", "Success");
    }

    /** Sends an OTP (FORGOT_PASSWORD) to the account's phone or e-mail. */
    static Object forgotPassword(Req q) {
        State s = q.state;
        String identity = State.normIdentity(q.p("identity"));
        if (s.byIdentity(identity) == null) {
            throw noAccount(identity);
        }
        s.newOtp(identity, "FORGOT_PASSWORD");
        return o("result", "Success");
    }

    static Object resetPassword(Req q) {
        State s = q.state;
        String identity = State.normIdentity(q.p("identity"));
        State.User u = s.byIdentity(identity);
        if (u == null) {
            throw noAccount(identity);
        }
        String pw = q.p("newPassword");
        if (q.has("cNewPassword") && !pw.equals(q.p("cNewPassword"))) {
            throw ApiError.bad("PASSWORD_MISMATCH", "The two passwords do not match.");
        }
        checkPassword(pw);
        if (!s.checkOtp(identity, "FORGOT_PASSWORD", q.p("token"), true)) {
            throw ApiError.bad("INVALID_OTP", "The OTP is wrong or has expired.");
        }
        u.passwordHash = State.hash(pw);
        return o("result", "Success");
    }

    /** Sets the account's phone: with an SET_DEFAULT_PHONE_OTP, or (notoken) right away. */
    static Object setPhone(Req q, boolean withOtp) {
        State s = q.state;
        State.User u = q.user();
        String phone = q.p("identity").trim();
        checkPhone(phone);
        State.User other = s.byIdentity(phone);
        if (other != null && other != u) {
            throw ApiError.bad("MOBILE_NUMBER_ALREADY_EXISTS", "This mobile number belongs to another account.");
        }
        if (withOtp && !s.checkOtp(phone, "SET_DEFAULT_PHONE_OTP", q.p("otp"), true)) {
            throw ApiError.bad("INVALID_OTP", "The OTP is wrong or has expired.");
        }
        u.phone = phone;
        return Views.profile(s, u, q.token());
    }

    static Object updateEmail(Req q) {
        State s = q.state;
        State.User u = q.user();
        String email = State.normIdentity(q.p("identity"));
        checkEmail(email);
        State.User other = s.byIdentity(email);
        if (other != null && other != u) {
            throw ApiError.bad("EMAIL_ID_ALREADY_EXISTS", "This e-mail address belongs to another account.");
        }
        u.email = email;
        return Views.profile(s, u, q.token());
    }

    // ------------------------------------------------------------------ merging earlier orders

    static boolean matches(State.GuestOrders g, State.User u) {
        return (!u.phone.isEmpty() && u.phone.equals(g.phone)) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(nz(g.email)));
    }

    /** Orders placed under the user's phone or e-mail before the account existed. */
    static Object mergeData(Req q) {
        State s = q.state;
        State.User u = q.user();
        JsonArray data = new JsonArray();
        for (State.Order o : s.orders.values()) {
            State.GuestOrders g = o.guestKey == null ? null : s.guests.get(o.guestKey);
            if (g != null && o.userId == null && matches(g, u)) {
                for (State.SubOrder so : o.subs) {
                    State.Prod p = s.prodOfItem.get(so.itemId);
                    data.add(o("suborderId", o("value", so.subOrderId), "productTitle", p.title,
                            "itemImageUrl", s.productImages(p, "m").get(0)));
                }
            }
        }
        return o("verificationRequired", data.size() > 0, "mergeVerificationData", o("orderData", data));
    }

    /** Proves ownership by the name on those orders, or by one of their sub-order ids. */
    static Object merge(Req q) {
        State s = q.state;
        State.User u = q.user();
        String name = q.p("customerName").trim();
        String sub = q.p("suborderId").trim();
        State.GuestOrders proven = null;
        for (State.Order o : s.orders.values()) {
            State.GuestOrders g = o.guestKey == null ? null : s.guests.get(o.guestKey);
            if (g == null || o.userId != null || !matches(g, u)) {
                continue;
            }
            if (!name.isEmpty() && g.customerName.equalsIgnoreCase(name)) {
                proven = g;
            }
            if (!sub.isEmpty() && s.subOrder(o, sub) != null) {
                proven = g;
            }
        }
        if (proven == null) {
            return o("result", false);
        }
        for (State.Order o : s.orders.values()) {
            if (proven.customerName.equals(o.guestKey) && o.userId == null) {
                o.userId = u.id;
                o.guestKey = null;
            }
        }
        return o("result", true);
    }

    // ------------------------------------------------------------------ addresses

    /**
     * Reads the address form the app sends (title.id, firstName, lastName, emailId, mobile,
     * addressLine1, zipCode, city.id, state.id, country.id) into an address.
     */
    static State.Addr readAddress(Req q, State.Addr a) {
        State s = q.state;
        String first = q.p("firstName").trim();
        String line1 = q.p("addressLine1").trim();
        String mobile = q.p("mobile").trim();
        String zip = q.p("zipCode").trim();
        if (first.isEmpty()) {
            throw ApiError.bad("INVALID_ADDRESS", "Please give the name of the person receiving the order.");
        }
        if (line1.isEmpty()) {
            throw ApiError.bad("INVALID_ADDRESS", "Please give the address.");
        }
        if (!State.isPhone(mobile)) {
            throw ApiError.bad("INVALID_MOBILE_NUMBER", "Please give a 10 digit mobile number.");
        }
        if (!zip.matches("\\d{6}")) {
            throw ApiError.bad("INVALID_PINCODE", "Please give a 6 digit pincode.");
        }
        String country = q.p("country.id").trim();
        if (!country.isEmpty() && !country.equals(s.seed.config.countryId)) {
            throw ApiError.bad("INVALID_COUNTRY", "We deliver within India only.");
        }
        State.Pin pin = s.pin(zip);
        String city = q.p("city.id").trim();
        String state = q.p("state.id").trim();
        if (city.isEmpty() && pin != null) {
            city = pin.cityId;
        }
        if (state.isEmpty()) {
            state = pin != null ? pin.stateId : nz(s.stateOfCity.get(city));
        }
        if (!s.statesById.containsKey(state)) {
            throw ApiError.bad("INVALID_STATE", "Please choose a state.");
        }
        if (!s.citiesById.containsKey(city) || !state.equals(s.stateOfCity.get(city))) {
            throw ApiError.bad("INVALID_CITY", "Please choose a city of the chosen state.");
        }
        String title = q.p("title.id").trim();
        a.titleId = s.titles.containsKey(title) ? title : a.titleId;
        a.firstName = first;
        a.lastName = q.p("lastName").trim();
        a.emailId = q.p("emailId").trim();
        a.mobile = mobile;
        a.line1 = line1;
        if (q.has("addressLine2")) {
            a.line2 = q.p("addressLine2").trim();
        }
        a.zipCode = zip;
        a.cityId = city;
        a.stateId = state;
        return a;
    }

    /** Makes an address the default shipping address, or clears it; one address stays default. */
    static void setDefault(State.User u, State.Addr a, boolean makeDefault) {
        if (makeDefault) {
            for (State.Addr x : u.addresses) {
                x.isDefault = x == a;
            }
        } else {
            a.isDefault = false;
        }
        boolean any = false;
        for (State.Addr x : u.addresses) {
            any |= x.isDefault;
        }
        if (!any && !u.addresses.isEmpty()) {
            u.addresses.get(0).isDefault = true;
        }
    }

    static Object addAddress(Req q, boolean billing) {
        State s = q.state;
        State.User u = q.user();
        State.Addr a = readAddress(q, new State.Addr());
        a.id = s.newId("A");
        if (billing) {
            u.billing = a;
        } else {
            u.addresses.add(a);
            setDefault(u, a, u.addresses.size() == 1 || "true".equalsIgnoreCase(q.p("isDefault").trim()));
        }
        return Views.address(s, a);
    }

    static Object editAddress(Req q, boolean billing) {
        State s = q.state;
        State.User u = q.user();
        String id = q.p("addressId").trim();
        State.Addr a;
        if (billing) {
            a = u.billing != null && u.billing.id.equals(id) ? u.billing : null;
        } else {
            a = State.savedAddress(u, id);
        }
        if (a == null) {
            throw ApiError.bad("INVALID_ADDRESS", "This address is not in your address book.");
        }
        readAddress(q, a);
        if (!billing) {
            setDefault(u, a, "true".equalsIgnoreCase(q.p("isDefault").trim()));
        }
        return Views.address(s, a);
    }

    static Object deleteAddress(Req q) {
        State.User u = q.user();
        String id = q.p("addressId").trim();
        if (u.billing != null && u.billing.id.equals(id)) {
            u.billing = null;
            return o("status", "success");
        }
        State.Addr a = State.savedAddress(u, id);
        if (a == null) {
            throw ApiError.bad("INVALID_ADDRESS", "This address is not in your address book.");
        }
        u.addresses.remove(a);
        if (a.isDefault && !u.addresses.isEmpty()) {
            u.addresses.get(0).isDefault = true;
        }
        return o("status", "success");
    }
}
