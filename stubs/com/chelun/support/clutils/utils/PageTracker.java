// Replacement for the page tracker: keeps the name of the page last shown.
package com.chelun.support.clutils.utils;

public final class PageTracker {

    private static volatile String currentPage;

    private PageTracker() {
    }

    /** Records the current page name. */
    public static void setCurrentPage(String pageName) {
        currentPage = pageName;
    }
}
