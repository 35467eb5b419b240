// Stand-in for the ad SDK's configuration (ads are not rebuilt): keeps what its builder (Builder) is
// given — the application, the app name, the debug-flag switch and the value providers by setter name.
package com.chelun.support.ad;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdConfig {

    private final Context application;
    private final String appName;
    private final boolean flag;
    private final Map<String, ValueProvider> providers;

    private AdConfig(Builder builder) {
        this.application = builder.application;
        this.appName = builder.appName;
        this.flag = builder.flag;
        this.providers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.providers));
    }

    /** The builder of the ad configuration. */
    public static class Builder {
        private Context application;
        private String appName;
        private boolean flag;
        private final Map<String, ValueProvider> providers = new LinkedHashMap<>();

        public Builder setApplication(Context application) {
            this.application = application;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder Oooo0o(boolean flag) {
            this.flag = flag;
            return this;
        }

        private Builder put(String name, ValueProvider provider) {
            providers.put(name, provider);
            return this;
        }

        public Builder OooOo0o(ValueProvider provider) {
            return put("OooOo0o", provider);
        }

        public Builder Oooo0O0(ValueProvider provider) {
            return put("Oooo0O0", provider);
        }

        public Builder OooOooO(ValueProvider provider) {
            return put("OooOooO", provider);
        }

        public Builder OooOooo(ValueProvider provider) {
            return put("OooOooo", provider);
        }

        public Builder Oooo0o0(ValueProvider provider) {
            return put("Oooo0o0", provider);
        }

        public Builder OooOoO(ValueProvider provider) {
            return put("OooOoO", provider);
        }

        public Builder OooOo(ValueProvider provider) {
            return put("OooOo", provider);
        }

        public Builder Oooo00o(ValueProvider provider) {
            return put("Oooo00o", provider);
        }

        public Builder OooOoO0(ValueProvider provider) {
            return put("OooOoO0", provider);
        }

        public Builder Oooo0OO(ValueProvider provider) {
            return put("Oooo0OO", provider);
        }

        public Builder OooOoo(ValueProvider provider) {
            return put("OooOoo", provider);
        }

        public Builder OooOoo0(ValueProvider provider) {
            return put("OooOoo0", provider);
        }

        public Builder Oooo000(ValueProvider provider) {
            return put("Oooo000", provider);
        }

        public Builder Oooo00O(ValueProvider provider) {
            return put("Oooo00O", provider);
        }

        public Builder Oooo0(ValueProvider provider) {
            return put("Oooo0", provider);
        }

        public Builder OooOoOO(ValueProvider provider) {
            return put("OooOoOO", provider);
        }

        /** Builds the configuration. */
        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
