package com.tormeren.gameshell.component.share.model;

import com.chelun.support.clwebview.JsResult;
import com.chelun.support.clwebview.ShareData;

import java.util.List;

/**
 * What the share panel of a page shares: the page's image, title and the link to share, the data
 * the page gave for its latest share call, the JsResult waiting for that share's outcome, and the
 * menu items the page allows (null: all).
 */
public class ShareMenuConfig {

    /**
     * These three stay fixed for the page. The share data, pending result and menu items change
     * with each call from the page.
     */
    private final String imageUrl;
    private final String title;
    private final String shareUrl;
    /**
     * Each setJsResult replaces it, so only the latest share call's result is kept.
     */
    private JsResult pendingResult;
    private ShareData shareData;
    /**
     * null allows every channel; an empty list allows none (ShareHelper.showPanel).
     */
    private List<String> menuItems;

    /** url is the page's address, shareUrl the link shared for it. */
    public ShareMenuConfig(String imageUrl, String title, String url, String shareUrl) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.shareUrl = shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setJsResult(JsResult result) {
        this.pendingResult = result;
    }

    /** The JsResult stored by setJsResult, answered when the share ends. */
    public JsResult getPendingResult() {
        return pendingResult;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public ShareData getShareData() {
        return shareData;
    }

    public void setMenuItems(List<String> menuItems) {
        this.menuItems = menuItems;
    }

    public List<String> getMenuItems() {
        return menuItems;
    }
}
