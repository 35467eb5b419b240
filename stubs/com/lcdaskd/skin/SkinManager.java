// Stand-in for the skin library and its skin server (not rebuilt): keeps the application and the
// Config it is given; SkinManager.config reads the kept Config (null before init).
package com.lcdaskd.skin;

import android.app.Application;

import java.util.Set;

public class SkinManager {

    /** The Config given to {@link #init}; null before it. */
    public static Config config;

    private static Application application;

    public static void init(Application application, Config config) {
        SkinManager.application = application;
        SkinManager.config = config;
    }

    /** Told when the skin changes. */
    public interface OnSkinChangeListener {
        void onSkinChanged();
    }

    /** Gives a value when the library asks for it. */
    public interface ValueProvider {
        String get();
    }

    public static class Config {
        private boolean enableChangeSkin;
        private boolean defaultSkin;
        private String defaultSkinPrefix;
        private boolean globalChangeSkin;
        private boolean globalChangeStatusBarTextColour;
        private boolean forceBlackStatusBarTextColour;
        private boolean colorStatusBarView;
        private boolean releaseMode;
        private String appVersion;
        private String versionName;
        private ValueProvider skinSetNameProvider;
        private ValueProvider skinServerUrlProvider;
        private String appKey;
        private int iconRes;
        private Set<String> ignoredActivities;
        private OnSkinChangeListener skinChangeListener;

        public void setEnableChangeSkin(boolean enableChangeSkin) {
            this.enableChangeSkin = enableChangeSkin;
        }

        public void setDefaultSkin(boolean defaultSkin) {
            this.defaultSkin = defaultSkin;
        }

        public void setDefaultSkinPrefix(String defaultSkinPrefix) {
            this.defaultSkinPrefix = defaultSkinPrefix;
        }

        public String getDefaultSkinPrefix() {
            return defaultSkinPrefix;
        }

        public void setGlobalChangeSkin(boolean globalChangeSkin) {
            this.globalChangeSkin = globalChangeSkin;
        }

        public boolean isGlobalChangeSkin() {
            return globalChangeSkin;
        }

        public void setGlobalChangeStatusBarTextColour(boolean globalChangeStatusBarTextColour) {
            this.globalChangeStatusBarTextColour = globalChangeStatusBarTextColour;
        }

        public void setForceBlackStatusBarTextColour(boolean forceBlackStatusBarTextColour) {
            this.forceBlackStatusBarTextColour = forceBlackStatusBarTextColour;
        }

        public void setColorStatusBarView(boolean colorStatusBarView) {
            this.colorStatusBarView = colorStatusBarView;
        }

        public void setReleaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
        }

        public boolean isReleaseMode() {
            return releaseMode;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public void setSkinSetNameProvider(ValueProvider skinSetNameProvider) {
            this.skinSetNameProvider = skinSetNameProvider;
        }

        public void setSkinServerUrlProvider(ValueProvider skinServerUrlProvider) {
            this.skinServerUrlProvider = skinServerUrlProvider;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIgnoredActivities(Set<String> ignoredActivities) {
            this.ignoredActivities = ignoredActivities;
        }

        public Set<String> getIgnoredActivities() {
            return ignoredActivities;
        }

        public void setSkinChangeListener(OnSkinChangeListener skinChangeListener) {
            this.skinChangeListener = skinChangeListener;
        }
    }
}
