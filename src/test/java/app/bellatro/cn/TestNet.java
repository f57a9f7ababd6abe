package app.bellatro.cn;

import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.response.UserLoginResponse;
import app.bellatro.cn.services.user.UserHelper;
import app.bellatro.cn.services.user.UserLoginRequest;

import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test helpers: the server port that surefire's bellatro.server setting names, and waiting for answers. */
public final class TestNet {
    private TestNet() {
    }

    public static int port() {
        return URI.create(System.getProperty("bellatro.server")).getPort();
    }

    /** stubs/server on the port of the setting, from its seed; stop it after the test. */
    public static StubServer server() {
        return StubServer.start(port());
    }

    /** The token of a login at the server alone; the app's own login is left as it is. */
    public static String token(String phone, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bellatro.server") + "/rest/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data").get("userToken").getAsString();
        }
    }

    /** Logs in through the app's UserLoginRequest and caches the user as LoginActivity does. */
    public static UserLoginResponse login(String phone, String password) throws InterruptedException {
        final UserLoginResponse[] got = new UserLoginResponse[1];
        final boolean[] done = new boolean[1];
        UserLoginRequest req = new UserLoginRequest(phone);
        req.setUsername(phone);
        req.setPassword(password);
        req.start(new ResponseListener<UserLoginResponse>(new IResponseHandler() {
            @Override
            public void handleSuccessResponse(BaseResponse res) {
                got[0] = (UserLoginResponse) res;
                UserHelper.cacheUserLoginResponse(got[0]);
                done[0] = true;
            }

            @Override
            public void handleFailureResponse(String err) {
                done[0] = true;
            }
        }, false));
        waitFor(() -> done[0]);
        return got[0];
    }

    /** Lets the answers of the requests in flight arrive: runs the main looper for half a second. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (answers arrive on it), at most ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
