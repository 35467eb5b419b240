package com.tormeren.gameshell.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the requests an ad zone's page makes (the page of extra_zone_id with its analytics script):
 * each one is counted with EventTracker under the zone and kept here.
 */
public final class ZoneReporter {

    private static final List<String[]> reports = new ArrayList<>();

    private ZoneReporter() {
    }

    public static void reportEvent(Context context, String zoneId, String pageUrl, String method, String url) {
        synchronized (reports) {
            reports.add(new String[]{zoneId, pageUrl, method, url});
        }
        EventTracker.onEvent(context, "zone_request", zoneId);
    }

    /** The reports so far, oldest first: {zoneId, pageUrl, method, url}. */
    public static List<String[]> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
