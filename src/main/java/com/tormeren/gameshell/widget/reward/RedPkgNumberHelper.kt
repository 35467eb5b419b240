package com.tormeren.gameshell.widget.reward

import android.content.res.Resources
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * When the red-packet views play their coin burst.
 *
 * Rule: each time the owner resumes (its screen opens, or the user comes back to it), one burst
 * fires [FIRE_DELAY_MS] later, when the coin icon has been laid out; a pause before
 * then cancels it. Firing calls the callback, then the listener with the start position: the
 * centre of the screen, x then y in pixels.
 */
class RedPkgNumberHelper(private val lifecycleOwner: LifecycleOwner) {
    private var callback: (() -> Unit)? = null
    private var listener: ((Pair<Int, Int>) -> Unit)? = null

    /**
     * The same Runnable is posted on every resume, so removeCallbacks(fire) on pause removes
     * exactly that pending burst.
     */
    private val fire = Runnable {
        // The callback runs before the listener. Either may be unset; an unset one is skipped.
        callback?.invoke()
        // These are the whole display's metrics, not the owner window's. A 1080x1920 display gives
        // (540, 960).
        val metrics = Resources.getSystem().displayMetrics
        listener?.invoke(Pair(metrics.widthPixels / 2, metrics.heightPixels / 2))
    }

    // The burst is posted on this handler. Observing starts here: an owner that is already
    // resumed counts as resuming now.
    fun setHandler(handler: Handler) {
        // Each call registers a further observer. removeCallbacks matches every pending post of
        // fire on that handler.
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> handler.postDelayed(fire, FIRE_DELAY_MS)
                    Lifecycle.Event.ON_PAUSE -> handler.removeCallbacks(fire)
                    else -> {}
                }
            }
        })
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun setListener(listener: (Pair<Int, Int>) -> Unit) {
        this.listener = listener
    }

    companion object {
        private const val FIRE_DELAY_MS = 500L
    }
}
