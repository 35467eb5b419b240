package com.tormeren.gameshell.ui.follow.sec.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.gameshell.model.FollowTaskInfo
import com.tormeren.gameshell.model.FollowTaskStatus
import com.tormeren.gameshell.utils.AdDownloadHelper
import com.zaldelix.zcttl.R

/**
 * 任务中心列表：每项显示应用名、任务状态和一个操作按钮。
 * 按钮点击交给 onItemClick；客户端不认识的状态没有对应操作，按钮改为“刷新”，点击调用 onRefresh 重新加载列表。
 */
class DownloadTaskSecAdapter(
    private val onItemClick: (View, FollowTaskInfo) -> Unit,
    private val onRefresh: () -> Unit
) : RecyclerView.Adapter<DownloadTaskSecAdapter.ViewHolder>() {

    val mList: MutableList<FollowTaskInfo> = ArrayList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appName: TextView = view.findViewById(R.id.tv_app_name)
        val status: TextView = view.findViewById(R.id.tv_status)
        val action: TextView = view.findViewById(R.id.btn_action)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_download_task_sec, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val taskInfo = mList[position]
        holder.appName.text = taskInfo.app_name
        when (taskInfo.followTaskStatus) {
            FollowTaskStatus.DOING -> bind(holder, R.string.task_status_doing, R.string.task_action_doing)
            FollowTaskStatus.END -> when {
                taskInfo.isFileInstall -> bind(holder, R.string.task_status_installed, R.string.task_action_open)
                AdDownloadHelper.isDownloading(taskInfo.ad_download_url) ->
                    bind(holder, R.string.task_status_downloading, R.string.task_action_download)
                else -> bind(holder, R.string.task_status_end, R.string.task_action_download)
            }
            FollowTaskStatus.REWARD -> bind(holder, R.string.task_status_reward, R.string.task_action_reward)
            FollowTaskStatus.ERROR -> bind(holder, R.string.task_status_error, R.string.task_action_error)
            FollowTaskStatus.DONE -> bind(holder, R.string.task_status_done, R.string.task_action_done)
            else -> {
                bind(holder, R.string.task_status_other, R.string.task_action_refresh)
                holder.action.setOnClickListener { onRefresh() }
                return
            }
        }
        holder.action.setOnClickListener { onItemClick(it, taskInfo) }
    }

    private fun bind(holder: ViewHolder, statusRes: Int, actionRes: Int) {
        holder.status.setText(statusRes)
        holder.action.setText(actionRes)
    }
}
