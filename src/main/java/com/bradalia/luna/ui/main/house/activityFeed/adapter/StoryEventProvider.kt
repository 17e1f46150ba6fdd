/*
 * A node provider that inflates the story-event layout and binds nothing to it.
 */
package com.bradalia.luna.ui.main.house.activityFeed.adapter

import com.bradalia.luna.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Story rows whose data is anything but an Event.StoryData.
 */
class StoryEventProvider : BaseNodeProvider() {
    /**
     * The layout resource id serves as the view type and also as the layout.
     */
    override val itemViewType: Int
        get() = R.layout.item_activity_feed_story_event

    override val layoutId: Int
        get() = itemViewType

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
    }
}
