package com.bradalia.luna.ui.main.house.activityFeed.adapter.data

import com.bradalia.luna.ui.main.house.activityFeed.LockActivity
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * A day's row, titled with the day; its children are the day's events.
 */
class DateNode(val dataTitle: String?) : LockActivity() {
    override val childNode: MutableList<BaseNode> = mutableListOf()
}
