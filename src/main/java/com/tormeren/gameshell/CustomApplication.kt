package com.tormeren.gameshell

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

/**
 * The app's Application (manifest android:name). Keeps the app instance and the values the rest of
 * the code reads: the channel (manifest meta-data CHANNEL), the version name and the environment.
 */
class CustomApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first. app is lateinit, so reading app, instance or getContext() before this line
        // throws.
        app = this
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        // No meta-data, or no CHANNEL key in it, keeps DEFAULT_CHANNEL.
        channel = metaData?.getString("CHANNEL") ?: DEFAULT_CHANNEL
        // versionName can be null; the version is then the empty string.
        appVersion = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    }

    companion object {
        private const val DEFAULT_CHANNEL = "official"

        @JvmStatic
        lateinit var app: CustomApplication
            private set

        @JvmStatic
        val instance: CustomApplication
            get() = app

        @JvmStatic
        var channel: String = DEFAULT_CHANNEL
            private set

        @JvmStatic
        var appVersion: String = ""
            private set

        /**
         * 1 = production, 2 = test environment (SSL errors proceed, SDK debug flags). The one setting
         * is the system property `app.environment`, read on each use.
         */
        @JvmStatic
        val environment: Int
            get() = System.getProperty("app.environment")?.toIntOrNull() ?: 1

        @JvmStatic
        fun getContext(): Context = app
    }
}
