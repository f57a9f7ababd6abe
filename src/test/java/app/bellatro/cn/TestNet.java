package app.bellatro.cn;

import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** Test helpers: the server port that surefire's bellatro.server setting names, and waiting for answers. */
public final class TestNet {
    private TestNet() {
    }

    public static int port() {
        return URI.create(System.getProperty("bellatro.server")).getPort();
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
