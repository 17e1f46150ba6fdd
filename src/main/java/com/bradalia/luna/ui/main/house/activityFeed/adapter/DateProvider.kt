/*
 * Renders the date header rows of the feed and expands or collapses the nodes beneath a header
 * when it is tapped.
 */
package com.bradalia.luna.ui.main.house.activityFeed.adapter

import android.view.View

import com.bradalia.luna.R
import com.bradalia.luna.ui.main.house.activityFeed.adapter.data.DateNode
import com.bradalia.luna.utils.features.ActivityFeed
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DateProvider(private val mActivityFeedVersion: ActivityFeed.Version) : BaseNodeProvider() {
    /**
     * This must equal the layout that ActivityFeedAdapter.getItemType returns for a DateNode under
     * the same version, or date rows would not be routed to this provider.
     */
    override val itemViewType: Int
        get() = if (mActivityFeedVersion == ActivityFeed.Version.V4) R.layout.item_activity_feed_v4_date else R.layout.item_activity_feed_data

    override val layoutId: Int
        get() = itemViewType

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        val node = data as DateNode?
        helper.itemView.setTag(R.id.activity_feed_date_indicator, node?.dataTitle)
        helper.setText(R.id.date_title, node?.dataTitle)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // getAdapter may return null, in which case the tap does nothing.
        getAdapter()?.expandOrCollapse(position)
    }
}
