/*
 * Shows an app-update dialog that either opens the release link elsewhere or, when the upgrade is
 * forced, downloads the APK itself with Fetch and hands it to the system installer. onViewCreated
 * reads the arguments packed by newInstance and wires the buttons, and startDownload enqueues a
 * single request with this dialog as its observer. onChanged then drives the UI: progress on
 * ordinary updates, a retry state on error, or on completion an MD5 check on the IO dispatcher
 * followed by showInstallPrompt. The installer session callback reports failed installs back into
 * the retry state, and onDestroyView removes the download, closes Fetch, unregisters the callback
 * and cancels the coroutine scope.
 */
package com.tormeren.gameshell.widget.dialog

import com.tormeren.gameshell.analytics.EventTracker
import com.tormeren.gameshell.utils.AppStateHelper
import com.tormeren.gameshell.utils.LinkOpener
import com.tormeren.gameshell.utils.ToastUtils
import com.chelun.support.request.RequestManager
import com.chelun.support.clutils.utils.AppUtils
import com.chelun.support.clutils.utils.FragmentUtils
import com.chelun.support.clutils.utils.Md5Utils
import com.chelun.support.compat.file.FileCompat
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.FetchObserver
import com.tonyodev.fetch2core.Reason
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import com.zaldelix.zcttl.R
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.io.File
import kotlin.coroutines.CoroutineContext

 /**
  * Acts as its own Fetch observer and coroutine scope, so the launch in onChanged runs in the
  * MainScope that onDestroyView cancels.
  */
 class UpdateAppDialog : DialogFragment(), FetchObserver<Download>, CoroutineScope {

    private lateinit var tvProgress: TextView
    private lateinit var tvContent: TextView
    private lateinit var ivClose: ImageView
    private lateinit var ivConfirm: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var fetch: Fetch

    private var forceUpgrade = false
    private lateinit var releaseLink: String
    /**
     * Zero means nothing has been enqueued yet, and the session callback and onDestroyView check
     * this before touching Fetch.
     */
    private var downloadId = 0
    /**
     * Assigned only in startDownload and read only after a completed download, so it is set by the
     * time onChanged uses it.
     */
    private lateinit var file: File
    /**
     * When null or blank, checkMd5 accepts the file without hashing it.
     */
    private var md5: String? = null
    /**
     * The value "offline" makes a completed download skip the MD5 check.
     */
    private var keyFrom: String? = null
    /**
     * MainScope runs coroutines on the main thread, so code launched from onChanged can update
     * views directly.
     */
    private val job = MainScope()



    /**
     * Registered right after the install intent is started, and tracks only the session whose
     * package name matches this app.
     */
    private val installerSessionCallback = object : PackageInstaller.SessionCallback() {
        private var sessionId: Int = 0

        override fun onCreated(sessionId: Int) {
            val installer = requireContext().packageManager.packageInstaller
            val sessionInfo = installer.getSessionInfo(sessionId)
            // Sessions for other packages are ignored, so sessionId keeps its earlier value, which
            // starts at 0.
            if (sessionInfo?.appPackageName == requireContext().packageName) {
                this.sessionId = sessionId
            }
        }

        override fun onFinished(sessionId: Int, success: Boolean) {
            // A failed install of the tracked session deletes the download through Fetch so the
            // next attempt fetches it again, then resets the buttons for a retry.
            if (sessionId == this.sessionId && success == false) {
                // 安装失败
                if (::fetch.isInitialized && downloadId != 0) {
                    fetch.delete(downloadId)
                }
                this@UpdateAppDialog.showRetryState()
            }
        }


        override fun onActiveChanged(sessionId: Int, active: Boolean) {
        }

        override fun onProgressChanged(sessionId: Int, progress: Float) {
        }

        override fun onBadgingChanged(sessionId: Int) {
        }


    }


    /**
     * Switches the UI to the install state, then starts an ACTION_VIEW intent carrying the APK
     * with the package-archive MIME type set via FileCompat.
     */
    private fun showInstallPrompt(file: File){
        if (FragmentUtils.isDestroyed(this)) return
        progressBar.progress = 100
        ivConfirm.visibility = View.VISIBLE
        tvProgress.visibility = View.GONE
        progressBar.visibility = View.GONE
        ivConfirm.setBackgroundResource(R.drawable.update_dialog_install)
        try {
            val mainIntent = Intent(Intent.ACTION_VIEW)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val localMIMEType = "application/vnd.android.package-archive"
            FileCompat.setIntentDataAndType(requireContext(),file,  mainIntent, localMIMEType, false)
            mainIntent.putExtra("return-data", false)

            // If no activity can handle the intent, nothing is launched and no session callback is
            // registered; any exception is swallowed and the install button stays visible.
            if (mainIntent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(mainIntent)
                // 监听回调 session id
                val installer =  requireContext().packageManager.packageInstaller
                installer.registerSessionCallback(installerSessionCallback)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the "download error, retry" toast, then brings back the confirm button with the
     * progress hidden and reset to 0; the destroyed check runs again after the toast before any
     * view is touched.
     */
    private fun showRetryState() {
        if (FragmentUtils.isDestroyed(this)) return
        val context = this@UpdateAppDialog.requireContext()
        ToastUtils.INSTANCE.showToast(context, "下载异常请重试")
        if (FragmentUtils.isDestroyed(this)) return
        ivConfirm.visibility = View.VISIBLE
        tvProgress.visibility = View.GONE
        progressBar.visibility = View.GONE
        progressBar.progress = 0
    }

    /**
     * Hashes the file and compares it case-insensitively, so "AB12" and "ab12" match; a read
     * failure gives null and returns false.
     */
    private fun checkMd5(apkFile: File): Boolean {
        if (md5 != null && !md5!!.isBlank()) {
            val realMd5 = runCatching {
                apkFile.inputStream().use { inputStream ->
                    Md5Utils.getMd5(inputStream)
                }
            }.getOrNull()
            return realMd5?.equals(md5, ignoreCase = true) ?: false
        }
        return true
    }

    /**
     * Removes any other fragment under this class's tag so only one update dialog is attached, and
     * shows this instance again if it was already added; the commit is allowed after state save.
     */
    fun show(fragmentManager: FragmentManager) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        val existFragment = fragmentManager.findFragmentByTag(UpdateAppDialog::class.java.canonicalName)
        if (existFragment != null && existFragment !== this) {
            fragmentTransaction.remove(existFragment)
        }
        if(isAdded){
            fragmentTransaction.show(this)
        }else{
            fragmentTransaction.add(this, UpdateAppDialog::class.java.canonicalName)
        }
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 加载样式
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.widget_update_dialog, container, false)
    }

           override fun onDestroyView() {
        super.onDestroyView()
               // Clears the shared update flag, stops tracking the download, closes Fetch,
               // unregisters the installer callback and cancels pending coroutines.
               AppStateHelper.isUpdate = false
        if(downloadId != 0 && ::fetch.isInitialized) fetch.remove(downloadId)
        if (::fetch.isInitialized) fetch.close()
        requireContext().packageManager.packageInstaller.unregisterSessionCallback(installerSessionCallback)
        job.cancel()
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        // Cancels any RequestManager request keyed by the release link whenever the dialog pauses.
        RequestManager.getInstance().cancel(releaseLink)

        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onStart() {
        super.onStart()

        // Stretches the dialog window to the full screen width, centred, and stops touches outside
        // from cancelling it.
        val dialog = dialog
        if (dialog != null) {
            val displayMetrics: DisplayMetrics = resources.displayMetrics
            val window = dialog.window
            if (window != null) {
                val layoutParams: WindowManager.LayoutParams = window.attributes
                layoutParams.width = displayMetrics.widthPixels
                layoutParams.gravity = Gravity.CENTER
                window.attributes = layoutParams
            }
        }

        getDialog()?.setCanceledOnTouchOutside(false)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.onEvent(context, "Update_Show", "更新弹窗的展示")
        setCancelable(false)
        ivClose = view.findViewById(R.id.iv_close)
        tvContent = view.findViewById(R.id.tv_content)
        ivConfirm = view.findViewById(R.id.iv_confirm)
        tvProgress = view.findViewById(R.id.tv_progress)
        progressBar = view.findViewById(R.id.progress_bar)
        // Missing arguments fall back to false and an empty link.
        forceUpgrade = arguments?.getBoolean(FORCE_UPGRADE) ?: false
        releaseLink = arguments?.getString(RELEASE_LINK) ?: ""
        val desc = arguments?.getString(PROMPT_CONTENT)
        md5 = arguments?.getString(MD5)
        keyFrom = arguments?.getString("key_from")
        ivConfirm.visibility = View.VISIBLE
        tvContent.text = desc
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        progressBar.progress = 0
        ivConfirm.setOnClickListener {
            EventTracker.onEvent(activity, "Update_OK_Click", "更新确认按钮的点击")
            // With an empty link the click only records tracking and does nothing else.
            if (releaseLink.isEmpty()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            // Forced upgrades download in place; otherwise the link is opened externally and the
            // dialog closes.
            if (forceUpgrade) {
                startDownload()
            } else {
                LinkOpener.openLink(context, releaseLink, "升级体重保卫战")
                dismissAllowingStateLoss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        ivClose.setOnClickListener {
            // In forced mode closing finishes the host activity instead of just dismissing the
            // dialog.
            if (forceUpgrade) {
                activity?.finish()
            } else {
                dismissAllowingStateLoss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }


        // Forced mode hides the close button and starts the download at once, without waiting for
        // a tap.
        if (forceUpgrade) {
            ivClose.visibility = View.GONE
            // 自动下载
            startDownload()
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }



    /**
     * Builds a Fetch limited to one concurrent download over OkHttp, closing any earlier instance
     * first so each retry gets a fresh one.
     */
    private fun startDownload(){
        val client = OkHttpClient.Builder()
            .build()
        val fetchConfiguration: FetchConfiguration = FetchConfiguration.Builder(requireContext())
            .setDownloadConcurrentLimit(1)
            .setHttpDownloader(OkHttpDownloader(client))
            .build()

        if (::fetch.isInitialized) fetch.close()
        fetch = Fetch.getInstance(fetchConfiguration)


        // The name carries the current version, e.g. version 2.3.1 gives downloads/tzbwz_2.3.1.apk
        // under the external cache directory, so retries of one version reuse the same path.
        file = File(
            this@UpdateAppDialog.requireContext().externalCacheDir,
            "/downloads/tzbwz_${AppUtils.getVersionName(requireContext())}.apk"
        )
        var req = Request(releaseLink, file.toString())
        req.priority = Priority.HIGH
        req.networkType = NetworkType.ALL
        //Add an extra header
        req.addHeader("clientKey", "CLIENT_KEY_PLACEHOLDER")

        // Stored before enqueuing so the observer, the session callback and onDestroyView can all
        // target this request.
        downloadId = req.id
        //Enqueue the download.
        fetch.attachFetchObserversForDownload(req.id, this).enqueue(req, {
                updatedRequest: Request -> req = updatedRequest
        }, {
            this@UpdateAppDialog.showRetryState()
        })
    }

    /**
     * Every reason other than completion or error is treated as a progress update.
     */
    override fun onChanged(data: Download, reason: Reason) {
        if (FragmentUtils.isDestroyed(this)) return
        if (reason == Reason.DOWNLOAD_COMPLETED) {
            launch {
                // Offline-sourced updates go to install without the MD5 check.
                if (keyFrom == "offline") {
                    showInstallPrompt(this@UpdateAppDialog.file)
                    return@launch
                }
                // Hashing reads the whole file, so it runs on the IO dispatcher and resumes on the
                // main thread for the UI.
                val isValid = withContext(Dispatchers.IO) {
                    this@UpdateAppDialog.checkMd5(this@UpdateAppDialog.file)
                }
                if (!isValid) {
                    // md5 校验失败
                    fetch.delete(downloadId)
                    showRetryState()
                } else {
                    showInstallPrompt(this@UpdateAppDialog.file)
                }
            }
        } else if (reason == Reason.DOWNLOAD_ERROR) {
            showRetryState()
        } else {
            // Negative progress values are shown as 0%.
            val progress = data.progress.coerceAtLeast(0)
            // 显示下载进度
            ivConfirm.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            tvProgress.visibility = View.VISIBLE
            tvProgress.text = "$progress%"
            // The animated setProgress overload exists only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true)
            } else {
                progressBar.progress = progress
            }

        }
    }


    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()

        FragmentTrackHelper.trackFragmentResume(this)
    }

    /**
     * Packs the options into the arguments Bundle so they survive fragment recreation;
     * onViewCreated reads them back under the same keys, including the literal "key_from".
     */
    companion object Factory {
        private const val FORCE_UPGRADE = "forceUpgrade"
        private const val RELEASE_LINK = "releaseLink"
        private const val PROMPT_CONTENT = "promptContent"
        private const val MD5 = "md5"
        fun newInstance(
            forceUpgrade: Boolean,
            releaseLink: String,
            promptContent: String,
            md5: String?,
            keyFrom: String?
        ): UpdateAppDialog {
            val args = Bundle()
            args.putBoolean(FORCE_UPGRADE, forceUpgrade)
            args.putString(RELEASE_LINK, releaseLink)
            args.putString(PROMPT_CONTENT, promptContent)
            args.putString(MD5, md5)
            args.putString("key_from", keyFrom)
            val fragment = UpdateAppDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Delegates to the MainScope's context, so cancelling job cancels everything launched from
     * this dialog.
     */
    override val coroutineContext: CoroutineContext
        get() = job.coroutineContext
}
