package com.bradalia.luna.ui.main.house.activityFeed.adapter.data

import com.augustsdk.network.model.Event
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * An event's row. [dataTitle] is the title of the event's day, which the date indicator shows.
 */
class EventNode(val dataTitle: String?, val eventData: Event.EventData?, val isFirst: Boolean) : BaseNode() {
    /** Whether this is the last event of its day so far; a later page may add more to the day. */
    var isLast = true

    /** V4 joins an event to the next one of its day with a line. */
    val v4ShowConnectingLine: Boolean
        get() = !isLast

    override val childNode: MutableList<BaseNode>? = null
}
