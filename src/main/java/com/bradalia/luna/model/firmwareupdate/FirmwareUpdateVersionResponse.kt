/*
 * Parcelable firmware update response whose derived status classifies the upgrade type; an empty
 * update list always means no update is needed.
 */
package com.bradalia.luna.model.firmwareupdate

import android.os.Parcelable

import com.bradalia.luna.ui.settings.otasetting.model.FirmwareVersionStatus

import kotlinx.android.parcel.Parcelize

@Parcelize
data class FirmwareUpdateVersionResponse(
    val upgradeType: String?,
    val updateInfo: List<FirmwareUpdateInfo>
) : Parcelable {
    companion object {
        private const val FORCED_UPGRADE = "upgrade"
        private const val RECOMMEND_UPGRADE = "recommend"
    }

    val firmwareVersionStatus: FirmwareVersionStatus
        get() {
            if (updateInfo.isEmpty()) {
                return FirmwareVersionStatus.FIRMWARE_NO_NEED_VERSION
            }
            // Checked after the empty test, so "recommend" with at least one entry gives an
            // unforced status.
            if (RECOMMEND_UPGRADE == upgradeType) {
                return FirmwareVersionStatus.FIRMWARE_UNFORCED_VERSION
            }
            // A null or unrecognised upgrade type falls back to the no-need status.
            return if (FORCED_UPGRADE == upgradeType) {
                FirmwareVersionStatus.FIRMWARE_FORCED_VERSION
            } else FirmwareVersionStatus.FIRMWARE_NO_NEED_VERSION
        }
}
