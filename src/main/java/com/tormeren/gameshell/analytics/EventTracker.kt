package com.tormeren.gameshell.analytics

import android.content.Context
import com.umeng.analytics.MobclickAgent

/** Counts app events with Umeng and keeps a record of what was counted (id to label). */
object EventTracker {
    /**
     * Every access locks on this list. events hands out a copy, so readers see no later additions.
     */
    private val recorded = mutableListOf<Pair<String, String?>>()

    /** The events counted so far, oldest first. */
    @JvmStatic
    val events: List<Pair<String, String?>>
        get() = synchronized(recorded) { recorded.toList() }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String, label: String?) {
        // Recorded even without a context, so the record also holds events Umeng never got.
        synchronized(recorded) { recorded.add(eventId to label) }
        if (context != null) {
            MobclickAgent.onEvent(context, eventId, label)
        }
    }

    /** A page's event: the category is the event id, the event its label. */
    @JvmStatic
    fun track(context: Context?, category: String?, event: String?) {
        // A null category is counted under the empty id.
        onEvent(context, category ?: "", event)
    }
}
