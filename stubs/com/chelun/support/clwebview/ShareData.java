// Replacement for the WebView share data: what a page asks to share (channel empty → share panel).
package com.chelun.support.clwebview;

public class ShareData {
    /** clMessage, wxMessage, wxTimeline, qq, sina, sms; empty for the share panel. */
    public String channel;
    public String title;
    public String desc;
    public String url;
    public String imgUrl;
}
