// Stand-in for the share SDK's configuration (share is not rebuilt): keeps the context and the WeChat
// app id it is given.
package com.chelun.clshare.api;

import android.content.Context;

public class CLShareConfigure {

    private final Context context;
    private final String weChatAppId;

    private CLShareConfigure(Builder builder) {
        this.context = builder.context;
        this.weChatAppId = builder.weChatAppId;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public static class Builder {
        private final Context context;
        private String weChatAppId;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Sets the WeChat app id. */
        public Builder initWeChatConfig(String appId) {
            this.weChatAppId = appId;
            return this;
        }

        public CLShareConfigure build() {
            return new CLShareConfigure(this);
        }
    }
}
