/*
 * Robolectric tests for the in-app browser. Each test starts a local TestServer and launches
 * CommonBrowserActivity on a server page through open. It then drives the WebView's shadow
 * clients, the JavaScript bridge, the toolbar and the dialogs directly, and checks loaded URLs,
 * evaluated scripts, started intents, toasts and whether the activity is finishing. The main
 * looper is idled by hand after steps that post work. The teardown resets the online config keys
 * and the system property that tests set, so no test inherits another's settings.
 */
package browser;

import static org.junit.Assert.*;
import static android.app.Activity.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.chelun.clshare.api.CLShare;
import com.chelun.clshare.impl.EnumShareChannel;
import com.chelun.libraries.clui.toolbar.ClToolbar;
import com.chelun.support.clwebview.CLWebView;
import com.chelun.support.config.OnlineConfig;
import com.chelun.support.prefs.PreferenceProvider;
import com.tormeren.gameshell.activity.AppActivity;
import com.tormeren.gameshell.analytics.EventTracker;
import com.tormeren.gameshell.web.*;
import com.zaldelix.zcttl.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;

import account.core.user.auth.session.AccountManager;
import appserver.AppServer;
import testutil.TestServer;

/** Issue 7: the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The server and its base URL come from up. act and web are replaced each time open launches a
     * new activity, so the helpers always work on the most recent page.
     */
    private AppServer server;
    private String base;
    private FragmentActivity act;
    private CLWebView web;

    @Before
    public void up() throws Exception {
        server = TestServer.start();
        base = server.getBaseUrl();
        TestServer.clearFileProviderRoots();
    }

    @After
    public void down() {
        server.stop();
        // These three online config keys are the only ones the tests here set, and each is put
        // back to null. app.environment is set only by sslError.
        for (String k : "cl_disable_download_tip qcp_use_wcache_816 schema_black_list".split(" ")) cfg(k, null);
        System.clearProperty("app.environment");
    }

    // news_url without its scheme: BrowserFragment puts "http://" before every URL
    private void open(String path, Object... extras) {
        Intent i = new Intent().putExtra("news_url", base.substring(7) + path);
        // Extras come as alternating key and value pairs. Integer values become int extras, and
        // any other value is cast to String.
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            if (v instanceof Integer) i.putExtra((String) extras[k], (int) v); else i.putExtra((String) extras[k], (String) v);
        }
        // setup() takes the activity through create, start and resume, so the first page load has
        // already been requested when open returns.
        act = Robolectric.buildActivity(CommonBrowserActivity.class, i).setup().get();
        web = act.findViewById(R.id.WebEngine);
    }

    private static void cfg(String key, String value) {
        // Writes straight into the process-wide OnlineConfig instance, and down resets the keys
        // used here.
        OnlineConfig.getInstance().put(key, value);
    }

    private ShadowWebView sw() {
        return shadowOf(web);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so work posted to the main thread,
        // such as dialogs and script evaluation, takes effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastJs() {
        return sw().getLastEvaluatedJavascript();
    }

    private String js(String method, String args) {
        // Calls the bridge method as a page script would, with callback name "c". Results come
        // back as evaluated JavaScript that mentions that name, which is why assertions look for
        // ("c", in lastJs.
        web.dispatch(method, args, "c");
        idle();
        return lastJs();
    }

    private boolean nav(String url) {
        // Asks the installed WebViewClient whether it takes over this URL. true means the client
        // handled it instead of letting the WebView load it.
        return sw().getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private Intent next() {
        // Pops the next intent the activity started, or null if none is queued, so each call
        // consumes one.
        return shadowOf(act).getNextStartedActivity();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.clui_toolbar_middle_title)).getText().toString();
    }

    private Menu menu() {
        return ((ClToolbar) act.findViewById(R.id.navigationBar)).getMenu();
    }

    private static View barChild(Activity a, Predicate<View> p) {
        ViewGroup bar = a.findViewById(R.id.navigationBar);
        // Scans the toolbar's children from index 0 and returns the first one the predicate
        // accepts.
        for (int i = 0; ; i++) if (p.test(bar.getChildAt(i))) return bar.getChildAt(i);
    }

    private static void clickBack(Activity a) {
        barChild(a, c -> c instanceof ImageButton).performClick();
    }

    /**
     * Clicks the item at the given index in the most recent dialog's item list, then idles so the
     * choice is acted on.
     */
    private static void clickItem(int which) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.clui_dialog_items)).getChildAt(which).performClick();
        idle();
    }

    @Test
    public void opensPage() {
        // There are three extras: a fixed title that takes precedence over page titles, a script
        // injected by URL when the title arrives, and a second script injected when a page
        // finishes.
        open("p", "news_title", "T", "extra_inject_js", "a.js", "extra_inject_js2", "b.js");
        String url = sw().getLastLoadedUrl();
        // The page is loaded with os and app_version query parameters appended.
        assertTrue(url.startsWith(base + "p?os=android&app_version="));
        ProgressBar bar = act.findViewById(R.id.loading_bar);
        WebChromeClient chrome = sw().getWebChromeClient();
        // The loading bar follows the reported progress and hides once progress reaches 100.
        chrome.onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onReceivedTitle(web, "Page");
        assertEquals("T", title(act));
        assertTrue(lastJs().contains("script.src = \"a.js\";"));
        // onPageFinished gets a different WebView, which shows that the second script is evaluated
        // on the WebView passed in rather than the activity's own.
        WebView other = new WebView(act);
        sw().getWebViewClient().onPageFinished(other, url);
        assertTrue(shadowOf(other).getLastEvaluatedJavascript().contains("'b.js'"));

        // With no active network, the next launch loads about:blank and shows the error layout.
        // The reload button then retries the real URL.
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open("q");
        assertEquals("about:blank", sw().getLastLoadedUrl());
        assertEquals(View.VISIBLE, act.findViewById(R.id.error_layout).getVisibility());
        act.findViewById(R.id.error_reload_btn).performClick();
        assertTrue(sw().getLastLoadedUrl().startsWith(base + "q?os=android"));
        // Without news_title, the toolbar follows the page's own title.
        sw().getWebChromeClient().onReceivedTitle(web, "Page");
        assertEquals("Page", title(act));
    }

    @Test
    public void interceptUrlBranches() {
        open("p");
        // cl_in_jsurl is removed from the URL, percent-decoded (%27 is a quote, %2B a plus) and
        // passed as extra_inject_js to a new browser activity, and the current activity finishes.
        assertTrue(nav("http://h.example/x?cl_in_jsurl=j.js%27%2Bx%2B%27"));
        Intent i = next();
        assertEquals("http://h.example/x", i.getStringExtra("news_url"));
        assertEquals("j.js'+x+'", i.getStringExtra("extra_inject_js"));
        assertTrue(act.isFinishing());
        FragmentActivity opened = Robolectric.buildActivity(CommonBrowserActivity.class, i).setup().get();
        WebView w = opened.findViewById(R.id.WebEngine);
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "X");
        // The reopened page injects the decoded script unchanged, quotes included.
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains("script.src = \"j.js'+x+'\";"));
        // A URL with cl_storage_tmp_value also goes to a new activity, but its query is kept
        // unchanged.
        String tmp = "http://h.example/x?cl_storage_tmp_value=1";
        assertTrue(nav(tmp));
        assertEquals(tmp, next().getStringExtra("news_url"));
        // A plain http URL stays in the same WebView and is loaded with the os parameter appended.
        nav("http://h.example/y");
        assertNull(next());
        assertTrue(sw().getLastLoadedUrl().startsWith("http://h.example/y?os=android"));
        assertTrue(nav("tmall://shop"));
        assertNull(next());
        assertTrue(nav("zcttl://web?url=http://h.example/z"));
        assertEquals("http://h.example/z", next().getStringExtra("news_url"));
        assertTrue(nav("other://x"));
        assertEquals(Uri.parse("other://x"), next().getData());

        cfg("schema_black_list", "foo");
        open("p", "extra_type", 2);
        assertTrue(nav("foo://x"));
        assertNull(next());
        assertTrue(act.isFinishing());
    }

    @Test
    public void partyConsentOncePerSite() {
        // cl_party_name brings up a consent dialog and is stripped from the first load.
        open("p?cl_party_name=Acme");
        assertFalse(sw().getLastLoadedUrl().contains("cl_party_name"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the user accepts, a page on the same host with the same party shows no new dialog
        // and keeps the parameter, with os appended after it.
        nav(base + "q?cl_party_name=Acme");
        idle();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertTrue(sw().getLastLoadedUrl().startsWith(base + "q?cl_party_name=Acme&os="));
        // A different host asks again, and declining finishes the browser.
        nav("http://other.example/?cl_party_name=B");
        idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void sslError() {
        // An array lets the anonymous handler record that proceed() was called.
        boolean[] proceeded = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { proceeded[0] = true; }
        };
        // The first pass runs with app.environment set to 2 and the second without it. proceeded
        // stays true from the first pass, so the second pass only shows, through the check after
        // the loop, that confirming without the property finishes the activity.
        System.setProperty("app.environment", "2");
        open("p");
        for (int k = 0; k < 2; k++) {
            assertFalse(act.isFinishing());
            sw().getWebViewClient().onReceivedSslError(web, handler, null);
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
            assertTrue(proceeded[0]);
            System.clearProperty("app.environment");
        }
        assertTrue(act.isFinishing());
    }

    @Test
    public void download() {
        open("p");
        // An apk download asks for confirmation first. Accepting shows the download bar, and once
        // the bar hides, the application starts an install intent with the apk MIME type.
        sw().getDownloadListener().onDownloadStart(base + "files/game.apk", "", "Game", "", 0);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.common_dialog_positive_btn).performClick();
        View bar = act.findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TestServer.waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals("application/vnd.android.package-archive", shadowOf(act.getApplication()).getNextStartedActivity().getType());

        // With the tip disabled, the bar appears at once and no new dialog shows. A toast then
        // reports that B finished downloading.
        cfg("cl_disable_download_tip", "1");
        sw().getDownloadListener().onDownloadStart(base + "files/b.zip", "", "B", "", 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle();
        assertSame(d, ShadowDialog.getLatestDialog());
        TestServer.waitFor(() -> "B下载完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void longPressSaveImage() {
        open("p");
        // The first URL is not a usable image address and produces an error toast. The data URI is
        // saved in the background, and a toast naming the save location follows.
        for (String url : new String[]{"nonsense", "data:image/png;base64,iVBORw0KGgo="}) {
            sw().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            ContextMenu menu = new ContextMenuBuilder(act);
            web.createContextMenu(menu);
            // Item id 1 is the save action added to the context menu for an image hit.
            menu.performIdentifierAction(1, 0);
        }
        assertEquals("错误的图片地址", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));
    }

    @Test
    public void toolbar() {
        // With extra_type 1, the close button appears once the page can go back. With extra_jump
        // 1, the back button starts AppActivity and also goes back one page.
        open("p", "extra_type", 1, "extra_jump", 1);
        View close = barChild(act, c -> c instanceof TextView && "关闭".equals(((TextView) c).getText().toString()));
        assertEquals(View.GONE, close.getVisibility());
        sw().setCanGoBack(true);
        sw().getWebViewClient().onPageFinished(web, "u");
        assertEquals(View.VISIBLE, close.getVisibility());
        clickBack(act);
        assertEquals(AppActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(1, sw().getGoBackInvocations());
        // Menu items map to WebView reload and to opening in an external browser, which shows a
        // toast when no browser is installed.
        menu().performIdentifierAction(R.id.sub_menu_refresh, 0);
        assertEquals(1, sw().getReloadInvocations());
        menu().performIdentifierAction(R.id.sub_menu_open_with_browser, 0);
        assertEquals("没有找到浏览器程序", ShadowToast.getTextOfLatestToast());
        menu().performIdentifierAction(R.id.sub_menu_share, 0);
        idle();
        // Share first evaluates a script, and answering it with false still shows the share
        // dialog.
        sw().getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        close.performClick();
        assertTrue(act.isFinishing());

        // A cl_ad_link page with download_url reopens the browser on that URL, raises extra_jump
        // from 3 to 4, and finishes.
        open("ad?cl_ad_link=1&download_url=http://d.example/x.apk", "extra_jump", 3);
        idle();
        Intent i = next();
        assertEquals("http://d.example/x.apk", i.getStringExtra("news_url"));
        assertEquals(4, i.getIntExtra("extra_jump", 0));
        assertTrue(act.isFinishing());
    }

    @Test
    public void javascriptHost() {
        open("p");
        js("setTitle", "{title:'H'}");
        assertEquals("H", title(act));
        // A text menu with jsFunction adds menu item 0, and selecting it calls back "c" with
        // result 1.
        js("setMenu", "{text:'Go',jsFunction:'go'}");
        menu().performIdentifierAction(0, 0);
        assertTrue(lastJs().contains("(\"c\",{\"result\":1"));
        js("setMenu", "{imageUrl:'http://i.example/a.png'}");
        assertNotNull(act.findViewById(R.id.navigation_custom_img_menu));
        js("setTitleBarVisible", "{visible:false}");
        assertEquals(View.GONE, act.findViewById(R.id.navigationBar).getVisibility());
        // getLocation returns result -1 until a location is stored in preferences, and then it
        // reports the stored city.
        assertTrue(js("getLocation", "{}").contains("\"result\":-1"));
        PreferenceProvider.getPreferences(act).edit().putString("pre_location_lat", "30").putString("pre_location_city", "X").commit();
        assertTrue(js("getLocation", "{}").contains("\"city\":\"X\""));
        assertTrue(js("getStatusBarHeight", "{}").contains("height"));
        assertTrue(js("queryCode", "{}").contains("\"code\":\"-1\""));
        // queryCode answers code -1 and openWeChatWebView answers result 2 here.
        assertTrue(js("openWeChatWebView", "{url:'http://w.example'}").contains("\"result\":2"));
        js("trackEvent", "{category:'cat',event:'ev'}");
        assertTrue(EventTracker.getEvents().contains(new kotlin.Pair<>("cat", "ev")));
        js("share", "{channel:'qq',title:'S'}");
        assertEquals(EnumShareChannel.TYPE_QQ, CLShare.getIns().getLastRequest().channel);
        nav("clwebview:///openMiniProgram#m");
        idle();
        assertTrue(lastJs().contains("(\"m\",{\"result\":-1"));
        // openApiGetToken loads nothing before sign-in and loads the given URL once an account is
        // signed in.
        js("openApiGetToken", "{url:'http://t.example'}");
        assertNotEquals("http://t.example", sw().getLastLoadedUrl());
        AccountManager.signIn(act, "tok", "7");
        js("openApiGetToken", "{url:'http://t.example'}");
        assertEquals("http://t.example", sw().getLastLoadedUrl());
        // submitHtml posts the html to the given URL, and the server records it under /form.
        js("submitHtml", "{url:'" + base + "form',html:'<b>x</b>'}");
        TestServer.waitFor(() -> "<b>x</b>".equals(server.getPostedPages().get("/form")));
        js("openNewPage", "{url:'http://n.example'}");
        assertEquals("http://n.example", next().getStringExtra("news_url"));
        // With CAMERA granted, a page's request for video capture is granted.
        shadowOf(act.getApplication()).grantPermissions("android.permission.CAMERA");
        boolean[] granted = {false};
        sw().getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] r) { granted[0] = true; }
            public void deny() { }
        });
        assertTrue(granted[0]);
        js("setRefreshing", "{visible:true}");
        assertTrue(((PtrFrameLayout) act.findViewById(R.id.ptr_view)).isRefreshing());
        js("closePage", "{}");
        assertTrue(act.isFinishing());
    }

    @Test
    public void chooseImageUploads() throws Exception {
        open("p");
        // Source 2 goes straight to a picker. The returned file is uploaded once, and the callback
        // carries an address containing picture.example.
        js("chooseImage", "{source:2}");
        File photo = new File(act.getCacheDir(), "a.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestServer.waitFor(() -> String.valueOf(lastJs()).contains("picture.example"));
        assertEquals(1, server.getUploads().size());
        // Source 1 opens the camera. Source 0 asks first, and item 0 then picks content.
        js("chooseImage", "{source:1}");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        js("chooseImage", "{source:0}");
        clickItem(0);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void fileChooserResults() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("p");
        List<Uri[]> got = new ArrayList<>();
        // show reopens the chooser in mode 0. Every answer, null included, is appended to got, so
        // indexes count chooser results.
        Runnable show = () -> sw().getWebChromeClient().onShowFileChooser(web, got::add, params(0));
        BrowserFragment f = (BrowserFragment) act.getSupportFragmentManager().findFragmentById(R.id.container);
        Uri a = Uri.parse("content://x/1"), b = Uri.parse("content://x/2");
        // Mode 1 allows several files. Item 0 starts a chooser whose wrapped intent allows
        // multiple selection, and the ClipData URIs come back in order.
        sw().getWebChromeClient().onShowFileChooser(web, got::add, params(1));
        clickItem(0);
        Intent album = shadowOf(act).getNextStartedActivityForResult().intent;
        assertTrue(((Intent) album.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("i", a));
        data.getClipData().addItem(new ClipData.Item(b));
        shadowOf(act).receiveResult(album, RESULT_OK, data);
        assertArrayEquals(new Uri[]{a, b}, got.get(0));

        // Item 1 opens the camera, and a result without data returns a file URI.
        shadowOf(act.getApplication()).grantPermissions("android.permission.CAMERA");
        show.run();
        clickItem(1);
        Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(act).receiveResult(camera, RESULT_OK, null);
        assertEquals("file", got.get(1)[0].getScheme());

        // Results are then fed to the fragment directly by request code. Code 2 with data returns
        // that one URI, while code 4 cancelled and code 3 without data each return null.
        show.run();
        f.onActivityResult(2, RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[]{a}, got.get(2));
        show.run();
        f.onActivityResult(4, RESULT_CANCELED, null);
        show.run();
        f.onActivityResult(3, RESULT_OK, null);
        // The callback has already been answered, so this late result adds nothing, and got ends
        // with exactly two nulls.
        f.onActivityResult(1, RESULT_OK, new Intent().setData(a));
        assertEquals(Arrays.asList(null, null), got.subList(3, got.size()));
    }

    /**
     * Only getMode matters to these tests, and the other parameters are null or false.
     */
    private static WebChromeClient.FileChooserParams params(int mode) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void setSystemUiModeCases() {
        open("p");
        View decor = act.getWindow().getDecorView();
        // These are the expected decor flags for windowMode 1 to 4 in order: fullscreen, none,
        // none, light status bar.
        int[] flags = {View.SYSTEM_UI_FLAG_FULLSCREEN, 0, 0, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR};
        for (int mode = 1; mode <= 4; mode++) {
            assertTrue(js("setSystemUiMode", "{windowMode:'" + mode + "'}").contains("\"ok\",\"data\":{\"code\":1}"));
            assertEquals(flags[mode - 1], decor.getSystemUiVisibility());
        }
        // An unknown mode gets an error message with code -1.
        assertTrue(js("setSystemUiMode", "{windowMode:'9'}").contains("\"无法识别的类型\",\"data\":{\"code\":-1}"));
    }

    @Test
    public void configMenuOptions() {
        open("p");
        // showMenu and menuOptions decide which items are visible. isRefreshPage makes the back
        // key ask the page first through the intercept script.
        js("configMenu", "{showMenu:true,menuOptions:['menu:refresh','menu:share:qq'],isRefreshPage:true}");
        assertVisible(true, false, true, true);
        act.onBackPressed();
        assertEquals("window.CHELUN_SHOULD_INTERCEPT_GO_BACK();", lastJs());
        // Without showMenu the overflow is hidden, and the listed option is still made visible.
        js("configMenu", "{menuOptions:['menu:openWithBrowser']}");
        assertVisible(false, true, false, false);
        // isSharePage together with showMenu makes every item visible.
        js("configMenu", "{showMenu:true,isSharePage:true}");
        assertVisible(true, true, true, true);
        // Here the toolbar back button finishes the activity even though the WebView could go
        // back.
        sw().setCanGoBack(true);
        clickBack(act);
        assertTrue(act.isFinishing());
    }

    private void assertVisible(boolean... v) {
        // Flags passed to assertVisible follow this order: overflow menu, open with browser,
        // refresh, share.
        int[] ids = {R.id.menu_browser_more, R.id.sub_menu_open_with_browser, R.id.sub_menu_refresh, R.id.sub_menu_share};
        for (int i = 0; i < ids.length; i++) assertEquals(v[i], menu().findItem(ids[i]).isVisible());
    }

    @Test
    public void cacheStrategy() {
        open("p");
        // Config value 0 keeps a out of the cache. cl_wcache=0 and a missing parameter skip it
        // too, so only d is stored, and only after its page has been fetched in the background.
        cfg("qcp_use_wcache_816", "0");
        nav(base + "a?cl_wcache=1");
        cfg("qcp_use_wcache_816", null);
        nav(base + "b?cl_wcache=0");
        nav(base + "c");
        nav(base + "d?cl_wcache=1");
        TestServer.waitFor(() -> cached(base + "d?cl_wcache=1"));
        assertFalse(cached(base + "a?cl_wcache=1") || cached(base + "b?cl_wcache=0") || cached(base + "c"));
    }

    private boolean cached(String url) {
        // A minimal main-frame GET request. A non-null response means the client serves this URL
        // from its cache.
        return sw().getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }) != null;
    }

    @Test
    public void simpleBrowser() {
        // SimpleBrowseActivity takes a full URL in the url extra and loads it exactly as given.
        SimpleBrowseActivity s = Robolectric.buildActivity(SimpleBrowseActivity.class, new Intent().putExtra("url", base + "s")).setup().get();
        WebView w = s.findViewById(R.id.webview);
        assertEquals(base + "s", shadowOf(w).getLastLoadedUrl());
        assertTrue(w.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
        shadowOf(w).getWebChromeClient().onReceivedTitle(w, "S");
        assertEquals("S", title(s));
        // launch ignores null and blank URLs, so only the third call starts an activity.
        for (String url : new String[]{null, " ", "http://x.example"}) SimpleBrowseActivity.Companion.launch(s, url);
        assertEquals("http://x.example", shadowOf(s).getNextStartedActivity().getStringExtra("url"));
        assertNull(shadowOf(s).getNextStartedActivity());
        clickBack(s);
        assertTrue(s.isFinishing());
    }
}
