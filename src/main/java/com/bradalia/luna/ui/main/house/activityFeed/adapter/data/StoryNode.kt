/*
 * A childless feed row that holds story data of any type.
 */
package com.bradalia.luna.ui.main.house.activityFeed.adapter.data

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * A story's row.
 */
class StoryNode(val storyData: Any?) : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
}
