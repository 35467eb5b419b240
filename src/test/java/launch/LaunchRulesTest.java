/*
 * Checks three launch rules against a local AppServer. The first is the wake-up report delay taken
 * from the online parameter fk_data_update_delay. The second is a report still sent when the
 * device-ID query throws, and the third is numeric fields read as zero from blank or non-numeric
 * text. up() records consent and sets up a LauncherActivity before each test, and the report tests
 * count reports from that start on. down() stops the server and clears the delay parameter so it
 * cannot leak into later tests.
 */
package launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import appserver.AppServer;
import cn.shuzilm.core.Main;
import com.chelun.support.config.OnlineConfig;
import com.chelun.support.network.ApiFactory;
import com.chelun.support.privacy.PrivacyAgreement;
import com.google.gson.JsonParser;
import com.tormeren.gameshell.activity.LauncherActivity;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import retrofit2.Call;
import retrofit2.http.GET;
import testutil.TestServer;

/** The rules issue 6's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {
    AppServer server;

    @Before public void up() {
        server = TestServer.start();
        PrivacyAgreement.setAgreed(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(LauncherActivity.class).setup(); // consent given: SDK setup, reports armed
    }

    @After public void down() {
        server.stop();
        OnlineConfig.getInstance().put("fk_data_update_delay", null);
    }

    // (starting an activity moves the clock on by a frame or so: 100 ms of slack)
    void reportAfter(long ms, int n) {
        // Idles to 100 ms before the deadline and checks the nth report has not come, then crosses
        // the deadline and waits for it. Example: reportAfter(6000, 2) idles 5900 ms, expects 1
        // report, idles 100 ms more, then waits until there are 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 100));
        assertEquals(n - 1, server.getWakeUpReports().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestServer.waitFor(() -> server.getWakeUpReports().size() == n);
    }

    @Test public void reportDelayFallsBackTo6000() {
        reportAfter(6000, 1); // missing
        // "abc" is not a number, so the next report is still expected after the 6000 ms fallback;
        // "1000" then shortens the wait.
        OnlineConfig.getInstance().put("fk_data_update_delay", "abc");
        // A fresh activity start is what each following reportAfter counts on to schedule one more
        // report.
        Robolectric.buildActivity(Activity.class).setup();
        reportAfter(6000, 2);
        OnlineConfig.getInstance().put("fk_data_update_delay", "1000");
        Robolectric.buildActivity(Activity.class).setup();
        reportAfter(1000, 3);
    }

    /**
     * Robolectric shadow that makes Main.getQueryID throw; instrumentedPackages in the test's
     * Config lets it replace that class.
     */
    @Implements(Main.class)
    public static class ThrowingQuery {
        @Implementation
        public static void getQueryID(Context c, String channel, String msg, int flag, Main.Listener l) {
            throw new IllegalStateException();
        }
    }

    @Test @Config(shadows = ThrowingQuery.class, instrumentedPackages = "cn.shuzilm.core")
    public void queryThrowsReportsDirectlyOnce() throws Exception {
        reportAfter(6000, 1);
        // Half a second of real time plus an idle gives a late second report the chance to arrive,
        // so the count proves only one was sent.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getWakeUpReports().size());
        String data = server.getWakeUpReports().get(0).data;
        assertFalse(data.contains("smdid"));
        // With the query failing, the report carries no smdid key, and with no device ID set oiid
        // is an empty string.
        assertEquals("", JsonParser.parseString(data).getAsJsonObject().get("oiid").getAsString()); // no IMEI
    }

    public interface Numbers {
        @GET("config/online") Call<N> get();

        /**
         * One field per numeric type plus a string control; gson fills them from the online-config
         * response.
         */
        class N { int i; long l; float f; double d; String s; }
    }

    @Test public void badNumbersReadAsZero() throws Exception {
        for (String k : new String[] {"i", "f"}) server.putOnlineParam(k, "");
        for (String k : new String[] {"l", "d"}) server.putOnlineParam(k, "abc");
        server.putOnlineParam("s", "ok");
        Numbers.N n = ApiFactory.create(Numbers.class).get().execute().body();
        assertEquals("ok", n.s);
        // The sum must be exactly 0 (delta 0), so a single non-zero field fails it.
        assertEquals(0, n.i + n.l + n.f + n.d, 0);
    }
}
