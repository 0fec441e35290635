/*
 * Part of the stand-in for the app's backend server, which can't be had here. An app-level error:
 * the router answers it with HTTP 200 and {"errors":[{"errorCode":..,"errorMessage":..}]}, plus
 * any extra keys the app's entity needs next to the errors.
 */
package backend;

import com.google.gson.JsonObject;

final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final String code;
    final JsonObject body;

    ApiError(String code, String message) {
        this(code, message, null);
    }

    /** body: a reply object that the error is added to (e.g. a cart that must stay readable). */
    ApiError(String code, String message, JsonObject body) {
        super(message);
        this.code = code;
        this.body = body;
    }

    JsonObject toJson() {
        JsonObject j = body == null ? new JsonObject() : body;
        return Json.addError(j, code, getMessage());
    }

    // Codes the app compares against (see entities/ResponseError.java and its callers).
    static final String CALL_PAGE = "20002";
    static final String SESSION_EXPIRED = "30018";
    static final String INVALID_USER = "INVALID_USER";
    static final String OUT_OF_STOCK = "60006";
    static final String CART_UPDATED = "60007";
    static final String ALREADY_IN_CART = "60008";
    static final String NOT_DELIVERABLE = "60010";
    static final String OUT_OF_STOCK_AT_ADDRESS = "60011";
    static final String MAX_QTY = "60012";
    static final String FORTHCOMING = "50015";
    static final String NO_ORDERS = "80001";

    static ApiError loginNeeded() {
        return new ApiError(INVALID_USER, "Please login to continue");
    }

    static ApiError sessionExpired() {
        return new ApiError(SESSION_EXPIRED, "Your session has expired. Please login again");
    }

    static ApiError notFound(String what) {
        return new ApiError(CALL_PAGE, what);
    }

    static ApiError bad(String code, String message) {
        return new ApiError(code, message);
    }
}
