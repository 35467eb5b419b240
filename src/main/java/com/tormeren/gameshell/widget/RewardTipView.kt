/*
 * Shows a one-time tip view over an activity's decor view, with its text and on/off switch read
 * from remote config through AdClickUtil. The companion keeps one view reference and a pending
 * flag as static state shared by all callers. setPending(true) must come before showTip, which
 * clears the flag when the tip is enabled and attaches the view. dismiss detaches the view and
 * clears the reference.
 */
package com.tormeren.gameshell.widget

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.tormeren.gameshell.config.AdClickUtil
import com.chelun.support.clutils.utils.ActivityUtils
import com.chelun.support.clutils.utils.DensityUtils
import com.zaldelix.zcttl.R

class RewardTipView : FrameLayout {
    constructor(context: Context) : super(context) {
        // Inflating with this as the root attaches the layout as a child, so the returned view is
        // this FrameLayout itself.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_reward_tip, this)
        // Remote config may override the default intro text
        val msg = AdClickUtil.getConfigValue("reward_play_tip")
        if (!msg.isNullOrBlank()) {
            view.findViewById<TextView>(R.id.tv_intro).text = msg
        }
    }

    companion object {
        private var instance: RewardTipView? = null
        /**
         * Cleared only inside showTip when the enable flag equals "1"; otherwise it stays set for
         * a later call.
         */
        private var pending = false

        fun getPending(): Boolean {
            return pending
        }

        fun setPending(pending: Boolean) {
            this.pending = pending
        }

        fun getInstance(): RewardTipView? {
            return instance
        }

        fun setInstance(instance: RewardTipView?) {
            this.instance = instance
        }

        // Adds the tip on top of the activity's decor view once, if enabled remotely
        fun showTip(activity: Activity) {
            if (getPending()) {
                if (AdClickUtil.getConfigValue("reward_play_tip_enable") == "1") {
                    // The flag is cleared before the view is built, so a failure inside
                    // runCatching still stops any later attempt.
                    setPending(false)
                    runCatching {
                        val decorView = activity.window.decorView
                        if (decorView is ViewGroup) {
                            val tipView = RewardTipView(activity)
                            setInstance(tipView)
                            decorView.addView(getInstance())
                            getInstance()?.let { view ->
                                val params = view.layoutParams as LayoutParams
                                // Margins are converted from dp, so 100 dp on a screen with
                                // density 2.0 becomes 200 px.
                                params.topMargin = DensityUtils.dp2px(activity, 100)
                                params.leftMargin = DensityUtils.dp2px(activity, 10)
                                view.layoutParams = params
                            }
                        }
                    }
                }
            }
        }

        // Removes the tip unless its activity is already destroyed
        fun dismiss() {
            // Any exception during removal is swallowed, and the stored instance is cleared either
            // way.
            runCatching {
                // This context is the activity passed to showTip, so removal is skipped once that
                // activity is destroyed.
                if (getInstance()?.context != null && !ActivityUtils.isDestroyed(getInstance()?.context)) {
                    (getInstance()?.parent as? ViewGroup)?.removeView(getInstance())
                }
            }
            setInstance(null)
        }
    }
}
