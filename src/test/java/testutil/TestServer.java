package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Starts the server replacement for a test, points the app at it, and waits on the main looper. */
public final class TestServer {

    private TestServer() {
    }

    public static AppServer start() {
        AppServer server = AppServer.start();
        // The port is picked only when the server starts, so anything reading this property must
        // run after start.
        System.setProperty("app.api.base_url", server.getBaseUrl());
        return server;
    }

    /** androidx FileProvider caches its roots statically; Robolectric's folders change per test. */
    public static void clearFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper (paused mode) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // In paused mode, main-looper tasks run only when idled, so each check first runs what
            // was posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                // The pause gives background threads, such as the server's handlers, time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
