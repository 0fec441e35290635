/*
 * Stand-in for the app's backend server, which can't be had here. A small working server on
 * com.sun.net.httpserver that answers the app's API under <domain>services and
 * <domain>services/secure with the JSON shapes the app's parsers read, computed from in-memory
 * state seeded from stubs/server/backend/seed.json.
 *
 * Use: BackendStandIn.start(0) binds a free port on 127.0.0.1; getDomain() gives the value for the
 * app's api.domain setting ("http://127.0.0.1:<port>/"); stop() ends it. Tests can read OTPs
 * (lastOtp), make the payment page answer paid (setPaymentsSucceed), and check a few pieces of
 * state. Run alone: java backend.BackendStandIn [port] (default 8080).
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStandIn {
    private final HttpServer server;
    private final ExecutorService pool;
    private final State state;
    private final String domain;

    private BackendStandIn(HttpServer server, ExecutorService pool, State state, String domain) {
        this.server = server;
        this.pool = pool;
        this.state = state;
        this.domain = domain;
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with fresh state from the seed file. */
    public static BackendStandIn start(int port) {
        State state = State.load();
        Router router = new Router(state);
        AccountHandlers.register(router);
        CatalogueHandlers.register(router);
        CartHandlers.register(router);
        OrderHandlers.register(router);
        MiscHandlers.register(router);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", router);
            String domain = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            router.setDomain(domain);
            state.seed.config.imageHost = domain + "img";
            server.start();
            return new BackendStandIn(server, pool, state, domain);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the backend stand-in on port " + port, e);
        }
    }

    /** "http://127.0.0.1:<port>/", the value of the app's api.domain setting. */
    public String getDomain() {
        return domain;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last OTP generated for a phone number or e-mail address, or null. */
    public String lastOtp(String identity) {
        synchronized (state) {
            return state.lastOtps.get(State.normIdentity(identity));
        }
    }

    /** Whether the payment page reports a payment as made (default false: not completed). */
    public void setPaymentsSucceed(boolean succeed) {
        synchronized (state) {
            state.paymentsSucceed = succeed;
        }
    }

    /** How many exception-log reports the app has sent. */
    public int loggedErrorCount() {
        synchronized (state) {
            return state.errorLogs.size();
        }
    }

    /** The exception-log reports the app has sent, oldest first. */
    public List<String> loggedErrors() {
        synchronized (state) {
            return new ArrayList<>(state.errorLogs);
        }
    }

    /**
     * Sets the app-version rules of the startup data: a version below minSupported must update,
     * one below latest is offered the update.
     */
    public void setAppVersions(String latest, String minSupported) {
        synchronized (state) {
            state.seed.config.appVersion.latest = latest;
            state.seed.config.appVersion.minSupported = minSupported;
        }
    }

    /** How many live-TV viewing sessions the app has reported. */
    public int tvViewSessions() {
        synchronized (state) {
            return state.tvViews.size();
        }
    }

    /** Lines in the cart of a user (given by e-mail or phone) or else of a device id. */
    public int cartItemCount(String userOrDevice) {
        synchronized (state) {
            State.Cart c = state.cartsByOwner.get(owner(userOrDevice));
            return c == null ? 0 : c.lines.size();
        }
    }

    /** How many of an item the cart of a user (e-mail or phone) or device holds. */
    public int cartQuantity(String userOrDevice, String itemId) {
        synchronized (state) {
            State.Cart c = state.cartsByOwner.get(owner(userOrDevice));
            State.Line line = c == null ? null : c.lines.get(itemId);
            return line == null ? 0 : line.qty;
        }
    }

    /** Products in the wish list of a user (given by e-mail or phone) or else of a device id. */
    public int wishlistSize(String userOrDevice) {
        synchronized (state) {
            State.Wish w = state.wishes.get(owner(userOrDevice));
            return w == null ? 0 : w.entries.size();
        }
    }

    /** Sets an item's stock, as when the last pieces are sold elsewhere. */
    public void setStock(String itemId, int stock) {
        synchronized (state) {
            state.item(itemId).stock = stock;
        }
    }

    /** Ids of the placed orders of a user (e-mail or phone), newest first. */
    public List<String> orderIds(String identity) {
        synchronized (state) {
            State.User u = state.byIdentity(identity);
            return u == null ? new ArrayList<>() : OrderHandlers.ids(state.placedOrders(u));
        }
    }

    /** The app platform header sent with the newest order (placed or not) of a user, or null. */
    public String lastOrderPlatform(String identity) {
        synchronized (state) {
            State.User u = state.byIdentity(identity);
            String platform = null;
            for (State.Order o : state.orders.values()) {
                if (u != null && u.id.equals(o.userId)) {
                    platform = o.platform;
                }
            }
            return platform;
        }
    }

    /** The status of a placed order's item by sub-order id ("Shipped", "Cancelled", ...), or null. */
    public String subOrderStatus(String subOrderId) {
        synchronized (state) {
            for (State.Order o : state.orders.values()) {
                State.SubOrder so = o.placed ? state.subOrder(o, subOrderId) : null;
                if (so != null) {
                    return State.statusName(so.statusId);
                }
            }
            return null;
        }
    }

    /** The e-mail addresses an item's invoice (by sub-order id) was sent to, in order. */
    public List<String> invoiceMails(String subOrderId) {
        synchronized (state) {
            return column(state.invoiceMails, subOrderId, 1);
        }
    }

    /** A user's saved shipping addresses as "line1, city pincode", in order, the default one marked "*". */
    public List<String> addresses(String identity) {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            State.User u = state.byIdentity(identity);
            for (State.Addr a : u == null ? new ArrayList<State.Addr>() : u.addresses) {
                out.add((a.isDefault ? "*" : "") + describe(a));
            }
            return out;
        }
    }

    /** A user's billing address as "line1, city pincode", or null. */
    public String billingAddress(String identity) {
        synchronized (state) {
            State.User u = state.byIdentity(identity);
            return u == null || u.billing == null ? null : describe(u.billing);
        }
    }

    /**
     * The newest order of a user that is not placed yet, as the server last priced it: "payable",
     * "coupon", "shipTo" (as in addresses) and "items" ("itemId x qty, ..."); null if none.
     */
    public Map<String, String> openOrder(String identity) {
        synchronized (state) {
            State.User u = state.byIdentity(identity);
            State.Order open = null;
            for (State.Order o : state.orders.values()) {
                if (u != null && u.id.equals(o.userId) && !o.placed && (open == null || o.createdAt >= open.createdAt)) {
                    open = o;
                }
            }
            if (open == null) {
                return null;
            }
            Map<String, String> out = new LinkedHashMap<>();
            out.put("payable", String.valueOf(open.payable()));
            out.put("coupon", open.couponCode);
            State.Addr ship = state.shipAddr(open, u);
            out.put("shipTo", ship == null ? "" : describe(ship));
            List<String> items = new ArrayList<>();
            for (State.SubOrder so : open.subs) {
                items.add(so.itemId + " x " + so.qty);
            }
            out.put("items", String.join(", ", items));
            return out;
        }
    }

    private String describe(State.Addr a) {
        State.Named city = state.citiesById.get(a.cityId);
        return a.line1 + ", " + (city == null ? "" : city.description + " ") + a.zipCode;
    }

    /** Whether a session token is live (issued, not logged out, not expired). */
    public boolean isTokenLive(String token) {
        synchronized (state) {
            return state.tokenLive(token);
        }
    }

    /** Push tokens registered so far. */
    public List<String> pushTokens() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (String[] t : state.pushTokens) {
                out.add(t[0]);
            }
            return out;
        }
    }

    /** E-mail addresses that asked to hear when a product is back in stock. */
    public List<String> notifyMeEmails(String productId) {
        synchronized (state) {
            return column(state.notifyRequests, productId, 2);
        }
    }

    /** The helpful (yes) and not-helpful (no) votes a review has had. */
    public int[] reviewVotes(String reviewId) {
        synchronized (state) {
            State.ReviewRec r = state.review(reviewId);
            return new int[]{r.yes, r.no};
        }
    }

    /** Whether a review has been reported as abuse. */
    public boolean isReviewReported(String reviewId) {
        synchronized (state) {
            return state.review(reviewId).abuse;
        }
    }

    /** The install referrers that the app's calls have carried, in order of first use. */
    public List<String> installReferrers() {
        synchronized (state) {
            return new ArrayList<>(state.installReferrers);
        }
    }

    /** The given column of the rows whose first column is key, in order. */
    private static List<String> column(List<String[]> rows, String key, int column) {
        List<String> out = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(key)) {
                out.add(row[column]);
            }
        }
        return out;
    }

    private String owner(String userOrDevice) {
        State.User u = state.byIdentity(userOrDevice);
        return u != null ? State.userOwner(u) : State.deviceOwner(userOrDevice);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStandIn b = start(port);
        System.out.println("Backend stand-in listening on " + b.getDomain());
    }
}
