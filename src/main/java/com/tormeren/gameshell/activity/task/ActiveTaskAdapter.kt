/*
 * Shows a list of active tasks as RecyclerView cards, each with the user, the app, an HTML title
 * and subtitle, an optional banner image, and markers for completion and for a running download. A
 * tap on a card acts on the task's state: it opens an app that is already installed, starts a
 * download for status "1" or "2", or, for status "0", first calls receiveTask and downloads only
 * after the server returns code 0. On that success the refreshData callback passed to the
 * constructor is called so the owner can reload the list. submitTasks replaces the whole list.
 */
package com.tormeren.gameshell.activity.task

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.gameshell.api.CaptchaApi
import com.tormeren.gameshell.model.ActiveTask
import com.tormeren.gameshell.model.BaseResult
import com.tormeren.gameshell.utils.AdDownloadHelper
import com.tormeren.gameshell.utils.ReportParams
import com.chelun.support.clutils.utils.ActivityUtils
import com.chelun.support.clutils.utils.DensityUtils
import com.chelun.support.network.ApiFactory
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldelix.zcttl.R

/**
 * refreshData is called only after a receiveTask response with code 0, just before that task's
 * download starts.
 */
class ActiveTaskAdapter(val refreshData: () -> Unit) :
    RecyclerView.Adapter<ActiveTaskAdapter.ViewHolder>() {

    /**
     * Owned by the adapter and changed only through submitTasks, so getItemCount and
     * onBindViewHolder always read the same list.
     */
    private val tasks: MutableList<ActiveTask> = mutableListOf()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userIcon: SimpleDraweeView = view.findViewById(R.id.user_icon)
        val nickName: TextView = view.findViewById(R.id.nick_name)
        val rootCard: View = view.findViewById(R.id.root_card)
        val appIcon: SimpleDraweeView = view.findViewById(R.id.app_icon)
        val titleView: TextView = view.findViewById(R.id.app_des)
        val appName: TextView = view.findViewById(R.id.app_name)
        val appReward: TextView = view.findViewById(R.id.app_reward)
        val appImg: SimpleDraweeView = view.findViewById(R.id.app_img)
        val downloadTip: View = view.findViewById(R.id.download_tip)
        val completeView: View = view.findViewById(R.id.complete_view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitTasks(list: List<ActiveTask>?) {
        // A null list is ignored and the current tasks stay shown; an empty list clears every
        // card.
        list?: return
        this.tasks.clear()
        this.tasks.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_active_task, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val activeTaskInfo = tasks[position]
        // The completion marker shows for an installed app or status "2", even though status "2"
        // still starts a download on tap.
        if (activeTaskInfo.isInstalled || activeTaskInfo.status == "2") {
            holder.completeView.visibility = View.VISIBLE
        } else {
            holder.completeView.visibility = View.GONE
        }

        // Download state is read from AdDownloadHelper at bind time, so a card rebound after its
        // download ends hides the tip again.
        if (AdDownloadHelper.isDownloading(activeTaskInfo.download_url)) {
            holder.downloadTip.visibility = View.VISIBLE
        } else {
            holder.downloadTip.visibility = View.GONE
        }

        holder.nickName.text = activeTaskInfo.nick_name
        holder.userIcon.setImageURI(activeTaskInfo.avatar)
        holder.appIcon.setImageURI(activeTaskInfo.app_icon_url)
        holder.appName.text = activeTaskInfo.app_name

        // Blank and null titles both clear the text, so a recycled holder never keeps the previous
        // task's title.
        if (activeTaskInfo.title == null || activeTaskInfo.title.orEmpty().isBlank()) {
            holder.titleView.text = ""
        } else {
            holder.titleView.text = Html.fromHtml(activeTaskInfo.title)
        }

        if (activeTaskInfo.sub_title == null || activeTaskInfo.sub_title.orEmpty().isBlank()) {
            holder.appReward.text = ""
        } else {
            holder.appReward.text = Html.fromHtml(activeTaskInfo.sub_title)
        }

        if (activeTaskInfo.image_url == null || activeTaskInfo.image_url.orEmpty().isBlank()) {
            holder.appImg.visibility = View.GONE
        } else {
            holder.appImg.visibility = View.VISIBLE

            // the image fills the card width and keeps a 492:337 aspect ratio
            val lp = holder.appImg.layoutParams
            val dm = holder.itemView.context.resources.displayMetrics
            // Example: on a 1080 px wide screen where dp2px turns 136 dp into 408 px, the width is
            // 672 px and the height is 672 * 337 / 492 = 460 px after integer division.
            val maxWidth = dm.widthPixels - DensityUtils.dp2px(holder.itemView.context, 136)
            val img_size = maxWidth * 337 / 492

            lp.width = maxWidth
            lp.height = img_size

            holder.appImg.layoutParams = lp

            holder.appImg.setImageURI(activeTaskInfo.image_url)
        }

        holder.rootCard.setOnClickListener {
            // The click path casts the context to Activity later for the API call and the toasts,
            // so any other context does nothing.
            if (it.context !is Activity) return@setOnClickListener
            requestOnClick(activeTaskInfo, holder, it)
        }
    }

    private fun requestOnClick(
        activeTaskInfo: ActiveTask,
        holder: ViewHolder,
        it: View
    ) {
        // Being installed is checked first, so an installed app is opened whatever its status.
        if (activeTaskInfo.isInstalled) {
            val bundle = activeTaskInfo.bundle
            if (bundle != null) {
                kotlin.runCatching {
                    // runCatching keeps a missing launch intent or a failed start from crashing;
                    // the tap then does nothing.
                    it.context.startActivity(it.context.packageManager.getLaunchIntentForPackage(bundle))
                }
            }
        } else if (activeTaskInfo.status == "1" || activeTaskInfo.status == "2") {
            startDownload(it.context, activeTaskInfo, holder.downloadTip)
        } else if (activeTaskInfo.status == "0") {

            val ai = it.context as Activity
            // The same seconds value goes into the signed report parameters and the request, so
            // both carry one timestamp.
            val ts = System.currentTimeMillis() / 1000
            val api = ApiFactory.create(CaptchaApi::class.java)

            val rp = ReportParams(it.context)
            rp.setTimestamp(ts)
            rp.putString("taskId", activeTaskInfo.id)
            rp.putLong("timestamp", ts)

            api.receiveTask(
                ai.packageName,
                rp.build(),
                ts,
            ).enqueue(object : Callback<BaseResult> {
                override fun onResponse(
                    call: Call<BaseResult>,
                    response: Response<BaseResult>
                ) {
                    // The response can arrive after the screen is closed; returning here avoids
                    // touching a destroyed Activity.
                    if (ActivityUtils.isDestroyed(it.context)) return

                    val body = response.body()
                    // Any other code, or a missing body, shows the server message as a toast and
                    // starts no download.
                    if (body?.code == 0) {
                        refreshData.invoke()
                        startDownload(it.context, activeTaskInfo, holder.downloadTip)
                    } else {
                        com.chelun.libraries.clui.tips.CLToast.show(
                            ai, response.body()?.msg
                        )
                    }
                }

                override fun onFailure(call: Call<BaseResult>, t: Throwable) {
                    if (ActivityUtils.isDestroyed(it.context)) return
                    com.chelun.libraries.clui.tips.CLToast.show(ai, "")
                }

            })
        }
    }

    /**
     * The tip is shown as soon as the download is requested, without waiting for progress, and
     * until the next bind of that card.
     */
    private fun startDownload(context: Context, activeTaskInfo: ActiveTask, view: View) {
        AdDownloadHelper.download(
            context, activeTaskInfo.download_url, DownloadCallback(context, view)
        )
        view.visibility = View.VISIBLE
    }
}
