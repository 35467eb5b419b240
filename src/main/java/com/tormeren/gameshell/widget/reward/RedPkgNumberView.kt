/*
 * Shows a reward count label beside a coin icon and, when the helper reports a start point, flies
 * a burst of red-packet images from that point into the coin icon. The view inflates its layout,
 * then builds a RedPkgNumberHelper tied to the given lifecycle owner and shares its main-thread
 * handler with it. Each burst places image views on a full-screen overlay added to the activity's
 * content and animates them toward the icon's window position. An animating flag and a delayed
 * cleanup on the shared handler keep bursts from overlapping.
 */
package com.tormeren.gameshell.widget.reward

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.chelun.support.clutils.utils.DensityUtils
import com.zaldelix.zcttl.R

/**
 * Description: 红包数
 */
class RedPkgNumberView(context: Activity, lifecycleOwner: LifecycleOwner) : FrameLayout(context) {
    private val mainView: View
    private var helper: RedPkgNumberHelper? = null
    private var numberText: String = ""
    private val numberLabel: TextView
    private val coinIcon: ImageView
    /**
     * Created lazily on the first burst and reused for later ones; the delayed cleanup empties it
     * but never detaches it.
     */
    private var overlayLayout: FrameLayout? = null
    private val handler: Handler
    /**
     * True from the start of a burst until the delayed cleanup runs; any start point the helper
     * reports meanwhile is dropped.
     */
    private var animating = false

    init {
        mainView = LayoutInflater.from(context)
            .inflate(R.layout.widget_red_pkg_number, this, true)
        // Bound to the main looper, so both the helper's posts and the cleanup run on the UI
        // thread.
        handler = Handler(Looper.getMainLooper())
        numberText = ""
        setPadding(
            0,
            0,
            DensityUtils.dp2px(16f),
            0
        )

        numberLabel = mainView.findViewById(R.id.number)
        coinIcon = mainView.findViewById(R.id.coin)
        // The listener receives the start point as an (x, y) pair and passes it to
        // showFlyingCoins; the callback is left empty.
        helper = RedPkgNumberHelper(lifecycleOwner)
        helper?.setHandler(handler)
        helper?.setCallback { }
        helper?.setListener { pair ->
            showFlyingCoins(
                pair
            )
        }
    }

    private fun showFlyingCoins(location: Pair<Int, Int>) {
        if (!animating) {
            animating = true
            // The overlay is cleared and bursts are allowed again 1500 ms later, matching the
            // longest coin duration.
            handler.postDelayed({
                overlayLayout?.removeAllViews()
                animating = false
            }, (500 + 1000).toLong())

            // For a non-Activity context nothing is drawn, but the flag is still set and the
            // cleanup still scheduled.
            if (context is Activity) {
                if (overlayLayout == null) {
                    overlayLayout = FrameLayout(context)
                    (context as Activity).addContentView(overlayLayout,
                        WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT
                        )
                    )
                }

                // Window coordinates of the coin icon, shared as the target of every packet in
                // this burst.
                val coinLoc = IntArray(2)
                coinIcon.getLocationInWindow(coinLoc)
                // start offsets (dp) of each flying red packet relative to the helper's start point
                val incX = arrayListOf(0, 20, 25, -10, -32, 51, 56, -60, -44, 80, -90, 50, -90)
                val incY = arrayListOf(0, 35, -23, 23, -30, 60, -49, 56, -61, 72, 55, -80, -75)
                // Eleven packets, using only offsets 0 through 10.
                for (i in 0..10) {
                    val v = ImageView(context)
                    // Fixed 25 dp width; with adjustViewBounds the height follows the image's
                    // aspect ratio.
                    val params = LayoutParams( DensityUtils.dp2px(25f), LayoutParams.WRAP_CONTENT)
                    // Each coin starts at the start point minus its offset, so i = 0 starts
                    // exactly on it.
                    v.x = (location.first - DensityUtils.dp2px(
                        incX[i].toFloat()
                    )).toFloat()
                    v.y = (location.second - DensityUtils.dp2px(
                        incY[i].toFloat()
                    )).toFloat()
                    v.layoutParams = params
                    v.adjustViewBounds = true
                    v.setImageResource(R.drawable.img_red_pkg)

                    overlayLayout?.addView(v)
                    animateToCoin(v, coinLoc, i)
                }
            }
        }
    }

    private fun animateToCoin(v: View, coinLoc: IntArray, i: Int) {
        // A zero or negative coordinate on either axis skips the animation, and the packet is
        // removed at once.
        if (coinLoc[0] > 0 && coinLoc[1] > 0) {
            val x = ObjectAnimator.ofFloat(v, "x", coinLoc[0].toFloat())
            val y = ObjectAnimator.ofFloat(v, "y", coinLoc[1].toFloat())
            val sx = ObjectAnimator.ofFloat(v, "scaleX", 2f, 1f)
            val sy = ObjectAnimator.ofFloat(v, "scaleY", 2f, 1f)
            val set = AnimatorSet()
            set.playTogether(x, y, sx, sy)
            // Example: i = 0 gets 1500 ms and i = 10 gets 500 ms, so later packets land first and
            // all end within the 1500 ms cleanup delay.
            set.duration = (1500 - i * 100).toLong()
            set.addListener(AnimationEndRemover(v, this))
            set.interpolator = AccelerateInterpolator()
            set.start()
        } else {
            overlayLayout?.removeView(v)
        }
    }

    /**
     * Null or blank text is ignored, so the label keeps its previous value.
     */
    fun setNumberText(text: String?) {
        if (!text.isNullOrBlank()) {
            numberText = text
            numberLabel.text = text
        }
    }

    /**
     * Holds the parent view to reach its overlay; only the end event removes the packet, and a
     * cancelled one stays until the delayed removeAllViews.
     */
    private class AnimationEndRemover(private val child: View, private val parent: RedPkgNumberView) :
        Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            parent.overlayLayout?.removeView(child)
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
