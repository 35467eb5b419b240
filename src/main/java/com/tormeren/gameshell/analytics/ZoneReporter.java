package com.tormeren.gameshell.analytics;

import android.content.Context;

/**
 * Reports the requests an ad zone's page makes (the page of extra_zone_id with its analytics script):
 * each one is counted with EventTracker under the zone, labelled with its method and url.
 */
public final class ZoneReporter {

    private ZoneReporter() {
    }

    /**
     * pageUrl is not in the event. A zone 7 GET gives id zone_request_7, label "GET <url>".
     */
    public static void reportEvent(Context context, String zoneId, String pageUrl, String method, String url) {
        EventTracker.onEvent(context, "zone_request_" + zoneId, method + " " + url);
    }
}
