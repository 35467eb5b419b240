// Replacement for Fetch2's configuration: how many downloads run at once, and the OkHttp
// downloader (a plain OkHttpClient when none is set).
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import okhttp3.OkHttpClient;

public class FetchConfiguration {

    private final int concurrentLimit;
    private final OkHttpDownloader httpDownloader;

    private FetchConfiguration(Builder builder) {
        this.concurrentLimit = builder.concurrentLimit;
        // With no downloader set, Fetch2 uses an HttpURLConnection downloader, not OkHttp.
        this.httpDownloader = builder.httpDownloader != null
                ? builder.httpDownloader : new OkHttpDownloader(new OkHttpClient());
    }

    public int getConcurrentLimit() {
        return concurrentLimit;
    }

    public OkHttpDownloader getHttpDownloader() {
        return httpDownloader;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private OkHttpDownloader httpDownloader;

        /** The context is not needed here: downloads go to the request's file. */
        public Builder(Context context) {
        }

        /** How many downloads run at once (at least 1). */
        public Builder setDownloadConcurrentLimit(int limit) {
            // Fetch2 throws on a negative limit.
            this.concurrentLimit = Math.max(1, limit);
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.httpDownloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
