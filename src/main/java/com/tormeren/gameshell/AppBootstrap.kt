/*
 * Sends a device-identifier report some time after each activity start, and sets up the skin
 * library. registerLifecycleCallbacks posts collectAndReport to the main thread after the delay
 * from getUpdateDelay. collectAndReport fills a ReportParams with a timestamp and several
 * identifiers, then passes its JSON to reportEvent, either from the getQueryID callback or
 * directly when that call throws. initSkin registers those callbacks first, then builds and
 * installs the SkinManager config, which refreshSkinConfig later updates in place from AppConfig.
 */
package com.tormeren.gameshell

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import cn.shuzilm.core.Main

import com.tormeren.gameshell.activity.LauncherActivity
import com.tormeren.gameshell.api.ReportApi
import com.tormeren.gameshell.config.AdClickUtil
import com.tormeren.gameshell.config.ChannelUtils
import com.tormeren.gameshell.utils.ReportParams
import com.tormeren.gameshell.utils.DebugLog
import com.tormeren.gameshell.utils.DeviceUtils
import com.tormeren.gameshell.utils.SndIdProvider
import com.tormeren.gameshell.utils.ImeiEncoder
import com.tormeren.gameshell.utils.TddIdProvider
import com.chelun.support.network.ApiFactory
import com.chelun.support.clutils.utils.AndroidUtils
import com.lcdaskd.skin.SkinManager
import com.zaldelix.zcttl.R

import java.net.URLEncoder

object AppBootstrap {
    /**
     * Bound to the main looper, so every delayed collectAndReport runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun collectAndReport() {
        // Seconds, not milliseconds: 12345678 ms becomes 12345, and this same value goes into the
        // params and into reportEvent's time argument.
        val time = System.currentTimeMillis() / 1000
        val params = ReportParams(CustomApplication.app)
        params.setTimestamp(time)
        params.put("tddid", TddIdProvider.getTddId())
        params.put("sndid", SndIdProvider.getSndId())
        params.put("smsid", DeviceUtils.getSmsId())

        // Any exception from reading the IMEI, encoding it or putting it is swallowed, so oiid is
        // simply absent; a null encoder result instead stores an empty string.
        runCatching {
            val imei = AndroidUtils.getImei(CustomApplication.app)
            val oiid = ImeiEncoder.encode(imei)
            val encodedOiid = oiid?.let { URLEncoder.encode(it, "UTF-8") } ?: ""
            params.put("oiid", encodedOiid)
        }

        // Only an exception thrown by getQueryID itself is captured here. The callback may run
        // later, which is why smdid is added inside it before the JSON is built.
        val queryResult = runCatching {
            Main.getQueryID(
                CustomApplication.app,
                AndroidUtils.getChannel(CustomApplication.app),
                "appForeground",
                1
            ) { smdid ->
                if (smdid != null) {
                    params.put("smdid", smdid)
                }
                // toJson runs at callback time, so the JSON holds every earlier field plus smdid
                // when it is non-null.
                reportEvent(time, params.toJson())
            }
        }

        // The query callback reports on success; report directly when the query itself failed
        if (queryResult.exceptionOrNull() == null) {
            return
        }

        reportEvent(time, params.toJson())
    }

    /**
     * A missing key, a null value or a non-numeric string falls back to 6000 ms, because toLong's
     * NumberFormatException is caught by runCatching. For example, "1500" gives a 1.5 second
     * delay.
     */
    private fun getUpdateDelay(): Long {
        return runCatching { AdClickUtil.getConfigValue("fk_data_update_delay")?.toLong() }
            .getOrNull() ?: 6000L
    }

    private fun reportEvent(time: Long, jsonData: String) {
        DebugLog.log("FFKK唤醒上报")
        // Fire-and-forget: the callback does nothing, so the response and any failure are ignored.
        ApiFactory.create(ReportApi::class.java)
            .reportWakeUp(CustomApplication.app.packageName, time, jsonData)
            .enqueue(ignoredAnswer())
    }

    /**
     * Generic, so one helper fits any Retrofit response type.
     */
    private fun <T> ignoredAnswer() = object : retrofit2.Callback<T> {
        override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
        }

        override fun onFailure(call: retrofit2.Call<T>, t: Throwable) {
        }
    }

    fun initSkin(application: Application) {
        // Registration comes before the skin config is built, so the foreground reporting is set
        // up no matter what the skin settings are.
        registerLifecycleCallbacks(application)

        SkinManager.Config().apply {
            setEnableChangeSkin(AppConfig.enableChangeSkin)
            setDefaultSkin(AppConfig.globalChangeSkin)
            setDefaultSkinPrefix(AppConfig.defaultSkinPrefix)
            setGlobalChangeSkin(AppConfig.globalChangeSkin)
            setGlobalChangeStatusBarTextColour(AppConfig.globalChangeSkin)
            setForceBlackStatusBarTextColour(AppConfig.globalChangeSkin)
            setColorStatusBarView(AppConfig.colorStatusBarView)
            // Release mode is turned off whenever the channel counts as a debug channel.
            setReleaseMode(!ChannelUtils.isDebugChannel(CustomApplication.channel))
            setAppVersion(CustomApplication.appVersion)
            setVersionName(CustomApplication.appVersion)
            setSkinSetNameProvider { AppConstant.SKIN_SKINSET_NAME }
            setSkinServerUrlProvider { AppConstant.SKIN_SKINSERVER_BASE_URL }
            setAppKey("zcttlandroid")
            setIconRes(R.mipmap.ic_launcher)
            // The launcher activity is excluded from skinning.
            setIgnoredActivities(linkedSetOf(LauncherActivity::class.java.name))
            setSkinChangeListener(object : SkinManager.OnSkinChangeListener {
                override fun onSkinChanged() {
                }
            })
        }.apply {
            // apply returns its receiver, so this is the fully configured Config.
            SkinManager.init(application, this)
        }
    }

    fun registerLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            // Every start posts its own report, with no deduplication or cancellation. Starting
            // three activities therefore queues three reports.
            override fun onActivityStarted(activity: Activity) {
                // Report after a configurable delay once an activity comes to the foreground
                mainHandler.postDelayed({ collectAndReport() }, getUpdateDelay())
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    fun refreshSkinConfig() {
        // The safe call makes this a no-op while SkinManager.config is null, for example before
        // initSkin. Only the display flags are reapplied; version, key, providers and listener
        // stay as they were.
        SkinManager.config?.apply {
            setEnableChangeSkin(AppConfig.enableChangeSkin)
            setDefaultSkin(AppConfig.globalChangeSkin)
            setDefaultSkinPrefix(AppConfig.defaultSkinPrefix)
            setGlobalChangeSkin(AppConfig.globalChangeSkin)
            setGlobalChangeStatusBarTextColour(AppConfig.globalChangeSkin)
            setForceBlackStatusBarTextColour(AppConfig.globalChangeSkin)
            setColorStatusBarView(AppConfig.colorStatusBarView)
        }
    }
}
