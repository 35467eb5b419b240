// Stand-in for the ad-statistics SDK's configuration (not rebuilt): keeps what its builder
// OooO0OO.OooO00o is given — the application, a key, the app name and the value providers.
package cn.eclicks.adstatistic;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OooO0OO {

    private final Context application;
    private final String key;
    private final String appName;
    private final Map<String, ValueProvider> providers;

    private OooO0OO(OooO00o builder) {
        this.application = builder.application;
        this.key = builder.key;
        this.appName = builder.appName;
        this.providers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.providers));
    }

    /** The builder of the statistics configuration. */
    public static class OooO00o {
        private Context application;
        private String key;
        private String appName;
        private final Map<String, ValueProvider> providers = new LinkedHashMap<>();

        public OooO00o OooOO0O(Context application) {
            this.application = application;
            return this;
        }

        public OooO00o OooOOO0(String key) {
            this.key = key;
            return this;
        }

        public OooO00o OooOO0(String appName) {
            this.appName = appName;
            return this;
        }

        public OooO00o OooO(ValueProvider provider) {
            providers.put("OooO", provider);
            return this;
        }

        public OooO00o OooOO0o(ValueProvider provider) {
            providers.put("OooOO0o", provider);
            return this;
        }

        public OooO00o OooOOO(ValueProvider provider) {
            providers.put("OooOOO", provider);
            return this;
        }

        public OooO00o OooOOOO(ValueProvider provider) {
            providers.put("OooOOOO", provider);
            return this;
        }

        /** Builds the configuration. */
        public OooO0OO OooO00o() {
            return new OooO0OO(this);
        }
    }
}
