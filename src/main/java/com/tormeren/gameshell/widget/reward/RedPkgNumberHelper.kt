package com.tormeren.gameshell.widget.reward

import android.content.res.Resources
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Decides when the red-packet views play their coin burst.
 *
 * Rule: each time the owner resumes (the screen opens, or the user comes back to it, e.g. after
 * installing or playing a task app), one burst is posted on the handler given by setHandler,
 * [FIRE_DELAY_MS] later so the coin icon has been laid out. Firing calls the callback hook first,
 * then the listener with the start position: the centre of the screen, x then y in pixels. A
 * pause or destroy before then drops the pending burst; on destroy the helper stops observing.
 * The views themselves allow one burst at a time and clear it after 1500 ms.
 */
class RedPkgNumberHelper(private val lifecycleOwner: LifecycleOwner) {
    private var callback: (() -> Unit)? = null
    private var listener: ((Pair<Int, Int>) -> Unit)? = null

    private val fire = Runnable {
        callback?.invoke()
        val metrics = Resources.getSystem().displayMetrics
        listener?.invoke(Pair(metrics.widthPixels / 2, metrics.heightPixels / 2))
    }

    // The owner is observed from the moment the handler is given; an owner that is already
    // resumed then counts as resuming now.
    fun setHandler(handler: Handler) {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> handler.postDelayed(fire, FIRE_DELAY_MS)
                    Lifecycle.Event.ON_PAUSE -> handler.removeCallbacks(fire)
                    Lifecycle.Event.ON_DESTROY -> {
                        handler.removeCallbacks(fire)
                        source.lifecycle.removeObserver(this)
                    }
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
