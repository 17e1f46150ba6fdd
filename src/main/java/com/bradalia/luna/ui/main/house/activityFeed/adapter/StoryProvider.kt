/*
 * A node provider for the story layout; convert leaves the inflated layout as it is.
 */
package com.bradalia.luna.ui.main.house.activityFeed.adapter

import com.bradalia.luna.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Story rows whose data is an Event.StoryData.
 */
class StoryProvider : BaseNodeProvider() {
    /**
     * The layout id doubles as the view type, as in StoryEventProvider.
     */
    override val itemViewType: Int
        get() = R.layout.item_activity_feed_story

    override val layoutId: Int
        get() = itemViewType

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
    }
}
