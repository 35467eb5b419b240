/*
 * Backs the task-center RecyclerView, turning one FollowTaskInfo into one row inflated from
 * item_download_task_sec. mList is public and is read on every count and bind, so whoever changes
 * it must notify the adapter for the change to show. Binding maps the task's status to a status
 * text and an action label. For END, it also checks whether the file is installed. A click on the
 * action view hands that view and the task to onItemClick, so the owner decides what the action
 * does.
 */
package com.tormeren.gameshell.ui.follow.sec.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.gameshell.model.FollowTaskInfo
import com.tormeren.gameshell.model.FollowTaskStatus
import com.zaldelix.zcttl.R

/**
 * 任务中心列表：每项显示应用名、任务状态和一个操作按钮，按钮点击交给 onItemClick。
 * 第二个参数是任务中心传入的列表重新加载，列表项用不到它。
 */
class DownloadTaskSecAdapter(
    private val onItemClick: (View, FollowTaskInfo) -> Unit,
    @Suppress("UNUSED_PARAMETER") onRefresh: () -> Unit
) : RecyclerView.Adapter<DownloadTaskSecAdapter.ViewHolder>() {

    /**
     * The adapter never changes this list itself; it only reads it in getItemCount and
     * onBindViewHolder.
     */
    val mList: MutableList<FollowTaskInfo> = ArrayList()

    /**
     * Looks up the three views once per inflated row, so rebinding a recycled row only sets texts
     * and the listener.
     */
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
        // An END task splits on isFileInstall: installed shows the installed status with an open
        // action, otherwise the ended status with a download action. Any status not listed falls
        // to the other status with no action.
        val (statusRes, actionRes) = when (taskInfo.followTaskStatus) {
            FollowTaskStatus.DOING -> R.string.task_status_doing to R.string.task_action_doing
            FollowTaskStatus.END -> if (taskInfo.isFileInstall) {
                R.string.task_status_installed to R.string.task_action_open
            } else {
                R.string.task_status_end to R.string.task_action_download
            }
            FollowTaskStatus.REWARD -> R.string.task_status_reward to R.string.task_action_reward
            FollowTaskStatus.ERROR -> R.string.task_status_error to R.string.task_action_error
            FollowTaskStatus.DONE -> R.string.task_status_done to R.string.task_action_done
            else -> R.string.task_status_other to R.string.task_action_none
        }
        holder.status.setText(statusRes)
        holder.action.setText(actionRes)
        // Set on every bind so a recycled row never keeps the previous task's listener; the lambda
        // captures the task bound at this position.
        holder.action.setOnClickListener { onItemClick(it, taskInfo) }
    }
}
