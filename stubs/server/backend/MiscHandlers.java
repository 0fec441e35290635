/*
 * Part of the stand-in for the app's backend server, which can't be had here. Reviews and
 * ratings, push-token registration, error-log reports, legal pages and the gold membership page.
 */
package backend;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import static backend.Json.o;
import static backend.State.nz;

final class MiscHandlers {
    private MiscHandlers() {
    }

    static void register(Router r) {
        r.add("/review/product/all", MiscHandlers::productReviews);
        r.add("/review/product/create", MiscHandlers::createReview);
        r.add("/review/product/like", MiscHandlers::likeReview);
        r.add("/review/product/report/abuse", q -> {
            State.ReviewRec rev = q.state.review(q.p("reviewId"));
            rev.abuse = true;
            return o("status", "success");
        });
        r.add("/review/product/isReviewed", q -> {
            State.Prod p = q.state.product(q.p("productId"));
            State.User u = q.softUser();
            boolean done = false;
            for (State.ReviewRec rev : q.state.reviewsOf(p.id)) {
                done |= u != null && u.id.equals(rev.userId);
            }
            return o("isReviewed", done);
        });
        r.add("/review/product/myreviews", MiscHandlers::myReviews);
        r.add("/pushNotification/registerToken", q -> {
            String token = q.p("token").trim();
            if (token.isEmpty()) {
                throw ApiError.bad("INVALID_TOKEN", "No push token was given.");
            }
            State.User u = q.softUser();
            q.state.pushTokens.removeIf(t -> t[0].equals(token));
            q.state.pushTokens.add(new String[]{token, u == null ? "" : u.id, q.deviceId()});
            return o("status", "success");
        });
        r.add("/Logging/LogAppError", q -> {
            q.state.errorLogs.add(q.p("data"));
            return o("status", "success");
        });
        r.add("/misc/hs18/legal", MiscHandlers::legal);
        r.add("/gold", q -> Router.Html.page("Gold Membership", "<h2>Gold Membership</h2><p>"
                + OrderHandlers.escape(q.state.seed.config.gold.page) + "</p>"));
    }

    static int count(Req q) {
        int n = q.pi("numberOfResult", q.pi("numOfResults", 10));
        return n <= 0 ? 10 : n;
    }

    /** All reviews of a product, paged and sorted; none gives NO_REVIEWS_FOUND with the summary. */
    static Object productReviews(Req q) {
        State s = q.state;
        State.Prod p = s.product(q.p("productId"));
        String sort = q.p("sortOption").trim().isEmpty() ? "MOST_RECENT" : q.p("sortOption").trim();
        List<State.ReviewRec> all = Views.sortReviews(s.reviewsOf(p.id), sort);
        // The app sends the number of the page as its offset.
        int offset = Math.max(0, q.pi("offset", 0)) * count(q);
        List<State.ReviewRec> page = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + count(q)); i++) {
            page.add(all.get(i));
        }
        if (all.isEmpty()) {
            throw new ApiError("NO_REVIEWS_FOUND", "No one has reviewed " + p.title + " yet.",
                    Views.rating(s, p.id, page, sort));
        }
        return Views.rating(s, p.id, page, sort);
    }

    static Object createReview(Req q) {
        State s = q.state;
        State.User u = q.user();
        State.Prod p = s.product(q.p("productCode").isEmpty() ? q.p("productId") : q.p("productCode"));
        float rating;
        try {
            rating = Float.parseFloat(q.p("rating").trim());
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            throw ApiError.bad("INVALID_RATING", "Please give a rating from 1 to 5 stars.");
        }
        if (q.p("comment").trim().isEmpty() && q.p("title").trim().isEmpty()) {
            throw ApiError.bad("INVALID_REVIEW", "Please write a title or a comment.");
        }
        for (State.ReviewRec rev : s.reviewsOf(p.id)) {
            if (u.id.equals(rev.userId)) {
                throw ApiError.bad("ALREADY_REVIEWED", "You have already reviewed " + p.title + ".");
            }
        }
        State.ReviewRec rev = new State.ReviewRec();
        // Review ids are numbers: the app's my-reviews list reads them as such.
        rev.id = String.valueOf(20000 + s.reviews.size());
        rev.productId = p.id;
        rev.userId = u.id;
        String name = q.p("userName").trim();
        rev.userName = name.isEmpty() ? (u.firstName + " " + u.lastName).trim() : name;
        rev.title = q.p("title").trim();
        rev.comment = q.p("comment").trim();
        rev.rating = rating;
        rev.created = s.now();
        rev.voters = new java.util.HashSet<>();
        boolean bought = false;
        for (State.Order o : s.placedOrders(u)) {
            for (State.SubOrder so : o.subs) {
                bought |= so.productId.equals(p.id);
            }
        }
        rev.verified = bought;
        s.reviews.add(rev);
        return o("status", "success");
    }

    /** One vote per review for each user (or device before login). */
    static Object likeReview(Req q) {
        State s = q.state;
        State.ReviewRec rev = s.review(q.p("reviewId"));
        State.User u = q.softUser();
        String voter = u != null ? State.userOwner(u) : State.deviceOwner(q.deviceId());
        if (!rev.voters.add(voter)) {
            throw ApiError.bad("ALREADY_RATED", "You have already rated this review.");
        }
        if ("YES".equalsIgnoreCase(q.p("likeFlag").trim())) {
            rev.yes++;
        } else {
            rev.no++;
        }
        return o("status", "success");
    }

    static Object myReviews(Req q) {
        State s = q.state;
        State.User u = q.user();
        List<State.ReviewRec> mine = new ArrayList<>();
        for (State.ReviewRec rev : s.reviews) {
            if (u.id.equals(rev.userId)) {
                mine.add(rev);
            }
        }
        mine = Views.sortReviews(mine, "MOST_RECENT");
        if (mine.isEmpty()) {
            throw new ApiError("NO_REVIEWS_FOUND", "You have not written any reviews yet.",
                    o("numberOfResults", 0, "reviews", new JsonArray()));
        }
        JsonArray page = new JsonArray();
        int offset = Math.max(0, q.pi("offset", 0)) * count(q);
        for (int i = offset; i < Math.min(mine.size(), offset + count(q)); i++) {
            page.add(Views.review(s, mine.get(i)));
        }
        return o("numberOfResults", mine.size(), "reviews", page);
    }

    static Object legal(Req q) {
        String param = q.p("param").trim();
        String text = q.state.seed.legal.get(param);
        String title;
        switch (param) {
            case "terms":
                title = "Terms of Use";
                break;
            case "privacy":
                title = "Privacy Policy";
                break;
            case "refund":
                title = "Refund Policy";
                break;
            case "return":
                title = "Return Policy";
                break;
            default:
                title = "Page not found";
        }
        return Router.Html.page(title, "<h2>" + title + "</h2><p>"
                + OrderHandlers.escape(nz(text).isEmpty() ? "There is no such page." : text) + "</p>");
    }
}
