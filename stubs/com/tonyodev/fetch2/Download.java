// Replacement for Fetch2's download state as observers see it.
package com.tonyodev.fetch2;

public class Download {

    private final Request request;
    private final long downloaded;
    private final long total;

    Download(Request request, long downloaded, long total) {
        this.request = request;
        this.downloaded = downloaded;
        this.total = total;
    }

    public int getId() {
        return request.getId();
    }

    /** 0–100, or -1 when the length is unknown. */
    public int getProgress() {
        if (total <= 0) {
            return -1;
        }
        return (int) Math.min(100, downloaded * 100 / total);
    }
}
