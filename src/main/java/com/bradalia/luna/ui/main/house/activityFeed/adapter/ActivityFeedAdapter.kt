/*
 * Drives the activity feed list by mapping each node to a view type, which must equal the layoutId
 * of the provider that draws it. The feed version, fixed at construction, chooses V4 or older
 * layouts for date and event rows, and story rows take their layout from the kind of story data
 * they hold.
 */
package com.bradalia.luna.ui.main.house.activityFeed.adapter

import androidx.annotation.VisibleForTesting

import com.bradalia.luna.R
import com.bradalia.luna.ui.main.house.activityFeed.adapter.data.DateNode
import com.bradalia.luna.ui.main.house.activityFeed.adapter.data.EventNode
import com.bradalia.luna.ui.main.house.activityFeed.adapter.data.StoryNode
import com.bradalia.luna.utils.features.ActivityFeed
import com.augustsdk.network.model.Event
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.module.LoadMoreModule

class ActivityFeedAdapter(activityFeedVersion: ActivityFeed.Version) : BaseNodeAdapter(), LoadMoreModule {
    private val dateLayoutRes: Int
    private val eventLayoutRes: Int

    /**
     * Both layout ids are vals, so every branch must assign them, and they must match the
     * itemViewType that DateProvider and EventProvider derive from the same version.
     */
    init {
      when(activityFeedVersion) {
        ActivityFeed.Version.V4 -> {
          dateLayoutRes = R.layout.item_activity_feed_v4_date
          eventLayoutRes = R.layout.item_activity_feed_v4_event
        }
        else -> {
          dateLayoutRes = R.layout.item_activity_feed_data
          eventLayoutRes = R.layout.item_activity_feed_event
        }
      }

      addNodeProvider(DateProvider(activityFeedVersion))
      addNodeProvider(StoryProvider())
      addItemProvider(StoryEventProvider())
      addNodeProvider(EventProvider(activityFeedVersion))
    }

    @VisibleForTesting
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        // A node of any other type gets -1, which matches no registered provider.
        return when (node) {
            is DateNode -> dateLayoutRes
            is StoryNode -> {
                if (node.storyData is Event.StoryData) R.layout.item_activity_feed_story
                else R.layout.item_activity_feed_story_event
            }
            is EventNode -> eventLayoutRes
            else -> -1
        }
    }
}
