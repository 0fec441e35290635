/*
 * Converts HTTP response bodies into entity objects with Gson and sets a status on the result.
 * parseResponse is the common path. A failed HTTP status becomes a fresh instance carrying that
 * status, and an unparseable or empty body becomes DATA_ERROR. A body with errors goes through
 * setErrors and becomes SERVER_ERROR; anything else becomes OKAY. The list helpers fall back to an
 * empty list when parsing throws, and a new Gson is built on every call.
 */
package com.lorretia.services.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.City;
import com.lorretia.entities.Coupon;
import com.lorretia.entities.InstaCouponDetails;
import com.lorretia.entities.Product;
import com.lorretia.entities.Promotion;
import com.lorretia.entities.ResponseError;
import com.lorretia.services.http.HttpResponse;
import com.lorretia.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ParserHelper {

    private static final String LOG_TAG = "PARSER_HELPER";

    /**
     * Returns an entity of the requested class in every outcome unless the class cannot be
     * instantiated, in which case getEntityWithError yields null. Example: an OKAY response whose
     * body has an empty errors list comes back with status OKAY, replacing any status read from
     * the JSON.
     */
    public <T extends BaseEntity> T parseResponse(HttpResponse httpResponse, Class<T> type) {
        T result;
        if (httpResponse.getStatus().equals(BaseEntity.Status.OKAY)) {
            try {
                Gson gson = new Gson();
                result = gson.fromJson(httpResponse.getResponseBody(), type);
            } catch (JsonSyntaxException e) {
                result = null;
                LogUtil.getInstance().logE(LOG_TAG, "Error while parsing: ", e);
            }

            if (result == null) {
                result = getEntityWithError(BaseEntity.Status.DATA_ERROR, type);
            } else {
                // Any non-empty error list sends the entity to setErrors, which leaves it as
                // SERVER_ERROR.
                if (result.getErrors() != null && !result.getErrors().isEmpty()) {
                    if (result.getErrors() != null) {
                        setErrors(result);
                    } else {
                        result.setStatus(BaseEntity.Status.DATA_ERROR);
                    }
                } else {
                    result.setStatus(BaseEntity.Status.OKAY);
                }
            }
        } else {
            // The HTTP-level status is copied onto a new empty instance, so the caller sees why no
            // body was parsed.
            result = getEntityWithError(httpResponse.getStatus(), type);
        }
        return result;
    }

    // Session errors are replaced by a single INVALID_USER error
    private <T extends BaseEntity> void setErrors(T result) {
        for (ResponseError error : result.getErrors()) {
            if (error.getErrorCode().equals("30018") || error.getErrorCode().equals("INVALID_USER_ID") || error.getErrorCode().equals("30019")) {
                ResponseError errorObj = new ResponseError(BaseEntity.Status.INVALID_USER.name(), "Your session has expired. Please login again");
                List<ResponseError> errorsList = new ArrayList<>();
                errorsList.add(errorObj);
                result.setErrors(errorsList);

            }
        }
        // The status is SERVER_ERROR whether or not a session code matched; callers tell expiry
        // apart by the INVALID_USER error code.
        result.setStatus(BaseEntity.Status.SERVER_ERROR);
    }

    /**
     * Needs an accessible no-argument constructor; if newInstance fails, the error is logged and
     * null is returned instead of an entity.
     */
    private <T extends BaseEntity> T getEntityWithError(BaseEntity.Status status, Class<T> type) {
        T result = null;
        try {
            result = type.newInstance();
            result.setStatus(status);
        } catch (InstantiationException e) {
            LogUtil.getInstance().logE(LOG_TAG, "Error: ", e);
        } catch (IllegalAccessException e) {
            LogUtil.getInstance().logE(LOG_TAG, "Error: ", e);
        }
        return result;
    }

    /**
     * A JsonParseException leaves the empty list in place, but a body that Gson reads as null,
     * such as an empty string, replaces it with null.
     */
    public List<City> getCityList(String result) {
        Gson gson;
        List<City> hubCityArrayList = new ArrayList<>();


        try {
            gson = new Gson();
            Type type = new TypeToken<List<City>>() {
            }.getType();
            hubCityArrayList = gson.fromJson(String.valueOf(result), type);

        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return hubCityArrayList;
    }

    /**
     * Same pattern as getCityList, for promotions; there is no status check because the caller
     * passes only the body.
     */
    public List<Promotion> getChildPromotionList(String result) {
        Gson gson;
        List<Promotion> childPromotionArrayList = new ArrayList<>();
        try {
            gson = new Gson();
            Type type = new TypeToken<List<Promotion>>() {
            }.getType();
            childPromotionArrayList = gson.fromJson(result, type);

        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return childPromotionArrayList;
    }

    public List<Product> getInstaProductDetails(String result) {
        Gson gson;
        List<Product> instaProductDetailArrayList = new ArrayList<>();
        try {
            gson = new Gson();
            Type type = new TypeToken<List<Product>>() {
            }.getType();
            instaProductDetailArrayList = gson.fromJson(result, type);

        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return instaProductDetailArrayList;
    }

    /**
     * Unlike parseResponse, any non-OKAY HTTP status becomes NETWORK_ERROR, and a parse exception
     * or null result returns a new instance with no status set here.
     */
    public InstaCouponDetails getInstaCouponDetails(HttpResponse response) {
        String result = "";
        InstaCouponDetails instaCouponDetails = new InstaCouponDetails();
        if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
            result = response.getResponseBody();
            try {
                Gson gson = new Gson();
                instaCouponDetails = gson.fromJson(result, InstaCouponDetails.class);
            } catch (Exception e) {
                return new InstaCouponDetails();
            }
            if (instaCouponDetails == null) {
                return new InstaCouponDetails();
            } else if (instaCouponDetails.getErrors().isEmpty()) {
                instaCouponDetails.setStatus(BaseEntity.Status.OKAY);
            } else {
                instaCouponDetails.setStatus(BaseEntity.Status.SERVER_ERROR);
            }
        } else {
            instaCouponDetails.setStatus(BaseEntity.Status.NETWORK_ERROR);
        }
        return instaCouponDetails;
    }

    /**
     * Any serialization exception is swallowed and the empty string is returned.
     */
    public String convertToGson(Object userFiler) {
        String postData = "";
        try {
            postData = new Gson().toJson(userFiler);
        } catch (Exception e) {
        }
        return postData;
    }

    public List<Coupon> getCouponList(HttpResponse response) {
        Gson gson = null;
        List<Coupon> mCoupons = new ArrayList<>();
        // A non-OKAY response skips parsing and returns an empty list.
        if (response.getStatus().equals(BaseEntity.Status.OKAY)) {
            try {
                gson = new Gson();
                Type type = new TypeToken<List<Coupon>>() {
                }.getType();
                mCoupons = gson.fromJson(response.getResponseBody(), type);
                if (mCoupons == null) {
                    mCoupons = new ArrayList<>();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        // Removes duplicate coupons
        if (mCoupons.size() > 1) {
            // HashSet relies on Coupon's equals and hashCode, and the list is refilled in the
            // set's iteration order, so [A, B, A] comes back as A and B in hash order, not server
            // order.
            HashSet hs = new HashSet();
            hs.addAll(mCoupons);
            mCoupons.clear();
            mCoupons.addAll(hs);
        }
        return mCoupons;
    }

}
