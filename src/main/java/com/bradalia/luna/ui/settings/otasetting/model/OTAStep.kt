/*
 * Names each state of an over-the-air update, from loading through its outcome.
 */
package com.bradalia.luna.ui.settings.otasetting.model

enum class OTAStep {
    OTA_INIT_LOADING,
    OTA_NEW_UPDATE,
    OTA_NO_UPDATE,
    OAT_UPDATING,
    OTA_GET_FIRMWARE_FAILED,
    OTA_UPDATED_FAILED,
    OTA_UPDATED_SUCCESS,
    OTA_UNKNOWN
}
