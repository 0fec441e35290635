/*
 * Rewrites server error messages of the form prefix:ids so they name the affected cart items. Each
 * item is looked up with a probe CartItem that has only its id set, passed to List.indexOf, so the
 * lookup depends on CartItem's equals matching on that id. processErrors walks the error list and
 * replaces each stock or delivery error with the result of updateOutOfStockError, and each
 * cart-update error with that of updateCartError. It returns whether any stock or delivery error
 * was seen.
 */
package com.lorretia.utils;

import com.lorretia.cart.CartItem;
import com.lorretia.entities.ResponseError;

import java.util.List;
import java.util.ListIterator;

public class ErrorUtils {
    public static ResponseError updateOutOfStockError(ResponseError responseError, List<CartItem> items) {

        String errorMsg = responseError.getErrorMessage();

        // Only the first two colon-separated pieces are used; "Out of stock:A1,B2" gives "Out of
        // stock" and "A1,B2".
        String[] productIdMap = errorMsg.split(":");
        int len = productIdMap.length;

        if (len <= 1) {
            return responseError;
        }

        String[] asArray = productIdMap[1].split(",");

        // One probe object is reused for every id.
        CartItem item = new CartItem();
        for (String itemId : asArray) {
            item.setCartItemId(itemId.trim());
            int idx = items.indexOf(item);
            if (idx > -1) {
                CartItem cartItem = items.get(idx);
                // Titles are appended after the id list, each ending in a newline; "Out of
                // stock:A1", with A1 titled Shoes, becomes "Out of stockA1Shoes" followed by a
                // newline.
                productIdMap[1] = productIdMap[1] + getTitleMessage(cartItem);
            }
        }

        responseError.setErrorMessage(productIdMap[0] + productIdMap[1]);

        return responseError;
    }

    /**
     * Does the same rewrite and also fills the caller's lists: every untrimmed id goes to
     * errorListIds, while only ids found in the cart add to errorItems and errorListTitles.
     */
    public static ResponseError updateOutOfStockError(ResponseError responseError, List<CartItem> items, List<String> errorListTitles, List<String> errorListIds, List<CartItem> errorItems) {

        String errorMsg = responseError.getErrorMessage();

        String[] productIdMap = errorMsg.split(":");
        int len = productIdMap.length;

        if (len <= 1) {
            return responseError;
        }

        String[] asArray = productIdMap[1].split(",");

        CartItem item = new CartItem();
        for (String itemId : asArray) {

            errorListIds.add(itemId);
            item.setCartItemId(itemId.trim());
            int idx = items.indexOf(item);
            if (idx > -1) {
                CartItem cartItem = items.get(idx);
                errorItems.add(cartItem);
                String titleMessage = getTitleMessage(cartItem);
                errorListTitles.add(titleMessage);
                productIdMap[1] = productIdMap[1] + titleMessage;
            }
        }

        responseError.setErrorMessage(productIdMap[0] + productIdMap[1]);

        return responseError;
    }

    private static String getTitleMessage(CartItem cartItem) {
        return cartItem.getTitle() + "\n";
    }

    /**
     * Every colon-separated piece is tried as an item id. A message without a colon is returned
     * unchanged.
     */
    public static ResponseError updateCartError(ResponseError responseError, List<CartItem> items) {
        String errorMsg = responseError.getErrorMessage();

        String[] itemArray = errorMsg.split(":");
        if (itemArray.length < 2) {
            return responseError;
        }
        String concatMessage = "";

        CartItem item = new CartItem();
        // The text before the first colon is also tried as an id; pieces that are not in the cart
        // are skipped.
        for (String itemId : itemArray) {
            item.setCartItemId(itemId.trim());
            int idx = items.indexOf(item);
            if (idx > -1) {
                CartItem cartItem = items.get(idx);
                concatMessage = concatMessage.concat(cartItem.getTitle() + " " + cartItem.getType() + " " + cartItem.getValue() + "\n");
            }
        }
        // The lines for found items, each with title, type and value, are followed by the second
        // colon piece; "X1:limit reached" with X1 found gives X1's line, then "limit reached".
        concatMessage = concatMessage + responseError.getErrorMessage().split(":")[1];

        responseError.setErrorMessage(concatMessage);

        return responseError;
    }

    public static boolean processErrors(List<ResponseError> errors, List<CartItem> items) {
        boolean response = false;
        ListIterator<ResponseError> iter = errors.listIterator();
        while (iter.hasNext()) {
            ResponseError responseError = iter.next();
            String errorCode = responseError.getErrorCode();
            // Trimming lets padded codes match; a null code matches nothing, because
            // equalsIgnoreCase returns false for a null argument.
            if (errorCode != null) {
                errorCode = errorCode.trim();
            }
            if (ResponseError.ERROR_NOT_DELIVERABLE_SHIPPING.equalsIgnoreCase(errorCode)
                    || ResponseError.ERROR_OUT_OF_STOCK_SHIPPING.equalsIgnoreCase(errorCode)
                    || ResponseError.ERROR_OUT_OF_STOCK.equalsIgnoreCase(errorCode)) {

                // ListIterator.set replaces the element last returned by next, so no index has to
                // be tracked.
                iter.set(updateOutOfStockError(responseError, items));

                response = true;

            }

            // A cart-update error is rewritten but does not change the return value.
            if (ResponseError.ERROR_CART_UPDATE.equalsIgnoreCase(errorCode)) {
                iter.set(updateCartError(responseError, items));
            }
        }
        return response;
    }
}
