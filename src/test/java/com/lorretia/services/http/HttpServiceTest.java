/*
 * Starts a JDK HttpServer on a free loopback port before each test and points HttpService at it.
 * The handler records each request as "METHOD URI BODY token=HEADER" and replies with JSON echoing
 * the decoded path, answering 500 for /broken and 200 for anything else. Tests compare both the
 * HttpResponse they get back and the recorded lines, checking the encoding, the session header and
 * the status mapping.
 */
package com.lorretia.services.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lorretia.AppRunner;
import com.lorretia.application.HS18Application;
import com.lorretia.entities.BaseEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How the app's requests go out and come back: GET without parameters, a form POST with them,
 * the session header on both, the status taken from the HTTP outcome, and nothing sent offline.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {
    private HttpServer mServer;
    /**
     * Synchronized because the handler adds entries on a server thread while the test reads them.
     */
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private String mBase;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the backlog 0 leaves the system's default queue
        // length in place.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing session header would be recorded as "token=null".
            mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                    + " token=" + exchange.getRequestHeaders().getFirst("hs18_auth_app"));
            int code = exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200;
            byte[] reply = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent up front, so the client reads the whole reply.
            exchange.sendResponseHeaders(code, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        mServer.start();
        // The base URL uses the port the system assigned.
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // The session token is stored in the key-value table under the same name as the header it
        // is expected to arrive in.
        HS18Application.getKeyValueTable().set("hs18_auth_app", "token-1");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once.
        mServer.stop(0);
    }

    @Test
    public void getsWithoutParametersAndPostsAFormWithThem() {
        // The path has a double space and a trailing space.
        HttpResponse get = HttpService.getInstance().get(mBase + "/search/autoSuggest/red  shoes ");
        assertEquals(BaseEntity.Status.OKAY, get.getStatus());
        // The server echoes the decoded path, so the reply shows the space collapsed to one and
        // the trailing space trimmed.
        assertEquals("{\"path\":\"/search/autoSuggest/red shoes\"}", get.getResponseBody());

        Map<String, String> form = new HashMap<>();
        form.put("itemId", "I 1&2");
        // Form encoding sends the value "I 1&2" as I+1%262: a space becomes + and & becomes %26.
        HttpResponse post = HttpService.getInstance().post(mBase + "/cart/add", form);
        assertEquals(BaseEntity.Status.OKAY, post.getStatus());

        // The GET went out as red%20shoes with an empty body, which is why the recorded line has
        // two spaces before "token".
        assertEquals("GET /search/autoSuggest/red%20shoes  token=token-1", mRequests.get(0));
        assertEquals("POST /cart/add itemId=I+1%262 token=token-1", mRequests.get(1));
    }

    @Test
    public void serverAndNetworkFailuresGiveTheirStatus() {
        assertEquals(BaseEntity.Status.SERVER_ERROR, HttpService.getInstance().get(mBase + "/broken").getStatus());
        // With the server stopped, the next connection is refused.
        mServer.stop(0);
        HttpResponse refused = HttpService.getInstance().get(mBase + "/gone");
        // A refused connection gives NETWORK_ERROR with an empty body.
        assertEquals(BaseEntity.Status.NETWORK_ERROR, refused.getStatus());
        assertEquals("", refused.getResponseBody());
    }

    @Test
    public void sendsNothingWhileOffline() {
        // While offline, the request is answered locally.
        AppRunner.setOnline(false);

        HttpResponse response = HttpService.getInstance().post(mBase + "/cart/add", Collections.singletonMap("a", "b"));
        assertEquals(BaseEntity.Status.NETWORK_ERROR, response.getStatus());
        assertEquals("", response.getResponseBody());
        // The server recorded nothing, so no request left the app.
        assertTrue(mRequests.isEmpty());
    }
}
