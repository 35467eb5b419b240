// Stand-in for the ad SDK's resolved ad link (ads are not rebuilt): keeps the download URL.
package com.chelun.support.ad.model;

public class AdDownloadModel {

    private final String downloadUrl;

    public AdDownloadModel(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
