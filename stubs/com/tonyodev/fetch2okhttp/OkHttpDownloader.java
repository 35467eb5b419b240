// Replacement for Fetch2's OkHttp downloader (fetch2okhttp): holds the OkHttp client Fetch downloads with.
package com.tonyodev.fetch2okhttp;

import okhttp3.OkHttpClient;

public class OkHttpDownloader {

    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
