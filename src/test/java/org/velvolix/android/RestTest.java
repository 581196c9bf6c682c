/*
 * Tests Rest.request against a local HttpServer on a free port: /echo answers with the method, raw
 * query, body and X-User header joined by spaces, plus an X-Echo header, and /fail answers 500
 * with no body. The tests check how parameters become a query for GET and a form body for POST,
 * and what Rest returns on a server error and when nothing is listening.
 */
package org.velvolix.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.sybero.webwind.lang.Request;
import org.sybero.webwind.lang.Response;
import org.velvolix.android.http.Rest;

import standin.StandInPlayer;

/** Rest against a small local server that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build base.
        server = HttpServer.create(new InetSocketAddress(StandInPlayer.ADDRESS, 0), 0);
        server.createContext("/echo", ex -> {
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8) + " "
                    + ex.getRequestHeaders().getFirst("X-User")).getBytes(UTF_8);
            ex.getResponseHeaders().add("X-Echo", "yes");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/fail", ex -> {
            // A length of -1 sends the response with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        base = "http://" + StandInPlayer.ADDRESS + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getsWithParametersAndPostsAForm() {
        Request get = new Request(base + "/echo", "GET", Rest.UTF_8);
        get.addParam("q", "a b");
        get.addParam("empty", "");
        get.addHeader("X-User", "my name");
        Response r = Rest.request(get);
        assertEquals(200, r.getHttpStatusCode());
        // For GET the parameters go into the query with the space encoded as "+", and the empty
        // parameter does not appear; the empty body leaves two spaces between query and header.
        assertEquals("GET q=a+b  my name", new String(r.getBody(), UTF_8));
        // getAllHeaders gives the header name in lower case, so the lookup uses "x-echo".
        assertEquals("yes", r.getAllHeaders().get("x-echo"));

        Request post = new Request(base + "/echo", "POST", Rest.UTF_8);
        post.addParam("name", "电影");
        post.addParam("empty", "");
        post.addHeader("X-User", "a/b=");
        // For POST the query is null and the body is the UTF-8 percent-encoded form, where the
        // empty parameter stays as "empty="; the header value is sent as it was given.
        assertEquals("POST null name=%E7%94%B5%E5%BD%B1&empty= a/b=", new String(Rest.request(post).getBody(), UTF_8));
    }

    @Test
    public void serverErrorGivesNoBodyAndNoAnswerGivesStatus500() {
        Response r = Rest.request(new Request(base + "/fail", "GET", Rest.UTF_8));
        assertEquals(500, r.getHttpStatusCode());
        assertNull(r.getBody());
        assertTrue(r.getAllHeaders().isEmpty());
        // Once the server is stopped the request cannot connect, and Rest still returns status
        // 500, but with an empty body rather than the null body of the /fail case.
        server.stop(0);
        Response down = Rest.request(new Request(base + "/echo", "POST", Rest.UTF_8));
        assertEquals(500, down.getHttpStatusCode());
        assertEquals(0, down.getBody().length);
    }
}
