// Stand-in for the ad SDK's click configuration (ads are not rebuilt): the builder Oooo0.OooO00o keeps
// the switches and the deep-link click config it is given; Oooo0.OooO00o.OooO00o(builder) applies it
// (keeps it as the configuration).
package com.chelun.support.ad.business.utils;

public class Oooo0 {

    private static OooO00o config;

    /** The builder of the click configuration. */
    public static class OooO00o {
        private boolean switchA;
        private boolean switchB;
        private boolean switchC;
        private String clickConfig;

        /** Applies the configuration. */
        public static void OooO00o(OooO00o builder) {
            Oooo0.config = builder;
        }

        public OooO00o OooOO0(boolean value) {
            this.switchA = value;
            return this;
        }

        public OooO00o OooO(boolean value) {
            this.switchB = value;
            return this;
        }

        public OooO00o OooOO0O(boolean value) {
            this.switchC = value;
            return this;
        }

        /** The video deep-link click config (an online parameter; may be null). */
        public OooO00o OooO0oo(String clickConfig) {
            this.clickConfig = clickConfig;
            return this;
        }
    }
}
