/*
 * Shows a full-screen dialog that fetches the user's follow tasks and coupon count from the server
 * and lists the tasks in a RecyclerView. onViewCreated sizes the layout from the screen width,
 * wires up the adapter and close button, and starts the first loadTasks. Later resumes, a
 * "refreshList" fragment result, the adapter's refresh callback and finished reward or error
 * actions each call loadTasks again. Each response sets the coupon view, then refreshTaskList
 * switches to the main dispatcher and copies the list into the shared taskList field and the
 * adapter. Tapping a task is routed by its status in handleClick.
 */
package com.tormeren.gameshell.ui.follow.sec.taskcenter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tormeren.gameshell.CustomApplication
import com.tormeren.gameshell.api.CaptchaApi
import com.tormeren.gameshell.analytics.EventTracker
import com.tormeren.gameshell.model.FollowListModel
import com.tormeren.gameshell.model.FollowTaskInfo
import com.tormeren.gameshell.model.FollowTaskStatus
import com.tormeren.gameshell.model.ApiResponse
import com.tormeren.gameshell.ui.follow.sec.adapter.DownloadTaskSecAdapter
import com.tormeren.gameshell.utils.AdDownloadHelper
import com.tormeren.gameshell.utils.ToastUtils
import com.tormeren.gameshell.utils.DeviceUtils
import com.tormeren.gameshell.widget.reward.RedPkgNumberSecView
import com.chelun.libraries.clui.tips.CLToast
import com.chelun.support.network.ApiFactory
import com.chelun.support.clutils.utils.DensityUtils
import com.chelun.support.clutils.utils.FragmentUtils
import lib.location.core.data.cache.LocationCache
import com.tormeren.gameshell.utils.ReportParams
import com.lcdaskd.skin.task.TaskRewardHelper
import com.zaldelix.zcttl.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 任务中心弹窗
 */
class TaskCenterDialog : DialogFragment(R.layout.download_task_dialog_sec) {
    /**
     * Assigned in onViewCreated; loadTasks and refreshTaskList read these views and the adapter,
     * so they must not run before that.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var pkgView: RedPkgNumberSecView
    private lateinit var emptyTaskView: TextView
    private lateinit var downloadTaskSecAdapter: DownloadTaskSecAdapter

    /**
     * Holds the latest server list; refreshTaskList clears and refills it on every load, then
     * copies it into the adapter.
     */
    private var taskList = arrayListOf<FollowTaskInfo>()


    /**
     * The first onResume comes right after onViewCreated has already started a load, so only later
     * resumes reload the list.
     */
    private var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drops the dialog title and applies the full-screen theme before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stretches the dialog window to the whole screen with transparent status and navigation
        // bars; the superclass then inflates the layout given to the constructor.
        requireDialog().window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        requireDialog().window?.setStatusBarColor(Color.TRANSPARENT)
        requireDialog().window?.setNavigationBarColor(Color.TRANSPARENT)


        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            return
        }

        loadTasks()

    }

    override fun onStart() {
        super.onStart()
        // Sets the window to match parent again once the dialog starts, so it stays full-screen.
        requireDialog().window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventTracker.onEvent(
            CustomApplication.getContext(),
            "",
            ""
        )

        // 添加任务
        view.findViewById<View>(R.id.iv_release).setOnClickListener {
            onRewardInsufficientClick(it)
        }

        // 弹窗的宽高
        val centerDialogWidth = requireContext().resources.displayMetrics.widthPixels - DensityUtils.dp2px(20f)
        // The dialog keeps a 710:1130 aspect ratio. For example, a 1080 px screen at density 3
        // gives a width of 1080 − 60 = 1020 and a height of 1020 × 1130 / 710 = 1623.
        val centerDialogHeight = centerDialogWidth * 1130 / 710
        view.findViewById<View>(R.id.ll_root).apply {
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                width = centerDialogWidth
                height = centerDialogHeight
            }
            setLayoutParams(layoutParams)
        }

        // 中间个人积分信息
        view.findViewById<View>(R.id.fl_reward_info).apply {
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                val redDisplayWidth = (centerDialogWidth * 0.7).toInt()
                val redDisplayHeight = redDisplayWidth * 102 / 594
                width = redDisplayWidth
                height = redDisplayHeight
                // title 图片的高度
                val titleImageHeight = (centerDialogWidth * 1130 * 102 / 403280)
                val titleOriginHeight = titleImageHeight + DensityUtils.dp2px(10f)
                val titleOriginWidth = (centerDialogWidth * 0.5).toInt()
                // Integer division truncates toward zero. With width 1020 and density 3: red size
                // 714×122, titleImageHeight 291, titleOriginHeight 321, titleOriginWidth 510, so
                // topMargin = ((321 − 510) × 49 / 179 − 122) / 2 + 510 × 49 / 179 = (−51 − 122) /
                // 2 + 139 = −86 + 139 = 53.
                topMargin = ((titleOriginHeight - titleOriginWidth) * 49 / 179 - redDisplayHeight) / 2 + titleOriginWidth * 49 / 179
            }
            setLayoutParams(layoutParams)
        }

        // 标题
        view.findViewById<View>(R.id.title_View).apply {
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.apply {
                val w = (centerDialogWidth * 0.5).toInt()
                width = w
                // The title is half the dialog width with a 179:49 ratio, for example 510 × 49 /
                // 179 = 139.
                height = w * 49 / 179
            }
            setLayoutParams(layoutParams)
        }

        // 关闭按钮
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            onCloseClick(it)

        }

        // The coupon count view gets the dialog root and this fragment, and is added inside the
        // reward info frame that was sized above.
        pkgView = RedPkgNumberSecView(requireContext(), view.findViewById(R.id.fl_root), this).apply {
            (view.findViewById<FrameLayout>(R.id.fl_reward_info)).addView(this)
        }


        recyclerView = view.findViewById(R.id.rec_view)
        emptyTaskView = view.findViewById(R.id.tv_no_task)


        // 设置LayoutManager（必须！否则不显示内容）
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The first callback handles a task tap; the second lets the adapter ask for a full
        // reload.
        downloadTaskSecAdapter = DownloadTaskSecAdapter({ view, taskInfo ->
            handleClick(view, taskInfo)
        }, {
            loadTasks()
        })
        recyclerView.adapter = downloadTaskSecAdapter


        // Registered on the activity's fragment manager and tied to this dialog's lifecycle, so
        // any fragment there that sets the "refreshList" result triggers a reload.
        activity?.supportFragmentManager?.setFragmentResultListener("refreshList", this) { key, bundle ->
            onRefreshResult(key, bundle)
        }

        // Initial load; onResume skips the first resume because of this call.
        loadTasks()

    }

    private fun loadTasks() {

        val currentTimeMillis = System.currentTimeMillis()
        // The same millisecond value is set in the request params and also passed as its own
        // argument, so both carry one timestamp.
        val api = ApiFactory.create(CaptchaApi::class.java)
        val packageName = activity?.packageName
        val requestParams = ReportParams(CustomApplication.getContext())
        requestParams.setTimestamp(currentTimeMillis)
        requestParams.put("city", LocationCache.getCity(CustomApplication.getContext()))
        requestParams.put("smdid", DeviceUtils.getSDID())

        api.getFollowTaskList(
            packageName,
            requestParams.build(),
            currentTimeMillis
        ).enqueue(object : Callback<ApiResponse<FollowListModel>> {
            override fun onResponse(
                call: Call<ApiResponse<FollowListModel>>,
                response: Response<ApiResponse<FollowListModel>>
            ) {
                // Ignores the response once the dialog is destroyed, so no view is touched after
                // that.
                if (FragmentUtils.isDestroyed(this@TaskCenterDialog)) {
                    return
                }
                val apiResponse = response.body()
                val followListModel = apiResponse?.data
                val taskList = followListModel?.list
                // A missing body or data gives null for both values; a null list makes
                // refreshTaskList clear the shown tasks.
                val number = response.body()?.data?.coupons
                pkgView.setNumber(number)
                // 刷新列表信息
                GlobalScope.launch {
                    refreshTaskList(taskList)
                }
            }

            override fun onFailure(call: Call<ApiResponse<FollowListModel>>, t: Throwable) {
                // On failure the current list stays as it is and only a toast is shown.
                if (FragmentUtils.isDestroyed(this@TaskCenterDialog)) {
                    return
                }
                CLToast.show(CustomApplication.getContext(), "")
            }
        })

    }

    private suspend fun refreshTaskList(taskList: List<FollowTaskInfo>?) {
        // 界面更新需在主线程执行
        withContext(Dispatchers.Main) {
            val resultList = this@TaskCenterDialog.taskList
            resultList.clear()
            taskList?.let { resultList.addAll(it) }

            // The two checks swap visibility only on a change between empty and non-empty, and
            // compare the empty view's current state to decide.
            if(resultList.isNotEmpty() && (emptyTaskView.visibility == View.VISIBLE)){
                emptyTaskView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }

            if(resultList.isEmpty() && (emptyTaskView.visibility == View.GONE)){
                emptyTaskView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }

            // The adapter's own list is replaced with the field's contents, then the whole list is
            // redrawn.
            downloadTaskSecAdapter.apply { mList.clear();mList += resultList }
            downloadTaskSecAdapter.notifyDataSetChanged()
        }
    }


    private fun onRefreshResult(key: String, bndl: Bundle) {
        loadTasks()
    }


    private fun onRewardInsufficientClick(view: View) {
        /**
         * 红包券不足
         */

        ToastUtils.INSTANCE.showCustomToast(view.context, "红包券不足，无法发布任务")


    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()

    }

    private fun handleClick(view: View, taskInfo: FollowTaskInfo) {
        // Statuses not listed below are ignored on tap.
        when (taskInfo.followTaskStatus) {
            FollowTaskStatus.DOING -> {
                // 列表页去完成
                EventTracker.onEvent(
                    CustomApplication.getContext(), "ad_zg_listgo", "点击列表去完成"
                )
                val dlg = DownloadStepSecDialog.newInstance(taskInfo)

                val fragmentManager = activity?.supportFragmentManager
                fragmentManager?.let { DownloadStepSecDialog.show(dlg, it) }
            }

            FollowTaskStatus.END -> {
                // 下载安装
                if (taskInfo.isFileInstall) {
                    taskInfo.startApp()
                } else {
                    CLToast.show(view.context, "")
                    AdDownloadHelper.download(
                        view.context,
                        taskInfo.ad_download_url
                    ) { }
                }

            }

            FollowTaskStatus.REWARD -> {
                EventTracker.onEvent(
                    CustomApplication.getContext(), "ad_zg_listreward", ""
                )
                // A null id is sent as an empty string, and the list reloads when the claim
                // callback runs; ERROR below does the same.
                TaskRewardHelper.claimReward(taskInfo.id ?: "") {
                    loadTasks()
                }

            }

            FollowTaskStatus.ERROR -> {
                TaskRewardHelper.handleErrorTask(taskInfo.id ?: "") {
                    loadTasks()
                }

            }

            else -> {}
        }
    }

    companion object {
        fun newInstance(): TaskCenterDialog {
            return TaskCenterDialog()
        }

        fun show(dialog: TaskCenterDialog, supportFragmentManager: FragmentManager) {
            // Any dialog already under the class-name tag is removed in the same transaction that
            // adds the new one, so only one stays shown.
            val existingFragment =
                supportFragmentManager.findFragmentByTag(TaskCenterDialog::class.java.name)
            val transaction = supportFragmentManager.beginTransaction()
            if (existingFragment != null) {
                transaction.remove(existingFragment)
            }
            transaction.add(dialog, TaskCenterDialog::class.java.name)
            // Commits even after the activity state is saved, where a normal commit would throw.
            transaction.commitAllowingStateLoss()
        }
    }
}
