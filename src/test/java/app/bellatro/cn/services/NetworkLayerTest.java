/*
 * Runs a real login request end to end against an HTTP server on the loopback address, started
 * before each test and stopped after it. The server's handler records the URI and body of the
 * request it gets and answers with the status and JSON body held in the status and answer fields,
 * so each test sets these before calling login. The login helper starts the request with a
 * ResponseListener wired to a handler that stores the outcome in success or failure, then waits
 * until one of them is set. Teardown also clears the cached login response, so a token cached by
 * one test does not reach the next.
 */
package app.bellatro.cn.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.bellatro.cn.TestNet;
import app.bellatro.cn.services.model.entity.UserEntity;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserLoginRequest;

import com.sun.net.httpserver.HttpServer;

import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A request class through ResponseListener, RequestManager and GsonRequest against a server inside the test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AlohaApplication.class)
public class NetworkLayerTest {
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private HttpServer server;
    private volatile String seenUri;
    private volatile String seenBody;
    /**
     * JUnit makes a new instance per test, so every test starts at 200 unless it sets another
     * status.
     */
    private volatile int status = 200;
    private volatile String answer;

    private BaseResponse success;
    private String failure;

    private final IResponseHandler handler = new IResponseHandler() {
        @Override
        public void handleSuccessResponse(BaseResponse res) {
            success = res;
        }

        @Override
        public void handleFailureResponse(String err) {
            // A null error message becomes "", so a failure without a message still counts as set
            // and ends the wait in login.
            failure = err == null ? "" : err;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", TestNet.port()), 0);
        server.createContext("/", ex -> {
            seenUri = ex.getRequestURI().toString();
            seenBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // answer must be set before any request reaches the server.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The exact body length is sent as the content length, and headers must go out before
            // the body stream is written.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        UserHelper.cacheUserLoginResponse(null);
    }

    private void login(String user, String password) throws InterruptedException {
        UserLoginRequest req = new UserLoginRequest(this);
        req.setUsername(user);
        req.setPassword(password);
        req.start(new ResponseListener<UserLoginResponse>(handler, false));
        // The answer arrives on another thread, so the helper returns only once either handler
        // field has been filled.
        TestNet.waitFor(() -> success != null || failure != null);
    }

    @Test
    public void loginCarriesParametersAndTokenAndParsesTheAnswer() throws Exception {
        UserLoginResponse cached = new UserLoginResponse();
        cached.data = new UserEntity();
        cached.data.userToken = "tok123";
        // Caches a login so the request carries its token, checked below as usertoken=tok123.
        UserHelper.cacheUserLoginResponse(cached);
        answer = "{\"success\":true,\"message\":\"ok\",\"data\":{\"userId\":7,\"userToken\":\"t2\",\"userName\":\"Li\"}}";

        login("13800000000", "secret1");

        assertTrue(seenUri, seenUri.startsWith("/rest/login?"));
        // The credentials go in the POST body, not in the logged URL.
        assertFalse(seenUri, seenUri.contains("secret1"));
        assertTrue(seenBody, seenBody.contains("\"username\":\"13800000000\""));
        assertTrue(seenBody, seenBody.contains("\"password\":\"secret1\""));
        assertTrue(seenUri.contains("os=1"));
        assertTrue(seenUri.contains("usertoken=tok123"));
        assertNull(failure);
        UserLoginResponse res = (UserLoginResponse) success;
        assertEquals(7, res.getUserid());
        assertEquals("Li", res.getUserName());
    }

    @Test
    public void serverErrorReachesFailureHandler() throws Exception {
        // A 500 answer with an empty JSON object must end in the failure handler with success left
        // null.
        status = 500;
        answer = "{}";

        login("13800000000", "secret1");

        assertNull(success);
        assertNotNull(failure);
        assertTrue(seenUri, seenUri.startsWith("/rest/login?"));
    }
}
