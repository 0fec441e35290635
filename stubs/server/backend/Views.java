/*
 * Part of the stand-in for the app's backend server, which can't be had here. Builds the JSON the
 * app's entities read (keys from their @SerializedName annotations: Product, ProductItem,
 * Category, Cart/CartItem, WishList, Address, UserProfile, Order/SubOrder/Pricing/Shipment,
 * PaymentOption, PromoConfig/Promotion/Deal, TvSchedule/TvChannelData...). Every key is written
 * with a non-null value, since a JSON null would replace the entities' defaults.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Json.a;
import static backend.Json.arr;
import static backend.Json.o;
import static backend.State.nz;

final class Views {
    private Views() {
    }

    static final String[][] SORTS = {
            {"RELEVANCE", "Relevance"},
            {"BEST_SELLER", "Popularity"},
            {"PRICE_ASCENDING", "Price: Low to High"},
            {"PRICE_DESCENDING", "Price: High to Low"},
            {"DISCOUNT", "Discount"},
            {"CREATE_DATE", "Newest First"}};

    static final String[][] REVIEW_SORTS = {
            {"MOST_RECENT", "Most Recent"},
            {"MOST_HELPFUL", "Most Helpful"},
            {"HIGHEST_RATING", "Highest Rating"},
            {"LOWEST_RATING", "Lowest Rating"}};

    static JsonObject sortOption(String[][] table, String field) {
        for (String[] s : table) {
            if (s[0].equalsIgnoreCase(nz(field))) {
                return o("sortField", s[0], "displayName", s[1]);
            }
        }
        return o("sortField", table[0][0], "displayName", table[0][1]);
    }

    static JsonArray sortOptions(String[][] table, boolean withFirst) {
        JsonArray out = new JsonArray();
        for (int i = withFirst ? 0 : 1; i < table.length; i++) {
            out.add(o("sortField", table[i][0], "displayName", table[i][1]));
        }
        return out;
    }

    static String day(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
    }

    static String time(long millis) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(new Date(millis));
    }

    // ------------------------------------------------------------------ images, categories

    /** Banner images in the types the app picks from (MOBILE, MOBILE2X, TABLET, DEFAULT). */
    static JsonArray images(State s, String base) {
        return a(o("height", 360, "width", 720, "imageType", "MOBILE", "url", s.image(base + "/mobile.jpg")),
                o("height", 720, "width", 1440, "imageType", "MOBILE2X", "url", s.image(base + "/mobile2x.jpg")),
                o("height", 600, "width", 1600, "imageType", "TABLET", "url", s.image(base + "/tablet.jpg")),
                o("height", 360, "width", 720, "imageType", "DEFAULT", "url", s.image(base + "/default.jpg")));
    }

    static JsonObject category(State s, State.Cat c) {
        return o("images", images(s, "c/" + c.id),
                "imageIcons", a(o("height", 48, "width", 48, "imageType", "DEFAULT", "url", s.image("c/" + c.id + "/icon.png"))),
                "level", s.level(c),
                "categoryName", c.name,
                "categoryId", c.id,
                "displayOrder", c.displayOrder,
                "isLocked", false,
                "count", s.productsIn(c.id).size(),
                "isHomeViewCat", c.homeView,
                "isLeftMenu", c.leftMenu);
    }

    // ------------------------------------------------------------------ products

    static JsonObject launch(State s, State.Prod p) {
        boolean soon = s.forthcoming(p);
        return o("productLaunchDate", soon ? p.launchDate : 0L,
                "productLaunchType", soon ? "FORTH_COMING" : "RELEASED",
                "productLaunchMessage", soon ? "Launching on " + day(p.launchDate) : "");
    }

    static JsonObject meta(State s, State.Prod p) {
        return o("metaKeywords", p.brand + ", " + s.cats.get(p.categoryId).name,
                "metaTitle", p.title, "vanityUrl", s.seed.config.webHost + "/product/" + p.id,
                "metaDescription", p.description.replaceAll("<[^>]*>", ""));
    }

    static String[] delivery(State s, State.Prod p, State.Item it, String zip) {
        // {deliverable, message, text, minDays, maxDays}
        if (nz(zip).trim().isEmpty()) {
            return new String[]{"true", "", "Usually delivered in 3-7 days", "3", "7"};
        }
        State.Pin pin = s.pin(zip);
        String problem = s.deliveryProblem(it.id, zip);
        if (pin == null) {
            return new String[]{"false", "Pincode " + zip.trim() + " is not serviceable yet", "", "0", "0"};
        }
        if (ApiError.NOT_DELIVERABLE.equals(problem)) {
            return new String[]{"false", "Sorry, we do not deliver to " + pin.zipCode + " yet", "", "0", "0"};
        }
        if (ApiError.OUT_OF_STOCK_AT_ADDRESS.equals(problem)) {
            return new String[]{"false", "Out of stock for " + pin.zipCode, "", "0", "0"};
        }
        String days = pin.minDays + "-" + pin.maxDays + " days";
        String msg = it.stock > 0 ? "Delivery in " + days + " to " + pin.zipCode : "Currently out of stock";
        if (!pin.cod || !p.cod) {
            msg += it.stock > 0 ? " (Cash on delivery not available)" : "";
        }
        return new String[]{"true", msg, "Usually delivered in " + days, String.valueOf(pin.minDays),
                String.valueOf(pin.maxDays)};
    }

    static JsonObject item(State s, State.Prod p, State.Item it, String zip) {
        String[] d = delivery(s, p, it, zip);
        int stock = s.forthcoming(p) ? 0 : Math.max(0, it.stock);
        return o("isItemDeliverable", Boolean.parseBoolean(d[0]),
                "shippingCharge", p.shippingCharge,
                "itemName", p.title + ("NOITEM".equals(p.itemType) ? "" : " - " + it.value),
                "itemId", it.id,
                "largeImageList", s.productImages(p, "l"),
                "mediumImageList", s.productImages(p, "m"),
                "itemValue", it.value,
                "mrp", it.mrp,
                "save", State.percentOff(it.mrp, it.price),
                "sellingPrice", it.price,
                "stockQuantity", stock,
                "maxShippingDays", Integer.parseInt(d[4]),
                "minShippingDays", Integer.parseInt(d[3]),
                "itemDeliveryMessage", d[1],
                "itemDeliveryText", d[2],
                "mobileImageList", a(),
                "mobileImage", false,
                "maxOrderableQty", it.maxQty);
    }

    static JsonObject product(State s, State.Prod p, String zip) {
        State.Item d = s.defaultItem(p);
        boolean soon = s.forthcoming(p);
        int stock = soon ? 0 : s.stockOf(p);
        JsonArray its = new JsonArray();
        for (State.Item it : p.items) {
            its.add(item(s, p, it, zip));
        }
        String[] del = delivery(s, p, d, zip);
        List<State.ReviewRec> revs = sortReviews(s.reviewsOf(p.id), "MOST_RECENT");
        List<String> medium = s.productImages(p, "m");
        State.Pin pin = s.pin(zip);
        JsonObject persuasion = o(
                "allProductBoughtCount", o("statistics", a(o("productId", p.id,
                        "productBoughtCount", String.valueOf(p.sold), "productSoldCity", "", "productSoldState", "",
                        "productSoldCountry", "India", "productSoldDate", String.valueOf(s.now()))), "isMobile", true),
                "recentOrdersByGeoLocation", o("statistics", pin == null ? a() : a(o("productId", p.id,
                        "productBoughtCount", String.valueOf(Math.max(1, p.sold / 10)),
                        "productSoldCity", s.citiesById.get(pin.cityId).description,
                        "productSoldState", s.statesById.get(pin.stateId).description,
                        "productSoldCountry", "India", "productSoldDate", String.valueOf(s.now() - State.HOUR))),
                        "isMobile", true));
        return o("productId", p.id,
                "productTitle", p.title,
                "categoryId", p.categoryId,
                "imageUrl", medium.get(0),
                "mobileImage", false,
                "mobileVideo", false,
                "discount", State.percentOff(d.mrp, d.price),
                "mrp", d.mrp,
                "sellingPrice", d.price,
                "shippingInterval", del[3] + "-" + del[4] + " days",
                "productFreebie", nz(p.freebie),
                "productPageFreebieDetailText", nz(p.freebie).isEmpty() ? "" : "Free with this product: " + p.freebie,
                "promoDesc", nz(p.promoCoupon).isEmpty() ? "" : "Use code " + p.promoCoupon + " at checkout for extra savings",
                "inStock", stock > 0,
                "mComProductLaunchData", launch(s, p),
                "isTsv", p.tsv,
                "videoUrl", nz(p.videoUrl),
                "items", its,
                "reviewData", rating(s, p.id, revs.subList(0, Math.min(3, revs.size())), "MOST_RECENT"),
                "promoCoupon", o("couponCode", nz(p.promoCoupon), "freebieImage", o("images", a())),
                "taxInfo", o("isTaxApplicable", false, "taxDisclaimer", "Prices are inclusive of all taxes."),
                "availableQuantity", stock,
                "shipmentCharge", p.shippingCharge,
                "description", p.description,
                "itemType", p.itemType,
                "keyFeatures", p.keyFeatures,
                "specifications", p.specifications,
                "sellerCityName", nz(p.sellerCity),
                "sellerStateName", nz(p.sellerState),
                "largeImageList", s.productImages(p, "l"),
                "mediumImageList", medium,
                "baseCategory", s.root(s.cats.get(p.categoryId)).name,
                "mobileImageList", a(),
                "sizeChart", p.sizeChart == null || p.sizeChart.isEmpty() ? "" : s.image(p.sizeChart),
                "seller", o("sellerId", p.seller.id, "sellerName", p.seller.name),
                "tsvInfos", p.tsv ? a(o("key", "As seen on TV", "value", a("Featured on the live TV channel"))) : a(),
                "persuasionElements", persuasion,
                "metaData", meta(s, p),
                "isLPG", false,
                "membershipText", p.shippingCharge > 0 ? s.seed.config.gold.productText : "",
                "spotLight1", p.cod ? "Cash on delivery available" : "",
                "spotLight2", "7 day replacement",
                "spotLight3", p.shippingCharge == 0 ? "Free shipping on orders above Rs "
                        + s.seed.config.freeShippingAbove : "");
    }

    // ------------------------------------------------------------------ reviews

    static List<State.ReviewRec> sortReviews(List<State.ReviewRec> in, String sort) {
        List<State.ReviewRec> out = new ArrayList<>(in);
        Comparator<State.ReviewRec> recent = (x, y) -> Long.compare(y.created, x.created);
        switch (nz(sort).toUpperCase(Locale.ROOT)) {
            case "MOST_HELPFUL":
                out.sort(Comparator.<State.ReviewRec>comparingInt(r -> -(r.yes - r.no)).thenComparing(recent));
                break;
            case "HIGHEST_RATING":
                out.sort(Comparator.<State.ReviewRec>comparingDouble(r -> -r.rating).thenComparing(recent));
                break;
            case "LOWEST_RATING":
                out.sort(Comparator.<State.ReviewRec>comparingDouble(r -> r.rating).thenComparing(recent));
                break;
            default:
                out.sort(recent);
        }
        return out;
    }

    /** RatingAndReviewDetail: the summary follows all reviews of the product; `page` is listed. */
    static JsonObject rating(State s, String productId, List<State.ReviewRec> page, String sort) {
        List<State.ReviewRec> all = s.reviewsOf(productId);
        int[] counts = new int[6];
        float sum = 0;
        for (State.ReviewRec r : all) {
            counts[Math.max(1, Math.min(5, Math.round(r.rating)))]++;
            sum += r.rating;
        }
        float avg = all.isEmpty() ? 0 : Math.round(sum * 10f / all.size()) / 10f;
        JsonArray graph = new JsonArray();
        for (int star = 5; star >= 1; star--) {
            graph.add(o("rating", star, "numberOfUsers", counts[star]));
        }
        JsonArray list = new JsonArray();
        for (State.ReviewRec r : page) {
            list.add(review(s, r));
        }
        return o("ratingData", o("averageRating", avg, "numberOfReviews", all.size()),
                "graphData", graph,
                "reviews", list,
                "appliedSortOption", sortOption(REVIEW_SORTS, sort),
                "sortOptions", sortOptions(REVIEW_SORTS, true));
    }

    static JsonObject review(State s, State.ReviewRec r) {
        State.Prod p = s.prods.get(r.productId);
        long first = Long.MAX_VALUE;
        for (State.ReviewRec x : s.reviewsOf(r.productId)) {
            first = Math.min(first, x.created);
        }
        return o("createDate", r.created,
                "rating", r.rating,
                "title", nz(r.title),
                "isVerified", r.verified,
                "firstReview", r.created == first,
                "modifiedDate", r.created,
                "reviewId", r.id,
                "userName", nz(r.userName),
                "comment", nz(r.comment),
                "abuseFlag", r.abuse,
                "yesFlagCount", r.yes,
                "noFlagCount", r.no,
                "userId", nz(r.userId),
                "productDetails", o("productId", p.id, "productTitle", p.title,
                        "imageUrl", s.productImages(p, "m").get(0)));
    }

    // ------------------------------------------------------------------ carts and wish lists

    static State.DealRec flashDeal(State s, String productId) {
        for (State.DealRec d : s.seed.deals) {
            if ("FLASHSALE".equals(d.promoCode) && d.productId.equals(productId) && s.dealCurrent(d)) {
                return d;
            }
        }
        return null;
    }

    static JsonObject cartItem(State s, String itemId, int qty, long addedAt, String lineId) {
        State.Item it = s.items.get(itemId);
        State.Prod p = s.prodOfItem.get(itemId);
        State.DealRec flash = flashDeal(s, p.id);
        String code = "";
        String msg = "";
        if (it.stock <= 0) {
            code = ApiError.OUT_OF_STOCK;
            msg = "Out of stock";
        } else if (qty > it.stock) {
            code = "INVALID_ITEM_QUANTITY";
            msg = "Only " + it.stock + " left";
        }
        return o("cartItemId", it.id,
                "cartItemTitle", p.title,
                "categoryId", p.categoryId,
                "productId", p.id,
                "cartLineItemId", nz(lineId),
                "cartItemCreatedBy", "app",
                "cartItemFreebie", nz(p.freebie),
                "cartItemType", p.itemType,
                "cartItemValue", it.value,
                "rootCategoryId", s.root(s.cats.get(p.categoryId)).id,
                "lineItemImageUrl", s.productImages(p, "m").get(0),
                "maxOrderableQty", it.maxQty,
                "cartItemCreationDate", addedAt,
                "basePrice", it.price,
                "itemQuantity", qty,
                "additionalInfo", o("isFlashSale", flash != null, "saleEndTime", flash == null ? "" : String.valueOf(flash.end)),
                "stockQty", Math.max(0, it.stock),
                "tax", 0,
                "shipmentCharge", p.shippingCharge,
                "origPrice", it.mrp,
                "errorCode", code,
                "errorMessage", msg,
                "itemTotalBasePrice", it.price * qty);
    }

    static JsonObject cart(State s, State.Cart c) {
        JsonArray lines = new JsonArray();
        for (State.Line l : c.lines.values()) {
            lines.add(cartItem(s, l.itemId, l.qty, l.addedAt, l.lineId));
        }
        int ship = s.cartShipping(c);
        return o("cartId", c.id,
                "cartItems", lines,
                "totalAmount", s.cartTotal(c) + ship,
                "totalShipmentCharges", ship,
                "taxAmount", 0);
    }

    static JsonObject wishList(State s, State.Wish w) {
        JsonArray list = new JsonArray();
        for (State.WishEntry e : w.entries.values()) {
            State.Prod p = s.prods.get(e.productId);
            State.Item d = s.defaultItem(p);
            list.add(o("createDate", String.valueOf(e.addedAt),
                    "productDetails", o("itemType", p.itemType, "productId", p.id, "basePrice", d.price,
                            "mrp", d.mrp, "discount", State.percentOff(d.mrp, d.price), "productTitle", p.title,
                            "imageUrl", s.productImages(p, "m").get(0),
                            "availableQuantity", s.forthcoming(p) ? 0 : s.stockOf(p),
                            "mComProductLaunchData", launch(s, p), "metaData", meta(s, p)),
                    "productId", p.id,
                    "title", p.title,
                    "itemId", e.itemId));
        }
        return o("wishListId", w.id, "numberOfResults", w.entries.size(), "userSavedProdLineItem", list);
    }

    // ------------------------------------------------------------------ accounts

    static JsonObject title(State s, String id) {
        State.Named t = s.titles.get(nz(id));
        return o("id", t == null ? "" : t.id, "description", t == null ? "" : t.description,
                "groupName", "Title", "groupNameCode", "TITLE");
    }

    static JsonObject stateJson(State.StateRec st) {
        return o("id", st.id, "description", st.description, "groupName", "State", "groupNameCode", st.code);
    }

    static JsonObject address(State s, State.Addr a) {
        if (a == null) {
            return new JsonObject();
        }
        State.Named city = s.citiesById.get(a.cityId);
        State.StateRec st = s.statesById.get(a.stateId);
        return o("addressId", a.id,
                "isDefault", String.valueOf(a.isDefault),
                "title", title(s, a.titleId),
                "firstName", a.firstName,
                "lastName", a.lastName,
                "emailId", a.emailId,
                "mobile", a.mobile,
                "addressLine1", a.line1,
                "addressLine2", a.line2,
                "city", o("id", nz(a.cityId), "description", city == null ? "" : city.description,
                        "groupName", st == null ? "" : st.description),
                "state", st == null ? o("id", "", "description", "", "groupName", "State", "groupNameCode", "")
                        : stateJson(st),
                "zipCode", a.zipCode);
    }

    static JsonObject profile(State s, State.User u, String token) {
        return o("loyaltyText", u.loyaltyText,
                "dateOfBirth", u.dob,
                "isMale", u.isMale,
                "userId", u.id,
                "title", title(s, u.titleId),
                "emailId", u.email,
                "firstName", u.firstName,
                "lastName", u.lastName,
                "hs18_auth_app", nz(token),
                "phone", u.phone);
    }

    /** UserResponse: the session token, the profile, and whether identities may be edited. */
    static JsonObject userResponse(State s, State.User u, String token) {
        return o("hs18_auth_app", token, "responseData", profile(s, u, token), "allowIdentitiesUpdate", true);
    }

    static JsonObject addresses(State s, State.User u) {
        JsonArray list = new JsonArray();
        for (State.Addr a : u.addresses) {
            list.add(address(s, a));
        }
        return o("shippingAddress", list, "billingAddress", address(s, u.billing));
    }

    // ------------------------------------------------------------------ payment options

    static JsonObject charges(int payable) {
        return o("paymentModeCharges", 0, "isPaymentModeChargePercentage", false,
                "isMerchantPaybackPercentage", false, "isPaymentModeDiscountPercentage", false,
                "paymentModeDiscount", 0, "merchantPayback", 0, "discountedPayablePrice", payable);
    }

    private static JsonObject option(State s, String id, String name, String code, String type, String desc,
                                     int payable) {
        return o("paymentModeId", id, "imageUrl", s.image("pay/" + code.toLowerCase(Locale.ROOT) + ".png"),
                "displayName", name, "paymentModeName", name, "banks", a(), "paymentModeDesc", desc,
                "helpText", desc, "emiBanks", a(), "paymentCode", code, "paymentType", type, "cardTypes", a(),
                "subPaymentOptions", a(), "notSupported", o("reason", "", "itemIds", a()),
                "pTypesNotSupported", a(), "paymentModeDiscountAndCharges", charges(payable));
    }

    /**
     * PaymentOption list. paymentType is one of PT1..PT5, the codes the app's provider factory
     * switches on; COD only where the pincode allows it and under the COD limit.
     */
    static JsonArray paymentOptions(State s, int payable, String zip, List<String> nonCodItems) {
        JsonArray out = new JsonArray();
        State.Pin pin = s.pin(zip);
        boolean codPin = pin == null ? nz(zip).isEmpty() : pin.deliverable && pin.cod;
        if (codPin && payable <= s.seed.config.codLimit) {
            JsonObject cod = option(s, "1", "Cash On Delivery", "COD", "PT1", "Pay in cash when the order arrives", payable);
            if (!nonCodItems.isEmpty()) {
                cod.add("pTypesNotSupported", a(o("reason", "Cash on delivery is not available for",
                        "itemIds", arr(nonCodItems))));
            }
            out.add(cod);
        }
        JsonObject nb = option(s, "2", "Net Banking", "IBANK", "PT2", "Pay from your bank account", payable);
        nb.add("banks", a(o("bankName", "Shop Bank", "bankCode", "SHB"), o("bankName", "City Bank", "bankCode", "CTB"),
                o("bankName", "National Bank", "bankCode", "NTB")));
        out.add(nb);
        JsonObject cc = option(s, "3", "Credit / Debit Card", "CCARD", "PT3", "Visa, MasterCard and RuPay cards", payable);
        JsonArray cards = new JsonArray();
        String[][] types = {{"31", "Visa", "VISA"}, {"32", "MasterCard", "MASTER"}, {"33", "RuPay", "RUPAY"}};
        for (String[] t : types) {
            cards.add(o("paymentModeId", t[0], "paymentModeDesc", t[1], "provider", t[2],
                    "pTypesNotSupported", a(), "paymentModeDiscountAndCharges", charges(payable)));
        }
        cc.add("cardTypes", cards);
        out.add(cc);
        if (payable >= s.seed.config.emiMinimum) {
            JsonObject emi = option(s, "4", "EMI", "CCEMI", "PT4", "Pay in monthly instalments", payable);
            JsonArray details = new JsonArray();
            int[][] plans = {{3, 12}, {6, 13}, {9, 14}};
            for (int[] plan : plans) {
                int monthly = (int) Math.ceil(payable * (1 + plan[1] / 100.0 * plan[0] / 12) / plan[0]);
                details.add(o("paymentModeDiscountAndCharges", charges(payable), "emiPeriod", String.valueOf(plan[0]),
                        "paymentModeId", "4" + plan[0], "mExtraCharges", o("interest", String.valueOf(plan[1]),
                                "monthly", String.valueOf(monthly)), "paymentModeDesc", plan[0] + " months"));
            }
            emi.add("emiBanks", a(o("emiBankName", "Shop Bank", "emiBankDetails", details,
                    "emiPeriodHeaderStr", "Tenure", "keyNamesLookupInObj", "interest,monthly",
                    "emiHeaders", a(o("header", "Interest", "valueType", "text", "helpText", "Yearly rate",
                                    "keyName", "interest", "sOrder", "1"),
                            o("header", "Monthly", "valueType", "amount", "helpText", "Monthly payment",
                                    "keyName", "monthly", "sOrder", "2")),
                    "helpText", "Interest is charged by the bank")));
            out.add(emi);
        }
        JsonObject wallet = option(s, "5", "Wallets", "WALLET", "PT5", "Pay with a wallet", payable);
        wallet.add("subPaymentOptions", a(o("imageUrl", s.image("pay/shoppay.png"), "paymentModeDesc", "ShopPay Wallet",
                "paymentModeId", "51", "paymentModeName", "ShopPay", "helpText", "Link your ShopPay wallet",
                "paymentModeDiscountAndCharges", charges(payable))));
        out.add(wallet);
        return out;
    }

    // ------------------------------------------------------------------ orders

    static JsonObject pricing(int base, int shipping, int discount, int payable, String coupon) {
        return o("orderGrossPrice", base + shipping,
                "prepaidShippingDiscountPayblePrice", payable,
                "payablePrice", payable,
                "totalTax", 0,
                "totalBasePrice", base,
                "paymentModeDiscount", 0,
                "discountCoupon", discount > 0 ? nz(coupon) : "",
                "discountCouponRedemptionAmount", discount,
                "giftCoupon", "",
                "shippingPassCode", "",
                "giftCouponRedemptionAmount", 0,
                "loyaltyCouponApplied", false);
    }

    static JsonObject subOrder(State s, State.Order o, State.SubOrder so, State.Addr ship) {
        boolean placed = o.placed;
        String status = so.statusId;
        State.Pin pin = ship == null ? null : s.pin(ship.zipCode);
        long expected = so.expectedDelivery > 0 ? so.expectedDelivery
                : o.createdAt + (pin == null ? 7 : Math.max(1, pin.maxDays)) * State.DAY;
        boolean shipped = State.SHIPPED.equals(status) || State.DELIVERED.equals(status);
        String message;
        switch (status) {
            case State.PLACED:
                message = "Your order is being packed";
                break;
            case State.SHIPPED:
                message = "Your order is on the way";
                break;
            case State.DELIVERED:
                message = "Delivered on " + day(so.statusAt);
                break;
            case State.CANCELLED:
                message = "Cancelled on " + day(so.statusAt);
                break;
            case State.RETURN_REQUESTED:
                message = "Return requested";
                break;
            default:
                message = "";
        }
        boolean cod = "COD".equalsIgnoreCase(o.paymentCode);
        return o("orderId", o.orderId,
                "subOrderId", so.subOrderId,
                "pricing", pricing(so.base(), so.shipping, so.discount, so.payable(), o.couponCode),
                "shipment", o("deliveryType", "Standard", "sendAddress", ship == null ? "" : ship.line1,
                        "shipmentCharge", so.shipping, "shipmentDescription", "Standard delivery",
                        "expectedDeliveryDate", String.valueOf(expected),
                        "courier", shipped ? "BLX" : "", "courierName", shipped ? "BlueLine Express" : "",
                        "awbNumber", shipped ? "AWB" + so.subOrderId : ""),
                "cartItem", cartItem(s, so.itemId, so.qty, o.createdAt, so.subOrderId),
                "statusId", status,
                "orderStatus", o("name", placed ? State.statusName(status) : "Payment Pending"),
                "mobileSubOrderDeliveryDetails", o("subOrderId", so.subOrderId, "orderStatus", message,
                        "currentPrediction", placed && !shipped && !State.CANCELLED.equals(status)
                                ? "Expected by " + day(expected) : "",
                        "expectedDeliveryDate", expected, "promisedDeliveryDate", placed ? expected : 0L,
                        "revisedPromisedDateAfterShipment", placed ? expected : 0L, "messageToCustomer", message),
                "couponInfoList", a(),
                "selfServiceOptions", a(o("key", "cancel", "value", State.PLACED.equals(status)),
                        o("key", "sendInvoice", "value", placed && !State.CANCELLED.equals(status)),
                        o("key", "return", "value", State.DELIVERED.equals(status)),
                        o("key", "track", "value", placed)),
                "paymentState", !placed ? "" : State.CANCELLED.equals(status) ? (cod ? "" : "Refund initiated")
                        : cod && !State.DELIVERED.equals(status) ? "Pay on delivery" : "Paid");
    }

    /** Order: checkout (pending, with payment options) or placed; u is the owner. */
    static JsonObject order(State s, State.Order o, State.User u) {
        State.Addr ship = s.shipAddr(o, u);
        State.Addr bill = s.billAddr(o, u);
        JsonArray subs = new JsonArray();
        List<String> nonCod = new ArrayList<>();
        long updated = o.placed ? o.placedAt : o.createdAt;
        for (State.SubOrder so : o.subs) {
            subs.add(subOrder(s, o, so, ship));
            if (!s.prodOfItem.get(so.itemId).cod) {
                nonCod.add(so.itemId);
            }
            updated = Math.max(updated, so.statusAt);
        }
        String statusId = o.placed && !o.subs.isEmpty() ? o.subs.get(0).statusId : "";
        int payable = o.payable();
        return o("orderId", o.orderId,
                "tempOrderId", o.tempOrderId,
                "paymentCode", o.paymentCode,
                "userId", u == null ? "" : u.id,
                "orderDate", String.valueOf(o.placed ? o.placedAt : o.createdAt),
                "paymentMode", o.paymentMode,
                "billingAddress", address(s, bill),
                "orderDiscountAmount", o.discount(),
                "subOrders", subs,
                "orderShippingAddress", address(s, ship),
                "pricing", pricing(o.base(), o.shipping(), o.discount(), payable, o.couponCode),
                "statusId", statusId,
                "orderStatus", o("name", o.placed ? State.statusName(statusId) : "Payment Pending"),
                "lastUpdatedDate", String.valueOf(updated),
                "statusUpdatedDate", String.valueOf(updated),
                "orderPaymentOptions", o.placed ? a() : paymentOptions(s, payable, ship == null ? "" : ship.zipCode, nonCod),
                "totalShipmentCharges", o.shipping(),
                "shipmentChargeNote", o.shipping() > 0 ? "Orders below Rs " + s.seed.config.freeShippingAbove
                        + " and some large items carry a shipping charge." : "",
                "paymentOptionsMessageList", a(),
                "onlineDiscountMessage", "",
                "cartId", nz(o.cartId),
                "shippingDiscountApplicable", false,
                "prepaidShippingDiscountInfoNonCOD", "",
                "prepaidShippingDiscountInfoCOD", "",
                "prepaidShippingDiscountedAmount", 0,
                "checkoutToastMsg", nz(o.couponRejected));
    }

    // ------------------------------------------------------------------ promotions and deals

    static String dealState(State s, State.DealRec d) {
        long n = s.now();
        return n < d.start ? "UPCOMING" : n >= d.end ? "EXPIRED" : "CURRENT";
    }

    static JsonObject deal(State s, State.DealRec d) {
        State.Prod p = s.prods.get(d.productId);
        return o("startTime", d.start,
                "startTimeStr", time(d.start),
                "endTime", d.end,
                "endTimeStr", time(d.end),
                "dealId", d.dealId,
                "couponCode", nz(d.couponCode),
                "priceHidden", d.priceHidden,
                "mysteryDeal", d.mysteryDeal,
                "dealTimeBoxed", d.timeBoxed,
                "dealPrice", d.dealPrice,
                "dealState", dealState(s, d),
                "dealVariants", a(o("product", product(s, p, ""),
                        "variantName", nz(d.variantName).isEmpty() ? p.title : d.variantName,
                        "dealDesc", nz(d.dealDesc).isEmpty() ? "Deal price Rs " + d.dealPrice : d.dealDesc,
                        "images", images(s, "deal/" + d.dealId))));
    }

    static JsonObject promoConfig(State s, State.Promo p) {
        boolean boxed = p.timeBoxedHours != 0;
        long end = boxed ? s.loadedAt + p.timeBoxedHours * State.HOUR : s.loadedAt + 30 * State.DAY;
        long start = boxed ? Math.min(s.loadedAt, end) - State.HOUR : s.loadedAt - State.DAY;
        JsonArray sorts = nz(p.sort).isEmpty() ? a() : a(sortOption(SORTS, p.sort));
        return o("keyword", nz(p.keyword),
                "parentPromoCode", nz(p.parentCode).isEmpty() ? "DEFAULTPROMOS" : p.parentCode,
                "promoTitle", p.title,
                "promoCode", p.code,
                "promoType", p.type,
                "categoryId", nz(p.categoryId),
                "searchConfig", o("sortConfigs", sorts, "filters", p.filters == null ? a() : p.filters,
                        "typeFilters", a()),
                "startTime", start,
                "endTime", end,
                "images", images(s, "promo/" + p.code.toLowerCase(Locale.ROOT)),
                "offerName", p.title,
                "displayTitle", p.displayTitle,
                "elementsToShow", p.elementsToShow,
                "promoStaticUrl", nz(p.staticUrl),
                "isPromoClickable", !"STATIC".equals(p.type) || p.clickable,
                "tracker", o("category", "promotion", "action", "click", "trackerLabels", a(), "value", p.code),
                "timeBoxed", boxed,
                "parent", p.parent,
                "isTSV", p.isTSV,
                "displayConfig", o("showDealsOnCurrentPage", p.showDealsOnCurrentPage,
                        "maxDealsDisplay", p.maxDealsDisplay),
                "cacheRefreshTimeInterval", p.refreshMinutes == null ? -1 : p.refreshMinutes,
                "webPromoType", nz(p.webType));
    }

    static JsonObject promotion(State s, State.Promo p) {
        JsonArray current = new JsonArray();
        JsonArray upcoming = new JsonArray();
        JsonArray expired = new JsonArray();
        Map<String, State.Cat> uniq = new LinkedHashMap<>();
        for (State.DealRec d : s.seed.deals) {
            if (!d.promoCode.equals(p.code)) {
                continue;
            }
            String st = dealState(s, d);
            ("CURRENT".equals(st) ? current : "UPCOMING".equals(st) ? upcoming : expired).add(deal(s, d));
            State.Cat c = s.cats.get(s.prods.get(d.productId).categoryId);
            uniq.put(c.id, c);
        }
        JsonArray cats = new JsonArray();
        for (State.Cat c : uniq.values()) {
            cats.add(category(s, c));
        }
        return o("promoConfig", promoConfig(s, p), "deals", current, "upcomingDeals", upcoming,
                "expiredDeals", expired, "uniqueCategories", cats);
    }

    /** DealDetail for /promotions/deals/{code}: current deals paged, upcoming and expired whole. */
    static JsonObject dealDetail(State s, String code, int offset, int count, String categoryId) {
        List<State.DealRec> current = new ArrayList<>();
        JsonArray upcoming = new JsonArray();
        JsonArray expired = new JsonArray();
        for (State.DealRec d : s.seed.deals) {
            if (!d.promoCode.equalsIgnoreCase(code)) {
                continue;
            }
            if (!nz(categoryId).isEmpty() && !s.within(s.prods.get(d.productId).categoryId, categoryId)) {
                continue;
            }
            String st = dealState(s, d);
            if ("CURRENT".equals(st)) {
                current.add(d);
            } else if ("UPCOMING".equals(st)) {
                upcoming.add(deal(s, d));
            } else {
                expired.add(deal(s, d));
            }
        }
        JsonArray page = new JsonArray();
        int from = Math.max(0, offset);
        int to = Math.min(current.size(), from + (count <= 0 ? 20 : count));
        for (int i = from; i < to; i++) {
            page.add(deal(s, current.get(i)));
        }
        return o("numOfResults", current.size(), "deals", page, "upcomingDeals", upcoming, "expiredDeals", expired);
    }

    // ------------------------------------------------------------------ live TV

    static JsonObject show(State s, long day, State.Slot slot) {
        JsonArray products = new JsonArray();
        for (String pid : s.slotProducts(slot, day)) {
            products.add(product(s, s.prods.get(pid), ""));
        }
        return o("date", day, "startTime", s.slotTime(day, slot.start), "endTime", s.slotTime(day, slot.end),
                "products", products, "showType", slot.showType, "showName", slot.showName);
    }

    /** TvChannelData for the home screen: each channel with the products on air now as deals. */
    static JsonObject tvChannelData(State s) {
        JsonArray names = new JsonArray();
        JsonArray deals = new JsonArray();
        long now = s.now();
        long day = s.startOfDay(now);
        for (State.Channel c : s.seed.tv.channels) {
            names.add(c.channel);
            State.Slot slot = s.onAir(c, now);
            JsonArray list = new JsonArray();
            if (slot != null) {
                long start = s.slotTime(day, slot.start);
                long end = s.slotTime(day, slot.end);
                boolean insta = c.channel.equals(s.seed.instaCoupon.channel);
                for (String pid : s.slotProducts(slot, day)) {
                    State.Prod p = s.prods.get(pid);
                    list.add(o("startTime", start, "startTimeStr", time(start), "endTime", end,
                            "endTimeStr", time(end), "dealId", "TV-" + c.channel + "-" + pid,
                            "couponCode", insta ? s.seed.instaCoupon.couponCode : "", "priceHidden", false,
                            "mysteryDeal", false, "dealTimeBoxed", true, "dealPrice", s.defaultItem(p).price,
                            "dealState", "CURRENT",
                            "dealVariants", a(o("product", product(s, p, ""), "variantName", slot.showName,
                                    "dealDesc", "On air now: " + slot.showName, "images", images(s, "tv/" + pid)))));
                }
            }
            deals.add(o("channel", c.channel, "displayOrder", c.displayOrder, "displayLabel", c.displayLabel,
                    "leadSourceCode", c.leadSourceCode, "dealsList", list,
                    "cacheRefreshTimeInterval", c.refreshMinutes));
        }
        return o("channelsList", names, "channelsDeal", deals);
    }

    /**
     * TvSchedule of a day (today when at <= 0), for one channel or all. Today's onAir holds the show
     * on air now followed by those coming up in the next 24 hours.
     */
    static JsonObject tvSchedule(State s, long at, String channelName) {
        long now = s.now();
        long today = s.startOfDay(now);
        long day = s.startOfDay(at > 0 ? at : now);
        int past = s.seed.tv.pastDays;
        int future = s.seed.tv.futureDays;
        boolean inRange = day >= today - past * State.DAY && day <= today + future * State.DAY;
        JsonArray channels = new JsonArray();
        JsonArray names = new JsonArray();
        for (State.Channel c : s.seed.tv.channels) {
            if (!nz(channelName).isEmpty() && s.channel(channelName) != null && c != s.channel(channelName)) {
                continue;
            }
            names.add(c.channel);
            JsonArray onAir = new JsonArray();
            JsonArray upcoming = new JsonArray();
            JsonArray aired = new JsonArray();
            if (inRange) {
                for (State.Slot slot : c.slots) {
                    long start = s.slotTime(day, slot.start);
                    long end = s.slotTime(day, slot.end);
                    if (end <= now) {
                        aired.add(show(s, day, slot));
                    } else if (start <= now) {
                        onAir.add(show(s, day, slot));
                    } else {
                        upcoming.add(show(s, day, slot));
                        if (day == today) {
                            onAir.add(show(s, day, slot));
                        }
                    }
                }
                // The shows coming up go on past midnight, up to a day ahead.
                for (State.Slot slot : c.slots) {
                    if (day == today && s.slotTime(day + State.DAY, slot.start) < now + State.DAY) {
                        onAir.add(show(s, day + State.DAY, slot));
                    }
                }
            }
            channels.add(o("futureThresholdDays", String.valueOf(future), "pastThresholdDays", String.valueOf(past),
                    "onAir", onAir, "upcoming", o("schedule", upcoming), "pastShowSchedules", a(o("schedule", aired)),
                    "channel", c.channel, "displayLabel", c.displayLabel, "displayOrder", c.displayOrder));
        }
        JsonObject first = channels.size() > 0 ? channels.get(0).getAsJsonObject() : o("onAir", a(),
                "upcoming", o("schedule", a()), "pastShowSchedules", a());
        return o("futureThresholdDays", String.valueOf(future), "pastThresholdDays", String.valueOf(past),
                "onAir", first.get("onAir"), "upcoming", first.get("upcoming"),
                "pastShowSchedules", first.get("pastShowSchedules"), "channelsDayScheduleList", channels,
                "channelsList ", names);
    }
}
