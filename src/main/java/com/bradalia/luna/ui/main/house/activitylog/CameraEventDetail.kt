package com.bradalia.luna.ui.main.house.activitylog

import com.augustsdk.network.model.Event

/**
 * What the camera event screen shows of an event.
 */
class CameraEventDetail(val id: String?, val title: String?, val attachment: String?) {
    companion object {
        @JvmStatic
        fun from(eventData: Event.EventData) = CameraEventDetail(eventData.id, eventData.prettyTitle, eventData.attachment)
    }
}
