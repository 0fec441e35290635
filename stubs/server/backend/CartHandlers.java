/*
 * Part of the stand-in for the app's backend server, which can't be had here. Cart and wish list,
 * kept per user, or per device (X-HS18-App-ID) before login: add, quick buy, view, count,
 * quantity changes, removal, and moves between cart and wish list, with the app's cart error
 * codes (60006, 60007, 60008, 60012, 50015, INVALID_ITEM_QUANTITY, EMPTY_WISHLIST).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Json.o;
import static backend.State.nz;

final class CartHandlers {
    private CartHandlers() {
    }

    static void register(Router r) {
        r.add("/cart/add", CartHandlers::add);
        r.add("/cart/add/quickCart", CartHandlers::quickBuy);
        r.add("/cart/view", CartHandlers::view);
        r.add("/cart/count", q -> {
            State.Cart c = q.state.cartsByOwner.get(q.owner());
            return o("cartCount", c == null ? 0 : c.lines.size());
        });
        r.add("/cart/item/update", CartHandlers::update);
        r.add("/cart/item/remove", CartHandlers::remove);
        r.add("/cart/removeMultiple", CartHandlers::removeMultiple);
        r.add("/wishlist/view", q -> wishReply(q.state, q.state.wish(q.owner()), true));
        r.add("/wishlist/add", CartHandlers::wishAdd);
        r.add("/wishlist/remove", CartHandlers::wishRemove);
        r.add("/wishlist/moveToCart", CartHandlers::moveToCart);
        r.add("/wishlist/moveFromCart", CartHandlers::moveFromCart);
        r.add("/wishlist/moveMultipleFromCart", CartHandlers::moveMultipleFromCart);
    }

    static JsonObject cartReply(State s, State.Cart c) {
        return o("cart", Views.cart(s, c));
    }

    static int qty(Req q) {
        int n = q.pi("itemQty", 1);
        return q.p("itemQty").trim().isEmpty() ? 1 : n;
    }

    static Object add(Req q) {
        State s = q.state;
        State.Cart c = s.cart(q.owner());
        try {
            s.addToCart(c, q.p("itemId"), qty(q));
        } catch (ApiError e) {
            throw new ApiError(e.code, e.getMessage(), cartReply(s, c));
        }
        return cartReply(s, c);
    }

    /** Buy now: a cart of its own holding the one item, and a checkout order for it. */
    static Object quickBuy(Req q) {
        State s = q.state;
        State.User u;
        try {
            u = q.user();
        } catch (ApiError e) {
            throw new ApiError(e.code, e.getMessage(), o("orderPaymentOptions", new JsonArray()));
        }
        State.Cart c = s.quickCart(State.userOwner(u));
        try {
            s.addToCart(c, q.p("itemId"), qty(q));
        } catch (ApiError e) {
            s.cartsById.remove(c.id);
            throw new ApiError(e.code, e.getMessage(), o("orderPaymentOptions", new JsonArray()));
        }
        State.Order o = s.newPendingOrder(u, c);
        o.platform = q.header("X-HS18-App-Platform");
        String coupon = q.p("couponCode").trim();
        if (!coupon.isEmpty()) {
            o.couponCode = coupon;
        }
        s.refreshPending(o);
        return Views.order(s, o, u);
    }

    /**
     * The cart, checked against stock: quantities above the stock are lowered (60007, one error
     * per item, "id:message"), and items out of stock are listed (60006, "message:id,id").
     */
    static Object view(Req q) {
        State s = q.state;
        State.Cart c = s.cart(q.owner());
        JsonObject reply = new JsonObject();
        List<String> oos = new ArrayList<>();
        for (State.Line l : c.lines.values()) {
            State.Item it = s.items.get(l.itemId);
            if (it.stock <= 0) {
                oos.add(it.id);
            } else if (l.qty > it.stock) {
                l.qty = it.stock;
                Json.addError(reply, ApiError.CART_UPDATED, it.id + ":Only " + it.stock + " of "
                        + s.prodOfItem.get(it.id).title + " left, so the quantity is now " + it.stock);
            }
        }
        if (!oos.isEmpty()) {
            Json.addError(reply, ApiError.OUT_OF_STOCK, "Some items in your cart are out of stock:" + String.join(",", oos));
        }
        reply.add("cart", Views.cart(s, c));
        return reply;
    }

    /** "id:qty##id:qty&" as the app packs it. */
    static List<String[]> pairs(String packed) {
        List<String[]> out = new ArrayList<>();
        String text = nz(packed).trim();
        while (text.endsWith("&")) {
            text = text.substring(0, text.length() - 1);
        }
        for (String pair : text.split("##")) {
            String[] kv = pair.split(":");
            if (kv.length == 2 && !kv[0].trim().isEmpty()) {
                out.add(new String[]{kv[0].trim(), kv[1].trim()});
            }
        }
        return out;
    }

    /**
     * Sets quantities on cart lines. Zero removes a line; above the per-order limit gives 60012
     * and leaves the line; above the stock lowers it to the stock (60007); no stock gives 60006.
     */
    static JsonObject applyQuantities(State s, State.Cart c, String packed) {
        JsonObject errors = new JsonObject();
        List<String[]> pairs = pairs(packed);
        if (pairs.isEmpty()) {
            throw new ApiError("INVALID_ITEM_QUANTITY", "No quantity was given.", o("cart", Views.cart(s, c)));
        }
        for (String[] kv : pairs) {
            State.Line l = c.lines.get(kv[0]);
            if (l == null) {
                Json.addError(errors, "INVALID_ITEM", "This item is not in your cart.");
                continue;
            }
            int n;
            try {
                n = Integer.parseInt(kv[1]);
            } catch (NumberFormatException e) {
                Json.addError(errors, "INVALID_ITEM_QUANTITY", "The quantity " + kv[1] + " is not a number.");
                continue;
            }
            State.Item it = s.items.get(l.itemId);
            String title = s.prodOfItem.get(it.id).title;
            if (n <= 0) {
                c.lines.remove(l.itemId);
            } else if (n > it.maxQty) {
                Json.addError(errors, ApiError.MAX_QTY, "You can buy at most " + it.maxQty + " of " + title + ".");
            } else if (it.stock <= 0) {
                Json.addError(errors, ApiError.OUT_OF_STOCK, title + " is out of stock:" + it.id);
            } else if (n > it.stock) {
                l.qty = it.stock;
                Json.addError(errors, ApiError.CART_UPDATED, it.id + ":Only " + it.stock + " of " + title
                        + " left, so the quantity is now " + it.stock);
            } else {
                l.qty = n;
            }
        }
        return errors;
    }

    static Object update(Req q) {
        State s = q.state;
        State.Cart c = s.cart(q.owner());
        JsonObject reply = applyQuantities(s, c, q.p("itemNewQty"));
        reply.add("cart", Views.cart(s, c));
        return reply;
    }

    static Object remove(Req q) {
        State s = q.state;
        State.Cart c = s.cart(q.owner());
        if (c.lines.remove(q.p("itemId").trim()) == null) {
            throw new ApiError("INVALID_ITEM", "This item is not in your cart.", cartReply(s, c));
        }
        return cartReply(s, c);
    }

    /**
     * Ids from a JSON list the app sends, such as cartLineItems [{"cartItemId":123}, ...]: each
     * entry is an object holding the id under key, or the id itself; a single entry may stand alone.
     */
    static List<String> ids(String json, String key, String what) {
        List<String> out = new ArrayList<>();
        try {
            JsonElement e = Json.parse(nz(json).trim().isEmpty() ? "[]" : json);
            JsonArray arr = e.isJsonArray() ? e.getAsJsonArray() : Json.a(e);
            for (JsonElement x : arr) {
                out.add(x.isJsonObject() ? Json.str(x.getAsJsonObject(), key, "").trim() : x.getAsString());
            }
        } catch (RuntimeException ex) {
            throw ApiError.bad("INVALID_REQUEST", "The " + what + " could not be read.");
        }
        return out;
    }

    static List<String> cartItemIds(String json) {
        return ids(json, "cartItemId", "cart items");
    }

    static Object removeMultiple(Req q) {
        State s = q.state;
        State.Cart c = s.cart(q.owner());
        for (String id : cartItemIds(q.p("cartLineItems"))) {
            c.lines.remove(id);
        }
        return cartReply(s, c);
    }

    // ------------------------------------------------------------------ wish list

    static JsonObject wishReply(State s, State.Wish w, boolean emptyIsError) {
        JsonObject reply = o("responseData", Views.wishList(s, w));
        if (emptyIsError && w.entries.isEmpty()) {
            Json.addError(reply, "EMPTY_WISHLIST", "Your wish list is empty.");
        }
        return reply;
    }

    /** The products of the JSON list in param, or else the single productId. */
    static List<String> productIds(Req q, String param) {
        List<String> out = ids(q.p(param), "productId", "products");
        if (out.isEmpty() && !q.p("productId").isEmpty()) {
            out.add(q.p("productId"));
        }
        return out;
    }

    static Object wishAdd(Req q) {
        State s = q.state;
        State.Wish w = s.wish(q.owner());
        for (String id : productIds(q, "productItemInput")) {
            s.wishAdd(w, id, null);
        }
        return wishReply(s, w, false);
    }

    static Object wishRemove(Req q) {
        State s = q.state;
        State.Wish w = s.wish(q.owner());
        for (String id : productIds(q, "productInput")) {
            w.entries.remove(id);
        }
        return wishReply(s, w, true);
    }

    /** The cart and the wish list after a move, with the session token as the app's wrapper reads it. */
    static JsonObject moveReply(Req q, State.Cart c, State.Wish w) {
        return o("hs18_auth_app", q.token(),
                "responseData", o("cart", Views.cart(q.state, c), "userSavedProdList", Views.wishList(q.state, w)));
    }

    /** Wish list to cart with the cart rules; an item already in the cart just leaves the list. */
    static Object moveToCart(Req q) {
        State s = q.state;
        String owner = q.owner();
        State.Cart c = s.cart(owner);
        State.Wish w = s.wish(owner);
        State.Prod p = s.product(q.p("productId"));
        String itemId = q.p("itemId").trim();
        if (itemId.isEmpty() || s.prodOfItem.get(itemId) != p) {
            State.WishEntry e = w.entries.get(p.id);
            itemId = e != null ? e.itemId : s.defaultItem(p).id;
        }
        try {
            s.addToCart(c, itemId, qty(q));
        } catch (ApiError e) {
            if (!ApiError.ALREADY_IN_CART.equals(e.code)) {
                throw new ApiError(e.code, e.getMessage(), moveReply(q, c, w));
            }
        }
        w.entries.remove(p.id);
        return moveReply(q, c, w);
    }

    static Object moveFromCart(Req q) {
        State s = q.state;
        String owner = q.owner();
        State.Cart c = s.cart(owner);
        State.Wish w = s.wish(owner);
        String itemId = q.p("itemId").trim();
        State.Line l = c.lines.get(itemId);
        String productId = q.p("productId").trim();
        if (l == null && productId.isEmpty()) {
            throw new ApiError("INVALID_ITEM", "This item is not in your cart.", moveReply(q, c, w));
        }
        String pid = l != null ? s.prodOfItem.get(l.itemId).id : productId;
        s.wishAdd(w, pid, l != null ? l.itemId : null);
        if (l != null) {
            c.lines.remove(itemId);
        }
        return moveReply(q, c, w);
    }

    static Object moveMultipleFromCart(Req q) {
        State s = q.state;
        String owner = q.owner();
        State.Cart c = s.cart(owner);
        State.Wish w = s.wish(owner);
        for (String id : cartItemIds(q.p("cartLineItems"))) {
            State.Line l = c.lines.remove(id);
            if (l != null) {
                s.wishAdd(w, s.prodOfItem.get(l.itemId).id, l.itemId);
            }
        }
        return moveReply(q, c, w);
    }
}
