// Stand-in for the push SDK's configuration (push is not rebuilt): keeps the context and channel the
// builder is given.
package com.chelun.support.push;

import android.content.Context;

public class PushConfig {

    private final Context context;
    private final String channel;

    private PushConfig(Context context, String channel) {
        this.context = context;
        this.channel = channel;
    }

    /** The builder of the push configuration. */
    public static class Builder {
        private final Context context;
        private String channel;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Sets the channel. */
        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /** Builds the configuration. */
        public PushConfig build() {
            return new PushConfig(context, channel);
        }
    }
}
