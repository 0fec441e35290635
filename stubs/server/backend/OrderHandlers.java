/*
 * Part of the stand-in for the app's backend server, which can't be had here. Checkout (initiate
 * from a cart, addresses, quantities, coupons), the payment processor page, and orders (list,
 * track, sub-order status, cancellation, invoice mail, self-service pages). The payment page is
 * a billing stand-in: it reports the payment as not completed unless in-process test code has
 * called BackendStandIn.setPaymentsSucceed(true); a paid order becomes a placed order.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Json.a;
import static backend.Json.o;
import static backend.State.nz;

final class OrderHandlers {
    private OrderHandlers() {
    }

    static void register(Router r) {
        r.add("/checkout/initiate", orderReply(OrderHandlers::initiate));
        r.add("/checkout/discount/apply", orderReply(OrderHandlers::applyCoupon));
        r.add("/checkout/discount/revert", orderReply(OrderHandlers::revertCoupon));
        r.add("/checkout/product/couponDesc", OrderHandlers::couponList);
        r.add("/checkout/address/sa", orderReply(OrderHandlers::chooseShipping));
        r.add("/checkout/address/sa/new", orderReply(q -> newAddress(q, false)));
        r.add("/checkout/address/ba/new", orderReply(q -> newAddress(q, true)));
        r.add("/checkout/address/ba/update", orderReply(OrderHandlers::updateAddress));
        r.add("/checkout/changeQuantity", orderReply(OrderHandlers::changeQuantity));
        r.add("/checkout/item/remove", orderReply(OrderHandlers::removeItem));
        r.add("/paymentprocessor", OrderHandlers::pay);
        r.add("/customer/orders", OrderHandlers::myOrders);
        r.add("/customer/order/track", OrderHandlers::trackOrder);
        r.add("/product/track", OrderHandlers::subOrderStatus);
        r.add("/customer/subOrder/cancel", OrderHandlers::cancel);
        r.add("/customer/invoice/send", OrderHandlers::invoice);
        r.add("/misc/selfservice/{kind}/{subOrderId}", OrderHandlers::selfServicePage);
    }

    // ------------------------------------------------------------------ checkout

    /**
     * Errors of calls the app parses as an Order carry an (empty) orderPaymentOptions list: the
     * app re-reads that key from the raw reply to copy EMI charges, errors or not.
     */
    static Router.Handler orderReply(Router.Handler h) {
        return q -> {
            try {
                return h.handle(q);
            } catch (ApiError e) {
                if (e.body != null) {
                    throw e;
                }
                throw new ApiError(e.code, e.getMessage(), o("orderPaymentOptions", a()));
            }
        };
    }

    /** The order reply with the problems that stop payment listed as errors. */
    static JsonObject orderReply(State s, State.Order o, State.User u, JsonObject extraErrors) {
        JsonObject j = Views.order(s, o, u);
        if (extraErrors != null && extraErrors.has("errors")) {
            j.add("errors", extraErrors.getAsJsonArray("errors"));
        }
        for (String[] p : s.orderProblems(o, u)) {
            Json.addError(j, p[0], p[1]);
        }
        return j;
    }

    static State.Order pending(Req q, State.User u) {
        State.Order o = q.state.orders.get(q.p("orderId").trim());
        if (o == null || !u.id.equals(o.userId) || o.placed) {
            throw ApiError.notFound("This order is no longer open. Please check out again from your cart.");
        }
        q.state.refreshPending(o);
        return o;
    }

    /** The cart the request names by cartId if it is the user's, else the user's own cart. */
    static State.Cart cartOf(Req q, State.User u) {
        State.Cart c = q.state.cartsById.get(q.p("cartId").trim());
        return c != null && c.owner.equals(State.userOwner(u)) ? c : q.state.cart(State.userOwner(u));
    }

    static Object initiate(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Cart c = cartOf(q, u);
        if (c.lines.isEmpty()) {
            throw ApiError.bad("EMPTY_CART", "Your cart is empty.");
        }
        State.Order o = null;
        for (State.Order x : s.orders.values()) {
            if (!x.placed && u.id.equals(x.userId) && c.id.equals(x.cartId)) {
                o = x;
            }
        }
        if (o == null) {
            o = s.newPendingOrder(u, c);
        }
        String coupon = !q.p("couponCode").trim().isEmpty() ? q.p("couponCode").trim() : q.p("promoCode").trim();
        if (!coupon.isEmpty()) {
            o.couponCode = coupon;
        }
        s.refreshPending(o);
        return orderReply(s, o, u, null);
    }

    static Object applyCoupon(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Order o = pending(q, u);
        State.CouponRec c = s.coupon(q.p("promoCode").isEmpty() ? q.p("couponCode") : q.p("promoCode"));
        s.couponDiscount(c, o.subs);
        o.couponCode = c.code;
        s.refreshPending(o);
        return Views.order(s, o, u);
    }

    static Object revertCoupon(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Order o = pending(q, u);
        if (o.couponCode.isEmpty()) {
            throw ApiError.bad("NO_COUPON_APPLIED", "No coupon is applied to this order.");
        }
        o.couponCode = "";
        s.refreshPending(o);
        return Views.order(s, o, u);
    }

    /** Coupons that apply to the cart: [{"couponCode": ..}] as the app's Coupon list reads it. */
    static Object couponList(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Cart c = cartOf(q, u);
        State.Order tmp = new State.Order();
        tmp.orderId = "0";
        tmp.cartId = c.id;
        s.refreshPending(tmp);
        JsonArray out = new JsonArray();
        for (State.CouponRec cr : s.applicableCoupons(tmp.subs)) {
            out.add(o("couponCode", cr.code, "couponDesc", nz(cr.description)));
        }
        return out;
    }

    static Object chooseShipping(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Order o = pending(q, u);
        State.Addr chosen = State.savedAddress(u, q.p("addressId").trim());
        if (chosen == null) {
            throw new ApiError("INVALID_SHIPPING_ADDRESS", "Please choose one of your saved addresses.",
                    Views.order(s, o, u));
        }
        o.shipAddrId = chosen.id;
        String coupon = q.p("promoCode").trim();
        if (!coupon.isEmpty() && s.coupon(coupon) != null) {
            o.couponCode = coupon;
        }
        s.refreshPending(o);
        return orderReply(s, o, u, null);
    }

    static Object newAddress(Req q, boolean billing) {
        State s = q.state;
        State.User u = q.user();
        State.Order o = pending(q, u);
        State.Addr a = AccountHandlers.readAddress(q, new State.Addr());
        a.id = s.newId("A");
        if (billing) {
            u.billing = a;
        } else {
            a.isDefault = u.addresses.isEmpty();
            u.addresses.add(a);
            o.shipAddrId = a.id;
        }
        s.refreshPending(o);
        return orderReply(s, o, u, null);
    }

    /** Edits a saved address (billing or shipping, found by addressId) during checkout. */
    static Object updateAddress(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Order o = pending(q, u);
        String id = q.p("addressId").trim();
        State.Addr target = State.savedAddress(u, id);
        if (target == null && u.billing != null && u.billing.id.equals(id)) {
            target = u.billing;
        }
        if (target == null) {
            throw new ApiError("INVALID_SHIPPING_ADDRESS", "This address is not in your address book.",
                    Views.order(s, o, u));
        }
        AccountHandlers.readAddress(q, target);
        if (u.addresses.contains(target)) {
            AccountHandlers.setDefault(u, target, "true".equalsIgnoreCase(q.p("isDefault").trim()));
            o.shipAddrId = target.id;
        }
        s.refreshPending(o);
        return orderReply(s, o, u, null);
    }

    static Object changeQuantity(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Order o = pending(q, u);
        State.Cart c = s.cartsById.get(o.cartId);
        JsonObject errors = CartHandlers.applyQuantities(s, c, q.p("itemIdsWithQuantity"));
        s.refreshPending(o);
        return orderReply(s, o, u, errors);
    }

    static Object removeItem(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Order o = pending(q, u);
        State.Cart c = s.cartsById.get(o.cartId);
        if (c == null || c.lines.remove(q.p("itemId").trim()) == null) {
            throw new ApiError("INVALID_ITEM", "This item is not in your order.", Views.order(s, o, u));
        }
        s.refreshPending(o);
        return orderReply(s, o, u, null);
    }

    // ------------------------------------------------------------------ payment

    /** The page's form body is "paymentJSON=" followed by the PaymentRequest JSON. */
    static JsonObject paymentRequest(Req q) {
        String body = nz(q.body).trim();
        String text = body.startsWith("paymentJSON=") ? body.substring("paymentJSON=".length()) : q.p("paymentJSON");
        for (String candidate : new String[]{text, Router.decode(text)}) {
            try {
                JsonElement e = Json.parse(candidate);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        return new JsonObject();
    }

    static Object pay(Req q) {
        State s = q.state;
        JsonObject req = paymentRequest(q);
        String token = Json.str(req, "sessionToken", "");
        State.User u = token.isEmpty() ? q.softUser() : s.userForToken(token);
        State.Order o = s.orders.get(Json.str(req, "orderId", "").trim());
        JsonObject errors = new JsonObject();
        if (u == null) {
            Json.addError(errors, ApiError.SESSION_EXPIRED, "Your session has expired. Please login again");
        } else if (o == null || !u.id.equals(o.userId)) {
            Json.addError(errors, ApiError.CALL_PAGE, "We could not find this order.");
        } else if (o.placed) {
            Json.addError(errors, "ORDER_ALREADY_PLACED", "This order has already been paid for.");
        } else {
            s.refreshPending(o);
            if (o.subs.isEmpty()) {
                Json.addError(errors, "EMPTY_CART", "There is nothing to pay for in this order.");
            }
            if (s.shipAddr(o, u) == null) {
                Json.addError(errors, "INVALID_SHIPPING_ADDRESS", "Please choose a delivery address.");
            }
            for (String[] p : s.orderProblems(o, u)) {
                Json.addError(errors, p[0], p[1]);
            }
            if (!errors.has("errors") && !s.paymentsSucceed) {
                Json.addError(errors, "PAYMENT_NOT_COMPLETED", "The payment was not completed and no money was taken.");
            }
        }
        String mode = Json.str(req, "paymentModeName", "");
        String code = Json.str(req, "paymentCode", "");
        String orderId = o == null ? Json.str(req, "orderId", "") : o.orderId;
        if (errors.has("errors")) {
            return paymentPage(orderId, false, errors.toString());
        }
        s.place(o, u, mode.isEmpty() ? code : mode, code);
        return paymentPage(orderId, true, o("order", Views.order(s, o, u)).toString());
    }

    /** Reports to the JS interfaces the app registers: callback, errorCallback, cancelCallback. */
    static Router.Html paymentPage(String orderId, boolean paid, String payload) {
        String literal = Json.GSON.toJson(payload);
        String html = "<h3>Order " + escape(orderId) + "</h3>"
                + "<p id=\"status\">" + (paid ? "Payment received. Your order is placed."
                : "Payment not completed.") + "</p>"
                + "<button id=\"cancel\" onclick=\"cancelPayment()\">Cancel payment</button>"
                + "<script>var payload = " + literal + ";"
                + "function report(){" + (paid
                ? "if (window.callback && window.callback.paymentResponse) { window.callback.paymentResponse(payload); }"
                : "if (window.errorCallback && window.errorCallback.onPaymentDetailsError) "
                + "{ window.errorCallback.onPaymentDetailsError(payload); }")
                + "}"
                + "function cancelPayment(){ if (window.cancelCallback && window.cancelCallback.onPaymentInputCancel) "
                + "{ window.cancelCallback.onPaymentInputCancel(payload); } }"
                + "window.onload = report;</script>";
        return Router.Html.page("Payment", html);
    }

    static String escape(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ orders

    static JsonArray cancelReasons(State s) {
        JsonArray out = new JsonArray();
        for (State.KeyValue kv : s.seed.cancelReasons) {
            out.add(o("key", kv.key, "value", kv.value));
        }
        return out;
    }

    static Object myOrders(Req q) {
        State s = q.state;
        State.User u = q.user();
        List<State.Order> list = s.placedOrders(u);
        if (list.isEmpty()) {
            throw new ApiError(ApiError.NO_ORDERS, "You have not placed any orders yet.",
                    o("orders", a(), "totalNumOfOrders", "0", "cancelReasons", cancelReasons(s)));
        }
        int offset = Math.max(0, q.pi("offset", 0));
        int count = q.pi("numOfResults", 10);
        count = count <= 0 ? 10 : count;
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + count); i++) {
            page.add(Views.order(s, list.get(i), u));
        }
        return o("orders", page, "totalNumOfOrders", String.valueOf(list.size()), "cancelReasons", cancelReasons(s));
    }

    static State.Order placedOrder(Req q, State.User u, String id) {
        State.Order o = q.state.orderOf(u, id);
        if (o == null || !o.placed) {
            throw ApiError.bad(ApiError.NO_ORDERS, "We could not find the order " + nz(id).trim() + ".");
        }
        return o;
    }

    static Object trackOrder(Req q) {
        State.User u = q.user();
        String id = q.p("orderId").isEmpty() ? q.p("subOrderId") : q.p("orderId");
        return Views.order(q.state, placedOrder(q, u, id), u);
    }

    /** SubOrderStatus: the steps so far, dates as epoch milliseconds in strings. */
    static Object subOrderStatus(Req q) {
        State.User u = q.user();
        String id = q.p("suborderId").isEmpty() ? q.p("subOrderId") : q.p("suborderId");
        State.Order o = placedOrder(q, u, id);
        State.SubOrder so = q.state.subOrder(o, id);
        if (so == null) {
            so = o.subs.get(0);
        }
        JsonArray steps = new JsonArray();
        String from = "";
        for (State.Step st : so.history) {
            steps.add(o("actualDate", String.valueOf(st.at), "expectedtDate", String.valueOf(so.expectedDelivery),
                    "fromState", from, "fromDateActual", String.valueOf(st.at), "shippedTrackData",
                    "Shipped".equals(st.name) ? "Picked up by BlueLine Express" : "",
                    "location", o.shipAddr == null ? "" : nz(q.state.citiesById.get(o.shipAddr.cityId) == null ? ""
                            : q.state.citiesById.get(o.shipAddr.cityId).description),
                    "toState", st.name));
            from = st.name;
        }
        return o("subOrderId", so.subOrderId, "currentState", State.statusName(so.statusId),
                "orignalDeliveryPromise", String.valueOf(so.expectedDelivery),
                "revisedPromiseDate", String.valueOf(so.expectedDelivery), "listData", steps);
    }

    static Object cancel(Req q) {
        State s = q.state;
        State.User u = q.user();
        String id = q.p("subOrderId").trim();
        State.Order o = placedOrder(q, u, id);
        State.SubOrder so = s.subOrder(o, id);
        if (so == null) {
            throw ApiError.bad(ApiError.NO_ORDERS, "We could not find the item " + id + ".");
        }
        String reason = q.p("reason").trim();
        boolean known = false;
        for (State.KeyValue kv : s.seed.cancelReasons) {
            known |= kv.key.equals(reason);
        }
        if (!known) {
            throw ApiError.bad("INVALID_CANCEL_REASON", "Please choose a reason for cancelling.");
        }
        String title = s.prodOfItem.get(so.itemId).title;
        if (!State.PLACED.equals(so.statusId)) {
            throw ApiError.bad("ORDER_NOT_CANCELLABLE", title + " is " + State.statusName(so.statusId).toLowerCase()
                    + " and can no longer be cancelled.");
        }
        so.statusId = State.CANCELLED;
        so.statusAt = s.now();
        so.cancelReason = reason;
        so.history.add(new State.Step("Cancelled", so.statusAt));
        s.items.get(so.itemId).stock += so.qty;
        boolean cod = "COD".equalsIgnoreCase(o.paymentCode);
        return o("result", "success", "successMsg", title + " has been cancelled.",
                "refundMsg", cod ? "" : "Rs " + so.payable() + " will be refunded to your original payment method "
                        + "within 7 working days.");
    }

    static Object invoice(Req q) {
        State s = q.state;
        State.User u = q.user();
        String id = q.p("subOrderId").trim();
        State.Order o = placedOrder(q, u, id);
        State.SubOrder so = s.subOrder(o, id);
        String email = q.p("emailId").trim();
        if (!State.isEmail(email)) {
            throw ApiError.bad("INVALID_EMAIL", "Please give a valid e-mail address.");
        }
        if (so == null || State.CANCELLED.equals(so.statusId)) {
            throw ApiError.bad("INVOICE_NOT_AVAILABLE", "There is no invoice for a cancelled item.");
        }
        s.invoiceMails.add(new String[]{so.subOrderId, email});
        return o("result", "The invoice for " + s.prodOfItem.get(so.itemId).title + " has been sent to " + email + ".");
    }

    // ------------------------------------------------------------------ self-service pages

    static Object selfServicePage(Req q) {
        State s = q.state;
        String id = q.v("subOrderId").trim();
        State.Order order = null;
        State.SubOrder so = null;
        for (State.Order o : s.orders.values()) {
            State.SubOrder x = o.placed ? s.subOrder(o, id) : null;
            if (x != null) {
                order = o;
                so = x;
            }
        }
        StringBuilder body = new StringBuilder();
        if (so == null) {
            body.append("<h3>Item not found</h3><p>We could not find the item ").append(escape(id)).append(".</p>");
        } else {
            String title = s.prodOfItem.get(so.itemId).title;
            body.append("<h3>").append(escape(title)).append("</h3><p>Order ").append(order.orderId)
                    .append(", item ").append(so.subOrderId).append(": ").append(State.statusName(so.statusId)).append("</p>");
            switch (q.v("kind").toLowerCase(java.util.Locale.ROOT)) {
                case "track":
                    body.append("<ul>");
                    for (State.Step st : so.history) {
                        body.append("<li>").append(st.name).append(" on ").append(Views.day(st.at)).append("</li>");
                    }
                    body.append("</ul><p>Expected delivery: ").append(Views.day(so.expectedDelivery)).append("</p>");
                    break;
                case "return":
                    if (State.DELIVERED.equals(so.statusId) && "yes".equalsIgnoreCase(q.p("confirm"))) {
                        so.statusId = State.RETURN_REQUESTED;
                        so.statusAt = s.now();
                        so.history.add(new State.Step("Return Requested", so.statusAt));
                        body.append("<p id=\"result\">Your return request is registered. A courier will pick the item up.</p>");
                    } else if (State.DELIVERED.equals(so.statusId)) {
                        body.append("<form method=\"post\"><input type=\"hidden\" name=\"confirm\" value=\"yes\">")
                                .append("<button type=\"submit\">Request a return</button></form>");
                    } else if (State.RETURN_REQUESTED.equals(so.statusId)) {
                        body.append("<p id=\"result\">A return has already been requested for this item.</p>");
                    } else {
                        body.append("<p id=\"result\">This item can be returned once it is delivered.</p>");
                    }
                    break;
                default:
                    body.append("<p>This service is not available.</p>");
            }
        }
        return Router.Html.page("Orders", body.toString());
    }

    static List<String> ids(List<State.Order> list) {
        List<String> out = new ArrayList<>();
        for (State.Order o : list) {
            out.add(o.orderId);
        }
        return out;
    }
}
