/*
 * Runs multi-step account, cart, wishlist and address flows through the app's singleton features
 * and services. Each test checks the app's responses, and also the counts, OTPs and tokens the
 * backend reports through sBackend. Values from one step feed the next: OTPs are read back with
 * lastOtp, ids are taken from earlier responses, and counts are compared with a baseline taken at
 * the start. Calls that report through an AppRunner.Result are read right after they return. Each
 * test sets up a session at its start and logs out at its end, so none relies on another's login.
 */
package com.lorretia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorretia.AppRunner;
import com.lorretia.application.HS18Application;
import com.lorretia.cart.CartErrorConstants;
import com.lorretia.cart.CartFeature;
import com.lorretia.cart.CartItem;
import com.lorretia.cart.CartService;
import com.lorretia.common.WishListOperationType;
import com.lorretia.entities.Address;
import com.lorretia.entities.BaseEntity.Status;
import com.lorretia.entities.CartResponse;
import com.lorretia.entities.Order;
import com.lorretia.entities.PincodeLocation;
import com.lorretia.entities.PincodeLocationCollection;
import com.lorretia.entities.ResponseError;
import com.lorretia.entities.State;
import com.lorretia.entities.Title;
import com.lorretia.entities.UserFullDetail;
import com.lorretia.entities.UserResponse;
import com.lorretia.entities.WishListItem;
import com.lorretia.entities.WishListResponse;
import com.lorretia.entities.WishlistCartCollectionWrapper;
import com.lorretia.features.GeoLocationFeature;
import com.lorretia.features.ProfileFeature;
import com.lorretia.features.WishListFeature;
import com.lorretia.services.parser.GeoLocationService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import backend.BackendStandIn;

/**
 * Accounts, cart and wishlist, addresses: short sequences through the app's own features and
 * services against the backend stand-in, each later answer resting on an earlier one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSequencesTest {

    /**
     * Set once for the class; it supplies OTPs, token liveness and per-user cart and wishlist
     * counts for the app's responses to be checked against.
     */
    private static BackendStandIn sBackend;

    @BeforeClass
    public static void startBackend() {
        sBackend = AppRunner.backend();
    }

    @Test
    public void signUpEditLogoutResetPasswordOtpLoginThenAStaleSessionIsRefused() {
        ProfileFeature profile = ProfileFeature.getInstance();
        String phone = "9876500077";
        String email = "neha.k@mail.example";

        assertEquals(Status.OKAY, profile.generateSignUpOTP(phone, "SIGNUP_OTP", email).getStatus());
        // Picks an OTP sure to differ from the issued one: if the issued code is "000000",
        // "111111" is sent, otherwise "000000".
        UserResponse wrongOtp = profile.signUpUser("000000".equals(sBackend.lastOtp(phone)) ? "111111" : "000000",
                phone, email, "Neha@1234");
        assertEquals(Status.SERVER_ERROR, wrongOtp.getStatus());
        assertFalse(profile.isUserLoggedIn());

        // The same inputs with the issued OTP create the account and log in; the auth code the app
        // now holds is a token the backend reports live.
        UserResponse signUp = profile.signUpUser(sBackend.lastOtp(phone), phone, email, "Neha@1234");
        assertEquals(Status.OKAY, signUp.getStatus());
        assertTrue(profile.isUserLoggedIn());
        assertEquals(email, profile.getUserEmailId());
        String signUpToken = profile.getAuthCode();
        assertTrue(sBackend.isTokenLive(signUpToken));

        // The profile edit is seen by the next profile fetch.
        assertEquals(Status.OKAY, profile.updateUser("2", "Neha", "Kapoor", "false").getStatus());
        UserFullDetail detail = profile.getUserFullDetail();
        assertEquals(Status.OKAY, detail.getStatus());
        assertEquals("Neha", detail.getUserProfileDetails().getFirstName());
        assertEquals("Kapoor", detail.getUserProfileDetails().getLastName());
        assertEquals(phone, detail.getUserProfileDetails().getPhoneNumber());
        // An edit without a first name is refused, and the name kept on the device stays as it was.
        assertEquals(Status.SERVER_ERROR, profile.updateUser("2", "", "Khanna", "false").getStatus());
        assertEquals("Neha Kapoor", profile.getUserName());

        // Logout must end the token on the server as well, which the isTokenLive check below
        // confirms.
        assertTrue(profile.logoutUser());
        assertFalse(profile.isUserLoggedIn());
        assertFalse(sBackend.isTokenLive(signUpToken));

        UserResponse wrongPassword = profile.loginUser(email, "Wrong@999");
        assertEquals(Status.SERVER_ERROR, wrongPassword.getStatus());
        // The refusal carries a non-empty message in its first error.
        assertFalse(wrongPassword.getErrors().get(0).getErrorMessage().isEmpty());
        assertFalse(profile.isUserLoggedIn());

        // Forgot password: an OTP to the e-mail, a new password with it, then only that one works.
        assertEquals(Status.OKAY, profile.getOtp(email, 2).getStatus());
        // The new password is passed twice, with the OTP read back for the e-mail address.
        assertEquals(Status.OKAY, profile.resetPwd(sBackend.lastOtp(email), email, "Neha@5678", "Neha@5678").getStatus());
        // Login by phone number checks the reset from another identifier: the old password fails,
        // the new one works.
        assertEquals(Status.SERVER_ERROR, profile.loginUser(phone, "Neha@1234").getStatus());
        UserResponse login = profile.loginUser(phone, "Neha@5678");
        assertEquals(Status.OKAY, login.getStatus());
        assertEquals("Neha", login.getUserDetails().getFirstName());
        assertEquals("Neha Kapoor", profile.getUserName());

        // OTP login with the code the server generated for this number.
        assertTrue(profile.logoutUser());
        // loginOtp has the backend issue a code for the number, and loginOtpUser logs in with that
        // code.
        assertEquals(Status.OKAY, profile.loginOtp(phone, "MOBILE", "OTP_LOGIN").getStatus());
        UserResponse otpLogin = profile.loginOtpUser(phone, sBackend.lastOtp(phone));
        assertEquals(Status.OKAY, otpLogin.getStatus());
        String otpToken = profile.getAuthCode();
        assertTrue(sBackend.isTokenLive(otpToken));

        // The session ends on the server while the app still holds its token.
        assertTrue(profile.logoutUser());
        // Writing the ended token back under "hs18_auth_app" makes the next requests carry it, as
        // if the device had kept its session.
        HS18Application.getKeyValueTable().set("hs18_auth_app", otpToken);
        CartResponse refused = CartService.getInstance().getCart();
        assertEquals(Status.SERVER_ERROR, refused.getStatus());
        // The error code is the INVALID_USER enum name, and the profile fetch below is refused the
        // same way.
        assertEquals(Status.INVALID_USER.name(), refused.getErrors().get(0).getErrorCode());
        assertEquals(Status.SERVER_ERROR, profile.getUserFullDetail().getStatus());
        assertEquals(Status.INVALID_USER.name(), profile.getUserFullDetail().getErrors().get(0).getErrorCode());
        // Runs with the refused token still stored, so the next test starts without it.
        profile.doErrorLogout();
    }

    @Test
    public void cartAddCountUpdateRemoveAndWishlistMoveToCart() {
        AppRunner.login("vikram.s@mail.example", "Vikram@123");
        CartFeature cart = CartFeature.getInstance();
        // Every later count is taken relative to this baseline, so lines already in the cart don't
        // matter; it must first match the backend's own count.
        int before = cart.getCurrentCartCount();
        assertEquals(sBackend.cartItemCount("vikram.s@mail.example"), before);

        AppRunner.Result<Boolean, List<ResponseError>> added = new AppRunner.Result<>();
        // The line this adds is later found under product id "1006".
        cart.addToCart("100601", 2499, 1, added, "PDP", "400001");
        assertEquals(Boolean.TRUE, added.value);
        assertEquals(before + 1, cart.getCurrentCartCount());

        // Out of stock, and already in the cart: the add-to-cart dialog branches on these codes.
        AppRunner.Result<Boolean, List<ResponseError>> outOfStock = new AppRunner.Result<>();
        cart.addToCart("100202", 6499, 1, outOfStock, "PDP", "400001");
        assertEquals(CartErrorConstants.ERROR_OUT_OF_STOCK, outOfStock.error.get(0).getErrorCode());
        AppRunner.Result<Boolean, List<ResponseError>> again = new AppRunner.Result<>();
        cart.addToCart("100601", 2499, 1, again, "PDP", "400001");
        assertEquals(CartErrorConstants.ERROR_ALREADY_ADDED, again.error.get(0).getErrorCode());
        // The refused second add left the backend at before + 1 lines, not before + 2.
        assertEquals(before + 1, sBackend.cartItemCount("vikram.s@mail.example"));

        AppRunner.Result<CartResponse, ResponseError> view = new AppRunner.Result<>();
        cart.getCartItemList(view, true, false);
        CartItem line = find(view.value.getCart().getItems(), "1006");
        assertEquals(1, line.getQuantity());
        int total = view.value.getCart().getTotalAmount();

        AppRunner.Result<CartResponse, ResponseError> edited = new AppRunner.Result<>();
        // Line ids and quantities are parallel lists; raising this line from 1 to 2 must add one
        // unit's price, so a total T becomes T + line.getPrice().
        cart.getEditCartItemList(edited, Arrays.asList(line.getCartItemId()), Arrays.asList("2"));
        assertEquals(2, find(edited.value.getCart().getItems(), "1006").getQuantity());
        assertEquals(total + line.getPrice(), edited.value.getCart().getTotalAmount());

        AppRunner.Result<CartResponse, ResponseError> removed = new AppRunner.Result<>();
        cart.getDeleteCartItemResponse(removed, line.getCartItemId());
        // The deletion restores the baseline both in the response and in the feature's own count.
        assertEquals(before, removed.value.getCart().getItems().size());
        assertEquals(before, cart.getCurrentCartCount());

        // Wishlist: add a product, then move it to the cart.
        WishListFeature wishList = WishListFeature.getInstance();
        int wishBefore = sBackend.wishlistSize("vikram.s@mail.example");
        WishListResponse wished = wishList.performAddRemove(
                new WishListItem("1017", "101701", "ChefMate Non-Stick Cookware Set 5 pcs", "", 1999),
                WishListOperationType.ADD);
        assertEquals(Status.OKAY, wished.getStatus());
        assertEquals(wishBefore + 1, wished.getWishList().getWishListItems().size());
        assertEquals(wishBefore + 1, sBackend.wishlistSize("vikram.s@mail.example"));

        WishListItem entry = null;
        // Finds the new entry by product id; if several match, the last one is kept.
        for (WishListItem item : wished.getWishList().getWishListItems()) {
            if (item.getProductId().equals("1017")) {
                entry = item;
            }
        }
        assertNotNull(entry);
        // The entry returned by the server carries a positive selling price.
        assertTrue(entry.getWishListProduct().getSellingPrice() > 0);
        // The move takes the entry off the wishlist, back to wishBefore, and adds a cart line for
        // product "1017", so both cart counts reach before + 1.
        WishlistCartCollectionWrapper moved = wishList.moveToFromCart(entry, WishListOperationType.MOVE_TO_CART, "WISHLIST");
        assertEquals(Status.OKAY, moved.getStatus());
        assertEquals(wishBefore, moved.getWishlistCartCollection().getWishListResponseData().getWishListItems().size());
        assertNotNull(find(cart.getCartResponse().getCart().getItems(), "1017"));
        assertEquals(before + 1, sBackend.cartItemCount("vikram.s@mail.example"));
        assertEquals(before + 1, cart.getCurrentCartCount());

        // A quick buy checks out one item on its own and leaves the cart as it is.
        AppRunner.Result<Order, List<ResponseError>> quick = new AppRunner.Result<>();
        // The quick buy returns an order with one sub-order of quantity 2; its payable price is at
        // least 2 × 199 = 398, and the cart count stays at before + 1.
        cart.quickBuy("102401", 199, 2, quick, "PDP", "400001", false);
        assertEquals(1, quick.value.getSubOrdersList().size());
        assertEquals(2, quick.value.getSubOrdersList().get(0).getCartItem().getQuantity());
        assertTrue(quick.value.getPricing().getPayablePrice() >= 2 * 199);
        assertEquals(before + 1, sBackend.cartItemCount("vikram.s@mail.example"));

        AppRunner.Result<CartResponse, ResponseError> emptied = new AppRunner.Result<>();
        // removeMultiple takes a list of line ids; the single id here brings both the response and
        // the backend back to the baseline.
        cart.removeMultiple(emptied, Arrays.asList(find(cart.getCartResponse().getCart().getItems(), "1017").getCartItemId()));
        assertEquals(before, emptied.value.getCart().getItems().size());
        assertEquals(before, sBackend.cartItemCount("vikram.s@mail.example"));
        // Logging out leaves no session for the next test.
        ProfileFeature.getInstance().logoutUser();
    }

    @Test
    public void geoDataPincodeLookupAndAddressAddEditDelete() {
        AppRunner.login("asha.rao@mail.example", "Secret@123");
        GeoLocationFeature geo = GeoLocationFeature.getInstance();
        AppRunner.Result<List<Title>, ResponseError> titles = new AppRunner.Result<>();
        // Titles and states are fetched first, because the address needs a title id, and the
        // pincode's state is checked against the state list.
        geo.getTitleList(titles);
        assertFalse(titles.value.isEmpty());
        AppRunner.Result<List<State>, ResponseError> states = new AppRunner.Result<>();
        geo.getStateList(states);
        assertFalse(states.value.isEmpty());

        // Calls the service directly; the first location in the result supplies the city and state
        // ids used below.
        PincodeLocationCollection pin = GeoLocationService.getInstance().getPincodeLocationCollection("560001");
        assertEquals(Status.OKAY, pin.getStatus());
        PincodeLocation location = pin.getPincodeLocationList().get(0);
        assertFalse(location.getCityName().isEmpty());
        boolean stateListed = false;
        for (State state : states.value) {
            // With |= the flag stays true once any state id has matched.
            stateListed |= state.getId().equals(location.getStateId());
        }
        assertTrue("the pincode's state is one of the geo data's states", stateListed);

        ProfileFeature profile = ProfileFeature.getInstance();
        int before = profile.getUserAddressDetails().getAddressList().size();
        String titleId = titles.value.get(0).getId();
        AppRunner.Result<Boolean, ResponseError> added = new AppRunner.Result<>();
        profile.addAddress(false, titleId, "Asha", "Rao", "asha.rao@mail.example", "9876500001",
                "22 Residency Road", "560001", location.getCityId(), location.getStateId(), "40108", added);
        assertEquals(Boolean.TRUE, added.value);
        // The new address comes back with a non-empty id, which the edit and delete below use.
        Address address = profile.getLastAddedAddress();
        assertFalse(address.getAddressId().isEmpty());
        assertEquals(before + 1, profile.getUserAddressDetails().getAddressList().size());

        AppRunner.Result<Boolean, ResponseError> edited = new AppRunner.Result<>();
        // Same fields as before, with the first address line changed from "22" to "24 Residency
        // Road"; addressById then reads the stored list to confirm it.
        profile.updateAddress(false, address.getAddressId(), false, titleId, "Asha", "Rao", "asha.rao@mail.example",
                "9876500001", "24 Residency Road", "560001", location.getCityId(), location.getStateId(), "40108", edited);
        assertEquals(Boolean.TRUE, edited.value);
        assertEquals("24 Residency Road", addressById(profile, address.getAddressId()).getAddressLine1());

        // An empty address line is refused and changes nothing.
        AppRunner.Result<Boolean, ResponseError> empty = new AppRunner.Result<>();
        profile.addAddress(false, titleId, "Asha", "Rao", "asha.rao@mail.example", "9876500001",
                "", "560001", location.getCityId(), location.getStateId(), "40108", empty);
        // The refusal arrives as an error, and the address count stays at before + 1.
        assertNotNull(empty.error);
        assertEquals(before + 1, profile.getUserAddressDetails().getAddressList().size());

        AppRunner.Result<Boolean, ResponseError> deleted = new AppRunner.Result<>();
        // Deletion by id brings the address count back to the baseline.
        profile.deleteAddress(address.getAddressId(), deleted);
        assertEquals(Boolean.TRUE, deleted.value);
        assertEquals(before, profile.getUserAddressDetails().getAddressList().size());
        profile.logoutUser();
    }

    private static Address addressById(ProfileFeature profile, String id) {
        for (Address a : profile.getUserAddressDetails().getAddressList()) {
            if (a.getAddressId().equals(id)) {
                return a;
            }
        }
        // Fails the test with the missing id instead of returning null.
        throw new AssertionError("no address " + id);
    }

    private static CartItem find(List<CartItem> items, String productId) {
        for (CartItem item : items) {
            if (item.getProductId().equals(productId)) {
                return item;
            }
        }
        // The line count in the message shows whether the cart was empty or had changed.
        throw new AssertionError("no cart line for product " + productId + " in " + items.size() + " lines");
    }
}
