// Stand-in for the push SDK's configuration (push is not rebuilt): keeps the context and channel the
// builder is given.
package com.chelun.support.OooO0Oo;

import android.content.Context;

public class OooOOO {

    private final Context context;
    private final String channel;

    private OooOOO(Context context, String channel) {
        this.context = context;
        this.channel = channel;
    }

    /** The builder of the push configuration. */
    public static class OooO0O0 {
        private final Context context;
        private String channel;

        public OooO0O0(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Sets the channel. */
        public OooO0O0 OooOO0(String channel) {
            this.channel = channel;
            return this;
        }

        /** Builds the configuration. */
        public OooOOO OooO0oo() {
            return new OooOOO(context, channel);
        }
    }
}
