// Stand-in for the ad SDK's entry point (ads are not rebuilt): keeps the debug flag, the configuration
// and the ad platforms it is given.
package com.chelun.support.ad;

import java.util.LinkedHashMap;
import java.util.Map;

public class OooO0OO {

    private static boolean debug;
    private static OooO00o config;
    private static final Map<String, AdPlatform> platforms = new LinkedHashMap<>();

    /** Sets the debug flag. */
    public static void OooOOO(boolean debug) {
        OooO0OO.debug = debug;
    }

    /** Initialises the SDK with its configuration. */
    public static void OooO0oo(OooO00o config) {
        OooO0OO.config = config;
    }

    /** Registers an ad platform (a platform of the same name registered again replaces the first). */
    public static synchronized void OooO0O0(AdPlatform platform) {
        platforms.put(platform.getName(), platform);
    }
}
