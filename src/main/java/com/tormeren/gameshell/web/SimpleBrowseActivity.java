/*
 * Shows one web page in a WebView. launch puts the url into an intent, and init reads the url and
 * an optional title extra, loads the page and configures the WebView. Views are read through
 * delegates that take the KProperty entries built in the static block. Once the page reports its
 * own title, it becomes the toolbar's middle title, and the back arrow finishes the screen.
 */
package com.tormeren.gameshell.web;

import kotlin.reflect.KProperty;
import kotlin.properties.ReadOnlyProperty;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormeren.gameshell.activity.BaseActivity;
import com.chelun.libraries.clui.toolbar.ClToolbar;
import com.chelun.support.clutils.utils.StatusBarUtil;
import com.chelun.support.ktx.ViewDelegates;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zaldelix.zcttl.R;

public final class SimpleBrowseActivity extends BaseActivity {

    public static final Companion Companion = new Companion(null);

    /**
     * These resolve the view with the given id when read, and both are first read in init, after
     * BaseActivity.onCreate has set the layout.
     */
    private final ReadOnlyProperty webviewDelegate = ViewDelegates.Companion.bindView(this, R.id.webview);
    private final ReadOnlyProperty navigationBarDelegate = ViewDelegates.Companion.bindView(this, R.id.navigationBar);

    static final KProperty<Object>[] delegates;

    static {
        // Index 0 describes webview and index 1 navigationBar, and each getter passes the matching
        // entry to its delegate.
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl webviewProperty = new PropertyReference1Impl(SimpleBrowseActivity.class, "webview", "getWebview()Landroid/webkit/WebView;", 0);
        Reflection.property1(webviewProperty);
        properties[0] = webviewProperty;
        PropertyReference1Impl navigationBarProperty = new PropertyReference1Impl(SimpleBrowseActivity.class, "navigationBar", "getNavigationBar()Lcom/chelun/libraries/clui/toolbar/ClToolbar;", 0);
        Reflection.property1(navigationBarProperty);
        properties[1] = navigationBarProperty;
        delegates = properties;
    }

    private WebView getWebview() {
        return (WebView) webviewDelegate.getValue(this, delegates[0]);
    }

    private ClToolbar getNavigationBar() {
        return (ClToolbar) navigationBarDelegate.getValue(this, delegates[1]);
    }

    public static final ClToolbar getNavigationBarOf(SimpleBrowseActivity activity) {
        return activity.getNavigationBar();
    }

    @SensorsDataInstrumented
    private static final void onNavigationClick(SimpleBrowseActivity activity, View view) {
        activity.finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on every resume, this replaces BaseActivity's listener on the same toolbar;
        // both finish the screen and record the click.
        getNavigationBar().setNavigationOnClickListener(view -> onNavigationClick(this, view));
    }

    @Override
    protected void init() {
        // getToolbar and getNavigationBar both resolve R.id.navigationBar, so they address the
        // same toolbar.
        getToolbar().setNavigationIcon(R.drawable.icon_generic_back_btn);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.main_blue));
        StatusBarUtil.setDarkMode(this, true);
        getToolbar().setDividerVisibility(View.GONE);

        String title = getIntent().getStringExtra("title");

        String url = getIntent().getStringExtra("url");

        // A missing or blank title extra leaves the title for onReceivedTitle to fill from the
        // page.
        if (!(title == null || StringsKt.isBlank(title))) {
            getNavigationBar().setTitle(title);
        }

        // With no url extra nothing loads, but the settings below are still applied.
        if (url != null) {
            WebView webView = getWebview();
            webView.loadUrl(url);
            // Reports the loaded url to the analytics SDK.
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }

        WebSettings settings = getWebview().getSettings();

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // An HTTPS page may not load HTTP sub-resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // The page is laid out at its own viewport width and zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // A plain WebViewClient keeps link navigation inside this WebView and does not hand it to
        // an external app.
        getWebview().setWebViewClient(new WebViewClient());

        getWebview().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Sets the middle title whenever the page reports one, so it follows in-page
                // navigation.
                getNavigationBarOf(SimpleBrowseActivity.this).setMiddleTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_browser_simple;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Puts only the url extra into the intent, so pages opened this way take their title from
         * the page.
         */
        public final void launch(Context context, String url) {
            Intrinsics.checkNotNullParameter(context, "context");

            // A null or blank url returns without starting anything.
            if (url == null || StringsKt.isBlank(url)) {
                return;
            }

            Intent intent = new Intent(context, SimpleBrowseActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }

        /**
         * Constructor form that takes an unused marker and delegates to the private one, used to
         * build the static Companion instance.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
