// Stand-in for the ad SDK's configuration (ads are not rebuilt): keeps what its builder OooO00o_2 is
// given — the application, the app name, the debug-flag switch and the value providers by setter name.
package com.chelun.support.ad;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OooO00o {

    private final Context application;
    private final String appName;
    private final boolean flag;
    private final Map<String, ValueProvider> providers;

    private OooO00o(OooO00o_2 builder) {
        this.application = builder.application;
        this.appName = builder.appName;
        this.flag = builder.flag;
        this.providers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.providers));
    }

    /** The builder of the ad configuration. */
    public static class OooO00o_2 {
        private Context application;
        private String appName;
        private boolean flag;
        private final Map<String, ValueProvider> providers = new LinkedHashMap<>();

        public OooO00o_2 OooOo0O(Context application) {
            this.application = application;
            return this;
        }

        public OooO00o_2 OooOo0(String appName) {
            this.appName = appName;
            return this;
        }

        public OooO00o_2 Oooo0o(boolean flag) {
            this.flag = flag;
            return this;
        }

        private OooO00o_2 put(String name, ValueProvider provider) {
            providers.put(name, provider);
            return this;
        }

        public OooO00o_2 OooOo0o(ValueProvider provider) {
            return put("OooOo0o", provider);
        }

        public OooO00o_2 Oooo0O0(ValueProvider provider) {
            return put("Oooo0O0", provider);
        }

        public OooO00o_2 OooOooO(ValueProvider provider) {
            return put("OooOooO", provider);
        }

        public OooO00o_2 OooOooo(ValueProvider provider) {
            return put("OooOooo", provider);
        }

        public OooO00o_2 Oooo0o0(ValueProvider provider) {
            return put("Oooo0o0", provider);
        }

        public OooO00o_2 OooOoO(ValueProvider provider) {
            return put("OooOoO", provider);
        }

        public OooO00o_2 OooOo(ValueProvider provider) {
            return put("OooOo", provider);
        }

        public OooO00o_2 Oooo00o(ValueProvider provider) {
            return put("Oooo00o", provider);
        }

        public OooO00o_2 OooOoO0(ValueProvider provider) {
            return put("OooOoO0", provider);
        }

        public OooO00o_2 Oooo0OO(ValueProvider provider) {
            return put("Oooo0OO", provider);
        }

        public OooO00o_2 OooOoo(ValueProvider provider) {
            return put("OooOoo", provider);
        }

        public OooO00o_2 OooOoo0(ValueProvider provider) {
            return put("OooOoo0", provider);
        }

        public OooO00o_2 Oooo000(ValueProvider provider) {
            return put("Oooo000", provider);
        }

        public OooO00o_2 Oooo00O(ValueProvider provider) {
            return put("Oooo00O", provider);
        }

        public OooO00o_2 Oooo0(ValueProvider provider) {
            return put("Oooo0", provider);
        }

        public OooO00o_2 OooOoOO(ValueProvider provider) {
            return put("OooOoOO", provider);
        }

        /** Builds the configuration. */
        public OooO00o OooO00o() {
            return new OooO00o(this);
        }
    }
}
