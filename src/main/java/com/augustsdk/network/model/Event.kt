package com.augustsdk.network.model

/**
 * A house's activity as the API serves it.
 */
class Event {

    /** A story, shown in a row of its own. */
    class StoryData

    /** One event of a house. */
    class EventData {
        var id: String? = null
        var action: String? = null
        var prettyTitle: String? = null
        /** Milliseconds since the epoch. */
        var timestamp: Long = 0
        var icon: String? = null
        var user: User? = null
        var attachment: String? = null
        var attachmentWidth: Int? = null
        var attachmentHeight: Int? = null

        /** The user who caused the event. */
        class User {
            var thumbnail: String? = null
        }
    }
}
