// Stand-in for the push SDK's manager (push is not rebuilt): keeps the configuration it is given.
package com.chelun.support.OooO0Oo;

public class OooOOO0 {

    private static final OooOOO0 INSTANCE = new OooOOO0();

    private OooOOO config;

    /** The manager. */
    public static OooOOO0 OooOO0() {
        return INSTANCE;
    }

    /** Initialises push with the configuration. */
    public void OooOO0O(OooOOO config) {
        this.config = config;
    }
}
