/*
 * Tests the launch flow through LauncherActivity against a fresh AppServer per test. It covers the
 * consent dialog, its links and two declines, and agreeing, which sets up the SDKs and opens
 * AppActivity. It also covers the main screen's web view, keyboard and back handling, skin
 * settings from online parameters, the wake-up report body and the bidding provider. AppConfig,
 * AdPolicy, OnlineConfig and SkinManager are singletons shared between tests, so up() reloads
 * AppConfig before starting the server. down() clears the KEYS parameters, reloads AppConfig and
 * reinitializes AdPolicy so one test's values never reach the next.
 */
package launch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import appserver.AppServer;
import cn.eclicks.adstatistic.StringProvider;
import com.chelun.support.config.OnlineConfig;
import com.chelun.support.network.ApiFactory;
import com.chelun.support.privacy.PrivacyAgreement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lcdaskd.skin.SkinManager;
import com.tormeren.gameshell.*;
import com.tormeren.gameshell.activity.*;
import com.tormeren.gameshell.network.NetworkInterceptor;
import com.tormeren.gameshell.utils.*;
import com.tormeren.gameshell.web.SimpleBrowseActivity;
import com.zaldelix.zcttl.R;
import java.time.Duration;
import java.util.Set;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import testutil.TestServer;

/** Issue 6's jobs, through LauncherActivity as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The online parameters these tests set. down() nulls only these, so any new key a test sets
     * must be added here.
     */
    static final String[] KEYS = {"enable_change_skin", "global_change_skin", "default_skin_prefix", "ad_enable"};
    Application app = RuntimeEnvironment.getApplication();
    AppServer server;

    @Before public void up() {
        AppConfig.INSTANCE.reload(); // AppConfig holds what it read before this start
        server = TestServer.start();
    }

    @After public void down() {
        server.stop();
        for (String k : KEYS) OnlineConfig.getInstance().put(k, null);
        AppConfig.INSTANCE.reload();
        AdPolicy.initialize();
    }

    static LauncherActivity start(int flags) {
        // The flags let a test simulate how Android relaunches the launcher, as
        // agreeSetsUpAndOpensMainScreen does.
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class, new Intent().addFlags(flags)).setup().get();
        // One idle after setup runs posted work, such as committing the consent dialog fragment,
        // before the test inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static View dialog(LauncherActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("CLPrivacyAgreementDialog");
        // Null when no fragment has the dialog's tag, which the tests use to assert the dialog is
        // gone.
        return f == null ? null : f.getView();
    }

    static URLSpan[] links(View d) {
        Spanned s = (Spanned) ((TextView) d.findViewById(R.id.clui_privacy_content)).getText();
        // Spans come back in text order, so [0] is the user agreement link and [1] the privacy
        // policy link.
        return s.getSpans(0, s.length(), URLSpan.class);
    }

    static String next(LauncherActivity a) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the
        // following start, or null.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test public void firstStartShowsConsent() {
        View d = dialog(start(0));
        assertEquals("隐私保护提示", ((TextView) d.findViewById(R.id.clui_privacy_title)).getText().toString());
        assertEquals(PrivacyUrls.userAgreementUrl(), links(d)[0].getURL());
        assertEquals(PrivacyUrls.privacyPolicyUrl(), links(d)[1].getURL());
        assertTrue(((TextView) d.findViewById(R.id.clui_privacy_des)).getText().toString().startsWith("如您同意此协议"));
        assertTrue(d.findViewById(R.id.clui_privacy_agree).isShown() && d.findViewById(R.id.clui_privacy_decline).isShown());
    }

    @Test public void declineWarnsThenSecondDeclineCloses() {
        LauncherActivity a = start(0);
        View decline = dialog(a).findViewById(R.id.clui_privacy_decline);
        // The first decline only shows a warning toast and leaves both the dialog and the activity
        // up. The second, once the looper runs, finishes the activity and removes the fragment.
        decline.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("再次点击不同意将退出应用"));
        assertTrue(dialog(a).isShown() && !a.isFinishing());
        decline.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(dialog(a));
    }

    @Test public void linkOpensSimpleBrowser() {
        LauncherActivity a = start(0);
        View d = dialog(a);
        // The span is clicked with the dialog view as its widget; the browser opens over the
        // launcher while the dialog stays shown.
        links(d)[1].onClick(d);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SimpleBrowseActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(PrivacyUrls.privacyPolicyUrl(), i.getStringExtra("url"));
        assertTrue(d.isShown() && !a.isFinishing());
    }

    @Test public void agreeSetsUpAndOpensMainScreen() {
        server.putOnlineParam("enable_change_skin", "1");
        server.putOnlineParam("ad_enable", "0");
        LauncherActivity a = start(0);
        // Agreeing records consent and runs setup: the checks below cover the interceptor placed
        // first on the API client, the ad channel and the skin config.
        dialog(a).findViewById(R.id.clui_privacy_agree).performClick();
        assertTrue(PrivacyAgreement.isAgreed(app));
        assertEquals(AppActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        assertTrue(ApiFactory.getClient().networkInterceptors().get(0) instanceof NetworkInterceptor);
        assertEquals("official", cn.eclicks.adstatistic.AdStatistic.getChannel());
        assertNotNull(SkinManager.config);
        // the online parameters arrive: AppConfig.reload and RemoteConfigHelper.update ran
        TestServer.waitFor(() -> AppConfig.INSTANCE.getEnableChangeSkin() && !AdPolicy.INSTANCE.getAdEnabled());
        // Once consent is stored, a new start skips the dialog and goes straight to AppActivity.
        a = start(0);
        assertNull(dialog(a));
        assertEquals(AppActivity.class.getName(), next(a));
        // Started with FLAG_ACTIVITY_BROUGHT_TO_FRONT, the launcher finishes at once and starts
        // nothing.
        a = start(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }

    @Test public void mainScreenShowsHomePage() {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity a = c.get();
        FragmentManager fm = a.getSupportFragmentManager();
        WebView w = fm.findFragmentById(R.id.container).requireView().findViewById(R.id.WebEngine);
        // The home URL begins with the server's base URL, so the page address follows the
        // configured server.
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(server.getBaseUrl() + "h5/home"));
        // keyboard hidden on pause
        View nav = a.getToolbar().getChildAt(1);
        shadowOf(a).setCurrentFocus(nav);
        a.showKeyBoard(nav);
        c.pause();
        assertFalse(shadowOf(a.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
        c.resume();
        // back guard: a Back within 800 ms of the previous one finishes, whatever is left to go back to
        fm.beginTransaction().addToBackStack(null).commit();
        fm.beginTransaction().addToBackStack(null).commit();
        fm.executePendingTransactions();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        a.onBackPressed();
        assertEquals(1, fm.getBackStackEntryCount());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // toolbar back finishes
        a = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Child 1 of the toolbar is the control used as the back button, as it was for focus
        // above.
        a.getToolbar().getChildAt(1).performClick();
        assertTrue(a.isFinishing());
    }

    @Test public void skinFromAppConfig() {
        // online parameters that arrive after initSkin: reload -> refreshSkinConfig
        server.putOnlineParam("global_change_skin", "true");
        server.putOnlineParam("default_skin_prefix", "night");
        PrivacyAgreement.setAgreed(app);
        start(0);
        SkinManager.Config c = SkinManager.config;
        assertTrue(c.isReleaseMode());
        // Only the launcher is excluded from skinning.
        assertEquals(Set.of(LauncherActivity.class.getName()), c.getIgnoredActivities());
        assertEquals("zcttlandroid", c.getAppKey());
        assertEquals(R.mipmap.ic_launcher, c.getIconRes());
        // The config object was read before the parameters arrived, so it must change in place.
        TestServer.waitFor(() -> c.isGlobalChangeSkin());
        assertEquals("night", c.getDefaultSkinPrefix());
        // a debug channel runs the skin library outside release mode
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "debug");
        app.onCreate();
        start(0);
        assertFalse(SkinManager.config.isReleaseMode());
    }

    @Test public void wakeUpReportReachesServer() throws Exception {
        // Device ID "86" is the source of the oiid value checked below.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("86");
        PrivacyAgreement.setAgreed(app);
        start(0);
        // Six seconds of looper time reaches the default report delay. The later sleep and idle
        // give any second report time to show up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        TestServer.waitFor(() -> server.getWakeUpReports().size() == 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getWakeUpReports().size()); // one report per start
        AppServer.WakeUpReport r = server.getWakeUpReports().get(0);
        JsonObject d = JsonParser.parseString(r.data).getAsJsonObject();
        // r.time is in seconds and must be within 2 of now.
        assertEquals(System.currentTimeMillis() / 1000, r.time, 2);
        assertEquals(TddIdProvider.getTddId(), d.get("tddid").getAsString());
        assertEquals(SndIdProvider.getSndId(), d.get("sndid").getAsString());
        assertEquals(DeviceUtils.getSmsId(), d.get("smsid").getAsString());
        assertEquals("ODY%3D", d.get("oiid").getAsString()); // Base64 "ODY=", URL-encoded
        assertFalse(d.get("smdid").getAsString().isEmpty());
    }

    @Test public void biddingByLastDigitOfDeviceUuid() {
        PrivacyAgreement.setAgreed(app);
        start(0);
        StringProvider p = cn.eclicks.adstatistic.AdStatistic.getBiddingProvider();
        SharedPreferences prefs = app.getSharedPreferences("cl_device", 0);
        // Each row pairs a stored cl_device_uuid with the value the provider must return. The
        // provider is read again after each commit, and an all-letter UUID and a non-UUID string
        // both give null.
        String[][] cases = {{"00000000-0000-0000-0000-00000000004a", "bidding"},
                {"00000000-0000-0000-0000-00000000007b", null}, {"aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa", null},
                {"no uuid", null}};
        for (String[] c : cases) {
            prefs.edit().putString("cl_device_uuid", c[0]).commit();
            // The UUID is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], p.get());
        }
    }
}
