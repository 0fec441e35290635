/*
 * Part of the stand-in for the app's backend server, which can't be had here. One request as the
 * handlers see it: the route path, the path variables, the query and form parameters merged, the
 * app's headers, and the caller (a session's user, or the device before login).
 */
package backend;

import com.sun.net.httpserver.Headers;

import java.util.Map;

final class Req {
    final String method;
    final String path;
    final Map<String, String> params;
    final Map<String, String> vars;
    final Headers headers;
    final String body;
    final State state;
    final String domain;

    Req(String method, String path, Map<String, String> params, Map<String, String> vars,
        Headers headers, String body, State state, String domain) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.vars = vars;
        this.headers = headers;
        this.body = body;
        this.state = state;
        this.domain = domain;
    }

    /** A query or form parameter, "" when absent. */
    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    int pi(String name, int def) {
        try {
            String v = p(name).trim();
            return v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A path variable such as {id}. */
    String v(String name) {
        String v = vars.get(name);
        return v == null ? "" : v;
    }

    String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v.trim();
    }

    String token() {
        return header("hs18_auth_app");
    }

    String deviceId() {
        String d = header("X-HS18-App-ID");
        return d.isEmpty() ? "unknown-device" : d;
    }

    String appVersion() {
        return header("X-HS18-App-Version");
    }

    /** The logged-in user; INVALID_USER without a token, 30018 for an unknown or expired one. */
    State.User user() {
        String t = token();
        if (t.isEmpty()) {
            throw ApiError.loginNeeded();
        }
        State.User u = state.userForToken(t);
        if (u == null) {
            throw ApiError.sessionExpired();
        }
        return u;
    }

    /** The user when a token is sent (30018 if it is unknown or expired), null before login. */
    State.User optUser() {
        return token().isEmpty() ? null : user();
    }

    /** The user of a live token, otherwise null; never an error. */
    State.User softUser() {
        String t = token();
        return t.isEmpty() ? null : state.userForToken(t);
    }

    /** Whose cart and wish list a call acts on: the user's, or the device's before login. */
    String owner() {
        State.User u = optUser();
        return u != null ? State.userOwner(u) : State.deviceOwner(deviceId());
    }
}
