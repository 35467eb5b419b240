// Replacement for the obfuscated page tracker Oooo0: keeps the name of the page last shown.
package com.chelun.support.clutils.utils;

public final class Oooo0 {

    private static volatile String currentPage;

    private Oooo0() {
    }

    /** Records the current page name. */
    public static void OooO0o(String pageName) {
        currentPage = pageName;
    }
}
