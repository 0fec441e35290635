/*
 * Part of the stand-in for the app's backend server, which can't be had here. Catalogue side:
 * startup data, categories, browse and keyword search with sort and filters, auto-suggest,
 * deep-link lookup, product pages, stock and delivery by pincode, payment options, notify-me,
 * promotions and deals, live TV, insta coupon, and the geo master data.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.Json.a;
import static backend.Json.o;
import static backend.State.nz;

final class CatalogueHandlers {
    private CatalogueHandlers() {
    }

    static void register(Router r) {
        r.add("/startup/data/all", CatalogueHandlers::startup);
        r.add("/browse/category", q -> listing(q, q.p("categoryId"), "", false));
        r.add("/search/keyword/category", q -> listing(q, q.p("categoryId"), q.p("keyword"), true));
        r.add("/search/autoSuggest/{q}", q -> suggest(q.state, q.v("q")));
        r.add("/search/autoSuggest", q -> suggest(q.state, ""));
        r.add("/seo/uri", CatalogueHandlers::deepLink);
        r.add("/product/desc/pd/{id}", q -> Views.product(q.state, q.state.product(q.v("id")), q.p("zipCode")));
        r.add("/product/stock/{id}", q -> Views.product(q.state, q.state.product(q.v("id")), q.p("zipCode")));
        r.add("/product/desc/pds/{ids}", q -> {
            JsonArray out = new JsonArray();
            for (String id : q.v("ids").split("[-,]")) {
                State.Prod p = q.state.prods.get(id.trim());
                if (p != null) {
                    out.add(Views.product(q.state, p, q.p("zipCode")));
                }
            }
            return out;
        });
        r.add("/payment/options/product/{id}", q -> paymentOptions(q, ""));
        r.add("/payment/options/product/{id}/zcode/{zip}", q -> paymentOptions(q, q.v("zip")));
        r.add("/customer/notifyMeOOS", CatalogueHandlers::notifyMe);
        r.add("/promotions/deals/{type}", q -> Views.dealDetail(q.state, q.v("type"), q.pi("offset", 0),
                q.pi("numOfResults", 20), q.p("categoryId")));
        r.add("/promotions/child/all/{promoId}", CatalogueHandlers::childPromotions);
        r.add("/promotions/homeLiveTv", q -> o("tvChannelsData", Views.tvChannelData(q.state)));
        r.add("/promotions/insta/coupon", CatalogueHandlers::instaCoupon);
        r.add("/masterData/geoInfo/all", CatalogueHandlers::geoInfo);
        r.add("/masterData/groupName/State", CatalogueHandlers::cities);
        r.add("/masterData/zipcode/city/state", CatalogueHandlers::pincode);
        r.add("/livetv/schedule", q -> {
            long at = 0;
            try {
                at = q.p("date").trim().isEmpty() ? 0 : Long.parseLong(q.p("date").trim());
            } catch (NumberFormatException e) {
                throw ApiError.bad("INVALID_DATE", "The schedule date is not valid.");
            }
            return Views.tvSchedule(q.state, at, q.p("channelName"));
        });
        r.add("/livetv/stream", q -> o("id", "LIVE", "streaming_preferred_protocol", "MP4", "streaming_mp4", true,
                "is_tablet", String.valueOf(q.p("u").toLowerCase(Locale.ROOT).contains("tablet")),
                "streaming_url", q.domain + "live/" + q.state.seed.tv.channels.get(0).channel.toLowerCase(Locale.ROOT)
                        + ".mp4"));
        r.add("/livetv/view/session", q -> {
            long seconds = q.pi("timeViewed", 0);
            if (seconds <= 0) {
                throw ApiError.bad("INVALID_VIEW_TIME", "The viewed time must be positive.");
            }
            q.state.tvViews.add(seconds);
            return o("status", "success");
        });
    }

    // ------------------------------------------------------------------ startup

    static Object startup(Req q) {
        State s = q.state;
        State.User u = q.softUser();
        State.Cart cart = s.cartsByOwner.get(u != null ? State.userOwner(u) : State.deviceOwner(q.deviceId()));
        JsonArray roots = new JsonArray();
        for (State.Cat c : s.children("")) {
            roots.add(Views.category(s, c));
        }
        JsonObject details = o("cartCount", cart == null ? 0 : cart.lines.size(),
                "categories", roots,
                "promotions", homePromotions(s),
                "telephone", Json.el(s.seed.config.telephone),
                "cartAmount", cart == null ? 0 : s.cartTotal(cart),
                "savedCardDispData", o("title", s.seed.config.manageCards.title,
                        "webUrl", s.seed.config.manageCards.webUrl),
                "smsTemplate", s.seed.config.smsTemplate,
                "fancyBanner", fancyBanner(s),
                "tvChannelsData", Views.tvChannelData(s),
                "shopByGrid", shopByGrid(s),
                "merchandiseCategory", merchandise(s),
                "selfServiceOptions", selfService(q.domain),
                "helpText", s.seed.config.helpText);
        return o("responseData", details, "updateVersionMsg", appVersion(s, q.appVersion()));
    }

    static JsonArray homePromotions(State s) {
        JsonArray out = new JsonArray();
        for (State.Promo p : s.promos.values()) {
            out.add(Views.promotion(s, p));
        }
        return out;
    }

    static JsonObject fancyBanner(State s) {
        State.Banner b = s.seed.fancyBanner;
        return o("images", Views.images(s, "banner/" + b.image), "enabled", b.enabled,
                "startTime", s.loadedAt - State.HOUR, "endTime", s.loadedAt + b.hours * State.HOUR,
                "cacheRefreshTimeInterval", -1);
    }

    static JsonObject shopByGrid(State s) {
        State.Grid g = s.seed.shopByGrid;
        JsonArray configs = new JsonArray();
        for (String id : g.categoryIds) {
            State.Cat c = s.cats.get(id);
            State.Promo p = new State.Promo();
            p.code = "SHOP_" + c.id;
            p.title = c.name;
            p.type = "CATEGORY";
            p.webType = "SHOP_BY_GRID";
            p.categoryId = c.id;
            p.displayTitle = true;
            configs.add(Views.promoConfig(s, p));
        }
        return o("title", g.title, "viewAllFlag", g.viewAll, "elementsToShow", g.elementsToShow,
                "promotionConfigurations", configs);
    }

    static JsonArray merchandise(State s) {
        JsonArray out = new JsonArray();
        for (State.Merch m : s.seed.merchandiseCategories) {
            JsonArray products = new JsonArray();
            for (String pid : m.productIds) {
                products.add(Views.product(s, s.prods.get(pid), ""));
            }
            out.add(o("categoryId", m.categoryId, "viewAllUrl", "", "displayTitle", m.displayTitle,
                    "products", products));
        }
        return out;
    }

    /** Self-service buttons of the orders screen; each service URL is served here too. */
    static JsonArray selfService(String domain) {
        return a(o("key", "cancel", "value", o("label", "Cancel Item",
                        "service", domain + "services/secure/customer/subOrder/cancel", "screenTitle", "Cancel Item")),
                o("key", "sendInvoice", "value", o("label", "Email Invoice",
                        "service", domain + "services/secure/customer/invoice/send", "screenTitle", "Email Invoice")),
                o("key", "return", "value", o("label", "Return Item",
                        "service", domain + "services/misc/selfservice/return", "screenTitle", "Return Item")),
                o("key", "track", "value", o("label", "Track Item",
                        "service", domain + "services/misc/selfservice/track", "screenTitle", "Track Item")));
    }

    static int[] version(String v) {
        String[] parts = nz(v).trim().split("[^0-9]+");
        int[] out = new int[3];
        int n = 0;
        for (String p : parts) {
            if (!p.isEmpty() && n < 3) {
                out[n++] = Integer.parseInt(p.length() > 6 ? p.substring(0, 6) : p);
            }
        }
        return out;
    }

    static int compare(String a, String b) {
        int[] x = version(a);
        int[] y = version(b);
        for (int i = 0; i < 3; i++) {
            if (x[i] != y[i]) {
                return Integer.compare(x[i], y[i]);
            }
        }
        return 0;
    }

    /** AppVersionStatus for the X-HS18-App-Version header: BLOCK below the minimum, ALERT (update or later) below the latest. */
    static JsonObject appVersion(State s, String version) {
        State.AppVersion av = s.seed.config.appVersion;
        if (nz(version).trim().isEmpty() || compare(version, av.latest) >= 0) {
            return o("messageId", "", "message", "", "messageType", "NONE", "frequency", 0);
        }
        if (compare(version, av.minSupported) < 0) {
            return o("messageId", "BLOCK_" + av.minSupported, "message", av.blockMessage, "messageType", "BLOCK",
                    "frequency", -1);
        }
        return o("messageId", "UPDATE_" + av.latest, "message", av.updateMessage, "messageType", "ALERT",
                "frequency", av.frequencyHours);
    }

    // ------------------------------------------------------------------ browse and search

    /** The Filter list the app sent (form fields "filters" and "typeFilters", JSON arrays). */
    static JsonArray sentFilters(Req q) {
        JsonArray out = new JsonArray();
        for (String key : new String[]{"filters", "typeFilters"}) {
            String text = q.p(key).trim();
            if (text.isEmpty()) {
                continue;
            }
            try {
                JsonElement e = Json.parse(text);
                if (e.isJsonArray()) {
                    out.addAll(e.getAsJsonArray());
                } else if (e.isJsonObject()) {
                    out.add(e);
                }
            } catch (RuntimeException ex) {
                throw ApiError.bad("INVALID_FILTER", "The filters could not be read.");
            }
        }
        return out;
    }

    static List<String> values(JsonObject filter) {
        List<String> out = new ArrayList<>();
        JsonElement vals = filter.get("filterValues");
        if (vals != null && vals.isJsonArray()) {
            for (JsonElement v : vals.getAsJsonArray()) {
                if (v.isJsonObject()) {
                    out.add(Json.str(v.getAsJsonObject(), "value", ""));
                } else if (v.isJsonPrimitive()) {
                    out.add(v.getAsString());
                }
            }
        }
        return out;
    }

    static boolean containsIgnoreCase(List<String> list, String v) {
        for (String x : list) {
            if (x.trim().equalsIgnoreCase(nz(v).trim())) {
                return true;
            }
        }
        return false;
    }

    static boolean keep(State s, State.Prod p, JsonObject f) {
        String code = Json.str(f, "filterCode", "").toUpperCase(Locale.ROOT);
        List<String> vals = values(f);
        if (vals.isEmpty()) {
            return true;
        }
        switch (code) {
            case "SF_PRC": {
                if (vals.size() < 2) {
                    return true;
                }
                try {
                    double min = Double.parseDouble(vals.get(0));
                    double max = Double.parseDouble(vals.get(1));
                    int price = s.defaultItem(p).price;
                    return price >= min && price <= max;
                } catch (NumberFormatException e) {
                    return true;
                }
            }
            case "SF_INSTCK":
                return !"true".equalsIgnoreCase(vals.get(0).trim()) || (s.stockOf(p) > 0 && !s.forthcoming(p));
            case "SF_BRND":
                return containsIgnoreCase(vals, p.brand);
            case "SF_CLR":
            case "SF_SIZE":
                for (State.Item it : p.items) {
                    if (containsIgnoreCase(vals, it.value)) {
                        return ("SF_CLR".equals(code) ? "Colour" : "Size").equals(p.itemType);
                    }
                }
                return false;
            case "SF_CAT":
                for (String v : vals) {
                    State.Cat c = s.cats.get(v.trim());
                    if ((c != null && s.within(p.categoryId, c.id))
                            || s.cats.get(p.categoryId).name.equalsIgnoreCase(v.trim())) {
                        return true;
                    }
                }
                return false;
            default:
                return true;
        }
    }

    /** The filters the app may offer for a result set; the price range comes first. */
    static JsonArray availableFilters(State s, List<State.Prod> base) {
        int min = Integer.MAX_VALUE;
        int max = 0;
        Map<String, Integer> brands = new TreeMap<>();
        Map<String, Integer> colours = new TreeMap<>();
        Map<String, Integer> sizes = new LinkedHashMap<>();
        int inStock = 0;
        for (State.Prod p : base) {
            int price = s.defaultItem(p).price;
            min = Math.min(min, price);
            max = Math.max(max, price);
            brands.merge(p.brand, 1, Integer::sum);
            for (State.Item it : p.items) {
                if ("Colour".equals(p.itemType)) {
                    colours.merge(it.value, 1, Integer::sum);
                } else if ("Size".equals(p.itemType)) {
                    sizes.merge(it.value, 1, Integer::sum);
                }
            }
            if (s.stockOf(p) > 0 && !s.forthcoming(p)) {
                inStock++;
            }
        }
        JsonArray out = new JsonArray();
        if (base.isEmpty()) {
            return out;
        }
        out.add(filter("SF_PRC", "price", "Price", a(o("value", String.valueOf(min), "count", ""),
                o("value", String.valueOf(max), "count", ""))));
        out.add(filter("SF_BRND", "brand", "Brand", counts(brands)));
        if (!colours.isEmpty()) {
            out.add(filter("SF_CLR", "colour", "Colour", counts(colours)));
        }
        if (!sizes.isEmpty()) {
            out.add(filter("SF_SIZE", "size", "Size", counts(sizes)));
        }
        out.add(filter("SF_INSTCK", "inStock", "Availability", a(o("value", "true", "count", String.valueOf(inStock)))));
        return out;
    }

    static JsonObject filter(String code, String name, String display, JsonArray values) {
        return o("filterCode", code, "name", name, "displayName", display, "filterValues", values);
    }

    static JsonArray counts(Map<String, Integer> m) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : m.entrySet()) {
            out.add(o("value", e.getKey(), "count", String.valueOf(e.getValue())));
        }
        return out;
    }

    static void sort(State s, List<State.Prod> list, String sort, List<String> toks) {
        Comparator<State.Prod> bySold = Comparator.comparingInt(p -> -p.sold);
        Comparator<State.Prod> c;
        switch (sort) {
            case "PRICE_ASCENDING":
                c = Comparator.comparingInt(p -> s.defaultItem(p).price);
                break;
            case "PRICE_DESCENDING":
                c = Comparator.comparingInt(p -> -s.defaultItem(p).price);
                break;
            case "DISCOUNT":
                c = Comparator.comparingInt(p -> -State.percentOff(s.defaultItem(p).mrp, s.defaultItem(p).price));
                break;
            case "CREATE_DATE":
                c = Comparator.comparingLong(p -> -p.createdAt);
                break;
            case "RELEVANCE":
                c = Comparator.comparingInt(p -> -s.relevance(p, toks));
                break;
            default:
                c = bySold;
        }
        list.sort(c.thenComparing(bySold).thenComparing(p -> p.id));
        // Products that cannot be bought now go last.
        list.sort(Comparator.comparingInt(p -> s.stockOf(p) > 0 && !s.forthcoming(p) ? 0 : 1));
    }

    /**
     * CategoryDetails for a category page or a keyword search. A keyword that is the category's
     * own name (how the app asks for sub-categories) lists the whole category.
     */
    static Object listing(Req q, String categoryId, String keyword, boolean search) {
        State s = q.state;
        State.Cat cat = nz(categoryId).trim().isEmpty() ? null : s.category(categoryId);
        List<String> toks = State.tokens(keyword);
        if (cat != null && State.tokens(cat.name).equals(toks)) {
            toks = new ArrayList<>();
        }
        List<State.Prod> base = new ArrayList<>();
        for (State.Prod p : s.prods.values()) {
            if ((cat == null || s.within(p.categoryId, cat.id)) && (toks.isEmpty() || s.relevance(p, toks) > 0)) {
                base.add(p);
            }
        }
        if (search && cat == null && base.isEmpty()) {
            throw ApiError.bad("NO_SEARCH_RESULTS", "No products found for \"" + keyword.trim() + "\".");
        }
        JsonArray sent = sentFilters(q);
        List<State.Prod> result = new ArrayList<>();
        for (State.Prod p : base) {
            boolean ok = true;
            for (JsonElement f : sent) {
                ok &= f.isJsonObject() && keep(s, p, f.getAsJsonObject());
            }
            if (ok) {
                result.add(p);
            }
        }
        boolean relevance = search && !toks.isEmpty();
        String sort = q.p("sortConfig").trim().toUpperCase(Locale.ROOT);
        if (sort.isEmpty() || (!relevance && "RELEVANCE".equals(sort))) {
            sort = relevance ? "RELEVANCE" : "BEST_SELLER";
        }
        sort(s, result, sort, toks);
        int offset = Math.max(0, q.pi("offset", 0));
        int count = q.pi("numOfResults", 20);
        count = count <= 0 ? 20 : count;
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(result.size(), offset + count); i++) {
            page.add(Views.product(s, result.get(i), ""));
        }
        JsonArray subs = new JsonArray();
        JsonArray roots = new JsonArray();
        if (cat != null) {
            for (State.Cat c : s.children(cat.id)) {
                subs.add(Views.category(s, c));
            }
        } else if (search) {
            Map<String, Integer> hits = new LinkedHashMap<>();
            for (State.Cat c : s.children("")) {
                hits.put(c.id, 0);
            }
            for (State.Prod p : result) {
                hits.merge(s.root(s.cats.get(p.categoryId)).id, 1, Integer::sum);
            }
            for (Map.Entry<String, Integer> e : hits.entrySet()) {
                if (e.getValue() > 0) {
                    JsonObject c = Views.category(s, s.cats.get(e.getKey()));
                    c.addProperty("count", e.getValue());
                    roots.add(c);
                }
            }
        }
        JsonObject advanced = o("sortConfigs", Views.sortOptions(Views.SORTS, relevance),
                "filters", availableFilters(s, base));
        JsonObject applied = o("sortConfigs", a(Views.sortOption(Views.SORTS, sort)), "filters", sent);
        return o("categoryId", cat == null ? "" : cat.id,
                "categoryName", cat == null ? keyword.trim() : cat.name,
                "products", page,
                "subCategories", subs,
                "advncdSrchOptns", advanced,
                "appliedSrchOptns", applied,
                "rootCategories", roots,
                "numOfResults", result.size());
    }

    static boolean containsAll(String text, List<String> toks) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String t : toks) {
            if (!lower.contains(t)) {
                return false;
            }
        }
        return true;
    }

    /** Auto-suggest: brands, categories and products matching what has been typed, by category. */
    static Object suggest(State s, String typed) {
        List<String> toks = State.tokens(typed);
        JsonArray out = new JsonArray();
        if (toks.isEmpty()) {
            return out;
        }
        Set<String> brands = new LinkedHashSet<>();
        for (State.Prod p : s.prods.values()) {
            if (containsAll(p.brand, toks) && brands.add(p.brand)) {
                State.Cat leaf = s.cats.get(p.categoryId);
                State.Cat root = s.root(leaf);
                out.add(o("category", root.name, "categoryId", root.id, "id", "Brand - " + p.brand,
                        "subCategory", leaf.name, "subCategoryId", leaf.id, "suggest", p.brand, "thumbnail", "",
                        "type", "Brand"));
            }
        }
        for (State.Cat c : s.cats.values()) {
            if (containsAll(c.name, toks)) {
                State.Cat root = s.root(c);
                out.add(o("category", root.name, "categoryId", root.id, "id", c.name, "subCategory", c.name,
                        "subCategoryId", c.id, "suggest", c.name, "thumbnail", "", "type", "Category"));
            }
        }
        List<State.Prod> hits = new ArrayList<>();
        for (State.Prod p : s.prods.values()) {
            if (s.relevance(p, toks) > 0) {
                hits.add(p);
            }
        }
        sort(s, hits, "RELEVANCE", toks);
        for (State.Prod p : hits) {
            if (out.size() >= 10) {
                break;
            }
            State.Cat leaf = s.cats.get(p.categoryId);
            State.Cat root = s.root(leaf);
            out.add(o("category", root.name, "categoryId", root.id, "id", p.title, "subCategory", leaf.name,
                    "subCategoryId", leaf.id, "suggest", p.title, "thumbnail", s.productImages(p, "m").get(0),
                    "type", "Product"));
        }
        while (out.size() > 10) {
            out.remove(out.size() - 1);
        }
        return out;
    }

    /**
     * Deep link: a web path such as /product/1001 (or /product/some-name/1001) gives
     * product_detail, /category/110 gives cat_view, /promotion/CODE promotion_view, /search?q=.. a
     * keyword cat_view, /cart and /wishlist their views (also under /account/, the pages that
     * need a login); other pages of the shop's host open as "web".
     */
    static Object deepLink(Req q) {
        State s = q.state;
        String url = q.p("url").trim();
        if (url.isEmpty()) {
            throw ApiError.notFound("The link is empty.");
        }
        String path = url;
        String query = "";
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "/" : path.substring(slash);
        }
        int qm = path.indexOf('?');
        if (qm >= 0) {
            query = path.substring(qm + 1);
            path = path.substring(0, qm);
        }
        List<String> segs = new ArrayList<>();
        for (String seg : path.split("/")) {
            if (!seg.isEmpty()) {
                segs.add(Router.decode(seg));
            }
        }
        if (segs.size() > 1 && "account".equalsIgnoreCase(segs.get(0))) {
            segs.remove(0);
        }
        String head = segs.isEmpty() ? "" : segs.get(0).toLowerCase(Locale.ROOT);
        String last = segs.isEmpty() ? "" : segs.get(segs.size() - 1);
        switch (head) {
            case "promotion": {
                State.Promo p = s.promos.get(last);
                if (p == null) {
                    throw ApiError.notFound("Sorry, this offer is not available.");
                }
                return link("promotion_view", p.code, "");
            }
            case "product":
            case "p": {
                State.Prod p = s.prods.get(last);
                if (p == null) {
                    throw ApiError.notFound("Sorry, this product is not available.");
                }
                return link("product_detail", p.id, "");
            }
            case "category":
            case "c": {
                State.Cat c = s.cats.get(last);
                if (c == null) {
                    throw ApiError.notFound("Sorry, this category is not available.");
                }
                return link("cat_view", c.id, c.name);
            }
            case "search": {
                Map<String, String> params = new LinkedHashMap<>();
                Router.parseForm(query, params);
                String kw = nz(params.get("q")).isEmpty() ? nz(params.get("keyword")) : params.get("q");
                return link("cat_view", "", kw);
            }
            case "cart":
                return link("cart_view", "", "");
            case "wishlist":
                return link("wishListView", "", "");
            case "":
                return link("homeView", "", "");
            default:
                return link("web", url, "");
        }
    }

    /** The deep-link answer: the screen to open, its value, and the category name as the keyword too. */
    static JsonObject link(String name, String value, String catName) {
        return o("name", name, "value", value, "catName", catName, "catKeyword", catName);
    }

    // ------------------------------------------------------------------ product extras

    static Object paymentOptions(Req q, String zip) {
        State s = q.state;
        State.Prod p = s.product(q.v("id"));
        List<String> nonCod = new ArrayList<>();
        if (!p.cod) {
            for (State.Item it : p.items) {
                nonCod.add(it.id);
            }
        }
        JsonArray options = Views.paymentOptions(s, s.defaultItem(p).price, zip, nonCod);
        if (!p.cod) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : options) {
                if (!"COD".equals(Json.str(e.getAsJsonObject(), "paymentCode", ""))) {
                    kept.add(e);
                }
            }
            options = kept;
        }
        return o("paymentOptions", options);
    }

    static Object notifyMe(Req q) {
        State s = q.state;
        State.Prod p = s.product(q.p("productId"));
        String itemId = q.p("itemId").trim();
        if (!itemId.isEmpty() && s.prodOfItem.get(itemId) != p) {
            throw ApiError.bad("INVALID_ITEM", "This item is not part of " + p.title + ".");
        }
        String email = q.p("emailId").trim();
        if (!State.isEmail(email)) {
            throw ApiError.bad("INVALID_EMAIL", "Please give a valid e-mail address.");
        }
        s.notifyRequests.add(new String[]{p.id, itemId, email, q.p("userName")});
        return o("result", "Success");
    }

    // ------------------------------------------------------------------ promotions

    /** DEFAULTPROMOS gives the refreshable home data; a group's code gives its child promotions. */
    static Object childPromotions(Req q) {
        State s = q.state;
        String id = q.v("promoId");
        if ("DEFAULTPROMOS".equalsIgnoreCase(id)) {
            return o("childPromotions", homePromotions(s), "tvChannelsData", Views.tvChannelData(s),
                    "shopByGrid", shopByGrid(s), "merchandiseCategory", merchandise(s),
                    "fancyBanner", fancyBanner(s));
        }
        JsonArray out = new JsonArray();
        for (State.Promo p : s.promos.values()) {
            if (id.equalsIgnoreCase(nz(p.parentCode))) {
                out.add(Views.promotion(s, p));
            }
        }
        return out;
    }

    /** The insta coupon of the TV channel and the products on air with it right now. */
    static Object instaCoupon(Req q) {
        State s = q.state;
        State.Insta insta = s.seed.instaCoupon;
        State.Channel c = s.channel(insta.channel);
        State.Slot slot = c == null ? null : s.onAir(c, s.now());
        if (slot == null) {
            throw ApiError.bad("NO_INSTA_COUPON", "There is no offer on air right now.");
        }
        List<String> ids = s.slotProducts(slot, s.startOfDay(s.now()));
        return o("couponCode", insta.couponCode, "productIds", String.join(",", ids),
                "couponHelpText", insta.helpText);
    }

    // ------------------------------------------------------------------ geo

    static Object geoInfo(Req q) {
        State s = q.state;
        JsonArray states = new JsonArray();
        for (State.StateRec st : s.statesById.values()) {
            states.add(Views.stateJson(st));
        }
        JsonArray titles = new JsonArray();
        for (State.Named t : s.titles.values()) {
            titles.add(Views.title(s, t.id));
        }
        JsonArray countries = new JsonArray();
        for (State.Named c : s.seed.countries) {
            countries.add(o("id", c.id, "description", c.description));
        }
        return o("states", states, "titles", titles, "countries", countries);
    }

    /** Cities of a state given by name (as the app sends it) or by id. */
    static Object cities(Req q) {
        State s = q.state;
        String f = q.p("filter").trim();
        JsonArray out = new JsonArray();
        for (State.StateRec st : s.statesById.values()) {
            if (st.id.equalsIgnoreCase(f) || st.description.equalsIgnoreCase(f) || st.code.equalsIgnoreCase(f)) {
                for (State.Named c : st.cities) {
                    out.add(o("id", c.id, "description", c.description, "groupName", st.description));
                }
            }
        }
        return out;
    }

    static Object pincode(Req q) {
        State s = q.state;
        String zip = q.p("zipcode").trim();
        State.Pin pin = s.pin(zip);
        if (pin == null) {
            throw ApiError.bad("INVALID_PINCODE", "We do not recognise the pincode " + zip + ".");
        }
        State.StateRec st = s.statesById.get(pin.stateId);
        return o("zipCode", pin.zipCode, "data", a(o("stateName", st.description,
                "cityName", s.citiesById.get(pin.cityId).description, "cityCndId", pin.cityId,
                "stateCndId", pin.stateId)));
    }
}
