// Stand-in for the ad-statistics SDK's configuration (not rebuilt): keeps what its Builder is
// given — the application, a key, the app name and the value providers.
package cn.eclicks.adstatistic;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdStatisticConfig {

    private final Context application;
    private final String key;
    private final String appName;
    private final Map<String, ValueProvider> providers;

    private AdStatisticConfig(Builder builder) {
        this.application = builder.application;
        this.key = builder.key;
        this.appName = builder.appName;
        this.providers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.providers));
    }

    /** The builder of the statistics configuration. */
    public static class Builder {
        private Context application;
        private String key;
        private String appName;
        private final Map<String, ValueProvider> providers = new LinkedHashMap<>();

        public Builder setApplication(Context application) {
            this.application = application;
            return this;
        }

        public Builder OooOOO0(String key) {
            this.key = key;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder OooO(ValueProvider provider) {
            providers.put("OooO", provider);
            return this;
        }

        public Builder OooOO0o(ValueProvider provider) {
            providers.put("OooOO0o", provider);
            return this;
        }

        public Builder OooOOO(ValueProvider provider) {
            providers.put("OooOOO", provider);
            return this;
        }

        public Builder OooOOOO(ValueProvider provider) {
            providers.put("OooOOOO", provider);
            return this;
        }

        /** Builds the configuration. */
        public AdStatisticConfig build() {
            return new AdStatisticConfig(this);
        }
    }
}
