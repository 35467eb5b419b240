// Replacement for the WebView cache: honours the cache strategy it is given per URL
// (-1 off: never stores or serves; 0 default: no cache of its own; 1 cache: preload/onLoadUrl fetch the
// URL with OkHttp in the background and keep body and content type in memory, getCachedResponse serves
// what is kept).
package com.chelun.support.webviewcache;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CLWebViewCache {

    /** Gives the cache strategy of a URL: -1 off, 0 default, 1 cache. */
    public interface Strategy {
        int strategy(String url);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private volatile Strategy strategy;
    private final Map<String, Entry> store = new ConcurrentHashMap<>();

    private static final class Entry {
        final String mimeType;
        final String encoding;
        final byte[] body;

        Entry(String mimeType, String encoding, byte[] body) {
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.body = body;
        }
    }

    public CLWebViewCache(Context context, Object owner) {
    }

    public void setCacheStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    /** The strategy for url: the given strategy's answer, 0 when none is set. */
    private int strategyOf(String url) {
        Strategy current = strategy;
        if (current == null || url == null) {
            return 0;
        }
        return current.strategy(url);
    }

    /** Before a page loads: with strategy 1 the page is fetched and kept. */
    public void preload(WebView webView, String url) {
        fetch(url);
    }

    /** When the page navigates to url: with strategy 1 it is fetched and kept. */
    public void onLoadUrl(WebView webView, String url) {
        fetch(url);
    }

    /** The kept response for a GET request whose URL has strategy 1, else null. */
    public WebResourceResponse getCachedResponse(WebResourceRequest request) {
        if (request == null || request.getUrl() == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        String url = request.getUrl().toString();
        int value = strategyOf(url);
        if (value == -1) {
            store.remove(url);
            return null;
        }
        if (value != 1) {
            return null;
        }
        Entry entry = store.get(url);
        if (entry == null) {
            return null;
        }
        return new WebResourceResponse(entry.mimeType, entry.encoding, new ByteArrayInputStream(entry.body));
    }

    private void fetch(final String url) {
        if (url == null || strategyOf(url) != 1 || store.containsKey(url)) {
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        return;
                    }
                    MediaType type = body.contentType();
                    String mimeType = type == null ? "text/html" : type.type() + "/" + type.subtype();
                    Charset charset = type == null ? null : type.charset();
                    String encoding = charset == null ? "UTF-8" : charset.name();
                    store.put(url, new Entry(mimeType, encoding, body.bytes()));
                }
            }
        });
    }
}
