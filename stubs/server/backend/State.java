/*
 * Part of the stand-in for the app's backend server, which can't be had here. All state lives
 * here: the catalogue, promotions, TV schedule and accounts read from stubs/server/backend/seed.json,
 * and what requests change: sessions, OTPs, carts and wish lists (per user, or per device before
 * login), addresses, orders, reviews, push tokens, install referrers and error logs. Callers
 * synchronize on the instance (the router runs every handler inside synchronized (state)).
 */
package backend;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

    // ------------------------------------------------------------------ seed records (Gson-filled)

    static final class Seed {
        Config config;
        List<Named> titles;
        List<Named> countries;
        List<StateRec> states;
        List<Pin> pincodes;
        List<Cat> categories;
        List<Prod> products;
        List<CouponRec> coupons;
        List<KeyValue> cancelReasons;
        List<Promo> promotions;
        Grid shopByGrid;
        List<Merch> merchandiseCategories;
        Banner fancyBanner;
        List<DealRec> deals;
        Tv tv;
        Insta instaCoupon;
        Map<String, String> legal;
        List<UserSeed> users;
        List<GuestOrders> guestOrders;
        List<ReviewRec> reviews;
    }

    static final class Config {
        AppVersion appVersion;
        Map<String, Phone> telephone;
        ManageCards manageCards;
        int freeShippingAbove;
        int smallOrderShipping;
        int codLimit;
        int emiMinimum;
        int otpMinutes;
        int tokenHours;
        String countryId;
        String imageHost;
        String webHost;
        Map<String, String> smsTemplate;
        Map<String, String> helpText;
        Gold gold;
    }

    /** The gold membership page's text, and the line a product page shows where gold saves delivery. */
    static final class Gold {
        String page;
        String productText;
    }

    static final class AppVersion {
        String latest;
        String minSupported;
        float frequencyHours;
        String updateMessage;
        String blockMessage;
    }

    static final class Phone {
        String displayNumber;
        String callNumber;
        String clickToCallNumber;
    }

    static final class ManageCards {
        String title;
        String webUrl;
    }

    static final class Named {
        String id;
        String description;
    }

    static final class StateRec {
        String id;
        String description;
        String code;
        List<Named> cities;
    }

    static final class Pin {
        String zipCode;
        String stateId;
        String cityId;
        boolean deliverable;
        boolean cod;
        int minDays;
        int maxDays;
        List<String> unavailableItems;
    }

    static final class Cat {
        String id;
        String name;
        String parentId;
        int displayOrder;
        boolean homeView;
        boolean leftMenu;
    }

    static final class Prod {
        String id;
        String categoryId;
        String title;
        String brand;
        String itemType;
        String description;
        String keyFeatures;
        String specifications;
        Seller seller;
        String sellerCity;
        String sellerState;
        int images;
        String launch;
        int launchInDays;
        boolean cod;
        int shippingCharge;
        String freebie;
        String promoCoupon;
        boolean tsv;
        String videoUrl;
        int ageDays;
        int sold;
        String sizeChart;
        List<Item> items;
        transient long createdAt;
        transient long launchDate;
    }

    static final class Seller {
        String id;
        String name;
    }

    static final class Item {
        String id;
        String value;
        int mrp;
        int price;
        int stock;
        int maxQty;
    }

    static final class CouponRec {
        String code;
        String kind; // PERCENT, AMOUNT, DEAL
        int value;
        int maxDiscount;
        int minCartValue;
        List<String> categoryIds;
        boolean expired;
        boolean hidden;
        String description;
        transient DealRec deal;
    }

    static final class KeyValue {
        String key;
        String value;
    }

    static final class Promo {
        String code;
        String title;
        String type;
        String webType;
        String parentCode;
        String categoryId;
        String keyword;
        String staticUrl;
        String sort;
        boolean displayTitle;
        boolean parent;
        boolean isTSV;
        boolean showDealsOnCurrentPage;
        boolean clickable;
        int timeBoxedHours;
        int elementsToShow;
        int maxDealsDisplay;
        Integer refreshMinutes;
        JsonArray filters;
    }

    static final class Grid {
        String title;
        boolean viewAll;
        int elementsToShow;
        List<String> categoryIds;
    }

    static final class Merch {
        String categoryId;
        String displayTitle;
        List<String> productIds;
    }

    static final class Banner {
        boolean enabled;
        String image;
        int hours;
    }

    static final class DealRec {
        String dealId;
        String promoCode;
        String productId;
        String couponCode;
        String variantName;
        String dealDesc;
        int dealPrice;
        int startMinutes;
        int endMinutes;
        boolean timeBoxed;
        boolean priceHidden;
        boolean mysteryDeal;
        transient long start;
        transient long end;
    }

    static final class Tv {
        int pastDays;
        int futureDays;
        List<Channel> channels;
    }

    static final class Channel {
        String channel;
        String displayLabel;
        String displayOrder;
        String leadSourceCode;
        int refreshMinutes;
        List<Slot> slots;
    }

    static final class Slot {
        String start;
        String end;
        String showName;
        String showType;
        List<String> products;
    }

    static final class Insta {
        String couponCode;
        String channel;
        String helpText;
    }

    static final class UserSeed {
        String id;
        String email;
        String phone;
        String password;
        String firstName;
        String lastName;
        String titleId;
        String dob;
        String loyaltyText;
        boolean isMale;
        List<AddrSeed> addresses;
        AddrSeed billing;
        List<LineSeed> cart;
        List<String> wishlist;
        List<OrderSeed> orders;
        Map<String, String> social;
    }

    static final class AddrSeed {
        String id;
        String titleId;
        String firstName;
        String lastName;
        String emailId;
        String mobile;
        String line1;
        String line2;
        String zipCode;
        boolean isDefault;
    }

    static final class LineSeed {
        String itemId;
        int qty;
    }

    static final class OrderSeed {
        String orderId;
        int daysAgo;
        String status;
        String paymentMode;
        String addressId;
        List<LineSeed> lines;
        AddrSeed address;
    }

    static final class GuestOrders {
        String phone;
        String email;
        String customerName;
        List<OrderSeed> orders;
    }

    static final class ReviewRec {
        String id;
        String productId;
        String userName;
        String userId;
        String title;
        String comment;
        float rating;
        int daysAgo;
        boolean verified;
        int yes;
        int no;
        boolean abuse;
        transient long created;
        transient Set<String> voters;
    }

    // ------------------------------------------------------------------ runtime records

    static final class User {
        String id;
        String email = "";
        String phone = "";
        String passwordHash = "";
        String firstName = "";
        String lastName = "";
        String titleId = "";
        String dob = "";
        String loyaltyText = "";
        boolean isMale;
        final List<Addr> addresses = new ArrayList<>();
        Addr billing;
        final Map<String, String> social = new HashMap<>();
    }

    static final class Addr {
        String id;
        String titleId = "";
        String firstName = "";
        String lastName = "";
        String emailId = "";
        String mobile = "";
        String line1 = "";
        String line2 = "";
        String zipCode = "";
        String cityId = "";
        String stateId = "";
        boolean isDefault;

        Addr copy() {
            Addr a = new Addr();
            a.id = id;
            a.titleId = titleId;
            a.firstName = firstName;
            a.lastName = lastName;
            a.emailId = emailId;
            a.mobile = mobile;
            a.line1 = line1;
            a.line2 = line2;
            a.zipCode = zipCode;
            a.cityId = cityId;
            a.stateId = stateId;
            a.isDefault = isDefault;
            return a;
        }
    }

    static final class Session {
        String token;
        String userId;
        String deviceId;
        long expires;
        boolean loggedOut;
    }

    static final class Otp {
        String code;
        String type;
        long expires;
    }

    static final class Line {
        String itemId;
        String lineId;
        int qty;
        long addedAt;
    }

    static final class Cart {
        String id;
        String owner;
        boolean quick;
        final LinkedHashMap<String, Line> lines = new LinkedHashMap<>();
    }

    static final class WishEntry {
        String productId;
        String itemId;
        long addedAt;
    }

    static final class Wish {
        String id;
        final LinkedHashMap<String, WishEntry> entries = new LinkedHashMap<>();
    }

    static final class Step {
        final String name;
        final long at;

        Step(String name, long at) {
            this.name = name;
            this.at = at;
        }
    }

    static final class SubOrder {
        String subOrderId;
        String itemId;
        String productId;
        int qty;
        int price;     // unit selling price
        int mrp;       // unit MRP
        int shipping;  // line shipping
        int discount;  // line share of the coupon discount
        String statusId = "";
        long statusAt;
        long expectedDelivery;
        String cancelReason = "";
        final List<Step> history = new ArrayList<>();

        int base() {
            return price * qty;
        }

        int payable() {
            return Math.max(0, base() + shipping - discount);
        }
    }

    static final class Order {
        String orderId;
        String tempOrderId;
        String userId;
        String guestKey;
        String cartId;
        boolean placed;
        String paymentMode = "";
        String paymentCode = "";
        String shipAddrId = "";
        Addr shipAddr;
        Addr billAddr;
        String couponCode = "";
        String couponRejected = "";
        /** The X-HS18-App-Platform of the app that asked for the order ("androidAppScan" after a scan). */
        String platform = "";
        long createdAt;
        long placedAt;
        final List<SubOrder> subs = new ArrayList<>();
        final Map<String, String> subIdsByItem = new HashMap<>();
        int nextSub = 1;

        int base() {
            int t = 0;
            for (SubOrder s : subs) {
                t += s.base();
            }
            return t;
        }

        int shipping() {
            int t = 0;
            for (SubOrder s : subs) {
                t += s.shipping;
            }
            return t;
        }

        int discount() {
            int t = 0;
            for (SubOrder s : subs) {
                t += s.discount;
            }
            return t;
        }

        int payable() {
            return Math.max(0, base() + shipping() - discount());
        }
    }

    // ------------------------------------------------------------------ status codes of sub-orders

    static final String PLACED = "2100";
    static final String SHIPPED = "2130";
    static final String DELIVERED = "2154";
    static final String CANCELLED = "2108";
    static final String RETURN_REQUESTED = "2169";

    static String statusName(String id) {
        switch (id) {
            case PLACED:
                return "Under Process";
            case SHIPPED:
                return "Shipped";
            case DELIVERED:
                return "Delivered";
            case CANCELLED:
                return "Cancelled";
            case RETURN_REQUESTED:
                return "Return Requested";
            default:
                return "Payment Pending";
        }
    }

    // ------------------------------------------------------------------ data

    final Seed seed;
    final long loadedAt = System.currentTimeMillis();
    final ZoneId zone = ZoneId.systemDefault();
    private final SecureRandom random = new SecureRandom();

    final Map<String, Cat> cats = new LinkedHashMap<>();
    final Map<String, Prod> prods = new LinkedHashMap<>();
    final Map<String, Item> items = new HashMap<>();
    final Map<String, Prod> prodOfItem = new HashMap<>();
    final Map<String, Pin> pins = new HashMap<>();
    final Map<String, StateRec> statesById = new LinkedHashMap<>();
    final Map<String, Named> citiesById = new HashMap<>();
    final Map<String, String> stateOfCity = new HashMap<>();
    final Map<String, Named> titles = new LinkedHashMap<>();
    final Map<String, CouponRec> coupons = new LinkedHashMap<>();
    final Map<String, Promo> promos = new LinkedHashMap<>();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtps = new HashMap<>();
    final Map<String, Cart> cartsByOwner = new HashMap<>();
    final Map<String, Cart> cartsById = new HashMap<>();
    final Map<String, Wish> wishes = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<ReviewRec> reviews = new ArrayList<>();
    final Map<String, GuestOrders> guests = new LinkedHashMap<>();
    final List<String[]> pushTokens = new ArrayList<>();
    final Set<String> installReferrers = new LinkedHashSet<>();
    final List<String> errorLogs = new ArrayList<>();
    final List<String[]> notifyRequests = new ArrayList<>();
    final List<String[]> invoiceMails = new ArrayList<>();
    final List<Long> tvViews = new ArrayList<>();
    boolean paymentsSucceed;

    private int nextId = 1;
    private int nextOrder = 7000200;

    State(Seed seed) {
        this.seed = seed;
        for (Cat c : seed.categories) {
            cats.put(c.id, c);
        }
        for (Prod p : seed.products) {
            p.createdAt = loadedAt - p.ageDays * DAY;
            p.launchDate = loadedAt + p.launchInDays * DAY;
            prods.put(p.id, p);
            for (Item it : p.items) {
                items.put(it.id, it);
                prodOfItem.put(it.id, p);
            }
        }
        for (Pin pin : seed.pincodes) {
            pins.put(pin.zipCode, pin);
        }
        for (StateRec s : seed.states) {
            statesById.put(s.id, s);
            for (Named c : s.cities) {
                citiesById.put(c.id, c);
                stateOfCity.put(c.id, s.id);
            }
        }
        for (Named t : seed.titles) {
            titles.put(t.id, t);
        }
        for (CouponRec c : seed.coupons) {
            coupons.put(c.code.toUpperCase(Locale.ROOT), c);
        }
        for (DealRec d : seed.deals) {
            d.start = loadedAt + d.startMinutes * MINUTE;
            d.end = loadedAt + d.endMinutes * MINUTE;
            if (d.couponCode != null && !d.couponCode.isEmpty()) {
                CouponRec c = new CouponRec();
                c.code = d.couponCode;
                c.kind = "DEAL";
                c.deal = d;
                c.description = "Deal price Rs " + d.dealPrice + " on " + prods.get(d.productId).title;
                coupons.put(c.code.toUpperCase(Locale.ROOT), c);
            }
        }
        for (Promo p : seed.promotions) {
            promos.put(p.code, p);
        }
        for (ReviewRec r : seed.reviews) {
            r.created = loadedAt - r.daysAgo * DAY;
            r.voters = new HashSet<>();
            reviews.add(r);
        }
        for (UserSeed us : seed.users) {
            loadUser(us);
        }
        for (GuestOrders g : seed.guestOrders) {
            guests.put(g.customerName, g);
            for (OrderSeed os : g.orders) {
                Order o = seededOrder(os, null);
                o.guestKey = g.customerName;
                o.shipAddr = addrFromSeed(os.address);
                o.billAddr = o.shipAddr;
            }
        }
    }

    static final long MINUTE = 60_000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    /**
     * Reads stubs/server/backend/seed.json relative to the working directory (the project root),
     * else seed.json in the directory of this class, else seed.json on the class path next to it.
     */
    static State load() {
        Path path = Paths.get("stubs/server/backend/seed.json");
        try {
            Reader reader;
            Path own = ownDirectory();
            if (Files.exists(path)) {
                reader = Files.newBufferedReader(path, StandardCharsets.UTF_8);
            } else if (own != null && Files.exists(own.resolve("seed.json"))) {
                reader = Files.newBufferedReader(own.resolve("seed.json"), StandardCharsets.UTF_8);
            } else {
                java.io.InputStream in = State.class.getResourceAsStream("seed.json");
                if (in == null) {
                    throw new IllegalStateException("seed.json not found at " + path.toAbsolutePath()
                            + " nor next to " + State.class.getName());
                }
                reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            }
            try (Reader r = reader) {
                return new State(Json.GSON.fromJson(r, Seed.class));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    /** The directory holding State.class (…/backend), or null when it is not a plain directory. */
    private static Path ownDirectory() {
        try {
            java.net.URL url = State.class.getResource("State.class");
            if (url != null && "file".equals(url.getProtocol())) {
                return Paths.get(url.toURI()).getParent();
            }
        } catch (Exception e) {
            // not a file on disk
        }
        return null;
    }

    private void loadUser(UserSeed us) {
        User u = new User();
        u.id = us.id;
        u.email = nz(us.email).toLowerCase(Locale.ROOT);
        u.phone = nz(us.phone);
        u.passwordHash = us.password == null || us.password.isEmpty() ? "" : hash(us.password);
        u.firstName = nz(us.firstName);
        u.lastName = nz(us.lastName);
        u.titleId = nz(us.titleId);
        u.dob = nz(us.dob);
        u.loyaltyText = nz(us.loyaltyText);
        u.isMale = us.isMale;
        if (us.social != null) {
            u.social.putAll(us.social);
        }
        if (us.addresses != null) {
            for (AddrSeed a : us.addresses) {
                u.addresses.add(addrFromSeed(a));
            }
        }
        if (us.billing != null) {
            u.billing = addrFromSeed(us.billing);
        }
        users.put(u.id, u);
        if (us.cart != null) {
            Cart c = cart(userOwner(u));
            for (LineSeed l : us.cart) {
                addLine(c, l.itemId, l.qty);
            }
        }
        if (us.wishlist != null) {
            Wish w = wish(userOwner(u));
            for (String pid : us.wishlist) {
                wishAdd(w, pid, null);
            }
        }
        if (us.orders != null) {
            for (OrderSeed os : us.orders) {
                Order o = seededOrder(os, u);
                for (Addr a : u.addresses) {
                    if (a.id.equals(os.addressId)) {
                        o.shipAddr = a.copy();
                    }
                }
                o.billAddr = u.billing != null ? u.billing.copy() : o.shipAddr;
            }
        }
    }

    private Order seededOrder(OrderSeed os, User u) {
        Order o = new Order();
        o.orderId = os.orderId;
        o.tempOrderId = "T" + os.orderId;
        o.userId = u == null ? null : u.id;
        o.placed = true;
        o.paymentMode = nz(os.paymentMode);
        o.paymentCode = o.paymentMode.startsWith("Cash") ? "COD" : "CCARD";
        o.createdAt = loadedAt - os.daysAgo * DAY;
        o.placedAt = o.createdAt;
        for (LineSeed l : os.lines) {
            Item it = items.get(l.itemId);
            SubOrder s = newSub(o, l.itemId);
            s.qty = l.qty;
            s.price = it.price;
            s.mrp = it.mrp;
            s.history.add(new Step("Order Placed", o.placedAt));
            String status = os.status;
            if (SHIPPED.equals(status) || DELIVERED.equals(status)) {
                s.history.add(new Step("Shipped", o.placedAt + DAY));
            }
            if (DELIVERED.equals(status)) {
                s.history.add(new Step("Delivered", o.placedAt + 3 * DAY));
            }
            if (CANCELLED.equals(status)) {
                s.history.add(new Step("Cancelled", o.placedAt + DAY));
                s.cancelReason = "CHANGED_MIND";
            }
            s.statusId = status;
            s.statusAt = s.history.get(s.history.size() - 1).at;
            s.expectedDelivery = o.placedAt + 4 * DAY;
            o.subs.add(s);
        }
        orders.put(o.orderId, o);
        return o;
    }

    Addr addrFromSeed(AddrSeed s) {
        Addr a = new Addr();
        a.id = s.id == null ? newId("A") : s.id;
        a.titleId = nz(s.titleId);
        a.firstName = nz(s.firstName);
        a.lastName = nz(s.lastName);
        a.emailId = nz(s.emailId);
        a.mobile = nz(s.mobile);
        a.line1 = nz(s.line1);
        a.line2 = nz(s.line2);
        a.zipCode = nz(s.zipCode);
        a.isDefault = s.isDefault;
        Pin pin = pins.get(a.zipCode);
        if (pin != null) {
            a.cityId = pin.cityId;
            a.stateId = pin.stateId;
        }
        return a;
    }

    // ------------------------------------------------------------------ small utilities

    static String nz(String s) {
        return s == null ? "" : s;
    }

    long now() {
        return System.currentTimeMillis();
    }

    /** Ids above the seed file's own (R9001, A5001, ...), so a new one never repeats a seeded one. */
    String newId(String prefix) {
        return prefix + (90000 + nextId++);
    }

    String newOrderId() {
        return String.valueOf(nextOrder++);
    }

    String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String hash(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(("stand-in:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    long startOfDay(long millis) {
        LocalDate d = java.time.Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
        return d.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    // ------------------------------------------------------------------ catalogue lookups

    Prod product(String id) {
        Prod p = prods.get(id == null ? "" : id.trim());
        if (p == null) {
            throw ApiError.notFound("Sorry, this product is not available.");
        }
        return p;
    }

    Item item(String id) {
        Item it = items.get(id == null ? "" : id.trim());
        if (it == null) {
            throw ApiError.bad("INVALID_ITEM", "This item is not available.");
        }
        return it;
    }

    Cat category(String id) {
        Cat c = cats.get(id == null ? "" : id.trim());
        if (c == null) {
            throw ApiError.notFound("Sorry, this category is not available.");
        }
        return c;
    }

    List<Cat> children(String parentId) {
        List<Cat> out = new ArrayList<>();
        for (Cat c : cats.values()) {
            if (nz(c.parentId).equals(parentId)) {
                out.add(c);
            }
        }
        out.sort((a, b) -> Integer.compare(a.displayOrder, b.displayOrder));
        return out;
    }

    Cat root(Cat c) {
        while (!nz(c.parentId).isEmpty() && cats.containsKey(c.parentId)) {
            c = cats.get(c.parentId);
        }
        return c;
    }

    /** True when the category, or one of its ancestors, is ancestorId. */
    boolean within(String categoryId, String ancestorId) {
        Cat c = cats.get(categoryId);
        while (c != null) {
            if (c.id.equals(ancestorId)) {
                return true;
            }
            c = nz(c.parentId).isEmpty() ? null : cats.get(c.parentId);
        }
        return false;
    }

    int level(Cat c) {
        int l = 1;
        while (!nz(c.parentId).isEmpty() && cats.containsKey(c.parentId)) {
            c = cats.get(c.parentId);
            l++;
        }
        return l;
    }

    List<Prod> productsIn(String categoryId) {
        List<Prod> out = new ArrayList<>();
        for (Prod p : prods.values()) {
            if (within(p.categoryId, categoryId)) {
                out.add(p);
            }
        }
        return out;
    }

    boolean forthcoming(Prod p) {
        return "FORTH_COMING".equals(p.launch) && now() < p.launchDate;
    }

    int stockOf(Prod p) {
        int s = 0;
        for (Item it : p.items) {
            s += Math.max(0, it.stock);
        }
        return s;
    }

    Item defaultItem(Prod p) {
        for (Item it : p.items) {
            if (it.stock > 0) {
                return it;
            }
        }
        return p.items.get(0);
    }

    static int percentOff(int mrp, int price) {
        return mrp <= 0 ? 0 : Math.round((mrp - price) * 100f / mrp);
    }

    String image(String path) {
        return seed.config.imageHost + "/" + path;
    }

    List<String> productImages(Prod p, String size) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= Math.max(1, p.images); i++) {
            out.add(image("p/" + p.id + "/" + size + "/" + i + ".jpg"));
        }
        return out;
    }

    /** The text a keyword search looks in: title, brand, description, item values, categories. */
    String searchText(Prod p) {
        StringBuilder sb = new StringBuilder();
        sb.append(p.title).append(' ').append(p.brand).append(' ')
                .append(p.description.replaceAll("<[^>]*>", " ")).append(' ');
        for (Item it : p.items) {
            sb.append(it.value).append(' ');
        }
        Cat c = cats.get(p.categoryId);
        while (c != null) {
            sb.append(c.name).append(' ');
            c = nz(c.parentId).isEmpty() ? null : cats.get(c.parentId);
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    static List<String> tokens(String keyword) {
        List<String> out = new ArrayList<>();
        for (String t : nz(keyword).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!t.isEmpty() && !t.equals("and")) {
                out.add(t);
            }
        }
        return out;
    }

    /** 0 when a token is missing; otherwise higher for title and brand hits. */
    int relevance(Prod p, List<String> toks) {
        String text = searchText(p);
        String title = (p.title + " " + p.brand).toLowerCase(Locale.ROOT);
        int score = 1;
        for (String t : toks) {
            if (!text.contains(t)) {
                return 0;
            }
            score += title.contains(t) ? 10 : 1;
        }
        return score;
    }

    // ------------------------------------------------------------------ geography

    Pin pin(String zip) {
        return pins.get(nz(zip).trim());
    }

    /** Why an item cannot reach a pincode, or null when it can. */
    String deliveryProblem(String itemId, String zip) {
        Pin pin = pin(zip);
        if (pin == null) {
            return ApiError.NOT_DELIVERABLE;
        }
        if (!pin.deliverable) {
            return ApiError.NOT_DELIVERABLE;
        }
        if (pin.unavailableItems != null && pin.unavailableItems.contains(itemId)) {
            return ApiError.OUT_OF_STOCK_AT_ADDRESS;
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts and sessions

    static String userOwner(User u) {
        return "u:" + u.id;
    }

    static String deviceOwner(String deviceId) {
        return "d:" + deviceId;
    }

    static boolean isPhone(String identity) {
        return nz(identity).trim().matches("\\d{10}");
    }

    static boolean isEmail(String identity) {
        return nz(identity).trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static String normIdentity(String identity) {
        return nz(identity).trim().toLowerCase(Locale.ROOT);
    }

    User byIdentity(String identity) {
        String id = normIdentity(identity);
        if (id.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (id.equals(u.email) || id.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User bySocial(String provider, String socialId) {
        for (User u : users.values()) {
            if (nz(socialId).equals(u.social.get(provider))) {
                return u;
            }
        }
        return null;
    }

    User newUser() {
        User u = new User();
        u.id = newId("U");
        users.put(u.id, u);
        return u;
    }

    /** Starts a session; the device's cart and wish list move into the user's. */
    String login(User u, String deviceId) {
        Session s = new Session();
        s.token = randomToken();
        s.userId = u.id;
        s.deviceId = deviceId;
        s.expires = now() + seed.config.tokenHours * HOUR;
        sessions.put(s.token, s);
        mergeDevice(u, deviceId);
        return s.token;
    }

    private void mergeDevice(User u, String deviceId) {
        Cart dc = cartsByOwner.get(deviceOwner(deviceId));
        if (dc != null && !dc.lines.isEmpty()) {
            Cart uc = cart(userOwner(u));
            for (Line l : dc.lines.values()) {
                if (!uc.lines.containsKey(l.itemId)) {
                    addLine(uc, l.itemId, l.qty);
                }
            }
            dc.lines.clear();
        }
        Wish dw = wishes.get(deviceOwner(deviceId));
        if (dw != null && !dw.entries.isEmpty()) {
            Wish uw = wish(userOwner(u));
            for (WishEntry e : dw.entries.values()) {
                if (!uw.entries.containsKey(e.productId)) {
                    uw.entries.put(e.productId, e);
                }
            }
            dw.entries.clear();
        }
    }

    boolean tokenLive(String token) {
        Session s = sessions.get(nz(token));
        return s != null && !s.loggedOut && s.expires > now() && users.containsKey(s.userId);
    }

    User userForToken(String token) {
        return tokenLive(token) ? users.get(sessions.get(token).userId) : null;
    }

    void logout(String token) {
        Session s = sessions.get(token);
        if (s != null) {
            s.loggedOut = true;
        }
    }

    String newOtp(String identity, String type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        Otp o = new Otp();
        o.code = code;
        o.type = nz(type);
        o.expires = now() + seed.config.otpMinutes * MINUTE;
        String key = normIdentity(identity);
        otps.put(key + "|" + o.type, o);
        lastOtps.put(key, code);
        System.out.println("OTP for " + key + ": " + code);
        return code;
    }

    /** Checks an OTP of the given type (or of any type when type is null); consume uses it up. */
    boolean checkOtp(String identity, String type, String code, boolean consume) {
        String key = normIdentity(identity);
        for (Map.Entry<String, Otp> e : otps.entrySet()) {
            Otp o = e.getValue();
            boolean typeOk = type == null || o.type.equals(type);
            if (e.getKey().startsWith(key + "|") && typeOk && o.code.equals(nz(code).trim())
                    && o.expires > now()) {
                if (consume) {
                    otps.remove(e.getKey());
                }
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ carts

    Cart cart(String owner) {
        Cart c = cartsByOwner.get(owner);
        if (c == null) {
            c = new Cart();
            c.id = newId("C");
            c.owner = owner;
            cartsByOwner.put(owner, c);
            cartsById.put(c.id, c);
        }
        return c;
    }

    Cart quickCart(String owner) {
        Cart c = new Cart();
        c.id = newId("Q");
        c.owner = owner;
        c.quick = true;
        cartsById.put(c.id, c);
        return c;
    }

    Line addLine(Cart c, String itemId, int qty) {
        Line l = new Line();
        l.itemId = itemId;
        l.qty = qty;
        l.addedAt = now() + c.lines.size();
        l.lineId = newId("L");
        c.lines.put(itemId, l);
        return l;
    }

    /**
     * Adds an item to a cart with the app's cart rules: 50015 for a product not released yet,
     * 60006 out of stock, 60008 already in the cart, 60012 above the most one order may hold,
     * INVALID_ITEM_QUANTITY above the stock.
     */
    void addToCart(Cart c, String itemId, int qty) {
        Item it = item(itemId);
        Prod p = prodOfItem.get(it.id);
        if (qty < 1) {
            throw ApiError.bad("INVALID_ITEM_QUANTITY", "Please choose a quantity of at least 1.");
        }
        if (forthcoming(p)) {
            throw ApiError.bad(ApiError.FORTHCOMING, p.title + " is coming soon and cannot be bought yet.");
        }
        if (it.stock <= 0) {
            throw ApiError.bad(ApiError.OUT_OF_STOCK, "Sorry, this item is out of stock:" + it.id);
        }
        if (c.lines.containsKey(it.id)) {
            throw ApiError.bad(ApiError.ALREADY_IN_CART, "This item is already in your cart.");
        }
        if (qty > it.maxQty) {
            throw ApiError.bad(ApiError.MAX_QTY, "You can buy at most " + it.maxQty + " of " + p.title + ".");
        }
        if (qty > it.stock) {
            throw ApiError.bad("INVALID_ITEM_QUANTITY", "Only " + it.stock + " of " + p.title + " left in stock.");
        }
        addLine(c, it.id, qty);
    }

    int cartTotal(Cart c) {
        int t = 0;
        for (Line l : c.lines.values()) {
            Item it = items.get(l.itemId);
            t += it.price * l.qty;
        }
        return t;
    }

    int cartShipping(Cart c) {
        int base = cartTotal(c);
        int ship = 0;
        for (Line l : c.lines.values()) {
            ship += prodOfItem.get(l.itemId).shippingCharge;
        }
        if (base > 0 && base < seed.config.freeShippingAbove) {
            ship += seed.config.smallOrderShipping;
        }
        return ship;
    }

    // ------------------------------------------------------------------ wish lists

    Wish wish(String owner) {
        Wish w = wishes.get(owner);
        if (w == null) {
            w = new Wish();
            w.id = newId("W");
            wishes.put(owner, w);
        }
        return w;
    }

    void wishAdd(Wish w, String productId, String itemId) {
        Prod p = product(productId);
        if (w.entries.containsKey(p.id)) {
            if (itemId != null && items.containsKey(itemId)) {
                w.entries.get(p.id).itemId = itemId;
            }
            return;
        }
        WishEntry e = new WishEntry();
        e.productId = p.id;
        e.itemId = itemId != null && prodOfItem.get(itemId) == p ? itemId : defaultItem(p).id;
        e.addedAt = now() + w.entries.size();
        w.entries.put(p.id, e);
    }

    // ------------------------------------------------------------------ coupons and pricing

    boolean dealCurrent(DealRec d) {
        long n = now();
        return d.start <= n && n < d.end;
    }

    CouponRec coupon(String code) {
        return coupons.get(nz(code).trim().toUpperCase(Locale.ROOT));
    }

    /** The discount a coupon gives on order lines, or an ApiError saying why it does not apply. */
    int couponDiscount(CouponRec c, List<SubOrder> subs) {
        if (c == null) {
            throw ApiError.bad("INVALID_COUPON", "This coupon code is not valid.");
        }
        if (c.expired || (c.deal != null && !dealCurrent(c.deal))) {
            throw ApiError.bad("COUPON_EXPIRED", "Coupon " + c.code + " has expired.");
        }
        int base = 0;
        int eligible = 0;
        int dealDiscount = 0;
        for (SubOrder s : subs) {
            base += s.base();
            Prod p = prods.get(s.productId);
            boolean inCats = c.categoryIds == null || c.categoryIds.isEmpty();
            if (!inCats) {
                for (String cat : c.categoryIds) {
                    inCats |= within(p.categoryId, cat);
                }
            }
            if (inCats) {
                eligible += s.base();
            }
            if (c.deal != null && c.deal.productId.equals(s.productId)) {
                dealDiscount += Math.max(0, s.price - c.deal.dealPrice) * s.qty;
            }
        }
        if ("DEAL".equals(c.kind)) {
            if (dealDiscount <= 0) {
                throw ApiError.bad("COUPON_NOT_APPLICABLE", "Coupon " + c.code + " is for "
                        + prods.get(c.deal.productId).title + " only.");
            }
            return dealDiscount;
        }
        if (base < c.minCartValue) {
            throw ApiError.bad("COUPON_NOT_APPLICABLE", "Coupon " + c.code + " needs an order of at least Rs "
                    + c.minCartValue + ".");
        }
        if (eligible <= 0) {
            throw ApiError.bad("COUPON_NOT_APPLICABLE", "Coupon " + c.code + " does not apply to these items.");
        }
        int d = "PERCENT".equals(c.kind) ? eligible * c.value / 100 : c.value;
        if (c.maxDiscount > 0) {
            d = Math.min(d, c.maxDiscount);
        }
        return Math.min(d, eligible);
    }

    /** Coupons the app can list for a set of order lines (those that would apply). */
    List<CouponRec> applicableCoupons(List<SubOrder> subs) {
        List<CouponRec> out = new ArrayList<>();
        for (CouponRec c : coupons.values()) {
            if (c.hidden) {
                continue;
            }
            try {
                if (couponDiscount(c, subs) > 0) {
                    out.add(c);
                }
            } catch (ApiError e) {
                // not applicable
            }
        }
        return out;
    }

    /**
     * Rebuilds a pending order's lines from its cart and prices them: unit prices, per-line
     * shipping (product charge, plus the small-order charge on the first line) and the coupon's
     * discount spread over the lines. A coupon that no longer applies is dropped.
     */
    void refreshPending(Order o) {
        if (o.placed) {
            return;
        }
        Cart c = cartsById.get(o.cartId);
        o.subs.clear();
        if (c != null) {
            for (Line l : c.lines.values()) {
                Item it = items.get(l.itemId);
                SubOrder s = newSub(o, l.itemId);
                s.qty = l.qty;
                s.price = it.price;
                s.mrp = it.mrp;
                s.shipping = prodOfItem.get(l.itemId).shippingCharge;
                s.statusId = "";
                o.subs.add(s);
            }
        }
        int base = o.base();
        if (!o.subs.isEmpty() && base < seed.config.freeShippingAbove) {
            o.subs.get(0).shipping += seed.config.smallOrderShipping;
        }
        o.couponRejected = "";
        if (!o.couponCode.isEmpty()) {
            try {
                spread(o, couponDiscount(coupon(o.couponCode), o.subs));
            } catch (ApiError e) {
                o.couponRejected = e.getMessage();
                o.couponCode = "";
            }
        }
    }

    private void spread(Order o, int discount) {
        int base = o.base();
        int left = discount;
        for (int i = 0; i < o.subs.size(); i++) {
            SubOrder s = o.subs.get(i);
            int share = i == o.subs.size() - 1 ? left : (int) ((long) discount * s.base() / Math.max(1, base));
            share = Math.min(share, s.base() + s.shipping);
            s.discount = share;
            left -= share;
        }
    }

    SubOrder newSub(Order o, String itemId) {
        SubOrder s = new SubOrder();
        String id = o.subIdsByItem.get(itemId);
        if (id == null) {
            id = o.orderId + String.format("%02d", o.nextSub++);
            o.subIdsByItem.put(itemId, id);
        }
        s.subOrderId = id;
        s.itemId = itemId;
        s.productId = prodOfItem.get(itemId).id;
        return s;
    }

    Order newPendingOrder(User u, Cart c) {
        Order o = new Order();
        o.orderId = newOrderId();
        o.tempOrderId = "T" + o.orderId;
        o.userId = u.id;
        o.cartId = c.id;
        o.createdAt = now();
        Addr ship = defaultAddress(u);
        if (ship != null) {
            o.shipAddrId = ship.id;
        }
        orders.put(o.orderId, o);
        return o;
    }

    /** The user's default shipping address, else the first one, else null. */
    Addr defaultAddress(User u) {
        for (Addr a : u.addresses) {
            if (a.isDefault) {
                return a;
            }
        }
        return u.addresses.isEmpty() ? null : u.addresses.get(0);
    }

    /** The user's saved shipping address with this id, or null. */
    static Addr savedAddress(User u, String id) {
        for (Addr a : u.addresses) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    Addr shipAddr(Order o, User u) {
        if (o.placed) {
            return o.shipAddr;
        }
        return savedAddress(u, o.shipAddrId);
    }

    /**
     * A pending order bills the user's billing address if one is saved, else none (the app then
     * offers "same as shipping"); a placed order keeps what it was placed with.
     */
    Addr billAddr(Order o, User u) {
        if (o.placed) {
            return o.billAddr;
        }
        return u.billing;
    }

    /**
     * What stops a pending order from being paid for: 60006 out of stock, INVALID_ITEM_QUANTITY
     * above stock or the per-order limit, 50015 not yet released, INVALID_SHIPPING_ADDRESS,
     * 60010 not deliverable to the address, 60011 not stocked for the address. Messages that
     * name items end in ":" and the cart item ids, the form the app's error parsing expects.
     */
    List<String[]> orderProblems(Order o, User u) {
        List<String[]> out = new ArrayList<>();
        List<String> oos = new ArrayList<>();
        List<String> undeliverable = new ArrayList<>();
        List<String> notStocked = new ArrayList<>();
        Addr ship = shipAddr(o, u);
        if (!o.placed && !nz(o.shipAddrId).isEmpty() && ship == null) {
            out.add(new String[]{"INVALID_SHIPPING_ADDRESS", "The delivery address was removed. Please choose another one."});
        }
        for (SubOrder s : o.subs) {
            Item it = items.get(s.itemId);
            Prod p = prodOfItem.get(s.itemId);
            if (forthcoming(p)) {
                out.add(new String[]{ApiError.FORTHCOMING, p.title + " is coming soon and cannot be ordered yet."});
            } else if (it.stock <= 0) {
                oos.add(it.id);
            } else if (s.qty > it.stock) {
                out.add(new String[]{"INVALID_ITEM_QUANTITY", "Only " + it.stock + " of " + p.title
                        + " left. Please reduce the quantity."});
            } else if (s.qty > it.maxQty) {
                out.add(new String[]{"INVALID_ITEM_QUANTITY", "You can buy at most " + it.maxQty + " of "
                        + p.title + "."});
            }
            if (ship != null) {
                String problem = deliveryProblem(it.id, ship.zipCode);
                if (ApiError.NOT_DELIVERABLE.equals(problem)) {
                    undeliverable.add(it.id);
                } else if (ApiError.OUT_OF_STOCK_AT_ADDRESS.equals(problem)) {
                    notStocked.add(it.id);
                }
            }
        }
        if (!oos.isEmpty()) {
            out.add(0, new String[]{ApiError.OUT_OF_STOCK, "These items are out of stock:" + String.join(",", oos)});
        }
        if (!undeliverable.isEmpty()) {
            out.add(new String[]{ApiError.NOT_DELIVERABLE, "These items cannot be delivered to "
                    + ship.zipCode + ":" + String.join(",", undeliverable)});
        }
        if (!notStocked.isEmpty()) {
            out.add(new String[]{ApiError.OUT_OF_STOCK_AT_ADDRESS, "These items are out of stock for "
                    + ship.zipCode + ":" + String.join(",", notStocked)});
        }
        return out;
    }

    /** Turns a paid pending order into a placed one: stock goes down, the lines leave the cart. */
    void place(Order o, User u, String paymentMode, String paymentCode) {
        Addr ship = shipAddr(o, u);
        o.placed = true;
        o.placedAt = now();
        o.paymentMode = nz(paymentMode);
        o.paymentCode = nz(paymentCode);
        o.shipAddr = ship == null ? null : ship.copy();
        Addr bill = u.billing != null ? u.billing : ship;
        o.billAddr = bill == null ? null : bill.copy();
        Pin pin = ship == null ? null : pin(ship.zipCode);
        int maxDays = pin == null ? 7 : Math.max(1, pin.maxDays);
        Cart c = cartsById.get(o.cartId);
        for (SubOrder s : o.subs) {
            Item it = items.get(s.itemId);
            it.stock = Math.max(0, it.stock - s.qty);
            prodOfItem.get(s.itemId).sold += s.qty;
            s.statusId = PLACED;
            s.statusAt = o.placedAt;
            s.expectedDelivery = o.placedAt + maxDays * DAY;
            s.history.add(new Step("Order Placed", o.placedAt));
            if (c != null) {
                c.lines.remove(s.itemId);
            }
        }
        if (c != null && c.quick) {
            cartsById.remove(c.id);
        }
    }

    List<Order> placedOrders(User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.placed && u.id.equals(o.userId)) {
                out.add(o);
            }
        }
        out.sort((a, b) -> Long.compare(b.placedAt, a.placedAt));
        return out;
    }

    /** An order of the user by order id, or by one of its sub-order ids. */
    Order orderOf(User u, String id) {
        String key = nz(id).trim();
        for (Order o : orders.values()) {
            if (!u.id.equals(o.userId)) {
                continue;
            }
            if (o.orderId.equals(key)) {
                return o;
            }
            for (SubOrder s : o.subs) {
                if (s.subOrderId.equals(key)) {
                    return o;
                }
            }
        }
        return null;
    }

    SubOrder subOrder(Order o, String subOrderId) {
        for (SubOrder s : o.subs) {
            if (s.subOrderId.equals(nz(subOrderId).trim())) {
                return s;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ reviews

    List<ReviewRec> reviewsOf(String productId) {
        List<ReviewRec> out = new ArrayList<>();
        for (ReviewRec r : reviews) {
            if (r.productId.equals(productId)) {
                out.add(r);
            }
        }
        return out;
    }

    ReviewRec review(String id) {
        for (ReviewRec r : reviews) {
            if (r.id.equals(nz(id).trim())) {
                return r;
            }
        }
        throw ApiError.bad("INVALID_REVIEW", "This review is not available.");
    }

    // ------------------------------------------------------------------ TV schedule

    /** Start of a slot on a day, in epoch millis ("24:00" is the next midnight). */
    long slotTime(long dayStart, String hhmm) {
        String[] p = hhmm.split(":");
        return dayStart + Integer.parseInt(p[0]) * HOUR + Integer.parseInt(p[1]) * MINUTE;
    }

    /** Products of a slot on a day; the list rotates by one place per day. */
    List<String> slotProducts(Slot slot, long dayStart) {
        List<String> ids = new ArrayList<>(slot.products);
        int offset = (int) Math.floorMod((dayStart - startOfDay(loadedAt)) / DAY, (long) Math.max(1, ids.size()));
        Collections.rotate(ids, offset);
        return ids;
    }

    Channel channel(String name) {
        for (Channel c : seed.tv.channels) {
            if (c.channel.equalsIgnoreCase(nz(name))) {
                return c;
            }
        }
        return null;
    }

    /** The slot of a channel on air at a moment, or null. */
    Slot onAir(Channel c, long at) {
        long day = startOfDay(at);
        for (Slot s : c.slots) {
            if (slotTime(day, s.start) <= at && at < slotTime(day, s.end)) {
                return s;
            }
        }
        return null;
    }
}
