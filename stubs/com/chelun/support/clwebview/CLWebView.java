// Replacement for the CLWebView: an android.webkit.WebView that hands the events of its own
// WebViewClient and WebChromeClient to its Host, and runs a small JavaScript bridge.
//
// The bridge (the JavaScript engine itself is the system WebView's and is not rebuilt):
// - the page calls openApi.call(method, argsJson, callbackId); the call is run on the main thread as
//   the Host method of that name, its arguments read from the JSON object by the parameter names of
//   Host (e.g. setMenu → {"text", "imageUrl", "jsFunction"}), and a JsResult carrying callbackId;
// - sendResult(result) answers the page with window.CLWebViewCallback(callbackId, {result, message, data});
// - a navigation to a URI with the scheme "clwebview" is given to Host.onOpenUri instead of loading;
// - openApi.getLoginInfo() and openApi.getCachedLocation() give the page what setLoginInfo and
//   setLocation kept (JSON);
// - notifyPageVisible/notifyPageInvisible fire the window events "pageVisible"/"pageInvisible";
// - triggerShare calls the page's window.CLWebViewShare() when it has one (the page then calls the
//   bridge's "share"); otherwise it shares the page's title and URL through Host.share.
package com.chelun.support.clwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CLWebView extends WebView {

    /** The name of the bridge object in the page. */
    public static final String JS_INTERFACE_NAME = "openApi";
    /** URIs with this scheme go to Host.onOpenUri. */
    public static final String BRIDGE_SCHEME = "clwebview";

    /** What the WebView's clients and the page's bridge calls are handed to. */
    public interface Host {
        // WebViewClient / WebChromeClient events
        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageFinished(WebView webView, String url);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error);

        /** null: handled by the host; another URL: load that instead; the same URL: load it. */
        String onOverrideUrlLoading(WebView webView, String url, boolean isRedirect);

        void onProgressChanged(WebView webView, int newProgress);

        void onReceivedTitle(WebView webView, String title);

        WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request);

        WebResourceResponse shouldInterceptUrl(WebView webView, String url);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);

        void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

        void onPermissionRequest(PermissionRequest request);

        /** A navigation to a clwebview: URI. */
        void onOpenUri(Uri uri);

        // bridge calls
        void closePage(JsResult result);

        void handleAction(String action, JsResult result);

        void shareImage(String imageUrl, String title, String desc, String callback, JsResult result);

        void closeWindow(JsResult result);

        void getUserInfo(JsResult result);

        void setRefreshing(boolean visible, JsResult result);

        void setMenu(String text, String imageUrl, String jsFunction, JsResult result);

        void setCallbackButton(String callbackName, String buttonPosition, JsResult result);

        void setTitleBarVisible(boolean visible, JsResult result);

        void getDeviceInfo(JsResult result);

        void configMenu(boolean showMenu, List<String> menuOptions, boolean isSafePage,
                        boolean isSharePage, boolean isRefreshPage);

        void getLocation(JsResult result);

        void getStatusBarHeight(JsResult result);

        void submitHtml(String url, String html, JsResult result);

        void openUrl(String url, JsResult result);

        void openApiGetToken(Uri uri);

        void handleQuery(String query, JsResult result);

        void getAppInfo(JsResult result);

        void setLabel(String label, JsResult result);

        void openFeature(String featureId, JsResult result);

        void queryCode(JsResult result);

        void saveImage(String imageUrl, String title, JsResult result);

        void openWeChatWebView(String url, JsResult result);

        void handleCommand(String command, JsResult result);

        void performAction(String actionName, JsResult result);

        void getNetworkType(JsResult result);

        void registerCallback(String callbackName, JsResult result);

        void share(JsResult result, ShareData shareData);

        void getClientInfo(JsResult result);

        void logout(JsResult result);

        void shareContent(String title, String content, String image, String url, JsResult result);

        void setTitle(String title);

        void openPurposePage(String purpose, String buttonTag, String page, String url, String city,
                             JsResult result);

        void dispatchAction(String actionName, JsResult result);

        void setSystemUiMode(String windowMode, JsResult result);

        void getLoginState(JsResult result);

        void bindPhone(JsResult result);

        void checkUpdate(JsResult result);

        void openMap(String scene, String args, String lat, String lng, JsResult result);

        void showDialog(String title, String args, JsResult result);

        void trackEvent(String category, String event);

        void listenEvent(String eventName, JsResult callback, JsResult data);

        void getSessionInfo(JsResult result);

        void requestAd(int scene, int count, JsResult result);

        void clearCache(JsResult result);

        void getPushStatus(JsResult result);

        void setPageTag(String tag, JsResult result);

        void openNewPage(String url, JsResult result);

        void submitLoginForm(String email, String password, String rememberMe, String autoLogin,
                             String agreement, String captcha, Boolean verify, JsResult result);

        void chooseImage(int source, JsResult result);

        void openMiniProgram(String appId, String path, String type, String extra, JsResult result);

        void subscribeMessage(String templateId, String scene, JsResult callback, JsResult data);

        void openScheme(String scheme, JsResult result);

        void getAdvertInfo(JsResult result);

        void login(JsResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Host host;
    private volatile Double latitude;
    private volatile Double longitude;
    private volatile String token;
    private volatile String accountId;

    public CLWebView(Context context) {
        super(context);
        init();
    }

    public CLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new HostWebViewClient());
        setWebChromeClient(new HostWebChromeClient());
        addJavascriptInterface(new Bridge(), JS_INTERFACE_NAME);
    }

    public void setEventListener(Host host) {
        this.host = host;
    }

    /** Runs a script in the page (on the main thread). */
    public static void callJs(final WebView webView, final String js) {
        if (webView == null || js == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(js, null);
                }
            });
        }
    }

    /** Runs a script in the page (on the main thread); the same as callJs. */
    public static void runJs(WebView webView, String js) {
        callJs(webView, js);
    }

    /** Answers the page's call: window.CLWebViewCallback(callbackId, {result, message, data}). */
    public void sendResult(JsResult result) {
        if (result == null) {
            return;
        }
        String id = result.getCallbackId() == null ? "null" : JSONObject.quote(result.getCallbackId());
        callJs(this, "window.CLWebViewCallback && window.CLWebViewCallback(" + id + "," + result.toJson() + ");");
    }

    /** Keeps the location the page can read with openApi.getCachedLocation(). */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Keeps the sign-in the page can read with openApi.getLoginInfo(). */
    public void setLoginInfo(String token, String accountId) {
        this.token = token;
        this.accountId = accountId;
    }

    /** Asks the page what to share (window.CLWebViewShare()); without one, shares its title and URL. */
    public void triggerShare() {
        evaluateJavascript("(function(){if(typeof window.CLWebViewShare==='function'){window.CLWebViewShare();return true;}return false;})()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (!"true".equals(value) && host != null) {
                            ShareData data = new ShareData();
                            data.title = getTitle();
                            data.url = getUrl();
                            host.share(new JsResult(null), data);
                        }
                    }
                });
    }

    public void notifyPageVisible() {
        callJs(this, "window.dispatchEvent && window.dispatchEvent(new Event('pageVisible'));");
    }

    public void notifyPageInvisible() {
        callJs(this, "window.dispatchEvent && window.dispatchEvent(new Event('pageInvisible'));");
    }

    /**
     * Runs one bridge call on this thread: the Host method named method, with the arguments of argsJson
     * (a JSON object, may be null) and a JsResult for callbackId. An unknown method is answered with
     * result -1.
     */
    public void dispatch(String method, String argsJson, String callbackId) {
        Host h = host;
        if (h == null || method == null) {
            return;
        }
        JSONObject a;
        try {
            a = argsJson == null || argsJson.isEmpty() ? new JSONObject() : new JSONObject(argsJson);
        } catch (JSONException e) {
            a = new JSONObject();
        }
        JsResult r = new JsResult(callbackId);
        switch (method) {
            case "closePage": h.closePage(r); break;
            case "handleAction": h.handleAction(nonNull(a, "action"), r); break;
            case "shareImage": h.shareImage(s(a, "imageUrl"), s(a, "title"), s(a, "desc"), s(a, "callback"), r); break;
            case "closeWindow": h.closeWindow(r); break;
            case "getUserInfo": h.getUserInfo(r); break;
            case "setRefreshing": h.setRefreshing(a.optBoolean("visible"), r); break;
            case "setMenu": h.setMenu(s(a, "text"), s(a, "imageUrl"), s(a, "jsFunction"), r); break;
            case "setCallbackButton": h.setCallbackButton(s(a, "callbackName"), s(a, "buttonPosition"), r); break;
            case "setTitleBarVisible": h.setTitleBarVisible(a.optBoolean("visible", true), r); break;
            case "getDeviceInfo": h.getDeviceInfo(r); break;
            case "configMenu":
                h.configMenu(a.optBoolean("showMenu"), list(a, "menuOptions"), a.optBoolean("isSafePage"),
                        a.optBoolean("isSharePage"), a.optBoolean("isRefreshPage"));
                break;
            case "getLocation": h.getLocation(r); break;
            case "getStatusBarHeight": h.getStatusBarHeight(r); break;
            case "submitHtml": h.submitHtml(s(a, "url"), s(a, "html"), r); break;
            case "openUrl": h.openUrl(s(a, "url"), r); break;
            case "openApiGetToken": h.openApiGetToken(Uri.parse(nonNull(a, "url"))); break;
            case "handleQuery": h.handleQuery(nonNull(a, "query"), r); break;
            case "getAppInfo": h.getAppInfo(r); break;
            case "setLabel": h.setLabel(s(a, "label"), r); break;
            case "openFeature": h.openFeature(s(a, "featureId"), r); break;
            case "queryCode": h.queryCode(r); break;
            case "saveImage": h.saveImage(s(a, "imageUrl"), s(a, "title"), r); break;
            case "openWeChatWebView": h.openWeChatWebView(s(a, "url"), r); break;
            case "handleCommand": h.handleCommand(nonNull(a, "command"), r); break;
            case "performAction": h.performAction(s(a, "actionName"), r); break;
            case "getNetworkType": h.getNetworkType(r); break;
            case "registerCallback": h.registerCallback(s(a, "callbackName"), r); break;
            case "share": {
                ShareData data = new ShareData();
                data.channel = s(a, "channel");
                data.title = s(a, "title");
                data.desc = s(a, "desc");
                data.url = s(a, "url");
                data.imgUrl = s(a, "imgUrl");
                h.share(r, data);
                break;
            }
            case "getClientInfo": h.getClientInfo(r); break;
            case "logout": h.logout(r); break;
            case "shareContent": h.shareContent(s(a, "title"), s(a, "content"), s(a, "image"), s(a, "url"), r); break;
            case "setTitle": h.setTitle(s(a, "title")); break;
            case "openPurposePage":
                h.openPurposePage(s(a, "purpose"), s(a, "buttonTag"), s(a, "page"), s(a, "url"), s(a, "city"), r);
                break;
            case "dispatchAction": h.dispatchAction(nonNull(a, "actionName"), r); break;
            case "setSystemUiMode": h.setSystemUiMode(s(a, "windowMode"), r); break;
            case "getLoginState": h.getLoginState(r); break;
            case "bindPhone": h.bindPhone(r); break;
            case "checkUpdate": h.checkUpdate(r); break;
            case "openMap": h.openMap(s(a, "scene"), s(a, "args"), s(a, "lat"), s(a, "lng"), r); break;
            case "showDialog": h.showDialog(s(a, "title"), s(a, "args"), r); break;
            case "trackEvent": h.trackEvent(s(a, "category"), s(a, "event")); break;
            case "listenEvent": h.listenEvent(s(a, "eventName"), r, new JsResult(callbackId)); break;
            case "getSessionInfo": h.getSessionInfo(r); break;
            case "requestAd": h.requestAd(a.optInt("scene"), a.optInt("count"), r); break;
            case "clearCache": h.clearCache(r); break;
            case "getPushStatus": h.getPushStatus(r); break;
            case "setPageTag": h.setPageTag(s(a, "tag"), r); break;
            case "openNewPage": h.openNewPage(s(a, "url"), r); break;
            case "submitLoginForm":
                h.submitLoginForm(s(a, "email"), s(a, "password"), s(a, "rememberMe"), s(a, "autoLogin"),
                        s(a, "agreement"), s(a, "captcha"), a.isNull("verify") ? null : a.optBoolean("verify"), r);
                break;
            case "chooseImage": h.chooseImage(a.optInt("source"), r); break;
            case "openMiniProgram": h.openMiniProgram(s(a, "appId"), s(a, "path"), s(a, "type"), s(a, "extra"), r); break;
            case "subscribeMessage": h.subscribeMessage(s(a, "templateId"), s(a, "scene"), r, new JsResult(callbackId)); break;
            case "openScheme": h.openScheme(s(a, "scheme"), r); break;
            case "getAdvertInfo": h.getAdvertInfo(r); break;
            case "login": h.login(r); break;
            default:
                r.setResult(-1);
                r.setMessage("unknown method: " + method);
                sendResult(r);
        }
    }

    private static String s(JSONObject args, String key) {
        return args.isNull(key) ? null : args.optString(key);
    }

    private static String nonNull(JSONObject args, String key) {
        return args.isNull(key) ? "" : args.optString(key);
    }

    private static List<String> list(JSONObject args, String key) {
        JSONArray array = args.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    /** The object the page sees as openApi. Its methods run on the bridge thread. */
    private class Bridge {
        @JavascriptInterface
        public void call(final String method, final String argsJson, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(method, argsJson, callbackId);
                }
            });
        }

        @JavascriptInterface
        public String getLoginInfo() {
            JSONObject json = new JSONObject();
            try {
                json.put("token", token == null ? JSONObject.NULL : token);
                json.put("accountId", accountId == null ? JSONObject.NULL : accountId);
            } catch (JSONException e) {
                return "{}";
            }
            return json.toString();
        }

        @JavascriptInterface
        public String getCachedLocation() {
            JSONObject json = new JSONObject();
            try {
                json.put("lat", latitude == null ? JSONObject.NULL : latitude);
                json.put("lng", longitude == null ? JSONObject.NULL : longitude);
            } catch (JSONException e) {
                return "{}";
            }
            return json.toString();
        }
    }

    private boolean overrideUrl(WebView view, String url, boolean isRedirect) {
        if (host == null || url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (BRIDGE_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            host.onOpenUri(uri);
            return true;
        }
        String newUrl = host.onOverrideUrlLoading(view, url, isRedirect);
        if (newUrl == null) {
            return true;
        }
        if (!newUrl.equals(url)) {
            view.loadUrl(newUrl);
            return true;
        }
        return false;
    }

    private class HostWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (host != null) {
                host.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (host != null) {
                host.onPageFinished(view, url);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (host != null) {
                host.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (host != null) {
                host.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return overrideUrl(view, request.getUrl().toString(), request.isRedirect());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrl(view, url, false);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (host != null) {
                WebResourceResponse response = host.shouldInterceptRequest(view, request);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (host != null) {
                return host.shouldInterceptUrl(view, url);
            }
            return null;
        }
    }

    private class HostWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (host != null) {
                host.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (host != null) {
                host.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (host != null) {
                return host.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return false;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (host != null) {
                host.onGeolocationPermissionsShowPrompt(origin, callback);
            } else {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (host != null) {
                host.onPermissionRequest(request);
            } else {
                request.deny();
            }
        }
    }
}
