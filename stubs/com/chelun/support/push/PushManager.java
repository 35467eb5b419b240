// Stand-in for the push SDK's manager (push is not rebuilt): keeps the configuration it is given.
package com.chelun.support.push;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushConfig config;

    /** The manager. */
    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Initialises push with the configuration. */
    public void init(PushConfig config) {
        this.config = config;
    }
}
