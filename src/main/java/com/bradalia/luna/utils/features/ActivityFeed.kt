package com.bradalia.luna.utils.features

import com.bradalia.luna.model.intermediary.AppFeaturesModel

/**
 * Controller for Activity Feed features.
 */
class ActivityFeed {

    /**
     * Which version of the activity feed to use.
     */
    enum class Version {
        V2,
        V3,
        V4
    }

    /**
     * Determines the current activity feed version to use.
     */
    fun getVersion(): Version {
        // The V4 flag is checked first, so it wins when both flags are on; with neither, V2.
        return if (AppFeaturesModel.isActivityFeedV4Enabled()) Version.V4
               else if (AppFeaturesModel.isActivityFeedV3Enabled()) Version.V3
               else Version.V2
    }
}
