/*
 * Hosts a configurable in-app WebView page: the fragment arguments pick the starting URL, title,
 * injected script URLs and behaviour flags, and initContent wires the toolbar, cookies, downloads,
 * sharing and a WebViewHostHandler around the CLWebView before the first load. Navigation and
 * resource requests come back through the WebViewEventListener callbacks. onUrlIntercepted runs
 * each URL through interceptUrl, which either hands it to another screen or handler or lets it
 * load with common parameters appended, and interceptRequest serves responses from CLWebViewCache.
 * Page lifecycle callbacks toggle the progress bar, error layout and close button and re-inject
 * scripts, while results of page-initiated actions such as sharing are posted back to the page on
 * the main thread through postResult. onCreateView runs initViews before initContent because
 * initContent uses the toolbar, webView, shareHelper and progressBar that initViews assigns, and
 * onDestroy tears the WebView down.
 */
package com.tormeren.gameshell.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.tormeren.gameshell.CustomApplication;
import com.tormeren.gameshell.base.BaseFragment;
import com.tormeren.gameshell.analytics.ZoneReporter;
import com.tormeren.gameshell.analytics.helper.DownloadProgressHelper;
import com.tormeren.gameshell.analytics.helper.JsBridge;
import com.tormeren.gameshell.activity.AppActivity;
import com.tormeren.gameshell.activity.BaseActivity;
import com.tormeren.gameshell.component.share.ShareHelper;
import com.tormeren.gameshell.component.share.model.ShareMenuConfig;
import com.tormeren.gameshell.utils.LinkOpener;
import com.tormeren.gameshell.widget.dialog.CommonDialogFragment;
import com.tormeren.gameshell.widget.dialog.CustomDialogFragment;
import com.tormeren.gameshell.widget.RoundProgressBar;
import com.tormeren.gameshell.widget.refresh.ChelunPtrRefresh;
import com.chelun.clshare.api.CLShare;
import com.chelun.clshare.api.CLShareListener;
import com.chelun.clshare.impl.AShareManager;
import com.chelun.clshare.impl.EnumShareChannel;
import com.chelun.libraries.clui.tips.CLToast;
import com.chelun.libraries.clui.tips.dialog.TipDialog;
import com.chelun.libraries.clui.toolbar.ClToolbar;
import com.chelun.support.ad.callback.AdLinkCallback;
import com.chelun.support.ad.model.AdDownloadModel;
import com.chelun.support.ad.utils.AdLinkUtils;
import com.chelun.support.clutils.utils.IOUtils;
import com.chelun.support.clutils.utils.LogUtils;
import com.chelun.support.clutils.utils.NetworkUtils;
import com.chelun.support.clwebview.CLWebView;
import com.chelun.support.clwebview.JsResult;
import com.chelun.support.config.OnlineConfig;
import com.chelun.support.privacy.PrivacyConsent;
import com.chelun.support.privacy.PrivacyDialog;
import com.chelun.support.webviewcache.CLWebViewCache;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldelix.zcttl.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import lib.location.core.data.cache.LocationCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as both the WebView event listener and the host activity's fragment callback. initContent
 * registers this instance on WebViewHostHandler, so page events, downloads, image picks and
 * activity results all meet here.
 */
@SuppressWarnings("deprecation")
public class BrowserFragment extends BaseFragment implements WebViewHostHandler.WebViewEventListener, CommonBrowserActivity.FragmentCallback {

    /**
     * Bound to the main looper, so results and share triggers posted from any thread run on the UI
     * thread after the current callback has returned.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ChelunPtrRefresh refreshView;
    private CLWebViewCache webCache;
    private JsBridge bridge;
    private WebViewHostHandler jsBridge;
    private DownloadProgressHelper downloadHelper;
    private Map<String, String> lbsParams = new HashMap<>();
    private PageFinishedListener pageFinishedListener;
    /**
     * Set in onPageFinished and cleared in onPageStarted. onResume reads it so that page
     * visibility is only signalled once a page has fully loaded.
     */
    private boolean pageLoaded;
    /**
     * Cached across view recreation, so onCreateView inflates and initialises this fragment
     * instance only once and then returns the same view tree.
     */
    private View rootView;

    private Context context;
    private CLWebView webView;
    private ShareHelper shareHelper;


    private ProgressBar progressBar;
    private View errorLayout;
    private View reloadButton;
    private View closeButton;
    private ClToolbar toolbar;
    /**
     * One instance is shared by shareHelper and jsBridge. It carries the pending JsResult that the
     * share listener completes.
     */
    private ShareMenuConfig shareMenuConfig;
    private String newsTitle;
    private String newsUrl;
    private String injectJs;
    private String zoneId;
    private String analyticsJs;
    private int extraType;
    private int extraJump;
    /**
     * Defaults to true when the argument is absent. When false, onProgressChanged leaves the bar
     * untouched and initContent hides it.
     */
    private boolean progressEnabled = true;
    /**
     * Stays null when the online config value is "0", which means interceptUrl blocks no scheme.
     */
    private String[] schemeBlackList;


    /**
     * Called for every resource request from interceptRequest. It reports only when both the zone
     * id and the analytics script were passed in the arguments, and it passes the page's starting
     * URL together with the request's method and URL.
     */
    private void reportZoneEvent(String method, String url) {
        if (TextUtils.isEmpty(zoneId) || TextUtils.isEmpty(analyticsJs)) {
            return;
        }
        ZoneReporter.reportEvent(context, zoneId, newsUrl, method, url);
    }

    /**
     * When the URL carries cl_party_name and the fragment is attached, this shows the consent
     * dialog and returns whatever UrlUtils.removeQueryParameter yields for that key. If that
     * result is empty, or parsing throws, the caller gets the input URL unchanged, so loading
     * always has a URL to use.
     */
    private String resolvePartyUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String partyName = uri.getQueryParameter("cl_party_name");
            if (!TextUtils.isEmpty(partyName) && getActivity() != null) {
                showPartyDialog(url, partyName);
                String newUrl = UrlUtils.removeQueryParameter(url, "cl_party_name");
                if (TextUtils.isEmpty(newUrl)) {
                    return url;
                }
                return newUrl;
            }
        } catch (Exception e) {
            // ignore
        }
        return url;
    }

    /**
     * Consent is stored per URL, so an already agreed URL shows nothing. Declining finishes the
     * whole host activity instead of just dismissing the dialog. The require* calls throw if the
     * fragment is detached when the dialog or its buttons run.
     */
    private void showPartyDialog(String url, String partyName) {
        if (PrivacyConsent.isAgreed(requireContext(), url)) {
            return;
        }
        PrivacyDialog dialog = PrivacyDialog.Companion.newInstance(partyName);
        dialog.setPositiveListener((dialogInterface, which) -> {
            PrivacyConsent.setAgreed(requireContext(), url);
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        dialog.setNegativeListener((dialogInterface, which) -> {
            requireActivity().finish();
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        dialog.show(requireFragmentManager());
    }

    /**
     * Runs after every page finish. It builds a snippet that creates a script element referring to
     * start_loan and open_loan, which forward to a page-side __ILoan__ object, and appends it to
     * document.body.
     */
    private void injectLoanScript() {
        String javascriptFormat = "var script = document.createElement(\"script\");" +
                "script.text = " + "function start_loan(params){" +
                "           __ILoan__.start_loan(params);" +
                "       };" +
                "       function open_loan(){" +
                "           __ILoan__.open_loan();" +
                "       };" +
                "";
        String javascript = javascriptFormat + "document.body.appendChild(script);";
        CLWebView.callJs(webView, javascript);
    }

    /**
     * The bundle carries the keys that initContent reads, such as news_url, news_title,
     * extra_type, extra_jump and the script URLs.
     */
    public static BrowserFragment newInstance(Bundle argument) {
        BrowserFragment browser = new BrowserFragment();
        browser.setArguments(argument);
        return browser;
    }

    /**
     * The close button finishes the host activity outright, whatever history the WebView has,
     * unlike the back navigation handler.
     */
    private void onCloseClick(View v) {
        finishActivity();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView, so the cache already exists when loadPage
        // preloads and when the first requests are intercepted.
        webCache = new CLWebViewCache(requireContext(), this);
        webCache.setCacheStrategy(url -> {
            String cacheConfig = OnlineConfig.getInstance().getString("qcp_use_wcache_816");
            if ("0".equals(cacheConfig)) {
                return -1;
            }
            Uri uri = Uri.parse(url);
            String cacheParam = uri.getQueryParameter("cl_wcache");
            if ("0".equals(cacheParam)) {
                return -1;
            }
            String host = uri.getHost();
            if ("h5.example".equals(host)
                    || "m.example".equals(host)
                    || "1".equals(cacheParam)) {
                return 1;
            }
            return 0;
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Refreshed on every call, even when the cached root view is reused.
        context = inflater.getContext();
        if (rootView == null) {
            rootView = inflateLayout(inflater, container);
            initViews(rootView);
            initContent();
        }
        return rootView;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder();
        builder.setContent("当前网站证书不可信，是否要继续访问？");
        builder.setContentGravity(Gravity.CENTER);
        builder.setContentFontSize(16.0F);
        builder.setButtonConfirmText("");
        builder.setButtonCancelText("");
        builder.setButtonConfirmBackground(R.drawable.selector_rounded_red_btn_3);
        CustomDialogFragment dialog = builder.build();
        dialog.setConfirmListener((dialogInterface, which) -> onSslOpenBrowser(handler, dialogInterface, which));
        dialog.setCancelListener(this::onSslCancel);
        dialog.show(getChildFragmentManager());
    }

    @SensorsDataInstrumented
    private void onSslOpenBrowser(SslErrorHandler handler, DialogInterface dialog, int which) {
        // When the application environment value is anything other than 2, this opens newsUrl (the
        // fragment's starting URL) in an external viewer, or shows a toast if none resolves, and
        // then finishes. Only environment 2 calls proceed on the handler. Both paths are tracked
        // afterwards.
        if (CustomApplication.getEnvironment() != 2) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(newsUrl));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
            }
            finishActivity();
        } else {
            handler.proceed();
        }
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    @SensorsDataInstrumented
    private void onSslCancel(DialogInterface dialog, int which) {
        finishActivity();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    /**
     * Positive button handler for showPartyRedirect. It stores consent for the URL before loading
     * it, so the next onUrlIntercepted for the same URL passes the consent check instead of
     * prompting again.
     */
    @SensorsDataInstrumented
    private void onPromptLoadUrl(String url, DialogInterface dialog, int which) {
        PrivacyConsent.setAgreed(requireContext(), url);
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    /**
     * When extraType and extraJump are both 1, this first brings AppActivity forward with
     * CLEAR_TOP. It then still runs the normal back handling.
     */
    private void onBackClick(View v) {
        if (extraType == 1 && extraJump == 1) {
            Intent intent = new Intent(v.getContext(), AppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        goBackOrFinish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Unlike showPartyDialog, declining here only dismisses the dialog and the current page stays.
     * The redirect target is loaded only after the user agrees.
     */
    private void showPartyRedirect(String partyName, String url) {
        PrivacyDialog dialog = PrivacyDialog.Companion.newInstance(partyName);
        dialog.setPositiveListener((dialogInterface, which) -> {
            onPromptLoadUrl(url, dialogInterface, which);
        });
        dialog.setNegativeListener((dialogInterface, which) -> {
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        dialog.show(requireFragmentManager());
    }

    /**
     * Appends the common parameters before anything else, so both the offline error page's reload
     * button and the live load use the decorated URL. When offline nothing is loaded. Otherwise
     * the party parameter is resolved and the cache preloads before loadUrl.
     */
    private void loadPage(String url) {
        String newUrl = UrlUtils.appendCommonParams(context, url);
        if (NetworkUtils.isOffline(context)) {
            showErrorPage(newUrl);
        } else {
            String partyUrl = resolvePartyUrl(newUrl);
            if (null != webCache) {
                webCache.preload(webView, partyUrl);
            }
            webView.loadUrl(partyUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, partyUrl);
        }
    }

    /**
     * Registered as the WebView's DownloadListener. An empty content disposition is replaced by a
     * default label that is used in the toast and the dialog text. When the online config value
     * cl_disable_download_tip is "1" the download starts at once; otherwise it waits for the
     * dialog's positive button. In both paths the origin is recorded only when both the download
     * URL and the WebView's current URL are non-empty.
     */
    private void onDownloadRequest(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(contentDisposition)) {
            contentDisposition = "来自网页内容";
        }
        // Copied to a final local because contentDisposition is reassigned above, so the lambdas
        // below could not capture it.
        final String notiyTitle = contentDisposition;
        String useRaw = OnlineConfig.getInstance().getString("cl_disable_download_tip");
        if (TextUtils.equals(useRaw, "1")) {
            CLToast.showWithLayout(context, "" + notiyTitle, R.layout.widget_toast_dialog_view, R.id.tips_text);
            LinkOpener.openLink(context, url, notiyTitle);
            String fromUrl = webView.getUrl();
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fromUrl)) {
                downloadHelper.recordDownload(fromUrl, url);
            }
        } else {
            CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
            builder.setTitle("");
            builder.setContent("即将开始下载" + notiyTitle);
            builder.setPositiveText("");
            builder.setNegativeText("");
            builder.setPositiveCallback(() -> {
                CLToast.showWithLayout(context, "" + notiyTitle, R.layout.widget_toast_dialog_view, R.id.tips_text);
                LinkOpener.openLink(context, url, notiyTitle);
                String fromUrl = webView.getUrl();
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fromUrl)) {
                    downloadHelper.recordDownload(fromUrl, url);
                }
                return null;
            });
            builder.setNegativeCallback(() -> {
                return null;
            });
            builder.show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Accepts data: URLs as well as valid network URLs, and shows an error toast for anything
     * else. It returns false, so the click is not reported as consumed.
     */
    private boolean onSaveImageClick(String extra, View view, MenuItem item) {
        String url = extra;
        if (URLUtil.isDataUrl(url) || URLUtil.isValidUrl(url)) {
            LinkOpener.saveImage(view.getContext(), url, new WeakReference<>(host));
        } else {
            Toast.makeText(view.getContext(), "错误的图片地址", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Does nothing when the fragment is already detached.
     */
    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Finishes with no exit animation. interceptUrl uses it when it has just handed the URL to
     * another screen.
     */
    public void finishWithTransition() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Reads the arguments, then finishes at once if no URL was given. interceptUrl runs on the
     * starting URL before any WebView setup. If it takes the URL over, the method returns early
     * and jsBridge stays null, which goBackOrFinish and onBackPressed check for.
     */
    public void initContent() {
        Bundle extras = getArguments();
        if (extras != null) {
            newsTitle = extras.getString("news_title");
            newsUrl = extras.getString("news_url");
            extraType = extras.getInt("extra_type", 0);
            extraJump = extras.getInt("extra_jump", 0);
            injectJs = extras.getString("extra_inject_js");
            zoneId = extras.getString("extra_zone_id");
            analyticsJs = extras.getString("extra_inject_js2");
            progressEnabled = extras.getBoolean("extra_enable_progress", true);
        }
        if (extraType == 1) {
            toolbar.setMenuItemVisible(R.id.menu_browser_more, false);
        }
        if (TextUtils.isEmpty(newsUrl)) {
            finishActivity();
            return;
        }
        // Trimmed so the scheme prefix checks in interceptUrl and the URL parsing are not thrown
        // off by surrounding whitespace.
        newsUrl = newsUrl.trim();
        if (!TextUtils.isEmpty(newsTitle)) {
            toolbar.setMiddleTitle(newsTitle);
        }
        progressBar.setVisibility(progressEnabled ? View.VISIBLE : View.GONE);
        if (newsUrl.startsWith("")) {
            newsUrl = "http://" + newsUrl;
        }
        // Created before the early return below, so the bridge exists even when the starting URL
        // is handed elsewhere.
        bridge = new JsBridge(rootView.findViewById(R.id.root_view), webView, this);
        // checkStorage is false here. A URL that was reopened with cl_storage_tmp_value therefore
        // loads in the new screen instead of being reopened again in a loop.
        if (interceptUrl(newsUrl, true, false)) {
            return;
        }
        // Read after the initial interceptUrl, so the starting URL is never tested against the
        // block list. An empty config yields a single built-in entry, "0" leaves the list null,
        // and any other value is split on commas into scheme prefixes.
        String schemeBlackList = OnlineConfig.getInstance().getString("schema_black_list");
        if (TextUtils.isEmpty(schemeBlackList)) {
            this.schemeBlackList = new String[]{"tmall"};
        } else if (!"0".equals(schemeBlackList)) {
            this.schemeBlackList = schemeBlackList.split(",");
        }

        // Third-party cookies can only be enabled from API 21, where the per-WebView setter
        // exists.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Passes the cached coordinates to the page only when a location has been cached.
        if (LocationCache.hasLocation(context)) {
            webView.setLocation(LocationCache.getLatitude(context), LocationCache.getLongitude(context));
        }


        // Together these lay the page out at its viewport width and start zoomed out so the whole
        // width fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setDownloadListener(this::onDownloadRequest);

        // With extraJump 3, an ad link is resolved asynchronously instead of being loaded. On
        // success a new browser screen opens the download URL with extraJump 4, carrying the zone
        // id and analytics script so reporting continues, and this one finishes. On failure, or
        // for non-ad links, the original URL loads. isInactive stops either callback from acting
        // after the fragment has gone.
        if (extraJump == 3) {
            if (AdLinkUtils.isAdLink(newsUrl)) {
                toolbar.setMenuItemVisible(R.id.menu_browser_more, false);
                AdLinkUtils.resolve(newsUrl, new AdLinkCallback() {
                    @Override
                    public void onSuccess(AdDownloadModel model) {
                        if (isInactive()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CommonBrowserActivity.class);
                        intent.putExtra("news_url", model.getDownloadUrl());
                        intent.putExtra("extra_jump", 4);
                        intent.putExtra("extra_zone_id", zoneId);
                        intent.putExtra("extra_inject_js2", analyticsJs);
                        startActivity(intent);
                        finishActivity();
                    }

                    @Override
                    public void onFailure() {
                        if (isInactive()) {
                            return;
                        }
                        loadPage(newsUrl);
                    }
                });
            } else {
                loadPage(newsUrl);
            }
        } else {
            loadPage(newsUrl);
        }

        // The share listener maps each outcome onto the pending JsResult: cancel gives -2 and fail
        // gives -1. On success the result is posted as it stands, and postResult ignores a null.
        shareMenuConfig = new ShareMenuConfig(null, newsTitle, newsUrl, newsUrl);
        shareHelper.setMenuConfig(shareMenuConfig);
        shareHelper.setShareListener(new AShareManager.OnShareListener() {
            @Override
            public void shareCancel(EnumShareChannel type) {
                if (shareMenuConfig.getPendingResult() != null) {
                    JsResult result = shareMenuConfig.getPendingResult();
                    result.setResult(-2);
                    postResult(result);
                }
            }

            @Override
            public void shareFail(EnumShareChannel type) {
                CLToast.show(context.getApplicationContext(), "");
                if (shareMenuConfig.getPendingResult() != null) {
                    JsResult result = shareMenuConfig.getPendingResult();
                    result.setResult(-1);
                    postResult(result);
                }
            }

            @Override
            public void shareStart(EnumShareChannel type) {
                if (type != EnumShareChannel.TYPE_CHEYOU) {
                    CLToast.show(context.getApplicationContext(), "");
                }
            }

            @Override
            public void shareSuccess(EnumShareChannel type) {
                CLToast.show(context.getApplicationContext(), "");
                postResult(shareMenuConfig.getPendingResult());
            }
        });
        // The WebView's event listener is set last, after every collaborator has been handed to
        // jsBridge. WebView events then reach jsBridge, which reports back to this fragment.
        jsBridge = new WebViewHostHandler(this, webView, toolbar, bridge, extraType);
        jsBridge.setEventListener(this);
        jsBridge.setShareHelper(shareHelper);
        jsBridge.setShareMenuConfig(shareMenuConfig);
        jsBridge.setRefreshLayout(refreshView);
        jsBridge.setExtraInjectJs(injectJs);
        webView.setEventListener(jsBridge);
    }

    protected View inflateLayout(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        return inflater.inflate(R.layout.activity_common_browser, parent, false);
    }

    /**
     * Reuses the host BaseActivity's toolbar when there is one. Otherwise it creates a standalone
     * ClToolbar that is not part of any layout.
     */
    @SuppressLint("AddJavascriptInterface")
    protected void initViews(View rootView) {
        new TipDialog(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ClToolbar toolbar = ((BaseActivity) activity).getToolbar();
            if (toolbar != null) {
                this.toolbar = toolbar;
            } else {
                this.toolbar = new ClToolbar(context);
            }
        } else {
            this.toolbar = new ClToolbar(context);
        }
        webView = rootView.findViewById(R.id.WebEngine);
        refreshView = rootView.findViewById(R.id.ptr_view);
        errorLayout = rootView.findViewById(R.id.error_layout);
        reloadButton = rootView.findViewById(R.id.error_reload_btn);
        progressBar = rootView.findViewById(R.id.loading_bar);
        // A solid ClipDrawable registered as the android.R.id.progress layer is clipped
        // horizontally by the bar's level. With max 100 and an initial value of 5, a sliver shows
        // before the first progress callback.
        ClipDrawable progress = new ClipDrawable(new ColorDrawable(0xFF51C151), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layer = new LayerDrawable(new Drawable[] { progress });
        layer.setId(0, android.R.id.progress);
        progressBar.setProgressDrawable(layer);
        progressBar.setMax(100);
        progressBar.setProgress(5);


        // init toolbar
        toolbar.setMenuItemVisible(R.id.menu_browser_more, false);
        closeButton = LayoutInflater.from(context).inflate(R.layout.layout_toolbar_close, null);
        toolbar.addLeftView(closeButton, Gravity.START);
        closeButton.setOnClickListener(this::onCloseClick);

        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.addMenu(R.menu.common_browser_menu);
        // Share is posted to the main handler so triggerShare runs after the menu callback has
        // finished. "Open with browser" uses newsUrl, the starting URL rather than the current
        // page, and refresh reloads the WebView. Every click is reported as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            private void doShare() {
                if (webView != null) {
                    webView.triggerShare();
                }
            }

            @SensorsDataInstrumented
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.sub_menu_share) {
                    mainHandler.post(() -> doShare());
                } else if (item.getItemId() == R.id.sub_menu_open_with_browser) {
                    Uri uri = Uri.parse(newsUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "没有找到浏览器程序", Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getItemId() == R.id.sub_menu_refresh) {
                    if (webView != null) {
                        webView.reload();
                    }
                }
                SensorsDataAutoTrackHelper.trackMenuItem(item);
                return true;
            }
        });
        toolbar.setMenuItemVisible(R.id.menu_browser_more, false);

        shareHelper = new ShareHelper(getActivity());

        // checkCanDoRefresh always returns false, so the user cannot start a pull-to-refresh by
        // gesture. The layout is still handed to jsBridge in initContent.
        refreshView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });

        downloadHelper = new DownloadProgressHelper((RoundProgressBar) rootView.findViewById(R.id.download_progress));

        // Registering the WebView makes a long press call onCreateContextMenu below.
        registerForContextMenu(webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsBridge.handleActivityResult(requestCode, resultCode, data);
        bridge.handleResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        if (jsBridge != null && jsBridge.refreshEnabled) {
            CLWebView.callJs(webView, "window.CHELUN_SHOULD_INTERCEPT_GO_BACK();");

            return true;
        }
        if (webView.canGoBack()) {
            goBackOrFinish();
            if (downloadHelper.isShowing()) {
                downloadHelper.dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Priority order: showShareMenu finishes the activity, refreshEnabled defers to the page hook,
     * history goes back, and otherwise the activity finishes. Without jsBridge only the last two
     * steps apply.
     */
    public void goBackOrFinish() {
        if (jsBridge != null) {
            if (jsBridge.showShareMenu) {
                finishActivity();
            } else if (jsBridge.refreshEnabled) {
                CLWebView.callJs(webView, "window.CHELUN_SHOULD_INTERCEPT_GO_BACK();");
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finishActivity();
            }
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishActivity();
        }
    }

    /**
     * Returns true when the URL is taken over or blocked and the WebView should not load it, and
     * false for null and for http(s) URLs without the special parameters. isHierarchical is
     * checked first because getQueryParameter throws on opaque URIs such as "mailto:a@b".
     * closeSelf decides whether this screen finishes after handing the URL off.
     */
    public boolean interceptUrl(String url, boolean closeSelf, boolean checkStorage) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();
        String injectJs = null;
        if (uri.isHierarchical()) {
            injectJs = uri.getQueryParameter("cl_in_jsurl");
        }
        // A cl_in_jsurl parameter reopens the page in a new browser screen without that parameter
        // and with the value as its injected script. It returns true even when the stripped URL is
        // empty, in which case nothing is opened.
        if (!TextUtils.isEmpty(injectJs)) {
            String pageUrl = UrlUtils.removeQueryParameter(url, "cl_in_jsurl");
            if (!TextUtils.isEmpty(pageUrl)) {
                Bundle extras = new Bundle();
                extras.putString("extra_inject_js", injectJs);
                Intent intent = new Intent(context, CommonBrowserActivity.class);
                intent.putExtra("news_url", pageUrl);
                intent.putExtras(extras);
                context.startActivity(intent);
                if (closeSelf) {
                    finishWithTransition();
                }
            }
            return true;
        }

        // news tmp storage
        String tmpValue = null;
        if (uri.isHierarchical()) {
            tmpValue = uri.getQueryParameter("cl_storage_tmp_value");
        }
        // Only when checkStorage is set, a URL carrying cl_storage_tmp_value is reopened unchanged
        // in a new browser screen, carrying this screen's injected script along.
        if (checkStorage && !TextUtils.isEmpty(tmpValue)) {

            Bundle extras = new Bundle();
            if (!TextUtils.isEmpty(this.injectJs)) {
                extras.putString("extra_inject_js", this.injectJs);
            }
            Intent intent = new Intent(context, CommonBrowserActivity.class);
            intent.putExtra("news_url", url);
            intent.putExtras(extras);
            context.startActivity(intent);
            if (closeSelf) {
                finishWithTransition();
            }
            return true;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        } else {
            if (schemeBlackList != null) {
                for (String scheme : schemeBlackList) {
                    if (url.startsWith(scheme)) {
                        // intercepted scheme.
                        return true;
                    }
                }
            }
            if (SchemeRouter.handle(getActivity(), uri)) {
                if (closeSelf) {
                    finishWithTransition();
                }
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                if (closeSelf) {
                    finishActivity();
                }
            } catch (Throwable e) {
                // no activity can open this scheme
            }
        }
        return true;
    }

    @Override
    public void onImagesLoaded(@NonNull List<String> selectPhotos) {
        jsBridge.onImagePicked(selectPhotos);
    }

    @Nullable
    @Override
    public WebResourceResponse interceptResource(WebView view, String url) {
        return null;
    }

    @Override
    public String onUrlIntercepted(WebView view, String url, boolean isRedirect) {
        if (webCache != null) {
            webCache.onLoadUrl(view, url);
        }
        if (downloadHelper.isShowing()) {
            downloadHelper.dismiss();
        }
        if (interceptUrl(url, !isRedirect, true)) {
            if (2 == extraType) {
                finishActivity();
            }
            return null;
        }
        String newUrl = UrlUtils.appendCommonParams(context, url);

        // For a party URL without stored consent, a redirect returns null and waits for the dialog
        // to load it. A user navigation instead loads the stripped URL while the dialog shows.
        // Consented or ordinary URLs load with common parameters appended.
        String partyName = Uri.parse(url).getQueryParameter("cl_party_name");
        if (!TextUtils.isEmpty(partyName) && !isInactive()) {
            if (!PrivacyConsent.isAgreed(requireContext(), url)) {
                if (isRedirect) {
                    showPartyRedirect(partyName, newUrl);
                    return null;
                } else {
                    return resolvePartyUrl(newUrl);
                }
            }
        }

        return newUrl;
    }

    @TargetApi(21)
    @Nullable
    @Override
    public WebResourceResponse interceptRequest(WebView webView, WebResourceRequest request) {
        reportZoneEvent(request.getMethod(), request.getUrl().toString());
        WebResourceResponse response = interceptResource(webView, request.getUrl().toString());
        if (response == null && webCache != null) {
            response = webCache.getCachedResponse(request);
        }
        return response;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        if (progressEnabled) {
            progressBar.setProgress(progress < 5 ? 5 : progress);
            if (progress >= 99) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onImagesError(@Nullable Throwable error) {
        jsBridge.resetOnError(error);
    }


    @Override
    public void onTitleChanged(String title) {
        if (TextUtils.isEmpty(newsTitle)) {
            toolbar.setMiddleTitle(title);
        }
        injectScript();
    }

    /** Adds the injectJs script to the page once (the script id guards against a second copy). */
    private void injectScript() {
        if (!TextUtils.isEmpty(injectJs)) {
            // JSONObject.quote turns the script URL into an escaped JavaScript string literal, so
            // quotes inside it cannot end the literal early.
            String javascript = "{if(!document.querySelector('#__cl__scripttemp')){var script = document.createElement('script');script.type = 'text/javascript';script.src = " + JSONObject.quote(injectJs) + ";script.id = '__cl__scripttemp';document.getElementsByTagName('head').item(0).appendChild(script);" + " }" + "};";
            CLWebView.callJs(webView, javascript);
        }
    }

    @Override
    public void onReloadRequested() {
        jsBridge.cancelUpload();
    }

    @Override
    public void onOpenFileUri(Uri uri) {
        final String host = uri.getHost();
        final String query = uri.getLastPathSegment();
        String fragment = uri.getFragment();
        if ("".equals(host)) {
            switch (query) {
                case "openMiniProgram":
                    final JsResult result = JsResult.parse(fragment);
                    final String miniProgramId = uri.getQueryParameter("miniProgramId");
                    if (!TextUtils.isEmpty(miniProgramId)) {
                        final String appId = uri.getQueryParameter("appId");
                        String miniProgramPath = uri.getQueryParameter("miniProgramPath");
                        String type = uri.getQueryParameter("miniProgramType");
                        String miniProgramExtraData = uri.getQueryParameter("miniProgramExtraData");
                        // An absent or non-numeric miniProgramType falls back to 0.
                        int miniProgramType = 0;
                        try {
                            miniProgramType = Integer.parseInt(type);
                        } catch (Exception ex) {
                            // ignore
                        }
                        if (!TextUtils.isEmpty(appId)) {
                            IWXAPI wxapi = WXAPIFactory.createWXAPI(getContext(), "");
                            if (wxapi.isWXAppInstalled()) {
                                // 跳转小程序
                                ContentResolver contentResolver = context.getContentResolver();
                                Uri res = Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram");
                                String[] selectionArgs = new String[]{appId, miniProgramId, miniProgramPath == null ? "" : miniProgramPath, String.valueOf(miniProgramType)};
                                Cursor cursor = null;
                                try {
                                    cursor = contentResolver.query(res, null, null, selectionArgs, null);
                                    result.setResult(1);
                                    postResult(result);
                                } catch (Exception e) {
                                    result.setResult(-1);
                                    postResult(result);
                                } finally {
                                    IOUtils.closeQuietly(cursor);
                                }
                            } else {
                                result.setResult(-1);
                                postResult(result);
                            }
                        } else {
                            // Without an appId, the share library opens the program, and its
                            // listener maps complete to 1 and cancel or error to -1.
                            CLShare.getIns().doOpenWeChatProgram(requireActivity(), miniProgramId, miniProgramPath == null ? "" : miniProgramPath, miniProgramType, new CLShareListener() {
                                @Override
                                public void onCancel() {
                                    result.setResult(-1);
                                    postResult(result);
                                }

                                @Override
                                public void onComplete(@Nullable Bundle bundle) {
                                    result.setResult(1);
                                    postResult(result);
                                }

                                @Override
                                public void onError(int code, String message) {
                                    result.setResult(-1);
                                    postResult(result);
                                }
                            });
                        }
                    } else {
                        result.setResult(-1);
                        postResult(result);
                    }
                    break;
                default:
            }
        } else {
            if (bridge.shouldIntercept(uri)) {
                return;
            }
            if ("user".equals(host)) {

            }
        }
    }

    /**
     * Drops null results and posts the rest to the main looper. notifyResult re-checks webView
     * because onDestroy may have cleared it between the post and the run.
     */
    private void postResult(final JsResult result) {
        if (webView != null && result != null) {
            mainHandler.post(() -> notifyResult(result));
        }
    }

    private void notifyResult(JsResult result) {
        if (webView != null) {
            webView.sendResult(result);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        pageLoaded = false;
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        pageLoaded = true;
        if (pageFinishedListener != null) {
            pageFinishedListener.onPageFinished();
        }
        injectScript();
        if (!TextUtils.isEmpty(analyticsJs)) {
            StringBuilder javascript = new StringBuilder();
            javascript.append("{if('undefined' == typeof(window.__CL__analy_scriptTemp)){").append("window.__CL__analy_scriptTemp = 'temp';").append("var script = document.createElement('script');").append("script.type = 'text/javascript';").append("script.src = '").append(analyticsJs).append("';").append("document.getElementsByTagName('head').item(0).appendChild(script);").append(" }").append("};");
            CLWebView.callJs(view, javascript.toString());
        }

        injectLoanScript();

        // Shows the close button once there is history and the host is not AppActivity. Nothing
        // here hides it again.
        if (webView.canGoBack() && !(getActivity() instanceof AppActivity)) {
            closeButton.setVisibility(View.VISIBLE);
        }
        // Signals visibility only when part of the WebView is actually on screen, matching the
        // check in onResume.
        if (isWebViewVisible()) {
            webView.notifyPageVisible();
        }
    }

    /**
     * getGlobalVisibleRect reports true when any part of the view is visible on screen.
     */
    boolean isWebViewVisible() {
        Rect rect = new Rect();
        return webView.getGlobalVisibleRect(rect);
    }

    /**
     * Loads a blank page behind the error layout so stale content is not shown. Each call replaces
     * the reload button's listener with one for this URL, and the reload does not check
     * connectivity again.
     */
    void showErrorPage(final String url) {
        errorLayout.setVisibility(View.VISIBLE);

        webView.removeAllViews();
        webView.loadUrl("about:blank");
        SensorsDataAutoTrackHelper.loadUrl2(webView, "about:blank");
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                webView.removeJavascriptInterface("openApi");
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.loadUrl("about:blank");
                SensorsDataAutoTrackHelper.loadUrl2(webView, "about:blank");
                webView.clearHistory();
                webView.clearCache(true);
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            LogUtils.logThrowable(e);
        }

        if (jsBridge != null) {
            jsBridge.dismissLoading();
        }

        if (downloadHelper != null) {
            downloadHelper.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.notifyPageInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null && pageLoaded && isWebViewVisible()) {
            webView.notifyPageVisible();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        WebView.HitTestResult result = webView.getHitTestResult();
        final String extra = result.getExtra();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            MenuItem item = menu.add(0, 1, 0, "");
            item.setOnMenuItemClickListener(menuItem -> onSaveImageClick(extra, v, menuItem));
        }
    }

    /**
     * Called from onPageFinished each time a page finishes loading, when a listener is set.
     */
    public interface PageFinishedListener {
        void onPageFinished();
    }
}
