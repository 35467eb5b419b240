/*
 * Shows one download step of a task as a dialog. newInstance stores the task as Gson JSON in the
 * arguments, and onCreate reads it back. The view shows the app name with download, done and close
 * buttons. Download runs through AdDownloadHelper, whose state updates relabel the button.
 * Finishing posts an empty "refreshList" result to the parent FragmentManager and dismisses; this
 * happens by the done button, or in onResume when the task says its file is installed. show
 * replaces any dialog already added under the class-name tag.
 */
package com.tormeren.gameshell.ui.follow.sec.taskcenter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.tormeren.gameshell.model.FollowTaskInfo
import com.tormeren.gameshell.utils.AdDownloadHelper
import com.chelun.support.clutils.utils.FragmentUtils
import com.zaldelix.zcttl.R

/**
 * 任务步骤弹窗：下载任务应用。
 * 用户确认已完成，或应用已安装时，通知任务中心刷新列表（"refreshList"）并关闭。
 */
class DownloadStepSecDialog : DialogFragment(R.layout.dialog_download_step_sec) {
    private lateinit var task: FollowTaskInfo
    private lateinit var downloadButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // Reading the task from the arguments lets it survive the fragment being recreated;
        // requireArguments throws if the dialog was not built with newInstance.
        task = Gson().fromJson(requireArguments().getString(ARG_TASK), FollowTaskInfo::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_step_app).text = task.app_name
        downloadButton = view.findViewById(R.id.btn_download)
        // A download of this url already under way is shown from the start instead of offering a
        // fresh one.
        if (AdDownloadHelper.isDownloading(task.ad_download_url)) {
            downloadButton.setText(R.string.task_step_downloading)
        }
        downloadButton.setOnClickListener { startDownload() }
        view.findViewById<View>(R.id.btn_done).setOnClickListener { finishStep() }
        view.findViewById<View>(R.id.btn_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onResume() {
        super.onResume()
        // 从安装界面返回时，应用已安装即完成
        if (task.isFileInstall) {
            finishStep()
        }
    }

    private fun startDownload() {
        // The callback can outlive the dialog, so it returns early once the fragment is destroyed.
        // Otherwise each state only relabels the button: progress in percent, downloaded on
        // complete, and retry for anything else.
        AdDownloadHelper.download(requireContext(), task.ad_download_url) { state ->
            if (FragmentUtils.isDestroyed(this)) return@download
            when (state.status) {
                AdDownloadHelper.STATUS_DOWNLOADING ->
                    downloadButton.text = getString(R.string.task_step_progress, state.progress)
                AdDownloadHelper.STATUS_COMPLETE -> downloadButton.setText(R.string.task_step_downloaded)
                else -> downloadButton.setText(R.string.task_step_retry)
            }
        }
        // Checked after download() so a download it has started shows as in progress before the
        // first progress callback arrives.
        if (AdDownloadHelper.isDownloading(task.ad_download_url)) {
            downloadButton.setText(R.string.task_step_downloading)
        }
    }

    private fun finishStep() {
        // Only a listener registered on the parent FragmentManager for "refreshList" hears this;
        // the empty bundle carries no data and only asks for a reload.
        parentFragmentManager.setFragmentResult("refreshList", Bundle())
        dismissAllowingStateLoss()
    }

    companion object {
        private const val ARG_TASK = "task"

        fun newInstance(task: FollowTaskInfo): DownloadStepSecDialog {
            return DownloadStepSecDialog().apply {
                arguments = Bundle().apply { putString(ARG_TASK, Gson().toJson(task)) }
            }
        }

        /**
         * Removing the old dialog and adding the new one share one transaction, so they happen in
         * the same step. commitAllowingStateLoss lets this run after state is saved, but the
         * change may then be lost on restore.
         */
        fun show(dialog: DownloadStepSecDialog, supportFragmentManager: FragmentManager) {
            val existingFragment =
                supportFragmentManager.findFragmentByTag(DownloadStepSecDialog::class.java.name)
            val transaction = supportFragmentManager.beginTransaction()
            if (existingFragment != null) {
                transaction.remove(existingFragment)
            }
            transaction.add(dialog, DownloadStepSecDialog::class.java.name)
            transaction.commitAllowingStateLoss()
        }
    }
}
