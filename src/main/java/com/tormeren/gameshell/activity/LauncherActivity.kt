/*
 * Runs the app's entry screen: it either closes itself at once or gates entry behind the privacy
 * agreement, and only proceeds once consent exists. Once consent is on record, initSdks sets up
 * the third-party SDKs, networking, ads, push, sharing and image loading in a fixed order, then
 * AppActivity is started and this activity finishes. The dialog listener keeps privacyDeclined,
 * which decides whether a decline shows a warning or closes the screen. Consent is checked through
 * PrivacyAgreement each launch, so a user who agreed once goes straight through.
 */
package com.tormeren.gameshell.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.eclicks.adstatistic.AdStatistic
import cn.eclicks.adstatistic.AdStatisticConfig
import cn.net.shoot.sharetracesdk.ShareTrace
import cn.shuzilm.core.Main
import com.tormeren.gameshell.AppBootstrap
import com.tormeren.gameshell.AppConfig
import com.tormeren.gameshell.CustomApplication
import com.tormeren.gameshell.PrivacyUrls
import com.tormeren.gameshell.config.AdClickUtil
import com.tormeren.gameshell.common.SdkConfig
import com.tormeren.gameshell.common.gson.DoubleTypeAdapter
import com.tormeren.gameshell.common.gson.FloatTypeAdapter
import com.tormeren.gameshell.common.gson.IntTypeAdapter
import com.tormeren.gameshell.common.gson.LongTypeAdapter
import com.tormeren.gameshell.launch.LaunchTasks
import com.tormeren.gameshell.network.NetworkInterceptor
import com.tormeren.gameshell.service.download.DownloadCenter
import com.tormeren.gameshell.utils.AdPolicy
import com.tormeren.gameshell.utils.DeviceUtils
import com.tormeren.gameshell.utils.RemoteConfigHelper
import com.tormeren.gameshell.utils.ServiceHelper
import com.tormeren.gameshell.utils.SndIdProvider
import com.tormeren.gameshell.utils.TddIdProvider
import com.tormeren.gameshell.web.SimpleBrowseActivity
import com.chelun.clshare.api.CLShare
import com.chelun.clshare.api.CLShareConfigure
import com.chelun.support.OooO0o0.o0OoOo0
import com.chelun.support.ad.AdConfig
import com.chelun.support.ad.AdManager
import com.chelun.support.ad.baidu.BaiduPlatform
import com.chelun.support.ad.business.utils.AdClickConfig
import com.chelun.support.ad.gdt.data.GdtPlatform
import com.chelun.support.ad.ks.data.KsPlatform
import com.chelun.support.ad.mediation.data.MediationPlatform
import com.chelun.support.ad.pangolin.data.PangolinPlatform
import com.chelun.support.clutils.utils.AndroidUtils
import com.chelun.support.clutils.utils.AppUtils
import com.chelun.support.clutils.utils.DeviceUuid
import com.chelun.support.config.OnlineConfigClient
import com.chelun.support.network.NetworkConfig
import com.chelun.support.privacy.CLPrivacyAgreementDialog
import com.chelun.support.privacy.PrivacyAgreement
import com.chelun.support.privacy.PrivacyAgreementListener
import com.chelun.support.push.PushConfig
import com.chelun.support.push.PushManager
import com.facebook.drawee.backends.pipeline.DraweeConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.gson.GsonBuilder
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.zaldelix.zcttl.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Interceptor

/**
 * 启动页
 *
 * 流程：
 * 1. 被带到前台时直接结束；
 * 2. 未同意隐私协议时弹出隐私弹窗；
 * 3. 用户点击「同意」后初始化各 SDK 并进入主页；已同意用户直接初始化并进入主页。
 */
class LauncherActivity : FragmentActivity() {

    /**
     * Set to true by the first decline in the dialog; while it is true, the next decline dismisses
     * the dialog and finishes the activity instead of warning again.
     */
    var privacyDeclined = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the task already exists and is only brought to the front, this activity finishes
        // without showing the dialog or initializing anything again.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        showPrivacyDialog()
    }

    /**
     * Called only after consent, from showPrivacyDialog or onAgree, always just before AppActivity
     * is started. Later steps depend on earlier ones: NetworkConfig gets its interceptors and Gson
     * builder before the online config fetch and the ad and push setup run.
     */
    private fun initSdks() {
        OnlineConfigClient.getInstance().init()
        o0OoOo0.getInstance(this).start()
        SndIdProvider.initialize(CustomApplication.app)
        TddIdProvider.initialize(CustomApplication.app)
        // Any exception from Main.init or the DeviceUtils prepare/start pair is swallowed, so a
        // failure here does not stop the rest of the SDK setup.
        runCatching {
            Main.init(
                this,
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANI9JaRHfPB7canibl6bzuDWVp4HDjjEpiokMg32TKMFGczAZ+Di+/PjcwC+fYxUgkVuL0HG3X0NY5npI9q7qUECAwEAAQ=="
            )
            DeviceUtils.run {
                prepare()
                start()
            }
        }
        ShareTrace.init(CustomApplication.app)
        ServiceHelper.initService(this)
        UMConfigure.setLogEnabled(false)
        // preInit runs synchronously with the channel read from the app. The full UMConfigure.init
        // below runs later in a GlobalScope coroutine, so it is not tied to this activity's
        // lifetime.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", AndroidUtils.getChannel(this))
        // 在后台协程中完成友盟正式初始化
        GlobalScope.launch {
            UMConfigure.init(
                CustomApplication.instance,
                "YOUR_UMENG_APP_KEY",
                AndroidUtils.getChannel(CustomApplication.instance),
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
        }
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        // networkInterceptors receives one NetworkInterceptor. apiNetworkInterceptors is passed to
        // NetworkConfig empty, with capacity 1.
        val networkInterceptors = ArrayList<Interceptor>()
        val apiNetworkInterceptors = ArrayList<Interceptor>(1)

        networkInterceptors.add(NetworkInterceptor())

        // 为基本数值类型注册类型适配器
        val gsonBuilder = GsonBuilder()
            .registerTypeAdapter(Int::class.javaPrimitiveType!!, IntTypeAdapter())
            .registerTypeAdapter(Int::class.javaObjectType, IntTypeAdapter())
            .registerTypeAdapter(Double::class.javaPrimitiveType!!, DoubleTypeAdapter())
            .registerTypeAdapter(Double::class.javaObjectType, DoubleTypeAdapter())
            .registerTypeAdapter(Float::class.javaPrimitiveType!!, FloatTypeAdapter())
            .registerTypeAdapter(Float::class.javaObjectType, FloatTypeAdapter())
            .registerTypeAdapter(Long::class.javaPrimitiveType!!, LongTypeAdapter())
            .registerTypeAdapter(Long::class.javaObjectType, LongTypeAdapter())

        // The Gson builder carries adapters for Int, Double, Float and Long under both the
        // primitive and the boxed class, since Gson matches registered adapters by exact type and
        // int and Integer are distinct.
        NetworkConfig.init(
            this,
            CustomApplication.environment,
            networkInterceptors,
            apiNetworkInterceptors,
            gsonBuilder
        )

        // 在线参数回调
        OnlineConfigClient.getInstance().fetch(
            this,
            "zcttlandroid"
        ) { _ ->
            AppConfig.reload()
            // Runs when the online parameter fetch answers, after AppConfig.reload, so both pick
            // up the newly fetched values.
            RemoteConfigHelper.update(CustomApplication.app)
        }
        AdStatistic.OooOo { null }
        // Passes true only when CustomApplication.environment is 2, the same test that turns on ad
        // debug mode in initAdSdk.
        OooO0oO.OooO00o.OooO00o.OooO00o.init(this, SdkConfig(CustomApplication.environment == 2))

        // Ads are set up before push, and both before sharing, Fresco and the later initializers.
        initAdSdk()
        initPushSdk()

        // Builds the share configuration with the WeChat setting and hands it to the CLShare
        // singleton from inside apply, where this is the built configuration.
        CLShareConfigure.Builder(this)
            .initWeChatConfig("tp")
            .build()
            .apply {
                CLShare.getIns().initCLShareConfigure(this)
            }

        DraweeConfig.newBuilder()
            .addCustomDrawableFactory(DraweeExtension())
            .run {
                // Fresco is started with a Drawee config that includes the DraweeExtension
                // drawable factory, so that factory applies to all Drawee views created afterward.
                Fresco.initialize(this@LauncherActivity, null, build())
            }

        AdPolicy.initialize()
        DownloadCenter.initialize()
        AppBootstrap.initSkin(CustomApplication.app)
        // The launch tasks run last, after every SDK above has been initialized.
        LaunchTasks.execute()
    }

    /**
     * With consent already stored, it skips the dialog and performs the same init, start and
     * finish steps as onAgree.
     */
    private fun showPrivacyDialog() {
        if (PrivacyAgreement.isAgreed(this)) {
            initSdks()
            startActivity(Intent(this, AppActivity::class.java))
            finish()
            return
        }
        // The dialog text comes from the protocol string resource, formatted with
        // content_format_args in order: the user agreement URL first, then the privacy policy URL.
        CLPrivacyAgreementDialog.show(this, Bundle().apply {
            putString("protocol_title", "隐私保护提示")
            putInt("protocol_content", R.string.cllg_chelun_protocol)
            putString("protocol_des", "如您同意此协议，请点击「同意」并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。")
            putStringArrayList(
                "content_format_args",
                arrayListOf(PrivacyUrls.userAgreementUrl(), PrivacyUrls.privacyPolicyUrl())
            )
        }, object : PrivacyAgreementListener {
            override fun onDecline(dialog: DialogFragment) {
                // Second decline: the dialog is dismissed with state loss allowed and the activity
                // finishes, so no SDK is initialized.
                if (this@LauncherActivity.privacyDeclined) {
                    dialog.dismissAllowingStateLoss()
                    this@LauncherActivity.finish()
                    return
                }
                // First decline: a toast warns that declining again will exit, and the dialog
                // stays open.
                com.chelun.libraries.clui.tips.CLToast.show(
                    this@LauncherActivity,
                    "进入应用前需要同意隐私政策，再次点击不同意将退出应用"
                )
                this@LauncherActivity.privacyDeclined = true
            }

            override fun onAgree(dialog: DialogFragment) {
                dialog.dismissAllowingStateLoss()
                // Consent is stored before initSdks, so later launches take the already-agreed
                // branch in showPrivacyDialog.
                PrivacyAgreement.setAgreed(this@LauncherActivity)
                this@LauncherActivity.initSdks()
                startActivity(Intent(this@LauncherActivity, AppActivity::class.java))
                finish()
            }

            override fun onLinkClick(url: String) {
                // Links in the dialog open in SimpleBrowseActivity while the dialog stays up.
                with(SimpleBrowseActivity.Companion) { launch(this@LauncherActivity, url) }
            }
        })
    }

    /**
     * Sets up the ad manager, the ad statistics SDK and the ad click settings in that order. Each
     * builder is filled in and then passed to its own init or apply call.
     */
    private fun initAdSdk() {
        AdManager.setDebug(CustomApplication.environment == 2)
        //广告的参数设置
        var configuration = AdConfig.Builder()
        configuration.setApplication(CustomApplication.app)
        val appName: String = AppUtils.getAppName(CustomApplication.app) //从 meta-data 读取应用名
        configuration.setAppName(appName)
        configuration.OooOo0o { null }
        configuration.Oooo0O0 { null }
        configuration.OooOooO { null }
        configuration.OooOooo { null }
        configuration.Oooo0o0 { null }
        configuration.OooOoO { null }
        configuration.OooOo { null }
        configuration.Oooo00o { null }
        configuration.Oooo0o(true)
        configuration.OooOoO0 { null }
        configuration.Oooo0OO { null }
        configuration.OooOoo { null }
        configuration.OooOoo0 { null }
        configuration.Oooo000 { null }
        configuration.Oooo00O { null }
        configuration.Oooo0 { null }
        configuration.OooOoOO { null }
        // The ad platforms are registered after AdManager.init has received the built
        // configuration.
        AdManager.init(configuration.build())
        AdManager.registerPlatform(PangolinPlatform())
        AdManager.registerPlatform(GdtPlatform())
        AdManager.registerPlatform(KsPlatform())
        AdManager.registerPlatform(BaiduPlatform())
        AdManager.registerPlatform(MediationPlatform())

        // 广告统计 SDK 参数配置
        AdStatistic.OooOOo0(false)
        // The statistics channel comes from CustomApplication.channel, the same value initPushSdk
        // passes to the push config.
        AdStatistic.setChannel(CustomApplication.channel)
        val statisticBuilder = AdStatisticConfig.Builder()
        statisticBuilder.setApplication(CustomApplication.app)
        statisticBuilder.OooOOO0("")
        val statisticAppName: String = AppUtils.getAppName(CustomApplication.app)
        statisticBuilder.setAppName(statisticAppName)
        statisticBuilder.OooO { null }
        statisticBuilder.OooOO0o { null }
        statisticBuilder.OooOOO { null }
        statisticBuilder.OooOOOO { null }
        val statisticConfig = statisticBuilder.build()
        // 按设备 UUID 中最后一位数字的奇偶决定是否使用 bidding
        AdStatistic.setBiddingProvider {
            // Fallback when the UUID cannot be read or has no digits. '\t' has code 9, which is
            // odd, so in those cases the provider returns null.
            var lastDigit = '\t'
            try {
                // This keeps only the digit characters of the UUID and takes the last one. If
                // there are none, last throws and the catch keeps the fallback.
                lastDigit = DeviceUuid.getInstance(this).getUuid().toString().filter { Character.isDigit(it) }.last()
            } catch (e: Exception) {
            }
            // Digit character codes run from 48 for '0' to 57 for '9', so the parity of the code
            // matches the digit's own parity. A last digit of '4' gives 52, which is even, so the
            // provider returns "bidding"; '7' gives 55, which is odd, so it returns null.
            if (lastDigit.code % 2 == 0) {
                "bidding"
            } else {
                null
            }
        }
        // The bidding provider is set before AdStatistic.init, which receives the configuration
        // built above.
        AdStatistic.init(statisticConfig)

        val clickConfigBuilder = AdClickConfig.Builder()
        clickConfigBuilder.OooOO0(true)
        clickConfigBuilder.OooO(false)
        clickConfigBuilder.OooOO0O(false)
        // The video deeplink click setting is read through AdClickUtil under the key
        // video_deeplink_click_config.
        clickConfigBuilder.setVideoDeeplinkClickConfig(AdClickUtil.getConfigValue("video_deeplink_click_config"))
        AdClickConfig.Builder.apply(clickConfigBuilder)
    }

    /**
     * Builds the push configuration with the app channel and hands it to the PushManager
     * singleton.
     */
    private fun initPushSdk() {
        val builder = PushConfig.Builder(this)
        builder.setChannel(CustomApplication.channel)
        val config = builder.build()
        PushManager.getInstance().init(config)
    }
}
