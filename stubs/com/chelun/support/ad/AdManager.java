// Stand-in for the ad SDK's entry point (ads are not rebuilt): keeps the debug flag, the configuration
// and the ad platforms it is given.
package com.chelun.support.ad;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdManager {

    private static boolean debug;
    private static AdConfig config;
    private static final Map<String, AdPlatform> platforms = new LinkedHashMap<>();

    /** Sets the debug flag. */
    public static void setDebug(boolean debug) {
        AdManager.debug = debug;
    }

    /** Initialises the SDK with its configuration. */
    public static void init(AdConfig config) {
        AdManager.config = config;
    }

    /** Registers an ad platform (a platform of the same name registered again replaces the first). */
    public static synchronized void registerPlatform(AdPlatform platform) {
        platforms.put(platform.getName(), platform);
    }
}
