/*
 * Classifies a firmware update as not needed, optional, or forced.
 */
package com.bradalia.luna.ui.settings.otasetting.model

enum class FirmwareVersionStatus {
    FIRMWARE_NO_NEED_VERSION,
    FIRMWARE_UNFORCED_VERSION,
    FIRMWARE_FORCED_VERSION
}
