// Stand-in for the ad SDK's click configuration (ads are not rebuilt): the Builder keeps
// the switches and the deep-link click config it is given; Builder.apply(builder) applies it
// (keeps it as the configuration).
package com.chelun.support.ad.business.utils;

public class AdClickConfig {

    private static Builder config;

    /** The builder of the click configuration. */
    public static class Builder {
        private boolean switchA;
        private boolean switchB;
        private boolean switchC;
        private String clickConfig;

        /** Applies the configuration. */
        public static void apply(Builder builder) {
            AdClickConfig.config = builder;
        }

        public Builder OooOO0(boolean value) {
            this.switchA = value;
            return this;
        }

        public Builder OooO(boolean value) {
            this.switchB = value;
            return this;
        }

        public Builder OooOO0O(boolean value) {
            this.switchC = value;
            return this;
        }

        /** The video deep-link click config (an online parameter; may be null). */
        public Builder setVideoDeeplinkClickConfig(String clickConfig) {
            this.clickConfig = clickConfig;
            return this;
        }
    }
}
