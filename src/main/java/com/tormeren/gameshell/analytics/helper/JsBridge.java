package com.tormeren.gameshell.analytics.helper;

import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.tormeren.gameshell.CustomApplication;
import com.tormeren.gameshell.web.BrowserFragment;
import com.tormeren.gameshell.web.SchemeRouter;
import com.chelun.support.clwebview.CLWebView;
import com.chelun.support.clwebview.JsResult;

/**
 * The page's generic bridge calls (action / query / command) and the app links the page opens.
 * Results go back to the page on the main thread, through the page's root view.
 */
public class JsBridge {

    private final FrameLayout container;
    private final CLWebView webView;
    private final BrowserFragment fragment;

    public JsBridge(FrameLayout container, CLWebView webView, BrowserFragment fragment) {
        this.container = container;
        this.webView = webView;
        this.fragment = fragment;
    }

    /** True when the uri is one of the app's own links and was opened in the app. */
    public boolean shouldIntercept(Uri uri) {
        // Uses the fragment's activity at the moment of the call.
        return SchemeRouter.handle(fragment.getActivity(), uri);
    }

    /** An action the page asks for without naming one the app knows: answered as unsupported. */
    public void handleAction(JsResult result) {
        unsupported(result);
    }

    /** The page asks about the client: os, app version and channel. */
    public void handleQuery(JsResult result) {
        // 1 marks success and -1 an unsupported call in every result sent back.
        result.setResult(1);
        result.putString("os", "android");
        result.putString("appVersion", CustomApplication.getAppVersion());
        result.putString("channel", CustomApplication.getChannel());
        send(result);
    }

    /** Commands on the page itself: close, back, reload. */
    public void handleCommand(String command, JsResult result) {
        // Names must match exactly. A null or unknown command is answered as unsupported.
        if ("close".equals(command)) {
            fragment.finishActivity();
        } else if ("back".equals(command)) {
            fragment.goBackOrFinish();
        } else if ("reload".equals(command)) {
            webView.reload();
        } else {
            unsupported(result);
            // Return so that an unsupported command is not answered a second time.
            return;
        }
        // Success is answered as soon as the command has been started, not when it has finished.
        result.setResult(1);
        send(result);
    }

    /** The bridge starts no activity for a result, so there is nothing of its own to handle. */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void unsupported(JsResult result) {
        result.setResult(-1);
        result.setMessage("不支持的调用");
        send(result);
    }

    private void send(JsResult result) {
        // View.post runs sendResult on the main thread, whichever thread the bridge was called on.
        container.post(() -> webView.sendResult(result));
    }
}
